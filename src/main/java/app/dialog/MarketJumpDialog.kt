/*
 * Suggests continuing in the market app by showing a two-row list right away, with a show report
 * under dialog type "3". Row 0 reports "jump_mkt", dismisses the dialog, then tries to open the
 * market. If the view model has guide content, it starts an Intent whose data is a market URI and
 * whose package is the market package. Without guide content, it calls ExternalJumpUtil with a key
 * built from the parsed package name and installType. Row 1 goes through DialogActions.onCancel.
 * Either way, exitAction runs last.
 */
package app.dialog

import ad.AdHelper
import adapter.ChoiceListAdapter
import app.dialog.AlertDialogBuilder
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.detail.util.MarketAppHelper
import app.detail.util.PelleNixHelper
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.InstallModuleTag
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.helper.GuideResultHelper
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel

class MarketJumpDialog(
    installType: String,
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val exitAction: () -> Unit
) {

    init {
        showMarketDialog(installType, activity)
    }

    private fun showMarketDialog(installType: String, activity: FragmentActivity) {
        ParsingEventStat.reportParsingDialogShow(viewModel.getExtParams(), "3")
        val builder = AlertDialogBuilder(activity).apply {
            setTitleRes(R.string.component_detail_used_app_choice_dialog_title)
            // getContext here is the builder's own and is used to fetch the app title placed in
            // the message.
            setMessage(activity.getString(R.string.component_detail_used_app_jump_mkt_content, PelleNixHelper.getAppTitle(getContext())))
        }
        val items = arrayOf(
            activity.getString(R.string.component_detail_trial_listener_used_interrupt_negative),
            activity.getString(R.string.component_detail_used_cancel)
        )
        // The lambda captures installType and activity so the chosen row can later build the jump
        // key and start the activity.
        builder.setAdapter(ChoiceListAdapter(activity, items, DialogActions.getTwoButtonStyles())) { dialog, which -> onItemSelected(installType, activity, dialog, which) }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(DialogActions.createKeyListener(exitAction))
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onItemSelected(installType: String, activity: FragmentActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                ParsingEventStat.reportParsingDialogClick(viewModel.getExtParams(), "3", "jump_mkt")
                dialog.dismiss()
                // Any exception from building the key or starting the jump is swallowed, so
                // exitAction below still runs and the page closes even when no market opens.
                runCatching {
                    val guideContent = viewModel.getGuideResult()?.guideContent
                    // If no package name comes back, an empty string is used so the key can still
                    // be built.
                    val tagPkg = GuideResultHelper.getPackageName(viewModel.getParseResult()) ?: ""
                    val key = InstallStatKeyBuilder.buildInstallKey(InstallModuleTag, tagPkg, installType)
                    // Without guide content, fall back to the external jump entry
                    if (guideContent == null) {
                        // Passes null and -1 as given, and passes the channel package, or an empty
                        // string when there is none.
                        ExternalJumpUtil.jumpExternalWithKey(AppUtil.getAppContext(), key, null, -1, viewModel.getParsingExtParam().getChannelPkg() ?: "")
                    } else {
                        val model = AdHelper.fromGuideContent(guideContent)
                        val intent = Intent()
                        intent.data = AdHelper.getMarketUri(guideContent.actionParam, model, key)
                        intent.`package` = MarketAppHelper.getMarketPackage()
                        activity.startActivity(intent)
                    }
                }
                exitAction.invoke()
            }
            1 -> DialogActions.onCancel("3", dialog, viewModel.getExtParams(), exitAction)
        }
    }
}

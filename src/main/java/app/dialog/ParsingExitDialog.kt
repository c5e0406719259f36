/*
 * Asks whether to leave the installer, reporting a show event with code "0" at construction. When
 * MarketAppHelper reports the market app as installed, a two-row list offers a jump to the market
 * or cancel; otherwise a title-only dialog with a single cancel button appears. Both variants
 * share a key listener built from exitAction and disable outside-touch dismissal. The market path
 * dismisses, builds an install key from InstallModuleTag with empty strings, calls
 * ExternalJumpUtil.jumpToMarket with the channel package, then calls exitAction.
 */
package app.dialog

import com.oplus.appdetail.R
import adapter.ChoiceListAdapter as ChoiceAdapter
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.MarketAppHelper
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.InstallModuleTag
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel
import app.dialog.AlertDialogBuilder

class ParsingExitDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val exitAction: () -> Unit,
) {
    init {
        ParsingEventStat.reportParsingDialogShow(viewModel.extParams, "0")
        // The show event is reported before the branch, so it is logged once whichever variant
        // appears.
        if (MarketAppHelper.isMarketInstalled(activity)) showChoiceDialog(activity)
        else showSimpleDialog(activity)
    }

    private fun showSimpleDialog(activity: FragmentActivity) {
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(R.string.portal_exit_installer)
            // The negative button passes 0 as which, but onSimpleChoice ignores it and always runs
            // the cancel handling.
            setNegativeButton(R.string.module_detail_cancel) { d, _ -> onSimpleChoice(d, 0) }
            UiUtil.applyAnimLevel(this)
            setOnKeyListener(DialogActions.createKeyListener(exitAction))
        }
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onSimpleChoice(dialog: DialogInterface, which: Int) {
        DialogActions.onCancel("0", dialog, viewModel.extParams, exitAction)
    }

    private fun showChoiceDialog(activity: FragmentActivity) {
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(R.string.portal_exit_installer)
            setMessage(R.string.portal_exit_installer_msg)
            // Entries of dlg_choices_2_jump_exit are read by index in onChoiceClicked: 0 for the
            // market jump and 1 for cancel.
            setAdapter(
                ChoiceAdapter(
                    activity,
                    activity.resources.getStringArray(R.array.dlg_choices_2_jump_exit),
                    DialogActions.getTwoButtonStyles()
                ),
            ) { d, w -> onChoiceClicked(activity, d, w) }
            UiUtil.applyAnimLevel(this)
            setOnKeyListener(DialogActions.createKeyListener(exitAction))
        }
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onChoiceClicked(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                ParsingEventStat.reportParsingDialogClick(viewModel.extParams, "0", "jump_mkt")
                dialog.dismiss()
                val installTag = InstallStatKeyBuilder.buildInstallKey(InstallModuleTag, "", "")
                // A null channel package is passed as an empty string. exitAction runs only after
                // jumpToMarket returns.
                ExternalJumpUtil.jumpToMarket(activity, installTag, null, -1, viewModel.parsingExtParam.channelPkg ?: "")
                exitAction.invoke()
            }
            // The cancel row shares DialogActions.onCancel with the simple dialog, using the same
            // code "0".
            1 -> DialogActions.onCancel("0", dialog, viewModel.extParams, exitAction)
        }
    }
}

/*
 * Shows a two-button warning dialog as soon as the object is constructed and routes the user's
 * answer to the caller's callbacks. showDialog builds one stat map and shares it with both button
 * handlers, so the show report and each click report carry the same dialog_type entry. Continue
 * dismisses the dialog and runs nextAction. Exit and any cancel run exitAction, but only the two
 * buttons report a click.
 */
package app.dialog

import app.dialog.AlertDialogBuilder
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.oplus.appdetail.R
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel
import java.util.HashMap

class ChannelRiskDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val nextAction: () -> Unit,
    private val exitAction: () -> Unit
) {

    init {
        showDialog(activity)
    }

    private fun showDialog(activity: FragmentActivity) {
        // The map is taken once here and captured by both click lambdas, so dialog_type is already
        // set when either click is reported.
        val stat = viewModel.getExtParams().also { it["dialog_type"] = "channel_risk_dialog" }
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.install_dialog_title_unknow_source_third_party))
            setMessageRes(R.string.install_dialog_content_unknow_source_third_party)
            setPositiveButton(R.string.channel_risk_continue) { dialog, which -> onNextClicked(stat, dialog, which) }
            setNegativeButton(R.string.channel_risk_exit) { dialog, which -> onExitClicked(stat, dialog, which) }
            setOnCancelListener { onCancelled(it) }
        }
        UiUtil.applyAnimLevel(builder)
        val dialog = builder.show()
        DialogLifecycleProxy(dialog, activity.lifecycle)
        ParsingEventStat.reportExtStat(stat)
    }

    private fun onNextClicked(stat: HashMap<String, String>, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        nextAction.invoke()
        ParsingEventStat.reportDialogButtonClick(stat, "7")
    }

    private fun onExitClicked(stat: HashMap<String, String>, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        exitAction.invoke()
        ParsingEventStat.reportDialogButtonClick(stat, "8")
    }

    /**
     * Cancelling already closes the dialog, so only exitAction runs here and no click is reported.
     */
    private fun onCancelled(dialog: DialogInterface) {
        exitAction.invoke()
    }
}

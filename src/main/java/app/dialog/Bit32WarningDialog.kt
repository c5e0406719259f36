/*
 * Shows a two-row choice dialog as soon as the object is constructed, after reporting a show event
 * with code "5". Picking the first row reports a click, dismisses the dialog, broadcasts an intent
 * built from the engineer-mode constants and then calls exitAction. Picking the second row hands
 * off to DialogActions.onCancel. The key listener is built from the same exitAction.
 */
package app.dialog

import com.oplus.appdetail.R
import adapter.ChoiceListAdapter as ChoiceAdapter
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel
import app.dialog.AlertDialogBuilder

/** 32 位应用风险提示（工程模式入口）。 */
class Bit32WarningDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val exitAction: () -> Unit,
) {
    /**
     * Construction alone shows the dialog, and the instance keeps no reference to it.
     */
    init { showDialog(activity) }

    private fun showDialog(activity: FragmentActivity) {
        ParsingEventStat.reportParsingDialogShow(viewModel.extParams, "5")
        // Row order matters: index 0 is the alert message row and index 1 the cancel row, matching
        // the branches in onChoiceClicked.
        val choices = arrayOf(
            activity.getString(R.string.module_detail_32bit_alert_msg),
            activity.getString(R.string.module_detail_cancel)
        )
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(R.string.module_detail_32bit_alert_title)
            setMessage(R.string.module_detail_32bit_alert_summary)
            setAdapter(
                ChoiceAdapter(activity, choices, DialogActions.getTwoButtonStyles()),
                ::onChoiceClicked
            )
            UiUtil.applyAnimLevel(this)
            setOnKeyListener(DialogActions.createKeyListener(exitAction))
        }
        val dialog = builder.show()
        // Touching outside the dialog does not dismiss it, so the user leaves through a row or the
        // key listener.
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    /**
     * which is the row index from the adapter; any index other than 0 or 1 is ignored and leaves
     * the dialog showing.
     */
    private fun onChoiceClicked(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> launchEngineerMode(dialog)
            1 -> DialogActions.onCancel("5", dialog, viewModel.extParams, exitAction)
        }
    }

    private fun launchEngineerMode(dialog: DialogInterface) {
        ParsingEventStat.reportParsingDialogClick(
            viewModel.extParams, "5", "active_app_32bit"
        )
        dialog.dismiss()
        // If building or sending the broadcast throws, runCatching swallows the exception and
        // exitAction is not invoked, even though the dialog is already dismissed.
        runCatching {
            val intent = Intent(ENGINEER_MODE_ACTION).apply {
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that
                // are in the stopped state.
                addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                putExtra(ENGINEER_MODE_EXTRA, ENGINEER_MODE_CODE)
            }
            // Only receivers holding ENGINEER_MODE_PERMISSION get the broadcast.
            AppUtil.getAppContext().sendBroadcast(intent, ENGINEER_MODE_PERMISSION)
            exitAction.invoke()
        }
    }

    private companion object {
        const val ENGINEER_MODE_ACTION = "com.oplus.engineermode.EngineerModeMain"
        const val ENGINEER_MODE_EXTRA = "order"
        const val ENGINEER_MODE_CODE = "*#3232#"
        const val ENGINEER_MODE_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE"
    }
}

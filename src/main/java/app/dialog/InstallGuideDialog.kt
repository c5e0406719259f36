/*
 * Offers three choices as soon as it is built, with row labels from
 * R.array.detail_install_dialog_menu_list styled by the three-entry style array. Row 0 reports
 * "open" and runs openAction, row 1 reports "reinstall" and runs nextAction, and row 2 goes
 * through DialogActions.onCancel. Each row reports under dialog type "1" and dismisses before its
 * callback. Back runs exitAction without a report.
 */
package app.dialog

import adapter.ChoiceListAdapter
import app.dialog.AlertDialogBuilder
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.oplus.appdetail.R
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel

class InstallGuideDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val openAction: () -> Unit,
    private val nextAction: () -> Unit,
    private val exitAction: () -> Unit
) {

    init {
        showInstallDialog(activity)
    }

    private fun showInstallDialog(activity: FragmentActivity) {
        ParsingEventStat.reportParsingDialogShow(viewModel.getExtParams(), "1")
        val builder = AlertDialogBuilder(activity).apply {
            // buildTitle is called with no argument here, unlike in the version dialog.
            setTitle(activity.getString(R.string.install_dialog_title_uninstall, viewModel.buildTitle()))
            setMessageRes(R.string.new_designer_ok)
            // The array's order decides which row maps to indices 0, 1 and 2 in
            // onInstallOptionSelected, and the adapter gets three styles, one per row.
            val menuItems = activity.resources.getStringArray(R.array.detail_install_dialog_menu_list)
            setAdapter(ChoiceListAdapter(activity, menuItems, DialogActions.getThreeButtonStyles())) { dialog, which -> onInstallOptionSelected(dialog, which) }
        }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(DialogActions.createKeyListener(exitAction))
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onInstallOptionSelected(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                ParsingEventStat.reportParsingDialogClick(viewModel.getExtParams(), "1", "open")
                dialog.dismiss()
                openAction.invoke()
            }
            1 -> {
                ParsingEventStat.reportParsingDialogClick(viewModel.getExtParams(), "1", "reinstall")
                dialog.dismiss()
                nextAction.invoke()
            }
            2 -> DialogActions.onCancel("1", dialog, viewModel.getExtParams(), exitAction)
        }
    }
}

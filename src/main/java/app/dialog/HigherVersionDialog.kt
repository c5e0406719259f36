/*
 * Tells the user that a higher version is present and offers Open or Cancel, shown as soon as the
 * object is built. The title is formatted from what viewModel.buildTitle returns for the given
 * version name. Each button reports a click under dialog type "2" with its own label, dismisses
 * the dialog, then runs openAction or exitAction. The back key runs exitAction through the shared
 * listener without a click report.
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

class HigherVersionDialog(
    higherVerName: String,
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val openAction: () -> Unit,
    private val exitAction: () -> Unit
) {

    init {
        showHigherVersionDialog(higherVerName, activity)
    }

    private fun showHigherVersionDialog(higherVerName: String, activity: FragmentActivity) {
        ParsingEventStat.reportParsingDialogShow(viewModel.getExtParams(), "2")
        // buildTitle turns the raw version name into the text used as the title's format argument.
        val title = viewModel.buildTitle(higherVerName)
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.install_dialog_title_higher_version, title))
            setMessageRes(R.string.install_dialog_content_higher_version)
            setNegativeButton(R.string.component_detail_used_cancel) { dialog, which -> onCancelClicked(dialog, which) }
            setPositiveButton(R.string.open) { dialog, which -> onOpenClicked(dialog, which) }
        }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(DialogActions.createKeyListener(exitAction))
        val dialog = builder.show()
        // Outside touches leave the dialog open, so only a button or back ends it.
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        ParsingEventStat.reportParsingDialogClick(viewModel.getExtParams(), "2", "cancel")
        dialog.dismiss()
        exitAction.invoke()
    }

    private fun onOpenClicked(dialog: DialogInterface, which: Int) {
        ParsingEventStat.reportParsingDialogClick(viewModel.getExtParams(), "2", "open")
        dialog.dismiss()
        openAction.invoke()
    }
}

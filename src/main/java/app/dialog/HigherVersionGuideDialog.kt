/*
 * Shows a two-button dialog saying a higher version is already installed, reporting events under
 * scene code "1". The title is formatted from buildTitle(higherVerName). The package name comes
 * from the view model's guide config and is an empty string when any link in that chain is null.
 * Cancel reports "cancel" and calls exitAction; the positive button reports "open" and calls
 * openAction, and both handlers dismiss before running their callback.
 */
package app.dialog

import com.oplus.appdetail.R
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel
import app.dialog.AlertDialogBuilder

/** 已安装版本更高 → 引导直接打开已有应用。 */
class HigherVersionGuideDialog(
    activity: FragmentActivity,
    higherVerName: String,
    private val viewModel: ParsingViewModel,
    private val openAction: () -> Unit,
    private val exitAction: () -> Unit,
) {
    init { showDialog(higherVerName, activity) }

    private fun showDialog(higherVerName: String, activity: FragmentActivity) {
        // Computed once and captured by both button lambdas, so click events report the same
        // package as the show event.
        val pkgName = viewModel.guideResult?.guideConfig?.unionGameAppInfo?.pkgName ?: ""
        ParsingEventStat.reportUnionGameDialogShow(viewModel.extParams, pkgName, "1")
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.module_detail_higher_version_warning_msg, viewModel.buildTitle(higherVerName)))
            setMessage(R.string.module_detail_higher_version_warning_summary)
            setNegativeButton(R.string.module_detail_cancel) { d, _ -> onCancelClicked(pkgName, d) }
            setPositiveButton(R.string.module_detail_open_app) { d, _ -> onOpenClicked(pkgName, d) }
            UiUtil.applyAnimLevel(this)
            setOnKeyListener(DialogActions.createKeyListener(exitAction))
        }
        val dialog = builder.show()
        // Outside touches cannot close it; only the buttons or the key listener end the dialog.
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onCancelClicked(pkgName: String, dialog: DialogInterface) {
        ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "cancel", pkgName, "1")
        dialog.dismiss(); exitAction.invoke()
    }

    private fun onOpenClicked(pkgName: String, dialog: DialogInterface) {
        ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "open", pkgName, "1")
        dialog.dismiss(); openAction.invoke()
    }
}

/*
 * Shows a three-row choice dialog when the installed version is lower, reporting events under
 * scene code "2". The rows come from a string array resource and are styled by
 * DialogActions.getThreeButtonStyles. Row 0 routes to marketUpdateAction, row 1 to
 * continueInstallAction and row 2 to exitAction, each after a click report and a dismiss. The
 * package name is resolved once from the guide config, falling back to an empty string, and the
 * show and click events share it.
 */
package app.dialog

import com.oplus.appdetail.R
import adapter.ChoiceListAdapter as ChoiceAdapter
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel
import app.dialog.AlertDialogBuilder

/** 已安装版本更低 → 引导去应用市场更新。 */
class NewVersionGuideDialog(
    activity: FragmentActivity,
    newVersionName: String,
    private val viewModel: ParsingViewModel,
    private val marketUpdateAction: () -> Unit,
    private val continueInstallAction: () -> Unit,
    private val exitAction: () -> Unit,
) {
    init { showDialog(activity, newVersionName) }

    private fun showDialog(activity: FragmentActivity, newVersionName: String) {
        val pkgName = viewModel.guideResult?.guideConfig?.unionGameAppInfo?.pkgName ?: ""
        ParsingEventStat.reportUnionGameDialogShow(viewModel.extParams, pkgName, "2")
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.module_detail_new_version_warning_msg, viewModel.buildTitle(newVersionName)))
            setMessage(R.string.module_detail_new_version_warning_summary)
            // The order of entries in module_detail_new_version_warning_choices must match the
            // indices handled in onChoiceClicked; reordering the array would swap the actions.
            setAdapter(
                ChoiceAdapter(
                    activity,
                    activity.resources.getStringArray(R.array.module_detail_new_version_warning_choices),
                    DialogActions.getThreeButtonStyles()
                ),
            ) { d, w -> onChoiceClicked(pkgName, d, w) }
            UiUtil.applyAnimLevel(this)
            setOnKeyListener(DialogActions.createKeyListener(exitAction))
        }
        val dialog = builder.show()
        // Dismissal on outside touch is disabled, so the user must make a choice or go through the
        // key listener.
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    /**
     * Each branch reports before dismissing and invokes its callback last. An index outside 0..2
     * does nothing and leaves the dialog open.
     */
    private fun onChoiceClicked(pkgName: String, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> { ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "jump_mkt", pkgName, "2"); dialog.dismiss(); marketUpdateAction.invoke() }
            1 -> { ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "continue", pkgName, "2"); dialog.dismiss(); continueInstallAction.invoke() }
            2 -> { ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "cancel", pkgName, "2"); dialog.dismiss(); exitAction.invoke() }
        }
    }
}

/*
 * Shows a three-row choice dialog when a union game app is already installed, reporting show and
 * click events under scene code "0". Row 0 reports "open" and runs openAction, row 1 reports
 * "reinstall" and runs nextAction, and row 2 reports "cancel" and runs exitAction; each dismisses
 * before its callback. The title is formatted from buildTitle() with no version argument. The
 * package name falls back to an empty string when the guide config chain holds a null.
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

/** 安全云端指导：命中游戏联运 → 三选一（打开/重新安装/取消）。 */
class UnionGameGuideDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val openAction: () -> Unit,
    private val nextAction: () -> Unit,
    private val exitAction: () -> Unit,
) {
    init { showDialog(activity) }

    private fun showDialog(activity: FragmentActivity) {
        val pkgName = viewModel.guideResult?.guideConfig?.unionGameAppInfo?.pkgName ?: ""
        ParsingEventStat.reportUnionGameDialogShow(viewModel.extParams, pkgName, "0")
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.module_detail_already_installed_warning_msg, viewModel.buildTitle()))
            setMessage(R.string.module_detail_already_installed_warning_summary)
            // The order of module_detail_already_installed_warning_choices must match the indices
            // 0 to 2 handled in onChoiceClicked.
            setAdapter(
                ChoiceAdapter(
                    activity,
                    activity.resources.getStringArray(R.array.module_detail_already_installed_warning_choices),
                    DialogActions.getThreeButtonStyles()
                ),
            ) { d, w -> onChoiceClicked(pkgName, d, w) }
            UiUtil.applyAnimLevel(this)
            setOnKeyListener(DialogActions.createKeyListener(exitAction))
        }
        val dialog = builder.show()
        // Outside touches are ignored; the rows or the key listener end the dialog.
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    /**
     * Indices outside 0..2 are ignored and leave the dialog showing.
     */
    private fun onChoiceClicked(pkgName: String, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> { ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "open", pkgName, "0"); dialog.dismiss(); openAction.invoke() }
            1 -> { ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "reinstall", pkgName, "0"); dialog.dismiss(); nextAction.invoke() }
            2 -> { ParsingEventStat.reportUnionGameDialogClick(viewModel.extParams, "cancel", pkgName, "0"); dialog.dismiss(); exitAction.invoke() }
        }
    }
}

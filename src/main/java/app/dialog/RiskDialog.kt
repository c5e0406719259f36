/*
 * Shows a risk warning whose title and message come from a RiskDto, with one button to go to the
 * market and one to continue installing. A copy of the common stat map for extJumpTag, tagged with
 * dialog_type, is reported as a page event after the dialog shows, and both button click reports
 * reuse it. This dialog sets no key listener and does not call setCanceledOnTouchOutside, so
 * cancellation goes through the cancel listener to exitAction.
 */
package app.dialog

import com.oplus.appdetail.R
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import com.heytap.cdo.security.domain.pellenix.RiskDto
import com.oplus.appdetail.model.external.DownloadModuleTag
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import app.dialog.AlertDialogBuilder

/**
 * 风险提示对话框：展示风险信息，用户可选择前往应用市场或继续安装。
 */
class RiskDialog(
    riskDto: RiskDto,
    activity: FragmentActivity,
    private val jumpTag: String?,
    private val extJumpTag: String,
    private val exitAction: () -> Unit,
) {

    init {
        showRiskDialog(riskDto, activity)
    }

    /** 展示风险提示对话框。 */
    private fun showRiskDialog(riskDto: RiskDto, activity: FragmentActivity) {
        val builder = AlertDialogBuilder(activity).apply {
            setTitle(riskDto.name)
            setMessage(riskDto.describe)
        }

        // Copied into a new HashMap, so adding dialog_type leaves the map returned by
        // CdoStatManager untouched.
        val statMap = HashMap(CdoStatManager.getCommonStatMapByTag(extJumpTag)).apply {
            set("dialog_type", "parse_failed_dialog")
        }

        builder.setPositiveButton(R.string.dlg_btn_go_mkt) { dialog, _ -> onJumpClicked(activity, statMap, dialog) }
        builder.setNegativeButton(R.string.dlg_btn_continue_install) { dialog, _ -> onAllowClicked(statMap, dialog) }
        // The buttons call dismiss rather than cancel, so this listener covers cancel paths such
        // as back press or outside touch, and exitAction runs once on each path.
        builder.setOnCancelListener { dialog -> onCancelled(dialog) }

        UiUtil.applyAnimLevel(builder)
        val dialog = builder.show()
        DialogLifecycleProxy(dialog, activity.lifecycle)
        GuideStatReporter.reportPageEvent(statMap)
    }

    /** 点击「前往应用市场」：跳转应用市场后退出。 */
    private fun onJumpClicked(activity: FragmentActivity, statMap: HashMap<String, String>, dialog: DialogInterface) {
        dialog.dismiss()
        val installTag = InstallStatKeyBuilder.buildInstallKey(DownloadModuleTag, "", "")
        // A null jumpTag is passed as an empty string.
        ExternalJumpUtil.jumpToMarket(activity, installTag, null, -1, jumpTag ?: "")
        exitAction.invoke()
        // The click is reported after exitAction has run, using the shared statMap.
        GuideStatReporter.reportButtonClick("jump_mkt", statMap)
    }

    /** 点击「继续安装」：关闭对话框并执行退出回调。 */
    private fun onAllowClicked(statMap: HashMap<String, String>, dialog: DialogInterface) {
        dialog.dismiss()
        exitAction.invoke()
        GuideStatReporter.reportButtonClick("allow", statMap)
    }

    /** 对话框被取消：执行退出回调。 */
    private fun onCancelled(dialog: DialogInterface) {
        exitAction.invoke()
    }
}

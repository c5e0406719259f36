/*
 * Opens the permission page for the app being installed, then reports the tap. Clicks from views
 * without an Activity context are ignored. Otherwise an explicit intent to PermissionActivity
 * carries the sensitive and normal lists from AppPermissionUtil plus the app's own permissions.
 * The 1029 event is sent only after startActivity returns. Any throwable is logged, so a failed
 * launch sends no stat.
 */
package com.oplus.appdetail.modelv2.guide.presenter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.permission.ui.PermissionActivity
import app.common.util.AppLog
import app.detail.util.AppPermissionUtil
import app.stat.GuideStatReporter

class SensitivePermClickPresenter(
    private val statPageKey: String,
    private val extJumpParam: ExtJumpParam
) {

    val clickListener : (View) -> Unit = {
            v ->
        val activity = v.context
        if (activity is Activity) {
            openPermissionPage(activity)
        }
    }

    private fun openPermissionPage(activity: Activity) {
        try {
            val permissions = extJumpParam.appRequirePermissions
            // With no permissions to show, nothing is opened or reported.
            if (permissions.isNullOrEmpty()) {
                return
            }
            val permissionIntent = Intent()
            permissionIntent.setClass(activity, PermissionActivity::class.java)
            // Both lists are converted to arrays for the intent extras.
            permissionIntent.putExtra("sensitive_permission_data", AppPermissionUtil.getSensitivePermissionList().toTypedArray())
            permissionIntent.putExtra("normal_permission_data", AppPermissionUtil.getNormalPermissionList().toTypedArray())
            permissionIntent.putExtra("local_permission_data", permissions)
            activity.startActivity(permissionIntent)
            reportClick()
        } catch (e: Throwable) {
            AppLog.warn("appdetail", "jump permission fail = $e")
        }
    }

    private fun reportClick() {
        val map = HashMap<String, String>()
        map["scan_state"] = "1"
        // 低危权限
        val normalPermNum = AppPermissionUtil.getNormalPermissionList().size
        // 敏感权限
        val sensitivePermNum = AppPermissionUtil.getSensitivePermissionList().size
        // 高风险数量
        val highRiskNum = 0
        // 中风险数量
        val middleRiskNum = 0
        map["high_risk_num"] = highRiskNum.toString()
        map["medium_risk_num"] = middleRiskNum.toString()
        // Counts are list sizes: for example, 3 normal and 2 sensitive permissions send "3" and
        // "2".
        map["normal_permission_num"] = normalPermNum.toString()
        map["sensitive_permission_num"] = sensitivePermNum.toString()
        GuideStatReporter.reportCommonEvent(
            "1029",
            extJumpParam.extJumpTag,
            statPageKey,
            map
        )
    }
}

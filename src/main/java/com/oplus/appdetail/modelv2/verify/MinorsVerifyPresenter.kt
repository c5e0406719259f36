/*
 * Handles the minors install path. verifyIdentity runs no check and delegates straight to the
 * injected install callback. showMinorsInstallDialog is a separate entry point: it shows a confirm
 * dialog and reports the dialog's exposure and the clicked button to CdoStatManager under the
 * current page tag. Nothing is done on lifecycle changes.
 */
package com.oplus.appdetail.modelv2.verify

import android.app.Activity
import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oplus.appdetail.R
import ui.ConfirmDialogBuilder
import config.AppDetailConfig
import app.stat.CdoStatManager
import app.detail.util.ActivityUtils

class MinorsVerifyPresenter(private val iMinorsInstallProcess: IMinorsInstallProcess) : IdentityVerifier {

    fun showMinorsInstallDialog(activity: Activity) {
        //show dialog then
        val pageTag = AppDetailConfig.pageTag()!!
        // Copied into a new HashMap so the keys added below do not change the common map returned
        // for the tag.
        val stat = HashMap(CdoStatManager.getCommonStatMapByTag(pageTag))
        stat["dialog_type"] = "minor_install_dialog"

        val btnCancelHandler = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // The same map is shared by both handlers and by the exposure event. The exposure
            // event fires before any click, so it carries no btn_type.
            stat["btn_type"] = "cancel"
            CdoStatManager.performSimpleEvent("10005", "1052", stat)
        }

        val btnAllowHandler = DialogInterface.OnClickListener { dialog, _ ->
            ActivityUtils.install(activity)
            dialog.dismiss()
            stat["btn_type"] = "allow"
            CdoStatManager.performSimpleEvent("10005", "1052", stat)
        }

        val dialog = ConfirmDialogBuilder.create(
            activity,
            btnCancelHandler,
            btnAllowHandler,
            activity.getString(R.string.minors_verify_install_content)
        )
        dialog.show()
        CdoStatManager.performSimpleEvent("10006", "1042", stat)
    }

    /**
     * 验证入口
     */
    override fun verifyIdentity(action: Int, extJumpTag: String, statPageKey: String, filterMode: String) {
        // All parameters are ignored; this call never shows the dialog.
        iMinorsInstallProcess.install()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }
}

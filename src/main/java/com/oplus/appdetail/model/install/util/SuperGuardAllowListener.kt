/*
 * Handles the turn-on button of the super guard guide dialog from showSuperGuardDialog: it sets
 * the guard switch, records an allow click tagged super_guard_dialog, shows the one-time toast and
 * then dismisses.
 */
package com.oplus.appdetail.model.install.util

import android.content.Context
import android.content.DialogInterface
import java.util.HashMap
import app.safeguard.SafeguardSwitchManager

class SuperGuardAllowListener internal constructor(
    private val statMap: HashMap<String, String>,
    private val extJumpTag: String?,
    private val actContext: Context
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // This is the status value 3 that getSuperGuardDialogType logs as superGuardIsOpen. It is
        // set before the stat, so the stat's switch field is read after this call.
        SafeguardSwitchManager.setSwitchStatus(3)
        statMap["btn_type"] = "allow"
        ResultPageDialogHelper.forwardDialogStat(
            ResultPageDialogHelper,
            "10005",
            "1052",
            statMap, extJumpTag, "super_guard_dialog"
        )
        ResultPageDialogHelper.showSuperGuardOpenToast(actContext)
        dialog?.dismiss()
    }
}

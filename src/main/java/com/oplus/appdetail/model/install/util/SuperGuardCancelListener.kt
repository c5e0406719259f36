/*
 * Handles the cancel button of the super guard guide dialog: it dismisses first, then records a
 * cancel click tagged super_guard_dialog, including the page_id the helper put in the shared map.
 */
package com.oplus.appdetail.model.install.util

import android.content.DialogInterface
import java.util.HashMap

class SuperGuardCancelListener internal constructor(
    private val statMap: HashMap<String, String>,
    private val extJumpTag: String?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        statMap["btn_type"] = "cancel"
        ResultPageDialogHelper.forwardDialogStat(
            ResultPageDialogHelper,
            "10005",
            "1052",
            statMap, extJumpTag, "super_guard_dialog"
        )
    }
}

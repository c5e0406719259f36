/*
 * Handles the cancel button of the high-risk dialog: it dismisses the dialog first, then records a
 * cancel click under the open_super_guard_dialog type through the helper's public stat entry
 * point.
 */
package com.oplus.appdetail.model.install.util

import android.content.DialogInterface
import java.util.HashMap

class HighRiskCancelListener internal constructor(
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
            statMap, extJumpTag, "open_super_guard_dialog"
        )
    }
}

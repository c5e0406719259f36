/*
 * A factory for a fixed two-button AlertDialog: the caller supplies the message and one listener
 * per button, and gets back the created dialog, which nothing here shows.
 */
package ui

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.detail.util.UiUtil
import app.dialog.AlertDialogBuilder
import com.oplus.appdetail.R

/**
 * Two-button confirm dialog (refuse / allow) with the given message; it closes only through its
 * buttons.
 */
object ConfirmDialogBuilder {

    @JvmStatic
    fun create(
        activity: Activity,
        negativeListener: DialogInterface.OnClickListener,
        positiveListener: DialogInterface.OnClickListener,
        msg: String,
    ): AlertDialog {
        val builder = AlertDialogBuilder(activity)
        builder.setMessage(msg)
        builder.setNegativeButton(R.string.confirm_dialog_refuse, negativeListener)
        builder.setPositiveButton(R.string.confirm_dialog_allow, positiveListener)
        // Not cancelable, so the back key and outside touches leave the dialog open.
        builder.setCancelable(false)
        // Applied to the builder before create, so it affects the dialog built.
        UiUtil.applyAnimLevel(builder)
        return builder.create()
    }
}

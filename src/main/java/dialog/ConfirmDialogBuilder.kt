/*
 * Builds, but does not show, the dialog confirming that the safeguard mode is to be turned off.
 * Each call makes a new builder bound to the given activity, with the two buttons wired to the
 * listeners passed in.
 */
package dialog

import android.app.Activity
import android.content.DialogInterface
import app.detail.util.UiUtil
import app.dialog.AlertDialogBuilder
import com.oplus.appdetail.R

/**
 * The confirmation asked before the safeguard (enhanced protection) mode is turned off: a title,
 * what turning it off means, "Turn off" and "Cancel". The caller adds listeners and shows it.
 */
object ConfirmDialogBuilder {

    @JvmStatic
    fun create(
        activity: Activity,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener,
    ): AlertDialogBuilder {
        val builder = AlertDialogBuilder(activity)
        builder.setTitle(R.string.safeguard_close_dialog_title)
        builder.setMessage(R.string.safeguard_close_dialog_message)
        builder.setPositiveButton(R.string.safeguard_close_dialog_confirm, positiveListener)
        builder.setNegativeButton(R.string.safeguard_close_dialog_cancel, negativeListener)
        // Applied last, once all content is set, to the same builder that is returned.
        UiUtil.applyAnimLevel(builder)
        return builder
    }
}

/*
 * Holds the handlers and styles that the parsing dialogs share. createKeyListener turns an exit
 * callback into a back-key listener. onContactService and onCancel each report a click for the
 * given dialog type, dismiss the dialog and then run the exit callback, so every choice ends by
 * leaving the page. The style arrays give one entry per list row, two or three.
 */
package app.dialog

import action.PrimitiveActionHandler
import android.content.DialogInterface
import android.view.KeyEvent
import app.appeal.AppealUrls
import app.stat.ParsingEventStat
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel
import java.util.HashMap

object DialogActions {

    fun createKeyListener(exitActivityAction: () -> Unit): DialogInterface.OnKeyListener {
        return DialogInterface.OnKeyListener { dialog, keyCode, event ->
            handleBackKey(exitActivityAction, dialog, keyCode, event)
        }
    }

    // Consumes the back key on release and leaves the page
    private fun handleBackKey(exitActivityAction: () -> Unit, dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of back counts. The press returns false and is left to the dialog's own
        // handling, and other keys are never consumed.
        val handled = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
        if (handled) {
            exitActivityAction.invoke()
        }
        return handled
    }

    fun onContactService(dialogType: String, dialog: DialogInterface, viewModel: ParsingViewModel, exitActivityAction: () -> Unit) {
        ParsingEventStat.reportParsingDialogClick(viewModel.getExtParams(), dialogType, "contact_customer_service")
        // Opens the appeal link with the application context rather than the dialog's, before the
        // dialog is dismissed.
        PrimitiveActionHandler.launchUrl(AppUtil.getAppContext(), AppealUrls.getAppeal64OnlyUrl())
        dialog.dismiss()
        exitActivityAction.invoke()
    }

    fun onCancel(dialogType: String, dialog: DialogInterface, pageStatMap: HashMap<String, String>, exitActivityAction: () -> Unit) {
        ParsingEventStat.reportParsingDialogClick(pageStatMap, dialogType, "cancel")
        dialog.dismiss()
        exitActivityAction.invoke()
    }

    fun getTwoButtonStyles() = intArrayOf(
        R.style.ChoiceDialogItemStyle,
        R.style.ChoiceDialogItemStyle
    )

    fun getThreeButtonStyles() = intArrayOf(
        R.style.ChoiceDialogItemStyle,
        R.style.ChoiceDialogItemStyle,
        R.style.ChoiceDialogItemStyle
    )
}

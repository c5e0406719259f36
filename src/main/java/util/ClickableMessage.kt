package util

import android.app.Activity
import android.view.View
import app.detail.util.SpannableHelper

/**
 * A dialog message with [clickText] as a link inside (or after) [message].
 */
fun buildClickableMessage(activity: Activity, message: String, clickText: String, onClick: (View) -> Unit): CharSequence {
    // Hands the message, the link text and the click action to SpannableHelper.buildClickableText
    // and returns its text.
    return SpannableHelper.buildClickableText(activity, message, clickText, onClick)
}

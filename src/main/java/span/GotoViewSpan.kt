/*
 * A ClickableSpan whose click runs a replaceable Kotlin lambda, and whose draw step only turns off
 * the underline.
 */
package span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * The "go to view" link at the end of a text: runs the action set with [setOnClick]. Its colour
 * is set apart (a ForegroundColorSpan), so the link keeps the text colour and has no underline.
 */
class GotoViewSpan(private val context: Context?) : ClickableSpan() {
    private var onClick: (() -> Unit)? = null

    fun setOnClick(action: () -> Unit) {
        onClick = action
    }

    override fun onClick(widget: View) {
        // Until setOnClick is called, a click does nothing.
        onClick?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        // super is not called, so ClickableSpan's link colour is never put on the paint.
        ds.isUnderlineText = false
    }
}

package app.detail.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Builds texts with one clickable part (links such as "appeal" at the end of a risk description).
 * The text view showing them needs a LinkMovementMethod for the click to arrive.
 */
object SpannableHelper {

    /**
     * [text] followed by [clickText]; only [clickText] is clickable.
     */
    @JvmStatic
    fun appendClickableText(text: String, clickText: String, onClick: (View) -> Unit): CharSequence {
        val builder = SpannableStringBuilder(text)
        val start = builder.length
        builder.append(clickText)
        builder.setSpan(LinkSpan(onClick), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * [fullText] with its last occurrence of [clickText] made clickable. When [fullText] does not
     * contain it, [clickText] is appended and made clickable.
     */
    @JvmStatic
    fun buildClickableText(context: Context, fullText: String, clickText: String, onClick: (View) -> Unit): CharSequence {
        if (clickText.isEmpty()) {
            return fullText
        }
        val index = fullText.lastIndexOf(clickText)
        if (index < 0) {
            return appendClickableText(fullText, clickText, onClick)
        }
        val builder = SpannableStringBuilder(fullText)
        builder.setSpan(LinkSpan(onClick), index, index + clickText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Same as [buildClickableText].
     */
    @JvmStatic
    fun createClickableText(context: Context, fullText: String, clickText: String, onClick: (View) -> Unit): CharSequence {
        return buildClickableText(context, fullText, clickText, onClick)
    }

    /** A link in the theme's link colour, without underline. */
    private class LinkSpan(private val onClick: (View) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick.invoke(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }
}

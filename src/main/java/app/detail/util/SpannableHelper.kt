/*
 * Produces CharSequences that carry one LinkSpan, either appended after a text or placed over the
 * last occurrence of clickText. Further helpers colour those links or set a font weight over a
 * whole text. createClickableSpan chains buildClickableText and applySpanColor, and the other
 * create and apply names are aliases.
 */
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
        // The start is taken before the append: text "Risk. " (6 chars) with clickText "Appeal"
        // gives a span over 6 to 12.
        val start = builder.length
        builder.append(clickText)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the link.
        builder.setSpan(LinkSpan(onClick), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * [fullText] with its last occurrence of [clickText] made clickable. When [fullText] does not
     * contain it, [clickText] is appended and made clickable.
     */
    @JvmStatic
    fun buildClickableText(context: Context, fullText: String, clickText: String, onClick: (View) -> Unit): CharSequence {
        // An empty clickText returns fullText as a plain String, with no link and nothing for
        // applySpanColor to colour.
        if (clickText.isEmpty()) {
            return fullText
        }
        // Takes the last occurrence: for "see more, more" with clickText "more", only the second
        // "more" becomes a link.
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

    /**
     * [text] drawn in the font weight [weight] (100-900, e.g. 500 medium), its spans kept.
     */
    @JvmStatic
    fun applyTextWeight(weight: Int, text: CharSequence): CharSequence {
        val builder = SpannableStringBuilder(text)
        // INCLUSIVE_INCLUSIVE lets text added at either end take the weight too.
        builder.setSpan(WeightSpan(weight), 0, builder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return builder
    }

    /**
     * The span is metric-affecting, so layout measures with the weighted face rather than only
     * drawing with it.
     */
    private class WeightSpan(private val weight: Int) : android.text.style.MetricAffectingSpan() {
        override fun updateMeasureState(paint: TextPaint) = apply(paint)

        override fun updateDrawState(ds: TextPaint) = apply(ds)

        private fun apply(paint: TextPaint) {
            // A paint without a typeface starts from DEFAULT, and italic is always passed as
            // false.
            paint.typeface = android.graphics.Typeface.create(paint.typeface ?: android.graphics.Typeface.DEFAULT, weight, false)
        }
    }

    /**
     * [fullText] with [clickText] made a link drawn in [color] (appended when [fullText] does not
     * hold it); a SpannableStringBuilder, so the risk rows make it tappable.
     */
    @JvmStatic
    fun createClickableSpan(fullText: String, clickText: String, color: Int, onClick: (View) -> Unit): SpannableStringBuilder {
        // The result is wrapped in a new builder so it is spannable even when buildClickableText
        // returned fullText unchanged. It uses the application context because no context is
        // passed in.
        val builder = SpannableStringBuilder(buildClickableText(com.nearme.common.util.AppUtil.getAppContext(), fullText, clickText, onClick))
        applySpanColor(builder, color)
        return builder
    }

    /** Same as [buildClickableText]: [clickText] within (or after) [fullText] as a link. */
    @JvmStatic
    fun createLinkSpan(context: Context, fullText: String, clickText: String, onClick: (View) -> Unit): CharSequence {
        return buildClickableText(context, fullText, clickText, onClick)
    }

    /** The links of [text], when it holds any, drawn in [color]; other texts are left as they are. */
    @JvmStatic
    fun applySpanColor(text: CharSequence?, color: Int) {
        if (text !is android.text.Spannable) {
            return
        }
        // Adds one ForegroundColorSpan over each ClickableSpan's range; calling it again adds
        // another span rather than replacing the first.
        for (span in text.getSpans(0, text.length, ClickableSpan::class.java)) {
            text.setSpan(
                android.text.style.ForegroundColorSpan(color),
                text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /** Same as [applySpanColor]. */
    @JvmStatic
    fun applyTextColor(text: CharSequence?, color: Int) = applySpanColor(text, color)

    /** A link in the theme's link colour, without underline. */
    private class LinkSpan(private val onClick: (View) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick.invoke(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The colour comes from the paint's linkColor, which the text view sets from its link
            // colour, and the underline is turned off.
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }
}

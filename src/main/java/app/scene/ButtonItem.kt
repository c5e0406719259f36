/*
 * Sealed hierarchy where each subtype fixes how isEnabled is chosen: SimpleButton and
 * LabeledButton always pass true, while CheckableButton forwards its isPrimary argument, so only
 * the continue button can start disabled.
 */
package app.scene

import android.view.View

/**
 * A button of the guide's bottom bar (GuideBottomView): its text, click listener and whether it
 * starts enabled.
 */
sealed class ButtonItem(
    val text: String,
    val clickListener: View.OnClickListener?,
    val isEnabled: Boolean
) {
    /** A plain button (cancel). */
    class SimpleButton(text: String, clickListener: View.OnClickListener?) :
        ButtonItem(text, clickListener, true)

    /**
     * The continue button; not [isPrimary] (drawn disabled) while the risk checkbox is on screen and
     * not ticked.
     */
    class CheckableButton(text: String, clickListener: View.OnClickListener?, isPrimary: Boolean) :
        ButtonItem(text, clickListener, isPrimary)

    /** The market button, with the tip [label] drawn over it and its text size adapted when [isFlag]. */
    class LabeledButton(
        text: String,
        clickListener: View.OnClickListener?,
        tipsLabel: String?,
        adapterTxtSize: Boolean
    ) : ButtonItem(text, clickListener, true) {
        /**
         * A null tipsLabel is stored as an empty string, so label itself is never null.
         */
        val label: String = tipsLabel.orEmpty()
        /**
         * Holds the adapterTxtSize argument unchanged.
         */
        val isFlag: Boolean = adapterTxtSize
    }
}

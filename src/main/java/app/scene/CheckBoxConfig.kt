package app.scene

import android.view.View
import com.garberex.appcompat.checkbox.COUICheckBox

/**
 * The "I know the risk" checkbox of the guide's bottom bar: shown when [isChecked] (the box is
 * wanted), with the listeners of the continue button's presenter.
 */
class CheckBoxConfig(
    val isChecked: Boolean,
    val touchListener: View.OnTouchListener?,
    val checkListener: COUICheckBox.OnStateChangeListener?
)

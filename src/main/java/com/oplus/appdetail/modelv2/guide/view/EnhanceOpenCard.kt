/*
 * A card that inflates its own content into itself and exposes its open button, so a presenter can
 * attach a click listener to it.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberex.appcompat.button.COUIButton
import com.oplus.appdetail.R

class EnhanceOpenCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val openButton: COUIButton

    init {
        // Passing attachToRoot as true adds the inflated views directly as this card's children.
        LayoutInflater.from(context).inflate(2131493093, this, true)
        openButton = findViewById(R.id.btn_open)
    }

    /**
     * Returns the button looked up once at construction.
     */
    fun getOpenButton(): COUIButton {
        return openButton
    }
}

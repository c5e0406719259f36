/*
 * Shows a title and a description from the widget_app_jump layout. Each text can be set from a
 * string or from a string resource ID.
 */
package com.oplus.appdetail.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.oplus.appdetail.R

class AppJumpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val descView: TextView

    init {
        // Inflating with this view as root attaches the layout's children here. That is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_app_jump, this)
        titleView = findViewById(R.id.widget_title)
        descView = findViewById(R.id.widget_desc)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDesc(desc: String) {
        descView.text = desc
    }

    /**
     * Overloads are chosen by argument type. An Int is always looked up as a string resource,
     * never shown as a number.
     */
    fun setTitle(@StringRes title: Int) {
        titleView.setText(title)
    }

    fun setDesc(@StringRes desc: Int) {
        descView.setText(desc)
    }
}

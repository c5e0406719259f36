/*
 * A vertical LinearLayout that inflates its failure layout into itself and lets callers set the
 * title and message text, from string resources or, for the message, from a plain String.
 */
package com.oplus.appdetail.model.install.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.oplus.appdetail.R

class ProcessFailureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val messageView: TextView

    init {
        orientation = VERTICAL
        // Inflating with this as the root attaches the children directly to this view. It must run
        // before the findViewById calls, which would otherwise find nothing.
        LayoutInflater.from(context).inflate(R.layout.layout_process_failure, this)
        titleView = findViewById(R.id.title_fail)
        messageView = findViewById(R.id.fail_msg)
    }

    fun setFailureMsg(@StringRes resId: Int) {
        messageView.setText(resId)
    }

    fun setFailureTitle(@StringRes resId: Int) {
        titleView.setText(resId)
    }

    fun setFailureMsg(msg: String) {
        messageView.text = msg
    }
}

/*
 * A FrameLayout that holds three other panels: pre-process, processing and finish. Each public
 * show method first calls showOnly, which makes the container and the chosen panel visible and
 * hides the rest. It then fills that panel's icon or text. showProcessingHint also sets up the
 * loading animation through AppDetailUtil each time it is called.
 */
package com.oplus.appdetail.model.install.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.oplus.anim.EffectiveAnimationView
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil

class ProcessHintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val processLayout: LinearLayout
    private val loadingView: EffectiveAnimationView
    private val loadingText: TextView
    private val finishLayout: LinearLayout
    private val finishIcon: ImageView
    private val finishText: TextView
    private val preProcessLayout: LinearLayout
    private val preProcessIcon: ImageView
    private val preProcessText: TextView

    init {
        // The inflation has to come before the lookups below, because every field reads a view
        // that this inflated layout provides.
        LayoutInflater.from(context).inflate(R.layout.layout_process_hint, this)

        processLayout = findViewById(R.id.layout_process_on)
        loadingView = findViewById(R.id.loading_view)
        loadingText = findViewById(R.id.loading_text)
        finishLayout = findViewById(R.id.layout_process_finish)
        finishIcon = findViewById(R.id.process_finish_icon)
        finishText = findViewById(R.id.process_finish_text)
        preProcessLayout = findViewById(R.id.layout_pre_process)
        preProcessIcon = findViewById(R.id.icon_pre_process)
        preProcessText = findViewById(R.id.tv_pre_process)
    }

    fun showPreProcessHint(@DrawableRes resId: Int, hintStr: String) {
        showOnly(preProcessLayout)
        preProcessIcon.setImageResource(resId)
        preProcessText.text = hintStr
    }

    fun showProcessingHint(@StringRes resId: Int) {
        showOnly(processLayout)
        AppDetailUtil.setLoadingAnimation(loadingView, context)
        loadingText.setText(resId)
    }

    /**
     * The container is shown as well, so a caller may keep the whole view hidden until the first
     * hint.
     */
    private fun showOnly(layout: LinearLayout) {
        if (this.visibility != View.VISIBLE) {
            this.visibility = View.VISIBLE
        }
        layout.visibility = View.VISIBLE
        if (layout != preProcessLayout) {
            // The pre-process panel becomes GONE, while the other two become INVISIBLE. In a
            // FrameLayout, INVISIBLE children still count toward its measured size, so the
            // container keeps the size of the processing and finish panels.
            preProcessLayout.visibility = View.GONE
        }
        if (layout != processLayout) {
            processLayout.visibility = View.INVISIBLE
        }
        if (layout != finishLayout) {
            finishLayout.visibility = View.INVISIBLE
        }
    }
}

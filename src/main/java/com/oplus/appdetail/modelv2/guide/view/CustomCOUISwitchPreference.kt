/*
 * A switch preference row that can show an extra clickable icon beside its title and can play a
 * flash animation on its row. Styled attributes read at construction set the icon, its size and
 * its start margin, with dimension fallbacks. Each bind captures the row view, looks up the icon,
 * title, switch and container, and stops the switch from taking focus or clicks. Because icon
 * visibility depends on measured widths, the icon is hidden and then decided after the next
 * layout, with the title text and width cached so an identical rebind skips measuring.
 * startFlashAnim runs at once on a bound row, otherwise it is deferred to the next bind.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceViewHolder
import c.a_2
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.appdetail.R
import com.oplus.appdetail.modelv2.guide.helper.PreferenceHelper
import app.common.util.AppLog
import app.detail.util.UiUtil

class CustomCOUISwitchPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 2130970471,
    defStyleRes: Int = 0,
) : COUISwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Set by startFlashAnim and passed to PreferenceHelper whenever the flash actually runs.
     */
    private var flashCallback: PreferenceHelper.OnFinishListener? = null
    /**
     * Read only when pendingFlashAnim is true, and startFlashAnim assigns this before it sets that
     * flag.
     */
    private lateinit var mLifecycleOwner: LifecycleOwner
    /**
     * Title text and content width from the last completed measurement; together they key the
     * cached iconVisibility.
     */
    private var currentText: String? = null
    private var itemWidth: Int = 0
    private val TAG = "CustomCOUISwitchPreference"
    /**
     * Replaced on every bind and null before the first one, which is what makes startFlashAnim
     * defer.
     */
    var itemView: View? = null
        private set
    private var pendingFlashAnim = false

    /**
     * Last measured visibility, reapplied when a rebind finds the same text and width.
     */
    private var iconVisibility: Int = View.GONE
    private var iconEnabled = false
    private var icon: Drawable? = null

    private var iconSize = 0
    private var iconMarginStart = 0
    private var clickListener: View.OnClickListener? = null
    private var iconView: ImageView? = null

    init {
        A0(2131493052)
        // Attributes are parsed once here; later binds only apply the stored fields.
        applyAttributes(attrs, defStyleAttr, defStyleRes)
    }

    /**
     * The icon shows only when it is enabled and has a drawable. The listener is always attached,
     * but onIconClick ignores taps unless iconEnabled is set, and focusability follows the same
     * flag.
     */
    private fun updateIconView() {
        iconView?.apply {
            visibility = if (iconEnabled && icon != null) View.VISIBLE else View.GONE
            icon?.let { setImageDrawable(it) }
            if (iconSize > 0) {
                layoutParams.width = iconSize
                layoutParams.height = iconSize
            }
            (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart = iconMarginStart
            setOnClickListener { onIconClick(it) }
            isFocusable = iconEnabled
            isClickable = iconEnabled
        }
    }

    private fun onIconClick(v: View?) {
        if (iconEnabled) {
            clickListener?.onClick(v)
        }
    }

    /**
     * Looks up the dimension in the system resources. If it is missing, the fallback dp value is
     * converted with the system display metrics: 24dp at density 3.0 gives 72px, and toInt
     * truncates any fraction.
     */
    private fun resolveDimen(resId: Int, fallbackDp: Float): Int {
        return try {
            Resources.getSystem().getDimensionPixelSize(resId)
        } catch (e: Resources.NotFoundException) {
            AppLog.error(
                "PrefResource", "Resource not found, using default $e "
            )
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, fallbackDp, Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Without attrs the icon stays disabled and null, and size and margin stay 0, because no
        // defaults are resolved.
        if (attrs == null) return

        val typedArray: TypedArray =
            getContext().obtainStyledAttributes(attrs, R.styleable.CustomSwitchPreference, defStyleAttr, defStyleRes)
        try {
            // Indexes 0 to 3 read the icon size, the start margin, the icon resource and the
            // enabled flag, in that order.
            iconEnabled = typedArray.getBoolean(3, false)

            // Resolved first so they serve as the values used when the size or margin attributes
            // are absent.
            val defaultSize = resolveDimen(2131167506, 24f)
            val defaultStart = resolveDimen(2131167578, 8f)


            val resId = typedArray.getResourceId(2, 0)
            // A resource id of 0 means the attribute is absent, so icon stays null and the icon
            // remains hidden.
            if (resId != 0) {
                icon = resId.let {
                    a_2.b(
                        context, it
                    )
                }
            }
            iconSize = typedArray.getDimensionPixelSize(0, defaultSize)
            iconMarginStart = typedArray.getDimensionPixelSize(
                1, defaultStart
            )
        } finally {
            // Recycled in finally, so the array is released even if a read throws.
            typedArray.recycle()
        }
    }

    private fun waitForLayout(
        mLlCustomPreference: LinearLayout, mTvAppName: TextView?, currentText: String
    ) {
        mLlCustomPreference.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback, so each call measures exactly once.
                mLlCustomPreference.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val mLlCustomPreferenceWidth =
                    mLlCustomPreference.width - mLlCustomPreference.paddingStart - mLlCustomPreference.paddingEnd
                // Uses the icon view's minimum width, or 24dp when there is no icon view.
                val iconMinWidth = iconView?.minimumWidth
                    ?: UiUtil.dp2px(context, 24f)

                // Multi-line titles take the full row width, otherwise the measured text width
                val measuredWidth: Number? = if (mTvAppName?.layout != null && mTvAppName.layout.lineCount > 1) {
                    mLlCustomPreferenceWidth
                } else {
                    mTvAppName?.let { it.paint?.measureText(it.text.toString()) }
                }
                val mTvAppNameWidth: Int = measuredWidth?.toInt() as Int

                // Example: with a content width of 300, a title of 240, an icon width of 24 and a
                // margin of 8, the total is 272, which is at most 300, so the icon is VISIBLE. A
                // title of 280 gives 312, so the icon is GONE.
                if (!iconEnabled || icon == null ||
                    (mTvAppNameWidth + iconMinWidth + iconMarginStart) > mLlCustomPreferenceWidth) {
                    iconVisibility = View.GONE
                } else {
                    iconVisibility = View.VISIBLE
                }

                iconView?.visibility = iconVisibility
                // The cache keys are stored only after measuring, which makes later identical
                // binds take the shortcut.
                this@CustomCOUISwitchPreference.currentText = currentText
                this@CustomCOUISwitchPreference.itemWidth = mLlCustomPreferenceWidth
            }
        })
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        itemView = holder.itemView
        AppLog.info(TAG, "mItemView: $itemView")
        // Runs a flash requested before this bind exactly once, then clears the request.
        if (pendingFlashAnim) {
            PreferenceHelper.flashAnimationWithView(mLifecycleOwner, itemView, flashCallback)
            pendingFlashAnim = false
        }

        val mIconIv = holder.itemView.findViewById<View>(R.id.icon_iv)
        iconView = mIconIv as? ImageView
        val mSwitchWidget: COUISwitch? =
            holder.itemView.findViewById<View>(android.R.id.switch_widget) as COUISwitch?
        val mAppNameTv = holder.findViewById(android.R.id.title) as? TextView
        val mLlCustomPreferenceLayout = holder.findViewById(R.id.ll_custom_preference) as? LinearLayout
        updateIconView()

        // The switch takes no focus or clicks of its own.
        mSwitchWidget?.isFocusable = false
        mSwitchWidget?.isClickable = false
        mAppNameTv?.visibility = View.VISIBLE

        val currentText = mAppNameTv?.text.toString()
        // Requires ll_custom_preference in the row layout, and its width is 0 before the row has
        // been laid out.
        val mLlCustomPreferenceLayoutWidth = mLlCustomPreferenceLayout?.width!!

        // When the text and width are unchanged, the cached visibility is reused without waiting
        // for another layout.
        if (currentText == this.currentText && mLlCustomPreferenceLayoutWidth == this.itemWidth) {
            iconView?.visibility = iconVisibility
            return
        }
        // Kept hidden until the post-layout measurement decides whether the icon fits.
        iconView?.visibility = View.INVISIBLE
        // Posting first, then listening for the next global layout, makes the measurement use
        // laid-out widths.
        mLlCustomPreferenceLayout.post { waitForLayout(mLlCustomPreferenceLayout, mAppNameTv, currentText) }
    }

    /**
     * Flashes the bound row immediately, or marks the flash pending until onBindViewHolder next
     * runs.
     */
    fun startFlashAnim(lifecycleOwner: LifecycleOwner, callback: PreferenceHelper.OnFinishListener?) {
        flashCallback = callback
        this.mLifecycleOwner = lifecycleOwner
        AppLog.info(TAG, "doFlashAnim: mItemView = $itemView")
        if (itemView == null) {
            pendingFlashAnim = true
        } else {
            PreferenceHelper.flashAnimationWithView(lifecycleOwner, itemView, flashCallback)
        }
    }
    fun setClickListener(listener: View.OnClickListener?) {
        // Stored for onIconClick, which forwards taps only while the icon is enabled.
        clickListener = listener
        U()
    }
}

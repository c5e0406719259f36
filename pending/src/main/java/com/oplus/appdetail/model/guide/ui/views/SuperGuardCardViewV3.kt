/*
 * Protection card whose content is picked once, at construction, from FeatureSwitch.getGuardStyle.
 * updateStyle shows either a switch or an open-service button and sets the matching title. Taps go
 * to safeGuardClickListener as tags. The icon sends "super_guard_icon", while the card and the
 * button both send "super_guard_card". styleType is declared before the init block, so it already
 * holds its value when updateStyle runs there.
 */
package com.oplus.appdetail.model.guide.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.couiswitch.COUISwitch
import com.oplus.appdetail.R
import safeguard.FeatureSwitch
import safeguard.SafeGuardClickListener

class SuperGuardCardViewV3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var safeGuardClickListener: SafeGuardClickListener? = null

    /**
     * Read once, so later changes to the guard style need a new view.
     */
    private val styleType = FeatureSwitch.getGuardStyle()

    private val iconView: ImageView?
    private val titleView: TextView?
    private val switchView: COUISwitch?
    private val buttonView: COUIButton?

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_super_guard_card_v3, this).apply {
            iconView = findViewById(R.id.iv_pvs_title_icon)
            titleView = findViewById(R.id.tv_pvs_title_name)
            switchView = findViewById(R.id.nearSwitch)
            buttonView = findViewById(R.id.tv_pvs_item_entry_action)
            background = ResourcesCompat.getDrawable(resources, R.drawable.bg_layout_safe_guard_card, context.theme)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isForceDarkAllowed = false
            }
            // Called only after all four views are looked up, since it changes their visibility
            // and text.
            updateStyle()
            iconView?.setOnClickListener {
                safeGuardClickListener?.onClick("super_guard_icon")
            }
            this.setOnClickListener {
                safeGuardClickListener?.onClick("super_guard_card")
            }
            buttonView?.setOnClickListener {
                safeGuardClickListener?.onClick("super_guard_card")
            }
        }
    }

    private fun updateStyle() {
        // Style 0 shows the switch; 1 and 2 show the coloured button; any other value leaves the
        // layout as inflated.
        when (styleType) {
            // 开关
            0 -> {
                switchView?.visibility = VISIBLE
                buttonView?.visibility = GONE
                titleView?.text = resources.getString(R.string.safe_guard_protect)
            }
            // 开通服务按钮
            1,
            2 -> {
                switchView?.visibility = GONE
                buttonView?.visibility = VISIBLE
                titleView?.text = resources.getString(R.string.super_guard_open_protection)
                buttonView?.setTextColor(resources.getColor(R.color.color_open_service))
                buttonView?.setDrawableColor(resources.getColor(R.color.color_open_service_icon))
            }
        }
    }
}

/*
 * Protection card that inflates its layout into itself and forwards taps to
 * safeGuardClickListener. A tap on the icon sends "super_guard_icon" and a tap anywhere on the
 * card sends "super_guard_card". The icon is hidden when BrandUtils says so.
 */
package com.oplus.appdetail.model.guide.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.BrandUtils
import safeguard.SafeGuardClickListener

class SuperGuardCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var safeGuardClickListener: SafeGuardClickListener? = null

    private val iconView: ImageView?

    init {
        // inflate with this as root returns this card, so the background and click listener below
        // are set on the card itself.
        LayoutInflater.from(context).inflate(R.layout.view_layout_super_guard_card, this).apply {
            iconView = findViewById(R.id.iv_pvs_title_icon)
            if (BrandUtils.isGuardIconHidden()) {
                iconView?.visibility = View.GONE
            }
            background = ResourcesCompat.getDrawable(resources, R.drawable.bg_layout_safe_guard_card, context.theme)
            // Force dark is turned off on API 29 and up so the card's own background drawable is
            // kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isForceDarkAllowed = false
            }
            iconView?.setOnClickListener {
                safeGuardClickListener?.onClick("super_guard_icon")
            }
            this.setOnClickListener {
                safeGuardClickListener?.onClick("super_guard_card")
            }
        }
    }
}

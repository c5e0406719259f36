/*
 * Protection switch row that reports taps to safeGuardClickListener as string tags. The help icon
 * sends "switch_click". The switch and the open-service button both send "switch_open". The button
 * first turns the switch on with tactile feedback. setNearSwitch only changes the checked state
 * and never calls the listener.
 */
package com.oplus.appdetail.model.guide.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberex.appcompat.couiswitch.COUISwitch
import com.oplus.appdetail.R
import safeguard.SafeGuardClickListener

class SafeGuardSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val nearSwitch: COUISwitch

    var safeGuardClickListener: SafeGuardClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_safe_guard_switch, this).apply {
            // 帮助图标
            findViewById<View>(R.id.iv_pvs_title_icon).setOnClickListener {
                safeGuardClickListener?.onClick("switch_click")
            }
            // 开关
            nearSwitch = findViewById<COUISwitch>(R.id.risk_safe_guard_switch_btn).apply {
                setOnClickListener {
                    safeGuardClickListener?.onClick("switch_open")
                }
            }
            // 开通服务按钮
            findViewById<View>(R.id.tv_safe_guard_switch_item_open).setOnClickListener {
                nearSwitch.setTactileFeedbackEnabled(true)
                nearSwitch.isChecked = true
                safeGuardClickListener?.onClick("switch_open")
            }
        }
    }

    fun setNearSwitch(isChecked: Boolean) {
        nearSwitch.isChecked = isChecked
    }
}

/*
 * Fades a view's alpha from a start value to an end value over a given duration with an
 * ObjectAnimator.
 */
package com.oplus.appdetail.modelv2.guide.helper

import android.animation.ObjectAnimator
import android.view.View
import com.garberex.appcompat.animation.f_2
import kotlin.jvm.JvmStatic

object AlphaAnimationHelper {
    @JvmStatic
    fun animateAlpha(targetView: View, startAlpha: Float, endAlpha: Float, duration: Long) {
        // 设置初始透明度
        targetView.alpha = 0f

        // 创建透明度动画
        val animator = ObjectAnimator.ofFloat(targetView, "alpha", startAlpha, endAlpha)
        animator.setDuration(duration) // 设置动画时长
        animator.interpolator = f_2()

        // 启动动画
        animator.start()
    }
}

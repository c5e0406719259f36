/*
 * Maps a rider type to a string resource id, with a separate id for approved apps in each of types
 * 1 to 7.
 */
package com.oplus.appdetail.modelv2.guide.helper

import kotlin.jvm.JvmStatic

object GuideTextMapper {

    /**
     * 将 riderType 映射为字符串资源 id
     */
    @JvmStatic
    fun getRiskTextRes(riderType: Int, isApprove: Boolean): Int {
        // Any other type, including 0 or a negative value, gets the same fallback id regardless of
        // isApprove.
        return when (riderType) {
            1 -> if (isApprove) 2131886325 else 2131886577
            2 -> if (isApprove) 2131886324 else 2131886578
            3 -> if (isApprove) 2131886320 else 2131886576
            4 -> if (isApprove) 2131886322 else 2131886580
            5 -> if (isApprove) 2131886323 else 2131886581
            6 -> if (isApprove) 2131886321 else 2131886579
            7 -> if (isApprove) 2131886319 else 2131886575
            else -> 2131886634 // 默认返回
        }
    }
}

/*
 * View extension helpers: one sets equal horizontal padding, the other casts layout params.
 */
package com.oplus.appdetail.base.view

import android.view.View
import android.view.ViewGroup

fun View.setHorizontalPadding(padding: Int) {
    setPadding(padding, paddingTop, padding, paddingBottom)
}

/**
 * Returns null when params are absent or lack margins.
 */
fun View.getMarginLayoutParams() = (layoutParams as? ViewGroup.MarginLayoutParams)

/*
 * Gives Java callers, through class ViewDimens, a dimension resource's pixel size read from a
 * view's resources.
 */
@file:JvmName("ViewDimens")

package app.page

import android.view.View

fun getPixelSize(view: View, dimenId: Int): Int {
    return resolvePixelSize(view, dimenId)
}

private fun resolvePixelSize(view: View, dimenId: Int): Int {
    return view.context.resources.getDimensionPixelSize(dimenId)
}

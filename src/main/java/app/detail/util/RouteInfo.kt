/*
 * Delegates to BrandUtils.isLargeScreen on each call; nothing is cached here.
 */
package app.detail.util

/**
 * Whether pages may be opened in a flexible (floating) window on this device: only large screens
 * (tablets, foldables) have them.
 */
object RouteInfo {
    @JvmStatic
    fun isFlexibleDevice(): Boolean = BrandUtils.isLargeScreen()
}

/*
 * A feature gate: a null context gives false before BrandUtils is asked, otherwise
 * BrandUtils.isSupported decides.
 */
package util

import android.content.Context
import app.detail.util.BrandUtils

/**
 * Features tied to the maker's system (safeguard mode, game welfare): available on the maker's
 * own brands.
 */
object FeatureUtils {
    @JvmStatic
    fun isSupported(context: Context?): Boolean = context != null && BrandUtils.isSupported()
}

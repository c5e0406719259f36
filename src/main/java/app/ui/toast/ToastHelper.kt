/*
 * Shows a quick toast only while the compile-time DEBUG_TOAST flag is true; otherwise each call
 * does nothing.
 */
package app.ui.toast

import android.content.Context
import com.nearme.common.util.ToastUtil

object ToastHelper {
    private const val DEBUG_TOAST = false
    fun showToast(context: Context, msg: String) {
        if (DEBUG_TOAST) {
            ToastUtil.getInstance(context).showQuickToast(msg)
        }
    }
}

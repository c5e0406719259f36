/*
 * Throttles clicks per view. The time of the last accepted click is stored in the view's tag under
 * a fixed id, and isClickAllowed compares the current time against it.
 */
package click.debounce

import android.view.View
import app.common.util.AppLog
import com.oplus.appdetail.R

object ClickDebounceUtil {
    private val viewTagKey = R.id.network_speed

    /**
     * 是否允许点击
     * @return 如果距上次点击的间隔不小于 delay，返回true
     */
    fun isClickAllowed(view: View, delay: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastTime = view.getTag(viewTagKey) as? Long
        // With no stored tag, the last time counts as 0, so a view's first click compares the full
        // epoch time against delay.
        val difference = currentTime - (lastTime ?: 0)

        AppLog.info("ClickDebounceUtil", "currentTime: $currentTime , lastTime: ${(lastTime?: 0L)} , intervalTime: $difference")

        return if (difference >= delay) {
            // Only accepted clicks update the stamp, so rejected taps do not extend the wait.
            view.setTag(viewTagKey, currentTime)

            true
        } else {
            false
        }
    }
}

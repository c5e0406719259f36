package app.display

import android.content.res.Resources

/**
 * 对 [android.util.DisplayMetrics] 的封装。
 */
object DisplayUtils {

    private val density: Float = Resources.getSystem().getDisplayMetrics().density

    /**
     * dp 转 px
     *
     * @param dp 需要转换的 dp 数值
     * @return 转换后大小
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 2.75 is 8.25, giving 8.
        return (dp * density + 0.5f).toInt()
    }

}

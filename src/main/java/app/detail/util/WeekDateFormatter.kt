/*
 * Gives the Monday of the current week as yyyy-MM-dd.
 */
package app.detail.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 日期格式化工具类
 * 统一管理日期格式化逻辑
 */
object WeekDateFormatter {
    /**
     * 获取本周一的日期
     * @return 本周一的日期字符串，格式：yyyy-MM-dd
     */
    val weekStartDate: String
        get() {
            val calendar = Calendar.getInstance()
            // Set first so that a Sunday maps back to the Monday six days earlier, not to the
            // following day.
            calendar.setFirstDayOfWeek(Calendar.MONDAY)
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime())
        }
}

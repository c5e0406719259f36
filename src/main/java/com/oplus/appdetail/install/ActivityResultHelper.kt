/*
 * Sets an Activity's result code and logs which activity set it, under the tag
 * appdetail_set_result. Each method pairs one message with one fixed code: 100 for normal, 200 for
 * cancel, 401 for clear and 404 for service error.
 */
package com.oplus.appdetail.install

import android.app.Activity
import app.common.util.AppLog
import kotlin.jvm.JvmStatic

object ActivityResultHelper {

    private const val ACTIVITY_RESULT_TAG = "appdetail_set_result"

    @JvmStatic
    fun setNormalResult(activity: Activity) {
        val activityName = activity::class.simpleName
        AppLog.debug(ACTIVITY_RESULT_TAG, "$activityName setNormalResult")
        activity.setResult(100)
    }

    @JvmStatic
    fun setCancelResult(activity: Activity) {
        val activityName = activity::class.simpleName
        AppLog.debug(ACTIVITY_RESULT_TAG, "$activityName setCancelResult")
        activity.setResult(200)
    }

    @JvmStatic
    fun setClearResult(activity: Activity) {
        val activityName = activity::class.simpleName
        AppLog.debug(ACTIVITY_RESULT_TAG, "$activityName setClearResult")
        activity.setResult(401)
    }

    @JvmStatic
    fun setServiceErrorResult(activity: Activity) {
        val activityName = activity::class.simpleName
        // Only this case logs at warn level; the others log at debug.
        AppLog.warn(ACTIVITY_RESULT_TAG, "$activityName setServiceErrorResult")
        activity.setResult(404)
    }
}

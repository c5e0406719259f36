/*
 * Counts, off the main thread, the startup records whose launch_type is "1", read from a content
 * provider chosen by SDK level. A stored record start time limits the query to a time window
 * unless it is over 30 days old. Any error is logged, and the count reached so far is returned.
 */
package com.oplus.appdetail.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build

import config.FeatureSwitch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.LogUtil

object SuperGuidSelfStartUtil {

    /**
     * 统计 launch_type 为 1 的自启动记录数；起始时间距今超过 30 天时统计全部记录
     */
    @SuppressLint("Range")
    suspend fun initSelfStartingInterception(
        context: Context
    ) = withContext(Dispatchers.IO) {
        val time = FeatureSwitch.getRecordStartTime()
        val currentTime = System.currentTimeMillis()
        val selection: String
        val selectionArgs: Array<String>
        // For example, a start time 40 days ago leaves the selection empty, so every row is read;
        // one 10 days ago limits rows to the window from that time until now.
        if (currentTime - time > TimeUnit.DAYS.toMillis(30L)) {
            selection = ""
            selectionArgs = arrayOf()
        } else {
            selection = "time >= ? and time <= ?"
            selectionArgs = arrayOf(time.toString(), currentTime.toString())
        }
        val contentResolver = context.contentResolver
        // Android S is API 31, so only API 32 and later use the first provider; S and earlier use
        // the second.
        val uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            Uri.parse("content://com.oplus.startup.provider/record")
        } else {
            Uri.parse("content://com.oplus.safecenter.startup.record.provider")
        }
        var count = 0
        try{
            uri?.let { contentResolver.query(it, null, selection, selectionArgs, null) }?.use { cursor ->
                while (cursor.moveToNext()) {
                    // The value is compared as a string, so a null or any value other than "1" is
                    // not counted.
                    if ("1" == cursor.getString(cursor.getColumnIndex("launch_type"))){
                        count++
                    }
                }
            }
        }catch (t : Throwable){
            LogUtil.error("SuperGuidSelfStartUtil","initSelfStartingInterception: ${t.message}")
        }
        // This is the value withContext returns to the caller.
        count
    }
}

/*
 * Wraps one private SharedPreferences file shared across the whole process. init must run before
 * any put or get, because the lateinit fields throw until they are set. Writes go through apply,
 * so they are saved asynchronously, and each one logs its key and value.
 */
package com.heytap.nearx.cloudconfig.basekit.sp

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.cloudconfig.util.LogUtils

object SPUtils {
    private var spName = "common"
    private lateinit var context: Context
    private lateinit var spConfig: SharedPreferences
    fun init(context: Context, spSuffix: String) {
        this.context = context
        // The file name joins the prefix and the suffix, so the suffix "v1" gives "common-v1".
        spConfig = context.getSharedPreferences("$spName-$spSuffix", Context.MODE_PRIVATE)
    }

    fun putString2(key: String, value: String) {
        spConfig.edit().putString(key, value).apply()
        LogUtils.log("updateSpStr", "update sp data. {$key -> $value} ")
    }

    fun putLong2(key: String, value: Long) {
        spConfig.edit().putLong(key, value).apply()
        LogUtils.log("updateSpLong", "update sp data. {$key -> $value} ")
    }

    /**
     * Gives back defValue, empty by default, when the key is absent.
     */
    fun getString(key: String, defValue: String = ""): String? {
        return spConfig.getString(key, defValue)
    }

    fun getLong(key: String, defValue: Long = 0L): Long {
        return spConfig.getLong(key, defValue)
    }
}

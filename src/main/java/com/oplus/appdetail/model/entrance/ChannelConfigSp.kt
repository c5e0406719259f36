/*
 * Keeps a persisted set of channel packages in SharedPreferences named channel_config_sp, obtained
 * from the MmkvService found through CdoRouter. updateWhiteList changes the set and isInWhiteList
 * queries it. The set is read into memory once, on first use. Each change rewrites the whole set
 * under the barrageWhiteList key with apply. If the router returns no service, preferences is null
 * and the list lives only in memory.
 */
package com.oplus.appdetail.model.entrance

import android.content.Context
import android.content.SharedPreferences

import app.common.util.AppLog
import app.prefs.MmkvService
import app.router.CdoRouter

object ChannelConfigSp {
    /**
     * 全局SharedPreferences实例
     */
    private val preferences: SharedPreferences? =
        CdoRouter.getService(
            MmkvService::class.java
        )?.getSharedPreferences("channel_config_sp", Context.MODE_PRIVATE)

    /**
     * 弹幕渠道白名单
     */
    private val barrageWhiteList: MutableSet<String> by lazy(LazyThreadSafetyMode.NONE) {
        // Yields an empty set when preferences is null or holds no entry.
        preferences?.getStringSet("barrageWhiteList", mutableSetOf()) ?: mutableSetOf()
    }

    /**
     * 添加到白名单
     */
    private fun addToWhiteList(channelPkg: String) {
        // Skipping a duplicate avoids a needless preference write.
        if (barrageWhiteList.contains(channelPkg)) return
        barrageWhiteList.add(channelPkg)
        preferences?.edit()
            ?.putStringSet("barrageWhiteList", barrageWhiteList)
            ?.apply()
    }

    /**
     * 判断渠道是否在白名单中
     */
    fun isInWhiteList(channelPkg: String): Boolean {
        return barrageWhiteList.contains(channelPkg)
    }

    /**
     * 清空白名单
     */
    fun clearWhiteList() {
        barrageWhiteList.clear()
        preferences?.edit()
            ?.putStringSet("barrageWhiteList", barrageWhiteList)
            ?.apply()
    }

    /**
     * 更新白名单：配置为 "1" 时加入，否则移除
     */
    fun updateWhiteList(channelPkg: String?, barrageConfig: String?) {
        AppLog.debug("ChannelConfigSp", "channelPkg: $channelPkg, barrageConfig = $barrageConfig")
        // Null or empty packages are ignored, so this never adds an empty entry.
        if (channelPkg.isNullOrEmpty()) return
        // Example: (pkg, "1") adds pkg, while (pkg, null) or (pkg, "0") removes it.
        when (barrageConfig) {
            "1" -> addToWhiteList(channelPkg)
            else -> removeFromWhiteList(channelPkg)
        }
    }

    /**
     * 从白名单中移除
     */
    private fun removeFromWhiteList(channelPkg: String) {
        if (!barrageWhiteList.contains(channelPkg)) return
        barrageWhiteList.remove(channelPkg)
        preferences?.edit()
            ?.putStringSet("barrageWhiteList", barrageWhiteList)
            ?.apply()
    }
}

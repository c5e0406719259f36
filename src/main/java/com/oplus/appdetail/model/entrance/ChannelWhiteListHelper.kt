/*
 * Answers whether an installer package counts as a privileged store. It asks
 * OplusCustomizeCommonManager for policy 10008 with the package name and caches the returned
 * STATUS flag per package. isPrivAppStore runs the query on Dispatchers.IO. getChannelStatus only
 * reads the cache, so it reports true only after that query has stored true. A failed query stores
 * false, so a package is cached after any attempt.
 */
package com.oplus.appdetail.model.entrance

import android.os.Bundle
import android.os.customize.OplusCustomizeCommonManager

import app.common.util.AppLog

import com.nearme.common.util.AppUtil

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

/**
 * 渠道状态检查工具，不关心底层实现，对外只提供渠道状态
 *
 * 使用 ConcurrentHashMap 缓存渠道状态，协程异步查询
 */
object ChannelWhiteListHelper {
    private const val POLICY_FLAG_ADD_CUSTOM_MODEL = 10008
    private const val POLICY_FLAG_STATUS = "STATUS"
    private const val POLICY_FLAG_PACKAGE_NAME = "PACKAGE_NAME"

    /**
     * 渠道状态缓存 (Key: installerPackage, Value: 是否特权商店)
     */
    private val channelStatusMap = ConcurrentHashMap<String, Boolean>()

    /**
     * 获取缓存的渠道状态，未查询过时返回 false
     * @param installerPackage 渠道包名
     */
    @JvmStatic
    fun getChannelStatus(installerPackage: String?): Boolean {
        AppLog.info(
            "ChannelWhiteListHelper", "channelStatusMap[" + installerPackage + "]: "
                    + channelStatusMap.get((installerPackage ?: ""))
        )
        // ConcurrentHashMap rejects null keys, so a null package is looked up as an empty string.
        // Packages never queried read as false.
        return channelStatusMap.get((installerPackage ?: "")) ?: false
    }

    /**
     * 获取安装渠道是否属于特权商店
     *
     * @param installerPackage 安装该 APP 的渠道包名
     */
    suspend fun isPrivAppStore(installerPackage: String) = withContext(Dispatchers.IO) {
        // The function returns this Result, which holds Unit. Callers read the status through
        // getChannelStatus.
        runCatching {
            val customizeCommonManager =
                OplusCustomizeCommonManager.getInstance(AppUtil.getAppContext())
            val bundle = Bundle()
            bundle.putString(POLICY_FLAG_PACKAGE_NAME, installerPackage)
            // A missing STATUS entry in the returned bundle reads as false.
            val status = customizeCommonManager
                .getPolicy(POLICY_FLAG_ADD_CUSTOM_MODEL, bundle)
                .getBoolean(POLICY_FLAG_STATUS, false)
            AppLog.info(
                "ChannelWhiteListHelper",
                "isPrivAppStore() installerPackage: $installerPackage , isPrivAppStore: $status"
            )
            channelStatusMap[installerPackage] = status
        }.onFailure {
            AppLog.warn(
                "ChannelWhiteListHelper",
                "isPrivAppStore() onFailure, installerPackage: $installerPackage "
            )
            // Any throw caches false, so later getChannelStatus calls read false for this package.
            channelStatusMap[installerPackage] = false
        }
    }
}

/*
 * Serves one app's remote tracking configuration through the Guide interface. Getters read a local
 * AppGlobalCloudConfig cache, which init fills by subscribing a GlobalDomainControl and an
 * AppConfigControl. Their callbacks overwrite the cache's area hosts, app config, event rules and
 * black list, and each new app config also redraws the hash upload delay. Version queries, update
 * notices, update checks and release go to RemoteGlobalConfigManager and to whichever controls
 * init has created.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.control.AppConfigControl
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalDomainControl
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.logger

import app.cloudconfig.AppGlobalCloudConfig
import hlog.HLogManager

import kotlin.random.Random

internal class RemoteAppConfigManager(val appId: Long) : Guide {

    /**
     * Null until init runs and always used through a safe call, so calls made before init reach
     * only RemoteGlobalConfigManager.
     */
    private var globalDomainControl: GlobalDomainControl? = null

    private var appConfigControl: AppConfigControl? = null

    /**
     * Getters read this directly, so they return its defaults until a subscription callback has
     * delivered data.
     */
    private val cache: AppGlobalCloudConfig = AppGlobalCloudConfig()

    /**
     * Must stay declared after cache, because generateHashTime reads cache.appConfig; the first
     * delay is drawn from the cache's default range and is redrawn on each app config update.
     */
    private var hashUploadTime = generateHashTime()

    override val appKey: String
        get() = cache.bizDomain

    override val configKey: String
        get() = cache.techDomain

    override val isEnableFlush: Boolean
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getEnableFlush: ${cache.appConfig.enableFlush}")
            return cache.appConfig.enableFlush
        }

    override val uploadIntervalTime: Long
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getUploadIntervalTime: ${cache.appConfig.uploadIntervalTime}")
            return cache.appConfig.uploadIntervalTime
        }

    override val uploadIntervalCount: Int
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getUploadIntervalCount: ${cache.appConfig.uploadIntervalCount}")
            return cache.appConfig.uploadIntervalCount
        }

    override val isEnableHLog: Boolean
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] isEnableHLog: ${cache.appConfig.enableHLog}")
            return cache.appConfig.enableHLog
        }

    override val hashUploadIntervalCount: Int
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getHashUploadIntervalCount: ${cache.appConfig.hashUploadIntervalCount}")
            return cache.appConfig.hashUploadIntervalCount
        }

    /**
     * Unlike the other getters, this returns the stored random draw rather than a cache field, so
     * its value changes only when a new app config arrives.
     */
    override val hashUploadIntervalTime: Long
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getHashUploadIntervalTime: ${hashUploadTime}")
            return hashUploadTime
        }

    override val eventRules: Map<String, EventRuleEntity>
        get() = cache.eventRules

    override val eventBlackRules: Map<String, EventBlackEntity>
        get() = cache.eventBlackList


    /**
     * Gathers up to three (product id, version) pairs in a fixed order: global config, domain
     * control, then app config control. A null result or a control not yet created is left out, so
     * before init the list holds at most the global entry.
     */
    override fun getProductVersions(): List<Pair<String, Int>> {
        logger.info(tag = TAG, msg = "appId=[$appId] ===getProductVersion===")
        val list = mutableListOf<Pair<String, Int>>()
        RemoteGlobalConfigManager.getProductVersion()?.let {
            list.add(it)
        }
        globalDomainControl?.getCurrentConfig()?.let {
            list.add(it)
        }
        appConfigControl?.getCurrentConfig()?.let {
            list.add(it)
        }
        return list
    }

    override fun getAppConfigVersion(): Pair<String, Int>? {
        return appConfigControl?.getCurrentConfig()
    }

    override val balanceSwitch: Boolean
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getBalanceSwitch: ${cache.appConfig.balanceSwitch}")
            return cache.appConfig.balanceSwitch
        }

    override val disableNetConnectedFlush: Boolean
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getDisableNetConnectedFlush: ${cache.appConfig.disableNetConnectedFlush}")
            return cache.appConfig.disableNetConnectedFlush
        }

    override val balanceHeaderSwitch: Long
        get() {
            logger.info(tag = TAG, msg = "appId=[$appId] getBalanceHeaderSwitch: ${cache.appConfig.balanceHeadSwitch}")
            return cache.appConfig.balanceHeadSwitch
        }

    /**
     * Creates both controls and registers callbacks that write into cache; calling it again
     * replaces the stored control references.
     */
    override fun init(isTestDevice: Boolean) {
        logger.info(tag = TAG, msg = "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]")

        //start subscribe globalDomain
        GlobalDomainControl(appId, isTestDevice).apply {
            subscribeDomains {
                logger.info(tag = TAG, msg = "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $it")
                cache.areaHosts = it
            }
        }.also {
            this.globalDomainControl = it
        }

        //start subscribe appConfig/eventRule/blackList
        AppConfigControl(appId, isTestDevice).apply {
            subscribeAppConfigEntity {
                logger.info(tag = TAG, msg = "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $it")
                cache.appConfig = it
                // Redrawn after appConfig is replaced so the new hashTimeFrom and hashTimeUntil
                // take effect.
                hashUploadTime = generateHashTime()
                logger.info(tag = TAG, msg = "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime")
                // Inside this block the outer isTestDevice is shadowed by the device-list result.
                // Only a release-mode instance checks the list, and only a positive result is
                // written to preferences, so a negative result leaves any earlier stored true in
                // place.
                if (!isTestDevice) {
                    logger.info(tag = TAG, msg = "appId=[$appId] isTestDevice=[$isTestDevice] environment is release, check current device is in the testDeviceList...")
                    val isTestDevice = TestDeviceProxyHandler.getDeviceState(appId, it.testDeviceList)
                    if (isTestDevice) {
                        SharePreferenceHelper.getPreferences().putBoolean("isTestDevice", isTestDevice)
                    }
                }
                // HLog is set up only when the manager reports itself available and the new config
                // enables it, so setEnable here always receives true; a config with enableHLog
                // false makes no call here.
                if (HLogManager.getInstance().isAvailable() && it.enableHLog) {
                    HLogManager.getInstance().init(AppContextHolder.getContext())
                    HLogManager.getInstance().setEnable(it.enableHLog)
                }
                logger.info(tag = "HLog", msg = "appId=[$appId], HLog function is ${it.enableHLog}")
            }

            subscribeEventRule {
                cache.updateEventRules(it)
                logger.info(tag = TAG, msg = "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $it")
            }

            subscribeBlackList {
                cache.updateEventBlackList(it)
                logger.info(tag = TAG, msg = "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $it")
            }
        }.also {
            this.appConfigControl = it
        }

    }

    /**
     * Passes the same product id and version to every holder without filtering.
     */
    override fun notifyUpdate(productId: String, version: Int) {
        logger.info(tag = TAG, msg = "appId=[$appId] ===notifyUpdate===")
        RemoteGlobalConfigManager.notifyUpdate(productId, version)
        globalDomainControl?.updateVersion(productId, version)
        appConfigControl?.updateVersion(productId, version)
    }

    override fun checkUpdate() {
        logger.info(tag = TAG, msg = "appId=[$appId] ===checkUpdate===")
        RemoteGlobalConfigManager.checkUpdate()
        globalDomainControl?.checkUpdate()
        appConfigControl?.checkUpdate()
    }

    override fun release() {
        logger.info(tag = TAG, msg = "appId=[$appId] ===release===")
        RemoteGlobalConfigManager.release()
        appConfigControl?.close()
    }

    // Random upload delay within [hashTimeFrom, hashTimeUntil] of the current app config
    private fun generateHashTime() = if (cache.appConfig.hashTimeFrom <= cache.appConfig.hashTimeUntil) {
        // Adding 1 makes hashTimeUntil inclusive: from 10, until 20 draws from 10..20, and equal
        // bounds return that single value.
        Random.nextLong(cache.appConfig.hashTimeFrom, cache.appConfig.hashTimeUntil + 1)
    } else {
        // Reversed bounds are swapped without the +1, so from 20, until 10 draws from 10..19.
        Random.nextLong(cache.appConfig.hashTimeUntil, cache.appConfig.hashTimeFrom)
    }

    companion object {

        private const val TAG = "RemoteConfigManager"
    }
}

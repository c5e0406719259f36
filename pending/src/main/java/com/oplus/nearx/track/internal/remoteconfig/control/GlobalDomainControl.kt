/*
 * Sets up config control for one app's global domain entry, keyed as BUSINESS_<appID>_DOMAIN, or
 * with a _TEST suffix when isTest is true. The parser and the subscription both use this key with
 * version 1, so they always point at the same entry. subscribeDomains passes the caller's callback
 * and an error handler down the chain that starts at getControl().w and keeps the Disposable it
 * returns.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.heytap.nearx.cloudconfig.AreaHostService
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.utils.JumpTarget

/**
 * 全局域名配置控制类
 */
internal class GlobalDomainControl(
    appID: Long,
    isTest: Boolean
) : BaseControl(appID, "global-domain_1281") {

    companion object {
        private const val TAG = "GlobalDomainControl"
    }

    /**
     * Example: appID 1281 with isTest true gives BUSINESS_1281_DOMAIN_TEST.
     */
    private val domainName = if (isTest) "BUSINESS_${appID}_DOMAIN_TEST" else "BUSINESS_${appID}_DOMAIN"

    /**
     * Holds the result of the latest subscribeDomains call, and a second call overwrites it.
     */
    private var subscription: Disposable? = null

    override fun createConfigParser(): ConfigParser {
        return object : ConfigParser {
            override fun a(service: Class<*>): Pair<String, Int> {
                return Pair(domainName, 1)
            }
        }
    }

    override fun getEntityClasses(): List<Class<*>> {
        return listOf(AreaHostEntity::class.java)
    }

    fun subscribeDomains(subscriber: (List<AreaHostEntity>) -> Unit) {
        subscription =
            getControl().w(AreaHostService::class.java, domainName, 1)
                .a()
                .l(Scheduler.f.b())
                .j(subscriber, {
                    // A stream error is not rethrown to the caller; only its message goes to
                    // JumpTarget.b().b under TAG.
                    JumpTarget.b().b(TAG, "subscribe error: ${it.message}")
                })
    }

}

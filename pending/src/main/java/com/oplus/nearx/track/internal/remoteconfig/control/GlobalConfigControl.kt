/*
 * Global remote configuration that uses the fixed product id "50351" for every appId and leaves
 * the random-time flag at its default of false. One entity type, GlobalConfigEntity, is read under
 * a key that gets a test suffix when isTest is true. subscribeControl keeps its Disposable, and
 * close releases it after the base close.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.utils.JumpTarget

// 全局控制
class GlobalConfigControl(
    appId: Long,
    isTest: Boolean
) : BaseControl(appId, "50351") {

    private var subscription: Disposable? = null

    /**
     * Read only through the lazily built control and subscribeControl, so it is set before either
     * uses it even though the parser is defined below it.
     */
    private val configKey = if (isTest) {
        "TrackGlobalConfig3_test"
    } else {
        "TrackGlobalConfig3"
    }

    override fun createConfigParser(): ConfigParser {
        return object : ConfigParser {
            /**
             * Every class maps to configKey with 1, unlike AppConfigControl, which gives unknown
             * classes an empty key.
             */
            override fun a(service: Class<*>): Pair<String, Int> {
                return Pair(configKey, 1)
            }
        }
    }

    override fun getEntityClasses(): List<Class<*>> {
        return listOf(GlobalConfigEntity::class.java)
    }

    override fun close() {
        super.close()
        // The base close runs first; an exception from dispose is swallowed by runCatching.
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * A list subscription on configKey that starts from an empty list; errors are only logged
     * under TAG.
     */
    fun subscribeControl(subscriber: (List<GlobalConfigEntity>) -> Unit) {
        subscription = control.E(configKey)
                .b(listOf())
                .d(GlobalConfigEntity::class.java)
                .l(Scheduler.f.b())
                .j(subscriber) {
                    JumpTarget.getLogger().log(
                            TAG, "subscribe error: ${it.message}")
                }
    }

    companion object {
        private const val TAG = "GlobalConfigControl"
    }
}

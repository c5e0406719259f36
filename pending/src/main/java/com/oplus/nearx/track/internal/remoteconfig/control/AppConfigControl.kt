/*
 * Per-app remote configuration on top of BaseControl. The product id comes from appId and gets a
 * test suffix when isTest is true. Random-time requests are passed as !isTest, so only non-test
 * instances enable them. Three entity types are registered, each tied to an appId-based key, and
 * the ConfigParser and the subscribe methods use the same key fields so the two stay in step. Each
 * subscribe call keeps its Disposable in a field, and close releases all of them after the base
 * close.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.JumpTarget

// APP控制相关
class AppConfigControl(
    private val appId: Long,
    isTest: Boolean
) : BaseControl(appId, if (isTest) "compass_${appId}_test" else "compass_$appId", !isTest) {

    /**
     * Keys are built from appId, so for appId 123 this is "BUSINESS_123_CONFIG"; the other two
     * keys follow the same pattern.
     */
    private val mAppConfigKey = "BUSINESS_${appId}_CONFIG"
    private val mBlackListKey = "BUSINESS_${appId}_BanList_V3"
    private val mEventRuleKey = "BUSINESS_${appId}_EventRule_V3"

    private var mAppConfigSubscription: Disposable? = null
    private var mBlackListSubscription: Disposable? = null
    private var mEventRuleSubscription: Disposable? = null

    override fun createConfigParser(): ConfigParser {
        return object : ConfigParser {
            /**
             * Maps each registered entity class to its own key, always with 1 as the number; a
             * class outside getEntityClasses gets an empty key.
             */
            override fun a(service: Class<*>): Pair<String, Int> {
                return when (service) {
                    EventRuleEntity::class.java -> Pair(mEventRuleKey, 1)
                    AppConfigEntity::class.java -> Pair(mAppConfigKey, 1)
                    EventBlackEntity::class.java -> Pair(mBlackListKey, 1)
                    else -> Pair("", 1)
                }
            }
        }
    }

    override fun getEntityClasses(): List<Class<*>> {
        return listOf(
            EventRuleEntity::class.java,
            AppConfigEntity::class.java,
            EventBlackEntity::class.java
        )
    }

    /**
     * The base close runs first; runCatching then swallows any exception from dispose, so close
     * itself does not throw from this block.
     */
    override fun close() {
        super.close()
        runCatching {
            mAppConfigSubscription?.dispose()
            mBlackListSubscription?.dispose()
            mEventRuleSubscription?.dispose()
            mAppConfigSubscription = null
            mBlackListSubscription = null
            mEventRuleSubscription = null
        }
    }

    /**
     * Starts from the same key the parser gives AppConfigEntity, takes a single AppConfigEntity
     * instance with .c, and keeps the Disposable so close can release it.
     */
    fun subscribeAppConfigEntityControl(subscriber: (AppConfigEntity) -> Unit) {
        mAppConfigSubscription = control.E(mAppConfigKey)
                .b(AppConfigEntity())
                .c(AppConfigEntity::class.java)
                .l(Scheduler.f.b())
                .j(subscriber) {
                    // Subscription errors are only logged under TAG; the subscriber is not told.
                    JumpTarget.getLogger().log(
                            TAG, "subscribe error: ${it.message}")
                }
    }

    /**
     * List-valued subscriptions start from an empty list and pass the element class to .d, unlike
     * the single-entity chain that uses .c.
     */
    fun subscribeBlackEntityControl(subscriber: (List<EventBlackEntity>) -> Unit) {
        mBlackListSubscription = control.E(mBlackListKey)
                .b(listOf())
                .d(EventBlackEntity::class.java)
                .l(Scheduler.f.b())
                .j(subscriber) {
                    JumpTarget.getLogger().log(
                            TAG, "subscribe error: ${it.message}")
                }
    }

    /**
     * Same chain as the ban-list subscription, bound to the event-rule key so it lines up with the
     * parser entry for EventRuleEntity.
     */
    fun subscribeEventRuleEntityControl(subscriber: (List<EventRuleEntity>) -> Unit) {
        mEventRuleSubscription = control.E(mEventRuleKey)
                .b(listOf())
                .d(EventRuleEntity::class.java)
                .l(Scheduler.f.b())
                .j(subscriber) {
                    JumpTarget.getLogger().log(
                            TAG, "subscribe error: ${it.message}")
                }
    }

    companion object {
        private const val TAG = "AppConfigControl"
    }
}

package config

import app.activity.ActivityStackManager
import app.detail.route.JumpIntentHelper

/**
 * Page-wide settings read by code that has no activity at hand (risk items, presenters).
 * They are taken from the activity on top of the app's stack.
 */
object AppDetailConfig {

    /**
     * Jump tag of the flow shown on top (the ExtJumpParam in its intent), "" when none; the stat
     * maps in CdoStatManager are keyed by this tag.
     */
    @JvmStatic
    val extJumpTag: String
        get() = ActivityStackManager.getInstance().topActivity
            ?.let { JumpIntentHelper.getExtJumpTag(it.intent) }
            .orEmpty()

    /** this app's package name (the about page's stat tag) */
    @JvmStatic
    fun getPackageName(): String = com.nearme.common.util.AppUtil.getAppContext().packageName

    /** stat tag of the page shown on top: the same tag as [extJumpTag] */
    @JvmStatic
    fun getStatId(): String = extJumpTag

    /** stat tag of the page shown on top, under the name the verify presenters use */
    @JvmStatic
    fun pageTag(): String? = extJumpTag
}

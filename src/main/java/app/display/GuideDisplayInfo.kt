/*
 * The properties read CdoStatManager again on every access, and performSimpleEvent forwards to it.
 */
package app.display

import app.stat.CdoStatManager

/**
 * The statistics facts and entry point (CdoStatManager) as Kotlin callers read them.
 */
object GuideDisplayInfo {
    /** The app code events are tracked under. */
    @JvmStatic
    val statAppCode: Long
        get() = CdoStatManager.getStatAppCode().toLong()

    /** Whether the app is a debuggable build (statistics then go to the test environment). */
    @JvmStatic
    val debuggable: Boolean
        get() = CdoStatManager.debuggable

    @JvmStatic
    fun performSimpleEvent(eventId: String, key: String, pageInfo: Map<String, String>?) {
        // toMutableMap makes a new map, so the manager can change it without touching the caller's
        // map; a null pageInfo passes on as null.
        CdoStatManager.performSimpleEvent(eventId, key, pageInfo?.toMutableMap())
    }
}

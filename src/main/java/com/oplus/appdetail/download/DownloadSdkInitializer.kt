/*
 * Injects the app context and a set of adapter objects into the download SDK's ComponentInjector.
 * initSdk builds each adapter, passes them all through one injector builder, and wraps the whole
 * setup in runCatching, so a failure comes back as a failed Result instead of an exception.
 */
package com.oplus.appdetail.download

import android.content.Context
import app.common.util.AppLog
import app.serial.Serializer
import app.services.ServiceLocator
import com.nearme.common.util.DeviceUtil
import kotlin.jvm.JvmStatic
import task.download.ComponentInjector
import thor.util.AppContext
import thor.util.DeviceUtil2
import thor.util.EventReporter

object DownloadSdkInitializer {

    @JvmStatic
    fun initSdk(appContext: Context): Result<Unit> = runCatching {
        // This object overrides nothing and relies on the interface's default members.
        val appUtilCallback = object : AppContext.Callback {}

        // Forwards each stat event to logCdoStat, which only logs it.
        val eventListener: EventReporter.EventListener =
            EventReporter.EventListener { s1, s2, l, map ->
                logCdoStat(s1, s2, l, map)
            }

        val checker: DeviceUtil2.Checker = object : DeviceUtil2.Checker {
            override fun check(): Boolean {
                return DeviceUtil.isOsVersionAbove11_2()
            }
        }

        // Both directions delegate to the service returned by ServiceLocator.getService().
        val serializer: Serializer = object : Serializer {
            override fun <T : Any> deserialize(bs: ByteArray?, clazz: Class<T>?, o: T?): T? {
                return ServiceLocator.getService().deserialize(bs, clazz, o)
            }

            override fun <T : Any> serialize(o: T): ByteArray {
                return ServiceLocator.getService().serialize(o)
            }
        }

        val builder = ComponentInjector.InjectorBuilder()
            .setContext(appContext)
            .setAppUtil(appUtilCallback)
            .setCdoStatUtil(eventListener)
            .setDeviceUtil(checker)
            .setSerializeTool(serializer)

        ComponentInjector.inject(builder)
    }

    private fun logCdoStat(
        s1: String?,
        s2: String?,
        l: Long,
        map: Map<String?, String?>?
    ) {
        // Fields are joined with '#'. For example, s1="a", s2="b", l=5 and map={k=v} log
        // CdoStat:a#b#5#{k=v}.
        AppLog.debug("AbilityUtil", "CdoStat:$s1#$s2#$l#$map")
    }
}

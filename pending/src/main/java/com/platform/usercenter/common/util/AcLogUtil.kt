/*
 * Routes SDK log calls to an injected IAcLogImpl when one is set, falling back to
 * android.util.Log, and prefixes every tag with the SDK prefix and the module name. Most level
 * methods print only while getDebugSwitch is true, but i_ignore always prints and s prints only in
 * the debug environment. init, setLogImpl and switchDebug change shared state that every later
 * call reads.
 */
package com.platform.usercenter.common.util

import android.util.Log

import androidx.annotation.Keep

import com.platform.usercenter.ac.env.AccountUrlProvider

/**
 * 适用于Account SDK的 log工具类, 统一前缀"AC_SDK_", 给予每个实例TAG
 */
@Keep
object AcLogUtil {

    private const val PREFIX = "AC_SDK"
    private var module = "AMS"
    private var debugSwitch = false
    private var logImpl: IAcLogImpl? = null

    /**
     * 设置模块名，拼入日志TAG
     */
    @JvmStatic
    fun init(module: String) {
        this.module = module
    }

    /**
     * 设置外部日志实现，未设置时使用 android.util.Log
     */
    @JvmStatic
    fun setLogImpl(logImpl: IAcLogImpl) {
        AcLogUtil.logImpl = logImpl
    }

    @JvmStatic
    fun switchDebug(debugSwitch: Boolean) {
        AcLogUtil.debugSwitch = debugSwitch
    }

    @JvmStatic
    fun getDebugSwitch(): Boolean {
        // Logging is on when any of three sources says so: the debug environment, the flag set by
        // switchDebug, or the system properties checked by isOpenSysLog, which are read again on
        // every call.
        return (AccountUrlProvider.isDebug || debugSwitch || isOpenSysLog())
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (getDebugSwitch()) {
            logImpl?.d(getTag(tag), msg) ?: Log.d(getTag(tag), msg)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (getDebugSwitch()) {
            logImpl?.i(getTag(tag), msg) ?: Log.i(getTag(tag), msg)
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (getDebugSwitch()) {
            logImpl?.w(getTag(tag), msg) ?: Log.w(getTag(tag), msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (getDebugSwitch()) {
            logImpl?.e(getTag(tag), msg) ?: Log.e(getTag(tag), msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable) {
        if (getDebugSwitch()) {
            // The stack trace is appended after a newline so that either sink receives a single
            // message.
            val stackTrace = Log.getStackTraceString(t)
            logImpl?.e(getTag(tag), "$msg\n$stackTrace") ?: Log.e(getTag(tag), "$msg\n$stackTrace")
        }
    }

    @JvmStatic
    fun i_ignore(tag: String, msg: String) {
        // There is no debug check here, so this prints even when getDebugSwitch is false.
        logImpl?.i(getTag(tag), msg) ?: Log.i(getTag(tag), msg)
    }

    /**
     * 仅在调试环境下输出
     */
    @JvmStatic
    fun s(tag: String, msg: String) {
        if (AccountUrlProvider.isDebug) {
            logImpl?.i(getTag(tag), msg) ?: Log.i(getTag(tag), msg)
        }
    }

    private fun getTag(tag: String): String {
        // With the default module, tag "TraceHelper" becomes "AC_SDK_AMS_TraceHelper".
        return "${PREFIX}_${module}_$tag"
    }

    private const val PERSIST_SYS_ASSERT_PANIC = "persist.sys.assert.panic"
    private const val PERSIST_SYS_ASSERT_ENABLE = "persist.sys.assert.enable"

    /**
     * 线上也能打开
     * 启动设置参数：adb shell setprop persist.sys.assert.enable true / false
     */
    private fun isOpenSysLog(): Boolean {
        val strPANIC = SystemPropertyUtil.get(PERSIST_SYS_ASSERT_PANIC, "false")
        val strENABLE = SystemPropertyUtil.get(PERSIST_SYS_ASSERT_ENABLE, "false")
        // Either property equal to "true", in any letter case, turns logging on; "false" is passed
        // as the default for each read.
        return "true".equals(strPANIC, ignoreCase = true)
                || "true".equals(strENABLE, ignoreCase = true)
    }
}

/*
 * Base for remote-config controls. A subclass supplies a ConfigParser and its entity classes, and
 * these are read only when the lazily built CloudConfigCtrl in control is first accessed. That
 * happens after the subclass constructor has run, so fields the parser reads are already set. The
 * builder combines the environment, region and OS version, bundled asset files that match the
 * product id, a retry policy, a network check and the random-time flag. checkUpdate limits update
 * attempts to one per 30 seconds per instance.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.DynamicAreaHost
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.retry.CustomRetryPolicy
import com.heytap.nearx.net.INetworkCallback
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.BottomAction
import com.oplus.nearx.track.internal.remoteconfig.VerifyCallback
import com.oplus.nearx.track.internal.utils.JumpTarget
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs

abstract class BaseControl(
    appId: Long,
    private val productId: String,
    private val enableRandomTimeRequest: Boolean = false
) {

    /**
     * Starting at 0 makes the first checkUpdate call always exceed the 30-second interval.
     */
    private var lastCheckTime = 0L

    /**
     * PUBLICATION mode lets concurrent first accesses each run the initializer, but only one built
     * instance is kept and returned to every caller.
     */
    protected val control: CloudConfigCtrl by lazy(LazyThreadSafetyMode.PUBLICATION) {
        newCloudConfigCtrl(
                productId = productId,
                httpClient = BottomAction(appId),
                configParser = createConfigParser(),
                clazz = *getEntityClasses().toTypedArray()
        )
    }

    private fun getEnv(): Env {
        return when (AppContextHolder.getEnv()) {
            TrackEnv.TEST -> Env.TEST
            else -> Env.RELEASE
        }
    }

    /**
     * Keeps asset paths under track_default whose names contain the product id without its fixed
     * prefix. For an app control with appId 123 in test mode that is "123_test"; "50351" is used
     * unchanged. Matching is by substring. The result is null when the asset listing is null.
     */
    private fun getLocalAssets(context: Context, productId: String): Array<String>? {
        // 获取 track_default 目录下所有文件
        val list = context.assets.list("track_default")
        val list2 = list?.map {
            "track_default${File.separator}$it"
        }?.toTypedArray()
        return list2?.filter { it.contains(productId.removePrefix("compass_")) }?.toTypedArray()
    }

    private fun newCloudConfigCtrl(
        context: Context = AppContextHolder.getContext(),
        productId: String,
        httpClient: BottomAction,
        configParser: ConfigParser,
        vararg clazz: Class<*>
    ): CloudConfigCtrl {
        return CloudConfigCtrl.Builder()
                .a(getEnv())
                .i(LogLevel.LEVEL_VERBOSE)
                .h(VerifyCallback())
                .l(productId)
                .b(DynamicAreaHost())
                .e(configParser, *clazz)
                .m(
                        ApkBuildInfo(
                                region = AppContextHolder.getRegion(),
                                customParams = mapOf("C_OS_VERSION" to (PhoneMsgUtil.getOsVersion() ?: ""))
                        )
                )
                .also {
                    val localAssets = getLocalAssets(
                            context,
                            productId
                    )
                    // Asset files are handed to the builder only when at least one matched; the
                    // path list is logged first.
                    if (!localAssets.isNullOrEmpty()) {
                        JumpTarget.getLogger().log(
                                TAG, "productId of [$productId], localAssets is [${localAssets.contentToString()}]!")
                        it.g(*localAssets)
                    }
                }
                .p(
                        CustomRetryPolicy(3, 30L)
                )
                .k(NetworkChecker())
                .f(enableRandomTimeRequest)
                .apply {
                    // n() is called on the builder only when AppContextHolder reports a debug
                    // build.
                    if (AppContextHolder.isDebug()) {
                        n()
                    }
                }
                .o(httpClient)
                .c(context)
    }

    abstract fun createConfigParser(): ConfigParser

    abstract fun getEntityClasses(): List<Class<*>>

    /**
     * Returns true only when the interval has passed and control.s() returns true. Example: with
     * lastCheckTime at 100000 ms, a call at 110000 ms gives an interval of 10000, which is not
     * above 30000, so it returns false without calling s(). abs also treats a clock that moved
     * backwards by more than 30 s as due.
     */
    fun checkUpdate(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val isTimeToUpdate = abs(currentTimeMillis - lastCheckTime) > TimeUnit.SECONDS.toMillis(30)
        JumpTarget.getLogger().log(TAG,
                "[$productId] [${javaClass.simpleName}] checkUpdate lastCheckTime=$lastCheckTime, interval =${Math.abs(
                        currentTimeMillis - lastCheckTime
                )}, isTimeToUpdate=$isTimeToUpdate"
        )
        if (isTimeToUpdate) {
            // The time is recorded before the attempt, so a failed attempt also starts a new
            // 30-second wait.
            lastCheckTime = currentTimeMillis
            val updateSuccess = control.s()
            if (updateSuccess) {
                JumpTarget.getLogger().log(TAG, "[$productId] [${javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate success!")
            } else {
                JumpTarget.getLogger().log(TAG, "[$productId] [${javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!")
            }
            return updateSuccess
        }
        return false
    }

    fun getCurrentConfig(): Pair<String, Int> {
        return control.d0()
    }

    /**
     * A version for another product id is ignored, so only the control that owns that id passes it
     * to X.
     */
    fun updateVersion(productId: String, version: Int) {
        if (this.productId != productId) {
            return
        }
        control.X(version)
    }

    /**
     * Touching control here builds the CloudConfigCtrl if it was never used before z() is called
     * on it.
     */
    open fun close() {
        control.z()
    }

    private class NetworkChecker : INetworkCallback {
        override fun isNetworkAvailable(): Boolean {
            return AppContextHolder.isNetworkAvailable()
        }
    }

    companion object {
        private const val TAG = "BaseControl"
    }
}

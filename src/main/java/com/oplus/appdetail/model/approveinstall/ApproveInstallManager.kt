/*
 * Decides per package whether silent approved install applies, counts installs of those packages
 * in shared preferences as JSON, and uploads the counts in the background. initApproveInstall must
 * run for a package before saveInstallPkg will count it. The counts are read from preferences
 * once, on first use. saveInstallPkg then adds one, saves the map and starts an upload. When the
 * server answers "200", only the amounts that were sent are subtracted, so installs counted during
 * the request stay. The object's monitor guards the count map across saving, snapshotting and
 * clearing.
 */
package com.oplus.appdetail.model.approveinstall

import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.cdo.common.domain.dto.pay.ResultDto
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.nearme.common.util.OpenIdHelper
import com.nearme.network.INetRequestEngine
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.common.util.AppLog
import app.detail.util.PreferenceHelper2
import router.ServiceRouter
import app.biometric.OplusOsVersion

object ApproveInstallManager {
    private const val TAG = "ApproveInstallManager"
    private const val APPROVE_APP_INSTALL_TIMES = "appdetail_key_approve_app_install_time"

    /**
     * Filled by initApproveInstall and read by isApproveApp; a package that was never initialised
     * reads as not approved.
     */
    private val approveAppMap = ConcurrentHashMap<String, Boolean>()
    private val type by lazy(LazyThreadSafetyMode.NONE) {
        object : TypeToken<HashMap<String, Int>>() {}.type
    }
    private val gson by lazy(LazyThreadSafetyMode.NONE) {
        Gson()
    }
    /**
     * An absent or unparseable stored JSON gives an empty map, so counting starts from zero
     * instead of failing.
     */
    private val installTimesMap by lazy {
        val spInstallTime: HashMap<String, Int>? =
            PreferenceHelper2.get(AppUtil.getAppContext(), APPROVE_APP_INSTALL_TIMES, null)?.let {
                try {
                    gson.fromJson<HashMap<String, Int>>(it, type)
                } catch (ex: Exception) {
                    AppLog.debug(TAG, "getSPInstallPkg ERROR!")
                    null
                }
            }
        spInstallTime ?: HashMap<String, Int>()
    }

    // region 全局静默安装管理
    @JvmStatic
    fun initApproveInstall(
        result: GuideResult?,
        isFullDecouple: Boolean,
        pkg: String?
    ) {
        if (pkg.isNullOrEmpty()) return
        val guideConfig = result?.guideConfig
        val isApproveApp = guideConfig?.isApproveApp ?: false
        // Any value other than "1" passes, including a missing config; e.g. approveApp true with
        // approveInstall "1" gives false whatever isFullDecouple is.
        val uninstallLimit = guideConfig?.approveInstall != "1"
        val approveInstall = isApproveApp && uninstallLimit && isFullDecouple
        approveAppMap[pkg] = approveInstall
        AppLog.warn(
            TAG,
            "initApproveInstall pkg=${pkg}, approveApp=$isApproveApp," +
                "underInstallLimit=$uninstallLimit,fullDecouple=${isFullDecouple}"
        )
    }

    @JvmStatic
    fun isApproveApp(pkg: String?): Boolean {
        // Null, empty and unknown packages all give false, the same as a stored false.
        return if (pkg.isNullOrEmpty()) false else approveAppMap[pkg] == true
    }

    // endregion

    // region 全局静默下载管理

    /**
     * 返回本地 SP 中记录的各包名安装次数
     */
    @JvmStatic
    fun getInstallTimes(): HashMap<String, Int> {
        return installTimesMap
    }

    @Synchronized
    private fun clearInstallTimes(uploaded: Map<String, Int>) {
        // Only the uploaded counts go; installs recorded while the upload ran stay for the next one.
        uploaded.forEach { (pkg, count) ->
            val left = (installTimesMap[pkg] ?: 0) - count
            // Example: stored 5, uploaded 3 leaves 2; stored 3, uploaded 3 (or fewer stored than
            // uploaded) removes the entry.
            if (left > 0) installTimesMap[pkg] = left else installTimesMap.remove(pkg)
        }
        // An empty map is saved as null rather than as an empty JSON object.
        PreferenceHelper2.put(AppUtil.getAppContext(), APPROVE_APP_INSTALL_TIMES,
            if (installTimesMap.isEmpty()) null else gson.toJson(installTimesMap))
    }

    @JvmStatic
    @Synchronized
    fun saveInstallPkg(pkg: String?) {
        // Installs of packages not marked approved are neither counted nor saved.
        if (pkg != null && isApproveApp(pkg)) {
            val count = (installTimesMap[pkg] ?: 0) + 1
            installTimesMap[pkg] = count
            AppLog.debug(TAG, "saveInstallPkg spInstallTimeMap=$installTimesMap")
            PreferenceHelper2.put(
                AppUtil.getAppContext(),
                APPROVE_APP_INSTALL_TIMES,
                gson.toJson(installTimesMap)
            )
            // Every counted install starts an upload of all pending counts, not only this
            // package's.
            uploadInstallTime()
        }
    }

    @JvmStatic
    fun uploadInstallTime() = GlobalScope.launch(Dispatchers.IO) {
        try {
            val iNetRequestEngine = ServiceRouter.getService(INetRequestEngine::class.java)
            val headerMap = HashMap<String, String>()
            headerMap["id"] = OpenIdHelper.getOpenId()
            headerMap["t"] = System.currentTimeMillis().toString()
            headerMap["os"] = OplusOsVersion.VersionHolder.versionCode.toString()
            headerMap["androidos"] = Build.VERSION.RELEASE
            headerMap["android"] = Build.VERSION.SDK_INT.toString()
            headerMap["mobile"] = Build.MODEL
            // The copy is taken under the same lock used by saveInstallPkg and clearInstallTimes,
            // so the request body and the later subtraction use the same numbers.
            val uploaded = synchronized(ApproveInstallManager) { HashMap(installTimesMap) }
            // A missing request engine yields a null response, which takes the failure branch.
            val response = iNetRequestEngine?.request(null, ApproveInstallRequest(uploaded), headerMap) as ResultDto?
            if (response?.code == "200") {
                clearInstallTimes(uploaded)
                AppLog.debug(TAG, "uploadInstallTime SUCCESS! remove sp data!")
            } else {
                AppLog.warn(TAG, "uploadInstallTime FAIL! msg=${response?.message}")
            }
        } catch (t: Throwable) {
            AppLog.debug(TAG, "uploadInstallTime error:$t")
        }
    }

    // endregion
}

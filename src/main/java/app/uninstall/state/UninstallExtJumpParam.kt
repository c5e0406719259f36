/*
 * Gathers, once at construction, what an uninstall screen needs about the app being removed and
 * the app that launched the uninstall, using the activity's intent and PackageManager. The intent
 * supplies the target package, the launching package, the multi-app flag and label, and the
 * all-users flag. PackageManager supplies the label, version, icon, APK size and flags. Any
 * failure leaves the remaining fields at their empty or false defaults, and the getters only
 * return the stored values.
 */
package app.uninstall.state

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import app.common.util.AppLog
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.external.ExternalJumpUtil
import java.io.File
import java.util.UUID

class UninstallExtJumpParam(activity: Activity) {

    private var extJumpTag: String = ""
    private var appName: String = ""
    private var appPkgName: String = ""
    private var appVerName: String = ""
    private var appVerCode: String = ""
    private var appIcon: Drawable? = null
    private var channelPkg: String = ""
    private var channelName: String = ""
    private var appSize: Long = 0
    private var uninstallMultiApp: Boolean = false
    private var supportJumpMarketRecommend: Boolean = false
    private var uninstallAllUsers: Boolean = false
    private var isSystemApp: Boolean = false

    init {
        activity.intent?.let {
            // An exception anywhere in this block stops filling the later fields, which keep their
            // defaults, and it is swallowed without logging.
            runCatching {
                // Builds a per-instance tag from a random UUID and the current time in
                // milliseconds, joined by an underscore.
                extJumpTag = UUID.randomUUID().toString() + "_" + System.currentTimeMillis()
                channelPkg = it.getStringExtra("oplus_extra_pkg_name")
                    ?: ""
                if (!TextUtils.isEmpty(channelPkg)) {
                    // The launching app's display name is looked up only when the extra names a
                    // package.
                    channelName = AppUtil.getApplicationName(activity, channelPkg)
                }
                // For a package URI the encoded scheme-specific part is the package name, so
                // package:com.example.app gives com.example.app.
                appPkgName = it.data?.encodedSchemeSpecificPart ?: ""
                uninstallMultiApp = it.getBooleanExtra(
                    "uninstall_multi_app",
                    false
                )
                val originAppName = it.getStringExtra(
                    "uninstall_multi_app_label"
                ) ?: ""
                // This inner block catches PackageManager failures, such as an unknown package,
                // logs them and still lets the outer block log the collected state.
                runCatching {
                    // An empty package name skips the lookup, so every app field keeps its
                    // default.
                    val pkg: String? = if (TextUtils.isEmpty(appPkgName)) null else appPkgName
                    pkg?.let { pkgName ->
                        val pkgManager: PackageManager = activity.packageManager
                        val packageInfo = pkgManager.getPackageInfo(pkgName, 0)
                        val applicationInfo = packageInfo.applicationInfo
                        // A label passed in the multi-app extra takes precedence over the
                        // PackageManager label.
                        appName = if (TextUtils.isEmpty(originAppName)) {
                            pkgManager.getApplicationLabel(applicationInfo).toString()
                        } else {
                            originAppName
                        }
                        appVerCode = "${packageInfo.versionCode}"
                        appVerName = packageInfo.versionName
                        // Counts only the base APK at sourceDir, in bytes; File.length returns 0
                        // if the file cannot be read.
                        appSize = File(applicationInfo.sourceDir).length()
                        appIcon = applicationInfo.loadIcon(pkgManager)
                        // True only for a system app that has been updated; a system app that was
                        // never updated reads false.
                        isSystemApp = (applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        // Read inside the lookup, so it stays false when the PackageManager call
                        // fails.
                        uninstallAllUsers = it.getBooleanExtra("android.intent.extra.UNINSTALL_ALL_USERS", false)
                        supportJumpMarketRecommend = ExternalJumpUtil.canJumpRecommend(activity, pkg)
                    }
                }.onFailure { t ->
                    AppLog.warn(
                        "appdetail_uninstall",
                        "getAppInfo from PackageManager error: ${t.message}"
                    )
                }
                // Logs the collected fields even when the lookup failed.
                AppLog.warn("appdetail_uninstall", this.toString())
            }
        }
    }

    fun getExtJumpTag(): String {
        return extJumpTag
    }

    fun getAppName(): String {
        return appName
    }

    fun getAppPkgName(): String {
        return appPkgName
    }

    fun getAppVerName(): String {
        return appVerName
    }

    fun getAppVerCode(): String {
        return appVerCode
    }

    fun getAppIcon(): Drawable? {
        return appIcon
    }

    fun getChannelPkg(): String {
        return channelPkg
    }

    fun getChannelName(): String {
        return channelName
    }

    fun getAppSize(): Long {
        return appSize
    }

    fun isSupportJumpMarketRecommend(): Boolean {
        return supportJumpMarketRecommend
    }

    fun isUninstallAllUsers(): Boolean {
        return uninstallAllUsers
    }

    fun isSystemApp(): Boolean {
        return isSystemApp
    }

    /**
     * Leaves out the icon and the multi-app, all-users and system-app flags.
     */
    override fun toString(): String {
        return "UninstallExtJumpParam{ extJumpTag=$extJumpTag, appName=$appName, appPkgName=$appPkgName, " +
                "appVerName=$appVerName, appVerCode=$appVerCode, channelPkg=$channelPkg, " +
                "channelName=$channelName, appSize=$appSize, supportJumpMarketRecommend=$supportJumpMarketRecommend }"
    }

}

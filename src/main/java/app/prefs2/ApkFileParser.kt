/*
 * Reads package metadata from an APK file on disk through PackageManager and keeps each non-null
 * result in a process-wide map. getVersionCode builds on that lookup and turns any failure into
 * -1.
 */
package app.prefs2

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.File

/** apk文件解析 */
object ApkFileParser {
    private val packageInfoCache = HashMap<String, PackageInfo>()

    fun getPackageInfo(context: Context, apkPath: String, flags: Int): PackageInfo? {
        // The key is the path with the flag number appended as text, so each path and flag pair is
        // cached separately.
        var packageInfo = packageInfoCache[apkPath + flags]
        if (null == packageInfo && File(apkPath).exists()) {
            val pm: PackageManager = context.getPackageManager()
            packageInfo = pm.getPackageArchiveInfo(apkPath, flags)
            if (null != packageInfo) {
                packageInfoCache[apkPath + flags] = packageInfo
            }
        }
        return packageInfo
    }

    fun getVersionCode(context: Context, apkPath: String): Int {
        var code = -1
        try {
            // A missing file or unreadable APK yields null, which makes !! throw; the catch then
            // leaves code at -1.
            code = getPackageInfo(context, apkPath, 0)!!.versionCode
        } catch (e: Exception) {
            Logger2.warn("ApkFileParser", e)
        }
        return code
    }
}

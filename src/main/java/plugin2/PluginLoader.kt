/*
 * Installs a downloaded plugin package into the app's plugin directory, and removes it again on
 * uninstall. install runs a fixed chain of checks on the pending update file: an update or an
 * installed copy must exist, the update must be newer than the stored record, and it must match
 * the version in the download-info preference. It must also pass the MD5 and signature checks
 * unless PluginManager reports them done. The package is then backed up once, copied over the
 * installed copy, optionally has its native libraries extracted, and has its odex directory
 * cleared. Version records live in the companion dataStore under "version_data_" and
 * "ori_version_data_" keys, and uninstall compares them.
 */
package plugin2

import android.content.Context
import android.os.Build
import app.prefs2.ApkFileParser
import app.prefs2.FileUtil2
import app.prefs2.Logger2
import app.prefs2.PluginPaths
import app.prefs2.PluginLoader as PluginWhitelist
import app.prefs2.RheaPrefs as PrefsUtil
import app.prefs2.SafeZipFile
import app.storage.kv.KeyValueStore
import dalvik.system.DexClassLoader
import org.json.JSONObject
import java.io.File
import java.io.IOException
import plugin.PluginManager

class PluginLoader {

    /**
     * Reads the download-info JSON for the plugin and adds its "md5" field to the whitelist set
     * that PluginVerifier.checkFileMd5 consults, so a file whose hash equals the advertised one
     * passes that check.
     */
    private fun saveDownloadInfoMd5(context: Context, pluginName: String) {
        val downloadPluginInfo = PrefsUtil.getPrefString(context, "downloadPluginInfo_$pluginName")
        val obj = JSONObject(downloadPluginInfo)
        val md5 = obj.getString("md5") ?: return
        PluginWhitelist.getLoadedPlugins().add(md5)
    }

    /**
     * Clears soDir, then copies every archive entry whose name begins with soLibPrefix into it,
     * keeping the rest of the entry name; e.g. prefix "lib/arm64-v8a/" and entry
     * "lib/arm64-v8a/libfoo.so" give soDir/libfoo.so. Errors are logged and not rethrown, so an
     * interrupted extraction can leave soDir partly filled.
     */
    private fun extractSoLibs(apkFile: File, soDir: File, soLibPrefix: String) {
        var apkZip: SafeZipFile? = null
        try {
            apkZip = SafeZipFile(apkFile)
            val entries = apkZip.entries()
            if (soDir.exists()) {
                FileUtil2.deleteRecursively(soDir.absolutePath)
            }
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val entryName = entry.name
                if (entryName.startsWith(soLibPrefix)) {
                    val soLibName = entryName.substring(soLibPrefix.length)
                    // mkdirs runs per matching entry, so the directory is only created when the
                    // package carries libraries for this ABI.
                    soDir.mkdirs()
                    FileUtil2.extractZipEntry(apkZip, entry, soDir, soLibName)
                }
            }
        } catch (e: Exception) {
            Logger2.debug("PluginLoader", "解压so 失败 apkFile:" + apkFile.absolutePath + " abi " + soLibPrefix)
            Logger2.warn("PluginLoader", e)
        } finally {
            try {
                apkZip?.close()
            } catch (e: IOException) {
                Logger2.debug("PluginLoader", "zip关闭时出错忽略")
                Logger2.warn("PluginLoader", e)
            }
        }
    }

    /**
     * Drops the download-info preference and the pending update file; any exception is swallowed,
     * so the caller gets no signal either way.
     */
    private fun deletePluginFiles(context: Context, pluginName: String, pluginType: String) {
        try {
            val updateApkPath = PluginPaths.getUpdatePath(context) + "/" + pluginName + "." + pluginType
            Logger2.debug("PluginLoader", "$pluginName 的SP，" + PrefsUtil.getPrefString(context, "downloadPluginInfo_$pluginName"))
            Logger2.debug("PluginLoader", "删除downloadPluginInfo_$pluginName 的SP和$updateApkPath")
            PrefsUtil.removePrefString(context, "downloadPluginInfo_$pluginName")
            FileUtil2.deleteFileByPath(updateApkPath)
            return
        } catch (e: Throwable) {
        }
    }

    /**
     * True when either a pending update file or an already installed package exists; install
     * returns -4 when neither does.
     */
    private fun isPluginInstalled(context: Context, pluginName: String, pluginType: String): Boolean {
        val updateApkPath = "${PluginPaths.getUpdatePath(context)}/$pluginName.$pluginType"
        val updateApkFile = File(updateApkPath)
        val pluginInstallPath = PluginPaths.getPluginPath(context, pluginName, pluginType)
        val pluginInstallFile = File(pluginInstallPath)
        return updateApkFile.exists() || pluginInstallFile.exists()
    }

    /**
     * Picks the first device ABI that the package ships libraries for, then replaces the
     * <libPath>/<pluginName> directory with that ABI's libraries. A null or empty match means
     * nothing is deleted or extracted.
     */
    private fun extractNativeLibs(context: Context, pluginApkFile: File, pluginName: String) {
        val pluginSupportedABIs = getSupportedAbis(context)
        val matchedABI = findMatchingAbi(pluginSupportedABIs, pluginApkFile)
        if (matchedABI == null || matchedABI.isEmpty()) {
            Logger2.debug("PluginLoader", "插件没有so")
        } else {
            val soLibPrefix = "lib/$matchedABI/"
            val soLibDirPath = "${PluginPaths.getLibPath(context)}/$pluginName"
            val soLibDir = File(soLibDirPath)
            FileUtil2.deleteRecursively(soLibDirPath)
            extractSoLibs(pluginApkFile, soLibDir, soLibPrefix)
        }
    }

    private fun findMatchingAbi(pluginSupportedABIs: Array<String>, apkFile: File): String? {
        val zipFile: SafeZipFile
        try {
            zipFile = SafeZipFile(apkFile)
        } catch (e: IOException) {
            Logger2.debug("PluginLoader", "读取apk失败，apkFile==$apkFile")
            Logger2.warn("PluginLoader", e)
            return null
        }
        val pluginABIs = LinkedHashSet<String>()
        try {
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val name = entries.nextElement().name
                if (name.startsWith("lib/")) {
                    val arr = name.split("/")
                    if (arr.size == 3) {
                        pluginABIs.add(arr[1])
                    }
                }
            }
            for (abi in pluginSupportedABIs) {
                if (pluginABIs.contains(abi)) {
                    return abi
                }
            }
            return ""
        } catch (throwable: Throwable) {
            Logger2.warn("PluginLoader", throwable)
        }
        return ""
    }

    /**
     * Takes the last path segment of the app's native library directory, e.g. ".../lib/arm64"
     * gives "arm64", and returns Build's 64-bit or 32-bit ABI list to match. An unrecognised
     * segment throws IllegalStateException, which propagates out of install when extractSo is set.
     */
    private fun getSupportedAbis(context: Context): Array<String> {
        val nativeLibraryDir = context.applicationInfo.nativeLibraryDir
        // instructionSet == arm  arm64  x86
        val instructionSet = nativeLibraryDir.substring(nativeLibraryDir.lastIndexOf('/') + 1)
        if (!isSupportedInstructionSet(instructionSet)) {
            throw IllegalStateException("不认识的instructionSet==$instructionSet")
        }
        return if (is64Bit(instructionSet)) Build.SUPPORTED_64_BIT_ABIS else Build.SUPPORTED_32_BIT_ABIS
    }

    /**
     * True only for arm64, x86_64 and mips64.
     */
    private fun is64Bit(instructionSet: String): Boolean {
        val boo: Boolean = if (!(instructionSet == "arm64") && !(instructionSet == "x86_64") && !(instructionSet == "mips64")) {
            false
        } else true
        return boo
    }

    /**
     * Accepts exactly arm, arm64, x86, x86_64, mips and mips64.
     */
    private fun isSupportedInstructionSet(instructionSet: String): Boolean {
        val boo: Boolean = if (!(instructionSet == "arm") && !(instructionSet == "mips") && !(instructionSet == "mips64") && !(instructionSet == "x86") && !(instructionSet == "x86_64") && !(instructionSet == "arm64")) {
            false
        } else true
        return boo
    }

    /**
     * Decides whether the pending update is newer than the recorded install. A missing update file
     * or unreadable package info gives false, and no stored record gives true. A stored version
     * greater than or equal to the update's version code deletes the update file and gives false;
     * e.g. stored 12 and update 12 give false. Any exception, such as a missing or non-Int
     * "version" key, also gives false.
     */
    private fun needsUpdate(context: Context, pluginName: String, pluginType: String): Boolean {
        val updateApkPath = "${PluginPaths.getUpdatePath(context)}/$pluginName.$pluginType"
        var updateApk = File(updateApkPath)
        if (!updateApk.exists()) {
            Logger2.debug("PluginLoader", "updateApk is not exist")
            return false
        }
        val updateVersion = ApkFileParser.getPackageInfo(context, updateApkPath, 0)?.versionCode ?: return false
        return try {
            val dataStore = dataStore
            val versionInfo = dataStore?.getValue("version_data_$pluginName")
            if (versionInfo == null) return true
            val obj = JSONObject(versionInfo)
            val version = obj["version"] as Int?
            if (version == null) {
                true
            } else if (version.toInt() >= updateVersion) {
                FileUtil2.deleteFile(updateApk)
                false
            } else true
        } catch (throwable: Throwable) {
            false
        }
    }

    /**
     * Checks that the "version" in the download-info preference equals the update file's version
     * code. A missing preference, missing file, missing key or any other exception gives false,
     * and install then deletes both the preference and the file and returns -5.
     */
    private fun matchUpdateVersion(context: Context, pluginName: String, pluginType: String): Boolean {
        try {
            val downloadPluginInfo = PrefsUtil.getPrefString(context, "downloadPluginInfo_$pluginName")
            if (downloadPluginInfo == null) {
                Logger2.debug("PluginLoader", "matchUpdateVersion downloadPluginInfo is null")
                return false
            }
            Logger2.debug("PluginLoader", "downloadPluginInfo -> $downloadPluginInfo")
            val obj = JSONObject(downloadPluginInfo)
            val version = obj.getInt("version")
            val updateApk = "${PluginPaths.getUpdatePath(context)}/$pluginName.$pluginType"
            val updateApkFile = File(updateApk)
            Logger2.debug("PluginLoader", "version info -> version:$version,plugin:$pluginName,pluginType:$pluginType,pluginUpdate:$updateApk")
            if (!updateApkFile.exists()) {
                return false
            }
            val updateVersion = ApkFileParser.getVersionCode(context, updateApk)
            Logger2.debug("PluginLoader", "version info -> updateVersion$updateVersion")
            return version == updateVersion
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Installs a downloaded plugin update. Returns 0 on success, 1 if no update is needed,
     * or a negative code when the update is missing or fails verification.
     */
    fun install(context: Context, pluginName:String, pluginType:String, extractSo:Boolean):Int {
        if (!isPluginInstalled(context, pluginName, pluginType)) return -4
        if (!needsUpdate(context, pluginName, pluginType)) return 1
        if (!matchUpdateVersion(context, pluginName, pluginType)) {
            deletePluginFiles(context, pluginName, pluginType)
            return -5
        }
        // Must run before the MD5 check below, which looks up the file's hash in the whitelist
        // this call extends.
        saveDownloadInfoMd5(context, pluginName)
        val updateApkPath = PluginPaths.getUpdatePath(context) + "/" + pluginName + "." + pluginType
        // The MD5 check runs only while PluginManager is not initialized, and the signature check
        // only while it is not checked; a failing file is deleted before -1 or -2 is returned.
        if (!PluginManager.isInitialized()) {
            if (!PluginVerifier.checkFileMd5(File(updateApkPath))) {
                Logger2.debug(
                    "PluginLoader",
                    "校验md5不通过，文件MD5：${FileUtil2.md5(File(updateApkPath))}，列表：${PluginWhitelist.getLoadedPlugins()}"
                )
                FileUtil2.deleteFileByPath(updateApkPath)
                return -1
            }
        }
        if (!PluginManager.isChecked()) {
            if (!PluginVerifier.checkSignature(context, updateApkPath)) {
                Logger2.debug("PluginLoader", "校验签名不通过")
                FileUtil2.deleteFileByPath(updateApkPath)
                return -2
            }
        }
        // Only the first install of a plugin writes this backup and its "ori_version_data_" record
        // with version and MD5; later updates skip it, so the backup stays the first version
        // installed.
        val pluginApkBackupPath =
            PluginPaths.getOriginalPluginPath(context, pluginName) + "/" + pluginName + "/" + pluginName + "." + pluginType
        val packageInfo = ApkFileParser.getPackageInfo(context, updateApkPath, 0)
        val versionData = JSONObject()
        // A null version code leaves the "version" key out, since JSONObject.put with a null value
        // removes the mapping.
        versionData.put("version", packageInfo?.versionCode)
        versionData.put("pluginName", pluginName)
        versionData.put("pluginType", pluginType)
        if (!File(pluginApkBackupPath).exists()) {
            FileUtil2.copyFile(updateApkPath, pluginApkBackupPath)
            val md5 = FileUtil2.md5(File(pluginApkBackupPath))
            versionData.put("md5", md5 ?: "")
            val dataStore = dataStore
            dataStore?.putValue("ori_version_data_$pluginName", versionData.toString())
        }
        val pluginApkPath = PluginPaths.getPluginPath(context, pluginName, pluginType)
        val pluginApkFile = File(pluginApkPath)
        if (pluginApkFile.exists()) {
            FileUtil2.deleteRecursively(pluginApkPath!!)
        }
        val dataStore = dataStore
        // needsUpdate compares later updates against the version code written here.
        dataStore?.putValue("version_data_$pluginName", versionData.toString())
        FileUtil2.copyFile(updateApkPath, pluginApkPath)
        FileUtil2.deleteRecursively(updateApkPath)
        if (extractSo) {
            // pluginApkFile now refers to the freshly copied package.
            extractNativeLibs(context, pluginApkFile, pluginName)
        }
        val odexPath = "${PluginPaths.getOdexPath(context)}/$pluginName"
        val odexFile = File(odexPath)
        // Optimized dex files left from the previous package are removed before a new
        // DexClassLoader is built on the same directory.
        if (odexFile.exists()) for (file in odexFile.listFiles()) FileUtil2.deleteFile(file)
        val dexClassLoader = DexClassLoader(pluginApkPath, odexPath, null, Companion::class.java.classLoader)
        try {
            val updateApk = PluginPaths.getUpdatePath(context) + "/" + pluginName + "." + pluginType
            FileUtil2.deleteFileByPath(updateApk)
        } catch (e: Throwable) {
        }
        Logger2.debug("PluginLoader", "install success")
        return 0
    }

    /**
     * Compares the backup record's version with the current record's version. If they match, both
     * the backup directory and the installed package are deleted along with both records.
     * Otherwise only the installed package and its current record go, keeping the backup. Missing
     * records parse as "{}" and opt gives null, so two missing records count as equal.
     */
    fun uninstall(context: Context, pluginName: String, pluginType: String) {
        val oriVersionInfo = JSONObject(dataStore?.getValue("ori_version_data_$pluginName") ?: "{}")
        val versionInfo = JSONObject(dataStore?.getValue("version_data_$pluginName") ?: "{}")
        if (oriVersionInfo.opt("version") == versionInfo.opt("version")) {
            FileUtil2.deleteRecursively(PluginPaths.getOriginalPluginPath(context, pluginName).toString())
            FileUtil2.deleteRecursively(PluginPaths.getPluginPath(context, pluginName, pluginType).toString())
            dataStore?.remove("version_data_$pluginName")
            dataStore?.remove("ori_version_data_$pluginName")
        }
        else {
            FileUtil2.deleteRecursively(PluginPaths.getPluginPath(context, pluginName, pluginType).toString())
            dataStore?.remove("version_data_$pluginName")
        }
    }


    companion object {
        /**
         * Store for plugin version data; null until set.
         */
        private var dataStore: KeyValueStore? = null

        /**
         * With no store set, needsUpdate sees no record and treats every update as newer, and no
         * version records are written.
         */
        fun setDataStore(store: KeyValueStore?) {
            this.dataStore = store
        }
    }
}

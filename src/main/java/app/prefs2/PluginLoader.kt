/*
 * Creates one DexClassLoader per plugin name for the plugin file located by PluginPaths, with the
 * host's class loader as parent, and keeps it for the process lifetime. PackageInfo lookups are
 * cached per APK path on top of ApkFileParser's own cache. The two name lists are handed out as
 * the same mutable objects, so a change made by one caller is seen by all the others.
 */
package app.prefs2

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import dalvik.system.DexClassLoader
import host.PluginHost
import java.io.File
import java.io.IOException

object PluginLoader {

    // 插件加载所使用的ClassLoader
    private val classLoaderCache = HashMap<String, DexClassLoader>()
    private val contextCache = HashMap<String, Context>()
    private val packageInfoCache = HashMap<String, PackageInfo>()
    private val pluginNames = ArrayList<String>()
    private val loadedPlugins = ArrayList<String>()

    fun getLoadedPlugins(): ArrayList<String> {
        return this.loadedPlugins
    }

    /** 读取package信息 */
    fun getPackageInfo(context: Context, apkFilePath: String): PackageInfo? {
        // Null results are not stored, so a missing or unparsable APK is parsed again on every
        // call.
        var packageInfo: PackageInfo? = packageInfoCache[apkFilePath]
        if (packageInfo == null) {
            packageInfo = ApkFileParser.getPackageInfo(context, apkFilePath, PackageManager.GET_ACTIVITIES or PackageManager.GET_SIGNATURES or PackageManager.GET_META_DATA)
            packageInfo?.apply {
                packageInfoCache[apkFilePath] = this
            }
        }
        return packageInfo
    }

    fun getPluginNames(): ArrayList<String> {
        return this.pluginNames
    }

    @Throws(IOException::class)
    fun loadPlugin(context: Context, pluginName: String, pluginType: String): DexClassLoader {
        // Loaders are keyed by name only, so calling with ("p", "apk") and then ("p", "jar")
        // returns the loader built for p.apk.
        var classLoader: DexClassLoader? = classLoaderCache[pluginName]

        if (classLoader == null) {
            // A per-plugin subdirectory is preferred, but this code never creates it, so when it
            // is absent the shared directory is used instead.
            var optimizedDirectory = "${PluginPaths.getOdexPath(context)}/$pluginName"
            var libraryPath = "${PluginPaths.getLibPath(context)}/$pluginName"

            if (!File(optimizedDirectory).exists()) {
                optimizedDirectory = PluginPaths.getOdexPath(context) ?: ""
            }

            if (!File(libraryPath).exists()) {
                libraryPath = PluginPaths.getLibPath(context) ?: ""
            }

            val pluginPath = PluginPaths.getPluginPath(context, pluginName, pluginType)
            classLoader = DexClassLoader(
                    pluginPath,        // 插件文件完整名字                fileName
                    optimizedDirectory, // 优化dex、odex等文件生成的路径    optimizedDirectory
                    libraryPath,       // 从插件加载的.so文件的存放位置
                    PluginHost.javaClass.classLoader   // 父类加载器
            )
            classLoaderCache[pluginName] = classLoader
        }
        return classLoader
    }


}

/*
 * Derives plugin file locations from Context.getDir, which creates the app-private directory if it
 * is absent. Plugin files sit in "hera_plugins", native libraries in "hera_lib" and optimized dex
 * in "hera_odex". Plugin-specific paths are built by joining names onto the plugin directory.
 */
package app.prefs2

import android.content.Context
import java.io.File
import java.io.IOException

class PluginPaths {
    companion object {
        // 取得插件存放文件夹
        private fun getPluginDir(context: Context): File = context.getDir("hera_plugins", Context.MODE_PRIVATE)

        // 插件加载过程中生成的.so文件存放的位置
        @Throws(IOException::class)
        fun getLibPath(context: Context): String? {
            // canonicalPath resolves symlinks and can throw IOException, which is why the
            // annotation declares it.
            val soPath = context.getDir("hera_lib", Context.MODE_PRIVATE)
            return soPath.canonicalPath
        }

        // 插件加载过程中，优化dex、odex等文件的生成位置，放到/data/data目录中
        @Throws(IOException::class)
        fun getOdexPath(context: Context): String? {
            val optimizedDirectoryFile = context.getDir("hera_odex", Context.MODE_PRIVATE)
            return optimizedDirectoryFile.canonicalPath
        }

        fun getPluginPath(context: Context, pluginName: String, pluginType: String): String? {
            // The File prints as its path, so plugin "core" of type "apk" becomes <plugin
            // dir>/core.apk.
            return "${getPluginDir(context)}/$pluginName.$pluginType"
        }

        fun getOriginalPluginPath(context: Context, pluginName: String): String? {
            return try {
                "${getPluginDir(context)}/" + pluginName + "_original"
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        // 取得更新包存放位置
        fun getUpdatePath(context: Context): String? {
            // The update location is the fixed name "_update" inside the plugin directory.
            return try {
                "${getPluginDir(context)}/_update"
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }
    }

}

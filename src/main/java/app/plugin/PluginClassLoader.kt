/*
 * Loads a named class from a PluginLoader plugin, logging and returning null if it is missing.
 */
package app.plugin

import android.content.Context
import app.prefs2.Logger2
import app.prefs2.PluginLoader
import java.io.IOException

class PluginClassLoader {

    @Throws(IOException::class)
    fun loadPluginClass(context: Context, pluginName: String, pluginType: String, clazzName: String): Class<*>? {
        return try {
            PluginLoader.loadPlugin(context, pluginName, pluginType).loadClass(clazzName)
        } catch (e: ClassNotFoundException) {
            Logger2.warn(TAG, e)
            null
        }
    }

    companion object {
        private const val TAG = "PluginLoader"
    }
}

/*
 * A facade over the plugin loaders whose only state is a shared key-value store. setDataStore must
 * run before getPluginVersion can return anything but -1, and it hands the same store to
 * PluginLoader. Install, uninstall and class loading each build a fresh loader. Failures in
 * install and uninstall are logged and swallowed.
 */
package plugin

import android.content.Context
import app.plugin.PluginClassLoader
import app.prefs2.Logger2
import app.storage.kv.KeyValueStore
import org.json.JSONObject
import plugin2.PluginLoader

/**
 * The plugin host's entry: installs a downloaded plugin update (PluginLoader), rolls it back,
 * loads plugin classes and keeps the md5 / signature whitelists the installation checks against
 * (app.prefs2.PluginLoader lists).
 */
object PluginManager {

    private var dataStore: KeyValueStore? = null

    fun setDataStore(store: KeyValueStore?) {
        dataStore = store
        PluginLoader.setDataStore(store)
    }

    /** Allows plugin files with this md5. */
    fun addMd5(md5: String) {
        val loaded = app.prefs2.PluginLoader.getLoadedPlugins()
        // Adds md5 to the list that getLoadedPlugins returns, once only; a repeat is ignored.
        if (!loaded.contains(md5)) {
            loaded.add(md5)
        }
    }

    /** Allows plugins signed with this signature (md5 of the certificate). */
    fun addSignature(signature: String) {
        val names = app.prefs2.PluginLoader.getPluginNames()
        // A repeated signature is skipped, as in addMd5.
        if (!names.contains(signature)) {
            names.add(signature)
        }
    }

    /**
     * Installs a pending update of the plugin; the result is PluginLoader.install's: 0 installed,
     * 1 nothing to update, negative when missing or refused.
     */
    fun initPlugin(context: Context, pluginName: String, pluginType: String, extractSo: Boolean): Int {
        // Any throwable from the install is logged and becomes -3, so callers always get a code.
        return try {
            PluginLoader().install(context, pluginName, pluginType, extractSo)
        } catch (e: Throwable) {
            Logger2.warn("PluginManager", e)
            -3
        }
    }

    /** Drops the installed update of the plugin (back to the original copy). */
    fun releasePlugin(context: Context, pluginName: String, pluginType: String) {
        try {
            // Failures are only logged, so the caller is not told whether the rollback happened.
            PluginLoader().uninstall(context, pluginName, pluginType)
        } catch (e: Throwable) {
            Logger2.warn("PluginManager", e)
        }
    }

    /** The installed version of the plugin, -1 when none is recorded. */
    fun getPluginVersion(pluginName: String): Int {
        return try {
            // Reads the JSON stored under version_data_<name>; for example {"version":7} gives 7.
            // A missing store or value returns -1 early, JSON without version gives -1 through
            // optInt, and malformed JSON is caught and gives -1.
            JSONObject(dataStore?.getValue("version_data_$pluginName") ?: return -1).optInt("version", -1)
        } catch (e: Throwable) {
            -1
        }
    }

    fun loadClass(context: Context, pluginName: String, pluginType: String, className: String): Class<*>? {
        // Uses a new PluginClassLoader on each call and passes its nullable result through
        // unchanged.
        return PluginClassLoader().loadPluginClass(context, pluginName, pluginType, className)
    }

    /**
     * Whether the md5 check of an update may be skipped; it never is here.
     */
    fun isInitialized(): Boolean = false

    /**
     * Whether the signature check of an update may be skipped; it never is here.
     */
    fun isChecked(): Boolean = false
}

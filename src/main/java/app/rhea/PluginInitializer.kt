/*
 * Wraps a context with a plugin name and type, and register passes all three to
 * PluginManager.releasePlugin.
 */
package app.rhea

import android.content.Context
import app.storage.kv.KeyValueStore
import plugin.PluginManager

internal class PluginInitializer(
	private var context: Context,
	private var dataHelper: KeyValueStore?,
	private var pluginName: String,
	private var pluginType: String,
){
	fun register(){
		PluginManager.releasePlugin(this.context,this.pluginName,this.pluginType)
	}
}

package host

/**
 * The host side of the plugins: its class loader is the parent of every plugin's class loader.
 */
object PluginHost

/*
 * One shared, mutable map, so a lookup of any plugin name gets null until an entry is put.
 */
package sdk.core

/**
 * The bridge class (a BridgeApi) of each plugin, by plugin name. The plugins and their class
 * names come with the plugin packages, none of which is part of this build, so no plugin is
 * mapped here.
 */
object ClassNameMap {
    val classNames: HashMap<String?, Any?> = hashMapOf()
}

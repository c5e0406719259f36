/*
 * Declares string storage by key: a read that may return null, a write and a removal.
 */
package app.storage.kv

interface KeyValueStore {
    fun getValue(key: String): String?
    fun putValue(key: String, value: String)
    fun remove(key: String)
}

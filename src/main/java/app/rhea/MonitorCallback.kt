/*
 * Single-method callback that hands a nullable key string to its receiver.
 */
package app.rhea

/**
 * 通用回调接口
 */
fun interface MonitorCallback {
    fun onResult(key: String?)
}

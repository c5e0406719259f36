/*
 * Holds the process-wide initialization flag and lock that TrackStatHelper uses.
 */
package app.stat

/**
 * 统计埋点服务初始化状态.
 */
object TrackInitState {
    @Volatile
    var initialized: Boolean = false

    val lock = Any()
}

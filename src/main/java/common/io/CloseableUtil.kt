/*
 * Closes the resource; when an error is already pending, a close failure is attached to it as
 * suppressed instead of being thrown.
 */
package common.io

/** 关闭[autoCloseable],[e]存在需要记录 */
@Throws(Exception::class)
fun closeSuppressed(autoCloseable: AutoCloseable?, e: Throwable?) {
    autoCloseable?.let { close ->
        if (e == null) close.close() else try {
            close.close()
        } catch (t: Throwable) {
            e.addSuppressed(t)
        }
    }
}

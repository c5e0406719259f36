/*
 * Single-method callback; as a fun interface it can be passed as a Kotlin lambda.
 */
package result

/**
 * Handed with a downloaded child to the stage; the stage calls it once the child's file is
 * accepted, and the queue then records the child as finished and moves on.
 */
fun interface DownloadResult {
    fun onCallSuccess()
}

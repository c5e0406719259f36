/*
 * ActionResult data class with retain and clone flags, two texts and total size.
 */
package app.installer

data class RetainResult(
    val isRetainApp: Boolean,
    val isAppCloned: Boolean,
    val retainText: String,
    val recommendSwitch: String,
    val appTotalSize: Long,
) :
    ActionResult()

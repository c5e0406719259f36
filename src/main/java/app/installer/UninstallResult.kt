/*
 * ActionResult data class with package name, success flag, result code and throwable.
 */
package app.installer

data class UninstallResult(
    val packageName: String?,
    val isSuccess: Boolean,
    val resultCode: Int,
    val throwable: Throwable? = null,
) : ActionResult()

/*
 * OperationResult with success flag, nullable APK path, auto-delete flag and throwable.
 */
package app.installer

data class StagingResult(
    val isSuccess: Boolean,
    val apkPath: String?,
    val showAutoDeleteApk: Boolean = false,
    val throwable: Throwable? = null,
) :
    OperationResult()

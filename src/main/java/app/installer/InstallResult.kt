/*
 * OperationResult data class reporting success, result code and time cost; later optional details
 * default to null.
 */
package app.installer

data class InstallResult(
    val isSuccess: Boolean,
    val resultCode: Int,

    val timeCost: Long,

    val installedPkg: String? = null,

    val mergePatchFP: String? = null,

    // 额外的补充说明
    val extraMsg: String? = null,

    val throwable: Throwable? = null,
) : OperationResult()

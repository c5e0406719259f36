/*
 * OperationResult pairing a success flag with parsed ApkInfo2 and ApkRiskInfo objects.
 */
package app.installer

data class ParsingResult(
    val isSuccess: Boolean,
    val apkInfo: ApkInfo2,
    val apkRiskInfo: ApkRiskInfo,
) : OperationResult()

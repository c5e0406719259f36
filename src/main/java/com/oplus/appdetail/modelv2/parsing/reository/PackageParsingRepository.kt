/*
 * Runs the parse stage of an install as one suspending call. startParsing starts an install task
 * keyed by the track id, then waits for a private observer of that task's state to turn a staging
 * or parsing outcome into an InstallAction. When staging succeeds, the observer asks for the APK
 * to be parsed. validateParsingResult then checks the parsed APK. Failures are reported to
 * statistics, and cancelling the caller cancels the install task.
 */
package com.oplus.appdetail.modelv2.parsing.reository

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.common.util.AppLog
import app.detail.util.BrandUtils
import app.installer.ApkInfo2
import app.installer.InstallFailure
import app.installer.OperationResult
import app.installer.ParsingResult
import app.installer.StagingResult
import app.stat.CdoStatManager
import app.stat.ParsingEventStat
import app.stat.InstallStatParams.buildApkParams
import app.stat.InstallStatParams.updateInstallSessionTag
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class PackageParsingRepository {

    companion object {
        /**
         * Member app packages that validateParsingResult checks against the device brand: such a
         * package passes only when its name contains the brand string.
         */
        internal val MEMBER_PACKAGES = arrayOf("com.oplus.member", "com.heytap.member", "com.oneplus.member")
    }

    /**
     * Suspends until the observer resumes the continuation with NoOpAction, Show32BitAction or
     * ParsedAction. The map argument receives APK statistics on a successful parse and is also
     * passed to the failure reports.
     */
    suspend fun startParsing(intent: Intent, lifecycleOwner: LifecycleOwner, map: HashMap<String, String>, parseExtParam: ParsingExtJumpParam): InstallAction = suspendCancellableCoroutine { continuation ->
        val serviceProcessObserver = ParseResultObserver(continuation, parseExtParam, map, this@PackageParsingRepository)

        AppInstallManager.startInstallTask(
            intent,
            parseExtParam.installTrackId,
            parseExtParam.isFromPackageInstaller(),
        )
        updateInstallSessionTag(parseExtParam.installTrackId)
        AppInstallManager.observeInstallState(parseExtParam.installTrackId, lifecycleOwner, serviceProcessObserver)
        // The observer is attached before the staging query is sent, so the StagingResult that
        // answers it has a listener to reach.
        AppInstallManager.queryInstallStaging(parseExtParam.installTrackId)

        // stop the install task when the caller is cancelled
        continuation.invokeOnCancellation {
            AppInstallManager.cancelInstall(parseExtParam.installTrackId, lifecycleOwner)
        }
    }

    /**
     * A result is valid only with a non-empty package name and an APK size that parses as a
     * positive Long. A null, non-numeric or negative size counts as 0. For example, "12345"
     * passes, while "abc" and "-5" fail.
     */
    private fun validateParsingResult(apkInfo: ApkInfo2): Boolean {
        val isCoreFieldValid = !TextUtils.isEmpty(apkInfo.packageName) &&
                (apkInfo.apkSize?.toLongOrNull() ?: 0) > 0

        if (!isCoreFieldValid) {
            AppLog.debug("PackageParsingRepository", "parsingResult core fields invalid ")
            return false
        }

        // A member package's name must contain the brand string. On a heytap device
        // "com.heytap.member" passes and "com.oneplus.member" fails, and a device that is neither
        // oneplus nor heytap expects "oplus". Any other package passes this step.
        val isBrandMatch = if (MEMBER_PACKAGES.contains(apkInfo.packageName)) {
            val brandName = when {
                BrandUtils.isOneplusBrand() -> "oneplus"
                BrandUtils.isHeytapBrand() -> "heytap"
                else -> "oplus"
            }
            (apkInfo.packageName?.contains(brandName) ?: false).also { result ->
                AppLog.debug("PackageParsingRepository", "brand match result for member app: $result")
            }
        } else {
            true
        }
        return isBrandMatch
    }

    /**
     * Bridges install-state updates to the suspended startParsing call. Each handled branch ends
     * the wait by resuming the continuation, except a successful staging, which starts parsing and
     * keeps waiting for the ParsingResult. Any other result type is ignored.
     */
    private class ParseResultObserver(
        private val continuation: CancellableContinuation<InstallAction>,
        private val parseExtParam: ParsingExtJumpParam,
        private val map: HashMap<String, String>,
        private val repository: PackageParsingRepository,
    ) : Observer<OperationResult> {

        override fun onChanged(value: OperationResult) {
            onServiceProcessChanged(value)
        }

        fun onServiceProcessChanged(result: OperationResult) {
            AppLog.debug("PackageParsingRepository", "serviceProcessObserver onChange $result")
            when (result) {
                is InstallFailure -> {
                    AppLog.error("PackageParsingRepository", "installServiceError:${result.throwable?.message}")
                    continuation.resume(InstallAction.NoOpAction)
                }

                is StagingResult -> {
                    if (result.isSuccess) {
                        // Parsing is requested only after the APK is staged, and its ParsingResult
                        // comes back through this same observer.
                        AppInstallManager.parsingApk(parseExtParam.installTrackId)
                    } else {
                        // A staging failure is reported with result "0" and stage "apk_copy",
                        // while the parse failure below uses "apk_parsing".
                        ParsingEventStat.reportParsingResult(
                            map, "0",
                            parseExtParam.elapsedTime,
                            "apk_copy",
                            parseExtParam.installTrackId
                        )

                        continuation.resume(InstallAction.Show32BitAction)
                    }
                }

                is ParsingResult -> {
                    if (result.isSuccess) {
                        // APK and risk parameters are added to the caller's map and to the common
                        // stats for this track id before validation, so they are recorded even
                        // when the result is then rejected.
                        val apkParams = buildApkParams(result.apkInfo, result.apkRiskInfo)
                        map.putAll(apkParams)
                        CdoStatManager.updateCommonStatMapByTag(parseExtParam.installTrackId, apkParams)
                        // on parsing success, check whether value is valid.
                        val isValid = repository.validateParsingResult(result.apkInfo)

                        if (isValid) {
                            continuation.resume(InstallAction.ParsedAction(result))
                        } else {
                            // A parsed APK that fails validation gets the same Show32BitAction as
                            // a failed staging or a failed parse.
                            continuation.resume(InstallAction.Show32BitAction)
                        }
                    } else {
                        // parsing failure
                        ParsingEventStat.reportParsingResult(
                            map, "0",
                            parseExtParam.elapsedTime,
                            "apk_parsing",
                            parseExtParam.installTrackId
                        )

                        continuation.resume(InstallAction.Show32BitAction)
                    }
                }
                // An install result belongs to the page that runs the install, not to parsing.
                else -> Unit
            }
        }
    }
}

/*
 * Builds the GuideRequestParam for the package query on the IO dispatcher, either from an external
 * jump's ExtJumpParam or from parsed APK info, risk info and a digest string. calculateApkDigest
 * computes that kind of digest through MetaInfDigest and reports any failure under the given track
 * id. Both builders first fill the constructor straight from their inputs, then add the market app
 * version, an MD5 of the package file and the easy-mode flag in a guarded block. Because of that
 * guard, a failure while reading these extras still returns a usable param, only with some of
 * those fields unset.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import android.net.Uri
import app.common.util.Md5Utils
import app.detail.util.MarketAppHelper
import app.detail.util.PreferenceHelper2
import app.installer.ApkInfo2
import app.installer.ApkRiskInfo
import app.stat.ParsingEventStat
import app.common.util.AppLog
import apk.digest.MetaInfDigest
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.modelv2.helper.EasyModeHelper
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GuideRequestParamHelper {
    /**
     * Exceptions from the digest call come back as a failed Result and are not thrown; on failure
     * it logs and reports trackId with the throwable's message and the error code.
     */
    suspend fun calculateApkDigest(apkPath: String, trackId: String): Result<String> {
        return withContext(Dispatchers.IO) {
            // Starts at 0 and is handed to getMetaInfMd5, so the reported code stays 0 unless that
            // call sets it before failing.
            val errorCode = AtomicInteger(0)
            val digestResult = runCatching {
                MetaInfDigest.getMetaInfMd5(apkPath, errorCode)
            }
            digestResult.onFailure {
                AppLog.debug("appdetail_parsing", "calculateApkDigest failure!")
                ParsingEventStat.reportTrackError(trackId, it.message, errorCode.get())
            }
            digestResult
        }
    }

    /**
     * Copies the ExtJumpParam fields into the constructor in order; the file MD5 is later read
     * from packageUri through Uri.parse.
     */
    suspend fun transferToRequestParam(
        extJumpParam: ExtJumpParam
    ): GuideRequestParam = withContext(Dispatchers.IO) {
        val requestParam = GuideRequestParam(
            extJumpParam.extJumpTag,
            extJumpParam.installTrackId,
            extJumpParam.channelPkg,
            extJumpParam.pkg,
            extJumpParam.appVerCode,
            extJumpParam.installId,
            extJumpParam.safeRecommendSwitch,
            extJumpParam.appName,
            extJumpParam.is64Bit,
            extJumpParam.apkSignature,
            extJumpParam.isSafeGuardMode,
            extJumpParam.safeGuardSwitch,
            extJumpParam.notifyBatch,
            extJumpParam.notifyTime
        )
        // Exceptions here are discarded; fields assigned before the failing step keep their
        // values, e.g. if the MD5 read throws, mkAppVersion is already set but easyMode is not.
        runCatching {
            val ctx = AppUtil.getAppContext()
            val appVerCode = AppUtil.getAppVersionCode(ctx, MarketAppHelper.getMarketPackage())
            // Sent as the string "1" when simple mode is on, otherwise "0".
            val easyMode = if (EasyModeHelper.isSimpleModeEnabled(ctx)) "1" else "0"
            requestParam.mkAppVersion = appVerCode.toString()
            requestParam.headerMD5 = Md5Utils.computeFileMd5(ctx, Uri.parse(extJumpParam.packageUri))
            requestParam.easyMode = easyMode
        }
        requestParam
    }

    /**
     * Package, version, install id, safe-recommend switch and label come from ApkInfo2, the 64-bit
     * flag and signature from ApkRiskInfo; safe-guard mode is always true with switch "0", and
     * notify batch and time are read from preferences, defaulting to "".
     */
    suspend fun transferToRequestParam(
        parsingExtJumpParam: ParsingExtJumpParam,
        apkParsingInfo: ApkInfo2,
        apkRiskInfo: ApkRiskInfo,
        apkDigest: String?
    ): GuideRequestParam = withContext(Dispatchers.IO) {
        val requestParam = GuideRequestParam(
            parsingExtJumpParam.installTrackId,
            parsingExtJumpParam.installTrackId,
            parsingExtJumpParam.channelPkg,
            apkParsingInfo.packageName,
            apkParsingInfo.versionCode,
            apkParsingInfo.installId,
            apkParsingInfo.safeRecommendSwitch,
            apkParsingInfo.appLabel,
            apkRiskInfo.is64Bit,
            apkRiskInfo.apkSignature,
            true,
            "0",
            PreferenceHelper2.getString(AppUtil.getAppContext(), "appdetail_key_safe_guard_notify_batch", ""),
            PreferenceHelper2.getString(AppUtil.getAppContext(), "appdetail_key_safe_guard_notify_time", "")
        )
        // Same guarded enrichment, but hashes the file at apkPath; a null apkPath throws inside
        // runCatching, leaving headerMD5, apkDigest and easyMode unset while mkAppVersion is
        // already set.
        runCatching {
            val ctx = AppUtil.getAppContext()
            val appVerCode = AppUtil.getAppVersionCode(ctx, MarketAppHelper.getMarketPackage())
            val easyMode = if (EasyModeHelper.isSimpleModeEnabled(ctx)) "1" else "0"
            requestParam.mkAppVersion = appVerCode.toString()
            requestParam.headerMD5 = Md5Utils.computeFileMd5(ctx, Uri.fromFile(File(apkParsingInfo.apkPath!!)))
            requestParam.apkDigest = apkDigest
            requestParam.easyMode = easyMode
        }
        requestParam
    }
}

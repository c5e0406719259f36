/*
 * Turns parsed APK data, its risk data and the parsing jump parameters into an Intent whose data
 * URI and extras describe the install for the detail page. The work runs on the IO dispatcher, so
 * callers suspend until the Intent is built. The Intent carries no component or action; the caller
 * decides where to send it.
 */
package com.oplus.appdetail.modelv2.helper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import app.common.util.AppLog
import app.installer.ApkInfo2
import app.installer.ApkRiskInfo
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GuideIntentHelper {

    suspend fun build(
        apkParsingInfo: ApkInfo2,
        apkRiskInfo: ApkRiskInfo,
        parsingExtJumpParam: ParsingExtJumpParam
    ): Intent = withContext(Dispatchers.IO) {
        val builder = Uri.Builder()
            .scheme("appdetail")
            .authority("details")
            .appendQueryParameter("channelPkg", parsingExtJumpParam.channelPkg)
            .appendQueryParameter("channelName", parsingExtJumpParam.channelName)
            .appendQueryParameter(
                "pkgName", apkParsingInfo.packageName
            )
            .appendQueryParameter("appName", apkParsingInfo.appLabel)
            .appendQueryParameter("appVersionCode", apkParsingInfo.versionCode)
            .appendQueryParameter("appVersionName", apkParsingInfo.versionName)
            .appendQueryParameter("safeRecommendSwitch", apkParsingInfo.safeRecommendSwitch)
            .appendQueryParameter(
                "is64Bit",
                apkRiskInfo.is64Bit
            )
            .appendQueryParameter("appHasLaunch", apkRiskInfo.appHasLaunch)
            .appendQueryParameter("apkSignature", apkRiskInfo.apkSignature)
            .appendQueryParameter("appSize", apkParsingInfo.apkSize)
            .appendQueryParameter(
                "showAutoDeleteApk", apkParsingInfo.showAutoDeleteApk.toString()
            )
            .appendQueryParameter(
                "autoDeleteApkSwitch", apkParsingInfo.autoDeleteApkSwitch.toString()
            )
            .appendQueryParameter(
                "installerVersion", apkParsingInfo.installerVersion
            )
            .appendQueryParameter("installId", apkParsingInfo.installId)

        if (!TextUtils.isEmpty(apkParsingInfo.apkPath)) {
            val apkPath = apkParsingInfo.apkPath
            val uri = Uri.fromFile(File(apkPath!!)).toString()
            AppLog.warn(
                "appdetail_parsing", "apkPath=" + apkParsingInfo.apkPath + ",uri=" + uri
            )
            builder.appendQueryParameter("mPackageUri", uri)
        }
        val bundle = Bundle().apply {
            // The raw path goes into the extras even when it is empty or null, unlike the URI
            // parameter above.
            putString("appFilePath", apkParsingInfo.apkPath)
            putString("installTrackId", parsingExtJumpParam.installTrackId)
            putString("appDetailLaunchCaller", parsingExtJumpParam.launchCaller)
        }

        Intent().apply {
            data = builder.build()
            putExtras(bundle)
        }
    }
}

/*
 * Starts jumps from this app into another app's pages over OAPS: a raw link, an app detail page,
 * the home page, an installed-app recommendation page, and a plain URL launch. The page-specific
 * methods first ask OapsHelper.canJump about the host and path. They then fill an OapsHelper
 * builder with context, callback, module "oaps", host "mk", a path and a string-to-string
 * parameter map, and send it. When canJump says no, nothing is sent and the Result is still a
 * success. Errors come back as a failed Result, false or 0 rather than being thrown, and most are
 * also logged.
 */
package com.oplus.appdetail.model.external

import android.content.Context
import android.text.TextUtils
import android.util.Log
import callback.OapsCallback
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import launch.UrlLauncher
import app.common.util.AppLog
import oaps.OapsHelper
import org.json.JSONObject
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import app.stat.report.ReportUtils
import app.stat.CdoStatManager

/**
 * Holds no state; each method works only on its arguments, so calls can come in any order.
 */
object ExternalJumpUtil {

    /**
     * A null or empty url sends nothing and returns success. The url goes to the builder
     * unchanged, without the canJump check that the page-specific methods use.
     */
    fun jumpExternal(context: Context, url: String?, pageStat: HashMap<String, String>, buttonStat: HashMap<String, String>): Result<Unit> = runCatching {
        if (!url.isNullOrEmpty()) {
            // Validity is checked before sending so that the callback can require both this and a
            // response code of 1 before it reports a success.
            val isValidTarget = OapsHelper.isValidTarget(context, url)
            val builder = OapsHelper.builder()
            builder.context = context
            builder.url = url
            // pageStat becomes the callback's statMap and buttonStat becomes its pageMap. The
            // callback hands them back to ReportUtils as pageStatMap and buttonStat, so each
            // reaches its matching argument.
            builder.callback = ExternalJumpStatCallback(isValidTarget, pageStat, buttonStat, url)
            builder.build().send()
        }
    }.onFailure { AppLog.warn("ExternalJumpUtil", "jumpExternal error: $it") }

    /**
     * Picks a stat target and install type from pageId and builds the install key from the stat
     * map registered under extJumpTag. It then opens the detail page through jumpDetail and drops
     * that Result. The work before jumpDetail is not wrapped in runCatching, so its exceptions
     * reach the caller.
     */
    fun jumpExternalWithTag(pageId: String, extJumpTag: String, canBack: Boolean, context: Context, resourceDto: ResourceDto) {
        val commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        val installType: String
        val moduleTag: JumpTarget
        // Page 1009 uses InstalledJumpTargetI2 with ext_install_type from the map, and 1010 uses
        // U2StatEntry with a fixed type "1". Any other id uses C2StatEntry with the map's type. A
        // missing map key yields an empty string.
        if (pageId == "1009") {
            moduleTag = InstalledJumpTargetI2
            installType = commonStatMapByTag.getOrDefault("ext_install_type", "")
        } else if (pageId == "1010") {
            moduleTag = U2StatEntry
            installType = "1"
        } else {
            moduleTag = C2StatEntry
            installType = commonStatMapByTag.getOrDefault("ext_install_type", "")
        }
        val packageName = commonStatMapByTag.getOrDefault("ext_p_k", "")
        val key = commonStatMapByTag.getOrDefault("channel_pkg", "")
        // The key goes to jumpDetail as enterMod, and channel_pkg goes as preChannelPkg.
        val buildInstallKey = InstallStatKeyBuilder.buildInstallKey(moduleTag, packageName, installType)
        jumpDetail(context, resourceDto, canBack, buildInstallKey, key)
    }

    /**
     * Opens the recommendation page for pkgName with rtp fixed to installed. There is no onFailure
     * here, so errors stay only in the returned Result and are not logged.
     */
    fun jumpInstalledRecommend(context: Context, pkgName: String, title: String, enterMod: String, preChannelPkg: String): Result<Unit> = runCatching {
        if (OapsHelper.canJump(context, "mk", "/recapp")) {
            val builder = OapsHelper.builder()
            builder.context = context
            builder.callback = ExternalRecommendCallback()
            builder.module = "oaps"
            builder.host = "mk"
            builder.path = "/recapp"
            builder.pkgName = pkgName
            val hashMap = HashMap<String, String>()
            hashMap["rtp"] = "installed"
            hashMap["t"] = title
            hashMap["enterMod"] = enterMod
            hashMap["preChannelPkg"] = preChannelPkg
            // toMap copies the map into a new read-only map that is handed to the builder.
            builder.params = hashMap.toMap()
            builder.build().send()
        }
    }

    /**
     * Opens the detail page for resourceDto.pkgName. The params always carry enterMod2 "1",
     * Ext-Module "2/2/1", token (empty when null) and preChannelPkg, even when preChannelPkg is
     * empty; enterMod is left out when empty.
     */
    fun jumpDetail(context: Context, resourceDto: ResourceDto, canBack: Boolean, enterMod: String, preChannelPkg: String): Result<Unit> = runCatching {
        if (OapsHelper.canJump(context, "mk", "/dtd")) {
            val builder = OapsHelper.builder()
            builder.context = context
            builder.callback = ExternalDetailCallback()
            builder.module = "oaps"
            builder.host = "mk"
            builder.path = "/dtd"
            builder.pkgName = resourceDto.pkgName
            // adId is set only when positive and adContent only when non-empty; otherwise the
            // builder keeps its own values.
            if (resourceDto.adId > 0) builder.adId = resourceDto.adId.toLong()
            if (!resourceDto.adContent.isNullOrEmpty()) builder.adContent = resourceDto.adContent
            val hashMap = HashMap<String, String>()
            if (enterMod.isNotEmpty()) hashMap["enterMod"] = enterMod
            hashMap["enterMod2"] = "1"
            hashMap["Ext-Module"] = "2/2/1"
            hashMap["token"] = resourceDto.token ?: ""
            hashMap["preChannelPkg"] = preChannelPkg
            // Attribution JSON is parsed in its own runCatching, so bad JSON is logged at debug
            // level and the jump still goes out with the other params. optString gives "" for an
            // absent adTraceId, so traceId is then sent empty.
            if (!TextUtils.isEmpty(resourceDto.extAttributionJson)) {
                runCatching {
                    val jsonObject = JSONObject(resourceDto.extAttributionJson)
                    val traceId = jsonObject.optString("adTraceId")
                    hashMap["traceId"] = traceId
                    val adChannel = jsonObject.optString("adSmartChannelId")
                    if (!TextUtils.isEmpty(adChannel)) {
                        // The channel gets a com.ad. prefix unless it already has one: "123"
                        // becomes "com.ad.123", while "com.ad.123" stays as is. An empty
                        // adSmartChannelId sets no ref.
                        hashMap["ref"] = if (adChannel.startsWith("com.ad.")) adChannel else "com.ad.$adChannel"
                    }
                }.onFailure { AppLog.debug("ExternalJumpUtil", "parse json fail! msg=${it.message}") }
            }
            builder.params = hashMap.toMap()
            if (canBack) {
                builder.setSilent()
            }
            val build = builder.build()
            // Params are logged only when the app context reports a debuggable build, and after
            // build(), so the logged map is the built one.
            if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
                AppLog.debug("ExternalJumpUtil", "oapsBuilder  map=" + build.params)
            }
            build.send()
        }
    }.onFailure { AppLog.warn("ExternalJumpUtil", "jumpDetail error: $it") }

    /**
     * Launches linkUrl through UrlLauncher after adding stat params, and returns whatever
     * UrlLauncher returns. A null or empty link, or any exception, returns false.
     */
    fun startOap(context: Context, linkUrl: String?, enterMod: String, preChannelPkg: String): Boolean {
        var value = false
        runCatching {
            linkUrl?.let { url ->
                if (url.isEmpty()) return@runCatching
                var link = url
                if (url.startsWith("oap:")) {
                    link = url.replace("oap:", "oaps:")
                }
                val stringBuilder = StringBuilder(link)
                if (!link.endsWith("?")) {
                    if (link.contains("?")) {
                        stringBuilder.append('&')
                    } else {
                        stringBuilder.append('?')
                    }
                }
                stringBuilder.append("enterMod=$enterMod")
                // enterMod is always appended, but preChannelPkg only when the text preChannelPkg
                // appears nowhere in the link. Values are appended as given, without URL encoding.
                if (!link.contains("preChannelPkg")) {
                    stringBuilder.append("&preChannelPkg=$preChannelPkg")
                }
                AppLog.debug("ExternalJumpUtil", "startOap: url = $stringBuilder")
                value = UrlLauncher.launch(context, stringBuilder.toString())
            }
        }.onFailure { AppLog.warn("ExternalJumpUtil", "startOap error: $it") }
        return value
    }

    /**
     * Sends linkUrl as is, with no callback, no validity check and no canJump gate. A null or
     * empty link sends nothing and returns success.
     */
    fun jumpSpace(context: Context, linkUrl: String?): Result<Unit> = runCatching {
        if (!linkUrl.isNullOrEmpty()) {
            val builder = OapsHelper.builder()
            builder.context = context
            builder.url = linkUrl
            builder.build().send()
        }
    }.onFailure { AppLog.warn("ExternalJumpUtil", "jumpSpace error: $it") }

    /**
     * Opens the home page with pageId "10". Each param is added only when non-empty, and when both
     * are empty no params are set on the builder at all.
     */
    fun jumpHome(context: Context, enterMod: String, adContent: String?, adId: Int, preChannelPkg: String): Result<Unit> = runCatching {
        if (OapsHelper.canJump(context, "mk", "/home")) {
            val builder = OapsHelper.builder()
            builder.context = context
            builder.callback = ExternalHomeCallback()
            builder.module = "oaps"
            builder.host = "mk"
            builder.path = "/home"
            builder.pageId = "10"
            if (adId > 0) builder.adId = adId.toLong()
            if (!adContent.isNullOrEmpty()) builder.adContent = adContent
            val hashMap = HashMap<String, String>()
            if (enterMod.isNotEmpty()) hashMap["enterMod"] = enterMod
            if (preChannelPkg.isNotEmpty()) hashMap["preChannelPkg"] = preChannelPkg
            if (hashMap.isNotEmpty()) builder.params = hashMap.toMap()
            builder.build().send()
        }
    }.onFailure { AppLog.warn("ExternalJumpUtil", "jumpHome error: $it") }

    /**
     * Opens the market's home page (OAPS "/home") for a user leaving the install, with [enterMod]
     * as the stat key ([installEventId]) and [channelPkgName] as the install source. [activity] and [requestCode] are
     * kept for a jump that waits for a result; the OAPS jump starts the market in its own task.
     */
    fun jumpToMarket(context: Context, installEventId: String, activity: android.app.Activity?, requestCode: Int, channelPkgName: String): Result<Unit> =
        jumpHome(context, installEventId, null, 0, channelPkgName)

    /**
     * Like [jumpToMarket], for a stat key already built (see JumpUrlBuilder.buildInstallKey).
     */
    fun jumpExternalWithKey(context: Context, key: String, activity: android.app.Activity?, requestCode: Int, preChannelPkg: String): Result<Unit> =
        jumpToMarket(context, key, activity, requestCode, preChannelPkg)

    /**
     * True only when the checked package is installed at version code 6003 or higher and
     * canJumpWithPkg accepts /recapp for pkgName. For example, version 6002, or 0 when the package
     * is not installed, gives false. Any exception also gives false.
     */
    fun canJumpRecommend(context: Context, pkgName: String): Boolean = runCatching {
        val versionCode = getVersionCode(context, "com.heytap.market")
        val hasVersion = versionCode >= 6003
        val canJump = OapsHelper.canJumpWithPkg(context, "mk", "/recapp", pkgName)
        hasVersion && canJump
    }.getOrDefault(false)

    /**
     * Returns 0 when the package is not installed, since getPackageInfo throws in that case and
     * runCatching falls back to 0.
     */
    fun getVersionCode(context: Context, packageName: String): Int = runCatching {
        context.packageManager.getPackageInfo(packageName, 0)?.versionCode ?: 0
    }.getOrDefault(0)

    /**
     * Reports a success only when the target was valid and the response code is 1; otherwise it
     * reports 0 and shows a failure toast. A null response makes resultCode the string "null",
     * because toString is called on a nullable Int.
     */
    private class ExternalJumpStatCallback(private val isValidTarget: Boolean, private val statMap: HashMap<String, String>, private val pageMap: HashMap<String, String>, private val linkUrl: String) : OapsCallback() {
        override fun onResponse(response: OapsCallback.OapsResponse?) {
            val boolean = response != null && response.code() == 1
            val result = isValidTarget && boolean
            ReportUtils.reportJumpResult(pageStatMap = statMap, buttonStat = pageMap, jumpResult = if (result) "1" else "0", resultCode = response?.code().toString(), jumpUrl = linkUrl)
            if (!result) {
                ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(R.string.app_detail_jump_fail)
            }
        }
    }

    /**
     * Only logs the response code and whether it equals 1; a null response logs null and false.
     */
    private class ExternalDetailCallback : OapsCallback() {
        override fun onResponse(response: OapsCallback.OapsResponse?) {
            val code = response?.code()
            Log.i("oaps_sdk", "onResponse: $code")
            AppLog.debug("ExternalJumpUtil", "跳转商店详情模块：${code == 1}")
        }
    }

    /**
     * Logs the same way as ExternalDetailCallback, for the home-page jump.
     */
    private class ExternalHomeCallback : OapsCallback() {
        override fun onResponse(response: OapsCallback.OapsResponse?) {
            val code = response?.code()
            Log.i("oaps_sdk", "onResponse: $code")
            AppLog.debug("ExternalJumpUtil", "跳转商店首页模块：${code == 1}")
        }
    }


    /**
     * Logs the same way as ExternalDetailCallback, for the recommendation jump.
     */
    private class ExternalRecommendCallback : OapsCallback() {
        override fun onResponse(response: OapsCallback.OapsResponse?) {
            val code = response?.code()
            Log.i("oaps_sdk", "onResponse: $code")
            AppLog.debug("ExternalJumpUtil", "跳转商店推荐模块：${code == 1}")
        }
    }
}

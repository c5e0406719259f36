/*
 * Drives the parsing page from a started install to a single page state. startParsing must run
 * first. It stores the intent and jump params, fills the stat map and parses. On success it builds
 * the guide intent, fetches the server's guide and config results, and asks the barrage repository
 * for the final state, which it posts to state. The getters and buildTitle read what that run
 * stored. saveShareData then hands the guide and config results to the guide page.
 */
package com.oplus.appdetail.modelv2.parsing

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.util.AppLog
import app.installer.ParsingResult as ApkParsingResult
import app.stat.CdoStatManager
import com.heytap.cdo.security.domain.expgray.ConfigResult
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.oplus.appdetail.modelv2.helper.GuideIntentHelper
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import com.oplus.appdetail.modelv2.parsing.reository.InstallAction
import com.oplus.appdetail.modelv2.parsing.reository.InstallBarrageRepository
import com.oplus.appdetail.modelv2.parsing.reository.PackageParsingRepository
import com.oplus.appdetail.modelv2.parsing.reository.PreloadGuideRepository
import guidestate.CachedResultState
import guidestate.HasGuide
import guidestate.NoGuide

/**
 * Glue of the parsing page: runs staging and parsing through [PackageParsingRepository], turns
 * the outcome into one [ParsingResult] state through [InstallBarrageRepository], and keeps what the
 * page's dialogs and the guide page read (parse result, guide result, stat map, launch intent).
 */
class ParsingViewModel : ViewModel() {

    /** The page's state; the activity shows the dialog or jump each state calls for. */
    val state = MutableLiveData<ParsingResult>()

    /**
     * The guide page's intent: the installer's intent until a valid parse, then the
     * appdetail://details intent with the app's details (GuideIntentHelper) that also carries the
     * installer's extras.
     */
    var intent: Intent? = null
        private set

    /**
     * Null until startParsing runs.
     */
    private var extJumpParam: ParsingExtJumpParam? = null

    /**
     * Passed to both repositories and returned by extParams as this same instance, not a copy.
     */
    private val statMap = HashMap<String, String>()

    private var apkParsingResult: ApkParsingResult? = null

    /**
     * Stays null when the preload failed or its state was none of the three result-bearing states.
     */
    private var serverGuideResult: GuideResult? = null

    /**
     * Comes from the same preload, so it is null when that preload failed.
     */
    private var configResult: ConfigResult? = null

    private val parsingRepository = PackageParsingRepository()

    private val barrageRepository = InstallBarrageRepository()

    val parsingExtParam: ParsingExtJumpParam
        /**
         * Non-null assertion: reading this before startParsing throws NullPointerException.
         */
        @JvmName("parsingExtParamValue") get() = extJumpParam!!

    fun getParsingExtParam(): ParsingExtJumpParam = parsingExtParam

    /** Stat parameters of this install, filled as parsing goes on. */
    val extParams: HashMap<String, String>
        @JvmName("extParamsValue") get() = statMap

    fun getExtParams(): HashMap<String, String> = statMap

    /** The successful parse of the APK, null before it or after a failure. */
    val parseResult: ApkParsingResult?
        @JvmName("parseResultValue") get() = apkParsingResult

    fun getParseResult(): ApkParsingResult? = apkParsingResult

    /** The server's guide answer, null when none was had (offline or not asked). */
    val guideResult: GuideResult?
        @JvmName("guideResultValue") get() = serverGuideResult

    fun getGuideResult(): GuideResult? = serverGuideResult

    /**
     * Stages and parses the APK, then posts the state: the checks' outcome after a valid parse,
     * [ParsingResult.ParsingLoading] (the exit dialog) when staging or parsing failed, and
     * [ParsingResult.ParsingIdle] (hand the install back) when the installer service failed.
     */
    suspend fun startParsing(intent: Intent, owner: LifecycleOwner, param: ParsingExtJumpParam) {
        this.intent = intent
        extJumpParam = param
        param.markStartTime()
        // Stats already kept for this install's track id are copied in before parsing, so the
        // repositories see them from the start.
        statMap.putAll(CdoStatManager.getCommonStatMapByTag(param.installTrackId))
        val action = parsingRepository.startParsing(intent, owner, statMap, param)
        AppLog.debug(TAG, "startParsing action=$action")
        when (action) {
            is InstallAction.ParsedAction -> {
                apkParsingResult = action.parsingResult
                // Built from the parsed app and risk info. From here on, intent no longer holds
                // the installer's intent.
                val guideIntent = GuideIntentHelper.build(action.parsingResult.apkInfo, action.parsingResult.apkRiskInfo, param)
                // The guide's own extras (file path, track id, caller) win over the installer's.
                guideIntent.replaceExtras(Bundle(intent.extras ?: Bundle()).apply { putAll(guideIntent.extras ?: Bundle()) })
                this.intent = guideIntent
                // The server's guide decision and the client experiments for this APK; offline
                // or failed, the checks run without them.
                val preload = runCatching {
                    PreloadGuideRepository().request(action.parsingResult.apkInfo, action.parsingResult.apkRiskInfo, param)
                }.onFailure { AppLog.warn(TAG, "guide preload failed: ${it.message}") }.getOrNull()
                // Reads the same three states as GuideResultHelper.buildGuideResult, but without a
                // default page. Any other state leaves the guide result null.
                serverGuideResult = when (val guideState = preload?.guideState) {
                    is HasGuide -> guideState.result
                    is CachedResultState -> guideState.result
                    is NoGuide -> guideState.guideResult
                    else -> null
                }
                configResult = preload?.configResult
                // Decides the page state from the parse, the guide result and the stat map.
                // isJumpBrowser tells it whether the request came through the browser channel.
                val result = barrageRepository.resolveInstallAction(
                    action.parsingResult, serverGuideResult, statMap, param, isJumpBrowser(param)
                )
                // Uses setValue, so startParsing must resume on the main thread; setValue from
                // another thread throws.
                state.value = result
            }
            is InstallAction.Show32BitAction -> state.value = ParsingResult.ParsingLoading
            is InstallAction.NoOpAction -> state.value = ParsingResult.ParsingIdle
        }
    }

    /**
     * The browser installs through its own dialog ("isShowDialog") and the AIDL service, so a
     * request whose channel is the browser goes back to it.
     */
    private fun isJumpBrowser(param: ParsingExtJumpParam): Boolean {
        // TextUtils.equals handles null, so a null channel never matches.
        return TextUtils.equals(param.channelPkg, BROWSER_PACKAGE)
    }

    /**
     * Title of the version dialogs: the app's label with a version, the parsed one unless
     * [versionName] is given, e.g. "Foo(1.2)".
     */
    fun buildTitle(versionName: String? = null): String {
        // The title is empty before a successful parse.
        val apkInfo = apkParsingResult?.apkInfo ?: return ""
        // For label Foo parsed at 1.2, buildTitle("2.0") gives "Foo(2.0)", while buildTitle("")
        // and buildTitle() give "Foo(1.2)".
        val version = versionName.takeUnless { it.isNullOrEmpty() } ?: apkInfo.versionName
        return "${apkInfo.appLabel}($version)"
    }

    /**
     * Leaves the guide and config results for the guide page under this install's id.
     */
    fun saveShareData() {
        // Nothing is cached before startParsing has set the params. Null results are passed on as
        // they are.
        val installTrackId = extJumpParam?.installTrackId ?: return
        ShareDataManager.cacheGuideResult(installTrackId, serverGuideResult)
        ShareDataManager.cacheConfigResult(installTrackId, configResult)
    }

    companion object {
        private const val TAG = "appdetail_parsing"
        private const val BROWSER_PACKAGE = "com.heytap.browser"
    }
}

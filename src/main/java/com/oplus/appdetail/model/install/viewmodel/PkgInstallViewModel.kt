/*
 * Drives the install result page: it starts an install or skips it, loads recommendation data, and
 * picks the card, jump entry and dialog the page shows, publishing each choice through LiveData.
 * parsingInstallParam is the entry point. It queues the dialog choice and the ready flag to run
 * once recommendation loading posts true, then either starts the install and waits for its
 * OperationResult or moves straight to the after-install state. installObserver routes install
 * results to success or failure handling; on success a launch intent is resolved, InstallCancelled
 * is set on the main thread and a jump card is chosen. extMap, cardList, selfUpdateInfo and
 * resultDialogType are filled from the recommendation response and read by the later card and
 * dialog choices, so those choices depend on recommendations having arrived.
 */
package com.oplus.appdetail.model.install.viewmodel

import android.content.Intent
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.AppLog
import app.detail.util.ActivityUtils
import app.detail.util.BrandUtils
import app.detail.util.MarketAppHelper
import app.detail.util.PreferenceHelper2
import app.detail.util.PelleNixHelper
import app.dorreria.DorreRiaSwitchHelper
import app.installer.InstallFailure
import app.installer.InstallResult
import app.installer.OperationResult
import app.safeguard.SafeguardSwitchManager
import app.stat.CdoStatManager
import app.stat.PageEventStat
import app.stat.InstallStatParams as StatExtUtil
import card.info.CardPageInfo
import ad.AdHelper
import json.JsonUtils
import com.heytap.cdo.card.domain.dto.CardDto
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.heytap.cdo.card.domain.dto.installer.ResultPageInfo
import com.heytap.cdo.card.domain.dto.installer.SelfUpdateInfoDto
import com.heytap.cdo.security.domain.SpringFestivalSpecialCardDto
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.external.CardItem
import com.oplus.appdetail.model.external.DefaultJumpTarget
import com.oplus.appdetail.model.external.EmptyExtStatus
import com.oplus.appdetail.model.external.HolidayCardItem
import com.oplus.appdetail.model.external.IndexedJumpTarget
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.external.NoneCardItem
import com.oplus.appdetail.model.external.NoneExtStatus
import com.oplus.appdetail.model.external.PayProtectionControl
import com.oplus.appdetail.model.external.TrashCleanItem
import com.oplus.appdetail.model.external.TrashCleanUtil
import com.oplus.appdetail.model.finish.ExtJumpParam2
import com.oplus.appdetail.model.finish.JumpLaunchState
import com.oplus.appdetail.model.finish.manager.RecommendManager
import com.oplus.appdetail.model.guide.repository.netrequest.GuideResultCache
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.install.util.PhoneManagerDeepDetectHelper
import com.oplus.appdetail.model.install.util.PhoneManagerShortcutCardHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogType
import com.oplus.appdetail.model.install.util.ServerHolidayCardHelper
import com.oplus.appdetail.modelv2.guide.helper.GuideRiskHelper
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import config.AppDetailConfig
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import featureflag.FeatureFlags
import card.CardUtils

/**
 * Built around the launch state of one install session; its trackId and installTrackId key the
 * stats, the shared risk and guide data and the install observation.
 */
class PkgInstallViewModel(val installParamHelper: JumpLaunchState) : ViewModel() {
    /**
     * Holds InstallSuccess while the install runs, InstallFailed on any error, and
     * InstallCancelled after a successful install or when no install is started; fetchCard and
     * handleAppJumpCard both branch on this value.
     */
    val installStateLive: MutableLiveData<InstallState> = MutableLiveData()
    val cardLive: MutableLiveData<CardDto> = MutableLiveData()
    val actionableLive: MutableLiveData<Boolean> = MutableLiveData()
    val recommendLoadedLive: MutableLiveData<Boolean> = MutableLiveData()
    val simpleMktLive: MutableLiveData<Boolean> = MutableLiveData()
    val dialogTypeLive: MutableLiveData<ResultPageDialogType> = MutableLiveData()
    var selfUpdateInfo: SelfUpdateInfoDto? = null
        private set

    //结果页弹窗展示类型
    private var resultDialogType: ResultPageDialogType = ResultPageDialogType.DEFAULT

    //附加数据
    private var extMap: Map<String, Any>? = null

    /**
     * The page id here is the same "1009" that fillStatParams writes into the common stat map for
     * trackId.
     */
    val statHelper: CardPageInfo =
        CardPageInfo(
            "1009",
            installParamHelper.installTrackId,
            "",
            installParamHelper.trackId
        )
    val jumpCardLive: MutableLiveData<CardItem> = MutableLiveData()
    val phoneManagerCardLive: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Filled by parsingInstallParam and drained by statusObserver on the main thread once
     * recommendLoadedLive turns true; a task added after that point does not run until another
     * true is posted.
     */
    val pendingTasks: ConcurrentLinkedQueue<() -> Unit> = ConcurrentLinkedQueue<() -> Unit>()

    /**
     * Written from IO coroutines by fetchGuideResult and read from the main thread by
     * buildGuideIntent, so the write has to be visible across threads.
     */
    @Volatile
    var guideResult: GuideResult? = null
    /**
     * Read once at construction from ShareDataManager by trackId; both risk flags below are
     * derived from this list, and a risk that appears later is not seen.
     */
    private val riskList: List<BaseRisk?>? =
        ShareDataManager.getApkRisks(installParamHelper.trackId)
    /**
     * Set only by the last queued pending task, so isReady becomes true only after the dialog type
     * has been chosen.
     */
    private var readyFlag: Boolean = false
    private var statusObserver: Observer<Boolean>? = null
    private var cardList: List<CardDto?>? = null
    /**
     * Observed with the activity's lifecycle for this installTrackId; a service failure and a
     * failed result both end up in InstallFailed, and any other result type is only logged.
     */
    private val installObserver: Observer<OperationResult> = Observer<OperationResult> { result ->
        if (result is InstallFailure) {
            val throwable = result.throwable
            AppLog.debug("appdetail_install", "installServiceError: " + throwable?.message)
            handleInstallError()
        } else if (result is InstallResult) {
            handleInstallResult(result)
        } else {
            AppLog.debug("appdetail_install", "skip unconcerned change: " + result)
        }
    }


    /**
     * Returns the first recommended card with code 40085, or null when there is no such card or it
     * is not a LinkedTitleCardDto.
     */
    private fun findTrashCleanCard(): LinkedTitleCardDto? {
        return cardList?.find { it?.code == 40085 } as? LinkedTitleCardDto
    }

    /**
     * Searches the filtered cardList, so on a fold device or tablet this is the only code kept by
     * handleRecommendResponse.
     */
    fun findUpgradeCard(): CardDto? {
        return cardList?.find { it?.code == 40031 }
    }

    /**
     * Runs only when recommendations are loaded and the state is InstallCancelled; both values are
     * set on the main thread, and this method is called on the main thread, so it sees them in
     * order. When the guard fails it simply returns without queuing itself.
     */
    private suspend fun handleAppJumpCard() {
        if (recommendLoadedLive.value != true || installStateLive.value !is InstallCancelled) {
            return
        }
        // Stays -1 unless the app is put under control, and handleCommonJumpCard treats any value
        // of 0 or more as controlled.
        var retCode = -1
        if (appShouldControl()) {
            retCode = AppSecurityControl.makeRiskAppControlled(
                AppUtil.getAppContext(),
                installParamHelper.pkgName,
                installParamHelper.extParam.mPackagePath
            )
            AppLog.debug("appdetail_install", "makeRiskAppControlled retCode = " + retCode)
        }

        // Posted even when it is DEFAULT, so the page always gets a dialog decision before the
        // card decisions below.
        dialogTypeLive.postValue(resultDialogType)
        //有弹窗时不处理回流卡片
        val bindCallbackEnable = resultDialogType !== ResultPageDialogType.DEFAULT

        // The same "dialog shown" flag also suppresses the deep-detect card, so a dialog and a
        // return card never appear together.
        handleCommonJumpCard(retCode, bindCallbackEnable)
        handlePhoneManagerDeepDetectCard(resultDialogType !== ResultPageDialogType.DEFAULT)
        AppLog.debug(
            "appdetail_install",
            "handleAppJumpCard post finishDialog dialogType = " + resultDialogType
        )
    }



    /**
     * Picks at most one jump card, first match wins: holiday card, then the high-risk cases, then
     * the controlled app, then the default market jump, then the shortcut, then trash clean. When
     * nothing matches, no value is posted and the previous jumpCardLive value stays.
     */
    private suspend fun handleCommonJumpCard(retCode: Int, bindCallbackEnable: Boolean) {
        AppLog.debug("appdetail_install", "handleCommonJumpCard showDialog=" + bindCallbackEnable)
        // Nothing is posted when a result dialog will show or when the channel package is
        // whitelisted.
        if (!bindCallbackEnable && !ChannelWhiteListHelper.getChannelStatus(installParamHelper.extParam.channelPkg)
        ) {
            //先判断是否显示春节回流卡片
            val holidayCardDto: SpringFestivalSpecialCardDto? = ServerHolidayCardHelper.getSpringFestivalCard(extMap)
            AppLog.debug("appdetail_install", "holidayCardDto= " + holidayCardDto)
            if (holidayCardDto != null) {
                jumpCardLive.postValue(HolidayCardItem(holidayCardDto))
            } else {
                val hasHighRisk: Boolean = isHighRiskForUI
                //应用市场是否安装
                val marketAppIsInstalled: Boolean = MarketAppHelper.isMarketInstalled(AppUtil.getAppContext())
                // A high-risk app for which the pay-protection card applies gets NoneExtStatus,
                // ahead of every case below, including a controlled app.
                if (hasHighRisk && PayProtectionControl.shouldShowPayCard()) {
                    jumpCardLive.postValue(NoneExtStatus)
                } else {
                    val addPhoneManagerShortcutAble: Boolean = PhoneManagerShortcutCardHelper.shouldShowShortcutCard(extMap)
                    AppLog.debug("appdetail_install",
                        "handleCommonJumpCard addPhoneManagerShortcutAble=" + addPhoneManagerShortcutAble + ", isHighRiskForUI=" + hasHighRisk)
                    // With high risk, the shortcut card wins over the controlled-app and
                    // market-jump cases; without high risk, it is only reached after those cases
                    // fail.
                    if (hasHighRisk && addPhoneManagerShortcutAble) {
                        jumpCardLive.postValue(EmptyExtStatus)
                    } else if (retCode >= 0) {
                        jumpCardLive.postValue(NoneCardItem)
                    } else if (!DorreRiaSwitchHelper.isSwitchOn() && DorreRiaSwitchHelper.canShowCard(extMap) && marketAppIsInstalled && !ActivityUtils.isRestricted(
                            AppUtil.getAppContext())
                    ) {
                        jumpCardLive.postValue(
                            DefaultJumpTarget
                        )
                    } else if (addPhoneManagerShortcutAble) {
                        jumpCardLive.postValue(EmptyExtStatus)
                    } else {
                        // The trash-clean card needs both the recommended card and an installed
                        // market app; the support check alone is not enough.
                        val trashCleanDto: LinkedTitleCardDto? =
                            findTrashCleanCard()
                        AppLog.debug("appdetail_install", "TrashCleanDto: " + trashCleanDto)
                        if (trashCleanDto != null && TrashCleanUtil.isTrashCleanSupported() && marketAppIsInstalled) {
                            jumpCardLive.postValue(TrashCleanItem(trashCleanDto))
                        } else {
                            AppLog.debug("appdetail_install", "handleCommonJumpCard 不满足卡片显示")
                        }
                    }
                }
            }
        }
    }


    /**
     * The install time is recorded for both outcomes. Page status becomes "2" on success and "3"
     * on failure before anything is reported, so the reported stat map carries the new status.
     */
    private fun handleInstallResult(result: InstallResult) {
        AppLog.warn(
            "appdetail_install",
            "time cost: " + result.timeCost
        )
        statHelper.pageParam.put("install_time", result.timeCost.toString())
        if (result.isSuccess) {
            ApproveInstallManager.saveInstallPkg(result.installedPkg)
            statHelper.pageStatus = "2"
            handleInstalledAction(result)
        } else {
            statHelper.pageStatus = "3"
            PageEventStat.reportInstallError(
                statHelper.toStatMap() as HashMap<String, String?>, result.resultCode,
                result.extraMsg
            )
            installStateLive.postValue(
                InstallFailed(
                    result.resultCode,
                    result.extraMsg
                )
            )
            // A failed install never shows the simple market jump, whatever
            // handleRecommendResponse posts before or after this.
            simpleMktLive.postValue(false)
        }
        // Guide data is fetched only after a success, and handleInstallResultJob waits for that
        // fetch because both run in the same coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            if (result.isSuccess) {
                fetchGuideResult()
                handleInstallResultJob(result)
            }
        }
    }

    private fun handleInstallError() {
        // Int.MIN_VALUE is used as the error code when the service produced no InstallResult, with
        // the fixed message "service error".
        val installFailed = InstallFailed(Int.MIN_VALUE)
        PageEventStat.reportInstallError(
            statHelper.toStatMap() as HashMap<String, String?>, installFailed.errorCode,
            "service error"
        )
        installStateLive.postValue(installFailed)
        simpleMktLive.postValue(false)
    }

    /**
     * Runs off the main thread for stats and intent resolution, then switches to Main. There the
     * state is set with setValue, not postValue, so handleAppJumpCard's guard sees
     * InstallCancelled at once.
     */
    private fun handleInstalledAction(result: InstallResult) {
        viewModelScope.launch(Dispatchers.IO) {
            // is_hit_ecm is "0" only when the current guideResult marks the app as ECM white; a
            // missing guideResult or config gives "1".
            if (FeatureFlags.isEcmEnabled) {
                statHelper.pageParam.put(
                    "is_hit_ecm",
                    if (guideResult?.getGuideConfig()?.isEcmWhite == true) "0" else "1"
                )
            }
            PageEventStat.reportInstallFinished(statHelper.toStatMap())

            // When a merge patch fingerprint and the installed package name are both present, the
            // launch intent is resolved for that installed package; otherwise it falls back to the
            // default resolution.
            if (!TextUtils.isEmpty(result.mergePatchFP) && !TextUtils.isEmpty(result.installedPkg)) {
                installParamHelper.resolveLaunchIntentForPkg(
                    AppUtil.getAppContext(),
                    result.installedPkg
                )
            } else {
                installParamHelper.resolveLaunchIntent(AppUtil.getAppContext())
            }

            withContext(Dispatchers.Main) {
                installStateLive.value = InstallCancelled
                handleAppJumpCard()
            }
        }
    }

    //明确中危时才展示,服务端配置展示的条件,是否已经展示结果页弹窗
    private fun handlePhoneManagerDeepDetectCard(showDialog: Boolean) {
        // The card needs all four conditions: the server allows it, the mid risk flag is set, no
        // result dialog is shown, and the channel is not whitelisted. In every case true or false
        // is posted, so the observer always gets a definite answer.
        val canShowByServer: Boolean = PhoneManagerDeepDetectHelper.canShowPhoneManagerDeepDetectCard(extMap)
        val midRisk: Boolean = isMidRiskForUI

        AppLog.debug(
            "appdetail_install",
            "handlePhoneManagerDeepDetectCard: showDialog=" + showDialog + ", isMidRiskForUI=" + midRisk + ", canShowByServer=" + canShowByServer
        )
        if (canShowByServer && midRisk && !showDialog && !ChannelWhiteListHelper.getChannelStatus(installParamHelper.extParam.channelPkg)) {
            AppLog.debug("appdetail_install", "handlePhoneManagerDeepDetectCard: show card")
            phoneManagerCardLive.postValue(true)
        } else {
            phoneManagerCardLive.postValue(false)
        }
    }

    /**
     * This is the last fallback of the dialog chain. A DEFAULT answer leaves resultDialogType as
     * it was, which starts as DEFAULT.
     */
    private fun handleUpgradeDialog() {
        AppLog.info("appdetail_install", "handleUpgradeDialog: selfUpdateInfo = $selfUpdateInfo")
        val upgradeDialogType: ResultPageDialogType =
            ResultPageDialogHelper.getUpgradeDialogType(selfUpdateInfo)
        if (upgradeDialogType !== ResultPageDialogType.DEFAULT) {
            this.resultDialogType = upgradeDialogType
        }
    }

    // 高危应用已安装超级守护弹窗
    private fun handleSuperGuardUpgradeDialog() {
        // Reads the ResultPageInfo JSON that handleRecommendResponse cached under the same key; an
        // empty string is passed on to fromJson when nothing has been cached.
        val resultPageInfo: ResultPageInfo? = JsonUtils.fromJson(
            PreferenceHelper2.getString(
                AppUtil.getAppContext(),
                "appdetail_key_super_guard_dialog_dto",
                ""
            ),
            ResultPageInfo::class.java
        )
        val superGuardDialogType: ResultPageDialogType =
            ResultPageDialogHelper.getSuperGuardDialogType(resultPageInfo)
        // When the super guard dialog's own conditions are not met, the choice falls through to
        // the upgrade dialog.
        if (superGuardDialogType !== ResultPageDialogType.DEFAULT) {
            this.resultDialogType = superGuardDialogType
        } else {
            AppLog.info("appdetail_install", "超级守护引导弹窗频控条件不满足,显示更新弹窗 showUpgradeDialog")
            handleUpgradeDialog()
        }
    }


    /**
     * 弹窗二：超级安全守护-高危风险弹窗
     * 弹窗展示条件如下：
     * 未打开超级守护开关
     * 非折叠屏设备或平板
     * 当前针对这个安装事件的安全评估为：高危
     * 同一天高危弹窗不超过3次
     */
    private fun handleSuperGuardHighRiskDialog() {
        // On a fold device or tablet, or when the switch status is 3, no risk dialog is chosen and
        // only the upgrade dialog is considered.
        val done = BrandUtils.isFoldDeviceOrTablet()
        if (done || SafeguardSwitchManager.loadSwitchStatus() == 3) {
            AppLog.warn(
                "appdetail_install",
                "condition not match do not show super high risk guard dialog!  isFoldDeviceOrTablet=" + BrandUtils.isFoldDeviceOrTablet() + " ,superGuardIsOpen=" + (SafeguardSwitchManager.loadSwitchStatus() == 3)
            )
            AppLog.info("appdetail_install", "高危风险超级守护引导弹窗开启条件不满足,显示更新弹窗 showUpgradeDialog")
            handleUpgradeDialog()
            return
        }
        // The guide result is looked up by AppDetailConfig.extJumpTag, not by this view model's
        // trackId, and stays null when the tag is empty.
        val guideResult: GuideResult? = AppDetailConfig.extJumpTag.takeIf { it.isNotEmpty() }?.let { key ->
            ShareDataManager.getGuideResult(key)
        }
        // riskType is "true" only when isDangerApp is true; a null result, config or flag gives
        // "false" or "", which leads to the super guard upgrade branch.
        val riskType = guideResult?.guideConfig?.isDangerApp?.toString() ?: ""
        // A whitelisted channel skips both the risk dialog and the super guard dialog.
        if (ChannelWhiteListHelper.getChannelStatus(installParamHelper.extParam.channelPkg)) {
            handleUpgradeDialog()
        } else if ("true" == riskType) {
            val resultDialogType: ResultPageDialogType
            //同一天高危弹窗不超过3次
            val currentDay: Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            // Day and count live in preferences. Example: the stored day is 45 and today is 45; a
            // count of 2 picks the risk dialog, while a count of 3 falls back to the super guard
            // upgrade dialog.
            val lastShowDayFlag: Int = PreferenceHelper2.getInt(
                AppUtil.getAppContext(),
                "appdetail_key_super_guard_high_risk_dialog_show_day",
                0
            )
            val showTimes: Int = PreferenceHelper2.getInt(
                AppUtil.getAppContext(),
                "appdetail_key_super_guard_high_risk_dialog_show_times",
                0
            )
            // Only the day of the year is compared, so a new day is detected when the stored value
            // differs from today's.
            if (currentDay == lastShowDayFlag) {
                if (showTimes < 3) {
                    resultDialogType =
                        ResultPageDialogType.ENHANCE_OR_SUPER_GUARD_RISK_DIALOG
                } else {
                    handleSuperGuardUpgradeDialog()
                    return
                }
            } else {
                // On a new day the stored day is moved to today and the count is reset to 0 before
                // the risk dialog is chosen.
                PreferenceHelper2.putInt(
                    AppUtil.getAppContext(),
                    "appdetail_key_super_guard_high_risk_dialog_show_day",
                    currentDay
                )
                PreferenceHelper2.putInt(
                    AppUtil.getAppContext(),
                    "appdetail_key_super_guard_high_risk_dialog_show_times",
                    0
                )
                resultDialogType =
                    ResultPageDialogType.ENHANCE_OR_SUPER_GUARD_RISK_DIALOG
            }
            this.resultDialogType = resultDialogType
        } else {
            handleSuperGuardUpgradeDialog()
        }
    }

    /**
     * Merges the ext jump parameters into the page stats, then registers page_id in the common
     * stat map for trackId. server_exp is read back from that map only after the update.
     */
    private fun fillStatParams() {
        statHelper.pageParam
            .putAll(StatExtUtil.buildExtJumpParams(installParamHelper))
        val param: MutableMap<String, String> = HashMap<String, String>()
        param["page_id"] = "1009"
        CdoStatManager.updateCommonStatMapByTag(installParamHelper.trackId, param)
        statHelper.pageParam.put(
            "server_exp",
            CdoStatManager.getCommonStatValue(installParamHelper.trackId, "server_exp")
        )
    }

    /**
     * Despite the name, this is true when GuideRiskHelper.hasSevereRisk finds such a risk in
     * riskList; it gates the deep-detect card.
     */
    private val isMidRiskForUI: Boolean
        get() = GuideRiskHelper.hasSevereRisk(riskList)
    /**
     * Gates the pay-card, shortcut and app-control decisions.
     */
    private val isHighRiskForUI: Boolean
        get() = GuideRiskHelper.hasHighRisk(riskList)

    /**
     * Becomes true only after the queued pending tasks have run, that is after recommendations
     * have loaded and the dialog type is set.
     */
    val isReady: Boolean
        get() = readyFlag

    /** The installed app is a game (game host's package type), known before the recommendations are handled. */
    var isGameType: Boolean = false
        private set

    private suspend fun loadRecommendCards(extParam: ExtJumpParam2): ViewLayerWrapDto? {
        return RecommendManager.getInstance().getRecommend(extParam)
    }

    /**
     * Loads recommendations and then queries the game type in the same IO block. isGameType is
     * therefore assigned before handleRecommendResponse posts recommendLoadedLive, and readers
     * woken by that post see it.
     */
    private fun loadRecommendAndQueryApp(extParam: ExtJumpParam2) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val recommend = loadRecommendCards(extParam)
                // Adds up to one second to the time before recommendLoadedLive is posted, because
                // the response is handled only after this query returns.
                val isGameApp = queryAppIsGameType(installParamHelper.pkgName)
                isGameType = isGameApp
                handleRecommendResponse(recommend)
                statHelper.pageParam.put("app_type", if (isGameApp) "1" else "0")
            }
        }
    }

    /**
     * 异步方式查询应用的应用类型，超时后，返回false
     */
    private suspend fun queryAppIsGameType(pkgName: String): Boolean {
        // Returns false when the query takes longer than 1000 ms; only a null from the timeout
        // reaches the fallback and its log line.
        return withTimeoutOrNull(1000L) {
            NearMeAppManager.isGameApp(pkgName, false)
        } ?: false.also {
            AppLog.debug("appdetail_install", "queryAppIsGameType timeout return false")
        }
    }

    /**
     * Runs on an IO thread. A null response leaves extMap and selfUpdateInfo unchanged but sets
     * cardList to null, and recommendLoadedLive is still posted true, so pending tasks run even
     * when the request returned nothing.
     */
    private fun handleRecommendResponse(response: ViewLayerWrapDto?) {
        AppLog.debug("appdetail_install", "view model RecommendResponse " + response)
        if (response != null) {
            statHelper.pageParam.put("page_key", response.getPageKey().toString())
            statHelper.addStats(response.getStat(), true)
        }

        // The result page info is cached as JSON even when it is null, which replaces any earlier
        // cached dialog data read by handleSuperGuardUpgradeDialog.
        if (response != null) {
            val extGetter: ResultPageInfo? =
                response.getInstallerInfoDto()?.getResultPageInfo()
            extMap = extGetter?.getExt()
            AppLog.warn("appdetail_install", "recommendResponse dto.ext = :$extMap")
            DorreRiaSwitchHelper.appendWelfareDisplay(installParamHelper.trackId, extMap)
            // 缓存超级守护引导弹窗的DTO
            PreferenceHelper2.putString(
                AppUtil.getAppContext(),
                "appdetail_key_super_guard_dialog_dto",
                JsonUtils.toJson(extGetter, ResultPageInfo::class.java)
            )
            selfUpdateInfo = response.getInstallerInfoDto()?.getSelfUpdateInfoDto()
        }

        // Fold devices and tablets keep only code 40031 cards; other devices keep every card
        // except codes 40067 and 40065.
        cardList = if (BrandUtils.isFoldDeviceOrTablet()) {
            response?.cards?.filter { it.code == 40031 }
        } else {
            response?.cards?.filter { it.code != 40067 && it.code != 40065 }
        }

        recommendLoadedLive.postValue(true)
        // The simple market jump is offered only when filtered cards exist, the install has not
        // failed and the channel is not whitelisted.
        if (CardUtils.isEmpty(cardList) || installStateLive.value is InstallFailed) {
            simpleMktLive.postValue(false)
        } else {
            val showSimpleMktJump: Boolean =
                !ChannelWhiteListHelper.getChannelStatus(installParamHelper.extParam.channelPkg)
            simpleMktLive.postValue(showSimpleMktJump)
            AppLog.warn("appdetail_install", "NoRecommendCard showSimpleMktJump!")
        }
        AppLog.debug("appdetail_install", "RecommendCardSize " + cardList?.size)
    }

    /**
     * Maps InstallSuccess to "installing" and InstallCancelled to "install_after"; InstallFailed
     * and other states post nothing. If cardList is still empty when the state changes, no card is
     * posted for that state.
     */
    private fun fetchCard(pageStatus: InstallState) {
        val requiredStatus: String
        if (!cardList.isNullOrEmpty() && !ChannelWhiteListHelper.getChannelStatus(installParamHelper.extParam.channelPkg)) {
            if (pageStatus == InstallSuccess) {
                requiredStatus = "installing"
            } else if (pageStatus == InstallCancelled) {
                requiredStatus = "install_after"
            } else {
                return
            }
            // A null card from CardUtils.getCard is still posted, so the observer receives null
            // when no card matches the required status.
            val card: CardDto? = CardUtils.getCard(cardList, requiredStatus)
            if (card == null) {
                AppLog.warn(
                    "appdetail_install",
                    "fetchCard pageStatus: " + pageStatus + ", getCard null"
                )
            }
            AppLog.debug("appdetail_install", "fetchCard pageStatus: " + pageStatus + ", getCard: " + card)
            cardLive.postValue(card)
        }
    }

    /**
     * Control needs all three: a positive safetyControl value, support on the device, and a
     * high-risk flag.
     */
    private suspend fun appShouldControl(): Boolean {
        val guideResult: GuideResult? = ShareDataManager.getGuideResult(installParamHelper.trackId)
        // A missing guide result or a non-numeric value counts as 1. For example "0" disables
        // control, while null or "abc" enables it.
        val riskValue: Int = guideResult?.safetyControl?.toIntOrNull() ?: 1
        val safetyControl: Boolean = riskValue > 0
        val support = withContext(Dispatchers.IO) {
            (AppSecurityControl.isAppControlSupported())
        }

        return safetyControl && support && isHighRiskForUI
    }

    /**
     * The result is looked up by installTrackId, while appShouldControl looks up ShareDataManager
     * by trackId.
     */
    private suspend fun fetchGuideResult() {
        withContext(Dispatchers.IO) {
            guideResult = GuideResultCache.getGuideResult(installParamHelper.installTrackId)
        }
    }

    /**
     * Returns null unless the guide result has both content and config, the app counts as online,
     * an action parameter exists, and a type-7 guide is not already satisfied.
     */
    fun buildGuideIntent(): Intent? {
        val localGuideResult = guideResult ?: return null
        if (localGuideResult.guideContent == null || localGuideResult.guideConfig == null) return null

        // Only page types 2 and 106 check appOnline, which must equal "1"; every other type counts
        // as online. Example: type 106 with appOnline "0" returns null.
        val isOnline = if (localGuideResult.guideConfig?.guidePageType == 2
            || localGuideResult.guideConfig?.guidePageType == 106
        ) {
            TextUtils.equals(localGuideResult.guideContent?.appOnline, "1")
        } else {
            true
        }
        val hasActionParam = !TextUtils.isEmpty(localGuideResult.guideContent!!.actionParam)

        val isGuideSatisfied =
            (localGuideResult.guideConfig?.guidePageType == 7
                    && PelleNixHelper.isGuideSatisfied(AppUtil.getAppContext(),
                localGuideResult.guideContent,
                localGuideResult.guideConfig))

        // The intent targets the market package, with a URI built from the action parameter, the
        // ad info from the guide content and an install key from the page type (0 when missing),
        // the package name and the install type.
        if (isOnline && hasActionParam && !isGuideSatisfied) {
            return (Intent()).apply {
                setPackage(MarketAppHelper.getMarketPackage())
                setData(
                    AdHelper.getMarketUri(
                        localGuideResult.guideContent!!.actionParam,
                        AdHelper.fromGuideContent(localGuideResult.guideContent),
                        InstallStatKeyBuilder.buildInstallKey(
                            IndexedJumpTarget(localGuideResult.guideConfig?.guidePageType ?: 0),
                            installParamHelper.pkgName,
                            installParamHelper.trackParam.installType
                        )
                    )
                )
            }
        }
        return null
    }

    /**
     * Call once per activity. Each call adds another forever observer and two more pending tasks,
     * and it starts a new recommendation load.
     */
    fun parsingInstallParam(
        activity: ComponentActivity,
    ) {
        // viewModelScope runs on the main dispatcher, so setValue and the handleAppJumpCard guard
        // below run on the main thread.
        viewModelScope.launch {
            fillStatParams()
            val pendingTasks = pendingTasks

            // 推荐数据加载完成后执行等待中的任务
            statusObserver = Observer { loaded ->
                if (loaded == true) {
                    while (true) {
                        val task = pendingTasks.poll() ?: break
                        task()
                    }
                }
            }
            // The forever observer is registered and the tasks are queued before
            // loadRecommendAndQueryApp starts, so the loaded signal cannot arrive before they are
            // in place.
            statusObserver?.let { recommendLoadedLive.observeForever(it) }
            // The order matters: the dialog type is chosen first, and only then is the ready flag
            // set.
            pendingTasks.add { handleSuperGuardHighRiskDialog() }
            pendingTasks.add { readyFlag = true }

            // Bound to the activity's lifecycle, so card fetching stops when the activity is
            // destroyed while the view model may live on.
            installStateLive.observe(activity) { state -> fetchCard(state) }

            val canJumpDirectly = installParamHelper.canJumpDirectly()
            actionableLive.postValue(canJumpDirectly)
            loadRecommendAndQueryApp(installParamHelper.extParam)

            // With an install track id, the install is started and observed. Without one, the page
            // goes straight to the after-install state with page status "2".
            if (installParamHelper.hasInstallTrackIdValue()) {
                installStateLive.postValue(InstallSuccess)
                statHelper.pageStatus = "1"
                PageEventStat.reportInstallStarted(statHelper.toStatMap())
                PageEventStat.reportStoreModeEvent(statHelper.toStatMap())
                AppInstallManager.observeInstallState(
                    installParamHelper.installTrackId, activity, installObserver
                )
                AppInstallManager.installApp(
                    installParamHelper.installTrackId,
                    installParamHelper.pkgName.orEmpty()
                )
                // When the package being installed is this app itself, the activity finishes
                // immediately after the install is requested.
                if (installParamHelper.pkgName == activity.packageName) {
                    activity.finish()
                }
                fetchGuideResult()
            } else {
                statHelper.pageStatus = "2"
                installParamHelper.resolveLaunchIntent(activity)
                // setValue makes InstallCancelled visible to the guard in handleAppJumpCard at
                // once. If recommendations have not loaded yet, the guard returns early.
                installStateLive.value = InstallCancelled
                handleAppJumpCard()
            }
        }
    }

    /**
     * observeForever is not tied to any lifecycle, so the observer must be removed here, or
     * recommendLoadedLive would keep holding it and its pending task queue.
     */
    override fun onCleared() {
        super.onCleared()
        statusObserver?.let {
            recommendLoadedLive.removeObserver(it)
            statusObserver = null
        }
        AppLog.debug("appdetail_install", "PkgInstallViewModel onCleared")
    }

    companion object {
    }
}

/*
 * Drives an uninstall page: it reports stat events, starts and observes the uninstall task through
 * AppInstallManager, and exposes LiveData for the page to observe. loadUninstallData posts
 * UninstallStarted and queues the task and the retain-message query. handleRetainResult sets the
 * dialog texts and may start loadRecommend. startUninstall moves to UninstallCancel and records
 * the start time, and handleUninstallResult reports the outcome and posts UninstallDone or
 * UninstallFailed. The recommend response and the uninstall result can arrive in either order, so
 * both paths post cards from the shared viewLayerWrapDto for the state known at that moment.
 */
package com.oplus.appdetail.model.uninstall.viewmodel

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.AppLog
import app.detail.util.BrandUtils
import app.installer.ActionResult
import app.installer.RetainResult
import app.installer.UninstallResult
import app.stat.CdoStatManager
import app.stat.PageEventReporter
import app.stat.InstallStatParams.buildExtParams
import app.uninstall.state.AppRetainInfo
import app.uninstall.state.PageRequestError
import app.uninstall.state.PageResponse
import app.uninstall.state.UninstallCancel
import app.uninstall.state.UninstallDone
import app.uninstall.state.UninstallExtJumpParam
import app.uninstall.state.UninstallFailed
import app.uninstall.state.UninstallStarted
import app.uninstall.state.UninstallState
import card.info.CardPageInfo
import com.heytap.cdo.card.domain.dto.CardDto
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.external.TrashCleanUtil
import com.oplus.appdetail.model.guide.repository.netrequest.NetWorkRepository
import com.oplus.appdetail.model.uninstall.UninstallRecommendRepository
import card.CardUtils
import card.ViewLayerConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import whitelist.SystemAppWhitelist

/**
 * extJumpParam supplies the package, app name, app flags and the tag that keys every
 * AppInstallManager call and the common stat map.
 */
class UninstallViewModel(val extJumpParam: UninstallExtJumpParam) : ViewModel() {
    val pageInfo: CardPageInfo
    val pageState = MutableLiveData<UninstallState>()

    private val recommendEnabled = MutableLiveData<Boolean>()
    val closeEnabled = MutableLiveData<Boolean>()
    val cardData = MutableLiveData<CardDto?>()
    val retainInfo = MutableLiveData<AppRetainInfo>()
    val uninstallEnabled = MutableLiveData<Boolean>()
    val finishFlag = MutableLiveData<Boolean>()

    val trashCleanCard = MutableLiveData<LinkedTitleCardDto?>()

    /**
     * Stays null until a PageResponse arrives; until then postCardForState and postTrashCleanCard
     * return without posting.
     */
    private var viewLayerWrapDto: ViewLayerWrapDto? = null

    /**
     * Set by startUninstall and subtracted in handleUninstallResult, e.g. a start of 1000 and a
     * result at 4500 give uninstall_time "3500".
     */
    private var uninstallStartTime = 0L

    init {
        // pageInfo is built once here; its pageParam and pageStatus are then changed in place by
        // every method that reports events.
        pageInfo = CardPageInfo(
            "1010",
            extJumpParam.getExtJumpTag(),
            "",
            extJumpParam.getExtJumpTag()
        )
    }

    /**
     * Collects the recommend flow on the IO dispatcher. Each PageResponse replaces
     * viewLayerWrapDto and adds its page key and stats to pageInfo. Any other emission only
     * enables closing.
     */
    private fun loadRecommend(pkg: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val repository = NetWorkRepository()
            repository.updateNetWorkState()
            UninstallRecommendRepository().loadDataFlow(pkg, repository.isNetworkAvailable()).collect { uiState ->
                when (uiState) {
                    is PageResponse -> {
                        AppLog.debug("appdetail_uninstall", "request data ViewLayerWrapDto ${uiState.viewLayerWrapDto}")
                        viewLayerWrapDto = ViewLayerConverter.convert(uiState.viewLayerWrapDto)
                        // Falls back to an empty string when either the converted layer or its
                        // pageKey is null.
                        pageInfo.pageParam["page_key"] = (viewLayerWrapDto?.pageKey ?: "").toString()
                        viewLayerWrapDto?.stat?.let {
                            pageInfo.addStats(it)
                        }
                        val cards = viewLayerWrapDto?.cards
                        // With no cards there is nothing to show, so closing is allowed at once.
                        if (!CardUtils.hasCards(cards)) {
                            updateCloseEnabled(true)
                        } else {
                            // Covers a response that arrives after the state was set. If pageState
                            // has no value yet, nothing is posted here.
                            pageState.value?.let {
                                postCardForState(it)
                                postTrashCleanCard(it)
                            }
                        }
                    }
                    else -> {
                        // Every non-PageResponse emission lands here. The logged code is null
                        // unless the emission is a PageRequestError.
                        updateCloseEnabled(true)
                        AppLog.debug("appdetail_uninstall", "request recommend error, code = ${(uiState as? PageRequestError)?.errorCode}")
                    }
                }
                repository.stopListening()
            }
        }
    }

    private fun postCardForState(state: UninstallState) {
        val cards = viewLayerWrapDto?.cards
        // The when below returns for UninstallFailed and any other state, so cardData keeps its
        // previous card in those states.
        if (cards.isNullOrEmpty()) return
        val cardCode = when (state) {
            is UninstallStarted -> {
                "uninstall_before"
            }
            is UninstallCancel -> {
                "uninstalling"
            }
            is UninstallDone -> {
                "uninstall_after"
            }
            else -> {
                null
            }
        } ?: return

        val card = CardUtils.getCard(viewLayerWrapDto?.cards, cardCode)
        AppLog.debug("appdetail_uninstall", "fetchCard pageStatus: $state, getCard: $card")
        // Whatever getCard returns is posted, including null, which the CardDto? type allows.
        cardData.postValue(card)
    }

    /**
     * Posts the trash-clean card at most once, and only after a successful uninstall on a device
     * where cleaning is supported. It is skipped while the LiveData already holds a card.
     */
    private fun postTrashCleanCard(state: UninstallState) {
        val trashCleanCard = viewLayerWrapDto?.cards?.firstOrNull {
            it.code == 40085
        } as? LinkedTitleCardDto
        AppLog.debug("appdetail_uninstall", "tryPostTrashCleanCard, $trashCleanCard")
        if (trashCleanCard == null) return

        if (state is UninstallDone && this.trashCleanCard.value == null && TrashCleanUtil.isTrashCleanSupported()) {
            this.trashCleanCard.postValue(trashCleanCard)
        }
    }

    private fun updateCloseEnabled(enabled: Boolean) {
        // Calls made before any state is set, or in UninstallFailed, are ignored.
        when (pageState.value) {
            is UninstallStarted,
            is UninstallCancel,
            is UninstallDone -> {
                closeEnabled.postValue(enabled)
            }
            else -> return
        }
    }

    fun handleRetainResult(retainResult: RetainResult) {
        // Recommendations are on only when the switch is exactly "1" and the brand check fails.
        val recommendSwitchEnabled = TextUtils.equals(retainResult.recommendSwitch, "1") and !BrandUtils.isSpecialBrand()
        recommendEnabled.postValue(recommendSwitchEnabled)
        // Close stays disabled while recommendations load. loadRecommend re-enables it when there
        // are no cards or the request fails.
        closeEnabled.postValue(!recommendSwitchEnabled)
        if (recommendSwitchEnabled) {
            loadRecommend(extJumpParam.getAppPkgName())
        }

        // The label is chosen in order: cloned app, then system app, then all-users uninstall,
        // then the default.
        val uninstallName =
            if (retainResult.isAppCloned) {
                AppUtil.getAppContext().getString(2131886617)
            } else if (extJumpParam.isSystemApp()) {
                AppUtil.getAppContext().getString(2131886749)
            } else if (extJumpParam.isUninstallAllUsers()) {
                AppUtil.getAppContext().getString(2131886740)
            } else {
                AppUtil.getAppContext().getString(2131886745)
            }

        // Server retain text wins when non-empty. Otherwise a system-app text is used, or, for
        // whitelisted packages, a text formatted with the app name. All other apps get an empty
        // string.
        val cloudPopupText = when {
            !TextUtils.isEmpty(retainResult.retainText) -> {
                retainResult.retainText
            }
            extJumpParam.isSystemApp() -> {
                AppUtil.getAppContext().getString(2131886751)
            }
            extJumpParam.getAppPkgName() in SystemAppWhitelist.whitelist() -> {
                AppUtil.getAppContext().getString(2131886746, extJumpParam.getAppName())
            }
            else -> ""
        }

        this.retainInfo.postValue(AppRetainInfo(uninstallName, cloudPopupText, retainResult.appTotalSize))
    }

    /**
     * Reports timing, then a success or failure event, then one event for both outcomes, all from
     * the same pageInfo map.
     */
    fun handleUninstallResult(result: UninstallResult) {
        AppLog.warn("appdetail_uninstall", "IAppInstallManager uninstall result: ${result.isSuccess}, error: ${result.throwable?.message}")
        pageInfo.pageParam["uninstall_time"] = (System.currentTimeMillis() - uninstallStartTime).toString()
        if (result.isSuccess) {
            pageInfo.pageStatus = "3"
            PageEventReporter.reportEvent230(pageInfo.toStatMap())
        } else {
            pageInfo.pageStatus = "4"
            // The error code stays in pageParam, so any later report from this pageInfo carries
            // it.
            pageInfo.pageParam["uninstall_err_code"] = result.resultCode.toString()
            PageEventReporter.reportEvent231(pageInfo.toStatMap())
        }
        PageEventReporter.reportEvent229(pageInfo.toStatMap())

        val uninstallState = if (result.isSuccess) {
            UninstallDone
        } else {
            UninstallFailed(result.resultCode)
        }
        pageState.postValue(uninstallState)
        // The new state is passed directly because postValue updates pageState.value only later on
        // the main thread.
        postCardForState(uninstallState)
        postTrashCleanCard(uninstallState)

    }

    fun loadUninstallData(intent: Intent, lifecycleOwner: LifecycleOwner, observer: Observer<ActionResult>) {
        // Merges the extra parameters into both the page stats and the common stat map before the
        // entry report, so that report includes them.
        viewModelScope.launch {
            val extParams = buildExtParams(extJumpParam)
            pageInfo.pageParam.putAll(extParams)
            CdoStatManager.updateCommonStatMapByTag(pageInfo.extJumpTag, extParams)

            // 上报进入页面
            pageInfo.pageStatus = "1"
            PageEventReporter.reportEvent1034(pageInfo.toStatMap())

            PageEventReporter.reportStoreMode(pageInfo.toStatMap())

            AppInstallManager.startUninstallTask(intent, extJumpParam.getExtJumpTag())
            AppInstallManager.observeUninstallState(extJumpParam.getExtJumpTag(), lifecycleOwner, observer)
            AppInstallManager.queryUninstallRetainMsg(extJumpParam.getExtJumpTag())
        }
        // Posted outside the coroutine, without waiting for the launched work.
        pageState.postValue(UninstallStarted)
    }

    /**
     * Status "2" marks the confirmed uninstall. UninstallCancel is the state this page shows while
     * the uninstall runs.
     */
    fun startUninstall(activity: Activity) {
        pageInfo.pageStatus = "2"
        PageEventReporter.reportEvent1042(pageInfo.toStatMap())
        PageEventReporter.reportEvent228(pageInfo.toStatMap())
        pageState.postValue(UninstallCancel)
        uninstallStartTime = System.currentTimeMillis()
        // uninstall
        AppInstallManager.uninstallApp(extJumpParam.getExtJumpTag(), extJumpParam.getAppPkgName())

        if (extJumpParam.getAppPkgName() == activity.packageName) { // 卸载本应用
            // When the app removes itself, the activity sets its result and closes at once rather
            // than waiting for an uninstall result.
            ActivityResultHelper.setNormalResult(activity)
            activity.finish()
        }
    }
}

/*
 * Drives the cancel-install result screen. After `init` wires the toolbar, buttons, header and a
 * deferred scroll-divider controller, the owner calls `hideButtons` while the cancel runs, then
 * calls `showRecommendLayer` or `showNoRecommend` once it ends. `showRecommendLayer` passes the
 * layer to the guide helper, which decides whether the second bottom button shows. It then shows
 * either a result dialog or a bottom function card, based on view-model state, and inflates the
 * first matching recommend card, whose DTO is kept for later clicks. Click handlers close the page
 * through `onBackPressed` and report stats built from the shared `statHelper` map.
 */
package com.oplus.appdetail.model.cancel

import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.binding.CancelInstallBinding
import app.common.util.AppLog
import app.detail.support.TextSizeHelper
import app.detail.util.ActivityUtils
import app.detail.util.FlexibleWindowUtils
import app.detail.util.MarketAppHelper
import app.detail.util.MenuItemClickListener
import app.detail.util.UiUtil
import app.scene.SceneConstants
import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.stat.page.PageStatReporter
import app.stat.report.ReportUtils
import ui.DebounceClickListener
import ad.AdHelper
import card.info.CardPageInfo
import com.heytap.cdo.card.domain.dto.CardDto
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.external.C1StatEntry
import com.oplus.appdetail.model.external.C3StatEntry
import com.oplus.appdetail.model.external.DefaultJumpTarget
import com.oplus.appdetail.model.external.EmptyExtStatus
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.external.TrashCleanItem
import com.oplus.appdetail.model.external.UnknownExtStatus
import com.oplus.appdetail.model.finish.InstallStatParams
import com.oplus.appdetail.model.finish.JumpLaunchState
import com.oplus.appdetail.model.finish.card.inflater.CardInflater
import com.oplus.appdetail.model.install.util.FunctionCardHelper
import com.oplus.appdetail.model.install.util.PhoneManagerDeepDetectHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogType
import com.oplus.appdetail.model.install.util.ScrollDividerController
import com.oplus.appdetail.model.setting.SettingsActivity

/**
 * Holds the activity, binding, jump parameters, view model and launch state for the activity's
 * lifetime. Every view it touches comes from the one binding.
 */
class CancelInstallUIHelper(private val activity: ComponentActivity, private val viewBinding : CancelInstallBinding, private val extJumpParam : CancelInstallExtParam, private val viewModel : CancelInstallViewModel, private val pageParamHelper: JumpLaunchState) {

    /**
     * Page stats keyed by page id "1012" and the install track id. Layer stats are added only when
     * a recommend card is picked, so stats reported earlier carry only these constructor fields.
     */
    val statHelper: CardPageInfo = CardPageInfo("1012", extJumpParam.installTrackId, "", extJumpParam.extJumpTag)
    /**
     * Lazy, so the function-card helper is built only when `showBottomCard` reaches a card branch.
     */
    private val commonCardHelper: FunctionCardHelper by lazy { FunctionCardHelper(pageParamHelper, activity) }
    /**
     * Shared with the guide helper, and its `installType` goes into every jump key built here.
     */
    private val finishParam = InstallStatParams(extJumpParam.extJumpTag)
    private val cardInflater: CardInflater
    private val guideHelper: CancelInstallGuideHelper
    /**
     * Set only when `pickRecommendCard` finds a card. While it is null, `jumpToCardTarget` does
     * nothing.
     */
    private var cardDto: CardDto? = null
    private var scrollDividerController: ScrollDividerController? = null
    /**
     * Non-null only while a one-shot layout listener is registered and has not yet fired or been
     * removed.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        private const val TAG = "CancelInstallUIHelper"
    }

    init {
        // The inflater renders into the recommend-card views and the finish button. It is added as
        // a lifecycle observer so it follows the activity's lifecycle events.
        cardInflater = CardInflater(viewBinding.layoutRecommendCard.actionLayout, viewBinding.layoutRecommendCard.frameLayout, viewBinding.layoutProcessOn, viewBinding.layoutRecommendCard.infoLayout, viewBinding.layoutRecommendCard.titleView, viewBinding.layoutRecommendCard.subtitleView, viewBinding.btnFinish, statHelper, true)
        activity.lifecycle.addObserver(cardInflater)
        guideHelper = CancelInstallGuideHelper(activity, extJumpParam, finishParam)
        // On destroy, any pending layout listener is removed, so the view tree no longer holds
        // this helper after the activity ends.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                removeLayoutListener()
                AppLog.debug(TAG, "CancelInstallUIHelper lifecycle onDestroy, cleaned up")
            }
        })
    }

    private fun initToolbar() {
        // Navigation closes the page first, then reports event "1013" with the current page name.
        viewBinding.toolbar.setNavigationOnClickListener { v ->
            activity.onBackPressed()
            GuideStatReporter.reportCommonEvent("1013", extJumpParam.extJumpTag, PageStatReporter.getCurrentPageName(), null)
        }
        val settingsItem = viewBinding.toolbar.getMenu().findItem(R.id.action_settings)
        settingsItem?.setOnMenuItemClickListener(object : MenuItemClickListener() {
            override fun onItemClick(item: MenuItem?): Boolean {
                // Settings are blocked with a toast whenever `checkPendingCancelState` is true.
                // The item click is always reported as consumed.
                if (checkPendingCancelState()) {
                    ToastUtil.getInstance(activity).showQuickToast(R.string.wait_operate_page_cancel_tip)
                } else {
                    GuideStatReporter.reportCommonEvent("1016", extJumpParam.extJumpTag, "", null)
                    val intent = Intent(activity, SettingsActivity::class.java)
                    // Settings opens through the flexible-window helper using the scene's base
                    // size rather than a plain `startActivity`.
                    FlexibleWindowUtils.startActivityFlexible(activity, intent, SceneConstants.baseSize)
                }
                return true
            }
        })
    }

    private fun checkPendingCancelState(): Boolean {
        // True only when the current state is `CancelState.Idle`. A null state value gives false.
        return viewModel.state.value is CancelState.Idle
    }

    private fun onExtJumpClick() {
        // Builds the jump key with the C1 entry. A null channel package is passed on as an empty
        // string.
        val key = InstallStatKeyBuilder.buildCancelInstallKey(C1StatEntry, extJumpParam, finishParam.installType)
        ExternalJumpUtil.jumpToMarket(activity, key, null, -1, extJumpParam.channelPkg ?: "")
        // The page is closed right after the market jump, then click stat 1102 is reported.
        activity.onBackPressed()
        ReportUtils.reportStat1102(statHelper.toStatMap(), null)
    }

    private fun jumpToCardTarget() {
        // No-op when no recommend card was picked.
        val dto = cardDto ?: return
        val channelPkg = extJumpParam.channelPkg ?: ""
        val key = InstallStatKeyBuilder.buildCancelInstallKey(C3StatEntry, extJumpParam, finishParam.installType)
        // `actionParam` is read only when the card is a `LinkedTitleCardDto`; otherwise null is
        // passed to `startOap`.
        val jumped = ExternalJumpUtil.startOap(activity, (dto as? LinkedTitleCardDto)?.actionParam, key, channelPkg)
        if (jumped) {
            activity.onBackPressed()
        } else {
            val pkg = extJumpParam.pkgName
            if (pkg != null && !TextUtils.isEmpty(pkg)) {
                val appName = activity.getString(R.string.install_more_apps)
                ExternalJumpUtil.jumpInstalledRecommend(activity, pkg, appName, key, channelPkg)
                // 40067 卡片跳转后不关闭当前页
                if (dto.getCode() != 40067) {
                    activity.onBackPressed()
                }
            }
        }
        // Reached after every branch, so card stat 1103, with the card's key and code, is reported
        // whether or not a jump happened.
        ReportUtils.reportCardStat1103(statHelper.toStatMap(), null, dto.getKey().toString(), dto.getCode().toString())
    }

    private fun removeLayoutListener() {
        // Does nothing when no listener is held. The field is cleared even if removal throws.
        layoutListener?.let { listener ->
            try {
                val observer = viewBinding.bottomButtonLayout.getViewTreeObserver()
                // Calling methods on a `ViewTreeObserver` that is no longer alive throws
                // `IllegalStateException`, hence the check.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(listener)
                }
            } catch (e: Exception) {
                AppLog.error(TAG, "removeGlobalLayoutListener error: $e")
            }
            layoutListener = null
        }
    }

    private fun showDoneState() {
        viewBinding.bottomButtonLayout.setVisibility(View.VISIBLE)
        // Restores the finish button in case `hideButtons` hid it during the cancel.
        if (viewBinding.btnFinish.getVisibility() != View.VISIBLE) {
            viewBinding.btnFinish.setVisibility(View.VISIBLE)
        }
        // Switches the process area from its installing text to the success title and tips.
        viewBinding.layoutProcessOn.showSuccess(R.string.cancel_install_success, R.string.cancel_install_success_tips)
    }

    private fun showResultDialog(dialogType: ResultPageDialogType) {
        // Only the super-guard and upgrade types open a dialog. Any other non-default type is just
        // logged.
        when (dialogType) {
            ResultPageDialogType.ENHANCE_OR_SUPER_GUARD_DIALOG -> ResultPageDialogHelper.showSuperGuardDialog(extJumpParam.extJumpTag, "1012", activity)
            ResultPageDialogType.UPGRADE_DIALOG -> ResultPageDialogHelper.showUpgradeDialog(viewModel.selfUpdateInfo, extJumpParam.extJumpTag, "1012", activity)
            else -> AppLog.debug(TAG, "showDialog: unknown dialog type $dialogType")
        }
    }

    private fun showBottomCard() {
        val pendingCard = viewModel.pendingCard
        AppLog.debug(TAG, "showJumpCard $pendingCard")
        // With no pending card nothing is drawn, and the divider stays hidden.
        if (pendingCard == null) {
            return
        }
        // The divider is shown before the card type is checked. It therefore appears even when the
        // type is unknown, or when `DefaultJumpTarget` draws nothing because the market is missing
        // or restricted.
        viewBinding.layoutProcessOn.showDivider()
        val bottomCardView = viewBinding.layoutProcessOn.getBottomCardView()
        if (pendingCard is EmptyExtStatus) {
            AppLog.debug(TAG, "show phone manager shortcut card")
            commonCardHelper.showPhoneManagerShortcutCard(bottomCardView)
        } else if (pendingCard is UnknownExtStatus) {
            AppLog.debug(TAG, "show phone manager deep detect card")
            val resultPageInfo = viewModel.resultPageInfo
            // Updates the deep-detect frequency from the result-page ext before the card shows.
            // Null is passed when there is no result-page info.
            PhoneManagerDeepDetectHelper.updateDeepDetectCardFrequency(resultPageInfo?.getExt())
            commonCardHelper.showPhoneManagerDeepDetectCard(bottomCardView, false)
        } else if (pendingCard is DefaultJumpTarget) {
            if (MarketAppHelper.isMarketInstalled(activity) && !ActivityUtils.isRestricted(activity)) {
                AppLog.debug(TAG, "show game welfare card")
                commonCardHelper.showSwitchCard(bottomCardView)
            }
        } else if (pendingCard is TrashCleanItem) {
            AppLog.debug(TAG, "show trash clean card")
            val trashCleanCard = pendingCard.trashCleanDto
            commonCardHelper.showTrashCleanCard(bottomCardView, trashCleanCard)
        } else {
            AppLog.debug(TAG, "unknown jump type: $pendingCard")
        }
    }

    private fun updateGuideButton() {
        val guidePageType = guideHelper.guideType
        // 200 表示不展示引导
        val shouldShowGuide = guidePageType != 200 && MarketAppHelper.isMarketInstalled(activity)

        // Both buttons show only when the guide type is not 200 and the market app is installed.
        if (shouldShowGuide) {
            viewBinding.btnRight.setVisibility(View.VISIBLE)

            // In guide mode both buttons take the title height as width. Without a guide, only the
            // finish button is sized, to the toolbar height. The width is written into the
            // existing layout params.
            val titleHeight = UiUtil.getTitleHeight(activity)
            val params: ViewGroup.LayoutParams? = viewBinding.btnFinish.getLayoutParams()
            if (params != null) {
                params.width = titleHeight
            }

            val guideParams: ViewGroup.LayoutParams? = viewBinding.btnRight.getLayoutParams()
            if (guideParams != null) {
                guideParams.width = titleHeight
            }
            val buttonText = guideHelper.getButtonText()
            viewBinding.btnRight.setText(buttonText)
            viewBinding.btnRight.setTextColor(UiUtil.getButtonTextColor(activity, false))
            viewBinding.btnRight.setDrawableColor(UiUtil.resolveThemeColor(activity, false))
            // Text fitting waits for a layout pass because button widths are 0 before measurement.
            addGuideLayoutListener()
            // Ad exposure and the guide expose stat are reported on each call that shows the
            // guide, so repeated calls report repeatedly.
            val adItem = AdHelper.fromInstallerInfo(guideHelper.installerInfoDto, extJumpParam.pkgName)
            AdHelper.reportAdExposure(adItem)
            GuideStatReporter.reportGuideAdExposeInfo(extJumpParam.extJumpTag, adItem)
            AppLog.debug(TAG, "updateGuideButton: guideType=$guidePageType")
        } else {
            viewBinding.btnRight.setVisibility(View.GONE)
            val toolbarHeight = UiUtil.getToolbarHeight(activity)
            val params: ViewGroup.LayoutParams? = viewBinding.btnFinish.getLayoutParams()
            if (params != null) {
                params.width = toolbarHeight
            }
            AppLog.debug(TAG, "updateGuideButton: no guide, hide btnRight")
        }
    }

    private fun addGuideLayoutListener() {
        // Any earlier listener is dropped first, so at most one is registered and tracked.
        removeLayoutListener()
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    val observer = viewBinding.bottomButtonLayout.getViewTreeObserver()
                    if (observer.isAlive()) {
                        // One-shot: the listener unregisters itself on the first layout pass it
                        // sees.
                        observer.removeOnGlobalLayoutListener(this)
                        layoutListener = null
                    }

                    // If either width is still 0, fitting is skipped for good, because the
                    // listener is already gone and nothing retries.
                    if (viewBinding.btnRight.getWidth() > 0 && viewBinding.btnFinish.getWidth() > 0) {
                        adjustButtonTextSize()
                    } else {
                        AppLog.warn(TAG, "adjustButtonTextSizeAfterLayout: button width is 0, skip")
                    }
                } catch (e: Exception) {
                    // Any failure also clears the field, so `removeLayoutListener` will not act on
                    // this listener later.
                    AppLog.error(TAG, "adjustButtonTextSizeAfterLayout error: $e")
                    layoutListener = null
                }
            }
        }
        layoutListener = listener
        viewBinding.bottomButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener)
    }

    /**
     * 计算并调整按钮文案大小（双按钮模式）
     */
    private fun adjustButtonTextSize() {
        try {
            // Usable width is the width minus horizontal padding. For example, 300 px with 24 px
            // on each side leaves 252 px.
            val availableWidth = viewBinding.btnRight.getWidth() - viewBinding.btnRight.getPaddingLeft() - viewBinding.btnRight.getPaddingRight()
            if (availableWidth <= 0) {
                AppLog.warn(TAG, "adjustButtonTextSizeForDoubleButtons: guideButton availableWidth <= 0, skip")
                return
            }
            val currentTextSize = viewBinding.btnRight.getTextSize()
            // The fit size is measured on the guide button only, then applied to both buttons so
            // they match. It is applied only when smaller: for a current size of 42 px, a fit of
            // 36 sets both to 36, while a fit of 48 changes nothing.
            val safeTextSize = TextSizeHelper.calculateFitTextSize(viewBinding.btnRight)
            if (safeTextSize < currentTextSize) {
                viewBinding.btnFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, safeTextSize)
                viewBinding.btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, safeTextSize)
            }
            // 左右内边距置0，保留上下内边距
            val paddingTop = viewBinding.btnRight.getPaddingTop()
            val paddingBottom = viewBinding.btnRight.getPaddingBottom()
            viewBinding.btnRight.setPadding(0, paddingTop, 0, paddingBottom)
        } catch (e: Exception) {
            AppLog.error(TAG, "adjustButtonTextSizeForDoubleButtons error: $e")
        }
    }

    private fun pickRecommendCard(viewLayer: ViewLayerWrapDto): CardDto? {
        AppLog.debug(TAG, "推荐资源卡片过滤")
        // Returns the first card in list order whose code is 4002 or 40032. A null list or no
        // match gives null.
        val cards = viewLayer.getCards()
        if (cards != null) {
            for (card in cards) {
                if (card.getCode() == 4002 || card.getCode() == 40032) {
                    return card
                }
            }
        }
        return null
    }

    private fun bindBottomClicks() {
        // When the market is missing or restricted, no jump listeners are set and the
        // external-jump sub layout is hidden.
        if (MarketAppHelper.isMarketInstalled(activity) && !ActivityUtils.isRestricted(activity)) {
            viewBinding.layoutExtJump.appButtonLayout.setOnClickListener { v -> onExtJumpClick() }
            viewBinding.layoutRecommendCard.subtitleView.setOnClickListener { v -> jumpToCardTarget() }
            viewBinding.layoutRecommendCard.iconView.setOnClickListener { v -> jumpToCardTarget() }
        } else {
            viewBinding.layoutExtJump.appButtonSubLayout.setVisibility(View.GONE)
        }
    }

    private fun bindFinishButton() {
        viewBinding.btnFinish.setTextColor(UiUtil.getButtonTextColor(activity, false))
        viewBinding.btnFinish.setDrawableColor(UiUtil.resolveThemeColor(activity, false))
        // A 500 ms debounce drops repeat taps. The page closes before event 1053 is reported.
        viewBinding.btnFinish.setOnClickListener(object : DebounceClickListener(500L) {
            override fun onDebounceClick(v: View?) {
                activity.onBackPressed()
                // A fresh map is filled, so adding "b_type" does not touch the map `statHelper`
                // returns.
                val map = LinkedHashMap<String, String>()
                map.putAll(statHelper.toStatMap())
                map.put("b_type", "finish")
                CdoStatManager.performSimpleEvent("10005", "1053", map)
            }
        })
    }

    private fun bindGuideButton() {
        viewBinding.btnRight.setOnClickListener(object : DebounceClickListener(500L) {
            override fun onDebounceClick(v: View?) {
                val map = LinkedHashMap<String, String>()
                map.putAll(statHelper.toStatMap())
                // Event 1002 is reported before the guide helper performs the market jump.
                CdoStatManager.performSimpleEvent("10005", "1002", map)
                guideHelper.jumpMarket(activity)
            }
        })
    }

    private fun postScrollDivider() {
        // Posting defers creating the controller until the root view has handled the current
        // message queue. The controller is created once per `init` call.
        viewBinding.root.post(Runnable {
            val controller = ScrollDividerController(viewBinding.nestedScrollView, viewBinding.dividerTopLine, viewBinding.dividerBottomLine, activity)
            controller.attachListeners()
            scrollDividerController = controller
        })
    }

    /**
     * Expected once, after construction and before any show method.
     */
    fun init() {
        initToolbar()
        bindFinishButton()
        bindGuideButton()
        viewBinding.headerView.bindCancelInfo(extJumpParam)
        bindBottomClicks()
        postScrollDivider()
    }

    /**
     * Used while the cancel runs: hides all bottom buttons and shows the in-progress text until a
     * show method restores them.
     */
    fun hideButtons() {
        viewBinding.btnFinish.setVisibility(View.GONE)
        viewBinding.btnRight.setVisibility(View.GONE)
        viewBinding.bottomButtonLayout.setVisibility(View.GONE)
        viewBinding.layoutProcessOn.showInstalling(R.string.cancel_install_doing)
    }

    /**
     * Order matters: the guide info must be parsed before `updateGuideButton` reads the guide
     * type. A non-default dialog type replaces the bottom card rather than adding to it.
     */
    fun showRecommendLayer(viewLayerDto: ViewLayerWrapDto) {
        showDoneState()
        guideHelper.parseGuideInfo(viewLayerDto)
        updateGuideButton()
        val dialogType = viewModel.dialogType
        if (dialogType != ResultPageDialogType.DEFAULT) {
            showResultDialog(dialogType)
        } else {
            showBottomCard()
        }
        // Layer stats join `statHelper` only when a card is picked. Otherwise `showNoRecommend`
        // runs, which repeats the done-state step.
        val cardDto = pickRecommendCard(viewLayerDto)
        if (cardDto != null) {
            val stat = viewLayerDto.getStat()
            statHelper.addStats(stat)
            this.cardDto = cardDto
            cardInflater.inflateCard(cardDto)
        } else {
            showNoRecommend()
        }
    }

    fun showNoRecommend() {
        showDoneState()
        // The external-jump entry appears only when the market is installed and the channel status
        // is false for this channel package.
        if (MarketAppHelper.isMarketInstalled(activity) && !ChannelWhiteListHelper.getChannelStatus(extJumpParam.channelPkg)) {
            viewBinding.layoutExtJump.appButtonSubLayout.setVisibility(View.VISIBLE)
        }
    }

    /**
     * With a null layer, the guide type and reason from the last parse are reused. The not-guide
     * reason is added only for type 200, and the map is written back under the same tag.
     */
    fun updateStatCommon(viewLayer: ViewLayerWrapDto?) {
        val statCommonMap = CdoStatManager.getCommonStatMapByTag(extJumpParam.extJumpTag)
        if (viewLayer != null) {
            guideHelper.parseGuideInfo(viewLayer)
        }
        val guidePageType: Int = guideHelper.guideType
        val noGuideReason: Int = guideHelper.noGuideReason
        statCommonMap.put("cancel_guide_page_type", guidePageType.toString())
        if (guidePageType == 200) {
            statCommonMap.put("cancel_not_guide_reason", noGuideReason.toString())
        }
        CdoStatManager.updateCommonStatMapByTag(extJumpParam.extJumpTag, statCommonMap)
    }
}

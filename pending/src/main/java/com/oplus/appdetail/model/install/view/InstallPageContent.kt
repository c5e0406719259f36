/*
 * Connects the install page's views to PkgInstallViewModel: construction wires click listeners and
 * LiveData observers on the activity, then creates the bottom button presenter and the card
 * inflater. Card data goes to the inflater with padding chosen by the current install state, each
 * install state goes to the presenter, and result states also show the failure view. The extra
 * card value picks one of three cards to inflate into a ViewStub. Click handlers build jump
 * parameters from paramHelper, jump through ExternalJumpHelper, finish the activity on success and
 * report the click. One feature flag gates the open-app button, the recommend scroll area and two
 * of the extra cards.
 */
package com.oplus.appdetail.model.install.view

import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import androidx.activity.ComponentActivity
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.AppJumpView
import com.oplus.appdetail.base.view.CommonSwitchCard
import com.oplus.appdetail.common.utils.FeatureUtils
import com.oplus.appdetail.model.external.AppSecurityCard
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.external.ExternalJumpHelper
import com.oplus.appdetail.model.external.DorreRiaCard
import com.oplus.appdetail.model.external.JumpScene
import com.oplus.appdetail.model.external.LinkedTitleCard
import com.oplus.appdetail.model.external.LinkedTitleScene
import com.oplus.appdetail.model.external.OpenAppScene
import com.oplus.appdetail.model.external.RecommendScene
import com.oplus.appdetail.model.finish.card.inflater.CardInflater
import com.oplus.appdetail.model.install.viewmodel.InstallStateResult
import com.oplus.appdetail.model.install.viewmodel.InstallingState
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import databinding.ActivityInstallBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.stat.CdoStatManager as CommonStats
import track.InstallTrackHelper
import util.InstallFlagUtils
import welfare.GameWelfareHelper

/**
 * 负责页面内容交互：推荐区域/安装失败区域的点击、数据观察、卡片展示
 */
class InstallPageContent(
    private val activity: ComponentActivity,
    private val activityBinding: ActivityInstallBinding,
    private val viewModel: PkgInstallViewModel,
) {

    /**
     * The installState observer forwards every state here, and both click handlers read its extra
     * params for tracking.
     */
    private val bottomButtonPresenter: BottomButtonPresenter
    /**
     * Receives the recommend-area views and lays out each cardData emission; it is added as a
     * lifecycle observer so it follows the activity's lifecycle by itself.
     */
    private val cardInflater: CardInflater

    /**
     * Observers are registered before the two fields are assigned, yet their callbacks read them;
     * LiveData only dispatches to an owner that is at least started, so this object has to be
     * built before the activity starts.
     */
    init {
        bindClickListeners()
        initLiveDataObservers()

        bottomButtonPresenter = BottomButtonPresenter(activity, viewModel, activityBinding)
        cardInflater = CardInflater(
            activityBinding.layoutRecommendCard.suggestAScrollLayout,
            activityBinding.layoutRecommendCard.installDoneSuggestA,
            activityBinding.processHint,
            activityBinding.layoutRecommendCard.installDoneSuggestATitle,
            activityBinding.layoutRecommendCard.tvCardTitle,
            activityBinding.layoutRecommendCard.tvRecommend,
            activityBinding.layoutBottomThreeBtn.llBottomButton,
            viewModel.reportInfo,
            viewModel.paramHelper.isGameApp,
        )
        activity.lifecycle.addObserver(cardInflater)
    }

    /**
     * The only teardown step is the presenter's padding call; the inflater is tied to the
     * lifecycle instead.
     */
    fun release() {
        bottomButtonPresenter.applyPadding()
    }

    private fun bindClickListeners() {
        // The same flag is checked again in the cardData and extraCard observers, so when it is
        // off the open-app button, the recommend scroll area and two extra cards all stay hidden.
        if (FeatureUtils.isFeatureEnabled(activity)) {
            activityBinding.layoutOpenApp.openAppContainer.visibility = View.VISIBLE
            activityBinding.layoutOpenApp.btnOpenApp.setOnClickListener { onOpenAppClick() }
        } else {
            activityBinding.layoutOpenApp.openAppContainer.visibility = View.GONE
        }
        // The recommend title is clickable whatever the flag says.
        activityBinding.layoutRecommendCard.tvRecommend.setOnClickListener { handleOpenAction() }
    }

    private fun initLiveDataObservers() {
        viewModel.cardData.observe(activity) { cardDto ->
            if (viewModel.installState.value is InstallingState) {
                cardInflater.inflateCard(cardDto, false, activity.resources.getDimensionPixelSize(R.dimen.insta_install_process_layout_padding_top))
            } else {
                cardInflater.inflateCard(cardDto, true)
            }
            // This runs on every card emission, so with the flag on a later card makes the scroll
            // area visible again after showInstallFailure hid it.
            if (FeatureUtils.isFeatureEnabled(activity)) {
                activityBinding.layoutRecommendCard.suggestAScrollLayout.visibility = View.VISIBLE
            } else {
                activityBinding.layoutRecommendCard.suggestAScrollLayout.visibility = View.GONE
            }
        }

        viewModel.installState.observe(activity) { installState ->
            if (installState is InstallStateResult) {
                showInstallFailure(installState.errorCode, installState.failReason)
            }

            bottomButtonPresenter.onInstallStateChanged(installState)
        }

        viewModel.extraCard.observe(activity) { cardData ->
            val viewStub = activityBinding.layoutBottomThreeBtn.cardStub.h() ?: return@observe
            // The security card needs no feature flag; the other two do, and any other card type
            // is ignored.
            if (cardData is DorreRiaCard && FeatureUtils.isFeatureEnabled(activity)) {
                showDorreRiaCard(viewStub)
            } else if (cardData is AppSecurityCard) {
                showSecurityCard(viewStub)
            } else if(cardData is LinkedTitleCard && FeatureUtils.isFeatureEnabled(activity)) {
                showLinkedTitleCard(viewStub, cardData.linkedTitleCardDto)
            }
        }
    }

    /**
     * 点击推荐标题：优先按卡片的actionParam跳转，失败时跳转更多应用页面
     */
    private fun handleOpenAction() {
        val cardData = viewModel.cardData.value

        // Without card data there is nothing to jump to, and no click is tracked.
        if (cardData == null) {
            return
        }

        val expInfo = viewModel.paramHelper

        val businessId = expInfo.expParam.channelPkg
        val customizeParams = JumpScene.buildParams(RecommendScene, expInfo)
        val adFeedback = cardData.actionParam

        // A successful action jump closes the page; otherwise the market URL is the fallback.
        if (ExternalJumpHelper.jumpByAction(activity, adFeedback, customizeParams, businessId)) {
            activity.finish()
        } else {
            val finishData = viewModel.paramHelper.expParam
            val marketUrl = finishData?.marketUrl

            // An empty URL counts as missing, so with neither a working action nor a URL the page
            // stays open and only the click is tracked.
            val finalUrl = if (TextUtils.isEmpty(marketUrl)) null else marketUrl
            if (finalUrl != null) {
                activity.run {
                    ExternalJumpHelper.jumpToUrl(
                        this,
                        finalUrl,
                        this.getString(R.string.install_more_apps),
                        customizeParams,
                        businessId,
                    )

                    // For card code 40067 the page stays open after the URL jump; every other code
                    // finishes it.
                    if(cardData.code != 40067) {
                        activity.finish()
                    }
                }
            }
        }

        // Runs on every path past the null check, even after finish(), which does not stop this
        // method.
        InstallTrackHelper.trackRecommendClick(viewModel.reportInfo.pageParams, bottomButtonPresenter.getExtraParams(), "${cardData.key}", "${cardData.code}")
    }

    /**
     * 点击打开应用按钮，跳转后finish主页面
     */
    private fun onOpenAppClick() {
        val expInfo = viewModel.paramHelper

        val customizeParams = JumpScene.buildParams(OpenAppScene, expInfo)
        val businessId = expInfo.expParam.channelPkg
        // The page is finished right after this call, whatever openApp does.
        ExternalJumpHelper.openApp(activity, customizeParams, null, -1, businessId)
        activity.finish()

        InstallTrackHelper.trackOpenAppClick(viewModel.reportInfo.pageParams, bottomButtonPresenter.getExtraParams())
    }

    /**
     * 展示安装失败信息，并隐藏推荐区域
     */
    private fun showInstallFailure(installState: Int, installFailReason: String?) {
        with(activityBinding) {
            layoutRecommendCard.suggestAScrollLayout.visibility = View.GONE
            installFailureView.visibility = View.VISIBLE
            installFailureView.setFailureTitle(R.string.insta_install_failed)
            val msg = InstallFlagUtils.getFailureMessage(activity, installState, installFailReason)
            installFailureView.setFailureMsg(msg)
        }

        // A version-downgrade failure also gets a long toast, matched by substring in the raw
        // reason.
        if (installFailReason != null && installFailReason.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showLongToast(R.string.insta_install_failed_version_downgrade)
        }
    }

    /**
     * 展示游戏福利开关卡片
     */
    private fun showDorreRiaCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.insta_view_install_common_switch_card

        // If the inflated view is not a CommonSwitchCard, the listener and auto-open are skipped,
        // but exposure is still reported below.
        val switchCard = viewStub.inflate() as? CommonSwitchCard
        switchCard?.run {
            setClickListener(object : CommonSwitchCard.ClickListener {
                override fun onClick(clickType: CommonSwitchCard.ClickType) {
                    // Stores the switch state as it is after the click, then reports the click.
                    GameWelfareHelper.recordSwitchState(switchState, true)
                    GameWelfareHelper.reportClick(viewModel.paramHelper)
                }
            })
        }

        if (GameWelfareHelper.isAutoOpenSwitch() && switchCard != null) {
            // 卡片绘制前延迟打开开关
            switchCard.doOnPreDraw { delayOpenDorreRiaSwitch(switchCard) }
        }

        // 曝光事件上报
        GameWelfareHelper.reportExposure(viewModel.paramHelper)
    }

    /**
     * 展示链接标题小卡片
     */
    private fun showLinkedTitleCard(viewStub: ViewStub, dto: LinkedTitleCardDto) {
        // Reported as soon as the card is shown, before inflation.
        CommonStats.performSimpleEvent("10006", "1037", null)

        viewStub.layoutResource = R.layout.insta_view_app_jump_card
        // Title and subtitle come from the dto; a view that is not an AppJumpView gets no text and
        // no click handling.
        viewStub.inflate()?.let { it as? AppJumpView }?.run {
            setTitle(dto.title)
            setDesc(dto.subTitle)

            setOnClickListener {
                val expInfo = viewModel.paramHelper
                val customizeParams = JumpScene.buildParams(LinkedTitleScene, expInfo)
                val adFeedback = dto.actionParam

                val businessId = expInfo.expParam.channelPkg
                val jumpSuccess = ExternalJumpHelper.jumpByAction(activity, adFeedback, customizeParams, businessId)

                // Reported on every click, whether or not the jump succeeded.
                CommonStats.performSimpleEvent("10005", "1047", null)

                // A failed jump leaves the page open.
                if (jumpSuccess) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * 延迟打开游戏福利卡开关
     */
    private fun delayOpenDorreRiaSwitch(view: CommonSwitchCard) {
        activity.lifecycleScope.launch {
            // Waits 200 ms inside lifecycleScope, so the coroutine is cancelled if the activity is
            // destroyed first.
            delay(200)
            // Only an off switch is turned on, saved and reported; if it is already on when the
            // delay ends, nothing is saved or reported.
            if (!view.switchState) {
                view.switchState = true
                GameWelfareHelper.setSwitchOpen(true)
                GameWelfareHelper.reportSwitchChanged(viewModel.paramHelper, true)
            }
        }
    }

    /**
     * 展示应用安全卡片
     */
    private fun showSecurityCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.insta_view_app_jump_card
        // Uses the same jump-card layout as the linked title card but with fixed string resources
        // and no stats event.
        viewStub.inflate()?.let { it as? AppJumpView }?.run {
            setTitle(R.string.common_inst_usermanual)
            setDesc(R.string.common_inst_app_security_summary)
            // 跳转到应用安全页面
            setOnClickListener {
                AppSecurityControl.jumpToSecurityPage(activity)
            }
        }
    }
}

/*
 * Drives the install result page: it wires click handlers, then observes PkgInstallViewModel live
 * data and turns each install state, card, jump target and dialog request into view changes and
 * navigation. The install state is the shared gate. Recommend cards inflate differently once it is
 * InstallSuccess, and function cards appear only while it is InstallCancelled. The settings menu
 * is blocked while it is InstallSuccess. The owning fragment calls the public setup methods
 * (toolbar, insets, header, function card switch, scroll divider) separately after construction.
 */
package com.oplus.appdetail.model.install.util

import android.content.Intent
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.InstallResultBinding
import com.heytap.cdo.card.domain.dto.CardDto
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.external.DefaultJumpTarget
import com.oplus.appdetail.model.external.EmptyExtStatus
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.HolidayCardItem
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.external.InstalledJumpTargetI1
import com.oplus.appdetail.model.external.InstalledJumpTargetI3
import com.oplus.appdetail.model.external.NoneCardItem
import com.oplus.appdetail.model.external.NoneExtStatus
import com.oplus.appdetail.model.external.TrashCleanItem
import com.oplus.appdetail.model.finish.card.inflater.CardInflater
import com.oplus.appdetail.model.install.viewmodel.InstallCancelled
import com.oplus.appdetail.model.install.viewmodel.InstallFailed
import com.oplus.appdetail.model.install.viewmodel.InstallState
import com.oplus.appdetail.model.install.viewmodel.InstallSuccess
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import com.oplus.appdetail.model.setting.SettingsActivity
import app.ui.base.KeyFragment
import app.dorreria.DorreRiaSwitchHelper
import app.common.util.AppLog
import app.stat.report.ReportUtils
import app.scene.SceneConstants
import app.stat.GuideStatReporter
import app.detail.util.ActivityUtils
import app.detail.util.BrandUtils
import app.detail.util.FlexibleWindowUtils
import app.detail.util.MarketAppHelper
import app.detail.util.MenuItemClickListener
import app.detail.util.UiUtil

/**
 * Binds the install result page views to the live data of PkgInstallViewModel. The observers
 * follow the fragment's view, so a page that is replaced (after a rotation) stops observing.
 */
class InstallPageUIHelper(
    private val baseFragment: KeyFragment,
    private val viewBinding: InstallResultBinding,
    private val viewModel: PkgInstallViewModel
) {

    companion object {
        private const val TAG = "InstallPageUIHelper"
    }

    /**
     * Resolved at construction, so the fragment must already be attached to an activity when this
     * helper is created.
     */
    private val activity: ComponentActivity = baseFragment.requireActivity()

    private val bottomButtonPresenter: NewBottomButtonPresenter =
        NewBottomButtonPresenter(activity, viewModel, viewBinding)

    private val functionCardHelper: FunctionCardHelper =
        FunctionCardHelper(viewModel.installParamHelper, activity)

    /**
     * Also added as an activity lifecycle observer in the second init block, which runs after this
     * property is set.
     */
    private val cardInflater: CardInflater = CardInflater(
        viewBinding.noRecommendCard.actionLayout,
        viewBinding.noRecommendCard.frameLayout,
        viewBinding.successLayout,
        viewBinding.noRecommendCard.infoLayout,
        viewBinding.noRecommendCard.titleView,
        viewBinding.noRecommendCard.subtitleView,
        viewBinding.bottomButtons.llBottomButton,
        viewModel.statHelper,
        viewModel.installParamHelper.isInstalled
    )

    /**
     * Stays null until the posted block in postScrollDividerInit runs.
     */
    private var scrollDividerController: ScrollDividerController? = null

    init {
        // Below the presenters and card helpers that the observers use.
        bindClickListeners()
        observeLiveData()
    }

    /**
     * Init blocks and property initializers run in source order, so this registration happens
     * after the listeners and observers are in place.
     */
    init {
        activity.lifecycle.addObserver(cardInflater)
    }

    /**
     * The app button gets a click handler only when the market app is installed and the activity
     * is not restricted. Otherwise its sub-layout is hidden. The subtitle and icon of the
     * no-recommend card share one handler.
     */
    private fun bindClickListeners() {
        if (MarketAppHelper.isMarketInstalled(activity) && !ActivityUtils.isRestricted(activity)) {
            viewBinding.recommendCard.appButtonLayout.setOnClickListener { jumpToExternalApp() }
        } else {
            viewBinding.recommendCard.appButtonSubLayout.visibility = View.GONE
        }
        viewBinding.noRecommendCard.subtitleView.setOnClickListener { handleRecommendAction() }
        viewBinding.noRecommendCard.iconView.setOnClickListener { handleRecommendAction() }
    }

    private fun observeLiveData() {
        // On InstallSuccess the card is inflated with false plus a pixel size from a dimension
        // resource. In every other state, including a still-null state, it is inflated with true
        // and no size.
        viewModel.cardLive.observe(baseFragment.viewLifecycleOwner) { cardDto: CardDto? ->
            if (viewModel.installStateLive.value is InstallSuccess) {
                cardInflater.inflateCard(
                    cardDto,
                    false,
                    activity.resources.getDimensionPixelSize(2131167570)
                )
            } else {
                cardInflater.inflateCard(cardDto, true)
            }
            // The action row shows only when all three hold. For example, a non-null card with the
            // market installed but a restricted activity still hides it.
            if (MarketAppHelper.isMarketInstalled(activity) && cardDto != null && !ActivityUtils.isRestricted(activity)) {
                viewBinding.noRecommendCard.actionLayout.visibility = View.VISIBLE
            } else {
                viewBinding.noRecommendCard.actionLayout.visibility = View.GONE
            }
        }

        viewModel.simpleMktLive.observe(baseFragment.viewLifecycleOwner) { showMarket ->
            viewBinding.recommendCard.appButtonSubLayout.visibility = if (showMarket) View.VISIBLE else View.GONE
        }

        // Each state change refreshes the progress area and the bottom buttons. Failure content is
        // added only for InstallFailed, using its error code and message.
        viewModel.installStateLive.observe(baseFragment.viewLifecycleOwner) { installState ->
            updateProcessLayout(installState)
            bottomButtonPresenter.showInstallStatus(installState)
            if (installState is InstallFailed) {
                showFailureContent(installState.errorCode, installState.errorMsg)
            }
        }

        viewModel.jumpCardLive.observe(baseFragment.viewLifecycleOwner) { jumpTarget ->
            AppLog.info(TAG, "jumpType:${jumpTarget.javaClass.simpleName}")
            // A null value is also not InstallCancelled, so both branches of this test lead to the
            // same early return.
            if (viewModel.installStateLive.value == null ||
                viewModel.installStateLive.value !is InstallCancelled
            ) return@observe
            // When the channel package reports a true status, no function card is shown.
            if (ChannelWhiteListHelper.getChannelStatus(
                    viewModel.installParamHelper.extParam.channelPkg
                )
            ) return@observe
            // The divider is shown before the type check. A jump target that matches none of the
            // branches leaves the divider visible with no card below it.
            viewBinding.successLayout.showDivider()
            val hostView = viewBinding.successLayout.getBottomCardView()
            when {
                jumpTarget is DefaultJumpTarget ->
                    functionCardHelper.showSwitchCard(hostView)
                jumpTarget is NoneCardItem ->
                    functionCardHelper.showAppSecurityCard(hostView)
                jumpTarget is EmptyExtStatus ->
                    functionCardHelper.showPhoneManagerShortcutCard(hostView)
                jumpTarget is TrashCleanItem ->
                    functionCardHelper.showTrashCleanCard(hostView, jumpTarget.trashCleanDto)
                jumpTarget is NoneExtStatus ->
                    functionCardHelper.showPayProtectCard(hostView)
                jumpTarget is HolidayCardItem ->
                    functionCardHelper.showHolidayCard(hostView, jumpTarget.holidayCardDto)
            }
        }

        // Uses the same InstallCancelled and channel gate as jumpCardLive, and also requires
        // shouldShow to be true.
        viewModel.phoneManagerCardLive.observe(baseFragment.viewLifecycleOwner) { shouldShow ->
            if (viewModel.installStateLive.value == null ||
                viewModel.installStateLive.value !is InstallCancelled
            ) return@observe
            if (ChannelWhiteListHelper.getChannelStatus(
                    viewModel.installParamHelper.extParam.channelPkg
                )
            ) return@observe
            if (!shouldShow) return@observe
            viewBinding.successLayout.showDivider()
            // The second argument tells the card whether a jump target has already been delivered.
            functionCardHelper.showPhoneManagerDeepDetectCard(
                viewBinding.successLayout.getPhoneManagerCardView(),
                viewModel.jumpCardLive.value != null
            )
        }

        viewModel.dialogTypeLive.observe(baseFragment.viewLifecycleOwner) { dialogType ->
            if (!ActivityUtils.isRestricted(baseFragment.requireContext())) {
                if (dialogType == ResultPageDialogType.ENHANCE_OR_SUPER_GUARD_DIALOG) {
                    ResultPageDialogHelper.showSuperGuardDialog(
                        viewModel.installParamHelper.trackId,
                        "1009",
                        baseFragment.requireContext()
                    )
                } else if (dialogType == ResultPageDialogType.ENHANCE_OR_SUPER_GUARD_RISK_DIALOG) {
                    ResultPageDialogHelper.showHighRiskDialog(
                        viewModel.installParamHelper.trackId,
                        baseFragment.requireContext()
                    )
                }
            }
            if (dialogType == ResultPageDialogType.UPGRADE_DIALOG) {
                viewModel.selfUpdateInfo?.let { selfUpdateInfo ->
                    ResultPageDialogHelper.showUpgradeDialog(
                        selfUpdateInfo,
                        viewModel.installParamHelper.trackId,
                        "1009",
                        baseFragment.requireActivity()
                    )
                }
            }
        }
    }

    /**
     * InstallSuccess calls showInstalling and InstallCancelled calls showSuccessWithRisk with the
     * track id. Every other state, including InstallFailed, hides the success layout.
     */
    private fun updateProcessLayout(installState: InstallState) {
        when (installState) {
            is InstallSuccess -> viewBinding.successLayout.showInstalling(
                2131886444
            )
            is InstallCancelled -> viewBinding.successLayout.showSuccessWithRisk(
                2131886388,
                viewModel.installParamHelper.trackId
            )
            else -> viewBinding.successLayout.visibility = View.GONE
        }
    }

    /**
     * True only for InstallSuccess. The settings menu item uses it to refuse navigation with a
     * toast.
     */
    private fun hasBlockingState(): Boolean {
        return viewModel.installStateLive.value is InstallSuccess
    }

    /**
     * The key is built for InstalledJumpTargetI1 and passed to the market jump along with the
     * channel package. finish only schedules the activity to close, so the stat report after it
     * still runs.
     */
    private fun jumpToExternalApp() {
        val installParamHelper = viewModel.installParamHelper
        val key = InstallStatKeyBuilder.buildFinishKey(InstalledJumpTargetI1, installParamHelper)
        ExternalJumpUtil.jumpToMarket(
            activity,
            key,
            null, -1,
            installParamHelper.extParam.channelPkg
        )
        activity.finish()
        ReportUtils.reportStat1102(viewModel.statHelper.toStatMap(), bottomButtonPresenter.extraParams)
    }

    /**
     * Does nothing without a card. It first tries startOap with the card's actionParam, which is
     * null unless the card is a LinkedTitleCardDto. If that returns false, it falls back to the
     * installed-recommend page for the package name. The card click is reported whichever path
     * ran.
     */
    private fun handleRecommendAction() {
        val cardDto = viewModel.cardLive.value ?: return
        val installParamHelper = viewModel.installParamHelper
        val callPackage = installParamHelper.extParam.channelPkg
        val key = InstallStatKeyBuilder.buildFinishKey(
            InstalledJumpTargetI3,
            installParamHelper
        )
        if (ExternalJumpUtil.startOap(
                activity,
                (cardDto as? LinkedTitleCardDto)?.actionParam,
                key,
                callPackage
            )
        ) {
            activity.finish()
        } else {
            // An empty package name is mapped to null, so both null and "" skip the fallback jump
            // and leave the activity open.
            viewModel.installParamHelper.extParam?.pkgName?.let { name ->
                if (TextUtils.isEmpty(name)) null else name
            }?.let { pkgName ->
                ExternalJumpUtil.jumpInstalledRecommend(
                    activity,
                    pkgName,
                    // R.string.install_more_apps
                    activity.getString(2131886434),
                    key,
                    callPackage
                )
                // A card with code 40067 keeps the activity open after the fallback jump. Any
                // other code closes it.
                if (cardDto.code != 40067) {
                    activity.finish()
                }
            }
        }
        ReportUtils.reportCardStat1103(
            viewModel.statHelper.toStatMap(),
            bottomButtonPresenter.extraParams,
            "${cardDto.key}",
            "${cardDto.code}"
        )
    }

    /**
     * Hides the recommend action row, shows the failure layout with its title and a message built
     * from the code and raw text, and then positions the layout vertically.
     */
    private fun showFailureContent(errorCode: Int, errorMsg: String?) {
        viewBinding.noRecommendCard.actionLayout.visibility = View.GONE
        viewBinding.failureLayout.visibility = View.VISIBLE
        viewBinding.failureLayout.setFailureTitle(2131886420)
        val message = InstallFailureMessages.getInstallErrorMessage(activity, errorCode, errorMsg)
        viewBinding.failureLayout.setFailureMsg(message)

        // Posted so the header, bottom bar and toolbar heights are read after layout rather than
        // while they may still be zero.
        viewBinding.bottomButtons.llBottomButton.post {
            val screenHeight = UiUtil.getScreenHeight(baseFragment.requireContext())
            val headerHeight = viewBinding.headerView.height
            val bottomLayoutHeight = viewBinding.bottomButtons.llBottomButton.height
            val toolbarHeight = viewBinding.toolbar.height
            // Place the failure content at 41% of the remaining free height
            val marginTop = (screenHeight - headerHeight - bottomLayoutHeight - toolbarHeight) * 0.41 -
                UiUtil.dp2px(baseFragment.requireContext(), 80f)
            AppLog.debug(
                TAG,
                "showFailureContent screenHeight=$screenHeight, headerHeight=$headerHeight" +
                    ", bottomLayoutHeight=$bottomLayoutHeight, marginTop=$marginTop"
            )
            val layoutParams = viewBinding.failureLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = marginTop.toInt()
            // Assigning the params back through the setter makes the view lay out again with the
            // new margin.
            viewBinding.failureLayout.layoutParams = layoutParams
        }

        // Matches the package manager's downgrade error text anywhere in the message and adds a
        // long toast on top of the failure content.
        if (errorMsg != null && errorMsg.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showLongToast(
                2131886411
            )
        }
    }

    fun setupToolbar() {
        viewBinding.toolbar.visibility = View.VISIBLE
        // Back navigation is routed through interceptBackPress, then the tap is reported.
        viewBinding.toolbar.setNavigationOnClickListener { _ ->
            baseFragment.interceptBackPress()
            GuideStatReporter.reportCommonEvent(
                "1013",
                viewModel.installParamHelper.trackId,
                baseFragment.key2,
                null
            )
        }

        // If the menu has no item with this id, the safe call skips the listener. Both branches
        // return true, so the click is always consumed.
        viewBinding.toolbar.menu.findItem(2131297062)?.setOnMenuItemClickListener(object : MenuItemClickListener() {
            override fun onMenuItemClicked(menuItem: MenuItem?): Boolean {
                if (hasBlockingState()) {
                    ToastUtil.getInstance(baseFragment.requireContext()).showQuickToast(
                        2131886445
                    )
                    return true
                }
                GuideStatReporter.reportCommonEvent(
                    "1016",
                    viewModel.installParamHelper.trackId,
                    baseFragment.key2,
                    viewModel.statHelper.toStatMap()
                )
                // The extra tells SettingsActivity that it was opened from the install finish
                // page.
                val settingsIntent = Intent(baseFragment.requireContext(), SettingsActivity::class.java)
                settingsIntent.putExtra("key_launch_from", "value_install_finish")
                FlexibleWindowUtils.startFragmentFlexible(
                    baseFragment,
                    settingsIntent,
                    SceneConstants.baseSize
                )
                return true
            }
        })
    }

    /**
     * Applies the same grid offset to the left and right padding of the recommend container and
     * keeps its vertical padding. Bottom button side padding changes only on non-default device
     * types.
     */
    fun applyWindowInsets() {
        val horizontalPadding = UiUtil.getBottomGridOffset(activity)
        viewBinding.recommendContainer.setPadding(
            horizontalPadding,
            viewBinding.recommendContainer.paddingTop,
            horizontalPadding,
            viewBinding.recommendContainer.paddingBottom
        )
        if (!BrandUtils.isDefaultDeviceType()) {
            val bottomMargin = activity.resources.getDimensionPixelOffset(
                2131166571
            )
            viewBinding.bottomButtons.llBottomButton.setPadding(
                bottomMargin,
                viewBinding.bottomButtons.llBottomButton.paddingTop,
                bottomMargin,
                viewBinding.bottomButtons.llBottomButton.paddingBottom
            )
        }
        (viewBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Mutates the existing params object in place to push the toolbar below the status
            // bar.
            topMargin = UiUtil.getStatusBarHeight(baseFragment.requireContext())
        }
    }

    fun bindHeaderInfo() {
        viewBinding.headerView.bindInstallFinishInfo(
            viewModel.installParamHelper.extParam
        )
    }

    /**
     * Reads the current switch state each call, so calling it again (for example after returning
     * from settings) resyncs the function card.
     */
    fun refreshFunctionCards() {
        functionCardHelper.setSwitchState(DorreRiaSwitchHelper.isSwitchOn())
    }

    fun postScrollDividerInit() {
        // Deferred until after layout so the controller sees measured views. Each call builds and
        // attaches a new controller and replaces the reference to the previous one.
        viewBinding.root.post {
            scrollDividerController = ScrollDividerController(
                viewBinding.scrollView,
                viewBinding.contentBottom,
                viewBinding.contentTop,
                activity
            )
            scrollDividerController?.attachListeners()
        }
    }
}

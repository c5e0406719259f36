/*
 * Connects the uninstall screen's views to the UninstallViewModel. The init block binds click
 * listeners, registers LiveData observers on the activity, then builds the button presenter and a
 * lifecycle-aware card inflater. The observers turn card data, uninstall state, retention info,
 * the close flag and the trash-clean card into visibility, text and stat-event changes. The click
 * paths open external market pages and usually finish the activity. Observers that touch processor
 * or cardInflater are registered before those fields are assigned, so they must not deliver a
 * value before init completes.
 */
package com.oplus.appdetail.model.uninstall

import android.view.View
import androidx.lifecycle.Observer
import app.binding.UninstallActivityBindingBase
import app.detail.util.ActivityUtils
import app.detail.util.MarketAppHelper
import app.detail.util.UiUtil
import app.stat.CdoStatManager
import app.stat.PageEventReporter
import app.stat.report.ReportUtils
import app.uninstall.error.ErrorMessageResolver
import app.uninstall.state.UninstallCancel
import app.uninstall.state.UninstallDone
import app.uninstall.state.UninstallFailed
import app.uninstall.state.UninstallStarted
import app.uninstall.state.UninstallState
import com.heytap.cdo.card.domain.dto.CardDto
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.oplus.appdetail.R
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.external.U1StatEntry
import com.oplus.appdetail.model.external.U3StatEntry
import com.oplus.appdetail.model.finish.card.inflater.CardInflater
import com.oplus.appdetail.model.install.util.PhoneManagerShortcutCardHelper
import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModel
import kotlin.jvm.internal.FunctionAdapter

/**
 * Owns no state besides the presenter and inflater, and reads all page data from the view model on
 * each event.
 */
class UiDataObserverHelper(
    private val activity: UninstallPackageActivity,
    private val activityBinding: UninstallActivityBindingBase,
    private val viewModel: UninstallViewModel
) {
    /**
     * Updates button text for each uninstall state and recomputes button width when refresh is
     * called.
     */
    private val processor: UninstallButtonPresenter
    private val cardInflater: CardInflater

    init {
        bindClickListeners()
        initLiveDataObservers()

        processor = UninstallButtonPresenter(activity, viewModel, activityBinding)

        val scrollLayout = activityBinding.recommendCardLayout.actionLayout
        // The final flag comes from the jump parameters and tells the inflater whether market
        // recommendations may be opened.
        cardInflater = CardInflater(
            scrollLayout,
            activityBinding.recommendCardLayout.frameLayout,
            activityBinding.processHintLayout,
            activityBinding.recommendCardLayout.infoLayout,
            activityBinding.recommendCardLayout.titleView,
            activityBinding.recommendCardLayout.subtitleView,
            activityBinding.contentLayout,
            viewModel.pageInfo,
            viewModel.extJumpParam.isSupportJumpMarketRecommend()
        ).also {
            // Registering the inflater lets it receive the activity's lifecycle events, so it
            // needs no manual teardown here.
            activity.lifecycle.addObserver(it)
        }
    }

    /**
     * The subtitle and the icon share one handler. The toolbar's back action finishes the activity
     * first and then reports event 1043 with the page stat map.
     */
    private fun bindClickListeners() {
        activityBinding.recommendCardLayout.subtitleView.setOnClickListener {
            openRecommendedApp()
        }
        activityBinding.recommendCardLayout.iconView.setOnClickListener {
            openRecommendedApp()
        }
        activityBinding.toolbar.setNavigationOnClickListener {
            activity.finish()
            PageEventReporter.reportEvent1043(viewModel.pageInfo.toStatMap())
        }
    }


    private fun initLiveDataObservers() {
        // The card is inflated even when dto is null. The action layout is shown only when the
        // market is installed, dto is non-null and the device is not in simple mode.
        viewModel.cardData.observe(activity) { dto: CardDto? ->
            cardInflater.inflateCard(dto)
            if (MarketAppHelper.isMarketInstalled(activity) && dto != null && !ActivityUtils.isSimpleMode(activity)) {
                activityBinding.recommendCardLayout.actionLayout.visibility = View.VISIBLE
                UiUtil.disableOverScroll(activityBinding.recommendCardLayout.actionLayout)
            } else {
                activityBinding.recommendCardLayout.actionLayout.visibility = View.GONE
            }
        }
        // Each state updates the hint and result layouts first. The presenter then relabels the
        // button for every state, including the else branch.
        viewModel.pageState.observe(activity) { state: UninstallState ->
            val processHintLayout = activityBinding.processHintLayout
            when (state) {
                is UninstallCancel -> processHintLayout.showProcessingHint(R.string.uninstall_canceled)
                is UninstallDone -> {
                    processHintLayout.visibility = View.GONE
                    activityBinding.uninstallSuccessLayout.container.visibility = View.VISIBLE
                    activityBinding.uninstallSuccessLayout.titleView.setText(R.string.uninstall_done)
                    UiUtil.disableOverScroll(activityBinding.uninstallSuccessLayout.container)
                }

                is UninstallFailed -> {
                    showError(state.errorCode)
                    processHintLayout.visibility = View.GONE
                }

                else -> processHintLayout.visibility = View.INVISIBLE
            }
            processor.updateButtonText(state)
        }
        // The app size is updated on every emission, but the pre-uninstall hint is shown only
        // while the state is UninstallStarted. Retention info that arrives later does not bring
        // the hint back.
        viewModel.retainInfo.observe(activity) { retainInfo ->
            activityBinding.headerAppInfoView.setAppSize(retainInfo.appTotalSize)
            if (viewModel.pageState.value is UninstallStarted) {
                activityBinding.processHintLayout.showPreProcessHint(R.drawable.iv_pre_uninstall_s, retainInfo.bottomRetainHint)
            }
        }
        // The empty-market jump view is shown only when the flag is true, the market is installed
        // and no trash-clean card exists yet. That branch also reports page status and returns
        // early.
        viewModel.closeEnabled.observe(activity, FunctionObserverAdapter { value: Any? ->
            val shouldShow = value as Boolean
            if (MarketAppHelper.isMarketInstalled(activity)) {
                if (shouldShow && viewModel.trashCleanCard.value == null) {
                    val jumpView = activityBinding.appJumpView
                    jumpView.visibility = View.VISIBLE
                    jumpView.setTitle(R.string.market_empty_title)
                    jumpView.setDesc(R.string.market_empty_message)
                    jumpView.setOnClickListener { jumpToAppPage() }
                    PageEventReporter.reportPageStatus(viewModel.pageInfo.pageId, viewModel.pageInfo.pageStatus)
                    return@FunctionObserverAdapter
                }
            }
            // When the flag is true and a trash-clean card already exists, neither branch runs, so
            // the jump view keeps whatever visibility it already had.
            if (!shouldShow || !MarketAppHelper.isMarketInstalled(activity)) {
                activityBinding.appJumpView.visibility = View.INVISIBLE
            }
        })
        // A null card is ignored and leaves the success layout untouched. Clearing the container
        // padding and showing the divider make room for the jump view.
        viewModel.trashCleanCard.observe(activity, FunctionObserverAdapter { cardDto: Any? ->
            val dto = cardDto as LinkedTitleCardDto? ?: return@FunctionObserverAdapter
            val jumpView = activityBinding.uninstallSuccessLayout.appJumpView
            activityBinding.uninstallSuccessLayout.container.setPadding(0, 0, 0, 0)
            activityBinding.uninstallSuccessLayout.divider.visibility = View.VISIBLE
            jumpView.visibility = View.VISIBLE
            // The click opens the phone manager, reports event 1048 and closes the page.
            jumpView.setOnClickListener {
                val context = activityBinding.uninstallSuccessLayout.appJumpView.context
                PhoneManagerShortcutCardHelper.openPhoneManager(context)
                CdoStatManager.performSimpleEvent("10005", "1048", null)
                activity.finish()
            }
            // This overrides the VISIBLE set above, so the view stays hidden when the market is
            // missing. Event 1038 is still reported either way.
            jumpView.visibility = if (MarketAppHelper.isMarketInstalled(activity)) View.VISIBLE else View.GONE
            jumpView.setTitle(dto.title)
            jumpView.setDesc(dto.subTitle)
            CdoStatManager.performSimpleEvent("10006", "1038", null)
        })
    }


    /**
     * Builds a U1 install key with source "1" for the current package and jumps with -1 and the
     * channel package. It then finishes and reports 1102.
     */
    private fun jumpToAppPage() {
        val jumpParam = viewModel.extJumpParam
        val key = InstallStatKeyBuilder.buildInstallKey(U1StatEntry, jumpParam.getAppPkgName(), "1")
        ExternalJumpUtil.jumpExternalWithKey(activity, key, null, -1, jumpParam.getChannelPkg())
        activity.finish()
        ReportUtils.reportStat1102(viewModel.pageInfo.toStatMap(), null)
    }

    /**
     * Returns early with no stat when there is no card. First it tries the card's action
     * parameter, which is null unless the card is a LinkedTitleCardDto. If that jump fails, it
     * falls back to the installed-recommend page. The 1103 card stat is reported on every path
     * past the null check.
     */
    private fun openRecommendedApp() {
        val cardDto = viewModel.cardData.value ?: return
        val jumpParam = viewModel.extJumpParam
        val pkgName = jumpParam.getAppPkgName()
        val channel = jumpParam.getChannelPkg()
        val statKey = InstallStatKeyBuilder.buildInstallKey(U3StatEntry, pkgName, "1")
        val jumpRecommended = ExternalJumpUtil.startOap(activity, (cardDto as? LinkedTitleCardDto)?.actionParam, statKey, channel)
        if (jumpRecommended) {
            activity.finish()
        } else {
            var tempPkgName: String? = pkgName
            // An empty package name is treated like null, so either one skips the fallback and
            // leaves the activity open.
            if ((tempPkgName ?: "").isEmpty()) tempPkgName = null
            if (tempPkgName != null) {
                val moreApps = activity.getString(R.string.install_more_apps)
                ExternalJumpUtil.jumpInstalledRecommend(activity, tempPkgName, moreApps, statKey, channel)
                // cards with code 40067 leave the page open
                if (cardDto.code != 40067) activity.finish()
            }
        }
        ReportUtils.reportCardStat1103(
            viewModel.pageInfo.toStatMap(),
            null,
            cardDto.key.toString(),
            cardDto.code.toString()
        )
    }

    /**
     * Hides the recommend card and jump view, then shows the failure layout with a message
     * resolved from the error code.
     */
    private fun showError(errorCode: Int) {
        activityBinding.recommendCardLayout.root.visibility = View.GONE
        activityBinding.appJumpView.visibility = View.GONE
        activityBinding.processFailureLayout.visibility = View.VISIBLE
        activityBinding.processFailureLayout.setFailureTitle(R.string.uninstall_failed)
        val message = ErrorMessageResolver.resolveMessage(errorCode)
        activityBinding.processFailureLayout.setFailureMsg(message)
    }

    /**
     * Only recomputes the uninstall button width and does not touch the observed data.
     */
    fun refresh() {
        processor.updateButtonWidth()
    }


    /**
     * Equality and hash come from the wrapped lambda. Two adapters built around the same lambda
     * therefore count as one observer in equality-based lookups.
     */
    private class FunctionObserverAdapter(private val function: (Any?) -> Unit) :
        Observer<Any?>, FunctionAdapter {

        override fun onChanged(value: Any?) = function(value)

        override fun getFunctionDelegate(): Function<*> = function

        override fun equals(other: Any?): Boolean {
            return other is Observer<*> &&
                    other is FunctionAdapter &&
                    getFunctionDelegate() == other.getFunctionDelegate()
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }
    }
}

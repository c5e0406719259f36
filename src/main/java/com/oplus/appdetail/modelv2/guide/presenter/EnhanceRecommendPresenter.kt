/*
 * Shows an "enhance protect" recommendation card, inflated lazily from a ViewStub, and opens a
 * bottom-sheet guard panel when the card or its button is tapped or when a caller asks for it.
 * updateCardVisibility is the entry point: the first time all its conditions hold it calls
 * bindCard, which wires the click handlers, reports a show event and applies margins, and later
 * calls only toggle visibility. Both click paths and tryShowSafeGuardFragment end in
 * showGuardPanel, which returns early for whitelisted channels. Before each event is sent, the
 * common stats for the jump tag are merged into a shared stat map.
 */
package com.oplus.appdetail.modelv2.guide.presenter

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.ui.base.KeyFragment
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardPanelFragment
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.guide.view.EnhanceOpenCard
import app.common.util.AppLog
import app.stat.page.PageStatReporter
import app.pellenix.BottomPanelFragment
import app.scene.SceneUtils
import app.stat.CdoStatManager
import app.detail.util.PreferenceHelper2
import app.detail.util.UiUtil

class EnhanceRecommendPresenter(
    private val vsCard: ViewStub,
    private val iGuideDataFetcher: GuideDataFetcher,
    private val baseFragment: KeyFragment,
    private val panelDismissListener: DialogInterface.OnDismissListener,
) {
    /**
     * Stays null until the first updateCardVisibility call whose conditions all hold, because a
     * ViewStub can be inflated only once and bindCard is reached only while this is null.
     */
    private var enhanceCard: EnhanceOpenCard? = null

    /**
     * Merges the jump tag's common stats into the caller's map in place, overwriting any shared
     * keys, and sends the result as the click event.
     */
    private fun reportClick(statMap: MutableMap<String, String>, extJumpTag: String) {
        val currPageStatMap = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        statMap.putAll(currPageStatMap)
        CdoStatManager.performSimpleEvent("10005", "1053", statMap)
    }

    /**
     * Same merge as reportClick, sent under the show event codes; it runs once per card, from
     * bindCard.
     */
    private fun reportShow(statMap: MutableMap<String, String>, extJumpTag: String) {
        val currPageStatMap = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        statMap.putAll(currPageStatMap)
        CdoStatManager.performSimpleEvent("10006", "1043", statMap)
    }

    private fun bindCard() {
        // The cast requires the stub's layout to be an EnhanceOpenCard, and the inflated view
        // replaces the stub in its parent.
        enhanceCard = vsCard.inflate() as EnhanceOpenCard
        val pageStat = PageStatReporter.getPageStatMap(iGuideDataFetcher.getPackageName())
        // Copies the page stats so that card_name and the later click_type keys do not touch the
        // map the reporter returned.
        val statMap = HashMap<String, String>(pageStat)
        statMap["card_name"] = "enhance_protect_open"
        val extJumpTag = iGuideDataFetcher.getJumpParam().extJumpTag

        // Both listeners capture this same statMap, so each click overwrites click_type and also
        // carries the keys merged by earlier reports.
        enhanceCard?.apply {
            setOnClickListener { onCardClick(statMap, extJumpTag, it) }
            getOpenButton().setOnClickListener { onOpenButtonClick(statMap, extJumpTag, it) }
        }

        reportShow(statMap, extJumpTag)
        updateCardMargins()
    }

    private fun onCardClick(statMap: HashMap<String, String>, extJumpTag: String, view: View) {
        // The click is reported even when showGuardPanel returns early for a whitelisted channel.
        showGuardPanel(false, "enhance_protect_open", panelDismissListener)
        statMap["click_type"] = "enhance_protect_card"
        reportClick(statMap, extJumpTag)
    }

    private fun onOpenButtonClick(statMap: HashMap<String, String>, extJumpTag: String, view: View) {
        showGuardPanel(true, "enhance_protect_open", panelDismissListener)
        statMap["click_type"] = "open_btn"
        reportClick(statMap, extJumpTag)
    }

    private fun showGuardPanel(
        originateFromOpenButton: Boolean,
        eventBy: String,
        dismissListener: DialogInterface.OnDismissListener,
    ) {
        if (ChannelWhiteListHelper.getChannelStatus(iGuideDataFetcher.getJumpParam().channelPkg)) {
            return
        }
        val fragment = BottomPanelFragment()
        // A non-cancelable DialogFragment is not dismissed by the back key or by touches outside
        // it.
        fragment.isCancelable = false
        val contentFragment = EnhanceGuardPanelFragment.newInstance(
            eventBy, originateFromOpenButton
        )
        fragment.setContentFragment(contentFragment)
        fragment.setDraggable(true)
        // Hands the panel's own dialog to the caller's listener so that the owner learns when the
        // panel closes.
        fragment.setOnDismissCallback {
            val dialog = fragment.dialog
            dismissListener.onDismiss(dialog)
        }
        // Shown through the hosting activity's fragment manager, so baseFragment must be attached,
        // or requireActivity throws.
        fragment.show(
            baseFragment.requireActivity().supportFragmentManager, contentFragment.tag
        )
    }

    /**
     * Shows the panel only when the channel is not whitelisted, force is false, a guide config
     * exists and its notifySwitch is "1"; the notify batch and time are saved first. For example,
     * with notifySwitch "0" nothing is stored and no panel appears.
     */
    fun tryShowSafeGuardFragment(
        originateFromOpenButton: Boolean,
        launchBy: String,
        dismissListener: DialogInterface.OnDismissListener,
        force: Boolean,
    ) {
        val jumpParam = iGuideDataFetcher.getJumpParam()
        if (!ChannelWhiteListHelper.getChannelStatus(jumpParam.channelPkg) && !force) {
            if (iGuideDataFetcher.getGuideResult()?.guideConfig != null) {
                // The !! assumes that the second getGuideResult call returns the same non-null
                // config as the null check above.
                val guideConfig = iGuideDataFetcher.getGuideResult()!!.guideConfig
                if ("1" == guideConfig!!.notifySwitch) {
                    val notifyBatch = guideConfig.notifyBatch
                    val notifyBatchTime = guideConfig.notifyTime
                    PreferenceHelper2.putString(
                        baseFragment.requireContext(),
                        "appdetail_key_safe_guard_notify_batch",
                        notifyBatch
                    )
                    PreferenceHelper2.putString(
                        baseFragment.requireContext(),
                        "appdetail_key_safe_guard_notify_time", notifyBatchTime
                    )
                    AppLog.debug(
                        "EnhanceRecommendPresenter",
                        "try2ShowSafeGuardFragment update notifyBatch: $notifyBatch notifyTime: $notifyBatchTime"
                    )
                    showGuardPanel(originateFromOpenButton, launchBy, dismissListener)
                }
            }
        }
    }

    /**
     * All four conditions must hold: the app is not an approved app, the channel is not
     * whitelisted, the strategy has risks, and the window has focus. Losing focus only sets the
     * card to GONE; the first success inflates it.
     */
    fun updateCardVisibility(hasWindowFocus: Boolean) {
        val isApprove = ApproveInstallManager.isApproveApp(iGuideDataFetcher.getJumpParam().pkg)
        val success =
            !isApprove && !ChannelWhiteListHelper.getChannelStatus(iGuideDataFetcher.getJumpParam().channelPkg) && SceneUtils.hasRisks(
                iGuideDataFetcher.getStrategy()
            ) && hasWindowFocus
        if (enhanceCard != null) {
            enhanceCard!!.visibility = if (success) View.VISIBLE else View.GONE
        } else if (success) {
            bindCard()
        }
    }

    /**
     * Does nothing until the card is inflated. Both margins take the value from
     * UiUtil.getGridContentWidth, and bindCard calls this so the card has them on first show.
     */
    fun updateCardMargins() {
        if (enhanceCard != null) {
            val params = enhanceCard!!.layoutParams as? ViewGroup.MarginLayoutParams
            val margin = UiUtil.getGridContentWidth(enhanceCard!!.context)
            params?.marginStart = margin
            params?.marginEnd = margin
            enhanceCard!!.layoutParams = params
        }
    }

    companion object
}

/*
 * Inflates the optional cards of an install page, each into a ViewStub passed in by the caller.
 * Every show method sets the stub's layout resource, inflates it, styles the view, binds text and
 * a click action, and reports exposure or clicks through StatUtils, DorreRiaStat or a feature
 * helper. Only the switch card is kept, in switchCard, so that updateSwitchState can change it
 * later. Several click actions launch a target and then finish the activity. A ViewStub can be
 * inflated only once, so each stub should go to one show call.
 */
package com.oplus.appdetail.model.install.util

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.button.COUIButton
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.AppJumpView
import com.oplus.appdetail.base.view.CommonSwitchCard
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.external.PayProtectHelper
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel
import com.oplus.appdetail.modelv2.helper.ClickHelper
import ge.StatUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lc.DorreRiaStat
import mc.DimenUtils

class InstallPageCommonCardHelper(
    private val viewModel: PkgInstallViewModel,
    private val activity: ComponentActivity
) {

    /**
     * Null until showDorreRiaCard inflates a CommonSwitchCard. It stays null if the inflated view
     * is of another type.
     */
    private var switchCard: CommonSwitchCard? = null

    /**
     * Replaces only the bottom padding with 15 dp, converted to pixels by DimenUtils. The other
     * three sides keep their inflated values.
     */
    private fun applyBottomPadding(card: View) {
        val bottom = DimenUtils.dp2px(card.context, 15f)
        card.setPadding(card.paddingLeft, card.paddingTop, card.paddingRight, bottom)
    }

    /**
     * Does nothing while switchCard is still null, for example when it is called before
     * showDorreRiaCard.
     */
    fun updateSwitchState(open: Boolean) {
        switchCard?.switchState = open
    }

    /**
     * Runs on the activity's lifecycleScope, so the coroutine is cancelled if the activity is
     * destroyed during the 200 ms wait. The switch is only turned on if it is still off at that
     * point, so a user who already switched it on produces no auto-open statistics.
     */
    private fun delayOpenDorreRiaSwitch(commonSwitchCard: CommonSwitchCard) {
        activity.lifecycleScope.launch {
            delay(200)
            if (!commonSwitchCard.switchState) {
                commonSwitchCard.switchState = true
                // 记录福利开关自动打开的情况
                DorreRiaStat.recordSwitchExposure(true)
                // 记录开关打开的情况
                DorreRiaStat.recordSwitchOpen(viewModel.getInstallInfo(), true)
            }
        }
    }

    /**
     * 显示【应用安全控件】
     */
    fun showAppSecurityCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.card_common_app_jump
        // If the inflated view is not an AppJumpView, the method returns early and no exposure is
        // reported.
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.setupView()
        card.background = ContextCompat.getDrawable(card.context, R.drawable.bg_cards)
        card.setTitle(R.string.install_app_security_card_title)
        card.setDesc(R.string.install_app_security_card_desc)
        card.setOnClickListener { AppSecurityControl.openSecurityPage(activity) }

        // 上报卡片曝光
        AppSecurityControl.reportExposure()
    }

    /**
     * 显示【游戏福利】
     */
    fun showDorreRiaCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.card_common_switch
        // If the cast fails, switchCard becomes null, and the safe calls below skip both the
        // listener and the auto-open. Card exposure is still recorded.
        switchCard = (viewStub.inflate() as? CommonSwitchCard)?.apply {
            applyBottomPadding(this)
            initView()
            background = ContextCompat.getDrawable(context, R.drawable.bg_cards)
        }
        switchCard?.setClickListener(object : CommonSwitchCard.OnSwitchClickListener {
            override fun onSwitchClick(clickType: CommonSwitchCard.ClickType) {
                // 记录开关被点击的情况
                DorreRiaStat.recordSwitchClick(switchCard!!.switchState, true)
                // 记录用户游戏福利开关的状态
                DorreRiaStat.recordSwitchState(viewModel.getInstallInfo())
            }
        })
        // Auto-open happens only when the feature is enabled. It waits until the card is about to
        // be drawn for the first time and then another 200 ms.
        if (DorreRiaStat.isDorreRiaEnabled()) {
            // 自动打开开关
            switchCard?.let { card ->
                card.doOnPreDraw {
                    delayOpenDorreRiaSwitch(switchCard!!)
                }
            }
        }
        // 记录卡片曝光事件
        DorreRiaStat.recordCardExposure(viewModel.getInstallInfo())
    }

    /**
     * 显示【支付保护】
     */
    fun showPayProtectCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.card_common_app_jump
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.setupView()
        card.background = ContextCompat.getDrawable(card.context, R.drawable.bg_cards)

        // 获取通用上报参数
        val extra = HashMap(StatUtils.getCommonStatMapByTag(viewModel.getInstallInfo().getStatTag())).apply {
            this["card_name"] = "pay_protect"
            this["page_id"] = "1009"
        }
        card.setTitle(R.string.install_pay_protect_card_title)
        card.setDesc(R.string.install_pay_protect_card_desc)
        card.setOnClickListener { PayProtectHelper.openPayProtect(activity, extra) }

        // 上报卡片曝光
        PayProtectHelper.reportExposure(extra)
    }

    /**
     * 显示【深度检测】
     */
    fun showPhoneManagerDeepDetectCard(viewStub: ViewStub) {
        // Exposure is reported before inflation, with the same event codes as the shortcut card.
        // Only card_name tells the two apart.
        val extra = HashMap(StatUtils.getCommonStatMapByTag(viewModel.getInstallInfo().getStatTag())).apply {
            this["card_name"] = "immediate_depth_detection"
            this["page_id"] = "1009"
        }
        // 曝光 + 展现
        StatUtils.performSimpleEvent("10006", "1043", extra)

        // Unlike the other cards, this card does not get the 15 dp bottom padding.
        viewStub.layoutResource = R.layout.card_common_bottom_button
        val card = viewStub.inflate()

        // 有数据时去掉顶部间距
        card.updatePadding(top = if (viewModel.getTopCardLiveData().value != null) 0 else card.paddingTop)

        card.findViewById<TextView>(R.id.card_title).setText(R.string.install_deep_detect_card_title)
        card.findViewById<TextView>(R.id.card_desc).setText(R.string.install_deep_detect_card_desc)
        card.findViewById<COUIButton>(R.id.btn_open).run {
            setText(R.string.install_deep_detect_card_btn)
            // Debounced click handling. The order is: open the detection page, report the click,
            // then finish the activity.
            ClickHelper.setDebounceClick(this@run) {
                PhoneManagerDeepDetectHelper.open(activity)

                // 上报卡片点击
                StatUtils.performSimpleEvent("10005", "1053", extra)

                activity.finish()
            }
        }
    }

    /**
     * 显示【手机管家快捷方式】
     */
    fun showPhoneManagerShortcutCard(viewStub: ViewStub) {
        val extra = HashMap(StatUtils.getCommonStatMapByTag(viewModel.getInstallInfo().getStatTag())).apply {
            this["card_name"] = "phonemanager_add_desk"
            this["page_id"] = "1009"
        }
        // 曝光 + 展现
        StatUtils.performSimpleEvent("10006", "1043", extra)

        viewStub.layoutResource = R.layout.card_common_bottom_button
        val card = viewStub.inflate()
        applyBottomPadding(card)

        // Called while the card is being shown, before any click can reach addDesk.
        PhoneManagerShortcutCardHelper.prepare()

        card.findViewById<COUIButton>(R.id.btn_open).run {
            ClickHelper.setDebounceClick(this@run) {
                // Uses the stub's context, not the activity, as the argument.
                PhoneManagerShortcutCardHelper.addDesk(viewStub.context)

                // 上报卡片点击
                StatUtils.performSimpleEvent("10005", "1053", extra)

                // 关闭
                activity.finish()
            }
        }
    }

    /**
     * 显示【垃圾清理】
     */
    fun showTrashCleanCard(viewStub: ViewStub, trashCleanDto: LinkedTitleCardDto) {
        // 展现上报
        StatUtils.performSimpleEvent("10006", "1037", null)

        viewStub.layoutResource = R.layout.card_common_app_jump
        // The display event was already sent with a null extra map, so it is still counted even if
        // this cast fails and the method returns.
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.setupView()
        card.background = ContextCompat.getDrawable(card.context, R.drawable.bg_cards)
        // The title and description come straight from the DTO rather than from string resources.
        card.setTitle(trashCleanDto.title)
        card.setDesc(trashCleanDto.subTitle)
        card.setOnClickListener {
            PhoneManagerShortcutCardHelper.openFromTrashClean(viewStub.context)

            // 点击上报
            StatUtils.performSimpleEvent("10005", "1047", null)

            // 关闭
            activity.finish()
        }
    }
}

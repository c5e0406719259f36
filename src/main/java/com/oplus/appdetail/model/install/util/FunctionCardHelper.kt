/*
 * Inflates optional function cards into ViewStubs on the page described by the JumpLaunchState,
 * and wires each card's text, click handling and stat reporting. Every show method follows the
 * same order: set the stub's layout, inflate it, style the result, fill in its text, attach a
 * click handler, and report an exposure stat. Stat maps come from buildStatMap, which merges the
 * common stats for the page's track id with a card name and the page source. Most click handlers
 * open another screen, report a click stat and then finish or back out of the activity. Only the
 * switch card is kept in a field, so setSwitchState can update it after it is shown.
 */
package com.oplus.appdetail.model.install.util

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import app.detail.util.UiUtil
import app.dorreria.DorreRiaSwitchHelper
import app.stat.CdoStatManager
import com.garberex.appcompat.button.COUIButton
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.heytap.cdo.security.domain.SpringFestivalSpecialCardDto
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.AppJumpView
import com.oplus.appdetail.base.view.CommonSwitchCard
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.external.PayProtectionControl
import com.oplus.appdetail.model.finish.JumpLaunchState
import com.oplus.appdetail.modelv2.helper.setOnLimitClickListener
import java.util.HashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FunctionCardHelper(
    private val pageParamHelper: JumpLaunchState,
    private val activity: ComponentActivity,
) {
    /**
     * Stays null until showSwitchCard runs, and also if the inflated view is not a
     * CommonSwitchCard; every later use is then skipped.
     */
    private var switchCard: CommonSwitchCard? = null

    /**
     * Builds a new HashMap from the common stat map, so the puts below do not touch the map that
     * was passed in.
     */
    private fun buildStatMap(
        cardName: String,
        extraMap: Map<String, String>? = null
    ): HashMap<String, String> {
        val statMap = HashMap<String, String>(
            CdoStatManager.getCommonStatMapByTag(pageParamHelper.getTrackId())
        ).apply {
            put("card_name", cardName)
            put("page_id", pageParamHelper.source)
        }
        // Extra entries are written last and override keys with the same name; for example, an
        // extra "card_name" entry would replace cardName.
        extraMap?.forEach { (key, value) -> statMap[key] = value }
        return statMap
    }

    private fun applyBottomPadding(view: View) {
        // Converts 15dp to pixels for the screen density and replaces only the bottom padding,
        // keeping the other three sides.
        val bottom = UiUtil.dp2px(view.context, 15f)
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            bottom
        )
    }

    fun showAppSecurityCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.appdetail_item_jump_card
        // A ViewStub can be inflated only once, so each show method must be called at most once
        // per stub; if the cast fails, the method returns before the exposure report.
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.background = ContextCompat.getDrawable(card.context, R.drawable.appdetail_item_bg)
        card.setTitle(R.string.appdetail_app_security_card_title)
        card.setDesc(R.string.appdetail_app_security_card_desc)
        card.setOnClickListener { AppSecurityControl.openAppControlCenter(activity) }
        AppSecurityControl.reportExposeEvent()
    }

    /**
     * Has no effect before showSwitchCard has run or when its cast failed.
     */
    fun setSwitchState(switch: Boolean) {
        this@FunctionCardHelper.switchCard?.switchState = switch
    }

    fun showSwitchCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.appdetail_install_switch_card
        switchCard = viewStub.inflate() as? CommonSwitchCard
        switchCard?.let {
            applyBottomPadding(it)
            it.background = ContextCompat.getDrawable(it.context, R.drawable.appdetail_item_bg)
        }
        switchCard?.setClickListener(object : CommonSwitchCard.ClickListener {
            override fun onClick(clickType: CommonSwitchCard.ClickType) {
                switchCard?.let {
                    // On any click type, saves the card's current switch state to the helper and
                    // then reports the page switch event.
                    DorreRiaSwitchHelper.setSwitchState(it.switchState, true)
                    DorreRiaSwitchHelper.reportInstallPageSwitch(
                        pageParamHelper,
                        pageParamHelper.source
                    )
                }
            }
        })

        // When the welfare check passes, the switch is turned on automatically once the card is
        // about to draw for the first time.
        if (DorreRiaSwitchHelper.shouldShowWelfare()) {
            switchCard?.let { card ->
                card.doOnPreDraw {
                    // Reads the field again instead of the captured card, so the field must still
                    // hold a card when the pre-draw callback runs.
                    switchCard?.let { delayOpenDorreRiaSwitch(it) }
                }
            }
        }

        DorreRiaSwitchHelper.reportCardExposure(
            pageParamHelper,
            pageParamHelper.source
        )
    }

    /** 延迟开启游戏福利开关 */
    private fun delayOpenDorreRiaSwitch(commonSwitchCard: CommonSwitchCard) {
        // Runs in the activity's lifecycleScope, so a pending 200 ms delay is cancelled if the
        // activity is destroyed first.
        activity.lifecycleScope.launch {
            delay(200)
            // Acts only when the switch is still off, so a switch that is already on is not saved
            // or reported a second time.
            if (!commonSwitchCard.switchState) {
                commonSwitchCard.switchState = true
                DorreRiaSwitchHelper.setSwitchState(true)
                DorreRiaSwitchHelper.reportInstallPageSwitch(
                    pageParamHelper,
                    pageParamHelper.source,
                    true
                )
            }
        }
    }

    fun showHolidayCard(
        viewStub: ViewStub,
        holidayCardDto: SpringFestivalSpecialCardDto
    ) {
        viewStub.layoutResource = R.layout.appdetail_item_jump_card
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.background = ContextCompat.getDrawable(card.context, R.drawable.appdetail_item_bg)
        // A null type becomes "" in the stat map, while recordCardShown still receives the raw,
        // possibly null, type.
        val serverType = holidayCardDto.type ?: ""
        val statMap = buildStatMap("server_side_card", mapOf("server_card_type" to serverType))

        card.setTitle(holidayCardDto.title)
        card.setDesc(holidayCardDto.desc)
        ServerHolidayCardHelper.reportStat(statMap)
        ServerHolidayCardHelper.recordCardShown(holidayCardDto.type)
        // The click opens the jump URL, reports the click with the same stat map used for
        // exposure, then finishes the activity.
        card.setOnClickListener {
            ServerHolidayCardHelper.jumpToPhoneManager(
                viewStub.context,
                holidayCardDto.jumpUrl
            )
            performSwitchEvent(statMap)
            activity.finish()
        }
    }

    fun showPayProtectCard(viewStub: ViewStub) {
        viewStub.layoutResource = R.layout.appdetail_item_jump_card
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.background = ContextCompat.getDrawable(card.context, R.drawable.appdetail_item_bg)

        // The same map is shared by the click handler and the exposure report, so both events
        // carry identical fields.
        val statMap = buildStatMap("pay_protect")
        card.setTitle(R.string.appdetail_installed_app_pay_protection_title)
        card.setDesc(R.string.appdetail_installed_app_pay_protection_desc)
        card.setOnClickListener { PayProtectionControl.openSecurePay(activity, statMap) }
        PayProtectionControl.reportPayCardShown(statMap)
    }

    fun showPhoneManagerDeepDetectCard(
        viewStub: ViewStub,
        isFunctionCardSectionVisible: Boolean,
    ) {
        // The exposure event is reported before the layout is inflated.
        val statMap = buildStatMap("immediate_depth_detection")
        performDeepDetectEvent(statMap)

        viewStub.layoutResource = R.layout.appdetail_install_deep_detect_card_layout
        val containerView = viewStub.inflate()
        // Removes the top padding when the function card section is visible, and keeps the
        // layout's own top padding otherwise.
        val top =
            if (isFunctionCardSectionVisible) 0 else containerView.paddingTop
        containerView.setPadding(
            containerView.paddingLeft,
            top,
            containerView.paddingRight,
            containerView.paddingBottom
        )
        val tvTitle = containerView.findViewById<TextView>(R.id.install_deep_detect_title)
        val tvSubTitle = containerView.findViewById<TextView>(R.id.install_deep_detect_subtitle)
        val btnDeepDetect = containerView.findViewById<COUIButton>(R.id.btn_open)

        tvTitle.setText(R.string.appdetail_switch_card_title)
        tvSubTitle.setText(R.string.appdetail_switch_card_subtitle)
        btnDeepDetect.setText(R.string.appdetail_switch_card_buttonText)
        btnDeepDetect.setOnLimitClickListener {
            PhoneManagerDeepDetectHelper.jumpToPhoneManager(activity)
            performSwitchEvent(statMap)
            // Leaves through onBackPressed rather than finish, so any back handling the activity
            // has also runs.
            activity.onBackPressed()
        }
    }

    fun showPhoneManagerShortcutCard(viewStub: ViewStub) {
        val statMap = buildStatMap("phonemanager_add_desk")
        performDeepDetectEvent(statMap)

        viewStub.layoutResource = R.layout.appdetail_install_deep_detect_card_layout
        val containerView = viewStub.inflate()
        applyBottomPadding(containerView)

        // Records the card as shown as soon as it is inflated, before the user sees or taps it.
        PhoneManagerShortcutCardHelper.recordCardShown()

        // Keeps the layout's default title and subtitle; only the button's click handler is set.
        val btnDeepDetect = containerView.findViewById<COUIButton>(R.id.btn_open)

        btnDeepDetect.setOnLimitClickListener {
            PhoneManagerShortcutCardHelper.requestPinShortcut(viewStub.context)
            performSwitchEvent(statMap)
            activity.onBackPressed()
        }
    }

    fun showTrashCleanCard(viewStub: ViewStub, trashCleanDto: LinkedTitleCardDto) {
        // The exposure event is reported before the cast, so it is still sent when the inflated
        // view is not an AppJumpView.
        val statMap = buildStatMap("trash_clean")
        performDeepDetectEvent(statMap)

        viewStub.layoutResource = R.layout.appdetail_item_jump_card
        val card = viewStub.inflate() as? AppJumpView ?: return
        applyBottomPadding(card)
        card.background = ContextCompat.getDrawable(card.context, R.drawable.appdetail_item_bg)

        card.setTitle(trashCleanDto.title)
        card.setDesc(trashCleanDto.subTitle)
        card.setOnClickListener {
            PhoneManagerShortcutCardHelper.openPhoneManager(viewStub.context)
            performSwitchEvent(statMap)
            activity.onBackPressed()
        }
    }

    /**
     * Click event, shared by the holiday, deep-detect, shortcut and trash-clean cards.
     */
    private fun performSwitchEvent(statMap: HashMap<String, String>) {
        CdoStatManager.performSimpleEvent(
            "10005",
            "1053",
            statMap
        )
    }

    /**
     * Exposure event, shared by the deep-detect, shortcut and trash-clean cards.
     */
    private fun performDeepDetectEvent(statMap: HashMap<String, String>) {
        CdoStatManager.performSimpleEvent(
            "10006",
            "1043",
            statMap
        )
    }
}

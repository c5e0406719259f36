/*
 * Shows at most one recommendation card inside a container, swapping, rebinding or hiding it as
 * new card data arrives, and reports exposure for whichever card is leaving or being rebound.
 * inflateCard picks the path: hide, first show, skip unchanged data, reuse the same kind of card,
 * or replace it. Cards with code 40065 go through bindOnLayout, which can wait for the bottom
 * button layout before measuring space and may empty a banner list. currentCard is the shared
 * state every path reads; only the hide path and a successful new-view bind replace it. As a
 * lifecycle observer it restarts the exposure mark on resume and reports it on pause.
 */
package com.oplus.appdetail.model.finish.card.inflater

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ad.AdHelper
import card.Card
import card.CardUtils
import com.heytap.cdo.card.domain.dto.AppListCardDto
import com.heytap.cdo.card.domain.dto.BannerCardDto
import com.heytap.cdo.card.domain.dto.CardDto
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.oplus.appdetail.model.finish.manager.IconEffectFactory
import app.errorcodes.getErrorCodes
import card.info.CardInfo
import card.info.CardPageInfo
import app.common.util.AppLog
import app.stat.report.ExposureCard
import app.stat.report.ReportUtils
import app.detail.util.UiUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 出列卡片视图并且将数据绑定到View上
 * 当切换卡片时，会处理上一个卡片回收，更新下一个卡片的View
 *
 * @property rootScrollLayout 滚动根布局
 * @property cardContainer 卡片容器
 * @property viewAboveTitleHolder 标题上方View高度容器
 * @property titleHolder 标题容器
 * @property tvCardTitle 卡片标题
 * @property tvRecommend 推荐图标
 * @property bottomBtnLayout 底部按钮控件
 * @property cardPageInfo 页面信息
 * @property showRecommend 是否展示推荐图标
 * @property currentCard 当前显示的卡片对象 [Card]
 */
class CardInflater(
    private val rootScrollLayout: View,
    private val cardContainer: ViewGroup,
    private val viewAboveTitleHolder: View,
    private val titleHolder: View,
    private val tvCardTitle: TextView,
    private val tvRecommend: View,
    private val bottomBtnLayout: View,
    private val cardPageInfo: CardPageInfo,
    private var showRecommend: Boolean
) : LifecycleEventObserver {

    /**
     * Null until the first successful bind, and null again after a hide.
     */
    private var currentCard: Card? = null
    /**
     * Set by the first global-layout callback that binds and never reset, so later keepHeight
     * binds stop waiting even if bottomBtnLayout is not laid out.
     */
    private val layoutHandled = AtomicBoolean(false)
    /**
     * The global-layout callback still waiting to bind, if any. A newer keepHeight bind replaces it.
     */
    private var pendingLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Reads currentCard at report time, so reporting before currentCard is swapped attributes the
     * resources to the outgoing card.
     */
    private val resourceProvider = object : ExposureCard() {
        override fun getResources(): List<ResourceDto>? {
            return currentCard?.apps2
        }
    }

    /**
     * 获取当前卡片信息
     */
    fun getCurrentCard(): Card? {
        return currentCard
    }

    /**
     * 创建并绑定卡片View
     */
    fun inflateCard(dto: CardDto?, keepHeight: Boolean = false, containerHeight: Int = 0) {
        AppLog.debug(
            TAG,
            "inflateCard oldCardCode=${currentCard?.code},newCardCode=${dto?.code}"
        )
        // Nothing shown and nothing to show, so there is nothing to do.
        if (dto == null && currentCard == null) {
            return
        }
        if (dto == null && currentCard != null) {
            // 隐藏卡片,card=null
            AppLog.debug("appdetail_install", "curCard is null hide previous card")
            // Reported before currentCard is cleared, because resourceProvider reads the outgoing
            // card's apps2 through currentCard.
            ReportUtils.reportCardExposure(
                resourceProvider,
                cardPageInfo.toStatMap(),
                currentCard!!.code
            )
            currentCard?.view?.let {
                cardContainer.removeView(it)
            }
            // Hides the whole scroll area, not just the card view.
            rootScrollLayout.visibility = View.GONE
            currentCard = null
            return
        }
        if (dto != null && currentCard == null) {
            //需要展示卡片
            val card = IconEffectFactory.getEffect(dto.code) ?: return
            card.setBinder(cardPageInfo)
            card.listener = CardInfo(dto)
            // Only code 40065 takes the layout-aware path; every other code binds at once with no
            // space check.
            if (dto.code == 40065) {
                bindOnLayout(card, dto, containerHeight, keepHeight)
            } else {
                bindCard(card, dto, false)
            }
            return
        }
        if (dto != null && currentCard != null) {
            // Equal data is skipped unless its code is in getErrorCodes(); such codes are bound
            // again even when unchanged.
            if (dto.code !in getErrorCodes() && currentCard?.listener?.cardDto == dto) {
                //数据未变化，无需重复绑定
                return
            }
            // The same code reuses the existing Card and its view; a different code asks the
            // factory, and a null result leaves the old card in place.
            val isSameCard = currentCard?.code == dto.code
            val card = if (isSameCard) {
                currentCard
            } else {
                IconEffectFactory.getEffect(dto.code)
            } ?: return
            // The binder and listener are set before binding, so on a reused card they change even
            // if the bind then fails.
            card.setBinder(cardPageInfo)
            card.listener = CardInfo(dto)
            if (dto.code == 40065) {
                bindOnLayout(card, dto, containerHeight, keepHeight, isSameCard)
            } else {
                bindCard(card, dto, isSameCard)
            }
        }
    }

    /**
     * Card设置数据
     * 需要保持高度时，等待底部按钮布局完成后再Bind数据
     */
    private fun bindOnLayout(
        card: Card,
        dto: CardDto,
        containerHeight: Int = 0,
        keepHeight: Boolean = false,
        isSameCard: Boolean = false
    ) {
        // Any earlier pending callback is dropped first, so only the newest card and dto are bound
        // once layout completes.
        if (keepHeight) {
            pendingLayoutListener?.let {
                if (bottomBtnLayout.viewTreeObserver.isAlive) {
                    bottomBtnLayout.viewTreeObserver.removeOnGlobalLayoutListener(it)
                }
            }
            pendingLayoutListener = null
            // If layout already happened, bind now with the caller's height instead of waiting.
            if (bottomBtnLayout.isLaidOut || layoutHandled.get()) {
                prepareAndBind(card, dto, isSameCard, containerHeight)
                return
            }
            // The callback passes no height, so prepareAndBind falls back to
            // bottomBtnLayout.height, which is measured by the time this runs.
            val callback = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (bottomBtnLayout.viewTreeObserver.isAlive) {
                        bottomBtnLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    if (pendingLayoutListener === this) {
                        pendingLayoutListener = null
                    }
                    if (layoutHandled.compareAndSet(false, true)) {
                        prepareAndBind(card, dto, isSameCard)
                    }
                }
            }
            pendingLayoutListener = callback
            bottomBtnLayout.viewTreeObserver.addOnGlobalLayoutListener(callback)
        } else {
            prepareAndBind(card, dto, isSameCard, containerHeight)
        }
    }

    /**
     * A height of zero or less means the bottom button height is used: with height 0 and
     * bottomBtnLayout 180 px, cardHeight is 180; with height 240, it stays 240.
     */
    private fun prepareAndBind(card: Card, dto: CardDto, isSameCard: Boolean = false, height: Int = 0) {
        val availHeight = CardUtils.calculateAvailableSpace(
            viewAboveTitleHolder,
            rootScrollLayout,
            titleHolder
        )
        val cardHeight = if (height <= 0) {
            bottomBtnLayout.height
        } else {
            height
        }
        val containerSatisfied =
            CardUtils.isContainerSatisfied(rootScrollLayout.context, availHeight, cardHeight)
        AppLog.debug(TAG, "Container unsatisfied, hide CardImage cardCode = ${dto.code}")
        // Clears the banners on the dto object itself when space is short, so the same dto
        // instance keeps the emptied list afterwards.
        if (!containerSatisfied && dto is BannerCardDto) {
            dto.banners?.clear()
        }
        bindCard(card, dto, isSameCard)
    }

    /**
     * Card绑定数据
     */
    private fun bindCard(card: Card, dto: CardDto, isSameCard: Boolean) {
        // The same kind of card keeps its view in the container; the old exposure is reported
        // before rebinding because the data behind resourceProvider is about to change.
        if (isSameCard) {
            // 同类型卡片复用View，只重新绑定数据
            ReportUtils.reportCardExposure(
                resourceProvider,
                cardPageInfo.toStatMap(),
                currentCard?.code ?: 0
            )
            // On a failed bind, the exposure mark and title stay as they were.
            if (card.bindData(dto)) {
                resourceProvider.markExposed()
                AdHelper.reportResourceExposure(card.apps2)
                updateTitle(dto)
            }
            return
        }
        // The new view is created before binding; if the bind fails, it is never added and
        // currentCard keeps the old card.
        card.createView(cardContainer)
        if (card.bindData(dto)) {
            // The old card is reported and removed only after the new one binds, so a failed bind
            // leaves the old card on screen.
            currentCard?.let {
                ReportUtils.reportCardExposure(
                    resourceProvider,
                    cardPageInfo.toStatMap(),
                    it.code
                )
                cardContainer.removeView(it.view)
            }
            resourceProvider.markExposed()
            AdHelper.reportResourceExposure(card.apps2)
            currentCard = card
            cardContainer.addView(card.view)
            rootScrollLayout.visibility = View.VISIBLE
            // The recommend icon follows showRecommend on every new-view bind.
            tvRecommend.visibility = if (showRecommend) View.VISIBLE else View.GONE
            updateTitle(dto)
        } else {
            AppLog.warn(TAG, "card bind data ${dto.code} fail")
        }
    }

    private fun updateTitle(dto: CardDto) {
        val cardDto = (dto as? AppListCardDto)
        // The title changes only for an AppListCardDto with a non-empty title when isSimpleZh is
        // true; otherwise the previous text stays.
        if (cardDto?.let { UiUtil.isSimpleZh() && !TextUtils.isEmpty(it.title) } == true) {
            tvCardTitle.text = cardDto.title
        }
    }

    /**
     * 底部button控件
     */
    fun getBottomBtnLayout(): View = bottomBtnLayout

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // With no card shown, lifecycle events report nothing.
        if (currentCard == null) {
            return
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // Resume starts a new exposure window for the card still on screen; pause reports it.
            resourceProvider.markExposed()
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            ReportUtils.reportCardExposure(
                resourceProvider,
                cardPageInfo.toStatMap(),
                currentCard!!.code
            )
        }
    }

    companion object {
        const val TAG = "appdetail_CardInflater"
    }
}

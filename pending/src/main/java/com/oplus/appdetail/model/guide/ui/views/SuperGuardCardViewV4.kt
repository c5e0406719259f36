/*
 * A card view that inflates its layout into itself, shows a title and subtitle that CardTextHelper
 * picks for the current SuperGuardGuidCardType, and passes clicks to an assignable
 * SafeGuardClickListener. The type stored by updateCardType goes to the listener on every click,
 * tagged with a source string for the element that was pressed.
 */
package com.oplus.appdetail.model.guide.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.garberex.appcompat.button.COUIButton
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.ColorUtils
import com.oplus.appdetail.model.guide.safeguard.SuperGuardGuidCardType

import cardtext.CardTextHelper
import safeguard.SafeGuardClickListener

/**
 * Super Guard guide card view.
 */
class SuperGuardCardViewV4 @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until updateCardType is called, so clicks made before then report a null type to
     * the listener.
     */
    private var cardType: SuperGuardGuidCardType? = null
    private val iconView: ImageView?
    private val titleView: TextView?
    private val subtitleView: TextView?
    private val actionButton: COUIButton?
    private val contentLayout: LinearLayout?

    var safeGuardClickListener: SafeGuardClickListener? = null

    init{
        // Because a root is given and attachToRoot defaults to true, inflate attaches the layout
        // to this card and returns the card itself, so view is this LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.super_guard_card_layout_v4, this)
        iconView = view.findViewById(R.id.iv_icon)
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        actionButton = view.findViewById(R.id.card_btn)
        contentLayout = view.findViewById(R.id.content)

        contentLayout?.setBackgroundResource(R.drawable.install_card_rect_bg_shape_dark)
        setBackground(ResourcesCompat.getDrawable(resources, R.drawable.install_card_rect_bg_shape_dark, context.theme))

        // Disable force dark mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setForceDarkAllowed exists only from API 29 (Q), which is why the call is guarded by
            // the version check.
            setForceDarkAllowed(false)
        }
        // Passing false asks ColorUtils for the non-emphasized text and drawable colors, the same
        // mapping BottomButtonPresenter uses for emphasizeSwitch values other than 1.
        actionButton?.setTextColor(ColorUtils.getButtonTextColor(getContext(), false))
        actionButton?.setDrawableColor(ColorUtils.getButtonDrawableColor(getContext(), false))

        bindClicks(view)
    }

    private fun bindClicks(view: View) {
        // Icon and whole-card clicks report the same "super_guard_card" source, while the action
        // button reports "risk_super_guard_btn", so the listener can tell the button apart from
        // the rest of the card.
        iconView?.setOnClickListener(::onIconClick)
        view.setOnClickListener(::onCardClick)
        actionButton?.setOnClickListener(::onActionClick)
    }

    private fun onIconClick(v: View) {
        safeGuardClickListener?.onSafeGuardClick(cardType, "super_guard_card")
    }

    private fun onCardClick(v: View) {
        safeGuardClickListener?.onSafeGuardClick(cardType, "super_guard_card")
    }

    private fun onActionClick(v: View) {
        safeGuardClickListener?.onSafeGuardClick(cardType, "risk_super_guard_btn")
    }

    /**
     * Replaces the stored type and refreshes both texts, so later clicks report this type.
     */
    fun updateCardType(type: SuperGuardGuidCardType?) {
        this.cardType = type

        // Set text values using CardTextHelper
        titleView?.text = CardTextHelper.getTitle(resources, cardType) // Title

        val subText = CardTextHelper.getSubtitle(resources, cardType)
        subtitleView?.text = subText
    }
}

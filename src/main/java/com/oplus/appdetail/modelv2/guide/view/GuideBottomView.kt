/*
 * Lays out one to three bound buttons, an optional check box and an optional corner tip on a
 * labeled button. bindButtons is the entry point. It drops a stale tip, stores the list, routes by
 * list size to a binder that fills btnLeft, btnRight and btnBottom, and then shows or hides the
 * check box. Check box changes fan out through checkListeners, whose built-in listener restyles
 * the checkable button that bind recorded in bottomButton.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.binding.TripleButtonBinding
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.setHorizontalPadding
import com.oplus.appdetail.modelv2.guide.helper.AlphaAnimationHelper
import app.scene.ButtonItem
import app.scene.CheckBoxConfig
import app.detail.support.TextSizeHelper
import app.detail.util.UiUtil

class GuideBottomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var bottomButton: COUIButton? = null

    private var tipView: TextView? = null

    /**
     * Adding the same listener instance twice keeps one entry, and nothing here ever removes
     * entries.
     */
    private val checkListeners = mutableSetOf<COUICheckBox.OnStateChangeListener>()

    /**
     * Restyles the last checkable button bound from the box's current checked state, and does
     * nothing before one is bound.
     */
    private val checkListener = COUICheckBox.OnStateChangeListener { checkBox, checked ->
        bottomButton?.let { button ->
            if (checkBox.isChecked) {
                applyNormalStyle(button)
            } else {
                applyDisabledStyle(button)
            }
        }
    }

    private fun notifyListeners(managerView: COUICheckBox, checkedState: Int) {
        checkListeners.forEach { it.onStateChanged(managerView, checkedState) }
    }


    /**
     * The first LabeledButton's index in buttonData picks which passed view to measure, so views
     * must be passed in data order. For example, with two items where index 1 is labeled, btnRight
     * is measured. If its fitted size differs from the current size, every passed view gets that
     * pixel size so the buttons match. Without a labeled item, nothing changes.
     */
    private fun adjustTextSize(vararg view: AppCompatButton) {
        if (buttonData.isEmpty()) return
        buttonData.find { it is ButtonItem.LabeledButton }?.let { label ->
            val currentInitial = view[buttonData.indexOf(label)]
            val initial = currentInitial.textSize
            val target = TextSizeHelper.calculateFitTextSize(currentInitial)
            if (target != initial) {
                view.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, target) }
            }
        }
    }

    /**
     * 添加Tip时调用
     */
    private fun addTip(button: COUIButton, labelStr: String) {
        // Only one tip exists at a time, so when several labeled buttons are bound only the last
        // one keeps its tip.
        tipView?.let { removeTip ->
            if (indexOfChild(removeTip) != -1) removeView(removeTip)
        }
        tipView = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )

            minHeight = UiUtil.dp2px(context, 16f)
            setHorizontalPadding(UiUtil.dp2px(context, 4f))
            textSize = 10f

            setTextColor(UiUtil.getAppThemeAttr(R.attr.couiColorPrimaryNeutral))
            setBackgroundResource(R.drawable.dt_bg)
            text = labelStr
            elevation = resources.getDimensionPixelSize(R.dimen.dimen_2dp).toFloat()
            outlineProvider = null
            // The fixed id lets the ConstraintSet below address the tip, and removing the old tip
            // first keeps that id unique among the children.
            id = R.id.button_flag

            // The constraints pin the tip to the button's top-end corner, and this offset shifts
            // it up and outward so it overlaps that corner. Elevation lifts it above the button,
            // and the null outline provider drops its shadow.
            val offsetY = resources.getDimensionPixelSize(R.dimen.button_flag_offset).toFloat()
            translationY = -offsetY
            translationX = offsetY

            gravity = Gravity.CENTER_VERTICAL
        }
        addView(tipView)
        ConstraintSet().apply {
            clone(this@GuideBottomView)
            connect(R.id.button_flag, ConstraintSet.TOP, button.id, ConstraintSet.TOP)
            connect(R.id.button_flag, ConstraintSet.END, button.id, ConstraintSet.END)
            applyTo(this@GuideBottomView)
        }
    }

    /**
     * 移除tip
     */
    private fun removeTip(btnDataList: MutableList<out ButtonItem>) {
        // The tip is removed only when no item would show one; otherwise addTip replaces it during
        // binding.
        if (!btnDataList.any { it is ButtonItem.LabeledButton && it.label.isNotEmpty() }) {
            tipView?.let { removeTipView ->
                if (indexOfChild(removeTipView) != -1) {
                    removeView(removeTipView)
                }
            }
        }
    }

    /**
     * Must stay above the init block, which registers on viewBinding.checkBox, since initializers
     * and init blocks run in declaration order.
     */
    private val viewBinding: TripleButtonBinding =
        TripleButtonBinding.inflate(LayoutInflater.from(context), this, true)

    private var buttonData: MutableList<out ButtonItem> = arrayListOf()

    init {
        checkListeners.add(checkListener)
        viewBinding.checkBox.setOnStateChangeListener { checkBox, state -> notifyListeners(checkBox, state) }
    }

    /**
     * 绑定按钮数据
     */
    fun bindButtons(
        btnDataList: MutableList<out ButtonItem>,
        checkBoxConfig: CheckBoxConfig? = null,
        needShowAnimation: Boolean = false
    ) {
        // An empty list leaves the view untouched. A list longer than three binds no buttons but
        // still updates the check box and makes the view visible.
        if (btnDataList.isEmpty()) {
            return
        }
        removeTip(btnDataList)
        buttonData = btnDataList
        if (buttonData.size == 1) {
            bindSingleButton()
        } else if (buttonData.size == 2) {
            bindTwoButtons()
        } else if (buttonData.size == 3) {
            bindThreeButtons()
        }
        // The box is shown only when the config has isChecked true, and its extra listener stays
        // registered for later binds. Otherwise the box is unchecked and made INVISIBLE, so it
        // still takes up its space.
        if (checkBoxConfig?.isChecked == true) {
            viewBinding.checkBox.apply {
                visibility = View.VISIBLE
                checkBoxConfig.touchListener?.let { innerListener -> setOnTouchListener(innerListener) }
                checkBoxConfig.checkListener?.let { checkListeners.add(it) }
            }
        } else {
            viewBinding.checkBox.apply {
                isChecked = false // 重置选中状态
                visibility = View.INVISIBLE
            }
        }
        visibility = View.VISIBLE
        if (needShowAnimation) {
            AlphaAnimationHelper.animateAlpha(this, 0f, 1f, 450L)
        }
    }

    /**
     * 绑定两个按钮
     */
    private fun bindTwoButtons() {
        viewBinding.btnBottom.visibility = View.GONE
        viewBinding.btnLeft.bind(buttonData[0])
        viewBinding.btnRight.bind(buttonData[1])
        adjustTextSize(viewBinding.btnLeft, viewBinding.btnRight)
    }

    /**
     * 绑定单个按钮
     */
    private fun bindSingleButton() {
        viewBinding.btnLeft.visibility = View.GONE
        viewBinding.btnRight.visibility = View.GONE
        viewBinding.btnBottom.bind(buttonData[0])
        adjustTextSize(viewBinding.btnBottom)
    }

    /**
     * 绑定三个按钮
     */
    private fun bindThreeButtons() {
        viewBinding.btnLeft.bind(buttonData[0])
        viewBinding.btnRight.bind(buttonData[1])
        viewBinding.btnBottom.bind(buttonData[2])
        adjustTextSize(viewBinding.btnLeft, viewBinding.btnRight, viewBinding.btnBottom)
    }

    /**
     * 绑定按钮数据并应用按钮样式
     */
    private fun COUIButton.bind(btnData: ButtonItem) {
        visibility = View.VISIBLE
        text = btnData.text
        setOnClickListener(btnData.clickListener)
        // A disabled button that is not checkable keeps whatever style an earlier bind left on it.
        if (btnData.isEnabled) {
            applyNormalStyle(this)
        }
        // A checkable button becomes the target of the check box listener, and its style follows
        // isEnabled.
        if (btnData is ButtonItem.CheckableButton) {
            bottomButton = this
            if (btnData.isEnabled) {
                applyNormalStyle(this)
            } else {
                applyDisabledStyle(this)
            }
        } else if (btnData is ButtonItem.LabeledButton) {
            val labelStr = btnData.label
            if (labelStr.isNotEmpty()) {
                addTip(this, labelStr)
            }
            // isFlag adapts the text size of all three buttons, not just this one.
            if (btnData.isFlag) {
                UiUtil.adaptButtonTextSize(viewBinding.btnLeft)
                UiUtil.adaptButtonTextSize(viewBinding.btnRight)
                UiUtil.adaptButtonTextSize(viewBinding.btnBottom)
            }
        }
    }


    /**
     * 设置按钮禁用状态
     */
    private fun applyDisabledStyle(button: COUIButton) {
        button.setTextColor(resources.getColor(R.color.button_disabled))
        button.setDrawableColor(resources.getColor(R.color.button_disabled_background))
    }

    /**
     * 设置按钮正常状态
     */
    private fun applyNormalStyle(button: COUIButton) {
        button.setTextColor(UiUtil.getButtonTextColor(context, false))
        button.setDrawableColor(UiUtil.resolveThemeColor(context, false))
    }

    companion object
}

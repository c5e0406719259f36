/*
 * A card with a title, a description and a switch. Its XML attributes set the title, the two state
 * texts, the initial state and whether the card toggles. The description follows the switch
 * through a checked-change listener. Clicks on the switch or card go to one ClickListener, tagged
 * with a ClickType.
 */
package com.oplus.appdetail.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.garberex.appcompat.couiswitch.COUISwitch
import com.oplus.appdetail.R

class CommonSwitchCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val switchView: COUISwitch
    private val titleView: TextView
    private val descView: TextView

    private var checkedText: String? = null
    private var uncheckedText: String? = null
    private var cardToggleEnabled = false

    private var clickListener: ClickListener? = null

    /**
     * Setting this fires the checked-change listener, which updates the description. It does not
     * notify clickListener.
     */
    var switchState: Boolean
        get() = switchView.isChecked
        set(value) {
            switchView.isChecked = value
        }

    interface ClickListener {
        fun onClick(clickType: ClickType)
    }

    enum class ClickType {
        CARD, SWITCH
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.common_switch_card, this)

        switchView = findViewById(R.id.coui_switch)
        titleView = findViewById(R.id.card_title)
        descView = findViewById(R.id.card_desc)

        // This is registered before the attributes are read, so every later state change updates
        // the description.
        switchView.setOnCheckedChangeListener { _, isChecked ->
            updateDesc(isChecked)
        }

        // Attributes are read by their index within R.styleable.CommonSwitchCard
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSwitchCard, 0, 0)
        // Any exception leaves the remaining fields at their defaults. The array is still recycled
        // in finally.
        try {
            val title = typedArray.getText(0)
            // A missing or empty title keeps the text from the inflated layout.
            if (title != null && title.isNotEmpty()) {
                titleView.text = title
            }
            checkedText = typedArray.getString(3)
            uncheckedText = typedArray.getString(2)
            cardToggleEnabled = typedArray.getBoolean(1, false)
            switchView.isChecked = typedArray.getBoolean(4, false)
            // Called directly because a false attribute on an unchecked switch fires no change
            // event.
            updateDesc(switchView.isChecked)
        } catch (_: Exception) {
        } finally {
            typedArray.recycle()
        }

        switchView.setOnClickListener { clickListener?.onClick(ClickType.SWITCH) }

        // Only when card toggling is enabled does a click flip the switch (and its description)
        // and then report CARD. Otherwise the click does nothing.
        setOnClickListener {
            if (cardToggleEnabled) {
                val state = switchView.isChecked
                switchView.isChecked = !state
                clickListener?.onClick(ClickType.CARD)
            }
        }
    }

    private fun updateDesc(isChecked: Boolean) {
        descView.text = if (isChecked) checkedText else uncheckedText
    }

    fun setClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    fun setCardTitle(title: String?) {
        titleView.text = title
    }

    /**
     * This text is replaced the next time the switch state changes.
     */
    fun setCardDesc(desc: String?) {
        descView.text = desc
    }
}

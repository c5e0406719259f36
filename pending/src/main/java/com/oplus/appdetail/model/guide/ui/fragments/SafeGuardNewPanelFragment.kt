/*
 * Shows a bottom panel that explains the safe-guard mode and, when the stored mode is 3, fills in
 * three statistics: days guarded, intercepted self-starts and risk and malicious-jump counts.
 * onViewCreated reads the launch source, then builds the toolbar, header, statistic layouts and
 * buttons in order from the mode read when the fragment was created. Guard days come from
 * FeatureSwitch; when that value is 0, the server's lastUpdateTime from an activity-scoped view
 * model is used and saved back. Self-start counts are read from a system content provider on the
 * IO dispatcher. Button clicks switch the mode or open a confirm dialog, send statistics tagged
 * with launchSrc and then close the panel through the parent fragment.
 */
package com.oplus.appdetail.model.guide.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.button.SingleButtonWrap
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.c_2
import com.garberex.appcompat.panel.d_2
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.PrefUtil
import com.oplus.appdetail.common.utils.TextLinkUtil
import com.oplus.appdetail.model.safegrade.viewModel.SafeGuardPageContentViewModel
import databinding.SafeGuardNewPanelBinding
import dialogs.ConfirmDialogBuilder
import guide.GuideHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogUtil
import safeguard.FeatureSwitch
import safeguard.SafeGuardViewModel
import app.stat.CdoStatManager as CommonStats
import app.stat.GuideStatReporter
import statkey.GuideStatKeyHolder
import theme.ColorAttrResolver
import java.text.ParseException
import java.text.SimpleDateFormat

class SafeGuardNewPanelFragment : COUIPanelFragment() {

    /**
     * Read once when the fragment is constructed and again only in buttonOperate, so the layouts
     * reflect the mode at creation and do not follow later changes.
     */
    private var currentSafeGuardMode: Int = FeatureSwitch.getSafeGuardMode()
    /**
     * Empty until onViewCreated copies the "launch_by" argument that newInstance stores.
     */
    private var launchSrc: String = ""
    private lateinit var safeGuardViewModel: SafeGuardViewModel
    private lateinit var viewBinding: SafeGuardNewPanelBinding
    private var completeBtnWrap: SingleButtonWrap? = null
    private var turnOffBtnWrap: SingleButtonWrap? = null
    /**
     * Set only by getGuardDay when the stored start day is 0, and never cleared; requestServerData
     * reads it to decide whether the server time should replace the missing start day.
     */
    private var isSafeGuardDayEmpty = false

    private fun btnClickReport(clickMode: Int, tag: String) {
        // The common map is copied into a new HashMap, so the keys added below do not change the
        // map returned by getCommonStatMapByTag.
        val map = HashMap<String, String>(
            CommonStats.getCommonStatMapByTag(
                GuideStatKeyHolder.tag()
            )
        )
        map["selected_mode"] = clickMode.toString()
        map["launch_by"] = launchSrc
        GuideStatReporter.report(tag, map)
    }

    private fun buttonOperate() {
        currentSafeGuardMode = FeatureSwitch.getSafeGuardMode()

        // Only modes 0, 1 and 2 are switched to 3; any other value, 3 included, leaves the mode
        // unchanged and the panel open without a report or toast.
        if (currentSafeGuardMode == 0
            || currentSafeGuardMode == 1
            || currentSafeGuardMode == 2
        ) {
            FeatureSwitch.setSafeGuardMode(3)
            btnClickReport(0, "btn_open")
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(R.string.appdetail_guide_guard_mode_super_toast)
            dismissPanel()
        }
    }

    /**
     * The font shrinks by 2 for each extra digit, from 52 for one digit to 44 for five. For
     * example, 366 days has three digits and gives 48. Six or more digits keep the size and
     * replace the text with "...".
     */
    private fun changeTextSizeBy(guardDay: String) {
        val tSize = guardDay.length
        when (tSize) {
            1 -> viewBinding.guardDayNum.textSize = 52f
            2 -> viewBinding.guardDayNum.textSize = 50f
            3 -> viewBinding.guardDayNum.textSize = 48f
            4 -> viewBinding.guardDayNum.textSize = 46f
            5 -> viewBinding.guardDayNum.textSize = 44f
            else -> viewBinding.guardDayNum.text = "..."
        }
    }

    private fun dismissPanel() {
        val fragment: Fragment? = parentFragment
        // Nothing happens when the parent is not a d_2, so the panel stays open.
        if (fragment is d_2) {
            fragment.j()
        }
    }

    private fun getGuardDay() {
        var guardDay = FeatureSwitch.getSafeGuardDay()
        // 0 means no start day is stored; the flag lets requestServerData fill the day from the
        // server response.
        if (guardDay == 0L) {
            isSafeGuardDayEmpty = true
        }
        showGuardTime(guardDay)
    }

    /**
     * Returns milliseconds parsed in the default time zone and locale; a null string or one not
     * matching the pattern gives 0, which showGuardTime displays as "--".
     */
    private fun getLongTimeByServerTime(lastUpdateTime: String?): Long {
        lastUpdateTime ?: return 0
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = 0L
        try {
            date = sdf.parse(lastUpdateTime).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    private fun initBottomButtons() {
        // Mode 3 shows only the turn-off button. For 0, 1 and 2 the complete button gets the
        // turned-on text. Any other mode keeps the complete button with its layout text and hides
        // turn-off.
        if (currentSafeGuardMode == 3) {
            viewBinding.turnOffBtn.visibility = View.VISIBLE
            viewBinding.completeBtn.visibility = View.GONE
        } else {
            viewBinding.turnOffBtn.visibility = View.GONE
        }
        if (currentSafeGuardMode == 0 ||
            currentSafeGuardMode == 1 ||
            currentSafeGuardMode == 2) {
            viewBinding.completeBtn.setText(R.string.appdetail_safe_guard_mode_turned_on)
        }
        // Turning off does not change the mode here; it reports the click with mode "3" and leaves
        // the choice to the confirm dialog.
        viewBinding.turnOffBtn.setOnClickListener {
            val map = HashMap<String, String>(
                CommonStats.getCommonStatMapByTag(
                    GuideStatKeyHolder.tag()
                )
            )
            map["selected_mode"] = "3"
            map["launch_by"] = launchSrc
            GuideStatReporter.report("btn_turn_off", map)
            safeGuardDialogShow()
        }
        completeBtnWrap = SingleButtonWrap(viewBinding.completeBtn, 0)
        turnOffBtnWrap = SingleButtonWrap(viewBinding.turnOffBtn, 0)
        // The LiveData value is set even when buttonOperate changed nothing, because the mode was
        // not 0, 1 or 2.
        viewBinding.completeBtn.setOnClickListener {
            buttonOperate()
            safeGuardViewModel.modeLiveData().value = "turn_on_super_mode"
        }
    }

    private fun initContentByMode() {
        // In mode 3, the learn-more text is both a format argument inside the description and the
        // link text, so only that part of the sentence is clickable.
        if (currentSafeGuardMode == 3) {
            viewBinding.headTitle.setText(R.string.appdetail_special_guard_mode_guide_title)
            val word = resources.getString(R.string.appdetail_special_guard_mode_turned_des,
                resources.getString(R.string.super_guard_learn_more))
            val linkStr = resources.getString(R.string.super_guard_learn_more)
            updateHeadDes(word, linkStr, 3)
        } else {
            // In other modes the whole description view is the learn-more text and the full view
            // is clickable, reporting type 0.
            viewBinding.headTitle.setText(R.string.appdetail_special_guard_mode_guide_title)
            viewBinding.headDes.text = resources.getString(R.string.super_guard_learn_more)
            viewBinding.headDes.setTextColor(resources.getColor(R.color.appdetail_safe_padding))
            viewBinding.headDes.setOnClickListener {
                jumpH5AndReport(0)
            }
        }
    }

    private fun initContentNewByMode() {
        if (currentSafeGuardMode == 3) {
            viewBinding.guardStateView.visibility = View.VISIBLE
            viewBinding.guardStateView.x(1, false)
            viewBinding.normalModeLayout.visibility = View.GONE
            viewBinding.superModeLayout.visibility = View.VISIBLE
            viewBinding.superModeFooter.visibility = View.VISIBLE
            // getGuardDay must run before requestServerData, so the empty-day flag is already set
            // when the observer handles a response.
            getGuardDay()
            requestServerData()
            // The count is read off the main thread inside initSelfStartingInterception and shown
            // back on the main thread when it returns.
            lifecycleScope.launch {
                val count = initSelfStartingInterception()
                showInterceptNum(count)
            }
        } else {
            viewBinding.guardStateView.visibility = View.GONE
            viewBinding.normalModeLayout.visibility = View.VISIBLE
            viewBinding.superModeLayout.visibility = View.GONE
            viewBinding.superModeFooter.visibility = View.GONE
        }
    }

    @SuppressLint("Range")
    private suspend fun initSelfStartingInterception(): Int = withContext(Dispatchers.IO) {
        var count = 0
        val safeGuardTime = FeatureSwitch.getSafeGuardDay()
        val currentTimeMillis = System.currentTimeMillis()
        // Guard running longer than 30 days: count all records instead of a time range
        val selection = if (currentTimeMillis - safeGuardTime > 1000L * 60 * 60 * 24 * 30) {
            ""
        } else {
            "time >= ? and time <= ?"
        }
        val args = if (currentTimeMillis - safeGuardTime > 1000L * 60 * 60 * 24 * 30) {
            arrayOf<String>()
        } else {
            arrayOf(safeGuardTime.toString(), currentTimeMillis.toString())
        }
        val contentResolver = requireActivity().contentResolver
        // API levels above 31 use the first provider URI; 31 and below use the second.
        val uri = if (Build.VERSION.SDK_INT > 31) Uri.parse(CONTENT_T_ABOVE) else Uri.parse(
            CONTENT_T_BELOW
        )
        try {
            contentResolver.query(uri, null, selection, args,null ).use { cursor ->
                while (cursor?.moveToNext() == true) {
                    if (LAUNCH_TYPE_VALUE == cursor.getString(cursor.getColumnIndex(LAUNCH_TYPE))) {
                        count++
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtil.e("SafeGuardNewPanelFragme", "initSelfStartingInterception: ${e.message}")
        }
        count
    }

    private fun initToolbar() {
        viewBinding.toolbar.apply {
            setIsTitleCenterStyle(true)
        }
        viewBinding.toolbar.apply {
            // The cancel item reports only when the view model is already assigned, because it is
            // set at the end of onViewCreated. Returning true marks the click as handled.
            inflateMenu(R.menu.appdetail_panel_menu)
            menu.findItem(R.id.action_cancel).setOnMenuItemClickListener {
                if (::safeGuardViewModel.isInitialized) {
                    safeGuardViewModel.reportCancel("safe_guard_cancel")
                }
                dismissPanel()
                true
            }
        }
    }

    private fun jumpH5AndReport(type: Int) {
        // The type parameter is sent as selected_mode: 0 from the plain link in non-3 modes, 3
        // from the linked description.
        GuideHelper.jumpH5(requireContext())
        val map = HashMap<String, String>(
            CommonStats.getCommonStatMapByTag(
                GuideStatKeyHolder.tag()
            )
        )
        map["selected_mode"] = type.toString()
        map["launch_by"] = launchSrc
        GuideStatReporter.report("jump_h5", map)
    }

    private fun requestServerData() {
        // The view model is scoped to the activity, and LiveData delivers any value it already
        // holds to a new observer, so a previous response can be applied before this request
        // returns.
        val viewModel = ViewModelProvider(requireActivity())[SafeGuardPageContentViewModel::class.java]
        viewModel.contentList.observe(viewLifecycleOwner) {
            LogUtil.d("SafeGuardNewPanelFragme", "onResponse: $it")
            viewBinding.guardStateView.x(0, false)
            if (it != null) {
                // The server's lastUpdateTime is saved as the start day only when none was stored,
                // so later openings read it directly from FeatureSwitch.
                if (isSafeGuardDayEmpty) {
                    val lastUpdateTime = getLongTimeByServerTime(it.lastUpdateTime)
                    FeatureSwitch.setSafeGuardDay(lastUpdateTime)
                    showGuardTime(lastUpdateTime)
                }
                // The risk count is cached so the null branch can still show the last known value,
                // or 0 if none was ever saved.
                PrefUtil.putInt(AppUtil.getAppContext(), "appdetail_key_scan_risk_install", it.scanRiskInstall)
                showRiskNum(it.scanRiskInstall)
                showMaliciousJumpNum(it.blockAnimus)
            } else {
                if (isSafeGuardDayEmpty) {
                    viewBinding.guardDayNum.text = "--"
                }
                viewBinding.maliciousJumpNum.visibility = View.GONE
                viewBinding.maliciousJumpUnit.visibility = View.GONE
                viewBinding.maliciousJumpEmpty.visibility = View.VISIBLE
                showRiskNum(PrefUtil.getInt(AppUtil.getAppContext(), "appdetail_key_scan_risk_install", 0))
            }
        }
        viewModel.requestContentList()
    }

    private fun safeGuardDialogShow() {
        // Both callbacks close the dialog and the panel; the first reports a close and the second
        // a cancel.
        ConfirmDialogBuilder.create(requireActivity(), { dialog, _ ->
            dialog.dismiss()
            safeGuardViewModel.reportDialogClose("safe_guard_dialog_close")
            dismissPanel()
        }, { dialog, _ ->
            safeGuardViewModel.reportDialogCancel("safe_guard_dialog_cancel")
            dialog.dismiss()
            dismissPanel()
        }).show()
        safeGuardViewModel.showDialog()
    }

    private fun showGuardTime(guardTime: Long) {
        // Whole days elapsed, rounded down. For example, 36 hours elapsed gives 1, which is shown
        // as "2". A start time in the future gives a negative value, shown as "--". A start time
        // of 0 means none is known and is also shown as "--".
        val guardDay = (System.currentTimeMillis() - guardTime) / (1000L * 60 * 60 * 24)
        if (guardTime == 0L || guardDay < 0) {
            viewBinding.guardDayNum.text = "--"
        } else {
            val day = if (guardTime != 0L && guardDay == 0L) {
                viewBinding.guardDayNum.text = "1"
                1L
            } else {
                viewBinding.guardDayNum.text = (1L + guardDay).toString()
                changeTextSizeBy((guardDay + 1).toString())
                1L + guardDay
            }
            // getQuantityString takes an Int, so day counts above Int.MAX_VALUE are clamped for
            // the plural unit while the number text keeps the full value.
            val curDay = if (day > Int.MAX_VALUE) Int.MAX_VALUE else day.toInt()
            viewBinding.guardDayUnit.text = resources.getQuantityString(R.plurals.appdetail_scan_risk_unit, curDay, curDay)
        }
    }

    private fun showInterceptNum(count: Int) {
        // Zero shows the empty placeholder in place of the number and unit. Counts above 1000 show
        // "1000+", while exactly 1000 shows "1000". The plural unit always uses the real count.
        if (count == 0) {
            viewBinding.interceptNum.visibility = View.GONE
            viewBinding.interceptUnit.visibility = View.GONE
            viewBinding.interceptEmpty.visibility = View.VISIBLE
        } else {
            viewBinding.interceptNum.visibility = View.VISIBLE
            viewBinding.interceptUnit.visibility = View.VISIBLE
            viewBinding.interceptEmpty.visibility = View.GONE
            viewBinding.interceptUnit.text = resources.getQuantityString(R.plurals.appdetail_self_starting_running_unit, count, count)
            if (count > 1000) {
                viewBinding.interceptNum.text = SHOW_MAX_NUMBER
            } else {
                viewBinding.interceptNum.text = count.toString()
            }
        }
    }

    /**
     * The number and unit are shown first and hidden again only for 0; negative values are shown
     * as they are.
     */
    private fun showMaliciousJumpNum(num: Int) {
        viewBinding.maliciousJumpNum.visibility = View.VISIBLE
        viewBinding.maliciousJumpUnit.visibility = View.VISIBLE
        viewBinding.maliciousJumpEmpty.visibility = View.GONE
        viewBinding.maliciousJumpUnit.text = resources.getQuantityString(R.plurals.appdetail_self_starting_running_unit, num, num)
        if (num > 1000) {
            viewBinding.maliciousJumpNum.text = SHOW_MAX_NUMBER
        } else if (num == 0) {
            viewBinding.maliciousJumpNum.visibility = View.GONE
            viewBinding.maliciousJumpUnit.visibility = View.GONE
            viewBinding.maliciousJumpEmpty.visibility = View.VISIBLE
        } else {
            viewBinding.maliciousJumpNum.text = num.toString()
        }
    }

    private fun showRiskNum(num: Int) {
        viewBinding.riskNum.visibility = View.VISIBLE
        viewBinding.riskUnit.visibility = View.VISIBLE
        viewBinding.riskEmpty.visibility = View.GONE
        viewBinding.riskUnit.text = resources.getQuantityString(R.plurals.appdetail_self_starting_running_unit, num, num)
        if (num > 1000) {
            viewBinding.riskNum.text = SHOW_MAX_NUMBER
        } else if (num == 0) {
            viewBinding.riskNum.visibility = View.GONE
            viewBinding.riskUnit.visibility = View.GONE
            viewBinding.riskEmpty.visibility = View.VISIBLE
        } else {
            viewBinding.riskNum.text = num.toString()
        }
    }

    private fun updateHeadDes(word: String, linkStr: String, type: Int) {
        viewBinding.headDes.setTextColor(ColorAttrResolver.getAttrColor(context, R.attr.couiColorPrimary))
        // Only the linkStr part of word becomes clickable, and a click reports the given type.
        val spannableObj = TextLinkUtil.buildLinkText(
            word,
            linkStr
        ) {
            jumpH5AndReport(type)
        }
        viewBinding.headDes.apply {
            text = spannableObj
            // LinkMovementMethod is needed for clicks on the link span to reach its handler, and
            // the transparent highlight avoids a coloured background while the link is pressed.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is inflated without a parent and attached to the panel's contentView only
        // when super returns a view and contentView is a ViewGroup.
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            viewBinding = SafeGuardNewPanelBinding.inflate(inflater)
            (contentView as? ViewGroup)?.run { addView(viewBinding.root) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The wraps are null when initBottomButtons has not run, and the calls are then skipped.
        completeBtnWrap?.g()
        turnOffBtnWrap?.g()
    }

    override fun onResume() {
        super.onResume()
        val map = HashMap<String, String>(
            CommonStats.getCommonStatMapByTag(
                GuideStatKeyHolder.tag()
            )
        )
        map["launch_by"] = launchSrc
        // Sent on every resume, so reopening the screen reports again with the same launch source.
        CommonStats.performSimpleEvent("10006", "1024", map)
    }

    override fun onShow(isShow: Boolean?) {
        super.onShow(isShow)
        ((parentFragment as? d_2)?.p() as? c_2)
            ?.D2(ColorAttrResolver.getAttrColor(context, R.attr.couiColorDivider))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchSrc = arguments?.getString("launch_by") ?: ""
        // The drag view's parent is cast to View and hidden as a whole.
        draggableLinearLayout.dragView.parent.let { it as View }.visibility = View.GONE
        initToolbar()
        initContentByMode()
        initContentNewByMode()
        initBottomButtons()
        // Click listeners set above use this view model only when clicked, after this assignment
        // has run.
        safeGuardViewModel = ViewModelProvider(requireActivity())[SafeGuardViewModel::class.java]
    }

    companion object {
        /**
         * Chosen by API level in initSelfStartingInterception.
         */
        private const val CONTENT_T_ABOVE = "content://com.oplus.startup.provider/record"
        private const val CONTENT_T_BELOW = "content://com.oplus.safecenter.startup.record.provider"
        /**
         * Column and value that make a provider row count as an intercepted self-start.
         */
        private const val LAUNCH_TYPE = "launch_type"
        private const val LAUNCH_TYPE_VALUE = "1"
        /**
         * Shown in place of any count above 1000.
         */
        private const val SHOW_MAX_NUMBER = "1000+"
        private const val MAX_NUMBER = 1000

        /**
         * 功能：自定义静态方法，返回一个Fragment对象
         * @param launchSrc 设置透传参数，统计跳转来源
         * @return 包装好的Fragment对象
         */
        @JvmStatic
        fun newInstance(launchSrc: String): SafeGuardNewPanelFragment {
            // The launch source goes into the arguments bundle, which the framework keeps when the
            // fragment is recreated; onViewCreated reads it back.
            return SafeGuardNewPanelFragment().run {
                Bundle().let {
                    it.putString("launch_by", launchSrc)
                    arguments = it
                }
                this
            }
        }
    }
}

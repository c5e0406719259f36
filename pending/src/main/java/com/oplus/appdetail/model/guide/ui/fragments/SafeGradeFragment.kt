/*
 * Hosts a panel that shows safe-guard content loaded through the activity-scoped
 * SafeGuardPageContentViewModel, and reports user actions through the activity-shared
 * SafeGuardViewModel. The panel type comes from the arguments in onCreate. onCreateView puts the
 * binding into the panel's content view. onViewCreated then shows the loading state, sets up the
 * toolbar and bottom button, gets SafeGuardViewModel and only then requests data. Once data
 * arrives, the panel type and FeatureSwitch decide between limited content and content that lets
 * the user change mode.
 */
package com.oplus.appdetail.model.guide.ui.fragments

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import adapter.IntroduceContentAdapter
import color.ColorAttrResolver
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.c_2
import com.garberex.appcompat.panel.d_2
import com.heytap.cdo.security.domain.SecurityGuardPageDto
import com.oplus.appdetail.R
import com.oplus.appdetail.common.utils.ColorUtils
import com.oplus.appdetail.common.utils.SpUtils
import com.oplus.appdetail.model.safegrade.view.SafeGuardContentView
import com.oplus.appdetail.model.safegrade.viewModel.SafeGuardPageContentViewModel
import databinding.FragmentSafeGradeBinding
import dialog.ConfirmDialogBuilder
import kotlin.jvm.JvmStatic
import log.LogUtil
import safeguard.FeatureSwitch
import safeguard.SafeGuardViewModel
import app.stat.GuideStatReporter
import app.stat.PageStatistics

class SafeGradeFragment : COUIPanelFragment() {

    private lateinit var viewBinding: FragmentSafeGradeBinding

    /**
     * Type 1 means limited: the button says "knew" and mode switching is off. This is -1 only when
     * there are no arguments; when arguments exist but lack the key, getInt yields 0.
     */
    private var mPanelType: Int = -1 // 默认为无效值

    private lateinit var safeGuardViewModel: SafeGuardViewModel

    companion object {
        private const val CONS_TYPE = "cons_type"

        @JvmStatic
        fun newInstance(mConsType: Int): SafeGradeFragment = SafeGradeFragment().apply {
            arguments = Bundle().apply {
                putInt(CONS_TYPE, mConsType)
            }
        }
    }

    private fun initLoadingView() {
        // 正在加载视图
        viewBinding.loadDataView.updateStatus(1, false)
    }

    private fun initToolbar() {
        val toolbar = viewBinding.toolbar
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(2131558401);
        toolbar.menu.findItem(R.id.action_cancel).setOnMenuItemClickListener { item: MenuItem ->
            if (::safeGuardViewModel.isInitialized) {
                safeGuardViewModel.reportAction("safe_guard_cancel")
            }
            dismissPanel()
            true
        }
    }

    private fun initGradeControlBtn() {
        // For type 1 the action is "safe_guard_knew" whatever the switch says. For any other type,
        // an enabled switch gives "safe_guard_close" and a disabled one gives "safe_guard_open".
        if (mPanelType == 1) {
            setBtnOnClickListener(viewBinding.buttonArea.button,
                getString(2131821137),
                "safe_guard_knew")
            return
        }
        if (FeatureSwitch.isEnabled()) {
            setBtnOnClickListener(viewBinding.buttonArea.button,
                getString(2131821105),
                "safe_guard_close")
        } else {
            setBtnOnClickListener(viewBinding.buttonArea.button,
                getString(2131821040),
                "safe_guard_open")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPanelType = arguments?.getInt(CONS_TYPE) ?: -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super view is returned. The binding root is attached only if getContentView is a
        // ViewGroup.
        val super_view = super.onCreateView(inflater, container, savedInstanceState)
        viewBinding = FragmentSafeGradeBinding.inflate(inflater)

        // 还需要添加到contentView中
        (getContentView() as? ViewGroup)?.addView(viewBinding.root)

        return super_view
    }

    private fun setBtnOnClickListener(
        btnControl: TextView?,
        text: String?,
        checkMode: String
    ) {
        // Null or empty text keeps the current label, but the click listener is still set.
        if (!text.isNullOrEmpty()) {
            btnControl?.let {
                it.setText(text)
            }
        }
        btnControl?.setOnClickListener {
            // Close goes through a confirmation dialog. Every other mode is reported and dismisses
            // at once.
            if ("safe_guard_close" == checkMode) {
                safeGuardDialogShow()
            } else {
                safeGuardViewModel.reportAction(checkMode)
                dismissPanel()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenAdapter()
    }

    /**
     * Empty; called both at view creation and on configuration change.
     */
    private fun screenAdapter() {
    }

    private fun requestServerData() {
        // 请求服务端数据
        val model = ViewModelProvider(requireActivity())
            .get(SafeGuardPageContentViewModel::class.java)
        // The observer is tied to the view lifecycle. The view model lives in the activity scope,
        // so its data can outlast this view.
        model.getContentList().observe(viewLifecycleOwner) { data ->
            // 刷新数据
            LogUtil.d("SafeGradeFragment", "onResponse: $data")
            viewBinding.loadDataView.updateStatus(0, false)
            val superGuardTest = data?.superGuardTest
            GuideStatReporter.reportSuperGuardTest(superGuardTest)
            // Only "1" writes the flag, as true. No other value ever clears it.
            if ("1" == superGuardTest) {
                SpUtils.putBoolean(context, "appdetail_super_mode_func_switch", true)
            }
            val dataList: List<SecurityGuardPageDto>? = data?.securityGuardPageDtoList
            // Null or empty data leaves the list without an adapter. Light mode also gets setTexts
            // before the adapter is set.
            if (dataList.isNullOrEmpty()) {
                viewBinding.safeGuardContentView.setIntroduceContentAdapter(null)
            } else {
                if (!ColorUtils.isDarkModeEnabled()) {
                    viewBinding.safeGuardContentView.setTexts()
                }
                viewBinding.safeGuardContentView.setIntroduceContentAdapter(IntroduceContentAdapter(dataList))
            }
            // This runs on every emission, so the mode listener is set again each time.
            showMainContentView()
        }

        // 观察supported状态
        model.getSupported().observe(viewLifecycleOwner) { isSupported ->
            viewBinding.safeGuardContentView.setAppSecurityControlSupported(isSupported)
        }

        // The request is made after both observers are registered.
        model.requestContentList()
    }

    override fun onShow(ignoreAnimation: Boolean?) {
        super.onShow(ignoreAnimation)
        // 设置背景色
        val rootFractionNext: d_2? = parentFragment as? d_2
        (rootFractionNext?.p() as? c_2)?.let { panel: c_2 ->
            panel.D2(ColorAttrResolver.resolve(context, 2130969038))
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // 隐藏拖拽指示条
        val parent: View = draggableLinearLayout.dragView.parent as View
        parent.visibility = View.GONE
        // 加载视图
        initLoadingView()
        initToolbar()
        initGradeControlBtn()
        screenAdapter()
        // ViewModel共享
        safeGuardViewModel = ViewModelProvider(requireActivity()).get(SafeGuardViewModel::class.java)

        // 拉取服务端逻辑
        requestServerData()
    }

    override fun onResume() {
        super.onResume()
        // This is reported on every resume, not once per panel.
        PageStatistics.report("10006", "1024")
    }

    private fun dismissPanel() {
        (parentFragment as? d_2)?.j()
    }

    private fun showMainContentView() {
        // For example, type 0 with the switch on is not limited, so full content and the mode
        // listener apply. Type 1, or the switch off, is limited.
        val isLimited = mPanelType == 1 || !FeatureSwitch.isEnabled()
        viewBinding.safeGuardContentView.showContentType(isLimited)
        if (!isLimited) {
            viewBinding.safeGuardContentView.setModeChangeListener(object : SafeGuardContentView.ModeChangeListener {
                override fun onModeChanged(mode: Int) {
                    // Modes other than 1 and 3 post no command but still dismiss.
                    if (mode == 1) { // switch_to_basic_mode
                        safeGuardViewModel.commandLiveData.value = "switch_to_basic_mode"
                    } else if (mode == 3) { // switch_to_super_mode
                        safeGuardViewModel.commandLiveData.value = "switch_to_super_mode"
                    }
                    dismissPanel()
                }
            })
        }
    }

    private fun safeGuardDialogShow() {
        // The first callback reports "safe_guard_dialog_close" and the second reports
        // "safe_guard_dialog_cancel". Both dismiss the dialog and the panel.
        ConfirmDialogBuilder.create(
            requireActivity(),
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                safeGuardViewModel.reportAction("safe_guard_dialog_close")
                dismissPanel()
            },
            { dialog: DialogInterface, _: Int ->
                safeGuardViewModel.reportAction("safe_guard_dialog_cancel")
                dialog.dismiss()
                dismissPanel()
            }).show()
        // This is called right after show(), not when the user answers.
        safeGuardViewModel.onDialogShown()
    }
}

/*
 * Bottom-sheet panel page that shows an app-bar toolbar and hosts EnhanceGuardPreferenceFragment
 * as a child. newInstance stores the launch source and the auto-open flag in arguments under
 * "launch_by" and "auto_open". onViewCreated reads them back before initPreference, so the child
 * is created with those values. onCreateView adds the toolbar layout into the panel's content
 * view, and initToolbar depends on that binding.
 */
package com.oplus.appdetail.modelv2.guide.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.e_2
import com.oplus.appdetail.R
import app.binding.AppBarPageBindingBase
import theme.ThemeAttrResolver

/**
 * 强化防护页
 */
class EnhanceGuardPanelFragment: COUIPanelFragment() {
    private lateinit var viewBinding: AppBarPageBindingBase
    private var mEnhanceGuardPreferenceFragment: EnhanceGuardPreferenceFragment? = null
    private var launchSrc: String = ""
    private var isAutoOpen = false
    companion object {
        @JvmStatic
        fun newInstance(launchSrc: String, isAutoOpen: Boolean): EnhanceGuardPanelFragment {
            return EnhanceGuardPanelFragment().apply {
                val data = Bundle()
                data.putString("launch_by", launchSrc)
                data.putBoolean("auto_open", isAutoOpen)
                arguments = data
            }
        }
    }
    @SuppressLint("CommitTransaction")
    private fun initPreference() {
        // replace removes whatever fragment already sits in R.id.content, so a second call swaps
        // in a new child rather than stacking one on top.
        mEnhanceGuardPreferenceFragment =
            EnhanceGuardPreferenceFragment.createInstance(launchSrc, isAutoOpen)
        childFragmentManager.beginTransaction()
            .replace(R.id.content, mEnhanceGuardPreferenceFragment!!).commit()
    }

    private fun initToolbar() {
        viewBinding.toolbar.setNavigationOnClickListener {
            dismissPanel()
        }
    }

    /**
     * The safe cast makes this a no-op when the parent fragment is not an e_2, for example when
     * the panel is hosted elsewhere.
     */
    fun dismissPanel() {
        (parentFragment as? e_2)?.j()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // The binding is inflated and added only when the superclass produced a root; otherwise
        // viewBinding stays uninitialized.
        if (root != null) {
            viewBinding = AppBarPageBindingBase.inflate(inflater)
            (contentView as? ViewGroup)?.addView(viewBinding.root)
        }
        return root
    }

    override fun onShow(p0: Boolean?) {
        super.onShow(p0)
        // Passes the resolved couiRadiusS theme value to the hosting dialog, but only when that
        // dialog is a COUIBottomSheetDialog.
        val dialog = (parentFragment as? e_2)?.p()
        (dialog as? COUIBottomSheetDialog)?.Z2(
            ThemeAttrResolver.resolve(
                context,
                R.attr.couiRadiusS
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchSrc = arguments?.getString("launch_by") ?: ""
        isAutoOpen = arguments?.getBoolean("auto_open") ?: false
        initToolbar()
        initPreference()
    }
}

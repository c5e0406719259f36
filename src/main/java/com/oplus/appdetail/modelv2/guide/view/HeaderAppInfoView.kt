/*
 * Shows a header row for one app: its icon, name, size, version and install source, filled from
 * one of four parameter types (external jump, install finish, cancelled install, uninstall). Each
 * bind method puts a real icon in place or falls back to the view's default resource, then fills
 * the text views, and three of them add a source line derived from the channel package.
 * bindRiskStatus may then take over the source slot with a risk or approval badge. Tapping an
 * approval badge or link opens a dialog and sends stat events. A badge hides the source line, and
 * a later bind call sets its text without showing it again.
 */
package com.oplus.appdetail.modelv2.guide.view

import app.dialog.AlertDialogBuilder
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.ui.base.KeyFragment
import com.nearme.common.util.AppUtil
import com.nearme.common.util.StringResourceUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager
import com.oplus.appdetail.model.cancel.CancelInstallExtParam
import com.oplus.appdetail.model.finish.ExtJumpParam2 as InstallFinishParam
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.guide.risk.control.RiskRemindDialogUtil
import app.binding.IconTextRowBinding
import ui.DebounceClickListener
import app.common.util.AppLog
import app.stat.CdoStatManager
import app.uninstall.state.UninstallExtJumpParam
import app.detail.util.BitmapUtils
import app.detail.util.UiUtil
import java.util.HashMap

class HeaderAppInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "HeaderAppInfoView"
    }

    /**
     * Inflated once in init and attached to this layout. Every bind method writes into these same
     * child views, so a field that a later bind does not touch keeps its earlier value. For
     * example, dateView keeps its text when channelPkg is empty.
     */
    private val binding: IconTextRowBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = IconTextRowBinding.inflate(inflater, this, true)
    }

    fun bindExtJumpInfo(extJumpParam: ExtJumpParam) {
        // Decoding appIcon is tried first, and appIconBitmap is used only when decoding gives
        // null.
        val bitmap = BitmapUtils.decodeBitmapSafely(extJumpParam.appIcon) ?: extJumpParam.appIconBitmap
        val appIcon = binding.appIcon
        if (bitmap != null) {
            AppLog.debug(
                TAG,
                "bitmap.w = " + bitmap.width + ", bitmap.h = " + bitmap.height
            )
            // The clip flag is set only when a real bitmap is shown; the default-resource branch
            // leaves it as it was.
            appIcon.isClipCanvas = true
            appIcon.setImageBitmap(bitmap)
        } else {
            appIcon.setImageResource(appIcon.defaultResourceId)
        }
        binding.titleView.text = extJumpParam.appName
        binding.sizeView.text = StringResourceUtil.getSizeStringEx(extJumpParam.appSize)
        // The posted relayout runs after this method returns, so it measures extraView with the
        // version text set on the next line.
        binding.extraView.post { binding.extraView.requestLayout() }
        binding.extraView.text = resources.getString(R.string.cdo_app_version_name, extJumpParam.appVerName)
        val pkg = extJumpParam.channelPkg
        // A null or empty channel package stops here, so the source line is left as it was.
        if (pkg.isNullOrEmpty()) {
            return
        }
        // When the source is the system package installer, the market string is shown instead of
        // that installer's application name.
        val appName = if (pkg != "com.android.packageinstaller") {
            AppUtil.getApplicationName(AppUtil.getAppContext(), pkg)
        } else {
            resources.getString(R.string.cdo_market)
        }
        binding.dateView.text = resources.getString(R.string.cdo_source, appName)
    }

    /**
     * Same flow as bindExtJumpInfo, but the bitmap is used as given and no relayout of extraView
     * is posted.
     */
    fun bindInstallFinishInfo(installFinishParam: InstallFinishParam) {
        val bitmap = installFinishParam.appIcon
        val appIcon = binding.appIcon
        if (bitmap != null) {
            AppLog.debug(
                TAG,
                "bitmap.w = " + bitmap.width + ", bitmap.h = " + bitmap.height
            )
            appIcon.isClipCanvas = true
            appIcon.setImageBitmap(bitmap)
        } else {
            appIcon.setImageResource(appIcon.defaultResourceId)
        }
        binding.titleView.text = installFinishParam.appName
        binding.sizeView.text = StringResourceUtil.getSizeStringEx(installFinishParam.appSize)
        binding.extraView.text = resources.getString(R.string.cdo_app_version_name, installFinishParam.appVersionName)
        val pkg = installFinishParam.channelPkg
        if (pkg.isNullOrEmpty()) {
            return
        }
        val appName = if (pkg != "com.android.packageinstaller") {
            AppUtil.getApplicationName(AppUtil.getAppContext(), pkg)
        } else {
            resources.getString(R.string.cdo_market)
        }
        binding.dateView.text = resources.getString(R.string.cdo_source, appName)
    }

    /**
     * Cancel-install variant of the same flow. The version text is set first, and then a relayout
     * of extraView is posted.
     */
    fun bindCancelInfo(param: CancelInstallExtParam) {
        val bitmap = param.installIcon
        val appIcon = binding.appIcon
        if (bitmap != null) {
            AppLog.debug(
                TAG,
                "bitmap.w = " + bitmap.width + ", bitmap.h = " + bitmap.height
            )
            appIcon.isClipCanvas = true
            appIcon.setImageBitmap(bitmap)
        } else {
            appIcon.setImageResource(appIcon.defaultResourceId)
        }
        binding.titleView.text = param.appName
        binding.sizeView.text = StringResourceUtil.getSizeStringEx(param.appSize)
        val extraView = binding.extraView
        extraView.text = extraView.resources.getString(R.string.cdo_app_version_name, param.appVerName)
        extraView.post { extraView.requestLayout() }
        val channelPkg = param.channelPkg
        if (channelPkg.isNullOrEmpty()) {
            return
        }
        val sourceText = if (channelPkg != "com.android.packageinstaller") {
            AppUtil.getApplicationName(AppUtil.getAppContext(), channelPkg)
        } else {
            resources.getString(R.string.cdo_market)
        }
        binding.dateView.text = resources.getString(R.string.cdo_source, sourceText)
    }

    /**
     * Uninstall variant that takes a Drawable. It has no source line: dateView becomes INVISIBLE,
     * so it still takes up its space in the layout, unlike GONE.
     */
    fun bindDrawableInfo(param: UninstallExtJumpParam) {
        val drawable = param.getAppIcon()
        if (drawable != null) {
            AppLog.debug(
                TAG,
                "IntrinsicWidth = " + drawable.intrinsicWidth + ",IntrinsicHeight = " + drawable.intrinsicHeight
            )
            binding.appIcon.apply {
                isClipCanvas = true
                setImageDrawable(drawable)
            }
        } else {
            binding.appIcon.setImageResource(binding.appIcon.defaultResourceId)
        }
        binding.titleView.text = param.getAppName()
        binding.sizeView.text = StringResourceUtil.getSizeStringEx(param.getAppSize())
        binding.extraView.text = resources.getString(R.string.cdo_app_version_name, param.getAppVerName())
        binding.dateView.visibility = View.INVISIBLE
    }

    /**
     * Replaces only the size text and asks extraView to lay out again; other fields keep their
     * bound values.
     */
    fun setAppSize(appSize: Long) {
        binding.sizeView.text = StringResourceUtil.getSizeStringEx(appSize)
        binding.extraView.requestLayout()
    }

    /**
     * If a risk is present, the risk badge is shown, plus an approval link when the package is
     * approved. With no risk, approval gets the badge slot itself. With neither, nothing changes.
     * For example, risk=null and isApprove=true leads to showApproveInstallButton.
     */
    fun bindRiskStatus(
        icpRisk: BaseRisk?,
        extJumpParam: ExtJumpParam,
        appDeveloper: String
    ) {
        val isApprove = ApproveInstallManager.isApproveApp(extJumpParam.pkg)
        if (icpRisk != null) {
            showRiskButton(extJumpParam, icpRisk)
            if (isApprove) {
                showApproveInstallLink(appDeveloper, extJumpParam.extJumpTag)
            }
        } else if (isApprove) {
            showApproveInstallButton(appDeveloper, extJumpParam.extJumpTag)
        }
    }

    /**
     * Hides the source line and shows detail text with a badge. Tapping the badge opens the no-ICP
     * dialog in the fragment that holds this view; androidx findFragment throws if the view is not
     * inside a fragment.
     */
    private fun showRiskButton(extJumpParam: ExtJumpParam, icpRisk: BaseRisk) {
        binding.dateView.visibility = View.GONE
        binding.detailView.visibility = View.VISIBLE
        binding.badgeImage.visibility = View.VISIBLE
        binding.detailView.text = resources.getString(R.string.cdo_risk_unavailable_button)
        binding.badgeImage.setOnClickListener {
            RiskRemindDialogUtil.showNoICPDialog(
                FragmentManager.findFragment<KeyFragment>(this@HeaderAppInfoView),
                extJumpParam,
                icpRisk
            )
        }
    }

    /**
     * Uses the same detail text and badge slot as showRiskButton and sets the badge's only click
     * listener, so whichever of the two runs last owns the badge.
     */
    private fun showApproveInstallButton(appDeveloper: String?, extJumpTag: String?) {
        binding.dateView.visibility = View.GONE
        binding.detailView.visibility = View.VISIBLE
        binding.badgeImage.visibility = View.VISIBLE
        binding.detailView.text = resources.getString(R.string.approve_install_dialog_head)
        binding.badgeImage.setOnClickListener(
            createApproveClickListener(appDeveloper, extJumpTag)
        )
    }

    /**
     * Uses a separate entry view, so it can be shown next to the risk badge.
     */
    private fun showApproveInstallLink(appDeveloper: String?, extJumpTag: String?) {
        binding.approveEntryView.apply {
            visibility = View.VISIBLE
            setOnClickListener(createApproveClickListener(appDeveloper, extJumpTag))
        }
    }

    /**
     * Each tap builds a new dialog. The message names the developer when one is given and
     * otherwise uses the generic text. The dialog is shown, and then an exposure event is logged
     * for the tag.
     */
    private fun createApproveClickListener(
        appDeveloper: String?, extJumpTag: String?
    ): DebounceClickListener {
        return object : DebounceClickListener(500L) {
            override fun onDebounceClick(view: View?) {
                val dialog = AlertDialogBuilder(context)
                dialog.setTitle(R.string.approve_install_dialog_head)
                if (!appDeveloper.isNullOrEmpty()) {
                    dialog.setMessage(
                        resources.getString(
                            R.string.approve_install_dialog_content,
                            appDeveloper
                        )
                    )
                } else {
                    dialog.setMessageRes(R.string.approve_install_dialog_content_without_developer)
                }
                // The positive button only dismisses and logs; nothing else happens on allow.
                dialog.setPositiveButton(R.string.approve_install_ok) { dialog, which ->
                    onAllowClicked(extJumpTag, dialog, which)
                }
                UiUtil.applyAnimLevel(dialog)
                dialog.show()
                // dialog_type is put first, so a common stat entry with the same key replaces it.
                val statMap = HashMap<String, String>().apply {
                    put("dialog_type", "approve_install_dialog")
                    putAll(CdoStatManager.getCommonStatMapByTag(extJumpTag))
                }
                CdoStatManager.performSimpleEvent("10006", "1042", statMap)
            }

            /**
             * Dismisses the dialog, then logs the allow click with btn_type plus the tag's common
             * stats.
             */
            private fun onAllowClicked(
                extJumpTag: String?,
                dialog: DialogInterface,
                which: Int
            ) {
                dialog.dismiss()
                val statMap = HashMap<String, String>().apply {
                    put("dialog_type", "approve_install_dialog")
                    put("btn_type", "allow")
                    putAll(CdoStatManager.getCommonStatMapByTag(extJumpTag))
                }
                CdoStatManager.performSimpleEvent("10005", "1052", statMap)
            }
        }
    }
}

/*
 * Shows a loading animation while an install package is copied and parsed, then either forwards
 * the user to the install guide page or stops the flow with a dialog. onCreate sets up the view
 * binding and calls initViewModel. initViewModel registers serviceProcessObserver for copy, parse
 * and error statuses, and also watches the view model's guide results. The observer stores a valid
 * parsing result, and guide results then trigger checkInstallState, which compares versions and
 * runs the risk checks. Dialog choices end in exitParsing, either directly or through jumpToGuide.
 * The backPressed and guideLaunched flags keep a Back press and a guide launch from both taking
 * effect.
 */
package com.oplus.appdetail.model.parsing

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.binding.AnimatedPanelBinding as PackageParsingBinding
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.garberex.responsiveui.config.UIConfig
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import app.detail.util.PelleNixHelper as AppLabelUtils
import app.detail.util.BrandUtils
import app.detail.util.UiUtil as ColorUtils
import app.detail.util.MarketAppHelper as FeatureUtils
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.install.ActivityResultHelper as InstallHelper
import com.oplus.appdetail.model.external.ExternalJumpUtil as ExternalJumpHelper
import com.oplus.appdetail.model.external.InstallModuleTag
import com.oplus.appdetail.model.external.JumpUrlBuilder as ExternalUrlBuilder
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil as IdentityHelper
import com.oplus.appdetail.model.guide.ui.InstallGuideActivity
import ce.Sys32BitHelper as Bit32Utils
import com.oplus.appdetail.model.parsing.viewmodel.PackageParsingViewModel
import com.oplus.appdetail.model.parsing.viewmodel.PackageParsingViewModelFactory
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam
import app.dialog.AlertDialogBuilder
import adapter.ChoiceListAdapter as SingleChoiceAdapter
import app.installer.StagingResult as ApkCopyStatus
import app.installer.InstallFailure as InstallError
import app.installer.OperationResult as InstallStatus
import app.installer.ParsingResult
import ad.AdHelper as GuideTrackHelper
import app.common.util.AppLog as LogUtil
import app.stat.CdoStatManager as CommonStats
import app.stat.ParsingEventStat as ParsingMonitor
import app.stat.InstallStatParams as StatsUtils
import guidestate.CachedResultState as GuideContentEvent
import guidestate.GuideFetchState as GuideEmptyEvent
import guidestate.HasGuide as GuideResultEvent
import app.appeal.AppealUrls as ServiceConfig
import action.PrimitiveActionHandler as ContactHelper

/**
 * The activity sits between the install request and the guide page. It owns a single install
 * track, identified by parsingJumpParam.installTrackId, for its whole lifetime.
 */
class PackageParsingActivity : BaseActivity() {

    /**
     * Set in onCreate before updateBackgroundOnConfigChange, because that method and hideLoading
     * both read views from it.
     */
    private lateinit var viewBinding: PackageParsingBinding
    /**
     * Built from the launching intent in initViewModel. Every handler and onSaveInstanceState read
     * its installTrackId, so none of them may run before initViewModel has set it.
     */
    private lateinit var parsingJumpParam: ParsingExtJumpParam
    /**
     * The view model's pendingParams map is shared by every report call in this class. Each step
     * adds keys to it, so later reports carry everything gathered so far.
     */
    private lateinit var viewModel: PackageParsingViewModel

    /**
     * Holds the most recently shown dialog, and each show call replaces it. onDestroy dismisses it
     * if it is still showing.
     */
    private var currentDialog: AlertDialog? = null

    /** 按下 Back 键后置为 true，之后跳过解析回调与引导页跳转 */
    private var backPressed = false

    /** 调用 startActivity 后置为 true，之后忽略 Back 键 */
    private var guideLaunched = false

    /**
     * Holds one style resource per list entry and is passed to the choice adapter together with
     * the item texts.
     */
    private val threeItemColors = intArrayOf(R.style.ChoiceDialogItemStyle, R.style.ChoiceDialogItemStyle, R.style.ChoiceDialogItemStyle)
    private val twoItemColors = intArrayOf(R.style.ChoiceDialogItemStyle, R.style.ChoiceDialogItemStyle)

    companion object {
        // Log tag used by every debug and error line in this class.
        private const val TAG = "appdetail_parsing"
        // Bundle key shared by onSaveInstanceState, which writes it, and onRestarted, which reads
        // it back.
        private const val EXTRA_TRACK_ID = "installTrackId"
    }

    /**
     * 通过工程模式广播开启系统 32 位应用支持。
     */
    private fun activate32BitMode(dialog: DialogInterface) {
        // Reported with dialog type "5", the same code that showReinstallDialog reports when it is
        // shown, so the click and the show event pair up.
        ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, "5", "active_app_32bit")
        dialog.dismiss()
        try {
            // The broadcast is sent with a receiver permission, so only receivers that hold that
            // permission get it.
            val intent = Intent("com.oplus.engineermode.EngineerModeMain").apply {
                addFlags(32)
                putExtra("order", "*#3232#")
            }
            AppUtil.getAppContext().sendBroadcast(
                intent, "oppo.permission.OPPO_COMPONENT_SAFE"
            )
            // Cancels the install and finishes the activity. This runs only when sendBroadcast
            // returns without throwing; a thrown error is swallowed after the dialog has already
            // been dismissed.
            exitParsing(true)
        } catch (ignored: Throwable) {
            // ignore
        }
    }

    /**
     * 点击"取消"按钮的处理。
     *
     * @param installType 安装类型（用于打点上报）
     * @param dialog      当前显示的弹窗
     */
    private fun onCancelClick(installType: String, dialog: DialogInterface) {
        // installType is the dialog code passed to reportParsingDialogShow, so each click event
        // matches the dialog that produced it.
        ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, installType, "cancel")
        dialog.dismiss()
        exitParsing(true)
    }

    /**
     * 点击"清除安装包"按钮的处理。
     *
     * @param installType 安装类型（用于打点上报）
     * @param dialog      当前显示的弹窗
     */
    private fun onClearApkClick(installType: String, dialog: DialogInterface) {
        ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, installType, "clear_apk")
        // Clears the cached and source package for this track, passing a tip string and two flags,
        // before the activity exits with a cancel result.
        AppInstallManager.clearCacheAndSourceApk(parsingJumpParam.installTrackId,
                resources.getString(R.string.clear_apk_tips), true, true)
        dialog.dismiss()
        exitParsing(true)
    }

    /**
     * 点击"联系客服"按钮的处理。
     *
     * @param installType 安装类型（用于打点上报）
     * @param dialog      当前显示的弹窗
     */
    private fun onContactServiceClick(installType: String, dialog: DialogInterface) {
        ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, installType, "contact_customer_service")
        // Opens the appeal URL through the application context, then dismisses the dialog and
        // cancels the install.
        ContactHelper.launchUrl(AppUtil.getAppContext(), ServiceConfig.getAppeal64OnlyUrl())
        dialog.dismiss()
        exitParsing(true)
    }

    /**
     * 退出解析流程，执行收尾操作。
     *
     * @param forceExit    true 表示结束当前页面
     * @param serviceError true 表示安装服务出错
     */
    private fun exitParsing(forceExit: Boolean = false, serviceError: Boolean = false) {
        // There are three outcomes. With both flags false it calls requestFinish and startInstall;
        // jumpToGuide uses this path. With serviceError true it sets the error result, then calls
        // startInstall and finish. With only forceExit true it sets the cancel result, cancels the
        // install and finishes. Example: InstallError calls exitParsing(true, true), which skips
        // the else-if branch and reaches startInstall(id, this, true, true).
        if (!serviceError && !forceExit) {
            requestFinish()
            // Both boolean arguments are always false here, because this branch only runs when
            // forceExit is false.
            AppInstallManager.startInstall(parsingJumpParam.installTrackId, this, forceExit, forceExit)
            return
        }
        if (serviceError) {
            InstallHelper.setServiceErrorResult(this)
        } else if (forceExit) {
            InstallHelper.setCancelResult(this)
            AppInstallManager.cancelInstall(parsingJumpParam.installTrackId, this)
            finish()
            return
        }
        // Reached only when serviceError is true, since the cancel branch returns before this
        // line.
        AppInstallManager.startInstall(parsingJumpParam.installTrackId, this, forceExit, forceExit)
        finish()
    }

    /**
     * Stops the animation and hides the tips with INVISIBLE, so the layout keeps its space. Every
     * dialog calls this first, so the loading view never shows behind a dialog.
     */
    private fun hideLoading() {
        viewBinding.animationView.cancelAnimation()
        viewBinding.tipsLayout.setVisibility(View.INVISIBLE)
    }

    private fun initViewModel() {
        // The parameters must exist before the factory is created, because the view model is built
        // from them.
        parsingJumpParam = ParsingExtJumpParam(intent)
        val factory = PackageParsingViewModelFactory(parsingJumpParam)
        viewModel = ViewModelProvider(this, factory).get(PackageParsingViewModel::class.java)

        // Only the three guide-state types reach checkInstallState. Any other value is ignored
        // here.
        viewModel.resultLiveData.observe(this) {
            if (it is GuideResultEvent || it is GuideContentEvent || it is GuideEmptyEvent) {
                LogUtil.debug(TAG, "preloadGuideResponse $it")
                checkInstallState()
            }
        }
        // The jump parameters are added before parsing starts, so every report from the first one
        // onward includes them.
        viewModel.pendingParams.putAll(StatsUtils.buildJumpParams(parsingJumpParam))
        // Parsing statuses arrive at serviceProcessObserver, which runs copy, then parse, then
        // storage of the result.
        viewModel.startInstallParsing(intent, this, serviceProcessObserver)
    }

    /**
     * 跳转到 Guide 中间页。
     */
    private fun jumpToGuide() {
        // After Back has been pressed the install has already been cancelled, so no guide page may
        // open.
        if (backPressed) {
            LogUtil.debug(TAG, "BackPressed skip jumpToGuide")
            return
        }
        // Runs requestFinish and startInstall before the guide starts. If guideIntent is null, the
        // exit still happens but no page opens.
        exitParsing(false)
        viewModel.guideIntent?.let {
            // FLAG_ACTIVITY_FORWARD_RESULT passes the guide page's result straight to this
            // activity's caller, because this activity is finishing.
            it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            it.setComponent(ComponentName(this, InstallGuideActivity::class.java))
            // Goes through the overridden startActivity, which sets guideLaunched so that later
            // Back presses are ignored.
            startActivity(it)
            overridePendingTransition(R.anim.guide_card_in, R.anim.guide_card_exit)
        }
    }

    /**
     * 上报引导请求结果后跳转 Guide 中间页。
     */
    private fun reportAndJump() {
        // Reports result code "3" with the elapsed time before opening the guide. Both
        // checkRiskToInstall paths that need no dialog use this call.
        ParsingMonitor.reportParsingResult(viewModel.pendingParams,
                "3", viewModel.elapsedTime, "guide_request", parsingJumpParam.installTrackId)
        jumpToGuide()
    }

    /**
     * Reached when the package is in the 32-bit list, system 32-bit support is off, and
     * bit32Display is "1". It offers contacting service or cancelling.
     */
    private fun showInstall32BitDialog() {
        hideLoading()
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "5")

        val messages = arrayOf(
            resources.getString(R.string.package_parsing_32_1_bt_neutral),
            resources.getString(R.string.package_parsing_com_bt_cancel)
        )

        val contentBuilder = AlertDialogBuilder(this)
        contentBuilder.setTitle(R.string.package_parsing_32_1_title)
        contentBuilder.setMessage(R.string.package_parsing_32_1_message)
        contentBuilder.setAdapter(
            SingleChoiceAdapter(this, messages, threeItemColors)
        ) { dialog: DialogInterface, which: Int ->
            when (which) {
                0 -> onContactServiceClick(
                    "5", dialog
                )
                1 -> onCancelClick(
                    "5", dialog
                )
            }
        }
        ColorUtils.applyAnimLevel(contentBuilder)
        contentBuilder.setOnKeyListener(dialogKeyListener)
        // show returns the created dialog, which is kept for onDestroy. Touching outside is
        // disabled, so only the list items or Back, through dialogKeyListener, close it.
        currentDialog = contentBuilder.show()
        currentDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Receives statuses for this track in order: a copy result, then a parse result after
     * parsingApk has been requested, or an error at any point.
     */
    private val serviceProcessObserver: Observer<InstallStatus> = Observer<InstallStatus> {
        LogUtil.debug(TAG, "serviceProcessObserver onChange $it")
        // Once Back has been pressed, exitParsing has already cancelled the install, so later
        // statuses must not open dialogs or start parsing.
        if (backPressed) {
            LogUtil.debug(TAG, "BackPressed skip change")
            return@Observer
        }
        when (it) {
            is InstallError -> {
                LogUtil.error(TAG, "installServiceError:${it.throwable?.message}")
                // A service error ends the page with the error result and finish.
                exitParsing(true, true)
            }
            is ApkCopyStatus -> if (!it.isSuccess) {
                // A failed copy is reported with stage "apk_copy" and result "0", and the same
                // error dialog as a failed parse is shown.
                ParsingMonitor.reportParsingResult(viewModel.pendingParams, "0", viewModel.elapsedTime, "apk_copy", parsingJumpParam.installTrackId)
                showParsingErrorDialog()
            } else {
                // A successful copy requests parsing of the same track, and that result comes back
                // here as a ParsingResult.
                AppInstallManager.parsingApk(parsingJumpParam.installTrackId)
            }
            is ParsingResult -> when {
                !it.isSuccess -> {
                    ParsingMonitor.reportParsingResult(viewModel.pendingParams, "0", viewModel.elapsedTime, "apk_parsing", parsingJumpParam.installTrackId)
                    showParsingErrorDialog()
                }
                else -> {
                    // The package and risk parameters are added to both stat maps before the
                    // validity check, so the stats carry them even when the package is rejected
                    // below.
                    viewModel.pendingParams.putAll(StatsUtils.buildApkParams(it.apkInfo, it.apkRiskInfo))
                    CommonStats.updateCommonStatMapByTag(parsingJumpParam.installTrackId,
                        StatsUtils.buildApkParams(it.apkInfo, it.apkRiskInfo))

                    // An invalid result is never stored in parsingResult, so checkInstallState
                    // keeps returning early for this track.
                    if (!viewModel.isApkInfoValid(it.apkInfo)) {
                        LogUtil.debug(TAG, "parsingResult is invalid ${it.apkInfo}")
                        showParsingErrorDialog()
                        return@Observer
                    }

                    // Stored before loadData so that checkInstallState finds it when the guide
                    // results arrive.
                    viewModel.parsingResult = it
                    viewModel.loadData(it.apkInfo, it.apkRiskInfo)
                }
            }
            // An install result belongs to the page that runs the install.
            else -> Unit
        }
    }

    /**
     * Only the key-up of Back is consumed, and it cancels the install. Key-down and all other keys
     * return false and keep the dialog's default handling.
     */
    private val dialogKeyListener = DialogInterface.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            exitParsing(true)
            return@OnKeyListener true
        }
        false
    }

    /**
     * Result code "0" dialog. With the market app present it lists three choices (market, clear
     * package, cancel); without it, only clear and cancel.
     */
    private fun showParsingErrorDialog() {
        hideLoading()
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "0")
        if (FeatureUtils.isMarketInstalled(this@PackageParsingActivity)) {
            val contentBuilder = AlertDialogBuilder(this)
            contentBuilder.setTitle(R.string.package_parsing_0_title_2)
            contentBuilder.setMessage(R.string.package_parsing_0_message_2)
            contentBuilder.setAdapter(
                SingleChoiceAdapter(this, resources.getStringArray(R.array.package_parsing_0_id_3), threeItemColors)
            ) { dialog, which ->
                when (which) {
                    0 -> {
                        ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, "0", "jump_mkt")
                        dialog.dismiss()
                        // The key is built with an empty package name and install type, unlike
                        // showInstallTypeDialog, which passes the parsed package and "1" or "0".
                        val url = ExternalUrlBuilder.buildInstallKey(
                            InstallModuleTag, "", ""
                        )
                        // A null channelPkg is passed on as an empty string.
                        ExternalJumpHelper.jumpToMarket(this@PackageParsingActivity, url, null, -1,
                            parsingJumpParam.channelPkg ?: "")
                        exitParsing(true)
                    }
                    1 -> onClearApkClick("0", dialog)
                    2 -> onCancelClick("0", dialog)
                }
            }
            ColorUtils.applyAnimLevel(contentBuilder)
            contentBuilder.setOnKeyListener(dialogKeyListener)
            currentDialog = contentBuilder.show()
            currentDialog?.setCanceledOnTouchOutside(false)
        } else {
            val contentBuilder = AlertDialogBuilder(this)
            contentBuilder.setTitle(R.string.package_parsing_0_title_2)
            contentBuilder.setAdapter(
                SingleChoiceAdapter(this, resources.getStringArray(R.array.package_parsing_0_id_2), twoItemColors)
            ) { dialog, which ->
                when (which) {
                    0 -> onClearApkClick("0", dialog)
                    1 -> onCancelClick("0", dialog)
                }
            }
            ColorUtils.applyAnimLevel(contentBuilder)
            contentBuilder.setOnKeyListener(dialogKeyListener)
            currentDialog = contentBuilder.show()
            currentDialog?.setCanceledOnTouchOutside(false)
        }

    }

    /**
     * 已安装版本高于安装包版本时的提示框。
     * @param versionName 已安装应用的版本名
     */
    private fun showVersionDialog(versionName: String) {
        // Dialog type "2". checkInstallState shows it when the installed version code is higher
        // than the package's.
        hideLoading()
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "2")
        val contentBuilder = AlertDialogBuilder(this)
        // The title is built from the installed version name through the view model's display-name
        // helper.
        contentBuilder.setTitle(getString(R.string.package_parsing_2_title, viewModel.buildDisplayName(versionName)))
        contentBuilder.setMessage(R.string.package_parsing_2_message)
        // Reports "cancel" for type "2", dismisses, and exits with a cancel result, which has the
        // same effect as onCancelClick("2", dialog).
        contentBuilder.setNegativeButton(R.string.package_parsing_com_bt_cancel_with_pkg) { dialog: DialogInterface, _: Int ->
            ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, "2", "cancel")
            dialog.dismiss()
            exitParsing(true)
        }
        contentBuilder.setPositiveButton(R.string.package_parsing_com_bt_delete_test) { dialog: DialogInterface, _: Int ->
            onClearApkClick("2", dialog)
        }
        ColorUtils.applyAnimLevel(contentBuilder)
        contentBuilder.setOnKeyListener(dialogKeyListener)
        currentDialog = contentBuilder.show()
        currentDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * 引导到应用市场安装的提示框。
     * @param installType 是否已安装该应用，"1" 或 "0"
     */
    private fun showInstallTypeDialog(installType: String) {
        // Dialog type "3". installType is "1" when the installed version code is above 0,
        // otherwise "0", as set in checkRiskToInstall.
        hideLoading()
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "3")
        val contentBuilder = AlertDialogBuilder(this)
        contentBuilder.setTitle(R.string.package_parsing_32_1_title)
        // The app title is read through the builder's context and fills both the message and the
        // first list item.
        contentBuilder.setMessage(resources.getString(R.string.package_parsing_as1_message, AppLabelUtils.getAppTitle(contentBuilder.context)))
        val itemText = arrayOf(
            resources.getString(R.string.package_parsing_as1_top, AppLabelUtils.getAppTitle(contentBuilder.context)),
            resources.getString(R.string.package_parsing_com_bt_delete_test),
            resources.getString(R.string.package_parsing_com_bt_cancel)
        )
        contentBuilder.setAdapter(
            SingleChoiceAdapter(this, itemText, threeItemColors)
        ) { dialog, which ->
            when (which) {
                2 -> onCancelClick("3", dialog)
                1 -> onClearApkClick("3", dialog)
                0 -> {
                    ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, "3", "jump_mkt")
                    dialog.dismiss()
                    try {
                        // When the guide result has content, the market is opened through a URI
                        // built from its actionParam and the install key, addressed to the market
                        // package. Otherwise the generic market jump is used.
                        val guideResult = viewModel.guideResult
                        val content = guideResult?.guideContent
                        val url = ExternalUrlBuilder.buildInstallKey(
                            InstallModuleTag, viewModel.packageName, installType
                        )
                        if (content == null) {
                            ExternalJumpHelper.jumpToMarket(AppUtil.getAppContext(), url, null, -1,
                                parsingJumpParam.channelPkg ?: "")
                        } else {
                            val intent = Intent()
                            intent.setData(GuideTrackHelper.getMarketUri(content.actionParam, GuideTrackHelper.fromGuideContent(content), url))
                            intent.setPackage(FeatureUtils.getMarketPackage())
                            // The overridden startActivity drops the intent if Back was pressed
                            // and otherwise sets guideLaunched.
                            startActivity(intent)
                        }
                    } catch (e: Throwable) {
                        // ignore
                    }
                    // Runs even when the market jump threw, so this choice always cancels the
                    // install and finishes.
                    exitParsing(true)
                }
            }
        }
        ColorUtils.applyAnimLevel(contentBuilder)
        contentBuilder.setOnKeyListener(dialogKeyListener)
        currentDialog = contentBuilder.show()
        currentDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * 显示系统32位安装提示框。
     */
    private fun showSystem32Dialog() {
        // Dialog type "4". checkRiskToInstall shows it when the package is not in the 32-bit list
        // and the guide type is not special.
        hideLoading()
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "4")
        val contentBuilder = AlertDialogBuilder(this)
        contentBuilder.setTitle(R.string.package_parsing_32_1_title)
        contentBuilder.setMessage(R.string.package_parsing_32_1_message)
        contentBuilder.setAdapter(
            SingleChoiceAdapter(this, resources.getStringArray(R.array.package_parsing_32_2_id_2), threeItemColors)
        ) { dialog, which ->
            when (which) {
                0 -> onContactServiceClick(
                    "4", dialog
                )
                1 -> onCancelClick(
                    "4", dialog
                )
            }
        }
        ColorUtils.applyAnimLevel(contentBuilder)
        contentBuilder.setOnKeyListener(dialogKeyListener)
        currentDialog = contentBuilder.show()
        currentDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * 已安装相同版本时弹出重新安装提示。
     */
    private fun showUpgradeDialog() {
        hideLoading()
        // Dialog type "1". checkInstallState shows it when the version code and non-null version
        // name both match the installed app.
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "1")
        val contentBuilder = AlertDialogBuilder(this)
        contentBuilder.setTitle(getString(R.string.package_parsing_3_title, viewModel.buildDisplayName()))
        contentBuilder.setMessage(R.string.package_parsing_3_message)
        contentBuilder.setAdapter(
            SingleChoiceAdapter(this, resources.getStringArray(R.array.package_parsing_3_id_2), threeItemColors)
        ) { dialog, which ->
            when (which) {
                1 -> onClearApkClick("1", dialog)
                2 -> onCancelClick("1", dialog)
                // Reinstall does not cancel the install. jumpToGuide starts it and opens the guide
                // unless Back was pressed.
                0 -> {
                    ParsingMonitor.reportParsingDialogClick(viewModel.pendingParams, "1", "reinstall")
                    dialog.dismiss()
                    jumpToGuide()
                }
            }
        }
        ColorUtils.applyAnimLevel(contentBuilder)
        contentBuilder.setOnKeyListener(dialogKeyListener)
        currentDialog = contentBuilder.show()
        currentDialog?.setCanceledOnTouchOutside(false)
    }

    private fun checkInstallState() {
        // Returns without action until serviceProcessObserver has stored a valid parsing result.
        // Guide results that arrive earlier have no effect here.
        val parsingResult = viewModel.parsingResult ?: return
        val parsingResultApkInfo = parsingResult.apkInfo
        // A null package name becomes an empty string before the installed version is looked up.
        val pkgName: String = parsingResultApkInfo.packageName ?: ""
        val installedVerCode = AppUtil.getAppVersionCode(this, pkgName)
        val installedVerName = AppUtil.getAppVersionName(this, pkgName)
        // A missing or non-numeric versionCode counts as 0. Example: installed 120 and package
        // "118" gives 120 > 118, so the downgrade dialog is shown; package "abc" gives 0, so any
        // installed code above 0 also goes to the downgrade dialog.
        val apkVerCode = parsingResultApkInfo.versionCode?.toIntOrNull() ?: 0
        val apkVerName = parsingResultApkInfo.versionName
        LogUtil.error(TAG, "installedVerCode: $installedVerCode, installedVerName: $installedVerName, apkVerCode: $apkVerCode, apkVerName: $apkVerName")

        when {
            installedVerCode > apkVerCode -> {
                ParsingMonitor.reportParsingResult(viewModel.pendingParams, "2", viewModel.elapsedTime, "guide_request", parsingJumpParam.installTrackId)
                showVersionDialog(installedVerName)
            }
            installedVerCode == apkVerCode -> {
                // Equal codes lead to the reinstall dialog only when the names also match.
                // Example: code 100 with "2.1" against "2.1" shows showUpgradeDialog, while "2.1"
                // against "2.1-beta" goes on to the risk check.
                if (installedVerName != null && apkVerName == installedVerName) {
                    ParsingMonitor.reportParsingResult(viewModel.pendingParams, "1", viewModel.elapsedTime, "guide_request", parsingJumpParam.installTrackId)
                    showUpgradeDialog()
                } else {
                    checkRiskToInstall(parsingResult, installedVerCode)
                }
            }
            else -> {
                checkRiskToInstall(parsingResult, installedVerCode)
            }
        }
    }

    /**
     * Every startActivity call on this activity passes through here, including the market intent
     * in showInstallTypeDialog, so each one is dropped after Back and each one marks
     * guideLaunched.
     */
    override fun startActivity(intent: Intent?) {
        if (backPressed) {
            LogUtil.debug(TAG, "BackPressed skip startGuideActivity")
            return
        }
        guideLaunched = true
        super.startActivity(intent)
    }

    /**
     * Ignored once an activity has been launched. Otherwise it sets backPressed first, so later
     * status callbacks and guide jumps are skipped, then clears the package with no tip and exits
     * with a cancel result.
     */
    override fun onBackPressed() {
        if (guideLaunched) {
            LogUtil.debug(TAG, "GuideLaunched, skip onBackPressed")
            return
        }
        backPressed = true
        AppInstallManager.clearCacheAndSourceApk(parsingJumpParam.installTrackId, null, true, false)
        exitParsing(true)
    }

    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        // Horizontal padding comes from the grid offset, and the existing vertical padding is
        // kept.
        val horizontalMargin = ColorUtils.getBottomGridOffset(this)
        viewBinding.root.apply {
            setPadding(horizontalMargin, paddingTop, horizontalMargin, paddingBottom)
        }
        if (BrandUtils.isFoldable()) {
            viewBinding.container.layoutParams.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    // On foldable devices the container has no top margin when the UI status is
                    // UNFOLD, and the title margin in every other status.
                    it.topMargin = when (ResponsiveUIConfig.getDefault(this).uiStatus.value) {
                        UIConfig.Status.UNFOLD -> 0
                        else -> resources.getDimensionPixelSize(R.dimen.top_margin_with_title)
                    }
                }
            }
        }
        viewBinding.footerDivider.layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                // The footer divider's top margin is set to the status bar height.
                it.topMargin = ColorUtils.getStatusBarHeight(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is set before updateBackgroundOnConfigChange, which reads it. initViewModel
        // runs last because it starts parsing.
        viewBinding = DataBindingUtil.setContentView<PackageParsingBinding>(this,
            R.layout.activity_package_parsing)
        IdentityHelper.setLoadingAnimation(viewBinding.animationView, this)
        enableCustomStatusBar()
        updateBackgroundOnConfigChange()
        initViewModel()
    }

    /**
     * 版本检查未命中降级/同版本场景后的风险检查。
     * <p>
     * 无需风险检查时直接跳转 Guide；否则根据 32 位名单与系统 32 位支持状态
     * 决定弹出对应提示框或跳转 Guide。
     * </p>
     */
    private fun checkRiskToInstall(parsingResult: ParsingResult, installedVerCode: Int) {
        // With no risk check required, the flow reports result "3" and opens the guide directly.
        if (!viewModel.isRiskCheckRequired) {
            reportAndJump()
            return
        }
        // Result "4" is reported once for every risk-checked package, before any dialog is chosen.
        ParsingMonitor.reportParsingResult(viewModel.pendingParams, "4", viewModel.elapsedTime, "guide_request", parsingJumpParam.installTrackId)

        // An installed version code above 0 counts as installed; for example, 0 gives "0" and 57
        // gives "1".
        val installed = if (installedVerCode > 0) "1" else "0"
        val pkgName: String = parsingResult.apkInfo.packageName ?: ""
        val in32BitList = Bit32Utils.isIn32BitList(pkgName)
        // Recorded in pendingParams so that the dialog-show report that follows includes it.
        viewModel.pendingParams.put("inSys32BitList", if (in32BitList) "1" else "0")

        // A package outside the 32-bit list gets the market dialog for special guide types and the
        // system 32-bit dialog otherwise. In both cases the method returns without opening the
        // guide.
        if (!in32BitList) {
            if (viewModel.isSpecialGuideType) {
                showInstallTypeDialog(installed)
            } else {
                showSystem32Dialog()
            }
            return
        }

        val is32BitEnable = Bit32Utils.isSys32BitActive()
        viewModel.pendingParams.put(
            "sys32BitActiveStatus",
            if (is32BitEnable) "1" else "0"
        )
        // For a listed package with 32-bit support off, a special guide type gets the market
        // dialog. Otherwise bit32Display chooses the dialog: "1" gives showInstall32BitDialog, and
        // any other value, including null, gives showReinstallDialog.
        if (!is32BitEnable) {
            if (viewModel.isSpecialGuideType) {
                showInstallTypeDialog(installed)
            } else {
                val is32BitDisplay = viewModel.bit32Display
                val isDeleted = is32BitDisplay != "1"
                viewModel.pendingParams.put("install_32bit_display", is32BitDisplay)
                if (isDeleted) {
                    showReinstallDialog()
                } else {
                    showInstall32BitDialog()
                }
            }
            return
        }
        // Only a listed package with 32-bit support active reaches the guide from the risk-checked
        // path.
        reportAndJump()
    }

    /**
     * 提示开启系统 32 位应用支持。
     */
    private fun showReinstallDialog() {
        // Also reports dialog type "5", like showInstall32BitDialog. The first item sends the
        // 32-bit activation broadcast instead of opening the appeal page.
        hideLoading()
        ParsingMonitor.reportParsingDialogShow(viewModel.pendingParams, "5")
        val messages = arrayOf(
            resources.getString(R.string.package_parsing_32_1_bt_left_bottom_2),
            resources.getString(R.string.package_parsing_com_bt_cancel)
        )
        val contentBuilder = AlertDialogBuilder(this)
        contentBuilder.setTitle(R.string.package_parsing_32_1_title)
        contentBuilder.setMessage(R.string.package_parsing_32_1_message_2)
        contentBuilder.setAdapter(
            SingleChoiceAdapter(this, messages, threeItemColors)
        ) { dialog, which ->
            when (which) {
                0 -> activate32BitMode(dialog)
                1 -> onCancelClick(
                    "5", dialog
                )
            }
        }
        ColorUtils.applyAnimLevel(contentBuilder)
        contentBuilder.setOnKeyListener(dialogKeyListener)
        currentDialog = contentBuilder.show()
        currentDialog?.setCanceledOnTouchOutside(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the track so that a recreated activity can still cancel it.
        outState.putString(EXTRA_TRACK_ID, parsingJumpParam.installTrackId)
    }

    /**
     * 恢复页面重建前保存的安装 trackId。
     */
    override fun onRestarted(savedState: Bundle?) {
        super.onRestarted(savedState)
        // A restored page always sets the cancel result, then cancels the saved track when its id
        // is non-empty. A missing or empty id only sets the result.
        InstallHelper.setCancelResult(this)
        if (savedState != null) {
            val trackId: String? = savedState.getString(EXTRA_TRACK_ID)
            val finalTrackId = trackId.takeIf { !it.isNullOrEmpty() }
            if (finalTrackId != null) {
                AppInstallManager.cancelInstall(finalTrackId, this)
            }
        }
    }

    override fun onDestroy() {
        // Dismisses the last dialog only when it is still showing, before the window is destroyed.
        currentDialog?.takeIf { it.isShowing }?.dismiss()
        super.onDestroy()
    }

}

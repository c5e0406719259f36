/*
 * Parses a local APK the activity was started for and then routes the user to install it, to a
 * dialog or to another screen. onCreate turns the launch intent into a ParsingExtJumpParam, gets a
 * ParsingViewModel, observes its state and starts parsing in the lifecycle scope. Each
 * ParsingResult either installs at once, builds a dialog with action lambdas, or jumps to the
 * browser or the guide activity. The backPressed, jumpToBrowser and guideLaunched flags are shared
 * by the observer, the jump methods, onResume and onBackPressed. The install track id is saved in
 * instance state so a restarted instance can cancel that install.
 */
package com.oplus.appdetail.modelv2.parsing

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dialog.Bit32WarningDialog
import app.dialog.ChannelRiskDialog
import app.dialog.ExitChoiceDialog
import app.dialog.HigherVersionDialog
import app.dialog.HigherVersionGuideDialog
import app.dialog.InstallGuideDialog
import app.dialog.MarketJumpDialog
import app.dialog.NewVersionGuideDialog
import app.dialog.OptionListDialog
import app.dialog.ParsingExitDialog
import app.dialog.RiskDialog
import app.dialog.UnionGameGuideDialog
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.garberex.responsiveui.config.UIConfig
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.ActivityResultHelper
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.install.InstallResultCallback
import com.oplus.appdetail.install.task.InstallTaskStage
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil
import com.oplus.appdetail.model.guide.ui.InstallGuideActivity
import com.oplus.appdetail.modelv2.helper.GuideResultHelper
import ad.AdHelper
import app.binding.AnimatedPanelBinding
import app.common.util.AppLog
import app.detail.util.BrandUtils
import app.detail.util.InstallModeKeys
import app.detail.util.MarketAppHelper
import app.detail.util.PreferenceHelper2
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import app.stat.InstallStatParams.getChannelPermission
import torvalix.ExtJumpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Description: 本地apk下载、解析、安装
 */
class PackageParsingV2Activity : BaseActivity() {
    /**
     * Assigned in onCreate before updateBackgroundOnConfigChange runs, because that method reads
     * the root, container and footer divider from it.
     */
    private lateinit var viewBinding: AnimatedPanelBinding

    // init后不变参数
    private lateinit var parsingExtJumpParam: ParsingExtJumpParam
    /**
     * Built in initViewModelAndStartParsing from the launch intent; onResume, onSaveInstanceState
     * and every install or cancel call read its install track id.
     */
    private lateinit var viewModel: ParsingViewModel

    // 返回不跳转
    private var backPressed = false
    /**
     * Set only by jumpToNextActivity; true means the browser was launched, so the next onResume
     * settles the result and finishes.
     */
    private var jumpToBrowser = false

    // 是否启动过activity
    private var guideLaunched = false

    /**
     * Registered for the track id only by jumpToBrowser; when the install reports back, it sets
     * the normal result, releases the source with false, and finishes.
     */
    private val installListener: InstallResultCallback = InstallResultCallback { _, installTrackId ->
        ActivityResultHelper.setNormalResult(this)
        AppInstallManager.releaseSource(installTrackId, false)
        finish()
    }

    /**
     * The order matters: the layout is bound first so the animation, padding and margin code can
     * reach its views, and parsing starts last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_package_parsing)
        AppDetailUtil.setLoadingAnimation(viewBinding.animationView, this)
        enableCustomStatusBar()
        updateBackgroundOnConfigChange()
        initViewModelAndStartParsing()
    }

    /**
     * onResume also runs right after onCreate, but jumpToBrowser is still false then. When the
     * user comes back from the browser, a task stage of InstallStaging gives the normal result.
     * Any other stage gives the cancel result. Both paths finish.
     */
    override fun onResume() {
        super.onResume()
        AppLog.debug(TAG, "PackageParsingAct onResume: jumpToBrowser=$jumpToBrowser")
        if (jumpToBrowser) {
            //跳到浏览器后，finish 出自己，onActivityResult成功返回，否则当作取消协议处理
            if (AppInstallManager.getCurTaskStage(parsingExtJumpParam.installTrackId) == InstallTaskStage.InstallStaging)
                ActivityResultHelper.setNormalResult(this)
            else
                ActivityResultHelper.setCancelResult(this)
            finish()
        }
    }

    /**
     * Stores the track id under INSTALL_TRACK_ID so onRestarted can cancel the same install.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(INSTALL_TRACK_ID, parsingExtJumpParam.installTrackId)
    }

    /**
     * The cancel result is set even when nothing is restored. A missing or empty saved id skips
     * cancelInstall.
     */
    override fun onRestarted(savedInstanceState: Bundle?) {
        super.onRestarted(savedInstanceState)
        ActivityResultHelper.setCancelResult(this)
        val installTrackId = savedInstanceState?.getString(INSTALL_TRACK_ID)?.takeIf { !TextUtils.isEmpty(it) }
        if (installTrackId != null) {
            AppInstallManager.cancelInstall(installTrackId,this)
        }
    }

    /**
     * Pads the root equally left and right by the grid offset. Under the brand check, the
     * container's top margin is 0 when the UI status is UNFOLD and the A2_999 dimension otherwise.
     * The divider's top margin always equals the status bar height.
     */
    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        val extraWidth = UiUtil.getBottomGridOffset(this)
        val rootView = viewBinding.root
        rootView.setPadding(extraWidth,rootView.paddingTop,extraWidth,rootView.paddingBottom)
        if (BrandUtils.isOppoOs()) {
            val layoutParams = viewBinding.container.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = if (ResponsiveUIConfig.getDefault(this).uiStatus.value == UIConfig.Status.UNFOLD) 0 else resources.getDimensionPixelSize(R.dimen.A2_999)
            }
        }
        (viewBinding.footerDivider.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = UiUtil.getStatusBarHeight(this)
    }

    /**
     * The param and the observer are set up before parsing starts in lifecycleScope, and that
     * scope stops with the activity.
     */
    private fun initViewModelAndStartParsing() {
        parsingExtJumpParam = ParsingExtJumpParam(intent)
        viewModel = ViewModelProvider(this).get(ParsingViewModel::class.java)
        addResultUiObserver()
        lifecycleScope.launch {
            viewModel.startParsing(intent, this@PackageParsingV2Activity, parsingExtJumpParam)
            // A null channel package is passed on as an empty string.
            val channelPkg = parsingExtJumpParam.channelPkg ?: ""
            ChannelWhiteListHelper.isPrivAppStore(channelPkg)
        }
    }


    /**
     * Maps each emitted state to one action. After back is pressed, every state is ignored. Every
     * dialog branch receives createCancelInstallAction, and some also get continue, launch or
     * market actions.
     */
    private fun addResultUiObserver() {
        viewModel.state.observe(this) { result ->
            if (backPressed) return@observe
            // 结束掉loading效果
            if (result.isPassed()) {
                // Only states where isPassed is true stop the loading animation.
                hideLoading()
            }
            when (result) {
                //全部就绪才安装
                is ParsingResult.ParsingIdle -> {
                    // Nothing needs the user, so the install starts straight away and the page
                    // closes.
                    installAndFinish()
                }
                // 弹出对应的弹窗
                is ParsingResult.AppDetailParsingErr -> {
                    RiskDialog(
                        result.riskDto,
                        this,
                        viewModel.parsingExtParam.channelPkg,
                        viewModel.parsingExtParam.installTrackId,
                        createCancelInstallAction()
                    )
                }
                // 退出分享弹窗
                is ParsingResult.ParsingLoading -> {
                    ParsingExitDialog(this, viewModel, createCancelInstallAction())
                }
                // 低版本
                is ParsingResult.LowVersion -> {
                    // If the parse result gives no package name, the launch action gets an empty
                    // string.
                    val pkgName = GuideResultHelper.getPackageName(viewModel.parseResult)?:""
                    HigherVersionDialog(
                        result.installedVerName, this, viewModel,
                        createLaunchInstalledAppAction(pkgName), createCancelInstallAction()
                    )
                }
                // 安装引导
                is ParsingResult.SameVersion -> {
                    val pkgName = GuideResultHelper.getPackageName(viewModel.parseResult)?:""
                    InstallGuideDialog(
                        this, viewModel,
                        createLaunchInstalledAppAction(pkgName),
                        createContinueInstallAction(result.jumpBrowser), createCancelInstallAction()
                    )
                }
                // 市场弹窗（64-> 32 应用市场不可安装时弹出的弹窗
                is ParsingResult.GuideMarket64BitPkg -> {
                    MarketJumpDialog(result.installType, this, viewModel, createCancelInstallAction())
                }
                // 选项列表
                is ParsingResult.NotInstalled -> {
                    OptionListDialog(this, viewModel, createCancelInstallAction())
                }
                // 无权限弹窗
                is ParsingResult.NoPermission -> {
                    Bit32WarningDialog(this, viewModel, createCancelInstallAction())
                }
                // 退出选择弹窗
                is ParsingResult.NewerVersion -> {
                    ExitChoiceDialog(this, viewModel, createCancelInstallAction())
                }
                // 风险弹窗
                is ParsingResult.Unsupported -> {
                    // Continuing from this dialog always goes to the guide activity, not the
                    // browser.
                    ChannelRiskDialog(this, viewModel, createContinueInstallAction(false), createCancelInstallAction())
                }
                // 解析成功就可以跳转到浏览器或引导页去了
                is ParsingResult.ParsingSafeComplete -> {
                    // Reports the result first, then jumps to the browser or the guide depending
                    // on the flag.
                    reportRequestAndJump(result.jumpBrowser)
                }

                // 联机游戏低版本
                is ParsingResult.UnionGameLowVersion -> {
                    // The game package comes from the guide content and falls back to an empty
                    // string.
                    HigherVersionGuideDialog(this, result.installedVerName, viewModel,
                        createOpenGameAction(viewModel.guideResult?.guideContent?.pkgName?:""),
                        createCancelInstallAction())
                }
                // 联机游戏同版本
                is ParsingResult.UnionGameSameVersion -> {
                    UnionGameGuideDialog(this, viewModel,
                        createOpenGameAction(viewModel.guideResult?.guideContent?.pkgName?:""),
                        createContinueInstallAction(result.jumpBrowser),
                        createCancelInstallAction())
                }
                //联机游戏高版本（跳转应用市场
                is ParsingResult.UnionGameNewVersion -> {
                    NewVersionGuideDialog(
                        this,
                        result.marketUnionGameVerName,
                        viewModel,
                        createOpenMarketAction(),
                        createContinueInstallAction(result.jumpBrowser),
                        createCancelInstallAction()
                    )
                }
            }
        }
    }

    /**
     * Sends the parsing stat with the param's elapsed time and track id, then calls
     * jumpToNextActivity with the same flag.
     */
    private fun reportRequestAndJump(jumpToBrowser: Boolean) {
        ParsingEventStat.reportParsingResult(
            viewModel.extParams, "3",
            parsingExtJumpParam.elapsedTime,
            "guide_request", parsingExtJumpParam.installTrackId
        )
        jumpToNextActivity(jumpToBrowser)
    }

    /**
     * 继续安装
     * @param jumpToBrowser true-跳小码头，false-跳安装引导
     */
    private fun createContinueInstallAction(jumpToBrowser: Boolean): () -> Unit {
        // The jump is deferred until the dialog calls the lambda.
        return {
            jumpToNextActivity(jumpToBrowser)
        }
    }

    /**
     * 安装页面清理
     */
    private fun createCancelInstallAction(): () -> Unit {
        // Shared exit path: it sets the cancel result, cancels the install for this track id, and
        // finishes. onBackPressed and the finally blocks of the launch actions reuse it.
        return {
            ActivityResultHelper.setCancelResult(this)
            AppInstallManager.cancelInstall(parsingExtJumpParam.installTrackId,this)
            finish()
        }
    }


    /**
     * 正常安装，不做跳转
     */
    private fun startInstallTask() {
        // Called only from jumpToGuideActivity, so the task is running before the guide opens.
        requestFinish()
        AppInstallManager.startInstall(parsingExtJumpParam.installTrackId, this,false,false)
    }

    /**
     * 开始安装并关闭页面
     */
    private fun installAndFinish() {
        // The service-error result is set before the install starts with isOnlyTask and
        // isJumpGuideActivity true, and then the page finishes.
        ActivityResultHelper.setServiceErrorResult(this)
        AppInstallManager.startInstall(parsingExtJumpParam.installTrackId, this,isOnlyTask = true, isJumpGuideActivity = true)
        finish()
    }

    private fun hideLoading() {
        // Stops the loading animation and hides the tips. The layout stays in place because
        // INVISIBLE keeps its space.
        viewBinding.animationView.t() //取消加载动画
        viewBinding.tipsLayout.visibility = View.INVISIBLE
    }

    private fun jumpToBrowser() {
        // The intent targets one browser package explicitly and opens in a new, separate task. The
        // track id and package name go in as a bundle. The label, version name, size, description
        // (empty if missing), dialog flag and channel package go in as extras.
        val browserIntent = Intent("com.heytap.browser.action.ACTION_BROWSER_INSTALL")
        browserIntent.setPackage("com.heytap.browser")
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        browserIntent.addCategory(Intent.CATEGORY_DEFAULT)
        val bundle = Bundle()
        bundle.putString(INSTALL_TRACK_ID, parsingExtJumpParam.installTrackId)
        bundle.putString("pkgName", viewModel.parseResult?.apkInfo?.packageName)
        browserIntent.putExtras(bundle)

        browserIntent.putExtra("appName", viewModel.parseResult?.apkInfo?.appLabel)
        browserIntent.putExtra("appVerName", viewModel.parseResult?.apkInfo?.versionName)
        browserIntent.putExtra("size", viewModel.parseResult?.apkInfo?.apkSize)
        //大码头传递游戏描述参数
        browserIntent.putExtra(
            "describe",
            viewModel.guideResult?.guideConfig?.gameModeAppDesc ?: ""
        )
        // The flag tells the browser whether to show its dialog; it is also reported below as "1"
        // or "0".
        val browserShowDialog: Boolean = parsingExtJumpParam.isInstallerOrDefaultMode()
        browserIntent.putExtra("isShowDialog", browserShowDialog)
        browserIntent.putExtra("channelPkg", parsingExtJumpParam.channelPkg)
        AppLog.warn(TAG, "jumpBrowser browserShowDialog=$browserShowDialog,isAdbInstall=" +
                "${parsingExtJumpParam.isFromPackageInstaller()},channelAlwaysAllow=${parsingExtJumpParam.isOpModeDefault()}")
        // 直接调用父类，绕过本页的返回/已启动检查
        super.startActivity(browserIntent)
        // The listener is registered after the launch so the install result can close this page.
        AppInstallManager.setInstallResultCallback(parsingExtJumpParam.installTrackId, installListener)
        val globalContext = AppUtil.getAppContext()
        // The shared install permission is read from preferences under a key derived from the
        // channel package, which is empty when null. It is combined with appOpMode into the
        // channel_install_permission stat.
        val shareKey =
            InstallModeKeys.getInstallModeKey(parsingExtJumpParam.channelPkg ?: "")
        val shareInstallPermission = PreferenceHelper2.getBoolean(globalContext, shareKey)
        val permission =
            getChannelPermission(parsingExtJumpParam.appOpMode, shareInstallPermission)
        val map = HashMap<String,String>()
        map["channel_install_permission"] = permission
        map["browser_dialog"] = if (browserShowDialog) "1" else "0"
        ParsingEventStat.reportTrackStat(parsingExtJumpParam.installTrackId,map)
    }

    /**
     * @param jumpBrowser 是否跳转大码头
     */
    private fun jumpToNextActivity(jumpBrowser: Boolean) {
        //发送安装广播
        GlobalScope.launch(Dispatchers.IO) {
            // This broadcast is launched before the backPressed check, so it is still sent when
            // the jump itself is skipped.
            val apkInfo = viewModel.parseResult
            if (apkInfo != null) {
                PermissionBroadcastViewModel().sendInstallBroadcast(
                    apkInfo.apkInfo, parsingExtJumpParam.installTrackId
                )
            }
        }
        if (backPressed) {
            AppLog.debug(TAG, "BackPressed skip jumpToNextActivity")
            return
        }
        // Recorded before launching so that onResume knows the browser path was taken.
        jumpToBrowser = jumpBrowser
        if (jumpBrowser) {
            jumpToBrowser()
        } else {
            jumpToGuideActivity()
        }
    }

    private fun jumpToGuideActivity() {
        // Starting the install task also calls requestFinish before the guide is launched.
        startInstallTask()
        viewModel.saveShareData()
        viewModel.intent?.apply {
            // The view model's guide intent (the app's details and the installer's extras).
            // FORWARD_RESULT hands that activity's result to this activity's caller. If
            // viewModel.intent is null, nothing is launched, even though the install task and
            // share data have already been started and saved.
            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            // The component is replaced with InstallGuideActivity. startActivity here goes through
            // the override, which sets guideLaunched and turns back presses into no-ops.
            component = ComponentName(this@PackageParsingV2Activity, InstallGuideActivity::class.java)
            startActivity(this)
            overridePendingTransition(R.anim.anim_enter_app_detail_guide, R.anim.anim_exit_app_detail_guide)
        }
    }

    /**
     * Every launch made through this activity passes this gate: it is dropped after a back press,
     * and otherwise marks guideLaunched. The browser jump calls super directly to skip it.
     */
    override fun startActivity(intent: Intent?) {
        if (backPressed) {
            AppLog.debug(TAG, "BackPressed skip startGuideActivity")
            return
        }
        guideLaunched = true
        super.startActivity(intent)
    }

    /**
     * The finally block always runs the cancel action. So even a successful launch of the
     * installed app ends this page with the cancel result and cancels the install.
     */
    private fun createLaunchInstalledAppAction(pkg: String): () -> Unit {
        return {
            try {
                val pm = packageManager
                val intent = pm.getLaunchIntentForPackage(pkg)
                if (intent != null) {
                    // The flags let the app start in its own task from this context.
                    intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.getInstance(this).showQuickToast(getString(R.string.start_app_fail))
            }finally {
                createCancelInstallAction().invoke()
            }
        }
    }

    /**
     * A missing launch intent and an exception both show the union_game_noinstall toast. Either
     * way, the cancel action then ends the page.
     */
    private fun createOpenGameAction(gamePkg: String): () -> Unit {
        return {
            try {
                val pm = packageManager
                val cIntent = pm.getLaunchIntentForPackage(gamePkg)

                if (cIntent != null)  {
                    cIntent.setPackage("")
                    cIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(cIntent)
                } else {
                    ToastUtil.getInstance(this).showQuickToast(getString(R.string.union_game_noinstall))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.getInstance(this).showQuickToast(getString(R.string.union_game_noinstall))
            } finally {
                createCancelInstallAction().invoke()
            }
        }
    }

    /**
     * runCatching swallows any failure. If an earlier step throws, setResultToInstaller is skipped
     * too, and this action does not finish the page itself.
     */
    private fun createOpenMarketAction(): () -> Unit {
        return {
            runCatching {
                val actionParam = viewModel.guideResult?.guideConfig?.unionGameAppInfo?.actionParam
                val pkgName = GuideResultHelper.getPackageName(
                    viewModel.parseResult) ?: ""
                val replaceKey = InstallStatKeyBuilder.buildReplaceKey(
                    parsingExtJumpParam.installTrackId, pkgName
                )
                // With an action param, a market URI built from it and the replace key is opened
                // in the market package. Without one, ExternalJumpUtil opens the market with no
                // activity and requestCode -1.
                if (actionParam != null) {
                    val intent = Intent().apply {
                        data = AdHelper.getSelfUpdateMarketUri2(
                            actionParam,
                            replaceKey
                        )
                        `package` = MarketAppHelper.getMarketPackage()
                    }
                    startActivity(intent)
                } else {
                    ExternalJumpUtil.jumpToMarket(
                        context = AppUtil.getAppContext(),
                        installEventId = replaceKey,
                        activity = null,
                        requestCode = -1 ,
                        channelPkgName = viewModel.parsingExtParam.channelPkg ?: ""
                    )
                }
                ExtJumpHelper.setResultToInstaller(this, true, true, false)
            }
        }
    }

    /**
     * Once the guide has been launched, back is ignored. Otherwise backPressed is set first, so
     * observer states, jumps and launches are dropped from then on. The cached and source APK are
     * cleared, and then the page is cancelled.
     */
    override fun onBackPressed() {
        if (guideLaunched) {
            //启动安装引导页的时候，禁止跳出外码头
            AppLog.debug(TAG, "GuideLaunched, skip onBackPressed")
            return
        }
        backPressed = true
        AppInstallManager.clearCacheAndSourceApk(parsingExtJumpParam.installTrackId, null, isApkClearSwitchOpen = true, isInstallComplete = false)
        createCancelInstallAction().invoke()
    }

}

private const val TAG = "appdetail_parsing"
/**
 * The same key names the track id in saved instance state and in the browser intent's bundle.
 */
private const val INSTALL_TRACK_ID = "installTrackId"

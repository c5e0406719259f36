/*
 * Hosts an H5 page in a WebView for a caller that passes the package check. Its settings come from
 * URI query parameters or from a serialized WebViewArguments extra. onCreate turns the URI into
 * that extra and hands it to WebViewModel. It then applies the UI parameters to the toolbar,
 * status bar and margins before it configures and loads the WebView. PageClient shares the
 * activity's errorOccurred flag and progress animator, so it can swap between the page and the
 * failure view and hide the progress bar once loading ends. The WebContent overrides set
 * hasInputContent and appealed, which decide whether the back key asks before leaving.
 */
package com.oplus.appdetail.webkit

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import app.webview.BrowserLauncher
import app.webview.WebViewArgsBuilder

import app.caller.AppDetailInterceptor

import com.garberex.appcompat.theme.b_2
import com.nearme.common.util.AppUtil
import com.nearme.network.connect.NetworkConnectivity
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity

import app.ui.DarkModeUtil

import app.webview.binding.WebViewActivityBinding

import app.dialog.AlertDialogBuilder

import kotlin.math.max
import kotlin.math.min

import app.router.CdoRouter

import statusbar.ActivityHelper

import app.detail.util.FlexibleWindowUtils
import app.detail.util.UiUtil

import app.common.util.AppLog
import app.common.util.ColorUtils
import app.common.util.IntentParams

import app.webkit.JsBridge
import app.webkit.UiParams
import app.webkit.WebContent
import app.webkit.WebParams
import app.webkit.WebViewModel

class WebViewActivity : BaseActivity(), WebContent {

    /**
     * Assigned only after the caller and argument checks in onCreate pass, so onBackPressed,
     * onPause, onResume and onDestroy check isInitialized before touching it.
     */
    private lateinit var viewBinding: WebViewActivityBinding

    /**
     * Set in onCreate before viewBinding, so any code that runs after viewBinding is initialized
     * can rely on it.
     */
    private lateinit var viewModel: WebViewModel

    /**
     * The one progress animation in flight; it is cancelled before a new one starts and again when
     * a page finishes.
     */
    private var progressAnimator: ObjectAnimator? = null

    /**
     * Reset in onPageStarted, set by main-frame errors in onReceivedError and read in
     * onPageFinished to pick the page view or the failure view.
     */
    private var errorOccurred = false

    /**
     * Volatile so a write from setHasInputContent on another thread is seen by onBackPressed on
     * the main thread.
     */
    @Volatile
    private var hasInputContent = false

    /**
     * Once setAppealResult sets this to true it stays true, and the back key then finishes without
     * the exit dialog.
     */
    @Volatile
    private var appealed = false

    private var immerse = false

    /**
     * Starts at -1 because the computed alpha always lies in 0..1, so the first scroll event
     * always repaints the app bar.
     */
    private var lastScrollAlpha = -1f

    // 解析申诉页面的参数，格式：url=h5url&t=1&im=1&sw=1
    // t: 是否使用h5的Title，im: 是否沉浸式模式，sw: web页面的1级页面是否状态白化（状态栏字体反色）
    private fun parseWebViewArguments() {
        val url = IntentParams.getParam("url", intent.data, intent)
        val immerse = IntentParams.getParam("im", intent.data, intent)
        val switch = IntentParams.getParam("sw", intent.data, intent)
        val title = IntentParams.getParam("t", intent.data, intent)
        // With no url nothing is written, so onCreate falls back to any WebViewArguments extra
        // already on the intent, or finishes if there is none.
        if (!url.isNullOrEmpty()) {
            // On this URI path, the native bridge is injected only when AppDetailInterceptor
            // accepts the page's host.
            val isTrustHost = AppDetailInterceptor.isAllowedHost(Uri.parse(url).host)
            // Each flag must equal exactly "1". For url=...&t=1&im=0, useH5Title is true and
            // isImmerse is false; a missing or "true" value also counts as false.
            val args = WebViewArgsBuilder.buildWebViewArguments(
                h5Url = url,
                useH5Title = title == "1",
                injectNativeApi = isTrustHost,
                isImmerse = immerse == "1",
                statusBarWhite = switch == "1",
            )
            // Replaces any arguments extra the caller put on the intent under the same key.
            intent.putExtra(WebViewArguments.KEY_WEB_VIEW_ARGUMENTS, args)
        }
    }

    private fun applyUiParams(uiParams: UiParams) {
        // When the page does not follow system dark mode, a light theme plus a white window and
        // navigation bar are forced before the toolbar is styled.
        if (!uiParams.isFollowSystemDarkRank()) {
            // UI浅色模式，顶部沉浸式模式，标题栏匹配沉浸式模式
            setTheme(R.style.CoreTheme_AppDetail_WindowBackground)
            b_2.i().b(this)
            val whiteBgColor = getColor(R.color.color_white)
            window.decorView.setBackgroundColor(whiteBgColor)
            UiUtil.applyNavigationBarColor(this, whiteBgColor)
        }

        // 设置标题
        viewBinding.toolbar.title = if (uiParams.isUseH5Title()) "" else uiParams.title

        // 设置沉浸式状态栏
        enableCustomStatusBar()
        // Called after enableCustomStatusBar so the toolbar becomes the action bar of the already
        // configured window.
        setSupportActionBar(viewBinding.toolbar)
        // A max of 10000 gives animateProgress finer steps than WebView's 0–100 progress; for
        // example 37 maps to 3700.
        viewBinding.progressBar.max = 10000

        // 适配窗口化显示
        val config = this.resources.configuration
        FlexibleWindowUtils.updateToolbarAndMargin(config, viewBinding.toolbar, viewBinding.toolbar)

        // WebView 加载失败视图设置点击重试监听
        viewBinding.loadFailView.setOnClickRetryListener(View.OnClickListener {
            // Retry reloads only when the cached network info reports a usable network; with no
            // service or no network, the tap does nothing.
            val httpService = CdoRouter.getServiceWithContext(
                NetworkConnectivity::class.java,
                AppUtil.getAppContext()
            )
            if (httpService != null) {
                val netAvailable = httpService.isAvailableNetwork(httpService.networkInfoFromCache)
                if (netAvailable) {
                    viewBinding.webView.reload() // 重试加载
                }
            }
        })

        // 状态栏高度加标题栏内边距（px）
        val statusHeight = UiUtil.getStatusBarHeight(this) +
                this.resources.getDimensionPixelSize(R.dimen.coui_toolbar_vertical_padding)

        // In non-immersive mode the WebView's top margin is set to status bar height plus toolbar
        // padding, so the page starts below the bar. This happens only when its layout params
        // support margins.
        if (!uiParams.isImmerse()) {
            // 如果不是沉浸式状态，必须透出状态栏高度
            if (viewBinding.webView.layoutParams is MarginLayoutParams) {
                val layoutParams = viewBinding.webView.layoutParams as MarginLayoutParams
                layoutParams.topMargin = statusHeight
                viewBinding.webView.layoutParams = layoutParams
            }
        }

        // Only in light mode: the title and navigation icon turn white at once, while the status
        // bar text waits for the toolbar's first global layout. The listener then removes itself
        // so it runs once.
        if (uiParams.isStatusBarWhite() && !DarkModeUtil.isDarkMode(this)) {
            // 设置标题栏所有元素反白（状态栏+标题+按钮）
            viewBinding.toolbar.setTitleTextColor(-0x1)
            ColorUtils.tintDrawable(viewBinding.toolbar.navigationIcon, -0x1)
            // 在非深色模式下，需要状态栏反色，代码跟随Toolbar渲染完成
            viewBinding.toolbar.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    ActivityHelper.setStatusBarTextWhite(this@WebViewActivity)
                    viewBinding.toolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }

        // In immersive mode the app bar starts transparent and becomes opaque as the page scrolls
        // through the height of the status bar area.
        if (uiParams.isImmerse()) {
            viewBinding.webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                val navHeight = statusHeight
                // For example, with statusHeight 100, scrollY 50 gives alpha 0.5 and scrollY 250
                // is clamped to 1.
                val alpha = min(1f, max(0f, scrollY.toFloat() / navHeight))
                // Skips repainting and retinting while the alpha stays clamped at 0 or 1.
                if (lastScrollAlpha != alpha) {
                    lastScrollAlpha = alpha
                    viewBinding.appBarLayout.setBackgroundColor(
                        UiUtil.setColorAlpha(resources.getColor(2131101836), alpha)
                    )
                    if (uiParams.isStatusBarWhite() && !DarkModeUtil.isDarkMode(this)) {
                        // As ARGB ints, -0x1 is opaque white and -0x1000000 is opaque black, so
                        // the icon and title shift from white toward black as the bar fills in.
                        ColorUtils.tintDrawable(
                            viewBinding.toolbar.navigationIcon,
                            ColorUtils.blendColors(-0x1, -0x1000000, alpha)
                        )
                        viewBinding.toolbar.setTitleTextColor(
                            ColorUtils.blendColors(-0x1, -0x1000000, alpha)
                        )
                        // Above 0.8 the bar is mostly opaque, so the status bar text switches to
                        // black; below that it goes back to white.
                        if (alpha > 0.8f) {
                            ActivityHelper.setStatusBarTextBlack(this@WebViewActivity)
                        } else {
                            ActivityHelper.setStatusBarTextWhite(this@WebViewActivity)
                        }
                    }
                    AppLog.debug("WebViewActivity", "OnScrollChangeListener scrollY=$scrollY,alpha=$alpha")
                }
            }
        }
    }

    private fun setupWebView(paramsOfWebOptions: WebParams) {
        val webView = viewBinding.webView
        val webSettings = webView.settings

        // 必须启动JavaScript
        webSettings.javaScriptEnabled = true
        // 启用DOM存储，确保复杂的Web应用能够使用本地存储和Session Storage
        webSettings.domStorageEnabled = true
        // 启用广泛视图模式，适用于带有较大内容的移动优化网页
        webSettings.useWideViewPort = true
        // 启用缩放窗口视图模式，使内容适应WebView视窗大小
        webSettings.loadWithOverviewMode = true
        // 禁止WebView访问文件系统
        webSettings.allowFileAccess = false
        // 禁止file scheme从另一个配置file scheme的URL访问本地资源
        webSettings.setAllowFileAccessFromFileURLs(false)
        // 禁止从ContentProvider中访问内容
        webSettings.allowContentAccess = false
        // 禁止HTTPS页面加载HTTP资源
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // 使用默认缓存策略
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        // 设置WebViewClient
        webView.webViewClient = PageClient(paramsOfWebOptions, this)

        // Forwards each progress report to animateProgress, which ignores reports after
        // onPageFinished has hidden the bar.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                animateProgress(newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }

        // 注入JsBridge
        if (paramsOfWebOptions.isInjectNativeApi()) {
            webView.addJavascriptInterface(JsBridge(this), "android")
        }

        // 加载原页面
        webView.loadUrl(paramsOfWebOptions.h5Url)
    }

    private fun animateProgress(newProgress: Int) {
        val visible = viewBinding.progressBar.visibility
        // After onPageFinished hides the bar, late progress reports leave it untouched.
        if (visible != VISIBLE) return  // if webview is finished, do not animate progress

        if (progressAnimator != null && (progressAnimator?.isRunning == true)) {
            progressAnimator?.cancel()
        }
        val progressBar = viewBinding.progressBar
        // Scales 0–100 onto the bar's 0–10000 range; for example 45 becomes 4500.
        val newProgressInThousands = (newProgress / 100f * 10000).toInt()
        // Each animation runs 100 ms from the bar's current value to the new one, so consecutive
        // reports chain smoothly.
        val animator = ObjectAnimator.ofInt(
            progressBar,
            "progress",
            *intArrayOf(progressBar.progress, newProgressInThousands)
        )
        animator.interpolator = AccelerateInterpolator()
        animator.duration = 100
        progressAnimator = animator
        progressAnimator?.start()
    }

    /**
     * Shown from onBackPressed; the positive button finishes the activity, and the negative button
     * only dismisses the dialog.
     */
    private fun showExitConfirmDialog() {
        val builder = AlertDialogBuilder(this, R.style.MultiChoiceAlertDialog)
        builder.setTitle("要退出申诉吗？")
        builder.setMessage("退出后将清空已填写信息")
        builder.setPositiveButton("仍然退出") { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton("暂不退出") { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        UiUtil.applyAnimLevel(builder)
        builder.show()
    }

    override fun setTitlebar(title: String?) {
        AppLog.debug("WebViewActivity", "setTitlebar: $title")
        // Only pages configured to supply their own title change the toolbar; the update is posted
        // to the UI thread because this may be called from another thread.
        if (viewModel.uiParams.isUseH5Title()) {
            runOnUiThread {
                viewBinding.toolbar.title = title
            }
        }
    }

    override fun setAppealResult(largeLayout: Boolean) {
        AppLog.debug("WebViewActivity", "setAppealResult: $largeLayout")
        appealed = true
        // Setting appealed first means that from now on the back key finishes without asking.
        viewModel.setLargeLayout(largeLayout)
    }

    override fun setHasInputContent(hasInputContent: Boolean) {
        AppLog.debug("WebViewActivity", "hasInputContent: $hasInputContent")
        this.hasInputContent = hasInputContent
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back first walks the WebView's own history; the activity closes only when there is no
        // page to go back to.
        if ((this::viewBinding.isInitialized && (viewBinding.webView.canGoBack()))) {
            viewBinding.webView.goBack()
            return
        }
        // The exit dialog appears only when the page reported unsaved input and no appeal result
        // has arrived.
        if (hasInputContent && !appealed) {
            showExitConfirmDialog()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 校验调用方，非允许的调用方直接关闭页面
        val caller = AppDetailInterceptor.getCallerPackage(this)
        AppLog.debug("WebViewActivity", "caller=$caller")
        // Callers that fail the package check are finished before any ViewModel, layout or WebView
        // is created.
        if (!AppDetailInterceptor.isMarketPackage(caller)) {
            finish()
            return
        }

        // 根据约定规则解析uri中的参数
        parseWebViewArguments()

        // 封装WebViewArguments，进行参数传递
        // 该种方式封装了WebViewClient的详细配置参数，封装了标题栏的详细设置参数
        val webViewArgs = intent.getSerializableExtra(WebViewArguments.KEY_WEB_VIEW_ARGUMENTS) as? WebViewArguments
        AppLog.debug("WebViewActivity", "webViewArgs=$webViewArgs")
        // This is null when the URI had no url and the intent carried no valid WebViewArguments
        // extra.
        if (webViewArgs == null) {
            finish()
            return
        }
        viewModel = ViewModelProvider(this).get(WebViewModel::class.java)
        viewModel.initFromArguments(webViewArgs)
        immerse = viewModel.uiParams.isImmerse()

        // 加载布局并初始化binding对象，通过binding对象可以更方便地访问页面上的元素
        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)
        // A transparent background lets the window background show through until the page draws.
        viewBinding.webView.setBackgroundColor(Color.TRANSPARENT)
        viewBinding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // UI parameters are applied before the WebView is configured and loading starts, so
        // margins and colors are in place for the first page.
        applyUiParams(viewModel.uiParams)
        setupWebView(viewModel.webParams)
    }

    /**
     * Removes the JS interface, detaches the WebView from its parent and destroys it. Any
     * throwable is logged so that super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (this::viewBinding.isInitialized) {
                // 移除JS接口并从父布局移除后销毁
                val webView = viewBinding.webView
                if (viewModel.webParams.isInjectNativeApi()) {
                    webView.removeJavascriptInterface("android") // 从JavaScript中删除宿主对象
                }
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.destroy()
            }
        } catch (ex: Throwable) {
            AppLog.warn("WebViewActivity", "release WebView error: $ex")
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // WebView进入后台时，调用onPause以停止任何音频播放
        if (this::viewBinding.isInitialized) {
            // Pausing the WebView with the activity stops page audio while in the background;
            // onResume undoes it.
            viewBinding.webView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::viewBinding.isInitialized) {
            viewBinding.webView.onResume()
        }
    }

    override fun getInstalledApps(): String {
        val appInfo = viewModel.getApkInfoJson()
        AppLog.debug("WebViewActivity", "getInstalledAppInfo: $appInfo")
        return appInfo
    }

    /**
     * When the caller expects a result, the model's max height is passed to setResult as the
     * result code before the activity finishes.
     */
    override fun closePage() {
        AppLog.debug("WebViewActivity", "closePage")
        // 需要返回结果时，将结果回传给调用方
        if (viewModel.isForWebResult()) {
            setResult(viewModel.getMaxHeight())
        }
        finish()
    }

    /**
     * Holds the activity directly so it can read and write errorOccurred, viewBinding and
     * progressAnimator.
     */
    private class PageClient(
        private val webParams: WebParams,
        private val activity: WebViewActivity
    ) : WebViewClient() {

        /**
         * Chooses the page view or the failure view from errorOccurred, then hides the progress
         * bar and resets it to 0 for the next load.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (activity.errorOccurred) {
                activity.viewBinding.webView.visibility = GONE
                activity.viewBinding.loadFailView.showView()
            } else {
                activity.viewBinding.webView.visibility = VISIBLE
                activity.viewBinding.loadFailView.hideView()
            }
            activity.viewBinding.progressBar.visibility = GONE
            if (activity.progressAnimator != null && (activity.progressAnimator?.isRunning == true)) {
                activity.progressAnimator?.cancel()
            }
            activity.viewBinding.progressBar.progress = 0
        }

        /**
         * A new load clears the previous error and shows the bar again, so animateProgress
         * resumes.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
            activity.errorOccurred = false
            activity.viewBinding.progressBar.visibility = VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Only main-frame failures count; a broken subresource still lets the page show.
            if (request?.isForMainFrame == true) {
                activity.errorOccurred = true
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // For example, with the bridge attached, a link to a host that isAllowedHost rejects
            // is sent to BrowserLauncher instead of loading here.
            val leavesTrust = webParams.isInjectNativeApi() &&
                    !AppDetailInterceptor.isAllowedHost(request?.url?.host)
            if (webParams.isOverrideAllUrl() || leavesTrust) {
                val url = request?.url?.toString()
                BrowserLauncher.openWithViewIntent(activity, url)
            }
            // Returning true stops WebView from loading the link. When enabled, every navigation
            // goes to an external view intent instead, as do links to hosts that are not allowed
            // while the JsBridge is attached.
            return webParams.isOverrideAllUrl() || leavesTrust
        }
    }
}

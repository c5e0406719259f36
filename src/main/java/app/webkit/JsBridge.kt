/*
 * Exposes methods to page JavaScript through @JavascriptInterface. Page-level actions are
 * forwarded to the WebContent host. Network type, open id, dark mode, toasts, browser launch and
 * the super guard switch go to app-wide services using the application context. The super guard
 * switch uses status 3 for on and 0 for off: openSuperGuard writes that value, and
 * getSuperGuardIsOpen reports true only when it reads 3.
 */
package app.webkit

import android.webkit.JavascriptInterface
import com.nearme.common.util.AppUtil
import com.nearme.common.util.OpenIdHelper
import com.nearme.common.util.ToastUtil
import com.nearme.network.connect.NetworkConnectivity
import app.common.util.AppLog
import app.common.util.SuperGuardConfig
import app.router.CdoRouter
import app.ui.DarkModeUtil
import app.webview.BrowserLauncher

class JsBridge(private val iWebContent: WebContent) {
    @JavascriptInterface
    fun closePage() {
        iWebContent.closePage()
    }

    @JavascriptInterface
    fun getInstalledAppInfo(): String {
        return iWebContent.getInstalledApps()
    }

    @JavascriptInterface
    fun getNetworkType(): String {
        val netInfo = CdoRouter.getServiceWithContext(NetworkConnectivity::class.java,
                AppUtil.getAppContext())?.networkInfoFromCache
        // If the service or its cached network info is missing, the page receives "unknown";
        // otherwise it gets the name of the network state.
        return netInfo?.networkState?.name ?: "unknown"
    }

    @JavascriptInterface
    fun getOpenId(): String {
        return OpenIdHelper.getOpenId()
    }

    @JavascriptInterface
    fun getSuperGuardIsOpen(): Boolean {
        val config = CdoRouter.getService(SuperGuardConfig::class.java)
        val superGuardSwitchStatus = config?.superGuardSwitchStatus
        AppLog.debug("WebViewActivity", "getSuperGuardIsOpen  superGuardSwitchStatus=$superGuardSwitchStatus")
        // A missing config service gives null, which reads as closed.
        return superGuardSwitchStatus == 3
    }

    @JavascriptInterface
    fun hasInputContent(hasInputContent: Boolean) {
        iWebContent.setHasInputContent(hasInputContent)
    }

    @JavascriptInterface
    fun isNightMode(): String {
        // The page receives the strings "true" or "false", not a Boolean.
        return if (DarkModeUtil.isDarkMode(AppUtil.getAppContext())) {
            "true"
        } else {
            "false"
        }
    }

    @JavascriptInterface
    fun makeToast(msg: String) {
        ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(msg)
    }

    @JavascriptInterface
    fun openInBrowser(url: String?) {
        val context = AppUtil.getAppContext()
        BrowserLauncher.openWithViewIntent(context, url)
    }

    @JavascriptInterface
    fun openSuperGuard(isOpen: Boolean) {
        val status = if (isOpen) 3 else 0
        val config = CdoRouter.getService(SuperGuardConfig::class.java)
        // When the service is missing, the write is skipped, though the status is still logged.
        config?.superGuardSwitchStatus = status
        AppLog.debug("WebViewActivity", "openSuperGuard  status=$status")
    }

    @JavascriptInterface
    fun setAppealResult(result: Boolean) {
        iWebContent.setAppealResult(result)
    }

    @JavascriptInterface
    fun setTitlebar(title: String?) {
        iWebContent.setTitlebar(title)
    }
}

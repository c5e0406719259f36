/*
 * Builds web-view arguments for a URL, puts them into the extras of an intent for the web-view
 * activity, and grants the native bridge by the URL's host.
 */
package web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.caller.AppDetailInterceptor
import app.common.util.AppLog
import app.webview.WebViewArgsBuilder
import com.oplus.appdetail.webkit.WebViewActivity
import com.oplus.appdetail.webkit.WebViewArguments

/**
 * Opens a web page (policy, guard pages) in the app's own [WebViewActivity]. The page's title comes
 * from the page; the native JS bridge is offered only to the allowed hosts.
 */
object WebLauncher {

    @JvmStatic
    fun open(context: Context?, url: String) {
        if (context == null) {
            return
        }
        val args = WebViewArgsBuilder.buildWebViewArguments(
            h5Url = url,
            useH5Title = true,
            injectNativeApi = AppDetailInterceptor.isAllowedHost(Uri.parse(url).host),
        )
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra(WebViewArguments.KEY_WEB_VIEW_ARGUMENTS, args)
        // Starting an activity from a context that is not an Activity needs a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any launch failure is logged and swallowed; a null context returns before anything is
        // built.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            AppLog.warn("WebLauncher", "open $url failed: $e")
        }
    }
}

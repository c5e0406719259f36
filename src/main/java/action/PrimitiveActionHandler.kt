/*
 * Opens a link in whichever app handles it and reports through the returned boolean whether the
 * activity start went through.
 */
package action

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.common.util.AppLog

/**
 * Opens a link with whatever app handles it.
 */
object PrimitiveActionHandler {

    /**
     * Starts a VIEW of [url] in a new task, so an application context can start it. Returns false
     * for an empty url or when nothing could open it.
     */
    @JvmStatic
    fun launchUrl(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // runCatching turns any throw from parsing or starting, such as no app matching, into a
        // logged warning and false.
        return runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        }.getOrElse {
            AppLog.warn("PrimitiveActionHandler", "launchUrl $url failed: ${it.message}")
            false
        }
    }
}

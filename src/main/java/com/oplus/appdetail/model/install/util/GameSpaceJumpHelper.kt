/*
 * Builds a page-jump string and a game space URI, and checks whether the installed games app
 * version is at or above the fixed threshold needed to accept such jumps.
 */
package com.oplus.appdetail.model.install.util

import android.net.Uri
import com.nearme.common.util.AppUtil
import app.common.util.AppLog

object GameSpaceJumpHelper {

    /**
     * Example: ("9", "1", "a.b") gives gamespace#pageid^9*pos^1*pkg^a.b, with the values inserted
     * unescaped.
     */
    fun buildPageUrl(pageId: String, pos: String, pkg: String) =
        "gamespace#pageid^$pageId*pos^$pos*pkg^$pkg"

    fun buildGameSpaceUrl(pkgName: String, name: String?, enterMod: String): String {
        val uri = "games://assistant/dkt/space/m"
        // On any failure the bare base URI, with no query parameters, is returned; a null name
        // becomes an empty parameter.
        return runCatching {
            val uriBuilder = Uri.parse(uri)
                .buildUpon()
                .appendQueryParameter("pkg", pkgName)
                .appendQueryParameter("def", "2")
                .appendQueryParameter("enterMod", enterMod)
                .appendQueryParameter("name", name ?: "")
            uriBuilder.build().toString()
        }.getOrDefault(uri)
    }

    fun isSupportJumpSpace(): Boolean {
        // Any failure while reading the games app version counts as unsupported.
        val result = runCatching {
            val currentVersion = AppUtil.getAppVersionCode(AppUtil.getAppContext(), "com.oplus.games")
            currentVersion >= 100020001
        }.getOrDefault(false)
        AppLog.info("JumpSpaceUtils", "isSupportJumpSpace=$result")
        return result
    }

}

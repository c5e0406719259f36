/*
 * Returns true only when the shortcut status helper returns 2 within one second; a timeout or any
 * exception gives false instead.
 */
package com.oplus.appdetail.model.install.viewmodel

import app.common.util.AppLog
import com.oplus.appdetail.model.install.util.PhoneManagerShortcutCardHelper
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun queryAddPhoneMangerShortcut(): Boolean {
    return try {
        withTimeoutOrNull(1000L, {
            PhoneManagerShortcutCardHelper.getStatusSync() == 2
        }) ?: false
    } catch (e: Exception) {
        AppLog.error("appdetail_install", "查询异常:$e")
        false
    }
}

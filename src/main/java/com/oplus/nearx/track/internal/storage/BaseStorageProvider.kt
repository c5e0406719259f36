/*
 * When the provider is created, stores the application context, or the provider's own context if
 * that is null, into AppContextHolder, but only when h() returns false. It returns true even when
 * context is null.
 */
package com.oplus.nearx.track.internal.storage

import android.content.ContentProvider
import com.oplus.nearx.track.internal.common.content.AppContextHolder

abstract class BaseStorageProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val c = this.context
        if (c != null) {
            if (!AppContextHolder.h()) {
                AppContextHolder.n(c.applicationContext ?: c)
            }
        }
        return true
    }
}

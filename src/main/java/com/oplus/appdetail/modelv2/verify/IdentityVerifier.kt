/*
 * Shared contract for verification presenters: one verify entry point, plus lifecycle observation
 * so each presenter can react to its host.
 */
package com.oplus.appdetail.modelv2.verify

import androidx.lifecycle.LifecycleEventObserver

interface IdentityVerifier : LifecycleEventObserver {
    /**
     * 验证入口
     */
    fun verifyIdentity(action: Int, extJumpTag: String, statPageKey: String, filterMode: String = "")
}

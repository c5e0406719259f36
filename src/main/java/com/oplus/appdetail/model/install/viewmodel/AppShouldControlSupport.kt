/*
 * Suspending check of whether AppSecurityControl reports app control support.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.oplus.appdetail.model.external.AppSecurityControl

internal suspend fun appShouldControlSupport(): Boolean {
  return AppSecurityControl.isAppControlSupported()
}

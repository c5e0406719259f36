/*
 * Restarts installation; launched by InstallParamObserver when its readiness flag is true.
 */
package com.oplus.appdetail.model.install.viewmodel

internal suspend fun PkgInstallViewModel.restartInstallOnReady() {
  restartInstall()
}

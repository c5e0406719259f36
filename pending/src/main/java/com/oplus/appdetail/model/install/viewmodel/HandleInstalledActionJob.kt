/*
 * Marks installation cancelled on the model, then restarts the install.
 */
package com.oplus.appdetail.model.install.viewmodel

internal suspend fun PkgInstallViewModel.handleInstalledActionJob() {
  installStateLive.value = InstallCancelled
  restartInstall()
}

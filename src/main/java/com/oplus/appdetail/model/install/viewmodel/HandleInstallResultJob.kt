/*
 * Deletes the install result's merged patch file when its path is non-empty and records the
 * package with PatchFrequencyManager; otherwise does nothing.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.oplus.appdetail.model.patch.PatchFrequencyManager
import app.detail.util.FileUtils
import app.installer.InstallResult

internal suspend fun PkgInstallViewModel.handleInstallResultJob(installResult: InstallResult) {
  val filePath = installResult.mergePatchFP
  if (!filePath.isNullOrEmpty()) {
    FileUtils.deleteFile(filePath)
    PatchFrequencyManager.addPackage(installParamHelper.pkgName)
  }
}

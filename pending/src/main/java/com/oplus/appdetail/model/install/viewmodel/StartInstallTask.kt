/*
 * No-argument task that starts the model's install task when invoked.
 */
package com.oplus.appdetail.model.install.viewmodel

private class StartInstallTask(private val model: PkgInstallViewModel) : () -> Unit {
  override fun invoke() {
    model.startInstallTask()
  }
}

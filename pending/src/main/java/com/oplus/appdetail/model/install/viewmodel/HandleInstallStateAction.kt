/*
 * No-argument task passing the model's current install state to handleInstallState.
 */
package com.oplus.appdetail.model.install.viewmodel

private class HandleInstallStateAction(private val model: PkgInstallViewModel) : () -> Unit {
  override fun invoke() {
    model.handleInstallState(model.installStateLive.value)
  }
}

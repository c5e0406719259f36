/*
 * Adapts the view model into a one-argument callback that passes each InstallState to its
 * handleInstallState.
 */
package com.oplus.appdetail.model.install.viewmodel

import kotlin.jvm.internal.Lambda

internal class PkgInstallViewModelParsingInstallParam5(private val viewModel: PkgInstallViewModel) :
    Lambda<Unit>(1), (InstallState) -> Unit {
    override fun invoke(state: InstallState) {
        viewModel.handleInstallState(state)
    }
}

/*
 * Creates PkgInstallViewModel with the JumpLaunchState given to the factory, so the view model
 * gets that dependency when it is built.
 */
package com.oplus.appdetail.model.install.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.appdetail.model.finish.JumpLaunchState

class PkgInstallViewModelFactory(private val finishHelper: JumpLaunchState) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // A requested class that PkgInstallViewModel cannot be assigned to ends in an
        // IllegalArgumentException naming that class.
        if (modelClass.isAssignableFrom(PkgInstallViewModel::class.java)) {
            return PkgInstallViewModel(finishHelper) as T
        } else {
            throw IllegalArgumentException("Unknown Class name " + modelClass.name)
        }

    }
}

/*
 * Builds UninstallViewModel with its jump parameter, which a no-argument factory cannot supply;
 * any requested class that UninstallViewModel cannot be assigned to causes an
 * IllegalArgumentException naming it.
 */
package com.oplus.appdetail.model.uninstall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.uninstall.state.UninstallExtJumpParam

class UninstallViewModelFactory(private val uninstallExtJumpParam: UninstallExtJumpParam) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UninstallViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UninstallViewModel(uninstallExtJumpParam) as T
        }
        throw IllegalArgumentException("Unknown Class name ${modelClass.name}")
    }
}

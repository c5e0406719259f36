/*
 * Lets ViewModelProvider build the parsing view model with the page's jump params, which a
 * no-argument constructor could not supply.
 */
package com.oplus.appdetail.model.parsing.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam

/**
 * 解析页ViewModel的Factory：把页面的跳转参数交给 [PackageParsingViewModel]。
 */
class PackageParsingViewModelFactory(private val parsingExtJumpParam: ParsingExtJumpParam) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class is refused with IllegalArgumentException rather than built without
        // params.
        if (modelClass.isAssignableFrom(PackageParsingViewModel::class.java)) {
            return PackageParsingViewModel(parsingExtJumpParam) as T
        }
        throw IllegalArgumentException("Unknown Class name ${modelClass.name}")
    }
}

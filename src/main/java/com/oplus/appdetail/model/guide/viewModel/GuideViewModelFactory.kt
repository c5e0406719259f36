/*
 * Builds the guide-page view models and passes each one the same ExtJumpParam that the factory was
 * given.
 */
package com.oplus.appdetail.model.guide.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.appdetail.model.guide.repository.ExtJumpParam

/**
 * 引导页ViewModel的Factory
 */
class GuideViewModelFactory(private val extJumpParam: ExtJumpParam) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // GuideShareViewModel is checked first, so a requested type that both classes can be
        // assigned to, such as ViewModel itself, gets a GuideShareViewModel. Any unrelated class
        // throws.
        return when {
            modelClass.isAssignableFrom(GuideShareViewModel::class.java) -> GuideShareViewModel(extJumpParam) as T
            modelClass.isAssignableFrom(GuideViewModel::class.java) -> GuideViewModel(extJumpParam) as T
            else -> throw IllegalArgumentException("Unknown Class name ${modelClass.name}")
        }
    }
}

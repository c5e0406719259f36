/*
 * Forwards each guide state from the repository flow into the view model's LiveData using
 * postValue, so emission may run off the main thread.
 */
package com.oplus.appdetail.model.parsing.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import guidestate.GuideState

internal class ResultCollector(
    private val model: PackageParsingViewModel
) : FlowCollector<GuideState> {
    override suspend fun emit(value: GuideState) {
        model.resultLiveData.postValue(value)
    }
}

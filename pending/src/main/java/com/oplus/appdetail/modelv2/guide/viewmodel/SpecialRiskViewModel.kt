/*
 * Runs background lookups and publishes their results to read-only LiveData for the UI. One lookup
 * checks whether an app name matches a store entry, and the other requests special-risk data
 * through a guide data fetcher. Each request starts a coroutine on the IO dispatcher in
 * viewModelScope, so it stops when the view model is cleared. Each call builds a fresh repository,
 * and a small collector posts every result that repository's flow emits into the matching private
 * mutable field.
 */
package com.oplus.appdetail.modelv2.guide.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.oplus.appdetail.model.guide.repository.netrequest.AppMatchResult
import com.oplus.appdetail.model.guide.repository.netrequest.AppNameMatchRepository
import com.oplus.appdetail.model.guide.repository.netrequest.EmptyAppMatchResult
import com.oplus.appdetail.modelv2.guide.helper.IGuideDataFetcher
import com.oplus.appdetail.modelv2.netrequest.SpecialRiskRepository
import com.oplus.appdetail.modelv2.netrequest.SpecialRiskResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import uc.AppMutableLiveData

class SpecialRiskViewModel : ViewModel() {
    /**
     * Only the nested collector writes here; observers read it through specialRisk.
     */
    private val mutableSpecialRisk = AppMutableLiveData<SpecialRiskResult>()
    val specialRisk: LiveData<SpecialRiskResult> = mutableSpecialRisk

    private val mutableAppInStore = AppMutableLiveData<AppMatchResult>()
    val appInStore: LiveData<AppMatchResult> = mutableAppInStore

    fun checkAppInStore(appName: String?) {
        // A missing or blank name is answered right away without a lookup
        if (appName == null || appName.isBlank()) {
            // Set directly rather than posted, because this path starts no background work.
            mutableAppInStore.value = EmptyAppMatchResult
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The flow is collected to completion, and each emission replaces the previous
            // appInStore value.
            AppNameMatchRepository().matchAppName(appName).collect(AppInStoreCollector(this@SpecialRiskViewModel))
        }
    }

    fun reqSpecialRisk(iGuideDataFetcher: IGuideDataFetcher) {
        viewModelScope.launch(Dispatchers.IO) {
            SpecialRiskRepository().requestSpecialRisk(iGuideDataFetcher).collect(SpecialRiskCollector(this@SpecialRiskViewModel))
        }
    }

    private class AppInStoreCollector(
        private val model: SpecialRiskViewModel
    ) : FlowCollector<AppMatchResult> {

        override suspend fun emit(value: AppMatchResult) = handleAppInStore(value)
        private suspend fun handleAppInStore(value: AppMatchResult){
            // postValue is used because emit runs on the IO dispatcher, where LiveData does not
            // allow setValue.
            model.mutableAppInStore.postValue(value)
        }
    }

    private class SpecialRiskCollector(
        private val model: SpecialRiskViewModel
    ) : FlowCollector<SpecialRiskResult> {
        override suspend fun emit(value: SpecialRiskResult) = handleSpecialRisk(value)

        private suspend fun handleSpecialRisk(value: SpecialRiskResult) {
            model.mutableSpecialRisk.postValue(value)
        }

    }
}

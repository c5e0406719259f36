/*
 * Matches a typed app name through AppNameMatchRepository and exposes each emitted MatchResult as
 * LiveData. Null or blank input skips the request and sets ErrorMatchResult at once.
 */
package com.oplus.appdetail.model.guide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.appdetail.model.guide.repository.netrequest.AppNameMatchRepository
import com.oplus.appdetail.model.guide.repository.netrequest.ErrorMatchResult
import com.oplus.appdetail.model.guide.repository.netrequest.MatchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.lifecycle.LiveDataHolder

class BundledDownloadViewModel: ViewModel() {
    private val mutableResult = LiveDataHolder<MatchResult>()
    val result: LiveData<MatchResult> = mutableResult

    fun matchAppName(inputAppName: String?) {
        if (inputAppName.isNullOrBlank()){
            mutableResult.value = ErrorMatchResult
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            AppNameMatchRepository()
                .startMatch(inputAppName)
                .collect {
                    // postValue is used because collection runs on the IO dispatcher. Each call
                    // builds a new repository and starts its own coroutine, which is cancelled
                    // along with the ViewModel.
                    mutableResult.postValue(it)
                }
        }
    }
}

/*
 * Runs identity checks on the view model's coroutine scope and publishes every resulting
 * AuthenticateEvent to one shared LiveData. Starting a verification and reporting a picture or
 * screen-password result each collect the repository's stream, so observers of getVerifyResult see
 * events from all three paths.
 */
package com.oplus.appdetail.model.authenticate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyRepository
import id.AuthenticateEvent
import kotlinx.coroutines.launch

class AuthenticateViewModel : ViewModel() {

    /**
     * Built lazily, so the repository is created only when the first verification call runs.
     */
    private val identityVerifyRepository by lazy { IdentityVerifyRepository() }
    private fun getRepository() = identityVerifyRepository

    private var verifyResult = MutableLiveData<AuthenticateEvent>()

    fun getVerifyResult() = verifyResult

    fun authenticate(
        action: Int, statPageKey: String, extJumpTag: String, filterMode: String = ""
    ) {
        // Cancelled when the view model is cleared; repeated calls start separate collections
        // writing to the same LiveData.
        viewModelScope.launch {
            getRepository().identityVerify(action, statPageKey, extJumpTag, filterMode).collect {
                // Setting value directly works because viewModelScope runs on the main thread.
                verifyResult.value = it
            }
        }
    }

    fun pictureVerifyResult(
        resultCode: Int, action: Int, statPageKey: String, extJumpTag: String
    ) {
        viewModelScope.launch {
            getRepository().pictureVerifyResult(resultCode, action, statPageKey, extJumpTag)
                .collect {
                    verifyResult.value = it
                }
        }
    }

    fun screenPswVerifyResult(
        resultCode: Int, action: Int, statPageKey: String, extJumpTag: String
    ) {
        viewModelScope.launch {
            getRepository().screenPswVerifyResult(resultCode, action, statPageKey, extJumpTag)
                .collect {
                    verifyResult.value = it
                }
        }
    }

}

/*
 * Wraps a biometric check as a cold flow. On collection it builds the prompt settings and a result
 * callback, emits both in a BiometricEvent, then stays open until the callback reports an outcome.
 * The callback sends one terminal event and closes the channel, so a collection yields the request
 * event, then one result, and then completes.
 */
package com.oplus.appdetail.model.guide.repository.identity

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import id.AuthenticateEvent
import id.BiometricEvent
import id.ErrorEvent
import id.FailureAction
import id.SuccessAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class BiometricVerifyRepository {

    fun requestVerify(action: Int): Flow<AuthenticateEvent> {
        return callbackFlow {
            val activityContext = AppUtil.getAppContext()
            // An action of 1 picks the install title; every other value, including 0 or negatives,
            // gets the buy title.
            val title = if (action == 1) {
                activityContext.getString(R.string.appdetail_identity_verify_title_install)
            } else {
                activityContext.getString(R.string.appdetail_identity_verify_title_buy)
            }
            val promptInfo = BiometricPrompt.PromptInfo.Builder().setTitle(title)
                .setNegativeButtonText(activityContext.getText(R.string.appdetail_identity_verify_cancel_msg))
                .setConfirmationRequired(true)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build()
            val callback: BiometricPrompt.AuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // After the send succeeds, close() ends the flow; if the send fails, the
                    // channel is closed with a CancellationException that wraps the cause.
                    trySendBlocking(SuccessAction)
                        .onSuccess { close() }
                        .onFailure { close(CancellationException("Send channel fail!", it)) }
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Codes 10 and 13 become a plain FailureAction; any other code is passed on as
                    // an ErrorEvent with its code and message text.
                    val event = if (errorCode == 10 || errorCode == 13) {
                        FailureAction
                    } else {
                        ErrorEvent(errorCode, errString.toString())
                    }
                    trySendBlocking(event)
                        .onSuccess { close() }
                        .onFailure { close(CancellationException("Send channel fail!", it)) }
                }
            }
            trySendBlocking(BiometricEvent(promptInfo, callback))
            // Suspends until one of the callbacks closes the channel. callbackFlow requires this,
            // since returning from the block without closing raises an error.
            awaitClose {
            }
        }
    }
}

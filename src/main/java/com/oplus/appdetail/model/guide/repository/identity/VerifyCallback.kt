/*
 * Receives the outcome of a verification, with one method for success and one for failure.
 */
package com.oplus.appdetail.model.guide.repository.identity

interface VerifyCallback {
    fun onSuccess()
    fun onFailure()
}

/*
 * InstallState for a failed install, with an error code and an optional message.
 */
package com.oplus.appdetail.model.install.viewmodel

data class InstallFailed(val errorCode: Int, val errorMsg: String? = null) : InstallState()

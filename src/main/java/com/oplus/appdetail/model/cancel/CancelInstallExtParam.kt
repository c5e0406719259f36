package com.oplus.appdetail.model.cancel

import com.oplus.appdetail.model.guide.repository.ExtJumpParam

/**
 * The launch parameters the cancel-install page works with, taken from the guide's
 * [ExtJumpParam] cached for the install.
 */
class CancelInstallExtParam(val extJumpParam: ExtJumpParam) {

    /** Package of the APK whose install was cancelled. */
    val pkgName: String?
        get() = extJumpParam.pkg
}

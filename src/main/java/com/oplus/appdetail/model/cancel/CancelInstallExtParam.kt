/*
 * Wraps a cached ExtJumpParam and exposes its fields as properties read afresh on each access, so
 * they follow the wrapped object. Only extraTag is stored here; it starts null and is set by the
 * caller.
 */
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

    /** The APK's icon: the decoded icon bytes, else the ready-made bitmap (header row). */
    val installIcon: android.graphics.Bitmap?
        get() = app.detail.util.BitmapUtils.decodeBitmapSafely(extJumpParam.appIcon) ?: extJumpParam.appIconBitmap

    val appName: String?
        get() = extJumpParam.appName

    val appSize: Long
        get() = extJumpParam.appSize

    val appVerName: String?
        get() = extJumpParam.appVerName

    val channelPkg: String?
        get() = extJumpParam.channelPkg

    /** The install's tag: shared data and common stats of the install are kept under it. */
    val extJumpTag: String
        get() = extJumpParam.extJumpTag

    /**
     * A missing track id becomes an empty string, so callers always get a non-null value.
     */
    val installTrackId: String
        get() = extJumpParam.installTrackId ?: ""

    /** The guide's simple-mode experiment plan (GuideResult.easyModePlan), when there was a guide. */
    var extraTag: String? = null
}

/*
 * Classifies package names for the guide. isTxChannel tests the installer named in ExtJumpParam
 * against an exact set, and isSpecialPackage also accepts any name under the com.tencent. prefix.
 */
package app.detail.util

import com.oplus.appdetail.model.guide.repository.ExtJumpParam

/**
 * Package names the guide treats specially: the Tencent ("tx") app store and apps, whose installs
 * get their own texts and keep the market button hidden on an empty scene.
 */
object PackageNameUtils {

    /**
     * Exact names only: "com.tencent.other" is not a channel here, though isSpecialPackage accepts
     * it by prefix.
     */
    private val TX_CHANNELS = setOf(
        "com.tencent.android.qqdownloader",
        "com.tencent.mm",
        "com.tencent.mobileqq"
    )

    /** The install comes from a Tencent installer (its channel package). */
    @JvmStatic
    fun isTxChannel(extJumpParam: ExtJumpParam?): Boolean =
        extJumpParam?.channelPkg?.let { TX_CHANNELS.contains(it) } ?: false

    /** A Tencent package (app or channel). */
    @JvmStatic
    fun isSpecialPackage(pkg: String?): Boolean =
        !pkg.isNullOrEmpty() && (TX_CHANNELS.contains(pkg) || pkg.startsWith("com.tencent."))
}

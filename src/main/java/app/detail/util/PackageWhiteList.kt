/*
 * Matching against ALLOWED_PACKAGES is exact by name, and @JvmField exposes the set to Java as a
 * static field without a getter.
 */
package app.detail.util

/**
 * Apps allowed to call the install service (AppdetailExternalInstall): the browser, which installs
 * downloaded APKs through it, and the markets.
 */
object PackageWhiteList {

    @JvmField
    val ALLOWED_PACKAGES: Set<String> = setOf(
        "com.heytap.browser",
        "com.heytap.market",
        "com.oppo.market"
    )
}

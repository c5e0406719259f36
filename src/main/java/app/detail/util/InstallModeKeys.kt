package app.detail.util

object InstallModeKeys {
    /**
     * For example, "com.example.app" gives "appdetail_com.example.app_install_mode".
     */
    @JvmStatic
    fun getInstallModeKey(pkgName: String): String = "appdetail_${pkgName}_install_mode"

    /**
     * Key of the user's "don't allow again" choice for an install source. It is the install-mode
     * key, so the entry pages' reset of that key (op now allowed) clears the refusal.
     */
    @JvmStatic
    fun buildInstallForbiddenKey(pkgName: String): String = getInstallModeKey(pkgName)
}

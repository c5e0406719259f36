package app.detail.util

object InstallModeKeys {
    /**
     * For example, "com.example.app" gives "appdetail_com.example.app_install_mode".
     */
    @JvmStatic
    fun getInstallModeKey(pkgName: String): String = "appdetail_${pkgName}_install_mode"
}

package app.installer

/**
 * Every field starts null or false; the version code is kept as a String.
 */
class ApkInfo2 {

    // APK的包名
    var packageName: String? = null
    // APK大小
    var apkSize: String? = null
    // APK路径
    var apkPath: String? = null
    // APK 版本号
    var versionCode: String? = null
    // APK 版本名
    var versionName: String? = null
    // APK的名称
    var appLabel: String? = null
    // 安装器版本
    var installerVersion: String? = null
    // 安装ID
    var installId: String? = null

    var showAutoDeleteApk: Boolean = false

    var autoDeleteApkSwitch: Boolean = false

    // 安全推荐开关
    var safeRecommendSwitch: String? = null

}

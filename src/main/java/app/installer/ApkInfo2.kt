package app.installer

/**
 * Every field starts null or false; targetSdk is kept as a String.
 */
class ApkInfo2 {

    // APK的包名
    var packageName: String? = null
    // APK签名
    var certificate: String? = null
    // APK的名称
    var appName: String? = null
    // APK的图标
    var iconPath: String? = null
    // APK targetSdkVersion
    var targetSdk: String? = null
    // APK 版本号
    var versionName: String? = null
    // APK路径
    var path: String? = null
    // 安装来源
    var installSource: String? = null

    var debuggable: Boolean = false

    var system: Boolean = false

    // 附加字段
    var extra: String? = null

}

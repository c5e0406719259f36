package app.installer

/**
 * Every field starts null; appHasLaunch is kept as a String.
 */
class ApkRiskInfo {

    // 是否64位
    var is64Bit: String? = null
    // APK签名
    var apkSignature: String? = null
    // 是否有启动入口
    var appHasLaunch: String? = null
}

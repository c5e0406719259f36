/*
 * Holds the parameters for a guide network request as a data class. Only extJumpTag is required.
 * Every other field is nullable with a null default, except isSafeGuardMode, which defaults to
 * false. The var fields, such as safeGuardSwitch, headerMD5 and easyMode, can be filled in after
 * construction.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

data class GuideRequestParam(
    val extJumpTag: String,     // 透传的jump参数
    val installTrackId: String? = null,   // 安装跟踪id
    val channelPkg: String? = null,    // 渠道包名
    val pkg: String? = null,           // 应用包名
    val appVerCode: String? = null,    // 应用版本号
    val installId: String? = null,     // 应用安装id
    val safeRecommendSwitch: String? = null,   // 安引开关
    val appName: String? = null,       // 本地应用名称
    val is64Bit: String? = null,   // app 64位
    val apkSignature: String? = null,  // apk签名
    val isSafeGuardMode: Boolean = false,   //  是否是安引前置流程
    var safeGuardSwitch: String? = null,    // 安引旧开关
    val notifyBatch: String? = null,
    val notifyTime: String? = null,
    val pageId: String? = null, // 页面id
    var headerMD5: String? = null,
    var mkAppVersion: String? = null,
    var apkDigest: String? = null,
    // 禅模式标记
    var easyMode: String? = null
)

package app.installer

/**
 * Every field starts null; riskCode is kept as a String.
 */
class ApkRiskInfo {

    // 风险标题
    var riskTitle: String? = null
    // 风险内容
    var riskDesc: String? = null
    // 风险code
    var riskCode: String? = null
}

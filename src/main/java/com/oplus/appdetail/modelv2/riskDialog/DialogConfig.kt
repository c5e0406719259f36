package com.oplus.appdetail.modelv2.riskDialog

/**
 * 弹窗配置数据类
 * 包含弹窗显示所需的所有参数
 */
data class DialogConfig(
    val dialogId: String,
    val templateType: String,
    val title: String,
    val description: String,
    val brightImageUrl: String?,
    val darkImageUrl: String?,
    val showRiskIcon: Boolean,
    val countdownSeconds: Int,
    val requireCheckbox: Boolean,
    val cancelable: Boolean
)

package com.oplus.appdetail.model.install.util

/**
 * Install-finish dialog kinds; DEFAULT has no matching show method in InstallFinishDialogHelper.
 */
enum class InstallFinishDialogType {
    //增强 或者 超级防护
    ENHANCE_OR_SUPER_GUARD_DIALOG,

    //增强 或者 超级防护 高风险
    ENHANCE_OR_SUPER_GUARD_RISK_DIALOG,

    //自更新
    UPGRADE_DIALOG,

    DEFAULT
}

/*
 * Lists the two kinds of install-finish dialog: normal and high risk.
 */
package com.oplus.appdetail.model.install.util

enum class SuperGuideInstallFinishDialogType {
    INSTALL_FINISH_NORMAL,
    INSTALL_FINISH_HIGH_RISK
}

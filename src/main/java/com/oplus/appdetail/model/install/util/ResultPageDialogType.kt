/*
 * Lists three result-page dialog kinds plus a DEFAULT constant.
 */
package com.oplus.appdetail.model.install.util

enum class ResultPageDialogType {
    ENHANCE_OR_SUPER_GUARD_DIALOG,
    ENHANCE_OR_SUPER_GUARD_RISK_DIALOG,
    UPGRADE_DIALOG,
    DEFAULT
}

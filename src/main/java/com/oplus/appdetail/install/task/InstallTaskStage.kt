/*
 * Lists four install task stages, declared as default, copy, parse and install.
 */
package com.oplus.appdetail.install.task

enum class InstallTaskStage {
    DefaultStaging,
    CopyStaging,
    ParseStaging,
    InstallStaging
}

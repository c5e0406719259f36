/*
 * Single-method callback that MinorsVerifyPresenter.verifyIdentity calls to carry out the install.
 */
package com.oplus.appdetail.modelv2.verify

/**
 * 执行安装
 */
interface IMinorsInstallProcess {
    fun install()
}

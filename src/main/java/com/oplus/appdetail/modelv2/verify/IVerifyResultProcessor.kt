/*
 * Lets a caller intercept every AuthenticateEvent before IdentityVerifyPresenter runs its own
 * default handling.
 */
package com.oplus.appdetail.modelv2.verify

import id.AuthenticateEvent

//返回true 处理result，不再执行默认操作

interface IVerifyResultProcessor {
    fun processResult(action: Int, result: AuthenticateEvent): Boolean
}

/*
 * Runs one account verification request and reports its progress as a flow of GuideNavEvent
 * values. requestVerify picks a credential from the account client and builds a VerifyParam
 * through the shared builder. It then emits either a missing-parameter event or a start event that
 * carries the param and a result callback. The callback maps the single result code it receives
 * onto success, loading, back-to-verify or error events, and awaitClose keeps the flow alive
 * meanwhile.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.text.TextUtils

import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.platform.usercenter.sdk.verifysystembasic.callback.VerifySysCallBack
import com.platform.usercenter.sdk.verifysystembasic.data.VerifyParam

import ae.ErrorCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.channelFlow

import od.LogUtil

import uc.GuideNavEvent
import uc.GuideStateLoadingEvent
import uc.GuideStateVerifyEvent
import uc.GuideVerifyParamMissingEvent
import uc.GuideStateErrorEvent
import uc.GuideStartVerifyEvent
import uc.GuideVerifySuccessEvent

/**
 * 触发账号密码验证，客户端实现不了观察验证结果只能通过返回的resultCode单次判断状态
 */
class AccountPswVerifyRepository {

    /**
     * Each call returns a new builder, so the ssoId or userToken set for one request never carries
     * into another.
     */
    private fun getParamBuilder(): VerifyParam.Builder {
        return VerifyParam.Builder()
            .bizk("YOUR_BIZ_KEY")
            .bizs("YOUR_BIZ_SECRET")
            .businessId("YOUR_BUSINESS_ID")
            .appId("YOUR_APP_ID")
            .extraCallbackScene("noVerifyGuide")
            .operateType("VERIFY_TYPE")
    }

    private fun buildParamBySsoId(ssoId: String): VerifyParam {
        return getParamBuilder().ssoId(ssoId).create()
    }

    private fun buildParamByUserToken(userToken: String): VerifyParam {
        return  getParamBuilder().userToken(userToken).create()
    }


    /**
     * Each collection runs this block again, and action is only passed through into the loading
     * and verify events.
     */
    fun requestVerify(action: Int) = channelFlow<GuideNavEvent> {
        val accountClient = AccountClientProvider.getAccountClient()
        // The token is read on the IO dispatcher; a null client gives a null token and, with no
        // id, a null param.
        val tokenData = withContext(Dispatchers.IO) { accountClient?.accountToken }
        val tokenValue = tokenData?.data?.accessToken
        // Prefer the access token; fall back to the SSO id when no token is available
        val param = if (TextUtils.isEmpty(tokenValue)) {
            val ssoId = accountClient?.id?.data
            // An empty id counts as missing, the same as null.
            ssoId?.takeIf { it.isNotEmpty() }?.let {
                buildParamBySsoId(it)
            }
        } else {
            buildParamByUserToken(tokenValue!!)
        }
        // With no credential the flow emits one event and closes; if that send fails it closes
        // with a CancellationException carrying the cause.
        if (param == null) {
            trySendBlocking(GuideVerifyParamMissingEvent)
                .onSuccess { close() }
                .onFailure { close(CancellationException("Send channel fail!").apply { initCause(it) }) }
        } else {
            trySendBlocking(
                GuideStartVerifyEvent(
                    param, VerifySysCallBack { resultData ->
                        val resultCode = resultData?.code
                        LogUtil.d("requestVerify",
                            "resultCode = $resultCode; resultData = $resultData")
                        // Success and loading each close the channel after their one event, which
                        // ends the flow.
                        if (resultCode == ErrorCode.VERIFY_SUCCESS) {
                            trySendBlocking(GuideVerifySuccessEvent)
                                .onSuccess { close() }
                                .onFailure { close(CancellationException("Send channel fail!").apply { initCause(it) }) }
                        } else if (resultCode == ErrorCode.VERIFY_LOADING) {
                            trySendBlocking(GuideStateLoadingEvent(action, resultData.msg))
                                .onSuccess { close() }
                                .onFailure { close(CancellationException("Send channel fail!").apply { initCause(it) }) }
                        } else if (resultCode == ErrorCode.VERIFY_CANCEL || resultCode == ErrorCode.VERIFY_BACK
                            || resultCode == ErrorCode.VERIFY_CLOSE || resultCode == ErrorCode.VERIFY_EXIT) {
                            // These four codes use trySend and leave the channel open, so the flow
                            // keeps waiting for further callbacks.
                            trySend(GuideStateVerifyEvent(action))
                        } else {
                            // Any other code, including a null resultData, whose code is then
                            // "null" as a string, shows a toast before the error event.
                            ToastUtil.getInstance(AppUtil.getAppContext())
                                .showQuickToast(AppUtil.getAppContext().resources.getString(R.string.operation_failed))
                            trySend(GuideStateErrorEvent(resultCode.toString(),
                                ErrorCode.DEFAULT_ERROR, resultData?.msg.orEmpty()))
                        }
                    }
                )
            )
        }
        // Suspends until a branch closes the channel or the collector cancels; without it the flow
        // would finish once the start event was sent.
        awaitClose{}
    }

}

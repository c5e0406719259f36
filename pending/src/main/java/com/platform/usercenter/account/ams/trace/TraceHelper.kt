/*
 * Builds string-keyed parameter maps that describe account SDK events such as errors, tokens, auth
 * responses, threads and requests, and sends network and binder-depth events through the uploader
 * obtained from AcAccountManager. The map builders share no state: each reads only its arguments
 * and the current thread and returns a new map, so callers may combine them in any order. Token
 * values go through presence, which reduces each one to "empty" or "not empty". The two upload
 * methods look up the uploader on every call and only log when it is absent.
 */
package com.platform.usercenter.account.ams.trace

import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.ITraceUploader
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcRefreshTokenResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.DateFormatUtil
import com.platform.usercenter.common.util.DeviceInfoUtil

/**
 * 用于获取上传点埋所需的参数
 *
 * 职责：1、返回{@link Map}类型的参数，方便上传
 *     2、{@link AuthResponse} 这种对象虽然不能上传，也要应该保存在这儿
 */
object TraceHelper {
    private const val TAG = "TraceHelper"

    /**
     * uuid2
     */
    @JvmStatic
    fun getUuid2(): String = DeviceInfoUtil.getUuid()

    /**
     * The code is stored as text and the message key is added only when message is non-null; for
     * example host "h", code 404 and a null message give {host=h, code=404}.
     */
    @JvmStatic
    fun errorParams(host: String, code: Int, message: String?): Map<String, Any> {
        val params = mutableMapOf<String, Any>("host" to host, "code" to code.toString())
        message?.also {
            params["message"] = it
        }
        return params
    }


    @JvmStatic
    fun uploadNetworkTrace(
        bizAppId: String, bizAppKey: String, methodId: String,
        params: String, host: String, pkgName: String, pkgVersion: String,
        timeStamp: Long,
        code: Int, message: String, traceId: String
    ) {
        // Any exception from building the map or uploading is caught and only logged with the
        // traceId, so a failed trace does not reach the caller.
        try {
            val uploader: ITraceUploader? = AcAccountManager.getTraceUploader()
            if (uploader != null) {
                // timeStamp is formatted by DateFormatUtil and code is sent as text, while
                // sdkVersion is read at call time rather than passed in.
                val finalParams = mapOf(
                    "bizAppId" to bizAppId,
                    "bizAppKey" to bizAppKey,
                    "method_id" to methodId,
                    "params" to params,
                    "host" to host,
                    "pkgName" to pkgName,
                    "pkgVersion" to pkgVersion,
                    "sdkVersion" to DeviceInfoUtil.getSdkVersion(),
                    "timeStamp" to DateFormatUtil.format(timeStamp),
                    "code" to code.toString(),
                    "message" to message,
                    "sdk_trace_id" to traceId
                )
                uploader.upload("3012", "106", "AccountSdk_network", finalParams)
                AcLogUtil.i(TAG, "networkErrorTrace upload, code: $code, message: $message, traceId: $traceId")
            } else {
                AcLogUtil.e(
                    TAG, "networkErrorTrace fail! uploader is null, code: $code, " +
                            "message: $message, traceId: $traceId"
                )
            }
        } catch (e: Exception) {
            AcLogUtil.e(TAG, "networkErrorTrace upload failed, traceId: $traceId")
        }
    }

    /**
     * binder depth check 点埋
     */
    fun uploadBinderDepthTrace(
        bizAppId: String, bizAppKey: String,
        pkgName: String, pkgVersion: String, timeStamp: Long, code: Int, message: String,
        traceId: String
    ) {
        // This method has no try/catch, so an exception from the uploader or from formatting
        // propagates to the caller.
        val uploader = AcAccountManager.getTraceUploader()
        if (uploader != null) {
            // method_id is fixed to binder_depth, and unlike the network trace no params or host
            // entries are sent.
            val params = mapOf(
                "bizAppId" to bizAppId,
                "bizAppKey" to bizAppKey,
                "method_id" to "binder_depth",
                "pkgName" to pkgName,
                "pkgVersion" to pkgVersion,
                "sdkVersion" to DeviceInfoUtil.getSdkVersion(),
                "timeStamp" to DateFormatUtil.format(timeStamp),
                "code" to "$code",
                "message" to message,
                "sdk_trace_id" to traceId
            )
            uploader.upload("3012", "100", "100000", params)
            AcLogUtil.i(TAG, "binderDepthTrace upload, code: $code, message: $message, traceId: $traceId")
        } else {
            AcLogUtil.e(
                TAG,
                "binderDepthTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId"
            )
        }
    }

    /**
     * access token info
     */
    fun accessTokenParams(token: AcAccountToken?): Map<String, String> {
        // A null token yields an empty map; otherwise the access token is reduced to its presence
        // and the device id is included as is.
        return if (token != null) {
            mapOf("at" to presence(token.accessToken), "dd" to token.deviceId)
        } else {
            mapOf()
        }
    }

    /**
     * auth response info
     */
    fun authResponseParams(response: AuthResponse?): Map<String, String> {
        // The three tokens are masked through presence, while package signature, device id, host
        // and the four expiry and refresh-advance numbers are copied in, the numbers as text.
        return if (response != null) {
            mapOf(
                "it" to presence(response.idToken),
                "at" to presence(response.accessToken),
                "rt" to presence(response.refreshToken),
                "ps" to response.pkgSign,
                "dd" to response.deviceId,
                "ht" to response.host,

                "rfe" to response.refreshTokenExp.toString(),
                "rfad" to response.refreshTokenRfAdv.toString(),

                "ace" to response.accessTokenExp.toString(),
                "acad" to response.accessTokenRfAdv.toString()
            )
        } else {
            mapOf()
        }
    }

    /**
     * thread info
     */
    fun threadParams(bizAppId: String, bizAppKey: String): Map<String, Any> {
        // threadId is the Long id of the calling thread, so the result depends on which thread
        // invokes this.
        return mapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id
        )
    }

    /**
     * thread code params
     */
    fun threadCodeParams(bizAppId: String, bizAppKey: String, code: Int, message: String?): Map<String, Any> {
        // Unlike errorParams, code stays an Int here, and message is added only when non-null.
        val params = mutableMapOf<String, Any>(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
            "code" to code
        )
        message?.also { params["message"] = message }
        return params
    }

    /**
     * request basic params
     */
    fun requestBasicParams(requestType: Int, basicInfo: String, paramsJson: String?): Map<String, String> {
        // Only whether paramsJson is null is recorded, never its content; an empty string still
        // counts as "not empty" because only null is tested.
        return mapOf(
            "requestType" to "${requestType}",
            "basicInfo" to basicInfo,
            "paramsJson" to if (paramsJson == null) {
                "empty"
            } else {
                "not empty"
            }
        )
    }

    /**
     * request code params
     */
    fun requestCodeParams(requestType: Int, code: Int, message: String?): Map<String, Any> {
        // Has the same shape as errorParams with requestType in place of host, and both numbers
        // become text.
        val params = mutableMapOf<String, Any>(
            "requestType" to "${requestType}",
            "code" to code.toString()
        )
        message?.also {
            params["message"] = it
        }
        return params
    }

    /**
     * biz params
     */
    fun bizParams(bizAppId: String, bizAppKey: String, host: String): Map<String, Any> {
        return mapOf("bizAppId" to bizAppId, "bizAppKey" to bizAppKey, "host" to host)
    }

    /**
     * refresh token params
     */
    fun refreshTokenParams(response: AcRefreshTokenResponse?): Map<String, String> {
        // There are three outcomes: a null response gives an empty map, a response without
        // v3TokenResp gives {token=empty}, and otherwise each of the three tokens is reduced to
        // its presence.
        return if (response != null) {
            val tokenInfo = response.v3TokenResp
            if (tokenInfo == null) {
                mapOf("token" to "empty")
            } else {
                mapOf(
                    "it" to presence(tokenInfo.idToken),
                    "at" to presence(tokenInfo.accessToken),
                    "rt" to presence(tokenInfo.refreshToken)
                )
            }
        } else {
            mapOf()
        }
    }

    /**
     * 结果
     */
    fun successParams(isSuccess: Boolean, message: String?): Map<String, String> {
        // A null message becomes an empty string, so both keys are always present; for example
        // (false, null) gives {isSuccess=false, message=}.
        return mapOf("isSuccess" to "$isSuccess", "message" to (message ?: ""))
    }

    /**
     * Both null and "" map to "empty"; any other string, even whitespace, maps to "not empty".
     */
    private fun presence(value: String?): String {
        return if (value.isNullOrEmpty()) "empty" else "not empty"
    }

}

/*
 * Asks the game host for the type information of a single package through a POST request with a
 * protobuf body. compute builds the inner request, derives the headers from the serialized body,
 * and sends it with request2. It then hands the response to deliver and returns it. Any throwable
 * from building or sending is logged, and the result becomes null.
 */
package com.oplus.appdetail.model.install.repository

import app.appeal.EnvConfig
import app.common.util.AppLog
import com.heytap.game.open.domain.pkgtype.PkgTypeInfoReq
import com.heytap.game.open.domain.pkgtype.PkgTypeInfoRes
import com.nearme.network.internal.NetRequestBody
import com.nearme.network.proto.ProtoBody
import com.nearme.network.request.PostRequest
import com.nearme.transaction.BaseTransation
import com.oplus.appdetail.common.loader.network.BaseNetworkTransaction
import com.oplus.appdetail.model.install.util.SignedHeaderBuilder

class PkgTypeInfoTransaction(private val pkgName: String) : BaseNetworkTransaction<PkgTypeInfoRes>(BaseTransation.Priority.HIGH) {

    override fun compute(): PkgTypeInfoRes? {
        var result: PkgTypeInfoRes? = null
        try {
            val request = PkgTypeInfoRequest(pkgName)
            val content = request.requestBody.content
            // The headers are built from the exact bytes that go out as the body, so the body must
            // not change after this point.
            result = request2(request, SignedHeaderBuilder.buildHeaders(content))
        } catch (e: Throwable) {
            AppLog.error("QueryAppTypeTransaction", "request error=$e")
        }

        // This is reached on success and on error alike, so a failed request is still delivered,
        // as null, rather than skipped.
        deliver(result)
        return result
    }

    inner class PkgTypeInfoRequest(private val packageName: String) : PostRequest() {

        override fun getUrl(): String {
            // The host is read from EnvConfig on each call, so a change of environment applies to
            // the next request.
            return "${EnvConfig.getGameHost()}/open/v1/pkg/getPkgTypeInfo"
        }

        override fun getRequestBody(): NetRequestBody {
            val req = PkgTypeInfoReq()
            // The list holds only this one package name.
            req.pkgNameList = listOf(packageName)
            return ProtoBody(req)
        }

        override fun getResultDtoClass(): Class<PkgTypeInfoRes> {
            return PkgTypeInfoRes::class.java
        }
    }

    companion object

}

/*
 * Builds the request headers for a protostuff body, with an accessToken signature. The token
 * carries the app key and a timestamp, plus an MD5 of the URL-encoded body, the same timestamp and
 * a secret. The result is Base64-encoded.
 */
package com.oplus.appdetail.model.install.util

import com.nearme.common.util.MD5Util
import java.net.URLEncoder
import java.util.Base64

object SignedHeaderBuilder {

    private const val SECRET_TAIL = "YOUR_APP_SECRET"
    private const val PROTOSTUFF_CONTENT_TYPE = "application/x2-protostuff; charset=UTF-8"

    /**
     * A null input or an encoding exception gives "", so buildHeaders sends an empty token and
     * does not throw.
     */
    private fun encodeBase64(data: ByteArray?): String = data?.let {
        runCatching { Base64.getEncoder().encodeToString(it) }.getOrElse { "" }
    } ?: ""

    private fun urlEncode(data: String?): String = data?.let {
        runCatching { URLEncoder.encode(it, "UTF-8") }.getOrElse { "" }
    } ?: ""

    // accessToken = Base64(appKey&timestamp&md5(urlEncode(body&timestamp&secret)))
    fun buildHeaders(body: ByteArray): HashMap<String, String> {
        // The body bytes are read as UTF-8 text before they are signed.
        val payload = String(body, Charsets.UTF_8)
        // One timestamp is used in both the plain part and the hashed part of the token.
        val timestamp = System.currentTimeMillis()
        val method = "YOUR_APP_KEY&$timestamp"
        val signSource = "$payload&$timestamp&$SECRET_TAIL"
        // The whole body&timestamp&secret string is URL-encoded before hashing.
        val signGen = MD5Util.md5Hex(urlEncode(signSource))
        val accessToken = encodeBase64("$method&$signGen".toByteArray(Charsets.UTF_8))
        return HashMap<String, String>().apply {
            put("Content-Type", PROTOSTUFF_CONTENT_TYPE)
            put("accessToken", accessToken)
        }
    }
}

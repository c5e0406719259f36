package app.caller

import app.detail.util.CryptoUtil
import com.nearme.common.util.MD5Util

object OpenIdSigner {
    // Encrypts openId with the MD5 hex of key + timestamp
    @JvmOverloads
    fun sign(openId: String, key: String?, timestamp: String): String {
        // A null key is appended as the text "null", so a digest is still produced and used as the
        // encryption key.
        return CryptoUtil.encrypt(
            openId,
            MD5Util.md5Hex(StringBuffer().append(key).append(timestamp).toString())
        )
    }
}

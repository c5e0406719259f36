/*
 * Hashes a byte array with MD5 and encodes the 16-byte digest as single-line Base64 without "="
 * padding, which always gives 22 characters.
 */
package app.prefs2

import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Md5Base64Hasher {
    companion object {
        @Throws(NoSuchAlgorithmException::class)
        fun md5Base64(buffer: ByteArray?): String {
            val digest: MessageDigest = MessageDigest.getInstance("MD5")
            digest.update(buffer)
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP or Base64.NO_PADDING or Base64.NO_CLOSE)
        }
    }
}

/*
 * Computes an APK digest string on the IO dispatcher, choosing the algorithm from the digestType
 * string.
 */
package com.oplus.appdetail.model.patch.repository

import apk.digest.MetaInfDigest
import apk.digest.ParallelFileMd5
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApkDigestRepository {
    suspend fun calculateDigest(srcApkFilePath: String, digestType: String): String {
        return withContext(Dispatchers.IO) {
            // Any value other than exactly digest_v2 goes to MetaInfDigest, which is called with a
            // null second argument.
            if (digestType != "digest_v2") {
                MetaInfDigest.getMetaInfMd5(srcApkFilePath, null)
            } else {
                ParallelFileMd5.hash(srcApkFilePath, 4)
            }
        }
    }
}

/*
 * Applies a downloaded patch to a source APK through PatchMerger on the IO dispatcher and returns
 * its integer result code. HdiffUtils.init runs before every merge.
 */
package com.oplus.appdetail.model.patch.repository

import com.nearme.shared.hdiff.HdiffUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import merge.PatchMerger

class ApkPatchMergeRepository {
    suspend fun mergePatch(
        srcApkFilePath: String?,
        patchFilePath: String?,
        finalFilePath: String?,
        baseFileName: String?,
        tmpFilePath: String,
        currentLength: Long = 0,
        exeThreads: Int = 4
    ): Int {
        return withContext(Dispatchers.IO) {
            try {
                HdiffUtils.init()
                return@withContext PatchMerger.merge(
                    srcApkFilePath,
                    patchFilePath,
                    finalFilePath,
                    baseFileName,
                    tmpFilePath,
                    currentLength,
                    exeThreads
                )
            } catch (e: Throwable) {
                // Any Throwable from init or merge, errors included, becomes the code -10001
                // instead of reaching the caller.
                return@withContext -10001
            }
        }
    }
}

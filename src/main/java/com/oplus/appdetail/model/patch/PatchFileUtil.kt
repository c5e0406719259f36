/*
 * Manages the files used for patch merging in a fixed shared directory and an app-private temp
 * directory. checkPatchDir prepares the shared directory, where createMergeFile then places a
 * timestamped apk. clearPatchFiles empties both directories. buildPatchKey derives a key string
 * from the jump parameters.
 */
package com.oplus.appdetail.model.patch

import app.common.util.AppLog
import app.detail.util.FileUtils
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import java.io.File

object PatchFileUtil {

    private const val TAG = "PatchFileUtil"

    private const val PATCH_DIR = "/data/oplus/common/user/0/com.oplus.appdetail"

    /**
     * 检查公共目录是否可读，并创建补丁包目录
     */
    fun checkPatchDir(): Boolean {
        // If the shared parent directory cannot be read, the patch directory is not created and
        // false is returned.
        if (!FileUtils.canReadFile("/data/oplus/common/user/0")) {
            return false
        }
        return FileUtils.createDirectories(PATCH_DIR)
    }

    fun clearPatchFiles() {
        FileUtils.clearDirectory(PATCH_DIR)
        // 清理补丁合并临时目录
        FileUtils.clearDirectory(getPatchTempDir())
    }

    /**
     * 合包后的临时文件名
     */
    fun createMergeFile(): String {
        // The path is returned whether or not createNewFile succeeds; the result is only logged.
        val outFilePath = "$PATCH_DIR/package_${System.currentTimeMillis()}.apk"
        val result = FileUtils.createNewFile(outFilePath)
        AppLog.debug(TAG, "createMergeFile $outFilePath result = $result")
        return outFilePath
    }

    /**
     * 使用包名+版本号生成key
     */
    fun buildPatchKey(param: ExtJumpParam?): String {
        // With no param the key is the current millis. With pkg a.b and appVerCode 12 it is
        // a.b_12, and it is a.b_0 when appVerCode is null.
        return if (param == null) {
            System.currentTimeMillis().toString()
        } else {
            "${param.pkg}_${param.appVerCode ?: 0}"
        }
    }

    /**
     * 使用 context 内部存储目录。
     * 结构：{filesDir}/patch_temp/
     */
    fun getPatchTempDir(): String {
        // mkdirs results are not checked, and any Throwable makes this return PATCH_DIR instead.
        return try {
            val base = AppUtil.getAppContext().filesDir
            if (!base.exists()) base.mkdirs()
            val dir = File(base, "patch_temp")
            if (!dir.exists()) dir.mkdirs()
            dir.absolutePath
        } catch (e: Throwable) {
            // 回退到补丁包目录
            PATCH_DIR
        }
    }
}

/*
 * Wraps common file operations so that none of them throws: failures come back as false, 0 or a
 * failed Result. Newly created files and directories then get read, write and execute rights for
 * everyone through the POSIX helper, whose own failure is only logged.
 */
package app.detail.util

import app.common.util.AppLog
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.attribute.PosixFilePermission

object FileUtils {
    private val CHMOD_777_PERMISSIONS = setOf(
        PosixFilePermission.OWNER_READ,
        PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ,
        PosixFilePermission.GROUP_WRITE,
        PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ,
        PosixFilePermission.OTHERS_WRITE,
        PosixFilePermission.OTHERS_EXECUTE
    )

    /**
     * 创建文件夹
     */
    @JvmStatic
    fun createDirectories(path: String?): Boolean = runCatching {
        if (!path.isNullOrEmpty()) {
            val target = File(path)
            if (!target.exists()) {
                // True here means the path was non-empty and nothing threw, whether or not it
                // already existed; permissions are set only on the final path, not on parents that
                // mkdirs created.
                target.mkdirs()
                path.chmod777()
            }
            true
        } else {
            false
        }
    }.getOrElse { throwable ->
        AppLog.debug("FileUtils", throwable.toString())
        false
    }

    /**
     * 创建文件
     */
    @JvmStatic
    fun createNewFile(path: String?): Boolean = runCatching {
        if (!path.isNullOrEmpty()) {
            val target = File(path)
            if (!target.exists()) {
                // Throws when the parent directory is missing, which getOrDefault turns into
                // false.
                target.createNewFile()
                path.chmod777()
            }
            true
        } else {
            false
        }
    }.getOrDefault(false)

    /**
     * 清空文件夹
     */
    @JvmStatic
    fun clearDirectory(path: String?): Result<Unit> = runCatching {
        if (!path.isNullOrEmpty()) {
            val dest = File(path)
            if (dest.exists()) {
                // Deletes the contents but keeps the directory; listFiles gives null for a
                // non-directory, leaving nothing to do.
                dest.listFiles()?.forEach { it.deleteRecursively() }
            }
        }
    }.onFailure {
        AppLog.debug("FileUtils", it.toString())
    }

    /**
     * 删除文件
     */
    @JvmStatic
    fun deleteFile(filePath: String?): Result<Unit> = runCatching {
        if (!filePath.isNullOrEmpty()) {
            // The Result reports only whether an exception was thrown, not whether anything was
            // deleted.
            File(filePath).delete()
        }
    }

    /**
     * 是否可以读取文件
     */
    @JvmStatic
    fun canReadFile(filePath: String?): Boolean = runCatching {
        if (!filePath.isNullOrEmpty()) {
            val file = File(filePath)
            if (file.exists()) {
                return@runCatching file.canRead()
            }
        }
        false
    }.getOrDefault(false)

    /**
     * 获取文件长度
     */
    @JvmStatic
    fun getFileLength(filePath: String?): Long = runCatching {
        if (!filePath.isNullOrEmpty()) {
            val file = File(filePath)
            if (file.exists()) file.length() else 0L
        } else {
            0L
        }
    }.getOrDefault(0L)

    /**
     * 赋予文件777权限
     */
    @JvmStatic
    private fun String?.chmod777(): Result<Unit> = runCatching {
        if (!isNullOrEmpty()) {
            // Throws on file systems without POSIX attributes; the failure is logged and callers
            // carry on.
            Files.setPosixFilePermissions(Paths.get(this@chmod777), CHMOD_777_PERMISSIONS)
        }
    }.onFailure {
        AppLog.debug("FileUtils", "chmod777 error: $it")
    }
}

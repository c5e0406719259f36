/*
 * Copies, hashes, deletes and extracts files with plain java.io streams. The copy helpers take
 * ownership of the input stream and close it, but writeStreamToFile leaves closing its input to
 * the caller, as extractZipEntry does. writeStreamToFile refuses to write outside desDir, and
 * extractZipEntry feeds it one zip entry at a time.
 */
package app.prefs2

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object FileUtil2 {
    /**
     * Swallows close errors so that cleanup in a finally block cannot replace the real result or
     * exception.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }

    /**
     * Returns false instead of throwing on any failure, and always closes both streams, including
     * the caller's input.
     */
    fun copyStreamToFile(inputStream: InputStream?, dest: String?): Boolean {
        var outputStream: FileOutputStream? = null

        try {
            val target = File(dest)
            // If dest has no parent directory, parentFile is null, and the resulting exception is
            // turned into false by the catch below.
            target.parentFile.mkdirs()
            target.createNewFile()
            outputStream = FileOutputStream(target)
            val buffer = ByteArray(49152)

            var count: Int
            // read returns -1 only at end of stream, and each chunk writes just the count bytes
            // actually read.
            while (inputStream!!.read(buffer).also { count = it } != -1) {
                outputStream.write(buffer, 0, count)
            }

            outputStream.flush()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * If the source cannot be opened it returns false; otherwise copyStreamToFile owns and closes
     * the stream.
     */
    fun copyFile(source: String?, dest: String?): Boolean {
        try {
            val inputSteam = FileInputStream(File(source))
            return copyStreamToFile(inputSteam, dest)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * A path that does not exist counts as success, so repeated calls return true.
     */
    fun deleteRecursively(path: String): Boolean {
        val openFile = File(path)
        if (!openFile.exists()) {
            return true
        } else {
            if (openFile.isDirectory) {
                openFile.listFiles()?.forEach {
                    // Children go first because File.delete fails on a non-empty directory; their
                    // individual results are ignored, so the final delete reports overall failure.
                    deleteRecursively(it.absolutePath)
                }
            }
            return openFile.delete()
        }
    }

    /**
     * Returns the lowercase hex MD5 of the file, or null after logging any read or digest error.
     */
    fun md5(file: File?): String? {
        var raf: RandomAccessFile? = null
        var md5: String? = null
        try {
            val digest: MessageDigest = MessageDigest.getInstance("MD5")
            raf = RandomAccessFile(file, "r")
            val buffer = ByteArray(2097152)
            var length: Int
            while (raf.read(buffer).also { length = it } != -1) {
                digest.update(buffer, 0, length)
            }
            // BigInteger drops leading zero digits, so a digest beginning with byte 0x0a gives 31
            // hex characters and the loop pads it back to 32.
            val num = BigInteger(1, digest.digest())
            val str: StringBuilder = StringBuilder(num.toString(16))
            while (str.length < 32) {
                str.insert(0, "0")
            }
            md5 = str.toString()
        } catch (e: Exception) {
            Logger2.warn("FileUtil", e)
        } finally {
            closeQuietly(raf)
        }
        return md5
    }

    fun deleteFile(file: File) {
        if (file.exists()) {
            file.delete()
        }
    }

    fun deleteFileByPath(filePath: String?) {
        deleteFile(File(filePath))
    }

    /**
     * 将文件流写入到文件
     * @param stream 源文件输入流
     * @param desPath 目标文件的文件路径
     */
    @Throws(IOException::class)
    fun writeStreamToFile(desDir: File?, desPath: String?, stream: InputStream?) {
        // The target file
        val target = File(desDir, desPath)
        // Canonical paths resolve "..", so desDir /d/x with desPath "../y" gives /d/y, which fails
        // the prefix test and throws. The appended separator stops /d/xy from passing as inside
        // /d/x.
        if (desDir != null) {
            val basePath = desDir.canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            val targetPath = target.canonicalPath
            if (targetPath != basePath && !targetPath.startsWith(prefix)) {
                throw IOException("非法文件路径:$desPath")
            }
        }
        // Parent directories are not created here, so the target's folder must already exist.
        val output: OutputStream = BufferedOutputStream(FileOutputStream(target))
        try {
            val bufferedInput = BufferedInputStream(stream)
            val data = ByteArray(8192)
            var c: Int
            // Only -1 ends the loop; a zero-byte read simply repeats.
            while (bufferedInput.read(data, 0, data.size).also { c = it } >= 0) {
                output.write(data, 0, c)
            }
        } finally {
            output.close()
        }
    }

    /**
     * 将zip文件中指定名字的文件解压缩到某个目录中
     * @param zipFile zip文件
     * @param entry zip中文件描述，表示被压缩的文件
     * @param desPath 源文件将要解压缩到的路径
     */
    @Throws(IOException::class)
    fun extractZipEntry(zipFile: ZipFile, entry: ZipEntry?, desDir: File?, desPath: String?) {
        // zipFile打开zipEntry对应的文件的输入流，解压缩
        var input: InputStream? = null
        // The input is closed in finally even when writeStreamToFile throws for an illegal path.
        try {
            input = zipFile.getInputStream(entry)
            writeStreamToFile(desDir, desPath, input)
        } finally {
            input?.close()
        }
    }


}

/*
 * Checks each entry as entries() hands it out and throws SecurityException when its name has a
 * ".." segment, so extraction through this enumeration cannot reach outside the target folder.
 * Lookups through getEntry are not checked here.
 */
package app.prefs2

import java.io.File
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/** 防止zip漏洞,\.\.\ */
class SafeZipFile(file: File) : ZipFile(file) {

    override fun entries(): Enumeration<out ZipEntry> {
        val entries = super.entries()
        return SafeEnumeration(entries)
    }

    class SafeEnumeration(private val delegate: Enumeration<out ZipEntry>) : Enumeration<ZipEntry> {
        override fun nextElement(): ZipEntry {
            val entry = delegate.nextElement()
            // Splitting on both separators catches "a/../b" and "a\..\b", while "a..b" passes
            // because no segment is exactly "..".
            if (entry?.name?.split('/', '\\')?.any { it == ".." } == true) { //过滤非法路径
                throw SecurityException("非法entry路径:${entry.name}")
            }
            return entry
        }

        override fun hasMoreElements(): Boolean {
            return delegate.hasMoreElements()
        }
    }
}

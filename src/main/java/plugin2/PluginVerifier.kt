/*
 * Decides whether a plugin package may be installed. One check compares the file's MD5 with a
 * whitelist of hashes; the other hashes each signing certificate and compares the result with an
 * accepted list. install calls the MD5 check first, each under its own PluginManager condition.
 */
package plugin2

import android.content.Context
import app.prefs2.FileUtil2
import app.prefs2.Logger2
import app.prefs2.Md5Base64Hasher
import app.prefs2.PluginLoader as PluginWhitelist
import java.io.File

object PluginVerifier {

    /**
     * True when the file's MD5 equals any whitelist entry, including one saveDownloadInfoMd5 just
     * added.
     */
    fun checkFileMd5(file: File): Boolean {
        val md5 = FileUtil2.md5(file)
        val loadedPlugins = PluginWhitelist.getLoadedPlugins()
        loadedPlugins.forEach { plugin ->
            if (plugin == md5) return true
        }
        return false
    }

    /**
     * Each signature's bytes are MD5-hashed and Base64-encoded, and one match against
     * getPluginNames accepts the package. Missing package info or signatures give false.
     */
    fun checkSignature(context: Context, path: String): Boolean {
        val packageInfo = PluginWhitelist.getPackageInfo(context, path)
        val signatures = packageInfo?.signatures
        if (signatures == null) return false
        var signatureMd5: String
        for (signature in signatures) {
            signatureMd5 = Md5Base64Hasher.md5Base64(signature.toByteArray())
            Logger2.debug("PluginCertification", "plugin signtureMD5:$signatureMd5")
            val pluginNames: List<String> = PluginWhitelist.getPluginNames()
            for (p in pluginNames) {
                if (signatureMd5 == p) return true
            }
        }
        return false
    }
}

/*
 * Declares a cleaner that turns a peer certificate chain for a host name into a cleaned chain, and
 * a factory that asks the current SslPlatform to build one from a trust manager.
 */
package app.certificate

import app.platform.SslPlatform
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

abstract class CertificateCleaner {

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun cleanChain(chain: List<Certificate>, hostName: String): List<Certificate>

    companion object {
        fun createCleaner(trustManager: X509TrustManager): CertificateCleaner {
            return SslPlatform.get().buildCertificateCleaner(trustManager)
        }
    }
}

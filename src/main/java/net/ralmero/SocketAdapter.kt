/*
 * Contract for per-socket TLS helpers: matching a socket, reading its selected protocol and
 * configuring TLS extensions.
 */
package net.ralmero

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

interface SocketAdapter {

    fun matchesSocket(sslSocket: SSLSocket): Boolean

    val isSupported: Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        return null
    }

    fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
        return false
    }

    fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

}

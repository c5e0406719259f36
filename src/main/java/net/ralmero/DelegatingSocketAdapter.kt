/*
 * Lazily builds one real SocketAdapter from the factory and forwards protocol lookup and TLS setup
 * to it. The first socket the factory matches fixes the delegate, which is then reused for every
 * later socket. Until a match occurs, getSelectedProtocol returns null and configureTlsExtensions
 * does nothing.
 */
package net.ralmero

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

class DelegatingSocketAdapter(private val socketAdapterFactory: DelegatingSocketAdapter.SocketAdapterFactory) : SocketAdapter {

    private var delegate: SocketAdapter? = null

    /**
     * Synchronized so that concurrent callers create the delegate at most once.
     */
    @Synchronized
    private fun selectDelegate(sslSocket: SSLSocket): SocketAdapter? {
        if (this.delegate == null && this.socketAdapterFactory.matchesSocket(sslSocket)) {
            this.delegate = this.socketAdapterFactory.createSocketAdapter(sslSocket)
        }
        return this.delegate
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean = this.socketAdapterFactory.matchesSocket(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? = this.selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)

    /**
     * Both fall back to the interface defaults, null and false.
     */
    override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = super.trustManager(sslSocketFactory)

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean = super.matchesSocketFactory(sslSocketFactory)

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        this.selectDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    /**
     * Reports support whatever the factory would match.
     */
    override val isSupported: Boolean
        get() = true

    interface SocketAdapterFactory {

        fun matchesSocket(sslSocket: SSLSocket): Boolean

        fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter

    }
}

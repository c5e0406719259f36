/*
 * Indexes CA certificates by subject principal and, for a given certificate, finds the CA whose
 * public key verifies its signature. The map is built once in init from the vararg certificates.
 * findIssuerCertificate looks up the certificate's issuer principal and tries each candidate in
 * turn. Equality and hash code are both taken from the map.
 */
package app.certificate

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

internal class TrustedIssuerCertificateLookup(vararg caCerts: X509Certificate) : TrustRootIndex {

    /**
     * Several CAs can share one subject, so each principal maps to a set, and an identical
     * certificate passed twice is kept once.
     */
    private val caCertsByPrincipal: Map<X500Principal, MutableSet<X509Certificate>>

    init {
        val map = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()
        for (caCert in caCerts) {
            val principal = caCert.subjectX500Principal
            var certificates = map[principal]
            if (certificates == null) {
                certificates = mutableSetOf()
                map[principal] = certificates
            }
            certificates.add(caCert)
        }
        caCertsByPrincipal = map
    }

    override fun findIssuerCertificate(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        val principalCas = caCertsByPrincipal[issuer]
        if (principalCas != null) {
            principalCas.forEach {
                try {
                    // verify throws when this candidate's key does not match the signature; the
                    // empty catch moves on to the next candidate, and null is returned when none
                    // match or no CA has that principal.
                    cert.verify(it.publicKey)
                    return it
                } catch (e: Exception) {
                }
            }
        }

        return null
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other is TrustedIssuerCertificateLookup) {
            return other.caCertsByPrincipal == this.caCertsByPrincipal
        }
        return false
    }

    override fun hashCode(): Int = caCertsByPrincipal.hashCode()
}

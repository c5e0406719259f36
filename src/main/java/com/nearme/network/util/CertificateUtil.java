/*
 * Sorts the certificates of a loaded KeyStore by alias prefix. X509 entries whose alias starts
 * with "user:" go into the caller's list, and those with "system:" go into the caller's map from
 * certificate to alias. Any other entry is skipped. A null argument makes the method do nothing,
 * and any failure is printed and stops the scan, keeping the entries added so far.
 */
package com.nearme.network.util;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class CertificateUtil {

    public static void collectCertificates(KeyStore loadedKeystore, List<X509Certificate> userCertificates, Map<X509Certificate, String> systemCertificates) {
        if (loadedKeystore != null && userCertificates != null && systemCertificates != null) {
            try {
                Enumeration<String> enumeration = loadedKeystore.aliases();
            
                // The outer loop runs once: the inner loop drains every alias and then the method
                // returns.
                while(true) {
                    String alias;
                    while(enumeration.hasMoreElements()) {
                        alias = enumeration.nextElement();
                        Certificate certificate = loadedKeystore.getCertificate(alias);
                        // The instanceof test also rejects null, so both missing and non-X509
                        // entries are dropped.
                        if (certificate != null && certificate instanceof X509Certificate) {
                            if (alias.startsWith("user:")) {
                                userCertificates.add((X509Certificate)certificate);
                            } else if (alias.startsWith("system:")) {
                                systemCertificates.put((X509Certificate)certificate, alias);
                            }
                        }
                    }
            
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}

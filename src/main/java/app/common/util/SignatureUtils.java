/*
 * Computes an uppercase MD5 fingerprint of an installed package's first signing certificate.
 * getSignatureMd5 reads the signatures from PackageManager, re-parses the first as an X.509
 * certificate, hex-encodes its encoded form in uppercase, and hashes the bytes of that hex text
 * rather than the raw certificate, so the result differs from an MD5 taken over the certificate
 * bytes.
 */
package app.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtils {

    private static String md5Hex(byte[] b) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(b);
        return toUpperHex(messageDigest.digest());
    }

    public static String getSignatureMd5(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pinfo = packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = pinfo.signatures;
            // Only the first signature is used; a null entry skips the hash and the method returns
            // null, as it does for a missing package, a certificate error or a missing algorithm.
            Signature sign = signs[0];
            if (sign != null) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory
                        .generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
                byte[] encode = cert.getEncoded();
                // getBytes uses the default charset, which for ASCII hex digits gives one byte per
                // character.
                return md5Hex(toUpperHex(encode).getBytes());
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toUpperHex(byte[] b) {
        if (b == null) {
            return "";
        }
        String digits = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Each byte becomes two uppercase digits, high nibble first; the & 0xf mask also
            // clears sign-extended bits, so byte -1 yields "FF".
            sb.append(digits.charAt((b[i] >> 4) & 0xf));
            sb.append(digits.charAt((b[i]) & 0xf));
        }
        return sb.toString();
    }
}

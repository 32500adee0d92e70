package com.obnotro.tortosa.connections;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Hay ocasiones en las que Android considera no válido el nombre del servidor; esta clase
 * delega la verificación por sesión en el verificador por defecto y el resto de casos en el
 * verificador compatible con navegadores de Apache
 */
public class CustomHostnameVerifier
    implements X509HostnameVerifier
{
    /**
     * Session checks use the platform's default verifier; the other overloads use Apache's
     * browser-compatible rules, which accept a wildcard spanning more than one label.
     */
    public boolean verify(String host, SSLSession session) {
        boolean bOk = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        return bOk;
    }

    @Override
    public void verify(String host, X509Certificate certificate) throws SSLException {
        // Throws SSLException on mismatch rather than returning false, as the interface requires.
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, certificate);
    }

    @Override
    public void verify(String host, SSLSocket socket) throws IOException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, socket);
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
    }
}

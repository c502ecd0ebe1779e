package com.pingplusplus.nocard.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Prints both host names, then leaves the result entirely to the platform default verifier.
 */
final class LoggingHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        System.out.println("Warning: URL Host: " + hostname + " vs. " + session.getPeerHost());
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}

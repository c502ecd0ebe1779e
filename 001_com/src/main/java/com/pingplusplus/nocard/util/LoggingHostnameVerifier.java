/*
 * Prints the requested host and the session's peer host to standard output, then returns whatever
 * the platform's default HTTPS hostname verifier decides.
 */
package com.pingplusplus.nocard.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class LoggingHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String host, SSLSession session) {
		System.out.println((new StringBuilder("Warning: URL Host: ")).append(host).append(" vs. ").append(session.getPeerHost()).toString());
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}
}

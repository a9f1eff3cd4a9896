/*
 * Each certificate check builds the platform's default trust manager afresh and delegates to it. A
 * chain it rejects throws CertificateException out of the TLS handshake, and failures while
 * setting the manager up are wrapped as CertificateException too.
 */
package com.obnedor.apparcrm.helper;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the platform's trust store; Connection.allowAllSSL and
 * AttachmentConnection.allowAllSSL install it for HTTPS service addresses.
 */
public class _FakeX509TrustManager implements X509TrustManager {

	/**
	 * Shared empty array returned by getAcceptedIssuers, so no issuers are listed.
	 */
	private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

	/**
	 * Built on every check, so each handshake loads the system trust store again.
	 */
	private static X509TrustManager platform() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trusted certificates.
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			// Wraps algorithm or key store errors so the checks fail with the exception type their
			// interface declares.
			throw new CertificateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return _AcceptedIssuers;
	}
}

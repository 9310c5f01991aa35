/*
 * Builds RSA key pairs and self-signed X.509 certificates with BouncyCastle's generator for tests
 * that need no token. Failures are rethrown unchecked so callers can use the results in static
 * field initialisers.
 */
package com.lorvaren.msamb.dsc;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Key pairs and self-signed certificates for the tests that need no token. */
public class TestCertificates {

	/**
	 * Milliseconds in one day; it sets the validity window and lets tests step outside it.
	 */
	public static final long DAY = 24 * 60 * 60 * 1000L;

	public static KeyPair keyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A certificate with the key usage bits, valid from a day ago to a day from now. */
	@SuppressWarnings("deprecation")
	public static X509Certificate certificate(KeyPair pair, int keyUsage) {
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		// nanoTime gives a different serial on each call, so certificates on one key pair can
		// still be found by serial number.
		generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		generator.setIssuerDN(new X500Principal("CN=Test"));
		generator.setSubjectDN(new X500Principal("CN=Test"));
		generator.setNotBefore(new Date(System.currentTimeMillis() - DAY));
		generator.setNotAfter(new Date(System.currentTimeMillis() + DAY));
		generator.setPublicKey(pair.getPublic());
		generator.setSignatureAlgorithm("SHA256withRSA");
		// The key usage extension is critical and carries exactly the caller's bits, which
		// DSCertificate reads to choose its usage type.
		generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(keyUsage));
		try {
			return generator.generate(pair.getPrivate());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

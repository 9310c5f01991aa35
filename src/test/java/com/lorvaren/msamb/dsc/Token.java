package com.lorvaren.msamb.dsc;

import java.io.File;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.Security;
import java.security.cert.X509Certificate;

import stubs.Portal;

/** The stand-in token (stubs/token) and the portal stand-in the token tests run against. */
public class Token {

	/**
	 * The token.dir system property must be set. Without it, loading this class fails with a
	 * NullPointerException.
	 */
	private static final File DIR = new File(System.getProperty("token.dir"));

	public static String pin() throws Exception {
		// trim drops a trailing newline from the pin file.
		return new String(Files.readAllBytes(new File(DIR, "pin").toPath())).trim();
	}

	/** A certificate the token stand-in made: "user", "revoked", "nocrl" or "ca". */
	public static X509Certificate certificate(String name) throws Exception {
		return Portal.readCertificate(new File(DIR, name + ".pem"));
	}

	/** The portal stand-in with the named certificate registered, serving the CA's CRL. */
	public static Portal portal(String registered) throws Exception {
		return new Portal(Portal.PORT, certificate(registered), new File(DIR, "crl"));
	}

	/** Ends the token's login session, which SunPKCS11 keeps for the whole JVM. */
	public static void logout() throws Exception {
		// Null when that provider was never loaded, and then there is no session to end.
		AuthProvider provider = (AuthProvider) Security.getProvider("SunPKCS11-SoftHSM");
		if (provider != null) {
			provider.logout();
		}
	}
}

/*
 * Tests revocation checks by CRLManager on certificates read from the token's folder. The portal
 * server is started to serve the CA's CRL over HTTP and is stopped in finally blocks, so a failed
 * assertion still frees the port for the next test.
 */
package com.lorvaren.msamb.dsc;

import static org.junit.Assert.*;

import com.lorvaren.msamb.dsc.util.DSCUtil;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

import stubs.Portal;

public class CRLManagerTest {

	@Test
	public void revocationFromTheCRLAtTheDistributionPoint() throws Exception {
		X509Certificate user = Token.certificate("user");
		// The user certificate names exactly one distribution point, on the loopback portal port;
		// a certificate with none makes getCDP throw rather than return an empty list.
		assertEquals(Arrays.asList("http://127.0.0.1:" + Portal.PORT + "/crl/ca.crl"), DSCUtil.getCDP(user));
		assertThrows(DSCException.class, () -> DSCUtil.getCDP(Token.certificate("nocrl")));

		X509Certificate ca = Token.certificate("ca");
		Portal portal = Token.portal("user");
		try {
			// CRLManager takes the issuer certificate, and its answer is a status string rather
			// than a boolean.
			assertEquals("NOT REVOKED", new CRLManager(ca).isCertRevoked(user));
			assertEquals("REVOKED", new CRLManager(ca).isCertRevoked(Token.certificate("revoked")));
		} finally {
			portal.stop();
		}
		// With the portal stopped, the CRL fetch fails and the check reports NETWORK ISSUE instead
		// of throwing.
		assertEquals("NETWORK ISSUE", new CRLManager(ca).isCertRevoked(user));
	}

	@Test
	public void noStatusWithoutTheIssuersCRL() throws Exception {
		Portal portal = Token.portal("user");
		try {
			// a CRL that the given issuer did not sign
			assertEquals("NETWORK ISSUE", new CRLManager(Token.certificate("user"))
					.isCertRevoked(Token.certificate("revoked")));
			// no distribution point
			assertEquals("NETWORK ISSUE", new CRLManager(Token.certificate("ca")).isCertRevoked(Token.certificate("nocrl")));
		} finally {
			portal.stop();
		}
	}
}

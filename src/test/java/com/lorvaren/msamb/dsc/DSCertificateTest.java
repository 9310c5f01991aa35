/*
 * Checks how DSCertificate sorts certificates by their key usage extension and tests validity
 * dates, and checks DSCUtil's table and lookup helpers that read certificate properties by name.
 * All certificates are self-signed and share one key pair.
 */
package com.lorvaren.msamb.dsc;

import static org.junit.Assert.*;

import com.lorvaren.msamb.dsc.util.DSCUtil;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

public class DSCertificateTest {

	private static final KeyPair PAIR = TestCertificates.keyPair();

	/**
	 * The alias carries the key usage value, so digitalSignature gives alias-128 and
	 * keyEncipherment gives alias-32, the values the table rows below expect.
	 */
	private static DSCertificate certificate(int keyUsage) {
		return new DSCertificate("alias-" + keyUsage, TestCertificates.certificate(PAIR, keyUsage));
	}

	@Test
	public void usageFollowsTheKeyUsageBits() {
		DSCertificate signing = certificate(KeyUsage.digitalSignature);
		assertEquals(DSCertificate.USAGE_SIGNING, signing.getUsageType());
		assertEquals("Digital Signing", signing.getUsageDescription());
		DSCertificate encrypt = certificate(KeyUsage.keyEncipherment);
		assertEquals(DSCertificate.USAGE_ENCRYPT, encrypt.getUsageType());
		assertEquals("Key Encyphering", encrypt.getUsageDescription());
		DSCertificate both = certificate(KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
		assertEquals(DSCertificate.USAGE_SIGN_ENCRYPT, both.getUsageType());
		assertEquals("Digital Signing & Key Encyphering", both.getUsageDescription());
		// keyCertSign alone sets neither the signing bit nor the encipherment bit, so the
		// certificate gets the invalid usage type.
		assertEquals(DSCertificate.USAGE_INVALID, certificate(KeyUsage.keyCertSign).getUsageType());
	}

	@Test
	public void validOnlyWithinItsDates() {
		DSCertificate cert = certificate(KeyUsage.digitalSignature);
		long now = System.currentTimeMillis();
		assertTrue(cert.isValid(new Date(now)));
		assertTrue(DSCUtil.isCerificateValid(cert));
		// Test certificates run from a day before their creation to a day after, so two days
		// either way falls outside that window.
		assertFalse(DSCUtil.isCerificateValid(cert, new Date(now - 2 * TestCertificates.DAY)));
		assertFalse(cert.isValid(new Date(now + 2 * TestCertificates.DAY)));
	}

	@Test
	public void tablesAndLookupsOfCertificates() {
		List<DSCertificate> list = Arrays.asList(certificate(KeyUsage.digitalSignature),
				certificate(KeyUsage.keyEncipherment));
		// With the flag set, each row starts with a 1-based row number, followed by the named
		// properties in the given order.
		String[][] table = DSCUtil.listToStringArray(list, new String[] { "alias", "usageDescription" }, true);
		assertArrayEquals(new String[] { "1", "alias-128", "Digital Signing" }, table[0]);
		assertArrayEquals(new String[] { "2", "alias-32", "Key Encyphering" }, table[1]);
		// An empty list gives null, not an empty table.
		assertNull(DSCUtil.listToStringArray(Arrays.asList(), new String[] { "alias" }, false));

		assertSame(list.get(1), DSCUtil.findObject(list, "serialNumber", list.get(1).getSerialNumber()));
		assertNull(DSCUtil.findObject(list, "alias", "alias-0"));
		// A property name the class does not have yields null rather than an exception.
		assertNull(DSCUtil.findObject(list, "noSuchField", "alias-32"));
	}
}

/*
 * Reads certificates from the token keystore. The keystore is opened once for the class while a
 * Person types the PIN into the login dialog. The tests then list the token's signing certificates
 * and look them up by alias and serial number, both through DSCUtil's loaded state and through the
 * keystore object.
 */
package com.lorvaren.msamb.dsc.util;

import static org.junit.Assert.*;

import com.lorvaren.msamb.dsc.DSCertificate;
import com.lorvaren.msamb.dsc.Person;
import com.lorvaren.msamb.dsc.Token;

import java.math.BigInteger;
import java.security.KeyStore;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Portal;

public class TokenKeyStoreTest {

	private static BigInteger serial;
	private static KeyStore keyStore;

	@BeforeClass
	public static void openToken() throws Exception {
		serial = Token.certificate("user").getSerialNumber();
		// The Person must already be polling when initKeyStore shows the PIN dialog, and it leaves
		// once the keystore is open.
		Person person = new Person(Token.pin());
		try {
			DSCUtil.initKeyStore();
			keyStore = DSCUtil.getKeyStore();
		} finally {
			person.leave();
		}
	}

	@Test
	public void listsAndFindsTheTokensSigningCertificates() throws Exception {
		List<DSCertificate> certificates = DSCUtil.getAllCertificates();
		// The token holds three signing certificates.
		assertEquals(3, certificates.size());
		DSCertificate user = DSCUtil.findBySerialNumber(serial);
		assertEquals("user", user.getAlias());
		assertEquals("http://127.0.0.1:" + Portal.PORT + "/crl/ca.crl", user.getCdpPoint());
		// The chain runs from the user certificate up to the CA, and the certificate path holds
		// the same two certificates.
		assertArrayEquals(new Object[] { Token.certificate("user"), Token.certificate("ca") }, user.getCertChain());
		assertEquals(2, user.getCertPath().getCertificates().size());
		assertNotNull(user.getPrivateKey());
		assertEquals(BigInteger.valueOf(42), DSCUtil.findByAlias("revoked").getSerialNumber());
		// listed after the others, it takes no distribution point of theirs
		assertNull(DSCUtil.findByAlias("nocrl").getCdpPoint());
		// An unknown serial or alias gives null, not an exception.
		assertNull(DSCUtil.findBySerialNumber(BigInteger.TEN));
		assertNull(DSCUtil.findByAlias("nobody"));
	}

	@Test
	public void findsAKeyStoreEntryBySerialNumber() throws Exception {
		DSCertificate user = DSCUtil.findBySerialNumber(keyStore, serial);
		assertEquals("user", user.getAlias());
		// The private key found on the token signs the object, and the same entry's certificate
		// reads it back.
		assertArrayEquals("text".getBytes(), DSCUtil.readOriginal(DSCUtil.sign("text", user, true), user));
		assertNull(DSCUtil.findBySerialNumber(keyStore, BigInteger.TEN));
	}
}

/*
 * Tests DSCUtil's signing, verification, encryption and key conversion with in-memory RSA keys and
 * no token. PAIR signs and OTHER is an unrelated key, so round trips are checked with the matching
 * key and also with a wrong one. CERT wraps PAIR's private key with a digital-signature
 * certificate.
 */
package com.lorvaren.msamb.dsc.util;

import static org.junit.Assert.*;

import com.lorvaren.msamb.dsc.CryptoConstants;
import com.lorvaren.msamb.dsc.DSCException;
import com.lorvaren.msamb.dsc.DSCertificate;
import com.lorvaren.msamb.dsc.SignedContent;
import com.lorvaren.msamb.dsc.TestCertificates;

import java.io.InvalidClassException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Signature;
import java.security.SignedObject;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

public class DSCUtilTest {

	private static final String AES = CryptoConstants.AESECBPKCS5Padding;
	private static final KeyPair PAIR = TestCertificates.keyPair();
	private static final KeyPair OTHER = TestCertificates.keyPair();
	private static final DSCertificate CERT = new DSCertificate("me",
			TestCertificates.certificate(PAIR, KeyUsage.digitalSignature), PAIR.getPrivate());

	@Test
	public void signedTextComesBackOnTheServer() throws Exception {
		// Both the raw and the Base64 forms of SignedContent must give back the seed through
		// decryptSignedData and through readOriginal.
		for (boolean base64 : new boolean[] { false, true }) {
			SignedContent content = DSCUtil.signText("seed-1234", CERT, base64);
			assertEquals("seed-1234", new String(DSCUtil.decryptSignedData(content)));
			assertEquals("seed-1234", new String(DSCUtil.readOriginal(content)));
		}
		SignedContent b64 = DSCUtil.signText("seed-1234", CERT, true);
		// This overload takes the Base64 parts as strings plus a flag saying they are encoded.
		assertEquals("seed-1234", new String(DSCUtil.decryptSignedData(new String(b64.getSignedData()),
				new String(b64.getPublicKey()), new String(b64.getSecretKey()), true)));
	}

	@Test
	public void changedOrForeignSignedTextFails() throws Exception {
		SignedContent content = DSCUtil.signText("seed-1234", CERT);
		// Flipping the low bit of a middle byte must make decryption throw, not return altered
		// text.
		content.getSignedData()[content.getSignedData().length / 2] ^= 1;
		assertThrows(DSCException.class, () -> DSCUtil.decryptSignedData(content));

		SignedContent foreign = DSCUtil.signText("seed-1234", CERT);
		// Swapping in another public key leaves the data intact, but decryption must still fail.
		foreign.setPublicKey(OTHER.getPublic().getEncoded());
		assertThrows(DSCException.class, () -> DSCUtil.decryptSignedData(foreign));
	}

	@Test
	public void signedObjectsVerifyOnlyWithTheSignersKey() throws Exception {
		SignedObject signed = DSCUtil.sign("text", CERT, true);
		assertTrue(DSCUtil.verify(signed, CERT));
		assertArrayEquals("text".getBytes(), DSCUtil.readOriginal(signed, CERT));
		assertFalse(DSCUtil.verify(signed, OTHER.getPublic()));
		// verify only returns false for a wrong key, while readOriginal throws.
		assertThrows(DSCException.class, () -> DSCUtil.readOriginal(signed, OTHER.getPublic()));
		assertTrue(DSCUtil.verify(DSCUtil.sign("text".getBytes(), CERT), CERT));

		// This object carries a valid signature from PAIR, so the failure comes from its class:
		// the DSCException must wrap InvalidClassException.
		SignedObject list = new SignedObject(new ArrayList<String>(), PAIR.getPrivate(),
				Signature.getInstance("SHA256withRSA"));
		assertTrue(assertThrows(DSCException.class, () -> DSCUtil.readOriginal(list, CERT))
				.getCause() instanceof InvalidClassException);
	}

	@Test
	public void detachedSignaturesVerifyOnlyTheSignedText() throws Exception {
		// A detached signature over the text; changing the case of one letter must break it.
		byte[] signature = DSCUtil.signToBytes("text", PAIR.getPrivate(), "SHA1withRSA");
		assertTrue(DSCUtil.verifySignedBytes("text", PAIR.getPublic(), signature));
		assertFalse(DSCUtil.verifySignedBytes("texT", PAIR.getPublic(), signature));

		byte[] digital = DigitalSign.sign("text", PAIR.getPrivate());
		assertTrue(DigitalSign.verifySign("text", PAIR.getPublic(), digital));
		assertFalse(DigitalSign.verifySign("text", OTHER.getPublic(), digital));
	}

	@Test
	public void validForSigningOnlyWithAMatchingKeyPair() throws Exception {
		assertTrue(DSCUtil.isValidForSigning("SHA256withRSA", PAIR.getPrivate(), PAIR.getPublic()));
		assertFalse(DSCUtil.isValidForSigning("SHA256withRSA", PAIR.getPrivate(), OTHER.getPublic()));
		// A null private key throws with code DSCR06 instead of returning false.
		DSCException e = assertThrows(DSCException.class,
				() -> DSCUtil.isValidForSigning("SHA256withRSA", null, PAIR.getPublic()));
		assertTrue(e.getMessage().startsWith("DSCR06"));
	}

	@Test
	public void encryptsWithSecretAndPublicKeys() throws Exception {
		SecretKey key = DSCUtil.generateSecretKey(128);
		// The ciphertext must not contain the plaintext; the 5-byte truncation below is not a
		// whole 16-byte AES block, so decrypt must fail.
		byte[] encrypted = DSCUtil.encrypt("data".getBytes(), AES, key);
		assertFalse(new String(encrypted).contains("data"));
		assertArrayEquals("data".getBytes(), DSCUtil.decrypt(encrypted, AES, key));
		ArrayList<String> list = new ArrayList<String>();
		list.add("data");
		// encrypt also takes a Serializable object, and toObject turns the decrypted bytes back
		// into an equal list.
		assertEquals(list, DSCUtil.toObject(DSCUtil.decrypt(DSCUtil.encrypt(list, AES, key), AES, key)));
		assertThrows(DSCException.class, () -> DSCUtil.decrypt(Arrays.copyOf(encrypted, 5), AES, key));

		// Encrypted under the public key and decrypted with a plain Cipher from getCipher and the
		// private key, so both sides use the same transformation string.
		byte[] rsa = DSCUtil.encrypt("data".getBytes(), "RSA/ECB/PKCS1Padding", PAIR.getPublic());
		Cipher cipher = DSCUtil.getCipher("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, PAIR.getPrivate());
		assertArrayEquals("data".getBytes(), cipher.doFinal(rsa));
	}

	@Test
	public void cipherNeedsAProviderAndAKnownTransformation() {
		// Each failure has its own code: DSCU01 for a null provider, DSCU02 for an unknown
		// algorithm and DSCU03 for an unknown padding.
		assertTrue(assertThrows(DSCException.class, () -> DSCUtil.getCipher("AES", (Provider) null))
				.getMessage().startsWith("DSCU01"));
		assertTrue(assertThrows(DSCException.class, () -> DSCUtil.getCipher("NOPE/ECB/PKCS5Padding"))
				.getMessage().startsWith("DSCU02"));
		assertTrue(assertThrows(DSCException.class, () -> DSCUtil.getCipher("AES/ECB/NOPE"))
				.getMessage().startsWith("DSCU03"));
	}

	@Test
	public void convertsKeysFromBytesAndBase64() throws Exception {
		byte[] pub = PAIR.getPublic().getEncoded();
		// toPublicKey takes X.509-encoded bytes or their Base64 text; three arbitrary bytes are
		// not a valid encoding and must throw.
		assertEquals(PAIR.getPublic(), DSCUtil.toPublicKey(pub));
		assertEquals(PAIR.getPublic(), DSCUtil.toPublicKey(new String(Base64Utils.encode(pub))));
		assertThrows(DSCException.class, () -> DSCUtil.toPublicKey(new byte[] { 1, 2, 3 }));

		SecretKey key = DSCUtil.generateSecretKey(128);
		assertEquals(key, DSCUtil.toSecretKey(key.getEncoded()));
		assertEquals(key, DSCUtil.toSecretKey(new String(Base64Utils.encode(key.getEncoded()))));

		byte[] pvt = PAIR.getPrivate().getEncoded();
		// The restored private keys are checked by signing with each one and verifying with PAIR's
		// public key.
		for (PrivateKey restored : new PrivateKey[] { DSCUtil.toPrivateKey(pvt),
				DSCUtil.toPrivateKey(new String(Base64Utils.encode(pvt))) }) {
			assertTrue(DSCUtil.verify(DSCUtil.sign("text", restored, "SHA256withRSA"), PAIR.getPublic()));
		}
	}

	@Test
	public void bundledTokenConfigurationsAreTriedLast() {
		// An unknown configuration name falls through to the bundled configurations, and the
		// ProviderException names the library file of the one that failed.
		ProviderException e = assertThrows(ProviderException.class,
				() -> DSCUtil.getProviderFromConfig("no-such-config"));
		assertTrue(e.getMessage().contains("libwdpkcs_SignatureP11.so"));
	}
}

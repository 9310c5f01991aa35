/*
 * Finds signing certificates on the local certificate store or a PKCS#11 token, and signs,
 * verifies, encrypts and decrypts data with them. getKeyStore picks the Windows store or a
 * SunPKCS11 provider and asks for a PIN; initKeyStore caches the result in a static field that
 * getAllCertificates, findByAlias and findBySerialNumber(BigInteger) read, so initKeyStore must
 * run before them. signText wraps a verified SignedObject in AES/ECB/PKCS5Padding under a fresh
 * 128-bit key. decryptSignedData reverses that chain and checks the signature before returning the
 * original bytes. Most failures are printed and rethrown as DSCException; some lookups print them
 * and return null instead.
 */
package com.lorvaren.msamb.dsc.util;

import com.sun.crypto.provider.SunJCE;
import com.lorvaren.msamb.dsc.DSCException;
import com.lorvaren.msamb.dsc.DSCertificate;
import com.lorvaren.msamb.dsc.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignedObject;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class DSCUtil {

	/**
	 * Shared by every static caller; null until initKeyStore runs and again after destroyKeyStore,
	 * and getAllCertificates fails with a DSCException wrapping a NullPointerException while it is
	 * null.
	 */
	private static KeyStore keyStore = null;
	/**
	 * Fallback signature name used whenever the requested algorithm cannot produce a Signature or
	 * a signing attempt throws.
	 */
	private static String DEFAULT_ALGORITHM = "SHA1withRSA";

	/**
	 * A null or blank name gives a new SunJCE instance; any other text is passed to newSunPKCS11
	 * as a config file name. For example, "  " yields SunJCE, while "pkcs11cfg" yields a SunPKCS11
	 * provider configured from that file.
	 */
	public static Provider getSecurityProvider(String provider) {
		Provider p = null;
		if (provider == null || "".equals(provider.trim())) {
			p = new SunJCE();
		} else {
			p = newSunPKCS11(provider);
		}
		return p;
	}

	public static Provider getSecurityProvider() {
		return getSecurityProvider(null);
	}

	/**
	 * Registers the provider with Security before the lookup; if a provider with that name is
	 * already installed, addProvider leaves the list unchanged. The Cipher is bound to the given
	 * Provider object rather than to a name. An unknown algorithm maps to DSCU02 and a bad padding
	 * to DSCU03.
	 */
	public static Cipher getCipher(String transformation, Provider provider)
			throws DSCException {
		Cipher cipher = null;
		if (provider == null) {
			throw new DSCException(
					"DSCU01 : Provider can not be null or no valid provider is found.");
		}
		try {
			Security.addProvider(provider);
			cipher = Cipher.getInstance(transformation, provider);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new DSCException("DSCU02 : Invalid algorithm ["
					+ transformation + "] has been provided.");
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new DSCException("DSCU03 : Invalid padding option ["
					+ transformation + "] has been provided.");
		}
		return cipher;
	}

	public static Cipher getCipher(String transformation, String provider)
			throws DSCException {
		return getCipher(transformation, getSecurityProvider(provider));
	}

	public static Cipher getCipher(String transformation) throws DSCException {
		return getCipher(transformation, getSecurityProvider());
	}

	/**
	 * Re-initialises the passed cipher for encryption on every call, so a Cipher shared between
	 * calls loses any earlier mode or key. Each checked or runtime failure from init or doFinal is
	 * wrapped in DSCException.
	 */
	public static byte[] encrypt(byte[] data, Cipher cipher, PublicKey key)
			throws DSCException {
		byte[] encrypted = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return encrypted;
	}

	/**
	 * Encrypts by streaming the input through a CipherInputStream rather than calling doFinal,
	 * collecting the output one byte at a time; the padding block is emitted when the stream
	 * reaches its end.
	 */
	public static byte[] encrypt(byte[] data, String transfomation,
			SecretKey secretKey) throws DSCException {

		byte[] encData = null;
		ByteArrayInputStream bin = null;
		CipherInputStream cin = null;
		ByteArrayOutputStream bout = null;
		Cipher cipher = null;
		try {
			// With no provider named, the cipher comes from a fresh SunJCE instance via
			// getSecurityProvider().
			cipher = getCipher(transfomation);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		try {

			bin = new ByteArrayInputStream(data);
			cin = new CipherInputStream(bin, cipher);
			bout = new ByteArrayOutputStream();
			int ch;
			// read() returns -1 at end of input, so the loop stops only after the cipher has
			// flushed its final padded block.
			while ((ch = cin.read()) >= 0) {
				bout.write(ch);

			}
			encData = bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DSCException(e);
		} finally {
			// Closing happens in the order of the output buffer, then the cipher stream, then the
			// source; a close failure is only printed and does not replace the result.
			try {
				bout.close();
				cin.close();
				bin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return encData;
	}

	/**
	 * Serialises the object with toBytes, then encrypts it under a new key from generateSecretKey
	 * (AES of keyLength bits, such as 128).
	 */
	public static byte[] encrypt(Serializable serializable,
			String transfomation, int keyLength) throws DSCException,
			IOException {
		return encrypt(toBytes(serializable), transfomation,
				generateSecretKey(keyLength));
	}

	public static byte[] encrypt(Serializable serializable,
			String transfomation, SecretKey secretKey) throws DSCException,
			IOException {
		return encrypt(toBytes(serializable), transfomation, secretKey);
	}

	/**
	 * These three overloads differ only in how the Cipher's provider is chosen: the default
	 * SunJCE, a given Provider, or a name resolved by getSecurityProvider.
	 */
	public static byte[] encrypt(byte[] data, String transformation,
			PublicKey key) throws DSCException {
		Cipher cipher = getCipher(transformation);
		return encrypt(data, cipher, key);
	}

	public static byte[] encrypt(byte[] data, String transformation,
			Provider p, PublicKey key) throws DSCException {
		Cipher cipher = getCipher(transformation, p);
		return encrypt(data, cipher, key);
	}

	public static byte[] encrypt(byte[] data, String transformation,
			String provider, PublicKey key) throws DSCException {
		Cipher cipher = getCipher(transformation, provider);
		return encrypt(data, cipher, key);
	}

	/**
	 * Mirrors the public-key encrypt but decrypts with a secret key in one doFinal; a wrong key or
	 * bad padding surfaces as DSCException.
	 */
	public static byte[] decrypt(byte[] data, Cipher cipher, SecretKey key)
			throws DSCException {
		byte[] decryptedData = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
			decryptedData = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return decryptedData;
	}

	/**
	 * The three decrypt overloads pick the provider the same way the matching encrypt overloads
	 * do.
	 */
	public static byte[] decrypt(byte[] data, String transformation,
			SecretKey key) throws DSCException {
		Cipher cipher = getCipher(transformation);
		return decrypt(data, cipher, key);
	}

	public static byte[] decrypt(byte[] data, String transformation,
			Provider provider, SecretKey key) throws DSCException {
		Cipher cipher = getCipher(transformation, provider);
		return decrypt(data, cipher, key);
	}

	public static byte[] decrypt(byte[] data, String transformation,
			String provider, SecretKey key) throws DSCException {
		Cipher cipher = getCipher(transformation, provider);
		return decrypt(data, cipher, key);
	}

	/**
	 * On non-Windows systems this shows the PIN dialog through getKeyStore, so it blocks until the
	 * user answers it.
	 */
	public static void initKeyStore() throws DSCException {
		keyStore = getKeyStore();
	}

	public static void destroyKeyStore() throws DSCException {
		keyStore = null;
	}

	/**
	 * A null or blank type falls back to KeyStore.getDefaultType(), and a null provider uses the
	 * registered providers. The returned store is not loaded, so the caller must call load before
	 * reading entries.
	 */
	public static KeyStore getKeyStore(String type, Provider p)
			throws DSCException {
		KeyStore ks = null;
		if (type == null || "".equals(type.trim())) {
			type = KeyStore.getDefaultType();
		}
		try {
			if (p == null) {
				ks = KeyStore.getInstance(type);
			} else {
				ks = KeyStore.getInstance(type, p);
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return ks;
	}

	/**
	 * Chooses the store by operating system, and on every branch it returns a store that has
	 * already been loaded. Any failure, including an unsupported OS, a missing PKCS#11
	 * configuration or an empty PIN result, is wrapped in DSCException.
	 */
	public static KeyStore getKeyStore() throws DSCException {

		KeyStore ks = null;
		char[] pk11pwd = null;
		Provider p = null;
		try {
			// The Windows store is opened through SunMSCAPI and loaded with no stream and no
			// password; its own login is left to the platform.
			if (OSValidator.isWindows()) {
				ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				ks.load(null, null);
			} else {
				String config = null;
				if (OSValidator.isMac()) {
					config = "pkcs11cfg-mac1";
				} else if (OSValidator.isUnix()) {
					config = "pkcs11cfg";
				}

				// Neither Mac nor Unix matched, so there is no config name to try.
				if (config == null) {
					throw new Exception(
							"No provider configuration found on this OS.");
				}

				p = getProviderFromConfig(config);
				if (p == null) {
					throw new Exception(
							"Invalid or no library definition found for the provider in this OS.");
				}

				// dispose runs in finally so the dialog window is released even when run() throws;
				// the PIN is read afterwards from the same object.
				PasswordWindow pkcs11Dialog = new PasswordWindow();
				try {
					pkcs11Dialog.run();
				} finally {
					pkcs11Dialog.dispose();
				}

				String pinCode = pkcs11Dialog.getSmartCardPINCode();
				// A null PIN throws NullPointerException here, and the outer catch turns it into
				// DSCException.
				pk11pwd = pinCode.toCharArray();
				// The provider is added to Security first, because the following getInstance call
				// names only the type "PKCS11" and finds an implementation by searching the
				// installed providers.
				Security.addProvider(p);
				ks = KeyStore.getInstance("PKCS11");
				ks.load(null, pk11pwd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return ks;
	}

	/**
	 * Tries configuration sources in a fixed order and stops at the first that configures without
	 * throwing: the name as a file path, then "./" plus the name, then classpath resources chosen
	 * by operating system. On Mac every failure is swallowed, so the result can be null. On Unix
	 * the last fallback is outside any try, so its exception propagates to the caller.
	 */
	public static Provider getProviderFromConfig(String config) {
		Provider pkcs = null;
		boolean loaded = false;
		try {
			// Success here means SunPKCS11 accepted the file, and the Mac and Unix chains below
			// are then skipped.
			pkcs = newSunPKCS11(config);
			loaded = true;

		} catch (Exception e) {
		}

		if (!loaded) {
			try {
				// Retries relative to the working directory, for example "./pkcs11cfg-mac1".
				pkcs = newSunPKCS11("./" + config);
				loaded = true;
			} catch (Exception e) {
			}
		}

		// The Mac chain tries the given name as a classpath resource, then a series of fixed
		// resource names. A missing resource makes getResourceAsStream return null, and
		// readAllBytes on null throws NullPointerException, which moves control to the next catch.
		if (!loaded && OSValidator.isMac()) {
			try {
				pkcs = newSunPKCS11(DSCUtil.class
						.getClassLoader().getResourceAsStream(config));
				loaded = true;
				System.out
						.println("loaded value for the gemalto token " + loaded);
				System.out.println("config value for the gemalto token "
						+ config);
			} catch (Exception ex1) {
				try {
					pkcs = newSunPKCS11(DSCUtil.class
							.getClassLoader().getResourceAsStream(
									"pkcs11cfg-mac"));
					loaded = true;
					System.out
							.println("loaded value for new safesign token"
									+ loaded);
					System.out
							.println("config value for new safesign token "
									+ config);
				} catch (Exception ex2) {
					try {
						pkcs = newSunPKCS11(DSCUtil.class
								.getClassLoader().getResourceAsStream(
										"pkcs11cfg-mac2"));
						loaded = true;
						System.out
								.println("loaded value for new epass2003 token"
										+ loaded);
						System.out
								.println("config value for new epass2003 token "
										+ config);
					} catch (Exception ex3) {
						try {
							pkcs = newSunPKCS11(
									DSCUtil.class
											.getClassLoader()
											.getResourceAsStream(
													"pkcs11cfg-mac-eMudhra"));
							loaded = true;
							System.out
									.println("loaded value for new eMudhra token"
											+ loaded);
							System.out
									.println("config value for new eMudhra token "
											+ config);
						} catch (Exception ex4) {
							try {
								pkcs = newSunPKCS11(
										DSCUtil.class
												.getClassLoader()
												.getResourceAsStream(
														"pkcs11cfg-mac-aladdin"));
								loaded = true;
								System.out
										.println("loaded value for Aladdin eMudhra"
												+ loaded);
								System.out
										.println("config value for Aladdin eMudhra "
												+ config);

							} catch (Exception e) {

							}

						}

					}
				}
			}
		}

		// On Unix the given name is tried as a resource, then two fixed resource names. Only the
		// first two attempts are guarded, so an exception from the last one leaves this method.
		if (!loaded && OSValidator.isUnix()) {
			try {
				pkcs = newSunPKCS11(DSCUtil.class
						.getClassLoader().getResourceAsStream(config));
				loaded = true;

			} catch (Exception ex1) {
				try {
					pkcs = newSunPKCS11(DSCUtil.class
							.getClassLoader().getResourceAsStream(
									"pkcs11cfg-unix"));
					loaded = true;
				} catch (Exception ex2) {
					pkcs = newSunPKCS11(DSCUtil.class
							.getClassLoader().getResourceAsStream(
									"pkcs11cfg-unix-eMudhra"));
					loaded = true;
					System.out
							.println("loaded value for new eMudhra token "
									+ "-UNIX " + loaded);
					System.out
							.println("config value for new eMudhra token "
									+ "-UNIX -" + config);
				}
			}
		}
		return pkcs;
	}

	/** The JDK's SunPKCS11 provider configured from the named config file. */
	private static Provider newSunPKCS11(String config) {
		return Security.getProvider("SunPKCS11").configure(config);
	}

	/** The JDK's SunPKCS11 provider configured from the config text read from the stream. */
	private static Provider newSunPKCS11(InputStream config) {
		try {
			// The SunPKCS11 provider treats a configure argument beginning with "--" as inline
			// configuration text instead of a file name, so the resource's contents are passed
			// directly. The bytes are decoded with the platform default charset.
			return newSunPKCS11("--" + new String(config.readAllBytes()));
		} catch (IOException e) {
			// Rethrowing as an unchecked ProviderException lets the callers' catch (Exception)
			// blocks treat a read failure like a configuration failure.
			throw new ProviderException(e);
		}
	}

	public static KeyStore getKeyStore(String type) throws DSCException {
		return getKeyStore(type, null);
	}

	/**
	 * Builds DSCertificate objects only for aliases that have a certificate, a private key
	 * readable with a null password, and key usage with the digital-signature flag set. Other
	 * aliases are logged and skipped. A failure in the certificate path, the CRL URL or the chain
	 * is tolerated per entry. A KeyStoreException from getKey stops the whole listing and is
	 * rethrown as DSCException.
	 */
	public static List<DSCertificate> getAllCertificates() throws DSCException {
		List<DSCertificate> certs = new ArrayList<DSCertificate>();
		try {
			Enumeration<String> enumAlias = keyStore.aliases();
			X509Certificate objX509Cert = null;
			PrivateKey privateKey = null;
			String hostUrl = null;

			CertPath certPath = null;

			if (enumAlias != null) {
				while (enumAlias.hasMoreElements()) {
					String alias = enumAlias.nextElement();
					objX509Cert = (X509Certificate) keyStore
							.getCertificate(alias);
					System.out.println("Reading the certificates for [" + alias
							+ "]");
					if (objX509Cert == null) {
						System.out
								.println("No certificate found for [" + alias
										+ "]");
						continue;
					} else {
						System.out.println("Certificate found for serial number ["
								+ objX509Cert.getSerialNumber() + "]");
					}

					// Reset on each iteration so a path built for an earlier alias is never
					// attached to this one.
					certPath = null;
					try {
						certPath = getCertifcatePath(keyStore, alias);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					privateKey = null;
					try {
						// A null password suits tokens that were already unlocked when the store
						// was loaded; a failed key read leaves privateKey null, and the entry is
						// skipped just below.
						privateKey = (PrivateKey) keyStore.getKey(alias, null);
					} catch (UnrecoverableKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					if (privateKey == null) {
						System.out
								.println("The certificate found for ["
										+ alias
										+ "] does not have a private key or may have been unplugged presently.");
						continue;
					}

					boolean[] usage = objX509Cert.getKeyUsage();
					if (usage == null) {
						System.out
								.println("Invalid or No Usage Type is found for ["
										+ alias + "].");
						continue;
					} else if (usage.length == 0 || !usage[EnumDSCUsage.digitalSignature.ordinal()]) {
						System.out
								.println("The certificate found for ["
										+ alias
										+ "] is not for digital signing or no usage type defined.");
						continue;
					}

					hostUrl = null;
					try {
						// The last URL from the CRL distribution points becomes hostUrl. With no
						// extension, getCDP throws; with an empty vector, objs[-1] throws. Both
						// are caught here and leave hostUrl null.
						Vector cdpUrls = getCDP(objX509Cert);
						if (cdpUrls != null) {
							Object[] objs = cdpUrls.toArray();
							if (objs != null) {
								hostUrl = (String) objs[objs.length - 1];
							}
						}
					} catch (Exception e) {
						System.out.println("Error occured in getCDP()");
						e.printStackTrace();
					}

					DSCertificate cert = new DSCertificate(alias, objX509Cert,
							certPath, privateKey, hostUrl);

					// The chain is set after construction and separately guarded, so an alias
					// whose chain cannot be read still appears in the list.
					try {
						Certificate[] certChain = keyStore
								.getCertificateChain(alias);
						cert.setCertChain(certChain);

					} catch (Exception e) {
						System.out
								.println("Error in retrieving the certificate chain");
						e.printStackTrace();
					}

					certs.add(cert);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return certs;
	}

	/**
	 * Reaches into the JDK's internal Windows store through reflection and appends " - " plus the
	 * hash code of each entry's first certificate to its alias. For example, "Sign" with hash 123
	 * becomes "Sign - 123". A later call sees the suffix and leaves the alias as it is. Stores of
	 * any other class are returned from untouched, and reflection failures become DSCException.
	 */
	private static void generateUniqueAliases(KeyStore keyStore)
			throws DSCException {
		try {
			Field field = null;
			// retrieve the KeyStoreSpi field of the KeyStore
			field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);

			// The KeyStore wrapper holds its implementation in the private field keyStoreSpi; the
			// implementation's class name is what identifies the Windows "MY" store.
			KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(keyStore);

			// get to know if the keystore is from windows or not
			if (!"sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable
					.getClass().getName()))
				return;

			// retrieve the entries of the keystore in the windows os case
			field = keyStoreVeritable.getClass().getEnclosingClass()
					.getDeclaredField("entries");
			field.setAccessible(true);
			// The entries collection is declared on the enclosing class of the MY implementation,
			// which is why getEnclosingClass is used to find the field.
			Collection entries = (Collection) field.get(keyStoreVeritable);

			// browse entries and alter the name of the alias
			Iterator iterator = entries.iterator();
			while (iterator.hasNext()) {
				Object entry = iterator.next();
				// extract X509Certificate[] chain
				field = entry.getClass().getDeclaredField("certChain");
				field.setAccessible(true);
				X509Certificate[] certificates = (X509Certificate[]) field
						.get(entry);
				// Each entry is assumed to have at least one certificate in its chain; only
				// element 0 feeds the suffix.
				String hashCode = Integer
						.toString(certificates[0].hashCode());

				// extract alias field
				field = entry.getClass().getDeclaredField("alias");
				field.setAccessible(true);
				String alias = (String) field.get(entry);

				// concatenate the unique ID, once
				if (!alias.endsWith(" - " + hashCode)) {
					// if alias field must be changed
					field.set(entry, alias + " - " + hashCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * Turns the alias's stored chain into an X.509 CertPath; an alias with no chain makes
	 * Arrays.asList fail, and this surfaces as DSCException.
	 */
	private static CertPath getCertifcatePath(KeyStore keyStore,
			String strAlias) throws DSCException {
		try {
			CertificateFactory factory = CertificateFactory
					.getInstance("X.509");
			return factory.generateCertPath(Arrays.asList(keyStore
					.getCertificateChain(strAlias)));
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * A new SimpleDateFormat is built per call, so no formatter instance is shared between
	 * callers.
	 */
	public static String formatDate(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Tries the requested algorithm and, on any failure including a null or unknown name, falls
	 * back to SHA1withRSA. For example, "bogus" yields a SHA1withRSA Signature. Only a failure of
	 * the fallback is thrown.
	 */
	public static Signature getSignature(String algo) throws DSCException {
		Signature signature = null;
		try {
			signature = Signature.getInstance(algo);
			System.out.println("Signature object is created with " + algo);
		} catch (Exception e) {
			System.out.println("Could not create signature with " + algo);
			e.printStackTrace();
		}

		try {
			if (signature == null) {
				signature = Signature.getInstance(DEFAULT_ALGORITHM);
				System.out.println("Signature object is created with "
						+ DEFAULT_ALGORITHM);
			}
		} catch (Exception e) {
			System.out.println("Could not create signature with "
					+ DEFAULT_ALGORITHM);
			e.printStackTrace();
			throw new DSCException(e);
		}
		return signature;

	}

	/**
	 * SignedObject serialises the byte array and signs that serialised form with the chosen
	 * Signature. If a SignatureException message begins "The action was cancelled", it is turned
	 * into a user-cancel DSCException at once. Other failures fall through to a second attempt
	 * with SHA1withRSA, whose failures map to two fixed messages.
	 */
	public static SignedObject sign(byte[] data, PrivateKey privateKey,
			String signAlgo) throws DSCException {
		SignedObject obj = null;
		try {
			obj = new SignedObject(data, privateKey, getSignature(signAlgo));
		} catch (java.security.SignatureException e) {
			e.printStackTrace();
			String excep = e.getMessage();
			if (excep.startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Reached with obj null only when the first attempt failed without a cancel message.
			if (obj == null) {
				obj = new SignedObject(data, privateKey,
						getSignature(DEFAULT_ALGORITHM));
			}

		} catch (java.security.SignatureException e) {
			e.printStackTrace();
			throw new DSCException(
					"Signing failed due to invalid signature compatibility error.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(
					"Signing failed due to interal application error.");
		}
		return obj;
	}

	public static SignedObject sign(String data, PrivateKey privateKey,
			String sigalgo) throws DSCException {

		SignedObject obj = null;

		try {
			// UTF-8 is a charset every JVM must support, so the catch path that would return null
			// is not expected to run.
			obj = sign(data.getBytes("UTF-8"), privateKey, sigalgo);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return obj;
	}

	public static SignedObject sign(byte[] data, DSCertificate cert)
			throws DSCException {
		return sign(data, cert.getPrivateKey(),
				cert.getSigAlgName());
	}

	/**
	 * Unlike the byte-array overload, this one always signs with SHA1withRSA instead of the
	 * certificate's own algorithm name.
	 */
	public static SignedObject sign(String data, DSCertificate cert)
			throws DSCException {
		return sign(data, cert.getPrivateKey(), "SHA1withRSA");
	}

	/**
	 * With verify set, the fresh signature is checked against the certificate's public key, and a
	 * mismatch raises DSCU04 instead of returning the object.
	 */
	public static SignedObject sign(String data, DSCertificate cert,
			boolean verify) throws DSCException {
		SignedObject signedObject = sign(data, cert.getPrivateKey(),
				cert.getSigAlgName());
		boolean veriStatus = true;
		if (verify) {
			veriStatus = verify(signedObject, cert.getPublicKey());
		}
		if (!veriStatus) {
			throw new DSCException(
					"DSCU04 : Invalid signature/the object has not been signed.");
		}
		return signedObject;
	}

	public static byte[] signToBytes(String data, DSCertificate cert)
			throws Exception {
		return signToBytes(data, cert.getPrivateKey(), cert.getSigAlgName());
	}

	/**
	 * Returns the raw signature bytes rather than a SignedObject, over data.getBytes() in the
	 * platform default charset, unlike sign(String), which uses UTF-8. Any exception from lookup,
	 * init, update or signing triggers one full retry with SHA1withRSA.
	 */
	public static byte[] signToBytes(String data, PrivateKey pvtKey,
			String sigAlgName) throws DSCException {
		byte[] dataBytes = null;
		Signature sign = null;
		try {
			sign = DSCUtil.getSignature(sigAlgName);
			sign.initSign(pvtKey);
			sign.update(data.getBytes());
			dataBytes = sign.sign();
		} catch (Exception e) {

			e.printStackTrace();

			try {
				sign = DSCUtil.getSignature(DEFAULT_ALGORITHM);
				sign.initSign(pvtKey);
				sign.update(data.getBytes());
				dataBytes = sign.sign();
			} catch (Exception e2) {
				e2.printStackTrace();
				throw new DSCException(e2);
			}
		}
		return dataBytes;
	}

	/**
	 * The public key's algorithm name, such as "RSA", is used as the signature name; getSignature
	 * falls back to SHA1withRSA if no Signature exists under that name. The retry happens only on
	 * an exception: a clean false from verify is returned as is.
	 */
	public static boolean verifySignedBytes(String data, PublicKey pubKey,
			byte[] signedBytes) throws DSCException {
		boolean verified = false;
		Signature sign = null;
		try {
			sign = DSCUtil.getSignature(pubKey.getAlgorithm());
			sign.initVerify(pubKey);
			sign.update(data.getBytes());
			verified = sign.verify(signedBytes);
		} catch (Exception e) {

			e.printStackTrace();

			try {
				sign = DSCUtil.getSignature(DEFAULT_ALGORITHM);
				sign.initVerify(pubKey);
				sign.update(data.getBytes());
				verified = sign.verify(signedBytes);
			} catch (Exception e2) {

				e2.printStackTrace();
				throw new DSCException(e2);
			}
		}
		return verified;
	}

	/**
	 * Checks the signature first, then deserialises the signed content itself. A failed check
	 * raises DSCU05, and every other failure is wrapped in DSCException.
	 */
	public static byte[] readOriginal(SignedObject signedObject,
			PublicKey publicKey) throws DSCException {
		try {
			if (!verify(signedObject, publicKey)) {
				throw new DSCException(
						"DSCU05 : Invalid signature/the object has not been signed.");
			}
			// the signed content is a byte array: read no other class from it
			Field content = SignedObject.class.getDeclaredField("content");
			// The serialised payload is read from the private content field because
			// SignedObject.getObject() deserialises with no way to attach a filter.
			content.setAccessible(true);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					(byte[]) content.get(signedObject)));
			// The filter allows only byte[] class descriptors and the checks that carry no class,
			// such as depth and reference limits. UNDECIDED defers those to any process-wide
			// filter, and any other class is REJECTED.
			ois.setObjectInputFilter(info -> info.serialClass() == null
					|| info.serialClass() == byte[].class ? ObjectInputFilter.Status.UNDECIDED
					: ObjectInputFilter.Status.REJECTED);
			return (byte[]) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	public static byte[] readOriginal(SignedObject signedObject,
			DSCertificate cert) throws DSCException {
		return readOriginal(signedObject, cert.getPublicKey());
	}

	public static byte[] readOriginal(SignedContent signedContent)
			throws DSCException {
		byte[] pkBytes = signedContent.getPublicKey();
		// The public key travels Base64-encoded when the content was built with encoding on, as
		// signText does; it is then parsed as an X.509-encoded RSA key.
		if (signedContent.isEncode()) {
			pkBytes = Base64Utils.decode(pkBytes);
		}
		return readOriginal(signedContent.getSignedObject(),
				toPublicKey(pkBytes));
	}

	/**
	 * The Signature engine is looked up from the SignedObject's own algorithm name, with the same
	 * SHA1withRSA fallback as getSignature. A mismatch returns false; exceptions become
	 * DSCException.
	 */
	public static boolean verify(SignedObject signedObject, PublicKey publicKey)
			throws DSCException {
		try {
			return signedObject.verify(publicKey,
					getSignature(signedObject.getAlgorithm()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	public static boolean verify(SignedObject signedObject, DSCertificate cert)
			throws DSCException {
		return verify(signedObject, cert.getPublicKey());
	}

	/**
	 * Builds a table of getter results using reflection. Getter names are "get" plus the field
	 * name with its first letter upper-cased, looked up on the first element's class. For example,
	 * with fields {"alias","serialNumber"} and indexColumn true, row 0 is {"1", alias, serial}. A
	 * null, empty or null-headed list returns null.
	 */
	public static String[][] listToStringArray(List list, String[] fields,
			boolean indexColumn) {
		String[][] result = null;
		if (list != null && list.size() != 0 && list.get(0) != null) {
			result = new String[list.size()][fields.length
					+ (indexColumn ? 1 : 0)];
		} else {
			return result;
		}

		Map<String, Method> methods = new HashMap<String, Method>();

		// A field without a matching getter is logged and left out of the map; every cell in its
		// column stays null.
		for (int i = 0; i < fields.length; i++) {
			try {
				methods.put(fields[i], list
						.get(0)
						.getClass()
						.getMethod(
								"get" + fields[i].substring(0, 1).toUpperCase()
										+ fields[i].substring(1)));
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		for (int i = 0; i < list.size(); i++) {
			if (indexColumn)
				result[i][0] = String.valueOf(i + 1);
			for (int j = 0; j < fields.length; j++) {
				try {
					// A missing getter or a null getter result throws inside this try, so only
					// that cell stays null and the loop carries on.
					result[i][j + (indexColumn ? 1 : 0)] = methods.get(fields[j])
							.invoke(list.get(i)).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first element whose getter value, turned to a String, equals
	 * String.valueOf(value). For example, a BigInteger serial of 255 matches the value "255". The
	 * getter is looked up on the first element's class only. A null argument, an empty list or a
	 * missing getter returns null.
	 */
	public static Object findObject(List<DSCertificate> list, String field,
			Object value) {
		if (list == null || list.size() == 0 || list.get(0) == null
				|| field == null || value == null)
			return null;

		Object obj = null;
		Method m = null;

		try {
			m = list.get(0).getClass().getMethod(
					"get" + field.substring(0, 1).toUpperCase()
							+ field.substring(1));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		System.out.println("m" + m);
		if (m == null)
			return null;

		for (DSCertificate c : list) {

			try {

				if (String.valueOf(m.invoke(c)).equals(String.valueOf(value))) {
					obj = c;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return obj;
	}

	/**
	 * Reads from the cached store, so initKeyStore must have run first.
	 */
	public static DSCertificate findBySerialNumber(BigInteger serialNumber)
			throws DSCException {
		List<DSCertificate> list = getAllCertificates();
		return (DSCertificate) findObject(list, "serialNumber", serialNumber);
	}

	public static DSCertificate findBySerialNumber(KeyStore keyStore,
			BigInteger serialNumber) throws DSCException {
		return findCertificateFromKeyStore(keyStore, serialNumber);
	}

	/**
	 * For the Windows store, the aliases are first made unique the same way generateUniqueAliases
	 * does, and then the store is searched. Entries that shared an alias get distinct names, so
	 * the alias lookups in findEntry can reach each one. Other store types go straight to
	 * findEntry.
	 */
	private static DSCertificate findCertificateFromKeyStore(KeyStore keyStore,
			BigInteger serialNumber) throws DSCException {

		try {
			Field field = null;
			// retrieve the KeyStoreSpi field of the KeyStore
			field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);

			// The implementation class name decides the branch; a reflection failure before this
			// point is wrapped in DSCException.
			KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(keyStore);

			// get to know if the keystore is from windows or not
			if (!"sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable
					.getClass().getName()))
				return findEntry(keyStore, serialNumber);

			// retrieve the entries of the keystore in the windows os case
			field = keyStoreVeritable.getClass().getEnclosingClass()
					.getDeclaredField("entries");
			field.setAccessible(true);
			Collection entries = (Collection) field.get(keyStoreVeritable);

			// browse entries and alter the name of the alias
			Iterator iterator = entries.iterator();
			while (iterator.hasNext()) {
				Object entry = iterator.next();
				// extract X509Certificate[] chain
				field = entry.getClass().getDeclaredField("certChain");
				field.setAccessible(true);
				X509Certificate[] certificates = (X509Certificate[]) field
						.get(entry);
				String hashCode = Integer
						.toString(certificates[0].hashCode());

				// extract alias field
				field = entry.getClass().getDeclaredField("alias");
				field.setAccessible(true);
				String alias = (String) field.get(entry);

				// concatenate the unique ID, once
				if (!alias.endsWith(" - " + hashCode)) {
					// if alias field must be changed
					field.set(entry, alias + " - " + hashCode);
				}
			}
			return findEntry(keyStore, serialNumber);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/** The key store's entry whose certificate has the serial number, or null. */
	private static DSCertificate findEntry(KeyStore keyStore,
			BigInteger serialNumber) throws Exception {
		// Returns on the first alias whose certificate has an equal serial, with the key read
		// using a null password. Unlike getAllCertificates, it applies no key-usage or private-key
		// filter and builds no path or chain.
		for (String alias : Collections.list(keyStore.aliases())) {
			X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
			if (cert != null && serialNumber.equals(cert.getSerialNumber())) {
				return new DSCertificate(alias, cert,
						(PrivateKey) keyStore.getKey(alias, null));
			}
		}
		return null;
	}

	public static DSCertificate findByAlias(String alias) throws DSCException {
		List<DSCertificate> list = getAllCertificates();
		return (DSCertificate) findObject(list, "alias", alias);
	}

	public static SecretKey generateSecretKey(int bit) throws DSCException {
		return generateSecretKey("AES", bit);
	}

	/**
	 * Each call installs a new SunJCE instance and generates from it. An unsupported algorithm or
	 * size, such as AES with 100 bits, surfaces as DSCException.
	 */
	public static SecretKey generateSecretKey(String algo, int bit)
			throws DSCException {
		KeyGenerator keyGen = null;
		Provider sunJCE = null;
		try {
			sunJCE = new SunJCE();
			Security.addProvider(sunJCE);
			keyGen = KeyGenerator.getInstance(algo, sunJCE);
			keyGen.init(bit);
			return keyGen.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * Same as the SunJCE variant but registers and uses the caller's provider.
	 */
	public static SecretKey generateSecretKey(String algo, Provider provider,
			int bit) throws DSCException {
		KeyGenerator keyGen = null;
		try {
			Security.addProvider(provider);
			keyGen = KeyGenerator.getInstance(algo, provider);
			keyGen.init(bit);
			return keyGen.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}

	}

	/**
	 * Standard Java serialization; the object graph must be Serializable throughout, or
	 * writeObject throws NotSerializableException.
	 */
	public static byte[] toBytes(Serializable obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		byte[] data = bos.toByteArray();
		bos.close();
		return data;
	}

	/**
	 * Reads with a plain ObjectInputStream that has no class filter, so any serialised class on
	 * the classpath can be created.
	 */
	public static Object toObject(byte[] bytes) throws IOException,
			ClassNotFoundException {
		Object obj = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		obj = ois.readObject();
		ois.close();
		return obj;
	}

	/**
	 * Limits deserialisation to SignedObject and byte arrays ("[B" is the JVM name for byte[]).
	 * Any other class name raises InvalidClassException before loading. SignedObject's String
	 * field is written as a string record, which does not pass through resolveClass.
	 */
	private static SignedObject toSignedObject(byte[] bytes)
			throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
				bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!SignedObject.class.getName().equals(name)
						&& !"[B".equals(name)) {
					throw new InvalidClassException(name,
							"Unexpected serialized class");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return (SignedObject) ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * Signs the text with SHA1withRSA, recovers the bytes through readOriginal with the
	 * certificate's key, and compares them decoded with the platform charset. Any DSCException is
	 * printed and yields false.
	 */
	public static boolean verify(DSCertificate cert, String data,
			String publicKey) {
		try {
			return data.equals(new String(readOriginal(sign(data, cert), cert)));
		} catch (DSCException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isCerificateValid(DSCertificate cert) {
		return cert.isValid();
	}

	public static boolean isCerificateValid(DSCertificate cert, Date date) {
		return cert.isValid(date);
	}

	/**
	 * Parses X.509 SubjectPublicKeyInfo bytes; the String overloads Base64-decode first, and RSA
	 * is the default algorithm.
	 */
	public static PublicKey toPublicKey(byte[] bytes) throws DSCException {
		return toPublicKey(bytes, "RSA");
	}

	public static PublicKey toPublicKey(String encodedB64Key)
			throws DSCException {
		return toPublicKey(
				Base64Utils.decode(encodedB64Key.getBytes()),
				"RSA");
	}

	public static PublicKey toPublicKey(byte[] bytes, String algo)
			throws DSCException {
		PublicKey pubKey = null;
		try {
			pubKey = KeyFactory.getInstance(algo).generatePublic(
					new X509EncodedKeySpec(bytes));
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return pubKey;
	}

	public static PublicKey toPublicKey(String encodedB64Key, String algo)
			throws DSCException {
		return toPublicKey(
				Base64Utils.decode(encodedB64Key.getBytes()), algo);
	}

	public static PrivateKey toPrivateKey(byte[] bytes) {
		return toPrivateKey(bytes, "RSA");
	}

	public static PrivateKey toPrivateKey(String encodedB64Key) {
		return toPrivateKey(
				Base64Utils.decode(encodedB64Key.getBytes()),
				"RSA");
	}

	/**
	 * Parses PKCS#8 bytes. An invalid spec or an unknown algorithm is printed and returns null
	 * instead of throwing, unlike toPublicKey.
	 */
	public static PrivateKey toPrivateKey(byte[] bytes, String algo) {
		PrivateKey pvtK = null;
		try {
			pvtK = KeyFactory.getInstance(algo).generatePrivate(
					new PKCS8EncodedKeySpec(bytes));
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return pvtK;
	}

	public static PrivateKey toPrivateKey(String encodedB64Key, String algo) {
		return toPrivateKey(
				Base64Utils.decode(encodedB64Key.getBytes()),
				algo);
	}

	public static SecretKey toSecretKey(String encodedB64Key, String algo) {
		return toSecretKey(
				Base64Utils.decode(encodedB64Key.getBytes()),
				algo);
	}

	/**
	 * SecretKeySpec wraps the raw bytes as given with no length check here; a size the cipher
	 * rejects fails later in init.
	 */
	public static SecretKey toSecretKey(byte[] bytes, String algo) {
		return new SecretKeySpec(bytes, algo);
	}

	public static SecretKey toSecretKey(byte[] bytes) {
		return toSecretKey(bytes, "AES");
	}

	public static SecretKey toSecretKey(String encodedB64Key) {
		return toSecretKey(
				Base64Utils.decode(encodedB64Key.getBytes()),
				"AES");
	}

	/**
	 * Builds n characters, each picking a digit, lowercase or uppercase class with equal odds and
	 * then a uniform member of it, so n=4 might give "a7Qz". n=0 gives an empty string, and a
	 * negative n throws NegativeArraySizeException.
	 */
	public static String getRandomSeed(int n) {
		char pw[] = new char[n];
		int c = 'A';
		int r1 = 0;
		for (int i = 0; i < n; i++) {
			// r1 is always 0, 1 or 2, so one case runs on every pass and c is always overwritten.
			r1 = (int) (Math.random() * 3);
			switch (r1) {
			case 0:
				c = '0' + (int) (Math.random() * 10);
				break;
			case 1:
				c = 'a' + (int) (Math.random() * 26);
				break;
			case 2:
				c = 'A' + (int) (Math.random() * 26);
				break;
			}
			pw[i] = (char) c;
		}
		return new String(pw);
	}

	public static byte[] decryptSignedData(String data, String pubKey,
			String secretKey) throws DSCException {
		return decryptSignedData(data, pubKey, secretKey, false);

	}

	public static byte[] decryptSignedData(String data, String pubKey,
			String secretKey, boolean base64) throws DSCException {
		return decryptSignedData(
				data.getBytes(),
				pubKey.getBytes(),
				secretKey.getBytes(), base64);

	}

	public static byte[] decryptSignedData(SignedContent content)
			throws DSCException {

		return decryptSignedData(content.getSignedData(),
				content.getPublicKey(), content.getSecretKey(),
				content.isEncode());

	}

	/**
	 * Reverses signText: optional Base64 decoding of all three inputs, AES decryption, a
	 * restricted read of the SignedObject, then signature verification. The secret key and public
	 * key must be the raw encodings that signText stores.
	 */
	public static byte[] decryptSignedData(byte[] data, byte[] pubKey,
			byte[] secretKey, boolean base64) throws DSCException {
		if (base64) {
			data = Base64Utils.decode(data);
			pubKey = Base64Utils.decode(pubKey);
			secretKey = Base64Utils.decode(secretKey);
		}

		SecretKey sk = toSecretKey(secretKey, "AES");
		PublicKey pk = toPublicKey(pubKey);
		// The transformation must match the one signText used to encrypt, or the padding check
		// fails and DSCException is thrown.
		byte[] decryptedData = decrypt(data, "AES/ECB/PKCS5Padding", sk);
		try {
			// toSignedObject limits what can be deserialised, and readOriginal verifies the
			// signature before returning the original bytes.
			return readOriginal(toSignedObject(decryptedData), pk);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * Signs with the certificate's algorithm and verifies at once, so a key pair that cannot
	 * verify fails here with DSCU04. The SignedObject is then encrypted under a new AES-128 key.
	 * The result carries the unencrypted SignedObject, the encrypted bytes, the public and secret
	 * key encodings, and the encoding flag.
	 */
	public static SignedContent signText(String text, DSCertificate cert,
			boolean encodeB64) throws DSCException, IOException {

		SignedObject signedObject = DSCUtil.sign(text, cert, true);
		SecretKey secretKey = DSCUtil.generateSecretKey("AES", 128);
		byte[] encSignedBytes = DSCUtil.encrypt(signedObject,
				"AES/ECB/PKCS5Padding", secretKey);
		byte[] encSecretKey = secretKey.getEncoded();
		byte[] encPublicKey = cert.getPublicKey().getEncoded();
		// When encoding is on, all three byte arrays are Base64-encoded together, and the flag
		// tells decryptSignedData and readOriginal to decode them.
		if (encodeB64) {
			encSignedBytes = Base64Utils.encode(encSignedBytes);
			encSecretKey = Base64Utils.encode(encSecretKey);
			encPublicKey = Base64Utils.encode(encPublicKey);
		}
		return new SignedContent(signedObject, encSignedBytes, encPublicKey,
				encSecretKey, encodeB64);
	}

	public static SignedContent signText(String text, DSCertificate cert)
			throws DSCException, IOException {
		return signText(text, cert, false);
	}

	/**
	 * Signs the current time in milliseconds as text and verifies it with the given public key, so
	 * a false result means the pair does not match. A cancel message is passed on unchanged; any
	 * other DSCException becomes DSCR06.
	 */
	public static boolean isValidForSigning(String algo,
			PrivateKey privateKey, PublicKey publicKey) throws DSCException {
		String time = String.valueOf(new Date().getTime());
		try {
			SignedObject obj = sign(time, privateKey,
					algo);
			return verify(obj, publicKey);
		} catch (DSCException e) {
			e.printStackTrace();
			String excep = e.getMessage();
			if (excep.startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			}
			throw new DSCException(
					"DSCR06 : The certificate inserted is not valid for registration.\n"
							+ " Signature verification failed. Please contact the issuer orgnanization or the administrator");

		}
	}

	/** Reads the CRL distribution point URLs of the certificate. */
	public static Vector getCDP(X509Certificate certificate) throws DSCException {
		try {
			// Get the DER encoded OCTET string of the CRL distribution points extension.
			byte[] extValue = certificate.getExtensionValue("2.5.29.31");
			ASN1InputStream oAsnInStream = new ASN1InputStream(
					new ByteArrayInputStream(extValue));
			DERObject derObj = oAsnInStream.readObject();

			// The extension value is an OCTET STRING wrapping the extension's own DER encoding, so
			// it is unwrapped and parsed a second time.
			DEROctetString dos = (DEROctetString) derObj;
			byte[] octetBytes = dos.getOctets();
			ASN1InputStream asnStream2 = new ASN1InputStream(
					new ByteArrayInputStream(octetBytes));
			DERObject innerObj = asnStream2.readObject();

			// A certificate without this extension makes getExtensionValue return null, and the
			// stream construction then throws, which ends up as DSCException.
			return getDERValue(innerObj);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * Flattens the DER tree in order: sequences recurse into each child, explicit non-empty tags
	 * recurse into their content, and other tags are read as octet strings decoded with the
	 * platform charset. Any other object type adds nothing, so the result is never null.
	 */
	private static Vector getDERValue(DERObject derObj) {
		Vector result = new Vector();
		if (derObj instanceof DERSequence) {
			DERSequence seq = (DERSequence) derObj;
			for (Enumeration enumeration = seq.getObjects(); enumeration
					.hasMoreElements();) {
				DERObject nestedObj = (DERObject) enumeration.nextElement();
				Vector nestedValues = getDERValue(nestedObj);
				if (nestedValues != null) {
					result.addAll(nestedValues);
				}
			}
			return result;
		} else if (derObj instanceof DERTaggedObject) {
			DERTaggedObject derTag = (DERTaggedObject) derObj;
			if (derTag.isExplicit() && !derTag.isEmpty()) {
				DERObject nestedObj = derTag.getObject();
				result = getDERValue(nestedObj);
			} else {
				DEROctetString derOct = (DEROctetString) derTag.getObject();
				String val = new String(derOct.getOctets());
				result.add(val);
			}
		}
		return result;
	}

	/**
	 * Opens the OS store through getKeyStore and looks up a fixed serial number; the found
	 * certificate is discarded, and the message prints whenever no exception is thrown.
	 */
	public static void main(String[] x) throws Exception {
		BigInteger sno = new BigInteger("104030741881001697482158");
		DSCUtil.findBySerialNumber(DSCUtil.getKeyStore(), sno);
		System.out.println("Run successfully.");
	}

}

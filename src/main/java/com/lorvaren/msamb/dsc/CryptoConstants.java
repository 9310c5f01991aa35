/*
 * Holds string names for ciphers, signature algorithms, cipher transformations and a digest, in
 * the forms the Java cryptography lookups accept.
 */
package com.lorvaren.msamb.dsc;

public class CryptoConstants {
	
	/* crypto constants */
	public static final String AES = "AES";
	public static final String RSA = "RSA";
			
	/* signature algorithms */
	public static final String SHA1withRSA = "SHA1withRSA";
	public static final String SHA256withRSA = "SHA256withRSA";
	
	/* instance types for crypto algorithms */
	public static final String AESECBPKCS5Padding = "AES/ECB/PKCS5Padding";
	/**
	 * Transformation strings in algorithm/mode/padding form, the format
	 * javax.crypto.Cipher.getInstance takes.
	 */
	public static final String RSAECBNoPadding = "RSA/ECB/NoPadding";			
	public static final String RSANoneNoPadding = "RSA/None/NoPadding";
	public static final String RSAECBPKCS1Padding = "RSA/ECB/PKCS1Padding";
	
	/* hashing algorithms */
	public static final String SHA1 = "SHA-1";	
}

/*
 * Carries signed data with a public key and a secret key as byte arrays, a timestamp and an encode
 * flag, and can be serialized as a whole. Every constructor stamps the current time, and setDate
 * can replace it.
 */
package com.lorvaren.msamb.dsc;

import java.io.Serializable;
import java.security.SignedObject;
import java.util.Date;

public class SignedContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private Date date;
	/**
	 * Stays null when one of the constructors without a SignedObject is used.
	 */
	private SignedObject signedObject;
	private byte[] signedData;
	private byte[] publicKey;
	private byte[] secretKey;
	/**
	 * False unless a constructor or setter that takes the flag sets it.
	 */
	private boolean encode;


	public SignedContent(SignedObject signedObject, byte[] signedData, byte[] publicKey, byte[] secretKey, boolean encode) {
		this.signedObject = signedObject;
		// The arrays are stored as given, so later changes made by the caller to them show
		// through.
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
		this.encode = encode;
	}	

	public SignedContent(SignedObject signedObject, byte[] signedData, byte[] publicKey, byte[] secretKey) {
		this.signedObject = signedObject;
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
	}

	public SignedContent(byte[] signedData, byte[] publicKey, byte[] secretKey, boolean encode) {
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
		this.encode = encode;
	}
	
	public SignedContent(byte[] signedData, byte[] publicKey, byte[] secretKey) {
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public SignedObject getSignedObject() {
		return signedObject;
	}

	public void setSignedObject(SignedObject signedObject) {
		this.signedObject = signedObject;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(byte[] secretKey) {
		this.secretKey = secretKey;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}
	
	
}

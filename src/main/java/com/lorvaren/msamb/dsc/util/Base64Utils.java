package com.lorvaren.msamb.dsc.util;

import java.util.Base64;

/**
 * Base64 encoding of keys, signed data and the serialized requests.
 */
public class Base64Utils {

	/**
	 * Standard Base64 alphabet with padding and no line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Throws IllegalArgumentException on input that is not valid Base64.
	 */
	public static byte[] decode(byte[] data) {
		return Base64.getDecoder().decode(data);
	}
}

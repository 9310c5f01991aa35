package com.lorvaren.msamb.dsc;

/**
 * Checked exception thrown by the DSC library and the applets.
 */
public class DSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public DSCException(String message) {
		super(message);
	}

	/**
	 * The message of the wrapped exception becomes the cause's toString().
	 */
	public DSCException(Throwable cause) {
		super(cause);
	}
}

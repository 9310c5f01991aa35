/*
 * Three-digit status codes that the server's revocation reply carries as crlWebserviceStatus;
 * callers compare them by string equality.
 */
package com.lorvaren.msamb.dsc.crl;

public class CertRevokedConstants {
	public static final String NOT_REVOKED = "001";
	/**
	 * Only this code and NOT_REVOKED mark the server check as done; every other code here makes
	 * the client run its own CRL check.
	 */
	public static final String REVOKED  = "002";
	public static final String CRL_NOT_FOUND = "003";
	public static final String CRL_VERIFIER_WEB_SERVICE_NOT_CALLED = "004";
	public static final String CDP_POINT_DOES_NOT_EXIT = "005";
	public static final String CORRUPTED_CRL_FILE = "006";
	public static final String CRL_FILE_NOT_UPDATED = "007";
	public static final String CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION = "008";
}

/*
 * Declares registration, login verification, certificate lookup and signing operations, each
 * carried on a DSCRequestResponse and reporting with a boolean or certificate, or by throwing
 * DSCException.
 */
package com.lorvaren.msamb.dsc.service;

import com.lorvaren.msamb.dsc.DSCException;
import com.lorvaren.msamb.dsc.DSCertificate;
import com.lorvaren.msamb.dsc.SignedContent;
import com.lorvaren.msamb.dsc.servlet.DSCRequestResponse;

public interface DSCManager {

	public boolean register(DSCRequestResponse request, DSCertificate certificate) throws DSCException;

	public boolean verifyLogin(DSCRequestResponse request, SignedContent content, String websiteID) throws DSCException;

	public DSCertificate getDSCertificate(DSCRequestResponse request) throws DSCException;

	public boolean signing(DSCRequestResponse request, SignedContent content) throws DSCException;
}

package com.lorvaren.msamb.dsc.applets;

import com.lorvaren.msamb.dsc.CRLManager;
import com.lorvaren.msamb.dsc.DSCException;
import com.lorvaren.msamb.dsc.DSCertificate;
import com.lorvaren.msamb.dsc.crl.CertRevokedConstants;
import com.lorvaren.msamb.dsc.servlet.DSCRequestResponse;
import com.lorvaren.msamb.dsc.util.DSCUtil;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * Applet performing the DSC based login. It fetches the registered
 * certificate from the server, finds the matching certificate in the local
 * key store, checks its revocation and validity, signs the login seed sent by
 * the server and sends it back for verification. The client window is
 * notified through onSuccess() or onFailure().
 */
public class Authentication extends AbstractDSCApplet {

	private static final long serialVersionUID = 3295200707924825222L;

	/**
	 * The matching certificate found in the local key store. It holds the private key used for
	 * signing.
	 */
	private DSCertificate clientCert = null;
	/**
	 * The certificate registered for the user, as sent by the server.
	 */
	private DSCertificate serverCert = null;

	/**
	 * Sets the UI look and feel for this component
	 */
	public void init() {
		super.init();

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called on loading of the applet into the client system. Runs the
	 * authentication, which notifies the client window on success.
	 */
	public void start() {
		// This must run first: it sets SERVER_URL and JSESSIONID, which authenticate needs.
		super.start();
		try {

			// Exceptions are only printed here. The page learns the outcome through onSuccess,
			// onFailure or showError.
			authenticate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the login request to the server and gets the registered
	 * certificate as a response. The corresponding client certificate is
	 * looked up in the local key store, checked for revocation and validity,
	 * and used to sign the login seed. The signed seed is sent back to the
	 * server for verification. Otherwise shows an error message.
	 *
	 * @throws DSCException
	 * @throws IOException
	 */
	public void authenticate() throws DSCException, IOException {

		// This request object is reused for the verify step, so it keeps its parameters and gains
		// the signed seed.
		DSCRequestResponse dscRequest = new DSCRequestResponse("authenticate");
		dscRequest.addParameter("authenticate:action", "login");

		System.out.println("DSC REQUEST --------------" + dscRequest.toString());
		DSCRequestResponse dscResponse = requestServer(dscRequest);

		// The status is compared case-insensitively here, but case-sensitively in the verify step
		// below.
		if (!"success".equalsIgnoreCase((String) dscResponse.getParameter("status"))) {
			showError((String) dscResponse.getParameter("response"));
			return;
		}

		// Matches on the exact runtime class name. The first match in the map's iteration order is
		// taken.
		serverCert = (DSCertificate) dscResponse.getParameter(DSCertificate.class);

		if (serverCert != null && serverCert.getSerialNumber() != null) {
			/*
			 * Get the certificate
			 */
			AccessController.doPrivileged(new PrivilegedAction() {
				// Failures are only printed and leave clientCert null, which the check below
				// reports.
				public Object run() {
					try {
						// This must come before findBySerialNumber, which reads the static key
						// store that this call fills.
						DSCUtil.initKeyStore();

						clientCert = DSCUtil.findBySerialNumber(serverCert.getSerialNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			});

			if (clientCert == null) {
				String message ="DSCE01 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n" +
						" 1. No DSC is plugged in the system.\n" +
						"2. The plugged DSC is not matching with the registered DSC.\n"+
				"3.The plugged DSC already has been revoked.\n"+
						"4.The system has been restarted after installation of DSC driver.";
				JOptionPane.showMessageDialog(this, message);

				onFailure(message);
				throw new DSCException("DSCE02 : " + message);
			}

			/*
			 * Ask the server for the revocation status of the client certificate
			 */

			clientCert.setRevokedWSCheckStatus(serverCert.isRevokedWSCheckStatus());
			// The server checks revocation first. The client-side CRL check runs only when the
			// server gives no definite answer.
			DSCRequestResponse isRevokeddscRequest = new DSCRequestResponse("isRevoked");
			isRevokeddscRequest.addParameter(DSCertificate.class.getName(), clientCert);
			DSCRequestResponse isRevokeddscResponse = requestServer(isRevokeddscRequest);

			String  responseCode = (String) isRevokeddscResponse.getParameter("crlWebserviceStatus");
			System.out.println("CRL local Web service call ====="+responseCode);
			// Only REVOKED and NOT_REVOKED set the flag to true. The other listed codes set it to
			// false. A code not listed keeps the value copied from serverCert.
			if(CertRevokedConstants.CDP_POINT_DOES_NOT_EXIT.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(false);
			}else if(CertRevokedConstants.CORRUPTED_CRL_FILE.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(false);
			}else if(CertRevokedConstants.REVOKED.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(true);
				// showError throws, so a revoked certificate stops the login here.
				showError("DSCA_WS : CRL validation failed. The selected certificate is revoked by the CA.");
			}else if(CertRevokedConstants.NOT_REVOKED.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(true);
			}else if(CertRevokedConstants.CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(false);
			}else if(CertRevokedConstants.CRL_VERIFIER_WEB_SERVICE_NOT_CALLED.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(false);
			}else if(CertRevokedConstants.CRL_FILE_NOT_UPDATED.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(false);
			}else if(CertRevokedConstants.CRL_NOT_FOUND.equals(responseCode)){
				clientCert.setRevokedWSCheckStatus(false);
			}
			System.out.println("CRL Verification Web Service status :  "+clientCert.isRevokedWSCheckStatus());
			/*
			 * If the web service status flag is false then
			 * perform CRL validation at client end.
			 */
			if(!clientCert.isRevokedWSCheckStatus()){
				Certificate[] chain = clientCert.getCertChain();
				// chain[1] is taken as the issuer, because key store chains list the end-entity
				// certificate first.
				CRLManager crlManager = new CRLManager(chain != null && chain.length > 1 ? (X509Certificate) chain[1] : null);

				// Each isCertRevoked call downloads and checks the CRL again, so this branch
				// fetches it twice.
				if (crlManager.isCertRevoked(clientCert.getCertificate()).equals("REVOKED")) {
					showError("DSCA02 : CRL validation failed. The selected certificate is revoked by the CA.");
					return;
				}
				if(crlManager.isCertRevoked(clientCert.getCertificate()).equals("NETWORK ISSUE")){
					showError("DSCS09 : Unable to Check Certifcate Revocation, Kindly Contact System Administration ");
					return;
				}
			}




			if (clientCert == null) {
				showError("DSCA03 : The requested DSC is not found. Please check if a valid DSC token is inserted.");
				return;
			}

			if (!DSCUtil.isCerificateValid(clientCert)) {
				showError("DSCA04 : The certificate [" + serverCert.getSerialNumber()
						+ "] is no more valid. The certificate is either expired or revoked.");

				return;
			}

			/*
			 * Server want the login seed to be signed
			 */
			String seed = (String) dscResponse.getParameter("dsc:login-seed");
			try {
				// The signed seed is stored under the same key as the plain seed, replacing it in
				// the reused request.
				dscRequest.addParameter("dsc:login-seed", DSCUtil.signText(seed, clientCert));
			} catch (Exception e) {
				e.printStackTrace();

				JOptionPane.showMessageDialog(this, e.getMessage());

				onFailure(e.getMessage());

				throw new DSCException(e.getMessage());
			}

			// The certificates and the key store are released once signing is done, before the
			// verify round trip.
			clientCert = null;
			serverCert = null;

			DSCUtil.destroyKeyStore();

			// Same request, action switched to verify. The signed seed is still in its parameters.
			dscRequest.addParameter("authenticate:action", "verify");
			dscResponse = requestServer(dscRequest);

			if (!"success".equals(dscResponse.getParameter("status"))) {
				showError("DSCA06 : The login attempt failed.");

				return;
			}

			onSuccess();
		} else {
			showError("DSCA01 : No certficate found/registered for the user at the server side.");
		}
	}

	public void showError(String message) throws DSCException {
		// The progress bar is hidden before the error is shown; the super call always throws.
		hideProgressBar();
		super.showError(message);
	}

	/**
	 * Notifies the client window about the successful authentication
	 *
	 */
	private void onSuccess() {
		JSObject win = JSObject.getWindow(this);
		if (win == null) {
			return;
		}

		win.call("onSuccess", new String[] {});
	}

	public void passToWindow1(String arrayOfValues) {
		JSObject win = JSObject.getWindow(this);
		if (win != null) {
			win.call("uploadFinished_test", new Object[] { new String(arrayOfValues) });
		}
	}

	/**
	 * Notifies the parent window about the failure status with the error
	 * message obtained.
	 *
	 * @param msg
	 */
	private void onFailure(String msg) {
		JSObject win = JSObject.getWindow(this);
		if (win != null) {
			win.call("onFailure", new String[] { msg });
		}
	}

	public void destroy() {
		// The super call already dropped the key store. This also drops the certificates held by
		// this instance.
		super.destroy();

		clientCert = null;
		serverCert = null;
	}

	public void stop() {
		super.stop();

		clientCert = null;
		serverCert = null;
	}
}

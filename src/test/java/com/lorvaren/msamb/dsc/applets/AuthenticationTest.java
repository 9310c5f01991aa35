/*
 * Runs the Authentication applet end to end. login() starts the portal with one registered
 * certificate and captures standard output, where the page and the portal print their events. It
 * lets a Person answer the PIN and message dialogs, then opens the applet in the page. The tests
 * search that combined log for the lines the portal and page wrote.
 */
package com.lorvaren.msamb.dsc.applets;

import static org.junit.Assert.*;

import com.lorvaren.msamb.dsc.DSCException;
import com.lorvaren.msamb.dsc.Person;
import com.lorvaren.msamb.dsc.Token;
import com.lorvaren.msamb.dsc.servlet.DSCRequestResponse;
import com.lorvaren.msamb.dsc.util.DSCUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import stubs.Page;
import stubs.Portal;

/** The DSC login as the page, the portal and a person at the screen take part in it. */
public class AuthenticationTest {

	/** What the page, the portal and the message boxes got while the page ran the applet. */
	private static String login(String registered, String pin) throws Exception {
		Portal portal = Token.portal(registered);
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush keeps lines from the page and portal threads in the capture as they are
		// printed.
		System.setOut(new PrintStream(out, true));
		Person person = new Person(pin);
		Page page = new Page(Portal.PORT);
		try {
			page.open(new Authentication());
		} finally {
			// Output is restored last, so anything printed while closing the page or stopping the
			// portal is still captured.
			person.leave();
			page.close();
			portal.stop();
			System.setOut(console);
		}
		// Echoes the capture to the real console; the returned log appends the message-box texts
		// after "boxes:".
		console.print(out);
		return out + "boxes: " + person.messages;
	}

	@Test
	public void logsInWithTheRegisteredCertificate() throws Exception {
		String log = login("user", Token.pin());
		assertTrue(log.contains("portal: verified login"));
		// Splitting on the marker gives n+1 pieces for n matches, and the log ends with the boxes
		// list, so no trailing piece is dropped; this asserts onSuccess came exactly once.
		assertEquals(1, log.split("page: onSuccess").length - 1);
		assertFalse(log.contains("page: onFailure"));
	}

	@Test
	public void wrongPinFails() throws Exception {
		// SunPKCS11 keeps the login for the whole JVM, so without a logout an earlier test's
		// session would let the wrong PIN go unchecked.
		Token.logout();
		String log = login("user", "000000");
		assertTrue(log.contains("page: onFailure [DSCE01"));
		assertTrue(log.contains("boxes: [DSCE01"));
		assertFalse(log.contains("page: onSuccess"));
	}

	@Test
	public void registeredCertificateNotOnTheTokenFails() throws Exception {
		// The portal offers the CA certificate, which the token does not hold, so the applet fails
		// and never reports success.
		String log = login("ca", Token.pin());
		assertTrue(log.contains("page: onFailure [DSCE01"));
		assertFalse(log.contains("page: onSuccess"));
	}

	@Test
	public void revokedCertificateIsRefused() throws Exception {
		String log = login("revoked", Token.pin());
		// Revocation is reported through showError with a DSCA_WS code, and the portal never
		// reaches verification.
		assertTrue(log.contains("page: showError [DSCA_WS"));
		assertFalse(log.contains("portal: verified login"));
		assertFalse(log.contains("page: onSuccess"));
	}

	@Test
	public void responseHoldingOtherClassesIsRefused() throws Exception {
		// A response carrying a java.io.File must be rejected with DSCAA04 when readResponce
		// deserialises it.
		DSCRequestResponse response = new DSCRequestResponse("authenticate");
		response.addParameter("file", new File("answer.txt"));
		byte[] bytes = DSCUtil.toBytes(response);
		// The connection only hands back the serialized response, so readResponce runs without any
		// network; connect and disconnect do nothing.
		HttpURLConnection connection = new HttpURLConnection(new URL("http://127.0.0.1/")) {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(bytes);
			}

			public void connect() {
			}

			public void disconnect() {
			}

			public boolean usingProxy() {
				return false;
			}
		};
		assertTrue(assertThrows(DSCException.class, () -> new Authentication().readResponce(connection))
				.getMessage().contains("DSCAA04"));
	}
}

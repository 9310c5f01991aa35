/*
 * Base applet that exchanges one serialized request object for one serialized response with its
 * server. start builds the server address and session id into static fields that later calls read.
 * requestServer picks an HTTPS or HTTP connection, posts the request through writeRequest and
 * reads the reply through readResponce. Errors go through showError, which alerts the page via
 * JavaScript and throws DSCException; requestServer catches that and returns null. Both stop and
 * destroy clear the keystore.
 */
package com.lorvaren.msamb.dsc.applets;

import com.lorvaren.msamb.dsc.DSCException;
import com.lorvaren.msamb.dsc.servlet.DSCRequestResponse;
import com.lorvaren.msamb.dsc.util.Base64Utils;
import com.lorvaren.msamb.dsc.util.DSCUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class AbstractDSCApplet extends JApplet {

	private static final long serialVersionUID = 6290582611121944769L;

	/**
	 * Static, so shared by every instance of this class in the same class loader; start must run
	 * before requestServer, which reads SERVER_URL without a null check.
	 */
	private static String SERVER_URL;
	private static String JSESSIONID;

	/**
	 * Reads the server URL and the session id from the html page each time
	 * the applet is started.
	 */
	public void start() {

		SERVER_URL = getDocumentBase().toString().split("/welcome")[0]
				+ getParameter("clientURL");
		JSESSIONID = getParameter("jsessionid");
	}

	/**
	 * Clears the keystore.
	 */
	public void destroy() {
		try {
			// Runs again after stop has already cleared it, since the browser may call both.
			DSCUtil.destroyKeyStore();
		} catch (DSCException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the keystore.
	 */
	public void stop() {
		try {
			DSCUtil.destroyKeyStore();
		} catch (DSCException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the text does not match the pattern, so callers must check.
	 */
	public Date getDate(String strDate, String format) {

		try {
			SimpleDateFormat obFormat = new SimpleDateFormat(format);
			return obFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void hideProgressBar() {
		JSObject obWin = JSObject.getWindow(this);

		if (obWin != null) {
			obWin.call("hideProgress", null);
		}
	}

	public void showMessage(String message) {

		JSObject win = JSObject.getWindow(this);
		if (win != null) {
			// Uses the page's showError function too, but unlike showError below it does not
			// throw.
			win.call("showError", new String[] { message });
		}
	}

	public void showError(String message) throws DSCException {
		JSObject win = JSObject.getWindow(this);
		if (win != null) {
			win.call("showError", new String[] { message });
		}
		// Always throws, even when no browser window is found, so the caller's flow stops here.
		throw new DSCException("DSCE02 : " + message);
	}

	public HttpURLConnection getConnection(String url) throws DSCException {

		try {
			System.out.println("Try to connect [" + url + "]");

			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			// Sends the page's session id so the server can match this request to the browser
			// session.
			connection.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			System.out.println("Succeeded to connect [" + url + "]");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setDefaultUseCaches(false);
			connection.setUseCaches(false);
			return connection;
		} catch (MalformedURLException e) {
			// showError throws, so the method leaves by exception rather than reaching the null
			// return.
			showError("DSCAA01 : Invalid/Malformed url mentioned for the server.");
		} catch (IOException e) {
			showError("DSCAA02 : Error occured while not connect to the server.");
		}
		return null;
	}

	public HttpsURLConnection getConnectionssl(String url)
			throws DSCException {

		try {
			System.out.println("Try to connect [" + url + "]");

			HttpsURLConnection connection = (HttpsURLConnection) new URL(url)
					.openConnection();
			connection.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			System.out.println("Succeeded to connect [" + url + "]");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setDefaultUseCaches(false);
			connection.setUseCaches(false);
			return connection;
		} catch (MalformedURLException e) {
			showError("DSCAA01 : Invalid/Malformed url mentioned for the server.");
		} catch (IOException e) {
			showError("DSCAA02 : Error occured while not connect to the server.");
		}
		return null;
	}

	public void writeRequest(HttpURLConnection connection,
			DSCRequestResponse dscRequest) throws DSCException {

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(dscRequest);
			// Base64 first turns the binary serialized bytes into text for the form body.
			String encodedData=new String(Base64Utils.encode(byteArrayOutputStream.toByteArray()));
			// URL-encoding then escapes characters such as '+', '/' and '=' that form decoding
			// would otherwise change.
			encodedData=URLEncoder.encode(encodedData);
			OutputStreamWriter writer=new OutputStreamWriter(connection.getOutputStream());
			System.out.println("encodedData:::"+encodedData);
			writer.write("dscData="+encodedData);
			// Closing the writer flushes the body; the request is only complete once it has been
			// closed.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			showError("Error occured while sending the request to the server.");
		}
	}

	public DSCRequestResponse readResponce(HttpURLConnection connection)
			throws DSCException {
		ObjectInputStream ois=null;

		try {
			System.out.println("connection : "+ connection);
			// The constructor reads only the stream header, so the filter below can still be set
			// before the first readObject, which it must precede.
			ois=new ObjectInputStream(connection.getInputStream());
			// a response holds only this program's classes and the JDK's values, keys and certificates
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.lorvaren.msamb.dsc.**;java.lang.*;java.util.*;java.math.*;java.security.**;sun.security.**;!*"));
			System.out.println("Object Input Stream : "+ois);
			DSCRequestResponse dscResponse = (DSCRequestResponse) ois
					.readObject();
			ois.close();
			return dscResponse;
		}
		catch (IOException e) {
			showError("DSCAA04 : Error occured while reading the response from the server.");
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			showError("DSCAA05 : Invalid/no response is received from the server.");
		}
		return null;
	}

	public DSCRequestResponse requestServer(DSCRequestResponse dscRequest) {

		try {
			// Chooses the connection type by whether "https" appears anywhere in the address, not
			// only as its scheme.
			if(SERVER_URL.contains("https")){
				HttpsURLConnection connection = getConnectionssl(SERVER_URL);
				connection.setRequestMethod("POST");
				writeRequest(connection, dscRequest);
				return readResponce(connection);
			}
			else{
				HttpURLConnection connection = getConnection(SERVER_URL);
				connection.setRequestMethod("POST");
				writeRequest(connection, dscRequest);
				return readResponce(connection);
			}
		} catch (DSCException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Stand-in for the web portal's DSC endpoint and for the CA's CRL server.
 * A small HTTP server on this machine's loopback address (port PORTAL_PORT,
 * 8765 unless set) that answers the applet's posts the way the portal does:
 * "authenticate" with action "login" gives the registered certificate and a
 * fresh login seed kept for the session, "isRevoked" looks the certificate's
 * serial up in the CRL at its distribution point, and action "verify" checks
 * the signed seed against the session's seed and the registered public key.
 * Under /crl/ it serves the CA's CRL files.
 */
package stubs;

import com.lorvaren.msamb.dsc.CRLManager;
import com.lorvaren.msamb.dsc.DSCertificate;
import com.lorvaren.msamb.dsc.SignedContent;
import com.lorvaren.msamb.dsc.crl.CertRevokedConstants;
import com.lorvaren.msamb.dsc.servlet.DSCRequestResponse;
import com.lorvaren.msamb.dsc.util.Base64Utils;
import com.lorvaren.msamb.dsc.util.DSCUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Portal {

	public static final int PORT = Integer.parseInt(System.getenv().getOrDefault("PORTAL_PORT", "8765"));

	private final HttpServer server;
	private final X509Certificate registered;
	private final File crlDir;
	private final Map<String, String> seeds = new ConcurrentHashMap<String, String>();

	public Portal(int port, X509Certificate registered, File crlDir) throws IOException {
		this.registered = registered;
		this.crlDir = crlDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/portal/dscServlet", this::dsc);
		server.createContext("/crl/", this::crl);
		// "isRevoked" fetches the CRL from this same server
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void dsc(HttpExchange exchange) throws IOException {
		String session = exchange.getRequestHeaders().getFirst("Cookie");
		DSCRequestResponse response = new DSCRequestResponse();
		try {
			String form = new String(exchange.getRequestBody().readAllBytes());
			String data = URLDecoder.decode(form.substring(form.indexOf("dscData=") + 8), "UTF-8");
			DSCRequestResponse request = (DSCRequestResponse) DSCUtil.toObject(Base64Utils.decode(data.getBytes()));
			Object action = request.getParameter("authenticate:action");
			System.out.println("portal: " + session + " " + request.getRequest() + " " + action);
			response.setRequest(request.getRequest());
			if ("isRevoked".equals(request.getRequest())) {
				response.addParameter(DSCRequestResponse.CRL_WEBSERVICE_STATUS,
						revocation((DSCertificate) request.getParameter(DSCertificate.class.getName())));
			} else if ("login".equals(action)) {
				String seed = DSCUtil.getRandomSeed(32);
				seeds.put(session, seed);
				response.addParameter(DSCRequestResponse.STATUS, DSCRequestResponse.STATUS_SUCCESS);
				response.addParameter(DSCertificate.class.getName(), new DSCertificate(registered));
				response.addParameter("dsc:login-seed", seed);
			} else if ("verify".equals(action) && verify(seeds.remove(session),
					(SignedContent) request.getParameter("dsc:login-seed"))) {
				System.out.println("portal: verified login of " + session);
				response.addParameter(DSCRequestResponse.STATUS, DSCRequestResponse.STATUS_SUCCESS);
			} else {
				response.addParameter(DSCRequestResponse.STATUS, DSCRequestResponse.STATUS_FAILURE);
				response.addParameter(DSCRequestResponse.RESPONSE, "The login attempt failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.addParameter(DSCRequestResponse.STATUS, DSCRequestResponse.STATUS_FAILURE);
			response.addParameter(DSCRequestResponse.RESPONSE, String.valueOf(e));
		}
		send(exchange, DSCUtil.toBytes(response));
	}

	/** The signed seed is the session's seed, signed with the registered certificate's key. */
	private boolean verify(String seed, SignedContent content) throws Exception {
		byte[] publicKey = content.isEncode() ? Base64Utils.decode(content.getPublicKey()) : content.getPublicKey();
		return seed != null && Arrays.equals(publicKey, registered.getPublicKey().getEncoded())
				&& seed.equals(new String(DSCUtil.decryptSignedData(content)));
	}

	/** The CRL web service's answer for the certificate. */
	private String revocation(DSCertificate certificate) {
		if (certificate.getCdpPoint() == null) {
			return CertRevokedConstants.CDP_POINT_DOES_NOT_EXIT;
		}
		try (InputStream in = new CRLManager().connectSSL(certificate.getCdpPoint())) {
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
			return crl.getRevokedCertificate(certificate.getSerialNumber()) == null
					? CertRevokedConstants.NOT_REVOKED : CertRevokedConstants.REVOKED;
		} catch (Exception e) {
			e.printStackTrace();
			return CertRevokedConstants.CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION;
		}
	}

	private void crl(HttpExchange exchange) throws IOException {
		File file = new File(crlDir, new File(exchange.getRequestURI().getPath()).getName());
		if (file.isFile()) {
			send(exchange, Files.readAllBytes(file.toPath()));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static X509Certificate readCertificate(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/** Registers the certificate of the token's user, from the token stand-in's folder. */
	public static void main(String[] args) throws Exception {
		File token = new File(args.length > 0 ? args[0] : "../target/token");
		new Portal(PORT, readCertificate(new File(token, "user.pem")), new File(token, "crl"));
		System.out.println("portal: listening on port " + PORT);
	}
}

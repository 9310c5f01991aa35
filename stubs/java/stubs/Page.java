/*
 * Stand-in for the browser page that hosts the Authentication applet with the
 * Java plug-in: it gives the applet its AppletStub (the page's address and
 * the clientURL and jsessionid parameters), shows it in a frame and calls
 * init() and start(), as the plug-in does. The page's JavaScript window is
 * the netscape.javascript.JSObject stand-in.
 */
package stubs;

import com.lorvaren.msamb.dsc.applets.Authentication;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.swing.JFrame;

public class Page implements AppletStub {

	private final URL documentBase;
	private final String jsessionid = UUID.randomUUID().toString();
	private final JFrame frame = new JFrame("Portal login");
	private Applet applet;

	public Page(int port) throws MalformedURLException {
		documentBase = new URL("http://127.0.0.1:" + port + "/portal/welcome.jsp");
	}

	/** Loads the applet into the page and starts it, as the plug-in does. */
	public void open(Applet applet) {
		this.applet = applet;
		applet.setStub(this);
		frame.add(applet);
		frame.setSize(400, 200);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/** Leaves the page. */
	public void close() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	/**
	 * Always true, unlike the plug-in's stub, which is active only between start() and stop().
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return documentBase;
	}

	public String getParameter(String name) {
		return "clientURL".equals(name) ? "/dscServlet" : "jsessionid".equals(name) ? jsessionid : null;
	}

	/**
	 * Null here, where the plug-in gives an AppletContext.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public static void main(String[] args) throws Exception {
		Page page = new Page(Portal.PORT);
		page.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		page.open(new Authentication());
	}
}

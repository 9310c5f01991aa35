/*
 * Stand-in for the browser's Java plug-in: the JavaScript window of the page
 * that hosts the applet. Each call the applet makes on the page's window is
 * printed, as the page's function would receive it.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	/**
	 * Always null here, unlike the plug-in's, which returns the function's result.
	 */
	public Object call(String methodName, Object[] args) {
		System.out.println("page: " + methodName + " " + Arrays.toString(args));
		return null;
	}
}

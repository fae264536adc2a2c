/* Stand-in for the web page's JavaScript window, which the browser's Java plug-in handed to an
 * applet (the plug-in is gone): each call it gets is printed on stdout, e.g. "JS codeRead(ABC123)". */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;
import java.util.stream.Collectors;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String methodName, Object... args) {
		String argList = args == null ? "" : Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
		System.out.println("JS " + methodName + "(" + argList + ")");
		// This always returns null, where the plug-in returns the JavaScript function's result.
		return null;
	}
}

/* Stand-in for the browser page with the Java plug-in that hosts the applet BarcodeManager (no such
 * browser is to be had): it takes the applet's <param> values as name=value arguments, starts the applet
 * as a browser does, prints what the page's aggiornaStatoBcReader would show and, once the applet is
 * disconnected, stops and destroys it. The page's window is stubs/netscape/javascript/JSObject. */
package browser;

import it.calvobex.barcode.applet.BarcodeManager;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletPage implements AppletStub {

	private final Map<String, String> parameters = new HashMap<>();

	public static void main(String[] args) throws InterruptedException {
		BarcodeManager applet = load(args);
		System.out.println("page | isConfigMode=" + applet.isConfigMode()
			+ " isConnectedToReader=" + applet.isConnectedToReader()
			+ " getConnectedPortName=" + applet.getConnectedPortName()
			+ " getLastException=" + applet.getLastException());
		while ( applet.isConnectedToReader() )
			Thread.sleep(200);
		applet.stop();
		applet.destroy();
	}

	/** Creates the applet with these name=value parameters and starts it, as the browser does. */
	public static BarcodeManager load(String... parameters) {
		AppletPage page = new AppletPage();
		for ( String parameter : parameters ) {
			String[] nameValue = parameter.split("=", 2);
			page.parameters.put(nameValue[0], nameValue[1]);
		}
		BarcodeManager applet = new BarcodeManager();
		applet.setStub(page);
		applet.init();
		applet.start();
		return applet;
	}

	@Override public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override public boolean isActive() {
		return true;
	}

	@Override public URL getDocumentBase() {
		return null;
	}

	@Override public URL getCodeBase() {
		return null;
	}

	/**
	 * This gives null, unlike a browser, so an applet calling showStatus or getAudioClip would
	 * throw NullPointerException.
	 */
	@Override public AppletContext getAppletContext() {
		return null;
	}

	@Override public void appletResize(int width, int height) {
	}
}

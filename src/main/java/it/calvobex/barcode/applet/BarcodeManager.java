/*
 * Applet that connects a serial barcode reader to the JavaScript of the hosting page. On init it
 * reads the configMode and autoConnect parameters. Config mode asks for a port name and saves it.
 * Auto connect opens the reader and then notifies the page. Each barcode the reader thread
 * delivers is passed to the page's codeRead function. The port name is kept in a properties file.
 * A counter of stopped readers lets readerTerminated tell an expected end of reading from an
 * unexpected one.
 */
package it.calvobex.barcode.applet;

import it.calvobex.barcode.logger.BarcodeLogger;
import it.calvobex.barcode.reader.WsBarcodeReader;
import it.calvobex.barcode.reader.WsBcrListener;
import it.calvobex.barcode.reader.WsBcrUtilities;
import it.calvobex.barcode.reader.exceptions.WsBcrException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class BarcodeManager extends JApplet implements WsBcrListener {
	
	private static final long serialVersionUID = 6102522568947289004L;

	private static final BarcodeLogger LOGGER = BarcodeLogger.getInstance(BarcodeManager.class);

	private static final File CONFIG_FILE = new File("c:\\Barcode.properties");
	
	private static final String PORT_NAME = "portName";
	private static final String CONFIG_MODE = "configMode";
	private static final String AUTO_CONNECT = "autoConnect";
	
	@Override public void init() {
		super.init();
		initApplet();
	}
	
	private JSObject window;
	private boolean configMode;
	private boolean autoConnect;
	private WsBarcodeReader bcReader;
	
	private Throwable lastException;
	
	private static final String DEFAULT_READER_PORT_NAME = "COM2";
	
	private void initApplet() {
		final String methodName = "initApplet()";
		
		window = JSObject.getWindow(this);
		
		configMode  = Boolean.valueOf(this.getParameter(CONFIG_MODE));
		// Config mode wins: with configMode "true", auto connect stays off whatever autoConnect
		// says. Boolean.valueOf yields true only for "true" in any letter case, so a missing
		// parameter reads as false.
		autoConnect = !configMode && Boolean.valueOf(this.getParameter(AUTO_CONNECT));
		
		if ( configMode ) {
			LOGGER.logOut(methodName, "config mode.");
			setPortName();
		}
		
		if ( autoConnect ) {
			LOGGER.logOut(methodName, "autoConnect requested.");
			connectToReader();
			
			// The page is notified even if connecting failed, so it can query isConnectedToReader
			// and getLastException. A JavaScript failure is only logged, so init still completes.
			try {
				window.call("aggiornaStatoBcReader", null);
			} catch ( Throwable t ) {
				LOGGER.logErr(methodName, "Errore in invocazione JS", t);
			}
			
		}
		
		LOGGER.logOut(methodName, "fatto.");
	}
	
	public boolean isConfigMode() {
		return configMode;
	}
	
	/**
	 * Any current reader is dropped first, which also clears lastException. On failure the error
	 * is stored in lastException and bcReader stays null, so nothing is thrown to the caller.
	 */
	public void connectToReader() {
		disconnectFromReader();
		try {
			// The returned reader is already running on its own thread, so codeRead may be called
			// before this assignment completes.
			bcReader = WsBarcodeReader.getInstance(getPortName(), this, "AOL Adeguata verifica");
		} catch ( WsBcrException wsbe ) {
			lastException = wsbe;
		} catch ( Throwable t ) {
			lastException = t;
		}
	}
	
	// Readers asked to stop whose readerTerminated() is still to come
	private int stoppedReaders;
	
	/**
	 * Asks the reader thread to stop but does not wait for it. That thread calls readerTerminated
	 * later, so the counter records one more termination to ignore. Clearing bcReader makes the
	 * manager report disconnected at once.
	 */
	public synchronized void disconnectFromReader() {
		
		lastException = null;
		
		if ( bcReader != null ) {
			bcReader.stopReadingPls();
			bcReader = null;
			stoppedReaders++;
		}
		
	}
	
	public boolean isConnectedToReader() {
		return bcReader != null;
	}
	
	public Throwable getLastException() {
		return lastException;
	}
	
	public String getConnectedPortName() {
		return isConnectedToReader() ? bcReader.getConnectedPortName() : null;
	}
	
	@Override public void codeRead(String barcode) {
		
		try {
			window.call("codeRead", barcode);
		} catch (Throwable t) {
			LOGGER.logErr("codeRead()", "Errore in invocazione JS per bc <" + barcode + ">", t);
		}
	
	}
	
	/**
	 * Runs on a reader thread when its loop ends. If a stop was requested, the notice is used up:
	 * a counter of 1 becomes 0, and the current reader, possibly a newer one, is kept. Otherwise
	 * the current reader ended by itself (stop code, end of stream or error) and is dropped.
	 * bcReader is nulled first, so disconnectFromReader neither stops that reader again nor counts
	 * it.
	 */
	@Override public synchronized void readerTerminated() {
		if ( stoppedReaders > 0 )
			stoppedReaders--;
		else {
			bcReader = null;
			disconnectFromReader();
		}
	}
	
	@Override public void destroy() {
		disconnectFromReader();
		super.destroy();
	}
	
	@Override protected void finalize() throws Throwable {
		disconnectFromReader();
		super.finalize();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private static final String getPortName() {
		
		final String methodName = "getPortName()";
		
		// A missing file, a missing portName key or any read error all give the default, so
		// callers always get a port name.
		try {
			
			Properties pp = new Properties();
			FileReader fr = new FileReader(CONFIG_FILE);
			try {
				pp.load(fr);
			} finally {
				try {
					fr.close();
				} catch ( Throwable t ) {
					LOGGER.logErr(methodName, "Error on closing fileReader: " + t, t);
				}
			}
			
			return pp.getProperty(PORT_NAME, DEFAULT_READER_PORT_NAME);
			
		} catch ( FileNotFoundException fnfe ) {
			LOGGER.logErr(methodName, "File di configurazione mancante: " + CONFIG_FILE.getAbsolutePath());
			return DEFAULT_READER_PORT_NAME;
		} catch ( Throwable t ) {
			LOGGER.logErr(methodName, "Errore nel reperimento del nome porta. Adottato <" + DEFAULT_READER_PORT_NAME + ">", t);
			return DEFAULT_READER_PORT_NAME;
		}
		
	}
	
	/**
	 * The dialog is pre-filled with the saved or default port. Cancelling returns null and leaves
	 * the file untouched, and a save failure is only logged.
	 */
	public static void setPortName() {
		String portName = WsBcrUtilities.askPortName(getPortName());
		if ( portName != null ) {
			try {
				savePortName(portName);
			} catch ( Throwable t ) {
				LOGGER.logErr("setPortName()", "Error on saving port name: " + t);
			}
		}
	}
	
	private static void savePortName(String portName) throws IOException {
		
		final String methodName = "savePortName()";
		
		if ( ! CONFIG_FILE.exists() ) {
			CONFIG_FILE.createNewFile();
			LOGGER.logOut(methodName, "Creato file di configurazione: " + CONFIG_FILE.getAbsolutePath());
		}
		
		// A fresh Properties holds only portName, and FileWriter truncates the file, so any other
		// keys in it are not kept.
		Properties pp = new Properties();
		pp.setProperty(PORT_NAME, portName);
		FileWriter fw = new FileWriter(CONFIG_FILE);
		try {
			pp.store(fw, "Barcode Manager");
		} finally {
			try {
				fw.close();
			} catch (Throwable t) {
				LOGGER.logErr(methodName, "Error on closing fileWriter: " + t, t);
			}
		}
		
		LOGGER.logOut(methodName, "Aggiornato file di configurazione: " + CONFIG_FILE.getAbsolutePath());
		
	}
	
}

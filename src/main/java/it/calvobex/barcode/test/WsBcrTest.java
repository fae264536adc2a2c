/*
 * Test program: main asks for a port name, builds a reader on that port with this object as its
 * listener, then starts the object as a thread. Each code read arrives through codeRead and is
 * only logged, and readerTerminated shuts the whole JVM down.
 */
package it.calvobex.barcode.test;

import it.calvobex.barcode.logger.BarcodeLogger;
import it.calvobex.barcode.reader.WsBarcodeReader;
import it.calvobex.barcode.reader.WsBcrListener;
import it.calvobex.barcode.reader.WsBcrUtilities;
import it.calvobex.barcode.reader.exceptions.WsBcrException;

/**
 * Applicazione d java di test
 * per l'affidabilità della libreria ws-bcr.
 * 
 */
public class WsBcrTest 
	extends Thread
	implements WsBcrListener
{
	private static final BarcodeLogger LOGGER = BarcodeLogger.getInstance ( WsBcrTest.class );
	
	private final String portName;
	private final WsBarcodeReader bcReader;
	
	public static void main(String[] args) 
	{
		String methodName = "main()";
		String portName = WsBcrUtilities.askPortName (null);
		// A null port name means no name was obtained, so the program just returns without
		// creating a reader.
		if (portName != null)
		{
			LOGGER.logOut (methodName,"Nome porta (digitato) da usare<"+portName+">");
			try
			{
				new WsBcrTest(portName).start();
			} 
			catch (final Throwable t)
			{
				LOGGER.logErr (methodName, "Rilevato errore; termine applicazione: "+t, t);
			}
		}
	}	
	
	
	private WsBcrTest(final String portName) 
		throws WsBcrException 
	{
		this.portName = portName;
		this.bcReader = WsBarcodeReader.getInstance (portName, this, WsBcrTest.class.getSimpleName());
	}
	
	/* call-back */
	public void codeRead(String barcode) 
	{
		String methodName = "codeRead()";
		LOGGER.logOut (methodName, "Ricevuto BC letto <"+barcode+">");
	}
	
	/* call-back */
	public void readerTerminated() 
	{
		String methodName = "readerTerminated()";
		LOGGER.logOut (methodName, "Fine applicazine. Il lettore ha terminato l'esecuzione.");
		// Exits with status 0, ending the JVM.
		System.exit (0);
	}
	
	
}

// end of WsBcrTest.java
/* ------------------------------------------------------------------ */

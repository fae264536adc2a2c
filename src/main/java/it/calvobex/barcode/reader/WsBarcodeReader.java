/*
 * Factory for barcode readers bound to a communication port. getInstance looks up the port
 * identifier by name. For a serial port it builds a serial reader and starts it on its own thread,
 * returning while reading goes on in the background. Any other port type is logged and rejected.
 * Callers stop a reader with stopReadingPls and learn of its end through the listener.
 */
package it.calvobex.barcode.reader;

import it.calvobex.barcode.logger.BarcodeLogger;
import it.calvobex.barcode.reader.exceptions.WsBcrException;
import it.calvobex.barcode.reader.exceptions.WsCPINotFoundException;
import it.calvobex.barcode.reader.exceptions.WsUnsupportedPortException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;

/**
 * Lettore barcode collegato a una porta di comunicazione.
 * 
 */
public abstract class WsBarcodeReader {
	
	private static final BarcodeLogger LOGGER = BarcodeLogger.getInstance(WsBarcodeReader.class);
	
	private static final String MY_NAME_AS_APP = WsBarcodeReader.class.getSimpleName();
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static WsBarcodeReader getInstance(String portName, WsBcrListener listener)
	throws WsBcrException {
		// The class's simple name becomes the owner name the port is opened under.
		return getInstance(portName, listener, MY_NAME_AS_APP);
	}
	
	public static WsBarcodeReader getInstance(String portName, WsBcrListener listener, String appName)
	throws WsBcrException {
		final String methodName = "getInstance()";
		
		CommPortIdentifier cpi = getCpi(portName);
		
		switch ( cpi.getPortType() ) {
		case CommPortIdentifier.PORT_SERIAL:
			final WsBarcodeReaderImpl<SerialPort> reader = new WsBarcodeReaderImplSer(cpi, listener, appName);
			// The thread is started before the reader is returned, so listener callbacks can
			// arrive before the caller has stored the reference.
			new Thread(reader).start();
			return reader;
			
		case CommPortIdentifier.PORT_PARALLEL:
		// Parallel ports fall through to the default case, because only serial reading is
		// implemented.
		default:
			final WsUnsupportedPortException e = new WsUnsupportedPortException(cpi.getPortType());
			LOGGER.logErr(methodName, e);
			throw e;
		}
	}
	
	public abstract String getConnectedPortName();
	
	public abstract void stopReadingPls();
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private static CommPortIdentifier getCpi(String portName)
	throws WsCPINotFoundException {
		
		final String methodName = "getCpi()";
		
		LOGGER.logOut(methodName, "Reperimento identificatore porta <" + portName + ">...");
		final CommPortIdentifier cpi;
		try {
			// An unknown name is wrapped in WsCPINotFoundException, which keeps the library
			// exception as its cause.
			cpi = CommPortIdentifier.getPortIdentifier(portName);
		} catch ( NoSuchPortException nspe ) {
			final WsCPINotFoundException e = new WsCPINotFoundException(portName, nspe);
			LOGGER.logErr(methodName, "Reperimento identificatore porta <" + portName + ">... KO: " + e);
			throw e;
		}
		LOGGER.logOut(methodName, "Reperimento identificatore porta <" + portName + ">... OK");
		
		return cpi;
	}
}

/*
 * Serial variant of the port reader. It subscribes to the port's serial events only to log them.
 * It unsubscribes before the shared close logic releases the port.
 */
package it.calvobex.barcode.reader;

import it.calvobex.barcode.logger.BarcodeLogger;
import it.calvobex.barcode.reader.exceptions.WsPortInUseException;

import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

class WsBarcodeReaderImplSer
extends
	WsBarcodeReaderImpl<SerialPort>
implements
	SerialPortEventListener {
	
	private static final BarcodeLogger LOGGER = BarcodeLogger.getInstance(WsBarcodeReaderImplSer.class);
	
	/**
	 * Used as the method name in the constructor's log lines.
	 */
	private static final String methodName = WsBarcodeReaderImplSer.class.getSimpleName() + "()";
	
	WsBarcodeReaderImplSer(CommPortIdentifier cpi, WsBcrListener listener, String appName)
	throws WsPortInUseException {
		super(cpi, listener, appName);
		try {
			// The port is already open here, because super() opened it. If a listener is already
			// registered, this one is skipped and reading still works through the input stream.
			cp.addEventListener(this);
		} catch ( TooManyListenersException tmle ) {
			LOGGER.logOut(methodName, "Troppi listeners... va beh. " + tmle);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override protected void closePort() {
		// Must come before super.closePort(), which sets cp to null.
		cp.removeEventListener();
		super.closePort();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final StringBuffer sb = new StringBuffer();

	@Override public void serialEvent(SerialPortEvent event) {
		// One buffer is reused for every event, so it is cleared before each message is built.
		sb.setLength(0);
		sb
			.append("Rilevato evento sulla porta")
			.append(": tipo<" + event.getEventType() + ">")
			.append("; valore prima<" + event.getOldValue() + ">")
			.append("; v. dopo<" + event.getNewValue() + ">")
		;
		LOGGER.logOut("serialEvent()", sb);
	}
}

/*
 * Reads barcodes as text lines from an open communication port, on its own thread. The constructor
 * opens the port and sets a receive timeout. run reads lines, skips empty ones and passes each
 * code to the listener. It stops at end of stream, on a stop request or when the stop code is
 * read. However the loop ends, the listener is told and the reader and port are closed. Port
 * ownership is also watched, so another application can take the port once a stop has been
 * requested.
 */
package it.calvobex.barcode.reader;

import it.calvobex.barcode.logger.BarcodeLogger;
import it.calvobex.barcode.reader.exceptions.WsPortInUseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

abstract class WsBarcodeReaderImpl<PT extends CommPort>
extends
	WsBarcodeReader
implements
	Runnable ,
	CommPortOwnershipListener {
	
	private static final BarcodeLogger LOGGER = BarcodeLogger.getInstance(WsBarcodeReaderImpl.class);
	
	/**
	 * Upper bound on how long a read waits with no data, so the loop gets control back even when
	 * nothing is scanned.
	 */
	private static final int RECEIVE_TIMEOUT_ms = 5000;
	/**
	 * How long open waits for another owner to release the port.
	 */
	private static final int OPENPORT_WAITTIME_ms = 7000;
	
	private final CommPortIdentifier cpi;
	protected PT cp;
	private final WsBcrListener listener;
	
	protected WsBarcodeReaderImpl(CommPortIdentifier cpi, WsBcrListener listener, String appName)
	throws WsPortInUseException {
		super();
		
		this.cpi = cpi;
		// Registered before the open, so ownership events raised by the open itself are reported
		// too.
		cpi.addPortOwnershipListener(this);
		this.cp = getPort(appName);
		this.listener = listener;
		try {
			// Without a timeout, reads block until data arrives, and a stop request is only seen
			// after the next scan. That case is just logged.
			cp.enableReceiveTimeout(RECEIVE_TIMEOUT_ms);
		} catch (UnsupportedCommOperationException e) {
			// Questo non è un gran problema
			LOGGER.logOut("WsBarcodeReaderImpl()", " .enableReceiveTimeout(): " + e);
		}
	}

	private PT getPort(String appName)
	throws WsPortInUseException {
		
		final String methodName = "getPort()";
		
		LOGGER.logOut(methodName, "Acquisizione porta <" + cpi.getName() + ">... ");
		
		// An existing owner is only logged. The open can still succeed if that owner gives the
		// port up within the wait time.
		if ( cpi.isCurrentlyOwned() )
			LOGGER.logOut(methodName,
				"... La porta \ufffd\ufffd gi\ufffd\ufffd in uso da <"
				+
				cpi.getCurrentOwner()
				+
				">. Tento comunque l'acquisizione...");
		
		PT port;
		try {
			// Unchecked cast: the subclass's type argument must match what open returns, e.g.
			// SerialPort for a serial identifier.
			port = (PT) cpi.open(appName, OPENPORT_WAITTIME_ms);
		} catch ( RuntimeException rte ) {
			// A busy port can surface as a runtime exception. Only those whose text contains
			// UNAVAILABLE become WsPortInUseException; the rest propagate unchanged.
			if ( rte.toString().contains(UNAVAILABLE) ) {
				WsPortInUseException e = new WsPortInUseException(cpi);
				LOGGER.logErr(methodName, "Acquisizione porta <" + cpi.getName() + ">... KO: " + rte);
				throw e;
			} else
				throw rte;
		} catch ( PortInUseException piue ) {
			WsPortInUseException e = new WsPortInUseException(cpi);
			LOGGER.logErr(methodName, "Acquisizione porta <" + cpi.getName() + ">... KO: " + e);
			throw e;
		}
		LOGGER.logOut(methodName, "Acquisizione porta <" + cpi.getName() + ">... OK.");
		
		return port;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean stopRequested = false;
	
	/**
	 * Scanning this text, in any letter case, ends reading, and the text is not passed to the
	 * listener.
	 */
	private static final String STOP_CODE = "STOP READING";
	/**
	 * Message of the IOException a reader throws when the underlying read returns no bytes, as
	 * after a receive timeout with no data.
	 */
	private static final String ZERO_BYTES = "Underlying input stream returned zero bytes";
	
	@Override public String getConnectedPortName() {
		return cp.getName();
	}
	
	/**
	 * Only sets a flag. run sees it after its current readLine returns, so stopping can take up to
	 * one receive timeout.
	 */
	@Override public void stopReadingPls() {
		stopRequested = true;
		LOGGER.logOut("stopReadingPls()", "Ricevuta richiesta arresto...");
	}
	
	@Override public void run() {
		
		final String methodName = "run()";
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(cp.getInputStream()));
			
			String code = null;
			// A line is read before the stop flag is checked, so a line read after a stop request
			// is dropped without reaching the listener.
			while (
				(code = readLine(br)) != null
				&&
				! stopRequested
				&&
				! STOP_CODE.equalsIgnoreCase(code)
			) {
				
				// Le righe vuote vengono ignorate
				if ( code.equals("") )
					continue;
				
				LOGGER.logOut(methodName, "Letto codice <" + code + ">");
				
				try {
					// A listener failure is only logged, so one bad code does not end reading.
					listener.codeRead(code);
				} catch ( Throwable t ) {
					LOGGER.logErr(methodName, t);
				}
			}
			
			// The stop request is checked first, so if both causes apply the end is reported as an
			// external request.
			if ( stopRequested )
				LOGGER.logOut(methodName, "Fine lettura per richiesta esterna.");
			else if ( STOP_CODE.equalsIgnoreCase(code) )
				LOGGER.logOut(methodName, "Fine lettura per lettura codice di arresto. (" + code + ")");
			else
				LOGGER.logOut(methodName, "Fine lettura per motivo non previsto.");
			
		} catch ( Throwable t ) {
			LOGGER.logErr(methodName, ": " + t);
			
		} finally {
			
			try {
				// The listener is told first, and its errors are caught so they cannot keep the
				// reader and port from being closed.
				listener.readerTerminated();
			} catch ( Throwable t ) {
				LOGGER.logOut(methodName, t);
			}
			
			if ( br != null )
				try {
					br.close();
				} catch ( IOException ioe ) {
					
				}
			
			// cp is already null when ownershipChange has released the port.
			if ( cp != null )
				closePort();
		}
	}
	
	/**
	 * Returns null at end of stream, which ends the loop in run.
	 */
	private static String readLine(BufferedReader br)
	throws IOException {
		try {
			return br.readLine();
		} catch ( IOException ioe ) {
			// Una lettura a zero byte viene trattata come riga vuota
			if ( ioe.toString().contains(ZERO_BYTES) )
				return "";
			else
				throw ioe;
		}
	}
	
	private static final String UNAVAILABLE = "Resource temporarily unavailable";
	
	@Override public void ownershipChange(int event) {
		
		final String methodName = "ownershipChange()";
		
		switch ( event ) {
		case CommPortOwnershipListener.PORT_OWNED:
			LOGGER.logOut(methodName, "... porta acquisita.");
			break;
			
		case CommPortOwnershipListener.PORT_UNOWNED:
			LOGGER.logOut(methodName, "... porta rilasciata.");
			break;
			
		case CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED:
			// Another application asked for the port. It is given up only when this reader is
			// already stopping; otherwise the request is ignored.
			if ( stopRequested ) {
				LOGGER.logOut(methodName, "La porta \ufffd\ufffd stata chiesta da un'altra applicazione ed \ufffd\ufffd gi\ufffd\ufffd stato chiesto l'arresto di questa. Rilascio la porta.");
				closePort();
				
			} else
				LOGGER.logOut(methodName, "La porta \ufffd\ufffd stata chiesta da un'altra applicazione. Richiesta ignorata perch\ufffd\ufffd la sto usando.");
			break;
			
		default:
			LOGGER.logOut(methodName, "... evento rilevato ma sconosciuto <" + event + ">");
		}
		
	}

	/**
	 * Expects an open port. Nulling cp marks the port as released for run and finalize, and the
	 * ownership listener is removed last.
	 */
	protected void closePort() {
		cp.close();
		LOGGER.logOut("closePort()", "port closed.");
		cp = null;
		cpi.removePortOwnershipListener(this);
	}

	/**
	 * Tento comunque di rilasciare la porta.
	 */
	@Override protected void finalize() throws Throwable {
		// Last attempt to release a port that run never closed. Errors are logged, not thrown.
		if ( cp != null ) {
			LOGGER.logOut("finalize()", "La porta non \ufffd\ufffd stata chiusa. La chiudo ora...");
			try {
				closePort();
			} catch ( Throwable t ) {
				LOGGER.logErr("finalize()", t);
			}
		}
	}
}

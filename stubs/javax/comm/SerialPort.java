/* Replacement for javax.comm (Java Communications API), which no registry serves:
 * only the members this project calls; the serial I/O goes to jSerialComm. */
package javax.comm;

import java.util.TooManyListenersException;

public class SerialPort extends CommPort {

	private SerialPortEventListener listener;

	SerialPort(CommPortIdentifier cpi, com.fazecast.jSerialComm.SerialPort device) {
		super(cpi, device);
	}

	public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
		if (this.listener != null)
			throw new TooManyListenersException();
		// The listener is stored but never called, because this stub sends no serial event.
		this.listener = listener;
	}

	public void removeEventListener() {
		listener = null;
	}
}

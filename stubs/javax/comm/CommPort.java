/* Replacement for javax.comm (Java Communications API), which no registry serves:
 * only the members this project calls; the serial I/O goes to jSerialComm. */
package javax.comm;

import java.io.InputStream;

public abstract class CommPort {

	private final CommPortIdentifier cpi;
	private final com.fazecast.jSerialComm.SerialPort device;

	CommPort(CommPortIdentifier cpi, com.fazecast.jSerialComm.SerialPort device) {
		this.cpi = cpi;
		this.device = device;
	}

	public String getName() {
		return cpi.getName();
	}

	/** With the receive timeout on, a read that gets no byte in time returns 0. */
	public InputStream getInputStream() {
		return device.getInputStreamWithSuppressedTimeoutExceptions();
	}

	public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
		if (!device.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0))
			throw new UnsupportedCommOperationException();
	}

	public void close() {
		device.closePort();
		cpi.closed(this);
	}
}

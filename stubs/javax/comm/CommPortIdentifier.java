/* Replacement for javax.comm (Java Communications API), which no registry serves:
 * only the members this project calls; the serial I/O goes to jSerialComm. */
package javax.comm;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/** One identifier a port name: ownership among the applications of this JVM is kept on it. */
public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private static final Map<String, CommPortIdentifier> IDENTIFIERS = new HashMap<>();
	private static final String OTHER_PROGRAM = "another program";

	private final String name;
	private final int portType;
	private final List<CommPortOwnershipListener> listeners = new CopyOnWriteArrayList<>();
	private CommPort port;
	private String owner;

	private CommPortIdentifier(String name, int portType) {
		this.name = name;
		this.portType = portType;
	}

	/** name: a device of /dev (ttyUSB0) or the path of one. */
	public static synchronized CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		CommPortIdentifier cpi = IDENTIFIERS.get(name);
		if (cpi == null) {
			File device = new File(name).isAbsolute() ? new File(name) : new File("/dev", name);
			if (isParallel(device.getName()) && device.exists())
				cpi = new CommPortIdentifier(name, PORT_PARALLEL);
			else
				try {
					com.fazecast.jSerialComm.SerialPort.getCommPort(name);
					cpi = new CommPortIdentifier(name, PORT_SERIAL);
				} catch (SerialPortInvalidPortException e) {
					throw new NoSuchPortException();
				}
			IDENTIFIERS.put(name, cpi);
		}
		return cpi;
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		List<String> names = new ArrayList<>();
		for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			names.add(p.getSystemPortName());
		String[] parallel = new File("/dev").list((dir, n) -> isParallel(n));
		if (parallel != null)
			names.addAll(Arrays.asList(parallel));
		Vector<CommPortIdentifier> cpis = new Vector<>();
		for (String n : names)
			try {
				cpis.add(getPortIdentifier(n));
			} catch (NoSuchPortException e) {
				// gone since it was listed
			}
		return cpis.elements();
	}

	private static boolean isParallel(String fileName) {
		return fileName.matches("(lp|parport)\\d+");
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return portType;
	}

	public synchronized boolean isCurrentlyOwned() {
		return owner != null;
	}

	public synchronized String getCurrentOwner() {
		return owner;
	}

	public void addPortOwnershipListener(CommPortOwnershipListener listener) {
		listeners.add(listener);
	}

	public void removePortOwnershipListener(CommPortOwnershipListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A port open in this JVM is first asked of its owner's listeners, then waited for up to waitMs;
	 * a device that won't open (another program holds it) is in use by OTHER_PROGRAM.
	 */
	public synchronized CommPort open(String appName, int waitMs) throws PortInUseException {
		if (port != null) {
			fire(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
			long end = System.currentTimeMillis() + waitMs;
			for (long left = waitMs; port != null && left > 0; left = end - System.currentTimeMillis())
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			if (port != null)
				throw new PortInUseException();
		}
		com.fazecast.jSerialComm.SerialPort device = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		if (!device.openPort()) {
			owner = OTHER_PROGRAM + " (errno " + device.getLastErrorCode() + ")";
			throw new PortInUseException();
		}
		owner = appName;
		// This is always a SerialPort, even for a PORT_PARALLEL identifier, where javax.comm gives
		// a ParallelPort.
		port = new SerialPort(this, device);
		fire(CommPortOwnershipListener.PORT_OWNED);
		return port;
	}

	synchronized void closed(CommPort closing) {
		if (port != closing)
			return;
		port = null;
		owner = null;
		fire(CommPortOwnershipListener.PORT_UNOWNED);
		notifyAll();
	}

	private void fire(int type) {
		for (CommPortOwnershipListener listener : listeners)
			listener.ownershipChange(type);
	}
}

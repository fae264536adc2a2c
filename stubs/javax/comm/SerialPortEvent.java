/* Replacement for javax.comm (Java Communications API), which no registry serves:
 * only the members this project calls; the serial I/O goes to jSerialComm. */
package javax.comm;

/** The replacement sends no serial event (javax.comm sends them only after a notifyOn... call). */
public abstract class SerialPortEvent {
	public abstract int getEventType();
	public abstract boolean getOldValue();
	public abstract boolean getNewValue();
}

/* Replacement for javax.comm (Java Communications API), which no registry serves:
 * only the members this project calls; the serial I/O goes to jSerialComm. */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialEvent(SerialPortEvent event);
}

/* Replacement for javax.comm (Java Communications API), which no registry serves:
 * only the members this project calls; the serial I/O goes to jSerialComm. */
package javax.comm;

import java.util.EventListener;

public interface CommPortOwnershipListener extends EventListener {
	int PORT_OWNED = 1;
	int PORT_UNOWNED = 2;
	int PORT_OWNERSHIP_REQUESTED = 3;

	void ownershipChange(int type);
}

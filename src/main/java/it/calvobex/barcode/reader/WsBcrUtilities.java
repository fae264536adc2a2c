/*
 * Helpers for choosing a reader port. They give readable labels for port types, list the serial
 * ports the comm library reports, and show a dialog asking the user for a port name. askPortName
 * pre-fills the dialog with a suggestion and offers the listed ports as choices when there are
 * any.
 */
package it.calvobex.barcode.reader;

import it.calvobex.barcode.logger.BarcodeLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.swing.JOptionPane;

public abstract class WsBcrUtilities {
	
	private static final BarcodeLogger LOGGER = BarcodeLogger.getInstance(WsBcrUtilities.class);

	private static final String SERIAL = "seriale";
	private static final String PARALLEL = "parallela";
	
	public static String getPortTypeName(CommPortIdentifier cpi) {
		return getPortTypeName(cpi.getPortType());
	}
	
	public static String getPortTypeName(int portType) {
		switch ( portType ) {
		case CommPortIdentifier.PORT_SERIAL:
			return SERIAL;
		case CommPortIdentifier.PORT_PARALLEL:
			return PARALLEL;
		default:
			// Unknown types show their number, e.g. type 5 gives "?5?".
			return "?" + portType + "?";
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final String[] getPortsNames() {
		
		final String methodName = "getPortsNames()";
		
		final List<String> portsNames = new ArrayList<String>();
		
		try {
			
			LOGGER.logOut(methodName, "... getting ports names...");
			
			final Enumeration<CommPortIdentifier> cpii = CommPortIdentifier.getPortIdentifiers();
			
			LOGGER.logOut(methodName, "... getting ports names... OK" + (! cpii.hasMoreElements() ? ": no one port available!" : "."));
			while (cpii.hasMoreElements()) {
				final CommPortIdentifier cpi = cpii.nextElement();
				
				LOGGER.logOut(methodName, "... enumerata porta <" + cpi.getName() + "> di tipo <" + getPortTypeName(cpi) + ">");
				
				// Only serial ports are offered, matching the only type
				// WsBarcodeReader.getInstance accepts.
				if ( cpi.getPortType() != CommPortIdentifier.PORT_SERIAL ) {
					LOGGER.logOut(methodName, "... scartata perch\ufffd\ufffd non gestita/implementata.");
					continue;
				}
				
				portsNames.add(cpi.getName());
			}
			
		} catch ( Throwable t ) {
			// After an error partway through, the ports found so far are still returned, possibly
			// none.
			LOGGER.logErr(methodName, "Lista porte non reperibile o incompleta.", t);
		}
		
		return portsNames.toArray(new String[portsNames.size()]);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final String SUGGESTED_PORT_NAME = "COM3";
	
	public static String askPortName(String suggestedPortName) {
		
		final String methodName = "askPortName()";
		
		LOGGER.logOut(methodName, "spn<" + suggestedPortName + ">");
		
		// A null or empty suggestion falls back to COM3.
		String portName = suggestedPortName != null && ! suggestedPortName.equals("") ? suggestedPortName : SUGGESTED_PORT_NAME;
		String[] portsNames = getPortsNames();
		// With a null list the dialog shows a free text field instead of a choice list, so a port
		// name can still be typed.
		if ( portsNames.length == 0 )
			portsNames = null;
		
		// An empty entry asks again. Cancelling gives null and ends the loop. The result is
		// trimmed, so " COM1 " becomes "COM1".
		do {
			portName =
				(String)
				JOptionPane.showInputDialog(
					null,
					"Inserisci/seleziona il numero della porta COM seriale da usare",
				    "Richiesta nome porta",
				    JOptionPane.QUESTION_MESSAGE,
				    null,
				    portsNames,
				    portName);
		} while ( "".equals(portName) );
		
		return portName != null ? portName.trim() : null;
	}
}

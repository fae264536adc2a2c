package it.calvobex.barcode.reader.exceptions;

/**
 * L'Eccezione sollevata a fronte della mancata identificazione (accesso)
 * di una porta di comunicazione *COM.
 * 
 * @see WsBcrException
 * @see WsBcrUtilities
 */
public class WsCPINotFoundException 
	extends WsBcrException 
{
	private static final long serialVersionUID = 1L;
	private static final String msgTmplt = "Identificatore porta non \ufffd\ufffd stato trovato. Nome porta <${0}>.";
	private final String portName;
	private final String toString;
	
	/**
	 * portName must not be null, since String.replace rejects a null replacement.
	 */
	public WsCPINotFoundException ( String portName, Throwable cause )
	{
		super ( cause );
		this.portName = portName;
		// The text is built once here, and toString returns it without the class name or the
		// cause.
		this.toString = msgTmplt.replace("${0}", portName);
	}
	
	public String getPortName()
	{
		return this.portName;
	}
	
	public String toString()
	{
		return this.toString;
	}
	

}

// end of WsCPINotFoundException.java
/* ------------------------------------------------------------------ */

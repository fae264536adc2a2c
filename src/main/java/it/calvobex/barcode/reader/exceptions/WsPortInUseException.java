package it.calvobex.barcode.reader.exceptions;

import it.calvobex.barcode.reader.WsBcrUtilities;

import javax.comm.CommPortIdentifier;

/**
 * L'Eccezione sollevata a fronte di un tentativo di accedere ad una porta di
 * comunicazione *COM che fosse già in uso (presumibilmente dalla stessa istanza
 * di applicazione in un altro thread ovvero da un altro processo).
 * 
 * @see WsBcrException
 * @see WsBcrUtilities
 */
public class WsPortInUseException 
	extends WsBcrException 
{
	private static final long serialVersionUID = 1L;
	private static final String msgTmplt = "La porta <${1}> <${0}> \ufffd\ufffd gi\ufffd\ufffd in uso dall'applicazione <${2}>.";
	private final CommPortIdentifier cpi;
	private final String toString;
	
	/**
	 * cpi must not be null. Its name, type name and current owner are read here, once.
	 */
	public WsPortInUseException ( CommPortIdentifier cpi, Throwable cause )
	{
		super ( cause );
		this.cpi = cpi;
		// The placeholders are filled in the order ${0}, ${1}, ${2}. Later calls also act on text
		// inserted by earlier ones.
		this.toString = msgTmplt.replace("${0}", cpi.getName()).replace("${1}", WsBcrUtilities.getPortTypeName(cpi)).replace("${2}", cpi.getCurrentOwner());
	}
	
	public WsPortInUseException ( CommPortIdentifier cpi )
	{
		// No cause is attached; getCause returns null.
		this ( cpi, null );
	}
	
	public CommPortIdentifier getCpi()
	{
		return this.cpi;
	}
	
	public String toString()
	{
		return this.toString;
	}
	
}

// end of WsPortInUseException.java
/* ------------------------------------------------------------------ */

package it.calvobex.barcode.reader.exceptions;

import it.calvobex.barcode.reader.WsBcrUtilities;

/**
 * L'Eccezione sollevata a fronte di un tentativo di accedere ad una porta di
 * comunicazione *COM di un certo tipo non supportato conseguendone che l'attuale
 * logica del componente non può procedere.
 * 
 * @see WsBcrException
 * @see WsBcrUtilities
 */
public class WsUnsupportedPortException 
	extends WsBcrException 
{
	private static final long serialVersionUID = 1L;
	private static final String msgTmplt = "La porta di tipo <${0}> (${1}) non \ufffd\ufffd supportata.";
	private final int portType;
	private final String toString;
	
	/**
	 * No message and no cause are passed on. The readable text exists only through toString.
	 */
	public WsUnsupportedPortException ( int portType )
	{
		super();
		this.portType = portType;
		// ${0} gets the numeric type and ${1} the name returned for it by WsBcrUtilities.
		this.toString = msgTmplt.replace("${0}", String.valueOf(portType)).replace("${1}", WsBcrUtilities.getPortTypeName(portType));
	}
	
	public int getPortType()
	{
		return this.portType;
	}
	
	public String toString()
	{
		return this.toString;
	}
	
}

// end of WsUnsupportedPortException.java
/* ------------------------------------------------------------------ */

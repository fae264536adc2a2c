package it.calvobex.barcode.reader.exceptions;

/**
 * L'Eccezione base sollevata a fronte di un errore della libreria ws-bcr.
 * 
 * @see WsBcrUtilities
 */
public class WsBcrException extends Exception 
{
	private static final long serialVersionUID = -7779318860173986264L;

	/**
	 * Package-private constructors: only classes in this package can create or extend this
	 * exception.
	 */
	WsBcrException ()
	{		
		super();
	}

	WsBcrException ( Throwable cause )
	{
		super ( cause );
	}

	WsBcrException ( final String msg )
	{
		super ( msg );
	}

	WsBcrException ( final String msg, Throwable cause )
	{
		super ( msg, cause );
	}

}

// end of WsBcrException.java
/* ------------------------------------------------------------------ */

/*
 * Receives each barcode read, then a notice when the reading thread ends.
 */
package it.calvobex.barcode.reader;

public interface WsBcrListener {
	
	void codeRead(String barcode);
	
	void readerTerminated();
}

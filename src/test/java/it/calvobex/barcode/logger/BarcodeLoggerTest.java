/*
 * Checks the line format BarcodeLogger writes on stdout and on stderr, with each stream captured
 * in a buffer while the logger runs.
 */
package it.calvobex.barcode.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class BarcodeLoggerTest {

	@Test void logsClassMethodAndMessageOnStdoutAndErrorsWithTheirTraceOnStderr() {
		PrintStream systemOut = System.out, systemErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			BarcodeLogger logger = BarcodeLogger.getInstance(BarcodeLoggerTest.class);
			logger.logOut("run()", "letto");
			logger.logErr("run()", "KO", new IllegalStateException("broken"));
		} finally {
			System.setOut(systemOut);
			System.setErr(systemErr);
		}
		assertEquals("BarcodeLoggerTest | run() | letto" + System.lineSeparator(), out.toString());
		String[] errLines = err.toString().split(System.lineSeparator());
		// Error output is the class's simple name, the method and the message joined by " | ",
		// then the exception's toString, then its stack trace, whose first frame lies in this
		// test.
		assertEquals("BarcodeLoggerTest | run() | KO", errLines[0]);
		assertEquals("java.lang.IllegalStateException: broken", errLines[1]);
		assertTrue(errLines[2].contains("BarcodeLoggerTest"), errLines[2]);
	}
}

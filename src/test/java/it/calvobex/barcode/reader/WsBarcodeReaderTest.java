/*
 * Tests WsBarcodeReader against a socat pair: codes typed on the scanner end arrive through
 * WsBcrListener. Port ownership is checked on the same CommPortIdentifier the reader opens, since
 * the stub keeps one identifier per name.
 */
package it.calvobex.barcode.reader;

import static it.calvobex.barcode.TestBench.scan;
import static it.calvobex.barcode.TestBench.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.calvobex.barcode.TestBench;
import it.calvobex.barcode.reader.exceptions.WsCPINotFoundException;
import it.calvobex.barcode.reader.exceptions.WsPortInUseException;
import it.calvobex.barcode.reader.exceptions.WsUnsupportedPortException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.comm.CommPortIdentifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WsBarcodeReaderTest {

	@TempDir Path dir;
	private Process scanner;
	private String port;
	private CommPortIdentifier cpi;

	/**
	 * Listener calls come from the reader's thread while the test thread reads, hence the
	 * thread-safe collections.
	 */
	private final List<String> codes = new CopyOnWriteArrayList<>();
	private final AtomicInteger terminations = new AtomicInteger();
	private final WsBcrListener listener = new WsBcrListener() {
		@Override public void codeRead(String barcode) {
			codes.add(barcode);
		}

		@Override public void readerTerminated() {
			terminations.incrementAndGet();
		}
	};

	@BeforeEach void startScanner() throws Exception {
		scanner = TestBench.startScanner(dir);
		port = dir.resolve("port").toString();
		cpi = CommPortIdentifier.getPortIdentifier(port);
	}

	@AfterEach void stopScanner() {
		scanner.destroy();
	}

	@Test void readsCodesUntilTheStopCode() throws Exception {
		WsBarcodeReader reader = WsBarcodeReader.getInstance(port, listener);
		assertEquals(port, reader.getConnectedPortName());
		// The empty line must be skipped, the lower-case stop code must end reading, and AFTER,
		// sent after it, must be ignored.
		scan(dir, "ABC123", "", "X-9", "stop reading", "AFTER");
		waitFor(() -> terminations.get() == 1 && ! cpi.isCurrentlyOwned());
		assertEquals(List.of("ABC123", "X-9"), codes);
		// Leaves time for a second readerTerminated, which must not come.
		Thread.sleep(300);
		assertEquals(1, terminations.get());
	}

	@Test void aStoppedReaderHandsItsPortOverAndAReadingOneKeepsIt() throws Exception {
		WsBarcodeReader holder = WsBarcodeReader.getInstance(port, listener, "Holder");
		WsPortInUseException refused = assertThrows(WsPortInUseException.class, () -> WsBarcodeReader.getInstance(port, listener, "Newcomer"));
		assertTrue(refused.toString().contains("<Holder>"), refused.toString());

		// Stopping the holder must let the newcomer take the port well within the two-second
		// bound, and the holder must still report its termination.
		holder.stopReadingPls();
		long asked = System.currentTimeMillis();
		WsBarcodeReader newcomer = WsBarcodeReader.getInstance(port, listener, "Newcomer");
		assertTrue(System.currentTimeMillis() - asked < 2000, "not handed over at once");
		assertEquals("Newcomer", cpi.getCurrentOwner());
		waitFor(() -> terminations.get() == 1);

		scan(dir, "AFTER");
		// Only AFTER is expected: the holder read nothing, and the newcomer gets what is scanned
		// now.
		waitFor(() -> codes.equals(List.of("AFTER")));
		newcomer.stopReadingPls();
		waitFor(() -> terminations.get() == 2 && ! cpi.isCurrentlyOwned());
	}

	@Test void refusesPortsThatCantBeHad() throws Exception {
		String unknown = dir.resolve("none").toString();
		assertEquals(unknown, assertThrows(WsCPINotFoundException.class, () -> WsBarcodeReader.getInstance(unknown, listener)).getPortName());

		// flock holds a lock on the device. Its "locked" line is read so the lock is surely taken
		// before getInstance, and closing its stdin ends cat and with it the lock.
		Process otherProgram = new ProcessBuilder("flock", port, "sh", "-c", "echo locked; exec cat").start();
		new BufferedReader(new InputStreamReader(otherProgram.getInputStream())).readLine();
		try {
			assertThrows(WsPortInUseException.class, () -> WsBarcodeReader.getInstance(port, listener));
		} finally {
			otherProgram.getOutputStream().close();
		}

		// A plain file named like a parallel device becomes a PORT_PARALLEL identifier in the
		// stub, which the reader must refuse as unsupported.
		String lp0 = Files.createFile(dir.resolve("lp0")).toString();
		assertThrows(WsUnsupportedPortException.class, () -> WsBarcodeReader.getInstance(lp0, listener));
	}
}

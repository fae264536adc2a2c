package it.calvobex.barcode.applet;

import static it.calvobex.barcode.TestBench.answerDialog;
import static it.calvobex.barcode.TestBench.scan;
import static it.calvobex.barcode.TestBench.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.calvobex.barcode.TestBench;
import it.calvobex.barcode.reader.exceptions.WsCPINotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import browser.AppletPage;

/** Runs in target/ (surefire's working directory), where the applet keeps its config file. */
class BarcodeManagerTest {

	/**
	 * On a Unix file system the backslash separates nothing, so this names one file,
	 * c:\Barcode.properties, in the working directory.
	 */
	private static final Path CONFIG_FILE = Path.of("c:\\Barcode.properties");

	@TempDir Path dir;
	private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
	private final PrintStream systemOut = System.out;

	@BeforeEach void watchThePage() throws Exception {
		Files.deleteIfExists(CONFIG_FILE);
		System.setOut(new PrintStream(stdout, true));
	}

	@AfterEach void restoreStdout() {
		System.setOut(systemOut);
	}

	private List<String> pageCalls() {
		// Only lines starting with "JS " are page calls; log lines and other output are dropped.
		return stdout.toString().lines().filter(line -> line.startsWith("JS ")).collect(Collectors.toList());
	}

	@Test void autoConnectReadsTheSavedPortAndHandsTheCodesToThePage() throws Exception {
		Process scanner = TestBench.startScanner(dir);
		try {
			String port = dir.resolve("port").toString();
			Files.writeString(CONFIG_FILE, "portName=" + port);
			BarcodeManager applet = AppletPage.load("autoConnect=true");
			assertEquals(port, applet.getConnectedPortName());

			scan(dir, "ABC123", "X-9", "STOP READING");
			// The assertion relies on every code before the stop code being printed by the time
			// the applet reports itself disconnected; the stop code itself must not reach the
			// page.
			waitFor(() -> ! applet.isConnectedToReader());
			assertEquals(List.of("JS aggiornaStatoBcReader()", "JS codeRead(ABC123)", "JS codeRead(X-9)"), pageCalls());
		} finally {
			scanner.destroy();
		}
	}

	@Test void reconnectingKeepsTheNewReaderWhenTheOldOneEnds() throws Exception {
		Path other = Files.createDirectory(dir.resolve("other"));
		Process scanner = TestBench.startScanner(dir), otherScanner = TestBench.startScanner(other);
		try {
			Files.writeString(CONFIG_FILE, "portName=" + dir.resolve("port"));
			BarcodeManager applet = AppletPage.load("autoConnect=true");
			// Written before connectToReader so that the reconnection reads the other port from
			// the config.
			Files.writeString(CONFIG_FILE, "portName=" + other.resolve("port"));
			applet.connectToReader();
			scan(dir, "OLD");
			// Scanning on the old port ends the old reader, and its "port closed." log is awaited
			// before the new scanner sends anything. The expected list has no codeRead(OLD) and a
			// single aggiornaStatoBcReader, so the old reader's end must leave the applet
			// connected.
			waitFor(() -> stdout.toString().contains("port closed."));
			scan(other, "ABC123", "STOP READING");
			waitFor(() -> ! applet.isConnectedToReader());
			assertEquals(List.of("JS aggiornaStatoBcReader()", "JS codeRead(ABC123)"), pageCalls());
		} finally {
			scanner.destroy();
			otherScanner.destroy();
		}
	}

	@Test void configModeAsksTheSavedPortAndSavesTheAnswerWithoutConnecting() throws Exception {
		Files.writeString(CONFIG_FILE, "portName=ttyS8");
		// load blocks while the port dialog is open, so it runs on another thread while
		// answerDialog answers it. The dialog offers the saved ttyS8 and gets ttyS9 back.
		CompletableFuture<BarcodeManager> loaded = CompletableFuture.supplyAsync(() -> AppletPage.load("configMode=true", "autoConnect=true"));
		assertEquals("ttyS8", answerDialog("ttyS9"));
		BarcodeManager applet = loaded.get();
		assertTrue(applet.isConfigMode());
		assertFalse(applet.isConnectedToReader());
		assertEquals(List.of(), pageCalls());

		Properties saved = new Properties();
		try ( Reader config = Files.newBufferedReader(CONFIG_FILE) ) {
			saved.load(config);
		}
		assertEquals("ttyS9", saved.getProperty("portName"));
	}

	@Test void withoutConfigFileItTriesCom2() {
		BarcodeManager applet = AppletPage.load();
		applet.connectToReader();
		assertFalse(applet.isConnectedToReader());
		assertEquals("COM2", ((WsCPINotFoundException) applet.getLastException()).getPortName());
	}
}

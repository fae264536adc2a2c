package it.calvobex.barcode;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** What the tests drive: the socat pair that stands in for the scanner, and the port dialog. */
public final class TestBench {

	/** Links dir/port, the port name to read, to dir/scanner, the scanner's end. */
	public static Process startScanner(Path dir) throws Exception {
		// rawer puts both pseudo-terminals in raw mode with echo off, so the bytes written to
		// scanner arrive at port unchanged and nothing is echoed back.
		Process socat = new ProcessBuilder("socat", "pty,rawer,link=" + dir.resolve("port"), "pty,rawer,link=" + dir.resolve("scanner")).start();
		// socat creates the links only once both ends exist, and opening a name before that would
		// fail.
		waitFor(() -> Files.exists(dir.resolve("port")) && Files.exists(dir.resolve("scanner")));
		return socat;
	}

	public static void scan(Path dir, String... lines) throws IOException {
		try ( OutputStream scanner = Files.newOutputStream(dir.resolve("scanner")) ) {
			for ( String line : lines )
				scanner.write((line + "\r\n").getBytes());
		}
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 15 s. fail throws, which also ends the loop.
		for ( long end = System.currentTimeMillis() + 15000; ! condition.getAsBoolean(); Thread.sleep(50) )
			if ( System.currentTimeMillis() > end )
				fail("timed out");
	}

	/** Gives the port dialog, once it shows, this answer (null: cancel); returns the value it suggested. */
	public static Object answerDialog(String answer) throws Exception {
		// A one-element array, because the lambda below cannot assign a local variable.
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> (dialog[0] = showingDialog()) != null);
		JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
		// The input value must be set before the value, since a value change closes the dialog.
		SwingUtilities.invokeAndWait(() -> {
			if ( answer != null )
				pane.setInputValue(answer);
			pane.setValue(answer != null ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
		});
		waitFor(() -> ! dialog[0].isShowing());
		// This is the suggestion the dialog was opened with.
		return pane.getInitialSelectionValue();
	}

	/**
	 * The first showing JDialog wins, so only one dialog should be open at a time.
	 */
	private static JDialog showingDialog() {
		for ( Window window : Window.getWindows() )
			if ( window.isShowing() && window instanceof JDialog )
				return (JDialog) window;
		return null;
	}
}

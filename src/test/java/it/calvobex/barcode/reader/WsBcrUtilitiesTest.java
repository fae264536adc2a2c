/*
 * Answers the dialog of WsBcrUtilities.askPortName from the test thread while askPortName blocks
 * on another thread.
 */
package it.calvobex.barcode.reader;

import static it.calvobex.barcode.TestBench.answerDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class WsBcrUtilitiesTest {

	@Test void asksAgainOnAnEmptyAnswerTrimsItAndGivesNullOnCancel() throws Exception {
		CompletableFuture<String> asked = CompletableFuture.supplyAsync(() -> WsBcrUtilities.askPortName("ttyS9"));
		// An empty answer returns nothing and the dialog comes again, still suggesting ttyS9; the
		// next answer comes back trimmed.
		assertEquals("ttyS9", answerDialog(""));
		answerDialog("  ttyUSB7 ");
		assertEquals("ttyUSB7", asked.get());

		asked = CompletableFuture.supplyAsync(() -> WsBcrUtilities.askPortName(null));
		// With no suggestion, the dialog proposes COM3.
		assertEquals("COM3", answerDialog(null));
		assertNull(asked.get());
	}
}

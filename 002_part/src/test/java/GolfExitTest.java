/*
 * Opens the exit prompt from the main menu, declines it, then confirms it and checks that
 * MIDletBridge no longer reports the game's MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GolfExitTest {
	@Test
	public void exitAsksThenEndsTheMidlet() {
		Golf golf = new Golf();
		golf.toMainMenu();
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(3, golf.canvas.state);
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(2, golf.canvas.state);
		assertSame(golf.midlet, MIDletBridge.getCurrentMIDlet());
		// A third right soft press asks again; the second press above was the refusal.
		golf.press(Golf.RIGHT_SOFT);
		// the frame that sees fire is the MIDlet's last
		golf.canvas.keyPressed(Golf.FIRE);
		golf.canvas.frame(30);
		assertNotSame(golf.midlet, MIDletBridge.getCurrentMIDlet());
	}
}

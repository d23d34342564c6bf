/*
 * Walks a fresh game's menus: the sound prompt and splash logos, the language and sound options,
 * the guarded high-score reset, the course pages of high scores, and the help and credits screens.
 * Tests that build a second Golf keep the RecordStores, so the second game reads what the first
 * stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GolfMenuTest {
	@Before
	public void freshPhone() {
		Phone.reset();
	}

	@Test
	public void soundPromptThenSplashThenMainMenu() {
		Golf golf = new Golf();
		assertEquals(0, golf.canvas.state);
		// DOWN selects the answer that turns sound off; FIRE confirms it and opens the splash,
		// state 1.
		golf.press(Golf.DOWN);
		assertFalse(Settings.soundOn);
		golf.press(Golf.FIRE);
		assertEquals(1, golf.canvas.state);
		// each logo stays 2.5 s unless a key skips it
		golf.frames(80);
		assertEquals(0, golf.canvas.phase);
		golf.frames(5);
		assertEquals(1, golf.canvas.phase);
		// Fire skips a logo at once: two presses take phase 1 to 3, and a third reaches the main
		// menu.
		golf.press(Golf.FIRE);
		golf.press(Golf.FIRE);
		assertEquals(3, golf.canvas.phase);
		golf.press(Golf.FIRE);
		assertEquals(2, golf.canvas.state);
	}

	@Test
	public void languageCyclesThroughFiveTablesAndOptionsAreKept() {
		Golf golf = new Golf();
		golf.toMainMenu();
		// Menu item 3 opens options, state 4, where FIRE on the first line cycles the language
		// shown by string 22.
		golf.choose(3, 4);
		Set<String> names = new HashSet<String>();
		String english = golf.string(22);
		for (int i = 0; i < 5; i++) {
			names.add(golf.string(22));
			golf.press(Golf.FIRE);
		}
		// Five distinct names, and the fifth press wraps back to the first table.
		assertEquals(5, names.size());
		assertEquals(english, golf.string(22));
		golf.press(Golf.FIRE);
		String second = golf.string(22);
		golf.press(Golf.DOWN);
		golf.press(Golf.FIRE);
		assertTrue(Settings.soundOn);
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(2, golf.canvas.state);

		// Clearing the flag shows that the new Golf reloads options from the kept RecordStore.
		Settings.soundOn = false;
		golf = new Golf();
		assertTrue(Settings.soundOn);
		golf.toMainMenu();
		assertEquals(second, golf.string(22));
	}

	@Test
	public void highScoreResetAsksFirst() throws Exception {
		new Golf();
		// One record of 15 score and name pairs, scores 40 to 54, makes a reset show as a change
		// of the first score.
		RecordStore.deleteRecordStore("pmga1_hisc");
		RecordStore store = RecordStore.openRecordStore("pmga1_hisc", true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 15; i++) {
			out.writeInt(40 + i);
			out.writeUTF("best");
		}
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();

		Golf golf = new Golf();
		golf.toMainMenu();
		golf.choose(3, 4);
		golf.press(Golf.DOWN);
		golf.press(Golf.DOWN);
		golf.press(Golf.FIRE);
		assertEquals(3, golf.canvas.state);
		// Right soft refuses the reset, leaving 40 in place.
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(4, golf.canvas.state);
		assertEquals(40, firstHighScore());

		golf.press(Golf.DOWN);
		golf.press(Golf.DOWN);
		golf.press(Golf.FIRE);
		assertEquals(3, golf.canvas.state);
		golf.press(Golf.FIRE);
		assertEquals(4, golf.canvas.state);
		// the default table starts at the first course's total par, 64, plus nine
		assertEquals(64 + 9, firstHighScore());
	}

	private static int firstHighScore() throws Exception {
		RecordStore store = RecordStore.openRecordStore("pmga1_hisc", false);
		// Record IDs rise by one per add, so the ID before getNextRecordID is the newest record;
		// getRecord returns a copy, readable after closing.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
		store.closeRecordStore();
		return in.readInt();
	}

	@Test
	public void highScoresPageThroughTheThreeCourses() {
		Golf golf = new Golf();
		golf.toMainMenu();
		golf.choose(4, 5);
		// Course pages wrap both ways: right from course 2 gives 0, left from 0 gives 2.
		golf.press(Golf.RIGHT);
		golf.press(Golf.RIGHT);
		assertEquals(2, Golf.get(GolfCanvas.class, "selected"));
		golf.press(Golf.RIGHT);
		assertEquals(0, Golf.get(GolfCanvas.class, "selected"));
		golf.press(Golf.LEFT);
		assertEquals(2, Golf.get(GolfCanvas.class, "selected"));
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(2, golf.canvas.state);
	}

	@Test
	public void helpAndCreditsScrollToTheirLastPage() {
		Golf golf = new Golf();
		golf.toMainMenu();
		golf.choose(5, 6);
		// Forty presses run past the end, so the cursor stops at its last value: 30 for help, 25
		// for credits.
		for (int i = 0; i < 40; i++) {
			golf.press(Golf.DOWN);
		}
		assertEquals(30, Golf.get(GolfCanvas.class, "cursor"));
		golf.press(Golf.RIGHT_SOFT);
		golf.until(2);
		golf.choose(6, 7);
		golf.press(Golf.DOWN);
		assertEquals(1, Golf.get(GolfCanvas.class, "cursor"));
		for (int i = 0; i < 40; i++) {
			golf.press(Golf.DOWN);
		}
		assertEquals(25, Golf.get(GolfCanvas.class, "cursor"));
		assertNotEquals(null, golf.string(231));
	}
}

/*
 * Tests that NineteenSol keeps a game and its settings across a save and load, a win, a pause and
 * resume, and an exit and restart, and that its side screens lead back. Before each test the
 * emulator is reset and a fresh Solitaire driver starts the MIDlet and waits for its menu list.
 * Each test then works like a player, through menu labels, commands and key codes. It checks what
 * it sees by reading the canvas's private fields and static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SolitaireKeptTest {
	private Solitaire sol;

	@Before
	public void start() {
		Phone.reset();
		// a new process would start with no slot used last; this JVM keeps the earlier test's
		SolitaireCanvas.slotIndex = 0;
		sol = new Solitaire();
	}

	@Test
	public void aGameSavedToASlotLoadsBackEqual() {
		sol.deal(0);
		sol.goTo(0, 0);
		sol.keys(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		sol.settle();
		String saved = sol.layout();
		sol.menu(NineteenSolitaireStrings.saveLabel);
		// slotIndex was set to 0 before the test, so the list opens on slot 0; one step down and a
		// select pick slot 1, the slot the asserts below read.
		sol.keys(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Form form = sol.form();
		sol.game.nameField.setString("mine");
		sol.midlet.commandAction(sol.midlet.doneCmd, form);
		// the canvas stores the game in its showNotify, before it is shown
		assertTrue(sol.shows(sol.game));
		// The slot keeps the typed name and the game's name as its extra.
		assertEquals(NineteenSolitaireStrings.gameSavedMessage, Solitaire.get(sol.game, "message"));
		assertEquals("mine", SolitaireCanvas.saveNames[1]);
		assertEquals("Klondike", SolitaireCanvas.saveExtras[1]);

		sol.keys(Canvas.KEY_NUM5);
		sol.menu(NineteenSolitaireStrings.giveUpLabel);
		sol.menu(NineteenSolitaireStrings.loadLabel);
		// the list opens on the slot used last; slot 1 above it is empty
		sol.keys(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertEquals(NineteenSolitaireStrings.noSavedGameMessage, Solitaire.get(sol.game, "message"));
		// One key leaves the message, a step down returns to the slot just saved, and a select
		// loads it.
		sol.keys(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals(1, sol.game.state);
		// The layout also holds face-down marks, so the loaded game matches the saved one card for
		// card, turned or not.
		assertEquals(saved, sol.layout());
	}

	@Test
	public void theLastCardToTheFoundationsWins() throws Exception {
		// Klondike: stock, waste, four foundations, seven columns; only the king of suit 0 is left
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record is written with DataOutputStream; each pile after these three bytes is a
		// count byte followed by that many 16-bit card codes suit * 13 + rank, so suit 1's
		// foundation holds codes 13 to 25.
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		for (int suit = 0; suit < 4; suit++) {
			out.writeByte(suit == 0 ? 12 : 13);
			for (int rank = 0; rank < (suit == 0 ? 12 : 13); rank++) {
				out.writeShort(suit * 13 + rank);
			}
		}
		out.writeByte(1);
		// Code 12 is suit 0, rank 12: the king the comment names, alone in the first column.
		out.writeShort(12);
		for (int column = 1; column < 7; column++) {
			out.writeByte(0);
		}
		RecordStore store = RecordStore.openRecordStore("NineteenSol0", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		SolitaireCanvas.saveUsed[0] = false;
		sol.game.saveSettings();

		// A new driver starts the MIDlet again.
		sol = new Solitaire();
		sol.menu(NineteenSolitaireStrings.loadLabel);
		// The load list opens on slot 0, the store written above, so a select loads it.
		sol.keys(Canvas.KEY_NUM5);
		assertEquals(1, sol.game.state);
		// Pile 6 is the first column after stock, waste and the four foundations; its card 0 goes
		// onto pile 2, suit 0's foundation, which already holds ranks 0 to 11.
		sol.move(6, 0, 2);
		assertEquals(17, sol.game.state);
		// Menu waits until a key leaves the congratulations
		sol.midlet.commandAction(sol.midlet.menuCmd, sol.game);
		assertTrue(sol.shows(sol.game));
		sol.keys(Canvas.KEY_NUM5);
		// The key leaves the congratulations for the menu, whose first entry is then New game.
		assertEquals(0, sol.game.state);
		assertTrue(sol.shows(sol.midlet.menuList));
		assertEquals(NineteenSolitaireStrings.newGameLabel, sol.midlet.menuList.getString(0));
	}

	@Test
	public void aGameInProgressOutlivesAPauseAndResume() {
		sol.deal(0);
		sol.settle();
		String dealt = sol.layout();
		sol.midlet.pauseApp();
		sol.midlet.startApp();
		assertSame(sol.game, sol.midlet.game);
		assertTrue(sol.shows(sol.game));
		assertEquals(1, sol.game.state);
		assertEquals(dealt, sol.layout());
	}

	@Test
	public void deckChoiceAndSoundAreKeptAfterExitAndRestart() {
		sol.menu(NineteenSolitaireStrings.chooseDeckTitle);
		assertEquals(7, sol.game.state);
		// Two steps right and a select leave backFrame at 2.
		sol.keys(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
		assertEquals(2, CardPile.backFrame);
		assertTrue(sol.shows(sol.midlet.menuList));
		// The entry's label names the sound's current setting, so choosing "sounds on" turns the
		// sound off.
		sol.menu(NineteenSolitaireStrings.soundsOnLabel);
		assertFalse(SolitaireCanvas.soundOn);
		sol.menu(NineteenSolitaireStrings.exitGameLabel);
		Form prompt = sol.form();
		// Staying at the exit prompt returns to the menu and keeps the MIDlet running.
		sol.midlet.commandAction(sol.midlet.stayCmd, prompt);
		assertTrue(sol.shows(sol.midlet.menuList));
		sol.menu(NineteenSolitaireStrings.exitGameLabel);
		sol.midlet.commandAction(sol.midlet.exitCmd, sol.form());
		// Confirming the exit ends the MIDlet, so the emulator no longer has it as its current
		// MIDlet.
		assertNotSame(sol.midlet, MIDletBridge.getCurrentMIDlet());

		sol = new Solitaire();
		assertEquals(2, CardPile.backFrame);
		assertFalse(SolitaireCanvas.soundOn);
		// Because the sound was off at the restart, the menu now offers the off label, and
		// choosing it turns the sound on.
		sol.menu(NineteenSolitaireStrings.soundsOffLabel);
		assertTrue(SolitaireCanvas.soundOn);
	}

	@Test
	public void aboutKeyGuideAndResumeComeBack() {
		sol.menu(NineteenSolitaireStrings.aboutLabel);
		assertTrue(sol.shows(sol.midlet.helpForm));
		sol.midlet.commandAction(sol.midlet.returnCmd, sol.midlet.helpForm);
		assertTrue(sol.shows(sol.midlet.menuList));
		sol.menu(NineteenSolitaireStrings.keyGuideLabel);
		Form guide = sol.form();
		assertEquals(NineteenSolitaireStrings.keyGuideLabel, guide.getTitle());
		sol.midlet.commandAction(sol.midlet.returnCmd, guide);
		assertTrue(sol.shows(sol.midlet.menuList));

		sol.deal(4);
		// NUM0 pauses the game; the play test shows state 2 after it. Resume still returns to
		// play, state 1.
		sol.keys(Canvas.KEY_NUM0);
		sol.midlet.commandAction(sol.midlet.menuCmd, sol.game);
		assertTrue(sol.shows(sol.midlet.menuList));
		sol.menu(NineteenSolitaireStrings.resumeGameLabel);
		assertTrue(sol.shows(sol.game));
		assertEquals(1, sol.game.state);
	}
}

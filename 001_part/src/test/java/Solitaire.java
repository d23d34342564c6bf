import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

/**
 * Drives NineteenSol as a person would: menu entries through its command listener, keys on its
 * canvas, delivered on the emulator's event thread as the phone does. The deck is shuffled with a
 * fixed seed so that every run deals the same cards.
 */
final class Solitaire {
	final NineteenSol midlet;
	final SolitaireCanvas game;

	Solitaire() {
		midlet = (NineteenSol) Phone.start("NineteenSol");
		game = midlet.game;
		// Waits up to 200 × 20 ms, about 4 s, for the menu list to be created and shown before
		// anything is chosen.
		for (int i = 0; i < 200 && (midlet.menuList == null || midlet.display.getCurrent() != midlet.menuList); i++) {
			Phone.pause(20);
		}
		set(game, "random", new Random(7));
	}

	/**
	 * Selects the menu entry that is the same string as label.
	 */
	void menu(String label) {
		List list = midlet.menuList;
		for (int i = 0; i < list.size(); i++) {
			// This compares identity, not equals, so label must be the very String object the list
			// holds; callers pass the NineteenSolitaireStrings constants.
			if (list.getString(i) == label) {
				list.setSelectedIndex(i, true);
				midlet.commandAction(List.SELECT_COMMAND, list);
				passScreens();
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/**
	 * Waits until the emulator's thread has shown every screen asked for so far, so that no
	 * showNotify comes between the keys that follow.
	 */
	void passScreens() {
		// callSerially runs its runnables in order, so once this empty one has run, every screen
		// change queued before it has run too.
		serially(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Runs r on the emulator's event thread, in turn with its paints and screen changes, as the
	 * phone delivers keys, and waits until it has run; what r throws is thrown here.
	 */
	void serially(final Runnable r) {
		final Throwable[] thrown = new Throwable[1];
		// the latch also makes what r changed on the event thread visible to this one
		final CountDownLatch done = new CountDownLatch(1);
		midlet.display.callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
				done.countDown();
			}
		});
		try {
			// After 10 s the test fails instead of hanging on a blocked event thread.
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("the emulator's event thread did not run in time");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// run() throws nothing checked, so what it threw is a RuntimeException or an Error
		if (thrown[0] instanceof RuntimeException) {
			throw (RuntimeException) thrown[0];
		} else if (thrown[0] != null) {
			throw (Error) thrown[0];
		}
	}

	/**
	 * Waits for the display to show d; the emulator switches screens on its own thread.
	 */
	boolean shows(Object d) {
		passScreens();
		// It polls after the queue has drained, up to 200 × 10 ms, about 2 s; the result is false
		// if d is still not shown.
		for (int i = 0; i < 200 && midlet.display.getCurrent() != d; i++) {
			Phone.pause(10);
		}
		return midlet.display.getCurrent() == d;
	}

	/**
	 * Waits for the display to show a Form and returns it.
	 */
	javax.microedition.lcdui.Form form() {
		// This does not drain the event queue first; if something other than a Form is current
		// after about 2 s, the cast throws ClassCastException.
		for (int i = 0; i < 200 && !(midlet.display.getCurrent() instanceof javax.microedition.lcdui.Form); i++) {
			Phone.pause(10);
		}
		return (javax.microedition.lcdui.Form) midlet.display.getCurrent();
	}

	void keys(int... codes) {
		for (final int code : codes) {
			// Each key is a separate event-thread run, so paints and screen changes queued by one
			// key come before the next.
			serially(new Runnable() {
				public void run() {
					game.keyPressed(code);
				}
			});
		}
	}

	/**
	 * Deals the n-th game of the list.
	 */
	void deal(int n) {
		menu(NineteenSolitaireStrings.newGameLabel);
		// the list opens on the game played last
		for (int i = 0; i < 5 && ((Integer) get(game, "selection")).intValue() != n; i++) {
			keys(Canvas.KEY_NUM8);
		}
		keys(Canvas.KEY_NUM5);
	}

	CardPile[] piles() {
		return (CardPile[]) get(game, "piles");
	}

	int cursorPile() {
		return ((Integer) get(game, "cursorPile")).intValue();
	}

	int cursorCard() {
		return ((Integer) get(game, "cursorCard")).intValue();
	}

	/**
	 * Moves the cursor with the keys onto pile p, on its card c when the pile is fanned.
	 */
	void goTo(int p, int c) {
		CardPile pile = piles()[p];
		// A pile whose top is less than the last pile's starts from KEY_NUM1, any other from
		// KEY_NUM7; KEY_NUM6 then steps right, at most 12 times.
		boolean top = pile.top < piles()[piles().length - 1].top;
		keys(top ? Canvas.KEY_NUM1 : Canvas.KEY_NUM7);
		for (int i = 0; i < 12 && cursorPile() != p; i++) {
			keys(Canvas.KEY_NUM6);
		}
		// KEY_NUM2 only lowers the card index, at most 20 times, so c must not lie above the
		// cursor's starting card.
		for (int i = 0; i < 20 && pile.fanned && cursorCard() > c; i++) {
			keys(Canvas.KEY_NUM2);
		}
		if (cursorPile() != p || pile.fanned && cursorCard() != c) {
			throw new AssertionError("cursor not on " + p + "/" + c);
		}
	}

	/**
	 * Picks the cards from card c of pile from up and puts them down on pile to.
	 */
	void move(int from, int c, int to) {
		goTo(from, c);
		keys(Canvas.KEY_NUM5);
		// The destination cursor goes on the pile's top card, which is where a drop is made.
		goTo(to, piles()[to].topIndex);
		keys(Canvas.KEY_NUM5);
	}

	/**
	 * Every pile's cards, face-down marks included.
	 */
	String layout() {
		StringBuffer b = new StringBuffer();
		for (CardPile pile : piles()) {
			for (int c = 0; c <= pile.topIndex; c++) {
				// Raw card values are written, so face-down cards keep their marks and two layouts
				// compare equal only when faces match too.
				b.append(pile.cards[c]).append(' ');
			}
			b.append('|');
		}
		return b.toString();
	}

	/**
	 * Waits until every column shows its top card, so that no card is in the middle of turning.
	 */
	void settle() {
		for (int i = 0; i < 200 && turning(); i++) {
			Phone.pause(20);
		}
	}

	boolean turning() {
		for (CardPile pile : piles()) {
			// A top card value of 256 or more counts as not yet turned; only fanned, non-empty
			// piles are checked.
			if (pile.fanned && pile.topIndex >= 0 && pile.cards[pile.topIndex] >= 256) {
				return true;
			}
		}
		return false;
	}

	static Object get(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, so a field declared in a
			// superclass is not found.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}

import java.lang.reflect.Field;

/**
 * Drives pmgaMain's canvas frame by frame: the MIDlet is started as the emulator starts it, then
 * its real-time loop is stopped and the test calls the same frame step with chosen times and keys.
 */
final class Golf {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final pmgaMain midlet;
	final GolfCanvas canvas;

	Golf() {
		midlet = (pmgaMain) Phone.start("pmgaMain");
		canvas = midlet.gameCanvas;
		canvas.destroyGame();
		pause(150);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.frame(30);
		}
	}

	void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.frame(30);
		canvas.keyReleased(keyCode);
		canvas.frame(30);
	}

	/**
	 * Runs frames until the canvas reaches the state, failing after a simulated minute.
	 */
	void until(int state) {
		for (int i = 0; i < 2000 && canvas.state != state; i++) {
			canvas.frame(30);
		}
		if (canvas.state != state) {
			throw new AssertionError("state " + canvas.state + " instead of " + state);
		}
	}

	/**
	 * Answers the sound prompt with "off" and skips the splash.
	 */
	void toMainMenu() {
		press(DOWN);
		press(FIRE);
		while (canvas.state == 1) {
			press(FIRE);
		}
		until(2);
	}

	/**
	 * Picks main menu entry 1..7 (no saved tour) or 0..7 (saved tour) and waits for its screen.
	 */
	void choose(int item, int state) {
		int first = hasSavedTour() ? 0 : 1;
		for (int i = first; i < item; i++) {
			press(DOWN);
			frames(8);
		}
		press(FIRE);
		until(state);
	}

	boolean hasSavedTour() {
		return ((Boolean) get(canvas, "hasSavedTour")).booleanValue();
	}

	String string(int index) {
		return ((String[]) get(canvas, "strings"))[index];
	}

	static Object get(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}

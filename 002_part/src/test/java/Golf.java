import java.lang.reflect.Field;

/**
 * Drives pmgaMain's canvas frame by frame: the MIDlet is started as the emulator starts it, then
 * its real-time loop is stopped and the test calls the same frame step with chosen times and keys.
 */
final class Golf {
	/**
	 * -6 and -7 are the soft-key codes that keyIndex matches directly; the others go through
	 * getGameAction.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final pmgaMain midlet;
	final GolfCanvas canvas;

	Golf() {
		// A start in the same JVM keeps the game classes' static fields; a new process has no map.
		TileMap.mapWidth = 0;
		midlet = (pmgaMain) Phone.start("pmgaMain");
		canvas = midlet.gameCanvas;
		try {
			Field field = GameBase.class.getDeclaredField("loop");
			field.setAccessible(true);
			// The thread is read before destroyGame clears the field, so it can be joined.
			Thread loop = (Thread) field.get(canvas);
			canvas.destroyGame();
			// the loop's last frame ends before the test runs its own
			loop.join();
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.frame(30);
		}
	}

	void press(int keyCode) {
		// One frame sees the key pressed and the next sees it released, so each press is a full
		// key stroke.
		canvas.keyPressed(keyCode);
		canvas.frame(30);
		canvas.keyReleased(keyCode);
		canvas.frame(30);
	}

	/**
	 * Runs frames until the canvas reaches the state, failing after a simulated minute.
	 */
	void until(int state) {
		// 2000 frames of 30 ms each make the simulated minute.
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
		// Without a saved tour, entry 0 is absent and the cursor starts on entry 1.
		int first = hasSavedTour() ? 0 : 1;
		for (int i = first; i < item; i++) {
			press(DOWN);
			frames(8);
		}
		press(FIRE);
		until(state);
	}

	/**
	 * From the main menu through name, golfer, course and hole to the hole intro of a practice
	 * hole (single hole, hole 1 of the first course).
	 */
	void startPractice() {
		choose(2, 9);
		press(FIRE);
		until(10);
		press(FIRE);
		until(11);
		press(FIRE);
		until(12);
		press(FIRE);
		until(15);
	}

	/**
	 * From the main menu through players, names and golfers to the intro of the first hole of a
	 * tour on the first course.
	 */
	void startTour(int players) {
		choose(1, 8);
		for (int i = 1; i < players; i++) {
			press(DOWN);
		}
		press(FIRE);
		for (int i = 0; i < players; i++) {
			until(9);
			press(FIRE);
			until(10);
			press(FIRE);
		}
		until(11);
		press(FIRE);
		until(15);
	}

	/**
	 * From the hole intro into play, skipping the flyover.
	 */
	void tee() {
		press(FIRE);
		until(21);
		press(FIRE);
	}

	/**
	 * Turns the aim with the right arrow held until it points at angle (0..255, even).
	 */
	void aim(int angle) {
		canvas.keyPressed(RIGHT);
		// The search gives up after 200 frames; an odd angle is never matched, and the key is
		// released either way.
		for (int i = 0; i < 200 && Aim.angle != angle; i++) {
			canvas.frame(30);
		}
		canvas.keyReleased(RIGHT);
		canvas.frame(30);
	}

	/**
	 * Holds fire until the power counter reaches power and lets go.
	 */
	void charge(int power) {
		canvas.keyPressed(FIRE);
		canvas.frame(30);
		// Counter 1 is read as the stroke power while fire is held.
		for (int i = 0; i < 200 && GameBase.counter(1) < power; i++) {
			canvas.frame(30);
		}
		canvas.keyReleased(FIRE);
		canvas.frame(30);
	}

	/**
	 * Strikes with power and runs frames until the ball has stopped and play has moved on.
	 */
	void strike(int power) {
		charge(power);
		// This waits up to 3000 frames, 90 s simulated, for the ball to stop.
		for (int i = 0; i < 3000 && PhysicsController.state == PhysicsController.STATE_ACTIVE; i++) {
			canvas.frame(30);
		}
		frames(3);
	}

	/**
	 * Plays a tour hole from its intro into the cup, then passes the scorecard and the ranking.
	 */
	void tourHole() {
		until(15);
		tee();
		playToCup();
		press(FIRE);
		until(16);
		press(FIRE);
		until(17);
		press(FIRE);
	}

	/**
	 * Strikes at the cup, with power for the distance left, until the hole ends (state 20).
	 */
	void playToCup() {
		for (int i = 0; i < 8 && canvas.state == 21; i++) {
			// markers 6 and 7 are taken as the cup's tile; the 0.5 aims at the tile's centre.
			double dx = TileMap.markers[6] + 0.5 - PhysicsController.posX / (double) GameBase.fixedOne;
			double dy = TileMap.markers[7] + 0.5 - PhysicsController.posY / (double) GameBase.fixedOne;
			// atan2 in radians times 64 / π gives half-steps of the 256-step angle, doubled so the
			// result is even; for example, dx = dy gives 16, so the aim is 32.
			aim((int) Math.round(Math.atan2(dy, dx) * 64 / Math.PI) * 2 & 255);
			// a counter value c rolls the ball about (0.05 + 0.014 (c - 3)) / 0.03 tiles
			strike(3 + (int) Math.round((0.03 * (Math.sqrt(dx * dx + dy * dy) + 1) - 0.05) / 0.014));
			// This allows up to 100 frames for the hole to end before the next try; at most 8
			// strikes are made.
			until(20, 100);
		}
		until(20);
	}

	void until(int state, int frames) {
		for (int i = 0; i < frames && canvas.state != state; i++) {
			canvas.frame(30);
		}
	}

	int[][] scores() {
		byte[][] scores = (byte[][]) get(canvas, "scores");
		// The copy is 4 players by 19 entries, widened from bytes to ints.
		int[][] copy = new int[4][19];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 19; j++) {
				copy[i][j] = scores[i][j];
			}
		}
		return copy;
	}

	boolean hasSavedTour() {
		return ((Boolean) get(canvas, "hasSavedTour")).booleanValue();
	}

	String string(int index) {
		return ((String[]) get(canvas, "strings"))[index];
	}

	static Object get(Object owner, String name) {
		try {
			// Passing a Class reads a static field, which is why the owner given to field.get is
			// null.
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}

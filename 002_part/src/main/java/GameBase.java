import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game canvas: the frame loop and key states, four timed counters, fixed-point
 * arithmetic, and the loading and drawing helpers that the game classes share.
 */
public abstract class GameBase extends Canvas implements Runnable {
	// 20 fraction bits: PhysicsController's segment test makes a 16-bit fraction and shifts it
	// left by 4 before comparing it with fixedOne.
	public static final int fixedOne = 1 << 20;
	/**
	 * Half a unit: 524288.
	 */
	public static final int halfTile = fixedOne >> 1;

	/**
	 * This is the frame target; the sleep below fills whatever the frame itself left of it.
	 */
	private static final long frameMs = 30;

	public static String[] debugText = new String[4];

	public int width;
	public int height;
	public Font font;
	// Set when play is interrupted; the game reads and clears it to reopen in its in-game menu.
	public boolean interrupted;

	// Index 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left soft key, 7 right soft key. Bit 0 is
	// "down" and bit 1 "changed this frame": 0 up, 1 held, 2 released, 3 pressed.
	private final byte[] keys = new byte[8];
	// A key pressed and released between two frames is still seen as pressed for one frame.
	private final boolean[] releasedEarly = new boolean[8];

	private static final int[] counterValue = new int[4];
	private static final int[] counterTarget = new int[4];
	private static final int[] counterStepMs = new int[4];
	private static final int[] counterTime = new int[4];
	private static final boolean[] counterActive = new boolean[4];

	private static final Random randomizer = new Random();

	private MIDlet midlet;
	private Thread loop;

	public abstract boolean loadResources();

	/**
	 * Returns true to end the MIDlet.
	 */
	public abstract boolean update(long deltaMs, byte[] keys);

	public abstract void render(Graphics g);

	/**
	 * Returns false when the resources fail to load; the loop is then not started.
	 */
	public final boolean startGame(MIDlet owner) {
		midlet = owner;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		if (!loadResources()) {
			return false;
		}
		startLoop();
		return true;
	}

	public void resumeGame() {
		interrupted = true;
		startLoop();
	}

	public void pauseGame() {
	}

	public void destroyGame() {
		// The loop thread sees that loop is no longer itself and ends after its current frame.
		loop = null;
	}

	private void startLoop() {
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public final void run() {
		Thread self = Thread.currentThread();
		long last = System.currentTimeMillis();
		// startLoop makes a new thread only when loop is null, so at most one thread runs frames.
		while (loop == self) {
			long now = System.currentTimeMillis();
			// The delta runs from the start of the previous frame, so it includes the sleep.
			frame(now - last);
			last = now;
			// The sleep is at least 5 ms even when a frame overruns: a 22 ms frame sleeps 8 ms, a
			// 40 ms frame sleeps 5 ms.
			long rest = frameMs - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame: the counters advance, update sees the keys, the screen is repainted, and the
	 * MIDlet ends when update asks for it.
	 */
	final void frame(long deltaMs) {
		tickCounters(deltaMs);
		boolean exit;
		// Key events from the event thread wait here, so update never sees a state change halfway
		// through.
		synchronized (keys) {
			exit = update(deltaMs, keys);
			for (int i = 0; i < keys.length; i++) {
				// Pressed (3) becomes held (1), or released (2) when the key went up before this
				// frame; released becomes up (0).
				if (keys[i] == 3) {
					keys[i] = (byte) (releasedEarly[i] ? 2 : 1);
				} else if (keys[i] == 2) {
					keys[i] = 0;
				}
				releasedEarly[i] = false;
			}
		}
		// serviceRepaints blocks until paint has run, so render always draws the state this update
		// left.
		repaint();
		serviceRepaints();
		if (exit) {
			// loop is cleared before notifyDestroyed so that run leaves its while loop.
			loop = null;
			midlet.notifyDestroyed();
		}
	}

	protected final void paint(Graphics g) {
		render(g);
	}

	protected void hideNotify() {
		interrupted = true;
	}

	private int keyIndex(int keyCode) {
		// The soft keys are matched by code before getGameAction is called, since they have no
		// game action.
		if (keyCode == -6) {
			return 6;
		}
		if (keyCode == -7) {
			return 7;
		}
		int action;
		try {
			// Codes that getGameAction rejects map to 0 and are ignored.
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 3;
			case RIGHT:
				return 4;
			case FIRE:
				return 5;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		int i = keyIndex(keyCode);
		if (i != 0) {
			synchronized (keys) {
				// A press always starts from state 3 and cancels any release still pending from
				// the same frame.
				keys[i] = 3;
				releasedEarly[i] = false;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int i = keyIndex(keyCode);
		if (i != 0) {
			synchronized (keys) {
				// A release that arrives while the key is still unseen as pressed is deferred, so
				// update sees 3 and then 2.
				if (keys[i] == 3) {
					releasedEarly[i] = true;
				} else {
					keys[i] = 2;
				}
			}
		}
	}

	/**
	 * Counters step by one toward their target, at most once a frame so that no value is skipped;
	 * time left over carries into later frames.
	 */
	private static void tickCounters(long deltaMs) {
		for (int i = 0; i < 4; i++) {
			if (counterActive[i] && counterValue[i] != counterTarget[i]) {
				// The time carries over between frames: with 50 ms steps and 30 ms frames, 30
				// gives no step, and 60 gives one step with 10 ms left.
				counterTime[i] += (int) deltaMs;
				if (counterTime[i] >= counterStepMs[i]) {
					counterTime[i] -= counterStepMs[i];
					counterValue[i] += counterValue[i] < counterTarget[i] ? 1 : -1;
				}
			}
		}
	}

	/**
	 * Starts counter slot from 0, stepping by one toward target every msPerStep.
	 */
	public static void startCounter(int slot, int msPerStep, int target) {
		// A counter always starts from 0, even when restarted before reaching its target.
		counterValue[slot] = 0;
		counterTarget[slot] = target;
		counterStepMs[slot] = msPerStep;
		counterTime[slot] = 0;
		counterActive[slot] = true;
	}

	public static int counter(int slot) {
		return counterValue[slot];
	}

	/**
	 * True from startCounter until stopCounter, also once the target is reached.
	 */
	public static boolean counterRunning(int slot) {
		return counterActive[slot];
	}

	public static void stopCounter(int slot) {
		counterActive[slot] = false;
		counterValue[slot] = 0;
	}

	public static int toFixed(int whole) {
		return whole << 20;
	}

	public static int fromFixed(int value) {
		// The arithmetic shift floors, so -0.01 gives -1, not 0.
		return value >> 20;
	}

	/**
	 * whole + numerator/denominator in fixed point.
	 */
	public static int fraction(int whole, int numerator, int denominator) {
		// Both parts are shifted by 20 bits, so whole and numerator must lie within -2048 to 2047;
		// for example, fraction(1, 1, 2) is 1048576 + 524288.
		return toFixed(whole) + toFixed(numerator) / denominator;
	}

	public static int mul(int a, int b) {
		// The product is taken in 64 bits before the shift, so 1.5 × 3 does not overflow; the
		// shift rounds toward negative infinity.
		return (int) ((long) a * b >> 20);
	}

	public static int div(int a, int b) {
		// A zero b throws ArithmeticException.
		return (int) (((long) a << 20) / b);
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	/**
	 * Cosine of a 256-step angle in fixed point; the sine table's one is 32767, 15 bits.
	 */
	public static int angleX(int angle) {
		// A quarter turn is 64 steps, so adding 64 turns the sine into the cosine; 32767 << 5 is
		// 1048544, just under fixedOne.
		return pmgaMain.sineTable[(angle + 64) & 255] << 5;
	}

	public static int angleY(int angle) {
		return pmgaMain.sineTable[angle & 255] << 5;
	}

	/**
	 * 0 to n - 1.
	 */
	public static int random(int n) {
		return randomizer.nextInt(n);
	}

	/**
	 * lo to hi, both included.
	 */
	public static int randomRange(int lo, int hi) {
		// hi must not be below lo, otherwise nextInt throws IllegalArgumentException.
		return lo + random(hi - lo + 1);
	}

	/**
	 * Null when the image is absent, so the callers' fallbacks take over.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The suite ships each resource as its own file, so the pack that holds it on other builds
	 * is not read.
	 */
	public static DataInputStream openResource(String name, String pack) throws IOException {
		InputStream in = GameBase.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name);
		}
		return new DataInputStream(in);
	}

	/**
	 * Draws the w x h region at srcX, srcY of img with its corner at x, y. The callers' flags (0,
	 * or 32 for the overlays) do not change the drawing. A null image draws nothing.
	 */
	public static void drawSprite(int x, int y, int srcX, int srcY, int w, int h, int flags, Image img, Graphics g) {
		if (img != null) {
			// The clip stays set after this returns, so later drawing on g is clipped to this
			// region too.
			g.setClip(x, y, w, h);
			g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawRegion(int x, int y, int w, int h, int srcX, int srcY, Image img, Graphics g) {
		drawSprite(x, y, srcX, srcY, w, h, 0, img, g);
	}
}

/*
 * Checks GameBase's frame rules through the Golf driver, which has stopped the real-time loop, so
 * each frame(ms) call is one frame with a chosen delta. The counters are static and shared by
 * every canvas, so each test starts the slot it reads. The key test builds its own GameBase that
 * copies the key array on every update.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The frame rules the golf game rests on: timed counters, key states and fixed point.
 */
public class GameBaseTest {
	private final Golf golf = new Golf();

	@Test
	public void counterStepsOncePerFrameAndCarriesTheRest() {
		GameBase.startCounter(2, 50, 4);
		golf.canvas.frame(30);
		// Worked: 50 ms a step toward 4. After 30 ms the time is 30, below 50, so the value stays
		// 0. The next frame brings it to 60 and the value steps to 1, with 10 ms left over.
		assertEquals(0, GameBase.counter(2));
		golf.canvas.frame(30);
		assertEquals(1, GameBase.counter(2));
		// a long frame still steps once, so a caller waiting for value 2 sees it
		golf.canvas.frame(500);
		assertEquals(2, GameBase.counter(2));
		// 460 ms were left after the long frame, so frames of 0 ms still step: to 3 with 410 ms
		// left, then to 4 with 360 ms left.
		golf.canvas.frame(0);
		assertEquals(3, GameBase.counter(2));
		golf.canvas.frame(0);
		assertEquals(4, GameBase.counter(2));
		golf.canvas.frame(500);
		// At its target the counter stops stepping but still counts as running until stopCounter.
		assertEquals(4, GameBase.counter(2));
		assertTrue(GameBase.counterRunning(2));
		GameBase.stopCounter(2);
		assertFalse(GameBase.counterRunning(2));
		assertEquals(0, GameBase.counter(2));
		golf.canvas.frame(500);
		assertEquals(0, GameBase.counter(2));
	}

	@Test
	public void counterStepsDownToANegativeTargetAndRestartsFromZero() {
		GameBase.startCounter(0, 10, -2);
		golf.canvas.frame(30);
		golf.canvas.frame(30);
		golf.canvas.frame(30);
		// Steps of 10 ms: 30 ms gives -1 with 20 ms left, 50 ms gives -2, and the third frame
		// changes nothing at the target.
		assertEquals(-2, GameBase.counter(0));
		GameBase.startCounter(0, 10, 1);
		assertEquals(0, GameBase.counter(0));
	}

	@Test
	public void keysArePressedHeldReleasedAndUp() {
		final byte[] seen = new byte[8];
		GameBase recorder = new GameBase() {
			public boolean loadResources() {
				return true;
			}

			public boolean update(long deltaMs, byte[] keys) {
				// Copies the array during update, before frame moves each state on.
				System.arraycopy(keys, 0, seen, 0, 8);
				return false;
			}

			public void render(Graphics g) {
			}
		};
		Display.getDisplay(golf.midlet).setCurrent(recorder);
		recorder.keyPressed(Golf.FIRE);
		recorder.frame(30);
		assertEquals(3, seen[5]);
		recorder.frame(30);
		// 3 pressed turns into 1 held; after the release 2 is seen once, then 0 up.
		assertEquals(1, seen[5]);
		recorder.keyReleased(Golf.FIRE);
		recorder.frame(30);
		assertEquals(2, seen[5]);
		recorder.frame(30);
		assertEquals(0, seen[5]);
		// pressed and released between two frames: seen pressed, then released
		recorder.keyPressed(Golf.LEFT_SOFT);
		recorder.keyReleased(Golf.LEFT_SOFT);
		recorder.frame(30);
		assertEquals(3, seen[6]);
		recorder.frame(30);
		assertEquals(2, seen[6]);
		recorder.keyPressed(Golf.UP);
		recorder.keyPressed(Golf.RIGHT_SOFT);
		recorder.frame(30);
		// Soft keys are taken by code -6 and -7 directly; both keys pressed before one frame are
		// seen pressed together.
		assertEquals(3, seen[1]);
		assertEquals(3, seen[7]);
	}

	@Test
	public void fixedPointHasTwentyFractionBits() {
		assertEquals(1 << 20, GameBase.fixedOne);
		assertEquals(GameBase.fixedOne, GameBase.toFixed(1));
		assertEquals(GameBase.fixedOne / 2, GameBase.halfTile);
		// 1.5 times 3 is exactly 4.5; the product is shifted as a long, so a negative result keeps
		// its sign.
		int oneAndAHalf = GameBase.fraction(1, 1, 2);
		assertEquals(GameBase.fraction(4, 1, 2), GameBase.mul(oneAndAHalf, GameBase.toFixed(3)));
		assertEquals(-GameBase.fraction(4, 1, 2), GameBase.mul(-oneAndAHalf, GameBase.toFixed(3)));
		assertEquals(oneAndAHalf, GameBase.div(GameBase.toFixed(3), GameBase.toFixed(2)));
		// The shift rounds down: 3.99 gives 3.
		assertEquals(3, GameBase.fromFixed(GameBase.fraction(3, 99, 100)));
		// a position just left of the map lies in column -1, off the map
		assertEquals(-1, GameBase.fromFixed(-GameBase.fraction(0, 1, 100)));
		// the largest map, 127 tiles, still fits its screen coordinates
		assertTrue(TileMap.screenY(GameBase.toFixed(127), GameBase.toFixed(127)) > 0);
	}

	@Test
	public void anglesGiveUnitDirections() {
		int one = GameBase.fixedOne;
		int[][] expected = {{0, one, 0}, {64, 0, one}, {128, -one, 0}, {192, 0, -one}};
		for (int[] e : expected) {
			// 0, 64, 128 and 192 are quarter turns of 256 steps. The table's one, 32767 << 5, is
			// 32 below fixedOne, which the tolerance allows for.
			assertEquals(e[1], GameBase.angleX(e[0]), one / 1000);
			assertEquals(e[2], GameBase.angleY(e[0]), one / 1000);
		}
		int x = GameBase.angleX(32);
		int y = GameBase.angleY(32);
		// Angle 32 is an eighth turn; its x and y squared still add up to one.
		assertEquals(one, GameBase.mul(x, x) + GameBase.mul(y, y), one / 500);
	}
}

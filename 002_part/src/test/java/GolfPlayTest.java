/*
 * Plays holes through key input and checks the rules of play: holing out, human and computer
 * scores, the eight-stroke limit, returning a ball that leaves the course, wall bounces, map draw
 * order, a won tour's high score and unlock, resuming after a pause or a quit, and free look. Ball
 * and view state is read from static fields of PhysicsController, Aim and TileMap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GolfPlayTest {
	private Golf golf;

	@Before
	public void freshPhone() {
		Phone.reset();
		golf = new Golf();
		golf.toMainMenu();
	}

	@Test
	public void practiceHolePlayedIntoTheCup() {
		golf.startPractice();
		golf.press(Golf.FIRE);
		// State 21 is the one each stroke is struck from.
		golf.until(21);
		assertEquals("the golfer 0 starts with the marker flyover", 0, Aim.scrollMode);
		golf.press(Golf.LEFT);
		assertEquals(1, Aim.scrollMode);
		golf.playToCup();
		assertEquals(20, golf.canvas.state);
		assertEquals(PhysicsController.STATE_WON, PhysicsController.state);
		// Fire after holing out leads to state 15, also reached when a tour moves to a new hole.
		golf.press(Golf.FIRE);
		assertEquals(15, golf.canvas.state);
	}

	@Test
	public void tourHoleScoresEverySlotOnceAndMovesToTheNextHole() {
		golf.startTour(2);
		for (int player = 0; player < 2; player++) {
			golf.tee();
			golf.playToCup();
			golf.press(Golf.FIRE);
			golf.until(16);
			golf.press(Golf.FIRE);
		}
		golf.until(17);
		int[][] scores = golf.scores();
		// Slots 2 and 3 hold computer players; after one hole each total equals the first hole's
		// score.
		for (int slot = 0; slot < 4; slot++) {
			assertTrue(scores[slot][0] > 0);
			assertEquals("the total is the sum of the hole scores", scores[slot][0], scores[slot][18]);
		}
		// computer players score from par to par + 2 and one more per later slot
		assertTrue(scores[2][0] >= 3 && scores[2][0] <= 5);
		assertTrue(scores[3][0] >= 3 && scores[3][0] <= 6);
		golf.press(Golf.FIRE);
		golf.until(15);
		assertEquals(1, ((Byte) Golf.get(golf.canvas, "holeIndex")).intValue());
	}

	@Test
	public void theEighthStrokeEndsTheHole() {
		golf.startPractice();
		golf.tee();
		// across the fairway, away from the cup
		golf.aim(0);
		// The eighth stroke ends the hole with 8 on the card though the ball is not in.
		for (int i = 0; i < 8; i++) {
			assertEquals(21, golf.canvas.state);
			golf.strike(4);
		}
		golf.until(20);
		assertEquals(8, golf.scores()[0][0]);
		assertEquals("the comment for a hole not finished", 167, Golf.get(GolfCanvas.class, "cursor"));
	}

	@Test
	public void aBallThatLeavesTheCourseComesBackToWhereItWasStruck() {
		golf.startPractice();
		golf.tee();
		golf.strike(8);
		// The spot the second stroke is struck from.
		int x = PhysicsController.posX;
		int y = PhysicsController.posY;
		// turn round and strike hard past the open end behind the tee
		golf.aim(64);
		golf.charge(30);
		boolean fell = false;
		for (int i = 0; i < 3000 && !fell; i++) {
			golf.canvas.frame(30);
			fell = PhysicsController.state == PhysicsController.STATE_FELL;
		}
		assertTrue(fell);
		// Two frames later the ball rests back on that spot, and only the strike counts: 2 on the
		// card.
		golf.frames(2);
		assertEquals(PhysicsController.STATE_NONE, PhysicsController.state);
		assertEquals(x, PhysicsController.posX);
		assertEquals(y, PhysicsController.posY);
		assertEquals(2, golf.scores()[0][0]);
	}

	@Test
	public void aBallBouncesOffAWall() {
		golf.startPractice();
		golf.tee();
		// straight at the right-hand wall, two tiles and a half away
		golf.aim(0);
		golf.charge(20);
		// The wall's x in fixed point; the ball must turn within half a tile of it.
		int wall = GameBase.toFixed(18);
		int furthest = 0;
		boolean back = false;
		for (int i = 0; i < 3000 && PhysicsController.state == PhysicsController.STATE_ACTIVE; i++) {
			golf.canvas.frame(30);
			furthest = Math.max(furthest, PhysicsController.posX);
			back |= PhysicsController.velX < 0;
		}
		assertTrue(back);
		assertTrue(furthest < wall && furthest > wall - GameBase.halfTile);
		assertTrue(PhysicsController.posX < furthest);
	}

	@Test
	public void aBallMovingDiagonallyWithOppositeComponentsRollsOn() {
		golf.startPractice();
		golf.tee();
		// as a wall bounce leaves a ball struck at 45 degrees: half a tile a step toward the cup
		PhysicsController.velX = GameBase.halfTile;
		PhysicsController.velY = -GameBase.halfTile;
		PhysicsController.state = PhysicsController.STATE_ACTIVE;
		int y = PhysicsController.posY;
		golf.frames(3);
		assertEquals(PhysicsController.STATE_ACTIVE, PhysicsController.state);
		// Three frames carry it over half a tile toward the cup instead of stopping it.
		assertTrue(PhysicsController.posY < y - GameBase.halfTile);
	}

	@Test
	public void aMapsDrawEntriesAreOrderedByDepth() throws Exception {
		// three by two cells: a cup at (2, 0) and object 50 at (0, 1), which lies further back
		byte[] map = {3, 2, 2, 2, 16, 93, 2, 2, 0, 0, 0, 0, 0, 0};
		TileMap.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(map)));
		// Entries are four ints each, the first being the depth key, ascending.
		int[] list = (int[]) Golf.get(TileMap.class, "drawList");
		assertEquals(2, Golf.get(TileMap.class, "drawCount"));
		assertEquals(3, list[3]);
		assertEquals(2, list[7]);
		assertTrue(list[0] <= list[4]);
	}

	@Test
	public void aWonTourEntersTheHighScoreAndUnlocksTheNextCourseForGood() {
		golf.startTour(1);
		for (int hole = 0; hole < 18; hole++) {
			golf.tourHole();
		}
		golf.until(18);
		assertTrue("the human player won", (Boolean) Golf.get(GolfCanvas.class, "humanWon"));
		golf.press(Golf.FIRE);
		golf.until(5);
		int total = golf.scores()[0][18];
		String name = ((String[]) Golf.get(golf.canvas, "playerNames"))[0];

		// A new Golf on the kept stores loads the table: the tour's total and name lead it, course
		// 2 is unlocked and nothing is left to continue.
		golf = new Golf();
		int[] highScores = (int[]) Golf.get(golf.canvas, "highScores");
		String[] highNames = (String[]) Golf.get(golf.canvas, "highNames");
		assertEquals(total, highScores[0]);
		assertEquals(name, highNames[0]);
		assertEquals(false, ((boolean[]) Golf.get(golf.canvas, "locked"))[1]);
		assertEquals(false, golf.hasSavedTour());
	}

	@Test
	public void aTourPausedOnItsSecondHoleContinuesThereAfterARestart() {
		golf.startTour(1);
		golf.tourHole();
		golf.until(15);
		golf.tee();
		golf.strike(6);
		int[][] before = golf.scores();
		// pauseApp saves the tour one stroke into the second hole.
		golf.midlet.pauseApp();

		golf = new Golf();
		golf.toMainMenu();
		assertTrue(golf.hasSavedTour());
		golf.choose(0, 15);
		assertEquals(1, ((Byte) Golf.get(golf.canvas, "holeIndex")).intValue());
		assertEquals(before[0][0], golf.scores()[0][0]);
		assertEquals(1, golf.scores()[0][1]);
		assertEquals("a paused hole restarts from the tee", TileMap.startY, PhysicsController.posY);
	}

	@Test
	public void quittingFromTheInGameMenuKeepsTheBallAndANewTourAsksFirst() {
		golf.startTour(1);
		golf.tee();
		golf.strike(6);
		int y = PhysicsController.posY;
		// Left soft opens the in-game menu, state 19; its first item resumes, its second quits to
		// the main menu.
		golf.press(Golf.LEFT_SOFT);
		assertEquals(19, golf.canvas.state);
		golf.press(Golf.FIRE);
		assertEquals(21, golf.canvas.state);
		golf.press(Golf.LEFT_SOFT);
		golf.press(Golf.DOWN);
		golf.press(Golf.FIRE);
		golf.until(2);
		assertTrue(golf.hasSavedTour());

		// Starting a new tour asks first while one is saved; right soft refuses.
		golf.choose(1, 3);
		golf.press(Golf.RIGHT_SOFT);
		golf.until(2);
		golf.frames(10);
		golf.choose(0, 15);
		// Unlike a pause, a quit keeps the ball where it lay.
		assertEquals(y, PhysicsController.posY);
		assertEquals(1, golf.scores()[0][0]);
	}

	@Test
	public void freeLookPansTheViewUntilToggledOff() {
		golf.startPractice();
		golf.tee();
		int x = TileMap.scrollX;
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(4, Aim.scrollMode);
		golf.canvas.keyPressed(Golf.LEFT);
		golf.frames(5);
		// Five held frames at four pixels make 20; the frame after the release adds nothing.
		golf.canvas.keyReleased(Golf.LEFT);
		golf.frames(1);
		assertEquals("four pixels a frame while held", x - 5 * 4, TileMap.scrollX);
		golf.press(Golf.RIGHT_SOFT);
		assertEquals(1, Aim.scrollMode);
		// aiming works again once free look is off
		golf.press(Golf.RIGHT);
		assertEquals(194, Aim.angle);
	}
}

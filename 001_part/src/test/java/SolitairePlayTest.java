/*
 * Plays each of the five games with keys, as a player would, and checks their rules. The checks
 * cover how many cards each deal holds, a legal move, a drop the target pile refuses, the spacing
 * of a column, undo and redo, the corner keys, pause and help. The legal moves are not hard-coded.
 * legalMove looks for them with each pile's own canPlay, so the tests do not depend on which cards
 * the deal gives. The fixed seed still makes every run the same.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SolitairePlayTest {
	private Solitaire sol;

	@Before
	public void start() {
		Phone.reset();
		sol = new Solitaire();
	}

	@Test
	public void eachGameDealsAndTakesALegalMove() {
		// Cards dealt by game type; type 2 holds 104, two decks.
		int[] cards = {52, 52, 104, 52, 52};
		for (int type = 0; type < 5; type++) {
			sol.deal(type);
			assertEquals(1, sol.game.state);
			assertTrue(sol.shows(sol.game));
			CardPile[] piles = sol.piles();
			int total = 0;
			for (CardPile pile : piles) {
				// topIndex is the index of the top card, so -1 for an empty pile adds nothing.
				total += pile.topIndex + 1;
			}
			assertEquals(SolitaireCanvas.gameNames[type], cards[type], total);
			int[] move = legalMove(piles);
			// Turns the stock until a move shows up, at most 60 times.
			for (int turns = 0; move == null && turns < 60; turns++) {
				sol.goTo(stock(piles), 0);
				sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM5);
				move = legalMove(piles);
			}
			assertTrue(SolitaireCanvas.gameNames[type], move != null);
			int card = piles[move[0]].cards[piles[move[0]].topIndex];
			int left = piles[move[0]].topIndex;
			sol.move(move[0], left, move[1]);
			assertEquals(card, piles[move[1]].cards[piles[move[1]].topIndex]);
			// The card lands on the target's top and the source is one card shorter.
			assertEquals(left - 1, piles[move[0]].topIndex);
			// Gives up so the next type can be dealt from the menu.
			sol.menu(NineteenSolitaireStrings.giveUpLabel);
		}
	}

	private static int stock(CardPile[] piles) {
		for (int p = 0; p < piles.length; p++) {
			if (piles[p].role == SolitaireCanvas.STOCK) {
				return p;
			}
		}
		// Only reached by a game that has no stock pile.
		throw new AssertionError("no stock");
	}

	/**
	 * A top card that another pile's rules take, as {from, to}.
	 */
	private static int[] legalMove(CardPile[] piles) {
		for (int from = 0; from < piles.length; from++) {
			CardPile f = piles[from];
			// Skips empty sources, the stock and the foundations. It also skips tops with a code
			// of 256 or more, which the driver takes as not yet shown face up.
			if (f.topIndex < 0 || f.role == SolitaireCanvas.STOCK || f.role == SolitaireCanvas.FOUNDATION
					|| f.cards[f.topIndex] >= 256) {
				continue;
			}
			for (int to = 0; to < piles.length; to++) {
				CardPile t = piles[to];
				// Cells are never targets, and a heap takes a card only from the waste.
				if (to != from && t.role != SolitaireCanvas.CELL && (t.role != SolitaireCanvas.HEAP || f.role == SolitaireCanvas.WASTE)
						&& t.canPlay(f.cards[f.topIndex])) {
					return new int[] {from, to};
				}
			}
		}
		return null;
	}

	@Test
	public void aDropTheTargetRefusesLeavesTheCards() {
		sol.deal(0);
		CardPile[] piles = sol.piles();
		// Klondike's columns 7 to 13: find a column top that another column does not take
		for (int from = 6; from < 13; from++) {
			for (int to = 6; to < 13; to++) {
				if (from != to && !piles[to].canPlay(piles[from].cards[piles[from].topIndex])) {
					String before = sol.layout();
					// The move goes through the keys as usual; the refused drop must leave every
					// pile as it was.
					sol.move(from, piles[from].topIndex, to);
					assertEquals(before, sol.layout());
					return;
				}
			}
		}
		throw new AssertionError("every column takes every other");
	}

	@Test
	public void aColumnStepsByTheHiddenStepOverFaceDownCardsAndTheFaceStepOverFaceUpOnes() {
		sol.deal(0);
		sol.settle();
		// Klondike's last column: six cards face down under one face up
		CardPile column = sol.piles()[12];
		assertEquals(6, column.topIndex);
		// pileWidth(n) spans n cards: six hidden ones step 6 * hiddenStep, and the seventh, face
		// up, adds faceStep.
		assertEquals(6 * CardPile.hiddenStep, column.pileWidth(6));
		assertEquals(6 * CardPile.hiddenStep + CardPile.faceStep, column.pileWidth(7));
	}

	@Test
	public void undoAndRedoRestoreTheLayout() {
		sol.deal(0);
		CardPile[] piles = sol.piles();
		String dealt = sol.layout();
		int moves = 0;
		// Up to 30 turns, stopping after three tableau moves; any other turn presses on pile 0,
		// Klondike's stock.
		for (int turns = 0; turns < 30 && moves < 3; turns++) {
			int[] move = legalMove(piles);
			if (move != null && piles[move[0]].role == SolitaireCanvas.TABLEAU) {
				sol.move(move[0], piles[move[0]].topIndex, move[1]);
				sol.settle();
				moves++;
			} else {
				sol.goTo(0, 0);
				sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM5);
			}
		}
		assertTrue(moves > 0);
		String played = sol.layout();
		assertNotEquals(dealt, played);
		sol.keys(javax.microedition.lcdui.Canvas.KEY_STAR);
		assertTrue(SolitaireCanvas.undoMode);
		// 100 presses are more than the moves made; undo has to stop at the deal and leave it as
		// dealt.
		for (int i = 0; i < 100; i++) {
			sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM4);
		}
		assertEquals(dealt, sol.layout());
		for (int i = 0; i < 100; i++) {
			sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM6);
		}
		assertEquals(played, sol.layout());
	}

	@Test
	public void cornersPauseAndHelpWithTheKeys() {
		// Deals type 1; the assert messages call it FreeCell.
		sol.deal(1);
		CardPile[] piles = sol.piles();
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM9);
		assertEquals(piles.length - 1, sol.cursorPile());
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM3);
		// NUM9 jumps to the last pile and NUM3 to pile 7. The LEFT game action then steps to 6,
		// and NUM8 moves down to 14.
		assertEquals("FreeCell's last foundation", 7, sol.cursorPile());
		sol.keys(sol.game.getKeyCode(javax.microedition.lcdui.Canvas.LEFT));
		assertEquals(6, sol.cursorPile());
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM8);
		assertEquals(14, sol.cursorPile());

		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM0);
		assertEquals(2, sol.game.state);
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM5);
		// While paused, a select does not leave the pause; only NUM0 does.
		assertEquals(2, sol.game.state);
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM0);
		assertEquals(1, sol.game.state);

		sol.midlet.commandAction(sol.midlet.helpCmd, sol.game);
		assertEquals(12, sol.game.state);
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM8);
		// In help (state 12) NUM8 scrolls one line, and a select goes back to play.
		assertEquals(1, sol.game.scrollIndex);
		sol.keys(javax.microedition.lcdui.Canvas.KEY_NUM5);
		assertEquals(1, sol.game.state);
	}
}

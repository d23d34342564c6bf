/*
 * Runs a golf game's screens as a state machine keyed by the byte field state. update sends key
 * input to the handler for that state and render sends drawing to the matching draw method, while
 * setState resets the shared menu-layout statics and then calls that state's init method. gameType
 * 0 (the tour the save methods persist) plays 18 holes of one of three courses for up to four
 * slots, and slots from playerTotal upward get computer scores; gameType 1 plays one chosen hole
 * for one player. Options, high scores and an interrupted tour persist in three record stores,
 * each saved as one record after its store is deleted. Text comes from a per-language table
 * indexed by number and is drawn through encodeText, measureText and drawStyledText.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GolfCanvas extends GameBase {

	/**
	 * Current screen id read by update, render and setState; it is -1 until loadResources calls
	 * setState(0). saveTour writes it as the stage that continueTour later branches on.
	 */
	public byte state = -1;
	/**
	 * These three flags record only whether the named resources exist. loadResources sets them,
	 * and useExternalStrings decides how loadStrings opens its file.
	 */
	public static boolean hasHoles = false;
	public static boolean hasGfx = false;
	public static boolean useExternalStrings = false;
	public static Image frameImage;
	/**
	 * loadResources replaces this with 25 slots. Screens read them by index: 0 and 1 for the menu
	 * art, 2 for one 55x64 picture per course, 3 for the winner image, 22 for the small face
	 * sheet, 23 for the lock and 24 for the large face sheet.
	 */
	public static Image[] images = new Image[20];
	// menu data
	private static int selected;
	/**
	 * Each screen reuses this for its own purpose: the main-menu rotation, the first visible line
	 * in help and credits, the page in the golfer and course screens, the first hole on the
	 * scorecard, and in state 20 the index of the first comment string.
	 */
	private static int cursor;
	/**
	 * Number of live entries in menuItems for the current list screen.
	 */
	private static int itemCount;
	/**
	 * String indices that drawTitleBar shows in the top panel and the two bottom-corner panels; -1
	 * hides a panel, and setState resets all three to -1.
	 */
	private static int topTitle;
	private static int bottomLeftLabel;
	private static int bottomRightLabel;
	/**
	 * String indices of list entries, sized 20 in loadResources; the main menu, options and game
	 * menu each refill the front of it.
	 */
	private static int[] menuItems;
	/**
	 * The 148 holds only until the first setState, which sets 152 on every state change.
	 */
	private static int panelWidth = 148;
	/**
	 * Height of the central panel, set by each init method; 0 hides the panel, and setState
	 * derives contentTop from it once the init has run.
	 */
	private static int panelHeight;
	/**
	 * Top edge of the vertically centred panel, which is the origin for each screen's drawing.
	 */
	private static int contentTop;
	/**
	 * Scroll hint drawn by drawTitleBar: 2 draws the up arrow, 3 the down arrow, 4 both, and 0 or
	 * -1 nothing.
	 */
	private static int iconIndex;
	/**
	 * When false, drawTitleBar skips the checkerboard, so the game menu draws over the live scene.
	 */
	private static boolean showBackground;

	// animation
	private static int animTimer;

	// golfer face sheet layout
	private static int faceWidth;
	/**
	 * Cell size of a face in the large sheet, which holds seven faces side by side; several
	 * layouts switch on a height of 20 or 64.
	 */
	private static int faceHeight;

	/**
	 * Returned from update; once it is true, update stops audio on every call.
	 */
	private static boolean exitRequested;

	// images
	private Image mainImage, secondaryImage;
	private Image ballImage;
	private Image paulImage;

	// settings
	private static byte faceCount = 6;

	/**
	 * Course 0-2. Together with holeIndex 0-17 it selects the level courseIndex * 18 + holeIndex
	 * and the par entry.
	 */
	private byte courseIndex;
	private byte holeIndex;
	private byte gameType;
	/**
	 * Entries 0-2 lock the courses and entry 3 gates the seventh face. Only entries 1-3 are stored
	 * in the options record, so course 0 is always open.
	 */
	private boolean[] locked = {false, true, true, true};
	/**
	 * True while a saved tour is resumed: stepLoading then keeps currentPlayer, and updateHoleInfo
	 * uses the saved ball position and the saved hole score.
	 */
	private boolean newGame;
	/**
	 * Set from hasTour at start-up, to true by saveTour and to false by deleteTour; it decides
	 * whether the main menu shows its extra first entry.
	 */
	private boolean hasSavedTour;

	/**
	 * Par per course for holes 0-17. Column 18 starts at 0 and loadResources adds the 18 holes
	 * into it, so course 0 totals 64.
	 */
	private byte[][] par = {{3, 3, 3, 3, 4, 4, 4, 3, 3, 4, 4, 3, 3, 4, 4, 4, 4, 4, 0}, {4, 3, 4, 3, 5, 4, 5, 3, 4, 4, 3, 4, 3, 3, 4, 3, 3, 3, 0}, {3, 3, 3, 3, 3, 4, 4, 3, 3, 4, 4, 3, 4, 3, 3, 3, 3, 4, 0}};
	/**
	 * Number of human players, 1-4. Humans fill slots 0 to playerTotal - 1 and the remaining slots
	 * are computer players.
	 */
	private byte playerTotal;
	private byte currentPlayer;
	private String[] playerNames;
	private byte[] playerFaces;
	/**
	 * Strokes per slot and hole, with index 18 as the running total; updateGame and computeScores
	 * always raise the hole entry and the total together.
	 */
	private byte[][] scores;
	/**
	 * Slot numbers sorted by total, filled by initTotals and read by drawRanking and initWinner.
	 */
	private byte[] rankOrder;
	/**
	 * Five entries per course stored flat: entry j of course i sits at i * 5 + j, lowest score
	 * first.
	 */
	private int[] highScores;
	private String[] highNames;
	private boolean newHighScore;
	/**
	 * HUD strings built by updateHoleInfo, and for the score again on each stroke, so drawHud
	 * builds no strings per frame.
	 */
	private String holeText;
	private String scoreText;
	private String holeNumberText;

	/**
	 * Ball position read from a saved tour and passed to Aim.initLevelView when the tour resumes.
	 */
	private int ballX;
	private int ballY;
	/**
	 * State value that saveTour stores and loadTour reads back; continueTour branches on it.
	 */
	private int tourStage;

	/**
	 * Fixed eight-slot edit buffer for the name screen, padded with spaces.
	 */
	private char[] nameChars = new char[8];

	/**
	 * Set by initWinner; humanWon holds when the leading slot is human, and together with the two
	 * unlock flags it picks the winner-screen text.
	 */
	private static boolean unlockedFace;
	private static boolean unlockedCourse;
	private static boolean humanWon;

	/**
	 * Table of up to 400 entries, with null for blank lines. startNewGame drops entries that play
	 * does not need, and finishRound reloads the whole table.
	 */
	private String[] strings;
	private int language;
	private int stringCount;
	private Image bigFont;
	private Image smallFont;
	/**
	 * 0 selects the big bitmap font, 1 the small bitmap font and 2 the device font super.font;
	 * setFontMode forces 1 when the big font did not load.
	 */
	private int fontMode;

	/**
	 * Pixel width of each big-font glyph for codes 0-37 as encodeText produces them; codes 38-45
	 * have no entry here.
	 */
	private static final byte[] bigGlyphWidths = {7, 8, 8, 7, 9, 7, 7, 8, 7, 7, 9, 8, 9, 9, 9, 8, 10, 9, 8, 10, 9, 8, 11, 9, 10, 7, 10, 8, 9, 8, 9, 10, 11, 11, 10, 9, 7, 6};


	/**
	 * Scratch output of encodeText: the glyph code of character i goes at 2i and its accent number
	 * at 2i + 1, which leaves room for 32 characters.
	 */
	private static byte[] charCodes = new byte[64];

	/**
	 * Resets a new game of the given type to one player on hole 0 of course 0. It clears every
	 * face to -1 (unchosen) and all 19 score entries, and names each slot strings[46] plus its
	 * number; in gameType 0 the player-count screen then raises playerTotal.
	 */
	private void initPlayers(byte type) {
		gameType = type;
		newGame = false;
		playerTotal = 1;
		currentPlayer = 0;
		holeIndex = 0;
		courseIndex = 0;
		for (int i = 0; i < 4; i++) {
			playerFaces[i] = -1;
			playerNames[i] = new StringBuffer().append(strings[46]).append(i + 1).toString();
			for (int j = 0; j <= 18; ++j) {
				scores[i][j] = 0;
			}
		}
	}

	/**
	 * Restores a saved tour and resumes where it was saved. Stages 16 and 17 reopen the scorecard
	 * or the totals; any other stage reloads the hole.
	 */
	private void continueTour() {
		Settings.stopAudio();
		loadTour();
		// newGame set to true makes stepLoading keep the loaded currentPlayer and makes
		// updateHoleInfo use the loaded ball position and hole score.
		gameType = 0;
		newGame = true;
		// Only a tour saved while the game menu (state 19) was open keeps its ball position; any
		// other stage passes 0, 0 to Aim.initLevelView, the same as a fresh hole.
		if (tourStage != 19) {
			ballY = 0;
			ballX = 0;
		}
		if (tourStage == 16) {
			setState((byte) 16);
		} else if (tourStage == 17) {
			setState((byte) 17);
		} else {
			startNewGame();
		}
	}

	/**
	 * Frees string entries 101-156 and 191-354 before a hole loads. Entries outside these ranges
	 * stay, such as the default names at 158 onward, the shot comments at 167-184 and the loading
	 * text at 9, because play still reads them.
	 */
	private void startNewGame() {
		int i = 101;
		while (i < 157) {
			strings[i] = null;
			++i;
		}
		i = 191;
		while (i < 355) {
			strings[i] = null;
			++i;
		}
		System.gc();
		Settings.stopAudio();
		System.gc();
		// State 14 calls startHole, and stepLoading then runs on each update until Aim reports the
		// level as loaded.
		setState((byte) 14);
	}

	/**
	 * Reloads the full string table first, because startNewGame cleared parts that the menus read.
	 * It then saves the tour if asked and resets Aim, and opens the high-score screen once if
	 * insertHighScore flagged a new entry, otherwise the main menu.
	 */
	private void finishRound(boolean save) {
		this.loadStrings(language);
		if (save) {
			saveTour();
		}
		Aim.reset();
		if (!newHighScore) {
			setState((byte) 2);
		} else {
			setState((byte) 5);
			newHighScore = false;
		}
	}

	/**
	 * Prepares the pre-shot screen for currentPlayer: it builds the HUD strings, hands the
	 * player's face to Aim and sets the view, then enters state 15 with phase 0.
	 */
	private void updateHoleInfo() {
		holeText = new StringBuffer().append("").append(par[courseIndex][holeIndex]).toString();
		scoreText = newGame ? new StringBuffer().append("").append(scores[currentPlayer][holeIndex]).toString() : "0";
		holeNumberText = new StringBuffer().append("").append(holeIndex + 1).toString();
		Aim.golfer = playerFaces[currentPlayer];
		// newGame is cleared here, so the saved ball position applies only to the first view after
		// resuming.
		if (newGame) {
			Aim.initLevelView(ballX, ballY);
			newGame = false;
		} else {
			Aim.initLevelView(0, 0);
		}
		phase = 0;
		setState((byte) 15);
	}

	/**
	 * Moves to the next human on the same hole. After the last one, gameType 1 ends the round
	 * without saving and gameType 0 shows the totals (state 17).
	 */
	private void nextPlayer() {
		if (currentPlayer < playerTotal - 1) {
			++currentPlayer;
			updateHoleInfo();
		} else if (gameType == 1) {
			finishRound(false);
		} else {
			setState((byte) 17);
		}
	}

	// computer players get a random score between par and par + 2 + their slot offset
	private void computeScores() {
		// counter widens the upper bound by one per computer slot. On a par-4 hole with one human,
		// slots 1, 2 and 3 draw from randomRange(4, 6), (4, 7) and (4, 8), and each result is also
		// added to the total at index 18.
		int counter = 0;
		int i = playerTotal;
		while (i < 4) {
			byte t = par[courseIndex][holeIndex];
			int t2 = par[courseIndex][holeIndex] + 2 + counter;
			scores[i][holeIndex] = (byte) GameBase.randomRange(t, t2);
			scores[i][18] = (byte) (scores[i][18] + scores[i][holeIndex]);
			++i;
			++counter;
		}
	}

	// gives the remaining slots random faces not taken by the human players
	private void assignFaces() {
		if (4 == playerTotal) {
			return;
		}
		// used[k] true means face k is still free, and n counts the free faces. A face chosen by
		// two humans lowers n only once, because on the second pass it is already false.
		int n = faceCount;
		boolean[] used = new boolean[faceCount];
		int i = 0;
		for (i = 0; i < faceCount; i++) {
			used[i] = true;
		}
		// Human faces must already lie in 0 to faceCount - 1; initGolferChoice replaces -1 with 0
		// before a human can confirm.
		for (i = 0; i < playerTotal; i++) {
			if (used[playerFaces[i]]) {
				--n;
			}
			used[playerFaces[i]] = false;
		}
		// For each computer slot a random idx picks the idx-th free face. i advances only when a
		// face is assigned, so a draw that matches no free face is simply repeated. Each taken
		// face is marked used, so no two slots share a face, and the slot's name becomes
		// strings[158 + face].
		i = playerTotal;
		while (i < 4) {
			int j = 0;
			int idx = GameBase.random(n);
			for (int k = 0; k < faceCount; k++) {
				if (!used[k]) {
					continue;
				}
				if (j == idx) {
					playerFaces[i] = (byte) k;
					playerNames[i++] = strings[158 + k];
					used[k] = false;
					--n;
					break;
				}
				++j;
			}
		}
		System.gc();
	}

	/**
	 * Frees the current level's tile arrays and physics segments before the next load. After hole
	 * index 17, the finished tour's save is deleted and the winner screen is shown.
	 */
	private void nextHole() {
		TileMap.releaseArrays();
		PhysicsController.clearSegments();
		if (holeIndex < 17) {
			++holeIndex;
			currentPlayer = 0;
			setState((byte) 14);
		} else {
			deleteTour();
			setState((byte) 18);
		}
	}

	/**
	 * Fills every table with defaults: the five default names, and par total + 9 + 4j for entry j,
	 * so course 0 (par 64) gets 73, 77, 81, 85 and 89. It needs the par totals summed and the
	 * strings loaded first.
	 */
	private void initHighScores() {
		int i = 0;
		while (i < 3) {
			int j = 0;
			while (j < 5) {
				highNames[j + i * 5] = strings[158 + j];
				highScores[j + i * 5] = par[i][18] + 9 + j * 4;
				++j;
			}
			++i;
		}
	}

	/**
	 * Each human total goes before the first stored score that is strictly higher, so a tie ranks
	 * below the existing entry. Later entries shift down one and the fifth drops off. With 73, 77,
	 * 81, 85, 89 a total of 77 lands at index 2, giving 73, 77, 77, 81, 85. Computer slots are
	 * never entered, and the tables are saved afterwards.
	 */
	private void insertHighScore() {
		newHighScore = false;
		int idx = 0;
		while (idx < playerTotal) {
			int pos;
			int base = courseIndex * 5;
			for (pos = 0; pos < 5; ) {
				if (highScores[base + pos] > scores[idx][18]) {
					int k = 4;
					while (k > pos) {
						highScores[base + k] = highScores[base + k - 1];
						highNames[base + k] = highNames[base + k - 1];
						--k;
					}
					highScores[base + pos] = scores[idx][18];
					highNames[base + pos] = playerNames[idx];
					newHighScore = true;
					break;
				}
				++pos;
			}
			++idx;
		}
		saveHighScores();
	}

	/**
	 * Reads the store's last record as 15 pairs of an int score and a UTF name, in course order.
	 * It returns false on a missing store or any read error, and an error partway through leaves
	 * the earlier entries already overwritten.
	 */
	private boolean loadHighScores() {
		try {
			RecordStore store = RecordStore.openRecordStore("pmga1_hisc", false);
			// Every save deletes and recreates the store with one record, so the last id is that
			// record.
			int lastId = store.getNextRecordID() - 1;
			ByteArrayInputStream memIn = new ByteArrayInputStream(store.getRecord(lastId));
			DataInputStream dataIn = new DataInputStream(memIn);
			int i = 0;
			while (i < 3) {
				int j = 0;
				while (j < 5) {
					highScores[j + i * 5] = dataIn.readInt();
					highNames[j + i * 5] = dataIn.readUTF();
					++j;
				}
				++i;
			}
			dataIn.close();
			memIn.close();
			store.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Deleting first keeps exactly one record in the store; a missing store on delete is ignored.
	 * It writes the same 15 int and UTF pairs that loadHighScores reads.
	 */
	private boolean saveHighScores() {
		try {
			RecordStore.deleteRecordStore("pmga1_hisc");
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			int i = 0;
			while (i < 3) {
				int j = 0;
				while (j < 5) {
					out.writeInt(highScores[j + i * 5]);
					out.writeUTF(highNames[j + i * 5]);
					++j;
				}
				++i;
			}
			RecordStore store = RecordStore.openRecordStore("pmga1_hisc", true);
			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			out.close();
			baos.close();
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Record layout: an int language, then booleans for sound, music, locked[1], locked[2] and
	 * locked[3]. saveOptions writes the same order, and the two must stay in step.
	 */
	private boolean loadOptions() {
		try {
			RecordStore store = RecordStore.openRecordStore("pmga1_opts", false);
			int lastId = store.getNextRecordID() - 1;
			ByteArrayInputStream memIn = new ByteArrayInputStream(store.getRecord(lastId));
			DataInputStream dataIn = new DataInputStream(memIn);
			language = dataIn.readInt();
			Settings.soundOn = dataIn.readBoolean();
			Settings.musicOn = dataIn.readBoolean();
			locked[1] = dataIn.readBoolean();
			locked[2] = dataIn.readBoolean();
			locked[3] = dataIn.readBoolean();
			dataIn.close();
			memIn.close();
			store.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return false;
	}

	private boolean saveOptions() {
		try {
			RecordStore.deleteRecordStore("pmga1_opts");
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			out.writeInt(language);
			out.writeBoolean(Settings.soundOn);
			out.writeBoolean(Settings.musicOn);
			out.writeBoolean(locked[1]);
			out.writeBoolean(locked[2]);
			out.writeBoolean(locked[3]);
			RecordStore store = RecordStore.openRecordStore("pmga1_opts", true);
			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			out.close();
			baos.close();
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Record layout, matching saveTour: ints for stage, player count, course, hole, current
	 * player, ball x and ball y, then for each of four slots an int face, a UTF name and 19 int
	 * scores. Byte fields are widened to int when written and narrowed again here.
	 */
	private boolean loadTour() {
		try {
			RecordStore store = RecordStore.openRecordStore("pmga1_tour", false);
			int lastId = store.getNextRecordID() - 1;
			ByteArrayInputStream memIn = new ByteArrayInputStream(store.getRecord(lastId));
			DataInputStream dataIn = new DataInputStream(memIn);
			tourStage = dataIn.readInt();
			playerTotal = (byte) dataIn.readInt();
			courseIndex = (byte) dataIn.readInt();
			holeIndex = (byte) dataIn.readInt();
			currentPlayer = (byte) dataIn.readInt();
			ballX = dataIn.readInt();
			ballY = dataIn.readInt();
			int i = 0;
			while (i < 4) {
				playerFaces[i] = (byte) dataIn.readInt();
				playerNames[i] = dataIn.readUTF();
				int j = 0;
				while (j < 19) {
					scores[i][j] = (byte) dataIn.readInt();
					++j;
				}
				++i;
			}
			dataIn.close();
			memIn.close();
			store.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return false;
	}

	private boolean saveTour() {
		try {
			RecordStore.deleteRecordStore("pmga1_tour");
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// The current state is stored as the stage, so continueTour can return to the screen
			// that was showing.
			out.writeInt(state);
			out.writeInt(playerTotal);
			out.writeInt(courseIndex);
			out.writeInt(holeIndex);
			out.writeInt(currentPlayer);
			// The ball position comes from PhysicsController at save time, not from ballX and
			// ballY.
			out.writeInt(PhysicsController.posX);
			out.writeInt(PhysicsController.posY);
			int i = 0;
			while (i < 4) {
				out.writeInt(playerFaces[i]);
				out.writeUTF(playerNames[i]);
				int j = 0;
				while (j < 19) {
					out.writeInt(scores[i][j]);
					++j;
				}
				++i;
			}
			RecordStore store = RecordStore.openRecordStore("pmga1_tour", true);
			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			out.close();
			baos.close();
			hasSavedTour = true;
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return false;
	}

	private void deleteTour() {
		try {
			RecordStore.deleteRecordStore("pmga1_tour");
			hasSavedTour = false;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Tests only that the tour store can be opened without creating it.
	 */
	private static boolean hasTour() {
		try {
			RecordStore store = RecordStore.openRecordStore("pmga1_tour", false);
			if (store == null) {
				return false;
			}
			store.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		return false;
	}

	/**
	 * Sub-step of a screen: the splash uses 0-3, and state 15 uses 0 before the hole is played and
	 * 1 to show the result.
	 */
	public byte phase;
	/**
	 * Picks the question on the confirm screen (state 3): 0 asks to exit, 1 to replace the saved
	 * tour, 2 to reset high scores. Declining returns from 0 and 1 to the main menu and from 2 to
	 * the options.
	 */
	public byte choice;

	/**
	 * Probes the optional resources, completes the par totals, loads images and fonts, and
	 * allocates the player arrays. It then loads or creates options, strings, high scores and the
	 * tour flag, in that order, and shows state 0.
	 */
	@Override
	public final boolean loadResources() {
		try {
			InputStream in = this.getClass().getResourceAsStream("holes");
			hasHoles = in != null;
			if (hasHoles) {
				in.close();
			}
		} catch (IOException e) {
		}
		try {
			InputStream in = this.getClass().getResourceAsStream("gfx");
			hasGfx = in != null;
			if (hasGfx) {
				in.close();
			}
		} catch (IOException e) {
		}
		try {
			InputStream in = this.getClass().getResourceAsStream("str");
			useExternalStrings = in != null;
			if (useExternalStrings) {
				in.close();
			}
		} catch (IOException e) {
		}
		// the last column of each course holds its total par
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 18; j++) {
				par[i][18] = (byte) (par[i][18] + par[i][j]);
			}
		}
		images = new Image[25];
		images[0] = GameBase.loadImage("/menu_golfer.png");
		images[1] = GameBase.loadImage("/menu_title.png");
		images[2] = GameBase.loadImage("/stages.png");
		images[3] = GameBase.loadImage("/cup.png");
		images[4] = GameBase.loadImage("/tiles0.png");
		images[5] = GameBase.loadImage("/tiles1.png");
		images[6] = GameBase.loadImage("/tiles2.png");
		images[7] = GameBase.loadImage("/body0.png");
		images[8] = GameBase.loadImage("/body1.png");
		images[9] = GameBase.loadImage("/body2.png");
		images[10] = GameBase.loadImage("/body3.png");
		images[11] = GameBase.loadImage("/body4.png");
		images[12] = GameBase.loadImage("/body5.png");
		images[13] = GameBase.loadImage("/body6.png");
		images[14] = GameBase.loadImage("/legs0.png");
		images[15] = GameBase.loadImage("/legs1.png");
		images[16] = GameBase.loadImage("/legs2.png");
		images[17] = GameBase.loadImage("/legs3.png");
		images[18] = GameBase.loadImage("/legs4.png");

		images[22] = GameBase.loadImage("/facesm.png");
		images[23] = GameBase.loadImage("/lock.png");
		images[24] = GameBase.loadImage("/faces.png");
		smallFont = GameBase.loadImage("/font_small.png");
		bigFont = GameBase.loadImage("/font_big.png");
		frameImage = GameBase.loadImage("/menu_frame.png");
		ballImage = GameBase.loadImage("/menu_ball.png");
		paulImage = GameBase.loadImage("/paul.png");
		fontMode = 0;
		playerNames = new String[4];
		playerFaces = new byte[4];
		scores = new byte[4][];
		rankOrder = new byte[4];
		int i = 0;
		while (i < 4) {
			// Placeholder names; initPlayers replaces them from the string table before any game
			// starts.
			playerNames[i] = new StringBuffer().append("PLAYER ").append(i + 1).toString();
			scores[i] = new byte[19];
			++i;
		}
		highScores = new int[15];
		highNames = new String[15];
		menuItems = new int[20];
		// Options come first because they hold the language that loadStrings needs. A missing or
		// unreadable record is replaced by defaults, which are written straight back.
		if (!loadOptions()) {
			language = 0;
			Settings.soundOn = true;
			Settings.musicOn = true;
			saveOptions();
		}
		loadStrings(language);
		// initHighScores reads strings[158] onward and the par totals, so it must follow both.
		// Stored tables then overwrite these defaults, and if none load, the defaults are written.
		initHighScores();
		if (!loadHighScores()) {
			saveHighScores();
		}
		hasSavedTour = GolfCanvas.hasTour();
		newGame = false;
		Settings.startAudio();
		// When locked[3] is false (the last course has been won) a seventh face is available.
		if (!locked[3]) {
			faceCount = 7;
		}
		setState((byte) 0);
		return true;
	}

	/**
	 * Stops audio. In gameType 0 it also saves the tour when the pause comes during hole play or
	 * its result screens (states 15, 16, 17, 19 and 21).
	 */
	@Override
	public final void pauseGame() {
		Settings.stopAudio();
		Settings.pauseAudio();
		if (gameType == 0 && (state == 21 || state == 19 || state == 15 || state == 17 || state == 16)) {
			saveTour();
		}
	}

	/**
	 * Sends input to the handler for the current state; state 21 runs the game step, with
	 * array-index errors swallowed. It also advances animTimer, which wraps at 2000 ms and drives
	 * the scrolling background.
	 */
	@Override
	public final boolean update(long deltaMs, byte[] input) {
		if (state == 21) {
			try {
				updateGame(deltaMs, input);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		} else {
			switch (state) {
				case 0: {
					handleSoundKeys(input);
					break;
				}
				case 1: {
					handleSplashKeys(input);
					break;
				}
				case 2: {
					handleMainMenuKeys(input);
					break;
				}
				case 3: {
					handleConfirmKeys(input);
					break;
				}
				case 4: {
					handleOptionKeys(input);
					break;
				}
				case 5: {
					handleHighScoreKeys(input);
					break;
				}
				case 6: {
					handleHelpKeys(input);
					break;
				}
				case 7: {
					handleCreditsKeys(input);
					break;
				}
				case 8: {
					handlePlayerCountKeys(input);
					break;
				}
				case 9: {
					handleNameKeys(input);
					break;
				}
				case 10: {
					handleGolferKeys(input);
					break;
				}
				case 11: {
					handleCourseKeys(input);
					break;
				}
				case 12: {
					handleHoleKeys(input);
					break;
				}
				case 14: {
					stepLoading();
					break;
				}
				case 15: {
					handleIntroKeys(input);
					break;
				}
				case 16: {
					handleSummaryKeys(input);
					break;
				}
				case 17: {
					handleTotalsKeys(input);
					break;
				}
				case 18: {
					handleWinnerKeys(input);
					break;
				}
				case 19: {
					handleGameMenuKeys(input);
					break;
				}
				case 20: {
					handleShotKeys(input);
					break;
				}
			}
		}
		// drawBackground turns this into an offset of animTimer / 100 * 2, so 0-38 px over each
		// 2-second cycle.
		if ((animTimer = (int) ((long) animTimer + deltaMs)) >= 2000) {
			animTimer = 0;
		}
		if (exitRequested) {
			Settings.stopAudio();
		}
		return exitRequested;
	}

	/**
	 * Resets the clip, then draws the current state's screen. An exception while drawing the game
	 * is swallowed, and the frame stays as drawn so far.
	 */
	@Override
	public final void render(Graphics g) {
		g.setClip(0, 0, super.width, super.height);
		if (state == 21) {
			try {
				drawGame(g);
			} catch (Exception e) {
			}
			return;
		}
		switch (state) {
			case 0: {
				drawSoundIcon(g);
				break;
			}
			case 1: {
				drawSplash(g);
				break;
			}
			case 2: {
				drawMainMenu(g);
				break;
			}
			case 3: {
				drawConfirm(g);
				break;
			}
			case 4: {
				drawOptions(g);
				break;
			}
			case 5: {
				drawHighScores(g);
				break;
			}
			case 6: {
				drawHelp(g);
				break;
			}
			case 7: {
				drawCredits(g);
				break;
			}
			case 8: {
				drawPlayerCount(g);
				break;
			}
			case 9: {
				drawNameEditor(g);
				break;
			}
			case 10: {
				drawGolferChoice(g);
				break;
			}
			case 11: {
				drawCourseMap(g);
				break;
			}
			case 12: {
				drawHoleChoice(g);
				break;
			}
			case 14: {
				drawLoading(g);
				break;
			}
			case 15: {
				drawHoleDetail(g);
				break;
			}
			case 16: {
				drawScorecardGrid(g);
				break;
			}
			case 17: {
				drawRanking(g);
				break;
			}
			case 18: {
				drawWinner(g);
				break;
			}
			case 19: {
				drawGameMenu(g);
				break;
			}
			case 20: {
				drawShotComment(g);
			}
		}
	}

	/**
	 * Resets every shared layout field, releases the screen images and stops counters 0-3, then
	 * stores the new state and runs its init. Each init therefore sets only what differs from
	 * these defaults.
	 */
	private void setState(byte s) {
		selected = 0;
		cursor = 0;
		topTitle = -1;
		bottomLeftLabel = -1;
		bottomRightLabel = -1;
		panelWidth = 152;
		panelHeight = 0;
		iconIndex = -1;
		animTimer = 0;
		mainImage = null;
		secondaryImage = null;
		showBackground = true;

		// The counters stop on every state change so a key press that left one screen does not act
		// on the next.
		GameBase.stopCounter(0);
		GameBase.stopCounter(1);
		GameBase.stopCounter(2);
		GameBase.stopCounter(3);
		System.gc();
		state = s;
		switch (state) {
			case 0: {
				initSoundMenu();
				break;
			}
			case 1: {
				// Entering the splash also sets a default tile view and resets the physics at 0,
				// 0.
				TileMap.setView(0, 0, 100, 100);
				PhysicsController.reset(0, 0);
				initSplash();
				break;
			}
			case 2: {
				initMenu();
				break;
			}
			case 3: {
				initConfirm();
				break;
			}
			case 4: {
				initOptions();
				break;
			}
			case 5: {
				initHighScoreScreen();
				break;
			}
			case 6: {
				initHelp();
				break;
			}
			case 7: {
				initCredits();
				break;
			}
			case 8: {
				initPlayerCount();
				break;
			}
			case 9: {
				initNameEditor();
				break;
			}
			case 10: {
				initGolferChoice();
				break;
			}
			case 11: {
				initCourseMap();
				break;
			}
			case 12: {
				initHoleChoice();
				break;
			}
			case 14: {
				startHole();
				break;
			}
			case 15: {
				initIntro();
				break;
			}
			case 16: {
				initHoleSummary();
				break;
			}
			case 17: {
				initTotals();
				break;
			}
			case 18: {
				initWinner();
				break;
			}
			case 19: {
				initGameMenu();
				break;
			}
			case 20: {
				initShot();
			}
		}
		// Computed after the init because the init sets panelHeight; centerY rounds down, so a
		// 208-px screen and an 81-px panel give 63.
		contentTop = centerY(panelHeight);
		System.gc();
	}

	/**
	 * The image holds both icons side by side; when it is null, drawSoundIcon draws them with
	 * primitives instead.
	 */
	private void initSoundMenu() {
		mainImage = GameBase.loadImage("/menu_snd.png");
	}

	/**
	 * Keys 1 and 2 select the upper (sound on) or the lower icon. Keys 5, 6 or 7 go on to the
	 * splash and leave the choice in Settings.soundOn.
	 */
	private void handleSoundKeys(byte[] keys) {
		if (keys[6] == 3 || keys[7] == 3 || keys[5] == 3) {
			mainImage = null;
			setState((byte) 1);
		} else if (keys[1] == 3) {
			Settings.soundOn = true;
		} else if (keys[2] == 3) {
			Settings.soundOn = false;
		}
	}

	/**
	 * Stacks two 30x29 icons 16 px apart, centred with a 73-px block height, and frames the one
	 * that matches Settings.soundOn with a two-tone border.
	 */
	private void drawSoundIcon(Graphics g) {
		int width = 30;
		int height = 29;
		int x = centerX(width + 1);
		int y1 = centerY(height * 2 + 15);
		int y2 = y1 + height + 16;
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, super.width, super.height);
		int y = Settings.soundOn ? y1 - 5 : y2 - 5;
		g.setColor(164, 164, 164);
		g.drawRect(x - 5, y, width + 7, height + 7);
		g.setColor(212, 212, 212);
		g.drawRect(x - 4, y + 1, width + 5, height + 5);
		if (mainImage != null) {
			GameBase.drawSprite(x, y1, 0, 0, width, height, 0, mainImage, g);
			GameBase.drawSprite(x, y2, width, 0, width, height, 0, mainImage, g);
		} else {
			// fallback: draw a note icon, the second one crossed out
			int i = 0;
			x += 4;
			int iconY = y1 + 5;
			while (i < 2) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(0, 0, 0);
				g.fillRect(x, iconY + 10, 7, 4);
				g.fillRect(x + 1, iconY + 9, 5, 6);
				g.fillRect(x + 12, iconY + 10, 7, 4);
				g.fillRect(x + 13, iconY + 9, 5, 6);
				g.fillRect(x + 4, iconY, 2, 10);
				g.fillRect(x + 16, iconY, 2, 10);
				g.fillRect(x + 4, iconY, 14, 3);
				g.setColor(255, 255, 255);
				g.fillRect(x + 2, iconY + 10, 2, 2);
				g.fillRect(x + 15, iconY + 10, 2, 2);
				if (i == 1) {
					g.setColor(255, 0, 0);
					g.drawLine(x, iconY, x + 20, iconY + 15);
					g.drawLine(x, iconY + 1, x + 20, iconY + 16);
					g.drawLine(x, iconY + 15, x + 20, iconY);
					g.drawLine(x, iconY + 16, x + 20, iconY + 1);
				}
				++i;
				iconY = y2 + 5;
			}
		}
	}

	/**
	 * Shows the first logo, with counter 0 aiming at 1; handleSplashKeys moves on when it gets
	 * there.
	 */
	private void initSplash() {
		phase = 0;
		GameBase.startCounter(0, 2500, 1);
		mainImage = GameBase.loadImage("/logo0.png");
	}

	/**
	 * Phases 0-2 centre a logo on white. Phase 3 shows a text box with strings 60-64 under a
	 * pointer sprite, plus an image anchored at the bottom-left corner (anchor 36 is BOTTOM |
	 * LEFT).
	 */
	private void drawSplash(Graphics g) {
		if (phase == 3) {
			drawBackground(g);
			int y = centerY(70);
			drawFrame(g, 6, y - 5, super.width - 20, 80);
			GameBase.drawSprite(60, y - 5 + 84, 86, 0, 11, 10, 0, GolfCanvas.frameImage, g);
			this.drawStyledText(g, strings[60], 0, y + 7, super.width, 35, 4);
			this.drawStyledText(g, strings[61], 0, y + 22, super.width, 35, 4);
			this.setFontMode(1);
			this.drawStyledText(g, strings[62], 0, y + 42, super.width, 35, 4);
			this.drawStyledText(g, strings[63], 0, y + 52, super.width, 35, 4);
			this.drawStyledText(g, strings[64], 0, y + 62, super.width, 35, 4);
			this.setFontMode(0);
			g.setClip(0, 0, super.width, super.height);
			g.drawImage(paulImage, 0, super.height, 36);
		} else {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, super.width, super.height);
			g.drawImage(mainImage, centerX(mainImage.getWidth()), centerY(mainImage.getHeight()), 0);
		}
	}

	/**
	 * Each phase ends when counter 0 reaches 1 or a key is tapped. Phases 0 and 1 load the next
	 * logo, phase 2 plays effect 4 and holds the text box with a 5000 ms step, and phase 3 opens
	 * the main menu. The old logo is released before the next one loads.
	 */
	private void handleSplashKeys(byte[] keys) {
		boolean tapped = false;
		// Keys are checked for the value 3, a fresh press; any of the seven keys skips.
		if (keys[6] == 3 || keys[7] == 3 || keys[5] == 3 || keys[1] == 3 || keys[3] == 3 || keys[2] == 3 || keys[4] == 3) {
			tapped = true;
		}
		if (GameBase.counter(0) == 1 || tapped) {
			mainImage = null;
			System.gc();
			switch (phase) {
				case 0: {
					GameBase.startCounter(0, 2500, 1);
					mainImage = GameBase.loadImage("/logo1.png");
					phase = 1;
					break;
				}
				case 1: {
					GameBase.startCounter(0, 2500, 1);
					mainImage = GameBase.loadImage("/logo2.png");
					phase = 2;
					break;
				}
				case 2: {
					GameBase.startCounter(0, 5000, 1);
					Settings.playEffect(4);
					phase = 3;
					break;
				}
				case 3: {
					setState((byte) 2);
				}
			}
		}
	}

	/**
	 * Entries hold string indices offset + i, so without a saved tour the seven entries are
	 * strings 1-7, and with one the eight entries are strings 0-7. cursor starts so that the
	 * highlighted fifth row, (cursor + 4) % itemCount, is the first entry: (4 + 4) % 8 = 0, or (3
	 * + 4) % 7 = 0.
	 */
	private void initMenu() {
		mainImage = images[0];
		secondaryImage = images[1];
		// Without the ball art, the last title position is replaced by a centred one.
		if (ballImage == null) {
			faceOffsets[6] = centerX(secondaryImage.getWidth());
		}
		int offset = hasSavedTour ? 0 : 1;
		itemCount = hasSavedTour ? 8 : 7;
		cursor = hasSavedTour ? 4 : 3;
		bottomLeftLabel = 18;
		bottomRightLabel = 15;
		int i = 0;
		while (i < itemCount) {
			menuItems[i] = offset + i;
			i++;
		}
		// Counter 3 drives the intro: frames up to 6 slide the title through faceOffsets, and
		// frames 7-9 draw the ball frames.
		GameBase.startCounter(3, 50, 9);
	}

	// title x position for each frame of the intro animation
	private static int[] faceOffsets = {-90, -24, 17, 50, 80, 72, 59};

	/**
	 * Draws the title animation, the golfer sprite, the rotating list and the highlight bar.
	 * Counter 1 picks the golfer frame (4 reuses frame 3), and once an entry is chosen counter 2
	 * slides the bar and the fifth row 20 px right per step.
	 */
	private void drawMainMenu(Graphics g) {
		drawTitleBar(g);
		if (GameBase.counter(3) == 7) {
			GameBase.drawSprite(0, 0, 133, 0, 38, 45, 0, ballImage, g);
		}
		if (GameBase.counter(3) == 8) {
			GameBase.drawSprite(0, 0, 76, 0, 57, 63, 0, ballImage, g);
		}
		if (GameBase.counter(3) == 9) {
			GameBase.drawSprite(0, 0, 0, 0, 75, 80, 0, ballImage, g);
		}
		g.setClip(0, 0, super.width, super.height);
		// counter(3) is clamped to 6 so it never indexes past the 7 title positions.
		g.drawImage(secondaryImage, faceOffsets[GameBase.counter(3) > 6 ? 6 : GameBase.counter(3)], 9, 0);
		GameBase.drawSprite(35, 75+8, 48 * (GameBase.counter(1) == 4 ? 3 : GameBase.counter(1)), 0, 48, 96, 0, mainImage, g);

		switch (GameBase.counter(1)) {
			case 0: {
				GameBase.drawSprite(21, 129+21, 192, 53, 18, 22, 0, mainImage, g);
				break;
			}
			case 1: {
				GameBase.drawSprite(3, 120+18, 192, 21, 34, 30, 0, mainImage, g);
				break;
			}
			case 2: {
				GameBase.drawSprite(-5, 121+14, 192, 0, 41, 19, 0, mainImage, g);
			}
		}
		g.setClip(0, 0, super.width, super.height);
		g.setColor(255, 234, 0);
		g.fillRect(25 + GameBase.counter(2) * 20, 159, super.width - 25, 15);
		drawArrow(139, 72, 2, g);
		drawArrow(65, 178, 3, g);
		// counter(0) is a scroll step in the range -6..6. At ±6 the step is done
		// (handleMainMenuKeys moves cursor and clears it), so the offset resets to 0. Otherwise
		// each step shifts the rows 3 pixels, making the list slide.
		int offset = GameBase.counter(0) == -6 || GameBase.counter(0) == 6 ? 0 : GameBase.counter(0) * 3;
		int i = 0;
		// Five rows 19 px apart show entries cursor to cursor + 4, wrapping around. A row is drawn
		// only while y is within 85-161, and x moves against y, so the list slides diagonally;
		// with counter 0 at 2 the first row sits at x 100, y 91.
		while (i < 5) {
			int y = 85 + offset;
			if (y < 162 && y >= 85) {
				int x = 106 - offset;
				if (i == 4) {
					x += GameBase.counter(2) * 20;
				}
				this.drawStyledText(g, strings[menuItems[(cursor + i) % itemCount]], x, y, 0, 0, 0);
			}
			++i;
			offset += 19;
		}

	}

	/**
	 * Input is ignored while any of counters 0-2 runs, so a scroll or selection animation always
	 * finishes first; key 7 opens the exit question at any time. Keys 1 and 2 start a scroll step,
	 * and keys 5 or 6 start the golfer swing, which in turn starts the bar slide.
	 */
	private void handleMainMenuKeys(byte[] keys) {
		boolean idle = !GameBase.counterRunning(0) && !GameBase.counterRunning(1) && !GameBase.counterRunning(2);
		if (keys[7] == 3) {
			choice = 0;
			setState((byte) 3);
		} else if (keys[1] == 3 && idle) {
			GameBase.startCounter(0, 10, 6);
		} else if (keys[2] == 3 && idle) {
			GameBase.startCounter(0, 10, -6);
		} else if ((keys[6] == 3 || keys[5] == 3) && idle) {
			GameBase.startCounter(1, 50, 4);
		}
		// At +6 the list has slid one row down, so cursor steps back and the previous entry comes
		// into view; at -6 it steps forward. Both directions wrap.
		if (GameBase.counter(0) == 6) {
			--cursor;
			if (cursor < 0) {
				cursor = itemCount - 1;
			}
		} else if (GameBase.counter(0) == -6) {
			++cursor;
			if (cursor >= itemCount) {
				cursor = 0;
			}
		}
		if (GameBase.counter(0) == 6 || GameBase.counter(0) == -6) {
			GameBase.stopCounter(0);
		}
		// The bar slide starts while the swing is on frame 3, and the choice is acted on when
		// counter 2 reaches 12.
		if (GameBase.counter(1) == 3) {
			GameBase.startCounter(2, 20, 12);
		}
		if (GameBase.counter(2) == 12) {
			// The case value equals the chosen entry's string index minus 1. With a saved tour,
			// entry 0 gives -1 (continueTour), and the new-tour entry asks for confirmation before
			// the save is replaced.
			switch ((cursor+4)%itemCount - (hasSavedTour ? 1 : 0)) {
				case -1: {
					continueTour();
					break;
				}
				case 0: {
					if (hasSavedTour) {
						choice = 1;
						setState((byte) 3);
						break;
					}
					initPlayers((byte) 0);
					setState((byte) 8);
					break;
				}
				case 1: {
					initPlayers((byte) 1);
					setState((byte) 9);
					break;
				}
				case 2: {
					setState((byte) 4);
					break;
				}
				case 3: {
					setState((byte) 5);
					break;
				}
				case 4: {
					setState((byte) 6);
					break;
				}
				case 5: {
					setState((byte) 7);
					break;
				}
				case 6: {
					choice = 0;
					setState((byte) 3);
				}
			}
		}
	}
	private static void initConfirm() {
		bottomLeftLabel = 11;
		bottomRightLabel = 12;
		panelHeight = 50;
	}

	/**
	 * Key 7 declines and returns to the screen that asked. Keys 5 or 6 accept: choice 0 requests
	 * exit, 1 deletes the save and starts a tour setup, and 2 writes default high scores.
	 */
	private void handleConfirmKeys(byte[] keys) {
		if (keys[7] == 3) {
			if (choice == 0 || choice == 1) {
				setState((byte) 2);
			} else if (choice == 2) {
				setState((byte) 4);
			}
		} else if (keys[6] == 3 || keys[5] == 3) {
			if (choice == 0) {
				exitRequested = true;
			} else if (choice == 1) {
				deleteTour();
				initPlayers((byte) 0);
				setState((byte) 8);
			} else if (choice == 2) {
				initHighScores();
				saveHighScores();
				setState((byte) 4);
			}
		}
	}

	/**
	 * Each question is two consecutive strings from its base index (51, 35 or 32), drawn in the
	 * small font; the reset question gets '?' appended.
	 */
	private void drawConfirm(Graphics g) {
		drawBackground(g);
		int idx = 0;
		if (choice == 0) {
			idx = 51;
		} else if (choice == 1) {
			idx = 35;
		} else if (choice == 2) {
			idx = 32;
		}
		int y = centerY(16);
		this.setFontMode(1);
		drawLabel(g, y, strings[idx], false, false);
		drawLabel(g, y + 4 + 6, new StringBuffer().append(strings[idx + 1]).append(choice == 2 ? "?" : "").toString(), false, false);
		this.setFontMode(0);
	}

	/**
	 * Lists language (22), sound (28 when on, 29 when off) and reset (32); the panel grows 19 px
	 * per item plus 24, which is 81 here.
	 */
	private static void initOptions() {
		itemCount = 0;
		menuItems[itemCount++] = 22;
		menuItems[itemCount++] = 28 + (Settings.soundOn ? 0 : 1);
		menuItems[itemCount++] = 32;
		topTitle = 21;
		bottomLeftLabel = 13;
		bottomRightLabel = 14;
		panelHeight = itemCount * 19 + 24;
	}

	/**
	 * Key 7 saves the options and leaves. Selecting language cycles it through 0-4 and reloads the
	 * table at once, so the screen redraws in the new language. The sound entry toggles and swaps
	 * its string, and turning sound off stops audio.
	 */
	private void handleOptionKeys(byte[] keys) {
		if (keys[7] == 3) {
			saveOptions();
			setState((byte) 2);
			return;
		}
		if (keys[6] == 3 || keys[5] == 3) {
			int item = menuItems[selected];
			if (item >= 22 && item <= 26) {
				++language;
				if (language >= 5) {
					language = 0;
				}
				this.loadStrings(language);
				menuItems[selected] = 22;
			} else if (item == 28 || item == 29) {
				Settings.soundOn = !Settings.soundOn;
				menuItems[selected] = 28 + (Settings.soundOn ? 0 : 1);
				if (!Settings.soundOn) {
					Settings.stopAudio();
				}
			} else if (item == 30 || item == 31) {
				Settings.musicOn = !Settings.musicOn;
				menuItems[selected] = 30 + (Settings.musicOn ? 0 : 1);
				if (Settings.musicOn) {
					return;
				}
			} else if (item == 32) {
				choice = 2;
				setState((byte) 3);
			}
		} else if (keys[1] == 3) {
			--selected;
			if (selected < 0) {
				selected = 0;
			}
		} else if (keys[2] == 3) {
			++selected;
			if (selected >= itemCount - 1) {
				selected = itemCount - 1;
			}
		}
	}

	/**
	 * Rows are 16 px apart. The last entry also draws the string after it 13 px lower, so the
	 * reset entry spans strings 32 and 33.
	 */
	private void drawOptions(Graphics g) {
		drawTitleBar(g);
		int y = contentTop + 14;
		int i = 0;
		while (i < itemCount) {
			drawLabel(g, y, strings[menuItems[i]], i == selected, false);
			if (i == itemCount - 1) {
				y += 13;
				drawLabel(g, y, strings[menuItems[i] + 1], i == selected, false);
			}
			++i;
			y += 16;
		}
	}

	private static void initHighScoreScreen() {
		topTitle = 75;
		bottomRightLabel = 14;
		panelHeight = 118;
	}

	/**
	 * selected is the course shown, 0-2, wrapping both ways; keys 3 and 5 go back and key 4 goes
	 * forward.
	 */
	private void handleHighScoreKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 2);
			return;
		}
		if (keys[3] == 3 || keys[5] == 3) {
			--selected;
			if (selected < 0) {
				selected = 2;
			}
		} else if (keys[4] == 3) {
			++selected;
			if (selected >= 3) {
				selected = 0;
			}
		}
	}

	/**
	 * Shows the five entries of course selected, at indices selected * 5 to selected * 5 + 4, 17
	 * px apart, with odd rows on a darker band. Names use the small font and scores the big font
	 * when it is loaded.
	 */
	private void drawHighScores(Graphics g) {
		int x = centerX(panelWidth);
		int y = contentTop + 10;
		int start = contentTop + 28;
		drawTitleBar(g);
		drawLabel(g, y, new StringBuffer().append(strings[91]).append(selected + 1).toString(), true, true);
		int i = 0;
		y = start;
		while (i < 5) {
			if ((i & 1) != 0) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(212, 150, 0);
				g.fillRect(x + 24, y - 1, 108, 15);
			}
			this.setFontMode(1);
			this.drawStyledText(g, new StringBuffer().append("").append(i + 1).append(".").append(highNames[i + selected * 5]).toString(), x + 30, y, super.width, 13, 8);
			this.setFontMode(0);
			this.drawStyledText(g, new StringBuffer().append("").append(highScores[i + selected * 5]).toString(), x + 30 + 80, y, super.width, 13, 8);
			++i;
			y += 17;
		}
	}

	private static void initHelp() {
		topTitle = 191;
		bottomRightLabel = 14;
		panelHeight = 110;
		iconIndex = 3;
	}

	/**
	 * cursor is the first of six visible lines out of 36, so it stays within 0-30.
	 */
	private void handleHelpKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 2);
			return;
		}
		if (keys[1] == 3) {
			--cursor;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (keys[2] == 3) {
			++cursor;
			if (cursor + 6 >= 36) {
				cursor = 30;
			}
		}
	}

	/**
	 * The hint shows only the down arrow at the top (3), only the up arrow at the end (2), and
	 * both otherwise (4); lines come from strings 192 + cursor onward.
	 */
	private void drawHelp(Graphics g) {
		iconIndex = cursor == 0 ? 3 : cursor + 6 == 36 ? 2 : 4;
		int y = contentTop + 14;
		drawTitleBar(g);
		this.setFontMode(1);
		int i = 0;
		while (i < 6) {
			drawLabel(g, y, strings[cursor + i + 192], false, false);
			++i;
			y += 13;
		}
		this.setFontMode(0);
	}

	private static void initCredits() {
		topTitle = 230;
		bottomRightLabel = 14;
		panelHeight = 110;
		iconIndex = 0;
	}

	/**
	 * Scrolls the same way as help, but over 31 lines, so cursor stays within 0-25.
	 */
	private void handleCreditsKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 2);
			return;
		}
		if (keys[1] == 3) {
			--cursor;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (keys[2] == 3) {
			++cursor;
			if (cursor + 6 >= 31) {
				cursor = 25;
			}
		}
	}

	/**
	 * Lines come from strings 231 + cursor onward, and the arrow hint follows the same rule as
	 * help.
	 */
	private void drawCredits(Graphics g) {
		iconIndex = cursor == 0 ? 3 : cursor + 6 == 31 ? 2 : 4;
		int y = contentTop + 14;
		drawTitleBar(g);
		this.setFontMode(1);
		int i = 0;
		while (i < 6) {
			drawLabel(g, y, strings[cursor + i + 231], false, false);
			++i;
			y += 13;
		}
		this.setFontMode(0);
	}

	private static void initPlayerCount() {
		topTitle = 41;
		bottomLeftLabel = 18;
		bottomRightLabel = 14;
		panelHeight = 100;
	}

	/**
	 * Keys 1 and 2 change playerTotal within 1-4; confirming moves on to naming player 0.
	 */
	private void handlePlayerCountKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 2);
			return;
		}
		if (keys[6] == 3 || keys[5] == 3) {
			setState((byte) 9);
		} else if (keys[1] == 3) {
			--playerTotal;
			if (playerTotal < 1) {
				playerTotal = 1;
			}
		} else if (keys[2] == 3) {
			++playerTotal;
			if (playerTotal > 4) {
				playerTotal = 4;
			}
		}
	}

	/**
	 * Strings 42-45 list the four choices, and row playerTotal - 1 is highlighted, with arrows
	 * above and below.
	 */
	private void drawPlayerCount(Graphics g) {
		int y = contentTop + 20;
		int x = centerX(12);
		drawTitleBar(g);
		drawArrow(x, contentTop + 8, 2, g);
		int i = 0;
		while (i < 4) {
			drawLabel(g, y, strings[42 + i], i == playerTotal - 1, false);
			++i;
			y += 17;
		}
		drawArrow(x, contentTop + panelHeight - 14, 3, g);
	}

	/**
	 * Copies the current name into the eight slots, padding with spaces and dropping any
	 * characters past eight.
	 */
	private void initNameEditor() {
		topTitle = 38;
		bottomLeftLabel = 18;
		bottomRightLabel = 14;
		panelHeight = 50;
		int i = 0;
		while (i < 8) {
			nameChars[i] = i < playerNames[currentPlayer].length() ? playerNames[currentPlayer].charAt(i) : ' ';
			++i;
		}
	}

	/**
	 * Key 7 steps back to the previous player's face screen, or for player 0 to the player count
	 * (gameType 0) or the main menu. Confirming stores all eight slots as the name, trailing
	 * spaces included. Keys 3 and 4 move the cursor within 0-7.
	 */
	private void handleNameKeys(byte[] keys) {
		if (keys[7] == 3) {
			if (currentPlayer > 0) {
				--currentPlayer;
				setState((byte) 10);
			} else if (gameType == 0) {
				setState((byte) 8);
			} else {
				setState((byte) 2);
			}
		} else if (keys[6] == 3 || keys[5] == 3) {
			playerNames[currentPlayer] = new String(nameChars);
			setState((byte) 10);
		} else if (keys[3] == 3) {
			--selected;
			if (selected < 0) {
				selected = 0;
			}
		} else if (keys[4] == 3) {
			++selected;
			if (selected > 7) {
				selected = 7;
			}
		} else if (keys[1] == 3) {
			// cycles backwards through: space, z..a, 9..0
			switch (nameChars[selected]) {
				case ' ': {
					nameChars[selected] = '9';
					break;
				}
				case '0': {
					nameChars[selected] = 'z';
					break;
				}
				case 'a': {
					nameChars[selected] = ' ';
					break;
				}
				default: {
					nameChars[selected]--;
				}
			}
		} else if (keys[2] == 3) {
			// Key 2 steps forward: space, a to z, 0 to 9, then back to space. Any other character
			// just moves by one code point.
			switch (nameChars[selected]) {
				case ' ': {
					nameChars[selected] = 'a';
					break;
				}
				case '9': {
					nameChars[selected] = ' ';
					break;
				}
				case 'z': {
					nameChars[selected] = '0';
					break;
				}
				default: {
					nameChars[selected]++;
				}
			}
		}
	}

	/**
	 * Slots are 14 px apart in a 112-px row, and the selected slot gets a band with arrows above
	 * and below. drawChar leaves fontMode set to the big font.
	 */
	private void drawNameEditor(Graphics g) {
		drawTitleBar(g);
		int y = contentTop + 17;
		int startX = centerX(112);
		g.setClip(0, 0, super.width, super.height);
		int i = 0;
		while (i < 8) {
			if (i == selected) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(168, 139, 6);
				g.fillRect(startX + i * 14, y - 1, 12, 18);
				drawArrow(startX + i * 14, y - 8, 2, g);
				drawArrow(startX + i * 14, y + 16, 3, g);
			}
			this.drawChar(g, nameChars[i], startX + i * 14, y, 12, 16, 12);
			++i;
		}
	}

	/**
	 * The face sheet holds seven faces side by side, so faceWidth is a seventh of its width. The
	 * panel height is chosen for 20-px or 64-px faces, else 110. An unchosen face (-1) becomes 0,
	 * so the sprite index is valid.
	 */
	private void initGolferChoice() {
		mainImage = images[24];
		if (mainImage != null) {
			faceWidth = mainImage.getWidth() / 7;
			faceHeight = mainImage.getHeight();
		}
		topTitle = 49;
		bottomLeftLabel = 18;
		bottomRightLabel = 14;
		panelHeight = faceHeight == 20 ? 102 : faceHeight == 64 ? 117 : 110;
		
		iconIndex = 3;
		if (playerFaces[currentPlayer] == -1) {
			playerFaces[currentPlayer] = 0;
		}
	}

	/**
	 * Keys 3 and 4 cycle the face through 0 to faceCount - 1, but only on page 0; keys 1 and 2
	 * move between page 0 and the two text pages. Confirming after the last human assigns the
	 * computer faces and opens the course map.
	 */
	private void handleGolferKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 9);
		} else if (keys[6] == 3 || keys[5] == 3) {
			if (currentPlayer < playerTotal - 1) {
				++currentPlayer;
				setState((byte) 9);
			} else {
				assignFaces();
				setState((byte) 11);
			}
		} else if (keys[3] == 3) {
			if (cursor == 0) {
				--playerFaces[currentPlayer];
				if (playerFaces[currentPlayer] < 0) {
					playerFaces[currentPlayer] = (byte) (faceCount - 1);
				}
			}
		} else if (keys[4] == 3) {
			if (cursor == 0) {
				++playerFaces[currentPlayer];
				if (playerFaces[currentPlayer] >= faceCount) {
					playerFaces[currentPlayer] = 0;
				}
			}
		} else if (keys[1] == 3) {
			--cursor;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (keys[2] == 3) {
			++cursor;
			if (cursor > 2) {
				cursor = 2;
			}
		}
	}

	/**
	 * Each face owns strings from 101 + face * 8: its name at +0 and text from +1. Page 1 shows
	 * seven lines from 102 + face * 8 and page 2 seven from 308 + face * 8. Face 6 has no page 2,
	 * so cursor falls back to 1 and its hint shows only the up arrow.
	 */
	private void drawGolferChoice(Graphics g) {
		iconIndex = cursor == 0 ? 3 : cursor == 1 && playerFaces[currentPlayer] < 6 ? 4 : 2;
		int x = centerX(panelWidth);
		int faceX = centerX(faceWidth);
		int y = contentTop + 8;
		int idOffset = playerFaces[currentPlayer] * 8;
		int yOff = faceHeight == 20 ? 8 : faceHeight == 64 ? 0 : 6;
		if (cursor == 2 && playerFaces[currentPlayer] == 6) {
			cursor = 1;
		}
		drawTitleBar(g);
		if (cursor == 0) {
			drawLabel(g, y, playerNames[currentPlayer], true, true);
			y += 16;
			g.setClip(0, 0, super.width, super.height);
			g.setColor(0, 0, 0);
			if (faceHeight == 20) {
				g.fillRect(faceX - 1, y + yOff - 1, faceWidth + 2, faceHeight + 2);
			} else {
				g.drawRect(faceX - 1, y + yOff - 1, faceWidth + 1, faceHeight + 1);
			}
			GameBase.drawSprite(faceX, y + yOff, playerFaces[currentPlayer] * faceWidth, 0, faceWidth, faceHeight, 0, this.mainImage, g);
			this.setFontMode(1);
			this.drawStyledText(g, strings[101 + idOffset], 0, y + faceHeight + yOff + 4, super.width, 0, 4);
			// A 20-px face leaves room for a second caption line, strings[103 + face * 8].
			if (faceHeight == 20) {
				this.drawStyledText(g, strings[103 + idOffset], 0, y + faceHeight + yOff + 4 + 11, super.width, 0, 4);
			}
			this.setFontMode(0);
		} else {
			this.setFontMode(1);
			g.setClip(0, 0, super.width, super.height);
			g.setColor(128, 128, 128);
			y = contentTop + (faceHeight == 20 ? 6 : 12);
			int descY = y + 20;
			g.drawLine(x + 2, y + 14, x + panelWidth - 2, y + 14);
			g.setColor(255, 255, 255);
			g.drawLine(x + 2, y + 15, x + panelWidth - 2, y + 15);
			g.setColor(0, 0, 0);
			g.drawLine(x + 2, y + 16, x + panelWidth - 2, y + 16);
			this.drawLabel(g, y + (faceHeight == 20 ? 3 : 0), strings[101 + idOffset], false, false);
			int i = 0;
			int index = (cursor == 1 ? 102 : 308) + idOffset;
			while (i < 7) {
				this.drawLabel(g, descY + i * 10, strings[index], false, false);
				++i;
				++index;
			}
			this.setFontMode(0);
		}
	}

	/**
	 * holeIndex is reset so that a tour starts on hole 0. The taller panel fits the preview image,
	 * which is used when the lock image loaded.
	 */
	private void initCourseMap() {
		mainImage = images[2];
		secondaryImage = images[23];
		topTitle = 67;
		bottomLeftLabel = 18;
		bottomRightLabel = 14;
		panelHeight = secondaryImage != null ? 116 : 95;
		iconIndex = 3;
		holeIndex = 0;
	}

	/**
	 * Confirm does nothing on a locked course. Otherwise gameType 0 starts loading hole 0 and
	 * gameType 1 goes to hole choice. Keys 3 and 4 cycle the course through 0-2, and keys 1 and 2
	 * move through pages 0-5.
	 */
	private void handleCourseKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 10);
		} else if (keys[6] == 3 || keys[5] == 3) {
			if (!locked[courseIndex]) {
				if (gameType == 0) {
					startNewGame();
				} else {
					setState((byte) 12);
				}
			}
		} else if (keys[3] == 3) {
			--courseIndex;
			if (courseIndex < 0) {
				courseIndex = 2;
			}
		} else if (keys[4] == 3) {
			++courseIndex;
			if (courseIndex >= 3) {
				courseIndex = 0;
			}
		} else if (keys[1] == 3) {
			--cursor;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (keys[2] == 3) {
			++cursor;
			if (cursor > 5) {
				cursor = 5;
			}
		}
	}

	/**
	 * Page 0 shows a 55x64 picture cut from images[2] at x 55 * course, with the lock over a
	 * locked course, or a tile island with a flag when the lock image is missing. Pages 1-5 show
	 * five lines from 264 + course * 14 + (page - 1) * 2, so successive pages overlap by three
	 * lines: course 0 page 1 is 264-268, page 2 is 266-270.
	 */
	private void drawCourseMap(Graphics g) {
		iconIndex = cursor == 0 ? 3 : cursor == 5 ? 2 : 4;
		int x = centerX(55);
		int y = contentTop + 24;

		drawTitleBar(g);
		drawLabel(g, y - 16, new StringBuffer().append(strings[91]).append(" ").append(courseIndex + 1).toString(), true, true);
		if (cursor == 0) {
			if (secondaryImage != null) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(0, 0, 0);
				g.drawRect(x - 1, y - 1, 56, 65);
				GameBase.drawSprite(x, y, 55 * courseIndex, 0, 55, 64, 0, mainImage, g);
				if (locked[courseIndex]) {
					g.setClip(0, 0, super.width, super.height);
					g.drawImage(secondaryImage, x + 17, y + 20, 0);
				}
				this.setFontMode(1);
				this.drawStyledText(g, strings[69 + courseIndex], 0, y + 67, super.width, 0, 4);
				this.setFontMode(0);
			} else {
				// no preview image: build a small island from tiles with a flag
				int tile = courseIndex == 0 ? TileMap.tileGrass : courseIndex == 1 ? TileMap.tileStone : TileMap.tileSand;
				int px = centerX(60);
				int py = y + 18;
				TileMap.drawTileSprite(g, px + 20, py, tile, mainImage);
				TileMap.drawTileSprite(g, px + 10, py + 5, tile, mainImage);
				TileMap.drawTileSprite(g, px + 10 + 20, py + 5 - 3, 0, mainImage);
				TileMap.drawTileSprite(g, px, py + 10, tile, mainImage);
				TileMap.drawTileSprite(g, px + 20, py + 10 - 3, TileMap.tileHole, mainImage);
				g.setClip(0, 0, super.width, super.height);
				g.setColor(250, 250, 250);
				g.drawLine(px + 20 + 10 - 1, py + 10 - 20 - 8, px + 20 + 10 - 1, py + 10 - 8);
				g.setColor(100, 100, 100);
				g.drawLine(px + 20 + 10, py + 10 - 20 - 8, px + 20 + 10, py + 10 - 8);
				g.setColor(250, 0, 0);
				g.fillRect(px + 20 + 10 + 1, py + 10 - 20 - 8, 7, 4);
				TileMap.drawTileSprite(g, px + 40, py + 10, tile, mainImage);
				TileMap.drawTileSprite(g, px + 10, py + 15, tile, mainImage);
				TileMap.drawTileSprite(g, px + 10 + 20, py + 15, tile, mainImage);
				TileMap.drawTileSprite(g, px + 20, py + 20, tile, mainImage);
				this.setFontMode(1);
				this.drawStyledText(g, strings[69 + courseIndex], 0, y + 42, super.width, 0, 4);
				this.setFontMode(0);
			}
		} else {
			y += secondaryImage == null ? 0 : 4;
			this.setFontMode(1);
			int index = 264 + courseIndex * 14 + (cursor - 1) * 2;
			int i = 0;
			while (i < 5) {
				this.drawStyledText(g, strings[index + i], 0, y + i * 10, super.width, 0, 4);
				++i;
			}
			this.setFontMode(0);
		}
	}

	/**
	 * Keys 3 and 4 cycle holeIndex through 0-17, and confirm loads that hole.
	 */
	private void handleHoleKeys(byte[] keys) {
		if (keys[7] == 3) {
			setState((byte) 11);
		} else if (keys[6] == 3 || keys[5] == 3) {
			startNewGame();
		} else if (keys[3] == 3) {
			--holeIndex;
			if (holeIndex < 0) {
				holeIndex = 17;
			}
		} else if (keys[4] == 3) {
			++holeIndex;
			if (holeIndex >= 18) {
				holeIndex = 0;
			}
		}
	}

	private static void initHoleChoice() {
		topTitle = 73;
		bottomLeftLabel = 18;
		bottomRightLabel = 14;
		panelHeight = 80;
	}

	/**
	 * Levels are numbered course * 18 + hole, so course 1 with hole index 3 loads level 21.
	 */
	private void startHole() {
		Aim.setupLevel(courseIndex * 18 + holeIndex, super.width, super.height);
	}

	/**
	 * Called on every update in state 14. Once Aim.stepLoad reports done, a fresh hole starts with
	 * player 0, while a resumed tour keeps its saved player.
	 */
	private void stepLoading() {
		if (Aim.stepLoad()) {
			if (!newGame) {
				currentPlayer = 0;
			}
			this.updateHoleInfo();
		}
	}

	/**
	 * The fill maps Aim.loadStep against 50 onto 100 px inside a 104-px frame.
	 */
	private void drawLoading(Graphics g) {
		g.setClip(0, 0, super.width, super.height);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, super.width, super.height);
		int x = centerX(104);
		int y = centerY(-4);
		g.setColor(255, 255, 255);
		g.drawRect(x, y + 11 + 2, 104, 11);
		g.setColor(242, 199, 0);
		g.fillRect(x + 2, y + 11 + 2 + 2, fromFixed(toFixed(Aim.loadStep) / 50 * 100), 8);
		this.drawStyledText(g, strings[9], 0, y, super.width, super.height, 4);
	}

	/**
	 * The left label always shows; the right label shows only in phase 0, before the hole is
	 * played.
	 */
	private void initIntro() {
		mainImage = images[24];
		if (mainImage != null) {
			faceWidth = mainImage.getWidth() / 7;
			faceHeight = mainImage.getHeight();
		}
		bottomLeftLabel = 17;
		bottomRightLabel = phase == 0 ? 15 : -1;
		panelHeight = faceHeight + 46;
	}

	/**
	 * In phase 0, key 7 ends the round (saving in gameType 0) and keys 5 or 6 start play in state
	 * 21. In phase 1, the gameType 1 result screen, keys 5 or 6 move on through nextPlayer.
	 */
	private void handleIntroKeys(byte[] keys) {
		if (phase == 0 && keys[7] == 3) {
			finishRound(gameType == 0);
		}
		if (keys[6] == 3 || keys[5] == 3) {
			if (phase == 0) {
				setState((byte) 21);
			} else {
				this.nextPlayer();
			}
		}
	}

	/**
	 * Without the big font the hole label gets a space on each side, which widens the measured
	 * highlight bar and moves its arrows outward.
	 */
	private void drawHoleChoice(Graphics g) {
		this.drawTitleBar(g);
		int x = this.centerX(panelWidth);
		int y = contentTop + 12;
		int boxHeight = 18 + 14;
		int y2 = y;
		g.setClip(0, 0, super.width, super.height);
		g.setColor(128, 128, 128);
		g.drawLine(x + 2, y2 + 14, x + panelWidth - 2, y2 + 14);
		g.setColor(255, 255, 255);
		g.drawLine(x + 2, y2 + 15, x + panelWidth - 2, y2 + 15);
		g.setColor(0, 0, 0);
		g.drawLine(x + 2, y2 + 16, x + panelWidth - 2, y2 + 16);
		this.setFontMode(1);
		this.drawLabel(g, y, strings[69 + courseIndex], false, false);
		this.setFontMode(0);
		if (bigFont == null) {
			this.drawLabel(g, y + boxHeight, new StringBuffer().append(" ").append(strings[92]).append(" ").append(holeIndex + 1).append(" ").toString(), true, true);
		} else {
			this.drawLabel(g, y + boxHeight, new StringBuffer().append(strings[92]).append(" ").append(holeIndex + 1).toString(), true, true);
		}
	}

	/**
	 * Key 7 ends the round with a save, confirm moves to the next player, and keys 1 and 2 scroll
	 * the six-hole window with cursor within 0-12.
	 */
	private void handleSummaryKeys(byte[] keys) {
		if (keys[7] == 3) {
			finishRound(true);
		} else if (keys[6] == 3 || keys[5] == 3) {
			nextPlayer();
		} else if (keys[1] == 3) {
			--cursor;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (keys[2] == 3) {
			++cursor;
			if (cursor > 12) {
				cursor = 12;
			}
		}
	}

	/**
	 * Shows the player's name in a header panel, the hole and its par, the face, and then either
	 * prompt string 79 (phase 0) or the stroke count (phase 1).
	 */
	private void drawHoleDetail(Graphics g) {
		int x = centerX(faceWidth);
		int y = 0;
		drawTitleBar(g);
		this.drawPanel(g, centerX(110), y = contentTop - 20, 110, 26, false);
		y += 8;
		this.drawStyledText(g, playerNames[currentPlayer], 0, y, super.width, 0, 4);
		this.setFontMode(1);
		this.drawStyledText(g, new StringBuffer().append(strings[92]).append(" ").append(holeIndex + 1).append(", ").append(strings[93]).append(" ").append(par[courseIndex][holeIndex]).toString(), 0, (y += 24) - 1, super.width, 0, 4);
		this.setFontMode(0);
		y += 9;
		g.setClip(0, 0, super.width, super.height);
		g.setColor(0, 0, 0);
		if (faceHeight == 20) {
			g.fillRect(x - 1, y - 1, faceWidth + 2, faceHeight + 2);
		} else {
			g.drawRect(x - 1, y - 1, faceWidth + 1, faceHeight + 1);
		}
		GameBase.drawSprite(x, y, playerFaces[currentPlayer] * faceWidth, 0, faceWidth, faceHeight, 0, mainImage, g);
		if (phase == 0) {
			this.drawStyledText(g, strings[79], 0, y + faceHeight + 5, super.width, 0, 4);
		} else {
			this.drawStyledText(g, new StringBuffer().append(strings[94]).append(" ").append(scores[currentPlayer][holeIndex]).toString(), 0, y + faceHeight + 3, super.width, 0, 4);
		}
	}

	/**
	 * The window opens on the block of six holes containing the current hole: holeIndex 13 gives
	 * cursor 12, which shows holes 13-18.
	 */
	private void initHoleSummary() {
		mainImage = images[22];
		topTitle = 83;
		bottomLeftLabel = 17;
		bottomRightLabel = 15;
		cursor = holeIndex / 6 * 6;
		panelHeight = 130;
	}

	/**
	 * Key 7 ends the round and saves the tour; confirm goes on to the next hole, or after the 18th
	 * to the winner screen.
	 */
	private void handleTotalsKeys(byte[] keys) {
		if (keys[7] == 3) {
			finishRound(true);
		} else if (keys[6] == 3 || keys[5] == 3) {
			nextHole();
		}
	}

	/**
	 * Six 20-px columns across a 120-px box: hole number, par, then the face and strokes of each
	 * of the four slots. Only holes up to holeIndex are filled, with -100 marking an empty cell.
	 * currentPlayer's column gets a light band and the first two columns a dark one.
	 */
	private void drawScorecardGrid(Graphics g) {
		int y = contentTop + 8;
		int x = centerX(120);
		drawTitleBar(g);
		g.setClip(0, 0, super.width, super.height);
		g.setColor(125, 95, 5);
		g.fillRect(x, y + 22 + 1, 120, 2);
		g.fillRect(x, y + 22 + 1 + 84, 120, 2);
		g.fillRect(x - 1, y + 22 + 3, 2, 82);
		g.fillRect(x + 120 - 1, y + 22 + 3, 2, 82);
		// columns: hole number, par, then one per player
		int i = 0;
		int fx = x;
		while (i < 6) {
			int nextX = fx + 20;
			if (i == 0) {
				GameBase.drawSprite(fx + 4, y + 6, 31, 17, 11, 12, 0, GolfCanvas.frameImage, g);
			} else if (i == 1) {
				GameBase.drawSprite(fx + 4, y + 6, 0, 18, 11, 11, 0, GolfCanvas.frameImage, g);
			} else {
				// Faces come from the small sheet images[22], 16x20 per face.
				GameBase.drawSprite(fx + 2, y, 16 * playerFaces[i - 2], 0, 16, 20, 0, mainImage, g);
			}
			if (i - 2 == currentPlayer) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(255, 225, 105);
				g.fillRect(fx + 1, y + 22 + 3, 18, 82);
			} else if (i < 2) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(212, 150, 0);
				g.fillRect(fx + 1, y + 22 + 3, 18, 82);
			}
			int j = 0;
			while (j < 6) {
				int fy = y + 22 + j * 14 + 2;
				int index = j + cursor;
				int val = -100;
				if (i == 0) {
					val = index + 1;
				} else if (index <= holeIndex && i == 1) {
					val = par[courseIndex][index];
				} else if (index <= holeIndex) {
					val = scores[i - 2][index];
				}
				this.setFontMode(1);
				if (val != -100) {
					this.drawStyledText(g, new StringBuffer().append("").append(val).toString(), fx, fy, 20, 14, 12);
				}
				this.setFontMode(0);
				++j;
			}
			if (i < 5) {
				g.setClip(0, 0, super.width, super.height);
				g.setColor(125, 95, 5);
				g.fillRect(nextX - 1, y + 22 + 1, 2, 85);
			}
			++i;
			fx += 20;
		}
	}

	/**
	 * rankOrder starts as 0-3 and is sorted in place by an exchange sort on the totals at index
	 * 18, so the lowest total ends up first.
	 */
	private void initTotals() {
		mainImage = images[22];
		topTitle = 87;
		bottomLeftLabel = 16;
		bottomRightLabel = 15;
		panelHeight = 120;
		int i = 0;
		while (i < 4) {
			rankOrder[i] = (byte) i;
			++i;
		}
		// sort players by total strokes, lowest first
		i = 0;
		while (i < 3) {
			int j = i;
			while (j < 4) {
				if (scores[rankOrder[i]][18] > scores[rankOrder[j]][18]) {
					byte t = rankOrder[i];
					rankOrder[i] = rankOrder[j];
					rankOrder[j] = t;
				}
				++j;
			}
			++i;
		}
	}

	/**
	 * Enters the human totals into this course's high-score table, then returns through
	 * finishRound, which opens the high scores if one was added. No tour save is made, since
	 * nextHole already deleted it.
	 */
	private void handleWinnerKeys(byte[] keys) {
		if (keys[6] == 3 || keys[5] == 3) {
			newHighScore = false;
			insertHighScore();
			finishRound(false);
		}
	}

	/**
	 * Draws four 22-px rows in rank order. Human slots (below playerTotal) get a highlight band,
	 * and each row shows the small face, the name and the total.
	 */
	private void drawRanking(Graphics g) {
		this.drawTitleBar(g);
		int y = contentTop + 11;
		int pad = 110;
		int x = centerX(pad);
		this.setFontMode(1);
		this.drawStyledText(g, strings[88], x, y, super.width, 6, 0);
		this.drawStyledText(g, strings[89], x, y, pad - 3, 6, 1);
		this.setFontMode(0);
		y += 10;
		g.setClip(0, 0, super.width, super.height);
		g.setColor(125, 95, 5);
		g.fillRect(x, y, pad - 5, 2);
		int i = 0;
		int fy = y + 4;
		while (i < 4) {
			g.setClip(0, 0, super.width, super.height);
			if (rankOrder[i] < playerTotal) {
				g.setColor(255, 225, 105);
				g.fillRect(x, fy, pad - 2, 21);
			}
			GameBase.drawSprite(x, fy, 16 * playerFaces[rankOrder[i]], 0, 16, 20, 0, mainImage, g);
			g.setClip(0, 0, super.width, super.height);
			g.setColor(0, 0, 0);
			g.drawRect(x, fy, 15, 19);
			this.setFontMode(1);
			this.drawStyledText(g, playerNames[rankOrder[i]], x + 22, fy, super.width, 22, 8);
			this.setFontMode(0);
			this.drawStyledText(g, new StringBuffer().append("").append(scores[rankOrder[i]][18]).toString(), x + pad - 20, fy, 16, 22, 8);
			++i;
			fy += 22;
		}
	}

	/**
	 * humanWon holds when the leading slot is below playerTotal. Each unlock is written at once
	 * with saveOptions and flagged for the winner text, and an entry that is already open changes
	 * nothing. The image is the cup for a human win, otherwise the face sheet.
	 */
	private void initWinner() {
		unlockedCourse = false;
		unlockedFace = false;
		humanWon = rankOrder[0] < playerTotal;
		if (humanWon) {
			if (courseIndex == 2) {
				// Winning clears the next entry of locked[]; winning the last course clears entry 3
				// and raises faceCount to 7 faces.
				if (locked[3]) {
					locked[3] = false;
					unlockedFace = true;
					faceCount = 7;
					saveOptions();
				}
			} else if (locked[courseIndex + 1]) {
				locked[courseIndex + 1] = false;
				unlockedCourse = true;
				saveOptions();
			}
		}
		bottomLeftLabel = 18;
		panelHeight = 115;
		mainImage = images[humanWon ? 3 : 24];
	}

	/**
	 * Shows the leader's name with strings[54], the cup or the leader's face, and then a two-line
	 * unlock message (55 plus 56 or 57), a two-line loss message (58 and 59) or a single line
	 * (53).
	 */
	private void drawWinner(Graphics g) {
		drawTitleBar(g);
		int x = centerX(48);
		int y = contentTop;

		String title = new StringBuffer().append(playerNames[rankOrder[0]]).append(" ").append(strings[54]).toString();
		y += 8;
		this.drawStyledText(g, title, 0, y, super.width, 20, 4);
		g.setClip(0, 0, super.width, super.height);
		y += 14;

		if (mainImage != null) {
			if (humanWon) {
				g.drawImage(mainImage, x, y, 0);
				y += mainImage.getHeight();
			} else {
				faceWidth = mainImage.getWidth() / 7;
				faceHeight = mainImage.getHeight();
				
				x = centerX(faceWidth);
				g.setClip(0, 0, super.width, super.height);
				g.setColor(0, 0, 0);
				g.drawRect(x - 1, y - 1, faceWidth + 1, faceHeight + 1);
				GameBase.drawSprite(x, y, faceWidth * playerFaces[rankOrder[0]], 0, faceWidth, faceHeight, 0, mainImage, g);
				y += faceHeight;
			}
		}

		this.setFontMode(1);
		if (unlockedFace || unlockedCourse) {
			drawLabel(g, y + 3, strings[55], false, false);
			drawLabel(g, y + 13, strings[unlockedCourse ? 56 : 57], false, false);
		} else if (!humanWon) {
			this.drawLabel(g, y + 3, strings[58], false, false);
			this.drawLabel(g, y + 13, strings[59], false, false);
		} else {
			drawLabel(g, y + 9, strings[53], false, false);
		}
		this.setFontMode(0);
	}

	/**
	 * Draws over the scene without the checkerboard. It also cancels any charge and stops counter
	 * 1, so a pending shot is dropped.
	 */
	private static void initGameMenu() {
		showBackground = false;
		bottomLeftLabel = 18;
		bottomRightLabel = 14;
		panelHeight = 55;
		itemCount = 2;
		menuItems[0] = 98;
		menuItems[1] = 99;
		Aim.charging = false;
		GameBase.stopCounter(1);
	}

	/**
	 * Key 7 clears the interrupted flag and resumes. Entry 0 resumes, and entry 1 ends the round,
	 * saving in gameType 0.
	 */
	private void handleGameMenuKeys(byte[] keys) {
		if (keys[7] == 3) {
			super.interrupted = false;
			setState((byte) 21);
		} else if (keys[6] == 3 || keys[5] == 3) {
			switch (selected) {
				case 0: {
					setState((byte) 21);
					break;
				}
				case 1: {
					finishRound(gameType == 0);
				}
			}
		} else if (keys[1] == 3) {
			--selected;
			if (selected < 0) {
				selected = 0;
			}
		} else if (keys[2] == 3) {
			++selected;
			if (selected > 1) {
				selected = 1;
			}
		}
	}

	/**
	 * The header shows strings[91] and strings[92], each followed by '-' and the course or hole
	 * number.
	 */
	private void drawGameMenu(Graphics g) {
		Aim.paintScene(g);
		drawTitleBar(g);
		int y = contentTop + 15;
		int hy = contentTop - 11;
		drawPanel(g, centerX(124), contentTop - 20, 124, 24, false);
		this.setFontMode(1);
		this.drawStyledText(g, new StringBuffer().append(strings[91]).append("-").append(courseIndex + 1).append(" ").append(strings[92]).append("-").append(holeIndex + 1).toString(), 0, hy, super.width, 0, 4);
		this.setFontMode(0);
		int i = 0;
		while (i < 2) {
			drawLabel(g, y, strings[menuItems[i]], i == selected, false);
			++i;
			y += 17;
		}
	}

	/**
	 * Picks a comment pair for the result: cursor is 0 when PhysicsController.state is not
	 * STATE_WON, and otherwise runs from 1-2 for three or more over par to 8 for two or more
	 * under. Strings 167 + cursor * 2 and the next one are shown, so one under par gives cursor 7
	 * and strings 181 and 182. Counter 3 times the screen out.
	 */
	private void initShot() {
		GameBase.startCounter(3, 6000, 1);
		// diff also decides the sound when the state is not STATE_WON: effect 2 at or under par, 3
		// for one or two over, none beyond that.
		int diff = scores[currentPlayer][holeIndex] - par[courseIndex][holeIndex];
		// pick the comment line pair matching the result relative to par
		if (PhysicsController.state == PhysicsController.STATE_WON) {
			if (diff > 2) {
				cursor = GameBase.random(500) > 250 ? 1 : 2;
			} else if (diff == 2) {
				cursor = 3;
			} else if (diff == 1) {
				cursor = 4;
			} else if (diff == 0) {
				cursor = GameBase.random(500) > 250 ? 5 : 6;
			} else if (diff == -1) {
				cursor = 7;
			} else if (diff <= -2) {
				cursor = 8;
			}
		} else {
			cursor = 0;
		}
		cursor = 167 + cursor * 2;
		if (diff <= 0) {
			Settings.playEffect(2);
		} else if (diff < 3) {
			Settings.playEffect(3);
		}
	}

	/**
	 * Any of keys 5-7, or counter 3 reaching 1, continues. gameType 0 goes to the hole scorecard,
	 * and gameType 1 returns to state 15 in phase 1 to show the score.
	 */
	private void handleShotKeys(byte[] keys) {
		if (keys[7] == 3 || keys[6] == 3 || keys[5] == 3 || GameBase.counter(3) == 1) {
			GameBase.stopCounter(3);
			if (gameType == 0) {
				// The computer players score a hole once, after the last human player.
				if (currentPlayer == playerTotal - 1) {
					this.computeScores();
				}
				setState((byte) 16);
			} else {
				phase = 1;
				setState((byte) 15);
			}
		}
	}

	/**
	 * A comment with a null second string is centred vertically in the 30-px frame; two lines
	 * start 8 px down.
	 */
	private void drawShotComment(Graphics g) {
		Aim.paintScene(g);
		int margin = 10;
		int y = super.height - 90;
		drawFrame(g, margin, y, super.width - margin * 2, 30);
		if (paulImage != null) {
			GameBase.drawSprite(paulImage.getWidth() + 5, y + 5 + 30, 86, 0, 11, 10, 0, GolfCanvas.frameImage, g);
		}
		this.setFontMode(1);
		int ty = strings[cursor + 1] == null ? y + 15 : y + 8;
		this.drawStyledText(g, strings[cursor], 0, ty, super.width, 0, 4);
		this.drawStyledText(g, strings[cursor + 1], 0, ty + 11, super.width, 0, 4);
		this.setFontMode(0);
		if (paulImage != null) {
			g.setClip(0, 0, super.width, super.height);
			g.drawImage(paulImage, 0, super.height, 36);
		}
	}

	/**
	 * One game step. An interruption opens the game menu, and in scroll mode 0 any key calls
	 * Aim.followTarget and switches to mode 1. When not charging, key 7 toggles free panning (mode
	 * 4) unless the mode is 2, key 6 opens the game menu, and panning moves 4 px. With physics in
	 * STATE_NONE, keys 3 and 4 turn the aim by 2 and key 5 starts a charge.
	 */
	private void updateGame(long deltaMs, byte[] keys) {
		if (interrupted) {
			setState((byte) 19);
			interrupted = false;
		}
		if (Aim.scrollMode == 0) {
			if (keys[6] == 3 || keys[7] == 3 || keys[5] == 3 || keys[1] == 3 || keys[3] == 3 || keys[2] == 3 || keys[4] == 3) {
				Aim.followTarget();
				Aim.scrollMode = 1;
			}
		} else if (!Aim.charging) {
			if (keys[7] == 3) {
				if (Aim.scrollMode != 2) {
					Aim.scrollMode = Aim.scrollMode == 4 ? 1 : 4;
				}
			} else if (keys[6] == 3) {
				setState((byte) 19);
			} else if (Aim.scrollMode == 4) {
				// Bit 1 is tested here instead of the value 3, so panning and aiming continue
				// while a key reads 1 as well as 3.
				if ((keys[1] & 1) != 0) {
					Aim.panView(0, -4);
				} else if ((keys[2] & 1) != 0) {
					Aim.panView(0, 4);
				} else if ((keys[3] & 1) != 0) {
					Aim.panView(-4, 0);
				} else if ((keys[4] & 1) != 0) {
					Aim.panView(4, 0);
				}
			} else if (PhysicsController.state == PhysicsController.STATE_NONE) {
				if ((keys[3] & 1) != 0) {
					Aim.setAngle(Aim.angle - 2);
				} else if ((keys[4] & 1) != 0) {
					Aim.setAngle(Aim.angle + 2);
				} else if (keys[5] == 3) {
					Aim.charging = true;
				}
			}

		} else if ((((keys[5] == 2 || GameBase.counter(1) == 53) && GameBase.counterRunning(1)))) {
			Aim.charging = false;
			// Power is (counter - 3) * 2, so 0-100, and counter 28 gives 50. A release at 3 or
			// below fires nothing and costs no stroke.
			if (GameBase.counter(1) > 3) {
				Aim.applyMove((GameBase.counter(1) - 3) * 2);
				scores[currentPlayer][holeIndex]++;
				scores[currentPlayer][18]++;
				scoreText = new StringBuffer().append("").append(scores[currentPlayer][holeIndex]).toString();
				Settings.playEffect(0);
			}
			GameBase.stopCounter(1);
		}
		Aim.update(deltaMs);
		// Mode 2 reported by Aim ends the hole and shows the comment screen.
		if (Aim.scrollMode == 2) {
			setState((byte) 20);
			return;
		}
		// A player in STATE_NONE with eight strokes on the hole is stopped and sent to the comment
		// screen.
		if (PhysicsController.state == PhysicsController.STATE_NONE && scores[currentPlayer][holeIndex] == 8) {
			setState((byte) 20);
		}
	}

	/**
	 * Starts the power counter with startCounter(1, 35, 53) on the first frame of a charge, then
	 * draws the scene and the HUD.
	 */
	private void drawGame(Graphics g) {
		if (Aim.charging) {
			if (!GameBase.counterRunning(1)) {
				GameBase.startCounter(1, 35, 53);
			}
		}
		Aim.paintScene(g);
		drawHud(g);
	}

	/**
	 * In free-pan mode only the four edge arrows and a corner icon are drawn. Otherwise it shows
	 * par, strokes and hole number from the prepared strings, then either the power bar or the
	 * control icons.
	 */
	private void drawHud(Graphics g) {
		if (Aim.scrollMode == 4) {
			this.drawArrow(4, centerY(12), 0, g);
			this.drawArrow(super.width - 8 - 4, centerY(12), 1, g);
			this.drawArrow(centerX(12), 4, 2, g);
			this.drawArrow(centerX(12), super.height - 8 - 4, 3, g);
			GameBase.drawSprite(super.width - 28, super.height - 15, 72, 18, 15, 10, 0, GolfCanvas.frameImage, g);
			return;
		}
		GameBase.drawSprite(8, 6, 0, 18, 11, 11, 0, GolfCanvas.frameImage, g);
		GameBase.drawSprite(super.width - 40, 6, 43, 17, 16, 12, 0, GolfCanvas.frameImage, g);
		GolfCanvas.drawDigits(g, 23, 6, holeText);
		GolfCanvas.drawDigits(g, super.width - 20, 6, scoreText);
		GameBase.drawSprite(centerX(23), 6, 31, 17, 11, 12, 0, GolfCanvas.frameImage, g);
		GolfCanvas.drawDigits(g, centerX(23) + 14, 6, holeNumberText);
		if (Aim.charging) {
			int startX = super.width - 106 >> 1;
			g.setClip(0, 0, super.width, super.height);
			g.setColor(174, 131, 0);
			g.fillRect(startX + 4, super.height - 17, 100, 7);
			if (GameBase.counter(1) > 3) {
				g.setColor(239, 181, 0);
				// The width is (counter - 3) * 100 / 50 in 16.16 fixed point: counter 28 gives (25
				// << 16) / 50 = 32768, times 100 is 3276800, and >> 16 gives 50 px.
				g.fillRect(startX + 4, super.height - 17, (GameBase.counter(1) - 3 << 16) / 50 * 100 >> 16, 7);
			}
			GameBase.drawRegion(startX, super.height - 20, 106, 13, 0, 42, GolfCanvas.frameImage, g);
			return;
		}
		if (state != 19 && state != 20) {
			GameBase.drawSprite(super.width - 28, super.height - 25, 12, 11, 18, 18, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(10, super.height - 15, 59, 18, 13, 10, 0, GolfCanvas.frameImage, g);
		}
	}

	/**
	 * Draws each decimal digit from the 9x12 digit strip at y 30 of the frame image; any other
	 * character leaves a blank 9-px slot.
	 */
	private static void drawDigits(Graphics g, int x, int y, String text) {
		int i = 0;
		while (i < text.length()) {
			int c = text.charAt(i) - 48;
			if (c >= 0 && c <= 9) {
				GameBase.drawSprite(x + i * 9, y, c * 9, 30, 9, 12, 0, GolfCanvas.frameImage, g);
			}
			++i;
		}
	}

	/**
	 * Subtraction binds tighter than >>, so this is (screen width - width) / 2 rounded down; a
	 * 176-px screen and width 152 give 12.
	 */
	private int centerX(int width) {
		return super.width - width >> 1;
	}

	private int centerY(int height) {
		return super.height - height >> 1;
	}

	/**
	 * Draws the common frame of a menu screen from the shared layout fields: the background, the
	 * central panel at contentTop, scroll arrows at its bottom, the title panel at the top left,
	 * and the two corner label panels sized by measureText.
	 */
	private void drawTitleBar(Graphics g) {
		int px = centerX(panelWidth);
		if (showBackground) {
			this.drawBackground(g);
		}
		if (panelHeight > 0) {
			drawPanel(g, px, contentTop, panelWidth, panelHeight, false);
		}
		if (iconIndex != 0) {
			if (iconIndex < 4) {
				drawArrow(centerX(12), contentTop + panelHeight - 14, iconIndex, g);
			} else {
				drawArrow(centerX(27), contentTop + panelHeight - 14, 2, g);
				drawArrow(centerX(27) + 16, contentTop + panelHeight - 14, 3, g);
			}
		}
		if (topTitle != -1) {
			// The title panel starts off-screen at x -30 and ends at the main panel's right edge,
			// and the ball sprite sits over its left end.
			drawPanel(g, -30, 4, px + 30 + panelWidth, 26, false);
			drawStyledText(g, strings[topTitle], 0, 4, px + panelWidth - 10, 26, 9);
			GameBase.drawSprite(0, 0, 133, 0, 38, 45, 0, ballImage, g);
		}
		if (bottomLeftLabel != -1) {
			int width = measureText(strings[bottomLeftLabel]);
			drawPanel(g, -10, super.height - 30, 25 + width, 26, false);
			drawStyledText(g, strings[bottomLeftLabel], 0, super.height - 30, width + 5, 26, 9);
		}
		if (bottomRightLabel != -1) {
			int width = measureText(strings[bottomRightLabel]);
			drawPanel(g, super.width - width - 15, super.height - 30, width + 25, 26, false);
			drawStyledText(g, strings[bottomRightLabel], super.width - width - 5, super.height - 30, 60, 26, 8);
		}
	}

	/**
	 * Draws a white box with 5-px corner sprites and black edges; the box spans width + 5 by
	 * height + 5 from x, y.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int height) {
		GameBase.drawSprite(x, y, 73, 0, 5, 5, 0, GolfCanvas.frameImage, g);
		GameBase.drawSprite(x + width, y, 81, 0, 5, 5, 0, GolfCanvas.frameImage, g);
		GameBase.drawSprite(x, y + height, 73, 8, 5, 5, 0, GolfCanvas.frameImage, g);
		GameBase.drawSprite(x + width, y + height, 81, 8, 5, 5, 0, GolfCanvas.frameImage, g);
		g.setClip(0, 0, super.width, super.height);
		g.setColor(255, 255, 255);
		g.fillRect(x + 5, y, width - 5, height + 5);
		g.fillRect(x, y + 5, 5, height - 5);
		g.fillRect(x + width, y + 5, 5, height - 5);
		g.setColor(0, 0, 0);
		g.drawLine(x + 5, y, x + width, y);
		g.drawLine(x + 5, y + height + 5, x + width, y + height + 5);
		g.drawLine(x, y + 5, x, y + height);
		g.drawLine(x + 5 + width, y + 5, x + 5 + width, y + height);
	}

	/**
	 * Builds a panel of any size from sprites: 10x11 corners, side strips tiled 8 px at a time,
	 * and top and bottom strips tiled 10 px, with the last piece cut to fit, plus a drop shadow.
	 * For height 50 the side pieces are 8, 8, 8 and 4 px.
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height, boolean rounded) {
		if (!rounded) {
			GameBase.drawSprite(x, y, 98, 0, 10, 11, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(x + width - 10, y, 118, 0, 10, 11, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(x, y + height - 11, 98, 19, 10, 11, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(x + width - 10, y + height - 11, 118, 19, 10, 11, 0, GolfCanvas.frameImage, g);
			int h = 0;
			int cy = y + 11;
			while (true) {
				h = cy + 8 < y + height - 11 ? 8 : y + height - 11 - cy;
				GameBase.drawRegion(x, cy, 4, h, 98, 11, GolfCanvas.frameImage, g);
				GameBase.drawRegion(x + width - 4, cy, 4, h, 124, 11, GolfCanvas.frameImage, g);
				if (h < 8) break;
				cy += 8;
			}
			int cx = x + 10;
			while (true) {
				int w = cx + 10 < x + width - 10 ? 10 : x + width - 10 - cx;
				GameBase.drawRegion(cx, y, w, 4, 108, 0, GolfCanvas.frameImage, g);
				GameBase.drawRegion(cx, y + height - 4, w, 4, 108, 26, GolfCanvas.frameImage, g);
				if (w < 10) break;
				cx += 10;
			}
			g.setClip(0, 0, super.width, super.height);
			g.setColor(105, 120, 0);//fill shadow
			g.fillRect(x - 2, y + 11, 2, height - 22);
			g.fillRect(x - 4, y + 11 + 4, 2, height - 22 - 4);
			g.fillRect(x + 10, y + height, width - 20 - 2, 2);
			g.fillRect(x + 10, y + height + 2, width - 20 - 4, 2);
			GameBase.drawSprite(x - 4, y + 11 + 4 + height - 22 - 4, 30, 0, 15, 14, 0, GolfCanvas.frameImage, g);
		} else {
			GameBase.drawSprite(x, y, 0, 0, 5, 6, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(x + width - 4, y, 7, 0, 5, 6, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(x, y + height - 5, 0, 8, 5, 6, 0, GolfCanvas.frameImage, g);
			GameBase.drawSprite(x + width - 4, y + height - 5, 7, 8, 5, 6, 0, GolfCanvas.frameImage, g);
			g.setClip(0, 0, super.width, super.height);
			g.setColor(239, 181, 0);
			g.fillRect(x + 5, y, width - 9, height);
			g.fillRect(x, y + 6, 5, height - 11);
			g.fillRect(x + width - 5, y + 6, 5, height - 11);
			g.setColor(255, 221, 105);
			g.drawLine(x + 5, y + 1, x + width - 5, y + 1);
			g.drawLine(x + 3, y + 2, x + width - 3, y + 2);
			g.setColor(200, 155, 0);
			g.drawLine(x + 3, y + height - 2, x + width - 3, y + height - 2);
			g.drawLine(x + 5, y + height - 1, x + width - 5, y + height - 1);
			g.setColor(0, 0, 0);
			g.drawLine(x + 5, y, x + width - 5, y);
			g.drawLine(x + 5, y + height, x + width - 5, y + height);
			g.drawLine(x, y + 6, x, y + height - 6);
			g.drawLine(x + width, y + 6, x + width, y + height - 6);
		}
	}

	/**
	 * Draws a line centred on the screen. Narrow labels use a bar of panelWidth - 14, and wide
	 * ones use the text width with arrows beside it. Table strings are never empty, because
	 * loadStrings stores null for blank lines, and null returns here.
	 */
	private void drawLabel(Graphics g, int y, String text, boolean selected, boolean wide) {
		if (text == null) {
			return;
		}
		// a trailing '~' marks a line that is always highlighted
		if (text.charAt(text.length() - 1) == '~') {
			selected = true;
		}
		// The '~' has no glyph in encodeText, so it is drawn as a space.
		int barWidth = wide ? this.measureText(text) : panelWidth - 14;
		int x = centerX(barWidth);
		int h = wide ? 12 : fontMode == 0 ? 11 : fontMode == 2 ? 11 : 8;
		if (selected) {
			g.setClip(0, 0, super.width, super.height);
			g.setColor(212, 150, 0);
			if (wide) {
				g.fillRect(x - 7, y - 1, barWidth + 13, h + 2);
			} else {
				g.fillRect(x, y - 1, barWidth, h + 2);
			}
		}
		if (wide) {
			drawArrow(x - 6 - 8, y, 0, g);
			drawArrow(x + barWidth + 6, y, 1, g);
		}
		this.drawStyledText(g, text, x, y, barWidth, h, 12);
	}

	/**
	 * Draws 40-px squares offset diagonally by up to 38 px, with two extra squares per axis to
	 * cover the shifted edge. A diagonal shift of one whole square leaves the pattern unchanged,
	 * since (x+1)&1 equals (y+1)&1 whenever x&1 equals y&1. The wrap from 38 back to 0 therefore
	 * looks like another 2-px step.
	 */
	private void drawBackground(Graphics g) {
		int w = super.width / 40 + 2;
		int h = super.height / 40 + 2;
		int offset = animTimer / 100 * 2;
		int y = 0;
		while (y < h) {
			int x = 0;
			while (x < w) {
				if ((y & 1) == (x & 1)) {
					g.setColor(137, 204, 43);
				} else {
					g.setColor(168, 245, 73);
				}
				g.fillRect(x * 40 - offset, y * 40 - offset, 40, 40);
				++x;
			}
			++y;
		}
	}

	/**
	 * dir 0 and 1 draw the 8x12 sideways arrows and 2 and 3 the 12x8 vertical ones; any other
	 * value draws nothing, which is how iconIndex -1 hides the hint.
	 */
	private static void drawArrow(int x, int y, int dir, Graphics g) {
		switch (dir) {
			case 0: {
				GameBase.drawSprite(x, y, 46, 0, 8, 12, 0, GolfCanvas.frameImage, g);
				break;
			}
			case 1: {
				GameBase.drawSprite(x, y, 53, 0, 8, 12, 0, GolfCanvas.frameImage, g);
				break;
			}
			case 2: {
				GameBase.drawSprite(x, y, 61, 0, 12, 8, 0, GolfCanvas.frameImage, g);
				break;
			}
			case 3: {
				GameBase.drawSprite(x, y, 61, 7, 12, 8, 0, GolfCanvas.frameImage, g);
			}
		}
	}

	/**
	 * Drops the current table so its memory can be reclaimed before the next one is built.
	 */
	private void clearStrings() {
		strings = null;
		stringCount = 0;
		System.gc();
	}

	// reads one string per line, lower-cased; an empty line is a null entry and "_t_" ends the table
	private void loadStrings(int index) {
		this.clearStrings();
		try {
			InputStream in = null;
			if (useExternalStrings) {
				in = GameBase.openResource(new StringBuffer().append("/str").append(index).append(".txt").toString(), "/str");
			} else {
				in = this.getClass().getResourceAsStream(new StringBuffer().append("/str").append(index).append(".txt").toString());
			}
			// Holds up to 400 entries, and each line must fit the 64-char buffer. Text after the
			// last line feed is not stored.
			strings = new String[400];
			stringCount = 0;
			char[] buffer = new char[64];
			int bufPos = 0;
			int c = in.read();
			while (c != -1) {
				// LF (10) ends a line, and CR (13) is skipped, so files with CRLF endings read the
				// same.
				if (c == 10) {
					if (bufPos == 0) {
						strings[stringCount++] = null;
					} else {
						if (bufPos == 3 && buffer[0] == '_' && buffer[1] == 't' && buffer[2] == '_') {
							break;
						}
						strings[stringCount++] = new String(buffer, 0, bufPos);
						bufPos = 0;
					}
				} else if (c != 13) {
					if (c >= 65 && c <= 90) {
						c = 97 + (c - 65);
					}
					buffer[bufPos++] = (char) c;
				}
				c = in.read();
			}
			in.close();
			System.gc();
		} catch (IOException e) {
		}
	}

	private void setFontMode(int mode) {
		fontMode = bigFont == null ? 1 : mode;
	}

	/**
	 * Encodes the text into charCodes and sums the glyph advances for the current font mode;
	 * drawStyledText relies on this call to fill charCodes. In the small font each glyph is 7 px,
	 * with 4 px for a space and for code 18, which is 'i' and its accented forms.
	 */
	private int measureText(String text) {
		if (text == null) {
			return 0;
		}
		int width = 0;
		int len = encodeText(text);
		switch (fontMode) {
			case 0: {
				try {
					int i = 0;
					while (i < len) {
						// In the big font each glyph has its own width from bigGlyphWidths, indexed
						// by glyph code; a space (-1) counts as 6 pixels. A code past the table
						// throws, and the catch ends the measurement with the width summed so far.
						width += charCodes[i << 1] == -1 ? (byte) 6 : bigGlyphWidths[charCodes[i << 1]];
						++i;
					}
					break;
				} catch (Exception e) {
					break;
				}
			}
			case 1: {
				int i = 0;
				while (i < len) {
					byte code = charCodes[i << 1];
					width += code == -1 || code == 18 ? 4 : 7;
					++i;
				}
				break;
			}
			default: {
				// Device-font mode measures through super.font, and encodeText writes nothing in
				// that mode.
				width = super.font.stringWidth(text);
			}
		}
		return width;
	}

	// stores a glyph index and an accent index for each character in charCodes
	private int encodeText(String text) {
		// Glyph codes are digits 0-9, letters a-z 10-35 and punctuation 36-45; -1 means a space
		// and also any unmapped character. Accent numbers 1-5 pick an overlay and 0 means none.
		// Only lower-case letters have glyphs.
		if (fontMode == 2) {
			return 0;
		}
		int len = text.length();
		int i = 0;
		int ci = 0;
		while (i < len) {
			char c = text.charAt(i);
			int fontChar = -1;
			int diacritic = 0;
			if (c < 128) {
				if (c >= 97 && c <= 122) {
					fontChar = (c - 97) + 10;
				} else if (c >= 48 && c <= 57) {
					fontChar = c - 48;
				} else if (c == ' ') {
					fontChar = -1;
				} else {
					switch (c) {
						case '!': {
							fontChar = 39;
							break;
						}
						case '\'': {
							fontChar = 40;
							break;
						}
						case '(': {
							fontChar = 44;
							break;
						}
						case ')': {
							fontChar = 45;
							break;
						}
						case '?': {
							fontChar = 41;
							break;
						}
						case '@': {
							fontChar = 43;
							break;
						}
						case ',': {
							fontChar = 38;
							break;
						}
						case '.': {
							fontChar = 37;
							break;
						}
						case '-': {
							fontChar = 36;
						}
					}
				}
			} else {
				// Accented letters reuse their base glyph plus an accent: é is e (14) with accent
				// 4, and ñ is n (23) with 3. ¡ shares the glyph of '!', and ¿ has its own glyph,
				// 42.
				switch (c) {
					case '\u00e0': {
						fontChar = 10;
						diacritic = 2;
						break;
					}
					case '\u00e1': {
						fontChar = 10;
						diacritic = 4;
						break;
					}
					case '\u00e4': {
						fontChar = 10;
						diacritic = 1;
						break;
					}
					case '\u00e8': {
						fontChar = 14;
						diacritic = 2;
						break;
					}
					case '\u00e9': {
						fontChar = 14;
						diacritic = 4;
						break;
					}
					case '\u00ea': {
						fontChar = 14;
						diacritic = 5;
						break;
					}
					case '\u00ec': {
						fontChar = 18;
						diacritic = 2;
						break;
					}
					case '\u00ed': {
						fontChar = 18;
						diacritic = 4;
						break;
					}
					case '\u00f2': {
						fontChar = 24;
						diacritic = 2;
						break;
					}
					case '\u00f3': {
						fontChar = 24;
						diacritic = 4;
						break;
					}
					case '\u00f6': {
						fontChar = 24;
						diacritic = 1;
						break;
					}
					case '\u00f1': {
						fontChar = 23;
						diacritic = 3;
						break;
					}
					case '\u00f9': {
						fontChar = 30;
						diacritic = 2;
						break;
					}
					case '\u00fa': {
						fontChar = 30;
						diacritic = 4;
						break;
					}
					case '\u00fc': {
						fontChar = 30;
						diacritic = 1;
						break;
					}
					case '\u00a1': {
						fontChar = 39;
						break;
					}
					case '\u00bf': {
						fontChar = 42;
						break;
					}
				}
			}
			charCodes[ci] = (byte) fontChar;
			charCodes[ci + 1] = (byte) diacritic;
			++i;
			ci+=2;
		}
		return len;
	}

	/**
	 * Style bits align the text within the w by h box: 1 right, 4 centre horizontally, 2 bottom, 8
	 * centre vertically, so 12 centres both ways. A 40-px text with x 0, w 176 and style 4 starts
	 * at x 68.
	 */
	private void drawStyledText(Graphics g, String text, int x, int y, int w, int h, int style) {
		if (text == null) {
			return;
		}
		int width = measureText(text);
		int height = fontMode == 0 ? 11 : 7;
		int len = text.length();
		if ((style & 1) != 0) {
			x += w - width;
		} else if ((style & 4) != 0) {
			x += w - width >> 1;
		}
		if ((style & 2) != 0) {
			y += h - height;
		} else if ((style & 8) != 0) {
			y += h - height >> 1;
		}
		// The big font has one glyph per 11-px row. Clipping to the glyph and shifting the image
		// up by code * 11 exposes that glyph, and accents sit in 4-px rows starting at y 420.
		try {
			if (fontMode == 0) {
				int i = 0;
				while (i < len) {
					byte advance = 0;
					try {
						int code = charCodes[i << 1];
						if (code != -1) {
							advance = bigGlyphWidths[code];
							g.setClip(x, y, advance, 11);
							g.drawImage(bigFont, x, y - code * 11, 20);
							int diacritic = charCodes[(i << 1) + 1] - 1;
							if (diacritic >= 0) {
								g.setClip(x, y - 2, 9, 4);
								g.drawImage(bigFont, x, y - 420 - (diacritic << 2), 0);
							}
						} else {
							advance = 6;
						}
					} catch (Exception e) {
						// A code with no width entry throws above and advances 0, so that glyph is
						// skipped.
						advance = 0;
					}
					x += advance;
					++i;
				}
			} else if (fontMode == 1) {
				int i = 0;
				int col = 0;
				while (i < len) {
					col = charCodes[i << 1];
					int advance = 0;
					if (col != -1) {
						// The small font is a 16-column grid of 8x8 cells: code 18 is row 1,
						// column 2, so the image is drawn at x - 16, y - 8.
						int row = col >> 4;
						advance = col == 18 ? 4 : 7;
						g.setClip(x, y, 8, 8);
						g.drawImage(smallFont, x - (col - (row << 4) << 3), y - (row << 3), 0);
						int diacritic = charCodes[(i << 1) + 1] - 1;
						if (diacritic >= 0) {
							g.setClip(x, y - 2, 8, 4);
							g.drawImage(smallFont, x - (diacritic << 3), y - 26, 0);
						}
					} else {
						advance = 4;
					}
					x += advance;
					++i;
				}
			} else {
				// Device-font text gets a black copy 2 px left and 2 px down beneath the white
				// one.
				g.setClip(0, 0, super.width, super.height);
				g.setFont(super.font);
				g.setColor(0, 0, 0);
				g.drawString(text, x - 2, y + 2, 0);
				g.setColor(255, 255, 255);
				g.drawString(text, x, y, 0);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Draws one character in the big font when it is loaded and leaves fontMode set that way.
	 */
	private void drawChar(Graphics g, char c, int x, int y, int w, int h, int style) {
		this.setFontMode(0);
		this.drawStyledText(g, String.valueOf(c), x, y, w, h, style);
	}
}

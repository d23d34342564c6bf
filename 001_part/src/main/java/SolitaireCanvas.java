import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas. It shows the loading screen, hosts the in-game commands, and deals, draws and
 * runs the five games on CardPile's rules: the game list, play with undo through CardMove, pause,
 * help, the deck choice and the save slots, with settings and slots kept in RecordStores.
 */
public class SolitaireCanvas extends Canvas
implements Runnable
{
  //pile roles, kept in CardPile.role
  static final byte STOCK = 0;
  static final byte WASTE = 1;
  static final byte FOUNDATION = 2;
  static final byte TABLEAU = 3;
  static final byte CELL = 4;
  static final byte HEAP = 5;

  static final int KLONDIKE = 0;
  static final int FREECELL = 1;
  static final int FORTY_THIEVES = 2;
  static final int CALCULATION = 3;
  static final int GOLF = 4;

  public static boolean soundOn;
  public static String[] saveNames = new String[3];
  public static String[] saveExtras = new String[3];
  /**
   * True while a slot is free: the Done command clears it when a game is stored there.
   */
  public static boolean[] saveUsed = new boolean[3];
  public static int slotIndex;
  public static String[] gameNames = {"Klondike", "FreeCell", "Forty Thieves", "Calculation", "Golf"};
  public static int gameType;
  public static int bufferWidth;
  public static int bufferHeight;
  /**
   * colorTheme indexes this array, which holds one colour, so it must stay 0.
   */
  public static int[] backColors = {0x1e6e2e};
  public static int colorTheme;
  public static int letterWidth;
  public static int textHeight;
  public static boolean undoMode;

  public int state;
  public int loadStep;
  public int scrollIndex;
  public TextField nameField;
  public Graphics bufferGraphics;

  //per game: decks, luck or skill label, difficulty label, and its rules in short
  private static final int[] gameDecks = {1, 1, 2, 1, 1};
  private static final String[] gameHelp = {
    "Build the four foundations up by suit from the ace. Columns build down in alternate colours; only a king fills an empty column. Any face-up run moves together. Select the stock to turn one card onto the waste; an empty stock takes the waste back.",
    "Build the four foundations up by suit from the ace. Columns build down in alternate colours and any card fills an empty column. The four cells hold one card each. Runs move as long as there are free cells for them.",
    "Two decks. Build the eight foundations up by suit from the ace. Columns build down by suit, one card at a time, and any card fills an empty column. The stock turns one card at a time onto the waste, once through.",
    "Build the four foundations from A, 2, 3 and 4, in any suit, by one, two, three and four (A 2 3 ..., 2 4 6 ..., 3 6 9 ..., 4 8 Q ...) up to the king. Turn stock cards one at a time and put each on a foundation or on one of the four waste heaps, whose top cards play to the foundations only.",
    "Play the top cards of the seven columns onto the foundation one rank up or down, in any suit. Select the stock to turn its next card onto the foundation. Clear all seven columns to win."
  };
  private static final String[] rankNames = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
  //suits 0 and 2 are red
  private static final String suits = "HSDC";

  private static Image tileImage;
  private static Image bannerImage;
  private static Font textFont;

  private NineteenSol midlet;
  private Image buffer;
  private CardPile[] piles;
  private int tableauTop;
  //moves played and taken back: history holds CardMoves, with reversed marking the ones played
  //with execute(); played is how many of them are in force
  private Vector history = new Vector();
  private Vector reversed = new Vector();
  private int played;
  private int cursorPile;
  private int cursorCard;
  private int heldPile = -1;
  private int heldCount;
  private int selection;
  private int helpReturnState = 1;
  private int paintedState;
  private String message;
  private Random random = new Random();

  public SolitaireCanvas(NineteenSol midlet)
  {
    this.midlet = midlet;
    textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    letterWidth = textFont.charWidth('W');
    textHeight = textFont.getHeight();
  }

  //----------------------------- start --------------------------------
  protected void showNotify()
  {
    // The loading screen is painted first; the menu is built once it is up.
    if(loadStep == 0)
      midlet.display.callSerially(this);
    else if(state == 18)
      storeGame();
    else if(state == 7)
      selection = CardPile.backFrame;
    else if(state == 13 || state == 14)
      selection = slotIndex;
  }

  public void run()
  {
    if(loadStep != 0)
      return;
    midlet.buildMenu();
    addCommand(midlet.menuCmd);
    addCommand(midlet.helpCmd);
    addCommand(midlet.saveCmd);
    setCommandListener(midlet);
    // The canvas's own thread animates every 50 ms while it is the MIDlet's game.
    new Thread()
    {
      public void run()
      {
        // The thread ends once the MIDlet's game is another object.
        while(midlet.game == SolitaireCanvas.this)
        {
          animate();
          try
          {
            Thread.sleep(50);
          }
          catch(InterruptedException e)
          {
            return;
          }
        }
      }
    }.start();
    midlet.showMenu();
  }

  //----------------------------- settings and slots --------------------------------
  public void initDefaultSave()
  {
    soundOn = true;
    CardPile.backFrame = 0;
    for(int i = 0; i < saveUsed.length; i++)
    {
      // True marks a slot free.
      saveUsed[i] = true;
      saveNames[i] = NineteenSolitaireStrings.emptyLabel;
      saveExtras[i] = "";
    }
  }

  public void loadSettings()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("NineteenSol", false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      // Fields are read in the order saveSettings writes them: sound, back frame, then per slot
      // the free flag, name and extra text.
      soundOn = in.readBoolean();
      CardPile.backFrame = in.readByte();
      for(int i = 0; i < saveUsed.length; i++)
      {
        saveUsed[i] = in.readBoolean();
        saveNames[i] = in.readUTF();
        saveExtras[i] = in.readUTF();
      }
    }
    catch(Exception e)
    {
      // Nothing stored yet: the defaults stay.
    }
  }

  public void saveSettings()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeBoolean(soundOn);
      out.writeByte(CardPile.backFrame);
      for(int i = 0; i < saveUsed.length; i++)
      {
        out.writeBoolean(saveUsed[i]);
        out.writeUTF(saveNames[i]);
        out.writeUTF(saveExtras[i]);
      }
      writeRecord("NineteenSol", bytes.toByteArray());
    }
    catch(Exception e)
    {}
  }

  private static void writeRecord(String name, byte[] data) throws Exception
  {
    RecordStore store = RecordStore.openRecordStore(name, true);
    // Every store keeps one record, record 1, which the loaders read back.
    if(store.getNumRecords() == 0)
      store.addRecord(data, 0, data.length);
    else
      store.setRecord(1, data, 0, data.length);
    store.closeRecordStore();
  }

  public boolean hasNoSaves()
  {
    // True when every slot is free.
    for(int i = 0; i < saveUsed.length; i++)
      if(!saveUsed[i])
        return false;
    return true;
  }

  //stores the dealt game in the slot the Done command named
  private void storeGame()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(gameType);
      for(int p = 0; p < piles.length; p++)
      {
        // The record is a byte of gameType, then per pile a byte count and that many shorts.
        // restoreGame reads it back in the pile order newPiles builds, so that order is part of
        // the format. A two-deck pile holds at most 104 cards, which fits the signed byte.
        out.writeByte(piles[p].topIndex + 1);
        for(int c = 0; c <= piles[p].topIndex; c++)
          out.writeShort(piles[p].cards[c]);
      }
      writeRecord("NineteenSol" + slotIndex, bytes.toByteArray());
      saveSettings();
      message = NineteenSolitaireStrings.gameSavedMessage;
    }
    catch(Exception e)
    {
      // A failed write leaves the slot marked free and named empty again.
      saveUsed[slotIndex] = true;
      saveNames[slotIndex] = NineteenSolitaireStrings.emptyLabel;
      message = NineteenSolitaireStrings.saveErrorMessage;
    }
    state = 1;
    repaint();
  }

  private void restoreGame(int slot)
  {
    if(saveUsed[slot])
    {
      message = NineteenSolitaireStrings.noSavedGameMessage;
      return;
    }
    try
    {
      RecordStore store = RecordStore.openRecordStore("NineteenSol" + slot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      gameType = in.readByte();
      // The piles of the stored game type are rebuilt empty before the cards fill them.
      newPiles();
      for(int p = 0; p < piles.length; p++)
      {
        int count = in.readByte();
        for(int c = 0; c < count; c++)
          piles[p].cards[c] = in.readShort();
        piles[p].topIndex = count - 1;
      }
      // The history restarts, so moves made before the save cannot be undone.
      startPlay();
    }
    catch(Exception e)
    {
      // With no piles, resumeGame does not show a half-restored game.
      piles = null;
      message = NineteenSolitaireStrings.loadErrorMessage;
    }
  }

  //----------------------------- images and buffer --------------------------------
  public void initBuffer()
  {
    bufferWidth = getWidth();
    bufferHeight = getHeight();
    buffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = buffer.getGraphics();
    CardPile.cardWidth = 16;
    CardPile.cardHeight = 22;
    CardPile.faceWidth = 12;
    CardPile.faceHeight = 14;
    // Face-up cards in a column show 10 pixels, room for a label and a J's hook; face-down ones 3.
    CardPile.hiddenStep = 3;
    CardPile.faceStep = 10;
    // Columns start below the top row: 4 + 22 + 4 = 30.
    tableauTop = 4 + CardPile.cardHeight + 4;
    loadCardImages();
    loadTile();
  }

  public void loadCardImages()
  {
    if(CardPile.faceImage == null)
    {
      CardPile.faceImage = loadImage("/faces.png");
      CardPile.backImage = loadImage("/backs.png");
      CardPile.suitImage = loadImage("/suits.png");
      CardPile.emptyImage = loadImage("/empty.png");
    }
  }

  public void loadTile()
  {
    if(tileImage == null)
      tileImage = loadImage("/tile.png");
  }

  public void loadBanner()
  {
    if(bannerImage == null)
      bannerImage = loadImage("/banner.png");
    selection = gameType;
  }

  private static Image loadImage(String name)
  {
    try
    {
      return Image.createImage(name);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * Fills a box with the background tile, aligned to the tile grid so that boxes join up.
   */
  public static void drawTile(Graphics g, int x, int y, int w, int h)
  {
    g.setClip(x, y, w, h);
    g.setColor(backColors[colorTheme]);
    g.fillRect(x, y, w, h);
    if(tileImage != null)
    {
      int tw = tileImage.getWidth();
      int th = tileImage.getHeight();
      // Tiling starts at the tile row and column at or before the box, so tiles line up across
      // calls: y 30 with 16-pixel tiles starts at 16.
      for(int ty = y - y % th; ty < y + h; ty += th)
        for(int tx = x - x % tw; tx < x + w; tx += tw)
          g.drawImage(tileImage, tx, ty, Graphics.TOP | Graphics.LEFT);
    }
    // The clip goes back to the whole buffer for later drawing.
    g.setClip(0, 0, bufferWidth, bufferHeight);
  }

  /**
   * Writes text in colour n. It uses the phone's small font, so that it reads with any art.
   */
  public static void drawBitmapText(Graphics g, String text, int x, int y, int n)
  {
    g.setFont(textFont);
    g.setColor(n);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  //----------------------------- dealing --------------------------------
  private CardPile pile(int slots, int slot, boolean top, boolean fanned, int ruleType, int rank, int suit, int emptyColor, byte role)
  {
    // Gaps are equal around and between slots: 176 pixels and 7 slots of 16 give (176 - 112) / 8 =
    // 8, so slot i starts at 8 + 24 i.
    int gap = (bufferWidth - slots * CardPile.cardWidth) / (slots + 1);
    return new CardPile(gameDecks[gameType] * 52, gap + slot * (gap + CardPile.cardWidth), top ? 4 : tableauTop,
                        fanned, (byte) ruleType, (byte) rank, suit, emptyColor, 0, role);
  }

  /**
   * Builds the empty piles of gameType from CardPile's rule types: 0 builds up by suit, 1 down
   * by suit, 2 down in alternate colours, 4 up in any suit, 7 up or down, 13 takes nothing, 14 to
   * 16 up by two to four, 17 takes anything.
   */
  private void newPiles()
  {
    Vector v = new Vector();
    switch(gameType)
    {
      case KLONDIKE:
        v.addElement(pile(7, 0, true, false, 13, -2, -1, 0x000000, STOCK));
        v.addElement(pile(7, 1, true, false, 13, -2, -1, 0xffffff, WASTE));
        for(int i = 0; i < 4; i++)
          v.addElement(pile(7, 3 + i, true, false, 0, 0, i, 0x0000ff, FOUNDATION));
        for(int i = 0; i < 7; i++)
          v.addElement(pile(7, i, false, true, 2, 12, -1, 0xffffff, TABLEAU));
        break;
      case FREECELL:
        for(int i = 0; i < 4; i++)
          v.addElement(pile(8, i, true, false, 13, -1, -1, 0x808080, CELL));
        for(int i = 0; i < 4; i++)
          v.addElement(pile(8, 4 + i, true, false, 0, 0, i, 0x0000ff, FOUNDATION));
        for(int i = 0; i < 8; i++)
          v.addElement(pile(8, i, false, true, 2, -1, -1, 0xffffff, TABLEAU));
        break;
      case FORTY_THIEVES:
        for(int i = 0; i < 8; i++)
          v.addElement(pile(10, i, true, false, 0, 0, i % 4, 0x0000ff, FOUNDATION));
        v.addElement(pile(10, 8, true, false, 13, -2, -1, 0xffffff, WASTE));
        v.addElement(pile(10, 9, true, false, 13, -2, -1, 0x000000, STOCK));
        for(int i = 0; i < 10; i++)
          v.addElement(pile(10, i, false, true, 1, -1, -1, 0xffffff, TABLEAU));
        break;
      case CALCULATION:
        for(int i = 0; i < 4; i++)
          v.addElement(pile(6, i, true, false, i == 0 ? 4 : 13 + i, i, -1, 0x0000ff, FOUNDATION));
        v.addElement(pile(6, 4, true, false, 13, -2, -1, 0xffffff, WASTE));
        v.addElement(pile(6, 5, true, false, 13, -2, -1, 0x000000, STOCK));
        for(int i = 0; i < 4; i++)
          v.addElement(pile(6, i, false, true, 17, -1, -1, 0xffffff, HEAP));
        break;
      default:
        v.addElement(pile(7, 0, true, false, 13, -2, -1, 0x000000, STOCK));
        // In Golf the stock turns onto this single foundation.
        v.addElement(pile(7, 1, true, false, 7, -1, -1, 0xffffff, FOUNDATION));
        for(int i = 0; i < 7; i++)
          v.addElement(pile(7, i, false, true, 13, -2, -1, 0xffffff, TABLEAU));
    }
    // This order is the order saves are written and read, and the cursor starts on the last pile.
    piles = new CardPile[v.size()];
    v.copyInto(piles);
  }

  private void deal()
  {
    newPiles();
    short[] deck = new short[gameDecks[gameType] * 52];
    for(int i = 0; i < deck.length; i++)
      deck[i] = (short) i;
    for(int i = deck.length - 1; i > 0; i--)
    {
      // Fisher-Yates shuffle: each i swaps with an index from 0 to i.
      int j = random.nextInt(i + 1);
      short t = deck[i];
      deck[i] = deck[j];
      deck[j] = t;
    }
    int next = 0;
    int column = 0;
    for(int p = 0; p < piles.length; p++)
    {
      if(piles[p].role != TABLEAU)
        continue;
      // Klondike deals 1 to 7 cards with the top one up; FreeCell the whole deck face up;
      // Forty Thieves four and Golf five, all up.
      int count = gameType == KLONDIKE ? column + 1 : gameType == FREECELL ? (column < 4 ? 7 : 6)
                  : gameType == FORTY_THIEVES ? 4 : 5;
      piles[p].placeCards(copy(deck, next, count), gameType == KLONDIKE ? -1 : count);
      next += count;
      column++;
    }
    CardPile stock = find(STOCK);
    // FreeCell has no stock, so find returns null there.
    if(stock != null)
      stock.placeCards(copy(deck, next, deck.length - next), 0);
    startPlay();
  }

  private static short[] copy(short[] deck, int from, int count)
  {
    short[] part = new short[count];
    System.arraycopy(deck, from, part, 0, count);
    return part;
  }

  private CardPile find(byte role)
  {
    for(int p = 0; p < piles.length; p++)
      if(piles[p].role == role)
        return piles[p];
    return null;
  }

  private void startPlay()
  {
    history.removeAllElements();
    reversed.removeAllElements();
    played = 0;
    undoMode = false;
    heldPile = -1;
    // The last pile built is a column, or a heap in Calculation.
    cursorPile = piles.length - 1;
    cursorCard = piles[cursorPile].topIndex;
    midlet.addMenuItems();
    state = 1;
    drawPiles();
  }

  public void resumeGame()
  {
    if(piles != null)
    {
      state = 1;
      drawPiles();
    }
  }

  //----------------------------- moves --------------------------------
  /**
   * CardMove's undo() takes cards from its sourcePile to its targetPile (and turns a single card
   * face up), and execute() takes them back, so a move is played with undo() unless it is marked
   * reversed.
   */
  private void play(CardMove move, boolean reverse)
  {
    record(move, reverse);
    // record() has just made this move number played - 1.
    carry(played - 1, true);
    tone(76, 60);
    checkWon();
  }

  //drops the moves taken back and adds move as the latest in force
  private void record(CardMove move, boolean reverse)
  {
    // Cutting both vectors to played drops the moves taken back, so redo is lost once a new move
    // is recorded; the two vectors must always stay the same length.
    history.setSize(played);
    reversed.setSize(played);
    history.addElement(move);
    reversed.addElement(new Boolean(reverse));
    played++;
  }

  //plays move i of the history forward, or takes it back
  private void carry(int i, boolean forward)
  {
    CardMove move = (CardMove) history.elementAt(i);
    // A move runs undo() when the direction differs from its reversed mark (forward and unmarked,
    // or backward and marked), and execute() otherwise.
    if(forward != ((Boolean) reversed.elementAt(i)).booleanValue())
      move.undo();
    else
      move.execute();
  }

  private void undo()
  {
    if(played > 0)
    {
      played--;
      carry(played, false);
    }
  }

  private void redo()
  {
    if(played < history.size())
    {
      carry(played, true);
      played++;
    }
  }

  //the stock turns a card onto the waste (onto the foundation in Golf); Klondike's empty stock
  //takes the waste back face down
  private void turnStock(CardPile stock)
  {
    CardPile waste = find(gameType == GOLF ? FOUNDATION : WASTE);
    // An empty Klondike stock takes back a waste of two or more cards in one move. A lone waste
    // card goes back as a stock-to-waste move marked reversed, so execute() carries it from the
    // waste to the stock. In Golf an empty stock does nothing.
    if(!stock.isEmpty())
      play(new CardMove(this, stock, waste, 1, false), false);
    else if(gameType == KLONDIKE && waste.topIndex > 0)
      play(new CardMove(this, waste, stock, waste.topIndex + 1, false), false);
    else if(gameType == KLONDIKE && waste.topIndex == 0)
      play(new CardMove(this, stock, waste, 1, false), true);
  }

  private void pick()
  {
    CardPile from = piles[cursorPile];
    if(from.role == STOCK)
    {
      turnStock(from);
      return;
    }
    int first = from.fanned ? cursorCard : from.topIndex;
    // Cards of 256 and above lie face down and cannot be picked, foundations give nothing back,
    // and first is -1 on an empty pile.
    if(from.role == FOUNDATION || first < 0 || from.cards[first] >= 256)
      return;
    int count = from.topIndex - first + 1;
    // Every card above the picked one must stack on the one below it, or nothing is held.
    for(int c = first; c < from.topIndex; c++)
      if(!from.canStackOn(from.cards[c + 1], from.cards[c]))
        return;
    // Runs move only in Klondike and FreeCell, and FreeCell allows one card more than its free
    // cells: 2 free cells let 3 cards move.
    if(count > 1 && (gameType != KLONDIKE && gameType != FREECELL || gameType == FREECELL && count > freeCells() + 1))
      return;
    heldPile = cursorPile;
    heldCount = count;
  }

  private int freeCells()
  {
    int free = 0;
    for(int p = 0; p < piles.length; p++)
      if(piles[p].role == CELL && piles[p].isEmpty())
        free++;
    return free;
  }

  /**
   * A drop the target pile's rules refuse leaves the cards where they were.
   */
  private void drop()
  {
    CardPile from = piles[heldPile];
    CardPile to = piles[cursorPile];
    // This is the bottom card of the held run, the one the target judges.
    int card = from.cards[from.topIndex - heldCount + 1];
    // The hold is released before the checks, so a refused drop also lets go of the cards.
    heldPile = -1;
    // Runs go only onto columns, and heaps take cards only from the waste.
    if(from == to || heldCount > 1 && to.role != TABLEAU || to.role == HEAP && from.role != WASTE
       || !to.canPlay(card))
      return;
    play(new CardMove(this, from, to, heldCount, true), false);
    cursorCard = to.topIndex;
  }

  private void checkWon()
  {
    // In Golf only the columns must be cleared; the stock may still hold cards.
    for(int p = 0; p < piles.length; p++)
      if(!piles[p].isEmpty() && piles[p].role != FOUNDATION && (gameType != GOLF || piles[p].role == TABLEAU))
        return;
    state = 17;
    tone(84, 400);
  }

  private static void tone(int note, int ms)
  {
    if(soundOn)
      try
      {
        // The note is a MIDI note number and ms the length, at volume 80 of 100.
        Manager.playTone(note, ms, 80);
      }
      catch(Exception e)
      {}
  }

  //----------------------------- drawing --------------------------------
  /**
   * Redraws every pile into the buffer. A column whose top card lies face down turns it over a
   * step at a time; once it shows, the turn is kept as a move of its own so that undo restores it.
   */
  public synchronized void drawPiles()
  {
    if(piles == null)
      return;
    Graphics g = bufferGraphics;
    drawTile(g, 0, 0, bufferWidth, bufferHeight);
    for(int p = 0; p < piles.length; p++)
    {
      CardPile pile = piles[p];
      // This is noted before drawPile, which may turn the top card over; a card face down before
      // and face up after has just finished turning.
      boolean down = pile.fanned && pile.topIndex >= 0 && pile.cards[pile.topIndex] >= 256;
      pile.drawPile(g);
      if(down && pile.cards[pile.topIndex] < 256)
      {
        // The turn is only recorded, not carried, since the card already shows; as a move it lets
        // undo turn the card back down.
        record(new CardMove(this, pile, pile.topIndex, false), false);
        pile.drawPile(g);
      }
      for(int c = pile.fanned ? 0 : pile.topIndex; c <= pile.topIndex; c++)
        if(c >= 0 && pile.cards[c] < 256)
        {
          int step = pile.fanned ? pile.pileWidth(c) : 0;
          // Face-up cards under others are clipped to the faceStep strip, so a label does not
          // cover the next card.
          g.setClip(pile.left, pile.top + step, CardPile.cardWidth, c < pile.topIndex ? CardPile.faceStep : CardPile.cardHeight);
          // With two decks card / 13 runs to 7; its parity is the suit's, which is all drawLabel
          // uses.
          drawLabel(g, label(pile.cards[c]), pile.left, pile.top + step - 1, pile.cards[c] / 13);
        }
      // An empty foundation that takes one suit names it under its rank.
      if(pile.isEmpty() && pile.emptyType == 0x0000ff && pile.pileIndex >= 0)
      {
        // The test depends on foundations being built with the empty colour 0x0000ff.
        g.setClip(pile.left, pile.top, CardPile.cardWidth, CardPile.cardHeight);
        drawLabel(g, suits.substring(pile.pileIndex, pile.pileIndex + 1), pile.left, pile.top + CardPile.cardHeight - textHeight, pile.pileIndex);
      }
    }
    g.setClip(0, 0, bufferWidth, bufferHeight);
    repaint();
  }

  /**
   * Writes a label in its suit's colour, centred on the card so that a J's hook clears the edge.
   * A label wider than the card, a ten's, is written in the narrower monospace font.
   */
  private static void drawLabel(Graphics g, String text, int left, int y, int suit)
  {
    // The monospace font is used when the label is as wide as the card or wider.
    Font font = textFont.stringWidth(text) < CardPile.cardWidth ? textFont : Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(font);
    // Suits 0 and 2, hearts and diamonds, are red.
    g.setColor(suit % 2 == 0 ? 0xcc0000 : 0x000000);
    g.drawString(text, left + (CardPile.cardWidth - font.stringWidth(text)) / 2, y, Graphics.TOP | Graphics.LEFT);
  }

  private static String label(int card)
  {
    // Card 66 is rank 66 % 13 = 1, "2", and suit 66 / 13 % 4 = 1, S, giving "2S". The second
    // deck's cards 52 to 103 get the same labels.
    return rankNames[card % 13] + suits.charAt(card / 13 % 4);
  }

  private void animate()
  {
    // The MIDlet's Help command only sets the state.
    if(state != paintedState)
      repaint();
    // Undo mode is skipped: an undone turn leaves a top card face down, and turning it again here
    // would record a new move and drop the moves redo could restore.
    if(state != 1 || undoMode || piles == null)
      return;
    for(int p = 0; p < piles.length; p++)
      if(piles[p].fanned && piles[p].topIndex >= 0 && piles[p].cards[piles[p].topIndex] >= 256)
      {
        drawPiles();
        return;
      }
  }

  protected void paint(Graphics g)
  {
    g.setClip(0, 0, getWidth(), getHeight());
    g.setFont(textFont);
    paintedState = state;
    if(state != 12)
      helpReturnState = state;
    if(loadStep < 7)
    {
      screen(g, NineteenSolitaireStrings.pleaseWaitMessage);
      return;
    }
    // Save can be chosen on the canvas right after another list, so the selection is kept in range.
    if((state == 7 || state == 11 || state == 13 || state == 14) && selection >= listCount())
      selection = 0;
    switch(state)
    {
      case 7:
        screen(g, NineteenSolitaireStrings.chooseDeckTitle);
        int count = listCount();
        byte chosen = CardPile.backFrame;
        for(int i = 0; i < count; i++)
        {
          int x = 8 + i * (CardPile.cardWidth + 8);
          // Each back is drawn by setting backFrame for the moment, and the chosen one is put back
          // afterwards.
          CardPile.backFrame = (byte) i;
          CardPile.drawBack(g, x, 40);
          if(i == selection)
          {
            g.setColor(0xffff00);
            g.drawRect(x - 2, 38, CardPile.cardWidth + 3, CardPile.cardHeight + 3);
          }
        }
        CardPile.backFrame = chosen;
        break;
      case 11:
        screen(g, NineteenSolitaireStrings.selectGameLabel);
        for(int i = 0; i < gameNames.length; i++)
          item(g, gameNames[i], 36 + i * textHeight, i == selection);
        int y = 40 + gameNames.length * textHeight;
        drawBitmapText(g, gameDecks[selection] == 1 ? NineteenSolitaireStrings.oneDeckLabel : NineteenSolitaireStrings.twoDeckLabel, 8, y, 0xffffff);
        // These arrays are indexed by selection, one entry per game, so they must match gameNames.
        drawBitmapText(g, new String[] {NineteenSolitaireStrings.balancedLevelLabel, NineteenSolitaireStrings.skillLabel,
          NineteenSolitaireStrings.skillLevelLabel, NineteenSolitaireStrings.skillLevelLabel, NineteenSolitaireStrings.luckLevelLabel}[selection],
          8, y + textHeight, 0xffffff);
        drawBitmapText(g, new String[] {NineteenSolitaireStrings.mediumLabel, NineteenSolitaireStrings.mediumLabel,
          NineteenSolitaireStrings.veryHardLabel, NineteenSolitaireStrings.hardLabel, NineteenSolitaireStrings.hardLabel}[selection],
          8, y + 2 * textHeight, 0xffffff);
        break;
      case 12:
        screen(g, gameNames[gameType]);
        String[] lines = wrap(gameHelp[gameType], getWidth() - 8);
        for(int i = scrollIndex; i < lines.length; i++)
          drawBitmapText(g, lines[i], 4, 32 + (i - scrollIndex) * textHeight, 0xffffff);
        break;
      case 13:
      case 14:
        screen(g, state == 13 ? NineteenSolitaireStrings.loadLabel : NineteenSolitaireStrings.saveLabel);
        for(int i = 0; i < saveNames.length; i++)
          item(g, (i + 1) + ". " + (saveUsed[i] ? NineteenSolitaireStrings.emptyLabel : saveNames[i] + " - " + saveExtras[i]),
               36 + i * textHeight, i == selection);
        break;
      default:
        if(buffer != null)
          g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        if(piles != null && state == 1)
          drawCursor(g);
        if(state == 2)
          box(g, NineteenSolitaireStrings.pauseLabel);
        if(state == 17)
          box(g, NineteenSolitaireStrings.congratulationsLabel);
    }
    if(message != null)
      box(g, message);
  }

  private void drawCursor(Graphics g)
  {
    if(heldPile >= 0)
      frame(g, piles[heldPile], piles[heldPile].topIndex - heldCount + 1, 0xff0000);
    frame(g, piles[cursorPile], piles[cursorPile].fanned ? cursorCard : piles[cursorPile].topIndex, 0xffff00);
    if(undoMode)
      drawBitmapText(g, "UNDO", bufferWidth - textFont.stringWidth("UNDO") - 2, bufferHeight - textHeight, 0xffff00);
  }

  private static void frame(Graphics g, CardPile pile, int card, int color)
  {
    // An empty pile (card -1) and the first card are both framed at the pile's top.
    int y = pile.top + (pile.fanned && card > 0 ? pile.pileWidth(card) : 0);
    g.setColor(color);
    g.drawRect(pile.left - 1, y - 1, CardPile.cardWidth + 1, CardPile.cardHeight + 1);
  }

  private void screen(Graphics g, String title)
  {
    drawTile(g, 0, 0, getWidth(), getHeight());
    g.setClip(0, 0, getWidth(), getHeight());
    if(bannerImage != null)
      g.drawImage(bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawBitmapText(g, title, (getWidth() - textFont.stringWidth(title)) / 2, 14, 0xffffff);
  }

  private void item(Graphics g, String text, int y, boolean selected)
  {
    if(selected)
    {
      g.setColor(0xffff00);
      g.fillRect(4, y, getWidth() - 8, textHeight);
    }
    drawBitmapText(g, text, 8, y, selected ? 0x000000 : 0xffffff);
  }

  private void box(Graphics g, String text)
  {
    // Text wraps 24 pixels narrower than the screen: the box's 8-pixel margins plus 4 pixels of
    // padding on each side.
    String[] lines = wrap(text, getWidth() - 24);
    int h = lines.length * textHeight + 8;
    int y = (getHeight() - h) / 2;
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0xffffff);
    g.fillRect(8, y, getWidth() - 16, h);
    g.setColor(0x000000);
    g.drawRect(8, y, getWidth() - 17, h - 1);
    for(int i = 0; i < lines.length; i++)
      drawBitmapText(g, lines[i], 12, y + 4 + i * textHeight, 0x000000);
  }

  private static String[] wrap(String text, int width)
  {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    int start = 0;
    while(start < text.length())
    {
      int end = text.indexOf(' ', start);
      if(end < 0)
        end = text.length();
      String word = text.substring(start, end).trim();
      int cut = word.indexOf('\n');
      // A word that does not fit starts a new line; a word wider than width still gets a line of
      // its own.
      if(line.length() > 0 && textFont.stringWidth(line + " " + word) > width)
      {
        lines.addElement(line.toString());
        line.setLength(0);
      }
      if(line.length() > 0)
        line.append(' ');
      // Only the first newline in a word breaks it, and the part after it starts the next line.
      line.append(cut < 0 ? word : word.substring(0, cut));
      if(cut >= 0)
      {
        lines.addElement(line.toString());
        line.setLength(0);
        line.append(word.substring(cut + 1));
      }
      start = end + 1;
    }
    if(line.length() > 0)
      lines.addElement(line.toString());
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  //----------------------------- keys --------------------------------
  protected synchronized void keyPressed(int keyCode)
  {
    // Digits map to 0 to 9 and star to 10. Other keys map by game action to the keypad digit in
    // that direction, with fire as 5, so both kinds drive the same code.
    int key = keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ? keyCode - KEY_NUM0 : keyCode == KEY_STAR ? 10 : -1;
    if(key < 0)
    {
      int action = getGameAction(keyCode);
      key = action == UP ? 2 : action == DOWN ? 8 : action == LEFT ? 4 : action == RIGHT ? 6 : action == FIRE ? 5 : -1;
    }
    // Any key first dismisses a message, without acting on it.
    if(message != null)
    {
      message = null;
      repaint();
      return;
    }
    switch(state)
    {
      case 1:
        playKey(key);
        break;
      case 2:
        if(key == 0)
          state = 1;
        break;
      case 7:
      case 11:
      case 13:
      case 14:
        listKey(key);
        break;
      case 12:
        // Up scrolls back, and down scrolls until the last line is at the top. Any other key, or
        // down at that point, returns to the state noted before help.
        if(key == 2 && scrollIndex > 0)
          scrollIndex--;
        else if(key == 8 && scrollIndex < wrap(gameHelp[gameType], getWidth() - 8).length - 1)
          scrollIndex++;
        else if(key != 2)
          state = helpReturnState;
        break;
      case 17:
        piles = null;
        midlet.resetMenuItems();
        state = 0;
        midlet.showMenu();
        break;
    }
    // The Help command only sets state 12, so the state to go back to is noted here.
    if(state != 12)
      helpReturnState = state;
    repaint();
  }

  private int listCount()
  {
    // One back is listed per cardWidth of the back strip: a 64-pixel strip with 16-pixel cards
    // gives 4. Without the image, only one is listed.
    return state == 7 ? (CardPile.backImage == null ? 1 : CardPile.backImage.getWidth() / CardPile.cardWidth)
           : state == 11 ? gameNames.length : saveNames.length;
  }

  private void listKey(int key)
  {
    int count = listCount();
    if(selection >= count)
      selection = 0;
    // Adding count before the modulus keeps the index non-negative, so up on the first item goes
    // to the last.
    if(key == 2 || key == 4)
      selection = (selection + count - 1) % count;
    else if(key == 8 || key == 6)
      selection = (selection + 1) % count;
    else if(key == 5)
    {
      if(state == 7)
      {
        CardPile.backFrame = (byte) selection;
        saveSettings();
        state = 0;
        midlet.showMenu();
      }
      else if(state == 11)
      {
        gameType = selection;
        deal();
      }
      else if(state == 13)
        restoreGame(selection);
      else if(piles != null)
      {
        // Saving needs a dealt game. State 15 holds while the name form shows, and showNotify
        // stores the game once the state is 18.
        slotIndex = selection;
        Form form = new Form(NineteenSolitaireStrings.saveLabel);
        nameField = new TextField(NineteenSolitaireStrings.namePrompt5, "", 5, TextField.ANY);
        form.append(nameField);
        form.addCommand(midlet.doneCmd);
        form.setCommandListener(midlet);
        state = 15;
        midlet.display.setCurrent(form);
      }
    }
  }

  private void playKey(int key)
  {
    if(key == 0)
    {
      state = 2;
      return;
    }
    if(key == 10)
    {
      undoMode = !undoMode;
      heldPile = -1;
      return;
    }
    if(undoMode)
    {
      if(key == 4)
        undo();
      else if(key == 6)
        redo();
      return;
    }
    CardPile pile = piles[cursorPile];
    boolean topRow = pile.top < tableauTop;
    switch(key)
    {
      case 1:
      case 3:
      case 7:
      case 9:
        // Keys 1 and 3 go to the leftmost and rightmost pile of the top row; 7 and 9 do the same
        // for the lower row.
        moveTo(key < 4, key == 1 || key == 7 ? 0 : bufferWidth);
        break;
      case 4:
      case 6:
        moveTo(topRow, pile.left + (key == 4 ? -1 : CardPile.cardWidth + 1));
        break;
      // Up climbs only through face-up cards, then leaves for the top row.
      case 2:
        if(pile.fanned && cursorCard > 0 && pile.cards[cursorCard - 1] < 256)
          cursorCard--;
        else if(!topRow)
          moveTo(true, pile.left + CardPile.cardWidth / 2);
        break;
      case 8:
        if(pile.fanned && cursorCard < pile.topIndex)
          cursorCard++;
        else if(topRow)
          moveTo(false, pile.left + CardPile.cardWidth / 2);
        break;
      case 5:
        if(heldPile < 0)
          pick();
        else
          drop();
        break;
    }
  }

  /**
   * Puts the cursor on the pile of the row whose middle lies nearest to x: a left or right step
   * passes x just beyond the current pile, so the next pile that way is taken.
   */
  private void moveTo(boolean topRow, int x)
  {
    int best = -1;
    int bestDistance = 0;
    int here = piles[cursorPile].left + CardPile.cardWidth / 2;
    for(int p = 0; p < piles.length; p++)
    {
      if((piles[p].top < tableauTop) != topRow)
        continue;
      int middle = piles[p].left + CardPile.cardWidth / 2;
      // In the cursor's own row, piles not lying beyond the current one in x's direction are
      // skipped; if none remain, the cursor stays put.
      if(topRow == piles[cursorPile].top < tableauTop && (x < here ? middle >= here : x > here && middle <= here))
        continue;
      int distance = Math.abs(middle - x);
      // With middles 16 and 40 and the cursor at 40, a left step passes x = 31. The pile at 40 is
      // skipped and 16 is taken.
      if(best < 0 || distance < bestDistance)
      {
        best = p;
        bestDistance = distance;
      }
    }
    if(best >= 0)
    {
      cursorPile = best;
      cursorCard = piles[best].topIndex;
    }
  }
}

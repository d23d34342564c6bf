import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One pile of cards. Each card is stored as a short: 0..51 is face up, and 256 added marks it face
 * down. The top card is cards[topIndex], and topIndex is -1 when the pile is empty.
 */
public class CardPile
{
  public int topIndex; //index of top card
  public int cardTotal; //total number of cards
  public short[] cards; //pile of cards
  public boolean topVisible; //top of cards showing
  public int spread; //direction of spread
  public int pileIndex; //which pile (i.e. which foundation)
  public boolean fanned; //pile is fanned
  public int emptyType; //empty box color
  /**
   * The rule tests use this both as a rank, 0 to 12, and as the markers -1 and -2.
   */
  public byte restrictRank; //rank allowed on the empty pile (-1 any, -2 none)
  public byte role;
  public byte ruleType; //stacking rule (0 - 17)
  public int cardCapacity;
  public int left; //left side of pile
  public int top; //top side of pile

  //static variables
  public static byte backFrame = 0;
  public static byte hiddenStep;
  public static byte faceStep;
  public static byte cardWidth;
  public static byte cardHeight;
  public static byte faceWidth;
  public static byte faceHeight;
  public static int bgColor;
  public static Image faceImage;
  public static Image backImage;
  public static Image suitImage;
  public static Image emptyImage;
  public static boolean animating = true;

  
  public byte flipStep;
  public byte flipOffset;

  //return pixel offset of the pile up to the specified card.
  public int pileWidth(int endCard)
  {
    int offset = 0;
    int card = 0;
    if(endCard > 0)
      for(card = endCard; card > 0; card--)
      {
        //face-up card
        if(cards[card - 1] < 256)
          offset += faceStep;
        else
          offset += hiddenStep;
      }
    return offset;
  }


  //draw a single card
  /*
   card values: suit = (card / 13) % 4, rank = card % 13 (0 = A ... 12 = K),
   values of 256 and above are face down
   */
  public void drawCard(Graphics g, int x, int y, int card)
  {
    try
    {
      // Card values of 256 and above draw nothing here.
      if(card < 256)
      {
        int suit = (card / 13) % 4;
        int number = card % 13;

        g.setClip(x, y, cardWidth, cardHeight);
        g.setColor(0xc8c8c8);
        // At height 26 the face sheet holds whole cards, one per cell: rank sets the column and
        // suit sets the row. Other sizes centre a smaller faceWidth x faceHeight cell on a filled
        // card.
        if(cardHeight == 26) //for 26 pixel high cards
        {
          g.fillRect(x + 1, y + 1, cardWidth - 2, cardHeight - 2);
          g.drawImage(faceImage,
                      (x) - (number * cardWidth),
                      (y) - (suit * cardHeight)
                      , Graphics.TOP | Graphics.LEFT
                      );
        }
        else //other card sizes
        {
          g.fillRect(x, y, cardWidth, cardHeight);

          g.setClip(x + (cardWidth - faceWidth) / 2 ,
                    y + (cardHeight - faceHeight) / 2,
                    faceWidth, faceHeight);

          g.drawImage(faceImage,
                      (x + (cardWidth - faceWidth) / 2) - (number * faceWidth),
                      (y + (cardHeight - faceHeight) / 2) - (suit * faceHeight)
                      , Graphics.TOP | Graphics.LEFT
                      );
        }
        // The clip is reset to the whole buffer so later drawing is not cut off.
        g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);
      }
    }
    catch(Exception e)
    {}
  }

  //draw a single face-up card
  public static void drawFace(Graphics g, int x, int y, int card)
  {
    int suit = (card / 13) % 4;
    int number = card % 13;

    g.setClip(x, y, cardWidth, cardHeight);

    g.setColor(bgColor);
    if(cardHeight == 26)
    {
      g.fillRect(x + 1, y + 1, cardWidth - 2, cardHeight - 2);
      g.drawImage(faceImage,
                  (x) - (number * cardWidth),
                  (y) - (suit * cardHeight)
                  , Graphics.TOP | Graphics.LEFT
                  );
    }
    else //draw higher resulotion cards
    {
      g.fillRect(x, y, cardWidth, cardHeight);
      // Even suit indexes get a red border and odd ones get black.
      if((suit% 2) == 0)
        g.setColor(0xff0000);
      else
        g.setColor(0x000000);
      g.drawRect(x, y, cardWidth - 1, cardHeight - 1);
      g.setClip(x + (cardWidth - faceWidth) / 2,
                y + (cardHeight - faceHeight) / 2  ,
                faceWidth, faceHeight);

      g.drawImage(faceImage,
                  (x + (cardWidth - faceWidth) / 2) - (number * faceWidth),
                  (y + (cardHeight - faceHeight) / 2) - (suit * faceHeight)
                  , Graphics.TOP | Graphics.LEFT
                  );
    }

    g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);
  }

  //draws the back of a card
  public static void drawBack(Graphics g, int x, int y)
  {
    g.setClip(x, y, cardWidth, cardHeight);
    {
      // backFrame picks the column of the back image, in steps of cardWidth.
      g.drawImage(backImage,
                  (x) - (backFrame * cardWidth),
                  (y)
                  , Graphics.TOP | Graphics.LEFT
                  );
    }
    g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);
  }


  //-----draw the card stack from card 0 to number given------
  public void drawStack(Graphics g, int number)
  {
    //boxes
    int cardCount;

    //determine proper card
    if(number == -1)
      cardCount = topIndex;
    else
      cardCount = number;
    // Capping keeps pileWidth and the cards index inside the filled part of the array.
    if(cardCount > topIndex)
      cardCount = topIndex;
    //draw

    //fanned piles
    if(fanned == true)
    {
      switch (spread)
      {
        case 0: //downwards
          {
            int y = top + pileWidth(cardCount);

            SolitaireCanvas.drawTile(g, left,
                                      y,
                                      cardWidth, cardHeight);

            break;
          }
        case 1: //right
          {
            SolitaireCanvas.drawTile(g, left + pileWidth(cardCount),
                                      top,
                                      cardWidth, cardHeight);

            break;
          }
        case 2: //diagonal
          {
            SolitaireCanvas.drawTile(g, left + pileWidth(cardCount),
                                      top + pileWidth(cardCount),
                                      cardWidth, cardHeight);

            break;
          }
      }

      g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);
    }
    else //all stacked together
    {
      //draw filler
      SolitaireCanvas.drawTile(g, left, top,
                                cardWidth, cardHeight - 1);

      //draw outline
      g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);
      g.setColor(0x000000);
      g.setStrokeStyle(Graphics.DOTTED);
      g.drawRect(left, top, cardWidth - 1, cardHeight - 2);
      g.setStrokeStyle(Graphics.SOLID);
      // A stacked pile shows only the card just below the given count, with its back or its face.
      if(cardCount > 0)
      {
        //if next card is down draw a card back
        if(cards[cardCount - 1] >= 256)
          drawBack(g, left, top);
        else //draw a card face
          drawFace(g, left, top, cards[cardCount - 1]);
      }
    }
  }

  //draw the top card alone
  public void drawTopCard(Graphics g, int number)
  {
    // number is taken as an index into cards, so an empty pile with -1 reads cards[-1]; the catch
    // swallows that exception.
    try
    {
        //determine proper card
        int cardCount;
        if(number == -1)
          cardCount = topIndex;
        else
          cardCount = number;
        if(cardCount > topIndex)
          cardCount = topIndex;
        //draw

        if(fanned == true)
        {
          switch (spread)
          {
            case 0: //downwards
              {
                int y = top + pileWidth(cardCount);
                drawCard(g, left,
                         y, cards[cardCount]);
                break;
              }
            case 1: //right
              {
                drawCard(g, left + pileWidth(cardCount),
                         top, cards[cardCount]);
                break;
              }
            case 2: //diagonal
              {
                drawCard(g, left + pileWidth(cardCount),
                         top + pileWidth(cardCount), cards[cardCount]);
                break;
              }
          }
        }
        else //all stacked together
        {
          drawCard(g, left, top, cards[cardCount]);
        }
    }
    catch(Exception e)
    {}
  }

  //-----draw the card stack from card # to card #------
  public void drawCards(Graphics g, int start, int end)
  {
    int card;
    int y = top;
    int x = left;

    // Repaints background over the slots above end, from topIndex down to end+1, so cards removed
    // from a fanned pile disappear.
    if(topIndex >= 0)
      for(card = topIndex; card > end; card--)
        drawStack(g, card);

    if(end >= 0)
    {
      //draw
      for(card = start; card <= end; card++)
      {
        if(fanned == true)
        {
          //quantities for moving X and Y
          switch (spread)
          {
            case 0: //downwards
              {
                y = top + pileWidth(card);
                break;
              }
            case 1: //right
              {
                x = left + pileWidth(card);
                break;
              }
            case 2: //diagonal
              {
                y = top + pileWidth(card);
                x = left + pileWidth(card);
                break;
              }
          }
        }
        //draw the card/cards
        if(cards[card] < 256) //card is face up (draw a card face)
        {
          switch (spread)
          {
            case 0: //downwards
              {
                drawFace(g, left, y, cards[card]);
                break;
              }
            case 1: //right
              {
                drawFace(g, x, top, cards[card]);
                break;
              }
            case 2: //diagonal
              {
                drawFace(g, x, y, cards[card]);
                break;
              }
          }
        }
        else //if next card is down draw a card back
        {
          // Only the top card of a fanned, visible pile animates its flip; other face-down cards
          // show a static back.
          if((card == end) && (fanned == true) && (topVisible == true)) //only draw animation on top card
          {
            switch (spread)
            {
              case 0: //downwards
                {
                  drawAnimated(g, left, y);
                  break;
                }
              case 1: //right
                {
                  drawAnimated(g, x, top);
                  break;
                }
              case 2: //diagonal
                {
                  drawAnimated(g, x, y);
                  break;
                }
            }
          }
          else
          {
            switch (spread)
            {
              case 0: //downwards
                {
                  drawBack(g, left, y);
                  break;
                }
              case 1: //right
                {
                  drawBack(g, x, top);
                  break;
                }
              case 2: //diagonal
                {
                  drawBack(g, x, y);
                  break;
                }
            }
          }
        }
      }
    }
    else //draw empty box
    {
      // Vertical nudge for the suit symbol inside an empty foundation box.
      int adjX = 3;

      if(emptyType == 0x0000FF)
      {
          
        //clip

        g.setClip(left, top, cardWidth, cardHeight);
        g.drawImage(emptyImage, left, top, Graphics.TOP | Graphics.LEFT);
        drawRank(g);
        //draw only the correct suit symbol
        g.setClip(left + cardWidth / 2 - suitImage.getHeight() / 2,
                  top + cardHeight / 2 - suitImage.getHeight() / 2 + adjX,
                  suitImage.getHeight(),
                  suitImage.getHeight());
        // The suit strip is laid out horizontally in steps of its height, and pileIndex selects
        // the suit.
        g.drawImage(suitImage, (left + cardWidth / 2 - suitImage.getHeight() / 2) - (pileIndex * suitImage.getHeight()), top + cardHeight / 2 - suitImage.getHeight() / 2 + adjX, Graphics.TOP | Graphics.LEFT);

      }
      else if((emptyType == 0xFFFF40) ||
              (emptyType == 0x000000) ||
              (emptyType == 0x550140) ||
              (emptyType == 0x808080))
      {
        // draw empty box (and intermediate fill) --
        // determin coordinate values...
        int circleSize = cardWidth / 2 - 2;
        g.setClip(left, top, cardWidth, cardHeight);

        // intermediate fill
        g.setColor(SolitaireCanvas.backColors[SolitaireCanvas.colorTheme]);
        g.fillRoundRect(left, top, cardWidth, cardHeight, 5, 5);

        // actual circle
        g.setColor(emptyType);
        g.fillArc(left + cardWidth / 2 - circleSize,
                  top + cardHeight / 2 - circleSize,
                  2 * circleSize, 2 * circleSize,
                  0, 360);

        
        // blank inner circle
        g.setColor(SolitaireCanvas.backColors[SolitaireCanvas.colorTheme]);
        // The inner circle is 2 pixels smaller in radius, which leaves a 2-pixel ring in
        // emptyType's colour.
        circleSize -= 2;
        g.fillArc(left + cardWidth / 2 - circleSize,
                  top + cardHeight / 2 - circleSize,
                  2 * circleSize, 2 * circleSize,
                  0, 360);
      }
      else
      {
        SolitaireCanvas.drawTile(g, left, top,
                                  cardWidth, cardHeight + 1);

        g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);

        //draw outline
        g.setColor(emptyType);
        g.setStrokeStyle(Graphics.DOTTED);
        if((spread == 2) && (fanned == true))
        {
        }
        else
          g.drawRect(left, top, cardWidth - 1, cardHeight - 1);

        g.setStrokeStyle(Graphics.SOLID);
      }
    }
  }

  /**
   * Writes restrictRank as A, 2-10, J, Q or K in the corner of an empty box; it is only called
   * from the 0x0000FF empty style.
   */
  public void drawRank(Graphics g)
  {
    String rank;
    int number = restrictRank;
    //letter for number
    if(number % 13 == 0)
      rank = "A";
    else if(number % 13 == 12)
      rank = "K";
    else if(number % 13 == 11)
      rank = "Q";
    else if(number % 13 == 10)
      rank = "J";
    else
      rank = String.valueOf((number % 13) + 1);
    
    g.setClip(left + 1, top + 1, SolitaireCanvas.letterWidth, SolitaireCanvas.textHeight);
    SolitaireCanvas.drawBitmapText(g, rank, left + 1, top + 1, 0);
    g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);
  }
  
  /**
   * maxSize is a hard limit. placeCards, addCards and pushCard never check it, so pushing past it
   * throws.
   */
  public CardPile(int maxSize,
                  int xcoord, int ycoord,
                  boolean fan,
                  byte rules, byte rank, int index,
                  int emptyColor, int dir, byte pileRole)
  {
    cardCapacity = maxSize;

    cards = new short [maxSize];
    fanned = fan;
    ruleType = rules;
    restrictRank = rank;
    pileIndex = index;
    emptyType = emptyColor;
    spread = dir;
    role = pileRole;

    // bgColor is static, so building any pile resets the face fill colour for every pile.
    bgColor = 0xffffff;

    topVisible = true;

    //clear value
    for(int count = 0; count < maxSize; count++)
    {
      cards[count] = 0;
    } //clear

    topIndex = -1;

    //store x and y coords
    left = xcoord;
    top = ycoord;
  }

  //takes a vector of cards, adds them to the current pile
  public void placeCards(short[] inpile, int turnUp)
  {
    //add some new cards to this pile
    for(int count = 0; count < inpile.length; count++)
    {
      topIndex++;
      cards[topIndex] = inpile[count];
    }
    //turn all face down

    turnAllDown();
    //turn some cards face up
    if(turnUp == -1) //top card only
      turnTopUp();
    else
      turnUpCards(turnUp);
  }

  //mark every card as face down
  public void turnAllDown()
  {
    //turn all face down
    for(int count = 0; count <= topIndex; count++)
      if(cards[count] < 256)
      {
        cards[count] += 256;
      }
  }

  /**
   * A count larger than the pile would index below 0.
   */
  public void turnUpCards(int count)
  {
    //turn the top count cards face up
    for(int card = topIndex; card > (topIndex - count); card--)
      if(cards[card] >= 256)
      {
        cards[card] -= 256;
      }
  }

  public void turnTopUp()
  {
    if(topIndex >= 0)
      if(cards[topIndex] >= 256)
        cards[topIndex] -= 256;
  }

  public void turnTopDown()
  {
    if(topIndex >= 0)
      if(cards[topIndex] < 256)
        cards[topIndex] += 256;
  }


  //can card be dropped on this pile (for foundations)
  public boolean canDropOnPile(int card, CardPile other)
  {
    int size = 0;

    if(card == -1)
      return false;

    if(topIndex >= 0) //not empty
    {
      if(cards[topIndex] < 256) //face side up
        size = topIndex + 1;
    }
    else //empty
    {
      if(restrictRank == -1) //empty fill all
        return true;
      else if(card % 13 == restrictRank) //only this number fills empty
        return true;
      else if(restrictRank == -2) //empty fill none ever (only restrictRank)
        return false;
      else
        return false;
    }

    //card must share the top card's suit and the rank of a card in the other pile
    if(size > 0)
    {
      short topCard = cards[topIndex];
      for(int count = 0; count <= other.topIndex; count++)
        if(isSameSuit(card, topCard) && isSameRank(card, other.cards[count]))
          return true;
    }

    return false;
  }

  //can a card be played to this foundation
  public boolean canPlay(int card)
  {
    int size = 0;

    if(card == -1)
      return false;

    if(topIndex >= 0) //not empty
    {
      if(cards[topIndex] < 256) //face side up
        size = topIndex + 1;
    }
    else //empty
    {
      if(restrictRank == -1) //empty fill all
        return true;
      else if(card % 13 == restrictRank) //only this number fills empty
      {
        //rank must match this pile's suit, or the pile takes any suit
        if((card % 13 == restrictRank) && (pileIndex == ((card / 13) % 4)))
          return true;
        if((card % 13 == restrictRank) && (pileIndex == -1))
          return true;
      }
      else if(restrictRank == -2) //empty fill none ever (only restrictRank)
        return false;
      else
        return false;
    }

    if(size > 0)
    {
      if(canStackOn(card, cards[topIndex]) == true)
        return true;
    }

    return false;
  }


  //pick up the top cards from this foundation
  public short[] takeCards(Graphics g, int number)
  {
    short[] pickup = new short[number];
    int card = 0;

    if((number - 1) >= 0)
      if(topIndex >= 0)
      {
        for(card = number; card > 0; card--)
        {
          pickup[card - 1] = cards[topIndex];
          drawStack(g, topIndex);
          cards[topIndex] = 0; //discard card value
          if(topIndex > -1)
            topIndex--;
        }
      }

    return pickup;
  }

  //*** take just one top card
  public short takeTop(Graphics g)
  {
    // Returns -1 for an empty pile, and also clears the drawn position of the taken card.
    short card;
    if(topIndex >= 0)
    {
      card = cards[topIndex];
      drawStack(g, topIndex);
      topIndex--;
    }
    else
      return -1;

    return card;
  }


  //add cards to a foundation
  public void addCards(short[] inpile)
  {
    //add some new cards to this pile
    for(int count = 0; count < inpile.length; count++)
    {
      topIndex++;
      cards[topIndex] = inpile[count];
    }
  }

  //push a single card on the top of the stack
  public void pushCard(short card)
  {
    // Negative values, such as the -1 from takeTop, are ignored.
    if(card >= 0)
    {
      topIndex++;
      cards[topIndex] = card;
    }
  }

  //show the top card's face
  public void showTopCard()
  {
    if(topIndex >= 0)
      if(cards[topIndex] >= 256)
        cards[topIndex] -= 256;
  }


  /**
   * flipOffset bounces between 0 and cardWidth/2, narrowing the card and then widening it again.
   * During the widening half the face is shown, and when the offset reaches 0 the card is marked
   * face up. The step is frozen while undoMode is set.
   */
  public void drawAnimated(Graphics g, int x, int y)
  {
    int card;
    int suit;
    int number;

    if(flipOffset >= cardWidth / 2)
      flipStep = -1;
    else if(flipOffset <= 0)
      flipStep = 1;
    //use undo mode to tell the class whether to
    //update card flipping or not

    if(!SolitaireCanvas.undoMode)
      flipOffset += flipStep;

    if(topIndex == 0)
      SolitaireCanvas.drawTile(g, x, y, cardWidth, cardHeight);



    g.setClip(x + flipOffset,
              y,
              cardWidth - (flipOffset * 2),
              cardHeight);

    if(flipStep == 1)
    {
      {
        g.drawImage(backImage,
                    (x) - (backFrame * cardWidth),
                    (y)
                    , Graphics.TOP | Graphics.LEFT
                    );
      }
    }
    else
    {
      // The face is read while the card is still face down; at 0 the top card is marked face up.
      card = cards[topIndex] - 256;
      if(flipOffset == 0)
        cards[topIndex] -= 256;

      suit = (card / 13) % 4;
      number = card % 13;

      g.setColor(0xffffff);
      if(cardHeight == 26) //for small cards
      {
        g.fillRect(x + 1, y + 1, cardWidth - 2, cardHeight - 2);

        g.setClip(x + (flipOffset),y, (cardWidth / 2) - flipOffset, cardHeight);
        g.drawImage(faceImage,
                    (x + flipOffset) - (number * cardWidth),
                    (y) - (suit * cardHeight)
                    , Graphics.TOP | Graphics.LEFT
                    );

        g.setClip(x + cardWidth / 2, y, (cardWidth / 2) - flipOffset, cardHeight);
        g.drawImage(faceImage,
                    (x - flipOffset) - (number * cardWidth),
                    (y) - (suit * cardHeight)
                    , Graphics.TOP | Graphics.LEFT
                    );
      }
      else //for regular cards
      {
        g.fillRect(x + 1, y + 1, cardWidth - 2, cardHeight - 2);

        if((suit% 2) == 0)
        {
          g.setColor(0xff0000);
        }
        else
        {
          g.setColor(0x000000);
        }
        g.drawRect(x + flipOffset, y, cardWidth - (flipOffset * 2) - 1, cardHeight - 1);
        //draw left face
        g.setClip(x + flipOffset + (cardWidth - faceWidth) / 2,
                  y + (cardHeight - faceHeight) / 2,
                  faceWidth / 2 - flipOffset, faceHeight);


        g.drawImage(faceImage,
                    (x + flipOffset + (cardWidth - faceWidth) / 2) - (number * faceWidth),
                    (y + (cardHeight - faceHeight) / 2) - (suit * faceHeight)
                    , Graphics.TOP | Graphics.LEFT
                    );
        //draw right face

        g.setClip(x + faceWidth / 2 + (cardWidth - faceWidth) / 2,
                  y + (cardHeight - faceHeight) / 2 ,
                  faceWidth / 2 - flipOffset, faceHeight);

        g.drawImage(faceImage,
                    (x - flipOffset + (cardWidth - faceWidth) / 2) - (number * faceWidth),
                    (y + (cardHeight - faceHeight) / 2) - (suit * faceHeight)
                    , Graphics.TOP | Graphics.LEFT
                    );
      }


    }


    g.setClip(0, 0, SolitaireCanvas.bufferWidth, SolitaireCanvas.bufferHeight);



  }

  public void drawPile(Graphics g)
  {
    if(topVisible == true)
      drawCards(g, 0, topIndex);
    else
      drawCards(g, 0, cardTotal - 1);
  }

  public boolean isEmpty()
  {
    return (topIndex == -1);
  }

  //set of card tests below this line

  //is an X rank up

  public boolean isNextRankUp(int upRight, int stackCard)
  {
    // With a base rank set, a K-to-A wrap counts as one step up unless the lower card is that base
    // rank. For example, with a base of 4 and pairs (12, 0), the gap 12 passes because 12 is not
    // 4.
    int downNumber = upRight % 13;
    int upNumber = stackCard % 13; //the next rank up
    if((restrictRank != -1) && (restrictRank != -2))
    {
      if((upNumber - downNumber == 1) || //wrap around past the restricted rank
         ((downNumber - upNumber == 12) &&
          (downNumber != restrictRank)))

        return true;

    }
    else if(upNumber - downNumber == 1)
      return true;

    return false;
  }

  //is X rank down
  public boolean isNextRankDown(int downLeft, int stackCard)
  {
    int upNumber = stackCard % 13;
    int downNumber = downLeft % 13;
    // Same wrap as isNextRankUp, mirrored: an A on a K counts as one rank down unless the dropped
    // card is the base rank.
    if((restrictRank != -1) && (restrictRank != -2))
    {
      if((downNumber - upNumber == 1) || //wrap around past the restricted rank
         ((upNumber - downNumber == 12) &&
          (downNumber != restrictRank)))

        return true;
    }
    else if(downNumber - upNumber == 1)
      return true;

    return false;
  }

  //is card one after
  public boolean isDownOneAfter(int stackCard, int nextRank)
  {
    // The top card's value is raised by 1, 2 or 3 before the one-rank-down test, so the dropped
    // card must sit 2, 3 or 4 ranks below it. A value past a suit boundary carries into the next
    // suit, but only rank % 13 is compared.
    int nextVal = nextRank + 1;

    return isNextRankDown(stackCard, nextVal);
  }

  //is card two after
  public boolean isDownTwoAfter(int stackCard, int nextRank)
  {
    int nextVal = nextRank + 2;

    return isNextRankDown(stackCard, nextVal);
  }

  //is card three after
  public boolean isDownThreeAfter(int stackCard, int nextRank)
  {
    int nextVal = nextRank + 3;

    return isNextRankDown(stackCard, nextVal);
  }

  public boolean isOppositeColor(int cardOne, int cardTwo)
  {
    // The suit index is value/13, and colour is taken to alternate by suit index. The difference
    // is taken mod 2, so for example suits 0 and 3 give 1.
    int oneColor = (cardOne / 13);
    int twoColor = (cardTwo / 13);

    //suits alternate in color, so an odd suit difference
    //leaves an absolute value of 1
    int checkVal = (twoColor - oneColor) % 2;
    {
      if(Math.abs(checkVal) == 1)
        return true;
    }
    return false;
  }

  public boolean isSameSuit(int cardLeft, int cardRight)
  {
    // The % 52 strips the face-down 256 offset modulo whole decks (256 = 4*52 + 48), so face-down
    // values land in a different suit range.
    int cardOne = cardLeft % 52;
    int cardTwo = cardRight % 52;
    if(((cardOne / 13) - (cardTwo / 13)) == 0)
      return true;
    return false;
  }

  public boolean isLowerRank(int cardOne, int cardTwo)
  {
    //last card in stack = top of array (physically)

    // Aces rank highest here: an ace never counts as lower, and anything other than an ace is
    // lower than an ace.
    if((cardOne % 13) == 0) //if card one is an ace (no way it could stack)
      return false;


    //cardOne is not an ace
    if((cardTwo % 13) == 0) //if card two is an ace
      return true;

    if((cardOne % 13) < (cardTwo % 13)) //regular comparison
      return true;

    return false;
  }

  public boolean isSameRank(int indexVal, int otherVal)
  {
    int cardOne = indexVal % 13;
    int cardTwo = otherVal % 13;

    if(((cardOne) - (cardTwo)) == 0)
      return true;
    return false;
  }

  public boolean isComplementRank(int indexVal, int otherVal)
  {
    int cardOne = indexVal % 13;
    int cardTwo = otherVal % 13;

    // Ranks are 0-based, so pairs add to 11; for example A+Q is 0+11 and 5+6 is 4+7.
    if(cardOne + cardTwo == 11) //13 - 1  = 12 - 1 = 11
      return true;
    return false;
  }


  //---------- can card be dropped on this one -----------------------
  public boolean canStackOn(int dropValue, int indexVal)
  {
    boolean result = true;

    int dropCard;
    int indexCard;

    // Values are reduced mod 52 before the tests. Callers pass face-up values, under 256.
    dropCard = dropValue % 52;
    indexCard = indexVal % 52;

    switch (ruleType)
    {
      case 0: //next rank down, same suit
        {
          if(isNextRankDown(dropCard, indexCard) &&
             isSameSuit(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 1: //next rank up, same suit
        {
          if(isNextRankUp(dropCard, indexCard) &&
             isSameSuit(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 2: //next rank up, alternate color
        {
          if(isNextRankUp(dropCard, indexCard) &&
             isOppositeColor(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }

      case 3: //next rank down, alternate color
        {
          if(isNextRankDown(dropCard, indexCard) &&
             isOppositeColor(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }

      case 4: //next rank down, any suit
        {
          if(isNextRankDown(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }

      case 5: //next rank up, any suit
        {
          if(isNextRankUp(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 6: //next rank up or down, same suit
        {
          if((isNextRankDown(dropCard, indexCard) ||
             isNextRankUp(dropCard, indexCard))
             && isSameSuit(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 7: //next rank up or down, any suit
        {
          if(isNextRankDown(dropCard, indexCard) ||
             isNextRankUp(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 8: //only ranks together
        {
          if(isSameRank(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 9: //only suits together
        {
          if(isSameSuit(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 10: //same suit or same rank
        {
          if(isSameSuit(dropCard, indexCard) || isSameRank(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 11: //complementary ranks
        {
          if(isComplementRank(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 12: //same suit lower rank only
        {
          if(isSameSuit(dropCard, indexCard) && isLowerRank(dropCard, indexCard))
            result = true;
          else
            result = false;
          break;
        }
      case 13: //nothing
        {
          result = false;
          break;
        }
   
      case 14: //down one after
        {
          result =  isDownOneAfter(dropCard, indexCard);
          break;
        }

      case 15: //down two after
        {
          result =  isDownTwoAfter(dropCard, indexCard);
          break;
        }

      case 16: //down three after
        {
          result =  isDownThreeAfter(dropCard, indexCard);
          break;
        }
      case 17: //dont check anything
        {
          result = true;
          break;
        }
      // Unknown rule types allow any drop, the same as 17.
      default:
        {
          result = true;
          break;
        }
    }
    return result;
  }
}

  /**
   * Records one reversible game step, applied by execute and reversed by undo. The first
   * constructor moves count cards between two piles. The second leaves targetPile null and marks
   * one slot by adding 256 on execute and subtracting it on undo. Any exception is silently
   * swallowed, which also skips the redraw.
   */
  public class CardMove
  {
    public int count, slot;
    public boolean direct;
    public SolitaireCanvas game;
    public CardPile sourcePile, targetPile;


  public CardMove(SolitaireCanvas game, CardPile sourcePile, CardPile targetPile, int count, boolean direct)
   {
     this.game=game;
     this.sourcePile=sourcePile;
     this.targetPile=targetPile;
     this.count = count;
     this.direct = direct;
   }


  /**
   * count stays 0 here; the slot form of execute and undo never reads it.
   */
  public CardMove(SolitaireCanvas game, CardPile sourcePile, int slot, boolean direct)
   {
     this.game=game;
     this.sourcePile=sourcePile;
     this.targetPile=null;
     this.slot = slot;
     this.direct = direct;
   }


  /**
   * Cards flow from targetPile onto sourcePile; a direct move changes no card faces.
   */
  public void execute()
   {
     try
     {
       if (direct)
         sourcePile.addCards(targetPile.takeCards(game.bufferGraphics, count));
       else if (!direct && targetPile == null)
         sourcePile.cards[slot] +=256;
       else if (!direct && targetPile != null)
       {
         sourcePile.addCards(targetPile.takeCards(game.bufferGraphics, count));
         // A move of one card turns the new top face down; a larger move turns every card of the
         // pile face up instead.
         if (count==1) sourcePile.turnTopDown();
         else if (sourcePile.topIndex >= 0) sourcePile.turnUpCards(sourcePile.topIndex + 1);
       }
       game.drawPiles();
     }
     catch (Exception e) {}
   }


  /**
   * Mirrors execute in reverse: count cards return from sourcePile to targetPile, then one-card
   * moves show the top card and larger ones turn everything down.
   */
  public void undo()
  {
    try
    {
      if (direct)
        targetPile.addCards(sourcePile.takeCards(game.bufferGraphics, count));
      else if (!direct && targetPile==null)
        sourcePile.cards[slot] -=256;
      else if (!direct && targetPile!= null)
      {
        targetPile.addCards(sourcePile.takeCards(game.bufferGraphics, count));
        if (count == 1) targetPile.showTopCard();
        else if (targetPile.topIndex >=0) targetPile.turnAllDown();
      }
      game.drawPiles();
    }
    catch (Exception e) {}
  }
  }

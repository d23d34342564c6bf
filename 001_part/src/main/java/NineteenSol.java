/*
 * MIDlet that owns the display and the game canvas, builds the main menu and routes menu picks and
 * command presses to canvas states or to plain forms. startApp creates the string table and the
 * canvas only once. buildMenu loads settings, prepares the buffer and creates the commands, the
 * menu list and the about form. commandAction turns each pick into a label and chooses an action
 * by that label, most often by setting game.state and then showing the canvas or the menu list.
 * addMenuItems and resetMenuItems switch the menu between its in-game entries and its idle
 * entries.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class NineteenSol extends MIDlet 
implements CommandListener
{
  public Command saveCmd;
  public Command doneCmd;
  public Command returnCmd;
  public Command exitCmd;
  public Command stayCmd;
  public Command menuCmd;
  public Command helpCmd;
  
  static //garbage collect
  {
    System.gc();
  }
  //----------------------------- MIDlet methods --------------------------------
  public void destroyApp(boolean unconditional)
  {
    // Settings are saved before the display is cleared and the platform is told the MIDlet is
    // finished.
    game.saveSettings();
    display.setCurrent(null);
    notifyDestroyed();
  }
  
  public void pauseApp()
  {
  }

  /**
   * Runs on every start and resume. The first start builds the string table and canvas; a resume
   * keeps them, with the game in progress and the screen that was showing.
   */
  public void startApp()
  {
    // A resume finds game already set and returns at once, so the canvas and its game are kept.
    if(game != null)
      return;
    System.gc();
    display = Display.getDisplay(this); //now display object

    //build the game

    texts = new NineteenSolitaireStrings();
    game = new SolitaireCanvas(this);
    display.setCurrent(game);
  }

  public List menuList;
  public SolitaireCanvas game;
  public Display display;
  public NineteenSolitaireStrings texts;
  public StringItem textItem;
  public Form helpForm;
  

  public void buildMenu()
  {
    try
    {
      //load our settings 
      game.initDefaultSave();
      game.loadSettings();

//----buffer initialization ----
      game.initBuffer();
      
      menuCmd = new Command(NineteenSolitaireStrings.menuLabel, Command.SCREEN, 1);
      returnCmd = new Command(NineteenSolitaireStrings.backLabel, Command.BACK, 1);
      
      // The exit prompt's Yes command is exitCmd and its No command is stayCmd; commandAction
      // matches on the yes and no labels.
      exitCmd = new Command(NineteenSolitaireStrings.yesLabel, Command.SCREEN, 1);
      stayCmd = new Command(NineteenSolitaireStrings.noLabel, Command.BACK, 1);
      
      doneCmd = new Command(NineteenSolitaireStrings.doneLabel, Command.BACK, 1);
      
      saveCmd = new Command(NineteenSolitaireStrings.saveLabel, Command.SCREEN, 1);
      helpCmd = new Command(NineteenSolitaireStrings.helpLabel, Command.BACK, 1);
      
      System.gc();
      System.gc();
      //Menu (this prepares all menus)
      menuList = new List(NineteenSolitaireStrings.gameName,
                          Choice.IMPLICIT); //implicit

      // Inserting at 0 into the empty list works like append, so the entries run: new game, choose
      // deck, load (only when saves exist), sound toggle, about, key guide and exit.
      menuList.insert(0, NineteenSolitaireStrings.newGameLabel, null);
      menuList.append(NineteenSolitaireStrings.chooseDeckTitle, null);
      if(!game.hasNoSaves())
        menuList.append(NineteenSolitaireStrings.loadLabel, null);
      // The sound entry shows the current setting, and commandAction swaps its label when it is
      // picked.
      if(SolitaireCanvas.soundOn)
        menuList.append(NineteenSolitaireStrings.soundsOnLabel, null);
      else
        menuList.append(NineteenSolitaireStrings.soundsOffLabel, null);
      menuList.append(NineteenSolitaireStrings.aboutLabel, null);
      menuList.append(NineteenSolitaireStrings.keyGuideLabel, null);
      menuList.append(NineteenSolitaireStrings.exitGameLabel, null);

      menuList.setCommandListener(this);

      textItem = new StringItem("", "");

      textItem.setText(NineteenSolitaireStrings.aboutText);


      helpForm = new Form("");
      helpForm.setTitle(NineteenSolitaireStrings.aboutLabel);
      helpForm.addCommand(returnCmd);
      helpForm.append(textItem);
      helpForm.setCommandListener(this);



      // This runs only after every step above has succeeded; an exception skips it and leaves
      // loadStep as it was.
      game.loadStep = 7;
    }
    catch (Exception ex)
    {
      System.out.println("startapp:" + ex);
    }

  }

  public void commandAction(Command c, Displayable s)
  {
    try
    {
      String label = "";
      // An IMPLICIT list reports a pick through its select command, so the label comes from the
      // selected entry instead of from the command. All tests below use ==, which matches only the
      // very same String objects as the constants.
      if(s == menuList) label = menuList.getString(((List)s).getSelectedIndex()); //game menu selection
      else label = c.getLabel();

      // The OK label is matched here but does nothing.
      if(label == NineteenSolitaireStrings.okLabel)
      {
      }

      else if(label == NineteenSolitaireStrings.exitGameLabel)
      {
        //exit confirmation

        Form alertm;
        alertm = new Form(NineteenSolitaireStrings.warningTitle);
        StringItem textItem = new StringItem("", NineteenSolitaireStrings.exitConfirmMessage);
        alertm.append(textItem);
        alertm.addCommand(stayCmd);
        alertm.addCommand(exitCmd);
        alertm.setCommandListener(this);
        display.setCurrent(alertm);


      }

      else if(label == NineteenSolitaireStrings.yesLabel)
      {
          // Yes is the confirm command of the exit prompt, so the app exits through destroyApp,
          // which also saves settings.
          destroyApp(false);
      }

      else if(label == NineteenSolitaireStrings.helpLabel)
      {
        game.scrollIndex = 0;
        game.state = 12; //help
      }

      else if(label == NineteenSolitaireStrings.noLabel)
      {
        // No closes the exit prompt, saves settings and returns to the main menu.
        game.saveSettings();
        display.setCurrent(menuList);
      }

      else if(label == NineteenSolitaireStrings.newGameLabel)
      {
        game.state = 11; //start options
        game.loadBanner();
        display.setCurrent(game);
      }
      else if(label == NineteenSolitaireStrings.chooseDeckTitle)
      {
        game.loadCardImages();
        game.loadTile();
        game.state = 7; //deck choice
        display.setCurrent(game);
      }

      else if(label == NineteenSolitaireStrings.giveUpLabel)
      {
        resetMenuItems();
        game.state = 0; //idle
        System.gc();
        display.setCurrent(menuList);
      }

      //**** save the game
      else if(label == NineteenSolitaireStrings.saveLabel)
      {
        game.state = 14; //save game
        display.setCurrent(game);
      }

      else if(label == NineteenSolitaireStrings.menuLabel)
      {
        // The menu command has no effect while the canvas is in state 15, 17 or 18.
        if((game.state != 15) && (game.state != 18) &&
            (game.state != 17))
        display.setCurrent(menuList);  //go back to main menu
      }

      //**** load the game
      else if(label == NineteenSolitaireStrings.loadLabel)
      {
        game.state = 13; //load game
        display.setCurrent(game);
      }

      //game key guide
      else if(label == NineteenSolitaireStrings.keyGuideLabel)
      {
        StringItem keyGuideItem = new StringItem("", "");
        keyGuideItem.setText(NineteenSolitaireStrings.keyGuideText);
        Form keyguideForm = new Form("");
        keyguideForm.setTitle(NineteenSolitaireStrings.keyGuideLabel);
        keyguideForm.addCommand(returnCmd);
        keyguideForm.setCommandListener(this);
        keyguideForm.append(keyGuideItem);
        display.setCurrent(keyguideForm);
      }

      else if(label == NineteenSolitaireStrings.resumeGameLabel)
      {
        game.resumeGame();
        display.setCurrent(game);
      }

      //**** get the name of a save slot
      else if(label == NineteenSolitaireStrings.doneLabel)
      {
        System.gc();

        // The typed name and the current game's name are stored in the chosen slot. State 18 then
        // tells the canvas that the slot was filled in.
        SolitaireCanvas.saveNames[SolitaireCanvas.slotIndex] = game.nameField.getString();
        SolitaireCanvas.saveExtras[SolitaireCanvas.slotIndex] = SolitaireCanvas.gameNames[SolitaireCanvas.gameType];
        SolitaireCanvas.saveUsed[SolitaireCanvas.slotIndex] = false;

        game.state = 18; //tell the canvas you set a slot
        display.setCurrent(game);
      }

      else if(label == NineteenSolitaireStrings.soundsOnLabel)
      {
        //turn off sounds
        for(int i = 0; i < menuList.size(); i++)
        {
          // The loop checks every entry but renames only the one that shows the on label.
          if(menuList.getString(i) == NineteenSolitaireStrings.soundsOnLabel)
            menuList.set(i, NineteenSolitaireStrings.soundsOffLabel, null);
        }
        SolitaireCanvas.soundOn = false;
      }
      else if(label == NineteenSolitaireStrings.soundsOffLabel)
      {

        // This mirrors the branch above: the off entry becomes on, and then sound is enabled.
        for(int i = 0; i < menuList.size(); i++)
          if(menuList.getString(i) == NineteenSolitaireStrings.soundsOffLabel)
            menuList.set(i, NineteenSolitaireStrings.soundsOnLabel, null);

        SolitaireCanvas.soundOn = true;
      }


      else if(label == NineteenSolitaireStrings.aboutLabel)
      {
        display.setCurrent(helpForm);
      }

      else if(label == NineteenSolitaireStrings.backLabel)
      {
        display.setCurrent(menuList);  //go back to main menu
      }
    }
    catch (Exception e)
    {}
  }

  public void showMenu()
  {
    display.setCurrent(menuList);
  }

  /**
   * Only the first entry whose text is the same object as item is deleted; if none matches, the
   * list is left unchanged.
   */
  public void removeItem(List list, String item)
  {
    for(int i = 0; i < list.size(); i++)
      if(list.getString(i) == item)
      {
        list.delete(i);
        return;
      }
  }

  public void addMenuItems()
  {
    // Each entry goes in at index 0, so the top of the menu ends up as resume, save, give up.
    menuList.insert(0, NineteenSolitaireStrings.giveUpLabel, null);
    menuList.insert(0, NineteenSolitaireStrings.saveLabel, null);
    menuList.insert(0, NineteenSolitaireStrings.resumeGameLabel, null);

    // The idle entries are removed, so they cannot be picked during a game.
    removeItem(menuList, NineteenSolitaireStrings.chooseDeckTitle);
    removeItem(menuList, NineteenSolitaireStrings.loadLabel);
    removeItem(menuList, NineteenSolitaireStrings.newGameLabel);
  }


  public void resetMenuItems()
  {
    // Removing an entry that is absent does nothing, so this can run even if addMenuItems never
    // ran.
    removeItem(menuList, NineteenSolitaireStrings.saveLabel);
    removeItem(menuList, NineteenSolitaireStrings.resumeGameLabel);
    removeItem(menuList, NineteenSolitaireStrings.giveUpLabel);

    // The entries are inserted at 0 in reverse order, so the menu again starts with new game,
    // choose deck, then load when saves exist.
    if(!game.hasNoSaves())
      menuList.insert(0, NineteenSolitaireStrings.loadLabel, null);
    menuList.insert(0, NineteenSolitaireStrings.chooseDeckTitle, null);
    menuList.insert(0, NineteenSolitaireStrings.newGameLabel, null);
  }

}

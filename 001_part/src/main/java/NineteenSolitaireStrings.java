/**
 * Holds the program's display text as public static String fields, so any code can read a label
 * directly without holding a reference. The fields start as null and get their English text only
 * when an instance is constructed, so a construction must come before any label is read. Each
 * later construction reassigns the same values. The instance itself holds no state; it serves only
 * to run the assignments.
 */
public class NineteenSolitaireStrings
{
  public static String okLabel;
  public static String newGameLabel;
  public static String exitGameLabel;
  public static String resumeGameLabel;
  public static String doneLabel;
  public static String giveUpLabel;
  public static String namePrompt3;
  public static String namePrompt5;
  public static String helpLabel;
  public static String backLabel;
  public static String selectLabel;
  public static String menuLabel;
  public static String yesLabel;
  public static String noLabel;
  public static String soundsOnLabel;
  public static String soundsOffLabel;
  public static String pressAnyKeyMessage;
  public static String warningTitle;
  public static String exitConfirmMessage;
  public static String loadLabel;
  public static String saveLabel;
  public static String screenSaverLabel;
  public static String errorTitle;
  public static String saveErrorMessage;
  public static String gameSavedMessage;
  public static String gameSavedNotice;
  public static String saveErrorNotice;
  public static String noSavedGameMessage;
  public static String loadErrorMessage;
  public static String pauseLabel;
  public static String gameOverLabel;
  public static String congratulationsLabel;
  /**
   * Created at class initialisation with exactly four null entries, which the constructor fills in
   * the order Objective, About, Scoring, Key Guide; reading index 4 or more throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String menuItems[] = new String[4];
  public static String keyGuideText;
  public static String aboutText;
  public static String continueLabel;
  public static String chooseDeckTitle;
  public static String newGameWarning;
  public static String gameName;
  public static String newScoreTitle;
  public static String newHighScoreTitle;
  public static String keyGuideLabel;
  public static String objectiveLabel;
  public static String aboutLabel;
  public static String luckLevelLabel;
  public static String skillLevelLabel;
  public static String skillLabel;
  public static String balancedLevelLabel;
  public static String hardLabel;
  public static String veryEasyLabel;
  public static String veryHardLabel;
  public static String mediumLabel;
  public static String oneDeckLabel;
  public static String twoDeckLabel;
  public static String selectGameLabel; 
  public static String emptyLabel;
  public static String pleaseWaitMessage;
  public static String oneLabel;
  public static String groupLabel;
  public static String autoLabel;


  /**
   * Assigns every static field in place; among them only aboutText reads another field, gameName,
   * so that pair must stay in order.
   */
  public NineteenSolitaireStrings()
  {
    // One long string broken by embedded newlines; key 5, FIRE and the star key share a single
    // line rather than one line each.
    keyGuideText="Keys:\n (1) Move to the upper left corner.\n (3) Move to the upper right corner.\n (7) Move to the lower left corner.\n (9) Move to the lower right corner.\n (2) Move the cursor up.\n (4) Move the cursor to the left.\n (6) Move the cursor to the right.\n (8) Move the cursor down.\n These movements vary according to the game. \n (5) or FIRE: Select a card.(*) Shift to undo mode. Press 4,6 for undo,redo. Press (*) again to return to normal play mode.\n (right_soft key) Display instruction of selected game .\n (0) Pause/Resume the game.";
    gameName="NineteenSolitaire";
    // gameName is assigned just before this so the concatenation reads its text; with gameName
    // still null, Java would insert the word null here.
    aboutText = "Name: "+gameName+" MIDlet";
    // Appends the version, build and notice lines to the name line, so aboutText ends up as one
    // string split only by its newlines.
    aboutText += "\n Version: 1.1\n Build: 0.\n "+gameName+" is a 19 solitaire card games. This MIDlet is copyrighted to Sample Studio 2002.\n"+
"Web: www.sample-studio.example.\n"+
 " Email: support@sample-studio.example.\n"+
"Warning: This computer program is protected by copyright law and international "+
"treaties. Unauthorized reproduction or distribution of this program or any portion "+
"of it may result in severe civil and criminal penalties and will be prosecuted to "+
"the maximum extend possible under the law.";

    // Assigns the same text gameName already holds, so its value does not change here.
    gameName="NineteenSolitaire";      
    continueLabel = "Continue";
    chooseDeckTitle = "Choose Deck";
    newGameWarning =
      "You are about to start a new game. The previous game score will be overridden, are you sure?";
    menuItems[0] = "Objective";
    menuItems[1] = "About";
    menuItems[2] = "Scoring";
    menuItems[3] = "Key Guide";
    // The prompts only state their 3 and 5 character limits as text; nothing in this constructor
    // enforces a length.
    namePrompt3 = "Your name (max. 3 char):";
    namePrompt5 = "Name (max. 5 char):";
    newScoreTitle = "New Score";
    newHighScoreTitle = "New High Score(";
    okLabel = "Ok";
    selectLabel = "Select";
    keyGuideLabel = "Key Guide";
    objectiveLabel = "Objective";
    aboutLabel = "About";
    newGameLabel = "New Game";
    exitGameLabel = "Exit Game";
    resumeGameLabel = "Resume Game";
    doneLabel = "Done";                    
    giveUpLabel = "Give up";
    helpLabel = "Help";
    backLabel = "Back";
    menuLabel = "Menu";
    yesLabel = "Yes";
    noLabel = "No";
    soundsOnLabel = "Sounds On";
    soundsOffLabel = "Sounds Off";
    pressAnyKeyMessage = "Press any key ..";
    warningTitle = "Warning!";
    exitConfirmMessage =
      "You are about to exit the program! Are you sure?";
    loadLabel = "Load";
    saveLabel = "Save";
    screenSaverLabel = "Screen Saver";
    errorTitle = "Error";
    // saveErrorMessage and saveErrorNotice hold identical text, so editing one leaves the other
    // unchanged.
    saveErrorMessage =
      "There was an error while trying to save the game!\n";
    gameSavedMessage = "Game Saved!";
    gameSavedNotice = "Your game was saved!\n";
    saveErrorNotice =
      "There was an error while trying to save the game!\n";
    // Like the save and load messages around it, this text ends in a newline.
    noSavedGameMessage = "Currently there's no saved game\n";
    loadErrorMessage =
      "There was an error while trying to load the previous game!\n";
    pauseLabel = "PAUSE";
    gameOverLabel = "GAME OVER";
    congratulationsLabel = "CONGRATULATIONS";
    luckLevelLabel = "Mostly Luke";
    skillLevelLabel = "Mostly Skill";
    skillLabel = "Skill";
    balancedLevelLabel = "Skill/Luck Balanced";
    hardLabel = "Hard";
    veryEasyLabel = "Very Easy";
    veryHardLabel = "Very Hard";
    mediumLabel = "Medium";
    // The deck-count labels use digits, while oneLabel further down spells the word out.
    oneDeckLabel = "1 Deck";
    twoDeckLabel = "2 Deck";
    selectGameLabel = "Select game"; 
    emptyLabel = "EMPTY";
    pleaseWaitMessage ="Please wait";
    oneLabel ="One";
    groupLabel ="Group";
    autoLabel ="Auto";
  }
}

/*
 * Runs a jet ski racing game as a MIDP MIDlet. The constructor restores saved progress from a
 * record store, checks a licence lifetime and cuts sprite frames from image sheets, and startApp
 * shows a splash screen that leads to the menu. A race round goes through showTrackBriefing; a
 * SceneCanvas timer then calls startRace, and the race canvas reports back through finishRace.
 * finishRace awards cash and ranking points, advances or resets the track, and shows a result
 * screen that saves the game. Progress lives in static fields shared across screens, written by
 * saveGame as newline-separated text and parsed by loadGame in the same field order.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The main MIDP application.
 */

public class JetSkiBoy  extends MIDlet {
  

  /**
   * Shared menu screen, created on first use by whichever method needs it and reused afterwards.
   * showTrackBriefing, sellSki and showRecords use it directly, so they rely on an earlier
   * showMenu, finishRace or constructor path having created it.
   */
  private static MenuScreen menu = null;
  
  //name of the game
  public String title="Jet Ski Boy";

  public static final String MSG_NOT_ALLOWED = "Not Allowed";

  public static final String MSG_BUY_FIRST = "You must go and buy a jet ski before you can race in ";

  public static final String MSG_OFF_TO = "Off to ";
  // label on track briefing screen
  public static final String LABEL_TRACK_RECORD = "Track record";

  public static final String LABEL_RECORD = "Record ";

  // label just before output of rank on track briefing screen
  public static final String LABEL_WORLD_RANKING = "World Ranking: ";

  public static final String LABEL_RANKING = "Ranking: ";
  
  // help screen text
  public static final String MSG_RACE_INTRO = "Race in the world jet ski tour to become world number one. Win cash with which to buy better jet skis. You must finish 1st, 2nd or 3rd to progress.";

  public static final String MSG_CONTROLS = " Your jet ski will auto-accelerate, you can steer using keys 1 or 4 for left, and keys 3 or 6 for right. To stop accelerating press 5, and to brake use 8.";

  // about screen text
  public static final String MSG_COPYRIGHT = "Copyright Sample Studio 2002. All rights reserved.";

  public static final String MSG_NON_COMMERCIAL = " For non-commercial use only. info@samplestudio.example";

  public static final String MSG_DISTRIBUTED_BY = " Distributed under licence by ";

  public static final String MSG_PERIOD = ".";

  public static final String MSG_GAME_EXPIRES = " Game expires in ";

  public static final String MSG_DAYS = " day(s)";
  
  public static final String MSG_NEW_TRACK_RECORD = "New Track Record";

  public static final String MSG_NEW_TRACK = "New Track";

  public static final String MSG_RECORD = "Record";

  // label just before output of position
  public static final String LABEL_POSITION = "Position ";

  public static final String LABEL_WINNER = "Winner";

  public static final String LABEL_CURRENT_RANKING = "Current ranking: ";
  
  public static final String MSG_RANKING_PREFIX = "Ranking: ";
  
  public static final String MSG_WORLD_NUMBER_ONE = "!!! WORLD NUMBER ONE !!!";

  public static final String MSG_CHAMPION = "!CHAMPION!";

  public static final String MSG_GAME_OVER_NEWLINE = "\nGame over";

  public static final String MSG_GAME_OVER = "Game over";
  
  public static final String LABEL_CASH = "Cash: $";

  public static final String MSG_SELL_FIRST_LINE1 = "Please sell your";

  public static final String MSG_SELL_FIRST_LINE2 = "jet ski first";
  
  public static final String MSG_BOUGHT = "Bought";
  
  public static final String MSG_BOUGHT_SUFFIX = " bought";
  
  public static final String MSG_CANNOT_AFFORD = "You can't afford";

  public static final String MSG_CANNOT_SELL = "You can not sell your jet ski as you will not have enough cash to buy a new one.";

  public static final String MSG_JET_SKI_SOLD = "Jet Ski Sold";
    
  public static final String TITLE_RECORDS = "Records"; 
  
  public static final String TITLE_RANKINGS = "Rankings";

  public static final String LABEL_OK = "OK";

  public static final String LABEL_BACK = "Back";

  public static final String MSG_CHEAT = "Cheat!!!";

  public static final String LABEL_PAUSED = "Paused";

  public static final String LABEL_RESUME = "Resume";

  public static final String LABEL_QUIT = "Quit";

  public static final String LABEL_LAP = "Lap: ";

  public static final String LABEL_TIME = "Time:";

  public static final String LABEL_POS = "Pos: ";

  public static final String LABEL_LAP_NUMBER = "Lap ";

  public static final String LABEL_TIME_NUMBER = "Time ";

  // string array of rank names
  public static final String[] PLACE_NAMES = {
    "", 
    // 1st
    "1st",
    // 2nd
    "2nd",
    // 3rd
    "3rd",
    // 4th
    "4th",
    // 5th
    "5th"
  };

  public static final String LABEL_PAUSE = "Pause";

  public static final String MSG_BUOY_MISSED = "Buoy missed - Go Back!";

  /**
   * Source for randomInt, which finishRace uses to pick the opponents' finishing order.
   */
  private Random random = new Random();

  /**
   * The ski markers sheet - 7 of them.
   */

  public static Image markerSheet;

  public static Image trackPreview;

  public static Image numberSheet;

  public static Image scoreboardImage;

  /**
   * Ski markers in various directions
   */
  public static Image[] markerFrames = new Image[7];

  public static Image[] digitFrames = new Image[10]; 

  /**
   * Current level number.
   */
  public int currentTrack=1;

  /**
   * MIDlet display.
   */
  private Display display = null;

  /**
   * Prizes for each finishing position
   */
  private int[] prizeMoney = { 0, 3000, 2000, 1000,  0, 0 };

  /**
   * Price of current ski
   */
  public int skiPrice = 6000;

  /**
   * Bought ski - 0 = none
   */
  public int currentSki = 4;

  /**
   * Indexed by the ski ids 1 to 4 that selectSki accepts; element 0 is blank and pairs with the
   * currentSki value 0.
   */
  public static String[] skiNames = {"","FastGuy", "Quick II", "AverageX", "Slloooww"};

  /**
   * Ranking tournament points for each finishing position
   */
  private int[] positionPoints = {0, 10, 6, 4, 2, 1};

  /**
   * 300000 ms, which is five minutes and shows through formatTime as 5:00.0; every track starts
   * with this as its record until a faster finish replaces it.
   */
  public static final long DEFAULT_RECORD_MS = 1000 * 60 * 5;

  /**
   * Named players for rankings table
   */
  private String[] opponentNames = { "Player 1", "Fast Eddie", "Skier Sara", "Waverider Willie", "Johnny Racer" };


  /**
   * Cleared by clearScreens, finishRace, pauseApp and destroyApp, so each race runs on a newly
   * created GameCanvas.
   */
  private static GameCanvas raceScreen = null;

  /**
   * Null when the application property is absent; showAbout then appends the non-commercial line
   * instead of the distributor line.
   */
  public String licenceeName = 
  this.getAppProperty("Atatio-Licencee-Name");

  /**
   * Version number of game
   */
  public String version = getAppProperty("MIDlet-Version");

  /**
   * Null or "-1" turns off both the lifetime check in the constructor and the expiry line in
   * showAbout; any other value must parse as an int, or those paths throw.
   */
  public String lifetimeDays = getAppProperty("Atatio-Game-Lifetime");

  public boolean gameStarted = false;

  /**
   * Supplies both the briefing preview image and the level data array for the current track.
   */
  public TileLoader tracks = new TileLoader();

  public Image waterBackground = null;

  private Image titleImage = null;

  private Image buyImage = null;

  Image splashImage = null;

  /**
   * The SceneCanvas currently on screen; each new splash, briefing, result or purchase screen
   * replaces it, and clearScreens stops it and drops it.
   */
  SceneCanvas screen = null;

  /**
   * Name of the record store that holds the single saved-game record.
   */
  private final static String RECORD_STORE_NAME = "AJSBOY";

  /**
   * Handling levels from 0 to 3, set together by selectSki from the bought ski; they are stored as
   * the first four saved fields.
   */
  public static int gripLevel = 0;

  public static int steerLevel = 0;

  public static int brakeLevel = 0;

  public static int boostLevel = 0;


  /**
   * Current cash balance
   */
  public static int cash = 0;

  /**
   * Overall ranking scores, Player is always element 0
   */
  public static int[] scores = {0, 8 * 1, 8 * 2, 8 * 3, 8 * 4 };

  /**
   * Track record times, one per track; element 0 is unused
   */
  public static long[] bestTimes = {
    0,
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS,
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS, 
    DEFAULT_RECORD_MS 
  };

  /**
   * Start of the licence lifetime in minutes since the epoch; -1 means it has not started yet, and
   * the constructor then stamps the current minute and saves.
   */
  public static long lifetimeStart = -1;

  /**
   * Set by resetRecords; cleared only when loadGame finishes without an exception.
   */
  public static boolean resetting = false;
  
  /**
   * Load saved state, check the game lifetime and prepare images.
   */
  
  public JetSkiBoy() {
    display = Display.getDisplay(this);
    // Loading first means a saved lifetimeStart is in place before the lifetime test below reads
    // it.
    loadGame();
    if ((lifetimeDays!=null) && (!lifetimeDays.equals("-1"))) {
      if (lifetimeStart == -1) {
        lifetimeStart = System.currentTimeMillis() / (1000 * 60);
        saveGame();
      } else {
        long nowMins = System.currentTimeMillis() / (1000 * 60);
        // Elapsed minutes are compared against 60 times the lifetime value; once that is exceeded,
        // the menu is created if needed and put into state 4.
        if ((nowMins - lifetimeStart) > (60*Integer.parseInt(lifetimeDays))) {
          if(menu == null){
            menu = new MenuScreen(this, display);
          }
          menu.setState(4);
        }
      }
    }
    try {
      markerSheet = Image.createImage("/d.png");
      waterBackground = Image.createImage("/water.png");
      buyImage = Image.createImage("/buy.png");
      titleImage = Image.createImage("/t.png");
      numberSheet = Image.createImage("/numbers.png");
      scoreboardImage = Image.createImage("/scoreboard.png");
    } catch(Exception e) {
      // A failed load is only printed, so any sheet that did not load stays null when it reaches
      // the cropping loops below.
      System.out.println(e);
    }
    // make sprite array of digit frames
    int numDigits = 10;
    for (int i = 0; i < numDigits; i++) {
      // Digits are 6 by 9 pixel cells stacked vertically, so digit 3 is cut starting at y 27.
      digitFrames[i] = cropImage(numberSheet, 0, i * 9, 6, 9);
    }
    // The sheet is dropped once all ten frames are copied, so only the small frames stay in
    // memory.
    numberSheet = null;

    // make sprite array of ski markers
    int numMarkers = 7;
    for (int i = 0; i < numMarkers; i++) {
      // Markers are 6 by 6 pixel cells laid side by side, so frame 2 starts at x 12.
      markerFrames[i] = cropImage(markerSheet, i * 6, 0, 6, 6);
    }
    markerSheet = null;
    // ask garbage collector to start cleaning up
    System.gc();
  }

	/**
   * Show pre-race track briefing.
   */

  public void showTrackBriefing() {
    
    // The race is refused when no ski is owned. countries is 0-based while tracks are 1-based,
    // hence the minus one.
    if (currentSki == 0) {
      Form form = new InfoForm(this, MSG_NOT_ALLOWED);
      form.append(MSG_BUY_FIRST + menu.countries[currentTrack - 1] + MSG_PERIOD);
      display.setCurrent(form);
      return;
    }

    // Starting on track 1 begins a new tour, so ranking scores and progress go back to their
    // initial values and the menu country is moved back to track 1.
    if (currentTrack == 1) {
      for (int i = 0; i < 5; i++) {
        scores[i] = 8 * i;
      }
      resetProgress();
      menu.selectCountry(currentTrack);
    }
    // show track details for 2 secs, then start the race
    trackPreview = tracks.buildTileImage(currentTrack);
    System.gc();
    int[] levelHeader = tracks.loadData(currentTrack);

    int numLaps = levelHeader[28];
    // release level data from memory
    levelHeader = null;
    System.gc();

    screen = new SceneCanvas(this, display);
    screen.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
    screen.setTextColor(0xCEFFFF);
    screen.background = waterBackground;

    String entryMsg = MSG_OFF_TO + menu.countries[currentTrack-1];

    screen.addText(60, 13, entryMsg, Graphics.HCENTER | Graphics.TOP);

    // track record 
    screen.addText(60, 95, LABEL_TRACK_RECORD, Graphics.HCENTER | Graphics.TOP);

    // bestTimes is 1-based, like currentTrack, so no offset is needed here.
    screen.addText(60, 118, formatTime(bestTimes[currentTrack]), Graphics.HCENTER | Graphics.TOP);

    screen.setImage(60, 33, trackPreview, Graphics.HCENTER | Graphics.TOP);
    // PLACE_NAMES is indexed by the 1-based rank that getPlayerRank returns.
    String worldRank = LABEL_WORLD_RANKING + PLACE_NAMES[getPlayerRank()];
    screen.addText(60, 72, worldRank, Graphics.HCENTER | Graphics.TOP);
    // The canvas keeps its own reference to the preview, so clearing the static field does not
    // remove it from the screen.
    trackPreview = null;
    screen.setRefreshMs(2000);
    
    // Nothing here starts the race: after the 2000 ms refresh, the canvas thread runs ACTION_RACE,
    // and that calls startRace.
    screen.setAction(SceneCanvas.ACTION_RACE);
    screen.start();
    display.setCurrent(screen);
  }

  public void startRace() {

    // clearScreens also nulls raceScreen, so the null test below always creates a new GameCanvas.
    clearScreens();
    // Level data is loaded again here because showTrackBriefing discarded its own copy after
    // reading the header.
    LevelData ld = new LevelData(tracks.loadData(currentTrack));
      if (raceScreen == null) {
        raceScreen = new GameCanvas(this, display);
      }
      raceScreen.loadLevel(ld);
      display.setCurrent(raceScreen);
      raceScreen.startThread();
  }


  public void showHelp() {
    Form helpForm = new InfoForm(this, title);
    helpForm.append(MSG_RACE_INTRO);
    helpForm.append(MSG_CONTROLS);
    display.setCurrent(helpForm);
  }

  public void showAbout(){
    String about = MSG_COPYRIGHT;
    if(licenceeName == null){
      about += MSG_NON_COMMERCIAL;
    }else{
      about += MSG_DISTRIBUTED_BY + licenceeName + MSG_PERIOD;
    }
    if ((lifetimeDays!=null) && (!lifetimeDays.equals("-1"))) {
      long nowMins = System.currentTimeMillis() / (1000 * 60);
      // Remaining allowance in minutes is the lifetime value times 60, less the elapsed minutes.
      // Dividing by 1440 truncates that to whole days, and a negative result is shown as zero.
      long diff = (60*Integer.parseInt(lifetimeDays)) - (nowMins - lifetimeStart);
      diff = diff / (60*24);
      if (diff < 0) diff = 0;
      about += MSG_GAME_EXPIRES + diff + MSG_DAYS;
    }
    Form aboutForm = new InfoForm(this,title);
    aboutForm.append(title + " (" + version + ")\n");
    aboutForm.append(about);
    display.setCurrent(aboutForm);
  }


  public void showMainMenu() {
    showMenu(MenuScreen.ROOT);
  }

  public void showMenu(int type) {
    clearScreens();

    if(menu == null){
      menu = new MenuScreen(this, display);
    }
    // The menu's country is synced with currentTrack before the state changes, so each menu shows
    // the track that will be raced next.
    menu.selectCountry(currentTrack);
    menu.setState(type);
    display.setCurrent(menu.getList());
  }

  /**
   * Clear old screen objects.
   */
  public void clearScreens(){
    splashImage = null;
    trackPreview = null;
    if(screen!=null){
      // stop only clears the canvas's thread field; the canvas's run method checks that field only
      // at the top of its loop.
      screen.stop();
    }
    screen = null;
    if(raceScreen!=null){
      raceScreen = null;
    }
    System.gc();
  }

  public void quit() {
    destroyApp(false);
    notifyDestroyed();
  }

  public int randomInt(int range) {
    // Negative draws are folded to positive before the remainder, so the result is used as an
    // offset below range; range must be nonzero.
    int t = random.nextInt();
    if (t < 0) {
      t *= -1;
    }
    return t % range;
  }

  //returns a time (0:23.7) as a string
  public String formatTime(long time) {
    // Tenths come from the last three digits of the millisecond count. For 83450 ms, tenths is 4,
    // seconds is 83, which becomes 1 minute and 23 seconds, giving "1:23.4"; 23700 gives "0:23.7".
    String tenths = ((time % 1000) / 100) + "";
    tenths = tenths.substring(0,1);
    int seconds = (int) time/1000;
    int minutes = 0;
    if(seconds >= 60){
      minutes = seconds/60;
      seconds = seconds % 60;
    }
    String secondsString = "" + seconds;
    if(secondsString.length() == 1){
      secondsString = "0" + secondsString;
    }
    return  minutes + ":" + secondsString + "." + tenths;
  }

  public void finishRace(int position, long raceTime){
    String newTrackRecord = "";
    String lowerText = "";
    // Clears the race canvas's static thread field and this class's reference before the result
    // screen is built.
    GameCanvas.thread=null;
    raceScreen = null;
    System.gc();

    if(menu == null){
      menu = new MenuScreen(this, display);
    }

    // A position of -1 means no classified finish: no prize, points or record are given, and the
    // game-over branch below runs.
    if (position != -1) {
      cash += prizeMoney[position];
      scores[0] += positionPoints[position];
      // Opponents take the remaining places in turn, starting at a random place, skipping the
      // player's position and wrapping from 6 to 1. With position 2 and a start of 2, opponents 1
      // to 4 get places 3, 4, 5 and 1, so no two share a place.
      int pos = randomInt(5) + 1;
      for (int i = 1; i < 5; i++) {
        if (pos == 6)
          pos = 1;
          if (pos == position)
            pos += 1;
          if (pos == 6)
            pos = 1;
            scores[i] += positionPoints[pos];
            pos++;
      }

      // Only a classified finish can set a record, and it must beat the stored time strictly.
      if (raceTime < bestTimes[currentTrack]) {
        bestTimes[currentTrack] = raceTime;
        newTrackRecord = MSG_NEW_TRACK_RECORD;
      }
    }

    //On screen messages

    String msg;
    if (position == -1) {
      msg = "";
    } else {
      msg = LABEL_POSITION + PLACE_NAMES[position];
      if (position == 1) msg = LABEL_WINNER;
    }

    // Finishing 4th or worse, or not finishing, ends the tour. saveGame runs after currentTrack is
    // reset but before the scores and progress are reset, so the stored cash, scores and ski are
    // still those from this race.
    if ((position > 3) || (position == -1)) {
      currentTrack = 1;
      menu.selectCountry(currentTrack);
      saveGame();
      for (int i = 0; i < 5; i++) {
        scores[i] = 8 * i;
      }
      resetProgress();
      Alert alert = new Alert(title, msg + MSG_GAME_OVER_NEWLINE, null, AlertType.INFO);
      alert.setTimeout(2000);
      display.setCurrent(alert, menu.getList());
      return;
    }

    // Rank is taken after this race's points are added, and before currentTrack moves on.
    int place = getPlayerRank();
    lowerText = LABEL_CURRENT_RANKING + PLACE_NAMES[place];

    currentTrack++;
    // After track 9 the tour wraps back to track 1; the world number one line shows only if the
    // player ranks first at that moment.
    if (currentTrack > 9) {
      if (place == 1) {
        lowerText = MSG_WORLD_NUMBER_ONE;
      }
      currentTrack = 1;
    }
    
    screen=new SceneCanvas(this,display);
    screen.setTextColor(0xCEFFFF);
    screen.background = waterBackground;
   
    screen.setImage(60, 25, titleImage, Graphics.HCENTER | Graphics.TOP);
    
    screen.setFont(Font.getFont(Font.FACE_SYSTEM, 
                   Font.STYLE_BOLD,0));
    screen.addText(60, 3, msg, Graphics.HCENTER | Graphics.TOP);
    screen.addText(60, 68, formatTime(raceTime), Graphics.HCENTER | Graphics.TOP);
    screen.addText(60, 83, newTrackRecord, Graphics.HCENTER | Graphics.TOP);


    //money
    screen.addText(60, 98, "$"+prizeMoney[position], Graphics.HCENTER | Graphics.TOP);

    screen.addText(60, 113, lowerText, Graphics.HCENTER | Graphics.TOP);

    // Each podium finish lowers the ski's resale value by 1000, down to a floor of 0. This runs
    // before the canvas saves, so the saved price already includes the drop.
    skiPrice -= 1000;
    if (skiPrice < 0) {
      skiPrice = 0;
    }
    // After 2800 ms the canvas saves the game, and then, with its default action, returns to the
    // main menu.
    screen.saveOnFrame=true;
    screen.setRefreshMs(2800);
    screen.start();
    display.setCurrent(screen);

    menu.selectCountry(currentTrack);
  }
  
  /**
   * Required by MIDP MIDlet class. 
   *@see MIDlet#pauseApp
   */
  public void pauseApp() {
    // Only the race canvas reference is dropped. On resume, startApp finds a current displayable
    // and shows the main menu.
    if (raceScreen != null) {
      raceScreen = null;
    }
  }
  
  public final void startApp() throws MIDletStateChangeException {
    // A null current displayable marks the first start: the splash shows for the default 2000 ms,
    // and then ACTION_MENU opens the main menu.
    if(display.getCurrent()==null){
      try {
        splashImage = Image.createImage("/splash.png");
        screen=new SceneCanvas(this,display);
        screen.setImage(0, 0, splashImage, Graphics.LEFT | Graphics.TOP);
        screen.setAction(SceneCanvas.ACTION_MENU);
        display.setCurrent(screen);
        screen.start();
        splashImage = null;
      } catch(Exception e){ }
    } else {
      showMainMenu();
    }
  }

  /**
   * Required by MIDP MIDlet class.
   *@see MIDlet#destroyApp
   */
  public void destroyApp(boolean unconditional) {
    if (raceScreen != null) {      
      raceScreen = null;
    }
    tracks = null;
    markerSheet = null;
    clearScreens();
  }

  public String cashText() {
    return LABEL_CASH + cash;
  }

  public void selectSki(int ski) {
    String skiName = skiNames[ski];
    String size = "";
    int price = 0;

    int newGripLevel = 0;
    int newSteerLevel = 0;
    int newBrakeLevel = 0;
    int newBoostLevel = 0;    


    // Each ski id sets a price, one level shared by all four handling stats, and a spec line. Ids
    // 1 to 4 run from the dearest, with level 3, to the cheapest, with level 0.
    switch (ski) {
      case 1:
      price = 19000;
      newGripLevel = 3;
      newSteerLevel = 3;
      newBrakeLevel = 3;
      newBoostLevel = 3;
      size = "950cc   140bhp";
      break;
      case 2:
      price = 14000;
      newGripLevel = 2;
      newSteerLevel = 2;
      newBrakeLevel = 2;
      newBoostLevel = 2;
      size = "850cc   120bhp";
      break;
      case 3:
      price = 10000;
      newGripLevel = 1;
      newSteerLevel = 1;
      newBrakeLevel = 1;
      newBoostLevel = 1;
      size = "750cc   95bhp";
      break;
      case 4:
      price = 6000;
      newGripLevel = 0;
      newSteerLevel = 0;
      newBrakeLevel = 0;
      newBoostLevel = 0;
      size = "600cc   80bhp";
      break;
    }

    // Stats and price change only when confirmPurchase reports a purchase; skiPrice then becomes
    // the ski's resale value.
    if (confirmPurchase(skiName, price, buyImage, size)) {
      currentSki = ski;
      skiPrice = price;
      gripLevel = newGripLevel;
      steerLevel = newSteerLevel;
      brakeLevel = newBrakeLevel;
      boostLevel = newBoostLevel;
    }
  }

  /**
   *Shows the purchase result screen and returns whether the ski was bought.
   */
  public boolean confirmPurchase(String name, int price, Image im, String size) {

    screen=new SceneCanvas(this,display);
    screen.setFont(Font.getFont(Font.FACE_SYSTEM, 
                   Font.STYLE_BOLD,0));
    screen.setImage(60,40,im,Graphics.HCENTER | Graphics.TOP);
    
    screen.background = waterBackground;
    screen.setRefreshMs(1500);
    // After 1500 ms, ACTION_BACK returns to the Buy Jet Ski menu whatever the outcome.
    screen.setAction(SceneCanvas.ACTION_BACK);

    boolean gotSki = false;
    screen.addText(64, 3, name, Graphics.HCENTER | Graphics.TOP);
    screen.addText(64, 25, size, Graphics.HCENTER | Graphics.TOP);
    // Any owned ski blocks the purchase regardless of cash, so the player must sell before buying.
    if (currentSki != 0) {
      screen.addText(64, 98, MSG_SELL_FIRST_LINE1, Graphics.HCENTER | Graphics.TOP);
      screen.addText(64, 113, MSG_SELL_FIRST_LINE2, Graphics.HCENTER | Graphics.TOP);
    } else if (cash >= price) {
      // Cash is taken at once; saveOnFrame set from gotSki means the canvas saves only after a
      // successful purchase.
      cash -= price;
      screen.addText(64, 98, MSG_BOUGHT, Graphics.HCENTER | Graphics.TOP);
      gotSki = true;
    } else {
      screen.addText(64, 98, MSG_CANNOT_AFFORD, Graphics.HCENTER | Graphics.TOP);
      screen.addText(64, 113, "$" + price, Graphics.HCENTER | Graphics.TOP);
    }
    
    screen.saveOnFrame=gotSki;
    screen.start();
    display.setCurrent(screen);
    
    return gotSki;


  }
  public void sellSki() {
    if (currentSki == 0) return;
    int earned = skiPrice;
    // A sale is refused unless cash afterwards reaches 6000, the price of the cheapest ski. For
    // example, cash 1000 with a resale value of 4000 gives 5000, which is refused.
    if (((cash + earned) < 6000)) {
      Form form = new InfoForm(this, MSG_NOT_ALLOWED,false,1);
      form.append(MSG_CANNOT_SELL);
      display.setCurrent(form);
      return;
    }
    cash += earned;
    // Nothing is saved here; the sale is stored by the next saveGame.
    currentSki = 0;
    skiPrice = 0;
    menu.setState(MenuScreen.BUY_SELL);
    Alert alert = new Alert(title, MSG_JET_SKI_SOLD, null, AlertType.INFO);
    alert.setTimeout(2000);
    display.setCurrent(alert, menu.getList());
  }

  /**
   * Generate a sprite frame by cropping the source image.
   */
  public static Image cropImage(Image image, int x, int y, int w, int h) {
    Image frame = Image.createImage(w, h);
    Graphics g = frame.getGraphics();
    // Drawing the source shifted by minus x and minus y onto a w by h image keeps only that
    // region, because the rest falls outside the frame.
    g.drawImage(image, -1 * x, -1 * y, Graphics.TOP | Graphics.LEFT);
    return frame;
  }


  public void showRecords() {
    Form recForm = new InfoForm(this, TITLE_RECORDS);
    for (int i = 0; i < 9; i++) {
      // countries is 0-based and bestTimes is 1-based, so country i pairs with record i+1.
      String line = menu.countries[i] + ": " + formatTime(bestTimes[i+1]);
      recForm.append(line + "\n");
    }
    display.setCurrent(recForm);
  }

  public void showRankingTable() {
    int[] order = sortedOrder();
    Form recForm = new InfoForm(this, TITLE_RANKINGS);
    for (int i = 0; i < scores.length; i++) {
      // order holds score indices, which also serve as opponentNames indices; index 0 is the
      // player's entry.
      String line = (i + 1) + ") " + opponentNames[order[i]];
      recForm.append(line + "\n");
    }
    display.setCurrent(recForm);
  }

  public int getPlayerRank() {
    int[] order = sortedOrder();
    for (int i = 0; i < scores.length; i++) {
      // The index of 0 in the sorted order, plus one, is the player's 1-based rank, as PLACE_NAMES
      // expects.
      if (order[i] == 0) {
        return i + 1;
      }
    }
    return 0;
  }

  public int[] sortedOrder() {
    int[] order = {0, 1, 2, 3, 4};
    // bubblesort is ok for this
    for (int i = 0; i < 5; i++) {
      for (int i2 = 0; i2 < 4; i2++) {
        // Five passes of four neighbour comparisons sort by descending score. Swapping only on a
        // strict less-than keeps lower indices first on ties, so the player ranks ahead of an
        // equal opponent. The starting scores 0, 8, 16, 24, 32 give the order 4, 3, 2, 1, 0, so
        // the player ranks 5th.
        if (scores[order[i2]] < scores[order[i2+1]]) {
          int swap = order[i2 + 1];
          order[i2 + 1] = order[i2];
          order[i2] = swap;
        }
      }
    }
    return order;
  }


  public void resetRecords() {
    resetProgress();
    for (int i = 1; i < 10; i++) {
      bestTimes[i] = DEFAULT_RECORD_MS;
    }
    resetting = true;
    // A lifetimeStart of -1 makes the constructor stamp a fresh start time and save it.
    JetSkiBoy.lifetimeStart = -1;
  }

  public void resetProgress() {
    gripLevel = 0;
    steerLevel = 0;
    brakeLevel = 0;
    boostLevel = 0;
    currentTrack = 1;
    cash = 0;
    currentSki = 4;
    skiPrice = 6000;
    // The player starts on 0 points and each opponent 8 more than the one before, so a new tour
    // always begins with the player last.
    for (int i = 0; i < 5; i++) {
      scores[i] = 8 * i;
    }
  }

  public void loadGame() {
    try {
      RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
      // Anything other than exactly one record is treated as no save, and defaults are restored.
      if (rs.getNumRecords() == 1) {
        byte[] rec = rs.getRecord(1);
        String savedRecord = new String(rec);
        int count = 1;
        String currentString = "";
        int lineEnd = -1;
        int lineStart = 0;
        // Fields are newline-terminated and counted from 1 in saveGame's order; text after the
        // last newline, and any field past the 23rd, is ignored.
        while ((lineEnd = savedRecord.indexOf('\n', lineStart)) != -1) {
          currentString = savedRecord.substring(lineStart, lineEnd);
          switch (count) {
            case 1:
              //grip
              gripLevel = Integer.parseInt(currentString);
              break;
            case 2:
              //steer
              steerLevel = Integer.parseInt(currentString);
              break;
            case 3:
              //brake
              brakeLevel = Integer.parseInt(currentString);
              break;
            case 4:
              //boost
              boostLevel = Integer.parseInt(currentString);
              break;
            case 5:
              //current track
              currentTrack = Integer.parseInt(currentString);
              break;
            case 6:
              //cash
              cash = Integer.parseInt(currentString);
              break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
              //scores
              scores[count - 7] = Integer.parseInt(currentString);
              break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
              //records
              bestTimes[count - 11] = Long.parseLong(currentString);
              break;
            case 21:
              // lifetime start
              lifetimeStart = Long.parseLong(currentString);
              break;
            case 22:
              // skiType
              currentSki = Integer.parseInt(currentString);
              break;
            case 23:
              // skiPrice
              skiPrice = Integer.parseInt(currentString);
              break;
          }
          lineStart = lineEnd + 1;
          count++;
          currentString = "";
        }
      } else {
        resetRecords();
      }
      rs.closeRecordStore();
      rs = null;
      System.gc();
      resetting = false;
    } catch (Exception e) {
      // Any parse or store error restores defaults. Fields assigned before the failure are then
      // overwritten by resetRecords, except the ones it leaves alone.
      resetRecords();
    }
  }

  public void saveGame() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
      // The order must match loadGame's field numbering: four levels, track, cash, five scores,
      // nine records, lifetime start, ski and price, making 23 fields.
      String record = gripLevel + "\n" + steerLevel + "\n" + brakeLevel + "\n" + boostLevel + "\n" + currentTrack + "\n" + cash + "\n" ;
      for (int i = 0; i < 5; i++) {
        record += scores[i] + "\n";
      }
      for( int j = 1; j < 10; j++ ){
        record += bestTimes[j] + "\n";
      }
      record += lifetimeStart + "\n";
      record += currentSki + "\n";
      record += skiPrice + "\n";
      byte[] bytes = record.getBytes();      
      // The first save adds the record, which becomes record 1 in a new store; later saves
      // overwrite record 1, the only one loadGame reads.
      if (rs.getNumRecords() < 1) {
        rs.addRecord(bytes, 0, bytes.length);
      } else {
        rs.setRecord(1, bytes, 0, bytes.length);
      }
      
      rs.closeRecordStore();
      rs = null;
      bytes=null;
      System.gc();
    } catch (Exception e) {
      System.out.println("Error " + e);
      try {
        // If the store never opened, rs is null and the resulting exception is swallowed by the
        // inner catch.
        rs.closeRecordStore();
      } catch (Exception e2) {
      }
    }
  }

  public void loadResource(short[] target, String resource) {
    try{
      InputStream is = getClass().getResourceAsStream(resource);
      DataInputStream dis = new DataInputStream(is);
      try {
      for (int i = 0; i < target.length; i++) {
        // Each 16-bit value is cast to short, so values from 32768 to 65535 are stored as
        // negatives. Any error, including a missing resource or a short stream, is swallowed and
        // leaves the remaining entries unchanged.
        target[i] = (short)dis.readUnsignedShort();
      }
      } finally {
        dis.close();
      }
      dis = null;
      is = null;
    } catch(Exception e){
    }
    System.gc();
  }
  

}

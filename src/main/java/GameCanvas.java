/*
 * Runs one jet-ski race on a fixed 120 by 147 canvas: a player ski and four computer boats move
 * over a 500 by 500 map, with gates of buoys to clear in order, laps, collisions and a scoreboard.
 * loadLevel must be called first to bind the LevelData and reset all race state; startThread then
 * starts a loop in which run asks for a repaint and queues itself again with display.callSerially.
 * Each paint calls update once, so one game step is taken per frame, and then draws the map,
 * sprites, scoreboard and overlays. Key and command handlers only set flags (up, down, lastKey,
 * pause, gameOver) that update reads on the next frame. The race result leaves through
 * midlet.finishRace once finishTimer reaches zero.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    
    private Command quitCommand = new Command(JetSkiBoy.LABEL_QUIT, Command.EXIT, 1);
    private Command pauseCommand = new Command(JetSkiBoy.LABEL_PAUSE, Command.STOP, 1);
    /**
     * Swapped with pauseCommand while paused; keyPressed removes and re-adds quitCommand around
     * each swap so Quit is added after the Pause or Resume item.
     */
    private Command resumeCommand = new Command(JetSkiBoy.LABEL_RESUME, Command.BACK, 1);
    private boolean gameOver = false;  // will indicate to thread if it
    private boolean stopped = false;   // should stop or run
    private boolean initialized = false;
    private Display display = null;
    private JetSkiBoy midlet = null;
    private int screenWidth, screenHeight;
    private int viewHeight;
    private int topMargin;
    /**
     * Player position in map pixels; x and y below hold where the player is drawn on screen while
     * the camera follows freely.
     */
    private int X, Y;
    private int lapsDone = 0;
    /**
     * Key code of the steering key last pressed, or -1 once any steering key is released; update
     * turns while it holds a left or right key.
     */
    private int lastKey = -1;
    /**
     * -1 while racing; set to 20 when the last lap is done, lowered by one per frame in update,
     * and at 0 paint reports the result.
     */
    private int finishTimer = -1;
    /**
     * Race time in milliseconds, fixed by paint on the first frame after the final lap so the
     * shown clock stops there.
     */
    long finishTime = 0;
    /**
     * Milliseconds spent paused this race, added when a pause ends and subtracted from every
     * elapsed-time reading.
     */
    long paused = 0;

    public volatile static Thread thread = null;
    int mapHeight, mapWidth;
    int nextGate = 0;
    long start;
    /**
     * Level in play, set by loadLevel; update writes the cleared flags in data.buoys[k][2] as
     * gates are reached.
     */
    static LevelData data;
    private boolean pause = false;
    private boolean wasResumed = false;

    // acceleration step by grip and current speed level
    int[][] accel = 
		{
			{19, 19, 17, 17, 15, 15, 10, 10, 6, 6, 4, 4, 3, 2, 2},	// grip 1
		    {22, 20, 19, 18, 15, 13, 11, 10, 7, 7, 6, 6, 5, 5, 4},	//			2
			{25, 22, 21, 19, 17, 14, 12, 10, 8, 7, 6, 6, 6, 5, 4},	//			3
			{29, 27, 26, 24, 21, 18, 15, 12, 10, 9, 8, 7, 6, 5, 4}	//			4
		};
		
	// cheat for more cash
	private int cheatPressCount = 0;
	/**
	 * Keys to press in this order during the start countdown; cheatPressCount is the index of the
	 * next one expected.
	 */
	private int[] cheatSequence = {KEY_NUM2, KEY_NUM4, KEY_NUM3, KEY_NUM2, KEY_NUM8};
	private String cheatMessage = JetSkiBoy.MSG_CHEAT;
	private int cheatMessageTimeLimit = 0;
	
    /**
     * Applied on each frame the throttle is off, so with brakeLevel 0 a coasting ski loses 3 per
     * frame.
     */
    private int[] decel = { 3,2,1,0 };  // deceleration rate = decel[(brake)]

    /**
     * Start countdown in frames; update lowers it to -1 and skips all movement until then, and
     * paint shows 3, 2 and 1 for values above 20, above 10 and otherwise.
     */
    private int countdown = 0;
    	
    // number of enemy boats
    private final static int maxBoats = 4;  
    // the position of enemy boats
    int[] enemyX = {64,85,108,128};
    int[] enemyY = {55,58,61,65};
    // enemy boat values
    int[] enemyLaps = {0,0,0,0};
    /**
     * Each enemy's progress zone from data.cellZones, compared with the player's zone to rank the
     * race.
     */
    int[] zones = {0,0,0,0};
    /**
     * Set once an enemy enters zone 2; only then does touching the finish line add a lap to
     * enemyLaps, after which it is cleared.
     */
    boolean[] gone = {false,false,false,false};
    int[] enemyStartX = {64,85,108,128};
    int[] enemyStartY = {55,58,61,65};
    int[] enemyWaypoints = {0,0,0,0};
    int[] enemyHeadings = {4,4,4,4};	 
	/**
	 * Current enemy speeds in the same tenths-of-a-pixel units as spd; loadLevel and the
	 * race-position check reset them from enemyBaseSpeeds.
	 */
	int[] enemySpeeds = {35,38,41,44};
	int[] enemyBaseSpeeds = {75,80,85,90};   // base speeds
	int[] enemyStartSpeeds = {75,80,85,90}; // starting speeds
	/**
	 * Player's speed cap, indexed by JetSkiBoy.boostLevel.
	 */
	int[] maxSpeeds = {77,83,92,101};  // maximum speeds
	/**
	 * Added to enemy start speeds, indexed by midlet.currentTrack, so currentTrack must stay
	 * within 0 to 9.
	 */
	int[] enemyTrackSpeeds = {0,0,1,2,3,4,5,7,9,10}; // extra enemy speed
    int[] enemySpeedCarry = {0,0,0,0};	
    /**
     * Collects spd % 10 each frame; once above 10, ten of it is spent as one extra pixel of
     * movement, so speeds that are not multiples of 10 still move at the right average rate.
     */
    int speedCarry = 0;

	/**
	 * Last 12 player headings, newest first; movement averages all of them, so a turn reaches full
	 * effect only after 12 frames.
	 */
	int[] headingBuffer = {0,0,0,0,0,0,0,0,0,0,0,0};  // heading buffer
	int[][] enemyHeadingBuffers = 
	{
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
	};
	// speed thresholds for each acceleration step
	int[] speedThresholds = new int[15];

	/**
	 * Speed taken off each frame while the brake is held, indexed by brakeFrames; the first held
	 * frames cut 10, 9, 8 and then 7.
	 */
	int[][] brakeSteps = {
				{10,9,8,7,6,5,5,5,4,4,4,3,3,3,2},
				{10,9,9,9,8,8,8,7,7,7,6,6,6,5,5},
				{12,10,10,9,9,8,8,7,7,7,6,6,6,5,5},
				{15,10,10,9,9,8,8,7,7,7,6,6,6,5,5}};
	int brakeFrames = 0;

	private int racePosition = 5;	// current race position
	private int lastZone = 0;
	
    // delay between key presses
	private int turnDelay = 0;
	
	/**
	 * Index in data.buoys of the first buoy belonging to gate nextGate.
	 */
	private int nextBuoy = 0;
	
	/**
	 * up is the throttle and is on by default; down is the brake. Key 5 turns both off to coast.
	 */
	boolean up, down; // KEY
	
    private int spin;
    /**
     * Player speed in tenths of a pixel per frame, never below 0.
     */
    private int spd;
    /**
     * 0 to 15, clockwise from 0 for up: 4 is right, 8 down, 12 left. It indexes playerImages,
     * boxes and masks.
     */
    private int heading;

  public static Image[] playerImages = new Image[16];    // jet ski images
  public static Image[] enemyImages = new Image[16];

	public static String[] smallerLabels = {"", "1/5", "2/5", "3/5", "4/5", "5/5"};

  /**
   * buoyBot is drawn for a buoy whose flag data.buoys[k][2] is 0 (cleared) and buoyTop otherwise;
   * data.buoys[k][3] picks which of the two images.
   */
  private static Image[] buoyBot = new Image[2];
  private static Image[] buoyTop = new Image[2];
  
  	/**
  	 * Scoreboard values, updated only while neither paused nor counting down, so the board holds
  	 * still during a pause.
  	 */
  	int laps;
  	int place;
	int minTens;
	int minOnes;
	int secTens;
	int secOnes;
  
// ************* MOVEMENT STUFF *************

  short[][] worldX = new short[16][256];
  short[][] worldY = new short[16][256];
  /**
   * For each heading, 16 rows of 16 bits, two bytes per row with the high byte first;
   * findCollisionBit tests these for pixel overlap.
   */
  public byte[][] masks = new byte[16][32];  // collision masks

  // offset from left side of screen to draw
  int x;		

  // offset from top of screen to draw
  int y;		
  
  // camera scroll boundries
  int xMin;
  /**
   * Range of player positions in which the camera keeps the player at (x, y); outside it the
   * player's screen position moves toward the edge instead.
   */
  int xMax;
  int yMin;
  int yMax;	
  	
  private static Image img = Image.createImage(16, 16);
  private static Image image = Image.createImage(16, 16);
  private static Image background;

  /**
   * Hit box for each heading as distances from the centre: left, up, right, down.
   */
  public int[][] boxes = new int[16][4];

  /**
   * Set when the player enters a gate out of order or the finish line early; cleared on reaching
   * the expected gate.
   */
  boolean tryAgain = false;
  int tryAgainTimer = 0;
  long last;
  /**
   * When the current pause began; also reset during the countdown so a pause there adds nothing to
   * paused.
   */
  long pauseStart;


// ************* CONSTRUCTOR *************
public GameCanvas( JetSkiBoy gm, Display d ) 
  {
    display = d;
    midlet = gm;
    // Fixed screen size; the top 30 pixels hold the scoreboard and the remaining 117 show the map.
    screenWidth = 120;
    screenHeight = 147;
	topMargin = 30;
    viewHeight = screenHeight - topMargin;

    // create images and then add them to an array
    try {
      // All loads share one try, so the first failing resource leaves it and every later image or
      // mask unloaded.
      buoyBot[0] = Image.createImage("/o1.png");
      buoyBot[1] = Image.createImage("/o2.png");
      buoyTop[0] = Image.createImage("/n1t.png");
      buoyTop[1] = Image.createImage("/n2t.png");
      background = gm.waterBackground;
	  for ( int xx = 0; xx < 16; xx++ ) 
	  { 
        // Files c0 to c15 and r0 to r15 hold one sprite per heading.
        playerImages[xx] = Image.createImage( "/c" + xx + ".png" ); 
        enemyImages[xx] = Image.createImage( "/r" + xx + ".png" );
      } // end for
      loadMasks("/m.dat");
    }
    catch( Exception e ) 
    {
      System.out.println( "Could not create image " + e );
    } // end try/catch

    // load collision hit boxes
    for (int i = 0; i < 16; i++)
    	for (int j = 0; j < 4; j++)
    		boxes[i][j] = 8;
    // Headings 0 and 8 point up and down, so their boxes are 5 wide on each side instead of 8;
    // headings 4 and 12 point sideways and shrink top and bottom instead. All others keep a 16 by
    // 16 box.
    boxes[0][0] = 5;
    boxes[0][2] = 5;
    boxes[4][1] = 5;
    boxes[4][3] = 5;
    boxes[8][0] = 5;
    boxes[8][2] = 5;
    boxes[12][1] = 5;
    boxes[12][3] = 5;
    
    addCommand(pauseCommand);
    addCommand(quitCommand);
    setCommandListener(this);
  }
  
  /**
   * Resets every per-race value from the level; must run before the first paint, since paint and
   * update read data.
   */
  public void loadLevel(LevelData map)
  {
  	data = map;
  	enemyX = data.startX; enemyY = data.startY;
  	enemyStartX = data.startX; enemyStartY = data.startY;

    enemyHeadings = data.startHeading;
    // update looks up data.cellZones as a 5 by 5 grid of 100-pixel cells, which this size fills.
    mapHeight = 500;
    mapWidth = 500;
    
    turnDelay = 0; cheatPressCount = 0; cheatMessageTimeLimit = 0;
    
    X = data.playerX;
	Y = data.playerY;
    heading = data.playerHeading;
    
    // Filling the buffer with the start heading makes the first frames move straight instead of
    // averaging in heading 0.
    for (int k = 0; k < headingBuffer.length; k++)
    	headingBuffer[k] = heading;
    	
	lapsDone = 0;
	nextGate = 0;
	finishTimer = -1;
	lastKey = -1;
	brakeFrames = 0;
	finishTime = 0;
	spin = 0;
	spd = 0;
	countdown = 30;
    
    // Screen point where the player is drawn while the camera follows freely: (60, 88), the middle
    // of the 117-pixel view below the scoreboard. The bounds give 60 to 440 for X and 58 to 442
    // for Y.
    x = screenWidth/2;
    y = viewHeight/2 + topMargin;
    xMin = screenWidth/2;
    xMax = mapWidth - screenWidth/2;
    yMin = viewHeight/2;
    yMax = mapHeight - viewHeight/2;
	
	// initialize enemy values
	for (int k = 0; k < maxBoats; k++)
	{
		enemyLaps[k] = 0;
		zones[k] = 0;
		gone[k] = false;
		enemyWaypoints[k] = 0;
		enemySpeedCarry[k] = 0;
		
		for (int p = 0; p < enemyHeadingBuffers[k].length; p++)
			enemyHeadingBuffers[k][p] = enemyHeadings[k];
	}   

	speedCarry = 0;
	racePosition = 5;
	lastZone = 0;
	paused = 0;
	nextBuoy = 0;
	
	// Running sum of the accel row for the chosen grip. speedThresholds[k] is the speed at which
	// step k+1 starts to apply.
	speedThresholds[0] = accel[JetSkiBoy.gripLevel][0];
    // With gripLevel 0 this gives 19, 38, 55, 72, 87 and so on.
    for (int k = 1; k < 15; k++)
    	speedThresholds[k] = speedThresholds[k - 1] + accel[JetSkiBoy.gripLevel][k];
    
	up = true;
	down = false;
	
    for (int k = 0; k < maxBoats; k++) 
    {
    	// Example: on track 3 the first enemy starts at 75 + 2 = 77.
    	enemySpeeds[k] = enemyStartSpeeds[k] + enemyTrackSpeeds[midlet.currentTrack];
    	enemyBaseSpeeds[k] = enemyStartSpeeds[k] + enemyTrackSpeeds[midlet.currentTrack];
    }
    
	tryAgain = false;
	tryAgainTimer = 0;
  	pause = false;
  	gameOver = false;
  	stopped = false;
  }
  
  /**
   * Prints label followed by the milliseconds since the previous call, then restarts the interval.
   */
  public void logTiming(String label)
  {
  	System.out.println(label + (System.currentTimeMillis() - last));
  	last = System.currentTimeMillis();
  }



// ************* PAINT METHOD TO MAKE DRAWINGS *************
  public void paint (Graphics g) 
  {
    // update screen as frequently as possible
    System.gc();
    // The game step runs here, so game speed follows the paint rate; it must come before drawing
    // so the frame shows the new positions.
    update();  
    
    g.setClip(0, 31, screenWidth, 146);
	drawLevelMap(g);
    
    int num = lapsDone + 1;  // current lap #
    long time = 0; 
    
    // countdown 30 to 21 shows 3, 20 to 11 shows 2 and 10 to 1 shows 1.
    if (countdown > 0)
    {
    	String text;
    	if (countdown > 20) text = "3";
    	else if (countdown > 10) text = "2";
    	else text = "1";
    	g.setColor(0);
    	g.fillRect(screenWidth - 32, topMargin + viewHeight - 32, 30,30);
    	g.setColor(0xfffffe);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    	g.drawString(text, screenWidth - 17, topMargin + viewHeight - 23, Graphics.HCENTER | Graphics.TOP);
    }
    else if (finishTimer > 0)
    {
    	// Computed only on the first frame after the final lap, so the time does not keep growing
    	// during the 20 finishing frames.
    	if (finishTime == 0)
    		finishTime = System.currentTimeMillis() - start - paused;
    		
    	// Shows the final lap rather than lapsDone + 1, which would be one past it.
    	num = data.laps;
    	time = finishTime;
    }
    else if (finishTimer == 0)
    {
    	// finishTimer 0 without gameOver is a finished race: report place and time and skip the
    	// rest. With gameOver set by the quit key, -1 and 0 are reported and the frame still
    	// draws.
    	if (!gameOver)
    	{
    		midlet.finishRace(racePosition, finishTime);
    		return;
    	}
    	midlet.finishRace(-1, 0L);
    }
    else
    { 
    	// start is reset on every countdown frame, so the clock starts when the countdown ends.
    	time = System.currentTimeMillis() - start - paused;
    }

    g.setClip(0,0,screenWidth,31);
    
    if (!pause && countdown < 1)
    {
	    laps = num;
	    place = racePosition;
	    
	    // Example: 83,500 ms gives 83 seconds, so min 1 and secs 23, drawn as 0 1 2 3.
	    int secs = (int)time / 1000;
	    int min = secs / 60;
	    secs = secs % 60;
	    
		minTens = min / 10;
		minOnes = min % 10;
		secTens = secs / 10;
		secOnes = secs % 10;
	}

    g.drawImage(JetSkiBoy.scoreboardImage, 0,0, Graphics.TOP | Graphics.LEFT);
    // Top row: current lap over total laps. Bottom row: place over the fixed total of 5 racers.
    g.drawImage(JetSkiBoy.digitFrames[data.laps], 43, 3, Graphics.TOP | Graphics.LEFT);
    g.drawImage(JetSkiBoy.digitFrames[5], 43, 19, Graphics.TOP | Graphics.LEFT);
    g.drawImage(JetSkiBoy.digitFrames[num], 30, 3, Graphics.TOP | Graphics.LEFT);
	g.drawImage(JetSkiBoy.digitFrames[place], 30, 19, Graphics.TOP | Graphics.LEFT);
    g.drawImage(JetSkiBoy.digitFrames[minTens], 77, 18, Graphics.TOP | Graphics.LEFT);
 	g.drawImage(JetSkiBoy.digitFrames[minOnes], 84, 18, Graphics.TOP | Graphics.LEFT);
 	g.drawImage(JetSkiBoy.digitFrames[secTens], 95, 18, Graphics.TOP | Graphics.LEFT);
 	g.drawImage(JetSkiBoy.digitFrames[secOnes], 102, 18, Graphics.TOP | Graphics.LEFT);

	
	g.setClip(0, 31, screenWidth, 146);
	// The warning is delayed: the first frame with tryAgain sets the timer to 4, the next three
	// lower it to 1, and the message shows from the fifth consecutive frame on. Any frame without
	// tryAgain resets it.
	if (tryAgain) 
	{ 
		if (tryAgainTimer == 0)
			tryAgainTimer = 4;
		else if (tryAgainTimer > 1)
			tryAgainTimer--;
		else
		{
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			 	g.setColor(0);
			 	g.fillRect((screenWidth - f.stringWidth(JetSkiBoy.MSG_BUOY_MISSED))/2 - 2, topMargin, 4 + f.stringWidth(JetSkiBoy.MSG_BUOY_MISSED), f.getHeight() + 3);
			 	g.setColor(0xfffffe);
	 		g.setFont(f);
			g.drawString(JetSkiBoy.MSG_BUOY_MISSED, screenWidth/2, topMargin+3, Graphics.HCENTER | Graphics.TOP);
		}
	}
	else tryAgainTimer = 0;
	
	// The banner is skipped after quitting, which also sets pause.
	if (pause && !gameOver)
	{
		g.setColor(0);
		g.fillRect(5, screenHeight/2 - 10, screenWidth - 10,20);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.setColor(0xfffffe);
		g.drawString(JetSkiBoy.LABEL_PAUSED, screenWidth/2, screenHeight/2 - 6, Graphics.HCENTER | Graphics.TOP);
	}
	
	if (cheatMessageTimeLimit > 0)
	{
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setColor(0);
		g.fillRect((screenWidth - f.stringWidth(cheatMessage))/2 - 2, topMargin + 5, 4 + f.stringWidth(cheatMessage), f.getHeight() + 4);
		g.setColor(0xfffffe);
 		g.setFont(f);
		g.drawString(cheatMessage, screenWidth/2, topMargin + 8, Graphics.HCENTER | Graphics.TOP);
	}

  }
  
  /**
   * Draws the background, then buoys, course lines, finish bar, enemies and finally the player,
   * each offset by the camera.
   */
  public void drawLevelMap(Graphics g)
  {
	  // keep the camera inside the map near its edges
	  int mx = x, my = y;
	  // Near a map edge the camera stops and the player's screen position shifts instead. Example:
	  // X = 30 is 30 below xMin, so mx = 60 - 30 = 30 and cameraX = 0, putting the map's left edge
	  // at the screen's left.
	  if (X < xMin)
	  	mx += X - xMin;
	  if (X > xMax)
	  	mx += X - xMax;
	  if (Y < yMin)
	  	my += Y - yMin;
	  if (Y > yMax)
	  	my += Y - yMax;
	  
	  // Adding cameraX and cameraY to a world point gives its screen point; cameraY includes the
	  // 30-pixel scoreboard margin, e.g. Y = 10 gives my = 40 and cameraY = 30.
	  int cameraX = 0 - X + mx;
	  int cameraY = 0 - Y + my;	 

  	g.drawImage(background, 0, topMargin, Graphics.TOP | Graphics.LEFT);
    
    // draw buoys...
    for (int k = 0; k < data.buoys.length; k++)
    {
        // A buoy is drawn only when its top-left corner is near the view; -15 lets one partly off
        // the left edge still show.
        if ( cameraX + data.buoys[k][0] > -15 
	    		&& cameraX + data.buoys[k][0] < screenWidth 
	    		&& data.buoys[k][1] + cameraY > 10
               	&& data.buoys[k][1] + cameraY < 128 
              )
        {
        	if (data.buoys[k][2] == 0)
	        	g.drawImage( buoyBot[data.buoys[k][3]], cameraX + data.buoys[k][0], data.buoys[k][1] + cameraY, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage( buoyTop[data.buoys[k][3]], cameraX + data.buoys[k][0], data.buoys[k][1] + cameraY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    g.setColor(0);
    // check to see if line is on screen before drawing
    for (int k = 0; k < data.shortCoords.length; k+=4)
    {
    	if ((cameraX + data.shortCoords[k] > 0 && cameraX + data.shortCoords[k] < screenWidth &&
    		cameraY + data.shortCoords[k + 1] > 30 && cameraY + data.shortCoords[k + 1] < 143) || 
    		(cameraX + data.shortCoords[k + 2] > 0 && cameraX + data.shortCoords[k + 2] < screenWidth &&
    		cameraY + data.shortCoords[k + 3] > 30 && cameraY + data.shortCoords[k + 3] < 143))
    	{
    		g.drawLine(cameraX + data.shortCoords[k], cameraY + data.shortCoords[k + 1], cameraX + data.shortCoords[k + 2], cameraY + data.shortCoords[k + 3]);
    	} 
    }
    
    // The finish line is a 4 by 43 black bar at (finishX, finishY).
    if (Math.abs(cameraY) + (viewHeight + topMargin) > data.finishY &&
    	Math.abs(cameraY) < data.finishY + 43 &&
    	Math.abs(cameraX) + screenWidth > data.finishX &&
    	Math.abs(cameraX) < data.finishX + 6)
    {
    	g.setColor(0);
	    g.fillRect(data.finishX - X + mx, data.finishY - Y + my, 4, 43);
    }
	
	// draw enemies
	for (int k = 0; k < maxBoats; k++)
	{    	
	    // An enemy is drawn when its centre lies in the view; the -8 offsets centre the 16 by 16
	    // sprite.
	    if (enemyX[k] - X + mx > 0 && enemyX[k] - X + mx < screenWidth &&
	    	enemyY[k] - Y + my > 30 && enemyY[k] - Y + my < 143)
	    	g.drawImage(enemyImages[enemyHeadings[k]], enemyX[k] - X + mx - 8, enemyY[k] - Y + my - 8, Graphics.TOP | Graphics.LEFT);
	}

    // draw user sprite
    g.drawImage( playerImages[heading], mx - 8, my - 8, Graphics.TOP | Graphics.LEFT);
  }

/**
 * Reuses the thread in the static field if there is one; Thread.start throws on a thread already
 * started, so the field must be null or hold an unstarted thread here.
 */
public void startThread() 
  {
    if (thread == null)
      thread = new Thread( this );
    thread.start();
  }// end start

public void run() 
  {
    repaint();
	// Asks for the next frame after this repaint, so the game runs once per paint until gameOver
	// is set or finishRace clears the thread.
	if (!gameOver && thread != null) display.callSerially(this);
  } // end run

// ************* INPUT *************
public void keyPressed(int keyCode) 
  {
  	if (gameOver) return;

    // -20 is the quit path, also reached through commandAction: it ends the race at once, and
    // paint then reports -1 through finishRace on seeing finishTimer 0.
    if (keyCode == -20) 
    {
    	pause = true;
    	gameOver = true;
    	countdown = 0;
    	finishTimer = 0;
    	return;
    }
    // -21 toggles pause, also reached through commandAction. The pause length is added to paused
    // on resume, keeping it out of the race time.
    if (keyCode == -21) 
    {
		if (!pause) 
		{
			// change 'pause' to 'resume' menu item
		    removeCommand(pauseCommand);
		    removeCommand(quitCommand);
			addCommand(resumeCommand);
			addCommand(quitCommand);

			pause = true;
			pauseStart = System.currentTimeMillis();
		}
		else
		{
			pause = false;
			paused += System.currentTimeMillis() - pauseStart;

			// change 'resume' to 'pause' menu item
		    removeCommand(quitCommand);
			removeCommand(resumeCommand);
			addCommand(pauseCommand);
			addCommand(quitCommand);

			wasResumed = true;
		}
	}
    else
    {
	    // Key 5 coasts and 8 or DOWN brakes; keyReleased turns the throttle back on.
	    if (keyCode == KEY_NUM5)
	    { up = false;
	      down = false; }
	    else if (keyCode == KEY_NUM8 || keyCode == getKeyCode(DOWN))
	    { up = false; down = true; } // brake
	    
	    // Steering keys are remembered until released, so holding one keeps turning.
	    if ( keyCode == getKeyCode(LEFT) || keyCode == getKeyCode(RIGHT) || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 )
	    {
	    	lastKey = keyCode; }

	}
	
	// cheat for more cash
	if (countdown >= 0 && keyCode == cheatSequence[cheatPressCount])
	{
		cheatPressCount++;
		if (cheatPressCount == 5)
		{
			cheatPressCount = 0;
			cheatMessageTimeLimit = 20;
			JetSkiBoy.cash += 10000;
		}
	}

  }// end keyPressed
  
protected void keyReleased(int keyCode) 
  {
    if (keyCode == KEY_NUM5 || keyCode == KEY_NUM8 || keyCode == getKeyCode(DOWN)) 
    { up = true; down = false; }

    // Releasing any steering key stops turning, even if another steering key is still held.
    if (keyCode == getKeyCode(LEFT) || keyCode == getKeyCode(RIGHT) || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 )
    {	lastKey = -1;
	}
  }
  
  // for updating head and x y values...
	public void update() 
	  { 
// One game step: counters, throttle, brake and steering, then all boats move to proposed
// positions, collisions are resolved, positions are committed, and gates, laps and race position
// are checked. Early returns hold everything still during the countdown, the finishing frames and
// a pause.
if (cheatMessageTimeLimit > 0)
	cheatMessageTimeLimit--;

if (countdown >= 0)
{
	// While counting down, the race clock base and pause start move forward each frame, so neither
	// the countdown nor a pause during it counts as race time. The countdown stops at -1, which
	// keeps this branch from running again.
	countdown--;
	start = System.currentTimeMillis();
	paused = 0;
	if (pause)
		pauseStart = start;
	return;
}
if (finishTimer > 0)
{
	// After the final lap the boats freeze for these frames while paint shows the result time.
	finishTimer--;
	return;
}

if (pause)
{
	return;
}

		// throttle, coasting and braking
		if (up)
		{
		  int n;
		  // n is the first step whose threshold is at least spd, capped at 14. Example with
		  // gripLevel 0 and spd 40: 40 > 19 and 40 > 38 but not > 55, so n = 2 and 17 is added.
		  for (n = 0; n < 14 && spd > speedThresholds[n]; n++) {}
		  
		  // The cap is checked before adding, so speed can pass the cap by up to one step.
		  if (spd < maxSpeeds[JetSkiBoy.boostLevel])
		    spd += accel[JetSkiBoy.gripLevel][n];
		}
		else if (spd < 0) 
		{
			spd+=decel[JetSkiBoy.brakeLevel];
			if (spd > 0) spd = 0;
		}
		else 
		{
			spd-=decel[JetSkiBoy.brakeLevel];
			if (spd < 0) 
				spd = 0;
		}
		
			// Braking means up is false, so the coasting loss above applies in the same frame.
			// Example at brakeLevel 0: the first held frame removes 3 + 10.
			if (down)
			{
				// Braking gets stronger the longer the brake is held. brakeFrames counts up to 14
				// while held and back down after release, and picks the entry in brakeSteps[0].
				spd -= brakeSteps[0][brakeFrames];
				if (spd < 0) 
					spd = 0;
				if (brakeFrames < 14)
					brakeFrames++;
			}
			else if (brakeFrames > 0) brakeFrames--;

		// steering
		if ((lastKey == getKeyCode(LEFT) || lastKey == KEY_NUM1 || lastKey == KEY_NUM4) && turnDelay == 0)
	    {
	    	heading--; if (heading==-1) heading+=16;
			// turnDelay forces one idle frame between heading steps while a turn key is held, so the
			// ski turns at most every other frame.
			turnDelay = 1;
	    }
	    else if ((lastKey == getKeyCode(RIGHT) || lastKey == KEY_NUM3 || lastKey == KEY_NUM6) && turnDelay == 0)
		{ heading++;
			if (heading==16) heading=0;
			turnDelay = 1;
		}
		else
		{
			// Counts down on every frame that does not turn, including frames where a turn key is
			// held.
			if (turnDelay > 0) turnDelay--;
		}
		
		// shifts stored headings for future movement calc.
		for (int hb = headingBuffer.length-1; hb > 0; hb--)
			headingBuffer[hb] = headingBuffer[hb-1];
		
		// stores most recent heading
		headingBuffer[0] = heading;

	    // Moves are first computed into new positions and committed only after collision handling,
	    // which compares them with the old ones.
	    int oldX = X;
	    int oldY = Y;
	    int[] newEnemyX = new int[maxBoats];
	    int[] newEnemyY = new int[maxBoats];
	    for (int k = 0; k < maxBoats; k++)
	    {
	    	newEnemyX[k] = enemyX[k];
	    	newEnemyY[k] = enemyY[k];
	    }

	    // move the player along the average of the buffered headings
	    int spd2 = 0;
	    // speedCarry is tested before this frame's remainder is added. Example with spd 35: carry
	    // goes 5, 10, 15; on the next frame 15 > 10, so 10 is spent and the ski moves 45/10 = 4
	    // pixels instead of 3.
	    if (speedCarry > 10) { speedCarry -= 10; spd2 = 10; }
	    int x2 = 0;
	    int y2 = 0;
	    for (int count = 0; count < headingBuffer.length; count++)
	    {
	    	x2 += xOffset(spd + spd2, headingBuffer[count]);
	    	y2 += yOffset(spd + spd2, headingBuffer[count]);
	    }
	    // Dividing the 12-entry sum by 120 turns tenths of a pixel into an averaged move in
	    // pixels. Example: all headings 4 and spd 35 give 12 * 35 / 120 = 3 pixels right.
	    int newX = oldX + x2 / (10 * headingBuffer.length);
	    int newY = oldY + y2 / (10 * headingBuffer.length);
	    speedCarry += spd % 10;

	// move the enemies the same way
	for (int k = 0; k < maxBoats; k++)
	{
	    int spc = 0;
	    // Enemies use the same carry and averaging, with enemySpeeds in place of spd.
	    if (enemySpeedCarry[k] > 10) { enemySpeedCarry[k] -= 10; spc = 10; }
	    int xc = 0;
	    int yc = 0;
	    for (int p = 0; p < enemyHeadingBuffers[0].length; p++)
	    {
	    	xc += xOffset(enemySpeeds[k] + spc, enemyHeadingBuffers[k][p]);
	    	yc += yOffset(enemySpeeds[k] + spc, enemyHeadingBuffers[k][p]);
	    }	    
        newEnemyX[k] += xc / (10 * enemyHeadingBuffers[k].length);
        newEnemyY[k] += yc / (10 * enemyHeadingBuffers[k].length);
        enemySpeedCarry[k] += enemySpeeds[k]%10;
	}

	    // Camera for the proposed position, worked out as in drawLevelMap; the push-apart test
	    // below uses it.
	    int mx = x, my = y;
	    if (newX < xMin)
	    	mx += newX - xMin;
	    if (newX > xMax)
	    	mx += newX - xMax;
	    if (newY < yMin)
	    	my += newY - yMin;
	    if (newY > yMax)
	    	my += newY - yMax;
	    int cameraX = 0 - newX + mx;
	    int cameraY = 0 - newY + my;

	// push apart enemies that overlap on screen
  	for (int a = 0; a < maxBoats; a++)
	{
		Rect boatA = new Rect(newEnemyX[a] - boxes[enemyHeadings[a]][0], newEnemyY[a] - boxes[enemyHeadings[a]][1],
				newEnemyX[a] + boxes[enemyHeadings[a]][2], newEnemyY[a] + boxes[enemyHeadings[a]][3]);
		for (int b = a + 1; b < maxBoats; b++)
		{
			if (boatA.intersects(new Rect(newEnemyX[b] - boxes[enemyHeadings[b]][0], newEnemyY[b] - boxes[enemyHeadings[b]][1],
					newEnemyX[b] + boxes[enemyHeadings[b]][2], newEnemyY[b] + boxes[enemyHeadings[b]][3]))
					&& Math.abs(cameraY) + (topMargin + viewHeight) > newEnemyY[a] - 8
					&& Math.abs(cameraY) < newEnemyY[a] + 8 && Math.abs(cameraX) + screenWidth > newEnemyX[a] - 8
					&& Math.abs(cameraX) < newEnemyX[a] + 8 && Math.abs(cameraY) + (topMargin + viewHeight) > newEnemyY[b] - 8
					&& Math.abs(cameraY) < newEnemyY[b] + 8 && Math.abs(cameraX) + screenWidth > newEnemyX[b] - 8
					&& Math.abs(cameraX) < newEnemyX[b] + 8)
			{
				int tries = 0;
				do
				{
					if (Math.abs(newEnemyX[a] - newEnemyX[b]) >= 16 || Math.abs(newEnemyY[a] - newEnemyY[b]) >= 16)
						break;
					// change in position from movement
					int differ1X = newEnemyX[a] - enemyX[a];
					int differ1Y = newEnemyY[a] - enemyY[a];
					newEnemyX[b] += differ1X;
					newEnemyY[b] += differ1Y;
				} while (++tries < 3);
			}
		}
	}

	    // player - enemy collision
	    Rect boat1 = new Rect(newX - boxes[heading][0], newY - boxes[heading][1], newX + boxes[heading][2], newY + boxes[heading][3]);
		for (int m = 0; m < maxBoats; m++)
		{
		if (new Rect(newEnemyX[m] - boxes[enemyHeadings[m]][0], newEnemyY[m] - boxes[enemyHeadings[m]][1],
				newEnemyX[m] + boxes[enemyHeadings[m]][2], newEnemyY[m] + boxes[enemyHeadings[m]][3]).intersects(boat1)) 
		{
			// Box overlap is only a coarse test; the masks must also share a set pixel.
			if (findCollisionBit(newX, newY, heading, newEnemyX[m], newEnemyY[m], enemyHeadings[m]) >= 0)
			{
		    // The player loses a third of its speed, e.g. 90 becomes 60.
		    spd = spd*2/3;
		    int playerDX = newX - X;
		    int playerDY = newY - Y;
		    int enemyDX = newEnemyX[m] - enemyX[m];
		    int enemyDY = newEnemyY[m] - enemyY[m];

		// When both move the same way on an axis, the boat in front keeps its own step plus two
		// thirds of the one behind, and the one behind moves only a third of its step. When they
		// move opposite ways, each takes half the other's step instead. Example: playerDX 6 and
		// enemyDX -4 give newX = X - 2 and an enemy step of +3.
		if (playerDX >= 0 && enemyDX >= 0)
		{
            if (X > enemyX[m])
	                    { newX += enemyDX*2/3; 
	                        newEnemyX[m] = enemyX[m] + enemyDX/3;}
			else { newEnemyX[m] += playerDX*2/3; newX = X + playerDX/3; }
		}        
		else if (playerDX < 0 && enemyDX < 0)
		{
            if (X < enemyX[m])
	                    { newX += enemyDX*2/3; 
	                        newEnemyX[m] = enemyX[m] + enemyDX/3;}
			else { newEnemyX[m] += playerDX*2/3; newX = X + playerDX/3; }
		}
		else
		{
			newX = X + enemyDX/2;
			newEnemyX[m] = enemyX[m] + playerDX/2;
		}

		// The same rule is applied separately to the vertical axis.
		if (playerDY >= 0 && enemyDY >= 0)
		{
            if (Y > enemyY[m])
	                    { newY += enemyDY*2/3; 
	                        newEnemyY[m] = enemyY[m] + enemyDY/3;}
			else { newEnemyY[m] += playerDY*2/3; newY = Y + playerDY/3; }
		}        
		else if (playerDY < 0 && enemyDY < 0)
		{
            if (Y < enemyY[m])
	                    { newY += enemyDY*2/3; 
	                        newEnemyY[m] = enemyY[m] + enemyDY/3;}
			else { newEnemyY[m] += playerDY*2/3; newY = Y + playerDY/3; }
		}
		else
		{
			newY = Y + enemyDY/2;
			newEnemyY[m] = enemyY[m] + playerDY/2;
		}
			}
		}
		}

	    for (int m = 0; m < maxBoats; m++)
	    {
        // choose the next waypoint and heading for each enemy
        steerEnemy(m, enemyX[m], enemyY[m], newEnemyX[m], newEnemyY[m]);
	    }

	    // Commits the resolved positions; boat1 was built before the collision shifts and is
	    // reused below for the finish and gate checks.
	    X = newX;
	    Y = newY;
	    for (int m = 0; m < maxBoats; m++)
	    {
	    	enemyX[m] = newEnemyX[m];
	    	enemyY[m] = newEnemyY[m];
	    }

		// finish line: a lap counts once every buoy is cleared
	  if ( ((Rect)data.finishLines.lastElement()).intersects(boat1) )
	  {
	      boolean allCleared = true;
		  for (int k = 0; k < data.buoys.length; k++)
		  	if (data.buoys[k][2] == 1) allCleared = false;
	  	
		  if (allCleared)
		  {
		  	lapsDone++;
		  	for (int k = 0; k < data.buoys.length; k++)
		  		data.buoys[k][2] = 1;
		  	nextGate = 0;
		  	nextBuoy = 0;
			if (lapsDone == data.laps)
				finishTimer = 20;
		  }
	  }
	  
	  // next gate reached: clear its buoys
	  if ( ((Rect)data.gates.elementAt(nextGate)).intersects(boat1) )
	  {
	  	tryAgain = false;
		int buoyCount = data.gateBuoys[nextGate];
		for (int k = 0; k < buoyCount; k++)
		{
			// Each gate clears its own run of gateBuoys[nextGate] buoys, taken in order from nextBuoy.
			// This relies on data.buoys being listed in gate order.
			data.buoys[nextBuoy + k][2] = 0;
		}
		nextBuoy += buoyCount;
		if (nextBuoy == data.buoys.length) nextBuoy = 0;
		nextGate++;
		if (nextGate == data.gates.size()) nextGate = 0;
	  }

	  // warn when a later gate or the finish line is entered first
	  int index1 = (nextGate + 1) % data.gates.size();
	  int index2 = (nextGate + 2) % data.gates.size();
	  int index3 = (nextGate + 3) % data.gates.size();
	  int index4 = (nextGate + 4) % data.gates.size();
	  Rect rect1 = (Rect)data.gates.elementAt(index1);
	  Rect rect2 = (Rect)data.gates.elementAt(index2);
	  Rect rect3 = (Rect)data.gates.elementAt(index3);
	  Rect rect4 = (Rect)data.gates.elementAt(index4);
	  if (index4 < index3)
	  {
	  	rect4 = (Rect)data.finishLines.lastElement();
	  }
	  else if (index3 < index2)
	  {
	  	rect4 = rect3;
	  	rect3 = (Rect)data.finishLines.lastElement();
	  }
	  else if (index2 < index1)
	  {
	  	rect4 = rect3;
	  	rect3 = rect2;
	  	rect2 = (Rect)data.finishLines.lastElement();
	  }
	  else if (index1 == 0)
	  {
	  	rect4 = rect3;
	  	rect3 = rect2;
	  	rect2 = rect1;
	  	rect1 = (Rect)data.finishLines.lastElement();
	  }
	  if (rect1.intersects(boat1) || rect2.intersects(boat1) || rect3.intersects(boat1) || rect4.intersects(boat1))
	  	tryAgain = true;

	// enemies crossing the finish line
	Rect rect = (Rect)data.finishLines.lastElement();
	for (int k = 0; k < maxBoats; k++)
	{
		if (rect.intersects(new Rect(enemyX[k] - boxes[enemyHeadings[k]][0], enemyY[k] - boxes[enemyHeadings[k]][1],
				enemyX[k] + boxes[enemyHeadings[k]][2], enemyY[k] + boxes[enemyHeadings[k]][3])) && gone[k])
		{
			enemyLaps[k]++;
			gone[k] = false;
			zones[k] = 0;
		}
		else
		{
			// X/100 + Y/100 * 5 indexes the 5 by 5 grid of 100-pixel cells.
			zones[k] = data.cellZones[enemyX[k]/100 + enemyY[k]/100 * 5];
			if (zones[k] == 2) gone[k] = true;
		}
		// Zones above 2 read as 0 until the enemy has entered zone 2 on this lap.
		if (!gone[k] && zones[k] >= 2) zones[k] = 0;
	}
	    
	  // keep the player inside the map
	  if (X <= 8) X = 8;
	  if (Y >= mapHeight-8) Y = mapHeight-8;
	  if (X >= mapWidth-8) X = mapWidth-8;
	  if (Y <= 8) Y = 8;

	  // recompute race position when the player enters another zone
	  if (lastZone != data.cellZones[X/100 + Y/100 * 5])
	  {
	  lastZone = data.cellZones[X/100 + Y/100 * 5];
	  racePosition = 1;
	  for (int k = 0; k < maxBoats; k++)
	  {
	  	enemySpeeds[k] = enemyBaseSpeeds[k];
	    if (enemyLaps[k] > lapsDone)
	    { racePosition++; }
	    else if (enemyLaps[k] == lapsDone && zones[k] >= lastZone)
	    { racePosition++; }
	    else { enemySpeeds[k] = enemyBaseSpeeds[k] + 5; }
	  }
	  return;
	  }
	  
    }// end update
    
    /**
     * Turns enemy indexNumber one heading step toward its current waypoint and records the heading
     * in its buffer; the move from (oldX, oldY) to (newX, newY) decides which waypoints count as
     * reached.
     */
    public void steerEnemy(int indexNumber, int oldX, int oldY, int newX, int newY)
    {
	int waypointX = data.waypoints[enemyWaypoints[indexNumber]][0];
	int waypointY = data.waypoints[enemyWaypoints[indexNumber]][1];
	int changeX = waypointX - newX;
	int changeY = waypointY - newY;

	// skip waypoints passed during this move
	while ((oldX - 10 <= waypointX && newX + 10 >= waypointX ||
			oldX + 10 >= waypointX && newX - 10 <= waypointX) && 
			(oldY - 10 <= waypointY && newY + 10 >= waypointY ||
			oldY + 10 >= waypointY && newY - 10 <= waypointY))
	{
		// A waypoint counts as passed when, on both axes, it lies within 10 pixels of the span
		// covered by this move; passed waypoints are skipped, wrapping to 0 after the last.
		enemyWaypoints[indexNumber]++;
		if (enemyWaypoints[indexNumber] == data.waypoints.length) enemyWaypoints[indexNumber] = 0;
		waypointX = data.waypoints[enemyWaypoints[indexNumber]][0];
		waypointY = data.waypoints[enemyWaypoints[indexNumber]][1];
		changeX = waypointX - newX;
		changeY = waypointY - newY;
	}
	
	// the horizontal and vertical angles
	int angleX = 0;
	int angleY = 0;

	// The horizontal angle is 90 for right and 270 for left; up is 0 next to 90 but 360 next to
	// 270, so the weighted blend stays in the right quadrant. Example: a target up and left by
	// equal amounts gives (50*270 + 50*360)/100 = 315, which is direction 14.
	if (changeX < 0) { angleX = 270; }
	else if (changeX >= 0) { angleX = 90; }
	if (changeY < 0 && angleX == 90) { angleY = 0; }
	else if (changeY < 0 && angleX == 270) { angleY = 360; }
	else if (changeY >= 0) { angleY = 180; }

	// weights of the horizontal and vertical angles
	int weightX = 100;
	int weightY = 100;
	
	int distanceX = Math.abs(changeX);
	int distanceY = Math.abs(changeY);
	if (distanceX + distanceY != 0)
	{ weightX = 100*distanceX/(distanceX+distanceY); weightY = 100*distanceY/(distanceX+distanceY); }
	
	// Example: a target straight right gives weightX=100, weightY=0, so (100*90)/100 = 90, which
	// becomes direction 4.
	int targetHeading = angleToDirection((weightX*angleX + weightY*angleY)/100);
	// turn one step towards the target heading
	if (targetHeading != enemyHeadings[indexNumber])
	{
		// Turns the shorter way around the 16 headings; a difference of exactly 8 turns down.
		// Example: heading 14 and target 2: 2 + 8 < 14, so the heading goes up to 15, then wraps
		// to 0 on the next frame.
		if ((targetHeading > enemyHeadings[indexNumber] && targetHeading - enemyHeadings[indexNumber] < 8) 
			|| (targetHeading < enemyHeadings[indexNumber] && targetHeading +8 < enemyHeadings[indexNumber]))
			enemyHeadings[indexNumber]++;
		else
			enemyHeadings[indexNumber]--;
	}
	
	if (enemyHeadings[indexNumber] == 16) enemyHeadings[indexNumber] = 0;
	else if (enemyHeadings[indexNumber] == -1) enemyHeadings[indexNumber] += 16;

	for (int p = enemyHeadingBuffers[0].length - 1; p > 0; p--)
		enemyHeadingBuffers[indexNumber][p] = enemyHeadingBuffers[indexNumber][p - 1];
	enemyHeadingBuffers[indexNumber][0] = enemyHeadings[indexNumber];
	}

	// returns the first mask row where the two sprites overlap, or -1
	public int findCollisionBit(int x1, int y1, int heading1, int x2, int y2, int heading2)
    {
    // dx and dy are the enemy's offset from the player; the enemy mask is shifted by dx bits so
    // its columns line up with the player's.
    int dy = y2 - y1;
    int dx = x2 - x1;
    byte[] enemyMask = new byte[32];
    
    // Each row is rebuilt as an unsigned 16-bit value from its two signed bytes, shifted right for
    // an enemy further right or left otherwise, and split back into bytes; bits pushed past 16 are
    // dropped. Example: dx 3 turns 0xF000 into 0x1E00.
    for (int p = 0; p < 32; p+=2)
    {
	    int e1 = masks[heading2][p];
	    int e2 = masks[heading2][p+1];
	    if (e1 < 0) e1 += 256;
	    if (e2 < 0) e2 += 256;
	    
		int f = e1*256 + e2;
		int shifted;
		if (dx > 0) shifted = f >>> dx;
		else shifted = f << Math.abs(dx);

		enemyMask[p] = (byte)(shifted / 256);
		enemyMask[p+1] = (byte)(shifted % 256);
	}
		
	// Byte p of a player row meets byte p - 2*dy of the enemy, which pairs high bytes with high
	// bytes. The value returned is this byte index p, two per row.
	for (int p = 0; p < 32; p++)
	{
	  int row = p - dy*2;
	  if (row >= 0 && row <= 31 && (masks[heading1][p] & enemyMask[row]) != 0)
		return p;
	}
	return -1;
    }
    
/**
 * Vertical part of a move of spd at one of 16 headings, negative for up, using steps of 1/3, 1/2,
 * 2/3 and 1 in place of exact sines; integer division truncates toward zero. Example: heading 2
 * with spd 45 gives -22, and xOffset gives 22. Values outside 0 to 15 give 0.
 */
public int yOffset(int spd, int direction)
{
	switch (direction)
	{
		case 0: return -spd/1;
		case 15: return -spd*2/3;
		case 14: return -spd/2;
		case 13: return -spd/3;
		case 12: return 0;
		case 11: return spd/3;
		case 10: return spd/2;
		case 9: return spd*2/3;
		case 8: return spd/1;
		case 7: return spd*2/3;
		case 6: return spd/2;
		case 5: return spd/3;
		case 4: return 0;
		case 3: return -spd/3;
		case 2: return -spd/2;
		case 1: return -spd*2/3;		
	}
	return 0;
}

/**
 * Maps degrees clockwise from up to one of 16 headings, each sector about 22.5 degrees wide and
 * centred on its heading, so 0 and 360 both give heading 0, 90 gives 4 and 315 gives 14.
 */
public int angleToDirection(int angle)
{
	int degrees = angle % 360;
	int n = 4;
	if (degrees <= 11 || degrees > 348) 
		n = 0;
	else if (degrees < 34) 
		n = 1;
	else if (degrees < 57) 
		n = 2;
	else if (degrees < 79) 
		n = 3;
	else if (degrees < 102) 
		n = 4;
	else if (degrees < 124) 
		n = 5;
	else if (degrees < 147) 
		n = 6;
	else if (degrees < 169) 
		n = 7;
	else if (degrees < 192) 
		n = 8;
	else if (degrees < 214) 
		n = 9;
	else if (degrees < 237) 
		n = 10;
	else if (degrees < 259) 
		n = 11;
	else if (degrees < 282) 
		n = 12;
	else if (degrees < 304) 
		n = 13;
	else if (degrees < 327) 
		n = 14;
	else if (degrees < 349) 
		n = 15;
	return n;
}

/**
 * Horizontal counterpart of yOffset, positive for right; heading 4 gives the full spd while 0 and
 * 8 give none.
 */
public int xOffset(int spd, int direction)
{
	switch (direction)
	{
		case 0: return 0;
		case 1: return spd/3;
		case 2: return spd/2;
		case 3: return spd*2/3;
		case 4: return spd/1;
		case 5: return spd*2/3;
		case 6: return spd/2;
		case 7: return spd/3;
		case 8: return 0;
		case 9: return -spd/3;
		case 10: return -spd/2;
		case 11: return -spd*2/3;
		case 12: return -spd/1;
		case 13: return -spd*2/3;
		case 14: return -spd/2;
		case 15: return -spd/3;	
	}
	return 0;
}

  /**
   * Reads 512 bytes, 32 for each of the 16 headings; a short or missing resource ends in an
   * exception that the constructor catches.
   */
  public void loadMasks(String filename) throws Exception 
  {
    Class c = this.getClass();
    InputStream rm = c.getResourceAsStream(filename);
    DataInputStream mm = new DataInputStream(rm);
    int n = 512;
    
    try {
    // The file is ordered by row: each 32-byte block holds one row for all 16 headings, two bytes
    // each. Example: byte 35 goes to heading 1, byte 3, the low byte of row 1.
    for( int y = 0; y < n; ++y )
          masks[y%32/2][y%2+y/32*2] = mm.readByte();
    } finally {
      mm.close();
    }
          
    rm = null;
    mm = null;
    System.gc();
  }
  
  // Quit and Pause/Resume take the paths of the device keys -20 and -21.
  public void commandAction(Command command, Displayable screen) {
    keyPressed(command == quitCommand ? -20 : -21);
  }

}

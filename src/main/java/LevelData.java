/*
 * Builds one race level from a flat int array holding a 5x5 grid of tile types, start positions, a
 * lap count, finish rects and an ordered list of block cells. The array constructor makes two
 * passes. The first pass goes over all 25 grid cells to size the gate, buoy and short arrays. The
 * second pass walks the block list to fill waypoints, cellZones, shortCoords, gates, gateBuoys and
 * buoys. Each cell spans 100 units, so cell n has its origin at ((n%5)*100, (n/5)*100), and every
 * stored coordinate is that origin plus a per-type offset. A TileLoader supplies the waypoint
 * offsets and turns the folded grid into the background image and the row list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class LevelData
{
  //block cell states
  public static final int CELL_EMPTY = 0;
  public static final int CELL_FILLED = 1;

  //rotation modes
  public static final int MODE_OFF = 0;
  public static final int MODE_ON = 1;

  //one row of a block at a time, 5 rows in total
  public Vector rowBlocks = null;
  //background image for a given level
  public Image backgroundImage = null;
  //number of laps in the race
  public int laps = 5;
  //finish line regions; the race uses the last one
  public Vector finishLines = null;
  //the gates to pass in order, two for each block
  public Vector gates = null;

  /**
   * Each row is {x, y}: the cell origin plus that tile's layout offset from TileLoader. A block at
   * list position k owns rows 2k and 2k+1, and both rows receive the same point. With no blocks
   * the array has length 0.
   */
  public int[][] waypoints;
  /**
   * Indexed by cell number 0..24 (y*5+x). It gives that block's position in the block list, i.e.
   * its row in waypoints divided by 2.
   */
  public int[] cellZones = new int[25];

  /**
   * One row per buoy, as {x, y, uncleared, image}. The race sets the third column to 0 when the
   * buoy's gate is passed and back to 1 at each lap; the image is 0 or 1.
   */
  public int[][] buoys;
  /**
   * Parallel to gates: entry i holds the number of buoys (1 or 2) that the i-th gate clears.
   */
  public int[] gateBuoys;

  public int playerX, playerY, playerHeading;

  //start positions and headings of the four opponents
  public int[] startX = new int[4];
  public int[] startY = new int[4];
  public int[] startHeading = new int[4];
  /**
   * Holds interleaved x, y values, 12 points (24 shorts) per listed block, in block-list order.
   * The size comes from the grid's nonempty cells, so if the list names fewer blocks than the grid
   * holds, the trailing entries stay 0. The largest value written is 4*100+99 = 499, which fits in
   * a short.
   */
  public short[] shortCoords;
  /**
   * First two values of the last finish line read. They stay 0 when there are no finish lines.
   */
  public int finishX, finishY;

  /**
   * Leaves waypoints, buoys, gateBuoys and shortCoords null, while cellZones, startX, startY and
   * startHeading keep their zero-filled arrays from the field initialisers.
   */
  public LevelData()
  {
    //one row of a block at a time, 5 rows in total
    rowBlocks = null;
    //background image for a given level
    backgroundImage = null;
    //number of laps in the race
    laps = 5;
    //finish line regions; the race uses the last one
    finishLines = null;
    //the gates to pass in order, two for each block
    gates = null;
  }

  /**
   * Expected layout of level: [0..24] tile type per cell (0 empty, 1..12), [25] player x, [26]
   * player y, [27] player heading, [28] laps, [29..40] four opponent (x, y, heading) start triples,
   * [41] finish line count S, [42] block count B, then S groups of 4 finish rect values, then B
   * cell numbers (0..24) of the blocks. A shorter array throws ArrayIndexOutOfBoundsException.
   */
  public LevelData(int[] level)
  {
    // Grid of folded tile types (0..6 for raw 0..12), indexed [y][x]. Only the counting pass and
    // TileLoader read it; the second pass rereads the raw types from level.
    int[][] block = new int[5][5];
    Vector regions = new Vector();

    // Running totals that size gateBuoys, buoys and shortCoords before any of them is filled. They
    // must match exactly what the second pass writes, or an index runs past the end.
    int gateCount=0;
    int buoyCount=0;
    int shrtCount=0;

    for(int y=0;y<5;y++)
    {
      for(int x=0;x<5;x++)
      {
        // Folds the raw types 7..12 onto 1..6 and leaves 0..6 unchanged. For example, raw 8
        // becomes 2 and raw 12 becomes 6.
        if(level[y*5+x]<7)
          block[y][x] = level[y*5+x];
        else
          block[y][x] = level[y*5+x]-6;
        // Folded types 1 and 2 (raw 1, 2, 7, 8) get 4 buoys. Every other nonempty type gets
        // 3. Every nonempty type gets 2 gates and 24 shorts.
        switch(block[y][x])
        {
          case CELL_EMPTY: break;
          case CELL_FILLED:
          // CELL_FILLED has no break, so it falls through to case 2 and both get the 4-buoy
          // totals.
          case 2: gateCount+=2; buoyCount+=4; shrtCount+=24;break;
          default: gateCount+=2; buoyCount+=3; shrtCount+=24;break;
        }
      }
    }
    // Allocated from the grid count before the block list is read, so the list order cannot change
    // the size.
    shortCoords = new short[shrtCount];

    // Header values are copied verbatim, with no range checks, so a heading or lap count is stored
    // as given.
    this.playerX = level[25];
    this.playerY = level[26];
    this.playerHeading = level[27];
    this.laps = level[28];
    this.startX[0] = level[29];
    this.startY[0] = level[30];
    this.startHeading[0] = level[31];
    this.startX[1] = level[32];
    this.startY[1] = level[33];
    this.startHeading[1] = level[34];
    this.startX[2] = level[35];
    this.startY[2] = level[36];
    this.startHeading[2] = level[37];
    this.startX[3] = level[38];
    this.startY[3] = level[39];
    this.startHeading[3] = level[40];
    // S and B decide where the rest of the array lies. A wrong S shifts the start of the block
    // list, and the cells that get read change with it.
    int finishCount = level[41];
    int blockCount = level[42];

    // Reads S finish rects, 4 values each, starting at index 43. With S = 2, this reads indices
    // 43..50, and the block list begins at 51.
    for(int i=43;i<(43+(4*finishCount));i+=4)
    {
      regions.addElement(new Rect(level[i],level[i+1],level[i+2],level[i+3]));
      // Overwritten on each pass of the loop, so only the last finish rect's first two values
      // remain.
      finishX = level[i];
      finishY = level[i+1];
    }
    this.finishLines = regions;
    // Two rows per listed block. drawIndex below advances by 2 for each list entry, so it never
    // exceeds this size.
    this.waypoints = new int[(blockCount*2)][2];
    // One TileLoader serves both the waypoint offsets here and the image and row list built at the
    // end.
    TileLoader tl = new TileLoader();

    int drawIndex = 0;
    // The block list starts right after the finish rects, at 43 + 4*S.
    for(int i2 = (43+(finishCount*4)); i2<(43+(finishCount*4))+(blockCount); i2++)
    {
       // Cell number n maps to x = n%5, y = n/5, at 100 units per cell. For example, cell 13 gives
       // (300, 200).
       int xPos = (level[i2]%5)*100;
       int yPos = (level[i2]/5)*100;
       //layout offset comes from the tile type stored at the block's cell
       waypoints[drawIndex][0] = xPos+tl.tileLayout[((level[level[i2]]*2)-2)][0];
       // The tileLayout row is 2t-2 for the raw type t at the block's cell: type 1 reads row 0 and
       // type 7 reads row 12. A listed cell that holds 0 gives index -2, and the array access
       // throws ArrayIndexOutOfBoundsException.
       waypoints[drawIndex][1] = yPos+tl.tileLayout[((level[level[i2]]*2)-2)][1];
       waypoints[drawIndex+1][0] = xPos+tl.tileLayout[((level[level[i2]]*2)-2)][0];
       waypoints[drawIndex+1][1] = yPos+tl.tileLayout[((level[level[i2]]*2)-2)][1];
       // Example: if cell 12 is the fourth entry in the list, drawIndex is 6 there, so
       // cellZones[12] = 3. Cells that are not in the list keep 0, the same value as the first
       // listed block.
       cellZones[(level[i2])] = (drawIndex/2);
       drawIndex+=2;
    }

    int shrtCounter=0;

    gates = new Vector();
    // Both arrays take their sizes from the counting pass. Listing the same cell twice writes more
    // gates and buoys than were counted, and the write past the end throws.
    gateBuoys = new int[gateCount];
    buoys = new int[buoyCount][4];
    // buoyIndex and gateIndex only move forward, so each block's entries sit right after those of
    // the block listed before it.
    int buoyIndex = 0;
    int gateIndex = 0;
    // Second pass walks the same block list in the same order. buoys, gateBuoys and shortCoords
    // therefore follow list order, not grid order.
    for(int i3 = (43+(finishCount*4)); i3<(43+(finishCount*4))+(blockCount); i3++)
    {
      // Same cell mapping as the waypoint pass, but the offsets are added case by case below
      // instead of coming from TileLoader.
      int xCell = (level[i3])%5;
      int yCell = (level[i3])/5;

      //tile type stored at the block's cell; types above 6 share the outline of type-6
      int shape = level[level[i3]];
      // For example, raw 9 uses the shape of case 3 below. Only the shape is shared; gates and
      // buoys still switch on the raw type.
      if(shape>6)
        shape-=6;

      // There is no default, so a shape outside 1..6 writes no shorts and shrtCounter stays where
      // it was.
      switch (shape)
      {
        // Each of the six cases writes exactly 24 values (12 x, y pairs), matching the 24 per
        // block reserved in the counting pass. Adding or dropping a point here requires the same
        // change to that count.
        case 1:
        shortCoords[shrtCounter++] = (short)(xCell*100+0);
        shortCoords[shrtCounter++] = (short)(yCell*100+27);
        shortCoords[shrtCounter++] = (short)(xCell*100+29);
        shortCoords[shrtCounter++] = (short)(yCell*100+24);
        shortCoords[shrtCounter++] = (short)(xCell*100+38);
        shortCoords[shrtCounter++] = (short)(yCell*100+24);
        shortCoords[shrtCounter++] = (short)(xCell*100+79);
        shortCoords[shrtCounter++] = (short)(yCell*100+25);
        shortCoords[shrtCounter++] = (short)(xCell*100+87);
        shortCoords[shrtCounter++] = (short)(yCell*100+25);
        shortCoords[shrtCounter++] = (short)(xCell*100+99);
        shortCoords[shrtCounter++] = (short)(yCell*100+27);
        shortCoords[shrtCounter++] = (short)(xCell*100+0);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+13);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+22);
        shortCoords[shrtCounter++] = (short)(yCell*100+74);
        shortCoords[shrtCounter++] = (short)(xCell*100+76);
        shortCoords[shrtCounter++] = (short)(yCell*100+72);
        shortCoords[shrtCounter++] = (short)(xCell*100+85);
        shortCoords[shrtCounter++] = (short)(yCell*100+72);
        shortCoords[shrtCounter++] = (short)(xCell*100+99);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        break;

        case 2:
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+0);
        shortCoords[shrtCounter++] = (short)(xCell*100+25);
        shortCoords[shrtCounter++] = (short)(yCell*100+18);
        shortCoords[shrtCounter++] = (short)(xCell*100+73);
        shortCoords[shrtCounter++] = (short)(yCell*100+0);
        shortCoords[shrtCounter++] = (short)(xCell*100+75);
        shortCoords[shrtCounter++] = (short)(yCell*100+17);
        shortCoords[shrtCounter++] = (short)(xCell*100+26);
        shortCoords[shrtCounter++] = (short)(yCell*100+26);
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+75);
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+83);
        shortCoords[shrtCounter++] = (short)(xCell*100+26);
        shortCoords[shrtCounter++] = (short)(yCell*100+99);
        shortCoords[shrtCounter++] = (short)(xCell*100+76);
        shortCoords[shrtCounter++] = (short)(yCell*100+25);
        shortCoords[shrtCounter++] = (short)(xCell*100+73);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+74);
        shortCoords[shrtCounter++] = (short)(yCell*100+80);
        shortCoords[shrtCounter++] = (short)(xCell*100+72);
        shortCoords[shrtCounter++] = (short)(yCell*100+99);
        break;

        case 3:
        shortCoords[shrtCounter++] = (short)(xCell*100+0);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        shortCoords[shrtCounter++] = (short)(xCell*100+13);
        shortCoords[shrtCounter++] = (short)(yCell*100+27);
        shortCoords[shrtCounter++] = (short)(xCell*100+22);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        shortCoords[shrtCounter++] = (short)(xCell*100+49);
        shortCoords[shrtCounter++] = (short)(yCell*100+42);
        shortCoords[shrtCounter++] = (short)(xCell*100+49);
        shortCoords[shrtCounter++] = (short)(yCell*100+42);
        shortCoords[shrtCounter++] = (short)(xCell*100+67);
        shortCoords[shrtCounter++] = (short)(yCell*100+62);
        shortCoords[shrtCounter++] = (short)(xCell*100+74);
        shortCoords[shrtCounter++] = (short)(yCell*100+80);
        shortCoords[shrtCounter++] = (short)(xCell*100+73);
        shortCoords[shrtCounter++] = (short)(yCell*100+99);
        shortCoords[shrtCounter++] = (short)(xCell*100+0);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+13);
        shortCoords[shrtCounter++] = (short)(yCell*100+78);
        shortCoords[shrtCounter++] = (short)(xCell*100+20);
        shortCoords[shrtCounter++] = (short)(yCell*100+85);
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+99);
        break;

        case 4:
        shortCoords[shrtCounter++] = (short)(xCell*100+28);
        shortCoords[shrtCounter++] = (short)(yCell*100+80);
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+99);
        shortCoords[shrtCounter++] = (short)(xCell*100+29);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+47);
        shortCoords[shrtCounter++] = (short)(yCell*100+46);
        shortCoords[shrtCounter++] = (short)(xCell*100+47);
        shortCoords[shrtCounter++] = (short)(yCell*100+46);
        shortCoords[shrtCounter++] = (short)(xCell*100+77);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        shortCoords[shrtCounter++] = (short)(xCell*100+86);
        shortCoords[shrtCounter++] = (short)(yCell*100+27);
        shortCoords[shrtCounter++] = (short)(xCell*100+99);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        shortCoords[shrtCounter++] = (short)(xCell*100+85);
        shortCoords[shrtCounter++] = (short)(yCell*100+78);
        shortCoords[shrtCounter++] = (short)(xCell*100+99);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+80);
        shortCoords[shrtCounter++] = (short)(yCell*100+84);
        shortCoords[shrtCounter++] = (short)(xCell*100+72);
        shortCoords[shrtCounter++] = (short)(yCell*100+99);
        break;

        case 5:
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+0);
        shortCoords[shrtCounter++] = (short)(xCell*100+20);
        shortCoords[shrtCounter++] = (short)(yCell*100+17);
        shortCoords[shrtCounter++] = (short)(xCell*100+13);
        shortCoords[shrtCounter++] = (short)(yCell*100+23);
        shortCoords[shrtCounter++] = (short)(xCell*100+0);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        shortCoords[shrtCounter++] = (short)(xCell*100+71);
        shortCoords[shrtCounter++] = (short)(yCell*100+0);
        shortCoords[shrtCounter++] = (short)(xCell*100+71);
        shortCoords[shrtCounter++] = (short)(yCell*100+16);
        shortCoords[shrtCounter++] = (short)(xCell*100+70);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        shortCoords[shrtCounter++] = (short)(xCell*100+51);
        shortCoords[shrtCounter++] = (short)(yCell*100+57);
        shortCoords[shrtCounter++] = (short)(xCell*100+51);
        shortCoords[shrtCounter++] = (short)(yCell*100+57);
        shortCoords[shrtCounter++] = (short)(xCell*100+23);
        shortCoords[shrtCounter++] = (short)(yCell*100+71);
        shortCoords[shrtCounter++] = (short)(xCell*100+15);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+0);
        shortCoords[shrtCounter++] = (short)(yCell*100+74);
        break;

        case 6:
        shortCoords[shrtCounter++] = (short)(xCell*100+27);
        shortCoords[shrtCounter++] = (short)(yCell*100+0);
        shortCoords[shrtCounter++] = (short)(xCell*100+26);
        shortCoords[shrtCounter++] = (short)(yCell*100+10);
        shortCoords[shrtCounter++] = (short)(xCell*100+31);
        shortCoords[shrtCounter++] = (short)(yCell*100+29);
        shortCoords[shrtCounter++] = (short)(xCell*100+48);
        shortCoords[shrtCounter++] = (short)(yCell*100+58);
        shortCoords[shrtCounter++] = (short)(xCell*100+48);
        shortCoords[shrtCounter++] = (short)(yCell*100+58);
        shortCoords[shrtCounter++] = (short)(xCell*100+74);
        shortCoords[shrtCounter++] = (short)(yCell*100+70);
        shortCoords[shrtCounter++] = (short)(xCell*100+84);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+98);
        shortCoords[shrtCounter++] = (short)(yCell*100+73);
        shortCoords[shrtCounter++] = (short)(xCell*100+72);
        shortCoords[shrtCounter++] = (short)(yCell*100+0);
        shortCoords[shrtCounter++] = (short)(xCell*100+75);
        shortCoords[shrtCounter++] = (short)(yCell*100+5);
        shortCoords[shrtCounter++] = (short)(xCell*100+85);
        shortCoords[shrtCounter++] = (short)(yCell*100+23);
        shortCoords[shrtCounter++] = (short)(xCell*100+99);
        shortCoords[shrtCounter++] = (short)(yCell*100+28);
        break;
      }

      //gates and buoys for each tile type
      switch(level[level[i3]])
      {
        // Switches on the raw type. For each of 1..6, the case 6 higher (7..12) adds the same two
        // Rects in reverse order and the same buoys in a different order. Any change to a
        // shape must be mirrored in its partner case.
        case 1:
        // Each Rect takes four values, each offset from the cell origin (xCell*100, yCell*100).
        // For cell 7, (xCell, yCell) is (2, 1), so this Rect gets (216, 124, 237, 171).
        gates.addElement(new Rect((xCell*100+16),(yCell*100+24),((xCell*100)+37),((yCell*100)+71)));
        // The gateBuoys value is written right after its Rect so both stay at the same index.
        gateBuoys[gateIndex++] = 2;

        gates.addElement(new Rect((xCell*100+79),(yCell*100+25),(xCell*100+86),(yCell*100+71)));
        gateBuoys[gateIndex++] = 2;

        // Types 1, 2, 7 and 8 write 4 buoys and the rest write 3, as counted in the first
        // pass.
        buoys[buoyIndex][0] = (xCell*100)+29;
        buoys[buoyIndex][1] = (yCell*100)+6;
        // Every buoy starts with the third column at 1. Only the position and the image column (0
        // or 1) differ from buoy to buoy.
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+9;
        buoys[buoyIndex][1] = (yCell*100)+56;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+74;
        buoys[buoyIndex][1] = (yCell*100)+7;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+76;
        buoys[buoyIndex][1] = (yCell*100)+55;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        break;

        case 2:
        // Same pattern as case 1: two gates that clear 2 buoys each, which adds up to the 4 buoys
        // written below.
        gates.addElement(new Rect((xCell*100+29),(yCell*100+21),(xCell*100+76),(yCell*100+26)));
        gateBuoys[gateIndex++] = 2;

        gates.addElement(new Rect((xCell*100+30),(yCell*100+76),(xCell*100+74),(yCell*100+82)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+22;
        buoys[buoyIndex][1] = (yCell*100)+7;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+69;
        buoys[buoyIndex][1] = (yCell*100)+6;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+18;
        buoys[buoyIndex][1] = (yCell*100)+64;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+71;
        buoys[buoyIndex][1] = (yCell*100)+61;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        break;

        case 3:
        // For raw types 3..6 and 9..12, the first gate clears 1 buoy and the second clears 2. That
        // sums to the 3 buoys each of those cases writes, so the totals in gateBuoys and buoys
        // stay aligned.
        gates.addElement(new Rect((xCell*100+15),(yCell*100+29),(xCell*100+22),(yCell*100+80)));
        gateBuoys[gateIndex++] = 1;

        gates.addElement(new Rect((xCell*100+18),(yCell*100+78),(xCell*100+73),(yCell*100+83)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+9;
        buoys[buoyIndex][1] = (yCell*100)+11;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+13;
        buoys[buoyIndex][1] = (yCell*100)+66;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+64;
        buoys[buoyIndex][1] = (yCell*100)+60;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;


        case 4:
        // The gate values, 1 then 2, keep the same order as in case 3, even though the Rect
        // offsets and buoy positions differ.
        gates.addElement(new Rect((xCell*100+30),(yCell*100+76),(xCell*100+82),(yCell*100+84)));
        gateBuoys[gateIndex++] = 1;

        gates.addElement(new Rect((xCell*100+80),(yCell*100+31),(xCell*100+86),(yCell*100+80)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+19;
        buoys[buoyIndex][1] = (yCell*100)+61;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+78;
        buoys[buoyIndex][1] = (yCell*100)+12;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+79;
        buoys[buoyIndex][1] = (yCell*100)+66;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        break;

        case 5:
        // All three buoys here take image 0, unlike cases 3, 4 and 6, which mix 0 and 1.
        gates.addElement(new Rect((xCell*100+20),(yCell*100+19),(xCell*100+70),(yCell*100+26)));
        gateBuoys[gateIndex++] = 1;

        gates.addElement(new Rect((xCell*100+14),(yCell*100+24),(xCell*100+22),(yCell*100+71)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+63;
        buoys[buoyIndex][1] = (yCell*100)+8;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+8;
        buoys[buoyIndex][1] = (yCell*100)+4;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+11;
        buoys[buoyIndex][1] = (yCell*100)+57;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;


        case 6:
        gates.addElement(new Rect((xCell*100+79),(yCell*100+23),(xCell*100+84),(yCell*100+70)));
        gateBuoys[gateIndex++] = 1;

        gates.addElement(new Rect((xCell*100+31),(yCell*100+19),(xCell*100+82),(yCell*100+26)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+75;
        buoys[buoyIndex][1] = (yCell*100)+56;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+21;
        buoys[buoyIndex][1] = (yCell*100)+10;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+73;
        buoys[buoyIndex][1] = (yCell*100)+3;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;

        case 7:
        // Case 1's second Rect comes first here. The buoy order is (74,7), (76,55), (29,6),
        // (9,56), so case 1's last pair leads.
        gates.addElement(new Rect((xCell*100+79),(yCell*100+25),(xCell*100+86),(yCell*100+71)));
        gateBuoys[gateIndex++] = 2;
        gates.addElement(new Rect((xCell*100+16),(yCell*100+24),((xCell*100)+37),((yCell*100)+71)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+74;
        buoys[buoyIndex][1] = (yCell*100)+7;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+76;
        buoys[buoyIndex][1] = (yCell*100)+55;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+29;
        buoys[buoyIndex][1] = (yCell*100)+6;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+9;
        buoys[buoyIndex][1] = (yCell*100)+56;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;


        case 8:
        // Mirror of case 2. The lower Rect at y offset 76..82 comes first, and the buoys at y
        // offsets 64 and 61 lead.
        gates.addElement(new Rect((xCell*100+30),(yCell*100+76),(xCell*100+74),(yCell*100+82)));
        gateBuoys[gateIndex++] = 2;
        gates.addElement(new Rect((xCell*100+29),(yCell*100+21),(xCell*100+76),(yCell*100+26)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+18;
        buoys[buoyIndex][1] = (yCell*100)+64;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+71;
        buoys[buoyIndex][1] = (yCell*100)+61;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+22;
        buoys[buoyIndex][1] = (yCell*100)+7;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+69;
        buoys[buoyIndex][1] = (yCell*100)+6;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;


        case 9:
        // The first gate uses case 3's second Rect, yet it keeps the value 1. The 1-then-2 split
        // follows the gate's position in the order, not which Rect it is.
        gates.addElement(new Rect((xCell*100+18),(yCell*100+78),(xCell*100+73),(yCell*100+83)));
        gateBuoys[gateIndex++] = 1;
        gates.addElement(new Rect((xCell*100+15),(yCell*100+29),(xCell*100+22),(yCell*100+80)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+64;
        buoys[buoyIndex][1] = (yCell*100)+60;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+9;
        buoys[buoyIndex][1] = (yCell*100)+11;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+13;
        buoys[buoyIndex][1] = (yCell*100)+66;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        break;


        case 10:
        // Mirror of case 4. The Rect at x offset 80..86 comes first and still gets 1, while the
        // second gets 2.
        gates.addElement(new Rect((xCell*100+80),(yCell*100+31),(xCell*100+86),(yCell*100+80)));
        gateBuoys[gateIndex++] = 1;
        gates.addElement(new Rect((xCell*100+30),(yCell*100+76),(xCell*100+82),(yCell*100+84)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+78;
        buoys[buoyIndex][1] = (yCell*100)+12;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+19;
        buoys[buoyIndex][1] = (yCell*100)+61;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+79;
        buoys[buoyIndex][1] = (yCell*100)+66;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        break;


        case 11:
        // Mirror of case 5. The buoy at (11,57) moves to the front, and the other two keep their
        // relative order.
        gates.addElement(new Rect((xCell*100+14),(yCell*100+24),(xCell*100+22),(yCell*100+71)));
        gateBuoys[gateIndex++] = 1;
        gates.addElement(new Rect((xCell*100+20),(yCell*100+19),(xCell*100+70),(yCell*100+26)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+11;
        buoys[buoyIndex][1] = (yCell*100)+57;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+63;
        buoys[buoyIndex][1] = (yCell*100)+8;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+8;
        buoys[buoyIndex][1] = (yCell*100)+4;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;


        case 12:
        // Mirror of case 6. Case 6's second Rect comes first, and the buoy order becomes (21,10),
        // (75,56), (73,3).
        gates.addElement(new Rect((xCell*100+31),(yCell*100+19),(xCell*100+82),(yCell*100+26)));
        gateBuoys[gateIndex++] = 1;
        gates.addElement(new Rect((xCell*100+79),(yCell*100+23),(xCell*100+84),(yCell*100+70)));
        gateBuoys[gateIndex++] = 2;

        buoys[buoyIndex][0] = (xCell*100)+21;
        buoys[buoyIndex][1] = (yCell*100)+10;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        buoys[buoyIndex][0] = (xCell*100)+75;
        buoys[buoyIndex][1] = (yCell*100)+56;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 1;

        buoys[buoyIndex][0] = (xCell*100)+73;
        buoys[buoyIndex][1] = (yCell*100)+3;
        buoys[buoyIndex][2] = 1;
        buoys[buoyIndex++][3] = 0;

        break;


        // A raw type outside 1..12, including an empty cell, adds no gates or buoys, and gateIndex
        // and buoyIndex stay put.
        default:
        break;

      }

    }

    // TileLoader receives only the folded grid, so it cannot tell a raw type t from t+6. Both
    // share the same input here.
    this.backgroundImage = tl.makeImage(block);
    this.rowBlocks = tl.createList(block);
    // Clearing the local drops the reference; the image and row list built above are kept in the
    // fields.
    tl = null;
  }
}

/*
 * Tests the race rules on a GameCanvas and LevelData for track 1, built directly instead of
 * through the menu. Frames are advanced by calling update by hand, so every step is synchronous.
 * Private fields are read through RaceTest.field and written by reflection in put. driveInto
 * places the ski at a rectangle's centre before a frame, and uncleared sums the third column of
 * each buoy, which is 1 while that buoy is uncleared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a race rests on, on a race screen made and loaded as startRace does. */
public class RaceRulesTest {
  static JetSkiBoy midlet;
  GameCanvas race;
  LevelData level;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Phone.start();
    Phone.mainMenu();
  }

  @Before
  public void countdown() {
    // A new canvas and level are built for each test, so the gates, buoys and laps that one test
    // changes don't carry over to the next.
    race = new GameCanvas(midlet, Phone.display);
    level = new LevelData(midlet.tracks.loadData(1));
    race.loadLevel(level);
    // Runs 32 frames, 0 to 31, before each test, so tests begin after these opening frames.
    for (int frame = 0; frame <= 31; frame++) {
      race.update();
    }
  }

  int get(String name) throws Exception {
    return RaceTest.field(race, name);
  }

  void put(String name, int value) throws Exception {
    Field f = GameCanvas.class.getDeclaredField(name);
    f.setAccessible(true);
    f.setInt(race, value);
  }

  /** Puts the player's ski at the middle of a gate or the finish, and runs a frame. */
  void driveInto(Rect r) throws Exception {
    // Integer centre of the rectangle: left 10 and right 30 give x 20.
    put("X", (r.left + r.right) / 2);
    put("Y", (r.top + r.bottom) / 2);
    race.update();
  }

  int uncleared() {
    int n = 0;
    for (int k = 0; k < level.buoys.length; k++) n += level.buoys[k][2];
    return n;
  }

  @Test
  public void levelFileReadIntoGatesBuoysWaypointsAndFinish() {
    assertEquals(3, level.laps);
    assertEquals(12, level.gates.size());
    int buoys = 0;
    // gateBuoys holds each gate's count of buoys, so its sum must match the full buoy list, and
    // all of those buoys start uncleared.
    for (int i = 0; i < level.gateBuoys.length; i++) buoys += level.gateBuoys[i];
    assertEquals(level.buoys.length, buoys);
    assertEquals(buoys, uncleared());
    assertArrayEquals(new int[] {200, 150}, level.waypoints[0]);
    assertEquals(12, level.waypoints.length);
    Rect finish = (Rect) level.finishLines.lastElement();
    assertEquals(171, finish.bottom);
    assertEquals(200, level.finishX);
    assertEquals(128, level.finishY);
    // 99.dat ends "7,8,9" with no comma after the last number
    assertArrayEquals(new int[] {7, 8, 0}, midlet.tracks.loadData(99));
    // left, top, right, bottom inside the tile at x 2, y 1
    Rect r = (Rect) midlet.tracks.addRects(new Vector(), new int[] {10, 20, 30, 40}, 1, 2).elementAt(0);
    assertArrayEquals(new int[] {210, 120, 230, 140}, new int[] {r.left, r.top, r.right, r.bottom});
  }

  @Test
  public void gatesArePassedInOrder() throws Exception {
    // Entering gate 2 while gate 0 is due sets tryAgain and clears nothing.
    driveInto((Rect) level.gates.elementAt(2));
    assertTrue(race.tryAgain);
    assertEquals(0, get("nextGate"));
    assertEquals(level.buoys.length, uncleared());

    // The due gate clears its own gateBuoys[0] buoys, moves nextGate on to 1, and resets tryAgain.
    driveInto((Rect) level.gates.elementAt(0));
    assertFalse(race.tryAgain);
    assertEquals(1, get("nextGate"));
    assertEquals(level.buoys.length - level.gateBuoys[0], uncleared());
  }

  @Test
  public void finishCountsALapOnlyWithEveryBuoyCleared() throws Exception {
    Rect finish = (Rect) level.finishLines.lastElement();
    // Crossing the finish with buoys still uncleared adds no lap. Once every buoy is zeroed, the
    // crossing counts the lap and marks all buoys uncleared again for the next lap.
    driveInto(finish);
    assertEquals(0, get("lapsDone"));
    for (int k = 0; k < level.buoys.length; k++) level.buoys[k][2] = 0;
    driveInto(finish);
    assertEquals(1, get("lapsDone"));
    assertEquals(level.buoys.length, uncleared());
  }

  @Test
  public void skisCollideWhereTheirMasksOverlap() throws Exception {
    // The arguments are two positions, each with a third value. A result of -1 means the masks
    // don't overlap: an offset of 5,3 overlaps, while 16 pixels apart in x or in y does not.
    assertTrue(race.findCollisionBit(100, 100, 4, 105, 103, 4) >= 0);
    assertEquals(-1, race.findCollisionBit(100, 100, 4, 116, 100, 4));
    assertEquals(-1, race.findCollisionBit(100, 100, 0, 100, 116, 0));
    // Rectangles that only share the edge at x 10 don't intersect.
    assertFalse(new Rect(0, 0, 10, 10).intersects(new Rect(10, 0, 20, 10)));

    // With enemy 0 placed on the player's ski, one frame of collision drops the speed from 90 to
    // 60.
    put("spd", 90);
    race.enemyX[0] = get("X");
    race.enemyY[0] = get("Y");
    race.update();
    assertEquals(60, get("spd"));
  }

  @Test
  public void resultsOfARace() throws Exception {
    JetSkiBoy.cash = 5000;
    midlet.currentTrack = 3;
    long record = JetSkiBoy.bestTimes[3];
    // Second place adds 2000 (5000 becomes 7000). A time one millisecond slower than the record
    // leaves the record unchanged, and the track advances from 3 to 4.
    midlet.finishRace(2, record + 1);
    assertEquals(7000, JetSkiBoy.cash);
    assertEquals(record, JetSkiBoy.bestTimes[3]);
    assertEquals(4, midlet.currentTrack);
    Phone.await(SceneCanvas.class);

    // Fourth place ends the game: the alert says so, and track, cash and ski are set back to 1, 0
    // and 4.
    midlet.finishRace(4, 60000);
    Alert gameOver = (Alert) Phone.await(Alert.class);
    assertEquals("Position 4th\nGame over", gameOver.getString());
    assertEquals(1, midlet.currentTrack);
    assertEquals(0, JetSkiBoy.cash);
    assertEquals(4, midlet.currentSki);
  }
}

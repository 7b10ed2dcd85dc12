/*
 * Runs whole races through the emulator, from the main menu entry through the briefing scene to
 * the race canvas. Pilot steers on the phone's event thread: each run presses or releases the 4 or
 * 6 key and then queues itself again with callSerially, until the race is no longer the current
 * screen. The first test races Bermuda to the results and checks the prize, score, next track and
 * best time, and that the event thread goes idle. The second checks the cheat key sequence, then
 * Pause, Resume and Quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The race jobs, from the main menu through the briefing scene to the race on the phone. */
public class RaceTest {
  static JetSkiBoy midlet;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Phone.start();
  }

  static int field(GameCanvas race, String name) throws Exception {
    Field f = GameCanvas.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(race);
  }

  /** Picks the race entry of the main menu and waits out the briefing scene. */
  static GameCanvas race(String country) throws Exception {
    // Starts from a freshly shown main menu, so the race entry found is the current track's.
    Phone.showMainMenu();
    Phone.choose("Race " + country);
    Phone.await(SceneCanvas.class);
    return (GameCanvas) Phone.await(GameCanvas.class);
  }

  /**
   * A player at the keys: on the phone's event thread, once after each frame, it steers for the
   * next gate, or for the finish once every buoy is cleared.
   */
  static class Pilot implements Runnable {
    final GameCanvas race;
    /**
     * -1 means no steering key is held.
     */
    int held = -1;

    Pilot(GameCanvas race) {
      this.race = race;
    }

    public void run() {
      // Leaving the race screen stops the rescheduling, which ends the pilot.
      if (Phone.display.getCurrent() != race) return;
      LevelData level = GameCanvas.data;
      boolean cleared = true;
      for (int k = 0; k < level.buoys.length; k++) {
        if (level.buoys[k][2] == 1) cleared = false;
      }
      try {
        // Aims for the next gate's centre, or for the finish line once no buoy is left at 1.
        Rect target = cleared ? (Rect) level.finishLines.lastElement()
            : (Rect) level.gates.elementAt(field(race, "nextGate"));
        // atan2 of dx against the upward dy gives degrees clockwise from straight up, since screen
        // y grows downward: a target straight above gives 0 and one to the right gives 90. Adding
        // 360 keeps negative angles positive.
        double degrees = Math.toDegrees(Math.atan2((target.left + target.right) / 2 - field(race, "X"),
            field(race, "Y") - (target.top + target.bottom) / 2));
        // The turn is counted in 16 directions. Adding 16 and taking the remainder keeps it in 0
        // to 15. For example, wanted direction 3 against heading 14 gives (3 - 14 + 16) % 16 = 5,
        // so the pilot turns with key 6. Values 8 to 15 turn the other way with key 4.
        int turn = (race.angleToDirection((int) degrees + 360) - field(race, "heading") + 16) % 16;
        int key = turn == 0 ? -1 : turn < 8 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
        // Keys change only when the needed turn changes, and the old key is released before the
        // new one is pressed.
        if (key != held) {
          if (held != -1) race.keyReleased(held);
          if (key != -1) race.keyPressed(key);
          held = key;
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      Phone.display.callSerially(this);
    }
  }

  @Test
  public void raceThroughTheGatesToTheResults() throws Exception {
    midlet.currentTrack = 2;
    JetSkiBoy.gripLevel = JetSkiBoy.steerLevel = JetSkiBoy.brakeLevel = JetSkiBoy.boostLevel = 3;
    GameCanvas race = race("Bermuda");
    int track = midlet.currentTrack;
    int cash = JetSkiBoy.cash;
    int score = JetSkiBoy.scores[0];
    long started = System.currentTimeMillis();
    Phone.display.callSerially(new Pilot(race));
    SceneCanvas results = (SceneCanvas) Phone.await(SceneCanvas.class);
    long took = System.currentTimeMillis() - started;

    assertTrue("place " + race.place, race.place >= 1 && race.place <= 3);
    // Prize and points are indexed by place: first place adds 3000 and 10, second 2000 and 6,
    // third 1000 and 4.
    assertEquals(cash + new int[] {0, 3000, 2000, 1000}[race.place], JetSkiBoy.cash);
    assertEquals(score + new int[] {0, 10, 6, 4}[race.place], JetSkiBoy.scores[0]);
    assertEquals(track + 1, midlet.currentTrack);
    // The recorded best time must be shorter than the wall time measured from the pilot's start to
    // the results.
    assertTrue(JetSkiBoy.bestTimes[track] < took);
    assertTrue(results.saveOnFrame);
    assertEquals("Race Italy", Phone.mainMenu().getString(0));

    // the race's frame loop ended with the race, so the phone's event thread has gone idle
    final Thread[] events = new Thread[1];
    // Runs on the event thread only to capture that thread, so its CPU time can be measured.
    Phone.display.callSerially(new Runnable() {
      public void run() {
        events[0] = Thread.currentThread();
      }
    });
    while (events[0] == null) Thread.sleep(10);
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    long cpu = threads.getThreadCpuTime(events[0].getId());
    Thread.sleep(1000);
    // Less than 0.3 s of CPU time (300,000,000 ns) over a 1 s sleep shows the thread is no longer
    // busy with frames.
    assertTrue(threads.getThreadCpuTime(events[0].getId()) - cpu < 300000000L);
  }

  @Test
  public void cheatThenPauseResumeAndQuitCommands() throws Exception {
    midlet.currentTrack = 1;
    GameCanvas race = race("Australia");
    int cash = JetSkiBoy.cash;
    // Pressing and releasing 2, 4, 3, 2, 8 during the race adds 10000 cash.
    int[] cheat = {Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM3, Canvas.KEY_NUM2, Canvas.KEY_NUM8};
    for (int i = 0; i < cheat.length; i++) {
      race.keyPressed(cheat[i]);
      race.keyReleased(cheat[i]);
    }
    assertEquals(cash + 10000, JetSkiBoy.cash);

    while (field(race, "spd") == 0) Thread.sleep(10);
    Phone.command("Pause");
    Thread.sleep(100);
    int x = field(race, "X");
    Thread.sleep(300);
    assertEquals(x, field(race, "X"));
    Phone.command("Resume");
    // The paused count must reach at least 300 after the pause, which spanned about 400 ms of
    // sleeps.
    assertTrue(race.paused >= 300);
    Thread.sleep(300);
    assertNotEquals(x, field(race, "X"));

    Phone.command("Quit");
    Alert gameOver = (Alert) Phone.await(Alert.class);
    assertEquals("\nGame over", gameOver.getString());
    assertEquals(1, midlet.currentTrack);
    assertEquals(0, JetSkiBoy.cash);
    // Quitting clears the static race thread, besides resetting track and cash.
    assertSame(GameCanvas.thread, null);
  }
}

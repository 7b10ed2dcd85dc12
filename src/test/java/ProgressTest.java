/*
 * Checks that progress written by saveGame is read back by the next JetSkiBoy constructor. The
 * test changes track, ski, price, cash, grip, scores, one best time and the lifetime start, saves
 * them, and compares the fields after a fresh construction. It then adds one record to the
 * "AJSBOY" store, so the store holds a different count of records, and checks that the next
 * constructor falls back to starting values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Progress saved in the record store, and read back by the next start of the game. */
public class ProgressTest {
  @Test
  public void savedProgressIsReadBackAtTheNextStart() throws Exception {
    JetSkiBoy midlet = Phone.start();
    Phone.mainMenu();
    midlet.currentTrack = 5;
    midlet.currentSki = 2;
    midlet.skiPrice = 12000;
    JetSkiBoy.cash = 4321;
    JetSkiBoy.gripLevel = 2;
    JetSkiBoy.scores = new int[] {30, 1, 2, 3, 4};
    JetSkiBoy.bestTimes[9] = 61234;
    long lifetimeStart = JetSkiBoy.lifetimeStart;
    midlet.saveGame();
    // Reset after saving, so the values compared below must come from the store that the new
    // constructor reads.
    midlet.resetRecords();

    JetSkiBoy next = new JetSkiBoy();
    assertEquals(5, next.currentTrack);
    assertEquals(2, next.currentSki);
    assertEquals(12000, next.skiPrice);
    assertEquals(4321, JetSkiBoy.cash);
    assertEquals(2, JetSkiBoy.gripLevel);
    assertArrayEquals(new int[] {30, 1, 2, 3, 4}, JetSkiBoy.scores);
    assertEquals(61234, JetSkiBoy.bestTimes[9]);
    assertEquals(lifetimeStart, JetSkiBoy.lifetimeStart);

    // a store that holds another count of records starts afresh
    RecordStore store = RecordStore.openRecordStore("AJSBOY", true);
    // One extra byte record is enough to change the record count.
    store.addRecord(new byte[1], 0, 1);
    store.closeRecordStore();
    next = new JetSkiBoy();
    assertEquals(1, next.currentTrack);
    assertEquals(0, JetSkiBoy.cash);
    // A fresh start shows as track 1, no cash, and the default record time in every best-time
    // slot, checked here on slot 9.
    assertEquals(JetSkiBoy.DEFAULT_RECORD_MS, JetSkiBoy.bestTimes[9]);
  }
}

/*
 * Drives the main menu's trading, rankings, records, instructions and about entries through the
 * Phone helper. It sets the game's static and instance fields directly, picks entries as a user
 * would, and then checks both the screens shown and the fields left behind. One midlet is started
 * for the whole class. Before each test its progress is reset and the main menu is shown again,
 * and each test backs out and waits for the main menu before it ends.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's entries other than the race, each picked as a user picks it. */
public class MenuTest {
  /**
   * Shared by every test, since start runs only once for the class.
   */
  static JetSkiBoy midlet;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Phone.start();
    Phone.mainMenu();
  }

  @Before
  public void mainMenu() throws Exception {
    // Runs before each test, so cash, the owned ski and the other values a previous test changed
    // start over from resetProgress before the menu is rebuilt.
    midlet.resetProgress();
    Phone.showMainMenu();
  }

  /**
   * Reads whatever screen is current, so callers first await the screen they expect.
   */
  static String title() {
    return Phone.display.getCurrent().getTitle();
  }

  @Test
  public void sellTheJetSki() throws Exception {
    JetSkiBoy.cash = 500;
    Phone.choose("Trade Jet Skis");
    Phone.choose("Sell");
    // Selling the ski priced at $6k turns the 500 set above into the 6500 checked below, and
    // currentSki becomes 0, meaning no ski is owned.
    Phone.choose("Slloooww $6k");
    Phone.await(Alert.class);
    assertEquals("Jet Ski Sold", Phone.text());
    assertEquals(6500, JetSkiBoy.cash);
    assertEquals(0, midlet.currentSki);
    Phone.await(List.class);
    assertEquals("Cash: $6500", title());
    Phone.choose("Sell");
    // With currentSki at 0, the sell list offers only this placeholder entry.
    assertEquals("--- No Jet Ski ---|", Phone.entries((List) Phone.display.getCurrent()));
    Phone.command("Back");
    Phone.command("Back");

    // Without a ski, the race entry leads to a Not Allowed form instead of the briefing scene.
    Phone.choose("Race Australia");
    Phone.await(Form.class);
    assertEquals("Not Allowed", title());
    assertEquals("You must go and buy a jet ski before you can race in Australia.", Phone.text());
    Phone.command("Back");

    Phone.mainMenu();
    // Ski 3 at a price of 2000 is offered for sale with 3000 cash, and the sale is refused,
    // leaving both cash and currentSki unchanged.
    JetSkiBoy.cash = 3000;
    midlet.currentSki = 3;
    midlet.skiPrice = 2000;
    Phone.choose("Trade Jet Skis");
    Phone.choose("Sell");
    Phone.choose("AverageX $2k");
    Phone.await(Form.class);
    assertEquals("Not Allowed", title());
    assertEquals(3000, JetSkiBoy.cash);
    assertEquals(3, midlet.currentSki);
    Phone.command("Back");
    Phone.mainMenu();
  }

  @Test
  public void buyAJetSki() throws Exception {
    // After resetProgress a ski is still owned, so the first purchase is refused and cash stays at
    // 16000.
    JetSkiBoy.cash = 16000;
    Phone.choose("Trade Jet Skis");
    assertEquals("Cash: $16000", title());
    Phone.choose("Buy");
    Phone.choose("Quick II $14k");
    Phone.await(SceneCanvas.class);
    assertEquals("Quick II|850cc   120bhp|Please sell your|jet ski first|", Phone.text());
    assertEquals(16000, JetSkiBoy.cash);

    // With no ski owned, FastGuy at 19000 exceeds the 16000 cash. Quick II at 14000 then goes
    // through and leaves 2000, with its grip and boost levels set to 2.
    midlet.currentSki = 0;
    Phone.choose("FastGuy $19k");
    Phone.await(SceneCanvas.class);
    assertEquals("FastGuy|950cc   140bhp|You can't afford|$19000|", Phone.text());
    Phone.choose("Quick II $14k");
    Phone.await(SceneCanvas.class);
    assertEquals("Quick II|850cc   120bhp|Bought|", Phone.text());
    assertEquals(2000, JetSkiBoy.cash);
    assertEquals(2, midlet.currentSki);
    assertEquals(14000, midlet.skiPrice);
    assertEquals(2, JetSkiBoy.gripLevel);
    assertEquals(2, JetSkiBoy.boostLevel);

    // After the Bought scene the game returns to the trade list by itself, titled with the new
    // cash.
    Phone.await(List.class);
    assertEquals("Cash: $2000", title());
    Phone.command("Back");
    Phone.choose("Buy");
    Phone.command("Back");
    Phone.command("Back");
    Phone.mainMenu();
  }

  @Test
  public void rankingsInScoreOrder() throws Exception {
    // Equal scores keep their index order: Player 1 (index 0) and Fast Eddie (index 1) both have
    // 10, so index 0 is ranked first.
    JetSkiBoy.scores = new int[] {10, 10, 30, 0, 20};
    Phone.choose("Rankings");
    Phone.await(Form.class);
    assertEquals("1) Skier Sara\n2) Johnny Racer\n3) Player 1\n4) Fast Eddie\n5) Waverider Willie\n", Phone.text());
    Phone.command("Back");
    Phone.mainMenu();
  }

  @Test
  public void trackRecords() throws Exception {
    // Times are kept in milliseconds. 83456 ms shows as 1:23.4, with the hundredths dropped, on
    // Bermuda, the second line. Every other track shows the default 5:00.0.
    JetSkiBoy.bestTimes[2] = 83456;
    Phone.choose("Track Records");
    Phone.await(Form.class);
    assertEquals("Australia: 5:00.0\nBermuda: 1:23.4\nItaly: 5:00.0\nSpain: 5:00.0\nPortugal: 5:00.0\n"
        + "USA: 5:00.0\nBarbados: 5:00.0\nUK: 5:00.0\nHawaii: 5:00.0\n", Phone.text());
    Phone.command("Back");
    Phone.mainMenu();
  }

  @Test
  public void instructionsAndAbout() throws Exception {
    Phone.choose("Instructions");
    Phone.await(Form.class);
    assertEquals(JetSkiBoy.MSG_RACE_INTRO + JetSkiBoy.MSG_CONTROLS, Phone.text());
    Phone.command("Back");
    // The lifetime start is counted in minutes, so setting it to the current minute leaves the
    // full 30 days.
    JetSkiBoy.lifetimeStart = System.currentTimeMillis() / 60000;
    Phone.choose("About");
    Phone.await(Form.class);
    assertEquals("Jet Ski Boy (1.0.0)\nCopyright Sample Studio 2002. All rights reserved. For non-commercial use"
        + " only. info@samplestudio.example Game expires in 30 day(s)", Phone.text());
    Phone.command("Back");
    Phone.mainMenu();
  }
}

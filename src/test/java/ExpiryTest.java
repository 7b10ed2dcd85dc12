import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Once the trial's lifetime has run out, the Game Expired menu and nothing else. */
public class ExpiryTest {
  /**
   * The test starts its own phone, so it does not rely on state left behind by another test class.
   */
  @Test
  public void anExpiredTrialOpensOnlyTheGameExpiredMenu() throws Exception {
    Phone.start();
    // While the splash scene shows, the store comes to hold a lifetime started 720 hours and a
    // minute ago, and the game starts again on it.
    JetSkiBoy.lifetimeStart = System.currentTimeMillis() / 60000 - 60 * 720 - 1;
    // The constructor below reads the store, so the old lifetime has to be saved before the new
    // game is built.
    Phone.midlet.saveGame();
    JetSkiBoy midlet = new JetSkiBoy();
    Phone.midlet = midlet;
    Phone.display = Display.getDisplay(midlet);
    midlet.startApp();

    Phone.await(SceneCanvas.class);
    List expired = (List) Phone.await(List.class);
    assertEquals("Game Expired", expired.getTitle());
    assertEquals("Game expired|Quit|", Phone.entries(expired));
    Phone.choose("Game expired");
    Phone.await(Form.class);
    assertTrue(Phone.text().endsWith("Game expires in 0 day(s)"));
    Phone.command("Back");
    // Asking the game for another menu after expiry must still bring back Game Expired. The sleep
    // gives the phone time to switch screens.
    midlet.showMenu(1);
    Thread.sleep(200);
    assertEquals("Game Expired", Phone.display.getCurrent().getTitle());
    Phone.choose("Quit");
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }
}

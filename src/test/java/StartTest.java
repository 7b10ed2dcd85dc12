/*
 * Runs its two tests in name order on one started midlet, so the second relies on the first's
 * start. The first checks that the splash scene shows for over 1.5 s before the main menu, and
 * what the menu holds. The second picks Quit and checks that the midlet's context is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  @Test
  public void startShowsTheSplashSceneThenTheMainMenu() throws Exception {
    Phone.start();
    Phone.await(SceneCanvas.class);
    long shown = System.currentTimeMillis();
    List menu = Phone.mainMenu();
    assertTrue(System.currentTimeMillis() - shown > 1500);
    assertEquals("Jet Ski Boy", menu.getTitle());
    assertEquals("Race Australia|Trade Jet Skis|Rankings|Track Records|Instructions|About|Quit|", Phone.entries(menu));
  }

  @Test
  public void thenQuitEndsTheMidlet() throws Exception {
    assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
    Phone.choose("Quit");
    assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
  }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
  @Test
  public void splashSceneThenMainMenu() throws Exception {
    Phone.start();
    Phone.await(SceneCanvas.class);
    long shown = System.currentTimeMillis();
    List menu = Phone.mainMenu();
    assertTrue(System.currentTimeMillis() - shown > 1500);
    assertEquals("Jet Ski Boy", menu.getTitle());
    assertEquals("Race Australia|Trade Jet Skis|Rankings|Track Records|Instructions|About|Quit|", Phone.entries(menu));
  }
}

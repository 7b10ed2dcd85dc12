import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game in MicroEmulator's headless mode in this JVM, and acts on what the
 * phone shows as a user would, by picking list entries and commands.
 */
public class Phone {
  public static JetSkiBoy midlet;
  public static Display display;

  public static JetSkiBoy start() throws Exception {
    // The test sets and reads JetSkiBoy's static fields directly. That reaches the running game
    // only if both use the system class loader.
    Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "JetSkiBoy.jad", "JetSkiBoy"});
    midlet = (JetSkiBoy) MIDletBridge.getCurrentMIDlet();
    display = Display.getDisplay(midlet);
    return midlet;
  }

  /** Waits up to 6 s for the phone to show a screen of the given type. */
  public static Displayable await(Class type) throws Exception {
    // 600 tries of 10 ms each give 6 s.
    for (int i = 0; i < 600; i++) {
      Displayable d = display.getCurrent();
      if (type.isInstance(d)) {
        return d;
      }
      Thread.sleep(10);
    }
    fail("expected a " + type.getName() + " on screen, saw " + display.getCurrent());
    return null;
  }

  /** Has the game show its main menu, and waits till the phone shows it. */
  public static List showMainMenu() throws Exception {
    Displayable before = display.getCurrent();
    midlet.showMainMenu();
    // Waiting for the screen to change first keeps mainMenu from returning a menu that was already
    // showing. If the game shows that same list again, the wait runs the full 6 s.
    for (int i = 0; i < 600 && display.getCurrent() == before; i++) Thread.sleep(10);
    return mainMenu();
  }

  /** Waits up to 6 s for the main menu. */
  public static List mainMenu() throws Exception {
    for (int i = 0; i < 600; i++, Thread.sleep(10)) {
      Displayable d = display.getCurrent();
      // Only the main menu's first entry starts with "Race ". This tells it apart from the other
      // lists.
      if (d instanceof List && ((List) d).getString(0).startsWith("Race ")) return (List) d;
    }
    fail("expected the main menu, saw " + display.getCurrent());
    return null;
  }

  /** Selects the entry of the list on screen, once it shows, fires its select command and waits for the next screen. */
  public static void choose(String entry) throws Exception {
    for (int wait = 0; wait < 600; wait++, Thread.sleep(10)) {
      // Scenes and alerts may show before the list, so the loop keeps waiting.
      if (!(display.getCurrent() instanceof List)) continue;
      List list = (List) display.getCurrent();
      for (int i = 0; i < list.size(); i++) {
        if (list.getString(i).equals(entry)) {
          list.setSelectedIndex(i, true);
          // The select command goes straight to the list's listener, the same call a select key
          // leads to.
          listener(list).commandAction(List.SELECT_COMMAND, list);
          // Waiting for the screen to change stops the next step from acting on this list again.
          for (int i2 = 0; i2 < 600 && display.getCurrent() == list; i2++) Thread.sleep(10);
          return;
        }
      }
    }
    fail("no entry " + entry + " on " + display.getCurrent());
  }

  /** Fires the command of the given label on the screen shown. */
  public static void command(String label) throws Exception {
    Displayable d = display.getCurrent();
    // getCommands and getCommandListener are not public on Displayable, so they are reached by
    // reflection.
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    Vector commands = (Vector) m.invoke(d);
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        // Unlike choose, this does not wait for the next screen, so callers await it themselves.
        listener(d).commandAction(c, d);
        return;
      }
    }
    fail("no command " + label + " on " + d);
  }

  static CommandListener listener(Displayable d) throws Exception {
    Method m = Displayable.class.getDeclaredMethod("getCommandListener");
    m.setAccessible(true);
    return (CommandListener) m.invoke(d);
  }

  /** All the text that the screen on the phone shows: a form's, an alert's or a scene's. */
  public static String text() throws Exception {
    Displayable d = display.getCurrent();
    if (d instanceof Alert) return ((Alert) d).getString();
    String text = "";
    if (d instanceof Form) {
      for (int i = 0; i < ((Form) d).size(); i++) {
        // Every form item is read as a StringItem, and the texts are joined with no separator.
        text += ((StringItem) ((Form) d).get(i)).getText();
      }
    } else {
      // Any other screen is read as a SceneCanvas. Each line is followed by "|".
      Field texts = SceneCanvas.class.getDeclaredField("texts");
      texts.setAccessible(true);
      Vector lines = (Vector) texts.get(d);
      for (int i = 0; i < lines.size(); i++) {
        text += lines.elementAt(i) + "|";
      }
    }
    return text;
  }

  /** The entries of a list. */
  public static String entries(List list) {
    String text = "";
    for (int i = 0; i < list.size(); i++) {
      text += list.getString(i) + "|";
    }
    return text;
  }
}

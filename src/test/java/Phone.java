import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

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
    Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "JetSkiBoy.jad", "JetSkiBoy"});
    midlet = (JetSkiBoy) MIDletBridge.getCurrentMIDlet();
    display = Display.getDisplay(midlet);
    return midlet;
  }

  /** Waits up to 6 s for the phone to show a screen of the given type. */
  public static Displayable await(Class type) throws Exception {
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
    while (display.getCurrent() == before) Thread.sleep(10);
    return mainMenu();
  }

  /** The main menu, once the splash scene has led to it. */
  public static List mainMenu() throws Exception {
    List menu = (List) await(List.class);
    if (!menu.getString(0).startsWith("Race ")) fail("not the main menu: " + menu.getTitle());
    return menu;
  }

  /** Selects the entry of the list on screen, once it shows, and fires its select command. */
  public static void choose(String entry) throws Exception {
    for (int wait = 0; wait < 600; wait++, Thread.sleep(10)) {
      if (!(display.getCurrent() instanceof List)) continue;
      List list = (List) display.getCurrent();
      for (int i = 0; i < list.size(); i++) {
        if (list.getString(i).equals(entry)) {
          list.setSelectedIndex(i, true);
          listener(list).commandAction(List.SELECT_COMMAND, list);
          return;
        }
      }
    }
    fail("no entry " + entry + " on " + display.getCurrent());
  }

  /** Fires the command of the given label on the screen shown. */
  public static void command(String label) throws Exception {
    Displayable d = display.getCurrent();
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    Vector commands = (Vector) m.invoke(d);
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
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

  /** All the text of a form. */
  public static String text(Form form) {
    String text = "";
    for (int i = 0; i < form.size(); i++) {
      text += ((StringItem) form.get(i)).getText();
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

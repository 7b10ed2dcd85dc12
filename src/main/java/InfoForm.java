/*
 * A titled form that handles its own commands: Back returns to the game's main menu, and an
 * optional OK command opens another game menu, depending on the mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener {
    private Command backCommand = new Command(JetSkiBoy.LABEL_BACK, Command.BACK, 1);
    private Command okCommand = new Command(JetSkiBoy.LABEL_OK, Command.OK, 1);
    /**
     * Stays 0 when the two-argument constructor is used, and that constructor adds no OK command.
     */
    private int mode = 0;
    private JetSkiBoy game;

    public InfoForm(JetSkiBoy game, String title) {
        super(title);
        this.game = game;
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Without withOk only Back is offered, so mode then has no visible effect.
     */
    public InfoForm(JetSkiBoy game, String title, boolean withOk, int mode) {
        super(title);
        this.game = game;
        this.mode = mode;
        this.addCommand(backCommand);
        if (withOk) {
            this.addCommand(okCommand);
        }
        this.setCommandListener(this);
    }

    /**
     * Commands are matched by reference against this form's own instances, so any other command is
     * ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            game.showMainMenu();
        } else if (command == okCommand && mode == 1) {
            // OK only acts in mode 1, where it opens the Sell Jet Ski menu
            game.showMenu(MenuScreen.SELL_JET_SKI);
        }
    }
}

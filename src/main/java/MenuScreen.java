/*
 * Builds the game's menus as LCDUI implicit lists, one menu per state, and turns list choices into
 * calls on the JetSkiBoy game. The constructor, setState and selectCountry all go through
 * rebuildList, which replaces the List, sets its title and entries for the current state and
 * restores the item last chosen there. commandAction listens to each built list: the back command
 * steps up from the trading menus, and any other command is routed by matching the selected
 * entry's string against the label fields. Once the state is GAME_EXPIRED, setState no longer
 * changes it.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

 /**
 * MenuScreen.java
 *
 * Creates the menus for the game
 */
public class MenuScreen implements CommandListener 
{
   
   //the list is rebuilt for each state
   private Display display = null;
   private JetSkiBoy game = null;
   /**
    * Replaced by a new List on every rebuild, so callers should fetch it through getList after
    * setState or selectCountry.
    */
   private List     list = null;
   
   // all of our possible states from within the menu class
   public static final int ROOT = 00;
   /**
    * The state values double as indexes into stateTitles and selections, while MAX_STATE only
    * sizes selections.
    */
   public static final int BUY_SELL  = 01;
   public static final int BUY_JET_SKI = 02;
   public static final int SELL_JET_SKI = 03;
   public static final int GAME_EXPIRED = 04;
   public static final int MAX_STATE = 05;
   
   // the current state
   private int state = ROOT;
   private boolean gameOver = false;
   
   

   
   
   //country names used for the race entry
   public String[] countries =
   {
      "Australia",
      "Bermuda",
      "Italy",
      "Spain",
      "Portugal",
      "USA",
      "Barbados",
      "UK",
      "Hawaii"
   };
   
   //this will be the header text for each menu - setting the title based on the number of the state
   private String[] stateTitles =
   {
      "",
      "Buy/Sell",
      "Buy Jet Ski",
      "Sell Jet Ski",
      "Game Expired"
   };
   
   //the text of the list entries
   private String raceLabel=      "Australia";
	private String tradeLabel =      "Trade Jet Skis";
	private String rankingsLabel =   "Rankings";
	private String trackRecordsLabel =  "Track Records";
	private String instructionsLabel =   "Instructions";
	private String aboutLabel =      "About";
	private String quitLabel =       "Quit";
	private String expiredLabel =    "Game expired";
	private String sellLabel =       "Sell";
	private String buyLabel =        "Buy";
	/**
	 * The order of these four entries matches the numbers passed to game.selectSki in
	 * commandAction: FastGuy 1, Quick II 2, AverageX 3, Slloooww 4.
	 */
	private String fastGuyLabel =    "FastGuy $19k";
	private String quickLabel =      "Quick II $14k";
	private String averageLabel =    "AverageX $10k";
	private String slowLabel =       "Slloooww $6k";
	private String racePrefix =      "Race ";
   private String noJetSkiLabel =   "--- No Jet Ski ---"; 
   private String noJetSkiShortLabel = "- No Jet Ski -";
   /**
    * Set when the SELL_JET_SKI list is built; with no ski owned it is the same object as
    * noJetSkiLabel, so choosing that entry still matches priceLabel and calls game.sellSki.
    */
   private String priceLabel =      ""; 
   
   /**
    * One shared command, added only to the three trading lists, so commandAction never receives it
    * from ROOT or GAME_EXPIRED.
    */
   private Command backCommand = new Command(JetSkiBoy.LABEL_BACK,Command.BACK,1);
   private int[] selections = new int[MAX_STATE];
   
   
   
   public MenuScreen(JetSkiBoy gm, Display d)
   {
      display = d;
      game = gm;
      
      // Fills the empty entry at index ROOT with the game's title before the first list is built.
      stateTitles[ROOT] = game.title;  //sets the title of the root menu from the game
      
      for (int i=0; i<MAX_STATE; ++i)
      {
         this.selections[i] = 0;
      }
      
      rebuildList();
   }
   
   public void selectCountry( int idx)
   {
      // idx is 1-based, so idx 3 gives "Race Italy"; 0 or anything above 9 falls outside
      // countries. The rebuilt list shows the new label only while the state is ROOT.
      this.raceLabel = racePrefix + this.countries[idx - 1];
      this.rebuildList();
   }
   
   
   private void rebuildList()
   {
      // Stays -1, so the restore branch below runs on every rebuild.
      int index = -1;
      
      //the trading menus show the cash as their title
      if ( this.state == BUY_JET_SKI )
      {
         // The trading titles are refreshed from game.cashText on each rebuild, so re-entering a
         // trading menu shows the current cash.
         this.stateTitles[BUY_JET_SKI] = game.cashText();
         
      }
      else if ( this.state == BUY_SELL )
      {
         this.stateTitles[BUY_SELL] = game.cashText();
         
      } 
      else if ( this.state == SELL_JET_SKI )
      {
         this.stateTitles[SELL_JET_SKI] = game.cashText();
         
         if ( game.currentSki == 0 )
         {
            this.priceLabel = this.noJetSkiLabel;
         }
         else
         {
            // skiPrice is shown in whole thousands, so 14500 becomes "$14k"; a currentSki of 0
            // takes the branch above instead.
            this.priceLabel = JetSkiBoy.skiNames[ game.currentSki ] +
            " $" + (game.skiPrice / 1000) + "k";
         }
      }
      
      // The title is passed at construction, which is why it is settled before this line.
      this.list = new List(this.stateTitles[this.state], Choice.IMPLICIT);
      
      //adds the entries for the current state
      switch (this.state)
      {
         case ROOT:
         {
            this.list.append(this.raceLabel,     null);
            this.list.append(tradeLabel,       null);
            this.list.append(rankingsLabel,    null);
            this.list.append(trackRecordsLabel,null);
            this.list.append(instructionsLabel,null);
            this.list.append(aboutLabel,       null);
            this.list.append(quitLabel,        null);
         }
         break;
         
         case BUY_JET_SKI:
         {
            this.list.append(this.fastGuyLabel,null);
            this.list.append(this.quickLabel,  null);
            this.list.append(this.averageLabel,null);
            this.list.append(this.slowLabel,   null);
            
            this.list.addCommand(backCommand);
            
            
            
         }
         break;
         
         case SELL_JET_SKI:
         {
            this.list.append(priceLabel,  null);
            
            this.list.addCommand(backCommand);
         }
         break;
         
         case BUY_SELL:
         
         {
            this.list.append(sellLabel, null);
            this.list.append(buyLabel,  null);
            
            this.list.addCommand(backCommand);
           
           
         }
         break;
         
         case GAME_EXPIRED:
         {
            this.list.append(expiredLabel,null);
            this.list.append(quitLabel,   null);
         }
         break;
      }
      
      if ( index == -1 )   //restores the last selection made in this state
      {
         index = selections[ this.state ];
         // Cleared after use so the saved position applies once; a later rebuild with no new
         // choice starts at the first entry.
         selections[ this.state ] = 0;
      }
      
      this.list.setSelectedIndex(index, true);
      //switch on the command listener for the list built above
      this.list.setCommandListener(this);
   }
   
   //changes the state unless the game has expired
   public void setState( int state)
   {
      // Ignores every call once GAME_EXPIRED is reached, keeping the expired menu on screen.
      if ( this.state != GAME_EXPIRED )
      {
         this.state = state;
         this.rebuildList();
      }
   }
   
   
   public List getList()
   {
      return this.list;
   }
   
   //labels are compared by reference with the strings appended to the list
   public void commandAction( Command c , Displayable d)
   {
      // Reads the displayed list rather than d, so this assumes the current screen is the list
      // that fired the command.
      List l = (List)display.getCurrent();
      
      String label = l.getString( l.getSelectedIndex() );
      
      if ( c == backCommand )
      {
         // Back steps one level up: BUY_SELL returns to the main menu, and the buy and sell menus
         // return to BUY_SELL.
         if ( this.state == BUY_SELL )
         
         {
            game.showMainMenu();
         }
         else if ( this.state == BUY_JET_SKI || this.state == SELL_JET_SKI )
         {
            game.showMenu(BUY_SELL);
         }
      }
      else
      {
         // Saved before navigating so that returning to this state highlights the same entry.
         this.selections[ this.state ] = l.getSelectedIndex();
         
         if ( label == this.raceLabel )
         {
            game.showTrackBriefing();
         }
         else if ( label == quitLabel )
         {
            game.quit();
         }
         else if ( label == tradeLabel )
         {
            game.showMenu(BUY_SELL);
         }
         else if ( label == rankingsLabel )
         {
            game.showRankingTable();
         }
         else if ( label == trackRecordsLabel )
         {
            game.showRecords();
         }
         else if ( label == instructionsLabel )
         {
            game.showHelp();
         }
         else if ( label == aboutLabel )
         {
            game.showAbout();
         }
         else if ( label == sellLabel )
         {
            
               game.showMenu(SELL_JET_SKI);
            
         }
         else if ( label == buyLabel )
         {
        	
               game.showMenu(BUY_JET_SKI);
    	         	}
         
         		
         else if ( label == this.quickLabel )
         {
            game.selectSki(2);
         }
         else if ( label == this.fastGuyLabel )
         {
            game.selectSki(1);
         }
         else if ( label == this.averageLabel )
         {
            game.selectSki(3);
         }
         else if ( label == this.slowLabel )
         {
            game.selectSki(4);
         }
         
         else if ( label == expiredLabel )
         {
            // Choosing the expired entry opens the about screen; the quit entry of that menu is
            // handled by the quit branch above.
            game.showAbout();
         }
         else if ( label == priceLabel )
         {
            game.sellSki();
         }
      }
   }
   
   
}

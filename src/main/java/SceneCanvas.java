/*
 * Shows a timed, one-shot scene made of a tiled background or solid fill, one optional image and a
 * list of text lines, then moves the game to another screen. Callers configure it through
 * setImage, addText, setFont, setRefreshMs, setAction and saveOnFrame, and then call start. The
 * started thread repaints, waits refreshMs, saves if asked, and calls back into JetSkiBoy
 * according to the action.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneCanvas extends Canvas implements Runnable{
  
  private Display display=null;

  private JetSkiBoy game = null;

  private Image image=null;

  private int imageX,imageY,imageAnchor;
  /**
   * Four parallel vectors: addText appends to all of them, so element i of each describes the same
   * line.
   */
  private Vector texts = new Vector();
  private Vector textXs = new Vector();
  private Vector textYs = new Vector();
  private Vector textAnchors = new Vector();

  /**
   * run reads this once when it starts, so a change after start has no effect on the current wait.
   */
  private int refreshMs=2000;
  private Font textFont = Font.getFont(Font.FACE_SYSTEM, 
                   Font.STYLE_BOLD,Font.SIZE_LARGE);

  private int textColor=0xFFFFFF;

  public Image background=null;

  public boolean saveOnFrame = false;

  /**
   * Non-null only while a run loop is meant to continue; stop clears it, and run compares it with
   * its own thread.
   */
  private volatile Thread thread=null;

  private int action=0;
  public static final int ACTION_MENU = 0;
  public static final int ACTION_BACK = 1;
  public static final int ACTION_FORWARD = 2;
  public static final int ACTION_RACE = 3;

  public void setFont(Font font){
    this.textFont=font;
  }

  public SceneCanvas(JetSkiBoy game, Display display){
    this.display=display;
    this.game=game;
  }

  public void setAction(int action){
    this.action=action;
  }

  public void setTextColor(int color){
    textColor=color;
  }

  public void paint(Graphics g){
    if(background!=null){
      // fill background with image
      for(int y=0;y<getHeight();y+=background.getHeight()){
        for(int x=0;x<getWidth();x+=background.getWidth()){
          g.drawImage(background,x,y,Graphics.TOP|Graphics.LEFT);
        }
      }
    } else {
      // Without a background, the whole canvas is filled with textColor; the strings themselves
      // are always drawn in fixed colours.
      g.setColor(textColor);
      g.fillRect(0,0,getWidth(),getHeight());
    }
    g.setColor(0x000000);
    if(image!=null){
      g.drawImage(image,imageX,imageY,imageAnchor);
    }
    g.setFont(textFont);
    for(int i=0;i<texts.size();i++){
      // Each string is drawn first in black, one pixel up and to the left, then in yellow at its
      // position, giving a drop shadow.
      g.setColor(0x000000);
      g.drawString((String)texts.elementAt(i),
        ((Integer)textXs.elementAt(i)).intValue()-1,
        ((Integer)textYs.elementAt(i)).intValue()-1,
        ((Integer)textAnchors.elementAt(i)).intValue());
      g.setColor(0x00FFFF00);
      g.drawString((String)texts.elementAt(i),
        ((Integer)textXs.elementAt(i)).intValue(),
        ((Integer)textYs.elementAt(i)).intValue(),
        ((Integer)textAnchors.elementAt(i)).intValue());
    }
  }

  public void start(){
    thread = new Thread(this);
    thread.start();
  }
  
  public void stop(){
    thread = null;
  }

  public void setRefreshMs(int refreshMs){
    this.refreshMs=refreshMs;
  }
  
  public void setImage(int x, int y, Image image, int anchor){
    this.imageX=x;
    this.imageY=y;
    this.image=image;
    this.imageAnchor=anchor;
    
  }

  public void addText(int x, int y, String text, int align){
    textXs.addElement(new Integer(x));
    textYs.addElement(new Integer(y));
    texts.addElement(text);
    textAnchors.addElement(new Integer(align));
  }

  public void run(){
    final int delay=refreshMs;
    Thread me=Thread.currentThread();
    try {
      while (thread==me) {
        long t1=System.currentTimeMillis();
        repaint();
        long t2=System.currentTimeMillis();
        // The wait is skipped only if the repaint call itself took delay ms or longer.
        if(t2-t1<delay){
          synchronized(this){
            wait(delay);
          }
        }

        if(saveOnFrame){
          game.saveGame();
        }
        // stop runs before navigation, so the loop ends after this single pass. A stop from
        // elsewhere during the wait does not cancel the save or the navigation, because thread is
        // checked only at the loop head.
        stop();
        // Maps the action to a destination. BACK opens the Buy Jet Ski menu, FORWARD the Buy/Sell
        // menu, RACE starts the race screen, and any other value, including ACTION_MENU, opens the
        // main menu.
        if (action == ACTION_BACK) game.showMenu(MenuScreen.BUY_JET_SKI);
        else if (action == ACTION_FORWARD) game.showMenu(MenuScreen.BUY_SELL);
        else if (action == ACTION_RACE) game.startRace();
        else game.showMainMenu();
      }
    } catch (InterruptedException e) {
    }
  }
  
}

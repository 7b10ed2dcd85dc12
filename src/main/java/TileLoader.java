import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 /**
 * TileLoader.java
 *
 * Loads tile data files and builds tile images and collision rectangles from them
 */
public class TileLoader 
{

//x,y points on the edges of a tile
//the top left is 0,0 and the bottom right 99,99

   public  int[][] tileLayout = 
           
   {
      {0,50},
      {99,50},
      {50,0},
      {50,99},
      {0,50},
      {50,99},
      
      {50,99},
      {99,50},
      {50,0},
      {0,50},
      {99,50},
      {50,0},
   
      {99,50},
      {0,50},
      {50,99},
      {50,0},
      {50,99},
      {0,50},
 
      {99,50},
      {50,99},
      {0,50},
     
      {50,0},
      {50,0},
      {99,50}
      };
  
 
   //not implemented - always returns null
   public Image makeImage(int[][] tileLayout)
   {
   return null;
   }


   //always returns a new empty Vector
   public Vector createList(int[][] data)
   {  
      return new Vector();
   }
   
   


   //adds a Rect for every four values in b, offset by the tile position x,y
   //where each tile is 100 units wide and high
   
   public  Vector addRects(Vector v,int[] b,int y,int x)
   
   {  
      //the values are read four at a time as left, top, right and bottom
      for (int j=0;j<b.length;j+=4)
       {  
         // Each tile is 100 units square, so x and y are tile indexes; b must hold a multiple of
         // four values or the last group runs past the end of the array.
         v.addElement(new Rect(x*100+b[j],y*100+b[j+1],x*100+b[j+2],y*100+b[j+3]));
         
      } 
  
       // The same Vector that was passed in is returned, so calls can be chained.
       return v;
      }
   
  
   //builds a 30x30 image from a 5x5 grid of 6x6 marker images
   //the marker numbers are read from the dat file of the given track
      public Image buildTileImage(int track) 
      
      {  
         //the image has to be mutable so that it can be drawn on
         
         Image preview = Image.createImage(30,30);
         
         //loads the marker numbers from the dat file
          int[] nums=loadData(track);
           
         // nums must hold at least 25 values; a shorter dat file throws here or in the loop.
         Graphics g = preview.getGraphics();
         
         for (int y=0 ;y<5 ; y++)
         
         { for (int x=0;x<5;x++)
            {
            //numbers over 6 are reduced by 6 to pick the image from JetSkiBoy.markerFrames
            
               int tileValue=nums[y*5+x];
               // A value of 7 becomes 1 and 12 becomes 6, so markerFrames needs at least seven
               // entries; values above 12 stay above 6.
               if (tileValue>6)
                  tileValue-=6;
               
               // Markers sit on a 6 pixel grid, so x,y of 4,4 is drawn at 24,24 and fills the
               // 30x30 image.
               g.drawImage(JetSkiBoy.markerFrames[tileValue],x*6,y*6,Graphics.TOP|Graphics.LEFT);

            }
         
         }
         return preview;
      
      }
 
 
       //loads a comma separated list of numbers from a text file
       public int[] loadData(int track)
       
       {  
       InputStream is;
       StringBuffer buffer = new StringBuffer();
       try
       { 
                    //loads the file named after the track number, e.g. 3.dat
               
               is = this.getClass().getResourceAsStream(track+".dat");
               
                  int i;
               // If the resource is missing is stays null and the read throws, which the catch
               // below swallows, leaving an empty buffer.
               while((i= is.read())!=-1)
             {              
                  // Each byte is cast straight to a char, so the file is read as single byte text.
                  buffer.append((char)i); 
                   
             }
               
               is.close();
               
               is=null;
               
          }
     catch (Exception e)
              {
                   System.out.println("Fail"+e);
              }
          //the text still has to be turned into an array of numbers
       String text=new String(buffer);
       
          
          int j=0;
          int k=0;
           // One digit plus one comma is the shortest entry, so "1,2,3," of length 6 needs at most
           // 3 slots.
           int[] nums=new int[(text.length()+1)/2];
             // each number has to be followed by a comma to be read
             while(text.indexOf(",",j)!=-1)
               {
                   int idx=text.indexOf(",",j);
                 
                 String s=text.substring(j,idx).trim();
                  
                  // Text after the last comma is never parsed, so a final number without a
                  // trailing comma is dropped.
                  j=idx+1;
                      
                  
                  // A value between commas that is not a whole number throws
                  // NumberFormatException, which is not caught here.
                  nums[k]=Integer.parseInt(s);
                  k++;
              }
            
            buffer=null;
            text=null;
          
              // Slots after the last parsed number stay 0.
              return nums;
             }
   
         
     
}

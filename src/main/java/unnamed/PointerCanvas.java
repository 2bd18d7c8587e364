/*
 * Canvas page that adds two pointer hot zones and a fire-key action to BaseCanvas.
 * handlePointerPress records in zone whether a press fell in the bottom-left or bottom-right
 * corner of the view, and handlePointerRelease then sends the read or back command to the midlet.
 * Other touches and keys go to BaseCanvas. The midlet is used by both key and pointer handling, so
 * setMidlet comes before input.
 */
package unnamed;

import WellaZo.RSSBaseMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class PointerCanvas extends BaseCanvas
{


   public void setMidlet(RSSBaseMidlet midlet)
   {
      this.midlet = midlet;
   }

   /**
    * On fire, pointer 9 opens the selected article, and any other pointer opens the focused item
    * if it is not null. Any exception, including a failed FeedList cast, falls back to the base
    * key handling.
    */
   public void handleKeyPress(int key)
   {
      try
      {
         int action = this.mapKey(key);

         if (action == Canvas.FIRE )
         {
            if ( this.getPointer() != 9 )
            {
               FeedList item = (FeedList) this.getFocusedItem();
               if ( item != null )
               {
                  midlet.openArticle(item);
               }
            }
            else
            {
                midlet.openSelectedArticle();
            }
         }
         else
         {
            super.handleKeyPress(key);
         }
      }
      catch ( Exception e )
      {
          super.handleKeyPress(key);
      }

   }

   /**
    * Acts on the zone set by the last press; zone 0 goes to BaseCanvas.
    */
   public void handlePointerRelease(int x, int y)
   {
       
         if (zone == 1 )
            {
                midlet.onCommand( midlet.readCommand, this );
                
            }
            
         else if ( zone == 2 )
            {
                midlet.onCommand( midlet.backCommand, this );
               
            }
         else
         {
            super.handlePointerRelease(x, y);

         }
   }


    public void handlePointerPress(int x, int y)
    {
       
       // Limits use int arithmetic, so fractions drop: in a 240x300 view, y above 285 with x below
       // 36 is zone 1, and x above 204 is zone 2.
       double ycurrent = ( 95 * this.getViewHeight() ) / 100;
       double xcurrentRead = ( 15 * this.getWidth() ) / 100;
       double xcurrentback = ( 85 * this.getWidth() ) / 100;
       System.out.println("FullWidth  "+this.getWidth());
       System.out.println("FullHeight  "+this.getViewHeight());
       System.out.println("ycurrent  "+ycurrent);
       System.out.println("xcurrentRead  "+xcurrentRead);
       System.out.println("xcurrentback  "+xcurrentback);
       System.out.println("x  "+x);
       System.out.println("y  "+y);
       // zone 1: bottom-left corner, zone 2: bottom-right corner
       zone = 0;
       if ( (y > ycurrent) && (x < xcurrentRead) )
         {
             zone = 1;
             System.out.println("inside flag 1");
         }
        else if ( y > ycurrent &&  x > xcurrentback )
         {
             zone = 2;
             System.out.println("inside flag 2");
         }
        else if ( !(y > ycurrent))
         {
             super.handlePointerPress(x, y);
         }

    }

    private RSSBaseMidlet midlet;
    int zone;
    public PointerCanvas(String title,String[] tabNames,Image[]  icons,AttributeSet attributes) {
        super(title,tabNames,icons,attributes);
    }


}

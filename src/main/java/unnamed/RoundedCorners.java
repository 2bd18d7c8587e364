/*
 * Border that paints shaded rounded corners and edge bands around a rectangle, using a colour
 * profile computed from the fill and border colours. On the first paint it draws a rounded
 * rectangle into a scratch image, recolours the pixels of its top-left corner by their distance
 * from the shape's edge, and rotates that corner into the other three, caching all four pixel
 * arrays. Each paint then draws the corners and edge lines that style selects through DrawUtil.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoundedCorners extends Border
{

   /**
    * Number of shading steps; also the width of each edge band and the number of profile entries
    * read.
    */
   private int radius;

   /**
    * Colours between fill and border colour, read at indexes 0 to radius-1 by distance from the
    * edge.
    */
   private int[] profile;

   /**
    * Cached corner pixels, each sizex by sizey; null until the first paint builds them.
    */
   private int[] cornerTopLeft;
   private int[] cornerBottomLeft;
   private int[] cornerTopRight;
   private int[] cornerBottomRight;

   /**
    * Picks which corners and edges paint draws, 0 to 4; any other value draws nothing.
    */
   private int style;

   private int arcWidth;
   private int arcHeight;

   public RoundedCorners(int borderColor, int fillColor, int radius, int style, int arcWidth, int arcHeight)
   {
      super(0, 0, 0, 0);
      this.radius = radius;
      this.style = style;
      this.arcWidth = arcWidth;
      this.arcHeight = arcHeight;

      this.profile = DrawUtil.interpolateColors(fillColor, borderColor, radius);

   }

   public RoundedCorners()
   {
   }

   public void paint(int x, int y, int width, int height, Graphics g)
   {
      int[] corner_tl_local = this.cornerTopLeft;
      int[] corner_bl_local = this.cornerBottomLeft;
      int[] corner_tr_local = this.cornerTopRight;
      int[] corner_br_local = this.cornerBottomRight;

      int arcwidth_local = this.arcWidth;
      int archeight_local = this.arcHeight;
      int radius_local = this.radius;

      if ( corner_tl_local == null )
      {
         // The scratch image holds one corner: radius 4 with arcs of 10 gives a 10x10 image.
         int sizex = Math.max(radius_local, arcwidth_local);
         int sizey = Math.max(radius_local, archeight_local);

         Image temp = Image.createImage(sizex, sizey);
         Graphics gr = temp.getGraphics();

         gr.setColor(0x000000);
         // The rounded rectangle is drawn at full size, but only its top-left sizex by sizey part
         // fits in the image, which is that corner.
         gr.fillRoundRect(0, 0, width, height, arcwidth_local, archeight_local);

         corner_tl_local = new int[sizex*sizey];
         temp.getRGB(corner_tl_local, 0, sizex, 0, 0, sizex, sizey);

         // The top-left pixel lies outside the arc, so its colour is taken as the background;
         // matching pixels become fully transparent.
         int background = corner_tl_local[0];
         int p_end = this.profile[radius_local-1];

         int[]yStart = new int[sizex];
         for ( int i = 0 ; i < yStart.length ; i++ )
         {
            yStart[i] = -1;
         }
         int xStart = -1;

         for ( int y2 = 0 ; y2 < sizey ; y2++ )
         {
            for (int x2 = 0 ; x2 < sizex ; x2++ )
            {
               int index = x2 + (y2 * sizex );
               if ( corner_tl_local[index] == background )
               {
                  corner_tl_local[index] = 0x00000000;
               }
               else
               {
                  // xStart is the first shape pixel in this row and yStart[x2] the first in this
                  // column; r is the smaller distance from either. With radius 3, a pixel 1 right
                  // of its row start and 5 below its column start gets r = 1 and profile[1]; r of
                  // 3 or more takes the last profile colour.
                  if ( xStart == -1 ) xStart = x2;
                  int ystart = yStart[x2];
                  if ( ystart == -1 ) { ystart = y2; yStart[x2] = ystart; }

                  int r = Math.min(x2-xStart, y2-ystart);
                  if ( r < radius_local )
                  {
                     corner_tl_local[index] = this.profile[r];
                  }
                  else corner_tl_local[index] = p_end;
               }
            }
            // Reset so each row measures from its own first shape pixel.
            xStart = -1;
         }


         // The other three corners come from rotating the top-left array.
         corner_tr_local = new int[corner_tl_local.length];
         ImageRotator.rotate(corner_tl_local, corner_tr_local, sizex, sizey, 90);

         corner_br_local = new int[corner_tl_local.length];
         ImageRotator.rotate(corner_tl_local, corner_br_local, sizex, sizey, 180);

         corner_bl_local = new int[corner_tl_local.length];
         ImageRotator.rotate(corner_tl_local, corner_bl_local, sizex, sizey, 270);
         this.cornerTopRight = corner_tr_local;
         this.cornerBottomRight = corner_br_local;
         this.cornerBottomLeft = corner_bl_local;
         // Stored last because the null test on cornerTopLeft decides whether the cache is built.
         this.cornerTopLeft = corner_tl_local;
      }


      // The current clip is read once and passed to each drawPixels call.
      int clipx = g.getClipX();
      int clipy = g.getClipY();
      int clipwidth = g.getClipWidth();
      int clipheight = g.getClipHeight();

      // the style selects which corners and edges are drawn
      switch (style)
      {
      // Style 0 draws every corner except the top-left.
      case 0:
         DrawUtil.drawPixels(corner_tr_local, x + width - (arcwidth_local - radius_local), y + radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_bl_local, x + radius_local, y + height - (archeight_local - radius_local), arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_br_local, x + width - (arcwidth_local - radius_local), y + height - (archeight_local - radius_local), arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         break;
      // Style 1 omits the bottom-left corner.
      case 1:
         DrawUtil.drawPixels(corner_tl_local, x + radius_local, y - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_tr_local, x + width - arcwidth_local + radius_local, y - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_br_local, x + width - (arcwidth_local - radius_local), y + height - archeight_local - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         break;
      // Style 2 omits the top-right corner.
      case 2:
         DrawUtil.drawPixels(corner_tl_local, x - radius_local, y + radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_bl_local, x - radius_local, y + height + radius_local - archeight_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_br_local, x + width - arcwidth_local - radius_local, y + height + radius_local - archeight_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         break;
      // Style 3 omits the bottom-right corner; style 4 draws all four.
      case 3:
         DrawUtil.drawPixels(corner_tl_local, x - radius_local, y - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_tr_local, x + width - arcwidth_local - radius_local, y - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);

         DrawUtil.drawPixels(corner_bl_local, x - radius_local, y + height - archeight_local - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         break;
      case 4:
         DrawUtil.drawPixels(corner_tl_local, x - radius_local, y - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_tr_local, x + width - (arcwidth_local - radius_local), y - radius_local, arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_bl_local, x - radius_local, y + height - (archeight_local - radius_local), arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);
         DrawUtil.drawPixels(corner_br_local, x + width - (arcwidth_local - radius_local), y + height - (archeight_local - radius_local), arcwidth_local, archeight_local, true, clipx, clipy, clipwidth, clipheight, g);

         break;
      }

      int xl = x;
      int yt = y;

      int xr = x + width;
      int yb = y + height;
      // Edge bands are radius lines wide; step i uses profile[radius-1-i], so the line touching
      // the rectangle takes the last profile colour and the outermost takes profile[0], matching
      // the corner shading.
      for (int i = 0; i < radius; i++)
      {
         int c = this.profile[radius - (i + 1)];

         switch ( style )
         {
         // Style 0 draws the right and bottom bands, style 1 right and top, style 2 left and
         // bottom, style 3 left and top, style 4 all four.
         case 0:
            DrawUtil.drawLine(c, xr + i, yt + archeight_local + radius_local, xr + i, yb + radius_local - archeight_local, g);
            DrawUtil.drawLine(c, xl + radius_local + arcwidth_local, yb + i, xr + radius_local - arcwidth_local, yb + i, g);
            break;
         case 1:
            DrawUtil.drawLine(c, xr + i, yt - radius_local + archeight_local, xr + i, yb - radius_local - archeight_local, g);
            DrawUtil.drawLine(c, xl + radius_local + arcwidth_local, yt - i - 1, xr + radius_local - arcwidth_local, yt - i - 1, g);
            break;
         case 2:
            DrawUtil.drawLine(c, xl - i - 1, yt + radius_local + archeight_local, xl - i - 1, yb - archeight_local + radius_local, g);
            DrawUtil.drawLine(c, xl - radius_local + arcwidth_local, yb + i, xr - radius_local - arcwidth_local, yb + i, g);
            break;
         case 3:
            DrawUtil.drawLine(c, xl - i - 1, yt - radius_local + archeight_local, xl - i - 1, yb - radius_local - archeight_local, g);
            DrawUtil.drawLine(c, xl - radius_local + arcwidth_local, yt - i - 1, xr - radius_local - arcwidth_local, yt - i - 1, g);
            break;
         case 4:
            DrawUtil.drawLine(c, xl - i - 1, yt - radius_local + archeight_local, xl - i - 1, yb + radius_local - archeight_local, g);
            DrawUtil.drawLine(c, xr + i, yt - radius_local + archeight_local, xr + i, yb + radius_local - archeight_local, g);
            DrawUtil.drawLine(c, xl - radius_local + arcwidth_local, yb + i, xr + radius_local - arcwidth_local, yb + i, g);
            DrawUtil.drawLine(c, xl - radius_local + arcwidth_local, yt - i - 1, xr + radius_local - arcwidth_local, yt - i - 1, g);
            break;
         }
      }
   }

}

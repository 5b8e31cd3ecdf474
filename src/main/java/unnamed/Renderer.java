/*
 * Wraps a Graphics with a saved clip rectangle and anchored image draws. setSize stores the clip's
 * width and height, setOffset stores its corner and applies it, restoreClip reapplies it after a
 * narrower clip, and setClipRect sets a temporary clip whose top never rises above the saved one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {
   /**
    * Assigned from outside; every method dereferences it, so it must be set before any draw or
    * clip call.
    */
   public Graphics graphics;
   private int clipX;
   private int clipY;
   private int clipWidth;
   private int clipHeight;

   /**
    * Must be called before setOffset and restoreClip, which reuse this size.
    */
   public final void setSize(int width, int height) {
      this.clipWidth = width;
      this.clipHeight = height;
   }

   public final void setOffset(int x, int y) {
      this.clipY = y;
      this.clipX = x;
      this.graphics.setClip(x, y, this.clipWidth, this.clipHeight);
   }

   public final void drawImage(Image image, int x, int y) {
      // Anchored at bottom centre: (x, y) is the middle of the image's lower edge.
      this.graphics.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
   }

   public final void drawOverlay(Image image, int x, int y) {
      this.graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   public final void drawImageTopCenter(Image image, int x, int y) {
      this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.HCENTER);
   }

   public final void drawImageTopLeft(Image image, int x, int y) {
      this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void restoreClip() {
      this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
   }

   /**
    * Clamps only the top edge to the saved clip. With clipY 20, y 13 and height 14, the clip
    * becomes y 20, height 7.
    */
   public final void setClipRect(int x, int y, int width, int height) {
      if (this.clipY > y) {
         this.graphics.setClip(x, this.clipY, width, height - (this.clipY - y));
      } else {
         this.graphics.setClip(x, y, width, height);
      }

   }
}

/*
 * Base class for tool-panel entries: getName returns the label and isAvailable returns the enabled
 * flag, while every other hook does nothing or returns null until a subclass such as ZoneTool
 * overrides it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Tool {
   public String label;
   public boolean enabled = true;

   public Tool(String label) {
      this.label = label;
   }

   public void fillCellInfo(Cell cell) {
   }

   public void fillMenu() {
   }

   public String getName() {
      return this.label;
   }

   public ButtonState getState() {
      return null;
   }

   public boolean isAvailable() {
      return this.enabled;
   }

   public String getCostText() {
      return null;
   }

   public void drawBanner(Graphics g, int x, int y) {
   }
}

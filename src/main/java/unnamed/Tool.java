package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for menu tools. By default every hook does nothing, there is no submenu, and getCostText
 * returns null.
 */
public abstract class Tool {
   public String label;
   public boolean enabled = true;

   public Tool(String label) {
      this.label = label;
   }

   public void apply(Cell cell) {
   }

   public void onSelect() {
   }

   public String getName() {
      return this.label;
   }

   public Submenu getSubmenu() {
      return null;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public String getCostText() {
      return null;
   }

   public void draw(Graphics g, int x, int y) {
   }
}

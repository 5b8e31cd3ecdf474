/*
 * Row contract for Report: width and height drive its layout, draw paints the row at a given y,
 * and isSelectable decides where the selection may stop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface MenuItem {
    public abstract int getItemWidth();
    public abstract int getItemHeight();
    public abstract void draw(Graphics g, int y);
    public abstract boolean isSelectable();
}

/*
 * Text row for Report that is never selectable. Without a value it draws centered heading text.
 * With a value it draws the text right-aligned and the value left-aligned on either side of the
 * shared textX column.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem implements MenuItem {

    private String text;
    private String value;
    private byte alertLength;
    public static int textColor = 0xFFFFFF;
    public static int itemHeight;
    public static int textX;

    public LabelItem(String text, String value, byte alertLength) {
        this.text = text;
        this.value = value;
        this.alertLength = alertLength;
    }

    public final boolean isSelectable() {
        return false;
    }

    public final int getItemHeight() {
        return itemHeight;
    }

    public final int getItemWidth() {
        // Adds 12 pixels of padding, plus the shared value column width when a value is present.
        int width = Report.font.stringWidth(text) + 12;
        if (value != null) {
            width += Report.valueWidth;
        }
        return width;
    }

    public final void draw(Graphics g, int y) {
        if (value == null) {
            g.setColor(textColor);
            g.drawString(text, CityScreen.halfWidth, y, Graphics.HCENTER | Graphics.TOP);
        } else {
            // The row turns red when the value has exactly alertLength characters.
            g.setColor((value.length() == alertLength) ? 0xE81212 : textColor);
            g.drawString(text, textX, y, Graphics.RIGHT | Graphics.TOP);
            g.drawString(value, textX, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}

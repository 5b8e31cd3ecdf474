package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selectable numeric row: label, a 30-pixel value box at columnX, then the suffix.
 */
public final class ValueItem implements MenuItem {

    private String label; // label text
    private String suffix; // text after the value box
    private String valueText; // current value as text
    public byte value; // numeric value
    private boolean selected = false; // selection state
    /**
     * Static, so at most one item is marked selected across all menus.
     */
    public static ValueItem selectedItem;
    public static int columnX; // X-coordinate for item column

    public ValueItem(String label, byte value, String suffix) {
        this.label = label;
        this.suffix = suffix;
        this.value = value;
        valueText = String.valueOf(value);
    }

    // Increases or decreases the value, up to 100 max, down to 0 min
    public final void adjust(boolean increase) {
        if (increase) {
            if (value < 100)
                value++;
        } else {
            if (value > 0)
                value--;
        }
        valueText = String.valueOf(value);
    }

    public final int getItemHeight() {
        // One pixel taller than a label row.
        return LabelItem.itemHeight + 1;
    }

    public final int getItemWidth() {
        // 47 = 2-pixel gap + 30-pixel box + 5-pixel gap + 10 more.
        int labelWidth = ScrollMenu.font.stringWidth(label) + 47;
        return labelWidth + ScrollMenu.font.stringWidth(suffix);
    }

    /**
     * Side effect: moves the selection mark to this item, so callers treat the call as choosing
     * it.
     */
    public final boolean isSelectable() {
        if (selectedItem != null)
            selectedItem.selected = false;
        selectedItem = this;
        selected = true;
        return selected;
    }

    public final void draw(Graphics graphics, int y) {
        graphics.setColor(16777215);
        graphics.drawString(label, columnX - 2, y + 2, Graphics.RIGHT | Graphics.TOP); // right-aligned before the box
        graphics.drawString(suffix, columnX + 35, y + 2, Graphics.LEFT | Graphics.TOP); // left-aligned after the box
        if (selected)
            graphics.setColor(16380559);
        graphics.fillRect(columnX, y, 30, LabelItem.itemHeight);
        graphics.setColor(0);
        graphics.drawString(valueText, columnX + 30, y + 2, Graphics.RIGHT | Graphics.TOP); // right-aligned inside the box
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Adjustable number row for Report, holding a value from 0 to 100 shown in a box between a label
 * and a hint. Only one counter is selected at a time, tracked through the static selectedItem.
 */
public final class CounterItem implements MenuItem {

    private String label;
    private String hint;
    public byte value;
    private String valueText;
    private boolean selected = false;
    public static CounterItem selectedItem;
    public static int columnX;

    public CounterItem(String label, byte defaultValue, String description) {
        this.label = label;
        hint = description;
        value = defaultValue;
        valueText = String.valueOf(defaultValue);
    }

    /**
     * Steps by one and stops at 0 and 100; the text is rebuilt here so draw does not have to
     * format the number on every frame.
     */
    public final void adjust(boolean directionUp) {
        if (directionUp) {
            if (value < 100) {
                value++;
            }
        } else if (value > 0) {
            value--;
        }
        valueText = String.valueOf(value);
    }

    public final int getItemHeight() {
        return LabelItem.itemHeight + 4;
    }

    public final int getItemWidth() {
        // Leaves room for the label, the 30-pixel box with its gaps, and the hint.
        int width = Report.font.stringWidth(label) + 47;
        return width + Report.font.stringWidth(hint);
    }

    /**
     * Always returns true, and calling it moves the selection: the previously selected counter is
     * cleared and this one is marked.
     */
    public final boolean isSelectable() {
        if (selectedItem != null) {
            selectedItem.selected = false;
        }
        selectedItem = this;
        return selected = true;
    }

    public final void draw(Graphics g, int y) {
        g.setColor(0xFFFFFF);
        g.drawString(label, columnX - 5, y + 2, Graphics.RIGHT | Graphics.TOP);
        g.drawString(hint, columnX + 32, y + 2, Graphics.LEFT | Graphics.TOP);
        // Unselected boxes keep the white set above, while the selected one is drawn yellow.
        if (selected) {
            g.setColor(0xF9F28F);
        }
        g.fillRect(columnX, y, 30, LabelItem.itemHeight);
        g.setColor(0);
        g.drawString(valueText, columnX + 28, y + 2, Graphics.RIGHT | Graphics.TOP);
    }
}

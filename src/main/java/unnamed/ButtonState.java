package unnamed;

/**
 * What a submenu entry holds: its entries, the tool-mask bit of each entry (null when the menu has
 * no mask), the cursor, and the menu it was opened from.
 */
public final class ButtonState {
    public Tool[] entries;
    public byte[] bits;
    public int cursor;
    public ButtonState parent;

    public ButtonState(Tool[] entries, byte[] bits) {
        this.entries = entries;
        this.bits = bits;
    }
}

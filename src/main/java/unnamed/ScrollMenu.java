/*
 * Builds a centred popup of rows that may scroll, and takes over input and drawing while it is
 * open. Callers size it with setCapacity, fill every slot with addLabel or addValue, then call
 * layout. layout measures the rows, selects the first selectable visible one, pauses simulation
 * and installs the menu as the current screen. handleKey moves the selection, scrolls, adjusts
 * values and closes through dispose, which restores the game screen, notifies the listener and
 * resumes simulation if layout paused it. The static index serves every menu as add cursor and
 * scratch.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Popup list of label and value rows centred over the board. While open it is the game's current
 * screen and receives key codes through handleKey.
 */
public final class ScrollMenu implements InputHandler {

    private int maxWidth;
    private int height;
    private int left;
    private int top;
    private int itemCount;
    private int visibleCount;
    private int scrollOffset = 0;
    private int selectedIndex;
    private int codeBuffer;
    /**
     * Insertion cursor while items are added, then loop scratch in paint, moveSelection and
     * layout; the constructor and layout reset it.
     */
    private static int index = 0;
    private static int drawY;
    public static Font font;
    public static int valueWidth;
    private MenuItem[] items;
    private boolean codeActive;
    private boolean wasPaused;
    private boolean scrollable = false;
    private DialogCallback listener;
    private byte codeShift;

    public ScrollMenu(DialogCallback listener) {
        index = 0;
        this.listener = listener;
        if (font == null) {
            // Proportional, plain, small system font, loaded once for all menus; LabelItem.itemHeight is
            // set here so row heights are known before layout.
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            LabelItem.itemHeight = font.getHeight() + 2;
        }
    }

    public final void setCapacity(int capacity) {
        // Both counts start equal, and layout shrinks visibleCount only when the rows do not fit.
        // Every slot must be filled, since layout and paint read all of them.
        visibleCount = capacity;
        itemCount = capacity;
        items = new MenuItem[capacity];
        maxWidth = 0;
    }

    public final void addLabel(String label, String valueText, int alertLength) {
        addItem(new LabelItem(label, valueText, (byte) alertLength));
    }

    private final void addItem(MenuItem item) {
        items[index++] = item;
        // left briefly holds the row width; layout later overwrites it with the menu's x position.
        left = item.getItemWidth();
        if (left > maxWidth)
            maxWidth = left;
    }

    private final void changeSelected(boolean increase) {
        // A negative selectedIndex means no selection; otherwise the cast needs the selected row
        // to be a ValueItem.
        if (selectedIndex >= 0)
            ((ValueItem) items[selectedIndex]).adjust(increase);
    }

    public final int getValue(int position) {
        // Only valid until dispose drops the items.
        return ((ValueItem) items[position]).value;
    }

    public final void addValue(String label, int value, String suffix) {
        addItem(new ValueItem(label, (byte) value, suffix));
    }

    private void dispose() {
        GameEngine game = GameEngine.instance;
        game.screens.clearReport();
        game.inGame = true;
        game.currentScreen = game.screens;
        ValueItem.selectedItem = null;
        // The listener runs before the items are released, so it can still read values through
        // getValue.
        if (listener != null)
            listener.onDialogClosed(this);
        items = null;
        listener = null;
        index = 0;
        System.gc();
        if (wasPaused) {
            CityScreen.needsRedraw = true;
            game.simulating = true;
        }
    }

    public final void handleKey(byte code) {
        switch (code) {
            case 5:
                changeSelected(false);
                break;

            case 6:
                // Key 6 first tries the next selectable visible row; failing that, a scrollable
                // menu moves down one row while rows remain below the window.
                if (!moveSelection(false) && scrollable) {
                    if (scrollOffset + visibleCount < itemCount)
                        scrollOffset++;
                }
                break;

            case 7:
                // Key 7 does the same upward and stops at offset 0.
                if (!moveSelection(true) && scrollable) {
                    if (scrollOffset > 0)
                        scrollOffset--;
                }
                break;

            case 8:
                changeSelected(true);
                break;

            case 9:
                dispose();
                break;

            // Key 12 returns early, so it is not collected itself.
            case 12:
                codeActive = true;
                return;
        }

        // after key 12, the following keys are collected into a secret code
        if (codeActive) {
            // Each key is shifted left by codeShift, which counts 4, 3, 2, 1, and the total is
            // checked after each key. Once codeShift reaches 0, the next key ends entry and resets
            // the buffer and shift. The switch above still runs for every key, so key 9 still
            // closes the menu.
            if (codeShift > 0) {
                codeBuffer += ((int) code << codeShift--);
                if (codeBuffer == 202) {
                    GameEngine.money += 1000;
                    CityScreen.needsRedraw = true;
                } else if (codeBuffer == 186)
                    BuildProgress.victoryPending = true;
                else if (codeBuffer == 198) {
                    // The menu closes before the world repopulates.
                    dispose();
                    GameEngine.world.populate();
                }
            } else {
                codeActive = false;
                codeBuffer = 0;
                codeShift = 4;
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(3223857);
        graphics.fillRect(left, top, maxWidth, height);
        graphics.setColor(11316396);
        graphics.drawRect(left, top, maxWidth, height);
        graphics.setColor(7105644);
        graphics.drawRect(left + 1, top + 1, maxWidth - 1, height - 1);
        graphics.setFont(font);
        // Rows start 5 pixels below the top, matching the 5 added to height in layout, and
        // visibleCount rows are drawn from scrollOffset.
        for (index = 0, drawY = top + 5; index < visibleCount; index++) {
            items[index + scrollOffset].draw(graphics, drawY);
            drawY += items[index + scrollOffset].getItemHeight();
        }

        if (scrollable) {
            graphics.setColor(11316396);
            // The mark near the top-right corner shows that rows lie above, and the one near the
            // bottom shows that rows lie below.
            if (scrollOffset > 0) {
                index = left + maxWidth;
                graphics.drawLine(index - 5, top + 4, index - 5, top + 8);
                graphics.drawLine(index - 6, top + 5, index - 4, top + 5);
            }
            if (itemCount - scrollOffset > visibleCount) {
                index = left + maxWidth;
                graphics.drawLine(index - 5, top + height - 3, index - 5, top + height - 7);
                graphics.drawLine(index - 6, top + height - 4, index - 4, top + height - 4);
            }
        }
    }

    private final boolean moveSelection(boolean up) {
        int scanIndex;
        // Down: with no selection the scan starts at the first visible row itself, otherwise at
        // the row after the current one, and it fails once it leaves the window. Example: offset
        // 2, 3 visible rows and selection 4 test row 5; since 5 - 2 >= 3 it returns false, so
        // handleKey scrolls.
        if (!up) {
            scanIndex = 0;
            boolean found = false;
            if (selectedIndex < 0) {
                scanIndex = scrollOffset;
                found = true;
            } else
                scanIndex = selectedIndex;

            while (true) {
                if (!found) {
                    scanIndex++;
                    found = true;
                    continue;
                }
                index = scanIndex;
                if (index - scrollOffset >= visibleCount)
                    return false;
                // A ValueItem marks itself selected when asked, so the scan order decides the
                // highlight.
                if (items[index].isSelectable()) {
                    selectedIndex = index;
                    return true;
                }
                found = false;
            }
        } else if (selectedIndex > 0) {
            scanIndex = selectedIndex;
            while (true) {
                index = scanIndex - 1;
                if (index < scrollOffset)
                    return false;
                if (items[index].isSelectable()) {
                    selectedIndex = index;
                    return true;
                }
                scanIndex = index;
            }
        }
        return false;
    }

    /**
     * Call after all items are added. Example: rows totalling 300 pixels plus 5 padding on a
     * 200-pixel board give a height of 200 and, with LabelItem.itemHeight 14, 14 visible rows.
     */
    public final void layout() {
        // Resets code entry so each menu opens with it off.
        codeActive = false;
        codeBuffer = 0;
        codeShift = 4;
        for (index = height = 0; index < itemCount; index++)
            height += items[index].getItemHeight();

        height += 5;
        scrollable = height > CityScreen.gameHeight;
        if (scrollable) {
            height = CityScreen.gameHeight;
            visibleCount = height / LabelItem.itemHeight;
        }
        // Centred horizontally; centred vertically within the game area, then moved 25 pixels
        // down.
        left = (CityScreen.screenWidth - maxWidth) / 2;
        top = (CityScreen.gameHeight - height) / 2 + 25;
        selectedIndex = -1;
        scrollOffset = 0;
        index = 0;
        // columnX and textX are measured back from halfWidth plus half the menu width: 45 pixels
        // for the value boxes and valueWidth for the label text.
        ValueItem.columnX = CityScreen.halfWidth + maxWidth / 2 - 45;
        // valueWidth is measured once and kept for later menus.
        if (valueWidth == 0)
            valueWidth = font.stringWidth(" ***** ");
        LabelItem.textX = CityScreen.halfWidth + maxWidth / 2 - valueWidth;
        // Selects the first selectable visible row, if there is one.
        moveSelection(false);

        GameEngine game = GameEngine.instance;
        CityScreen.needsRedraw = true;
        wasPaused = false;
        game.inGame = false;
        game.currentScreen = this;
        // Pauses ticking while the menu is open; wasPaused tells dispose to restart it.
        if (game.simulating) {
            game.simulating = false;
            wasPaused = true;
        }
    }
}

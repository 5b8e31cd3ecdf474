/*
 * Modal panel of label and counter rows drawn over the city view. Callers create it, call setLineCount
 * with the exact row count, add that many labels or counters, optionally call setStyle, and then
 * call show, which sizes and centers the panel, pauses the simulation and installs it as the
 * current screen. handleKey then moves the selection among counters, scrolls, adjusts values or
 * closes. close notifies the DialogListener, restores the city screen and resumes the simulation
 * if show paused it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Report implements InputHandler {

    private MenuItem[] items;
    private int scrollOffset;
    private int selectedIndex;
    private int itemCount;
    private int visibleCount;
    private boolean scrollable = false;

    private int maxWidth;
    private int height;
    private int x;
    private int y;
    private boolean inputMode;
    /**
     * keyCounter and keyBuffer collect a key sequence entered after key 12, as handled in
     * handleKey.
     */
    private byte keyCounter;
    private int keyBuffer;

    public Report(DialogListener dl) {
        scrollOffset = 0;
        index = 0;
        listener = dl;
        background = 0x313131;
        // The font and the row height derived from it are set once and shared by every report and
        // row.
        if (font == null) {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            LabelItem.itemHeight = font.getHeight() + 2;
        }
    }

    private int background;
    private DialogListener listener;
    /**
     * Shared by all reports, serving both as the cursor for adding rows and as a loop counter in
     * close, paint and moveSelection, so every row must be added before show.
     */
    private static int index;
    private static int tempY;
    public static Font font;
    public static int valueWidth;

    /**
     * Must come before the add calls: adding more rows than count overflows the array, and adding
     * fewer leaves null slots that show and paint dereference.
     */
    public final void setLineCount(int count) {
        visibleCount = count;
        itemCount = count;
        items = new MenuItem[count];
        maxWidth = 0;
    }

    public final void addLine(String label, String value, int alertLength) {
        addItem(new LabelItem(label, value, (byte) alertLength));
    }

    private boolean wasPaused;

    /**
     * Panel width is that of the widest row; setStyle may widen it further.
     */
    private final void addItem(MenuItem item) {
        items[index++] = item;
        x = item.getItemWidth();
        if (x > maxWidth) {
            maxWidth = x;
        }
    }

    private Image icon;

    /**
     * Only counters report themselves selectable, so a selected index always points at a
     * CounterItem; forward false lowers the value and true raises it.
     */
    private final void activateSelected(boolean forward) {
        if (selectedIndex >= 0) {
            ((CounterItem) items[selectedIndex]).adjust(forward);
        }
    }

    public final int getValue(int index) {
        return ((CounterItem) items[index]).value;
    }

    public final void addValueLine(String label, int value, String description) {
        addItem(new CounterItem(label, (byte) value, description));
    }

    /**
     * The listener is told before the rows are cleared, so it can still read counter values
     * through getValue.
     */
    private void close() {
        GameEngine game;
        LabelItem.textColor = 0xFFFFFF;
        (game = GameEngine.instance).screens.clearReport();
        game.inGame = true;
        game.screens.clearAction();
        game.currentScreen = GameEngine.instance.screens;
        CounterItem.selectedItem = null;
        if (listener != null) {
            listener.onClose(this);
        }
        for (index = 0; index < itemCount; index++) {
            items[index] = null;
        }
        index = 0;
        System.gc();
        // Resumes only when show was the one that paused the simulation.
        if (wasPaused) {
            game.simulating = true;
            CityScreen.redrawCount = 1;
        }
    }

    /**
     * clearAction runs for every key, before the key itself is handled.
     */
    public final void handleKey(byte key) {
        GameEngine.instance.screens.clearAction();
        switch (key) {
            case 9:
                close();
                break;
            case 5:
                activateSelected(false);
                break;
            case 8:
                activateSelected(true);
                break;
            case 7:
                // The selection moves first; the view scrolls only when no selectable row is left
                // in the visible part in that direction.
                if (!moveSelection(true) && scrollable && scrollOffset > 0) {
                    scrollOffset--;
                }
                break;
            case 6:
                if (!moveSelection(false) && scrollable && (scrollOffset + visibleCount) < itemCount) {
                    scrollOffset++;
                }
                break;
            case 12:
                // Key 12 arms sequence input and returns, so it is not added to the buffer itself.
                inputMode = true;
                return;
        }
        // hidden key sequences entered after key 12
        if (inputMode) {
            // Each following key is shifted left by 4, 3, 2 and then 1 and added, with a match
            // test after each step, and the fifth key resets the sequence. The three matching
            // values add 1000 money, set the campaign's victory flag, or close the panel and fill
            // the empty cells.
            if (keyCounter > 0) {
                keyBuffer += key << (keyCounter--);
                if (keyBuffer == 0xCA) {
                    GameEngine.money += 1000;
                    CityScreen.redrawCount = 1;
                } else if (keyBuffer == 0xBA) {
                    Campaign.victoryPending = true;
                } else if (keyBuffer == 0xC6) {
                    close();
                    GameEngine.world.populate();
                }
            } else {
                inputMode = false;
                keyCounter = 4;
                keyBuffer = 0;
            }
        }
    }

    /**
     * Draws the background, the centered icon and a two-shade border, then the visible rows from
     * scrollOffset downward, starting 5 pixels below the top.
     */
    public final void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(x, y, maxWidth, height);
        if (icon != null) {
            g.drawImage(icon, x + maxWidth / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xACACAC);
        g.drawRect(x, y, maxWidth, height);
        g.setColor(0x6C6C6C);
        g.drawRect(x + 1, y + 1, maxWidth - 1, height - 1);
        g.setFont(font);
        tempY = y + 5;
        for (index = 0; index < visibleCount; index++) {
            items[index + scrollOffset].draw(g, tempY);
            tempY += items[index + scrollOffset].getItemHeight();
        }
        // Small arrows at the right edge mark rows hidden above or below.
        if (scrollable) {
            g.setColor(0xACACAC);
            if (scrollOffset > 0) {
                index = x + maxWidth;
                g.drawLine(index - 5, y + 4, index - 5, y + 8);
                g.drawLine(index - 6, y + 5, index - 4, y + 5);
            }
            if ((itemCount - scrollOffset) > visibleCount) {
                index = x + maxWidth;
                g.drawLine(index - 5, y + height - 3, index - 5, y + height - 7);
                g.drawLine(index - 6, y + height - 4, index - 4, y + height - 4);
            }
        }
    }

    /**
     * The forward search starts at the row after the selection, or at the first visible row when
     * nothing is selected, and stops at the bottom of the visible window; the backward search
     * stops at scrollOffset. Because CounterItem.isSelectable marks the row it is called on, the
     * first counter reached becomes the highlighted one.
     */
    private final boolean moveSelection(boolean backward) {
        if (!backward) {
            int start = selectedIndex < 0 ? scrollOffset : selectedIndex + 1;
            for (index = start; (index - scrollOffset) < visibleCount; index++) {
                if (items[index].isSelectable()) {
                    selectedIndex = index;
                    return true;
                }
            }
            return false;
        } else {
            if (selectedIndex > 0) {
                index = selectedIndex;
                while (true) {
                    if (--index >= scrollOffset) {
                        if (items[index].isSelectable()) {
                            selectedIndex = index;
                            return true;
                        }
                    } else {
                        break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The icon can widen the panel, so this must run before show, and a null filename removes
     * the icon. titleColor becomes the shared text color of label rows.
     */
    public final void setStyle(String filename, int bgColor, int titleColor) {
        if (filename != null) {
            icon = GameEngine.loadImage(filename);
            if (icon != null && icon.getWidth() > maxWidth) {
                maxWidth = icon.getWidth();
            }
        } else {
            icon = null;
        }
        background = bgColor;
        LabelItem.textColor = titleColor;
    }

    /**
     * Resets the key-sequence state, then totals the row heights plus 5 pixels of top padding; the
     * icon may make the panel taller.
     */
    public final void show() {
        inputMode = false;
        keyCounter = 4;
        height = 0;
        keyBuffer = 0;
        for (int i = 0; i < itemCount; i++) {
            height += items[i].getItemHeight();
        }
        height += 5;
        if (icon != null) {
            if (icon.getHeight() > height) {
                height = icon.getHeight();
            }
        }
        // A panel taller than the game area is clipped to it and scrolls, e.g. gameHeight 200 with
        // itemHeight 14 shows 14 rows.
        if (height > CityScreen.gameHeight) {
            scrollable = true;
        } else {
            scrollable = false;
        }
        if (scrollable) {
            height = CityScreen.gameHeight;
            visibleCount = height / LabelItem.itemHeight;
        }
        x = (CityScreen.screenWidth - maxWidth) / 2;
        y = (CityScreen.gameHeight - height) / 2;
        selectedIndex = -1;
        scrollOffset = 0;
        index = 0;
        CounterItem.columnX = CityScreen.halfWidth + 20;
        // Measured once and shared by all reports; labels end at textX and values start there,
        // leaving valueWidth pixels for values at the panel's right side.
        if (valueWidth == 0) {
            valueWidth = font.stringWidth(" ***** ");
        }
        LabelItem.textX = CityScreen.halfWidth + (maxWidth / 2) - valueWidth;
        // Picks the first selectable visible row, leaving selectedIndex at -1 when there is none.
        moveSelection(false);
        GameEngine game = GameEngine.instance;
        CityScreen.redrawCount = 1;
        wasPaused = false;
        game.inGame = false;
        game.currentScreen = this;
        // Remembers whether the panel paused the simulation, so close resumes it only in that
        // case.
        if (game.simulating) {
            game.simulating = false;
            wasPaused = true;
        }
        game.screens.setReport(this);
    }
}

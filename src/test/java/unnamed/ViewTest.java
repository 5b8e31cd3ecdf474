/*
 * Covers the city view of a new level-0 game: moving the cursor and the scrolling that follows it,
 * the overview map toggled by pound, the tool hotkeys and the map overlays. pixels paints the view
 * into an off-screen image and colourCount counts exact RGB matches in it, so the overview and
 * overlay tests check the colours drawn rather than fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ViewTest {
    private CityScreen screen;

    @Before
    public void start() throws Exception {
        Emulator.start();
        Emulator.newGame(0);
        screen = GameEngine.instance.screens;
    }

    @Test
    public void keysMoveTheCursorAndTheViewFollowsIt() throws Exception {
        // 2 and 4 step the cursor up and left to 14,14, and 6 and DOWN bring it back to 15,15.
        Emulator.keys(Keys.TWO, Keys.FOUR);
        assertEquals(14, screen.cursorRow);
        assertEquals(14, screen.cursorCol);
        Emulator.keys(Keys.SIX, Keys.DOWN);
        assertEquals(15, screen.cursorRow);
        assertEquals(15, screen.cursorCol);
        int viewRow = (Integer) Emulator.field(screen, "viewRow");
        for (int i = 0; i < 10; i++) {
            // Ten presses of 8 take the cursor from row 15 to row 25, and the view scrolls down
            // after it.
            Emulator.key(Keys.EIGHT);
        }
        assertEquals(25, screen.cursorRow);
        assertTrue((Integer) Emulator.field(screen, "viewRow") > viewRow);
        // with the build cursor off, the keys scroll the view alone
        Emulator.key(Keys.ZERO);
        assertFalse(CityScreen.cursorOn);
        viewRow = (Integer) Emulator.field(screen, "viewRow");
        // With the cursor off, 2 moves the view up one row and leaves the cursor on row 25.
        Emulator.key(Keys.TWO);
        assertEquals(25, screen.cursorRow);
        assertEquals(viewRow - 1, Emulator.field(screen, "viewRow"));
        Emulator.key(Keys.ZERO);
        assertTrue(CityScreen.cursorOn);
    }

    @Test
    public void poundTogglesTheOverviewMapFramingTheCursor() throws Exception {
        GameEngine.world.cells[screen.cursorRow][screen.cursorCol].stage = 3;
        Emulator.key(Keys.POUND);
        assertTrue(Cell.altView);
        // the rectangle's middle shows the cursor's cell, blue for stage 3
        int[] pixels = pixels();
        int width = CityScreen.screenWidth;
        // top starts past the last row and left past the last column, so the first matching pixel
        // lowers both.
        int top = pixels.length, bottom = 0, left = width, right = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == 0xF9F28F) {
                // i / width is a pixel's row and i % width its column; with a width of 240, i =
                // 481 is row 2, column 1.
                top = Math.min(top, i / width);
                bottom = Math.max(bottom, i / width);
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
            }
        }
        assertEquals(0x0012FF, pixels[(top + bottom) / 2 * width + (left + right) / 2] & 0xFFFFFF);
        // the panels stay shut over the overview
        Emulator.key(Keys.UP);
        assertFalse(CityScreen.panelOpen);
        Emulator.key(Keys.POUND);
        assertFalse(Cell.altView);
    }

    @Test
    public void hotkeysPickTheirToolsAndClearGoesBackToInfo() throws Exception {
        // Star gives the road tool at level 0 and the highway once level 3 is set; pressing 1
        // twice steps from demolish to the power line.
        Emulator.key(Keys.STAR);
        assertSame(Board2.roadTool, screen.currentScreen);
        GameEngine.campaign.setLevel(3);
        Emulator.key(Keys.STAR);
        assertSame(Board2.highwayTool, screen.currentScreen);
        Emulator.key(Keys.ONE);
        assertSame(Board2.demolishTool, screen.currentScreen);
        Emulator.key(Keys.ONE);
        assertSame(Board2.powerLineTool, screen.currentScreen);
        int[] keys = {Keys.THREE, Keys.SEVEN, Keys.NINE};
        int[] zones = {7, 3, 5};
        for (int i = 0; i < 3; i++) {
            Emulator.key(keys[i]);
            assertEquals(zones[i], ((ZoneTool) screen.currentScreen).zoneType);
        }
        Emulator.key(Keys.CLEAR);
        assertSame(Board2.defaultScreen, screen.currentScreen);
    }

    @Test
    public void mapOverlaysChangeWhatTheTilesShow() throws Exception {
        // The count of one red before any overlay, so the change can be compared afterwards.
        int normal = colourCount(0xE81212);
        Emulator.key(Keys.UP);
        Board2 panel = screen.leftPanel;
        Emulator.choose(panel, "Карта");
        Emulator.choose(panel, "Риск пожара");
        // Choosing an overlay sets overlayMode, 34 for fire risk and 31 for normal, and returns to
        // the default screen.
        assertEquals(34, Cell.overlayMode);
        assertSame(Board2.defaultScreen, screen.currentScreen);
        assertNotEquals(normal, colourCount(0xE81212));
        Emulator.key(Keys.UP);
        Emulator.choose(panel, "Карта");
        Emulator.choose(panel, "Нормальный");
        assertEquals(31, Cell.overlayMode);
    }

    /** The city view as painted now, row by row. */
    private int[] pixels() {
        Image image = Image.createImage(CityScreen.screenWidth, CityScreen.displayHeight);
        CityScreen.needsRedraw = true;
        screen.paint(image.getGraphics());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // getRGB fills the array row by row with a scan length equal to the width, so pixel i sits
        // on row i / width.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** How many pixels of the city view have the colour. */
    private int colourCount(int colour) {
        int count = 0;
        for (int pixel : pixels()) {
            // The alpha byte is masked off so that only the RGB value is compared.
            if ((pixel & 0xFFFFFF) == colour) {
                count++;
            }
        }
        return count;
    }
}

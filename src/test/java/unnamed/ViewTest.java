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
        Emulator.keys(Keys.TWO, Keys.FOUR);
        assertEquals(14, screen.cursorRow);
        assertEquals(14, screen.cursorCol);
        Emulator.keys(Keys.SIX, Keys.DOWN);
        assertEquals(15, screen.cursorRow);
        assertEquals(15, screen.cursorCol);
        int viewRow = (Integer) Emulator.field(screen, "viewRow");
        for (int i = 0; i < 10; i++) {
            Emulator.key(Keys.EIGHT);
        }
        assertEquals(25, screen.cursorRow);
        assertTrue((Integer) Emulator.field(screen, "viewRow") > viewRow);
        // with the build cursor off, the keys scroll the view alone
        Emulator.key(Keys.ZERO);
        assertFalse(CityScreen.buildEnabled);
        viewRow = (Integer) Emulator.field(screen, "viewRow");
        Emulator.key(Keys.TWO);
        assertEquals(25, screen.cursorRow);
        assertEquals(viewRow - 1, Emulator.field(screen, "viewRow"));
        Emulator.key(Keys.ZERO);
        assertTrue(CityScreen.buildEnabled);
    }

    @Test
    public void poundTogglesTheOverviewMapFramingTheCursor() throws Exception {
        GameEngine.world.cells[screen.cursorRow][screen.cursorCol].stage = 3;
        Emulator.key(Keys.POUND);
        assertTrue(Cell.altView);
        // the rectangle's middle shows the cursor's cell, blue for stage 3
        Image image = paint();
        int top = image.getHeight(), bottom = 0, left = image.getWidth(), right = 0;
        int[] pixel = new int[1];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.getRGB(pixel, 0, 1, x, y, 1, 1);
                if ((pixel[0] & 0xFFFFFF) == 0xF9F28F) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        image.getRGB(pixel, 0, 1, (left + right) / 2, (top + bottom) / 2, 1, 1);
        assertEquals(0x0012FF, pixel[0] & 0xFFFFFF);
        // the panels stay shut over the overview
        Emulator.key(Keys.UP);
        assertFalse(CityScreen.panelOpen);
        Emulator.key(Keys.POUND);
        assertFalse(Cell.altView);
    }

    @Test
    public void hotkeysPickTheirToolsAndClearGoesBackToInfo() throws Exception {
        Emulator.key(Keys.STAR);
        assertSame(Board2.lowLevelScreen, screen.currentScreen);
        GameEngine.campaign.setLevel(3);
        Emulator.key(Keys.STAR);
        assertSame(Board2.highLevelScreen, screen.currentScreen);
        Emulator.key(Keys.ONE);
        assertSame(Board2.secondaryScreen, screen.currentScreen);
        Emulator.key(Keys.ONE);
        assertSame(Board2.primaryScreen, screen.currentScreen);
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
        int normal = colourCount(0xE81212);
        Emulator.key(Keys.UP);
        Board2 panel = screen.leftPanel;
        Emulator.choose(panel, "Карта");
        Emulator.choose(panel, "Риск пожара");
        assertEquals(34, Cell.overlayMode);
        assertSame(Board2.defaultScreen, screen.currentScreen);
        assertNotEquals(normal, colourCount(0xE81212));
        Emulator.key(Keys.UP);
        Emulator.choose(panel, "Карта");
        Emulator.choose(panel, "Нормальный");
        assertEquals(31, Cell.overlayMode);
    }

    private Image paint() {
        Image image = Image.createImage(CityScreen.screenWidth, CityScreen.displayHeight);
        CityScreen.needsRedraw = true;
        screen.paint(image.getGraphics());
        return image;
    }

    /** How many pixels of the city view have the colour. */
    private int colourCount(int colour) {
        Image image = paint();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == colour) {
                count++;
            }
        }
        return count;
    }
}

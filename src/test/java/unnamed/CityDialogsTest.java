/*
 * Opens the city's dialogs as a player does and reads their rows: the cell dialog of the info
 * tool, and the Обзор and Бюджет panels of the left tool panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class CityDialogsTest {

    @Before
    public void start() throws Exception {
        Emulator.start();
        Emulator.newGame(0);
    }

    private static Report dialog() {
        return (Report) GameEngine.instance.currentScreen;
    }

    private static String row(int index) throws Exception {
        MenuItem[] items = (MenuItem[]) Emulator.field(dialog(), "items");
        return (String) Emulator.field(items[index], "text");
    }

    @Test
    public void infoToolShowsTheCellsDialog() throws Exception {
        CityScreen screen = GameEngine.instance.screens;
        screen.setScreen(Board2.residentialTool);
        // FIVE then CLEAR leaves the residential tool and puts back the info tool.
        Emulator.key(Keys.FIVE);
        Emulator.key(Keys.CLEAR);
        assertSame(Board2.defaultScreen, screen.currentScreen);
        Emulator.key(Keys.FIVE);
        // With the info tool, FIVE opens a dialog of 15 rows for the cell under the cursor.
        assertEquals(15, ((MenuItem[]) Emulator.field(dialog(), "items")).length);
        assertEquals("Покрытие: ", row(0));
        assertEquals("Стройка: Дом", row(7));
        // FIVE again closes it back to the city screen.
        Emulator.key(Keys.FIVE);
        assertSame(screen, GameEngine.instance.currentScreen);
        // a road shows its costs instead of the coverage
        screen.setScreen(Board2.roadTool);
        // Column 16 moves the cursor; FIVE with the road tool acts there, CLEAR restores the info
        // tool and FIVE opens that cell's dialog.
        screen.cursorCol = 16;
        Emulator.keys(Keys.FIVE, Keys.CLEAR, Keys.FIVE);
        assertEquals("Стройка: Дорога", row(0));
        assertEquals("Расходы: 1", row(8));
    }

    @Test
    public void overviewDialogShowsTheCitysFigures() throws Exception {
        GameEngine.money = 4321;
        // UP opens the left tool panel, whose top level holds Обзор and Бюджет.
        Emulator.key(Keys.UP);
        Emulator.choose(GameEngine.instance.screens.leftPanel, "Обзор");
        assertEquals("Обзор", row(0));
        // Row 2 shows the money with a $ sign.
        assertEquals("4321$", row(2));
        Emulator.key(Keys.FIVE);
        assertSame(Board2.defaultScreen, GameEngine.instance.screens.currentScreen);
    }

    @Test
    public void budgetCountersMoveAndClosingSetsTaxAndEfficiencies() throws Exception {
        Emulator.key(Keys.UP);
        Emulator.choose(GameEngine.instance.screens.leftPanel, "Бюджет");
        // the tax rate is selected first; 6 raises, 4 lowers, 8 selects the next counter
        Emulator.keys(Keys.SIX, Keys.SIX);
        Emulator.keys(Keys.EIGHT, Keys.FOUR);
        Emulator.keys(Keys.EIGHT, Keys.FOUR, Keys.FOUR);
        Emulator.keys(Keys.EIGHT, Keys.FOUR, Keys.FOUR, Keys.FOUR);
        Emulator.keys(Keys.EIGHT, Keys.FOUR, Keys.FOUR, Keys.FOUR, Keys.FOUR);
        // Closing applies the counters: efficiencies start at 100 after Emulator.start, so one to
        // four presses of FOUR give 99, 98, 97 and 96.
        Emulator.key(Keys.FIVE);
        assertEquals(12, GameEngine.taxRate);
        assertEquals(99, Building2.stopEfficiency);
        assertEquals(98, Building2.policeEfficiency);
        assertEquals(97, Building2.fireEfficiency);
        assertEquals(96, Building2.serviceEfficiency);
        assertSame(GameEngine.instance.screens, GameEngine.instance.currentScreen);
    }
}

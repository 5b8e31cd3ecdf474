/*
 * Checks level goals through the running MIDlet. Each test starts level 0 with every turn ending a
 * month, sets GameEngine's static population, money and year or types dialog key codes, then reads
 * the result dialog's rows and the campaign's fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class CampaignTest {
    private GameEngine game;

    @Before
    public void start() throws Exception {
        Emulator.start();
        Emulator.newGame(0);
        game = GameEngine.instance;
        // From here one Emulator.frame ends a month, the point at which these tests expect a goal
        // to be checked.
        Emulator.monthEveryTurn();
    }

    private static String firstRow() throws Exception {
        // Reads the private items of the current screen, which must be a dialog with rows, and
        // returns the text of row 0.
        MenuItem[] items = (MenuItem[]) Emulator.field(GameEngine.instance.currentScreen, "items");
        return (String) Emulator.field(items[0], "text");
    }

    @Test
    public void aWonLevelShowsItsPictureAndOpensTheNextLevel() throws Exception {
        // 1500 is level 0's population goal: the table below wins at 1500 and not at 1499.
        GameEngine.population = 1500;
        Emulator.frame();
        assertEquals("Ты выиграл!", firstRow());
        assertNotNull(Emulator.field(game.currentScreen, "icon"));
        assertFalse(game.simulating);
        // Closing the dialog moves on to level 1, raises maxLevel with it, stops the game and
        // brings back the main menu.
        Emulator.key(Keys.FIVE);
        assertEquals(1, GameEngine.campaign.level);
        assertEquals(1, GameEngine.campaign.maxLevel);
        assertFalse(game.running);
        assertTrue(Emulator.midlet.menuScreen.isCurrent());
    }

    @Test
    public void aLevelWithAYearLimitIsLostWhenTheYearsRunOut() throws Exception {
        GameEngine.campaign.setLevel(2);
        // Year 71 is past level 2's limit: the table ends it unwon at 71, while at 70 it can still
        // be won.
        GameEngine.year = 71;
        Emulator.frame();
        assertEquals("Проиграл!", firstRow());
        assertNotNull(Emulator.field(game.currentScreen, "icon"));
        Emulator.key(Keys.FIVE);
        assertEquals(2, GameEngine.campaign.level);
        // A loss keeps the level and leaves maxLevel at 0.
        assertEquals(0, GameEngine.campaign.maxLevel);
        assertTrue(Emulator.midlet.menuScreen.isCurrent());
    }

    @Test
    public void goalsByLevel() throws Exception {
        // level, population, money, year, then won and ended
        int[][] cases = {
            {0, 1499, 0, 50, 0, 0}, {0, 1500, 0, 50, 1, 1},
            {1, 2500, 1199, 50, 0, 0}, {1, 2500, 1200, 50, 1, 1},
            {2, 3000, 1500, 70, 1, 1}, {2, 2999, 1500, 70, 0, 0}, {2, 0, 0, 71, 0, 1},
            {3, 4000, 1499, 99, 0, 0}, {3, 4000, 1500, 99, 1, 1},
            {4, 5000, 1800, 100, 1, 1}, {4, 4999, 1800, 100, 0, 0}, {4, 0, 0, 101, 0, 1},
            {5, 9999, 2000, 200, 0, 0}, {5, 10000, 2000, 200, 1, 1}};
        Campaign campaign = GameEngine.campaign;
        // Every result shows a dialog; a player closes it before the next, which resets the
        // row cursor that all dialogs share.
        Field rowCursor = Emulator.access(Report.class, "index");
        for (int[] c : cases) {
            rowCursor.setInt(null, 0);
            campaign.setLevel(c[0]);
            GameEngine.population = c[1];
            GameEngine.money = c[2];
            GameEngine.year = c[3];
            // Called directly, with no turn run, so only the values set above decide the result.
            campaign.checkVictory();
            String label = "level " + c[0] + " population " + c[1] + " money " + c[2] + " year " + c[3];
            assertEquals(label, c[4] == 1, Emulator.flag(campaign, "won"));
            assertEquals(label, c[5] == 1, Emulator.flag(campaign, "levelComplete"));
        }
    }

    @Test
    public void dialogKeyCodesAddMoneyWinOrFillTheEmptyCells() throws Exception {
        GameEngine.money = 100;
        Emulator.key(Keys.FIVE); // the info dialog of the cell under the cursor
        // STAR 2 2 4 2 typed into the open dialog adds 1000, so money goes from 100 to 1100.
        Emulator.keys(Keys.STAR, Keys.TWO, Keys.TWO, Keys.FOUR, Keys.TWO);
        assertEquals(1100, GameEngine.money);
        Emulator.keys(Keys.FOUR, Keys.STAR, Keys.TWO, Keys.FOUR, Keys.FOUR, Keys.TWO);
        assertTrue(Campaign.victoryPending);
        Emulator.keys(Keys.FOUR, Keys.STAR, Keys.TWO, Keys.TWO, Keys.FOUR, Keys.FOUR);
        int empty = 0;
        // A cell counts as empty when it has no building and stage 0; the third code must leave
        // none.
        for (Cell[] row : GameEngine.world.cells) {
            for (Cell cell : row) {
                if (cell.building == null && cell.stage == 0) {
                    empty++;
                }
            }
        }
        assertEquals(0, empty);
        // The last key closed the dialog, so the month ended in the same turn: the flag won it.
        assertEquals("Ты выиграл!", firstRow());
    }
}

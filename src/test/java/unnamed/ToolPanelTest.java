/*
 * Checks the left tool panel in a new level-0 game. Key UP opens it, Emulator.choose picks its
 * entries, and choosing a tool closes the panel and makes that tool current. The second test sets
 * each campaign level in turn and applies its limit to the panel. It then compares the entries the
 * cursor can reach, at the top level and in the Энергия and Услуги submenus, with the running
 * total of what the levels so far add.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class ToolPanelTest {

    @Before
    public void start() throws Exception {
        Emulator.start();
        Emulator.newGame(0);
    }

    @Test
    public void choosingAToolClosesThePanelMakesItCurrentAndShowsItsCost() throws Exception {
        Emulator.key(Keys.UP);
        assertTrue(CityScreen.panelOpen);
        Board2 panel = GameEngine.instance.screens.leftPanel;
        assertSame(panel, GameEngine.instance.currentScreen);
        Emulator.choose(panel, "Энергия");
        // Opening Энергия puts the cursor on its first entry, Электропр.
        assertEquals("Электропр.", Emulator.selected(panel).getName());
        Emulator.choose(panel, "Ветряная элек.");
        assertFalse(CityScreen.panelOpen);
        Tool wind = GameEngine.instance.screens.currentScreen;
        assertEquals(14, ((ZoneTool) wind).zoneType);
        Emulator.frame();
        // After one frame the wind plant's cost text reads 100$.
        assertEquals("100$", wind.getCostText());
        // The panel opens again at its top level, on the submenu last used.
        Emulator.key(Keys.UP);
        assertEquals("Энергия", Emulator.selected(panel).getName());
    }

    @Test
    public void eachLevelUnlocksWhatItsObjectivesAnnounce() throws Exception {
        // Row n lists what level n adds; the null is an entry whose getName returns null, which
        // the cursor still stops on.
        String[][] added = {
            {"Жилая зона", "Коммерч.зона", "Промышл.зона", "Дорога", "Энергия", "Парк", "Разрушить",
                null, "Обзор", "Бюджет", "Карта", "Электропр.", "Ветряная элек."},
            {"Услуги", "Остановка", "Полиция", "Пожарное депо"},
            {"Тепловая элек.", "Мусоросж. cт.", "Школа"},
            {"Автомагистраль", "Озеро"},
            {"Атомная элек.", "Больница"},
            {"Железная дор.", "Вокзал"}};
        // Set equality ignores order, so only which names are reachable is compared.
        Set<String> expected = new LinkedHashSet<String>();
        Board2 panel = GameEngine.instance.screens.leftPanel;
        for (int level = 0; level < 6; level++) {
            GameEngine.campaign.setLevel(level);
            panel.setLimit(GameEngine.campaign.getLimit());
            for (String name : added[level]) {
                expected.add(name);
            }
            Set<String> reachable = reachable(panel);
            for (String submenu : new String[]{"Энергия", "Услуги"}) {
                if (reachable.contains(submenu)) {
                    while (!Emulator.selected(panel).getName().equals(submenu)) {
                        // Byte 2 moves the cursor down, 9 enters the submenu and 3 goes back to
                        // the top level.
                        panel.handleKey((byte) 2);
                    }
                    panel.handleKey((byte) 9);
                    reachable.addAll(reachable(panel));
                    panel.handleKey((byte) 3);
                }
            }
            assertEquals("level " + level, expected, reachable);
        }
    }

    /** The entries the cursor stops on, going down through one level of the panel. */
    private static Set<String> reachable(Board2 panel) throws Exception {
        Set<String> names = new LinkedHashSet<String>();
        // add returns false on the first name already seen, so the loop ends once the cursor has
        // wrapped round.
        while (names.add(Emulator.selected(panel).getName())) {
            panel.handleKey((byte) 2);
        }
        return names;
    }
}

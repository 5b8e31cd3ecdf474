/*
 * Drives the main menu and the game menu of the MIDlet through its keys: new game and level
 * introduction, pause and resume, objectives, save and load, speeds, sound, help and the return to
 * the main menu. Each test starts from the fresh main menu Emulator.start gives; most then start
 * level 0 and open the game menu with Emulator.gameMenu, which picks an entry by its name.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GameMenuTest {

    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void newGameShowsTheLevelIntroductionThenStartsTheLevel() throws Exception {
        GameEngine.campaign.maxLevel = 1;
        // With maxLevel 1, FIVE opens Новая игра, EIGHT moves on to level 1 in its submenu and
        // FIVE starts it.
        Emulator.keys(Keys.FIVE, Keys.EIGHT, Keys.FIVE);
        // The level's introduction opens in the help screen first; FIVE closes it.
        assertTrue(GameEngine.helpScreen.isOpen);
        Emulator.key(Keys.FIVE);
        assertFalse(GameEngine.helpScreen.isOpen);
        GameEngine game = GameEngine.instance;
        assertTrue(game.screens.isCurrent());
        assertEquals(1, GameEngine.campaign.level);
        // The tool panel's mask is the campaign's getLimit, so its bits decide which tools are
        // usable.
        assertEquals(GameEngine.campaign.getLimit(), Emulator.field(game.screens.leftPanel, "limit"));
        // levels.dat's level 1: its first terrain cell and its parks
        assertEquals(9, GameEngine.world.cells[2][20].stage);
        assertEquals(22, GameEngine.world.cells[22][23].building.type);
        // the objectives dialog holds the game until it is closed
        assertTrue(game.currentScreen instanceof Report);
        assertFalse(game.simulating);
        // Closing the objectives starts the simulation.
        Emulator.key(Keys.FIVE);
        assertTrue(game.simulating);
    }

    @Test
    public void pauseAndContinueFollowTheState() throws Exception {
        Emulator.newGame(0);
        GameEngine game = GameEngine.instance;
        // While running, the game menu's first entry reads Приостановить; pausing also closes the
        // panel.
        Emulator.gameMenu("Приостановить");
        assertFalse(game.simulating);
        assertFalse(CityScreen.panelOpen);
        Emulator.gameMenu("Продолжить");
        assertTrue(game.simulating);
        // from the main menu, Продолжить returns to the running game
        Emulator.gameMenu("Главное меню");
        assertTrue(Emulator.midlet.menuScreen.isCurrent());
        assertSame(game, GameEngine.instance);
        assertFalse(game.simulating);
        // The main menu's Продолжить brings back the same game, simulating, with the info tool
        // current.
        Emulator.choose(Emulator.mainMenu(), "Продолжить");
        assertTrue(game.screens.isCurrent());
        assertTrue(game.simulating);
        assertSame(Board2.defaultScreen, game.screens.currentScreen);
    }

    @Test
    public void tasksShowTheLevelsObjectives() throws Exception {
        Emulator.newGame(0);
        Emulator.gameMenu("Задания");
        Report dialog = (Report) GameEngine.instance.currentScreen;
        LabelItem first = (LabelItem) ((MenuItem[]) Emulator.field(dialog, "items"))[0];
        // Row 0 of the dialog is level 0's first objective.
        assertEquals("Построй деревушку c:", Emulator.field(first, "text"));
        Emulator.key(Keys.FIVE);
        assertSame(GameEngine.instance.screens, GameEngine.instance.currentScreen);
    }

    @Test
    public void saveAndLoadBringTheGameBack() throws Exception {
        // Emulator.start deletes the save store and clears MenuButton.loadButton's enabled flag,
        // so it starts unavailable.
        assertFalse(MenuButton.loadButton.isAvailable());
        Emulator.newGame(0);
        GameEngine.money = 1234;
        GameEngine.instance.setTaxRate((byte) 12);
        GameEngine.world.cells[10][11].setBuilding(Building2.createBuilding((byte) 8));
        GameEngine.world.cells[10][12].setBuilding(Building2.createBuilding((byte) 5));
        Emulator.gameMenu("Сохранить");
        assertTrue(MenuButton.loadButton.isAvailable());
        RecordStore store = RecordStore.openRecordStore("saveStorage", false);
        // Saving writes the store saveStorage; its record 1 holds the one byte 0.
        assertArrayEquals(new byte[]{0}, store.getRecord(1));
        store.closeRecordStore();
        // Changes after the save, so the load has to undo them.
        GameEngine.money = 5;
        GameEngine.world.cells[10][11].setBuilding(null);
        GameEngine old = GameEngine.instance;
        Emulator.gameMenu("Загрузить");
        // Loading makes a new GameEngine and stops the old one's loop.
        assertNotSame(old, GameEngine.instance);
        assertFalse(old.running);
        assertEquals(1234, GameEngine.money);
        assertEquals(12, GameEngine.taxRate);
        // a month after the objectives close, the difficulty follows the loaded rate 12
        Emulator.key(Keys.FIVE);
        Emulator.monthEveryTurn();
        Emulator.frame();
        assertEquals(2, GameEngine.instance.month);
        assertEquals(1, GameEngine.netRate);
        assertEquals(8, GameEngine.world.cells[10][11].building.type);
        assertTrue(GameEngine.world.cells[10][12].building instanceof Building);
        // The load links the building at column 12 to its west neighbour at column 11.
        assertSame(GameEngine.world.cells[10][11].building, GameEngine.world.cells[10][12].building.westNeighbour);
    }

    @Test
    public void loadWithoutASavedGameChangesNothing() throws Exception {
        Emulator.newGame(0);
        GameEngine.money = 777;
        // Called with no saved record, loadGame leaves money as set.
        GameEngine.instance.loadGame();
        assertEquals(777, GameEngine.money);
        // off in the game menu too, so the cursor passes it by
        Emulator.key(Keys.RIGHT);
        Board2 menu = GameEngine.instance.screens.rightPanel;
        // From Приостановить, three EIGHTs pass Задания and Сохранить, skip the unusable Загрузить
        // and stop on Скорость.
        Emulator.keys(Keys.EIGHT, Keys.EIGHT, Keys.EIGHT);
        assertEquals("Скорость", Emulator.selected(menu).getName());
    }

    @Test
    public void speedsSetFramePeriodAndMonthLengthAndAreMarked() throws Exception {
        Emulator.newGame(0);
        Emulator.gameMenu("Скорость");
        Board2 menu = GameEngine.instance.screens.rightPanel;
        // The current speed's name ends in a mark x, padded to line up; Нормальная is current at
        // the start.
        assertEquals("Нормальная      x", Emulator.selected(menu).getName());
        Emulator.choose(menu, "Высшая");
        // Высшая sets a frame period of 40 and a month of 70 turns; Самая высокая gives 30 and 40.
        assertEquals(40, GameEngine.framePeriod);
        assertEquals(70, GameEngine.tickPeriod);
        Emulator.gameMenu("Скорость");
        Emulator.choose(menu, "Самая высокая");
        assertEquals(30, GameEngine.framePeriod);
        assertEquals(40, GameEngine.tickPeriod);
        Emulator.gameMenu("Скорость");
        // The submenu opens on its first entry, now unmarked; two EIGHTs reach the marked Самая
        // высокая.
        assertEquals("Нормальная    ", Emulator.selected(menu).getName());
        Emulator.keys(Keys.EIGHT, Keys.EIGHT);
        assertEquals("Самая высокая  x", Emulator.selected(menu).getName());
    }

    @Test
    public void soundSwitchesTheMusicAndIsMarked() throws Exception {
        Emulator.newGame(0);
        // Звук carries the mark while the sound is on; choosing it turns the music off.
        Emulator.gameMenu("Звук  x");
        assertFalse(MusicController.musicOn);
        Emulator.gameMenu("Звук");
        assertTrue(MusicController.musicOn);
        assertEquals("Звук  x", Emulator.selected(GameEngine.instance.screens.rightPanel).getName());
        // The catastrophe's player reports its stop after the sound is off and its player gone.
        Player catastrophe = MusicController.instance.createPlayer((byte) 2);
        Emulator.gameMenu("Звук  x");
        MusicController.instance.playerUpdate(catastrophe, PlayerListener.STOPPED, null);
        assertFalse(MusicController.musicOn);
        // turning the sound on starts the menu track by itself
        MusicController.setMusicEnabled(true);
        Emulator.assertTrack(3);
    }

    @Test
    public void helpAndAboutArePagedTextsThatCloseBackToTheGame() throws Exception {
        Emulator.newGame(0);
        for (String entry : new String[]{"Справка", "Об игре"}) {
            Emulator.gameMenu(entry);
            assertTrue(GameEngine.helpScreen.isOpen);
            String first = ((String[]) Emulator.field(GameEngine.helpScreen, "lines"))[0];
            Emulator.key(Keys.EIGHT);
            // The == test holds because both sides are the same interned literal.
            if (entry == "Справка") {
                // the help is longer than a screen: 8 pages on to its end
                assertNotEquals(first, ((String[]) Emulator.field(GameEngine.helpScreen, "lines"))[0]);
                assertTrue(Emulator.flag(GameEngine.helpScreen, "atEnd"));
            }
            assertSame(GameEngine.helpScreen, GameEngine.instance.currentScreen);
            Emulator.key(Keys.FIVE);
            assertFalse(GameEngine.helpScreen.isOpen);
            // Closing either text returns to the city screen.
            assertSame(GameEngine.instance.screens, GameEngine.instance.currentScreen);
        }
        // from the main menu too
        Emulator.gameMenu("Главное меню");
        // The main menu opens the same help, and closing it returns there.
        Emulator.choose(Emulator.mainMenu(), "Справка");
        assertTrue(GameEngine.helpScreen.isOpen);
        Emulator.key(Keys.FIVE);
        assertFalse(GameEngine.helpScreen.isOpen);
        assertTrue(Emulator.midlet.menuScreen.isCurrent());
    }

    @Test
    public void mainMenuKeepsTheGameForContinue() throws Exception {
        Emulator.newGame(0);
        GameEngine game = GameEngine.instance;
        Emulator.gameMenu("Главное меню");
        assertTrue(Emulator.midlet.menuScreen.isCurrent());
        assertSame(game, GameEngine.instance);
        // Главное меню leaves the game running but not simulating, and the main menu's cursor
        // lands on its first entry, the usable Продолжить.
        assertTrue(game.running);
        assertFalse(game.simulating);
        Tool resume = Emulator.selected(Emulator.mainMenu());
        assertTrue(resume.isAvailable());
        assertEquals("Продолжить", resume.getName());
    }
}

/*
 * Drives the main menu through the emulator after it starts. The tests check that the menu screen
 * comes up with music on and track 3 playing, and that the cursor skips disabled entries and
 * enters and leaves submenus. They also check that loading takes the best level and the sound flag
 * from record one of the saveStorage record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {

    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void startsIntoTheMainMenuWithItsMusicAndReactsToKeys() throws Exception {
        assertTrue(Emulator.midlet.menuScreen.isCurrent());
        assertFalse(Emulator.flag(Emulator.midlet.menuScreen, "loading"));
        assertTrue(MusicController.musicOn);
        Emulator.assertTrack(3);
        // Продолжить is off without a game, so the cursor starts on Новая игра.
        assertEquals("Новая игра", Emulator.selected(Emulator.mainMenu()).getName());
        Emulator.key(Keys.EIGHT);
        assertEquals("Звук  x", Emulator.selected(Emulator.mainMenu()).getName());
    }

    @Test
    public void offEntriesAreSkippedAndSubmenusOpenAndGoBack() throws Exception {
        Board2 menu = Emulator.mainMenu();
        // Key 2 moves up, and from Новая игра it wraps to the last entry, Конец, passing over the
        // disabled Продолжить at the top.
        Emulator.key(Keys.TWO);
        assertEquals("Конец", Emulator.selected(menu).getName());
        // 8 wraps from Конец down to Новая игра, and 5 opens its list of levels.
        Emulator.keys(Keys.EIGHT, Keys.FIVE);
        assertEquals("Построй деревушку", Emulator.selected(menu).getName());
        // Only the first level is open before any is won.
        Emulator.key(Keys.EIGHT);
        assertEquals("Построй деревушку", Emulator.selected(menu).getName());
        // Key 4 leaves the submenu and puts the cursor back on the entry that opened it.
        Emulator.key(Keys.FOUR);
        assertEquals("Новая игра", Emulator.selected(menu).getName());
    }

    @Test
    public void loadingReadsTheBestLevelAndSoundFromRecordOne() throws Exception {
        RecordStore store = RecordStore.openRecordStore("saveStorage", true);
        // Laid out as quitting writes record one: the best level first, then a byte that is 0 when
        // sound is off.
        store.addRecord(new byte[]{2, 0}, 0, 2);
        store.closeRecordStore();
        MusicController.setMusicEnabled(false);
        // Calling run directly makes the menu screen read the record just written.
        Emulator.midlet.menuScreen.run();
        assertEquals(2, GameEngine.campaign.maxLevel);
        assertFalse(MusicController.musicOn);
        // Загрузить stays off: record 2, the saved game, is missing.
        assertFalse(MenuButton.loadButton.isAvailable());
        Emulator.key(Keys.FIVE);
        // With maxLevel 2 the first three levels are open, so two presses of 8 reach the third.
        Emulator.keys(Keys.EIGHT, Keys.EIGHT);
        assertEquals("Построй городок", Emulator.selected(Emulator.mainMenu()).getName());
        Emulator.key(Keys.EIGHT);
        // A fourth press wraps back to the first level, because the levels after the third stay
        // closed.
        assertSame("Построй деревушку", Emulator.selected(Emulator.mainMenu()).getName());
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The phone's pause and resume, and Конец, which ends the MIDlet and so runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {

    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void pauseAndStartFromThePhoneStopAndRestartTheSimulation() throws Exception {
        Emulator.newGame(0);
        MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.midlet);
        access.pauseApp();
        assertFalse(GameEngine.instance.simulating);
        access.startApp();
        assertTrue(GameEngine.instance.simulating);
        assertTrue(GameEngine.instance.screens.isCurrent());
    }

    @Test
    public void quitSavesBestLevelAndSoundInRecordOneAndEndsTheMidlet() throws Exception {
        Emulator.newGame(0);
        Emulator.gameMenu("Сохранить");
        GameEngine.campaign.maxLevel = 3;
        Emulator.gameMenu("Звук  x");
        GameEngine game = GameEngine.instance;
        Board2 menu = Emulator.openGameMenu();
        while (!Emulator.selected(menu).getName().equals("Конец")) {
            Emulator.key(Keys.EIGHT);
        }
        // Once the MIDlet has ended, the emulator's display serves no repaint, so the turn that
        // takes the key never returns: it runs on a thread of its own.
        Thread press = new Thread(() -> {
            try {
                Emulator.key(Keys.FIVE);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        press.setDaemon(true);
        press.start();
        press.join(3000);
        assertFalse(game.running);
        assertFalse(MusicController.musicOn);
        RecordStore store = RecordStore.openRecordStore("saveStorage", false);
        assertEquals(2, store.getNumRecords());
        assertArrayEquals(new byte[]{3, 0}, store.getRecord(1));
        assertTrue(store.getRecord(2).length > 900);
        store.closeRecordStore();
        // the emulator has let the MIDlet go and shows its launcher
        assertNull(MIDletBridge.getMIDletContext(Emulator.midlet));
    }
}

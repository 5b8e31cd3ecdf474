package unnamed;

import static org.junit.Assert.assertEquals;

import cz.dj.simtown.SimTownMidlet;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator inside the test JVM and plays it by its keys. While a game is on
 * screen, each key is held for exactly one turn of GameEngine.run, which the tests run turn by turn
 * in place of the game's own thread, so that the game reacts to a key once and the test sees a
 * settled state.
 */
final class Emulator {
    static SimTownMidlet midlet;

    /**
     * Starts the MIDlet as the phone does and waits until the loading screen shows the main menu.
     * The MIDlet is started once a JVM: the game keeps its canvas in a static field, bound to the
     * display of the MIDlet that made it. Later calls bring the same MIDlet back to a fresh main
     * menu, with no game, no saved data and the static state a first start has.
     */
    static void start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--appclassloader", "system", "cz.dj.simtown.SimTownMidlet"});
            midlet = (SimTownMidlet) MIDletBridge.getCurrentMIDlet();
            long end = System.currentTimeMillis() + 15000;
            while (flag(midlet.menuScreen, "showLogo") || flag(midlet.menuScreen, "loading")) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("loading did not end");
                }
                Thread.sleep(50);
            }
            sync();
            return;
        }
        if (GameEngine.instance != null) {
            GameEngine.instance.stopGame();
            adoptLoop();
        }
        GameEngine.instance = null;
        GameEngine.world = null;
        GameEngine.campaign = new Campaign();
        GameEngine.helpScreen.isOpen = false;
        Board2.defaultScreen = null;
        CityScreen.panelOpen = false;
        CityScreen.cursorOn = false;
        Cell.overlayMode = 31;
        Campaign.victoryPending = false;
        Building2.stopEfficiency = Building2.policeEfficiency = 100;
        Building2.fireEfficiency = Building2.serviceEfficiency = 100;
        ((Tool) access(Board2.class, "resumeButton").get(null)).label = "Продолжить";
        try {
            RecordStore.deleteRecordStore("saveStorage");
        } catch (RecordStoreException none) {
        }
        MenuButton.loadButton.enabled = false;
        // as the loading screen ends
        MusicController.setMusicEnabled(true);
        MusicController.instance.changeTrack((byte) 3);
        midlet.showMenu();
        midlet.menuScreen.hide();
        sync();
    }

    static boolean flag(Object owner, String name) throws Exception {
        return (Boolean) field(owner, name);
    }

    /** Reads a private field, for what the game shows but keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        return access(owner.getClass(), name).get(owner);
    }

    static Field access(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The entry under the cursor of the menu panel's open level. */
    static Tool selected(Board2 panel) throws Exception {
        ButtonState open = (ButtonState) field(panel, "current");
        return open.entries[open.cursor];
    }

    static Board2 mainMenu() throws Exception {
        return (Board2) field(midlet.menuScreen, "menu");
    }

    static Display display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getDisplay();
    }

    /** Waits until the emulator's event thread has delivered what was queued before. */
    static void sync() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        display().callSerially(latch::countDown);
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread stuck");
        }
    }

    /** Presses and releases a key; while a game is on screen the game takes one turn in between. */
    static void key(int keyCode) throws Exception {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(keyCode);
        sync();
        if (GameEngine.instance != null && GameEngine.instance.isScreenBusy()) {
            frame();
        }
        access.keyReleased(keyCode);
        sync();
        adoptLoop();
    }

    static void keys(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            key(keyCode);
        }
    }

    /**
     * Runs one turn of the game's loop (GameEngine.run): the loop runs on a thread of its own and is
     * stopped while it sleeps out the rest of its frame, once the turn's work and paint are done.
     */
    static void frame() throws Exception {
        adoptLoop();
        final GameEngine game = GameEngine.instance;
        game.running = true;
        Thread loop = new Thread(game::run);
        loop.start();
        long end = System.currentTimeMillis() + 10000;
        while (loop.isAlive() && !sleepsInLoop(loop) && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        // The turn may have stopped the game itself (a level's end, Конец, a new game).
        boolean running = game.running;
        game.running = false;
        loop.join(10000);
        game.running = running;
    }

    private static boolean sleepsInLoop(Thread loop) {
        StackTraceElement[] stack = loop.getStackTrace();
        return loop.getState() == Thread.State.TIMED_WAITING && stack.length > 1
                && stack[0].getMethodName().equals("sleep") && stack[1].getMethodName().equals("run");
    }

    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Waits up to five seconds for the music's switch thread to reach the track, then checks it. */
    static void assertTrack(int track) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (MusicController.instance.trackId != track && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(track, MusicController.instance.trackId);
    }

    /** Makes every turn of the game's loop end a month, from the next turn on. */
    static void monthEveryTurn() throws Exception {
        GameEngine.tickPeriod = 1;
        access(GameEngine.class, "tickCounter").setInt(GameEngine.instance, 1);
    }

    /** Stops the thread GameEngine.begin started, so that the test thread runs the loop instead. */
    static void adoptLoop() throws Exception {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            for (StackTraceElement element : entry.getValue()) {
                if (thread != Thread.currentThread() && element.getClassName().equals("unnamed.GameEngine")
                        && element.getMethodName().equals("run")) {
                    GameEngine game = GameEngine.instance;
                    boolean running = game.running;
                    game.running = false;
                    thread.join(2000);
                    game.running = running;
                    break;
                }
            }
        }
    }

    /** Moves the cursor of the open menu level to the entry whose name starts so, and chooses it. */
    static void choose(Board2 panel, String name) throws Exception {
        for (int i = 0; i < 40 && !String.valueOf(selected(panel).getName()).startsWith(name); i++) {
            key(Keys.EIGHT);
        }
        if (!String.valueOf(selected(panel).getName()).startsWith(name)) {
            throw new AssertionError(name + " cannot be reached");
        }
        key(Keys.FIVE);
    }

    /** Opens the game menu with the right soft key and chooses an entry of it. */
    static void gameMenu(String name) throws Exception {
        choose(openGameMenu(), name);
    }

    static Board2 openGameMenu() throws Exception {
        key(Keys.RIGHT);
        if (!CityScreen.panelOpen) {
            // The right soft key first puts back the info tool when another tool is current.
            key(Keys.RIGHT);
        }
        return GameEngine.instance.screens.rightPanel;
    }

    /** Starts a new game on the given level from the main menu, as a player does. */
    static void newGame(int level) throws Exception {
        // Новая игра is the first usable entry of the main menu; the level is chosen in its submenu.
        keys(Keys.FIVE);
        for (int i = 0; i < level; i++) {
            key(Keys.EIGHT);
        }
        keys(Keys.FIVE, Keys.FIVE);
        if (GameEngine.instance.currentScreen instanceof Report) {
            key(Keys.FIVE); // closes the objectives dialog
        }
    }
}

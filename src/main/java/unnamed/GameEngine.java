/*
 * Runs the city simulation loop on its own thread and keeps the city's stats as static fields that
 * Campaign and the screens read. Each frame lasts at least framePeriod ms. A frame dispatches any
 * pending screen action; while simulating, it also counts down a random building event and the
 * month timer, and advances the board. Every tickPeriod frames a month passes: ordinary months
 * recompute rates, the rollover to a new year runs the yearly building pass, and every month ends
 * with Campaign.checkVictory. Games are saved and loaded through the RecordStore "saveStorage",
 * whose record 1 holds maxLevel and record 2 holds the snapshot. The lifecycle is resetGame, then
 * begin to start the thread, stopGame to end it, and exitToMenu.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameEngine implements Runnable {
    public static byte framePeriod = 70; // Milliseconds per frame
    public static byte tickPeriod = 100; // Ticks per month
    /**
     * Assigned by the constructor. Campaign reaches the engine through it.
     */
    public static GameEngine instance;
    public static Board world;
    public static Campaign campaign = new Campaign();

    /**
     * Uses a fixed seed, so the sequence of random events is the same on every launch.
     */
    private static Random random = new Random(16L);
    public static final HelpScreen helpScreen = new HelpScreen();

    /**
     * City stats that Campaign.checkVictory reads and that saveGame writes.
     */
    public static byte taxRate;
    public static int money;
    public static int lastIncome;
    public static int lastExpenses;
    public static int year;
    public static int population;
    public static int food;
    /**
     * Equals baseRate minus unrest. setTaxRate and updateRates recompute it.
     */
    public static byte netRate;

    /**
     * Controls all simulation work in run. checkVictory clears it when a result is shown, and
     * exitToMenu clears it too.
     */
    public boolean simulating;
    /**
     * Loop condition of run. stopGame clears it, which ends the thread after the current frame.
     */
    public boolean running;
    public boolean inGame;

    /**
     * Frames left until the next random building check. It is reset to between 500 and 999 each
     * time the check fires.
     */
    private int eventTimer;
    /**
     * taxRate added once per month and cleared at each year rollover.
     */
    private int taxRateSum;
    /**
     * Frames left in the current month.
     */
    private int tickCounter;
    /**
     * 1 when the board's unemployment is above 50, otherwise 0.
     */
    private byte unrest;
    /**
     * Rate derived from taxRate by setTaxRate, before unrest is subtracted.
     */
    private byte baseRate;
    /**
     * A single buffer, cleared and refilled on each getDateString call.
     */
    private StringBuffer dateBuffer = new StringBuffer(7);
    public byte month;
    public CityScreen screens;
    public InputHandler currentScreen;

    /**
     * Creates and initialises the shared static Board only once, so a later engine keeps the
     * existing world.
     */
    public GameEngine() {
        instance = this;
        if (world == null) {
            world = new Board();
            world.initCells();
        }
        screens = new CityScreen(world);
    }

    /**
     * Yearly pass over the 30 by 30 grid. While it runs, the static taxRate holds the year's
     * average, so every payMaintenance call sees that average.
     */
    private void tickBuildings() {
        lastIncome = 0;
        lastExpenses = 0;
        byte oldTaxRate = taxRate;
        // One value is added per month, so dividing by 12 gives the average. Six months at 10 and
        // six at 14 sum to 144, which gives 12.
        taxRate = (byte) (taxRateSum / 12);
        byte rowIndex;
        byte colIndex;
        Building2 structure;
        rowIndex = 29;
        while (rowIndex >= 0) {
            colIndex = 29;
            while (colIndex >= 0) {
                if ((structure = world.cells[rowIndex][colIndex].building) != null) {
                    structure.payMaintenance();
                }
                colIndex--;
            }
            rowIndex--;
        }
        // Puts back the rate the player set and recomputes baseRate and netRate from it.
        setTaxRate(oldTaxRate);
        CityScreen.redrawCount = 1;
    }

    /**
     * Example: with taxRate 10, baseRate is 2. If unemployment is 60, unrest is 1 and netRate
     * becomes 1.
     */
    private void updateRates() {
        world.updateStats(false);
        unrest = (byte) ((world.unemployment > 50) ? 1 : 0);
        netRate = (byte) (baseRate - unrest);
    }

    /**
     * Example: month 3 of year 51 gives "3.51".
     */
    public String getDateString() {
        dateBuffer = dateBuffer.delete(0, dateBuffer.length());
        return dateBuffer.append(month).append(".").append(year).toString();
    }

    private void handleCommand(byte command) {
        // No redraw is requested while the help screen is open.
        CityScreen.needsRedraw = !helpScreen.isOpen;
        if (inGame) {
            // Codes 10, 11, 13 and 14 are handled here only during a game. For 11, the panel is
            // toggled when the default screen is showing; otherwise the action is cleared and the
            // default screen comes back.
            switch (command) {
                case 10:
                    currentScreen = screens.togglePanel(true);
                    return;
                case 11:
                    if (screens.currentScreen == Board2.defaultScreen) {
                        currentScreen = screens.togglePanel(false);
                        return;
                    }
                    screens.clearAction();
                    screens.setScreen(Board2.defaultScreen);
                    return;
                case 13:
                    screens.toggleOverview();
                    return;
                case 14:
                    screens.toggleCursor();
                    return;
            }
        }
        // All other codes, and every code outside a game, go to the active input handler.
        currentScreen.handleKey(command);
    }

    public boolean isScreenBusy() {
        return screens.isCurrent();
    }

    /**
     * Exceptions while reading are printed and not passed on.
     */
    public void loadGame() {
        byte[] mapData;
        mapData = null;
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore("saveStorage", false);
            // Reads the snapshot only when both records exist. Record 1 holds maxLevel, which
            // saveGame writes.
            if (recordStore.getNumRecords() == 2) {
                mapData = recordStore.getRecord(2);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mapData != null) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(mapData));
            try {
                // The read order must match the write order in saveGame exactly, field by field.
                tickCounter = stream.readInt();
                month = stream.readByte();
                year = stream.readInt();
                eventTimer = stream.readInt();
                money = stream.readInt();
                lastExpenses = stream.readInt();
                lastIncome = stream.readInt();
                netRate = stream.readByte();
                population = stream.readInt();
                food = stream.readInt();
                // setTaxRate recomputes baseRate and replaces the netRate just read with baseRate
                // minus the current unrest.
                setTaxRate(stream.readByte());
                campaign.setLevel(stream.readByte());
                // The board is cleared before the saved map is read into it.
                world.reset();
                world.load(stream);
                screens.leftPanel.setLimit(campaign.getLimit());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null tools and StateButton tools. Any other tool opens the panel and becomes the
     * current screen.
     */
    public void showScreen(Tool screen) {
        if (screen != null) {
            if (!(screen instanceof StateButton)) {
                currentScreen = screens.togglePanel(true);
                screens.setScreen(screen);
            }
        }
    }

    /**
     * Returns null instead of throwing when the image cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Takes the absolute value of the next random int and reduces it modulo limit. For example,
     * randomInt(30) picks a grid index.
     */
    public static int randomInt(int limit) {
        return Math.abs(random.nextInt()) % limit;
    }

    public void run() {
        long start;
        byte action;
        while (running) {
            start = System.currentTimeMillis();
            // Each frame handles at most one pending screen action, before any simulation work.
            if ((action = screens.pendingAction) != 0) {
                handleCommand(action);
            }
            if (simulating) {
                eventTimer--;
                if (eventTimer == 0) {
                    // 500 plus a value from 0 to 499 places the next check 500 to 999 frames away.
                    eventTimer = 500 + randomInt(500);
                    Cell target = world.cells[randomInt(30)][randomInt(30)];
                    if (target.building != null) {
                        // Only an enabled building of type below 22 on a cell with a fire rating
                        // above 6 is replaced by a new type-25 building. Empty cells and other
                        // buildings wait for the next timer.
                        if (target.building.type < 22 && target.getFireRating() > 6) {
                            if (target.building.enabled) {
                                target.setBuilding(null);
                                target.setBuilding(Building2.createBuilding((byte) 25));
                                MusicController.instance.changeTrack((byte) 2);
                                CityScreen.needsRedraw = true;
                            }
                        }
                    }
                }
                tickCounter--;
                // With tickPeriod 120 and 70 ms frames, a month takes at least 8.4 seconds.
                if (tickCounter == 0) {
                    tickCounter = tickPeriod;
                    month++;
                    // At the year rollover the yearly pass uses the old sum, then the sum
                    // restarts, and the += below counts month 1 of the new year.
                    if (month == 13) {
                        year++;
                        month = 1;
                        tickBuildings();
                        taxRateSum = 0;
                    } else {
                        updateRates();
                    }
                    taxRateSum += taxRate;
                    CityScreen.redrawCount = 1;
                    campaign.checkVictory();
                }
                // The board advances on every simulated frame, not just once per month.
                world.advanceRows();
            }
            // The canvas is refreshed every frame, even while the simulation is paused.
            GameScreen.refreshCanvas();
            Thread.yield();
            // Sleeps for the rest of the frame period. A frame that took 20 ms then sleeps 50 ms.
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < framePeriod) {
                try {
                    Thread.sleep(framePeriod - elapsed);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * The write order here is the layout that loadGame reads back.
     */
    public void saveGame() {
        ByteArrayOutputStream byteStream;
        DataOutputStream dataStream;
        RecordStore recordStore = null;
        byte[] mapData;
        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeInt(tickCounter);
            dataStream.writeByte(month);
            dataStream.writeInt(year);
            dataStream.writeInt(eventTimer);
            dataStream.writeInt(money);
            dataStream.writeInt(lastExpenses);
            dataStream.writeInt(lastIncome);
            dataStream.writeByte(netRate);
            dataStream.writeInt(population);
            dataStream.writeInt(food);
            dataStream.writeByte(taxRate);
            dataStream.writeByte(campaign.level);
            world.save(dataStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mapData = byteStream.toByteArray();
        try {
            recordStore = RecordStore.openRecordStore("saveStorage", true);
            // With two records, record 2 is overwritten. An empty store first gets maxLevel as
            // record 1. A store with one record only gets the snapshot added.
            if (recordStore.getNumRecords() == 2) {
                recordStore.setRecord(2, mapData, 0, mapData.length);
            } else {
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(new byte[]{campaign.maxLevel}, 0, 1);
                }
                recordStore.addRecord(mapData, 0, mapData.length);
            }
        } catch (Exception e) {
            // Any storage failure shows a one-line error dialog instead of passing the exception
            // on.
            showError("Сохранить игру невозможно.");
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the tax rate to baseRate: above 15 gives -1, 15 gives 0, 12 to 14 give 1, 8 to 11 give
     * 2, 6 and 7 give 3, and below 6 gives 4. For example, 13 gives 1.
     */
    public void setTaxRate(byte value) {
        taxRate = value;
        baseRate = 2;
        if (taxRate > 11) {
            if (taxRate > 15) {
                baseRate = -1;
            } else {
                baseRate = (byte) ((taxRate == 15) ? 0 : 1);
            }
        } else if (taxRate < 8) {
            baseRate = (byte) ((taxRate < 6) ? 4 : 3);
        }
        netRate = (byte) (baseRate - unrest);
    }

    /**
     * begin sets simulating before calling this, so a new game shows the objectives. A call while
     * paused just resumes the simulation.
     */
    public void startGame() {
        // Leaves 25 pixels of the screen height outside the game area. exitToMenu gives the full
        // height back.
        CityScreen.gameHeight = GameScreen.getScreenHeight() - 25;
        screens.setScreen(Board2.defaultScreen);
        if (simulating) {
            campaign.showObjectives();
        } else {
            simulating = true;
        }
        CityScreen.redrawCount = 5;
        screens.show();
    }

    /**
     * The dialog has no close listener.
     */
    private static void showError(String message) {
        Report errorDialog = new Report(null);
        errorDialog.setLineCount(1);
        errorDialog.addLine(message, null, 0);
        errorDialog.show();
    }

    /**
     * Gives the full screen height back, pauses the simulation and shows the menu.
     */
    public void exitToMenu() {
        CityScreen.gameHeight = GameScreen.getScreenHeight();
        CityScreen.panelOpen = true;
        simulating = false;
        SimTownMidlet.instance.showMenu();
        MusicController.instance.changeTrack((byte) 3);
    }

    /**
     * running must be true before the thread starts, or run would return at once.
     */
    public void begin() {
        inGame = true;
        simulating = true;
        running = true;
        startGame();
        new Thread(this).start();
    }

    /**
     * Restores the default stats. loadLevel runs after world.reset, so the stage map is laid on a
     * cleared board, and the panel limit is then set for the current stage.
     */
    public void resetGame() {
        world.reset();
        currentScreen = screens;
        baseRate = 2;
        netRate = 2;
        lastIncome = 0;
        lastExpenses = 0;
        food = 0;
        population = 0;
        taxRate = 10;
        money = 1000;
        eventTimer = 100;
        year = 50;
        month = 1;
        tickCounter = tickPeriod;
        unrest = 0;
        framePeriod = 70;
        tickPeriod = 120;
        campaign.loadLevel(world);
        screens.leftPanel.setLimit(campaign.getLimit());
    }

    /**
     * Ends the run loop after the current frame finishes.
     */
    public void stopGame() {
        running = false;
        GameScreen.refreshCanvas();
    }
}

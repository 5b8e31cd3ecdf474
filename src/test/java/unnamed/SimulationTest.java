/*
 * Exercises the simulation on a new level-0 game in which the tests step frames one month at a
 * time. The build helper puts a building straight into a cell without tools or prices. The tests
 * then step frames, call update directly or run advanceRows sweeps. They cover the calendar and
 * year-end upkeep, taxes, power supply, values spreading between cells, house growth, service
 * upgrades that survive a save and a load, and fires.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class SimulationTest {
    /**
     * The engine of the game started in start, read after newGame.
     */
    private GameEngine game;

    @Before
    public void start() throws Exception {
        Emulator.start();
        Emulator.newGame(0);
        game = GameEngine.instance;
        Emulator.monthEveryTurn();
    }

    /**
     * Sets a building of the given type on the cell with no price or placement check, and returns
     * what the cell then holds.
     */
    private static Building2 build(int type, int row, int col) {
        Cell cell = GameEngine.world.cells[row][col];
        cell.setBuilding(Building2.createBuilding((byte) type));
        return cell.building;
    }

    @Test
    public void monthsAdvanceAndTheYearEndsWithUpkeep() throws Exception {
        Building2 police = build(17, 15, 15);
        Building2 school = build(20, 15, 18);
        // The factors and the police efficiency are fixed so that the year-end expenses come to a
        // known total.
        police.maintenanceFactor = school.maintenanceFactor = 0;
        Building2.policeEfficiency = 50;
        int month = game.month;
        Emulator.frame();
        assertEquals(month + 1, game.month);
        // The date reads month, a dot, then the year; the game starts in year 50.
        assertEquals((month + 1) + ".50", game.getDateString());
        // Steps up to month 12, so the next frame crosses into the new year.
        Emulator.frames(12 - game.month);
        int money = GameEngine.money;
        Emulator.frame();
        assertEquals("1.51", game.getDateString());
        // police at half efficiency 15$, the school 40$
        assertEquals(55, GameEngine.lastExpenses);
        assertEquals(0, GameEngine.lastIncome);
        // Upkeep is taken from money at the turn of the year: 55 in expenses and no income.
        assertEquals(money - 55, GameEngine.money);
    }

    @Test
    public void zonesPayTaxesByTheTaxRate() throws Exception {
        Building factory = (Building) build(3, 15, 15);
        factory.storedAmount = 40;
        GameEngine.taxRate = 5;
        GameEngine.money = 0;
        factory.payMaintenance();
        // 40 stored at rate 5 yields 8, added both to money and to this year's income.
        assertEquals(8, GameEngine.money);
        assertEquals(8, GameEngine.lastIncome);
        ((Building) build(5, 15, 17)).payMaintenance();
        assertEquals(8, GameEngine.money);
    }

    @Test
    public void plantsPowerWhatIsLinkedWithinTheirOutput() throws Exception {
        // A wind plant at column 0 with 25 houses along row 5: columns 1 to 20 are supplied, and
        // column 21 is the first left dark.
        build(14, 5, 0);
        for (int col = 1; col < 26; col++) {
            build(5, 5, col);
        }
        // wind gives 20: twenty houses get power, the rest stay dark and start to decay
        assertTrue(GameEngine.world.cells[5][20].building.supplied);
        Building2 dark = GameEngine.world.cells[5][21].building;
        assertFalse(dark.supplied);
        // The dark house's timer reads 100 straight after the build, with no frame run.
        assertEquals(100, dark.timer);
        // a police station cut off from its plant loses power
        build(15, 20, 5);
        build(21, 20, 6);
        Building2 police = build(17, 20, 7);
        assertTrue(police.supplied);
        GameEngine.world.cells[20][6].setBuilding(null);
        assertFalse(police.supplied);
    }

    @Test
    public void sweepsSpreadCellValuesToNeighbours() throws Exception {
        Cell source = GameEngine.world.cells[15][15];
        // Values set on one cell; ten advanceRows sweeps carry them to column 16 and to row 14.
        source.pollution = 400;
        source.stopCoverage = 400;
        for (int i = 0; i < 10; i++) {
            GameEngine.world.advanceRows();
        }
        assertTrue(GameEngine.world.cells[15][16].pollution > 0);
        assertTrue(GameEngine.world.cells[14][15].stopCoverage > 0);
    }

    @Test
    public void housesGrowThroughLevelsAsFarAsTheServicesAllow() throws Exception {
        Building house = (Building) build(5, 15, 15);
        house.hasTransport = true;
        house.supplied = true;
        // Transport, power and net rate are set by hand so that only the services limit growth.
        GameEngine.netRate = 2;
        for (int i = 0; i < 100; i++) {
            house.update();
        }
        // only level 1 without services: output stops at the top of its band
        assertEquals("I/100%", house.getStatusText());
        assertSame(Building2.residentImages[0], house.image);
        house.tile.stopCoverage = 10;
        for (int i = 0; i < 100; i++) {
            house.update();
            // stopCoverage is written back after every update so it stays at 10 for the whole
            // loop.
            house.tile.stopCoverage = 10;
        }
        assertTrue(house.getStatusText().startsWith("II/"));
        // without transport it shrinks back
        house.hasTransport = false;
        // 200 updates without transport take the house from level II down to Ничего.
        for (int i = 0; i < 200; i++) {
            house.update();
        }
        assertEquals("Ничего", house.getStatusText());
    }

    @Test
    public void roadsBringTransportToTheZonesBesideThem() throws Exception {
        Building house = (Building) build(5, 15, 14);
        // A road, type 8, between the house and the shop; hasTransport is false straight after
        // building and is set only by the sweeps.
        build(8, 15, 15);
        Building shop = (Building) build(1, 15, 16);
        assertFalse(house.hasTransport);
        for (int i = 0; i < 10; i++) {
            GameEngine.world.advanceRows();
        }
        assertTrue(house.hasTransport);
        assertTrue(shop.hasTransport);
    }

    @Test
    public void servicesUpgradeAfterLongFullOutput() throws Exception {
        Building2 police = build(17, 15, 15);
        police.supplied = true;
        police.timer = 0;
        // Powered and stored to capacity, the station is at full output; after 999 updates it
        // still has the first image, and the 1000th update switches it.
        police.storedAmount = police.capacity;
        for (int i = 0; i < 999; i++) {
            police.update();
        }
        assertSame(Building2.policeImage1, police.image);
        police.update();
        assertSame(Building2.policeImage2, police.image);
        assertEquals(45, police.baseCost);
        assertEquals(-450, police.maxOutput);
        // After a save and a load the building is fetched again from the cell, and it must keep
        // the upgraded image, output, capacity and threshold.
        Emulator.gameMenu("Сохранить");
        Emulator.gameMenu("Загрузить");
        police = GameEngine.world.cells[15][15].building;
        assertSame(Building2.policeImage2, police.image);
        assertEquals(-450, police.maxOutput);
        assertEquals(45, police.capacity);
        assertEquals(25, police.threshold);
    }

    @Test
    public void randomFiresBreakOutInUnprotectedCellsAndPlayTheCatastropheTrack() throws Exception {
        GameEngine.world.populate();
        // eventTimer is set to 1 before each frame, and up to 30 frames are tried because the fire
        // is random.
        Field timer = Emulator.access(GameEngine.class, "eventTimer");
        boolean fire = false;
        for (int tries = 0; tries < 30 && !fire; tries++) {
            timer.setInt(game, 1);
            Emulator.frame();
            for (Cell[] row : GameEngine.world.cells) {
                for (Cell cell : row) {
                    // A fire is any building of type 25 anywhere on the map.
                    fire |= cell.building != null && cell.building.type == 25;
                }
            }
        }
        assertTrue(fire);
        Emulator.assertTrack(2);
    }

    @Test
    public void aFireLeavesRuinsWhenItsTimerEnds() throws Exception {
        Cell cell = GameEngine.world.cells[15][15];
        Building2 fire = build(25, 15, 15);
        // A fire lasts 40 updates: after 39 it is still the cell's building, and the 40th replaces
        // it with ruins of type 24.
        for (int i = 0; i < 39; i++) {
            fire.update();
        }
        assertSame(fire, cell.building);
        fire.update();
        assertEquals(24, cell.building.type);
    }
}

/*
 * Checks building on the map with the city tools. The place helper makes a tool current, sets the
 * cursor and presses 5, and each test then reads the cell and GameEngine.money. The tests cover
 * the building type and price that each zone tool gives, refusals for lack of money or for a taken
 * cell, and demolition. They also cover how roads, power lines, rail and highways combine on one
 * cell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlacementTest {

    @Before
    public void start() throws Exception {
        Emulator.start();
        Emulator.newGame(0);
    }

    /** Makes the tool current, puts the cursor on the cell and presses 5. */
    private static Cell place(Tool tool, int row, int col) throws Exception {
        CityScreen screen = GameEngine.instance.screens;
        screen.setScreen(tool);
        screen.cursorRow = row;
        screen.cursorCol = col;
        Emulator.key(Keys.FIVE);
        // The cell is read after the key, so it shows whatever the tool left there, including no
        // building at all.
        return GameEngine.world.cells[row][col];
    }

    @Test
    public void everyBuildingToolPlacesItsBuildingForItsPrice() throws Exception {
        // tool type, building type, price
        int[][] tools = {{7, 5, 10}, {3, 1, 10}, {5, 3, 10}, {8, 8, 5}, {9, 9, 10}, {10, 10, 20},
            {11, 11, 60}, {12, 12, 70}, {13, 13, 500}, {14, 14, 100}, {15, 15, 300}, {16, 16, 90},
            {17, 17, 50}, {18, 18, 50}, {19, 19, 70}, {20, 20, 50}, {21, 21, 2}, {22, 22, 10},
            {23, 23, 15}};
        for (int i = 0; i < tools.length; i++) {
            // Money is reset before each placement, so the price is 1000 minus what is left.
            GameEngine.money = 1000;
            // Placements go in rows 10, 12 and 14, eight to a row and two columns apart; for
            // example i = 9 lands on row 12, column 8.
            Cell cell = place(new ZoneTool(tools[i][0]), 10 + 2 * (i / 8), 6 + 2 * (i % 8));
            assertEquals("tool " + tools[i][0], tools[i][1], cell.building.type);
            assertEquals("tool " + tools[i][0], 1000 - tools[i][2], GameEngine.money);
            // Tool types below 8 also set the cell's stage to the tool type.
            if (tools[i][0] < 8) {
                assertEquals(tools[i][0], cell.stage);
            }
        }
    }

    @Test
    public void nothingIsPlacedWithoutTheMoneyOrOnATakenCell() throws Exception {
        // 4 is below the road's price of 5 in the table above, so the road is refused and nothing
        // is charged.
        GameEngine.money = 4;
        assertNull(place(Board2.roadTool, 15, 15).building);
        assertEquals(4, GameEngine.money);
        GameEngine.money = 1000;
        // a park of levels.dat, a terrain cell of it, and a road under a school
        assertEquals(22, place(Board2.residentialTool, 8, 21).building.type);
        assertNull(place(Board2.residentialTool, 3, 3).building);
        assertEquals(9, GameEngine.world.cells[3][3].stage);
        place(Board2.roadTool, 15, 15);
        // A school tool on the road leaves the road, type 8, in its place.
        assertEquals(8, place(new ZoneTool(20), 15, 15).building.type);
        // Only the road was charged, 1000 - 5 = 995; the other three placements cost nothing.
        assertEquals(995, GameEngine.money);
    }

    @Test
    public void demolishClearsACellForTen() throws Exception {
        place(Board2.commercialTool, 15, 15);
        GameEngine.money = 1000;
        // Demolishing costs 10 and empties both the building and the stage.
        Cell cell = place(Board2.demolishTool, 15, 15);
        assertNull(cell.building);
        assertEquals(0, cell.stage);
        assertEquals(990, GameEngine.money);
        // Demolish on an already empty cell charges nothing.
        place(Board2.demolishTool, 15, 15);
        assertEquals(990, GameEngine.money);
        place(Board2.roadTool, 15, 15);
        // With 9, one below the price of 10, the road stays.
        GameEngine.money = 9;
        assertEquals(8, place(Board2.demolishTool, 15, 15).building.type);
    }

    @Test
    public void neighbouringRoadsLinkAndPowerLinesCrossOnlyStraightRoads() throws Exception {
        GameEngine.money = 1000;
        for (int col = 10; col < 13; col++) {
            place(Board2.roadTool, 15, col);
        }
        Building2 middle = GameEngine.world.cells[15][11].building;
        // The middle road links west (4) and east (8); the bend below shows 2 for south.
        assertEquals(4 | 8, middle.linkMask);
        assertSame(GameEngine.world.cells[15][10].building, middle.westNeighbour);
        assertFalse(middle.built);
        // A line over a straight road keeps the same road object and sets its built flag.
        place(Board2.powerLineTool, 15, 11);
        assertSame(middle, GameEngine.world.cells[15][11].building);
        assertTrue(middle.built);
        // 15 for three roads at 5 each, plus 2 for the line, the type 21 price in the table.
        assertEquals(1000 - 15 - 2, GameEngine.money);
        // a bend: west and south
        place(Board2.roadTool, 20, 10);
        place(Board2.roadTool, 20, 11);
        place(Board2.roadTool, 21, 11);
        int money = GameEngine.money;
        // On a bend the line is refused: built stays false and no money is taken.
        Building2 bend = place(Board2.powerLineTool, 20, 11).building;
        assertEquals(4 | 2, bend.linkMask);
        assertFalse(bend.built);
        assertEquals(money, GameEngine.money);
    }

    @Test
    public void railCrossesARoadAndAHighwayTakesItsPlace() throws Exception {
        GameEngine.money = 1000;
        for (int col = 10; col < 13; col++) {
            place(Board2.roadTool, 15, col);
            place(Board2.roadTool, 18, col);
        }
        // Rail, tool 10, over a straight road keeps type 8 and sets the crossing flag.
        CityBlock crossing = (CityBlock) place(new ZoneTool(10), 15, 11).building;
        assertEquals(8, crossing.type);
        assertTrue(crossing.crossing);
        CityBlock highway = (CityBlock) place(Board2.highwayTool, 18, 11).building;
        assertEquals(9, highway.type);
        assertTrue(highway.crossing);
        // Six roads at 5 cost 30, the rail costs 20 and the highway 10, matching tool types 10 and
        // 9 in the table.
        assertEquals(1000 - 30 - 20 - 10, GameEngine.money);
        // a power line takes a park's place and runs over the grass
        Building2 line = place(Board2.powerLineTool, 8, 21).building;
        assertEquals(21, line.type);
        assertEquals(-61, line.offsetX);
    }
}

/*
 * Holds a 30 by 30 grid of cells and drives its simulation, statistics, population and
 * persistence. reset must run before advanceRows, because it sets the static rowStep, endRow and
 * phase that advanceRows reads. advanceRows then ticks one band of rows per call and picks a
 * random sweep direction after each full pass. Every grid loop shares the static row and col
 * counters, and save and load walk the cells in the same row-major order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Board {
    public Cell[][] cells;
    public int workforce;
    public int unemployment;
    public int powerLoad;
    private static byte firstRow;
    private static byte endRow;
    private static byte rowStep;
    private static byte phase = 0;
    private static byte row;
    private static byte col;
    /**
     * Shared cell returned by neighbours for positions off the grid; it is not one of the grid's
     * cells.
     */
    private static Cell border;

    static {
        border = new Cell(0, 0);
    }

    public final void initCells() {
        this.cells = new Cell[30][30];

        for(row = 0; row < 30; row = (byte)(row + 1)) {
            for(col = 0; col < 30; col = (byte)(col + 1)) {
                this.cells[row][col] = new Cell(row, col);
            }
        }

        System.gc();
    }

    // Ticks a band of rowStep rows per call; phase picks the sweep direction for rows and columns.
    public final void advanceRows() {
        if (phase < 2) {
            // An endRow of 30 marks a finished pass, so the next band restarts at row 0; with
            // rowStep 3 the bands are 0-2, 3-5, up to 27-29.
            if (endRow == 30) {
                firstRow = 0;
                endRow = rowStep;
            } else {
                firstRow = endRow;
                endRow = (byte)(endRow + rowStep);
            }

            if (phase == 0) {
                for(row = firstRow; row < endRow; row = (byte)(row + 1)) {
                    for(col = 0; col < 30; col = (byte)(col + 1)) {
                        this.cells[row][col].tick();
                    }
                }
            } else {
                for(row = firstRow; row < endRow; row = (byte)(row + 1)) {
                    for(col = 29; col >= 0; col = (byte)(col + -1)) {
                        this.cells[row][col].tick();
                    }
                }
            }

            // After the last band the phase is redrawn, and endRow stays 30 so the next call
            // starts a fresh pass.
            if (endRow == 30) {
                phase = (byte)GameEngine.randomInt(4);
            }

        } else {
            // Bottom-up passes start at row 29: with rowStep 3 the first band ticks rows 29, 28
            // and 27 (endRow 26), and the last band ticks 2, 1 and 0 (endRow -1).
            if (endRow == 30) {
                firstRow = 29;
                endRow = firstRow;
            } else {
                firstRow = endRow;
            }

            endRow = (byte)(endRow - rowStep);
            if (phase == 2) {
                for(row = firstRow; row > endRow; row = (byte)(row + -1)) {
                    for(col = 0; col < 30; col = (byte)(col + 1)) {
                        this.cells[row][col].tick();
                    }
                }
            } else {
                for(row = firstRow; row > endRow; row = (byte)(row + -1)) {
                    for(col = 29; col >= 0; col = (byte)(col + -1)) {
                        this.cells[row][col].tick();
                    }
                }
            }

            // A negative endRow ends the bottom-up pass; setting it back to 30 lets either
            // direction restart from its edge.
            if (endRow < 0) {
                endRow = 30;
                phase = (byte)GameEngine.randomInt(4);
            }

        }
    }

    public final void reset() {
        for(row = 0; row < 30; row = (byte)(row + 1)) {
            for(col = 0; col < 30; col = (byte)(col + 1)) {
                this.cells[row][col].clear();
            }
        }

        Building2.buildings.removeAllElements();
        rowStep = 3;
        endRow = 30;
        phase = 0;
    }

    public final void load(DataInputStream is) throws IOException {
        for(row = 0; row < 30; row = (byte)(row + 1)) {
            for(col = 0; col < 30; col = (byte)(col + 1)) {
                this.cells[row][col].load(is);
            }
        }

    }

    /**
     * Fills list with the right, lower, left and upper neighbours in that order, using the border
     * cell where the grid ends; list must hold at least four entries.
     */
    public final Cell[] neighbours(Cell cell, Cell[] list) {
        list[0] = cell.col < 29 ? this.cells[cell.row][cell.col + 1] : border;
        list[1] = cell.row < 29 ? this.cells[cell.row + 1][cell.col] : border;
        list[2] = cell.col > 0 ? this.cells[cell.row][cell.col - 1] : border;
        list[3] = cell.row > 0 ? this.cells[cell.row - 1][cell.col] : border;
        return list;
    }

    /**
     * powerLoad is 100 times the count of built buildings other than type 21, divided by the
     * summed output of buildings whose low four type bits exceed 12. For example, 20 such
     * buildings over an output of 50 give 40; it stays 0 when full is false.
     */
    public final void updateStats(boolean full) {
        this.workforce = this.unemployment = this.powerLoad = 0;
        int consumers = 0;
        if (full) {
            for(byte j = 29; j >= 0; j = (byte)(j + -1)) {
                for(byte col = 29; col >= 0; col = (byte)(col + -1)) {
                    Cell cell;
                    if ((cell = this.cells[j][col]).building != null) {
                        if (cell.building.built && cell.building.type != 21) {
                            ++consumers;
                        }

                        if ((cell.building.type & 15) > 12) {
                            this.powerLoad += cell.building.output;
                        }
                    }
                }
            }

            this.powerLoad = this.powerLoad > 0 ? 100 * consumers / this.powerLoad : 0;
        }

        // Unemployment is the percentage of half the population not covered by food: population
        // 200 and food 80 give 20. A negative result or a zero workforce gives 0.
        this.workforce = GameEngine.population / 2;
        if (this.workforce > 0 && (this.unemployment = 100 * (this.workforce - GameEngine.food) / this.workforce) >= 0) {
            return;
        }

        this.unemployment = 0;
    }

    public final void populate() {
        for(row = 0; row < 30; row = (byte)(row + 1)) {
            for(col = 0; col < 30; col = (byte)(col + 1)) {
                // Only empty cells at stage 0 get a building, whose type is 8 plus randomInt(15).
                if (this.cells[row][col].building == null && this.cells[row][col].stage == 0) {
                    this.cells[row][col].setBuilding(Building2.createBuilding((byte)(GameEngine.randomInt(15) + 8)));
                }
            }
        }

    }

    public final void save(DataOutputStream os) throws IOException {
        for(row = 0; row < 30; row = (byte)(row + 1)) {
            for(col = 0; col < 30; col = (byte)(col + 1)) {
                this.cells[row][col].save(os);
            }
        }

    }
}

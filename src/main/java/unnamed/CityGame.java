/*
 * Runs a 10x10 city grid game. A single instance holds the Cell grid, and most game figures
 * (money, population, date counters, speed) sit in static fields that other classes read. start2
 * launches run() on its own thread. Each frame, run() handles one pending key, counts down to
 * random fire events and month changes, averages neighbors over a band of rows, repaints and
 * sleeps to keep the frame rate. saveGame and loadGame use the "saveStorage" record store and must
 * keep the same field order. Sound goes through SoundPlayer or, when AMR playback is unavailable,
 * through Nokia Sound with built-in tone data.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import cz.dj.simtown.SimTownMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class CityGame implements Runnable {
	/**
	 * Target milliseconds per frame in run(); a frame that finishes early is padded with sleep.
	 */
	public static byte frameDelay = 70;
	/**
	 * Frames per game month; run() reloads tickCounter from it at each month change.
	 */
	public static byte turnTicks = 120;
	public static CityGame instance;
	/**
	 * Shared cell that linkNeighbors gives to positions off the grid, so neighbor fields never
	 * stay null.
	 */
	private static Cell emptyCell = new Cell(0, 0);
	public Cell[][] cells;
	public static int goal;
	public static int progress;
	public static int ratio;
	/**
	 * Loop counters shared by the grid loops of the constructor and several methods; they are
	 * static, so each such loop overwrites them.
	 */
	private static byte row;
	private static byte column;
	/**
	 * startRow, endRow, step and direction keep the animateTiles sweep between frames; endRow 10
	 * means the next call starts a new sweep.
	 */
	private static byte startRow;
	private static byte endRow;
	private static byte step;
	private static byte direction = 0;
	public static BuildProgress stats = new BuildProgress();
	public static final HelpScreen input = new HelpScreen();
	public static byte difficulty;
	public static byte monthStep;
	public static int money;
	public static int population;
	public static int jobs;
	public static int year;
	public static int houses;
	public static int completed;
	/**
	 * Fixed seed, so fire events, fillEmptyCells types and sweep directions repeat the same
	 * sequence on every launch.
	 */
	private static Random random = new Random(16L);
	private static SoundPlayer soundPlayer;
	private static byte[] clickSound;
	private static byte[] buildSound;
	private static Sound sound;
	/**
	 * Becomes true only after setSoundEnabled has set up one of the two sound backends.
	 */
	public static boolean soundEnabled = false;
	/**
	 * Frames until run() next checks a random cell for fire.
	 */
	private int eventTimer;
	/**
	 * Sum of monthStep added at each month change; resetTurn divides it by 12.
	 */
	private int monthTicks;
	/**
	 * Frames left in the current month.
	 */
	private int tickCounter;
	/**
	 * Set to 0 or 1 by updateBonus and subtracted from rate to give difficulty.
	 */
	private byte bonus;
	private byte rate;
	public byte month;
	/**
	 * Reused by getDateString so no new buffer is built per call.
	 */
	private StringBuffer labelBuffer = new StringBuffer(7);
	private SimTownMidlet midlet;
	public GameScreen canvas;
	public boolean ticking;
	public boolean running;
	public boolean menuActive;
	/**
	 * Receives every command that handleCommand does not consume itself.
	 */
	public ByteListener currentState;

	/**
	 * Sets instance first, so static helpers that read instance.cells work from here on.
	 */
	public CityGame(SimTownMidlet midlet) {
		instance = this;
		this.midlet = midlet;
		if (this.cells == null) {
			this.cells = new Cell[10][10];

			for (row = 0; row < 10; ++row) {
				for (column = 0; column < 10; ++column) {
					this.cells[row][column] = new Cell(row, column);
				}
			}
		}

		this.canvas = new GameScreen();
	}

	/**
	 * With countActive, ratio becomes active buildings (type 21 excluded) as a percentage of the
	 * summed amount of buildings whose low four type bits exceed 12. For example, 3 active
	 * buildings against an amount of 12 gives 25; ratio stays 0 when that sum is 0. progress is
	 * the part of goal = houses/2 not yet completed: 10 houses and 2 completed give goal 5 and
	 * progress 100*3/5 = 60. It falls back to 0 when goal is 0 or completed exceeds goal.
	 */
	public static final void updateStats(boolean countActive) {
		progress = 0;
		goal = 0;
		ratio = 0;
		int activeCount = 0;
		if (countActive) {
			for (byte x = 9; x >= 0; --x) {
				for (byte y = 9; y >= 0; --y) {
					Cell cell;
					if ((cell = instance.cells[x][y]).building != null) {
						if (cell.building.active && cell.building.type != 21) {
							++activeCount;
						}

						if ((cell.building.type & 15) > 12) {
							ratio += cell.building.amount;
						}
					}
				}
			}

			ratio = ratio > 0 ? 100 * activeCount / ratio : 0;
		}

		goal = houses / 2;
		if (goal > 0) {
			progress = 100 * (goal - completed) / goal;
			if (progress >= 0) {
				return;
			}
		}

		progress = 0;
	}

	/**
	 * Year-end pass. It clears population and jobs and lets each building pay upkeep while
	 * monthStep holds monthTicks/12. setSpeed then restores the previous step and recomputes rate
	 * and difficulty.
	 */
	private final void resetTurn() {
		population = 0;
		jobs = 0;
		byte previousStep = monthStep;
		monthStep = (byte) (this.monthTicks / 12);

		for (byte x = 9; x >= 0; --x) {
			for (byte y = 9; y >= 0; --y) {
				Building building;
				if ((building = this.cells[x][y].building) != null) {
					building.payUpkeep();
				}
			}
		}

		setSpeed(previousStep);
		GameScreen.needsFullRepaint = true;
	}

	/**
	 * Runs on month changes that are not year changes and leaves ratio untouched. With rate 2 and
	 * progress 60, bonus is 1 and difficulty becomes 1.
	 */
	private final void updateBonus() {
		updateStats(false);
		this.bonus = (byte) (progress > 50 ? 1 : 0);
		difficulty = (byte) (this.rate - this.bonus);
	}

	/**
	 * Picks a type from 8 to 22 for each empty cell, because randomInt(15) yields 0 to 14.
	 */
	public final void fillEmptyCells() {
		for (row = 0; row < 10; ++row) {
			for (column = 0; column < 10; ++column) {
				if (this.cells[row][column].building == null) {
					int type;
					// types 9 and 16 are not placed; retry the same cell
					if ((type = randomInt(15) + 8) == 9 || type == 16) {
						--column;
					} else {
						this.cells[row][column].setBuilding(Building.create((byte) type));
					}
				}
			}
		}

	}

	/**
	 * Clears and refills the shared buffer; month 3 of 1950 gives "3.1950".
	 */
	public final String getDateString() {
		this.labelBuffer = this.labelBuffer.delete(0, this.labelBuffer.length());
		return this.labelBuffer.append(month).append('.').append(year).toString();
	}

	/**
	 * While menuActive, four commands are handled here. 10 opens the overlay; 11 closes the open
	 * menu or, when none is open, the overlay; 13 toggles pause; 14 toggles guided mode. The
	 * overlay toggles return the new receiver of commands. Any other command, and every command
	 * when menuActive is false, goes to currentState.
	 */
	private final void handleCommand(byte command) {
		if (this.menuActive) {
			switch (command) {
				case 10:
					this.currentState = this.canvas.toggleOverlay(true);
					return;
				case 11:
					if (this.canvas.currentMenu == GameWorld.none) {
						this.currentState = this.canvas.toggleOverlay(false);
					} else {
						this.canvas.setMenu(GameWorld.none);
					}
					return;
				case 13:
					this.canvas.togglePause();
					return;
				case 14:
					this.canvas.toggleGuided();
					return;
				default:
					break;
			}
		}

		this.currentState.onChange(command);
	}

	public final boolean isCanvasCurrent() {
		return Display.getDisplay(this.midlet).getCurrent() == this.canvas;
	}

	/**
	 * Keeps the current game when the store does not exist (the open throws) or holds fewer than
	 * two records.
	 */
	public final void loadGame() {
		byte[] data = null;
		RecordStore store = null;

		try {
			if ((store = RecordStore.openRecordStore("saveStorage", false)).getNumRecords() >= 2) {
				data = store.getRecord(2);
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			(e).printStackTrace();
		}

		if (data == null) {
			return;
		}

		// Header fields are read in the order saveGame writes them; setSpeed also recomputes rate
		// and difficulty from the stored step.
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

		try {
			this.tickCounter = stream.readInt();
			this.month = stream.readByte();
			year = stream.readInt();
			this.eventTimer = stream.readInt();
			money = stream.readInt();
			jobs = stream.readInt();
			population = stream.readInt();
			difficulty = stream.readByte();
			houses = stream.readInt();
			completed = stream.readInt();
			this.setSpeed(stream.readByte());
			stats.setLevel(stream.readByte());
			GameScreen.statsView.setFlags(stats.getFlags());

			// row 0 follows the header in record 2, every further row has its own record
			for (row = 0; row < 10; ++row) {
				if (row > 0) {
					// Rows 1 to 9 come from records 3 to 11, each opened, read and closed in turn.
					byte[] record = (store = RecordStore.openRecordStore("saveStorage", false)).getRecord(row + 2);
					stream = new DataInputStream(new ByteArrayInputStream(record));
				}

				for (column = 0; column < 10; ++column) {
					this.cells[row][column].load(stream);
				}

				stream = null;
				if (row > 0) {
					store.closeRecordStore();
				}

				System.gc();
			}
		} catch (Exception e) {
			(e).printStackTrace();
			try {
				store.closeRecordStore();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Opens the overlay and shows the tool's menu; null tools and MenuWithTarget tools are
	 * ignored.
	 */
	public final void showScreen(Tool tool) {
		if (tool != null && !(tool instanceof MenuWithTarget)) {
			this.currentState = this.canvas.toggleOverlay(true);
			this.canvas.setMenu(tool);
		}
	}

	/**
	 * Returns null instead of throwing when the image cannot be read.
	 */
	public static final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * With SoundPlayer, the id only selects the clip to queue. With Nokia Sound, ids 1 and 2 load
	 * their tone data, and any other id replays whatever was loaded last; either way it plays once
	 * at full gain.
	 */
	public static final void playSound(byte soundId) {
		if (soundPlayer != null) {
			soundPlayer.selectPlayer(soundId);
		} else if (sound != null) {
			if (soundId == 1) {
				sound.init(clickSound, 1);
			} else if (soundId == 2) {
				sound.init(buildSound, 1);
			}

			sound.setGain(255);
			sound.play(1);
		}
	}

	/**
	 * soundEnabled is cleared first, so it stays false unless a backend is set up. Nokia Sound is
	 * used when there is no audio.encodings property or no AMR support; otherwise a SoundPlayer is
	 * built and loaded. Disabling closes and drops whichever backend exists.
	 */
	public static final void setSoundEnabled(boolean enabled) {
		soundEnabled = false;
		if (enabled) {
			if (!hasAudioSupport() || !SoundPlayer.isAmrSupported()) {
				clickSound = new byte[]{2, 74, 58, 97, 85, -71, -47, -91, -47, -79, -107, -112, 4, 0, 8, -28, 26, -95,
								58, 0, 0};
				buildSound = new byte[]{2, 74, 58, 97, 85, -71, -47, -91, -47, -79, -107, -112, 4, 0, 12, -28, 19, -127,
								-88, 17, -95, 58, 0, 0};
				sound = new Sound(clickSound, 1);
				sound.setGain(255);
				soundEnabled = true;
				return;
			}

			soundPlayer = new SoundPlayer();
			soundPlayer.loadPlayers();
			soundEnabled = true;
		} else {
			if (soundPlayer != null) {
				soundPlayer.close();
				soundPlayer = null;
			}

			if (sound != null) {
				sound.release();
				sound = null;
				buildSound = null;
				clickSound = null;
			}

			System.gc();
		}

	}

	private static boolean hasAudioSupport() {
		return System.getProperty("audio.encodings") != null;
	}

	/**
	 * Reduces a random int modulo max, so max must be positive; randomInt(10) picks a grid index.
	 */
	public static final int randomInt(int max) {
		return Math.abs(random.nextInt()) % max;
	}

	/**
	 * Loops until stop clears running; an exception in a frame is swallowed, so the loop goes on.
	 */
	public final void run() {
		while (this.running) {
			try {
				long time = System.currentTimeMillis();
				byte key;
				if ((key = this.canvas.takePendingKey()) != 0) {
					this.handleCommand(key);
				}

				if (this.ticking) {
					// Every 500 to 999 frames a random cell is checked. A running building of type
					// below 22 with a fire rating above 6 is replaced by a type 25 building.
					if (--this.eventTimer == 0) {
						this.eventTimer = 500 + randomInt(500);
						Cell cell;
						if ((cell = this.cells[randomInt(10)][randomInt(10)]).building != null && cell.building.type < 22
										&& cell.getFireRating() > 6 && cell.building.running) {
							cell.setBuilding(null);
							cell.setBuilding(Building.create((byte) 25));
						}
					}

					// With the defaults of 120 frames at 70 ms, a month lasts at least 8.4
					// seconds. Month 13 wraps to month 1 of the next year, runs the year-end pass
					// and restarts monthTicks; other months only refresh the bonus.
					if (--this.tickCounter == 0) {
						this.tickCounter = turnTicks;
						if (++this.month == 13) {
							++year;
							this.month = 1;
							this.resetTurn();
							this.monthTicks = 0;
						} else {
							this.updateBonus();
						}

						// Added after the year reset, so the new year's sum starts with the
						// current step.
						this.monthTicks += monthStep;
						GameScreen.needsFullRepaint = true;
						stats.checkGoal();
					}

					this.animateTiles();
				}

				this.canvas.repaintNow();
				// Sleeps for the rest of the frame: 20 ms of work at the default 70 ms delay
				// sleeps 50 ms.
				if ((time = System.currentTimeMillis() - time) < frameDelay) {
					try {
						Thread.sleep(frameDelay - time);
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Writes the header in the order loadGame reads it. Row 0 is appended to the header in the
	 * buffer, so one record holds both; later rows reset the buffer first. Existing records are
	 * overwritten and missing ones appended. The first record is added only into an empty store,
	 * so row records keep their ids.
	 */
	public final void saveGame() {
		RecordStore store = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);

		try {
			try {
				out.writeInt(this.tickCounter);
				out.writeByte(this.month);
				out.writeInt(year);
				out.writeInt(this.eventTimer);
				out.writeInt(money);
				out.writeInt(jobs);
				out.writeInt(population);
				out.writeByte(difficulty);
				out.writeInt(houses);
				out.writeInt(completed);
				out.writeByte(monthStep);
				out.writeByte(stats.level);
				store = RecordStore.openRecordStore("saveStorage", true);

				// record 1 holds the best level, records 2..11 hold one grid row each
				for (row = 0; row < 10; ++row) {
					if (row > 0) {
						buffer.reset();
					}

					for (column = 0; column < 10; ++column) {
						this.cells[row][column].save(out);
					}

					byte[] data = buffer.toByteArray();
					if (store.getNumRecords() >= row + 2) {
						store.setRecord(row + 2, data, 0, data.length);
					} else {
						if (store.getNumRecords() == 0) {
							store.addRecord(new byte[]{stats.bestLevel}, 0, 1);
						}

						store.addRecord(data, 0, data.length);
					}

					System.gc();
				}
			} catch (Exception e) {
				// Records written before the failure stay as they are.
				showError("Сохранить игру невозможно.");
			}
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Maps the month step to a base rate: below 6 gives 4, 6 to 7 gives 3, 8 to 11 gives 2, 12 to
	 * 14 gives 1, 15 gives 0, and above 15 gives -1. Difficulty is rate minus bonus, so the
	 * default step 10 without bonus gives 2.
	 */
	public final void setSpeed(byte newStep) {
		this.monthStep = newStep;
		this.rate = 2;
		if (this.monthStep > 11) {
			if (this.monthStep > 15) {
				this.rate = -1;
			} else {
				this.rate = (byte) (this.monthStep == 15 ? 0 : 1);
			}
		} else if (this.monthStep < 8) {
			this.rate = (byte) (this.monthStep < 6 ? 4 : 3);
		}

		difficulty = (byte) (this.rate - this.bonus);
	}

	/**
	 * Links the four neighbors of a cell, indexing the grid as cells[column][row]; a side beyond
	 * the 10x10 grid gets emptyCell.
	 */
	public static final void linkNeighbors(Cell cell) {
		cell.neighborWest = cell.row < 9 ? instance.cells[cell.column][cell.row + 1] : emptyCell;
		cell.neighborEast = cell.column < 9 ? instance.cells[cell.column + 1][cell.row] : emptyCell;
		cell.neighborSouth = cell.row > 0 ? instance.cells[cell.column][cell.row - 1] : emptyCell;
		cell.neighborNorth = cell.column > 0 ? instance.cells[cell.column - 1][cell.row] : emptyCell;
	}

	/**
	 * If ticking is already on, the level info is shown; otherwise ticking is switched on.
	 */
	public final void show() {
		Display.getDisplay(this.midlet).setCurrent(this.canvas);
		this.canvas.setMenu(GameWorld.none);
		if (this.ticking) {
			stats.showLevelInfo();
		} else {
			this.ticking = true;
		}
	}

	private static void showError(String message) {
		ScrollMenu menu;
		(menu = new ScrollMenu(null)).addItem(1);
		menu.addLabel(message, null, 0);
		menu.layout();
	}

	/**
	 * Stops game time and hands control to the midlet; running stays true, so the run thread keeps
	 * looping.
	 */
	public final void exitGame() {
		GameScreen.menuOpen = true;
		this.ticking = false;
		SimTownMidlet.instance.startGame();
	}

	/**
	 * running must be set before the thread starts, or run would return at once.
	 */
	public final void start2() {
		this.menuActive = true;
		this.ticking = true;
		this.running = true;
		this.show();
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Sets up month 1 of 1950 with 1000 money at step 10. tickCounter takes turnTicks before
	 * turnTicks is reset to 120, so the first month uses the value in effect at call time.
	 */
	public final void newGame() {
		this.resetGrid();
		this.currentState = this.canvas;
		this.rate = 2;
		difficulty = 2;
		population = 0;
		jobs = 0;
		completed = 0;
		houses = 0;
		monthStep = 10;
		money = 1000;
		this.eventTimer = 100;
		year = 1950;
		this.month = 1;
		this.tickCounter = turnTicks;
		this.bonus = 0;
		frameDelay = 70;
		turnTicks = 120;
		GameScreen.statsView.setFlags(stats.getFlags());
	}

	/**
	 * Afterwards, static helpers that read instance or its grid cannot be used.
	 */
	public final void release() {
		Building.activeBuildings.removeAllElements();

		for (row = 0; row < 10; ++row) {
			for (column = 0; column < 10; ++column) {
				this.cells[row][column].releaseLinks();
			}
		}

		this.midlet = null;
		this.currentState = null;
		instance = null;
		this.cells = (Cell[][]) null;
	}

	/**
	 * Makes the next animateTiles call start a new sweep from row 0 in direction 0, one row per
	 * frame.
	 */
	private void resetGrid() {
		Building.activeBuildings.removeAllElements();

		for (row = 0; row < 10; ++row) {
			for (column = 0; column < 10; ++column) {
				this.cells[row][column].reset();
			}
		}

		step = 1;
		endRow = 10;
		direction = 0;
	}

	/**
	 * run exits after finishing its current frame; serviceRepaints flushes pending paints.
	 */
	public final void stop() {
		this.running = false;
		this.canvas.serviceRepaints();
	}

	// Updates a band of rows per frame, sweeping the grid in a randomly chosen direction
	private final void animateTiles() {
		// Directions 0 and 1 sweep from row 0 up to row 9, and 2 and 3 from row 9 down to row 0.
		// Directions 0 and 2 visit columns left to right; 1 and 3 go right to left.
		if (direction < 2) {
			if (endRow == 10) {
				startRow = 0;
				endRow = step;
			} else {
				startRow = endRow;
				endRow = (byte) (endRow + step);
			}

			if (direction == 0) {
				for (row = startRow; row < endRow; ++row) {
					for (column = 0; column < 10; ++column) {
						this.cells[row][column].averageNeighbors();
					}
				}
			} else {
				for (row = startRow; row < endRow; ++row) {
					for (column = 9; column >= 0; --column) {
						this.cells[row][column].averageNeighbors();
					}
				}
			}

			if (endRow == 10) {
				direction = (byte) randomInt(4);
			}
		} else {
			// Downward with step 1, the sweep visits rows 9, 8 and on to 0. After row 0, endRow is
			// -1, which sets it back to 10 and picks a new direction.
			if (endRow == 10) {
				startRow = 9;
				endRow = startRow;
			} else {
				startRow = endRow;
				endRow = startRow;
			}

			endRow = (byte) (endRow - step);
			if (direction == 2) {
				for (row = startRow; row > endRow; --row) {
					for (column = 0; column < 10; ++column) {
						this.cells[row][column].averageNeighbors();
					}
				}
			} else {
				for (row = startRow; row > endRow; --row) {
					for (column = 9; column >= 0; --column) {
						this.cells[row][column].averageNeighbors();
					}
				}
			}

			if (endRow < 0) {
				endRow = 10;
				direction = (byte) randomInt(4);
			}
		}

	}

}

/*
 * Shows a 30x30 city grid as a scrolling view with a movable cursor, and turns key codes into move
 * and tool commands. Key presses store a command byte in pendingAction, and handleKey runs the
 * commands, moving the cursor and view or switching tools. Moves set dirty, so the next paint
 * recomputes the draw offsets and row range. paint draws a 25-pixel status bar and then either the
 * whole-map overview or the cached view image below it. Screen sizes, flags and the cursor image
 * are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityScreen extends GameScreen implements InputHandler
{
	/**
	 * Static sizes are computed only by the first constructor, and later instances reuse them.
	 */
	public static int screenWidth;
	public static int gameHeight;
	public static int displayHeight;
	public static int halfWidth;
	public static int halfHeight;
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Command byte from the last key press, with 0 meaning none; it is reset to 0 on release and
	 * whenever a mode or tool changes.
	 */
	public byte pendingAction = 0;
	private Board grid;
	// панели
	public Board2 leftPanel;
	public Board2 rightPanel;
	/**
	 * Frame of the cursor sprite strip; each frame is 16 pixels tall.
	 */
	public static byte cursorFrame = 0;
	private Renderer renderer;
	private Graphics bufferGraphics;
	private Image minimapImage;
	private Image viewImage;
	public static Image cursorImage;
	/**
	 * Tile counts from the 30-pixel by 14-pixel cell spacing; with a screen 240 wide, tilesAcross
	 * is 8 and halfCellRangeX is 4.
	 */
	private int tilesAcross;
	private int tilesDown;
	private int halfCellRangeX;
	private int halfCellRangeY;
	private int offsetX;
	private int offsetY;
	// флаги
	private static boolean regularMode;
	private static boolean overviewMode;
	public static boolean panelOpen;
	public static boolean cursorOn;
	public static boolean needsRedraw;
	public static byte redrawCount;
	private boolean dirty;
	private boolean leftSide;
	// индексы и координаты
	private int row;
	private int col;
	/**
	 * Scratch values written by isNearX, isNearY and the minimap loop.
	 */
	private int rowCounter;
	private int colCounter;
	private int visibleHeight;
	private int columnTop;
	private int viewRow;
	private int viewCol;
	private int viewRadius;
	/**
	 * Rows drawn this frame, from minRow up to but not including maxRow.
	 */
	private int minRow;
	private int maxRow;
	private int imageX;
	private int imageY;
	// общие координаты
	public int cursorRow;
	public int cursorCol;
	// ссылки на объекты (отображение)
	private Cell selectedCell;
	// текущий экран
	public Tool currentScreen;
	// текущий отчет
	private Report report;

	public CityScreen(Board grid)
	{
		// Board2.defaultScreen is created here, so it marks whether the shared sizes have been
		// set.
		if (Board2.defaultScreen == null)
		{
			screenWidth = GameScreen.getScreenWidth();
			displayHeight = GameScreen.getScreenHeight();
			// The top 25 pixels are kept for the status bar.
			gameHeight = displayHeight - 25;
			halfWidth = screenWidth / 2;
			halfHeight = gameHeight / 2;
			Board2.defaultScreen = new InfoPanel(null);
		}
		renderer = new Renderer();
		renderer.setSize(screenWidth, gameHeight);
		minimapImage = Image.createImage(180, 180);
		viewImage = Image.createImage(screenWidth, gameHeight);
		bufferGraphics = viewImage.getGraphics();
		renderer.graphics = bufferGraphics;
		tilesAcross = screenWidth / 30;
		tilesDown = gameHeight / 14;
		halfCellRangeX = (tilesAcross + 1) / 2;
		halfCellRangeY = (tilesDown + 1) / 2;
		// Cursor and view both start at the middle of the 30x30 grid.
		cursorRow = cursorCol = 15;
		viewRow = viewCol = 15;
		// With tilesDown 21 and tilesAcross 8, viewRadius is 29/2+1 = 15.
		viewRadius = (tilesDown + tilesAcross) / 2 + 1;
		needsRedraw = cursorOn = dirty = true;
		redrawCount = 1;
		overviewMode = panelOpen = false;
		leftPanel = new Board2(0, true);
		rightPanel = new Board2(1, false);
		this.grid = grid;
	}

	/**
	 * Measures the cursor's distance from the view centre along the col-minus-row diagonal, which
	 * runs across the screen; because the value is made absolute, the flag does not change the
	 * result. With halfCellRangeX 4, a distance of 6 gives 7 < 8, which is near, and 7 gives 8,
	 * which is not.
	 */
	private final boolean isNearX(boolean condition)
	{
		colCounter=condition?(cursorCol-cursorRow)-(viewCol-viewRow):(viewCol-viewRow)-(cursorCol-cursorRow);
		if (colCounter<0)
			colCounter=-colCounter;
		return ++colCounter<2*halfCellRangeX;
	}

	/**
	 * Measures along row-plus-col, which runs down the screen; the value is signed, so the flag
	 * picks the side being tested, and a cursor on the other side always counts as near.
	 */
	private final boolean isNearY(boolean condition)
	{
		rowCounter=condition?(viewRow+viewCol)-(cursorRow+cursorCol)+2:(cursorRow+cursorCol)-(viewRow+viewCol)+2;
		return rowCounter<2*halfCellRangeY;
	}

	/**
	 * Also refreshes regularMode. In regular mode digits 2, 4, 6 and 8 step one axis (commands 5
	 * to 8), and 1, 3, 7 and 9 pick tools (15 to 18); otherwise digits step on diagonals or on
	 * single axes (1 to 8).
	 */
	public static final byte keyToCommand(int key, GameScreen gameScreen)
	{
		regularMode = cursorOn && !overviewMode && !panelOpen;
		switch (key)
		{
			// Raw key codes are matched before game actions, and -8 passes through unchanged as
			// the reset-tool command.
			case -1:
				return 10;
			case -4:
				return 11;
			case -8:
				return -8;
			case Canvas.KEY_POUND:
				return 13;
			case Canvas.KEY_STAR:
				return 12;
			case Canvas.KEY_NUM0:
				return 14;
			case Canvas.KEY_NUM1:
				return regularMode ? (byte)15 : (byte)5;
			case Canvas.KEY_NUM2:
				return regularMode ? (byte)7 : (byte)1;
			case Canvas.KEY_NUM3:
				return regularMode ? (byte)16 : (byte)7;
			case Canvas.KEY_NUM4:
				return regularMode ? (byte)5 : (byte)3;
			case Canvas.KEY_NUM5:
				return 9;
			case Canvas.KEY_NUM6:
				return regularMode ? (byte)8 : (byte)4;
			case Canvas.KEY_NUM7:
				return regularMode ? (byte)17 : (byte)6;
			case Canvas.KEY_NUM8:
				return regularMode ? (byte)6 : (byte)2;
			case Canvas.KEY_NUM9:
				return regularMode ? (byte)18 : (byte)8;
		}
		// Keys without a digit mapping fall back to the platform's game-action codes.
		int gameAction = GameScreen.keyToAction(key);
		switch (gameAction)
		{
			case Canvas.UP:
				return regularMode ? (byte)7 : (byte)1;
			case Canvas.LEFT:
				return regularMode ? (byte)5 : (byte)3;
			case Canvas.RIGHT:
				return regularMode ? (byte)8 : (byte)4;
			case Canvas.DOWN:
				return regularMode ? (byte)6 : (byte)2;
			case Canvas.FIRE:
				return 9;
		}
		// 0 means no command.
		return 0;
	}

	public final void clearReport()
	{
		report = null;
	}

	/**
	 * Commands 10, 11, 13 and 14 have no case here, so this switch ignores them.
	 */
	public final void handleKey(byte command)
	{
		switch (command)
		{
			case 1://UP-влево вверх
				moveCol(false);
				moveRow(false);
				break;
			case 2://DOWN - вправо вниз
				moveCol(true);
				moveRow(true);
				break;
			case 3://LEFT - влево вниз
				moveCol(false);
				moveRow(true);
				break;
			case 4://RIGHT- вправо вверх
				moveCol(true);
				moveRow(false);
				break;
			case 5://LEFT-влево
				moveCol(false);
				break;
			case 6://DOWN-вниз
				moveRow(true);
				break;
			case 7://UP-вверх
				moveRow(false);
				break;
			case 8://RIGHT-вправо
				moveCol(true);
				break;
			case 9://FIRE
				// In overview, fire only returns to the normal view; otherwise the active tool
				// gets the cell under the cursor.
				if (overviewMode)
				{
					toggleOverview();
				}
				else if (currentScreen != null)
				{
					pendingAction = 0;
					currentScreen.fillCellInfo(grid.cells[cursorRow][cursorCol]);
				}
				break;
			case 12:
				// Above campaign level 2 the star key picks the highway tool instead of the road
				// tool.
				setScreen(GameEngine.campaign.level > 2 ? Board2.highwayTool : Board2.roadTool);
				currentScreen.fillMenu();
				break;
			case 15:
				// Pressing 1 again while demolish is active switches to the power-line tool.
				setScreen(this.currentScreen == Board2.demolishTool ? Board2.powerLineTool : Board2.demolishTool);
				currentScreen.fillMenu();
				break;
			case 16:
				setScreen(Board2.residentialTool);
				currentScreen.fillMenu();
				break;
			case 17:
				setScreen(Board2.commercialTool);
				currentScreen.fillMenu();
				break;
			case 18:
				setScreen(Board2.industrialTool);
				currentScreen.fillMenu();
				break;
			case -8:
				setScreen(Board2.defaultScreen);
				break;
		}
	}

	public final void keyPressed(int key)
	{
		//пока будет определяться команда,метод будет выходить,
		//а переменная класса будет отображать её
		pendingAction = keyToCommand(key, this);
	}

	public final void keyReleased()
	{
		pendingAction = 0;
	}

	public final synchronized void paint(Graphics g)
	{
		if (dirty)
		{
			// The view cell is placed at the screen centre; offsetX and offsetY shift every cell's
			// screen position by that amount.
			selectedCell = grid.cells[viewRow][viewCol];
			offsetX = halfWidth - selectedCell.getScreenX();
			offsetY = halfHeight - selectedCell.getScreenY();
			// вычисляем отрисовку поля
			if ((minRow = viewRow - viewRadius) < 0)
				minRow = 0;
			// maxRow is exclusive, so it is clamped to 30, not 29.
			if ((maxRow = viewRow + viewRadius) >= 30)
				maxRow = 30;
			dirty = false;
		}
		// вывод заголовка и состояние экрана
		if (redrawCount > 0)
		{
			// The status bar is painted only while redrawCount is positive, so each increment buys
			// one repaint.
			paintHud(g);
			redrawCount--;
		}
		// режим обзора
		if (overviewMode)
		{
			// Overview draws straight to g, below the status bar, and skips the cached view;
			// toggleOverview later points the renderer back at the buffer.
			g.setColor(0);
			g.fillRect(0, 25, screenWidth, gameHeight);
			renderer.graphics = g;
			g.translate(offsetX, offsetY);
			renderer.setOffset(-offsetX, -offsetY + 25);
			paintOverview(renderer);
			return;
		}
		// основной вывод
		if (needsRedraw)
		{
			// The buffer is rebuilt only when needsRedraw is set; otherwise the last image is
			// copied again.
			needsRedraw = false;
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, screenWidth, gameHeight);
			// адаптирую контекст к абсолютным координатам
			bufferGraphics.translate(offsetX, offsetY);
			renderer.setOffset(-offsetX, -offsetY);
			selectedCell = grid.cells[cursorRow][cursorCol];//ячейка под курсором
			selectedCell.highlighted = true;
			// рисуем все видимые клетки с учетом ширины
			row = minRow;
			while (row < maxRow)
			{
				// Rows farther above the view centre get fewer columns. With tilesDown 21,
				// viewRadius 15 and viewRow 15, row 0 gets visibleHeight 6, so columns 8 to 21 are
				// drawn when viewCol is 15; from row 9 down the width is capped at 15.
				visibleHeight = tilesDown - (viewRow - row);
				if (visibleHeight > viewRadius)
					visibleHeight = viewRadius;
				columnTop = viewCol - visibleHeight - 1;// левая часть ряда
				if (columnTop < 0)
					columnTop = 0;
				col = columnTop;
				while (col < viewCol)
					grid.cells[row][col++].draw(renderer);
				// центральный столбец
				grid.cells[row][viewCol].draw(renderer);
				// The right span is clamped to column 29, inclusive, because the loop below tests
				// with <=.
				columnTop = viewCol + visibleHeight;// правая часть ряда
				if (columnTop >= 30)
					columnTop = 29;
				col = viewCol;
				while (++col <= columnTop)
					grid.cells[row][col].draw(renderer);
				row++;
			}
			// highlighted is set only while the cells draw, so it lasts just for this frame.
			selectedCell.highlighted = false;
			// курсор
			if (cursorOn)
			{
				imageX = selectedCell.getScreenX();
				imageY = selectedCell.getScreenY();
				// A 16x16 clip around the cell, with the image moved up by cursorFrame*16, shows a
				// single frame of the strip.
				renderer.setClipRect(imageX, imageY, 16, 16);
				if (cursorFrame != 0)
					imageY -= cursorFrame * 16;
				renderer.drawImageTopCenter(cursorImage, imageX, imageY);
			}
			// The clip is restored even when no cursor is drawn.
			renderer.restoreClip();
			// сброс транслированных координат
			bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());
			// панели
			if (panelOpen)
				(leftSide ? leftPanel : rightPanel).paint(bufferGraphics);
			//отчет
			if (report != null)
				report.paint(bufferGraphics);
		}
		//вывод
		g.drawImage(viewImage, 0, 25, Graphics.TOP | Graphics.LEFT);
		// справка
		if (GameEngine.helpScreen.isOpen)
			GameEngine.helpScreen.paint(g);
	}

	private final void paintOverview(Renderer renderer)
	{
		// Cursor cell is highlighted only during this draw.
		selectedCell = grid.cells[cursorRow][cursorCol];
		selectedCell.highlighted = true;
		renderer.drawOverlay(minimapImage, 0, halfHeight + 14);
		renderer.graphics.setColor(16380559);
		// The rectangle is a quarter of the screen in each dimension, centred on the cursor cell's
		// map position.
		renderer.graphics.drawRect(selectedCell.getScreenX() - halfWidth / 4, selectedCell.getScreenY() - halfHeight / 4, screenWidth / 4, gameHeight / 4);
		selectedCell.highlighted = false;
	}

	/**
	 * Draws the 25-pixel bar: the tool icon in a framed box, its cost text, the date and the
	 * money.
	 */
	private final void paintHud(Graphics g)
	{
		g.setFont(CityScreen.font);
		g.setColor(0x313131);
		g.fillRect(0, 0, screenWidth, 25);
		g.setColor(0xACACAC);
		g.drawRect(0, 0, screenWidth - 1, 24);
		g.setColor(0x6C6C6C);
		g.drawRect(1, 1, screenWidth - 3, 22);
		// кнопка с картинками
		g.drawRect(5, 4, 26, 16);
		if (currentScreen != null)
		{
			// The icon is clipped to its box, and the clip is then widened back to the whole bar.
			g.setClip(6, 5, 25, 15);
			currentScreen.drawBanner(g, 18, 13);
			g.setClip(0, 0, screenWidth, 25);
			String caption = currentScreen.getCostText();
			if (caption != null)
			{
				// заголовок
				g.setColor(0xFFFFFF);
				g.drawString(caption, 33, 20, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		// дата
		g.setColor(GameEngine.instance.simulating ? 0xFFFFFF : 0xE81212);
		g.drawString(GameEngine.instance.getDateString(), halfWidth + 12, 20, Graphics.BOTTOM | Graphics.HCENTER);
		// бюджет
		g.setColor(GameEngine.money > 0 ? 0xFFFFFF : 0xE81212);
		// Money of zero or below is shown in red.
		g.drawString(GameEngine.money + "$", screenWidth - 5, 20, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void clearAction()
	{
		pendingAction = 0;
	}

	/**
	 * With the cursor on, the cursor moves first; the view scrolls only if the cursor leaves the
	 * near range, and at a grid edge nothing moves. With the cursor off, the view moves directly.
	 */
	private void moveRow(boolean forward)
	{
		if (cursorOn)
		{
			if (forward)
			{
				if (cursorRow < 29)
				{
					cursorRow++;
					if (isNearX(true) && isNearY(false))
						return;
				}
				else
					return;
			}
			else if (cursorRow > 0)
			{
				cursorRow--;
				if (isNearX(false) && isNearY(true))
					return;
			}
			else
				return;
		}
		if (forward)
		{
			// When the view row is at its edge, the view slides along the column instead, unless
			// the cursor is already near or the column is at its own edge.
			if (viewRow < 29)
				viewRow++;
			else if (isNearX(forward) || viewCol <= 0)
				return;
			else
				viewCol--;
		}
		else if (viewRow > 0)
			viewRow--;
		else if (isNearX(forward) || viewCol >= 29)
			return;
		else
			viewCol++;
		// Makes the next paint recompute offsets and the row range.
		dirty = true;
	}

	private void moveCol(boolean forward)
	{
		if (cursorOn)
		{
			if (forward)
			{
				if (cursorCol < 29)
				{
					cursorCol++;
					if (isNearX(false) && isNearY(false))
						return;
				}
				else
					return;
			}
			else if (cursorCol > 0)
			{
				cursorCol--;
				if (isNearX(true) && isNearY(true))
					return;
			}
			else
				return;
		}
		if (forward)
		{
			if (viewCol < 29)
				viewCol++;
			else if (isNearX(forward) || viewRow <= 0)
				return;
			else
				viewRow--;
		}
		else if (viewCol > 0)
			viewCol--;
		else if (isNearX(forward) || viewRow >= 29)
			return;
		else
			viewRow++;
		dirty = true;
	}

	/**
	 * The default tool rebuilds its menu each time it is selected, and the status bar is queued
	 * for one repaint.
	 */
	public final void setScreen(Tool screen)
	{
		// локальные настройки экрана
		if (screen == Board2.defaultScreen)
			screen.fillMenu();
		currentScreen = screen;
		redrawCount = 1;
	}

	public final void setReport(Report report)
	{
		// The report is painted only by the normal view path, so overview is left first.
		if (overviewMode)
			toggleOverview();
		this.report = report;
	}

	/**
	 * Closes any open panel, flips overview and mirrors the mode into Cell.altView.
	 */
	public final void toggleOverview()
	{
		pendingAction = 0;
		if (panelOpen)
			togglePanel(true);
		overviewMode = !overviewMode;
		Cell.altView = overviewMode;
		if (overviewMode)
		{
			if (!cursorOn)
				toggleCursor();
			Graphics g;
			(g = minimapImage.getGraphics()).setColor(0);//чёрный фон
			g.fillRect(0, 0, minimapImage.getWidth(), minimapImage.getHeight());
			// Minimap origin is its horizontal centre, 3 pixels from the top, and all 900 cells
			// draw themselves from there.
			g.translate(minimapImage.getWidth() / 2, 3);
			for (rowCounter = 0; rowCounter < 30; rowCounter++)
				for (colCounter = 0; colCounter < 30; colCounter++)
				{
					grid.cells[rowCounter][colCounter].drawOverview(g);
				}
		}
		else
		{
			// Leaving overview recentres the view on the cursor and points the renderer back at
			// the offscreen buffer.
			viewRow = cursorRow;
			viewCol = cursorCol;
			renderer.graphics = bufferGraphics;
		}
		dirty = true;
	}

	/**
	 * Returns the input handler that should get keys next: the opened panel, or this screen when
	 * closing or in overview.
	 */
	public final InputHandler togglePanel(boolean onLeftSide)
	{
		if (overviewMode)
			return this;
		pendingAction = 0;
		// Closing hides the panel opened last, whatever side is passed in.
		if (!(panelOpen = !panelOpen))
		{
			(leftSide ? leftPanel : rightPanel).hide();
			return this;
		}
		return (leftSide = onLeftSide) ? leftPanel : rightPanel;
	}

	/**
	 * With the cursor on and a non-default tool active, a press only resets the tool; otherwise it
	 * toggles the cursor. Every path ends on the default tool.
	 */
	public final void toggleCursor()
	{
		pendingAction = 0;
		if (cursorOn && currentScreen != Board2.defaultScreen)
		{
			setScreen(Board2.defaultScreen);
			return;
		}
		// Turning the cursor on recentres the view on it.
		if (cursorOn = !cursorOn)
		{
			viewRow = cursorRow;
			viewCol = cursorCol;
			dirty = true;
		}
		setScreen(Board2.defaultScreen);
	}
}

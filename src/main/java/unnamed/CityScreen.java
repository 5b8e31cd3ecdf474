package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityScreen extends GameScreen implements InputHandler
{
	public static int screenWidth;
	public static int gameHeight;
	public static int displayHeight;
	public static int halfWidth;
	public static int halfHeight;
	public static final Font font = Font.getFont(64, 0, 8);
	public byte pendingAction = 0;
	private Board grid;
	// панели
	public Board2 leftPanel;
	public Board2 rightPanel;
	public static byte heightLevel = 0;
	private Renderer renderer;
	private Graphics bufferGraphics;
	private Image minimapImage;
	private Image viewImage;
	public static Image cursorImage;
	private int cellWidth;
	private int cellHeight;
	private int halfCellRangeX;
	private int halfCellRangeY;
	private int offsetX;
	private int offsetY;
	// флаги
	private static boolean regularMode;
	private static boolean overviewMode;
	public static boolean panelOpen;
	public static boolean buildEnabled;
	public static boolean needsRedraw;
	public static byte redrawCount;
	private boolean dirty;
	private boolean leftSide;
	// индексы и координаты
	private int row;
	private int col;
	private int rowCounter;
	private int colCounter;
	private int visibleHeight;
	private int columnTop;
	private int viewRow;
	private int viewCol;
	private int viewRadius;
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
		if (Board2.defaultScreen == null)
		{
			screenWidth = GameScreen.getScreenWidth();
			displayHeight = GameScreen.getScreenHeight();
			gameHeight = displayHeight - 25;
			halfWidth = screenWidth / 2;
			halfHeight = gameHeight / 2;
			Board2.defaultScreen = new InfoPanel(null);
		}
		renderer = new Renderer();
		renderer.setSize(screenWidth, gameHeight);
		minimapImage = Image.createImage(row = 180, row);
		viewImage = Image.createImage(screenWidth, gameHeight);
		bufferGraphics = viewImage.getGraphics();
		renderer.graphics = bufferGraphics;
		cellWidth = screenWidth / 30;
		cellHeight = gameHeight / 14;
		halfCellRangeX = (cellWidth + 1) / 2;
		halfCellRangeY = (cellHeight + 1) / 2;
		cursorRow = cursorCol = 15;
		viewRow = viewCol = 15;
		viewRadius = (cellHeight + cellWidth) / 2 + 1;
		needsRedraw = buildEnabled = dirty = true;
		redrawCount = 1;
		overviewMode = panelOpen = false;
		leftPanel = new Board2((byte)0, true);
		rightPanel = new Board2((byte)1, false);
		this.grid = grid;
	}

	private final boolean isNearX(boolean condition)
	{
		colCounter=condition?(cursorCol-cursorRow)-(viewCol-viewRow):(viewCol-viewRow)-(cursorCol-cursorRow);
		if (colCounter<0)
			colCounter=-colCounter;
		return ++colCounter<2*halfCellRangeX?true:false;
	}

	private final boolean isNearY(boolean condition)
	{
		rowCounter=condition?(viewRow+viewCol)-(cursorRow+cursorCol)+2:(cursorRow+cursorCol)-(viewRow+viewCol)+2;
		return rowCounter<2*halfCellRangeY?true:false;
	}

	public static final byte classifyTile(int key, GameScreen gameScreen)
	{
		regularMode = buildEnabled && !overviewMode && !panelOpen;
		switch (key)
		{
			case -1://'\377'
				return 10;
			case -4:// '\374'
				return 11;
			case -8:// '\370'
				return -8;
			case 35:// '#'
				return 13;
			case 42:// '*'
				return 12;
			case 48:// '0'
				return 14;
			case 49://'1'
				return regularMode ? (byte)15 : (byte)5;
			case 50://'2'
				return regularMode ? (byte)7 : (byte)1;
			case 51://'3'
				return regularMode ? (byte)16 : (byte)7;
			case 52://'4'
				return regularMode ? (byte)5 : (byte)3;
			case 53://'5'
				return (byte)9;
			case 54://'6'
				return regularMode ? (byte)8 : (byte)4;
			case 55://'7'
				return regularMode ? (byte)17 : (byte)6;
			case 56://'8'
				return regularMode ? (byte)6 : (byte)2;
			case 57://'9'
				return regularMode ? (byte)18 : (byte)8;
		}
		int gameAction = GameScreen.keyToAction(key);
		switch (gameAction)
		{
			case 1://UP
				return regularMode ? (byte)7 : (byte)1;
			case 2://LEFT
				return regularMode ? (byte)5 : (byte)3;
			case 5://RIGHT
				return regularMode ? (byte)8 : (byte)4;
			case 6://DOWN
				return regularMode ? (byte)6 : (byte)2;
			case 8://FIRE
				return (byte)'\t';
		}
		return (byte)0;
	}

	public final void clearReport()
	{
		report = null;
	}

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
				setScreen(GameEngine.campaign.level > 2 ? Board2.highwayTool : Board2.roadTool);
				currentScreen.fillMenu();
				break;
			case 15:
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
		pendingAction = classifyTile(key, this);
	}

	public final void keyReleased()
	{
		pendingAction = 0;
	}

	public final synchronized void paint(Graphics g)
	{
		if (dirty)
		{
			selectedCell = grid.cells[viewRow][viewCol];
			offsetX = halfWidth - selectedCell.getScreenX();
			offsetY = halfHeight - selectedCell.getScreenY();
			// вычисляем отрисовку поля
			if ((minRow = viewRow - viewRadius) < 0)
				minRow = 0;
			if ((maxRow = viewRow + viewRadius) >= 30)
				maxRow = 30;
			dirty = false;
		}
		// вывод заголовка и состояние экрана
		if (redrawCount > 0)
		{
			paintHud(g);
			redrawCount--;
		}
		// режим обзора
		if (overviewMode)
		{
			g.setColor(0);
			g.fillRect(0, 25, screenWidth, gameHeight);
			renderer.graphics = g;
			g.translate(offsetX, offsetY);
			renderer.setOffset(-offsetX, -offsetY + 25);
			paintTiles(renderer);
			return;
		}
		// основной вывод
		if (needsRedraw)
		{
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
				visibleHeight = cellHeight - (viewRow - row);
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
				columnTop = viewCol + visibleHeight;// правая часть ряда
				if (columnTop >= 30)
					columnTop = 29;
				col = viewCol;
				while (++col <= columnTop)
					grid.cells[row][col].draw(renderer);
				row++;
			}
			selectedCell.highlighted = false;
			// курсор
			if (buildEnabled)
			{
				imageX = selectedCell.getScreenX();
				imageY = selectedCell.getScreenY();
				renderer.setClipRect(imageX, imageY, 16, 16);
				if (heightLevel != 0)
					imageY -= heightLevel * 16;
				renderer.drawImageTopCenter(cursorImage, imageX, imageY);
			}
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
		g.drawImage(viewImage, 0, 25, 20);
		// справка
		if (GameEngine.helpScreen.isOpen)
			GameEngine.helpScreen.paint(g);
	}

	private final void paintTiles(Renderer renderer)
	{
		selectedCell = grid.cells[cursorRow][cursorCol];
		selectedCell.highlighted = true;
		renderer.drawOverlay(minimapImage, 0, halfHeight + 14);
		renderer.graphics.setColor(16380559);
		renderer.graphics.drawRect(selectedCell.getScreenX() - halfWidth / 4, selectedCell.getScreenY() - halfHeight / 4, screenWidth / 4, gameHeight / 4);
		selectedCell.highlighted = false;
	}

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
			g.setClip(6, 5, 25, 15);
			currentScreen.drawBanner(g, 18, 13);
			g.setClip(0, 0, screenWidth, 25);
			String caption = currentScreen.getCostText();
			if (caption != null)
			{
				// заголовок
				g.setColor(0xFFFFFF);
				g.drawString(caption, 33, 20, 36);
			}
		}
		// дата
		g.setColor(GameEngine.instance.simulating ? 0xFFFFFF : 0xE81212);
		g.drawString(GameEngine.instance.getDateString(), halfWidth + 12, 20, 33);
		// бюджет
		g.setColor(GameEngine.money > 0 ? 0xFFFFFF : 0xE81212);
		g.drawString(GameEngine.money + "$", screenWidth - 5, 20, 40);
	}

	public final void clearAction()
	{
		pendingAction = 0;
	}

	private void moveRow(boolean forward)
	{
		if (buildEnabled)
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
		dirty = true;
	}

	private void moveCol(boolean forward)
	{
		if (buildEnabled)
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
		if (overviewMode)
			toggleOverview();
		this.report = report;
	}

	public final void toggleOverview()
	{
		pendingAction = 0;
		if (panelOpen)
			togglePanel(true);
		overviewMode = !overviewMode;
		Cell.altView = overviewMode;
		if (overviewMode)
		{
			if (!buildEnabled)
				toggleBuild();
			Graphics g;
			(g = minimapImage.getGraphics()).setColor(0);//чёрный фон
			g.fillRect(0, 0, minimapImage.getWidth(), minimapImage.getHeight());
			g.translate(minimapImage.getWidth() / 2, 3);
			for (rowCounter = 0; rowCounter < 30; rowCounter++)
				for (colCounter = 0; colCounter < 30; colCounter++)
				{
					grid.cells[rowCounter][colCounter].drawOverview(g);
				}
		}
		else
		{
			viewRow = cursorRow;
			viewCol = cursorCol;
			renderer.graphics = bufferGraphics;
		}
		dirty = true;
	}

	public final InputHandler togglePanel(boolean onLeftSide)
	{
		if (overviewMode)
			return this;
		pendingAction = 0;
		if (!(panelOpen = !panelOpen))
		{
			(leftSide ? leftPanel : rightPanel).hide();
			return this;
		}
		return (leftSide = onLeftSide) ? leftPanel : rightPanel;
	}

	public final void toggleBuild()
	{
		pendingAction = 0;
		if (buildEnabled && currentScreen != Board2.defaultScreen)
		{
			setScreen(Board2.defaultScreen);
			return;
		}
		if (buildEnabled = !buildEnabled)
		{
			viewRow = cursorRow;
			viewCol = cursorCol;
			dirty = true;
		}
		setScreen(Board2.defaultScreen);
	}
}

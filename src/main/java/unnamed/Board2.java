package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The menu panel: the main menu (kind 2), the tool panel (kind 0) and the game menu (kind 1). While
 * open it takes the key bytes of CityScreen.keyToCommand: 1/7 up, 2/6 down, 4/8/9 choose, 3/5/-8
 * back. Entries that are not available, or whose bit of the tool mask is clear, are grey and are
 * skipped by the cursor.
 */
public final class Board2 implements InputHandler {
    /** The info tool, made by CityScreen; the tool that is current when no other is. */
    public static Tool defaultScreen;
    // Tools of CityScreen's hotkeys: '*' (road, from level 3 highway), '1' (demolish, then
    // power line), '3', '7' and '9' (residential, commercial, industrial zones).
    public static Tool roadTool;
    public static Tool highwayTool;
    public static Tool powerLineTool;
    public static Tool demolishTool;
    public static Tool residentialTool;
    public static Tool commercialTool;
    public static Tool industrialTool;

    // The menu commands are shared by the main menu and the game menu, so that both show the same
    // state (Загрузить enabled once a game is saved, the marks of Звук and the speeds).
    private static final Tool resumeButton = new MenuButton("Продолжить", true);
    private static final Tool tasksButton = new MenuButton("Задания", true);
    private static final Tool saveButton = new MenuButton("Сохранить", true);
    private static final Tool loadButton = new MenuButton("Загрузить", false);
    private static final Tool speedButton = new StateButton("Скорость", new ButtonState(new Tool[]{
            new MenuButton("Нормальная    ", true), new MenuButton("Высшая", true),
            new MenuButton("Самая высокая", true)}, null));
    private static final Tool soundButton = new MenuButton("Звук", true);
    private static final Tool newGameButton = new StateButton("Новая игра", new ButtonState(new Tool[]{
            new BuildTask(0), new BuildTask(1), new BuildTask(2), new BuildTask(3), new BuildTask(4),
            new BuildTask(5), new BuildTask(6)}, null));
    private static final Tool helpButton = new MenuButton("Справка", true);
    private static final Tool aboutButton = new MenuButton("Об игре", true);
    private static final Tool mainMenuButton = new MenuButton("Главное меню", true);
    private static final Tool quitButton = new MenuButton("Конец", true);

    /**
     * ZoneTool types of the tool panel's entries, indexed by their bit of Campaign.getLimit; -1
     * marks the entries that are not zone tools (submenus and the info panels).
     */
    private static final byte[] toolTypes = {15, 13, 11, 17, 18, 16, 14, 21, 19, 20, 8, 10, 12, -1,
            9, 22, -1, 23, 7, 3, 5, 0, -1, -1, -1, -1, 31, 32, 33, 34};

    private final byte kind;
    private final boolean leftSide;
    private final ButtonState root;
    private ButtonState current;
    private int limit = -1;
    private int top;

    public Board2(int kind, boolean leftSide) {
        this.kind = (byte) kind;
        this.leftSide = leftSide;
        if (kind == 0) {
            Tool[] tools = new Tool[30];
            for (int i = 0; i < 30; i++) {
                if (toolTypes[i] >= 0) {
                    tools[i] = new ZoneTool(toolTypes[i]);
                }
            }
            tools[22] = defaultScreen;
            tools[23] = new InfoPanel("Обзор");
            tools[24] = new InfoPanel("Бюджет");
            tools[13] = new StateButton("Услуги", select(tools, new byte[]{2, 12, 3, 4, 8, 9, 5}));
            tools[16] = new StateButton("Энергия", select(tools, new byte[]{7, 6, 0, 1}));
            tools[25] = new StateButton("Карта", select(tools, new byte[]{26, 27, 28, 29}));
            root = select(tools, new byte[]{18, 19, 20, 10, 14, 11, 16, 13, 15, 17, 21, 22, 23, 24, 25});
            roadTool = tools[10];
            highwayTool = tools[14];
            powerLineTool = tools[7];
            demolishTool = tools[21];
            residentialTool = tools[18];
            commercialTool = tools[19];
            industrialTool = tools[20];
        } else if (kind == 1) {
            root = new ButtonState(new Tool[]{resumeButton, tasksButton, saveButton, loadButton,
                    speedButton, soundButton, newGameButton, helpButton, aboutButton, mainMenuButton,
                    quitButton}, null);
        } else {
            root = new ButtonState(new Tool[]{resumeButton, newGameButton, loadButton, soundButton,
                    helpButton, aboutButton, quitButton}, null);
        }
        // The game's panels are built while GameEngine is still being made, so their entries are
        // not asked yet: setLimit places the tool panel's cursor, and the game menu's stays on its
        // first entry, Продолжить or Приостановить, which a running game always offers.
        current = root;
        if (kind == 2) {
            first();
        }
    }

    private static ButtonState select(Tool[] tools, byte[] bits) {
        Tool[] entries = new Tool[bits.length];
        for (int i = 0; i < bits.length; i++) {
            entries[i] = tools[bits[i]];
        }
        return new ButtonState(entries, bits);
    }

    public final void setLimit(int limit) {
        this.limit = limit;
        clear();
    }

    /** Back to the top level, with the cursor on its first usable entry. */
    public final void clear() {
        current = root;
        root.parent = null;
        first();
    }

    /** Closes the open submenus. */
    public final void hide() {
        current = root;
    }

    private boolean isUsable(ButtonState state, int index) {
        return state.entries[index].isAvailable()
                && (state.bits == null || ((limit >> state.bits[index]) & 1) != 0);
    }

    private void first() {
        top = 0;
        current.cursor = 0;
        if (!isUsable(current, 0)) {
            move(1);
        }
    }

    private void move(int step) {
        int count = current.entries.length;
        int index = current.cursor;
        for (int i = 0; i < count; i++) {
            index = (index + step + count) % count;
            if (isUsable(current, index)) {
                current.cursor = index;
                return;
            }
        }
    }

    public final void handleKey(byte key) {
        if (GameEngine.instance != null) {
            GameEngine.instance.screens.clearAction();
        }
        switch (key) {
            case 1:
            case 7:
                move(-1);
                break;
            case 2:
            case 6:
                move(1);
                break;
            case 4:
            case 8:
            case 9:
                choose();
                break;
            case 3:
            case 5:
            case -8:
                if (current.parent != null) {
                    current = current.parent;
                }
                break;
        }
    }

    private void choose() {
        if (!isUsable(current, current.cursor)) {
            return;
        }
        Tool entry = current.entries[current.cursor];
        ButtonState submenu = entry.getState();
        if (submenu != null) {
            submenu.parent = current;
            current = submenu;
            first();
            return;
        }
        if (GameEngine.instance != null && GameEngine.instance.isScreenBusy()) {
            GameEngine.instance.showScreen(entry);
        }
        entry.fillMenu();
    }

    private String nameOf(Tool entry) {
        String name = entry.getName();
        if (name == null) {
            name = "Информация";
        }
        return entry.getState() != null ? name + " >" : name;
    }

    /**
     * Draws the open level as a list; the main menu stands in the middle of the screen, the game's
     * panels at their side of the game area. A list longer than the area scrolls with the cursor.
     */
    public final void paint(Graphics g) {
        // An entry can go off while the cursor is on it (Продолжить once a game is over).
        if (!isUsable(current, current.cursor)) {
            move(1);
        }
        int count = current.entries.length;
        int rowHeight = CityScreen.font.getHeight() + 2;
        int rows = (CityScreen.gameHeight - 8) / rowHeight;
        if (rows > count) {
            rows = count;
        }
        if (current.cursor < top) {
            top = current.cursor;
        } else if (current.cursor >= top + rows) {
            top = current.cursor - rows + 1;
        }
        if (top > count - rows) {
            top = count - rows;
        }
        int width = 0;
        for (int i = 0; i < count; i++) {
            width = Math.max(width, CityScreen.font.stringWidth(nameOf(current.entries[i])));
        }
        width += 16;
        int height = rows * rowHeight + 8;
        int x = kind == 2 ? (CityScreen.screenWidth - width) / 2 : leftSide ? 0 : CityScreen.screenWidth - width;
        int y = (CityScreen.gameHeight - height) / 2;
        g.setFont(CityScreen.font);
        g.setColor(0x313131);
        g.fillRect(x, y, width, height);
        g.setColor(0xACACAC);
        g.drawRect(x, y, width - 1, height - 1);
        for (int row = 0; row < rows; row++) {
            int index = top + row;
            int rowY = y + 4 + row * rowHeight;
            if (index == current.cursor) {
                g.setColor(0xF9F28F);
                g.fillRect(x + 2, rowY, width - 4, rowHeight);
                g.setColor(0);
            } else {
                g.setColor(isUsable(current, index) ? 0xFFFFFF : 0x6C6C6C);
            }
            g.drawString(nameOf(current.entries[index]), x + 8, rowY + 1, Graphics.LEFT | Graphics.TOP);
        }
    }
}

/*
 * Tracks the campaign level and checks the current level's goal against the engine's population,
 * money and year. It also shows the goal and result dialogs. checkGoal sets finished and success,
 * then opens a result dialog through a ScrollMenu with this object as callback. Closing that
 * dialog calls onDialogClosed, which moves to the next level on a win, clears both flags and sends
 * the engine back to the menu. onDialogClosed acts only while finished is set, so closing any
 * other dialog has no effect. Level 6 has no goal and shows no dialogs.
 */
package unnamed;

public final class BuildProgress implements DialogCallback {

    /**
     * Static and shared by all instances. checkGoal turns it into a win and clears it, but only
     * while level is below 6, so at level 6 it stays set.
     */
    public static boolean victoryPending = false;
    /**
     * Highest level reached; onDialogClosed and recordBest only ever raise it.
     */
    public byte bestLevel;
    /**
     * Current campaign level, kept within 0 to 6 when set through setLevel; 6 is the level past
     * the last goal.
     */
    public byte level = 0;
    /**
     * Whenever checkGoal sets success it also sets finished, so onDialogClosed never sees a win
     * that is not finished.
     */
    private boolean success;
    /**
     * True from the moment checkGoal reports a result until onDialogClosed handles it.
     */
    private boolean finished = false;

    // Flag mask for the current level.
    public final int getFlags() {
        // Each case returns a fixed constant; levels 5 and 6 and any out-of-range value get the
        // same mask.
        switch (this.level) {
            case 0 ->
                    {
                        return 268395104;
                    }
            case 1 ->
                    {
                        return 268399228;
                    }
            case 2 ->
                    {
                        return 268399485;
                    }
            case 3 ->
                    {
                        return 268432253;
                    }
            case 4 ->
                    {
                        return 268432383;
                    }
            case 5, 6 ->
                    {
                        return 268435455;
                    }
            default ->
                    {
                        return 268435455;
                    }
        }
    }

    /**
     * Level 6 has no goal, so nothing is checked there. Levels 2 and 4 also end as a loss once the
     * year passes 1965 or 1980. The other levels end only when the goal is met; level 1, for
     * example, needs population >= 1500 and money >= 1200.
     */
    public final void checkGoal() {
        // The whole check is skipped at level 6, including the victoryPending override.
        if (this.level < 6) {
            // Both flags are recomputed on every call, so an earlier result does not linger.
            this.finished = false;
            this.success = false;
            switch (this.level) {
                case 0 -> {
                    this.finished = this.success = GameEngine.population >= 1000;
                }
                case 1 -> {
                    this.finished = this.success = GameEngine.population >= 1500 && GameEngine.money >= 1200;
                }
                case 2 -> {
                    // A win and a timeout both set finished, but success stays false on the
                    // timeout path: year 1966 with population 1800 ends the level as a loss.
                    this.success = GameEngine.population >= 2000 && GameEngine.money >= 1500;
                    if (this.success || GameEngine.year > 1965) {
                        this.finished = true;
                    }
                }
                case 3 -> {
                    this.finished = this.success = GameEngine.population >= 2500 && GameEngine.money >= 1500;
                }
                case 4 -> {
                    // For example, year 1981 with population 3000 but money 1700 gives finished
                    // without success.
                    this.success = GameEngine.population >= 3000 && GameEngine.money >= 1800;
                    if (this.success || GameEngine.year > 1980) {
                        this.finished = true;
                    }
                }
                case 5 -> {
                    this.finished = this.success = GameEngine.population >= 4000 && GameEngine.money >= 2000;
                }
            }

            // victoryPending forces a win on any level below 6 and is cleared here, so it counts once.
            if (this.finished || victoryPending) {
                if (victoryPending) {
                    victoryPending = false;
                    this.success = true;
                    this.finished = true;
                }

                // The menu calls onDialogClosed on this object when it closes, and that is where
                // the level advances.
                ScrollMenu menu = new ScrollMenu(this);

                byte i;
                if (this.success) {
                    // The capacity is the hint lines plus two, for the heading and the blank
                    // spacer row.
                    menu.setCapacity(HintTexts.hintLines.length + 2);
                    menu.addLabel("Ты выиграл!", null, 0);
                    menu.addLabel(" ", null, 0);

                    for (i = 0; i < HintTexts.hintLines.length; ++i) {
                        menu.addLabel(HintTexts.hintLines[i], null, 0);
                    }
                } else {
                    // The loss text is sized the same way: tip lines plus heading and spacer.
                    menu.setCapacity(HintTexts.tipLines.length + 2);
                    menu.addLabel("Проиграл!", null, 0);
                    menu.addLabel(" ", null, 0);

                    for (i = 0; i < HintTexts.tipLines.length; ++i) {
                        menu.addLabel(HintTexts.tipLines[i], null, 0);
                    }
                }

                // Ticking stops while the result dialog is open; closing it returns to the main menu.
                GameEngine.instance.simulating = false;
                menu.layout();
            }

        }
    }

    /**
     * A win moves to the next level. For example, winning level 5 sets level 6 and raises
     * bestLevel to 6 if it was lower.
     */
    public final void onDialogClosed(ScrollMenu source) {
        if (this.finished) {
            if (this.success) {
                this.setLevel(this.level + 1);
                if (this.level > this.bestLevel) {
                    this.bestLevel = this.level;
                }
            }

            // Clearing the flags means a later close of another dialog does not advance the level
            // a second time.
            this.success = false;
            this.finished = false;
            GameEngine.instance.stopGame();
            GameEngine.instance.resetGame();
            GameEngine.instance.exitToMenu();
        }
    }

    /**
     * Each case sets the capacity to exactly the number of labels it adds, for example 8 for level
     * 1, so adding a label to a case means raising its capacity as well. At level 6 nothing is
     * shown.
     */
    public final void showGoal() {
        if (this.level < 6) {
            ScrollMenu menu = new ScrollMenu(this);
            switch (this.level) {
                case 0 -> {
                    menu.setCapacity(2);
                    menu.addLabel("Построй деревушку".concat(" c:"), null, 0);
                    menu.addLabel("1000 ".concat("жителями"), null, 0);
                }
                case 1 -> {
                    menu.setCapacity(8);
                    menu.addLabel("Построй деревню".concat(" c:"), null, 0);
                    menu.addLabel("1500 ".concat("жителями"), null, 0);
                    menu.addLabel("и заработай".concat(" 1200").concat("$"), null, 0);
                    menu.addLabel(" ", null, 0);
                    menu.addLabel("Новые здания:", null, 0);
                    menu.addLabel("Остановка", null, 0);
                    menu.addLabel("Полиция", null, 0);
                    menu.addLabel("Пожарное депо", null, 0);
                }
                case 2 -> {
                    menu.setCapacity(8);
                    menu.addLabel("Построй городок".concat(" c:"), null, 0);
                    menu.addLabel("2000 ".concat("жителями"), null, 0);
                    menu.addLabel("и заработай".concat(" 1500").concat("$"), null, 0);
                    menu.addLabel("за 15 годов", null, 0);
                    menu.addLabel(" ", null, 0);
                    menu.addLabel("Новые здания:", null, 0);
                    menu.addLabel("Тепловая элек.", null, 0);
                    menu.addLabel("Школа", null, 0);
                }
                case 3 -> {
                    menu.setCapacity(6);
                    menu.addLabel("Построй город".concat(" c:"), null, 0);
                    menu.addLabel("2500 ".concat("жителями"), null, 0);
                    menu.addLabel("и заработай".concat(" 1500").concat("$"), null, 0);
                    menu.addLabel(" ", null, 0);
                    menu.addLabel("Новые здания:", null, 0);
                    menu.addLabel("Озеро", null, 0);
                }
                case 4 -> {
                    menu.setCapacity(8);
                    menu.addLabel("Построй мегаполис".concat(" c:"), null, 0);
                    menu.addLabel("3000 ".concat("жителями"), null, 0);
                    menu.addLabel("и заработай".concat(" 1800").concat("$"), null, 0);
                    menu.addLabel("за 30 годов", null, 0);
                    menu.addLabel(" ", null, 0);
                    menu.addLabel("Новые здания:", null, 0);
                    menu.addLabel("Атомная элек.", null, 0);
                    menu.addLabel("Больниця", null, 0);
                }
                case 5 -> {
                    menu.setCapacity(7);
                    menu.addLabel("Построй столицу".concat(" c:"), null, 0);
                    menu.addLabel("4000 ".concat("жителями"), null, 0);
                    menu.addLabel("и заработай".concat(" 2000").concat("$"), null, 0);
                    menu.addLabel(" ", null, 0);
                    menu.addLabel("Новые здания:", null, 0);
                    menu.addLabel("Железная дор.", null, 0);
                    menu.addLabel("Вокзал", null, 0);
                }
            }
            menu.layout();
            // Asks the VM to reclaim memory after the menu is laid out; this is only a hint.
            System.gc();
        }
    }

    /**
     * Values outside 0 to 6 are ignored without error and leave level unchanged; the range check
     * also keeps the byte cast lossless.
     */
    public final void setLevel(int newLevel) {
        if (newLevel >= 0 && newLevel < 7) {
            this.level = (byte) newLevel;
        }
    }

    /**
     * Only ever raises bestLevel; a lower or equal value leaves it as it is.
     */
    public final void recordBest(int newBest) {
        if (newBest > this.bestLevel) {
            this.bestLevel = (byte) newBest;
        }
    }
}

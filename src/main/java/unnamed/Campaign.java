/*
 * Tracks the campaign stage and decides when it ends. Each simulated month, checkVictory compares
 * GameEngine's static population, money and year with the current stage's goal. When the stage
 * ends, it fills a shared Report dialog with the win or loss text and pauses the simulation.
 * Closing that dialog calls onClose, which advances the stage after a win, then stops, resets and
 * leaves the game. The reset calls loadLevel, which lays out the new stage's map from the
 * /levels.dat resource. victoryPending is a static flag that forces the next check to count as a
 * win.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Campaign implements DialogListener {
    /**
     * Current campaign stage. checkVictory, loadLevel and showObjectives act only while it is
     * below 6, and getLimit treats 5 and above alike.
     */
    public byte level = 0;
    /**
     * Highest stage reached so far. updateMaxLevel and a win in onClose only ever raise it.
     */
    public byte maxLevel;

    /**
     * Set when a stage has ended, whether won or lost. onClose uses it to tell a result dialog
     * from the objectives dialog, since both use messageBox.
     */
    private boolean levelComplete = false;
    private boolean won;
    /**
     * When set, the next checkVictory counts the stage as won whatever the numbers are, and clears
     * the flag.
     */
    public static boolean victoryPending = false;
    /**
     * Single dialog used both for objectives and for results, with this object as its close
     * listener.
     */
    private Report messageBox = new Report(this);

    /**
     * Byte values that end the parts of each stage record in /levels.dat. sectionEnd closes the
     * list of cell stages and endMarker closes the whole record.
     */
    public static byte sectionEnd = 126;
    public static byte endMarker = 127;

    /**
     * Runs once per simulated month. Stages 2 and 4 also end as a loss once year passes 70 or 100.
     * The other stages end only on a win. Example: at stage 2 with population 3200, money 1400 and
     * year 71, won is false but levelComplete is true, so the loss dialog is shown.
     */
    public void checkVictory() {
        if (level < 6) {
            won = false;
            levelComplete = false;
            switch (level) {
                case 0:
                    won = GameEngine.population >= 1500;
                    levelComplete = won;
                    break;
                case 1:
                    won = GameEngine.population >= 2500 && GameEngine.money >= 1200;
                    levelComplete = won;
                    break;
                case 2:
                    won = GameEngine.population >= 3000 && GameEngine.money >= 1500;
                    if (won || GameEngine.year > 70) {
                        levelComplete = true;
                    }
                    break;
                case 3:
                    won = GameEngine.population >= 4000 && GameEngine.money >= 1500;
                    levelComplete = won;
                    break;
                case 4:
                    won = GameEngine.population >= 5000 && GameEngine.money >= 1800;
                    if (won || GameEngine.year > 100) {
                        levelComplete = true;
                    }
                    break;
                case 5:
                    won = GameEngine.population >= 10000 && GameEngine.money >= 2000;
                    levelComplete = won;
                    break;
            }
            if (levelComplete || victoryPending) {
                if (victoryPending) {
                    victoryPending = false;
                    won = true;
                    levelComplete = true;
                }
                if (won) {
                    // The line count is the title, one blank line and one line per hint, which
                    // matches the addLine calls that follow.
                    messageBox.setLineCount(CampaignHints.continueHints.length + 2);
                    messageBox.addLine("Ты выиграл!", null, 0);
                    messageBox.addLine(" ", null, 0);
                    for (byte i = 0; i < CampaignHints.continueHints.length; i++) {
                        messageBox.addLine(CampaignHints.continueHints[i], null, 0);
                    }
                } else {
                    messageBox.setLineCount(CampaignHints.retryHints.length + 2);
                    messageBox.addLine("Проиграл!", null, 0);
                    messageBox.addLine(" ", null, 0);
                    for (byte i = 0; i < CampaignHints.retryHints.length; i++) {
                        messageBox.addLine(CampaignHints.retryHints[i], null, 0);
                    }
                }
                if (won) {
                    // The image number is randomInt(3) + 1, so a draw of 2 loads
                    // scr_victory_3.png.
                    String path = new StringBuffer().append("/icons/scr_victory_").append(GameEngine.randomInt(3) + 1).append(".png").toString();
                    messageBox.setStyle(path, 16777215, 0);
                } else {
                    messageBox.setStyle("/icons/scr_lose.png", 0, 15208978);
                }
                // Pauses the simulation while the result is shown. Closing the dialog then ends
                // the game through onClose.
                GameEngine.instance.simulating = false;
                CityScreen.needsRedraw = true;
                messageBox.show();
            }
        }
    }

    /**
     * Each stage record is a list of byte triples (first cell index, second cell index, stage
     * value) ended by sectionEnd. After that comes a list of index pairs ended by endMarker, and
     * each pair gets a new type-22 building. The board should already be reset, as
     * GameEngine.resetGame does before calling this.
     */
    public void loadLevel(Board gameBoard) {
        if (level < 6) {
            try {
                DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream("/levels.dat"));
                // Stage n starts after n endMarker bytes. For stage 2 the scan reads up to and
                // past the second 127.
                if (level > 0) {
                    // Skip the records of earlier levels
                    for (byte i = level; i > 0; i--) {
                        while (inputStream.readByte() != endMarker) ;
                    }
                }
                byte type;
                while ((type = inputStream.readByte()) != sectionEnd) {
                    gameBoard.cells[type][inputStream.readByte()].stage = inputStream.readByte();
                }
                while ((type = inputStream.readByte()) != endMarker) {
                    gameBoard.cells[type][inputStream.readByte()].setBuilding(Building2.createBuilding((byte) 22));
                }
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns a per-stage value that GameEngine passes to the left panel's setLimit after a reset
     * or a load. Stage 5 and anything higher share the default branch.
     */
    public int getLimit() {
        int limit;
        switch (level) {
            case 0:
                limit = 1073579200;
                break;
            case 1:
                limit = 1073587420;
                break;
            case 2:
                limit = 1073587965;
                break;
            case 3:
                limit = 1073735421;
                break;
            case 4:
                limit = 1073735679;
                break;
            default:
                limit = 1073741823;
                break;
        }
        return limit;
    }

    /**
     * Puts the stage goal and the newly available buildings into the shared dialog. Each
     * setLineCount equals the number of addLine calls in its case, for example 8 for stage 1.
     * Closing this dialog does nothing in onClose, because levelComplete is false.
     */
    public void showObjectives() {
        if (level < 6) {
            messageBox.setStyle(null, 3223857, 16777215);
            switch (level) {
                case 0:
                    messageBox.setLineCount(2);
                    messageBox.addLine("Построй деревушку c:", null, 0);
                    messageBox.addLine("1500 жителями", null, 0);
                    break;
                case 1:
                    messageBox.setLineCount(8);
                    messageBox.addLine("Построй деревню c:", null, 0);
                    messageBox.addLine("2500 жителями", null, 0);
                    messageBox.addLine("и заработай 1200$", null, 0);
                    messageBox.addLine(" ", null, 0);
                    messageBox.addLine("Новые здания:", null, 0);
                    messageBox.addLine("Остановка", null, 0);
                    messageBox.addLine("Полиция", null, 0);
                    messageBox.addLine("Пожарное депо", null, 0);
                    break;
                case 2:
                    messageBox.setLineCount(9);
                    messageBox.addLine("Построй городок c:", null, 0);
                    messageBox.addLine("3000 жителями", null, 0);
                    messageBox.addLine("и заработай 1500$", null, 0);
                    messageBox.addLine("за 20 годов", null, 0);
                    messageBox.addLine(" ", null, 0);
                    messageBox.addLine("Новые здания:", null, 0);
                    messageBox.addLine("Тепловая элек.", null, 0);
                    messageBox.addLine("Мусоросж. cт.", null, 0);
                    messageBox.addLine("Школа", null, 0);
                    break;
                case 3:
                    messageBox.setLineCount(7);
                    messageBox.addLine("Построй город c:", null, 0);
                    messageBox.addLine("4000 жителями", null, 0);
                    messageBox.addLine("и заработай 1500$", null, 0);
                    messageBox.addLine(" ", null, 0);
                    messageBox.addLine("Новые здания:", null, 0);
                    messageBox.addLine("Озеро", null, 0);
                    messageBox.addLine("Автомагистраль", null, 0);
                    break;
                case 4:
                    messageBox.setLineCount(8);
                    messageBox.addLine("Построй мегаполис c:", null, 0);
                    messageBox.addLine("5000 жителями", null, 0);
                    messageBox.addLine("и заработай 1800$", null, 0);
                    messageBox.addLine("за 50 годов", null, 0);
                    messageBox.addLine(" ", null, 0);
                    messageBox.addLine("Новые здания:", null, 0);
                    messageBox.addLine("Атомная элек.", null, 0);
                    messageBox.addLine("Больница", null, 0);
                    break;
                case 5:
                    messageBox.setLineCount(7);
                    messageBox.addLine("Построй столицу".concat(" c:"), null, 0);
                    messageBox.addLine("10000 жителями", null, 0);
                    messageBox.addLine("и заработай 2000$", null, 0);
                    messageBox.addLine(" ", null, 0);
                    messageBox.addLine("Новые здания:", null, 0);
                    messageBox.addLine("Железная дор.", null, 0);
                    messageBox.addLine("Вокзал", null, 0);
                    break;
            }
            messageBox.show();
            System.gc();
        }
    }

    /**
     * Only raises maxLevel. A lower or equal value leaves it unchanged.
     */
    public void updateMaxLevel(int level) {
        if (level > maxLevel) {
            maxLevel = (byte) level;
        }
    }

    /**
     * Accepts 0 to 6 and ignores anything else, so a bad saved byte leaves the stage as it was.
     * Stage 6 is reached by winning stage 5, and from then on checks and map loading are off.
     */
    public void setLevel(int level) {
        if (level >= 0 && level < 7) {
            this.level = (byte) level;
        }
    }

    /**
     * The stage advances before resetGame because resetGame calls loadLevel, which must load the
     * next stage's map. After a loss the same stage is reloaded. stopGame comes first so the run
     * loop ends. Example: winning stage 3 sets level and maxLevel to 4.
     */
    public void onClose(Report dialog) {
        if (levelComplete) {
            if (won) {
                setLevel(level + 1);
                if (level > maxLevel) {
                    maxLevel = level;
                }
            }
            won = false;
            levelComplete = false;
            GameEngine.instance.stopGame();
            GameEngine.instance.resetGame();
            GameEngine.instance.exitToMenu();
        }
    }
}

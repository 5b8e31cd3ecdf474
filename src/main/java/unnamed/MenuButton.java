/*
 * Menu entries whose action and visibility are chosen by comparing the label against fixed string
 * constants. fillMenu runs the action for the label: quit, pause or resume the simulation, load or
 * save a game, toggle music, open a help page, or set a speed preset. isAvailable decides whether
 * the entry shows, and can swap the label between "Продолжить" and "Приостановить" to follow the
 * engine's simulating flag. getName marks the active sound or speed option. The constructor stores
 * the load and tasks buttons in static fields so other actions can enable them.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

// menu buttons
public final class MenuButton extends Tool {

    /**
     * Holds the last button built with the label "Загрузить"; saving a game enables it.
     */
    public static MenuButton loadButton;
    /**
     * Holds the last button built with the label "Задания"; loading enables it only while the
     * campaign level is below 6.
     */
    public static MenuButton tasksButton;

    public MenuButton(String label, boolean enabled) {
        super(label);
        this.enabled = enabled;
        // Labels are compared with ==, so only a label passed as the identical string constant is
        // recognized.
        if (label == "Загрузить") {
            loadButton = this;
        }
        if (label == "Задания") {
            tasksButton = this;
        }
    }

    public final void fillMenu() {
        if (label == "Конец") {
            SimTownMidlet.instance.saveAndQuit();
            return;
        }
        if (label == "Приостановить") {
            GameEngine.instance.simulating = false;
            GameEngine.instance.screens.setScreen(Board2.defaultScreen);
            CityScreen.redrawCount = 1;
            return;
        }
        if (label == "Продолжить") {
            if (GameEngine.instance == null) {
                return;
            }
            CityScreen.panelOpen = false;

            // A busy screen means the simulation only resumes; otherwise the game is started and
            // the MIDlet is told it has started.
            if (GameEngine.instance.isScreenBusy()) {
                GameEngine.instance.simulating = true;
            } else {
                GameEngine.instance.startGame();
                SimTownMidlet.instance.onGameStarted();
            }

            GameEngine.instance.screens.setScreen(Board2.defaultScreen);
            MusicController.instance.changeTrack((byte) 1);
            CityScreen.redrawCount = 5;
            return;
        }
        if (label == "Главное меню") {
            GameEngine.instance.exitToMenu();
            return;
        }
        if (label == "Задания") {
            GameEngine.campaign.showObjectives();
        } else if (label == "Загрузить") {
            // Any running engine is stopped first; a new engine is then reset, filled from the
            // save and started with begin().
            if (GameEngine.instance != null) {
                GameEngine.instance.stopGame();
            }

            new GameEngine();

            GameEngine.instance.resetGame();
            GameEngine.instance.loadGame();

            MenuButton.tasksButton.enabled = (GameEngine.campaign.level < 6);

            GameEngine.instance.begin();
            SimTownMidlet.instance.onGameStarted();
            MusicController.instance.changeTrack((byte) 1);
            return;
        } else if (label == "Сохранить") {
            GameEngine.instance.saveGame();
            // a saved game can now be loaded
            loadButton.enabled = true;
        } else if (label == "Звук") {
            // Repainting right after the toggle updates the x mark on this entry; music track 3
            // starts only when music was switched on.
            MusicController.setMusicEnabled(!MusicController.musicOn);
            GameScreen.refreshCanvas();
            if (MusicController.musicOn) {
                MusicController.instance.changeTrack((byte) 3);
            }
            return;
        } else if (label == "Справка") {
            GameEngine.helpScreen.show(null, 7);
            return;
        } else if (label == "Об игре") {
            GameEngine.helpScreen.show(null, 8);
            return;
        } else {
            // Each speed preset pairs a frame period with a tick period, e.g. "Высшая" sets
            // framePeriod 40 and tickPeriod 70; any other label returns without changing the
            // screen.
            byte tick;
            if (label == "Нормальная    ") {
                GameEngine.framePeriod = 70;
                tick = 120;
            } else if (label == "Высшая") {
                GameEngine.framePeriod = 40;
                tick = 70;
            } else if (label == "Самая высокая") {
                GameEngine.framePeriod = 30;
                tick = 40;
            } else {
                return;
            }
            GameEngine.tickPeriod = tick;
        }

        // Reached only by "Задания", "Сохранить" and the speed presets, which all go back to the
        // default board screen.
        GameEngine.instance.screens.setScreen(Board2.defaultScreen);
    }

    // active options get an "x" mark after the label
    public final String getName() {
        // The plain label is returned unless this is "Звук" with music on, or a speed preset whose
        // frame period is the current one; e.g. "Высшая" with framePeriod 40 becomes "Высшая  x".
        if ((((! (label == "Звук")) || (! MusicController.musicOn)) && ((! (label == "Нормальная    ")) || (GameEngine.framePeriod != 70))) && (((! (label == "Высшая")) || (GameEngine.framePeriod != 40)) && ((! (label == "Самая высокая")) || (GameEngine.framePeriod != 30)))) {
            return label;
        }
        return new StringBuffer().append(label).append("  ").append('x').toString();
    }

    public final boolean isAvailable() {
        // If the screen is busy and simulating, the label flips to "Приостановить" and the entry
        // shows; if busy but paused, it falls through to enabled; if not busy, it shows only while
        // the engine exists, runs and is not simulating.
        if (label == "Продолжить") {
            if ((GameEngine.instance != null) && GameEngine.instance.isScreenBusy()) {
                if (GameEngine.instance.simulating) {
                    label = "Приостановить";
                    return true;
                }
            } else if ((GameEngine.instance == null) || (! GameEngine.instance.running) || GameEngine.instance.simulating) {
                return false;
            } else {
                return true;
            }
        } else if (label == "Приостановить") {
            // Once simulation stops, the pause entry reverts to "Продолжить", so one button serves
            // both actions.
            if ((GameEngine.instance != null) && (! GameEngine.instance.simulating)) {
                label = "Продолжить";
                return true;
            }
        }
        return enabled;
    }
}

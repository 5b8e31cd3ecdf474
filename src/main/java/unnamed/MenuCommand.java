/*
 * Menu entries that choose their action by comparing their label with fixed string literals by
 * reference, so a label matches only when it is the very literal the constructor received.
 * isAvailable switches one entry between "Продолжить" and "Приостановить" to follow
 * GameEngine.instance.simulating. fillMenu runs the action for the current label, and getName adds
 * a marker to the active sound or speed entry. The constructor stores the "Загрузить" and
 * "Задания" entries in static fields so saving and loading can change their enabled flags.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

public final class MenuCommand extends Tool {
  public static MenuCommand loadItem = null;
  public static MenuCommand missionsItem = null;

  /**
   * For "Продолжить" with a busy screen, this returns true only after relabelling to
   * "Приостановить" while simulating, and otherwise falls back to enabled. With no busy screen, it
   * is available only for a running engine that is not simulating. A "Приостановить" entry turns
   * back into "Продолжить" once simulation stops.
   */
  public final boolean isAvailable() {
    if (this.label == "Продолжить") {
      if ((GameEngine.instance != null) && (GameEngine.instance.isScreenBusy())) {
        if (GameEngine.instance.simulating) {
          this.label = "Приостановить";
          return true;
        }
      }
      else {
        return (GameEngine.instance != null) && (GameEngine.instance.running) && (!GameEngine.instance.simulating);
      }
    }
    else if ((this.label == "Приостановить") && (GameEngine.instance != null) && (!GameEngine.instance.simulating)) {
      this.label = "Продолжить";
      return true;
    }
    return this.enabled;
  }

  public final void fillMenu() {
    if (this.label == "Конец") {
      SimTownMidlet.instance.saveAndQuit();
      return;
    }
    else if (this.label == "Приостановить") {
      GameEngine.instance.simulating = false;
      GameEngine.instance.screens.setScreen(Board2.defaultScreen);
      CityScreen.needsRedraw = true;
      return;
    }
    else if (this.label == "Продолжить") {
      if (GameEngine.instance == null) {
        return;
      }
      CityScreen.panelOpen = false;
      // A busy screen means a game is already set up, so only simulation resumes; otherwise the
      // canvas is refreshed and the game is started before the default screen is shown.
      if (GameEngine.instance.isScreenBusy())
        GameEngine.instance.simulating = true;
      else
      {
        GameScreen.refreshCanvas();
        GameEngine.instance.startGame();
        SimTownMidlet.instance.onGameStarted();
      }

      GameEngine.instance.screens.setScreen(Board2.defaultScreen);
      CityScreen.needsRedraw = true;
      return;
    }
    else if (this.label == "Главное меню") {
      GameEngine.instance.exitToMenu();
      return;
    }
    else if (this.label == "Задания") {
      GameEngine.campaign.showObjectives();
    } else { if (this.label == "Загрузить") {
        // Any current game is stopped first; a new GameEngine is then built, reset, loaded and
        // begun in that order.
        if (GameEngine.instance != null) {
          GameEngine.instance.stopGame();
        }
        SimTownMidlet.instance.onGameStarted();
        new GameEngine();
        // Sound is muted across resetGame and loadGame and restored after begin.
        boolean wasMusicOn = MusicController.musicOn;
        MusicController.setMusicEnabled(false);
        GameEngine.instance.resetGame();
        System.gc();
        GameEngine.instance.loadGame();
        // Missions stay selectable only while the loaded campaign level is below 6: level 5
        // enables the entry, level 6 disables it.
        missionsItem.enabled = (GameEngine.campaign.level < 6);

        GameEngine.instance.begin();
        MusicController.setMusicEnabled(wasMusicOn);
        return;
      } else if (this.label == "Сохранить") {
        GameEngine.instance.saveGame();
        // A save now exists, so the load entry is enabled.
        loadItem.enabled = true;
      } else if (this.label == "Звук") {
        MusicController.setMusicEnabled(!MusicController.musicOn);
        GameScreen.refreshCanvas(); return;
      }
      else if (this.label == "Справка") {
        GameEngine.helpScreen.show(null, 7);
        return;
      }
      else if (this.label == "Об игре") {
        GameEngine.helpScreen.show(null, 8);
        return;
      }
      else if (this.label == "Нормальная    ") {
        // getName marks the active speed by framePeriod alone, so the three presets must keep
        // distinct framePeriod values.
        GameEngine.framePeriod = 70;
        GameEngine.tickPeriod = 120;
      }
      else if (this.label == "Высшая") {
        GameEngine.framePeriod = 40;
        GameEngine.tickPeriod = 70;
      }
      else if (this.label == "Самая высокая") {
        GameEngine.framePeriod = 30;
        GameEngine.tickPeriod = 40;
      }
      else
      {
        // Unknown labels return here. Only the missions, save and speed entries fall through to
        // make the info tool current again.
        return;
      }
    }
    GameEngine.instance.screens.setScreen(Board2.defaultScreen);
  }

  /**
   * Adds two spaces and an x to the sound entry while music is on, and to the speed entry whose
   * framePeriod is current; "Высшая" with framePeriod 40 gives "Высшая  x". Every other label is
   * returned unchanged.
   */
  public final String getName()
  {
    if (((this.label == "Звук") && (MusicController.musicOn)) || ((this.label == "Нормальная    ") && (GameEngine.framePeriod == 70)) || ((this.label == "Высшая") && (GameEngine.framePeriod == 40)) || ((this.label == "Самая высокая") && (GameEngine.framePeriod == 30)))
    {
      return new StringBuffer(this.label).append("  ").append('x').toString();
    }
    return this.label;
  }

  /**
   * Records the "Загрузить" and "Задания" entries for fillMenu; a later entry with the same name
   * replaces the earlier one.
   */
  public MenuCommand(String name, boolean isEnabled)
  {
    super(name);
    this.enabled = isEnabled;

    if (name == "Загрузить") {
      loadItem = this;
    }
    if (name == "Задания")
    {
      missionsItem = this;
    }
  }
}

package unnamed;

import cz.dj.simtown.SimTownMidlet;

import javax.microedition.lcdui.Canvas;

/**
 * Entries are dispatched by comparing the label's identity with string literals, so a label must
 * be that same literal. An equal string built at runtime matches no branch.
 */
public final class MenuCommand extends Tool {
  public static MenuCommand loadItem = null;
  public static MenuCommand missionsItem = null;

  /**
   * This also switches the label between resume and pause to match whether the game is ticking, so
   * one entry serves both actions.
   */
  public final boolean isEnabled() {
    if (this.label == "Продолжить") {
      if ((CityGame.instance != null) && (CityGame.instance.isCanvasCurrent())) {
        if (CityGame.instance.ticking) {
          this.label = "Приостановить";
          return true;
        }
      }
      else {
        // Away from the game canvas, resume is offered only for a game that is running but not
        // ticking.
        return (CityGame.instance != null) && (CityGame.instance.running) && (!CityGame.instance.ticking);
      }
    }
    else if ((this.label == "Приостановить") && (CityGame.instance != null) && (!CityGame.instance.ticking)) {
      this.label = "Продолжить";
      return true;
    }
    return this.enabled;
  }

  public final void onSelect() {
    if (this.label == "Конец") {
      SimTownMidlet.instance.saveAndQuit();
      return;
    }
    else if (this.label == "Приостановить") {
      CityGame.instance.ticking = false;
      CityGame.instance.canvas.setMenu(GameWorld.mainMenu);
      GameScreen.needsFullRepaint = true;
      return;
    }
    else if (this.label == "Продолжить") {
      if (CityGame.instance == null) {
        return;
      }
      GameScreen.menuOpen = false;
      // On the game canvas, resuming only restarts ticking. Otherwise the canvas is repainted and
      // shown before the game resumes.
      if (CityGame.instance.isCanvasCurrent())
        CityGame.instance.ticking = true;
      else
      {
        ((Canvas)CityGame.instance.canvas).repaint();
        CityGame.instance.show();
        SimTownMidlet.instance.resumeGame();
      }

      CityGame.instance.canvas.setMenu(GameWorld.mainMenu);
      GameScreen.needsFullRepaint = true;
      return;
    }
    else if (this.label == "Главное меню") {
      CityGame.instance.exitGame();
      return;
    }
    else if (this.label == "Задания") {
      CityGame.stats.showLevelInfo();
    } else { if (this.label == "Загрузить") {
        // The old game is stopped and released before a fresh one is built.
        if (CityGame.instance != null) {
          CityGame.instance.stop();
          CityGame.instance.release();
        }
        SimTownMidlet.instance.resumeGame();
        new CityGame(SimTownMidlet.instance);
        // Sound is muted across newGame and loadGame and restored after start2. The lines below
        // use CityGame.instance, not the discarded new object.
        boolean bool = CityGame.soundEnabled;
        CityGame.setSoundEnabled(false);
        CityGame.instance.newGame();
        System.gc();
        CityGame.instance.loadGame();
        // This needs a "Задания" entry to have been constructed, or missionsItem is null.
        missionsItem.enabled = (CityGame.stats.level < 6);

        CityGame.instance.start2();
        CityGame.setSoundEnabled(bool);
        return;
      } else if (this.label == "Сохранить") {
        CityGame.instance.saveGame();
        loadItem.enabled = true;
      } else if (this.label == "Звук") {
        CityGame.setSoundEnabled(!CityGame.soundEnabled);
        ((Canvas)SimTownMidlet.instance.canvas).repaint(); return;
      }
      else if (this.label == "Справка") {
        CityGame.input.open(null, 7);
        return;
      }
      else if (this.label == "Об игре") {
        CityGame.input.open(null, 8);
        return;
      }
      else if (this.label == "Нормальная    ") {
        // getName marks the active speed by frameDelay alone, so the three presets must keep
        // distinct frameDelay values.
        CityGame.frameDelay = 70;
        CityGame.turnTicks = 120;
      }
      else if (this.label == "Высшая") {
        CityGame.frameDelay = 40;
        CityGame.turnTicks = 70;
      }
      else if (this.label == "Самая высокая") {
        CityGame.frameDelay = 30;
        CityGame.turnTicks = 40;
      }
      else
      {
        // Unknown labels return here. Only the missions, save and speed entries fall through to
        // restore the main menu.
        return;
      }
    }
    CityGame.instance.canvas.setMenu(GameWorld.mainMenu);
  }

  public final String getName()
  {
    if (((this.label == "Звук") && (CityGame.soundEnabled)) || ((this.label == "Нормальная    ") && (CityGame.frameDelay == 70)) || ((this.label == "Высшая") && (CityGame.frameDelay == 40)) || ((this.label == "Самая высокая") && (CityGame.frameDelay == 30)))
    {
      // Appends "  x" as a check mark, e.g. "Звук  x" while sound is on.
      return new StringBuffer(this.label).append("  ").append('x').toString();
    }
    return this.label;
  }

  public MenuCommand(String name, boolean isEnabled)
  {
    super(name);
    this.enabled = isEnabled;

    // The most recently built load and missions entries become the static handles that the load
    // and save actions toggle.
    if (name == "Загрузить") {
      loadItem = this;
    }
    if (name == "Задания")
    {
      missionsItem = this;
    }
  }
}

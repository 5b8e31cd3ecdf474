/*
 * Builds the info dialogs of a tool: a report on one cell for the unlabelled instance, and a city
 * overview or an editable budget for labelled ones. fillCellInfo and fillMenu each create a
 * ScrollMenu with this object as its callback, size it, add rows and call layout. When the dialog
 * closes, onDialogClosed copies the budget values back into the engine tax rate and the static
 * Building2 efficiencies, then returns to the default screen. starsFor turns ratings into star
 * strings for the rows, and drawBanner places the cursor image beside a point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The unlabelled instance shows cell details on fillCellInfo; labelled instances show the overview or
 * budget dialog on fillMenu.
 */
public final class InfoMenu extends Tool
  implements DialogCallback
{
  public InfoMenu(String label)
  {
    super(label);
  }

  public final void fillCellInfo(Cell cell)
  {
    // Labelled instances ignore fillCellInfo.
    if (this.label != null);
    else {
      ScrollMenu info;
      (info = new ScrollMenu(this)).setCapacity(cell.building != null ? cell.building.category == 4 ? cell.building.type == 7 ? 15 : 12 : cell.building.type < 22 ? 9 : 6 : 5);

      if ((cell.building != null) && (cell.building.category == 4)) {
        boolean hasTransport = cell.building.hasTransport;
        info.addLabel(new StringBuffer().append("Покрытие").append(": ").toString(), null, 0);
        // Both ratings read zero stars when the building has no transport.
        info.addLabel(new StringBuffer().append("Остановка").append(": ").toString(), starsFor(hasTransport ? cell.stopCoverage : 0, 0), 0);
        info.addLabel(new StringBuffer().append("Вокзал").append(": ").toString(), starsFor(hasTransport ? cell.stationCoverage : 0, 0), 0);

        if (cell.building.type == 7/*mission*/) {
          info.addLabel(new StringBuffer().append("Школа").append(": ").toString(), starsFor(cell.schoolCoverage, 0), 0);
          info.addLabel(new StringBuffer().append("Больниця").append(": ").toString(), starsFor(cell.hospitalCoverage, 0), 0);
          // A maximum of 0 makes starsFor give one star per 20 points, so a fill of 65 shows three
          // stars.
          info.addLabel(new StringBuffer().append("Доступ.услуг").append(":").toString(), starsFor(((Building)cell.building).fillPercent(), 0), 0);
        }

        info.addLabel(" ", null, -1);
      }

      info.addLabel(new StringBuffer().append("Стройка").append(": ").append(cell.getBuildingName()).toString(), null, 0);

      info.addLabel(new StringBuffer().append("Использов.").append(": ").append(cell.getBuildingDetails()).toString(), null, 0);

      if ((cell.building != null) && (cell.building.type < 22)) {
        info.addLabel(new StringBuffer().append("Житель").append(": ").append(cell.getBuildingValue()).toString(), null, 0);
      }

      if ((cell.building != null) && (cell.building.type < 22)) {
        info.addLabel(new StringBuffer().append("Транспорт").append(":").append(cell.building.hasTransport ? "Да" : "Нет").toString(), null, 0);
        info.addLabel(new StringBuffer().append("Электричетво").append(": ").append(cell.building.supplied ? "Да" : "Нет").toString(), null, 0);
      }

      // Pollution is rated against the zone's pollution limit, crime and fire against 10.
      info.addLabel(new StringBuffer().append("Загрязнение").append(": ").toString(), starsFor(cell.pollution, cell.getPollutionLimit()), 5);
      info.addLabel(new StringBuffer().append("Преступность").append(": ").toString(), starsFor(cell.getCrimeRating(), 10), 5);

      info.addLabel(new StringBuffer().append("Риск пожара").append(": ").toString(), starsFor(cell.getFireRating(), 10), 5);

      // This row is skipped for category 4, so the capacities chosen for category 4 leave no room
      // for it.
      if ((cell.building != null) && (cell.building.category != 4))
        info.addLabel(new StringBuffer().append("Расходы: ").append(cell.building.computeUpkeep()).toString(), null, 0);

      info.layout();
      // Requests a collection right after layout, once the temporary StringBuffers are no longer
      // needed.
      System.gc();
    }
  }

  public final void onDialogClosed(ScrollMenu menu) {
    // Only the budget dialog writes values back; the overview is read-only and just closes.
    if (this.label == "Бюджет"){
      // Indices 1-5 follow the order of addValue calls in fillMenu; entry 0 is the title.
      GameEngine.instance.setTaxRate((byte)menu.getValue(1));
      Building2.stopEfficiency = (byte)menu.getValue(2);
      Building2.policeEfficiency = (byte)menu.getValue(3);
      Building2.fireEfficiency = (byte)menu.getValue(4);
      Building2.serviceEfficiency = (byte)menu.getValue(5);
    }
    // Runs for every label, so closing any of these dialogs goes back to the default screen.
    GameEngine.instance.screens.setScreen(Board2.defaultScreen);
  }

  public final void fillMenu() {
    // Resets the image band shifted by cursorFrame in CityScreen.
    CityScreen.cursorFrame = 0;
    ScrollMenu info;
    if (this.label == "Обзор") {
      // Refreshes the world statistics first, so the workforce, unemployment and power figures
      // below are current.
      GameEngine.world.updateStats(true);
      (info = new ScrollMenu(this)).setCapacity(9);

      info.addLabel("Обзор", null, 0);
      info.addLabel(" ", null, 0);
      info.addLabel(new StringBuffer().append(GameEngine.money).append("$").toString(), null, 0);
      info.addLabel(new StringBuffer().append("Посл.зарплата: ").append(GameEngine.lastIncome).append("$").toString(), null, 0);
      info.addLabel(new StringBuffer().append("Посл.расходы: ").append(GameEngine.lastExpenses).append("$").toString(), null, 0);
      info.addLabel(new StringBuffer().append("Житель: ").append(GameEngine.population).toString(), null, 0);
      info.addLabel(new StringBuffer().append("Занятость: ").append(GameEngine.world.workforce).toString(), null, 0);
      info.addLabel(new StringBuffer().append("Безработица: ").append(GameEngine.world.unemployment).append("%").toString(), null, 0);
      info.addLabel(new StringBuffer().append("Электричетво: ").append(GameEngine.world.powerLoad).append("%").toString(), null, 0);
      info.layout();
    }
    else if (this.label == "Бюджет") {
      (info = new ScrollMenu(this)).setCapacity(6);

      info.addLabel("Бюджет", null, 0);
      // Each addValue row becomes an editable value whose index, counted from the title at 0, is
      // read back in onDialogClosed.
      info.addValue("Ставка налога: ", GameEngine.taxRate, "%");
      info.addValue("Транспорт", Building2.stopEfficiency, "%");
      info.addValue("Полиция", Building2.policeEfficiency, "%");
      info.addValue("Пожарное депо", Building2.fireEfficiency, "%");
      info.addValue("Услуги", Building2.serviceEfficiency, "%");
      info.layout();
    }
    System.gc();
  }

  // Maps a value to a rating of zero to five stars.
  private static String starsFor(int value, int maximum)
  {
    int rating;
    if (maximum > 0)
    {
      // Values at or above the maximum are capped at five stars.
      if (value >= maximum)
        rating = 5;
      else
        rating = value / (maximum / 5);
    }
    else
    {
      // Without a maximum, the value is treated as out of 100: 45 / 20 = 2 stars.
      rating = value / 20;
    }
    switch (rating) {
    case 0:
      return "";
    case 1:
      return "*";
    case 2:
      return "**";
    case 3:
      return "***";
    case 4:
      return "****";
    }
    // Any rating not matched above, including 5, returns five stars.
    return "*****";
  }

  public final void drawBanner(Graphics graphics, int x, int y)
  {
    // The offsets depend on cursorOn.
    int posY = y - (CityScreen.cursorOn ? 8 : 72);
    int posX = x + (CityScreen.cursorOn ? 3 : 0);
    // The anchor centres the image horizontally on posX, with its top edge at posY.
    graphics.drawImage(CityScreen.cursorImage, posX, posY, Graphics.TOP | Graphics.HCENTER);
  }
}

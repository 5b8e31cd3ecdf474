/*
 * Fills one Report dialog, chosen by the label string. With no label, fillCellInfo lists a cell's
 * coverage, building, ratings and upkeep. The overview label lists city totals, and the budget
 * label lists editable percentages that onClose writes back to the game before returning to the
 * default tool.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoPanel extends Tool implements DialogListener
{

	/**
	 * One Report is reused for each fill; setLineCount is called before the lines are added.
	 */
	private Report report;

	public InfoPanel(String title)
	{
		super(title);
		report=new Report(this);
	}

	public final void fillCellInfo(Cell cell)
	{
		// Only the label-less tool inspects cells. The line count follows the branches below; for
		// example, an empty cell gets 5 lines: two building lines and three rating lines.
		if (label == null)
		{
			// определение области
			report.setLineCount(cell.building != null ? cell.building.category == 4 ? cell.building.type == 5 ? 15 : 12 : cell.building.type < 22 ? 9 : 6 : 5);
			// значения верхней части таблицы
			if (cell.building != null && cell.building.category == 4)
			{
				// Transit coverage shows zero stars unless the building has transport.
				boolean hasTransport = cell.building.hasTransport;
				// покрытие
				report.addLine("Покрытие: ", null, 0);
				report.addLine("Остановка: ", starBar(hasTransport ? cell.stopCoverage : 0, 0), 0);
				report.addLine("Вокзал: ", starBar(hasTransport ? cell.stationCoverage : 0, 0), 0);
				if (cell.building.type == 5)
				{
					report.addLine("Школа: ", starBar(cell.schoolCoverage, 0), 0);
					report.addLine("Больниця: ", starBar(cell.hospitalCoverage, 0), 0);
					report.addLine("Доступ.услуг:", starBar(((Building)cell.building).fillPercent(), 0), 0);
				}
				report.addLine(" ", null, -1);
			}
			report.addLine("Стройка: " + cell.getBuildingName(), null, 0);
			report.addLine("Использов.: " + cell.getBuildingDetails(), null, 0);
			if (cell.building != null && cell.building.type < 22)
				report.addLine("Житель: " + cell.getBuildingValue(), null, 0);
			if (cell.building != null && cell.building.type < 22)
			{
				report.addLine("Транспорт:" + (cell.building.hasTransport ? "Да" : "Нет"), null,0);
				report.addLine("Электричетво: " + (cell.building.supplied ? "Да" : "Нет"), null, 0);
			}
			// нижняя часть таблицы
			report.addLine("Загрязнение: ", starBar(cell.pollution, cell.getPollutionLimit()), 5);
			report.addLine("Преступность: ", starBar(cell.getCrimeRating(), 10), 5);
			report.addLine("Риск пожара: ", starBar(cell.getFireRating(), 10), 5);
			if (cell.building != null && cell.building.category != 4)
				report.addLine("Расходы: " + cell.building.computeUpkeep(), null, 0);
			// вывод
			report.show();
			// Garbage collection is requested after building the dialog.
			System.gc();
		}
	}

	public final void onClose(Report report)
	{
		// Values 2 to 6 are the five value lines that fillMenu adds after the two heading lines,
		// so the two orders must match.
		if (label == "Бюджет")
		{
			GameEngine.instance.setTaxRate((byte) report.getValue(2));
			Building2.stopEfficiency = (byte) report.getValue(3);
			Building2.policeEfficiency = (byte) report.getValue(4);
			Building2.fireEfficiency = (byte) report.getValue(5);
			Building2.serviceEfficiency = (byte) report.getValue(6);
		}
		GameEngine.instance.screens.setScreen(Board2.defaultScreen);
	}

	public final void fillMenu()
	{
		CityScreen.cursorFrame = 0;
		// Labels are compared by reference, so they match only the same string instances.
		if (label == "Обзор")
		{
			GameEngine.world.updateStats(true);
			report.setLineCount(9);
			report.addLine("Обзор", null, 0);
			report.addLine(" ", null, 0);
			report.addLine("" + GameEngine.money + "$", null, 0);
			report.addLine("Посл.зарплата: " + GameEngine.lastIncome + "$", null, 0);
			report.addLine("Посл.расходы: " + GameEngine.lastExpenses + "$", null, 0);
			report.addLine("Житель: " + GameEngine.population, null, 0);
			report.addLine("Занятость: " + GameEngine.world.workforce, null, 0);
			report.addLine("Безработица: " + GameEngine.world.unemployment + "%", null, 0);
			report.addLine("Электричетво: " + GameEngine.world.powerLoad + "%", null, 0);
			report.show();
		}
		else if (label == "Бюджет")
		{
			report.setLineCount(7);
			report.addLine("Бюджет", null, 0);
			report.addLine(" ", null, 0);
			report.addValueLine("Ставка налога", GameEngine.taxRate, "%");
			report.addValueLine("Транспорт", Building2.stopEfficiency, "%");
			report.addValueLine("Полиция", Building2.policeEfficiency, "%");
			report.addValueLine("Пожарное депо", Building2.fireEfficiency, "%");
			report.addValueLine("Услуги", Building2.serviceEfficiency, "%");
			report.show();
		}
		System.gc();
	}

	/**
	 * With a denominator, each star is a fifth of it: crime 7 of 10 gives 7/(10/5) = 3 stars, and
	 * any value at or above the denominator gives 5. Without one, the scale is 0 to 100 in steps
	 * of 20, so 65 gives 3; levels above 5 or below 0 fall to five stars.
	 */
	private static String starBar(int numerator, int denominator)
	{
		int level;
		if (denominator > 0)
		{
			level = numerator >= denominator ? 5 : numerator / (denominator / 5);
		}
		else
			level = numerator / 20;
		// отображение уровня
		switch (level)
		{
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
			default:
				return "*****";
		}
	}

	public final void drawBanner(Graphics g, int x, int y)
	{
		// Inside the HUD clip, the cursor-off shift shows part of the cursor image 64 pixels lower
		// than the cursor-on shift.
		y -= CityScreen.cursorOn ? 8 : 72;
		x += CityScreen.cursorOn ? 3 : 0;
		g.drawImage(CityScreen.cursorImage, x, y, Graphics.TOP | Graphics.HCENTER);
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tool of one zone, building or map overlay type; Board2 makes one for each tool-panel entry.
 * The shared instance is reconfigured by forType, so every caller of forType holds the same object
 * with its latest zoneType.
 */
public final class ZoneTool extends Tool {
   public static final ZoneTool instance = new ZoneTool(0);
   public byte zoneType;
   public static Image zoneImage;
   private static Building2 pendingBuilding;

   public ZoneTool(int type) {
      super(" ");
      this.zoneType = (byte)type;
   }

   public static final ZoneTool forType(byte type) {
      instance.zoneType = type;
      return instance;
   }

   public final void fillCellInfo(Cell cell) {
      // Demolition costs 10 and needs a building whose type is not 25. Otherwise the cell is left
      // unchanged.
      if (this.zoneType == 0) {
         if (GameEngine.money >= 10 && cell.building != null && cell.building.type != 25 && cell.setBuilding(null)) {
            cell.stage = 0;
            GameEngine.money -= 10;
         }

      } else {
         // Zone types below 8 are placed only on an empty, unstaged cell, and the cell's stage
         // becomes the zone type.
         if (this.zoneType < 8) {
            if (cell.building == null && cell.stage == 0) {
               pendingBuilding = Building2.createBuilding((byte)(this.zoneType - 2));
               if (GameEngine.money >= pendingBuilding.cost) {
                  cell.setBuilding(pendingBuilding);
                  cell.stage = this.zoneType;
                  GameEngine.money -= pendingBuilding.cost;
                  CityScreen.needsRedraw = true;
               }
            }
         } else {
            pendingBuilding = Building2.createBuilding(this.zoneType);
            // setBuilding can refuse the placement; the cost is charged only after it succeeds.
            if (pendingBuilding.cost <= GameEngine.money && cell.setBuilding(pendingBuilding)) {
               GameEngine.money -= cell.building.cost;
               CityScreen.needsRedraw = true;
            }
         }

         // Cleared so getCostText falls back to the demolish price until the next drawBanner.
         pendingBuilding = null;
      }
   }

   public final void fillMenu() {
      byte frame;
      if (this.zoneType == 0) {
         frame = 3;
      } else if (this.zoneType < 8) {
         frame = 2;
      } else {
         // Types above 25 are overlay modes. They set Cell.overlayMode and make the info tool
         // current, which sets cursorFrame back to 0.
         if (this.zoneType > 25) {
            Cell.overlayMode = this.zoneType;
            GameEngine.instance.screens.setScreen(Board2.defaultScreen);
            return;
         }

         frame = 1;
      }

      CityScreen.cursorFrame = frame;
   }

   public final String getName() {
      return zoneName(this.zoneType);
   }

   public static final String zoneName(byte type) {
      switch(type) {
      case 0:
         return "Разрушить";
      case 1:
      case 2:
      case 4:
      case 6:
      case 24:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      default:
         return " ";
      case 3:
         return "Коммерч.зона";
      case 5:
         return "Промышл.зона";
      case 7:
         return "Жилая зона";
      case 8:
         return "Дорога";
      case 9:
         return "Автомагистраль";
      case 16:
         return "Мусоросж. cт.";
      case 10:
         return "Железная дор.";
      case 11:
         return "Остановка";
      case 12:
         return "Вокзал";
      case 13:
         return "Атомная элек.";
      case 14:
         return "Ветряная элек.";
      case 15:
         return "Тепловая элек.";
      case 17:
         return "Полиция";
      case 18:
         return "Пожарное депо";
      case 19:
         return "Больница";
      case 20:
         return "Школа";
      case 21:
         return "Электропр.";
      case 22:
         return "Парк";
      case 23:
         return "Озеро";
      case 31:
         return "Нормальный";
      case 32:
         return "Преступность";
      case 33:
         return "Загрязнение";
      case 34:
         return "Риск пожара";
      }
   }

   public final String getCostText() {
      // Reports the cost of the item last created by drawBanner. With none, it shows the demolish price
      // of 10.
      return pendingBuilding == null ? "10$" : String.valueOf(pendingBuilding.cost).concat("$");
   }

   public final void drawBanner(Graphics g, int x, int y) {
      if (this.zoneType > 0) {
         if (this.zoneType >= 8) {
            // A new Building is created on every drawBanner, both for its icon and so getCostText can
            // read its cost.
            pendingBuilding = Building2.createBuilding(this.zoneType);
            pendingBuilding.paint(g, x, y);
         } else {
            // Picks the same 7-pixel band of the tile strip that Cell.draw uses for this
            // stage.
            y = y - this.zoneType * 7 - 1;
            g.drawImage(zoneImage, x, y, Graphics.TOP | Graphics.HCENTER);
         }
      } else {
         pendingBuilding = null;
         g.drawImage(CityScreen.cursorImage, x, y - 18, Graphics.HCENTER | Graphics.VCENTER);
      }

   }
}

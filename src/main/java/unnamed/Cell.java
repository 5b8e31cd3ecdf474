/*
 * Each Cell holds one tile's simulation values, its screen point for two zoom levels, links to its
 * four neighbors and an optional building. clear sets the neighbor links through GameEngine.world,
 * and tick needs all four of them, because it averages every value from the neighbors before the
 * building updates. save and load write and read the same fixed sequence of fields. draw and
 * drawOverview share the static overlayMode, altView and the drawX and drawY scratch fields, and
 * loadImages has to run first so that tileImage is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile of the isometric map. Its screen position is fixed at construction. Neighbor links and
 * the building are set and cleared from outside through clear, releaseLinks and setBuilding.
 */
public final class Cell {
   /**
    * One image serves every empty or zoned tile; draw shifts it vertically so that the clip window
    * shows a different 7-pixel band for each stage.
    */
   private static Image tileImage;
   /**
    * 31 draws buildings normally. 32, 33 and 34 make draw draw crime, pollution and
    * fire-rating bars instead.
    */
   public static byte overlayMode = 31;
   /**
    * When true, getScreenX and getScreenY return the altX and altY pair, which steps 3 pixels per
    * row or column instead of 15 across and 7 down.
    */
   public static boolean altView = false;
   /**
    * ZoneTool sets this to its zone type, from 1 to 7, when it places a zone, and demolition sets
    * it back to 0; draw uses it to pick the tile band and drawOverview to pick the color.
    */
   public byte stage;
   /**
    * These values and the coverage fields below are written by save, read by load and replaced by
    * the neighbor average in tick.
    */
   public int crime;
   public int pollution;
   public int fireCoverage;
   public int hospitalCoverage;
   public int schoolCoverage;
   public int stopCoverage;
   public int stationCoverage;
   public Building2 building;
   /**
    * When set, draw adds an outline along the tile's diamond edges.
    */
   public boolean highlighted;
   public byte col;
   public byte row;
   /**
    * clear sets these and releaseLinks nulls them; tick reads all four without a null check, so it
    * needs clear to have run and given every side a neighbor.
    */
   public Cell neighborNorth;
   public Cell neighborEast;
   public Cell neighborSouth;
   public Cell neighborWest;
   /**
    * Fixed at construction; getScreenX and getScreenY choose between the normal pair and the alt
    * pair.
    */
   private int normalX;
   private int normalY;
   private int altX;
   private int altY;
   /**
    * Shared scratch coordinates reused by draw, drawOverview and load, so their values never
    * survive from one call to the next.
    */
   private static int drawX;
   private static int drawY;

   /**
    * Must run before any drawing, because draw and ZoneTool.drawBanner both paint the tile image
    * loaded here, which ZoneTool receives as zoneImage.
    */
   public static final void loadImages() {
      tileImage = GameEngine.loadImage("/icons/tile.png");
      CityScreen.cursorImage = GameEngine.loadImage("/icons/cursors.png");
      ZoneTool.zoneImage = tileImage;
   }

   /**
    * Isometric projection: x grows with row minus column and y grows with their sum. Row 2, column
    * 5 gives normal (-45, 49) and alt (-9, 21).
    */
   public Cell(int rowIndex, int columnIndex) {
      this.stage = 0;
      this.crime = 0;
      this.pollution = 0;
      this.fireCoverage = 0;
      this.hospitalCoverage = 0;
      this.schoolCoverage = 0;
      this.stopCoverage = 0;
      this.stationCoverage = 0;
      this.col = (byte)columnIndex;
      this.row = (byte)rowIndex;
      this.normalX = (rowIndex - columnIndex) * 15;
      this.altX = (rowIndex - columnIndex) * 3;
      this.normalY = (columnIndex + rowIndex) * 7;
      this.altY = (columnIndex + rowIndex) * 3;
   }

   /**
    * A higher level raises pollution to that level, while a negative level divides it instead, so
    * level -4 takes 80 down to 20. A level of 0, or a positive level not above the current value,
    * changes nothing.
    */
   public final void updatePollution(int level) {
      if (this.pollution < level) {
         this.pollution = level;
      } else {
         if (level < 0) {
            this.pollution /= -level;
         }

      }
   }

   /**
    * Unlike clear, this fetches no new neighbors, so tick must not run on this cell afterwards.
    */
   public final void releaseLinks() {
      this.neighborSouth = null;
      this.neighborWest = null;
      this.neighborEast = null;
      this.neighborNorth = null;
      if (this.building != null) {
         this.building.detach();
      }

      this.building = null;
   }

   /**
    * A negative level is stored as it is, and a higher level moves crime halfway up, so crime 20
    * with level 60 becomes 40. A non-negative level not above the current value is ignored.
    */
   public final void smoothCrime(int level) {
      if (level < 0) {
         this.crime = level;
      } else {
         if (level > this.crime) {
            this.crime = (this.crime + level) / 2;
         }

      }
   }

   /**
    * Empty cells return the same fixed placeholder text here and in getBuildingDetails.
    */
   public final String getBuildingName() {
      return this.building == null ? "Ничего" : this.building.getName();
   }

   public final String getBuildingDetails() {
      return this.building == null ? "Ничего" : this.building.getStatusText();
   }

   /**
    * Both getters read the static altView, so every cell switches zoom at the same moment.
    */
   public final int getScreenX() {
      return altView ? this.altX : this.normalX;
   }

   public final int getScreenY() {
      return altView ? this.altY : this.normalY;
   }

   /**
    * Inverse scale from 10 to 0: fireCoverage 0 gives 10, 45 gives 6, and 100 or more gives 0.
    */
   public final int getFireRating() {
      return this.fireCoverage < 100 ? 10 - this.fireCoverage / 10 : 0;
   }

   /**
    * Crime of zero or below rates 0, and so does a building of type 17. Otherwise crime 37 gives
    * 7, and any value from 50 up gives the maximum of 10.
    */
   public final int getCrimeRating() {
      if (this.crime > 0) {
         if (this.building != null && this.building.type == 17) {
            return 0;
         } else {
            return this.crime > 50 ? 10 : this.crime / 5;
         }
      } else {
         return 0;
      }
   }

   public final int getPollutionLimit() {
      // The cast relies on category 4 only ever being a Building.
      return this.building != null && this.building.category == 4 ? ((Building)this.building).pollutionLimit : 0;
   }

   public final int getBuildingValue() {
      return this.building != null ? this.building.getStoredAmount() : 0;
   }

   /**
    * The field order here must match load exactly. A single 0 byte marks an empty cell, so
    * Building2.save has to start with a type byte above zero for load to rebuild the building.
    */
   public final void save(DataOutputStream out) throws IOException {
      out.writeByte(this.stage);
      out.writeInt(this.pollution);
      out.writeInt(this.crime);
      out.writeInt(this.fireCoverage);
      out.writeInt(this.hospitalCoverage);
      out.writeInt(this.schoolCoverage);
      out.writeInt(this.stopCoverage);
      out.writeInt(this.stationCoverage);
      if (this.building == null) {
         out.writeByte(0);
      } else {
         this.building.save(out);
      }

   }

   /**
    * Only stage, pollution, crime and fireCoverage are cleared; hospitalCoverage, schoolCoverage,
    * stopCoverage and stationCoverage keep their values. The old building's links are dropped
    * before the neighbors are linked again.
    */
   public final void clear() {
      this.highlighted = false;
      this.stage = 0;
      this.pollution = 0;
      this.crime = 0;
      this.fireCoverage = 0;
      if (this.building != null) {
         this.building.detach();
      }

      this.building = null;
      // Slot 0 becomes east, 1 south, 2 west and 3 north, so this mapping must match the order in
      // which world.neighbours fills the array.
      Cell[] around = GameEngine.world.neighbours(this, new Cell[4]);
      this.neighborEast = around[0];
      this.neighborSouth = around[1];
      this.neighborWest = around[2];
      this.neighborNorth = around[3];
   }

   /**
    * Null demolishes the current building and returns true only if one existed. Otherwise the
    * current building's tryInteract decides what gets placed. If it yields null, nothing
    * changes and false is returned.
    */
   public final boolean setBuilding(Building2 newBuilding) {
      if (newBuilding == null) {
         if (this.building != null) {
            this.building.demolish();
            this.building = null;
            return true;
         }
      } else if (this.building != null && (newBuilding = this.building.tryInteract(newBuilding)) != null) {
         this.building.demolish();
      }

      if (newBuilding != null) {
         this.building = newBuilding;
         newBuilding.attachTo(this);
         return true;
      }

      // Reached when demolishing an empty cell or when tryInteract rejects the placement.
      System.gc();
      return false;
   }

   public final void load(DataInputStream in) throws IOException {
      this.stage = in.readByte();
      this.pollution = in.readInt();
      this.crime = in.readInt();
      this.fireCoverage = in.readInt();
      this.hospitalCoverage = in.readInt();
      this.schoolCoverage = in.readInt();
      this.stopCoverage = in.readInt();
      this.stationCoverage = in.readInt();
      // The static drawX is reused here as the building-type byte; a value of 0 means save wrote
      // no building.
      drawX = in.readByte();
      if (drawX > 0) {
         // createBuilding rebuilds the object from its type, and the building then reads the rest
         // of its own data, which follows the type byte in the stream.
         this.setBuilding(Building2.createBuilding((byte)drawX));
         this.building.load(in);
      }

   }

   public final void draw(Renderer painter) {
      drawX = this.getScreenX();
      drawY = this.getScreenY();
      // Only the normal overlay lets an enabled building draw itself; a disabled building or any
      // other overlay mode falls through to the bare tile.
      if (this.building != null && this.building.enabled && overlayMode == 31) {
         this.building.render(painter, drawX, drawY);
         if (this.highlighted) {
            painter.graphics.setColor(16380559);
            // The building covers the tile, so only the two lower edges of the diamond are
            // outlined.
            painter.graphics.drawLine(drawX + 15 - 2, drawY, drawX, drawY + 7 - 2);
            painter.graphics.drawLine(drawX, drawY + 7 - 2, drawX - 15 + 2, drawY);
         }

      } else {
         // The 30 by 14 clip box spans the tile's diamond around its centre point and hides the
         // rest of the image.
         painter.setClipRect(drawX - 15, drawY - 7, 30, 14);
         painter.drawImageTopCenter(tileImage, drawX, drawY - 7);
         if (this.stage != 0) {
            // Each stage lifts the image by 7 pixels, so the clip shows a lower band: stage 3 puts
            // the image top at drawY - 21, which leaves rows 14 to 28 of the image visible.
            painter.drawImageTopCenter(tileImage, drawX, drawY - this.stage * 7);
         }

         if (this.highlighted) {
            painter.graphics.setColor(16380559);
            painter.graphics.drawLine(drawX - 15 + 2, drawY, drawX, drawY - 7 + 2);
            painter.graphics.drawLine(drawX, drawY - 7 + 2, drawX + 15 - 2, drawY);
            painter.graphics.drawLine(drawX + 15 - 2, drawY, drawX, drawY + 7 - 2);
            painter.graphics.drawLine(drawX, drawY + 7 - 2, drawX - 15 + 2, drawY);
         }

         if (overlayMode != 31) {
            // The bar is one pixel tall plus the value: crime adds itself, pollution adds one for
            // every 50 (250 gives height 6), and fire adds its 0 to 10 rating. Any other non-31
            // mode draws a bar of height 1 in whatever color was set last.
            int barHeight = 1;
            switch(overlayMode) {
            case 32:
               painter.graphics.setColor(13427468);
               barHeight += this.crime;
               break;
            case 33:
               painter.graphics.setColor(10461087);
               barHeight += this.pollution / 50;
               break;
            case 34:
               painter.graphics.setColor(15208978);
               barHeight += this.getFireRating();
            }

            // The clip is lifted so that a tall bar can rise above the tile's box.
            painter.restoreClip();
            painter.graphics.fillRect(drawX - 1, drawY - barHeight, 4, barHeight);
            painter.graphics.setColor(0);
            painter.graphics.drawRect(drawX - 2, drawY - barHeight, 5, barHeight);
         }

      }
   }

   /**
    * The minimap color comes from the building's own color first, then from a color for each stage
    * (7, 3, or any other non-zero stage), and otherwise from the empty-ground color.
    */
   public final void drawOverview(Graphics g) {
      if (this.building != null) {
         g.setColor(this.building.getColor());
      } else if (this.stage != 0) {
         if (this.stage == 7) {
            g.setColor(130835);
         } else {
            g.setColor(this.stage == 3 ? 4863 : 13427468);
         }
      } else {
         g.setColor(8742182);
      }

      drawX = this.getScreenX();
      drawY = this.getScreenY();
      // A 3 by 3 square with a 5-pixel cross forms a small plus-shaped dot at the cell's point.
      g.fillRect(drawX - 1, drawY - 1, 3, 3);
      g.drawLine(drawX - 2, drawY, drawX + 2, drawY);
      g.drawLine(drawX, drawY - 2, drawX, drawY + 2);
   }

   public final void tick() {
      // Each value becomes the plain average of the four neighbors and leaves out the cell's own
      // value. Neighbors already ticked in the same pass contribute their new values, so the
      // result depends on the order in which cells are ticked.
      this.pollution = (this.neighborNorth.pollution + this.neighborEast.pollution + this.neighborSouth.pollution + this.neighborWest.pollution) / 4;
      this.crime = (this.neighborNorth.crime + this.neighborEast.crime + this.neighborSouth.crime + this.neighborWest.crime) / 4;
      this.fireCoverage = (this.neighborNorth.fireCoverage + this.neighborEast.fireCoverage + this.neighborSouth.fireCoverage + this.neighborWest.fireCoverage) / 4;
      this.hospitalCoverage = (this.neighborNorth.hospitalCoverage + this.neighborEast.hospitalCoverage + this.neighborSouth.hospitalCoverage + this.neighborWest.hospitalCoverage) / 4;
      this.schoolCoverage = (this.neighborNorth.schoolCoverage + this.neighborEast.schoolCoverage + this.neighborSouth.schoolCoverage + this.neighborWest.schoolCoverage) / 4;
      this.stopCoverage = (this.neighborNorth.stopCoverage + this.neighborEast.stopCoverage + this.neighborSouth.stopCoverage + this.neighborWest.stopCoverage) / 4;
      this.stationCoverage = (this.neighborNorth.stationCoverage + this.neighborEast.stationCoverage + this.neighborSouth.stationCoverage + this.neighborWest.stationCoverage) / 4;
      // The building updates after the averages are taken, so it sees this tick's values.
      if (this.building != null) {
         this.building.update();
      }

   }
}

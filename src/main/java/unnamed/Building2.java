/*
 * Models one placed tile object on the 30×30 city grid: its per-type stats, its links to the four
 * adjacent buildings, the network flood that marks buildings as supplied, upkeep, upgrades,
 * drawing and saving. Building2 is the base for Building (types below 8) and CityBlock (types 8 to
 * 10, category 1), and types 11 to 25 use it directly. Types 13 to 15 are sources: they sit in the
 * static buildings list, and recalculateAll floods their output through built neighbours via
 * distribute. attachTo, demolish and tryInteract change the grid, and each of them that changes
 * the network ends by calling recalculateAll. loadImages must run before any building is
 * constructed, because the constructor copies the static images.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Building2 {
   /**
    * Efficiency percentages, each set to 100 by loadImages; they scale upkeep in computeUpkeep and
    * payMaintenance and output in update for stops and stations (11, 12), police (17), fire (18)
    * and hospital and school (19, 20).
    */
   public static byte stopEfficiency;
   public static byte policeEfficiency;
   public static byte fireEfficiency;
   public static byte serviceEfficiency;
   /**
    * Registry of source buildings, those with (type & 15) > 12, which among the constructed types
    * means 13, 14 and 15; attachTo adds to it, demolish removes from it and recalculateAll
    * iterates it.
    */
   public static Vector buildings = new Vector(5);
   public static Image trafficImage;
   public static Image atomicImage;
   public static Image coalImage;
   public static Image windImage;
   public static Image busImage;
   public static Image fireImage1;
   public static Image fireImage2;
   public static Image fireStationImage1;
   public static Image fireStationImage2;
   public static Image hospitalImage1;
   public static Image hospitalImage2;
   public static Image incineratorImage;
   public static Image parkLakeImage;
   public static Image parkImage;
   public static Image policeImage1;
   public static Image policeImage2;
   public static Image ruinImage;
   public static Image schoolImage1;
   public static Image schoolImage2;
   public static Image trainImage;
   public static Image flashImage;
   public static Image[] residentImages;
   public static Image[] commercialImages;
   public static Image[] factoryImages;
   public byte type;
   /**
    * The value 1 marks a CityBlock: every method here casts a category-1 building to CityBlock
    * without further checks.
    */
   public byte category = 2;
   public byte height;
   /**
    * Countdown shared by two rules: recalculateAll sets it to 100 on an unsupplied network
    * building, and distribute clears it once supply arrives. A fire starts at 40. update turns the
    * tile into a ruin when the countdown reaches 1.
    */
   public byte timer;
   public byte baseCost;
   public byte maintenanceCost;
   /**
    * Months left in the year when the building was placed (13 - month), used to prorate the first
    * upkeep; payMaintenance resets it to 0 after one payment.
    */
   public byte maintenanceFactor;
   /**
    * Link bits set by setLink; tryInteract reads the values 3 and 12 as straight pieces.
    */
   public byte linkMask;
   /**
    * Set by distribute when the network reaches this building, and by recalculateAll for types 22
    * and up, which never need supply.
    */
   public boolean supplied;
   public boolean enabled = true;
   /**
    * Only built buildings pass supply on in distribute; parks, lakes, ruins and fires start
    * unbuilt.
    */
   public boolean built = true;
   public boolean hasTransport = false;
   /**
    * Minimum stored amount before a non-source building produces any output in update.
    */
   public int threshold;
   public int capacity;
   /**
    * Amount held, limited to capacity; it drives output as a percentage of capacity.
    */
   public int storedAmount;
   public int pollution;
   /**
    * Current production. For a source it is the amount injected into the network, and for a fire
    * it is reused as the frame counter in render.
    */
   public int output;
   public int maxOutput;
   public short cost;
   public int spareValue;
   /**
    * Two-way links: when one side sets its link, the other side sets the reverse link, and both
    * demolish and detach clear them.
    */
   public Building2 northNeighbour;
   public Building2 southNeighbour;
   public Building2 eastNeighbour;
   public Building2 westNeighbour;
   public Cell tile;
   public Image image;
   /**
    * Shift of the image under the clip window in render, so one sprite sheet can show different
    * pieces; setLink sets offsetY from the link mask.
    */
   public int offsetX;
   public int offsetY;
   /**
    * Shared scratch value overwritten by adjustStorage, getStatusText, computeUpkeep and update,
    * and used as the row loop counter in recalculateAll, so it holds nothing across calls.
    */
   public static int tempValue;
   /**
    * True at level I; update flips it when progress reaches 1000 or -500.
    */
   private boolean baseLevel;
   private int progress;
   /**
    * Marks a source whose output was already added in the current recalculateAll pass, so no
    * source adds its output twice.
    */
   private boolean updated;
   public StringBuffer label;

   /**
    * Sets shared defaults, then fills the stats for each type from a fixed table. Any type not
    * listed, such as those below 11 when built through super, keeps the defaults.
    */
   public Building2(byte type) {
      this.linkMask = 0;
      this.type = type;
      this.height = 14;
      this.offsetX = 0;
      this.offsetY = 8;
      this.maintenanceFactor = 0;
      this.maintenanceCost = 0;
      this.baseCost = 0;
      this.progress = 0;
      this.baseLevel = true;
      switch(type) {
      case 11:
         this.pollution = 70;
         this.image = busImage;
         this.threshold = 5;
         this.capacity = 15;
         this.baseCost = 30;
         this.maxOutput = 400;
         this.cost = 60;
         return;
      case 12:
         this.pollution = 90;
         this.image = trainImage;
         this.threshold = 20;
         this.baseCost = 40;
         this.capacity = 40;
         this.maxOutput = 500;
         this.cost = 70;
         return;
      case 13:
         this.threshold = 20;
         this.capacity = 30;
         this.height = 19;
         this.pollution = 300;
         this.maxOutput = 100;
         this.output = 100;
         this.cost = 500;
         this.image = atomicImage;
         return;
      case 14:
         this.threshold = 2;
         this.capacity = 5;
         this.height = 24;
         this.pollution = 50;
         this.maxOutput = 20;
         this.output = 20;
         this.cost = 100;
         this.image = windImage;
         return;
      case 15:
         this.threshold = 20;
         this.capacity = 30;
         this.height = 22;
         this.pollution = 500;
         this.maxOutput = 70;
         this.output = 70;
         this.cost = 300;
         this.image = coalImage;
         return;
      case 16:
         this.pollution = 200;
         this.image = incineratorImage;
         this.threshold = 8;
         this.maxOutput = 10;
         this.capacity = 10;
         this.cost = 90;
         return;
      case 17:
         this.image = policeImage1;
         this.baseCost = 30;
         this.capacity = 30;
         this.threshold = 15;
         // Police use a negative maximum, so upgrades change it by -150 and getStatusText still
         // gets a positive percentage from a negative output divided by this value.
         this.maxOutput = -300;
         this.cost = 50;
         return;
      case 18:
         this.image = fireStationImage1;
         this.baseCost = 30;
         this.capacity = 30;
         this.threshold = 10;
         this.maxOutput = 350;
         this.cost = 50;
         return;
      case 19:
         this.threshold = 50;
         this.baseCost = 80;
         this.capacity = 80;
         this.maxOutput = 300;
         this.cost = 70;
         this.image = hospitalImage1;
         return;
      case 20:
         this.threshold = 10;
         this.baseCost = 40;
         this.capacity = 40;
         this.height = 23;
         this.maxOutput = 200;
         this.cost = 50;
         this.image = schoolImage1;
         return;
      case 21:
         this.image = trafficImage;
         this.offsetX = -30;
         this.capacity = 0;
         this.cost = 2;
         return;
      case 22:
         // Types 22 to 25 are not built, so distribute never passes supply through them.
         this.built = false;
         this.pollution = -2;
         this.cost = 10;
         this.image = parkImage;
         return;
      case 23:
         this.built = false;
         this.image = parkLakeImage;
         this.pollution = -3;
         this.cost = 15;
         return;
      case 24:
         this.built = false;
         this.image = ruinImage;
         return;
      case 25:
         this.built = false;
         // A fire burns for 40 update ticks before update replaces it with a ruin; recalculateAll
         // never resets this timer, since the type is 22 or higher.
         this.timer = 40;
         this.height = 26;
         this.image = fireImage1;
         return;
      default:
         return;
      }
   }

   /**
    * Adds a positive amount up to capacity and returns the surplus, or withdraws a negative amount
    * and returns the part still owed as a negative number. Example: capacity 15, stored 10, amount
    * 8 gives stored 15 and a return of 3. Stored 3 and amount -5 give stored 0 and a return of -2.
    */
   public final int adjustStorage(int amount) {
      if(amount >= 0) {
         // An over-full store is first cut back to capacity, and the excess joins the surplus that
         // is returned.
         if(this.storedAmount >= this.capacity) {
            tempValue = this.storedAmount - this.capacity;
            this.storedAmount = this.capacity;
            return tempValue + amount;
         } else {
            tempValue = this.capacity - this.storedAmount;
            if(amount <= tempValue) {
               this.storedAmount += amount;
               return 0;
            } else {
               amount -= tempValue;
               this.storedAmount += tempValue;
               return amount;
            }
         }
      } else if(this.storedAmount <= 0 || (this.type & 15) >= 12) {
         return amount;
      } else if(this.storedAmount + amount > 0) {
         this.storedAmount += amount;
         return 0;
      } else {
         amount += this.storedAmount;
         this.storedAmount = 0;
         return amount;
      }
   }

   /**
    * Places this building on a cell: registers a source, links all four neighbours both ways,
    * prorates the first upkeep, then reflows the whole network.
    */
   public void attachTo(Cell cell) {
      if((this.type & 15) > 12) {
         buildings.addElement(this);
      }

      // A fire reuses output as its frame countdown; render toggles the frame each time it reaches
      // 0.
      if(this.type == 25) {
         this.output = 2;
      }

      this.tile = cell;
      cell.pollution = this.pollution;
      this.northNeighbour = cell.neighborNorth.building;
      // The mask is cleared before the neighbour callbacks, because onNeighbourChanged rebuilds it
      // bit by bit through setLink.
      this.linkMask = 0;
      if(this.northNeighbour != null) {
         this.northNeighbour.southNeighbour = this;
         this.onNeighbourChanged(this.northNeighbour);
      }

      this.southNeighbour = cell.neighborSouth.building;
      if(this.southNeighbour != null) {
         this.southNeighbour.northNeighbour = this;
         this.onNeighbourChanged(this.southNeighbour);
      }

      this.westNeighbour = cell.neighborWest.building;
      if(this.westNeighbour != null) {
         this.westNeighbour.eastNeighbour = this;
         this.onNeighbourChanged(this.westNeighbour);
      }

      this.eastNeighbour = cell.neighborEast.building;
      if(this.eastNeighbour != null) {
         this.eastNeighbour.westNeighbour = this;
         this.onNeighbourChanged(this.eastNeighbour);
      }

      // Example: placed in month 4, the factor is 9, so the first upkeep is 9/12 of the normal
      // amount.
      if(this.baseCost > 0) {
         this.maintenanceFactor = (byte)(13 - GameEngine.instance.month);
      }

      recalculateAll();
   }

   public final void detach() {
      this.eastNeighbour = this.westNeighbour = this.southNeighbour = this.northNeighbour = null;
      this.image = null;
      this.tile = null;
   }

   private void updateSprite(boolean upgraded) {
      switch(this.type) {
      case 17:
         this.image = upgraded?policeImage2:policeImage1;
         return;
      case 18:
         this.image = upgraded?fireStationImage2:fireStationImage1;
         return;
      case 19:
         this.image = upgraded?hospitalImage2:hospitalImage1;
         return;
      case 20:
         this.image = upgraded?schoolImage2:schoolImage1;
         return;
      default:
      }
   }

   /**
    * Lets a CityBlock neighbour recompute its order, then sets network link bits: a type-21 piece
    * links to any built neighbour, mutually if that neighbour is also type 21, and a built non-21
    * building asks an adjacent type-21 piece to link back to it.
    */
   public final void onNeighbourChanged(Building2 neighbour) {
      if(neighbour != null) {
         if(neighbour.category == 1) {
            ((CityBlock)neighbour).buildOrder();
         }

         if(this.type == 21 && neighbour.built) {
            this.setLink(neighbour, neighbour.type == 21, true);
         } else if(this.built && neighbour.type == 21) {
            neighbour.setLink(this, false, true);
         }

      }
   }

   /**
    * Rebuilds this building's link mask from scratch, and the link marks its neighbours keep for
    * it, by going through all four directions again.
    */
   public final void refreshNeighbours() {
      this.linkMask = 0;
      this.onNeighbourChanged(this.northNeighbour);
      this.onNeighbourChanged(this.southNeighbour);
      this.onNeighbourChanged(this.westNeighbour);
      this.onNeighbourChanged(this.eastNeighbour);
   }

   /**
    * Handles placing other onto this existing building. A non-null return is the building to put
    * on the tile instead. A null return means the placement was merged into this building (and
    * charged) or rejected.
    */
   public Building2 tryInteract(Building2 other) {
      if(this.type == 21) {
         // Masks below 5 or divisible by 4 (0, 1, 2, 3, 4, 8, 12) are the empty, end or straight
         // pieces; bends and junctions cannot take a type-21 piece.
         if(other.category == 1 && (other.linkMask < 5 || other.linkMask % 4 == 0)) {
            other.built = true;
            return other;
         }

         if(other.type != 22) {
            return null;
         }

         // A type-21 piece over a park switches to the sprite column at -61 and absorbs pollution;
         // save and load keep this state through the sign of pollution.
         this.offsetX = -61;
         this.pollution = -2;
      } else if(other.type == 21) {
         // The reverse order: a type-21 piece dropped on a straight CityBlock that is not a
         // crossing marks the block as built and reflows, then falls through to the charge.
         if(this.category == 1 && !((CityBlock)this).crossing && (this.linkMask < 5 || this.linkMask % 4 == 0)) {
            this.built = true;
            this.refreshNeighbours();
            recalculateAll();
         } else {
            if(this.type != 22) {
               return null;
            }

            // Park onto a type-21 piece: the piece is returned for placement with the park
            // variant, and this path skips the charge at the end.
            other.offsetX = -61;
            other.pollution = -2;
            return other;
         }
      } else {
         // A crossing needs two CityBlocks, with this one a straight piece (mask 3 north-south or
         // 12 west-east), and no existing crossing next to it.
         if(this.category != 1 || other.category != 1 || this.linkMask != 3 && this.linkMask != 12) {
            return null;
         }

         if(this.hasCrossingNeighbour()) {
            return null;
         }

         // Only the pairs 8/10 and 8/9 in either order make a crossing, and the flag always lands
         // on the type-8 or type-9 piece. With this 8 and other 10, or this 9 and other 8, this
         // piece is flagged in place. With this 10 and other 8, or this 8 and other 9, the new
         // piece is flagged and returned.
         if(this.type != 8 || other.type != 10) {
            if(this.type == 10 && other.type == 8) {
               ((CityBlock)other).crossing = true;
               return other;
            }

            if(this.type == 8 && other.type == 9) {
               ((CityBlock)other).crossing = true;
               return other;
            }

            if(this.type != 9 || other.type != 8) {
               return null;
            }
         }

         ((CityBlock)this).crossing = true;
         ((CityBlock)this).buildOrder();
      }

      // Only merges that stay on this tile are charged here.
      GameEngine.money -= other.cost;
      CityScreen.redrawCount = 1;
      return null;
   }

   /**
    * Depth-first flood that spends one unit per built, unsupplied, non-21 building and returns
    * what is left; the visit order is north, south, west, east. Example: a wind source (output 20)
    * started with 1 gets 21, keeps 1 for itself and hands 20 on, so up to 20 more buildings are
    * supplied.
    */
   public final int distribute(int amount, Building2 source) {
      // A source reached for the first time in this pass adds its own output, whether the flood
      // started there or came from another source.
      if(!this.updated && (this.type & 15) > 12) {
         this.updated = true;
         amount += this.output;
      }

      // The supplied flag stops revisits and cycles, and source excludes the tile the flood just
      // came from.
      if(this.built && !this.supplied && amount > 0) {
         // Type-21 pieces pass supply on without using a unit.
         if(this.type != 21) {
            --amount;
         }

         this.supplied = true;
         this.timer = 0;
         if(this.northNeighbour != null && source != this.northNeighbour && this.northNeighbour.built) {
            amount = this.northNeighbour.distribute(amount, this);
         }

         if(this.southNeighbour != null && source != this.southNeighbour && this.southNeighbour.built) {
            amount = this.southNeighbour.distribute(amount, this);
         }

         if(this.westNeighbour != null && source != this.westNeighbour && this.westNeighbour.built) {
            amount = this.westNeighbour.distribute(amount, this);
         }

         if(this.eastNeighbour != null && source != this.eastNeighbour && this.eastNeighbour.built) {
            amount = this.eastNeighbour.distribute(amount, this);
         }
      }

      return amount;
   }

   public String getStatusText() {
      tempValue = 0;
      if(this.maxOutput != 0) {
         tempValue = this.output * 100 / this.maxOutput;
      }

      if(tempValue > 0) {
         this.label = this.type > 16?(new StringBuffer(this.baseLevel?"I":"II")).append("/"):new StringBuffer(4);
         this.label.append(tempValue).append("%");
         return this.label.toString();
      } else {
         return "Ничего";
      }
   }

   /**
    * Full network reflow: clears supply on every grid cell, then floods from each source. Callers
    * run it after any change to links, sources or output.
    */
   public static final void recalculateAll() {
      for(tempValue = 0; tempValue < 30; ++tempValue) {
         for(byte col = 0; col < 30; ++col) {
            Building2 building = GameEngine.world.cells[tempValue][col].building;
            if(building != null) {
               // Types 22 and up count as supplied, so they never show the flash overlay and are
               // never given the countdown. Other buildings start unsupplied and start a 100-tick
               // countdown unless one is already running.
               if(building.type >= 22) {
                  building.supplied = true;
               } else {
                  building.supplied = false;
                  if(building.timer == 0) {
                     building.timer = 100;
                  }
               }
            }
         }
      }

      Enumeration elements = buildings.elements();

      while(elements.hasMoreElements()) {
         Building2 source = (Building2)elements.nextElement();
         // A source already reached by an earlier source's flood is already supplied and has had
         // its output added; only its flag needs clearing.
         if(source.updated) {
            source.updated = false;
         } else {
            // Starting with 1 pays for the source's own unit, so its full output goes to the rest
            // of the network.
            source.distribute(1, null);
            source.updated = false;
         }
      }

      CityScreen.needsRedraw = true;
   }

   /**
    * Picks the class by type range: below 8 gives Building, 8 to 10 gives CityBlock, and anything
    * else gives Building2.
    */
   public static final Building2 createBuilding(byte type) {
      return type < 8?new Building(type):(type < 11?new CityBlock(type):new Building2(type));
   }

   /**
    * Must run before any constructor or createBuilding call, since constructors copy these static
    * images; it also resets all four efficiencies to 100.
    */
   public static final void loadImages() {
      residentImages = new Image[4];
      residentImages[0] = GameEngine.loadImage("/icons/resident1.png");
      residentImages[1] = GameEngine.loadImage("/icons/resident2.png");
      residentImages[2] = GameEngine.loadImage("/icons/resident3.png");
      residentImages[3] = GameEngine.loadImage("/icons/resident4.png");
      commercialImages = new Image[4];
      commercialImages[0] = GameEngine.loadImage("/icons/commercial1.png");
      commercialImages[1] = GameEngine.loadImage("/icons/commercial2.png");
      commercialImages[2] = GameEngine.loadImage("/icons/commercial3.png");
      commercialImages[3] = GameEngine.loadImage("/icons/commercial4.png");
      factoryImages = new Image[4];
      factoryImages[0] = GameEngine.loadImage("/icons/factory1.png");
      factoryImages[1] = GameEngine.loadImage("/icons/factory2.png");
      factoryImages[2] = GameEngine.loadImage("/icons/factory3.png");
      factoryImages[3] = GameEngine.loadImage("/icons/factory4.png");
      atomicImage = GameEngine.loadImage("/icons/atomicpp.png");
      coalImage = GameEngine.loadImage("/icons/coalpp.png");
      windImage = GameEngine.loadImage("/icons/windpp.png");
      busImage = GameEngine.loadImage("/icons/bus.png");
      fireImage1 = GameEngine.loadImage("/icons/fire1.png");
      fireImage2 = GameEngine.loadImage("/icons/fire2.png");
      fireStationImage1 = GameEngine.loadImage("/icons/firestation1.png");
      fireStationImage2 = GameEngine.loadImage("/icons/firestation2.png");
      hospitalImage1 = GameEngine.loadImage("/icons/hospital1.png");
      hospitalImage2 = GameEngine.loadImage("/icons/hospital2.png");
      incineratorImage = GameEngine.loadImage("/icons/incinerator.png");
      parkLakeImage = GameEngine.loadImage("/icons/parklake.png");
      parkImage = GameEngine.loadImage("/icons/park.png");
      policeImage1 = GameEngine.loadImage("/icons/police1.png");
      policeImage2 = GameEngine.loadImage("/icons/police2.png");
      ruinImage = GameEngine.loadImage("/icons/ruin.png");
      schoolImage1 = GameEngine.loadImage("/icons/school1.png");
      schoolImage2 = GameEngine.loadImage("/icons/schoo2.png");
      trainImage = GameEngine.loadImage("/icons/train.png");
      trafficImage = GameEngine.loadImage("/icons/traffic.png");
      flashImage = GameEngine.loadImage("/icons/flash.png");
      stopEfficiency = 100;
      serviceEfficiency = 100;
      policeEfficiency = 100;
      fireEfficiency = 100;
   }

   // Searches square rings of growing radius around this tile; a positive type matches by type, otherwise by category.
   public final Building2 findNearest(byte category, byte type) {
      // Rings are searched one radius at a time, from 1 to 28. For each ring, the columns at
      // col+radius and col-radius are scanned top to bottom, the right one first on each row; then
      // the rows at row+radius and row-radius are scanned over the columns between. The first
      // match in that order is returned.
      Cell[][] cells = GameEngine.world.cells;

      for(byte radius = 1; radius < 29; ++radius) {
         for(int row = this.tile.row - radius; row <= this.tile.row + radius; ++row) {
            if(row >= 0 && row < 30) {
               if(this.tile.col + radius < 30 && matches(cells[row][this.tile.col + radius].building, type, category)) {
                  return cells[row][this.tile.col + radius].building;
               }

               if(this.tile.col - radius >= 0 && matches(cells[row][this.tile.col - radius].building, type, category)) {
                  return cells[row][this.tile.col - radius].building;
               }
            }
         }

         // Corners were already covered by the column pass, so this pass runs only over the
         // columns strictly between them.
         int col = this.tile.col - radius + 1;

         while(col < this.tile.col + radius) {
            if(col >= 0 && col < 30) {
               if(this.tile.row + radius < 30 && matches(cells[this.tile.row + radius][col].building, type, category)) {
                  return cells[this.tile.row + radius][col].building;
               }

               if(this.tile.row - radius >= 0 && matches(cells[this.tile.row - radius][col].building, type, category)) {
                  return cells[this.tile.row - radius][col].building;
               }
            }

            ++col;
         }
      }

      return null;
   }

   /**
    * Returns the upkeep without charging it. Example: baseCost 30, police efficiency 80 gives 24,
    * and with a placement factor of 9 it gives 24 * 9 / 12 = 18.
    */
   public final int computeUpkeep() {
      tempValue = this.baseCost;
      switch(this.type) {
      case 11:
      case 12:
         tempValue = tempValue * stopEfficiency / 100;
         break;
      case 17:
         tempValue = tempValue * policeEfficiency / 100;
         break;
      case 18:
         tempValue = tempValue * fireEfficiency / 100;
         break;
      case 19:
      case 20:
         tempValue = tempValue * serviceEfficiency / 100;
      }

      return this.maintenanceFactor > 0?tempValue * this.maintenanceFactor / 12:tempValue;
   }

   /**
    * A positive type matches by exact type, and 0 or a negative type matches by category; an empty
    * cell never matches.
    */
   private static boolean matches(Building2 building, byte type, byte category) {
      if(building != null) {
         return type > 0?building.type == type:building.category == category;
      } else {
         return false;
      }
   }

   /**
    * Used by tryInteract to stop two crossings from being placed next to each other.
    */
   public final boolean hasCrossingNeighbour() {
      if(this.northNeighbour instanceof CityBlock && ((CityBlock)this.northNeighbour).crossing) {
         return true;
      } else if(this.southNeighbour instanceof CityBlock && ((CityBlock)this.southNeighbour).crossing) {
         return true;
      } else if(this.westNeighbour instanceof CityBlock && ((CityBlock)this.westNeighbour).crossing) {
         return true;
      } else {
         return this.eastNeighbour instanceof CityBlock && ((CityBlock)this.eastNeighbour).crossing;
      }
   }

   /**
    * Returns one int colour per type; types 8 to 12 and 21 share one value, 13 to 20 share
    * another, and any type not listed gets the default.
    */
   public final int getColor() {
      switch(this.type) {
      case 1:
         return 4863;
      case 3:
         return 13427468;
      case 5:
         return 130835;
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 21:
         return 10461087;
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
         return 15208978;
      case 22:
         return 2524461;
      case 23:
         return 265870;
      default:
         return 8742182;
      }
   }

   /**
    * Display name for each type; types without an entry, such as fires (25), get the default text.
    */
   public final String getName() {
      switch(this.type) {
      case 1:
         return "Торговый ком.";
      case 3:
         return "Завод";
      case 5:
         return "Дом";
      case 8:
         return "Дорога";
      case 9:
         return "Автомагистраль";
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
      case 16:
         return "Мусоросж. cт.";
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
      case 24:
         return "Развалины";
      default:
         return "Ничего";
      }
   }

   public int getStoredAmount() {
      return this.storedAmount;
   }

   /**
    * The field order must match load. The type byte is written first, but load starts at the field
    * after it, so the caller must read the type itself before calling load.
    */
   public void save(DataOutputStream out) throws IOException {
      out.writeByte(this.type);
      out.writeBoolean(this.supplied);
      out.writeInt(this.storedAmount);
      out.writeInt(this.output);
      out.writeByte(this.baseCost);
      out.writeByte(this.maintenanceCost);
      out.writeByte(this.timer);
      out.writeBoolean(this.baseLevel);
      out.writeInt(this.progress);
      // Type 21 alone stores one extra flag for the park variant, which load reads back under the
      // same type check.
      if(this.type == 21) {
         out.writeBoolean(this.pollution < 0);
      }

   }

   /**
    * Charges one period of upkeep to money and to the expense total, using the same efficiency
    * scaling as computeUpkeep.
    */
   public void payMaintenance() {
      if(this.baseCost > 0) {
         byte maintenance;
         switch(this.type) {
         case 11:
         case 12:
            maintenance = (byte)(this.baseCost * stopEfficiency / 100);
            break;
         case 17:
            maintenance = (byte)(this.baseCost * policeEfficiency / 100);
            break;
         case 18:
            maintenance = (byte)(this.baseCost * fireEfficiency / 100);
            break;
         case 19:
         case 20:
            maintenance = (byte)(this.baseCost * serviceEfficiency / 100);
            break;
         default:
            maintenance = this.baseCost;
         }

         this.maintenanceCost = maintenance;
         // Here the division comes before the multiplication. Example: a cost of 30 with factor 9
         // gives 30 / 12 = 2, then 2 * 9 = 18. The factor is then cleared, so only the first
         // payment is prorated.
         if(this.maintenanceFactor > 0) {
            this.maintenanceCost = (byte)(this.maintenanceCost / 12 * this.maintenanceFactor);
            this.maintenanceFactor = 0;
         }

         GameEngine.money -= this.maintenanceCost;
         GameEngine.lastExpenses += this.maintenanceCost;
      }

   }

   /**
    * Draws the tile's sprite through a clip window 30 pixels wide and height pixels tall, and
    * marks powered-off buildings.
    */
   public final void render(Renderer renderer, int x, int y) {
      if(this.type == 25) {
         // A fire alternates its two frames every second call.
         --this.output;
         if(this.output == 0) {
            this.image = this.image == fireImage1?fireImage2:fireImage1;
            this.output = 2;
         }

         CityScreen.needsRedraw = true;
      }

      renderer.setClipRect(x - 15, y - this.height + 7, 30, this.height);
      renderer.drawImage(this.image, x + this.offsetX, y + this.offsetY);
      // A built building the flood did not reach gets the flash overlay.
      if(this.built && !this.supplied) {
         renderer.drawOverlay(flashImage, x, y);
      }

   }

   /**
    * Unlike render, this draws the whole image anchored at bottom centre, with no clip or overlay.
    */
   public final void paint(Graphics g, int x, int y) {
      g.drawImage(this.image, x + this.offsetX, y + this.offsetY, Graphics.BOTTOM | Graphics.HCENTER);
   }

   /**
    * Adds this building's stored amount to the food of a CityBlock target; any other target, or
    * null, is ignored.
    */
   public final void contributeTo(Building2 target) {
      if(target != null && target.category == 1) {
         ((CityBlock)target).food += this.storedAmount;
      }

   }

   /**
    * Removes this building from the grid: unregisters a source, unlinks each neighbour and clears
    * its back-reference, passes stored goods to adjacent CityBlocks, charges upkeep for the months
    * so far, then reflows.
    */
   public void demolish() {
      // Set to 1 while the stored amount still needs a home. Type 5 starts at 0, so it neither
      // removes its stock from the global food total nor gives it to the first adjacent block.
      byte pending = 1;
      if((this.type & 15) > 12) {
         buildings.removeElement(this);
      }

      if(this.type == 5) {
         pending = 0;
      }

      if(pending != 0) {
         GameEngine.food -= this.storedAmount;
      }

      if(this.northNeighbour != null) {
         if(this.northNeighbour.type == 21) {
            this.northNeighbour.setLink(this, false, false);
         }

         // Clearing the back-reference before the CityBlock rebuild lets the block see that this
         // side is now empty.
         this.northNeighbour.southNeighbour = null;
         if(this.northNeighbour.category == 1) {
            ((CityBlock)this.northNeighbour).buildOrder();
            if(pending != 0) {
               this.contributeTo(this.northNeighbour);
               pending = 0;
            }
         } else {
            // A non-block neighbour passes the goods on to the next tile in the same direction,
            // which receives them only if it is a CityBlock.
            this.contributeTo(this.northNeighbour.northNeighbour);
         }
      }

      if(this.southNeighbour != null) {
         if(this.southNeighbour.type == 21) {
            this.southNeighbour.setLink(this, false, false);
         }

         this.southNeighbour.northNeighbour = null;
         if(this.southNeighbour.category == 1) {
            ((CityBlock)this.southNeighbour).buildOrder();
            if(pending != 0) {
               this.contributeTo(this.southNeighbour);
               pending = 0;
            }
         } else {
            this.contributeTo(this.southNeighbour.southNeighbour);
         }
      }

      if(this.westNeighbour != null) {
         if(this.westNeighbour.type == 21) {
            this.westNeighbour.setLink(this, false, false);
         }

         this.westNeighbour.eastNeighbour = null;
         if(this.westNeighbour.category == 1) {
            ((CityBlock)this.westNeighbour).buildOrder();
            if(pending != 0) {
               this.contributeTo(this.westNeighbour);
               pending = 0;
            }
         } else {
            this.contributeTo(this.westNeighbour.westNeighbour);
         }
      }

      if(this.eastNeighbour != null) {
         if(this.eastNeighbour.type == 21) {
            this.eastNeighbour.setLink(this, false, false);
         }

         this.eastNeighbour.westNeighbour = null;
         if(this.eastNeighbour.category == 1) {
            ((CityBlock)this.eastNeighbour).buildOrder();
            if(pending != 0) {
               this.contributeTo(this.eastNeighbour);
            }
         } else {
            this.contributeTo(this.eastNeighbour.eastNeighbour);
         }
      }

      // Example: baseCost 30 in month 4 charges 30 / 12 * 4 = 8.
      if(this.baseCost > 0) {
         GameEngine.money -= this.baseCost / 12 * GameEngine.instance.month;
      }

      this.southNeighbour = null;
      this.northNeighbour = null;
      this.eastNeighbour = null;
      this.westNeighbour = null;
      this.tile = null;
      // Links are cleared before the reflow, so the flood no longer passes through this building.
      recalculateAll();
   }

   /**
    * Reads the fields in the order save writes them, then redoes the level-II changes on top of
    * the constructor's base stats.
    */
   public void load(DataInputStream in) throws IOException {
      this.supplied = in.readBoolean();
      this.storedAmount = in.readInt();
      this.output = in.readInt();
      this.baseCost = in.readByte();
      this.maintenanceCost = in.readByte();
      this.timer = in.readByte();
      this.baseLevel = in.readBoolean();
      this.progress = in.readInt();
      // The saved baseCost already includes the +15 from the upgrade, so capacity is copied from
      // it and not raised again; threshold and maxOutput come from the constructor and get the
      // increase here.
      if(!this.baseLevel) {
         this.threshold += 10;
         this.capacity = this.baseCost;
         this.maxOutput += this.type == 17?-150:200;
         this.updateSprite(true);
      }

      // The extra flag exists only for type 21, matching save.
      if(this.type == 21 && in.readBoolean()) {
         this.offsetX = -61;
         this.pollution = -2;
      }

   }

   // Each bit of linkMask marks a connected neighbour (1 north, 2 south, 4 west, 8 east); the mask selects the sprite row.
   public final void setLink(Building2 neighbour, boolean mutual, boolean connected) {
      // A missing neighbour changes nothing.
      if(neighbour == null) {
         return;
      }

      // Clearing masks keep the other bits (for example, 126 drops bit 1), so only this
      // neighbour's direction changes.
      if(neighbour == this.northNeighbour) {
         this.linkMask = (byte)(connected?this.linkMask | 1:this.linkMask & 126);
      } else if(neighbour == this.southNeighbour) {
         this.linkMask = (byte)(connected?this.linkMask | 2:this.linkMask & 125);
      } else if(neighbour == this.westNeighbour) {
         this.linkMask = (byte)(connected?this.linkMask | 4:this.linkMask & 123);
      } else if(neighbour == this.eastNeighbour) {
         this.linkMask = (byte)(connected?this.linkMask | 8:this.linkMask & 119);
      }

      // The mask picks the sprite row. Example: north plus east is 1 | 8 = 9, which gives offsetY
      // 98. Empty, end and straight masks give 8 or 23.
      switch(this.linkMask) {
      case 0:
      case 1:
      case 2:
      case 3:
         this.offsetY = 8;
         // Built or crossing CityBlocks use a band 165 lower. Crossings also shift left by 30, or
         // by 62 for type 9.
         if(this.category == 1) {
            if(this.built) {
               this.offsetY += 165;
            } else if(((CityBlock)this).crossing) {
               this.offsetY += 165;
               this.offsetX = -30;
               if(this.type == 9) {
                  this.offsetX -= 32;
               }
            }
         }
         break;
      case 4:
      case 8:
      case 12:
         this.offsetY = 23;
         if(this.category == 1) {
            if(this.built) {
               this.offsetY += 165;
            } else if(((CityBlock)this).crossing) {
               this.offsetY += 165;
               this.offsetX = -30;
               if(this.type == 9) {
                  this.offsetX -= 32;
               }
            }
         }
         break;
      case 5:
         this.offsetY = 83;
         break;
      case 6:
         this.offsetY = 53;
         break;
      case 7:
         this.offsetY = 113;
         break;
      case 9:
         this.offsetY = 98;
         break;
      case 10:
         this.offsetY = 68;
         break;
      case 11:
         this.offsetY = 128;
         break;
      case 13:
         this.offsetY = 143;
         break;
      case 14:
         this.offsetY = 158;
         break;
      case 15:
         this.offsetY = 38;
      }

      // The reverse call passes false, so the recursion stops after one step.
      if(mutual) {
         neighbour.setLink(this, false, connected);
      }

   }

   /**
    * One simulation tick: spreads pollution, runs the ruin countdown, then updates output for
    * types up to 20 and, for types 16 to 20, the upgrade progress.
    */
   public void update() {
      this.tile.updatePollution(this.pollution);
      if(this.timer > 0) {
         if(this.timer > 1) {
            --this.timer;
         } else {
            // Clearing the cell detaches this building, so keep the cell in a local.
            Cell cell = this.tile;
            // The cell is cleared before the ruin is set, and the method returns at once, because
            // this building no longer has a tile.
            cell.setBuilding(null);
            cell.setBuilding(createBuilding((byte)24));
            return;
         }
      }

      if(this.type <= 20) {
         if((this.type & 15) > 12) {
            if(this.storedAmount < this.capacity) {
               Building2 supplier;
               // When hasTransport is set, a source refills from the nearest type-5 building, and
               // the global food total is adjusted by the change in stock.
               if(this.hasTransport && (supplier = this.findNearest((byte)0, (byte)5)) != null) {
                  GameEngine.food -= this.storedAmount;
                  this.storedAmount = ((Building)supplier).transferOut(this.storedAmount, this.capacity);
                  GameEngine.food += this.storedAmount;
               }

               // Output follows how full the store is. Example: a coal plant with 15 of 30 stored
               // is at 50%, giving output 70 * 50 / 100 = 35. The network is reflowed only when
               // the output changed.
               tempValue = 100 * this.storedAmount / this.capacity;
               tempValue = this.maxOutput * tempValue / 100;
               if(tempValue == this.output) {
                  return;
               }

               this.output = tempValue;
               recalculateAll();
            } else {
               if(this.output >= this.maxOutput) {
                  return;
               }

               this.output = this.maxOutput;
               recalculateAll();
            }
         } else {
            // A non-source building produces only when supplied and stocked at least up to its
            // threshold.
            if(this.storedAmount >= this.threshold && this.supplied) {
               if(this.storedAmount == this.capacity) {
                  this.output = this.maxOutput;
               } else {
                  tempValue = 100 * this.storedAmount / this.capacity;
                  this.output = this.maxOutput * tempValue / 100;
               }
            } else {
               this.output = 0;
            }

            // Efficiency below 100 scales output down, and the result is written into the coverage
            // field for this type on the tile. Stops and stations return here and never upgrade.
            switch(this.type) {
            case 11:
               this.output = stopEfficiency < 100?this.output * stopEfficiency / 100:this.output;
               this.tile.stopCoverage = this.output;
               return;
            case 12:
               this.output = stopEfficiency < 100?this.output * stopEfficiency / 100:this.output;
               this.tile.stationCoverage = this.output;
               return;
            case 17:
               this.output = policeEfficiency < 100?this.output * policeEfficiency / 100:this.output;
               this.tile.crime = this.output;
               break;
            case 18:
               this.output = fireEfficiency < 100?this.output * fireEfficiency / 100:this.output;
               this.tile.fireCoverage = this.output;
               break;
            case 19:
               this.output = serviceEfficiency < 100?this.output * serviceEfficiency / 100:this.output;
               this.tile.hospitalCoverage = this.output;
               break;
            case 20:
               this.output = serviceEfficiency < 100?this.output * serviceEfficiency / 100:this.output;
               this.tile.schoolCoverage = this.output;
            }

            if(this.output == this.maxOutput) {
               if(this.baseLevel) {
                  ++this.progress;
               }
            } else if(!this.baseLevel) {
               --this.progress;
            }

            boolean upgraded;
            // An upgrade adds 10 to threshold and 15 to baseCost, sets capacity to the new
            // baseCost, and adds 200 to maxOutput (-150 for police). A downgrade undoes exactly
            // these changes.
            if(this.baseLevel && this.progress == 1000) {
               this.baseLevel = false;
               this.threshold += 10;
               this.baseCost += 15;
               this.capacity = this.baseCost;
               this.maxOutput += this.type == 17?-150:200;
               upgraded = true;
            } else {
               if(this.baseLevel || this.progress != -500) {
                  return;
               }

               this.baseLevel = true;
               this.threshold -= 10;
               this.baseCost -= 15;
               this.capacity = this.baseCost;
               this.maxOutput -= this.type == 17?-150:200;
               upgraded = false;
            }

            this.updateSprite(upgraded);
            CityScreen.needsRedraw = true;
         }

      }
   }
}

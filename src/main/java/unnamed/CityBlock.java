/*
 * Road tile of category 1 in three grades (types 8, 9, 10) that carries wood, stone, gold and food
 * between neighbouring buildings. buildOrder fills a per-tile visiting order of its four
 * neighbours, and update walks that order, calling mergeWith for each one. mergeWith splits goods
 * evenly with a linked road or hands them to a non-road building through transferTo. demolish
 * unlinks the neighbours, rebuilds their orders and passes its goods to an adjacent or nearest
 * road. The static target, the static pending stack and Building2.tempValue are shared scratch
 * state that each of these methods overwrites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

public final class CityBlock extends Building2 {
    private byte wood;
    private byte stone;
    /**
     * Per-type cap of 10, 20 or 30, used as the fill limit in transferTo and as the divisor of the
     * status percentage.
     */
    private byte roadCapacity;
    private int gold;
    public byte food;
    public boolean crossing = false;
    /**
     * Scratch reference to the road currently receiving goods, cleared again at the end of
     * demolish.
     */
    private static CityBlock target;
    /**
     * Up to four direction codes (1 north, 2 south, 3 west, 4 east) in visiting order; the first 0
     * ends the list for update.
     */
    private byte[] order = new byte[4];
    /**
     * Shared work stack for buildOrder, emptied at the start of each call.
     */
    private static Stack pending = new Stack();

    public CityBlock(byte type) {
        super(type);
        this.image = Building2.trafficImage;
        this.built = false;
        this.hasTransport = true;
        this.category = 1;
        this.height = 14;
        this.offsetY = 8;
        switch (type) {
            case 8:
                this.roadCapacity = 10;
                this.offsetX = 62;
                this.cost = 5;
                this.baseCost = 1;
                return;
            case 9:
                this.roadCapacity = 20;
                this.offsetX = 30;
                this.cost = 10;
                this.baseCost = 5;
                return;
            case 10:
                this.roadCapacity = 30;
                this.offsetX = 0;
                this.cost = 20;
                this.baseCost = 7;
                return;
            default:
                return;
        }
    }

    @Override
    public final void attachTo(Cell cell) {
        super.attachTo(cell);
        // The order is rebuilt once the cell is attached; only a tile already built also refreshes
        // its neighbours.
        buildOrder();
        if (built) refreshNeighbours();
    }

    @Override
    public final String getStatusText() {
        // The three goods are summed and scaled against roadCapacity: food 5, wood 3, stone 2 on a
        // type 8 road give 10 * 33 / 10 = 33%, and all three at capacity give 99%.
        int capacityPct = (this.food + this.wood + this.stone) * 33 / this.roadCapacity;
        StringBuffer buf = new StringBuffer();
        buf.append(capacityPct);
        buf.append("%");
        return buf.toString();
    }

    @Override
    public final int getStoredAmount() {
        return this.food;
    }

    @Override
    public final void save(DataOutputStream ds) throws IOException {
        super.save(ds);
        // Fields are written in the order food, stone, wood, gold, crossing, built, and load must
        // read them back in exactly that order.
        ds.writeByte(this.food);
        ds.writeByte(this.stone);
        ds.writeByte(this.wood);
        ds.writeInt(this.gold);
        ds.writeBoolean(this.crossing);
        ds.writeBoolean(this.built);
    }

    @Override
    public final void payMaintenance() {
        // The comparison is strict, so money equal to baseCost counts as unable to pay; then
        // nothing is charged and each call has a 5-in-100 chance of setting timer to 100.
        if (GameEngine.money > baseCost) {
            this.maintenanceCost = this.baseCost;
            GameEngine.money -= maintenanceCost;
            GameEngine.lastExpenses += this.maintenanceCost;
            this.timer = 0;
        } else {
            this.maintenanceCost = 0;
            if (GameEngine.randomInt(100) < 5) {
                this.timer = 100;
            }
        }
    }

    private void mergeWith(final Building2 central, final Building2 peer) {
        // Goods are pooled and split only when the neighbour is a road of the same type or either
        // tile is a crossing; any other neighbour gets a one-way transfer.
        if (central.category == 1 && (central.type == this.type || this.crossing || ((CityBlock) central).crossing)) {
            CityBlock.target = (CityBlock) central;

            // redistribute wood
            Building2.tempValue = this.wood + CityBlock.target.wood;
            // An odd remainder stays on this tile: wood 7 and 4 sum to 11, the neighbour gets 5
            // and this tile 5 + 1 = 6.
            this.wood = (CityBlock.target.wood = (byte) (Building2.tempValue / 2));
            this.wood += Building2.tempValue % 2;

            // redistribute stone
            Building2.tempValue = this.stone + CityBlock.target.stone;
            this.stone = (CityBlock.target.stone = (byte) (Building2.tempValue / 2));
            this.stone += Building2.tempValue % 2;

            // redistribute gold
            Building2.tempValue = this.gold + CityBlock.target.gold;
            this.gold = (CityBlock.target.gold = Building2.tempValue / 2);
            this.gold += Building2.tempValue % 2;

            // redistribute food
            Building2.tempValue = this.food + CityBlock.target.food;
            this.food = (CityBlock.target.food = (byte) (Building2.tempValue / 2));
            this.food += Building2.tempValue % 2;
        } else {
            this.transferTo(central);
        }
        // The building two tiles away is served as well, but only when neither it nor the middle
        // neighbour is a road.
        if (peer != null && central.category != 1 && peer.category != 1) {
            this.transferTo(peer);
        }
    }

    @Override
    public final void demolish() {
        // Clearing target lets the first road neighbour found inherit the goods, checked in the
        // order north, south, west, east.
        CityBlock.target = null;

        if (this.northNeighbour != null && this.northNeighbour.category == 1) {
            // Each road neighbour drops its back-link before its order is rebuilt, so the rebuilt
            // order no longer points at this tile.
            this.northNeighbour.southNeighbour = null;
            CityBlock.target = (CityBlock) this.northNeighbour;
            CityBlock.target.buildOrder();
        }
        if (this.southNeighbour != null && this.southNeighbour.category == 1) {
            this.southNeighbour.northNeighbour = null;
            ((CityBlock) this.southNeighbour).buildOrder();
            if (CityBlock.target == null) {
                CityBlock.target = (CityBlock) this.southNeighbour;
            }
        }
        if (this.westNeighbour != null && this.westNeighbour.category == 1) {
            this.westNeighbour.eastNeighbour = null;
            ((CityBlock) this.westNeighbour).buildOrder();
            if (CityBlock.target == null) {
                CityBlock.target = (CityBlock) this.westNeighbour;
            }
        }
        if (this.eastNeighbour != null && this.eastNeighbour.category == 1) {
            this.eastNeighbour.westNeighbour = null;
            ((CityBlock) this.eastNeighbour).buildOrder();
            if (CityBlock.target == null) {
                CityBlock.target = (CityBlock) this.eastNeighbour;
            }
        }
        if (CityBlock.target == null) {
            // With no road adjacent, findNearest supplies the heir, which is cast to CityBlock.
            CityBlock.target = (CityBlock) this.findNearest((byte) 1, (byte) 0);
        }
        if (CityBlock.target != null) {
            CityBlock.target.wood += this.wood;
            CityBlock.target.stone += this.stone;
            CityBlock.target.gold += this.gold;
            CityBlock.target.food += this.food;
            // The static target is cleared so it keeps no reference to the road after demolition.
            CityBlock.target = null;
        }
        this.tile = null;
        this.southNeighbour = null;
        this.northNeighbour = null;
        this.eastNeighbour = null;
        this.westNeighbour = null;
    }

    @Override
    public final void load(DataInputStream ds) throws IOException {
        super.load(ds);
        this.food = ds.readByte();
        this.stone = ds.readByte();
        this.wood = ds.readByte();
        this.gold = ds.readInt();
        this.crossing = ds.readBoolean();
        this.built = ds.readBoolean();
    }

    private final void transferTo(final Building2 dest) {
        // A type 10 road transfers nothing to a building whose tile has zero station coverage.
        if (this.type == 10 && dest.tile.stationCoverage == 0) return;

        dest.hasTransport = true;

        // For category 4 buildings, types 1 and 5 return early and skip the supply step below;
        // every other type adds accumulated food and stone and falls through.
        if (dest.category == 4) {
            Building building = (Building) dest;
            switch (dest.type) {
                case 1:
                    if (building.supplied) {
                        wood = building.adjustLevel(wood);
                    }
                    this.food += building.takeAccumulated(this.food);
                    this.gold = building.takeStored();
                    return;
                case 5:
                    // Food and wood are topped up only while below roadCapacity; gold is always
                    // passed to storeIncoming.
                    if (this.food < this.roadCapacity) {
                        this.food = (byte) building.transferOut(this.food, this.roadCapacity);
                    }
                    if (this.wood < this.roadCapacity) {
                        this.wood = building.moveBytes(this.wood, this.roadCapacity);
                    }
                    this.gold = building.storeIncoming(this.gold);
                    return;
                default:
                    this.food += building.takeAccumulated(this.food);
                    this.stone += building.takeAverage();
                    break;
            }
        }

        if (dest.supplied) {
            // The building's stored amount is taken out of the global food total before
            // adjustStorage and added back afterwards, so the total reflects the change.
            GameEngine.food -= dest.storedAmount;
            this.food = (byte) dest.adjustStorage(this.food);
            GameEngine.food += dest.storedAmount;

            // A type 16 building stocked above its threshold empties this road's stone.
            if (dest.type == 16 && dest.storedAmount > dest.threshold) {
                this.stone = 0;
            }
        }
    }

    public final void buildOrder() {
        CityBlock.pending.removeAllElements();
        // The chained assignment zeroes order[3], order[2] and order[1], and the resulting 0
        // indexes order[0], clearing all four entries.
        this.order[this.order[1] = (this.order[2] = (this.order[3] = 0))] = 0;
        // linkMask is zeroed before pushNode's setLink calls run.
        this.linkMask = 0;
        this.pushNode(CityBlock.pending, this.northNeighbour);
        this.pushNode(CityBlock.pending, this.southNeighbour);
        this.pushNode(CityBlock.pending, this.westNeighbour);
        this.pushNode(CityBlock.pending, this.eastNeighbour);
        // tempValue serves as the write index into order; four neighbours at most keep it within
        // the array.
        Building2.tempValue = 0;

        // Roads were inserted at the bottom of the stack and other buildings pushed on top, so
        // other buildings pop first. For example, a road to the north and west and buildings to
        // the south and east give the order east, south, north, west.
        while (!CityBlock.pending.empty()) {
            Building2 next = (Building2) CityBlock.pending.pop();
            if (next == this.northNeighbour) {
                this.order[Building2.tempValue++] = 1;
            } else if (next == this.southNeighbour) {
                this.order[Building2.tempValue++] = 2;
            } else if (next == this.westNeighbour) {
                this.order[Building2.tempValue++] = 3;
            } else if (next == this.eastNeighbour) {
                this.order[Building2.tempValue++] = 4;
            }
        }
    }

    /**
     * Road neighbours go to the bottom of the stack and everything else to the top. Same-type
     * roads link both ways from this side. If this tile is a crossing and the neighbour is not,
     * the neighbour links back. If this tile is neither a crossing nor type 9 and the neighbour is
     * a crossing, this tile links with a false first flag, since the types differ.
     */
    private final void pushNode(final Stack stack, Building2 tile) {
        if (tile != null) {
            if (tile.category == 1) {
                stack.insertElementAt(tile, 0);
                if (this.type == tile.type) {
                    this.setLink(tile, true, true);
                } else if (this.crossing || this.type == 9 || !((CityBlock) tile).crossing) {
                    if (this.crossing && !((CityBlock) tile).crossing) {
                        tile.setLink(this, false, true);
                    }
                } else {
                    this.setLink(tile, this.type == tile.type, true);
                }
            } else {
                stack.push(tile);
            }
        }
    }

    @Override
    public final void update() {
        // Below campaign level 2, stone is halved before it feeds pollution: 9 becomes 4.
        if (this.stone > 0 && GameEngine.campaign.level < 2) {
            this.stone /= 2;
        }
        this.tile.updatePollution(this.stone);

        for (byte i = 0; i < 4; i++) {
            Building2.tempValue = this.order[i];
            if (Building2.tempValue == 0) break;

            // Each entry passes the neighbour and the tile beyond it in the same direction, which
            // is the peer that mergeWith may also serve.
            if (Building2.tempValue == 1 && this.northNeighbour != null) {
                this.mergeWith(this.northNeighbour, this.northNeighbour.northNeighbour);
            } else if (Building2.tempValue == 2 && this.southNeighbour != null) {
                this.mergeWith(this.southNeighbour, this.southNeighbour.southNeighbour);
            } else if (Building2.tempValue == 3 && this.westNeighbour != null) {
                this.mergeWith(this.westNeighbour, this.westNeighbour.westNeighbour);
            } else if (Building2.tempValue == 4 && this.eastNeighbour != null) {
                this.mergeWith(this.eastNeighbour, this.eastNeighbour.eastNeighbour);
            }
        }
    }
}

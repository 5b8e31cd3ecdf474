/*
 * Models a residential tile of type 8 or 10 that holds three quantities (level, reserve and
 * progress) and evens them out with adjacent residences on each tick. placeOnCell and demolish
 * rebuild mergeOrder through computeMergeOrder, which ranks the four neighbours. tick walks that
 * order and calls mergeWith, which either averages the quantities with a matching residence or
 * passes to applyNeighbour to trade with a Mission or another building. On demolition the
 * quantities move to one surviving residence. The static mergeTarget and pendingStack are scratch
 * shared by every instance, so these calls must not interleave.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

public final class Residence extends Building {

    /**
     * reserve, level and progress are the pooled quantities: mergeWith splits them, demolish adds
     * them into a survivor, and writeState saves them.
     */
    private byte reserve;
    /**
     * Upper bound for level and reserve when a type 7 Mission fills them, and the divisor in
     * describeValue; only types 8 and 10 set it.
     */
    private byte capacity3;
    private int progress;
    public byte level;
    public boolean merged = false;
    /**
     * Scratch pointer shared by all residences; mergeWith and demolish set it, and demolish clears
     * it after use.
     */
    private static Residence mergeTarget;
    /**
     * Up to four direction codes (1 west, 2 north, 3 south, 4 east) in the order tick visits them;
     * a 0 ends the list early.
     */
    private byte[] mergeOrder = new byte[4];
    /**
     * Shared work stack, emptied at the start of each computeMergeOrder.
     */
    private static Stack pendingStack = new Stack();

    public Residence(byte type) {
        super(type);
        Building target;
        byte monthly;
        image = Building.trafficImage;
        active = false;
        receivesPower = true;
        category = 1;
        height = 14;
        // Only types 8 and 10 set capacity, cost and upkeep; any other type returns before
        // monthlyCost is assigned.
        switch (type) {
            case 8:
                capacity3 = 15;
                iconX += 16;
                cost = 5;
                target = this;
                monthly = 1;
                break;
            case 10:
                iconX = 16;
                capacity3 = 30;
                cost = 20;
                target = this;
                monthly = 7;
                break;
            default:
                return;
        }
        target.monthlyCost = monthly;
    }

    public final void placeOnCell(Cell cell) {
        super.placeOnCell(cell);
        // Rebuilds the merge order for the new position after the base placement; relinkNeighbors
        // runs only for an active residence.
        computeMergeOrder();
        if (active)
            relinkNeighbors();
    }

    public final String describeValue() {
        // Averages the fill of level and reserve against capacity: level 10 and reserve 5 with
        // capacity 15 give 15 * 50 / 15 = 50%, and both full give 100%.
        return String.valueOf((level + reserve) * 50 / capacity3) + "%";
    }

    public final int getOccupancy() {
        return level;
    }

    public final void writeState(DataOutputStream stream) throws IOException {
        super.writeState(stream);
        // Fields follow the base state in exactly the order readState reads them back, so changing
        // one side alone breaks reading saved state.
        stream.writeByte(level);
        stream.writeByte(reserve);
        stream.writeInt(progress);
        stream.writeBoolean(merged);
        stream.writeBoolean(active);
    }

    public final void payUpkeep() {
        Building target;
        byte value;
        // Money must strictly exceed the cost, so money equal to monthlyCost skips the charge; a
        // paid charge moves the same amount into CityGame.jobs and clears countdown.
        if (CityGame.money > monthlyCost) {
            upkeep = monthlyCost;
            CityGame.money -= upkeep;
            CityGame.jobs += upkeep;
            target = this;
            value = 0;
        } else {
            // Unpaid: upkeep is zero, and countdown is set to 100 only when randomInt(100) returns
            // below 5; otherwise countdown keeps its value.
            upkeep = 0;
            if (CityGame.randomInt(100) >= 5)
                return;
            target = this;
            value = 100;
        }
        target.countdown = value;
    }

    private void mergeWith(Building first, Building second) {
        // Category 1 marks a residence, so the casts hold. Pooling needs the same type or either
        // side merged; each pair is summed, halved into both, and any odd unit stays here, so
        // reserves 7 and 4 leave 5 there and 6 here.
        if (first.category == 1 && (first.type == type || merged || ((Residence) first).merged)) {
            mergeTarget = (Residence) first;
            Building.tempValue = reserve + mergeTarget.reserve;
            reserve = mergeTarget.reserve = (byte) (Building.tempValue / 2);
            reserve += Building.tempValue % 2;
            Building.tempValue = progress + mergeTarget.progress;
            progress = mergeTarget.progress = Building.tempValue / 2;
            progress += Building.tempValue % 2;
            Building.tempValue = level + mergeTarget.level;
            level = mergeTarget.level = (byte) (Building.tempValue / 2);
            level += Building.tempValue % 2;

        } else {
            applyNeighbour(first);
        }
        // The building beyond the neighbour is also served, but only when neither it nor the
        // neighbour is a residence.
        if (second != null && first.category != 1 && second.category != 1)
            applyNeighbour(second);
    }

    public final void demolish() {
        mergeTarget = null;
        // Each adjacent residence loses one link field and rebuilds its order; the first one found
        // in west, north, south, east order inherits this tile's quantities.
        if (westNeighbor != null && westNeighbor.category == 1) {
            westNeighbor.northNeighbor = null;
            mergeTarget = (Residence) westNeighbor;
            mergeTarget.computeMergeOrder();
        }
        if (northNeighbor != null && northNeighbor.category == 1) {
            northNeighbor.westNeighbor = null;
            ((Residence) northNeighbor).computeMergeOrder();
            if (mergeTarget == null)
                mergeTarget = (Residence) northNeighbor;
        }
        if (southNeighbor != null && southNeighbor.category == 1) {
            southNeighbor.eastNeighbor = null;
            ((Residence) southNeighbor).computeMergeOrder();
            if (mergeTarget == null)
                mergeTarget = (Residence) southNeighbor;
        }
        if (eastNeighbor != null && eastNeighbor.category == 1) {
            eastNeighbor.southNeighbor = null;
            ((Residence) eastNeighbor).computeMergeOrder();
            if (mergeTarget == null)
                mergeTarget = (Residence) eastNeighbor;
        }
        if (mergeTarget == null) {
            // With no adjacent residence, findNearestMatch with category 1 supplies one; if it
            // returns null, the quantities are dropped.
            mergeTarget = (Residence) findNearestMatch((byte) 1, (byte) 0);
        }
        if (mergeTarget != null) {
            // The sums are cast back to byte, so a total above 127 wraps.
            mergeTarget.reserve = (byte) (mergeTarget.reserve + reserve);
            mergeTarget.progress += progress;
            mergeTarget.level = (byte) (mergeTarget.level + level);
            mergeTarget = null;
        }
        // Links are cleared only after the neighbours have been read.
        cell = null;
        northNeighbor = null;
        westNeighbor = null;
        eastNeighbor = null;
        southNeighbor = null;
    }

    public final void readState(DataInputStream stream) throws IOException {
        super.readState(stream);
        level = stream.readByte();
        reserve = stream.readByte();
        progress = stream.readInt();
        merged = stream.readBoolean();
        active = stream.readBoolean();
    }

    private final void applyNeighbour(Building source) {
        // A type 10 residence serves nothing on a cell with zero stationCoverage.
        if (type == 10 && source.cell.stationCoverage == 0)
            return;
        source.receivesPower = true;
        // Category 4 sources are Missions. Type 3 shifts reserve only when online, drains into
        // level and takes progress from drainCurrent. Type 7 tops up level and reserve only while
        // they are below capacity3 and clamps progress. Both return; other Mission types drain
        // into level and then continue to the online step.
        if (source.category == 4) {
            Mission mission = (Mission) source;
            switch (source.type) {
                case 3:
                    if (mission.online)
                        reserve = mission.shiftPressure(reserve);
                    level += mission.drainSpentFlow(level);
                    progress = mission.drainCurrent();
                    return;

                case 7:
                    if (level < capacity3)
                        level = (byte) mission.consumeFlow((int) level, (int) capacity3);
                    if (reserve < capacity3)
                        reserve = mission.adjustPressure(reserve, capacity3);
                    progress = mission.clampToLimit(progress);
                    return;

                default:
                    level += mission.drainSpentFlow(level);
                    break;
            }
        }

        if (!source.online)
            return;
        // The old occupancy is taken out of CityGame.completed before adjustOccupancy and the new
        // one added after, so the total follows the change.
        CityGame.completed -= source.occupancy;
        level = (byte) source.adjustOccupancy(level);
        CityGame.completed += source.occupancy;
    }

    public final void computeMergeOrder() {
        // Clears the shared stack, all four slots and linkFlags, so entries from an earlier layout
        // cannot survive.
        pendingStack.removeAllElements();
        byte[] order = mergeOrder;
        byte[] order1 = mergeOrder;
        byte[] order2 = mergeOrder;
        mergeOrder[3] = 0;
        order2[2] = 0;
        order1[1] = 0;
        order[0] = 0;
        linkFlags = 0;
        pushNeighbour(pendingStack, westNeighbor);
        pushNeighbour(pendingStack, northNeighbor);
        pushNeighbour(pendingStack, southNeighbor);
        pushNeighbour(pendingStack, eastNeighbor);
        Building.tempValue = 0;
        // pushNeighbour puts residences at the bottom and other buildings on top. Non-residences
        // therefore pop first, east to west, and residences pop after them in west, north, south,
        // east order. Example: a road to the west and residences north and east pop as west,
        // north, east, giving {1, 2, 4, 0}.
        while (!pendingStack.empty()) {
            Building neighbour;
            if ((neighbour = (Building) pendingStack.pop()) == westNeighbor)
                mergeOrder[Building.tempValue++] = 1;
            else if (neighbour == northNeighbor)
                mergeOrder[Building.tempValue++] = 2;
            else if (neighbour == southNeighbor)
                mergeOrder[Building.tempValue++] = 3;
            else if (neighbour == eastNeighbor)
                mergeOrder[Building.tempValue++] = 4;
        }
    }

    /**
     * Residences go in at index 0. A same-type neighbour, or a merged neighbour beside an unmerged
     * one, calls updateLinkFlags from this side. An unmerged neighbour beside a merged one calls
     * it from its own side. Two unmerged residences of different types set no flags.
     */
    private final void pushNeighbour(Stack stack, Building neighbour) {
        if (neighbour != null) {
            if (neighbour.category == 1) {
                stack.insertElementAt(neighbour, 0);
                if (type == neighbour.type) {
                    updateLinkFlags(neighbour, true, true);
                    return;
                }
                if (!merged && ((Residence) neighbour).merged) {
                    updateLinkFlags(neighbour, type == neighbour.type, true);
                    return;
                }
                if (merged && !((Residence) neighbour).merged) {
                    neighbour.updateLinkFlags(this, false, true);
                    return;
                }
            } else {
                stack.push(neighbour);
            }
        }
    }

    public final void tick() {
        byte slot = 0;
        while (true) {
            byte current = slot;
            if (slot >= 4)
                return;
            // Stops at the first 0 or after four slots.
            tempValue = mergeOrder[current];
            if (tempValue == 0)
                return;
            Residence self;
            Building neighbour;
            Building beyond;
            // Each code pairs the neighbour in that direction with the tile beyond it; a neighbour
            // removed since the order was built is skipped.
            if (tempValue == 1 && westNeighbor != null) {
                self = this;
                neighbour = westNeighbor;
                beyond = westNeighbor.westNeighbor;
                self.mergeWith(neighbour, beyond);
            } else if (tempValue == 2 && northNeighbor != null) {
                self = this;
                neighbour = northNeighbor;
                beyond = northNeighbor.northNeighbor;
                self.mergeWith(neighbour, beyond);
            } else if (tempValue == 3 && southNeighbor != null) {
                self = this;
                neighbour = southNeighbor;
                beyond = southNeighbor.southNeighbor;
                self.mergeWith(neighbour, beyond);
            } else if (tempValue == 4 && eastNeighbor != null) {
                self = this;
                neighbour = eastNeighbor;
                beyond = eastNeighbor.eastNeighbor;
                self.mergeWith(neighbour, beyond);
            }
            slot = (byte) (current + 1);
        }
    }
}

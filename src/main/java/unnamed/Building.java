/*
 * Simulates one zone building of type 1, 3 or 5, the types drawn with commercialImages,
 * factoryImages and residentImages. Each update reads the tile's service coverage and pollution,
 * nudges a growth value up or down, and moves the building between levels 0 and 4 as that value
 * crosses 100-wide bands, which changes its image and pollution. Other code moves goods in and
 * out through storeIncoming, transferOut, moveBytes and the read-and-clear take methods. save and
 * load stream the state in one fixed field order, and tempValue is a scratch slot reused by nearly
 * every method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Building extends Building2 {

    /**
     * type must already be set when reset runs, because reset picks the starting image and
     * thresholds by type; offsetY 8 equals what the level-down formula gives for level 1.
     */
    public Building(byte type) {
        super(type);
        this.category = 4;
        this.height = 29;
        this.offsetY = 8;
        this.cost = 10;
        reset();
    }

    public final Building2 tryInteract(Building2 other) {
        return null;
    }

    /**
     * Keeps at most limit and returns the surplus. For example, with limit 10, incoming 14 stores
     * 10 and returns 4, and incoming 7 stores 7 and returns 0; incoming equal to limit stores it
     * and returns 0.
     */
    public final int storeIncoming(int incoming) {
        if (incoming < limit) {
            stored = incoming;
            return 0;
        } else {
            stored = limit;
            return incoming - limit;
        }
    }

    /**
     * Builds a Roman-numeral level plus a fill percentage measured against maxOutput. For example,
     * level 2 of type 5 with output 45 and maxOutput 130 gives "II/34%"; level 4 prints "IV", and
     * level 0 returns the fixed text below.
     */
    public final String getStatusText() {
        if (level > 0) {
            label = new StringBuffer(5);
            if (level < 4) {
                for (tempValue = 0; tempValue < level; tempValue++) {
                    label.append('I');
                }
            } else {
                label.append("IV");
            }
            label.append("/");
            if (type == 5) {
                label.append(output * 100 / maxOutput).append("%");
            } else if (type == 3) {
                label.append(storedAmount * 100 / maxOutput).append("%");
            } else {
                label.append(currentLevel * 100 / maxOutput).append("%");
            }
            return label.toString();
        } else {
            return "Ничего";
        }
    }

    /**
     * The field order here must match load exactly; lastAverage and pollutionLimit are not written, so
     * load does not restore them.
     */
    public final void save(DataOutputStream dos) throws IOException {
        super.save(dos);
        dos.writeByte(level);
        dos.writeByte(maxLevel);
        dos.writeInt(pollution);
        dos.writeBoolean(enabled);
        dos.writeInt(stored);
        dos.writeInt(lowBound);
        dos.writeInt(limit);
        dos.writeInt(spareValue);
        dos.writeInt(maxOutput);
        dos.writeInt(currentLevel);
        dos.writeInt(transferred);
        dos.writeInt(minTarget);
        dos.writeInt(capLevel);
        dos.writeInt(threshold);
        dos.writeInt(capacity);
        dos.writeInt(accumulated);
    }

    /**
     * Pays a share of currentLevel (type 1) or storedAmount (type 3) that grows with the tax rate.
     * For example, currentLevel 40 at tax rate 5 yields 40 * 20 / 100 = 8, added to both lastIncome
     * and money; type 5 pays nothing.
     */
    public final void payMaintenance() {
        if (type != 5) {
            tempValue = (type == 1 ? currentLevel : storedAmount) * (GameEngine.taxRate + 15) / 100;
            GameEngine.lastIncome += tempValue;
            GameEngine.money += tempValue;
        }
    }

    /**
     * Percentage of stored between lowBound and limit, e.g. stored 12, lowBound 4 and limit 20
     * give 800 / 16 = 50; the equality check keeps the divisor from being zero.
     */
    public final int fillPercent() {
        tempValue = stored - lowBound;
        if (tempValue < 0 || limit == lowBound) {
            return 0;
        }
        return 100 * tempValue / (limit - lowBound);
    }

    /**
     * Highest level the tile's services allow, from 1 to 4; recomputed on every update.
     */
    private byte maxLevel = 1;
    private byte level;
    /**
     * transferred and accumulated count units already taken out through moveBytes and transferOut,
     * and type 5 subtracts them when deriving currentLevel and storedAmount from output.
     */
    private int transferred;
    private int minTarget;
    /**
     * Growth value of type 1, capped by capLevel.
     */
    private int currentLevel;
    private int capLevel;
    private int stored;
    private int lowBound;
    private int limit;
    /**
     * Handed out once by takeAverage; update sets it only at level 2 and above.
     */
    private int lastAverage;
    /**
     * Load limit compared with tile.pollution in update; reset sets it per type.
     */
    public int pollutionLimit;
    private int accumulated;

    /**
     * Each type keeps its main quantity in a different field, and other types fall back to the
     * inherited value.
     */
    public final int getStoredAmount() {
        int value;
        switch (type) {
            case 1:
                value = currentLevel;
                break;
            case 3:
                value = storedAmount;
                break;
            case 5:
                value = output;
                break;
            default:
                value = super.getStoredAmount();
                break;
        }
        return value;
    }

    /**
     * Returns the building to level 0 with its type's first image. maxOutput becomes the first
     * growth threshold (19, 9 or 30), and for types 1 and 3 the cap starts one above it.
     */
    private void reset() {
        level = 0;
        transferred = 0;
        accumulated = 0;
        output = 0;
        enabled = false;
        switch (type) {
            case 1:
                image = commercialImages[0];
                pollutionLimit = 80;
                maxOutput = 19;
                capLevel = 20;
                break;
            case 3:
                image = factoryImages[0];
                pollutionLimit = 300;
                maxOutput = 9;
                capacity = 10;
                break;
            case 5:
                image = residentImages[0];
                pollutionLimit = 50;
                maxOutput = 30;
                break;
        }
        // Level 0 uses a different image, so the city view must repaint.
        CityScreen.needsRedraw = true;
    }

    /**
     * Moves up to removeCount - currentAmount units from storedAmount into the running total and
     * also counts them in accumulated. For example, currentAmount 3, removeCount 10 and
     * storedAmount 5 move all 5 and return 8. A negative currentAmount is returned unchanged.
     */
    public final int transferOut(int currentAmount, int removeCount) {
        if (currentAmount >= 0) {
            tempValue = removeCount - currentAmount;
            if (tempValue < storedAmount) {
                currentAmount += tempValue;
                storedAmount -= tempValue;
                accumulated += tempValue;
            } else {
                currentAmount += storedAmount;
                accumulated += storedAmount;
                storedAmount = 0;
            }
        }
        return currentAmount;
    }

    /**
     * For type 5, takes this building's output back out of the population and removes what it had
     * drawn (accumulated) from the nearest CityBlock's food, then runs the inherited demolish.
     */
    public final void demolish() {
        if (type == 5) {
            GameEngine.population -= output;
            CityBlock block = (CityBlock) findNearest((byte) 1, (byte) 0);
            if (block != null) {
                block.food -= accumulated;
            }
        }
        super.demolish();
    }

    /**
     * Restores fields in the same order save writes them, then picks the image (and for houses
     * the draw offset) for the loaded level; levels 0 and 1 both use the first image.
     */
    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);
        level = dis.readByte();
        maxLevel = dis.readByte();
        pollution = dis.readInt();
        enabled = dis.readBoolean();
        stored = dis.readInt();
        lowBound = dis.readInt();
        limit = dis.readInt();
        spareValue = dis.readInt();
        maxOutput = dis.readInt();
        currentLevel = dis.readInt();
        transferred = dis.readInt();
        minTarget = dis.readInt();
        capLevel = dis.readInt();
        threshold = dis.readInt();
        capacity = dis.readInt();
        accumulated = dis.readInt();
        tempValue = (level > 0) ? (level - 1) : 0;
        switch (type) {
            case 1:
                image = commercialImages[tempValue];
                break;
            case 3:
                image = factoryImages[tempValue];
                break;
            case 5:
                image = residentImages[tempValue];
                offsetY = tempValue * (height + 1) + 8;
                break;
        }
    }

    /**
     * Counts one base level plus one each for stop and station coverage. The last step needs school
     * or hospital coverage only for type 5 and is free for other types, e.g. a type 5 tile with stop
     * and station coverage but neither of the others reaches 3.
     */
    private void updateLevelCount() {
        tempValue = 1;
        if (tile.stopCoverage > 0) {
            tempValue++;
        }
        if (tile.stationCoverage > 0) {
            tempValue++;
        }
        if (type != 5 || (tile.schoolCoverage | tile.hospitalCoverage) > 0) {
            tempValue++;
        }
        maxLevel = (byte) tempValue;
    }

    /**
     * Same pattern as transferOut, but drawing from currentLevel into transferred. For example,
     * removed 2, minusResult 6 and currentLevel 10 move 4, return 6 and leave currentLevel at 6.
     * The result is cast to byte, so totals above 127 wrap.
     */
    public final byte moveBytes(byte removed, byte minusResult) {
        byte result;
        tempValue = minusResult - removed;
        if (tempValue < currentLevel) {
            result = (byte) (removed + tempValue);
            currentLevel -= tempValue;
            transferred += tempValue;
        } else {
            result = (byte) (removed + currentLevel);
            transferred += currentLevel;
            currentLevel = 0;
        }
        return result;
    }

    /**
     * Read-and-clear, so each stored amount is handed out only once.
     */
    public final int takeStored() {
        tempValue = stored;
        stored = 0;
        return tempValue;
    }

    public final int takeAverage() {
        tempValue = lastAverage;
        lastAverage = 0;
        return tempValue;
    }

    /**
     * Adds levelChange to currentLevel, clamped to 0..capLevel, and returns what did not fit. For
     * example, capLevel 20, currentLevel 15 and change 8 leave 20 and return 3, while currentLevel
     * 4 and change -6 leave 0 and return -2. When currentLevel is already at or above capLevel,
     * the whole change is returned untouched.
     */
    public final byte adjustLevel(byte levelChange) {
        if (currentLevel < capLevel) {
            if (levelChange > 0) {
                tempValue = capLevel - currentLevel;
                if (levelChange <= tempValue) {
                    currentLevel += levelChange;
                    return 0;
                }
                levelChange -= tempValue;
                currentLevel += tempValue;
            } else {
                if (levelChange + currentLevel >= 0) {
                    currentLevel += levelChange;
                    return 0;
                }
                levelChange += currentLevel;
                currentLevel = 0;
            }
        }
        return levelChange;
    }

    /**
     * Runs once per simulation tick; maxLevel is refreshed first so the level checks below react
     * to services the tile has lost or gained.
     */
    public final void update() {
        tile.updatePollution(pollution);
        updateLevelCount();
        switch (type) {
            case 1:
                // The growth step is +1 under normal load with hasTransport, else -1, minus one each
                // for high crime and for being below minTarget. An unsupplied working building
                // always gets -2. The step moves capLevel only after the first level-up sets
                // enabled.
                tempValue = hasTransport && (tile.pollution < pollutionLimit) ? 1 : -1;
                if (tile.getCrimeRating() > 4) {
                    tempValue--;
                }
                if (currentLevel < minTarget) {
                    tempValue--;
                }
                if (enabled && !supplied) {
                    tempValue = -2;
                }
                if (enabled) {
                    capLevel += tempValue;
                }
                // Any excess over the cap is pushed out through moveBytes, so it is counted in
                // transferred.
                if (currentLevel > capLevel) {
                    moveBytes((byte) 0, (byte) (currentLevel - capLevel));
                }
                // Levels use 100-wide bands: starting from maxOutput 19, passing 19 gives level 1
                // with band 19..119, and passing 119 gives level 2 with band 119..219.
                // commercialImages[level] is read before the increment, which matches the level -
                // 1 index used elsewhere.
                if (currentLevel > maxOutput) {
                    if (level < maxLevel) {
                        image = commercialImages[level];
                        level++;
                        spareValue = maxOutput;
                        maxOutput += 100;
                        CityScreen.needsRedraw = true;
                        enabled = true;
                        pollution = level * 5;
                    } else {
                        // At the highest level the services allow, the cap is pinned to the top of
                        // the band so growth stops there.
                        capLevel = maxOutput;
                    }
                } else if (currentLevel < spareValue || level > maxLevel) {
                    if (level > 1) {
                        level--;
                        image = commercialImages[level - 1];
                        maxOutput = spareValue;
                        capLevel = maxOutput;
                        spareValue -= 100;
                        pollution = level * 5;
                        CityScreen.needsRedraw = true;
                    } else {
                        reset();
                    }
                }
                // stored mirrors currentLevel for type 1, so takeStored and fillPercent see it.
                stored = currentLevel;
                if (level > 1) {
                    lastAverage = currentLevel / 3;
                }
                break;
            case 3:
                // The type 3 step is +1 under normal load and -1 otherwise, with 5 more taken off
                // when unsupplied or without hasTransport. It is applied to capacity once enabled,
                // and any surplus above capacity is shed through transferOut.
                tempValue = tile.pollution < pollutionLimit ? 1 : -1;
                if (!supplied || !hasTransport) {
                    tempValue -= 5;
                }
                if (enabled) {
                    capacity += tempValue;
                }
                if (storedAmount > capacity) {
                    transferOut(0, storedAmount - capacity);
                }
                if (storedAmount > maxOutput) {
                    if (level < maxLevel) {
                        image = factoryImages[level];
                        level++;
                        spareValue = maxOutput;
                        maxOutput += 100;
                        CityScreen.needsRedraw = true;
                        enabled = true;
                        pollution = level * 50;
                    } else {
                        capacity = maxOutput;
                    }
                } else if (storedAmount < spareValue || level > maxLevel) {
                    if (level > 1) {
                        level--;
                        image = factoryImages[level - 1];
                        maxOutput = spareValue;
                        capacity = maxOutput;
                        spareValue -= 100;
                        pollution = level * 50;
                        CityScreen.needsRedraw = true;
                    } else {
                        reset();
                    }
                }
                if (level > 1) {
                    lastAverage = storedAmount / 4;
                }
                break;
            case 5:
                // The type 5 step is the engine-wide netRate, positive or negative by load and
                // hasTransport. One more is taken off for low stock at level 2 and up, and one for
                // high crime; an unsupplied working building always loses netRate.
                tempValue = (hasTransport && (tile.pollution < pollutionLimit)) ? GameEngine.netRate : -GameEngine.netRate;
                if (level > 1 && stored < lowBound) {
                    tempValue--;
                }
                if (tile.getCrimeRating() > 4) {
                    tempValue--;
                }
                if (!supplied && enabled) {
                    tempValue = -GameEngine.netRate;
                }
                // The old output is removed from the population here and the new one is added back
                // after the level checks, so the global total follows this building's change.
                GameEngine.population -= output;
                output += tempValue;
                if (output > maxOutput) {
                    if (level < maxLevel) {
                        image = residentImages[level];
                        level++;
                        offsetY = (level - 1) * (height + 1) + 8;
                        spareValue = maxOutput;
                        maxOutput += 100;
                        CityScreen.needsRedraw = true;
                        enabled = true;
                    } else {
                        output = maxOutput;
                    }
                } else if (output < spareValue || level > maxLevel) {
                    if (level > 1) {
                        level--;
                        image = residentImages[level - 1];
                        // Raises the draw offset by one image height per level, e.g. height 29 at
                        // level 2 gives 38.
                        offsetY = (level - 1) * (height + 1) + 8;
                        maxOutput = spareValue;
                        spareValue -= 100;
                        CityScreen.needsRedraw = true;
                    } else if (output < 0) {
                        reset();
                    }
                }
                GameEngine.population += output;
                // Derives the supply figures from output. For example, output 120 at level 2 gives
                // a half of 60, limit 30 and lowBound 30 / 3 - 1 = 9; storedAmount and
                // currentLevel are that half minus what was already taken out.
                tempValue = output / 2;
                storedAmount = tempValue - accumulated;
                currentLevel = tempValue - transferred;
                tempValue /= 2;
                limit = tempValue;
                // maxLevel never exceeds 4 and level rises only while below it, so 5 - level stays
                // positive through update.
                lowBound = tempValue / (5 - level) - 1;
                // Crime on the tile is the gap between limit and stored, raised by twice the
                // tax rate once the tax rate passes 15.
                if (GameEngine.taxRate > 15) {
                    tile.smoothCrime(limit - stored + 2 * GameEngine.taxRate);
                } else {
                    tile.smoothCrime(limit - stored);
                }
                if (level > 1) {
                    lastAverage = stored / 2;
                }
                break;
        }
    }

    public final int takeAccumulated(int unused) {
        int value = accumulated;
        accumulated = 0;
        return value;
    }
}

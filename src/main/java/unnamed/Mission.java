/*
 * Models a zone building whose behaviour depends on type 3, 5 or 7; every type is charged its
 * price and has maxLevel recomputed each tick. For those three types, tick moves a stock (pressure
 * for 3, occupancy for 5, amount for 7) by a step set by power, the cell's value against threshold
 * and the link count. It then raises or lowers level against maxValue and bonus, which move in
 * steps of 100. Type 7 also derives occupancy, pressure and the progress limits from amount.
 * consumeFlow, adjustPressure, shiftPressure and clampToLimit change these stocks, logging what
 * they take in spentFlow and spentPressure, and readState mirrors writeState's field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Mission extends Building {
	/**
	 * Highest level reachable now, rebuilt each tick by computeUpdateStep from the cell's links;
	 * it stays between 1 and 4.
	 */
	private byte maxLevel;
	/**
	 * Grown stock for type 3, capped by capacity2; for type 7 it is half of amount minus
	 * spentPressure.
	 */
	private int pressure;
	/**
	 * Set by clampToLimit and emptied by drainCurrent; type 3 copies pressure into it each tick.
	 */
	private int current;
	private int lowerLimit;
	private int upperLimit;
	/**
	 * Ceiling for type 3 pressure: tick cuts pressure down to it, and shiftPressure fills pressure
	 * up to it.
	 */
	private int capacity2;
	private int minPressure;
	public int threshold;
	/**
	 * Current level, 0 after reset; tick raises it only while it is below maxLevel.
	 */
	private byte level;
	/**
	 * Running totals taken by adjustPressure and consumeFlow; type 7 subtracts them from its
	 * derived pressure and occupancy.
	 */
	private int spentPressure;
	private int spentFlow;

	public Mission(byte kind) {
		super(kind);
		this.maxLevel = 1;
		this.category = 4;
		this.image = zonesImage;
		this.height = 30;
		this.iconY = 8;
		this.cost = 10;


		// Kind 3 mirrors iconX and kind 5 zeroes it; reset then sets the per-type threshold, which
		// readState does not restore.
		switch (kind) {
			case 3:
				this.iconX = (byte) -this.iconX;
				break;
			case 5:
				this.iconX = 0;
		}

		this.reset();
	}

	/**
	 * Keeps at most upperLimit and returns the excess: with upperLimit 10, value 14 stores 10 and
	 * returns 4, while value 7 stores 7 and returns 0.
	 */
	public final int clampToLimit(int value) {
		if (value < this.upperLimit) {
			this.current = value;
			return 0;
		} else {
			this.current = this.upperLimit;
			return value - this.upperLimit;
		}
	}

	/**
	 * Builds the level as I, II or III (IV for 4 and up), then the percentage of maxValue. For
	 * example, type 5 at level 2 with occupancy 5 and maxValue 9 gives "II/55%".
	 */
	public final String describeValue() {
		if (this.level > 0) {
			textBuffer = new StringBuffer(5);
			if (this.level < 4) {
				for (tempValue = 0; tempValue < this.level; ++tempValue) {
					textBuffer.append('I');
				}
			} else {
				textBuffer.append("IV");
			}

			textBuffer.append("/");
			if (this.type == 7) {
				textBuffer.append(this.amount * 100 / this.maxValue).append("%");
			} else if (this.type == 5) {
				textBuffer.append(this.occupancy * 100 / this.maxValue).append("%");
			} else {
				textBuffer.append(this.pressure * 100 / this.maxValue).append("%");
			}

			return textBuffer.toString();
		} else {
			return "Ничего";
		}
	}

	/**
	 * Reads in exactly writeState's order after the superclass state.
	 */
	public final void readState(DataInputStream stream) throws IOException {
		super.readState(stream);
		this.level = stream.readByte();
		this.maxLevel = stream.readByte();
		this.iconY = stream.readInt();
		this.price = stream.readInt();
		this.running = stream.readBoolean();
		this.current = stream.readInt();
		this.lowerLimit = stream.readInt();
		this.upperLimit = stream.readInt();
		this.bonus = stream.readInt();
		this.maxValue = stream.readInt();
		this.pressure = stream.readInt();
		this.spentPressure = stream.readInt();
		this.minPressure = stream.readInt();
		this.capacity2 = stream.readInt();
		this.minEmployees = stream.readInt();
		this.capacity = stream.readInt();
		this.spentFlow = stream.readInt();
	}

	/**
	 * Sets level 0 with the spent totals and amount cleared. The first level then needs pressure
	 * above 19 (type 3), occupancy above 9 (type 5) or amount above 30 (type 7). pressure, current
	 * and bonus keep their values.
	 */
	private void reset() {
		this.level = 0;
		this.spentPressure = 0;
		this.spentFlow = 0;
		this.amount = 0;
		this.running = false;
		switch (this.type) {
			case 3:
				this.threshold = 80;
				this.maxValue = 19;
				this.capacity2 = 20;
				break;
			case 5:
				this.capacity = 10;
				this.threshold = 300;
				this.maxValue = 9;
				break;
			case 6:
			default:
				break;
			case 7:
				this.threshold = 50;
				this.maxValue = 30;
				break;
		}

	}

	public final Building findLinkTarget(Building other) {
		return null;
	}

	public final void writeState(DataOutputStream stream) throws IOException {
		super.writeState(stream);
		stream.writeByte(this.level);
		stream.writeByte(this.maxLevel);
		stream.writeInt(this.iconY);
		stream.writeInt(this.price);
		stream.writeBoolean(this.running);
		stream.writeInt(this.current);
		stream.writeInt(this.lowerLimit);
		stream.writeInt(this.upperLimit);
		stream.writeInt(this.bonus);
		stream.writeInt(this.maxValue);
		stream.writeInt(this.pressure);
		stream.writeInt(this.spentPressure);
		stream.writeInt(this.minPressure);
		stream.writeInt(this.capacity2);
		stream.writeInt(this.minEmployees);
		stream.writeInt(this.capacity);
		stream.writeInt(this.spentFlow);
	}

	/**
	 * For types other than 7, adds a share of pressure (type 3) or occupancy to both population
	 * and money: pressure 40 with monthStep 5 gives 40*20/100 = 8.
	 */
	public final void payUpkeep() {
		if (this.type != 7) {
			tempValue = (this.type == 3 ? this.pressure : this.occupancy) * (CityGame.monthStep + 15) / 100;
			CityGame.population += tempValue;
			CityGame.money += tempValue;
		}

	}

	/**
	 * Percent of the way from lowerLimit to upperLimit; it gives 0 below lowerLimit or when the
	 * range is empty. With lower 2, upper 10 and current 6, the result is 50.
	 */
	public final int computeProgressPercent() {
		tempValue = this.current - this.lowerLimit;
		return tempValue >= 0 && this.upperLimit != this.lowerLimit ? 100 * tempValue / (this.upperLimit - this.lowerLimit) : 0;
	}

	public final int getOccupancy() {
		switch (this.type) {
			case 3:
				return this.pressure;
			case 5:
				return this.occupancy;
			case 7:
				return this.amount;
			default:
				return super.getOccupancy();
		}
	}

	/**
	 * Takes up to to-from from occupancy and returns from advanced by the amount taken. From 2, to
	 * 10 with occupancy 5 returns 7 and empties occupancy. A negative from takes nothing.
	 */
	public final int consumeFlow(int from, int to) {
		if (from >= 0) {
			tempValue = to - from;
			if (tempValue < this.occupancy) {
				from += tempValue;
				this.occupancy -= tempValue;
				this.spentFlow += tempValue;
			} else {
				from += this.occupancy;
				this.spentFlow += this.occupancy;
				this.occupancy = 0;
			}
		}

		return from;
	}

	/**
	 * A type 7 zone removes its amount from the house count and takes back the flow it gave from
	 * the nearest match's level.
	 */
	public final void demolish() {
		Residence residence;
		if (this.type == 7) {
			CityGame.houses -= this.amount;
			if ((residence = (Residence) this.findNearestMatch((byte) 1, (byte) 0)) != null) {
				residence.level -= this.spentFlow;
			}
		}

		super.demolish();
	}

	/**
	 * Same rule as consumeFlow but for pressure and without the negative guard. From 0, to 5 with
	 * pressure 3 returns 3, leaves pressure at 0 and adds 3 to spentPressure.
	 */
	public final byte adjustPressure(byte from, byte to) {
		byte result;
		if ((tempValue = to - from) < this.pressure) {
			result = (byte) (from + tempValue);
			this.pressure -= tempValue;
			this.spentPressure += tempValue;
		} else {
			result = (byte) (from + this.pressure);
			this.spentPressure += this.pressure;
			this.pressure = 0;
		}

		return result;
	}

	public final int drainCurrent() {
		tempValue = this.current;
		this.current = 0;
		return tempValue;
	}

	/**
	 * Acts only while pressure is below capacity2 and returns the part of delta it could not
	 * absorb. With capacity2 20, pressure 17 and delta 5, pressure becomes 20 and 2 is returned.
	 * With pressure 3 and delta -5, pressure becomes 0 and -2 is returned.
	 */
	public final byte shiftPressure(byte delta) {
		if (this.pressure < this.capacity2) {
			if (delta > 0) {
				if (delta <= (tempValue = this.capacity2 - this.pressure)) {
					this.pressure += delta;
					delta = 0;
				} else {
					delta = (byte) (delta - tempValue);
					this.pressure += tempValue;
				}
			} else if (delta + this.pressure >= 0) {
				this.pressure += delta;
				delta = 0;
			} else {
				delta = (byte) (delta + this.pressure);
				this.pressure = 0;
			}
		}

		return delta;
	}

	/**
	 * Returns spentFlow and resets it to 0.
	 */
	public final int drainSpentFlow(int value) {
		value = this.spentFlow;
		this.spentFlow = 0;
		return value;
	}

	/**
	 * One plus one for north links, one for south links, and one more for any type but 7, or for
	 * type 7 with east or west links. A type 7 zone with only north links gets 2.
	 */
	private void computeUpdateStep() {
		tempValue = 1;
		if (this.cell.northLinks > 0) {
			++tempValue;
		}

		if (this.cell.southLinks > 0) {
			++tempValue;
		}

		if (this.type != 7 || (this.cell.westLinks | this.cell.eastLinks) > 0) {
			++tempValue;
		}

		this.maxLevel = (byte) tempValue;
	}

	/**
	 * Charging and the maxLevel update come first, so each type's promotion check sees this tick's
	 * link limit. iconY is (level-1)*height+8: with height 30, level 1 gives 8 and level 2 gives
	 * 38.
	 */
	public final void tick() {
		this.cell.charge(this.price);
		this.computeUpdateStep();
		switch (this.type) {
			case 3:
				// Step +1 when powered and the cell's value is below threshold, otherwise -1. It
				// drops one more for over 4 links or low pressure, and is forced to -2 when
				// running but offline.
				tempValue = this.receivesPower && this.cell.value < this.threshold ? 1 : -1;
				if (this.cell.totalLinks() > 4) {
					--tempValue;
				}

				if (this.pressure < this.minPressure) {
					--tempValue;
				}

				if (this.running && !this.online) {
					tempValue = -2;
				}

				if (this.running) {
					this.capacity2 += tempValue;
				}

				// Excess pressure is shed through adjustPressure, so it also counts in
				// spentPressure.
				if (this.pressure > this.capacity2) {
					this.adjustPressure((byte) 0, (byte) (this.pressure - this.capacity2));
				}

				// Promotion example: after reset, maxValue is 19, so pressure 20 gives level 1
				// with bonus 19, maxValue 119 and price 5. If pressure then falls to 18, the
				// level-1 zone resets.
				if (this.pressure > this.maxValue) {
					if (this.level < this.maxLevel) {
						++this.level;
						this.iconY = (this.level - 1) * this.height + 7 + 1;
						this.bonus = this.maxValue;
						this.maxValue += 100;
						this.running = true;
						this.price = this.level * 5;
					} else {
						this.capacity2 = this.maxValue;
					}
				} else if (this.pressure < this.bonus || this.level > this.maxLevel) {
					if (this.level > 1) {
						--this.level;
						this.iconY = (this.level - 1) * this.height + 7 + 1;
						this.capacity2 = this.maxValue = this.bonus;
						this.bonus -= 100;
						this.price = this.level * 5;
					} else {
						this.reset();
					}
				}

				this.current = this.pressure;
				break;
			case 5:
				// Loses 5 more when offline or unpowered. Excess occupancy is shed through
				// consumeFlow, and price grows by 50 per level.
				tempValue = this.cell.value < this.threshold ? 1 : -1;
				if (!this.online || !this.receivesPower) {
					tempValue -= 5;
				}

				if (this.running) {
					this.capacity += tempValue;
				}

				if (this.occupancy > this.capacity) {
					this.consumeFlow(0, this.occupancy - this.capacity);
				}

				if (this.occupancy > this.maxValue) {
					if (this.level < this.maxLevel) {
						++this.level;
						this.iconY = (this.level - 1) * this.height + 7 + 1;
						this.bonus = this.maxValue;
						this.maxValue += 100;
						this.running = true;
						this.price = this.level * 50;
					} else {
						this.capacity = this.maxValue;
					}
				} else if (this.occupancy < this.bonus || this.level > this.maxLevel) {
					if (this.level > 1) {
						--this.level;
						this.iconY = (this.level - 1) * this.height + 7 + 1;
						this.capacity = this.maxValue = this.bonus;
						this.bonus -= 100;
						this.price = this.level * 50;
					} else {
						this.reset();
					}
				}
				break;
			case 6:
			default:
				break;
			case 7:
				// The step scales with CityGame.difficulty and drops by one when level is above 1
				// with current under lowerLimit, or when there are over 4 links.
				tempValue = this.receivesPower && this.cell.value < this.threshold ? (int) CityGame.difficulty : -((int) CityGame.difficulty);
				if (this.level > 1 && this.current < this.lowerLimit) {
					--tempValue;
				}

				if (this.cell.totalLinks() > 4) {
					--tempValue;
				}

				if (!this.online && this.running) {
					tempValue = -((int) CityGame.difficulty);
				}

				// The old amount leaves the house count here and the new amount is added back
				// after the level update, so the total tracks the change.
				CityGame.houses -= this.amount;
				this.amount += tempValue;
				if (this.amount > this.maxValue) {
					if (this.level < this.maxLevel) {
						++this.level;
						this.iconY = (this.level - 1) * this.height + 7 + 1;
						this.bonus = this.maxValue;
						this.maxValue += 100;
						this.running = true;
					} else {
						this.amount = this.maxValue;
					}
				} else if (this.amount < this.bonus || this.level > this.maxLevel) {
					if (this.level > 1) {
						--this.level;
						this.iconY = (this.level - 1) * this.height + 7 + 1;
						this.maxValue = this.bonus;
						this.bonus -= 100;
					} else if (this.amount < 0) {
						this.reset();
					}
				}

				CityGame.houses += this.amount;
				// With amount 40, level 1 and nothing spent: half is 20, so occupancy and pressure
				// are 20, upperLimit is 10 and lowerLimit is 10/4-1 = 1.
				tempValue = this.amount / 2;
				this.occupancy = tempValue - this.spentFlow;
				this.pressure = tempValue - this.spentPressure;
				this.upperLimit = tempValue /= 2;
				// level never rises past maxLevel, which is at most 4, so the divisor is at least
				// 1.
				this.lowerLimit = tempValue / (5 - this.level) - 1;
				// The cell's balance moves by the unused room under upperLimit, plus 2*monthStep
				// once monthStep exceeds 15.
				if (CityGame.monthStep > 15) {
					this.cell.adjustBalance(this.upperLimit - this.current + 2 * CityGame.monthStep);
				} else {
					this.cell.adjustBalance(this.upperLimit - this.current);
				}
		}

	}
}

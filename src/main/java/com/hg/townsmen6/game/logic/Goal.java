/*
 * Models one mission goal as a type code, a text id for its label, a data value and an optional
 * aux value. check tests the goal against shared static counters in Eco, Townie, Bldg, Campaign
 * and Game and returns whether it holds right now. addToCutscene calls check to choose the colour,
 * then writes one line made of the label, the current progress and the target. serialize and the
 * stream constructor handle the same fields in the same order, so a saved goal comes back
 * unchanged.
 */
package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.gui.Cutscene;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Goal {
	public static final int TYPE_REACH_RESOURCE =		0x0000;
	public static final int TYPE_REACH_TOWNIES =		0x1000;
	public static final int TYPE_REACH_TECH =			0x2000;
	public static final int TYPE_REACH_HAPPINESS =		0x3000;
	public static final int TYPE_BUILD_BLDG =			0x4000;
	public static final int TYPE_BUILD_BLDG_COUNT =		0x6000;
	public static final int TYPE_BEGIN_BLDG =			0x5000;
	public static final int TYPE_WIN_FIGHTS =			0x9000;
	public static final int TYPE_DONT_LOSE_FIGHTS =		0xA000;
	public static final int TYPE_CLEAR_MAP =			0xB000;
	public static final int TYPE_TIME_LIMIT =			0xC000;
	public static final int TYPE_TIME_COUNTDOWN =		0xD000;

	/**
	 * Depending on type, data is a stock index, a threshold, a building index into Bldg.committed
	 * and Bldg.counts, or a day number.
	 */
	int type, name, data;
	/**
	 * For the two single-building goals aux picks one of three columns, and when it is null
	 * columns 0 to 2 are summed; TYPE_BUILD_BLDG_COUNT needs a non-null aux, which holds the
	 * required count.
	 */
	Integer aux;

	public void addToCutscene (Cutscene cutscene) {
		int clr = this.check() ? Gfx.getColor(Colors.MISSION_GOAL_TRUE)
					 		   : Gfx.getColor(Colors.MISSION_GOAL_FALSE);
		switch (type) {
			case TYPE_REACH_RESOURCE: {
				// Progress is clamped with Math.min so it never shows more than the target, which
				// is the stock value of data itself.
				cutscene.addText(Language.get(name)
								 + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min(Eco.stockData(Eco.getStockpile(data)),
										    Eco.stockData(data))
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB)
								 + Eco.stockData(data),
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_REACH_TOWNIES: {
				cutscene.addText(Language.get(name)
							     + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min(Townie.townies.size(), data)
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB) + data,
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_REACH_HAPPINESS: {
				cutscene.addText(Language.get(name)
								 + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min(Eco.happiness, data)
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB) + data,
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_REACH_TECH: {
				cutscene.addText(Language.get(name)
							     + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min(Campaign.techLevel, data)
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB) + data,
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_BUILD_BLDG: {
				StringBuffer s = new StringBuffer();
				s.append(Language.get(name));
				s.append(Language.get(Texts.MISSIONGOAL_GOALSUB));
				s.append(' ');
				// The target shown is always 1, matching the greater-than-zero test in check.
				if (aux != null) {
					s.append(Bldg.committed[data][aux.intValue()]);
					s.append(Language.get(Texts.MISSIONGOAL_NUMBERSUB));
					s.append(1);
				} else {
					s.append(Bldg.committed[data][0]
							+ Bldg.committed[data][1]
							+ Bldg.committed[data][2]);
					s.append(Language.get(Texts.MISSIONGOAL_NUMBERSUB));
					s.append(1);
				}
				cutscene.addText(s.toString(), Fonts.MISSION_GOAL,
								 0, 1,
								 clr, clr);
			} break;
			// Works like the case above but counts from Bldg.counts instead of Bldg.committed.
			case TYPE_BEGIN_BLDG: {
				StringBuffer s = new StringBuffer();
				s.append(Language.get(name));
				s.append(Language.get(Texts.MISSIONGOAL_GOALSUB));
				s.append(' ');
				if (aux != null) {
					s.append(Bldg.counts[data][aux.intValue()]);
					s.append(Language.get(Texts.MISSIONGOAL_NUMBERSUB));
					s.append(1);
				} else {
					s.append(Bldg.counts[data][0]
							+ Bldg.counts[data][1]
							+ Bldg.counts[data][2]);
					s.append(Language.get(Texts.MISSIONGOAL_NUMBERSUB));
					s.append(1);
				}
				cutscene.addText(s.toString(), Fonts.MISSION_GOAL,
								 0, 1,
								 clr, clr);
			} break;
			case TYPE_BUILD_BLDG_COUNT: {
				cutscene.addText(Language.get(name)
								 + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min((Bldg.committed[data][0]
										   + Bldg.committed[data][1]
										   + Bldg.committed[data][2]),
										   aux.intValue())
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB)
								 + aux.intValue(),
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_WIN_FIGHTS: {
				cutscene.addText(Language.get(name)
							     + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min(Campaign.fightsWon, data)
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB) + data,
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_DONT_LOSE_FIGHTS: {
				cutscene.addText(Language.get(name)
							     + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Math.min(Campaign.fightsLost, data)
								 + Language.get(Texts.MISSIONGOAL_NUMBERSUB) + data,
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_CLEAR_MAP: {
				// Shows how many royals are left instead of a progress figure.
				cutscene.addText(Language.get(name)
							     + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + Townie.royals.size(),
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_TIME_LIMIT: {
				// Both time goals show the days left as data minus Game.day: with data 30 on day
				// 12 the text reads 18, and it turns negative once the day passes data.
				cutscene.addText(Language.get(name)
								 + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + (data - Game.day),
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
			case TYPE_TIME_COUNTDOWN: {
				cutscene.addText(Language.get(name)
								 + Language.get(Texts.MISSIONGOAL_GOALSUB) + ' '
								 + (data - Game.day),
								 Fonts.MISSION_GOAL, 0,
								 1, clr, clr);
			} break;
		}
	}
	/**
	 * Checks the goal against current global state; an unknown type returns false, and
	 * addToCutscene adds no line for it.
	 */
	public boolean check () {
		switch (type) {
			case TYPE_REACH_RESOURCE:
				return Eco.stockData(Eco.getStockpile(this.data))
					   >= Eco.stockData(this.data);

			case TYPE_REACH_TOWNIES:
				return Townie.townies.size() >= this.data;

			case TYPE_REACH_HAPPINESS:
				return Eco.happiness >= this.data;

			case TYPE_REACH_TECH:
				return Campaign.techLevel >= this.data;

			case TYPE_BUILD_BLDG: {
				if (aux != null) {
					return Bldg.committed[data][aux.intValue()] > 0;
				} else {
					return (Bldg.committed[data][0]
							+ Bldg.committed[data][1]
							+ Bldg.committed[data][2]) > 0;
				}
			}

			case TYPE_BEGIN_BLDG: {
				if (aux != null) {
					return Bldg.counts[data][aux.intValue()] > 0;
				} else {
					return (Bldg.counts[data][0]
							+ Bldg.counts[data][1]
							+ Bldg.counts[data][2]) > 0;
				}
			}

			case TYPE_BUILD_BLDG_COUNT: {
				return (Bldg.committed[data][0]
					    + Bldg.committed[data][1]
						+ Bldg.committed[data][2])
					    >= aux.intValue();
			}

			case TYPE_WIN_FIGHTS:
				return Campaign.fightsWon >= this.data;

			case TYPE_DONT_LOSE_FIGHTS:
				// True while fewer than data fights are lost, so with data 3 the third loss makes
				// it false.
				return Campaign.fightsLost < this.data;

			case TYPE_CLEAR_MAP:
				return Townie.royals.size() == 0;

			case TYPE_TIME_LIMIT:
				// With data 30, day 30 makes both time goals false; day 31 makes TYPE_TIME_LIMIT
				// true, and day 29 keeps TYPE_TIME_COUNTDOWN true.
				return Game.day > this.data;

			case TYPE_TIME_COUNTDOWN:
				return Game.day < this.data;
		}
		return false;
	}
//-------------------------------- savegame ----------------------------------
	public void serialize (DataOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeInt(name);
		out.writeInt(data);
		// A presence flag comes before aux, so a null aux reads back as null through the stream
		// constructor.
		out.writeBoolean(aux != null);
		if (aux != null) {
			out.writeInt(aux);
		}
	}
	/**
	 * Reads in serialize order: type, name, data, then aux only when the flag is true.
	 */
	public Goal (DataInputStream in) throws IOException {
		type = in.readInt();
		name = in.readInt();
		data = in.readInt();
		if (in.readBoolean()) {
			aux = new Integer(in.readInt());
		}
	}
//----------------------------------------------------------------------------
	public Goal (int type, int name, int data, Integer aux) {
		this.type = type;
		this.name = name;
		this.data = data;
		this.aux = aux;
	}
	private Goal () {}
//----------------------------------- log ------------------------------------
	private static final void logMessage (String message) {}
}

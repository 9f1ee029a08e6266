/*
 * Holds the running mission as static state: its ids, a title text id and three goal lists.
 * Game.update calls update on the last catch-up pass of a frame, which ends the mission through
 * the script hooks. showLog puts the goals into a cutscene, or for open-end play the elapsed date.
 * serialize and restore run inside Game's save chain in matching order, and clearPool empties the
 * lists between levels.
 */
package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Cutscene;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Mission {
	public static int id;
	public static int name;
	public static int start;

	/**
	 * All mandatory goals must hold to win, an inacceptable goal fails the mission once it stops
	 * holding, and optional goals are only displayed.
	 */
	public static Vector mandatory = new Vector();
	public static Vector optional = new Vector();
	public static Vector inacceptable = new Vector();

	public static boolean logDisplayed;

	static {
		logDisplayed = false;
	}

	public static void update () {

		// hookMissionFailed runs once for each failing goal, so two failing goals call it twice in
		// one update.
		for (int i = 0; i < inacceptable.size(); ++i) {
			if (!((Goal) inacceptable.elementAt(i)).check()) {
				Scripts.hookMissionFailed();
			}
		}

		// Because of the size test, an empty mandatory list never reports success.
		if (mandatory.size() > 0) {
			int i = 0;
			// Stops at the first goal that does not hold; reaching the end means every goal
			// passed.
			for (; i < mandatory.size() && ((Goal) mandatory.elementAt(i)).check();) i++;
			if (i == mandatory.size())
				Scripts.hookMissionSuccess();
		}
	}
	public static void clearPool () {
		mandatory.removeAllElements();
		optional.removeAllElements();
		inacceptable.removeAllElements();
		// With no mission loaded, the title falls back to the app name text.
		name = Texts.APPNAME;
	}
	public static void showLog () {
		Cutscene cutscene = new Cutscene();
		cutscene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));

		if (Game.level.index != Level.OPENEND) {
			//title
			cutscene.addText(Language.get(name),
							 Fonts.MISSION_TITLE, 0,
							 1,
							 Gfx.getColor(Colors.MISSION_TITLE),
							 Gfx.getColor(Colors.MISSION_TITLE));

			//goals
			int i;
			for (i = 0; i < mandatory.size(); ++i) {
				((Goal) mandatory.elementAt(i)).addToCutscene(cutscene);
			}
			for (i = 0; i < optional.size(); ++i) {
				((Goal) optional.elementAt(i)).addToCutscene(cutscene);
			}
			for (i = 0; i < inacceptable.size(); ++i) {
				((Goal) inacceptable.elementAt(i)).addToCutscene(cutscene);
			}
		} else {
			//title
			cutscene.addText(Language.get(Texts.MENU_GAME_MODE_OPEN_END),
							 Fonts.MISSION_LEVEL, 0,
							 1,
							 Gfx.getColor(Colors.MISSION_LEVEL),
							 Gfx.getColor(Colors.MISSION_LEVEL));

			cutscene.addText(Language.get(Texts.TIME_TIME),
							 Fonts.MISSION_TITLE, 0,
							 1,
							 Gfx.getColor(Colors.MISSION_TITLE),
							 Gfx.getColor(Colors.MISSION_TITLE));

			StringBuffer date = new StringBuffer();
			// Uses 31-day months and 372-day years. Day 400 gives 1 year, 0 months and 28 days and
			// prints "1 year, 28 days", because zero months are skipped.
			int days = (Game.day % 31);
			int months = (Game.day % 372) / 31;
			int years = (Game.day / 372);

			if (years > 0) {
				date.append(years);
				date.append(' ');
				date.append(Language.get(years != 1
										 ? Texts.TIME_YEARS
										 : Texts.TIME_YEAR));
			}
			if (months > 0) {
				if (date.length() > 0) {
					date.append(',');
					date.append(' ');
				}
				date.append(months);
				date.append(' ');
				date.append(Language.get(months != 1
										 ? Texts.TIME_MONTHS
										 : Texts.TIME_MONTH));
			}
			// Zero days appear only on the very first day, so day 0 prints 0 days and day 372
			// prints only 1 year.
			if (days != 0 || Game.day == 0) {
				if (date.length() > 0) {
					date.append(',');
					date.append(' ');
				}
				date.append(days);
				date.append(' ');
				date.append(Language.get(days != 1
										 ? Texts.TIME_DAYS
										 : Texts.TIME_DAY));
			}

			cutscene.addText(date.toString(),
							 Fonts.CUTSCENE, 0,
							 1,
							 Gfx.getColor(Colors.CUTSCENE),
							 Gfx.getColor(Colors.CUTSCENE));
		}
		Gui.addCutscene(cutscene);
	}
//------------------------------ savegame ------------------------------------
	public static void serialize (DataOutputStream out) throws IOException {
		out.writeInt(start);
		out.writeInt(id);
		out.writeInt(name);

		out.writeInt(mandatory.size());
		int i = 0;
		for (; i < mandatory.size(); ++i)
			((Goal) mandatory.elementAt(i)).serialize(out);
		out.writeInt(optional.size());
		for (i = 0; i < optional.size(); ++i)
			((Goal) optional.elementAt(i)).serialize(out);
		out.writeInt(inacceptable.size());
		for (i = 0; i < inacceptable.size(); ++i)
			((Goal) inacceptable.elementAt(i)).serialize(out);

		// Build permissions come after the goals; restore reads as many flags as Data.ALLOWED has
		// now, so its length must equal the saved one.
		for (i = 0; i < Data.ALLOWED.length; ++i)
			out.writeBoolean(Data.ALLOWED[i]);
		out.writeBoolean(Game.buildingAllowed);
	}
	public static void restore (DataInputStream in) throws IOException {
		start = in.readInt();
		id = in.readInt();
		name = in.readInt();

		int limit = in.readInt(), p = 0;
		// Goals are appended, so the lists must be empty beforehand, as clearPool leaves them.
		for (p = 0; p < limit; ++p)
			mandatory.addElement(new Goal(in));
		limit = in.readInt();
		for (p = 0; p < limit; ++p)
			optional.addElement(new Goal(in));
		limit = in.readInt();
		for (p = 0; p < limit; ++p)
			inacceptable.addElement(new Goal(in));

		for (p = 0; p < Data.ALLOWED.length; ++p)
			Data.ALLOWED[p] = in.readBoolean();
		Game.buildingAllowed = in.readBoolean();
	}
//----------------------------------------------------------------------------
	private Mission () {
		// A mission object may not be instantiated.
	}
//----------------------------------- log ------------------------------------
	private static final void logMessage (String message) {}
}

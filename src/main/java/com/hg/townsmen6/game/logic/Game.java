/*
 * Runs the in-game session as static state: initialize and begin prepare a level, update advances
 * the simulation in fixed Config.DELAY steps, paint draws it, and endLevel, abortGame or the save
 * calls end or persist it. Two clocks are kept. now moves every frame and next trails it one step
 * at a time, while time moves only when a town hall exists, and each 54000 units of time make one
 * day. saveLevel and loadLevel handle the level, the pools, the economy, the AI, the mission and
 * the fights in one fixed order, then the clock and weather ints, so the two must change together.
 */
package com.hg.townsmen6.game.logic;

import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.game.Dispatch;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.gui.Widgets;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Game {
	public static final int SPEED_SINGLE		= 1;
	public static final int SPEED_DOUBLE		= 2;
	public static final int SPEED_TRIPLE		= 3;

	public static final int WEATHER_SUNNY		= 0;
	public static final int WEATHER_RAIN		= 1;
	public static final int WEATHER_STORM		= 2;

	public static int now, next;
	public static int time;
	public static int speed;
	public static int weather;
	public static int day;
	/**
	 * skips counts catch-up passes and skipsMax the passes a day skip needs; paint draws them as a
	 * progress bar.
	 */
	public static int skips;
	public static int skipsMax;

	public static Level level;
	public static Campaign campaign;

	public static boolean requestSaveGame;

	public static boolean buildingAllowed;

	public static void initWeather (int weatherType) {
		weather = weatherType;
		if (weather == WEATHER_STORM) FX.initLightning();
	}
	public static void updateWeather () {
		// A negative rainChance freezes the weather. Rain is rolled first and storm only when rain
		// fails: rainChance 30 and stormChance 20 give 30% rain, 70% of 20% = 14% storm and 56%
		// sun.
		if (level == null || level.rainChance < 0) return;
			if (Util.random(100) < level.rainChance) initWeather(WEATHER_RAIN);
		else	if (Util.random(100) < level.stormChance) initWeather(WEATHER_STORM);
		else	initWeather(WEATHER_SUNNY);
	}
//---------------------------------- level -----------------------------------
	public static void freeResources () {
		// Drops the level and empties every pool so the next level starts empty; Mission.clearPool
		// also resets the mission title.
		level = null;
		Bldg.clearPools();
		Detail.clearPools();
		Animation.clearPool();
		Path.clearPool();
		Townie.clearPools();
		Fight.clearPool();
		Mission.clearPool();
		FX.clearSoundQueue();
		Gui.initialize();

		System.gc();
	}
	public static void initialize () {
		freeResources();
		Eco.initialize();
		Ai.initialize(-1, 0, 0, 0, 5, 0, 0, 0);
		buildingAllowed = true;
	}
	public static void begin () {
		Gui.storagelist = Scripts.populateStorageList();
		Gui.tradelist = Scripts.populateTradeList();

		Gui.calculateParameters();

		// A restored level keeps the clock and weather read by loadLevel; only a fresh level
		// resets them and runs the start hook.
		if (!level.restored) {
			time = 0;
			day = 0;
			next = 0;
			now = 0;
			weather = WEATHER_SUNNY;

			Scripts.hookLevelStart();
		}

		speed = SPEED_SINGLE;

		FX.enqueueSound(Integer.MIN_VALUE, Integer.MIN_VALUE);
		// restored is cleared so that a later begin treats the level as fresh.
		level.finalized = true;
		level.restored = false;
	}
	public static void nextDay () {
		// Ignored while a skip is running or before a town hall exists, since without one update
		// never advances time and the skip could not reach the next day.
		if (FX.lock || Bldg.townhall == null) return;

		FX.lock = true;
		Gui.setState(Gui.STATE_STOP);
		speed = SPEED_SINGLE;
		int oldNow = now;
		skips = oldNow;
		// jump to the start of the next day; skipsMax counts the ticks to catch up
		now = (day + 1) * 54000 - time + oldNow;
		// Example: at day 2 and time 120000, 162000 - 120000 = 42000 units remain, so now jumps
		// 42000 ahead and skipsMax is 42000 / Config.DELAY passes.
		skipsMax = (now - oldNow) / Config.DELAY;
		skips = 0;
	}
	public static void update () {
		now += Config.DELAY;

		if (requestSaveGame) {
			saveGame();
			requestSaveGame = false;
		}

		Animation.updatePool();
		Level.updateAnimations();

		FX.updateSound();
		FX.updateAmbient();

		// Catch-up loop: each pass runs speed simulation steps (only with a town hall) and moves
		// next one DELAY forward. Mission.update runs only on the pass that closes the gap.
		while (now - next > Config.DELAY) {
			if (Bldg.townhall != null) for (int su = 0; su < speed; ++su) {
				Townie.updatePools();
				Fight.updatePool();
				time += Config.DELAY;
			}
			next += Config.DELAY;
			if (now - next <= Config.DELAY) {
				Mission.update();
			}
			// Every Config.DAYSKIP_REPAINT_INTERVAL passes the method returns early so a frame can
			// be drawn; the day check and the FX.lock release below wait until the loop has caught
			// up.
			if (skips++ % Config.DAYSKIP_REPAINT_INTERVAL == 0) {
				return;
			}
		}

		int d = day;
		// day is derived from time, so a frame that crosses several days still runs the daily
		// updates only once.
		day = time / 54000;
		if (day > d) {
			Detail.growVegetation();
			updateWeather();
			Townie.updateHappiness();
			Scripts.hookDaily();
			Eco.updateTrader();
			Ai.update();
			Path.prune();
		}

		// level is checked again because it may have been freed during the calls above;
		// freeResources sets it to null.
		if (level == null) return;
		Gui.updateCursor();
		Gui.updateCamera();

		if (level == null) return;
		Gui.calcViewingVolume();
		Gui.updateHover();
		// Ends a day skip once the backlog is gone, releasing the lock and the stop state set by
		// nextDay.
		if (FX.lock) {
			FX.lock = false;
			Gui.setState(Gui.STATE_FREE);
		}
	}
	public static void abortGame (boolean save) {
		if (save) saveGame();
		Dispatch.isIngame = false;
		freeResources();
		HG.load(0, 0, 12288);
	}
	public static void endLevel (boolean won) {
		// Drop the mission save so a finished level cannot be resumed.
		if (level.index != Level.OPENEND) {
			Util.deleteRecordStore(Config.RS_MISSION);
		}
		int currentLevel = level.index;
		if (won) {
			// Only levels whose index lies inside Campaign.solvedLevels record progress; once
			// Data.isGameWon holds, the campaign store is deleted instead of saved.
			if (currentLevel >= 0 && currentLevel < Campaign.solvedLevels.length) {
				if (!Data.isGameWon()) {
					Campaign.updateCampaign(currentLevel);
					Campaign.saveCampaign();
				} else {
					Util.deleteRecordStore(Config.RS_CAMPAIGN);
				}
				DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal());
				HG.load(4, 0, 12290);
			} else {
				HG.load(0, 0, 12288);
			}
		} else {
			HG.load(4, 0, 12290);
		}

		// Pools are freed after the load request, so level stays readable through the branches
		// above.
		freeResources();
	}
//----------------------------------- gfx ------------------------------------
	public static void paint (Graphics g) {
		Gfx.clearScreen(g, 3158016);
		level.paint(g);
		Gui.paint(g);
		if (FX.lock) {
			// During a skip a dim overlay and a bar of skips out of skipsMax are drawn; on a
			// 240-pixel-wide canvas the bar starts at x 48 and is 144 wide.
			g.getCanvas().drawARGB(175, 0x0050, 0x0050, 0x0050);
			Widgets.drawResBar(g, Gfx.canvasWidth / 5, Gfx.canvasHeight * 2 / 3,
							   skips, skipsMax, true, (Gfx.canvasWidth / 5) * 3);
		}
	}
//-------------------------------- savegame ----------------------------------
	private static void saveLevel () {
		// Free play uses the open-end store, all other levels the mission store.
		Util.deleteRecordStore(level.index == Level.OPENEND
									? Config.RS_OPENEND
									: Config.RS_MISSION);
		try {
			DataOutputStream out =
							Util.writeRecordStore(level.index == Level.OPENEND
														? Config.RS_OPENEND
														: Config.RS_MISSION);

			// This write order must match the read order in loadLevel exactly.
			level.serialize(out);
			Bldg.serializePool(out);
			Townie.serializePool(out);
			Eco.serialize(out);
			Ai.serialize(out);
			Mission.serialize(out);
			Fight.serializePool(out);
			out.writeInt(time);
			out.writeInt(day);
			out.writeInt(now);
			out.writeInt(weather);

			Util.flushRecordStore();

		} catch (IOException ex) {
			HG.logError("EXCEPTION: " + ex.toString() + " / " + ex.getMessage(), ex);
			// On a failed write the store is deleted, so no half-written save is left behind to be
			// loaded.
			HG.logError("FATAL: IOException in saveLevel()", null);
			Util.deleteRecordStore(level.index != Level.OPENEND
								   ? Config.RS_MISSION
								   : Config.RS_OPENEND);
		}
	}
	public static void loadLevel (int gameTypeStore) {
		try {
			DataInputStream in = Util.readRecordStore(gameTypeStore);

			level = new Level(in);
			Bldg.restorePool(in);
			Townie.restorePool(in);
			Eco.restore(in);
			Ai.restore(in);
			Mission.restore(in);
			Fight.restorePool(in);
			time = in.readInt();
			day = in.readInt();
			// next is set equal to now so the catch-up loop in update starts with no backlog.
			now = next = in.readInt();
			weather = in.readInt();

		} catch (Throwable thr) {
			HG.handleError(thr, "Game.loadLevel(int) failed");
		}
	}
	public static void saveGame () {
		// In the world state only the campaign is saved, without a level.
		if (HG.getState() == State.WORLD) {
			Campaign.saveCampaign();
		} else {
			// Outside the world state the campaign is saved only for levels other than open-end,
			// while the level itself is always saved.
			if (level != null && level .index != Level.OPENEND) {
				Campaign.saveCampaign();
			}
			saveLevel();
		}
	}
	public static void loadGame () {
		Campaign.loadCampaign();
		// Only the mission store is resumed here; open-end saves are never loaded by this
		// method.
		if (Util.doesRecordStoreExist(Config.RS_MISSION)) {
			loadLevel(Config.RS_MISSION);
			HG.handleCommand(Command.START_GAME, -2);
		} else {
			HG.load(4, 0, 12290);
		}
	}
//----------------------------------------------------------------------------
	private Game () {}
//----------------------------------- log ------------------------------------
	private static final void logMessage (String message) {}
}

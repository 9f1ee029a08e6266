/*
 * Drives the game through GameHost as a player would: from the main menu into a campaign's world
 * map, its levels and an open-end map. Each test then checks the static game state that the taps
 * and keys left behind in Campaign, Game, Gui, WorldMap and Util's record stores. open starts a
 * fresh host and waits for the main menu, and close ends Main so the next test begins anew. The
 * helpers build on each other: choose taps menu items by height, newCampaign and tutorial chain
 * it, and inMenu and inState poll frame by frame. Static state outlives a host, so the continue
 * test resets Game and Campaign by hand before a restart.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.game.logic.WorldMap;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/**
 * The campaign as a user meets it: a new campaign's world map, its coin and regions, continuing a
 * saved campaign or open-end game, pausing with its save, and a cheat code on the pause screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {

	/**
	 * Heights of menu items: Play of menu 39, the first two items of 40 and 51, Continue and New
	 * game of 43 and 44, Yes of a popup, Play of the open-end generator 47.
	 */
	private static final int PLAY = 112, FIRST = 51, SECOND = 80, CONTINUE = 73, NEW_GAME = 102, YES = 159,
			MAP_PLAY = 222;

	/**
	 * Set by open, and replaced when a test restarts the app; close always ends the current one.
	 */
	private GameHost host;

	@Before
	public void open() {
		host = GameHost.start();
		// Every test starts here; 600 frames at 60 ms each is 36 seconds of the looper's clock.
		assertTrue(inMenu(MenuDef.STATE_MAIN));
	}

	@After
	public void close() {
		host.close();
	}

	private boolean inMenu(int state) {
		// True as soon as the active menu has the given state, false after 600 frames; the null
		// check covers frames in which no menu is active.
		return host.framesUntil(() -> HG.getActiveMenu() != null && HG.getActiveMenu().state == state, 600);
	}

	private boolean inState(int state) {
		// The state alone is not enough: it must also be reached with no menu showing over it.
		return host.framesUntil(() -> HG.getState() == state && !HG.isMenuActive(), 600);
	}

	/** Taps the menu item drawn at height y: a first tap selects it, a tap on the selected item runs it. */
	private void choose(int y) {
		Menu menu = HG.getActiveMenu();
		// Remembered so the code can tell whether the first tap only moved the selection.
		int selected = menu.getSelectedItem();
		host.tap(400, y);
		// The second tap happens only if the same menu is still open and its selection moved. If
		// the first tap already ran the item (the menu changed) or the item was selected before,
		// another tap would land on whatever is drawn next.
		if (HG.getActiveMenu() == menu && menu.getSelectedItem() != selected) {
			host.tap(400, y);
		}
	}

	/** Main menu, Play, Campaign: without a saved campaign this opens the world map of a new one. */
	private void newCampaign() {
		choose(PLAY);
		assertTrue(inMenu(MenuDef.STATE_START));
		choose(FIRST);
		assertTrue(inState(State.WORLD));
	}

	/** The world map's opening story, once read, starts the tutorial, level 0. */
	private void tutorial() {
		newCampaign();
		// The tap in the middle of the screen ends the opening story.
		host.tap(400, 240);
		assertTrue(inState(State.GAME));
	}

	/** Taps a region of the world map twice, a double tap, which opens its action menu. */
	private void openRegion(int x, int y) {
		host.frames(5);
		// Two taps in a row, each running two frames, make the double tap.
		host.tap(x, y);
		host.tap(x, y);
		assertEquals(Gui.STATE_WORLD_ACTION_MENU, Gui.state);
	}

	/** One digit of the 3x3 grid the paused screen becomes in the cheat menu: 1-3 top row, 7-9 bottom. */
	private void digit(int d) {
		// The screen is split into columns 800/3 wide and rows 160 high. For example, d=5 gives x
		// = 1*800/3+130 = 396 and y = 1*160+80 = 240; d=9 gives x = 2*800/3+130 = 663 and y = 400.
		host.tap((d - 1) % 3 * 800 / 3 + 130, (d - 1) / 3 * 160 + 80);
	}

	private static int sum(byte[] values) {
		// Added up as an int, so a sum of many bytes cannot wrap the way a byte would.
		int sum = 0;
		for (byte v : values) {
			sum += v;
		}
		return sum;
	}

	/**
	 * What a saved level must bring back: its index and size, buildings, goods and gold, townies,
	 * royals, happiness and day. Stock slots that count units are left out: saving clamps them.
	 */
	private static String snapshot() {
		// Two snapshots are equal strings only when every field listed here matches, so the
		// continue tests compare a single string.
		StringBuilder s = new StringBuilder().append(Game.level.index).append(' ').append(Game.level.width).append('x')
				.append(Game.level.height).append(" day ").append(Game.day).append(" happiness ").append(Eco.happiness);
		// Buildings are listed in pool order, so a restored pool must also come back in the same
		// order.
		for (Object o : Bldg.pool) {
			Bldg b = (Bldg) o;
			s.append(" bldg ").append(b.type).append('/').append(b.tech).append('@').append(b.x).append(',').append(b.y);
		}
		// Stock ids differ by 0x10000, so the loop visits each kind from wood to coffee. The low
		// bits hold an amount, as in Eco.STOCK_GOLD | 9999 in LevelTest.
		for (int i = Eco.STOCK_WOOD; i <= Eco.STOCK_COFFEE; i += 0x10000) {
			s.append(" stock ").append(Eco.getStockAmount(i));
		}
		return s.append(" gold ").append(Eco.getStockAmount(Eco.STOCK_GOLD)).append(" townies ").append(Townie.townies.size())
				.append(" royals ").append(Townie.royals.size()).toString();
	}

	@Test
	public void newCampaignShowsTheWorldMapWhoseStoryStartsLevelZero() throws IOException {
		newCampaign();
		// a fresh campaign: the king holds his regions, only the first region is open, and the
		// map has saved the campaign
		assertArrayEquals(Data.enemyDepartments, Campaign.enemyTroops);
		assertFalse(Campaign.solvedLevels[0]);
		// 0 marks a playable region and a negative value a locked one.
		assertEquals(0, WorldMap.checkLevelAvailability(0));
		assertTrue(WorldMap.checkLevelAvailability(1) < 0);
		// Record store 1 holds the campaign; these tests use 2 for a level's save and 3 for an
		// open-end map's save.
		assertTrue(Util.doesRecordStoreExist(1));
		assertEquals(Gui.STATE_WORLD_CUTSCENE, Gui.state);
		host.shot(new File("target/shots/world_map.png"));

		host.tap(400, 240);
		assertTrue(inState(State.GAME));
		assertEquals(0, Game.level.index);
		host.frames(10);
		host.shot(new File("target/shots/level_start.png"));
	}

	@Test
	public void aWonLevelBringsTheCoinAndOpensItsNeighbour() {
		tutorial();
		// what the level's won mission does
		Game.endLevel(true);
		assertTrue(inState(State.WORLD));
		assertTrue(Campaign.solvedLevels[0]);
		// One won level leaves 2 action points.
		assertEquals(2, Campaign.actionPoints);

		// the first won region's story, then the coin: heads brings 10 gold, tails a royal troop
		host.tap(400, 240);
		assertEquals(Gui.STATE_WORLD_COIN_START, Gui.state);
		// The total before the toss, so either outcome can be told from the totals after it.
		int troops = sum(Campaign.enemyTroops);
		host.tap(400, 240);
		assertTrue(host.framesUntil(() -> WorldMap.coinDone, 300));
		// Heads: 10 gold and the troop total unchanged. Tails: no gold and one more enemy troop.
		assertTrue(Campaign.campaignGold == 10 && sum(Campaign.enemyTroops) == troops
				|| Campaign.campaignGold == 0 && sum(Campaign.enemyTroops) == troops + 1);
		// At most five taps to page through the coin's screens; the loop stops at the overview.
		for (int i = 0; i < 5 && Gui.state != Gui.STATE_WORLD_OVERVIEW; i++) {
			host.tap(400, 240);
		}
		assertEquals(Gui.STATE_WORLD_OVERVIEW, Gui.state);

		// region 4 needs a star first: its play button only explains that
		openRegion(316, 50);
		// 32 pixels below the tapped point is the action menu's play button; 32 above it, the
		// troops button used in the next test.
		host.tap(Gui.cursorX, Gui.cursorY + 32);
		assertEquals(Gui.STATE_WORLD_POPUP, Gui.state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Gui.STATE_WORLD_OVERVIEW, Gui.state);

		// region 1, beside the won one, starts level 1 once confirmed
		openRegion(188, 150);
		host.tap(Gui.cursorX, Gui.cursorY + 32);
		assertEquals(Gui.STATE_WORLD_POPUP, Gui.state);
		// The popup's confirm button sits at the bottom left.
		host.tap(20, 465);
		assertTrue(inState(State.GAME));
		assertEquals(1, Game.level.index);
	}

	@Test
	public void theTroopSliderAddsToTroopsPlacedBefore() {
		tutorial();
		Game.endLevel(true);
		assertTrue(inState(State.WORLD));
		host.tap(400, 240);
		host.tap(400, 240);
		assertTrue(host.framesUntil(() -> WorldMap.coinDone, 300));
		for (int i = 0; i < 5 && Gui.state != Gui.STATE_WORLD_OVERVIEW; i++) {
			host.tap(400, 240);
		}
		// a campaign that has brought home three soldiers: two go to region 1 and are confirmed
		Campaign.soldierStock = 3;
		Campaign.actionPoints = 3;
		openRegion(188, 150);
		host.tap(Gui.cursorX, Gui.cursorY - 32);
		assertEquals(Gui.STATE_WORLD_TROOPS, Gui.state);
		// Two notches right, then confirm: 2 troops go to region 1.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, Campaign.playerTroops[1]);

		// the slider again: its third notch, tapped or dragged to, sends the last soldier
		openRegion(188, 150);
		host.tap(Gui.cursorX, Gui.cursorY - 32);
		// The slider counts on from the 2 already placed, so its third notch sends one more
		// soldier: 3 in the region, and no soldiers or action points left.
		host.tap(475, 236);
		assertArrayEquals(new int[] { 3, 0, 0 },
				new int[] { Campaign.playerTroops[1], Campaign.soldierStock, Campaign.actionPoints });
		// Back drops the unconfirmed notch, and the region keeps the 2 confirmed before.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, Campaign.playerTroops[1]);
		openRegion(188, 150);
		host.tap(Gui.cursorX, Gui.cursorY - 32);
		// The drag ends past the third notch on the same row and gives the same result as the tap.
		host.drag(300, 236, 520, 236);
		assertArrayEquals(new int[] { 3, 0, 0 },
				new int[] { Campaign.playerTroops[1], Campaign.soldierStock, Campaign.actionPoints });
	}

	@Test
	public void continueCampaignBringsBackTheSavedLevel() {
		tutorial();
		// At most 40 taps, to click through the tutorial's cutscenes.
		for (int i = 0; i < 40 && Gui.state == Gui.STATE_CUTSCENE; i++) {
			host.tap(400, 240);
		}
		// the calendar, tapped twice, skips to the next day
		host.tap(40, 35);
		host.tap(40, 35);
		assertTrue(host.framesUntil(() -> Game.day == 1, 300));

		// in-game menu, Main menu, Yes: saved and closed
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(inMenu(MenuDef.STATE_IGM));
		choose(SECOND);
		assertTrue(inMenu(MenuDef.STATE_CLOSE_GAME));
		// Taken while the close prompt shows, before Yes saves, so it reflects exactly what is
		// about to be saved.
		String saved = snapshot();
		choose(YES);
		assertTrue(inMenu(MenuDef.STATE_MAIN));
		// Store 2 now holds the level.
		assertTrue(Util.doesRecordStoreExist(2));

		// a new start of the app has none of the old game in memory
		host.close();
		// Static fields survive host.close in this JVM. Resetting them here means the later
		// snapshot can only match if loading the save restored them.
		Game.initialize();
		Campaign.initCampaign();
		Game.day = Game.time = 0;
		host = GameHost.start();
		assertTrue(inMenu(MenuDef.STATE_MAIN));
		choose(PLAY);
		choose(FIRST);
		// With a campaign saved, Campaign now asks whether to continue or start a new game.
		assertTrue(inMenu(MenuDef.STATE_CONTINUE_CAMPAIGN));
		choose(CONTINUE);
		assertTrue(inState(State.GAME));
		assertEquals(saved, snapshot());
	}

	@Test
	public void continueOpenEndBringsBackTheSavedMap() {
		choose(PLAY);
		// The second item of the start menu opens the open-end map generator.
		choose(SECOND);
		assertTrue(inMenu(MenuDef.STATE_MAPGEN));
		choose(MAP_PLAY);
		assertTrue(inState(State.GAME));
		host.key(KeyEvent.KEYCODE_BACK);
		choose(SECOND);
		assertTrue(inMenu(MenuDef.STATE_CLOSE_GAME));
		String saved = snapshot();
		choose(YES);
		assertTrue(inMenu(MenuDef.STATE_MAIN));
		// The open-end map is saved to store 3, and no level save appears in store 2.
		assertTrue(Util.doesRecordStoreExist(3));
		assertFalse(Util.doesRecordStoreExist(2));

		choose(PLAY);
		choose(SECOND);
		assertTrue(inMenu(MenuDef.STATE_CONTINUE_OPENEND));
		choose(CONTINUE);
		assertTrue(inState(State.GAME));
		assertEquals(saved, snapshot());
	}

	@Test
	public void continueWithoutALevelSaveOpensTheSavedMapAndNewGameStartsAfresh() {
		tutorial();
		Game.endLevel(true);
		assertTrue(inState(State.WORLD));
		// world map: in-game menu, Main menu, Yes saves the campaign only
		host.key(KeyEvent.KEYCODE_BACK);
		choose(SECOND);
		// Closing from the world map brings its own prompt, and it writes no level save.
		assertTrue(inMenu(MenuDef.STATE_CLOSE_WORLDMAP));
		choose(YES);
		assertTrue(inMenu(MenuDef.STATE_MAIN));
		assertFalse(Util.doesRecordStoreExist(2));

		// forget the campaign in memory: only the saved one can bring region 0 back
		Campaign.initCampaign();
		choose(PLAY);
		choose(FIRST);
		assertTrue(inMenu(MenuDef.STATE_CONTINUE_CAMPAIGN));
		choose(CONTINUE);
		// With no level saved, Continue opens the world map instead of a level.
		assertTrue(inState(State.WORLD));
		assertTrue(Campaign.solvedLevels[0]);

		// New game, Yes: the saved campaign is dropped
		host.key(KeyEvent.KEYCODE_BACK);
		// In the world map's in-game menu, the second item and Yes lead back to the main menu.
		choose(SECOND);
		choose(YES);
		assertTrue(inMenu(MenuDef.STATE_MAIN));
		choose(PLAY);
		choose(FIRST);
		assertTrue(inMenu(MenuDef.STATE_CONTINUE_CAMPAIGN));
		choose(NEW_GAME);
		// New game asks before it overwrites the saved campaign.
		assertTrue(inMenu(MenuDef.STATE_OVERWRITE_CAMPAIGN));
		choose(YES);
		assertTrue(inState(State.WORLD));
		assertFalse(Campaign.solvedLevels[0]);
	}

	@Test
	public void pausingTheActivityShowsThePauseMenuAndSavesTheGame() {
		tutorial();
		// onPause pauses the game, opens the in-game menu and only requests a save.
		host.controller.pause();
		assertTrue(HG.isPaused());
		assertEquals(MenuDef.STATE_IGM, HG.getActiveMenu().state);
		assertTrue(Game.requestSaveGame);

		host.controller.resume();
		host.frames(2);
		assertFalse(HG.isPaused());
		// Resume closes the pause menu, and the game, running again, saves
		choose(FIRST);
		// The save is written within 10 frames of the game running again, and the request is then
		// cleared.
		assertTrue(host.framesUntil(() -> Util.doesRecordStoreExist(2), 10));
		assertFalse(Game.requestSaveGame);
	}

	@Test
	public void aCheatCodeOnThePauseGridWinsTheLevel() {
		tutorial();
		// A key event with this code pauses into the cheat grid, with no menu drawn.
		host.key(1337);
		assertTrue(HG.isPaused());
		assertTrue(HG.cheatMenu);
		assertNull(HG.getActiveMenu());
		// 946637 wins the level; its first digits alone do nothing
		for (int d : new int[] { 9, 4, 6, 6, 3 }) {
			digit(d);
		}
		assertTrue(HG.isPaused());
		assertFalse(Campaign.solvedLevels[0]);
		// The last digit completes the code: the game unpauses, and the level is won and left for
		// the world map.
		digit(7);
		assertFalse(HG.isPaused());
		assertTrue(Campaign.solvedLevels[0]);
		assertTrue(inState(State.WORLD));
	}
}

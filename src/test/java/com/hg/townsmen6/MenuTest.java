/*
 * Drives the game under Robolectric as a user would, by taps and key presses on a GameHost, and
 * checks which menu state, items and dialogs follow. Every test starts on the main menu, which
 * start() reaches by tapping splash screens away, and close() shuts the host down afterwards. The
 * helpers read the active menu afresh on each call and work out tap positions from the item
 * heights of that menu, or move the selection with the d-pad. The tests walk the main menu,
 * recurse through every help link, generate an open-end map and open the in-game menus of
 * generated and campaign levels, checking which record stores a confirmed close writes.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TreeSet;

/**
 * The menus as a user meets them: main menu 39, the help pages 0-38, the open-end generator 47 and
 * the in-game menu 51.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	/**
	 * Emulated activity, input and frame clock that every helper uses; a new one is started for
	 * each test.
	 */
	private GameHost host;

	/** Starts the game and touches the splash screens away, up to main menu 39. */
	@Before
	public void start() {
		host = GameHost.start();
		// The splash must exist before the loop below, or the loop would end at once and the menu
		// check would fail.
		assertTrue(host.framesUntil(() -> HG.getSplash() != null, 100));
		while (HG.getSplash() != null) {
			host.tap(Gfx.canvasWidth / 2, Gfx.canvasHeight - 2);
		}
		// The main menu may take a few frames after the last splash leaves, so the test waits up
		// to 20 frames for it.
		assertTrue(host.framesUntil(() -> HG.getActiveMenu() != null, 20));
		assertEquals(MenuDef.STATE_MAIN, menu().state);
	}

	@After
	public void close() {
		host.close();
	}

	/**
	 * Not cached, because commands replace the active menu and starting a game sets it to null, as
	 * the tests assert.
	 */
	private static Menu menu() {
		return HG.getActiveMenu();
	}

	private static String label(int item) {
		return Language.get(menu().getMenuItem(item)[MenuDef.ITEM_BUTTON_ATTRIBUTE_LABEL]);
	}

	/** The y where item i of the open (not scrolled) menu is drawn, at its middle. */
	private static int itemY(int i) {
		// Adds the heights of all earlier items to half the height of item i. With menuAreaTop 100
		// and heights 30 and 40, itemY(1) = 100 + 20 + 30 = 150.
		int y = menu().menuAreaTop + menu().getMenuItem(i)[MenuDef.ITEM_ATTRIBUTE_HEIGHT] / 2;
		for (int j = 0; j < i; j++) {
			y += menu().getMenuItem(j)[MenuDef.ITEM_ATTRIBUTE_HEIGHT];
		}
		return y;
	}

	/** Taps item i: a first tap selects it, a tap on the selected item clicks it. */
	private void tapItem(int i) {
		// Taps at the horizontal middle of the menu area, so the x is the same for every item.
		int x = (menu().menuAreaLeft + menu().menuAreaRight) / 2;
		if (menu().getSelectedItem() != i) {
			host.tap(x, itemY(i));
		}
		host.tap(x, itemY(i));
	}

	/** Moves the selection down to item i with the d-pad. */
	private void select(int i) {
		// Gives up after 60 presses, so an item the d-pad can't reach fails the assertion below
		// instead of looping forever.
		for (int k = 0; k < 60 && menu().getSelectedItem() != i; k++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(i, menu().getSelectedItem());
	}

	private void shot(String name) throws Exception {
		// Screenshots go to target/shots under the given name, for a person to look at; nothing
		// compares them.
		host.shot(new File("target/shots/" + name + ".png"));
	}

	@Test
	public void mainMenuItemsLeadWhereTheirCommandsSay() throws Exception {
		shot("main_menu");
		// The table's Play, More games, Help, Exit: MenuImpl drops More games and puts Options
		// before Exit.
		assertEquals(4, menu().getMenuItemCount());
		assertEquals(Language.get(Texts.MENU_START), label(0));
		assertEquals(Language.get(Texts.MENU_HELP), label(1));
		assertEquals(Language.get(Texts.MENU_OPTIONS), label(2));
		assertEquals(Language.get(Texts.MENU_EXIT), label(3));

		tapItem(0);
		assertEquals(MenuDef.STATE_START, menu().state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_MAIN, menu().state);

		tapItem(1);
		assertEquals(MenuDef.STATE_HELP, menu().state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_MAIN, menu().state);

		tapItem(2);
		// One frame lets the options dialog be built before the latest dialog is read.
		host.frames(1);
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		assertEquals(Language.get(Texts.MENU_OPTIONS), shadowOf(options).getTitle());
		options.dismiss();

		// Exit asks first (popup 56 over the main menu); Yes ends the app.
		tapItem(3);
		assertEquals(MenuDef.STATE_EXIT, menu().state);
		assertEquals(MenuDef.STYLE_POPUP, menu().style);
		tapItem(1);
		assertTrue(host.child().isFinishing());
		// destroyApp also stops the game loop.
		int now = HG.NOW;
		host.frames(3);
		assertEquals(now, HG.NOW);
	}

	@Test
	public void backKeyOnTheMainMenuEndsTheApp() {
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.child().isFinishing());
	}

	@Test
	public void helpPagesOpenByTheirLinksAndGoBack() throws Exception {
		tapItem(1);
		shot("help");
		// Pages visited by walkHelp; it must end up as 0 to 38 without 31.
		TreeSet<Integer> seen = new TreeSet<>();
		walkHelp(MenuDef.STATE_HELP, seen);
		TreeSet<Integer> all = new TreeSet<>();
		for (int page = 0; page <= 38; page++) {
			all.add(page);
		}
		all.remove(31);
		assertEquals(all, seen);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_MAIN, menu().state);
	}

	/** Opens each link of the help page with the d-pad, walks it and comes back with the back key. */
	private void walkHelp(int page, TreeSet<Integer> seen) {
		// add returns false for a page already seen, so a page reached by two links fails the
		// test.
		assertTrue(seen.add(page));
		assertEquals(MenuDef.ITEM_TYPE_TEXT, menu().getMenuItem(0)[MenuDef.ITEM_ATTRIBUTE_TYPE]);
		for (int i = 0; i < menu().getMenuItemCount(); i++) {
			int[] item = menu().getMenuItem(i);
			// Only buttons whose command has CMD_TARGET_SET_MENU in the bits under 0xf000 are
			// links; the bits under 0xfff give the state they open.
			if (item[MenuDef.ITEM_ATTRIBUTE_TYPE] != MenuDef.ITEM_TYPE_BUTTON
					|| (item[MenuDef.ITEM_BUTTON_ATTRIBUTE_COMMAND] & 0xf000) != HG.CMD_TARGET_SET_MENU) {
				continue;
			}
			select(i);
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(item[MenuDef.ITEM_BUTTON_ATTRIBUTE_COMMAND] & 0xfff, menu().state);
			walkHelp(menu().state, seen);
			// Back must return to the parent page with the link still selected, so the loop goes
			// on from item i.
			host.key(KeyEvent.KEYCODE_BACK);
			assertEquals(page, menu().state);
			assertEquals(i, menu().getSelectedItem());
		}
	}

	/** Play, Free play: the open-end generator 47. */
	private void openEnd() {
		// Play opens the start menu, where Free play is item 1.
		tapItem(0);
		tapItem(1);
		assertEquals(MenuDef.STATE_MAPGEN, menu().state);
	}

	@Test
	public void openEndBarsSetTheGeneratedMap() throws Exception {
		openEnd();
		shot("open_end");
		// map size by the d-pad: up to its end, 2
		select(2);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// water by touch: the left half of the first notch is 0
		tapItem(4);
		// Width of the bar's left arrow image; the tap below lands 3 pixels to the right of it,
		// inside the left half of the first notch.
		int arrow = Gfx.getImageWidth(menu().getMenuItem(4)[MenuDef.ITEM_NOTCHBAR_ATTRIBUTE_IMAGEBOXLEFT]);
		host.tap(menu().menuAreaLeft + arrow + 3, itemY(4));
		// enemy by the d-pad: up to its end, 3
		select(6);
		for (int k = 0; k < 3; k++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		// Item 8 starts the game; loading takes frames, so the state is polled for up to 200.
		tapItem(8);
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME, 200));
		assertEquals(2, Level.openEndSize);
		assertEquals(0, Level.openEndWater);
		assertEquals(3, Level.openEndAI);
		// The generated map has index -1 and, at size 2, is 40 wide.
		assertEquals(-1, Game.level.index);
		assertEquals(40, Game.level.width);
		assertNull(menu());
		host.frames(10);
		shot("generated_map");
	}

	@Test
	public void inGameMenuOfAGeneratedMap() throws Exception {
		openEnd();
		tapItem(8);
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME, 200));
		// A few frames let the game run before back opens its menu.
		host.frames(5);

		// Resume, Close, Help, Options: Back to map only in the campaign.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_IGM, menu().state);
		assertEquals(4, menu().getMenuItemCount());
		assertEquals(Language.get(Texts.MENU_OPTIONS), label(3));
		tapItem(0);
		assertNull(menu());
		assertEquals(State.GAME, HG.getState());

		host.key(KeyEvent.KEYCODE_BACK);
		tapItem(2);
		assertEquals(MenuDef.STATE_HELP, menu().state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_IGM, menu().state);

		tapItem(3);
		host.frames(1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Close asks (54); Yes saves the open-end game (record store 3) and goes to the main menu.
		tapItem(1);
		assertEquals(MenuDef.STATE_CLOSE_GAME, menu().state);
		// The store is absent before Yes, so its presence afterwards comes from this close.
		assertFalse(Util.doesRecordStoreExist(3));
		tapItem(1);
		assertTrue(host.framesUntil(() -> menu() != null && menu().state == MenuDef.STATE_MAIN, 100));
		// VOID shows that the game has ended, not only been hidden behind the menu.
		assertEquals(State.VOID, HG.getState());
		assertTrue(Util.doesRecordStoreExist(3));
	}

	@Test
	public void inGameMenuOfTheCampaign() {
		// Play, Campaign: the world map.
		tapItem(0);
		tapItem(0);
		assertTrue(host.framesUntil(() -> HG.getState() == State.WORLD, 200));

		// On the world map Close asks 55; No goes back to the menu, Resume to the map.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_IGM, menu().state);
		assertEquals(4, menu().getMenuItemCount());
		assertEquals(Language.get(Texts.MENU_CLOSE), label(1));
		tapItem(1);
		assertEquals(MenuDef.STATE_CLOSE_WORLDMAP, menu().state);
		// Item 2 of the close popup is No, which returns to the in-game menu rather than leaving
		// the map.
		tapItem(2);
		assertEquals(MenuDef.STATE_IGM, menu().state);
		tapItem(0);
		assertNull(menu());

		// In a campaign level (the map's command 2) the menu adds Back to map, which asks 52 and
		// ends the level back on the world map.
		HG.handleCommand(Command.START_GAME, 1);
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME, 200));
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuDef.STATE_IGM, menu().state);
		assertEquals(5, menu().getMenuItemCount());
		assertEquals(Language.get(Texts.MENU_BACK_TO_MAP), label(1));
		tapItem(1);
		assertEquals(MenuDef.STATE_CLOSE_LEVEL, menu().state);
		tapItem(1);
		assertTrue(host.framesUntil(() -> HG.getState() == State.WORLD, 200));
		// Ending the level clears Game.level.
		assertNull(Game.level);

		// Close on the world map, Yes: the campaign is saved (record store 1, first written when
		// the campaign began), then the main menu.
		host.key(KeyEvent.KEYCODE_BACK);
		tapItem(1);
		// Store 1 exists from the campaign's start, so it is deleted between opening the popup and
		// Yes; its return then proves that Yes saved it.
		Util.deleteRecordStore(1);
		tapItem(1);
		assertTrue(host.framesUntil(() -> menu() != null && menu().state == MenuDef.STATE_MAIN, 100));
		assertTrue(Util.doesRecordStoreExist(1));
	}
}

/*
 * Plays levels with both taps through GameHost and direct calls on Gui, Bldg, Level and Townie.
 * Levels start through HG.handleCommand instead of menus. startLevel waits until the level is
 * finalized and places the town hall through the build menu; every later placement needs that
 * hall. find and spot look for screen points by running the Gui's own hit test on its static
 * cursor fields, and play runs frames while clicking cutscenes away.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.gui.Widgets;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Path;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.util.Gfx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Playing a level (State GAME) as the player does: taps on the map and the Gui's windows, the
 * build menu and placement, workers on a site, a farm's extensions, demolishing, and a level won
 * by its mission goals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

	private GameHost host;

	@Before
	public void openMenu() {
		host = GameHost.start();
		// Each test starts at the main menu, as CampaignTest's do.
		assertTrue(host.framesUntil(() -> HG.getActiveMenu() != null && HG.getActiveMenu().state == MenuDef.STATE_MAIN, 600));
	}

	@After
	public void close() {
		host.close();
	}

	/** Starts a level by its command and places the town hall from the build menu it ends in. */
	private void startLevel(int command, int parameter) throws IOException {
		HG.handleCommand(command, parameter);
		// finalized marks the level's loading as done; its state alone can be GAME earlier.
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME && Game.level.finalized, 600));
		assertTrue(play(() -> Gui.state == Gui.STATE_CHOOSE_BLDG, 300));
		// The Gui takes its window's place from drawing it, as each frame on a device does.
		shot("townhall_choice");
		// The build menu's first choice is drawn at this point; in this menu it is the town hall.
		host.tap(400, 200);
		assertEquals(Gui.STATE_PLACEMENT, Gui.state);
		place(Gui.placeable);
		assertNotNull(Bldg.townhall);
	}

	/** Taps a free spot for p, lets the preview follow, and taps again at once to place it. */
	private void place(Placeable p) throws IOException {
		int[] at = spot(p);
		host.frames(5);
		host.tap(at[0], at[1]);
		shot("placement");
		host.tap(at[0], at[1]);
	}

	/** A tile p may be placed on, where the Gui's hit test finds nothing drawn over it. */
	private static int[] spot(Placeable p) {
		// clickDetail null means nothing is drawn over the tile; validate tries p at the map tile
		// found under the cursor.
		return find(() -> Gui.clickDetail == null && p.validate(Gui.mapX, Gui.mapY));
	}

	/** A point on the middle of the screen where the condition holds after the Gui's hit test. */
	private static int[] find(BooleanSupplier hit) {
		// 23 rows by 32 columns, 736 points in the middle of the screen, top row first.
		for (int y = 200; y < 380; y += 8) {
			for (int x = 150; x < 650; x += 16) {
				// Sets what a tap would set and runs the same mapping and hit test, without any
				// input event.
				Gui.cursorX = x;
				Gui.cursorY = y;
				Gui.screen2map(x, y);
				Gui.clickMap();
				if (hit.getAsBoolean()) {
					return new int[] { x, y };
				}
			}
		}
		throw new AssertionError("not on screen");
	}

	private void shot(String name) throws IOException {
		host.shot(new File("target/shots/level_" + name + ".png"));
	}

	/** Runs frames, clicking cutscenes away, until the condition holds. */
	private boolean play(BooleanSupplier until, int maxFrames) {
		return host.framesUntil(() -> {
			// Each frame that shows a cutscene gets the action key, until the condition holds.
			if (Gui.state == Gui.STATE_CUTSCENE) {
				Gui.keyPressed(VKey.ACTION, false, false);
			}
			return until.getAsBoolean();
		}, maxFrames);
	}

	private static boolean onMap() {
		return Gui.state == Gui.STATE_FREE || Gui.state == Gui.STATE_HOVER;
	}

	/** A small open-end map with a little water and no enemy. */
	private void startOpenEnd() throws IOException {
		Level.openEndSize = 0;
		Level.openEndWater = 1;
		Level.openEndAI = 0;
		startLevel(Command.MAPGEN_FINALIZE, 0);
		assertTrue(play(LevelTest::onMap, 100));
	}

	@Test
	public void aBuildingPlacedFromTheBuildMenuIsBuilt() throws IOException {
		startOpenEnd();

		// A second tap on free land opens the action menu; its top icon opens the build menu.
		int[] land = spot(Bldg.make(3, 0, 0, true));
		host.frames(5);
		host.tap(land[0], land[1]);
		host.tap(land[0], land[1]);
		assertEquals(Gui.STATE_ACTION, Gui.state);
		shot("action_menu");
		// Half an icon above the cursor is the middle of the action menu's top icon.
		int icon = Gfx.getImageHeight(HG.getImage("IMG_ICONS_ACTION"));
		host.tap(Gui.cursorX, Gui.cursorY - icon / 2);
		assertEquals(Gui.STATE_CHOOSE_BLDG, Gui.state);
		shot("build_menu");
		host.tap(400, 200);
		Bldg houses = (Bldg) Gui.placeable;
		assertEquals(3, houses.type);
		place(houses);
		assertTrue(houses.isPlaced());
		// Placing only opens a site; the building is not finished yet.
		assertFalse(houses.constructionFinished());

		// Tapping the site twice opens its window, where the d-pad's right adds workers.
		int[] at = find(() -> Gui.clickBldg == houses);
		host.frames(5);
		host.tap(at[0], at[1]);
		host.tap(at[0], at[1]);
		assertEquals(Gui.STATE_MANAGE_CONSTRUCTION, Gui.state);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, houses.getWorkers());
		host.key(KeyEvent.KEYCODE_BACK);
		// construction counts down from constructionInitial; 1500 frames are 90 seconds of clock.
		assertTrue(play(() -> houses.construction < houses.constructionInitial, 1500));
		shot("construction");
	}

	/** Validates p on a tile near b, as the placement preview does where the cursor points. */
	private static void near(Placeable p, Bldg b) {
		// Rings around b grow from distance 1 to 5. The search returns at the first valid tile,
		// the last one validated, which the next action key then places on.
		for (int d = 1; d < 6; d++) {
			for (int dx = -d; dx <= d; dx++) {
				for (int dy = -d; dy <= d; dy++) {
					if (p.validate(b.x + dx, b.y + dy)) {
						return;
					}
				}
			}
		}
		throw new AssertionError("no room near " + b.type);
	}

	@Test
	public void aFarmSiteAsksForItsFieldAndPigstyThenPlacementEnds() throws IOException {
		startOpenEnd();
		// What the build menu's confirm key does with the farm chosen.
		Bldg farm = Bldg.make(5, 0, 0, true);
		// Sets the placement directly, skipping the build menu.
		Gui.placeable = farm;
		Gui.setState(Gui.STATE_PLACEMENT);
		near(farm, Bldg.townhall);
		Gui.keyPressed(VKey.ACTION, false, false);
		assertTrue(farm.isPlaced());
		// A placed farm asks at once for its extensions.
		assertEquals(Gui.STATE_CHOOSE_EXTENSION, Gui.state);

		// The field first, then right to the pigsty; each is placed near the farm.
		Gui.keyPressed(VKey.ACTION, false, false);
		near(Gui.placeable, farm);
		Gui.keyPressed(VKey.ACTION, false, false);
		assertEquals(Gui.STATE_CHOOSE_EXTENSION, Gui.state);
		Gui.keyPressed(VKey.RIGHT, false, false);
		Gui.keyPressed(VKey.ACTION, false, false);
		Placeable pigsty = Gui.placeable;
		near(pigsty, farm);
		Gui.keyPressed(VKey.ACTION, false, false);
		assertTrue(pigsty.isPlaced());
		assertEquals(Gui.STATE_FREE, Gui.state);
		// The farm is placed already, so placing it again fails.
		assertFalse(farm.place());
	}

	@Test
	public void demolishingLeavesRuinsAndFreesTheWorkers() throws IOException {
		startOpenEnd();
		Bldg chuck = Bldg.make(9, 0, 0);
		Game.level.place(chuck, 30, Bldg.townhall.x, Bldg.townhall.y);
		// The count of slackers is taken after the worker is added, so the +1 below is the freed
		// worker.
		chuck.addWorker();
		int slackers = Townie.slackers.size();

		// In the building's window: up to the icons' last one, on round to the first, demolish,
		// confirm.
		Gui.enterManagementState(chuck);
		assertEquals(Gui.STATE_MANAGE_BLDG, Gui.state);
		Gui.keyPressed(VKey.UP, false, false);
		Gui.keyPressed(VKey.RIGHT, false, false);
		Gui.keyPressed(VKey.ACTION, false, false);
		assertEquals(Gui.STATE_DEMOLISH_BLDG, Gui.state);
		Gui.keyPressed(VKey.ACTION, false, false);

		assertFalse(Bldg.pool.contains(chuck));
		// The ruin is left at the building's own tile.
		assertEquals(Detail.RUIN, Game.level.details[chuck.x][chuck.y].type);
		assertEquals(slackers + 1, Townie.slackers.size());
		// The town hall is no building to demolish.
		Bldg.townhall.destroy();
		assertTrue(Bldg.pool.contains(Bldg.townhall));
	}

	/** Redraws the running level's map: water where the test says, plain land elsewhere, no bridges. */
	private static void drawMap(java.util.function.BiPredicate<Integer, Integer> water) {
		Level level = Game.level;
		for (int i = 0; i < level.width; i++) {
			for (int j = 0; j < level.height; j++) {
				// The first tile of water or plain land is used for every square.
				level.map[i][j] = water.test(i, j) ? Level.tilesWater[0] : Level.tilesPlain[0];
				// Bridges are cleared, since they may no longer cross water.
				if (level.details[i][j] != null && level.details[i][j].type == Detail.BRIDGE) {
					level.details[i][j] = null;
				}
			}
		}
		// Paths worked out on the old tiles are dropped.
		Path.invalidateAll();
	}

	@Test
	public void theMapGeneratorBridgesNoLandmassToItself() {
		HG.handleCommand(Command.MAPGEN_FINALIZE, 0);
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME && Game.level.finalized, 600));
		// one landmass of 4x4 blocks, a hook round a lake, that the generator's column scan meets
		// under several labels
		int[][] land = { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 2, 1 }, { 2, 2 }, { 1, 2 }, { 1, 3 }, { 0, 3 } };
		drawMap((i, j) -> {
			for (int[] b : land) {
				// Land starts at tile 2 in blocks 4 tiles wide. For example, tile (6,2) is in
				// block (1,0), which is land; tiles below 2 are water.
				if (i >= 2 && j >= 2 && (i - 2) / 4 == b[0] && (j - 2) / 4 == b[1]) {
					return false;
				}
			}
			return true;
		});
		// Cleared first, so only this run's bridges are counted.
		Game.level.bridgeList.removeAllElements();
		Game.level.createBridgesAndRoads();
		// The eight blocks join into one hook, so there is nothing to bridge.
		assertEquals(0, Game.level.bridgeList.size());
	}

	@Test
	public void aTownieWalksPastAPondWithOneTurn() throws IOException {
		startOpenEnd();
		// A 2x2 pond at tiles 10 and 11.
		drawMap((i, j) -> i >= 10 && i < 12 && j >= 10 && j < 12);
		Townie t = Townie.make(Townie.TOWNIE);
		t.setPosition(4, 17);
		t.go(11, 4);
		int x = 4, y = 17, dx = 0, dy = 0, turns = 0;
		for (int f = 0; f < 3000 && (x != 11 || y != 4); f++) {
			host.frames(1);
			if (t.x != x || t.y != y) {
				// Every move must be one step to a neighbouring tile.
				assertEquals(1, Math.abs(t.x - x) + Math.abs(t.y - y));
				// A turn is a step that differs from the previous one; the first step only sets
				// the direction.
				if ((dx != 0 || dy != 0) && (t.x - x != dx || t.y - y != dy)) {
					turns++;
				}
				dx = t.x - x;
				dy = t.y - y;
				x = t.x;
				y = t.y;
			}
		}
		assertEquals(11, x);
		assertEquals(4, y);
		assertEquals(1, turns);
	}

	@Test
	public void theMarketListsTheTradersGoodsAndATapOnABarTradesToItsShare() throws IOException {
		// A fresh campaign, so level 3 starts as it would from the map.
		Campaign.initCampaign();
		startLevel(Command.START_GAME, 3);
		assertTrue(play(LevelTest::onMap, 300));
		Bldg market = Bldg.make(11, 0, 0);
		Game.level.place(market, 30, Bldg.townhall.x, Bldg.townhall.y);
		Gui.enterManagementState(market);
		assertEquals(Gui.STATE_MANAGE_TRADE, Gui.state);

		// The trader's 11 goods fill all the window's rows, though level 3's store lists only 5.
		int body = HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		// One body row is kept beside the full set of dynamic rows, so the window reaches its
		// greatest height.
		assertEquals(HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT")
				+ HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") + body * (1 + Gui.MAXIMUM_DYNAMIC_LINES), Gui.windowH);

		// A tap on the middle of the first good's bar selects its row, a second one buys half the store.
		int good = Gui.tradelist.elementAt(0);
		// Gold 9999 keeps buying from being limited by money, and the trader supplies 999 of the
		// good.
		Eco.setStockpile(new int[] { Eco.STOCK_GOLD | 9999 });
		Eco.resetSupplies(new int[] { good | 999 });
		// The bar starts after the window's left edge, the base block, two squares and the
		// spacing, and ends at the right inner edge. x lies one pixel past its middle.
		int barStart = Gui.windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")
				+ HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2 + HG.getOffset("OFFSET_ITEM_SPACING_X");
		int barEnd = Gui.windowX + Gui.windowW - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		int x = barStart + (barEnd - barStart) / 2 + 1;
		// Each draw call is used for the height it returns. y is the middle of the first good's
		// row, below the body, header and separator.
		int y = Gui.windowY + Widgets.drawBody(null, 0, 0, 0) + Widgets.drawHeader(null, 0, 0, 0)
				+ Widgets.drawSeparator(null, 0, 0, 0) + body / 2;
		host.tap(x, y);
		host.tap(x, y);
		// Half of the store's capacity, whatever maxstorage holds.
		assertEquals(Eco.maxstorage / 2, Eco.getStockAmount(good));
	}

	@Test
	public void aLevelWonByItsGoalsLeadsToTheWorldMap() throws IOException {
		Campaign.initCampaign();
		startLevel(Command.START_GAME, 1);
		assertTrue(play(LevelTest::onMap, 300));
		assertFalse(Campaign.solvedLevels[1]);

		// The level's goal is research level 1, which the village's university would bring.
		Campaign.techLevel = 1;
		assertTrue(play(() -> HG.getState() == State.WORLD, 600));
		assertTrue(Campaign.solvedLevels[1]);
		// Leaving the level leaves Game.level null.
		assertSame(null, Game.level);
	}
}

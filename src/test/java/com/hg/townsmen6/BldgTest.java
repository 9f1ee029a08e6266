/*
 * Before each test, starts the game through a host, waits for the main menu, sets the open-end
 * level parameters and finalizes a generated map. It then plays the opening until the build menu
 * appears and places a town hall at the map centre. Tests add buildings at the town hall, give
 * them workers, run the game at triple speed with play(), and check Eco's stock and the building's
 * fields. play() clicks cutscenes away on the frames it runs, so conditions are checked while the
 * game keeps advancing. The host is closed after each test.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.menu.MenuDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The rules of the game's buildings in a started open-end level: construction from stock by
 * workers, production of projects into the stockpile, upgrades and tech, and the saved pool.
 * Buildings are made and placed with the calls the Gui makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BldgTest {

	private GameHost host;

	@Before
	public void startLevelWithTownhall() {
		host = GameHost.start();
		assertTrue(host.framesUntil(() -> HG.getActiveMenu() != null && HG.getActiveMenu().state == MenuDef.STATE_MAIN, 600));
		Level.openEndSize = 0;
		Level.openEndWater = 1;
		Level.openEndAI = 0;
		HG.handleCommand(Command.MAPGEN_FINALIZE, 0);
		// Waits up to 600 frames for both the game state and a finalized level before the opening
		// is played.
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME && Game.level.finalized, 600));
		// The opening cutscene ends in the build menu, which offers the town hall first. It is
		// free, and the open end hands out its stock and townies once it stands.
		assertTrue(play(() -> Gui.state == Gui.STATE_CHOOSE_BLDG, 100));
		place(Bldg.make(0, 0, 0, true), Game.level.width / 2, Game.level.height / 2);
		// Leaves the build menu once the town hall is down, so later frames run in the free state.
		Gui.setState(Gui.STATE_FREE);
		assertNotNull(Bldg.townhall);
	}

	@After
	public void close() {
		host.close();
	}

	private Bldg place(Bldg b, int x, int y) {
		// The assertion that follows makes a placement that fails end the test at once, instead of
		// letting later frames run without the building.
		Game.level.place(b, 30, x, y);
		assertTrue(b.isPlaced());
		return b;
	}

	private Bldg placeNearTownhall(Bldg b) {
		// Passes the town hall's own coordinates and leaves the final spot to Level.place().
		return place(b, Bldg.townhall.x, Bldg.townhall.y);
	}

	/** Runs the game at the player's triple speed, clicking cutscenes away, until the condition holds. */
	private boolean play(BooleanSupplier until, int maxFrames) {
		return host.framesUntil(() -> {
			// Cutscene frames get an action key press, and all other frames get the triple speed
			// setting.
			if (Gui.state == Gui.STATE_CUTSCENE) {
				Gui.keyPressed(VKey.ACTION, false, false);
			} else {
				Game.speed = Game.SPEED_TRIPLE;
			}
			return until.getAsBoolean();
		}, maxFrames);
	}

	/** Adds workers as the building window's right key does. */
	private void employ(Bldg b, int n) {
		for (int i = 0; i < n; i++) {
			// Tasklists are reassigned after each single worker, in the same order as one key
			// press after another.
			b.addWorker();
			b.assignTasklists();
		}
	}

	@Test
	public void workersBuildASiteFromStockThenProduceIntoIt() throws Exception {
		// Read before the site is placed, so the later checks measure only this building's cost
		// and output.
		int wood = Eco.getStockAmount(Eco.STOCK_WOOD);
		Bldg chuck = placeNearTownhall(Bldg.make(9, 0, 0, true));
		assertFalse(chuck.constructionFinished());
		employ(chuck, 3);
		assertEquals(3, chuck.getWorkers());

		assertTrue(play(chuck::constructionFinished, 1500));
		// The woodchuck's cost, two wood, went from the stockpile into the building.
		assertEquals(wood - 2, Eco.getStockAmount(Eco.STOCK_WOOD));
		// Nothing is due any more, and no built-in load goes back to the stockpile.
		assertArrayEquals(new int[] { -1, -1, -1 }, chuck.costs);
		// After construction, one worker stays and the other two of the three join the slackers.
		assertEquals(1, chuck.getWorkers());
		assertEquals(2, Townie.slackers.size());

		// Wood rising above its level after construction shows the woodchuck producing into the
		// stockpile.
		assertTrue(play(() -> Eco.getStockAmount(Eco.STOCK_WOOD) > wood - 2, 1500));
		// The hash key centres the camera on the town hall.
		Gui.keyPressed(VKey.HASH, false, false);
		// Saves a screenshot under target/shots.
		host.shot(new File("target/shots/bldg_woodchuck.png"));
	}

	@Test
	public void bothProjectsOfAForgeTurnSteelIntoStock() {
		// The three-argument make() gives a finished building, as anUpgradeWaitsForItsTech()
		// checks, so production can start at once.
		Bldg forge = placeNearTownhall(Bldg.make(7, 0, 0));
		int steel = Eco.getStockAmount(Eco.STOCK_STEEL);
		int tools = Eco.getStockAmount(Eco.STOCK_TOOLS);
		employ(forge, 2);
		// Two workers are split one per project.
		assertEquals(1, forge.getPrimaryProjectWorkers());
		assertEquals(1, forge.getSecondaryProjectWorkers());

		assertTrue(play(() -> Eco.getStockAmount(Eco.STOCK_TOOLS) > tools
				&& Eco.getStockAmount(Eco.STOCK_WEAPONS) > 0, 2000));
		// Both projects together used at least two steel.
		assertTrue(Eco.getStockAmount(Eco.STOCK_STEEL) <= steel - 2);
	}

	@Test
	public void anUpgradeWaitsForItsTech() {
		Bldg chuck = placeNearTownhall(Bldg.make(9, 0, 0));
		// The open end starts at research level 0; the woodchuck's second tech needs level 2.
		assertFalse(chuck.upgrade());
		assertEquals(0, chuck.tech);
		assertTrue(chuck.constructionFinished());

		Campaign.techLevel = 2;
		// Once the research level allows it, the upgrade raises the tech by one and puts the
		// building back into construction.
		chuck.upgrade();
		assertEquals(1, chuck.tech);
		assertFalse(chuck.constructionFinished());
		// Only the step's own cost is due: three wood and two stone.
		assertEquals(5, chuck.constructionInitial);
	}

	@Test
	public void aSavedPoolComesBackEqual() {
		// Houses take three wood, so after the first load of two one is still due.
		Bldg houses = placeNearTownhall(Bldg.make(3, 0, 0, true));
		employ(houses, 1);
		// A working forge alongside the houses gives the saved pool a building with both tech and
		// workers, not only a site.
		employ(placeNearTownhall(Bldg.make(7, 0, 0)), 1);
		// Stops as soon as the houses' construction has moved below its initial value, so the save
		// holds a half-built site.
		assertTrue(play(() -> houses.construction < houses.constructionInitial, 1500));
		// Taken before saving and compared with the pool that the continued game builds. Any field
		// that is lost or changed in saving changes this text.
		String before = describePool();

		// Saved as the pause does, and continued as the open end's menu entry does (command 12).
		Game.saveGame();
		Game.initialize();
		Game.loadLevel(3);
		HG.handleCommand(Command.START_GAME, -2);
		assertTrue(host.framesUntil(() -> HG.getState() == State.GAME && Game.level.finalized, 600));
		assertEquals(before, describePool());
	}

	private static String describePool() {
		StringBuilder s = new StringBuilder();
		// Pool elements are cast to Bldg. The text follows the pool's order, so a reordered pool
		// also fails the comparison.
		for (int i = 0; i < Bldg.pool.size(); i++) {
			Bldg b = (Bldg) Bldg.pool.elementAt(i);
			s.append(b.type).append(' ').append(b.tech).append(' ').append(b.faction).append(" at ")
					.append(b.x).append(',').append(b.y).append(" built ").append(b.construction).append('/')
					.append(b.constructionInitial).append(" due ").append(java.util.Arrays.toString(b.costs))
					.append(" workers ").append(b.getWorkers()).append('\n');
		}
		return s.toString();
	}
}

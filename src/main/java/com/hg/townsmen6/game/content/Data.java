/*
 * Static tables and rules that the building, economy and campaign code read: build permissions,
 * research gates, per-town-hall caps, costs, garrisons and per-tech task lists, the department
 * graph and the generator settings of each level. The only state meant to change is ALLOWED, set
 * through allowBuildings and allowBuilding; everything else is fixed, or filled by the static
 * initialisers when the class loads. isBldgAvailable combines ALLOWED, TECH against
 * Campaign.techLevel, and Bldg's counts and town hall, so its answer is only as current as the
 * last Bldg.updateRegistries. Task lists are precomputed per tech, and getTaskList hands out the
 * same shared arrays to every caller.
 */
package com.hg.townsmen6.game.content;

import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.WorldMap;

/**
 * Content rules: which buildings exist and when, their costs and task lists, the campaign map and
 * the landscape of each level. Building types are 0 townhall, 1 warehouse, 2 well, 3 houses, 4
 * windmill, 5 farm, 6 bakery, 7 forge, 8 fisher, 9 woodchuck, 10 quarry, 11 market, 12
 * university, 13 coffeehouse, 14 barracks; techs run from 0 to 2.
 */
public class Data {

	// ---------------------------------------------------------------- buildings

	/** Whether the player may build each type, indexed by type. Mission saves it as is. */
	public static boolean[] ALLOWED = new boolean[15];

	/**
	 * TECH[type][tech] is the research level that opens a building type at a tech. A row holds one
	 * entry per tech the type has, so its length minus one is the highest tech.
	 */
	public static final int[][] TECH = {
		{ 0, 6, 15 },	// townhall
		{ 0, 4, 10 },	// warehouse
		{ 0, 1, 7 },	// well
		{ 0, 1, 7 },	// houses
		{ 0 },			// windmill
		{ 0, 3, 9 },	// farm
		{ 0, 4, 11 },	// bakery
		{ 0, 5, 12 },	// forge
		{ 0, 2, 8 },	// fisher
		{ 0, 2, 8 },	// woodchuck
		{ 0, 3, 9 },	// quarry
		{ 0 },			// market
		{ 0 },			// university
		{ 0, 5, 13 },	// coffeehouse
		{ 0, 6, 14 }	// barracks
	};

	/**
	 * Research points needed to leave each research level, indexed by Campaign.techLevel. One
	 * entry per campaign level, so techMax never passes the end.
	 */
	public static final int[] TECH_PROGRESS = { 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5 };

	/** MAX_BUILDINGS_PER_TOWNHALL_TECH[type][townhall tech]: how many of a type may stand. */
	public static final int[][] MAX_BUILDINGS_PER_TOWNHALL_TECH = {
		{ 1, 1, 1 }, { 2, 3, 4 }, { 2, 4, 6 }, { 6, 10, 15 }, { 1, 2, 3 },
		{ 2, 3, 4 }, { 1, 2, 3 }, { 1, 2, 3 }, { 2, 3, 4 }, { 2, 3, 4 },
		{ 2, 3, 4 }, { 1, 1, 1 }, { 1, 1, 1 }, { 1, 2, 3 }, { 1, 2, 3 }
	};

	/**
	 * Wood and stone paid for each tech step, per type: { wood0, stone0, wood1, stone1, wood2,
	 * stone2 }. The step to tech 2 also takes two tools. The first town hall is free, because it
	 * is placed before the level hands out its stockpile.
	 */
	private static final int[][] COSTS = {
		{ 0, 0, 8, 8, 10, 10 }, { 4, 2, 5, 4, 8, 6 }, { 2, 1, 3, 3, 5, 5 }, { 3, 0, 4, 2, 6, 4 },
		{ 4, 2 }, { 4, 1, 5, 3, 7, 5 }, { 4, 2, 5, 4, 7, 6 }, { 3, 4, 5, 5, 7, 7 },
		{ 3, 0, 4, 2, 6, 4 }, { 2, 0, 3, 2, 5, 4 }, { 3, 0, 4, 2, 6, 4 }, { 5, 5 },
		{ 5, 5 }, { 4, 3, 5, 5, 7, 7 }, { 4, 4, 6, 6, 8, 8 }
	};

	/** Townies living in one house, indexed by the house's tech. */
	public static final int[] TOWNIES_HOUSES = { 2, 4, 6 };

	/** Happiness a townette's water draw gives, indexed by the well's tech. */
	public static final int[] HAPPINESS_FOUNTAIN = { 1, 2, 3 };

	/** Ticks of pumping at a well, indexed by the well's tech. */
	public static final int[] WAIT_FOUNTAIN = { 60, 45, 30 };

	/** Fight strength of a soldier in a manned barracks, indexed by the barracks' tech. */
	public static final int[] SOLDIER_STRENGTH_BARRACKS = { 100, 150, 200 };

	/** Fight strength of a royal, indexed by the tech of its home barracks. */
	public static final int[] ROYAL_STRENGTH_BARRACKS = { 75, 100, 125 };

	/** Garrison of a coffeehouse (propagandies) or barracks (soldiers, royals), indexed by tech. */
	private static final int[] GARRISON = { 2, 4, 8 };

	// ---------------------------------------------------------------- task lists

	/**
	 * Task lists per type: the primary project, then the secondary one. Each list opens with a
	 * legend of plain stock entries (task type 0, which a townie skips): the product first, then
	 * what it takes. Farm lists harvest the worker's resource: a field for grain, a pigsty for
	 * meat. Houses hold the townettes' round of water, food and rest.
	 */
	private static final int[][][] PROJECTS = {
		{}, {}, {},
		{ { Eco.STOCK_HAPPINESS | 1, Eco.STOCK_WATER | 1, Eco.STOCK_FISH | 1,
			Eco.TASK_GO_FOUNTAIN, Eco.TASK_PUMP, Eco.TASK_GET_WATER | 1,
			Eco.TASK_GO_DEPOT, Eco.TASK_GET_FOOD | 1, Eco.TASK_SLEEP } },
		{ { Eco.STOCK_FLOUR | 2, Eco.STOCK_GRAIN | 2,
			Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_GRAIN | 2, Eco.TASK_WORK | 150,
			Eco.TASK_BRING | Eco.STOCK_FLOUR | 2 } },
		{ { Eco.STOCK_GRAIN | 2,
			Eco.TASK_GO_HARVEST, Eco.TASK_HARVEST | 120, Eco.TASK_BRING_HARVEST | Eco.STOCK_GRAIN | 2 },
		  { Eco.STOCK_MEAT | 1,
			Eco.TASK_GO_HARVEST, Eco.TASK_HARVEST | 150, Eco.TASK_BRING_HARVEST | Eco.STOCK_MEAT | 1 } },
		{ { Eco.STOCK_BREAD | 2, Eco.STOCK_FLOUR | 1, Eco.STOCK_WATER | 1,
			Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_FLOUR | 1,
			Eco.TASK_GO_FOUNTAIN, Eco.TASK_PUMP, Eco.TASK_GET_WATER | 1, Eco.TASK_WORK | 150,
			Eco.TASK_BRING | Eco.STOCK_BREAD | 2 } },
		{ { Eco.STOCK_TOOLS | 1, Eco.STOCK_STEEL | 1,
			Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_STEEL | 1, Eco.TASK_WORK | 200,
			Eco.TASK_BRING | Eco.STOCK_TOOLS | 1 },
		  { Eco.STOCK_WEAPONS | 1, Eco.STOCK_STEEL | 1,
			Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_STEEL | 1, Eco.TASK_WORK | 200,
			Eco.TASK_BRING | Eco.STOCK_WEAPONS | 1 } },
		{ { Eco.STOCK_FISH | 2,
			Eco.TASK_GO_WORK, Eco.TASK_WORK | 150, Eco.TASK_BRING | Eco.STOCK_FISH | 2 } },
		{ { Eco.STOCK_WOOD | 2,
			Eco.TASK_GO_HARVEST, Eco.TASK_HARVEST | 120, Eco.TASK_BRING_HARVEST | Eco.STOCK_WOOD | 2 } },
		{ { Eco.STOCK_STONE | 2,
			Eco.TASK_GO_WORK, Eco.TASK_WORK | 150, Eco.TASK_BRING | Eco.STOCK_STONE | 2 },
		  { Eco.STOCK_STEEL | 1,
			Eco.TASK_GO_WORK, Eco.TASK_WORK | 200, Eco.TASK_BRING | Eco.STOCK_STEEL | 1 } },
		{},
		{ { Eco.STOCK_RESEARCH | 1, Eco.STOCK_COFFEE | 1, Eco.STOCK_GOLD | 2,
			Eco.TASK_REQUIRE_RESEARCH, Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_COFFEE | 1,
			Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_GOLD | 2, Eco.TASK_WORK | 200,
			Eco.TASK_CONDUCT_RESEARCH } },
		{ { Eco.STOCK_PROPAGANDIE | 1, Eco.STOCK_COFFEE | 1,
			Eco.TASK_REQUIRE_GARRISON, Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_COFFEE | 1,
			Eco.TASK_WORK | 300, Eco.TASK_RECRUIT_PROPAGANDIE } },
		{ { Eco.STOCK_SOLDIER | 1, Eco.STOCK_WEAPONS | 1,
			Eco.TASK_REQUIRE_GARRISON, Eco.TASK_GO_DEPOT, Eco.TASK_GET | Eco.STOCK_WEAPONS | 1,
			Eco.TASK_WORK | 300, Eco.TASK_RECRUIT_SOLDIER } }
	};

	/**
	 * Shared empty list for projects a type lacks, so getTaskList never yields null and callers
	 * can test the length instead.
	 */
	private static final int[] NO_TASKS = {};

	/**
	 * LISTS[type][tech][project], built once so that a building hands its workers the same array
	 * each time. Higher techs work faster: work and harvest times shrink to 2/3 and 1/2.
	 */
	private static final int[][][][] LISTS = new int[15][3][2][];

	static {
		// Fills all 15 types by 3 techs by 2 projects, including techs a type does not have, so
		// any in-range lookup finds an array.
		for (int type = 0; type < LISTS.length; type++) {
			for (int tech = 0; tech < 3; tech++) {
				for (int p = 0; p < 2; p++) {
					// PROJECTS rows hold zero, one or two lists; every missing project slot gets
					// NO_TASKS.
					if (p >= PROJECTS[type].length) {
						LISTS[type][tech][p] = NO_TASKS;
						continue;
					}
					// Cloned so that the scaled times of one tech overwrite neither PROJECTS nor
					// the lists built for the other techs.
					int[] list = PROJECTS[type][p].clone();
					for (int i = 0; i < list.length; i++) {
						// Only work and harvest durations scale; legend entries, gets, brings and
						// every other task keep their data as written.
						int code = Eco.taskType(list[i]);
						// The multiplication and division bind before the |, so the data is scaled
						// and then recombined with the code. A bakery's TASK_WORK | 150 stays 150
						// at tech 0, becomes 300 / 3 = 100 at tech 1 and 300 / 4 = 75 at tech 2;
						// integer division rounds down.
						if (code == Eco.TASK_WORK || code == Eco.TASK_HARVEST)
							list[i] = code | Eco.taskData(list[i]) * 2 / (tech + 2);
					}
					// Stored once here, so every building of a type and tech receives the
					// identical array.
					LISTS[type][tech][p] = list;
				}
			}
		}
	}

	// ---------------------------------------------------------------- campaign

	/** Name text of each of the 16 departments of the world map; department i is level i. */
	public static final int[] departments = {
		Texts.MISSION_NAME_01, Texts.MISSION_NAME_02, Texts.MISSION_NAME_03, Texts.MISSION_NAME_04,
		Texts.MISSION_NAME_05, Texts.MISSION_NAME_06, Texts.MISSION_NAME_07, Texts.MISSION_NAME_08,
		Texts.MISSION_NAME_09, Texts.MISSION_NAME_10, Texts.MISSION_NAME_11, Texts.MISSION_NAME_12,
		Texts.MISSION_NAME_13, Texts.MISSION_NAME_14, Texts.MISSION_NAME_15, Texts.MISSION_NAME_16
	};

	/**
	 * Royals of each department when a campaign starts; -1 marks departments without royals,
	 * which the enemy coin bonus skips. The last department is never played.
	 */
	public static final byte[] enemyDepartments = { -1, -1, -1, -1, -1, -1, -1, 4, 4, 5, 6, 8, 10, 10, 8, -1 };

	/**
	 * Bonus stocks a solved department offers, one of which the player picks. A department with a
	 * choice earns a star toward requirements; the tutorial and the last piece offer one.
	 */
	public static final int[][] yieldRessources = {
		{ Eco.STOCK_WOOD | 5 },
		{ Eco.STOCK_STONE | 5, Eco.STOCK_FISH | 5 },
		{ Eco.STOCK_WOOD | 5, Eco.STOCK_GRAIN | 5 },
		{ Eco.STOCK_STONE | 5, Eco.STOCK_MEAT | 5 },
		{ Eco.STOCK_COFFEE | 2, Eco.STOCK_GOLD | 10 },
		{ Eco.STOCK_FLOUR | 5, Eco.STOCK_FISH | 5 },
		{ Eco.STOCK_COFFEE | 3, Eco.STOCK_WEAPONS | 2 },
		{ Eco.STOCK_STEEL | 3, Eco.STOCK_BREAD | 4 },
		{ Eco.STOCK_TOOLS | 2, Eco.STOCK_GOLD | 15 },
		{ Eco.STOCK_COFFEE | 3, Eco.STOCK_STEEL | 4 },
		{ Eco.STOCK_WEAPONS | 3, Eco.STOCK_BREAD | 5 },
		{ Eco.STOCK_TOOLS | 3, Eco.STOCK_COFFEE | 4 },
		{ Eco.STOCK_GOLD | 20, Eco.STOCK_WEAPONS | 4 },
		{ Eco.STOCK_STEEL | 5, Eco.STOCK_TOOLS | 4 },
		{ Eco.STOCK_GOLD | 25, Eco.STOCK_COFFEE | 5 },
		{ Eco.STOCK_GOLD | 10 }
	};

	/** Action points won by solving each department. */
	public static final byte[] yieldActionPoints = { 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 0 };

	/** Stars (solved departments with a choice of bonus) each department needs before it opens. */
	public static final int[] requirements = { 0, 0, 1, 2, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 10, 0 };

	/**
	 * adjacency[i][j]: solving department i opens its neighbour j. The departments are the pieces
	 * of a four by four puzzle, numbered row by row.
	 */
	public static final boolean[][] adjacency = new boolean[16][16];

	static {
		// Two departments are neighbours when their grid positions (column i % 4, row i / 4) are
		// exactly one step apart horizontally or vertically. Department 5, at column 1 and row 1,
		// neighbours 1, 4, 6 and 9, while 3 and 4 are not neighbours despite their consecutive
		// numbers. The relation is symmetric, and no department is its own neighbour.
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++)
				adjacency[i][j] = Math.abs(i % 4 - j % 4) + Math.abs(i / 4 - j / 4) == 1;
	}

	// ---------------------------------------------------------------- landscapes

	/**
	 * Per campaign level: { map size, forests, forest gauss factor, rocks, lakes, rivers, coasts }.
	 */
	private static final int[][] LANDSCAPES = {
		{ 24, 10, 1, 6, 2, 0, Level.COAST_SOUTH },
		{ 28, 12, 1, 6, 2, 0, Level.COAST_SOUTH | Level.COAST_EAST },
		{ 28, 12, -2, 8, 1, 1, 0 },
		{ 30, 14, 1, 8, 2, 0, Level.COAST_NORTH },
		{ 30, 14, 2, 8, 2, 0, Level.COAST_WEST },
		{ 30, 12, -2, 8, 1, 1, 0 },
		{ 32, 14, 1, 8, 2, 0, Level.COAST_SOUTH },
		{ 32, 14, 1, 8, 1, 1, 0 },
		{ 36, 16, -2, 10, 2, 0, Level.COAST_SOUTH | Level.COAST_EAST },
		{ 36, 14, 1, 14, 1, 0, Level.COAST_NORTH },
		{ 32, 12, 1, 8, 3, -2, Level.COAST_SOUTH | Level.COAST_EAST | Level.COAST_NORTH },
		{ 36, 16, 1, 10, 2, 1, 0 },
		{ 34, 14, 2, 10, 2, 0, Level.COAST_WEST },
		{ 38, 18, -2, 12, 2, 1, Level.COAST_SOUTH },
		{ 38, 16, 1, 14, 2, 0, Level.COAST_EAST }
	};

	/**
	 * Sets the size and map generator settings of a level from its index: a campaign row, or for
	 * free play (-1) the open end choices of map size (24, 32, 40... tiles) and water.
	 */
	public static void setupLandscape(Level level) {
		int[] l;
		// Free play has no LANDSCAPES row; its settings are derived from the static open-end
		// choices instead.
		if (level.index == Level.OPENEND) {
			// Each size step adds 8 tiles. For example, openEndSize 1 gives a 32-tile map with 16
			// forests and 8 rocks.
			int size = 24 + 8 * Level.openEndSize;
			int water = Level.openEndWater;
			// Water scales lakes (water * 2) and rivers (water / 2), and the coast mask gets its
			// lowest min(water, 4) bits set. Water 0 therefore has no coasts, water 2 gives a mask
			// of 3, and any value from 4 up gives 15. The forest gauss factor is fixed at 1.
			l = new int[] { size, size / 2, 1, size / 4, water * 2, water / 2, (1 << Math.min(water, 4)) - 1 };
		} else {
			// LANDSCAPES has 15 rows, one per playable department, so a campaign index must lie
			// between 0 and 14.
			l = LANDSCAPES[level.index];
		}
		// Maps are always square.
		level.width = level.height = l[0];
		level.genForests = l[1];
		level.genForestsGaussFactor = l[2];
		level.genRocks = l[3];
		level.genLakes = l[4];
		level.genRivers = l[5];
		level.genCoasts = l[6];
		// The remaining generator settings are the same for every level and every free-play
		// choice.
		level.genBridges = 1;
		level.genMinLandSize = 16;
		level.genVariatorsLand = 10;
		level.genVariatorsWater = 5;
	}

	// ---------------------------------------------------------------- rules

	public static void allowBuildings(boolean allowed) {
		// Covers all 15 types at once; single types can be changed afterwards with allowBuilding.
		for (int i = 0; i < ALLOWED.length; i++)
			ALLOWED[i] = allowed;
	}

	public static void allowBuilding(int type, boolean allowed) {
		ALLOWED[type] = allowed;
	}

	public static int getMaxBldgTech(int type) {
		// The windmill, market and university rows hold a single entry, so their highest tech is 0
		// and Bldg.upgrade never starts for them.
		return TECH[type].length - 1;
	}

	/**
	 * A type can be built at a tech when it is allowed, researched, and fewer of it stand than the
	 * town hall's tech permits (tech 0 before the town hall is placed).
	 */
	public static boolean isBldgAvailable(int type, int tech) {
		// isUpgradeable also rejects a tech the type does not have, so an out-of-range tech gives
		// false rather than an exception.
		if (!ALLOWED[type] || !isUpgradeable(type, tech))
			return false;
		// Counts every tech and includes sites still under construction, so a building that has
		// only been begun already uses up a slot.
		int built = Bldg.counts[type][0] + Bldg.counts[type][1] + Bldg.counts[type][2];
		// The cap follows the town hall's tech. With a tech 1 town hall, houses stop at 10 and
		// wells at 4; before any town hall stands, the tech 0 caps apply.
		return built < MAX_BUILDINGS_PER_TOWNHALL_TECH[type][Bldg.townhall == null ? 0 : Bldg.townhall.tech];
	}

	/** Whether the type has this tech and research has reached it. */
	public static boolean isUpgradeable(int type, int tech) {
		// The length test comes first, so a tech beyond the row short-circuits before TECH is
		// indexed. For example, farm tech 2 needs techLevel 9.
		return tech < TECH[type].length && TECH[type][tech] <= Campaign.techLevel;
	}

	/** Propagandies (coffeehouse) or soldiers and royals (barracks) a building houses. */
	public static int getMaxGarrison(int type, int tech) {
		// Only the coffeehouse (13) and barracks (14) house a garrison, and for them tech must be
		// 0 to 2.
		return type == 13 || type == 14 ? GARRISON[tech] : 0;
	}

	/** Cost of the step up to tech: wood, stone and tools entries, -1 where nothing is due. */
	public static int[] getConstructionCost(int type, int tech) {
		// Covers only the single step into tech. For example, a bakery going to tech 1 costs wood
		// 5 and stone 4, and its tools slot is -1.
		return getCost(type, tech, tech);
	}

	/** Cost of a new building placed at tech: all steps from tech 0 up to it. */
	public static int[] getCumulativeConstructionCost(int type, int tech) {
		// Sums every step from 0, so a site placed directly at tech 2 pays all three steps plus
		// the tools.
		return getCost(type, 0, tech);
	}

	private static int[] getCost(int type, int from, int to) {
		int wood = 0, stone = 0, tools = 0;
		// Adds the wood/stone pair of every tech from from through to. The windmill, market and
		// university rows hold only the tech 0 pair, so to must not exceed getMaxBldgTech.
		for (int t = from; t <= to; t++) {
			wood += COSTS[type][t * 2];
			stone += COSTS[type][t * 2 + 1];
			// Only the step into tech 2 costs tools, always two of them.
			if (t == 2) tools += 2;
		}
		// The slots are always wood, stone, tools, in that order. For example, a new tech 2 bakery
		// costs wood 4 + 5 + 7 = 16, stone 2 + 4 + 6 = 12 and tools 2, while a tech 0 town hall
		// gets -1 in all three slots.
		return new int[] {
			wood > 0 ? Eco.STOCK_WOOD | wood : -1,
			stone > 0 ? Eco.STOCK_STONE | stone : -1,
			tools > 0 ? Eco.STOCK_TOOLS | tools : -1 };
	}

	/** Task list of a project (0 primary, 1 secondary); an empty list when there is none. */
	public static int[] getTaskList(int type, int tech, int project) {
		// Returns the shared array from LISTS, not a copy. project must be 0 or 1 and tech 0 to 2.
		return LISTS[type][tech][project];
	}

	/**
	 * Happiness a meal gives in a house whose tech is pref. Fish, meat and bread rank 0 to 2:
	 * the preferred food gives 2, a better one 1, a worse one costs 1.
	 */
	public static int getStockHappiness(int stock, int pref) {
		// Any stock that is neither fish nor meat ranks as bread (2).
		int rank = stock == Eco.STOCK_FISH ? 0 : stock == Eco.STOCK_MEAT ? 1 : 2;
		// For example, in a tech 1 house (pref 1, meat), fish gives -1, meat gives 2 and bread
		// gives 1.
		return rank == pref ? 2 : rank > pref ? 1 : -1;
	}

	/** The campaign is won once every playable department is solved. */
	public static boolean isGameWon() {
		// Departments from WorldMap.LAST_DEPARTMENT onward are not checked.
		for (int i = 0; i < WorldMap.LAST_DEPARTMENT; i++)
			if (!Campaign.solvedLevels[i])
				return false;
		return true;
	}
}

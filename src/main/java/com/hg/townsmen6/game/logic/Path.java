package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.util.Vectir;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Finds and caches tile paths with A*. The search arrays are static and shared, so only one search
 * may run at a time.
 */
public class Path {
	private static final int					REGISTRY_SIZE			= 100;

	/**
	 * Paths not used for this long can be pruned from the pool.
	 */
	private static final int					PRUNING_THRESHOLD		= 120 * 1000;

	/**
	 * Both penalties are added to a step's g cost, which its f cost includes.
	 */
	private static final int					TURN_PENALTY			= 2;
	private static final int					NO_EDGEWALK_PENALTY		= 3;

	private static final int					FISHER_SEARCH_RANGE		= 5;

	/**
	 * Each code names the side of a cell its parent lies on, with north at lower y. They must stay
	 * positive and nonzero: 0 marks an unvisited cell, and closing a cell negates its code. START
	 * is (byte) 128, which is -128, so the start cell counts as closed from the outset.
	 */
	private static final byte					EAST					= 3,
			WEST					= 4,
			NORTH					= 1,
			SOUTH					= 2,
			START					= (byte) 128;

	/**
	 * Cached paths are never rechecked against map changes; only prune, invalidateAll and
	 * clearPool remove them.
	 */
	static Hashtable							pool					= new Hashtable(
			REGISTRY_SIZE);

	Vectir										xsteps					= new Vectir(),
			ysteps = new Vectir();
	int											distance;
	int											lastused				= HG.NOW;
	int											steps;

	static boolean[][]							open;

	/** Direction to the parent cell; negative once the cell is closed. */
	public static byte[][]						parentD;
	static int[][]								gCost;
	static int[][]								fCost;
	static int									x_low,
			y_low;

	/**
	 * Constructor for compilePath only.
	 */
	private Path() {
		// empty
	}

	/**
	 * Cleans up the pool of cached paths that have not been used
	 * for longer than the pruning threshold.
	 */
	public static void prune() {
		Enumeration elements = pool.keys();
		while (elements.hasMoreElements()) {
			Object key = elements.nextElement();
			Path path = (Path) pool.get(key);
			// HG.NOW - lastused is compared against 120 * 1000 in HG.NOW's own units.
			if (HG.NOW - path.lastused > PRUNING_THRESHOLD) {
				pool.remove(key);
			}
		}
	}

	public static void invalidateAll() {
		pool.clear();
	}

	/**
	 * Finds the forest closest to the given building (by heuristic
	 * distance) whose data value is above 15.
	 * @param hut The building to search from.
	 * @return the nearest such forest or <code>null</code>
	 */
	public static Detail findNearestForest(Bldg hut) {
		Detail nearest = null;
		for (int i = 0; i < Detail.forests.size(); i++) {
			Detail forest = (Detail) Detail.forests.elementAt(i);
			if (isCloser(hut, forest, nearest)) {
				// A forest with data 15 or less is skipped, even when it is closer than the
				// current pick.
				if (forest.data > 15) {
					nearest = forest;
				}
			}
		}
		return nearest;
	}

	/**
	 * Finds the fountain closest to the given building (by heuristic
	 * distance).
	 * @return the nearest fountain or <code>null</code>
	 */
	public static Bldg findNearestFountain(Bldg bldg) {
		Bldg nearest = null;
		for (int i = 0; i < Bldg.fountains.size(); i++) {
			Bldg fountain = (Bldg) Bldg.fountains.elementAt(i);
			if (isCloser(bldg, fountain, nearest)) {
				nearest = fountain;
			}
		}
		return nearest;
	}

	/**
	 * Utility function to find the nearest depot. If there is none,
	 * the townhall is used as a depot.
	 */
	public static Bldg findNearestDepot(Bldg bldg) {
		if (Bldg.depots.size() == 0) {
			return Bldg.townhall;
		} else {
			Bldg nearest = null;
			for (int i = 0; i < Bldg.depots.size(); i++) {
				Bldg depot = (Bldg) Bldg.depots.elementAt(i);
				if (isCloser(bldg, depot, nearest)) {
					nearest = depot;
				}
			}
			return nearest;
		}
	}

	public static Path find(int x1, int y1, int x2, int y2) {
		// Equal endpoints give null, so distance() must only be called for two distinct, connected
		// points.
		if (x1 == x2 && y1 == y2) {
			return null;
		}
		// Make sure smallest comes first in the sequence for keying
		int xS = x1;
		int yS = y1;
		int xE = x2;
		int yE = y2;
		// Lower x first, then lower y, so A-to-B and B-to-A share one cache entry. The cached
		// steps then follow that order, whichever way the caller asked.
		if (x1 > x2 || x1 == x2 && y1 > y2) {
			xS = x2;
			xE = x1;
			yS = y2;
			yE = y1;
		}
		// Each coordinate takes 8 bits; for example, (1,2) to (3,4) gives key 0x01020304.
		// Coordinates above 255 would collide.
		Integer key = new Integer(xS << 24 | yS << 16 | xE << 8 | yE << 0);
		Path path = (Path) pool.get(key);
		if (path == null) {
			path = astar(xS, yS, xE, yE);
			if (path != null) {
				pool.put(key, path);
			}
		} else {
			path.lastused = HG.NOW;
		}
		return path;
	}

	/**
	 * Finds the nearest unused water tile for a fishing hut
	 * and stores its coordinates in the hut's first daughter.
	 */
	public static void allocateNearestWater(Bldg hut) {
		// The 5x5 window normally runs from hut-2 to hut+2. At the map edge it shifts instead of
		// shrinking: a hut at x 1 searches x 0..4.
		int x = Math.max(0, hut.getX() - 2);
		int y = Math.max(0, hut.getY() - 2);
		int endx = Math.min(Game.level.width, x + FISHER_SEARCH_RANGE);
		int endy = Math.min(Game.level.height, y + FISHER_SEARCH_RANGE);
		int nearestX = -1;
		int nearestY = -1;
		int nearestD = Integer.MAX_VALUE;
		for (int tx = x; tx < endx; tx++) {
			for (int ty = y; ty < endy; ty++) {
				if (Game.level.map[tx][ty].isWater() && Game.level.details[tx][ty] == null
					&& Game.level.townies[tx][ty] == null) {
					int distance = heuristic(hut.getX(), hut.getY(), tx, ty);
					if (distance < nearestD) {
						nearestX = tx;
						nearestY = ty;
						nearestD = distance;
					}
				}
			}
		}
		// With no free water in the window, both values stay -1.
		hut.daughters[0].data = nearestX;
		hut.daughters[0].aux = nearestY;
	}

	/**
	 * Utility function to decide whether a possible destination is
	 * closer to the given seat than the currently accepted one.
	 * @param seat The original position
	 * @param poss The possible destination
	 * @param curr The currently accepted destination
	 * @return <code>false</code> if poss is null, <code>true</code> if curr
	 * is null, otherwise whether poss is strictly closer than curr
	 */
	public static boolean isCloser(final Placeable seat, final Placeable poss,
		final Placeable curr) {
		boolean closer = false;
		if (poss == null) {
			return false;
		} else if (curr == null) {
			return true;
		} else {
			// The comparison is strict, so on a tie the earlier candidate in the list is kept.
			if (heuristic(poss.getX(), poss.getY(), seat.getX(), seat.getY())
				< heuristic(curr.getX(), curr.getY(), seat.getX(), seat.getY())) {
				closer = true;
			}
		}
		return closer;
	}

	/**
	 * Gives the walking distance between two points, taking turns
	 * and detours around water into consideration.
	 * @return # of tiles (map distance)
	 */
	public static final int distance(int x1, int y1, int x2, int y2) {
		return find(x1, y1, x2, y2).distance;
	}

	/**
	 * Computes walking distance between two placeables.
	 * @see #distance(int, int, int, int)
	 */
	public static final int distance(Placeable a, Placeable b) {
		return distance(a.getX(), a.getY(), b.getX(), b.getY());
	}

	/** Manhattan distance between two points. */
	public static final int heuristic(int x1, int y1, int x2, int y2) {
		return Math.abs(x1 - x2) + Math.abs(y1 - y2);
	}

	/*
	 * A* Algorithms
	 * Code path:
	 * <code> astar(x1, y1, x2, y2) </code> calls <code>expand(x, y)</code>
	 * on the current cell. Every call may set something in <code>open</code> during
	 * <code>open(x, y, f)</code>. When expand has exhausted its options, the loop
	 * gets the lowest <code>open</code> cell by <code>findLowest</code>.
	 */

	public static void clearPool() {
		// The working arrays are also dropped, so the next initialize allocates them at the
		// current level size.
		pool.clear();
		open = null;
		parentD = null;
		gCost = null;
		fCost = null;
	}

	private static void allocate(int width, int height) {
		open = new boolean[width][height];
		parentD = new byte[width][height];
		gCost = new int[width][height];
		fCost = new int[width][height];
	}

	/**
	 * This method initializes the working arrays for each
	 * path lookup by resetting all cells.
	 */
	public static void initialize() {
		// The arrays are sized once. After the level dimensions change, clearPool must run first,
		// or the old sizes are reused.
		if (open == null) {
			allocate(Game.level.width, Game.level.height);
		}
		for (int x = 0; x < open.length; x++) {
			for (int y = 0; y < open[x].length; y++) {
				open[x][y] = false;
				parentD[x][y] = 0;
				// gCost needs no reset, because it is only read for cells that open() or astar set
				// during this search.
				fCost[x][y] = Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Iterates through all cells and finds the open cell with the
	 * lowest <code>fCost</code>, then closes it.
	 * @return whether anything found at all
	 */
	private static final boolean findLowest() {
		int lowest = Integer.MAX_VALUE;
	
		for (int x = 0; x < open.length; x++) {
			// Uses open[0].length, which assumes a rectangular grid.
			for (int y = 0; y < open[0].length; y++) {
				if (open[x][y]) {
					if (fCost[x][y] < lowest) {
						x_low = x;
						y_low = y;
						lowest = fCost[x][y];
					}
				}
			}
		}

		// If lowest is still MAX_VALUE, no open cell was found and the search is exhausted.
		if (lowest < Integer.MAX_VALUE) {
			open[x_low][y_low] = false;
			// The negated code keeps its magnitude, so compilePath can still read it through
			// Math.abs.
			parentD[x_low][y_low] = (byte) -Math.abs(parentD[x_low][y_low]);
			return true;
		} else {
			return false;
		}
	}

	/** Quick test on whether an X-edge can be crossed by humans.
	 * @param nearX Near X
	 * @param farX Far X
	 * @param y current point Y
	 */
	public static boolean canCrossX(int nearX, int farX, int y) {
		// An X edge belongs to the lower-x tile's detail. Otherwise a type 48 detail on either
		// side decides with its own flag, and only after that does water on the far tile block the
		// crossing.
		if (Game.level.details[Math.min(nearX, farX)][y] != null
			&& Game.level.details[Math.min(nearX, farX)][y].isNoCrossX()) {
			return false;
		} else if (Game.level.details[nearX][y] != null
			&& Game.level.details[nearX][y].type == Detail.BRIDGE) {
			return !Game.level.details[nearX][y].isNoCrossX();
		} else if (Game.level.details[farX][y] != null
			&& Game.level.details[farX][y].type == Detail.BRIDGE) {
			return !Game.level.details[farX][y].isNoCrossX();
		}
		return !Game.level.map[farX][y].isWater();
	}

	/**
	 * Quick test on whether a Y-edge can be crossed by humans.
	 * @see #canCrossX(int, int, int)
	 * @param nearY Near Y
	 * @param farY Far Y
	 * @param x current point X
	 */
	public static boolean canCrossY(int nearY, int farY, int x) {
		// A Y edge belongs to the detail at the higher y, unlike the lower x used for X edges.
		if (Game.level.details[x][Math.max(nearY, farY)] != null
			&& Game.level.details[x][Math.max(nearY, farY)].isNoCrossY()) {
			return false;
		} else if (Game.level.details[x][nearY] != null
			&& Game.level.details[x][nearY].type == Detail.BRIDGE) {
			return !Game.level.details[x][nearY].isNoCrossY();
		} else if (Game.level.details[x][farY] != null
			&& Game.level.details[x][farY].type == Detail.BRIDGE) {
			return !Game.level.details[x][farY].isNoCrossY();
		}
		return !Game.level.map[x][farY].isWater();
	}

	public static boolean edgeWalk(int x, int y) {
		Detail detail = Game.level.details[x][y];
		if (detail == null) {
			return !Game.level.map[x][y].isWalkable();
		} else {
			return !detail.isWalkable();
		}
	}

	/**
	 * Computes a path between two points.
	 * Searches until there are no more open routes.
	 * If this method fails to find anything, <code>null</code> is returned.
	 * @return Path object or <code>null</code>
	 */
	public static Path astar(final int x1, final int y1, final int x2, final int y2) {
		long start = System.currentTimeMillis();
		initialize();
		int x = x1;
		int y = y1;

		gCost[x][y] = 0;
		fCost[x][y] = gCost[x][y];
		parentD[x][y] = START;
		// Seeding the lowest cell with the start makes the first loop pass expand the start.
		x_low = x;
		y_low = y;

		while (true) {
			x = x_low;
			y = y_low;
			// The goal is tested when a cell is taken from the open set, not when it is first
			// reached.
			if (isAt(x, y, x2, y2)) {
				logMessage("Successful path after " + (System.currentTimeMillis() - start) + "ms");
				return compilePath(x, y);
			} else {
				expand(x, y, x2, y2);
			}
			if (!findLowest()) {
				logMessage("Found no path after " + (System.currentTimeMillis() - start) + "ms");
				return null;
			}
		}
	}

	public static void expand(int x, int y, int x2, int y2) {
		int g;
		int f;

		/*
		 * Use explicit incrementing and decrementing values because
		 * they are less complicated than toggling over the direction value
		 * in <code>parentD</code>
		 */
		int farX = x + 1;
		if (farX < open.length && !isClosed(farX, y) && canCrossX(x, farX, y)) {
			g = 1 + gCost[x][y]; // cost to move from start to here
			if (Math.abs(parentD[x][y]) != WEST) {
				g += TURN_PENALTY;
			}
			if (Game.level.map[farX][y].isWalkable()) {
				g += NO_EDGEWALK_PENALTY;
			}
			f = g + heuristic(farX, y, x2, y2); // d to there (heuristic)
			open(farX, y, WEST, f, g);
		}
		int farY = y - 1;
		if (farY >= 0 && !isClosed(x, farY) && canCrossY(y, farY, x)) {
			g = 1 + gCost[x][y];
			if (Math.abs(parentD[x][y]) != SOUTH) {
				g += TURN_PENALTY;
			}
			if (Game.level.map[x][farY].isWalkable()) {
				g += NO_EDGEWALK_PENALTY;
			}
			f = g + heuristic(x, farY, x2, y2);
			open(x, farY, SOUTH, f, g);
		}

		farX = x - 1;
		if (farX >= 0 && !isClosed(farX, y) && canCrossX(x, farX, y)) {
			g = 1 + gCost[x][y];
			if (Math.abs(parentD[x][y]) != EAST) {
				g += TURN_PENALTY;
			}
			if (Game.level.map[farX][y].isWalkable()) {
				g += NO_EDGEWALK_PENALTY;
			}
			f = g + heuristic(farX, y, x2, y2);
			open(farX, y, EAST, f, g);
		}
		farY = y + 1;
		if (farY < open[0].length && !isClosed(x, farY) && canCrossY(y, farY, x)) {
			g = 1 + gCost[x][y];
			if (Math.abs(parentD[x][y]) != NORTH) {
				g += TURN_PENALTY;
			}
			if (Game.level.map[x][farY].isWalkable()) {
				g += NO_EDGEWALK_PENALTY;
			}
			f = g + heuristic(x, farY, x2, y2);
			open(x, farY, NORTH, f, g);
		}
	}

	private static void open(int x, int y, byte direction, int f, int g) {
		// An existing open entry is kept only if its f is strictly lower. On a tie, the newer
		// parent and costs replace it.
		if (open[x][y] && fCost[x][y] < f) {
			return;
		} else {
			open[x][y] = true;
			parentD[x][y] = direction;
			fCost[x][y] = f;
			gCost[x][y] = g;
		}
	}

	/**
	 * Negative means closed, and START counts as closed too.
	 */
	private static boolean isClosed(int x, int y) {
		return parentD[x][y] < 0;
	}

	/**
	 * Tests whether we are at the end yet.
	 * @return <code>true</code>, if the two points equal.
	 */
	private static final boolean isAt(int x1, int y1, int x2, int y2) {
		return x1 == x2 && y1 == y2;
	}

	/**
	 * Retraces the steps of a successful path from the end point back
	 * to the start and builds a Path from them.
	 * @param x Final point X
	 * @param y Final point Y
	 */
	private static Path compilePath(int x, int y) {
		// Rejects a path whose end is its own start.
		if (parentD[x][y] == START) {
			logMessage("Rejecting zero-lenght path.");
			return null;
		}
		Path path = new Path();
		// Steps are stored end first and start last. Distance counts moves, so a 3-move path has
		// distance 3 and 4 steps.
		do {
			path.xsteps.addElement(x);
			path.ysteps.addElement(y);
			switch (Math.abs(parentD[x][y])) {
			case NORTH:
				path.distance++;
				y--;
				break;
			case SOUTH:
				path.distance++;
				y++;
				break;
			case EAST:
				path.distance++;
				x++;
				break;
			case WEST:
				path.distance++;
				x--;
				break;
			}
		} while (parentD[x][y] != START);

		/* Add starting point */
		path.xsteps.addElement(x);
		path.ysteps.addElement(y);

		logMessage("Compiled path of distance " + path.distance + " steps "
			+ path.xsteps.size());
		dumpPath(path);
		path.steps = path.xsteps.size();
		return path;
	}

	public static final void dumpPath(Path path) {}

	private static final void logMessage(String s) {}
}

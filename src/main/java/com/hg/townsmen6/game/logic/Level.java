package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Level {
	
	/**
	 * Consecutive failed validations allowed before a placement gives up.
	 */
	private static final int MAX_PLACEMENT_TRIES = 100;
	
	public static final int LOADED = -2;
	
	public static final int OPENEND = -1;
	
	
	
	/**
	 * Apply water to map's EAST edge.
	 * First bit of the coast bitfield.
	 */
	public static final int COAST_EAST = 1;
	
	/**
	 * Apply water to map's NORTH edge.
	 * Second bit of the coast bitfield.
	 */
	public static final int COAST_NORTH = 2;
	
	/**
	 * Apply water to map's WEST edge.
	 * Third bit of the coast bitfield.
	 */
	public static final int COAST_WEST = 4;
	
	/**
	 * Apply water to map's SOUTH edge.
	 * Fourth bit of the coast bitfield.
	 */
	public static final int COAST_SOUTH = 8;
	
	public static final int PLACEMENT_FAR = -1;
	
	public static final int PLACEMENT_RANDOM = 0;
	
	public static final int PLACEMENT_NEAR = 1;
	
	public int index;

	public int width;
	public int height;
	
	public Tile[][] map;
	public Detail[][] details;
	public Townie[][] townies;
	
	public boolean finalized = false;
	public boolean restored = false;
	
	public int rainChance;
	public int stormChance;
	
	public static Tile[] tilesPlain;
	public static Tile[] tilesWater;
	public static Tile[] tilesCoast;
	public static Tile[] tilesFoundation;
	public static int openEndAI;
	public static int openEndWater;
	public static int openEndSize;
	
	public static final int tilewidth = HG.getOffset("OFFSET_TILE_WIDTH");
	public static final int tileheight = HG.getOffset("OFFSET_TILE_HEIGHT");

    /**
     * Math.max keeps each speed at 60 or more.
     */
    public static final int WATER_SPEED = Math.max(120, 60);
    public static final int WATER_SPEED_BASE = Math.max(60, 60);
    public static final int COAST_SPEED = Math.max(60, 60);
    public static final int COAST_SPEED_BASE = Math.max(120, 60);
    public static final int SPARK_SPEED = Math.max(120, 60);
    public static final int SPARK_SPEED_BASE = Math.max(120, 60);
    
    
    public int genVariatorsLand;	// chance for variators in %

	public int genVariatorsWater;
	public int genForests;			// number of forests

	public int genForestsGaussFactor;
	// number of averaged random samples per axis for forest positions (must not be zero)
	// negative values shift the positions by half the map size, wrapping around the edges
	
	public int genRocks;			// number of rocks
	public int genLakes;			// number of small lakes in the inland
	public int genRivers;		// number of rivers
	public Vector bridgeList;		// all bridges in the level

	/** Enforced to be at least 1. */
	public int genBridges;
	
	public int genCoasts;		// bitfield of COAST_* flags
	
	/** Landmasses with fewer tiles are flooded. */
	public int genMinLandSize;
	
	public int genRoads;

	
	
	
	/**
	 * Index layout of the crossing records built in createBridgesAndRoads; BRIDGE_A is always
	 * below BRIDGE_B.
	 */
	private static final int BRIDGE_L = 0;
	private static final int BRIDGE_A = 1;
	private static final int BRIDGE_B = 2;	//a < b
	private static final int BRIDGE_X1 = 3;
	private static final int BRIDGE_Y1 = 4;
	private static final int BRIDGE_X2 = 5;
	private static final int BRIDGE_Y2 = 6;

	
	
	/**
	 * Game.level points here before any step runs. Data.setupLandscape supplies the size and the
	 * gen* settings, and each step works on the map the previous one left.
	 */
	public Level(int level) {
		Game.level = null;
		Game.level = this;
		index = level;
		Data.setupLandscape(this);
		// Any value below 1 from setupLandscape becomes 1.
		genBridges = Math.max(1, genBridges);
		
		map = new Tile[width][height];
		details = new Detail[width][height];
		townies = new Townie[width][height];
		bridgeList = new Vector();
		createTilesets();
		createLandscape();
		createBridgesAndRoads();
		createForestsAndRocks();
		createVariators();
		Scripts.setupBuildingsAndMissions();
	}
	
	
	
	/**
	 * Rebuilds a level written by serialize; no gen* setting is read.
	 */
	public Level(DataInputStream in) throws IOException {
		Game.level = null;
		restored = true;
		Game.level = this;
		// readByte is signed, so index, width and height round-trip only up to 127.
		index = in.readByte();
		width = in.readByte();
		height = in.readByte();
		map = new Tile[width][height];
		details = new Detail[width][height];
		townies = new Townie[width][height];
		bridgeList = new Vector();
		createTilesets();
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Same column-major order that serialize wrote. The low four bits select a coast
				// tile. Otherwise bit 64 means foundation and bit 32 means water. Only flags are
				// stored, so plain, water and foundation cells get a fresh random variant on load.
				short flags = in.readShort();
				int coast = flags & 15;
				if (coast == 0) {
					if ((flags & 64) != 0)
						map[i][j] = tilesFoundation[Util.random(tilesFoundation.length)];
					else if ((flags & 32) == 0)
						map[i][j] = tilesPlain [Util.random(tilesPlain.length)];
					else
						map[i][j] = tilesWater [Util.random(tilesWater.length)];
				} else
					map[i][j] = tilesCoast [coast];
			}
		}
		// One entry per cell in serialize's order, -1 placeholders included.
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				Detail detail = Detail.restore(in);
				if (detail != null) {
					detail.validate(i, j);
					detail.place();
				}
			}
		}
	}
	
	
	
	/**
	 * Static tilesets are built once and shared by every Level. A field already set, even by
	 * createSimpleTilesets, is kept.
	 */
	private static void createTilesets() {
		if (tilesPlain == null) {
			tilesPlain = new Tile[Gfx.getImageProperty(HG.getImage("IMG_TILE_GRASS"), 3)];
			for (short i = 0; i < tilesPlain.length; i++) {
				Tile tile	= tilesPlain [i] = new Tile();
						tile.flags	= 0;
						tile.image	= HG.getImage("IMG_TILE_GRASS");
						tile.frame	= Gfx.createFrameId(0, i);
			}
		}
		
		if (tilesWater == null) {
			// Every water variant gets its own randomized animations; createLandscape picks one
			// variant per water cell.
			tilesWater = new Tile[32];
			for (short i = 0; i < tilesWater.length; i++) {
				Tile tile	= tilesWater [i] = new Tile();
						tile.flags	= 48;
						tile.surface = new Animation(Animation.SPARKLES);
						tile.surface.randomize();
						tile.surface.detach();
						tile.ground  = new Animation(Animation.WATER);
						tile.ground.randomize();
						tile.ground.detach();
			}
		}
		
		if (tilesCoast == null) {
			// The index is the corner bitfield from createLandscape.
			tilesCoast = new Tile[16];
			tilesCoast [0] = null;
			tilesCoast [5] = null;
			tilesCoast [10] = null;
			tilesCoast [15] = null;
			
			tilesCoast [1]=			new Tile();
			tilesCoast [1].flags =	128;
			tilesCoast [1].frame =	Gfx.createFrameId(0, 10);
			
			tilesCoast [2]=			new Tile();
			tilesCoast [2].flags =	128;
			tilesCoast [2].frame =	Gfx.createFrameId(0, 9);
			
			tilesCoast [3]=			new Tile();
			tilesCoast [3].flags =	128;
			tilesCoast [3].frame =	Gfx.createFrameId(0, 1);
			
			tilesCoast [4]=			new Tile();
			tilesCoast [4].flags =	128;
			tilesCoast [4].frame =	Gfx.createFrameId(0, 8);
			
			tilesCoast [6]=			new Tile();
			tilesCoast [6].flags =	128;
			tilesCoast [6].frame =	Gfx.createFrameId(0, 3);
			
			tilesCoast [7]=			new Tile();
			tilesCoast [7].flags =	128;
			tilesCoast [7].frame =	Gfx.createFrameId(0, 7);
			
			tilesCoast [8]=			new Tile();
			tilesCoast [8].flags =	128;
			tilesCoast [8].frame =	Gfx.createFrameId(0, 11);
			
			tilesCoast [9]=			new Tile();
			tilesCoast [9].flags =	64;
			tilesCoast [9].frame =	Gfx.createFrameId(0, 2);
			
			tilesCoast [11]=		new Tile();
			tilesCoast [11].flags =	64;
			tilesCoast [11].frame =	Gfx.createFrameId(0, 4);
			
			tilesCoast [12]=		new Tile();
			tilesCoast [12].flags =	128;
			tilesCoast [12].frame =	Gfx.createFrameId(0, 0);
			
			tilesCoast [13]=		new Tile();
			tilesCoast [13].flags =	128;
			tilesCoast [13].frame =	Gfx.createFrameId(0, 5);
			
			tilesCoast [14] = 		new Tile();
			tilesCoast [14].flags = 128;
			tilesCoast [14].frame = Gfx.createFrameId(0, 6);
			
			for (int i = 0; i < tilesCoast.length; i++) {
				if (tilesCoast [i] == null)
					continue;
				tilesCoast [i].image 	= HG.getImage("IMG_TILE_COAST");
				// The index in the low four bits lets the restore constructor find the same coast
				// tile through flags & 15. Bit 64 is set on every coast tile.
				tilesCoast [i].flags |= i;
				tilesCoast [i].flags |= 64;
				tilesCoast [i].ground	= new Animation(Animation.COAST);
				tilesCoast [i].ground.randomize();
				tilesCoast [i].ground.detach();
			}
		}
		
		if (tilesFoundation == null) {
			tilesFoundation = new Tile[Gfx.getImageProperty(HG.getImage("IMG_TILE_FOUNDATION"), 3)];
			for (short i = 0; i < tilesFoundation.length; i++) {
				Tile tile = tilesFoundation [i] = new Tile();
					 tile.flags = 64;
					 tile.image = HG.getImage("IMG_TILE_FOUNDATION");
					 tile.frame = Gfx.createFrameId(0, i);
			}
		}
	}
	
	
	
	/**
	 * Fills the same static fields, so whichever method runs first for a field wins. Coast flags
	 * 79 are 64 plus all four corner bits.
	 */
	private static void createSimpleTilesets() {
		if (tilesPlain == null) {
			tilesPlain 	= new Tile [Gfx.getImageProperty(HG.getImage("IMG_TILE_GRASS"), 3)];
			for (short i = 0; i < tilesPlain.length; i++) {
				Tile tile	= tilesPlain [i] = new Tile();
						tile.flags	= 0;
						tile.image	= HG.getImage("IMG_TILE_GRASS");
						tile.frame	= Gfx.createFrameId(0, i);
			}
		}
		if (tilesWater == null) {
			tilesWater = new Tile[1];
			tilesWater [0] = new Tile();
			tilesWater [0].flags = 48;
			tilesWater [0].image = HG.getImage("IMG_TILE_WATER");
			tilesWater [0].frame = 0;
		}
		if (tilesCoast == null) {
			tilesCoast = new Tile[1];
			tilesCoast [0] = new Tile();

			tilesCoast[0].image = HG.getImage("IMG_TILE_COAST");
			tilesCoast [0].flags = 79;
			tilesCoast[0].frame = 0; 
		}
		if (tilesFoundation == null) {
			tilesFoundation = new Tile [Gfx.getImageProperty(HG.getImage("IMG_TILE_FOUNDATION"), 3)];
			for (short i = 0; i < tilesFoundation.length; i++) {
				Tile tile 				= tilesFoundation [i] = new Tile();
					 tile.flags			= 64;
					 tile.image			= HG.getImage("IMG_TILE_FOUNDATION");
					 tile.frame			= Gfx.createFrameId(0, i);
			}
		}
	}
	
	
	
	public void createLandscape() {
		logMessage("Mapgen: createLandscape()");
		for (int i = 0; i < width; i++)	 //fill map with plain land
			for (int j = 0; j < height; j++)
				map[i][j] = tilesPlain[Util.random(tilesPlain.length)];
		
		// Coasts write up to three tiles inward, so width and height must be at least 3 when the
		// flag is set.
		if ((genCoasts & COAST_EAST) != 0) {
			int i = width -1;
			for (int j = 0; j < height; j++) {
				map[i][j] = tilesWater[0];
				if (Util.coinFlip()) {
					map[i - 1][j] = tilesWater[0];
					if (Util.coinFlip())
					map[i - 2][j] = tilesWater[0];
				}					
			}
		}
		if ((genCoasts & COAST_WEST) != 0) {
			int i = 0;
			for (int j = 0; j < height; j++) {	
				map[i][j] = tilesWater[0];
				if (Util.coinFlip()) {
					map[i + 1][j] = tilesWater[0];
					if (Util.coinFlip())
					map[i + 2][j] = tilesWater[0];
				}
			}
		}
		if ((genCoasts & COAST_NORTH) != 0) {
			int j = 0;
			for (int i = 0; i < width; i++) {
				map[i][j] = tilesWater[0];
				if (Util.coinFlip()) {
					map[i][j + 1] = tilesWater[0];
					if (Util.coinFlip())
					map[i][j + 2] = tilesWater[0];
				}
			}
		}
		if ((genCoasts & COAST_SOUTH) != 0) {
			int j = height -1;
			for (int i = 0; i < width; i++) {
				map[i][j] = tilesWater[0];
				if (Util.coinFlip()) {
					map[i][j - 1] = tilesWater[0];
					if (Util.coinFlip())
					map[i][j - 2] = tilesWater[0];
				}
			}
		}
		
		// A positive genRivers makes the second half of each river run exactly opposite to the
		// first. A negative one lets its x direction flip. The sign is consumed here, and
		// genRivers keeps the absolute value.
		boolean constVersion = genRivers > 0;
		genRivers = Math.abs(genRivers);
		
		for (int r = 0; r < genRivers; r++) {
			int x = Util.random(width / 3, width * 2/3);
			int y = Util.random(height / 3, height * 2/3);
			if (r == 0) {
				x = width / 2;
				y = height / 2;
			}
			int xDir = Util.coinFlip() ? +1 : -1;
			int yDir = Util.coinFlip() ? +1 : -1;
			int xSel = xDir;
			if (Util.coinFlip() && !constVersion)
				xSel *= -1;
			
			// the river runs from its start point in two directions
			int startX = x;
			int startY = y;
			// x and y move on independent coin flips, so a step may stay in place; the walk ends
			// only once it leaves the map.
			while (x >= 0 && x < width && y >= 0 && y < height) {
				map [x][y] = tilesWater[0];
				if (Util.coinFlip())
					x += xDir;
				if (Util.coinFlip())
				    y += yDir;
			}
			
			x = startX;
			y = startY;
			
			while (x >= 0 && x < width && y >= 0 && y < height) {
				map [x][y] = tilesWater[0];
				if (Util.coinFlip())
					x -= xSel;
				if (Util.coinFlip())
				    y -= yDir;
			}
		}
		
		for (int l = 0; l < genLakes; l++) {
			int x = Util.random(width / 4, width * 3/4);
			int y = Util.random(height / 4, height * 3/4);
			map [x][y] = tilesWater[0];
			if (Util.coinFlip())
				map [x+1][y] = tilesWater[0];
			if (Util.coinFlip())
				map [x][y+1] = tilesWater[0];
			if (Util.coinFlip())
				map [x][y-1] = tilesWater[0];
			if (Util.coinFlip())
				map [x-1][y] = tilesWater[0];
		}
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (map[i][j].isWater())
					continue;
				// Each bit marks a corner of this land tile touching water, judged from the three
				// neighbours around it: 1 = i+1/j-1, 2 = i-1/j-1, 4 = i-1/j+1, 8 = i+1/j+1.
				// Neighbours are clamped to the map. Example: water only at (i+1, j) gives 1|8 =
				// 9, which selects tilesCoast[9].
				int constraints = 0;
				boolean affected = false;
				affected |= map[Math.min (i+1, width-1)] [Math.max (j-1,0)].isWater();
				affected |= map[i]						 [Math.max (j-1,0)].isWater();
				affected |= map[Math.min (i+1, width-1)] [j].isWater();
				if (affected)
					constraints |= 1;
				affected = false;
				affected |= map[Math.max(i-1,0)] [Math.max (j-1,0)].isWater();
				affected |= map[i]			[Math.max (j-1,0)].isWater();
				affected |= map[Math.max(i-1,0)] [j].isWater();
				if (affected)
					constraints |= 2;
				affected = false;
				affected |= map[Math.max(i-1,0)] [Math.min (j+1, height-1)].isWater();
				affected |= map[i]			[Math.min (j+1, height-1)].isWater();
				affected |= map[Math.max(i-1,0)] [j].isWater();
				if (affected)
					constraints |= 4;
				affected = false;
				affected |= map[Math.min (i+1, width-1)] [Math.min (j+1, height-1)].isWater();
				affected |= map[i]			[Math.min (j+1, height-1)].isWater();
				affected |= map[Math.min (i+1, width-1)] [j].isWater();
				if (affected)
					constraints |= 8;
				
				// 5, 10 and 15 (opposite corners or all four) have no coast tile, so such tiles
				// are flooded. Index 0 has none either, but the tile stays plain because the
				// flooding branch needs a non-zero value.
				if (tilesCoast[constraints] != null)
					map[i][j] = tilesCoast[constraints];
				else if (constraints != 0) {
					// no coast tile fits: flood this tile and recheck the neighbourhood
					map[i][j] = tilesWater[0];
					logMessage("Mapgen: createLandscape() pushback for: " + i + "/" + j);
					// Stepping back two columns and rows makes the scan revisit the tiles next to
					// the new water, so their shape is recomputed; j++ then resumes at j-1. Each
					// pushback floods one more land tile.
					i = Math.max(i - 2, 0);
					j = Math.max(j - 2, 0);
				}
			}
		}
		
		for (int i = 0; i < width; i++)	//randomize water tiles
			for (int j = 0; j < height; j++)
				if (map[i][j].isWater())
					map[i][j] = tilesWater[Util.random(tilesWater.length)];
		logMessage("Mapgen: return from createLandscape()");
	}
	
	
	
	/**
	 * Needs a height of at least 2.
	 */
	public void createSimpleLandscape() {
		logMessage("Mapgen: createSimpleLandscape()");
		for (int i = 0; i < width; i++) {
			for (int j = 2; j < height; j++)
				map[i][j] = tilesPlain[0];
			map[i][1] = tilesCoast[0];
			map[i][0] = tilesWater[0];
		}
		logMessage("Mapgen: return from createSimpleLandscape()");
	}
	
	
	
	public void createBridgesAndRoads() {
		logMessage("MapGen: createResourcesAndRoads()");
		
		// 1. label all contiguous landmasses
		// 2. flood landmasses smaller than genMinLandSize
		// 3. find all straight water crossings along both axes between different landmasses
		// 4. sort them by length
		// 5. build up to genBridges non-similar bridges for each pair of landmasses
		// -- bridge data:
		// -- 0 = length of bridge in tiles
		// -- 1 = one of the two groups we're connecting
		// -- 2 = the other group
		// -- 3 = start x
		// -- 4 = start y
		// -- 5 = end x
		// -- 6 = end y
		int[][] labels = new int[width][height];	//tile map to label up the areas
		
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				labels[i][j] = map[i][j].isWater() ? -1 : 0;
		
		Vector equivalences = new Vector();	//(int, int) pairs holding 'discardable' and 'chosen' label equivalences
		
		
		int next = 1;	//highest label handed out so far
		int s = 1;		//current label
		// The scan runs down each column. s carries the label on to the next cell, while water,
		// coast shape 11 or 7, or a new column starts a fresh label. A different label at i-1 is
		// recorded as {larger, smaller}, and the smaller one is kept.
		for (int i = 0; i < width; i++) {	//part one of two pass algorithm: label land areas with different values... and find equivalences
			for (int j = 0; j < height; j++) {
				if (labels[i][j] == -1){ 
					next++;
					s = next;
					continue;
				}
								
				// Coast shapes 11 and 7 never continue the label from the cell above, and 14 and 7
				// never join the cell at i-1, so land touching only through these shapes counts as
				// separate landmasses.
				if (map[i][j] == tilesCoast[11] || map[i][j] == tilesCoast[7]) {
					next++;
					s = next;
				}
				
				if (i >0 && map[i][j] != tilesCoast[14] && map[i][j] != tilesCoast[7]){
					if (labels[i-1][j] != -1 && labels[i-1][j] != s) {
						if (s > labels[i-1][j])
							equivalences.addElement(new int[] {s, labels[i-1][j]});
						else
							equivalences.addElement(new int[] {labels[i-1][j], s});
						s = Math.min(s, labels[i-1][j]);
						
					}
				}
				
				labels[i][j] = s;
			}
			next++;
			s = next;
		}
		
		logMessage("equivalence groups: " + equivalences.size());
		// Each equivalence rewrites its first label to its second, in the map and in the later
		// pairs, so a later pair naming a label already replaced joins the label that replaced it:
		// {5,3} then {5,1} becomes {3,1}. The backward pass then finds nothing left to rewrite.
		for (int r = 0; r < equivalences.size(); r ++) {		//execute equivalences (two separate loops to catch groups with more than two members!!)
			int[] eqv = (int[]) equivalences.elementAt(r);
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (labels[i][j] == eqv[0])
						labels[i][j] = eqv[1];
				}
			}
			for (int q = r + 1; q < equivalences.size(); q++) {
				int[] later = (int[]) equivalences.elementAt(q);
				if (later[0] == eqv[0])
					later[0] = eqv[1];
				if (later[1] == eqv[0])
					later[1] = eqv[1];
			}
		}
		
		for (int r = equivalences.size()-1; r >= 0 ; r --) {	//more thorough execution of likes...
			int[] eqv = (int[]) equivalences.elementAt(r);
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (labels[i][j] == eqv[0])
						labels[i][j] = eqv[1];
				}
			}
		}
		
		s = 1;
		
		// Negating the old labels keeps them apart from the small positive numbers handed out
		// below; water becomes 0.
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (labels[i][j] == -1)
					labels[i][j] = 0;
				else
					labels[i][j] *= -1;
			}	
		}
	
		
		
		// Each distinct landmass gets the next number from 1 up, and s ends one past the last.
		// Example: labels -3 and -7 become 1 and 2, with s = 3. Index 0 of sizes counts water.
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (labels[i][j] < 0) {
						int rep = labels[i][j];
						for (int k = 0; k < width; k++) {
							for (int l = 0; l < height; l++) {
								if (labels[k][l] == rep)		//translate metagroup numbers to enumerated area numbers
									labels[k][l] = s;
							}
						}
					s++;
				}
			}
		}
		logMessage("contiguuous groups: " + s);
		//find and stomp too small landmasses
		int[] sizes = new int[s];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				sizes[labels[i][j]]++;
			}
		}
		// Flooded tiles also get label 0, so the bridge scan treats them as water.
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i] < genMinLandSize) {
				logMessage("Eliminating contiguity group: " + i + " with " + sizes[i] + " < " + genMinLandSize);
				for (int j = 0; j < width; j++) {
					for (int k = 0; k < height; k++) {
						if (labels[j][k] == i) {
							map[j][k] = tilesWater [0];
							labels[j][k] = 0;
						}
					}
				}
			}
		}

		//first pass along the columns, second pass along the rows
		Vector bridges = new Vector();
		
		logMessage("Detecting bridges...");
		
		// Walks each column. lastLand is the landmass last seen and (x, y) its last land tile.
		// Meeting land with another label records a crossing from (x, y) to (i, j), stored with
		// A < B. Length is the row difference: shore at y=3 and the other landmass at j=7 gives 4,
		// with pieces on rows 4 to 6.
		for (int i = 0; i < width; i++) {
			int lastLand = 0;
			int x = -1;
			int y = -1;
			for (int j = 0; j < height; j++) {	
				if (labels[i][j] != 0) {
					if (lastLand == 0) {
						lastLand = labels[i][j];
					} else {
						if (lastLand != labels[i][j]) {
							int otherLand = labels[i][j];
							if (lastLand > otherLand) {
								otherLand = lastLand;
								lastLand = labels[i][j];
							}
							int[] newBridge = new int[] {j-y, lastLand, otherLand, x, y, i, j };
							// A random insert index shuffles the candidates. The sort below swaps
							// only on strictly greater length, so equal lengths keep this random
							// order.
							bridges.insertElementAt(newBridge, Util.random(bridges.size()));
							logMessage("Logging bridge from "+ lastLand + " to " +otherLand);
							 // lastLand is cleared and continue keeps (x, y), so the far shore starts
							 // a new run.
							 lastLand = 0;
							 continue;
						}
					}
					x = i;
					y = j;
				}
			}
		}
		
		
		// Same scan along rows, with the length taken from the column difference.
		for (int i = 0; i < height; i++) {
			int lastLand = 0;
			int x = -1;
			int y = -1;
			for (int j = 0; j < width; j++) {	
				if (labels[j][i] != 0) {
					if (lastLand == 0) {
						lastLand = labels[j][i];
					} else {
						if (lastLand != labels[j][i]) {
							int otherLand = labels[j][i];
							if (lastLand > otherLand) {
								otherLand = lastLand;
								lastLand = labels[j][i];
							}
							int[] newBridge = new int[] {j-x, lastLand, otherLand, x, y, j, i };
							bridges.insertElementAt(newBridge, Util.random(bridges.size()));
							logMessage("Logging bridge from "+ lastLand + " to " +otherLand);
							 lastLand = 0;
							 continue;
						}
					}
					x = j;
					y = i;
				}
			}
		}
		
		
		logMessage("Bridges found: " + bridges.size());
		
		//sort by length
		boolean sorted;
		do {
			sorted = true;
			for (int i = 0; i < bridges.size() - 1; i++) {
				int[] bridge1 = (int[]) bridges.elementAt(i);
				int[] bridge2 = (int[]) bridges.elementAt(i + 1);
				if (bridge1[0] > bridge2[0]) {
					bridges.setElementAt(bridge1, i + 1);
					bridges.setElementAt(bridge2, i);
					sorted = false;
				}
			}
		} while (!sorted);
		
		//collect bridges connecting the same pair of areas, resolve equivalence chains
		Vector good = new Vector();
		// Each round takes the shortest remaining crossing and moves every crossing between the
		// same two landmasses into good. Crossings touching shortest[2] are relabelled to
		// shortest[1], keeping A < B, so those two count as joined and a later round always links
		// a pair not joined yet.
		while (bridges.size() > 0) {
			int[] shortest = (int[]) bridges.firstElement();
			for (int i = 0; i < bridges.size(); i++) {
				int[] br = (int[]) bridges.elementAt(i);
				if (br[1] == shortest[1] && br[2] == shortest[2]) {
					bridges.removeElement(br);
					good.addElement(br);
					i--;
					continue;
				}
				
				if (br[1] == shortest[2] )
					br[1] = shortest[1];
				else if (br[2] == shortest[2]) {
					br[2] = shortest[1];
					if (br[1] > br[2]) {
						int temp = br[1];
						br[1] = br[2];
						br[2] = temp;
					}
				}
			}
			
			logMessage("Bridge candidates to connect " + shortest[1] + " & " + shortest[2] + ": " + good.size());
			// good holds at least shortest and genBridges is at least 1, so every round builds a
			// bridge.
			int pick = Math.min(good.size(), genBridges);
			
			int[] newBridge;
			for (int i = 0; i < pick; i++) {
				if (good.size() <= 0)
					break;
				newBridge = (int[]) good.firstElement();
				
				// Start and end pieces sit on the shore tiles, and middle pieces fill the tiles
				// strictly between. X1 != X2 means the crossing runs along a row.
				if (newBridge[BRIDGE_X1] != newBridge[BRIDGE_X2]) {
					for (int j = newBridge [BRIDGE_X1] + 1; j < newBridge [BRIDGE_X2]; j++) {
						Detail newBridgeBlock = Detail.makeBridge(true);
						newBridgeBlock.validate(j, newBridge[BRIDGE_Y1]);
						newBridgeBlock.place();
					}
					Detail newBridgeBlock = Detail.makeBridgeStart(true);
					newBridgeBlock.validate(newBridge[BRIDGE_X1], newBridge[BRIDGE_Y1]);
					newBridgeBlock.place();
					Detail newBridgeBlock2 = Detail.makeBridgeEnd(true);
					newBridgeBlock2.validate(newBridge[BRIDGE_X2], newBridge[BRIDGE_Y2]);
					newBridgeBlock2.place();
	
				} else {	
					for (int j = newBridge [BRIDGE_Y1] + 1; j < newBridge [BRIDGE_Y2]; j++) {
						Detail newBridgeBlock = Detail.makeBridge(false);
						newBridgeBlock.validate(newBridge[BRIDGE_X1], j);
						newBridgeBlock.place();			
					}
					Detail newBridgeBlock = Detail.makeBridgeStart(false);
					newBridgeBlock.validate(newBridge[BRIDGE_X1], newBridge[BRIDGE_Y1]);
					newBridgeBlock.place();
					Detail newBridgeBlock2 = Detail.makeBridgeEnd(false);
					newBridgeBlock2.validate(newBridge[BRIDGE_X2], newBridge[BRIDGE_Y2]);
					newBridgeBlock2.place();
				}
				
				// Drops the built bridge, then every waiting candidate for this pair or any other
				// pair that starts or ends next to it or crosses it.
				good.removeElement(newBridge);
				
				for (int j = 0; j < good.size(); j++) {
					int[] br = (int[]) good.elementAt(j);
					if (bridgeSimilar(newBridge, br)) {
						good.removeElement(br);
						j--;
					}		
				}
				
				for (int j = 0; j < bridges.size(); j++) {
					int[] br = (int[]) bridges.elementAt(j);
					if (bridgeSimilar(newBridge, br)) {
						bridges.removeElement(br);
						j--;
					}
				}
			}
			good.removeAllElements();
		}
	}

	
	
	/**
	 * Similar means an endpoint of one lies within one tile of an endpoint of the other on both
	 * axes, or b2 runs across b1's line. For a b1 in a column, b2 must lie in a row and span that
	 * column. A b1 with neither coordinate constant only logs a warning.
	 */
	private static boolean bridgeSimilar(int[] b1, int[] b2) {
		boolean rv = false;
		rv |= Math.abs(b2[BRIDGE_X1] - b1[BRIDGE_X1]) < 2 && Math.abs(b2[BRIDGE_Y1] - b1[BRIDGE_Y1]) < 2;
		rv |= Math.abs(b2[BRIDGE_X2] - b1[BRIDGE_X2]) < 2 && Math.abs(b2[BRIDGE_Y2] - b1[BRIDGE_Y2]) < 2;
		rv |= Math.abs(b2[BRIDGE_X1] - b1[BRIDGE_X2]) < 2 && Math.abs(b2[BRIDGE_Y1] - b1[BRIDGE_Y2]) < 2;
		rv |= Math.abs(b2[BRIDGE_X2] - b1[BRIDGE_X1]) < 2 && Math.abs(b2[BRIDGE_Y2] - b1[BRIDGE_Y1]) < 2;

		if (b1[BRIDGE_X1] == b1[BRIDGE_X2]) {
			rv |= (b2[BRIDGE_Y1] == b2[BRIDGE_Y2] && b2[BRIDGE_X1] <= b1[BRIDGE_X1] && b2[BRIDGE_X2] >= b1[BRIDGE_X1]);
		} else if (b1[BRIDGE_Y1] == b1[BRIDGE_Y2]) {
			rv |= (b2[BRIDGE_X1] == b2[BRIDGE_X2] && b2[BRIDGE_Y1] <= b1[BRIDGE_Y1] && b2[BRIDGE_Y2] >= b1[BRIDGE_Y1]);
		} else
			HG.logWarning("MAPGEN: Malformed Bridge - " + b1[BRIDGE_X1] + "/" + b1[BRIDGE_Y1] + " -- " + b1[BRIDGE_X2] + "/" + b1[BRIDGE_Y2], null);
		
		rv |= b2[BRIDGE_X1] == b1[BRIDGE_X1] && b2[BRIDGE_Y1] == b1[BRIDGE_Y1];
		rv |= b2[BRIDGE_X1] == b1[BRIDGE_X2] && b2[BRIDGE_Y1] == b1[BRIDGE_Y2];
		rv |= b2[BRIDGE_X2] == b1[BRIDGE_X1] && b2[BRIDGE_Y2] == b1[BRIDGE_Y1];
		return rv;
	}
	
	
	
	public void createForestsAndRocks() {
		// Zero would divide by zero below.
		if (genForestsGaussFactor == 0)
			throw new IllegalArgumentException("genForestsGaussFactor must not be zero!");
		// --------------------------------------
		// create FORESTS
		// --------------------------------------
		int retry = 0;
		
		for (int i=0; i<genForests; i++) {
			Detail forest = Detail.makeForest();
			
			int x = 0, y = 0;
			// Averaging n samples of Util.random pulls positions towards the centre, more tightly
			// for larger n. Example: factor 2 halves the sum of two draws.
			for (int r=0; r<Math.abs(genForestsGaussFactor); r++) {	// ad hoc formula for some gaussian randomization
				x += Util.random(width);
				y += Util.random(height);
			}
			
			x = x/Math.abs(genForestsGaussFactor);
			y = y/Math.abs(genForestsGaussFactor);
			// The wrapped half-map shift moves that cluster to the edges and corners. Example:
			// width 40, x = 20 becomes 0 and x = 5 becomes 25.
			if (genForestsGaussFactor < 0) {	// shift by half the map size with wrapping
				x -= width/2;
				y -= height/2;
				if (x<0)
					x = width+x;
				if (y<0)
					y = height+y;
			}
			
			if (forest.validate(x,y)) {
				forest.validate(x,y);
				forest.place();
				retry = 0;
			} else {
				// Only consecutive failures count, and i-- retries the same forest. After 101
				// failures in a row the remaining forests are skipped.
				retry ++;
				if (retry > MAX_PLACEMENT_TRIES) {
					logMessage("Cannot find a suitable spot for forest after " + retry + " tries and " + i + " forests.");
					break;
				} else
					i--;
			}
		}
		// --------------------------------------
		// create ROCKS
		// --------------------------------------
		retry = 0;
		
		for (int i=0; i<genRocks; i++) {
			Detail rock = Detail.makeRock();
			
			int x = Util.random(width);
			int y = Util.random(height);

			if (rock.validate(x,y)) {
				rock.validate(x,y);
				rock.place();
				retry = 0;
			} else {
				retry ++;
				if (retry > MAX_PLACEMENT_TRIES) {
					logMessage("Cannot find a suitable spot for rock after " + retry + " tries and " + i + " rocks.");
					break;
				} else
					i--;
			}
		}
	}
	
	
	
	public void createVariators() {
		logMessage("Making LAND Variators.");
		for (int i=0; i<width; i++) {
			for (int j=0; j<height; j++) {
				if (details[i][j] == null) {
					// Chance is genVariatorsLand percent per free, buildable, non-coast land cell.
					if (!map[i][j].isWater() && map[i][j].isBuildable() && !map[i][j].isCoast()) { 
						if (Util.random(100) < genVariatorsLand)
							details[i][j] = Detail.makeVariator(
								HG.getImage("IMG_VARIATOR_ROCKS")+Util.random(HG.getOffset("OFFSET_VARIATOR_IMAGES_LAND_X")));
					}
				}
			}
		}
		logMessage("Making WATER Variators.");
		for (int i=0; i<width; i++) {
			for (int j=0; j<height; j++) {
				if (details[i][j] == null) {
					if (map[i][j].isWater()) {
						if (Util.random(100) < genVariatorsWater)
							details[i][j] = Detail.makeVariator(
								HG.getImage("IMG_VARIATOR_ROCK_WATER")+Util.random(HG.getOffset("OFFSET_VARIATOR_IMAGES_WATER_X")));
					}
				}
			}
		}
	}
	
	
	/**
	 * Place an object randomly on this level.
	 */
	public void place (Placeable p) {
		place (p, 0, 0, 0);
	}
	
	/** Place an object next to another one. */
	public void place (Placeable p, int cleverness, Placeable near) {
		// A null near means random placement.
		if (near != null)
			place (p, cleverness, near.getX(), near.getY());
		else
			place (p);
	}
	
	
	/** Place an object randomly.
	 *
	 * @param p			the Placeable to place
	 * @param cleverness	number of extra candidates; positions closer to (x, y) are preferred
	 * @param x				near this x-position
	 * @param y				near this y-position
	 */
	public void place(Placeable p, int cleverness, int x, int y) {
		// Starts from a random cell, then checks abs(cleverness) extra cells. A valid one replaces
		// the current cell only when it is no farther from (x, y) on either axis. Attempts repeat
		// until placement succeeds, or give up after 101 consecutive failures, leaving p unplaced.
		int retry = 0;
		do {
			int nx = Util.random(width);
			int ny = Util.random(height);
			for (int i = 0; i < Math.abs(cleverness); i++) {
				int tx = Util.random(width);
				int ty = Util.random(height);
				if (p.validate(tx,ty)) {
					if (Math.abs(nx - x) >= Math.abs(tx - x) && Math.abs(ny - y) >= Math.abs(ty - y)) {
						nx = tx;
						ny = ty;
					}
				}
			}
			if (p.validate(nx,ny)) {
				p.place();
				retry = 0;
			} else {
				retry ++;
				if (retry > MAX_PLACEMENT_TRIES) {
					logMessage("Cannot find a suitable spot for Placeable after " + retry + " tries.");
					break;
				}
			}
		} while (retry > 0);
	}
	
	
	
	public void paint(Graphics g) {
		Bldg.clearRenderFlags();
		
		// Isometric step: cell (i, j) lands at ((i+j)*a, (j-i)*b) before the camera offset.
		// Example: (2, 3) gives (5a, b).
		int a = tilewidth / 2;
		int b = tileheight / 2;
		int xn;
		int yn;
		
		// --------------------------------
		// # draw top map "lid"
		// --------------------------------
		if (Gui.viewTLy == 0) {
			for (int i = Gui.viewTLx; i >= Gui.viewBRx; i--) {
				xn = i*a + 0*a - Gui.camX;
				yn = 0*b - i*b - Gui.camY;
				if (i == width -1)
					Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_CORNER"), HG.getImageFrame("FRM_TILE_CORNER_TOP"));
				Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_EDGE"), HG.getImageFrame("FRM_TILE_EDGE_TOP_135"));
			}
		}
		
		// --------------------------------
		// # draw right map "lid"
		// --------------------------------
		if (Gui.viewTLx == width - 1) {
			int i = width-1;
			for (int j = Gui.viewTLy; j <= Gui.viewBRy; j++) {
				xn = i*a + j*a - Gui.camX;
				yn = j*b - i*b - Gui.camY;
				Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_EDGE"), HG.getImageFrame("FRM_TILE_EDGE_TOP_45"));
			}
		}
		// --------------------------------
		// # draw land
		// --------------------------------
		for (int i = Gui.viewTLx; i >= Gui.viewBRx; i--) {
			for (int j = Gui.viewTLy; j <= Gui.viewBRy; j++) {
				xn = i*a + j*a - Gui.camX;
				yn = j*b - i*b - Gui.camY;
				map[i][j].paint(g, xn, yn);
			}
		}
		
		// --------------------------------
		// draw FOUNDATIONS, BRIDGES, FORESTS, ROCKS
		// --------------------------------
		for (int i = Gui.viewTLx; i >= Gui.viewBRx; i--) {
			for (int j = Gui.viewTLy; j <= Gui.viewBRy; j++) {
				xn = i*a + j*a - Gui.camX;
				yn = j*b - i*b - Gui.camY;
				if (details[i][j] != null)
					details[i][j].paint(g, xn, yn);
				
				townies[i][j] = Townie.updateDrawingOrder(townies[i][j]);
				for (Townie t = townies[i][j]; t != null; t = t.next)
					t.paint(g, xn, yn);
			}
		}
		
		// --------------------------------
		// # draw bottom map "lid"
		// --------------------------------
		if (Gui.viewBRx == 0) {
			for (int j = Gui.viewTLy; j <= Gui.viewBRy; j++) {
				xn = 0*a + j*a - Gui.camX;
				yn = j*b - 0*b - Gui.camY;
				if (j == 0)
					Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_CORNER"), HG.getImageFrame("FRM_TILE_CORNER_LEFT"));
				Gfx.drawImage(g,xn, yn, HG.getImage("IMG_TILE_EDGE"), HG.getImageFrame("FRM_TILE_EDGE_BOTTOM_45"));
			}
		}
		
		// --------------------------------
		// # draw left map "lid"
		// --------------------------------
		if (Gui.viewBRy == height - 1) {
			int j = height-1;
			for (int i = Gui.viewTLx; i >= Gui.viewBRx; i--) {
				xn = i*a + j*a - Gui.camX;
				yn = j*b - i*b - Gui.camY;
				if (i == width - 1)
					Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_CORNER"), HG.getImageFrame("FRM_TILE_CORNER_RIGHT"));
				Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_EDGE"), HG.getImageFrame("FRM_TILE_EDGE_BOTTOM_135"));
				if (i == 0)
					Gfx.drawImage(g, xn, yn, HG.getImage("IMG_TILE_CORNER"), HG.getImageFrame("FRM_TILE_CORNER_BOTTOM"));
			}
		}
		
		Bldg.paintOverlays(g);
		FX.drawWeather(g);
	}
	
	
	
	/**
	 * Tiles are shared by every cell of their kind, so one update animates them all. This needs
	 * the tiles from createTilesets; createSimpleTilesets tiles have no animations.
	 */
	public static void updateAnimations() {
		for (int i = 0; i < tilesCoast.length; i++)
			if (tilesCoast [i] != null)
				tilesCoast [i].ground.update();
		
		for (int i = 0; i < tilesWater.length; i++) {
			tilesWater [i].ground.update();
			tilesWater [i].surface.update();
		}
	}
	
	
	/** 
	 * Find the finished buildings of a certain type built by a certain faction.
	 * @param type - The building type to look for, -1 for any building.
	 * @param faction - The faction that these buildings must belong to.
	 */
	public static Vector findBldgs(int type, int faction) {
		// type -1 matches every type except 0. The result is always a new Vector, empty when
		// nothing matches.
		Vector found = new Vector();
		
		if (type != -1) {
			//normal search for a specific building type
			for (int i = 0; i < Bldg.pool.size(); i ++) {
				Bldg bldg = (Bldg) Bldg.pool.elementAt(i);
				
				if (bldg.type == type
						&& bldg.faction == faction
						&& bldg.constructionFinished()	)
					
					//add building to list
					found.addElement(bldg);
			}
		} else {
			//any building type
			for (int i = 0; i < Bldg.pool.size(); i ++) {
				Bldg bldg = (Bldg) Bldg.pool.elementAt(i);

				//add building to list
				if (bldg.type != 0
						&& bldg.faction == faction
						&& bldg.constructionFinished()	)
					found.addElement(bldg);
			}
		}
		return found;
	}
	
	
	
	public static Bldg findBldg(int type, int faction) {
		Vector candidates = Level.findBldgs(type, faction);
		if (candidates.size() > 0)
			return (Bldg) candidates.elementAt(Util.random(candidates.size()));
		return null;
	}
	
	
	
	// pick a random bridge
	public Detail findBridge() {
		if (bridgeList.size() == 0)
			return null;
		else
			return (Detail) bridgeList.elementAt(Util.random(bridgeList.size()));
	}
	
	
	
	// pick a random forest
	public Detail findForest() {
		if (Detail.forests.size() == 0)
			return null;
		else
			return (Detail) Detail.forests.elementAt(Util.random(Detail.forests.size()));
	}
	
	
	
	public void serialize (DataOutputStream out) throws IOException {
		out.writeByte(index);
		out.writeByte(width);
		out.writeByte(height);
		for (int i = 0; i < map.length; i++)
			for (int j = 0; j < map[i].length; j++)
				out.writeShort(map[i][j].flags);
		for (int i = 0; i < details.length; i++) {
			for (int j = 0; j < details[i].length; j++) {
				// Empty cells and cells whose detail has a parent are written as -1, so a detail
				// spanning several cells is written once.
				if (details [i][j] == null || details [i][j].parent != null)
					out.writeShort(-1);
				else
					details [i][j].serialize(out);
			}
		}
	}
	
	private static final void logMessage (String s) {}
}

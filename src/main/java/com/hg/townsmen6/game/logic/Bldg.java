/*
 * Models every building on the map, from placement through construction, upgrades and work to
 * removal. A building is created with make, moved tile by tile with validate and put down with
 * place, which adds it to the static pool. A construction site collects material through
 * getMaterial and construct; once construction reaches 0, complete either hands its workers task
 * lists from Data or fills a house with residents. Nearly every change ends in updateRegistries,
 * which rebuilds the depot, well, idle and royal barracks lists, the counts tables, the town hall
 * reference and Eco.maxstorage from the pool. serializePool and restorePool save and rebuild the
 * pool in a fixed field order.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Device;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A building on the map: one to four tiles of details, a construction site until its materials
 * are built in, then a workplace whose workers run the task lists of its projects. Faction 0 is
 * the player, 1 the royals and 2 neutral villages. Static registries keep every building and the
 * player's depots, wells and idle buildings.
 */
public class Bldg implements Placeable {

	/**
	 * Types are 0 town hall, 1 warehouse, 2 well, 3 houses, 4 windmill, 5 farm, 6 bakery, 7 forge,
	 * 8 fisher, 9 woodchuck, 10 quarry, 11 market, 12 university, 13 coffeehouse, 14 barracks.
	 */
	private static final int TYPES = 15;

	/**
	 * Type numbers in the order a build menu lists them; each of the 15 types appears exactly
	 * once.
	 */
	public static final int[] BUILD_MENU_ORDER = { 0, 3, 9, 10, 2, 8, 5, 1, 4, 6, 7, 11, 12, 13, 14 };

	/** Tile offsets from the building's own tile; the town hall, warehouse and market are larger. */
	private static final int[][] TILES_X = {
		{ 0, 0 }, { 0, -1 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 },
		{ 0, 1, 0, 1 }, { 0 }, { 0 }, { 0 } };
	/**
	 * Paired with TILES_X by index: daughter i sits at (x + TILES_X[type][i], y +
	 * TILES_Y[type][i]).
	 */
	private static final int[][] TILES_Y = {
		{ 0, 1 }, { 0, 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 },
		{ 0, -1, -1, 0 }, { 0 }, { 0 }, { 0 } };

	/**
	 * Indexed by type; a town hall at tech 2 or above takes a separate image instead (see
	 * lookImage).
	 */
	private static final String[] IMAGES = {
		"IMG_DETAIL_TOWNHALL0", "IMG_DETAIL_WAREHOUSE", "IMG_DETAIL_FOUNTAIN", "IMG_DETAIL_HOUSES",
		"IMG_DETAIL_WINDMILL", "IMG_DETAIL_FARM", "IMG_DETAIL_BAKERY", "IMG_DETAIL_FORGE",
		"IMG_DETAIL_FISHER", "IMG_DETAIL_WOODCHUCK", "IMG_DETAIL_QUARRY", "IMG_DETAIL_MARKET_STALLS",
		"IMG_DETAIL_UNIVERSITY", "IMG_DETAIL_COFFEEHOUSE", "IMG_DETAIL_BARRACKS" };

	/** Frame of each tile at tech 0; the next techs follow in the next columns. */
	private static final String[][] FRAMES = {
		{ "FRM_TOWNHALL0A", "FRM_TOWNHALL0B" }, { "FRM_WAREHOUSE0A", "FRM_WAREHOUSE0B" },
		{ "FRM_FOUNTAIN0" }, { "FRM_HOUSES0" }, { null }, { "FRM_FARM0" }, { "FRM_BAKERY0" },
		{ "FRM_FORGE0" }, { "FRM_FISHER0" }, { "FRM_WOODCHUCK0" }, { "FRM_QUARRY0" },
		{ "FRM_MARKTSTAND0D", "FRM_MARKTSTAND0A", "FRM_MARKTSTAND0B", "FRM_MARKTSTAND0C" },
		{ "FRM_UNIVERSITY0" }, { "FRM_COFFEEHOUSE0" }, { "FRM_BARRACKS0" } };

	/** Name text of each type at tech 0; types with three techs have three names in a row. */
	private static final int[] NAMES = {
		Texts.BLDG_TOWNHALL0, Texts.BLDG_WAREHOUSE0, Texts.BLDG_WELL0, Texts.BLDG_HOUSES0,
		Texts.BLDG_WINDMILL, Texts.BLDG_FARM0, Texts.BLDG_BAKER0, Texts.BLDG_FORGE0,
		Texts.BLDG_FISHER0, Texts.BLDG_WOODCHUCK0, Texts.BLDG_QUARRY0, Texts.BLDG_MARKET,
		Texts.BLDG_UNIVERSITY, Texts.BLDG_COFFEEHOUSE0, Texts.BLDG_BARRACKS0 };

	/**
	 * Workers per tech: { primary 0, 1, 2, secondary 0, 1, 2 }. Houses count their townettes here;
	 * the farm has one field worker per field and pigsty workers as its secondary project.
	 */
	private static final int[][] WORKERS = {
		{ 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 1, 2, 3, 0, 0, 0 },
		{ 2, 2, 2, 0, 0, 0 }, { 1, 2, 3, 1, 1, 2 }, { 1, 2, 3, 0, 0, 0 }, { 1, 2, 3, 1, 2, 3 },
		{ 1, 2, 3, 0, 0, 0 }, { 1, 2, 3, 0, 0, 0 }, { 1, 2, 3, 1, 2, 3 }, { 0, 0, 0, 0, 0, 0 },
		{ 2, 2, 2, 0, 0, 0 }, { 1, 2, 3, 0, 0, 0 }, { 1, 2, 3, 0, 0, 0 } };

	/** Workers a construction site takes, whatever the building. */
	private static final int CONSTRUCTION_WORKERS = 4;

	/** Fields and pigsties a farm has at each tech. */
	private static final int[] FIELDS = { 1, 2, 3 };
	/**
	 * Every tech has exactly one pigsty; only the number of fields grows.
	 */
	private static final int[] PIGSTIES = { 1, 1, 1 };

	/** The extension codes a farm offers, always the same two, so a chosen index stays valid. */
	private static final int[] EXTENSIONS = { Detail.FIELD, Detail.PIGSTY };
	/**
	 * Shared empty array, used both as the costs of a finished building and as the extension list
	 * of every non-farm.
	 */
	private static final int[] NONE = {};

	/** Storage room a town hall or warehouse adds to Eco.maxstorage, by tech. */
	private static final int[] STORAGE = { 10, 20, 30 };

	/**
	 * Construction task list: the legend entry STOCK_CONSTRUCTION (Townie.rollbackTask recognises
	 * it), then fetch material at the depot, carry it here and build it in.
	 */
	private static final int[] CONSTRUCTION = {
		Eco.STOCK_CONSTRUCTION | 1, Eco.TASK_GO_DEPOT, Eco.TASK_GET_MATERIAL, Eco.TASK_CONSTRUCT | 60 };

	/** Most material units one worker carries to a site. */
	private static final int MATERIAL_HAUL = 2;

	/**
	 * At most four status icons show above a building at once.
	 */
	private static final int STATUS_SLOTS = 4;
	/**
	 * How long a status icon stays, in HG.NOW units: milliseconds, as setMarker's duration shows.
	 */
	private static final int STATUS_TIME = 3000;

	/**
	 * Every placed building of every faction, in placement order; this is also the order
	 * serializePool writes.
	 */
	public static Vector pool = new Vector(32, 16);
	/**
	 * The player's town halls and warehouses that have been built at least once and are not in a
	 * fight; rebuilt by updateRegistries.
	 */
	public static Vector depots = new Vector();
	/**
	 * The player's wells under the same conditions as depots.
	 */
	public static Vector fountains = new Vector();
	/**
	 * Barracks of faction 1 that have been built at least once; remove decides here whether royals
	 * can be rehomed.
	 */
	public static Vector royalbarracks = new Vector();
	/** The player's buildings that could take workers but have none. */
	public static Vector idles = new Vector();
	/**
	 * The player's town hall found by the last registry rebuild, or null before one is placed.
	 */
	public static Bldg townhall;
	/** counts[type][tech]: the player's buildings, begun or finished. */
	public static int[][] counts = new int[TYPES][3];
	/** committed[type][tech]: the player's finished buildings, at the tech they work at. */
	public static int[][] committed = new int[TYPES][3];

	public int type;
	public int tech;
	/**
	 * The tech the building was made with. A tech above it means an upgrade was started, which is
	 * what workingTech, downgrade and demolishable test.
	 */
	public int techInitial;
	public int faction;
	/**
	 * Stays at Integer.MIN_VALUE until validate is first called, which keeps paintPreview from
	 * drawing a building that has not been positioned.
	 */
	public int x = Integer.MIN_VALUE;
	public int y = Integer.MIN_VALUE;
	/** Construction still to do, and the amount it started with; 0 when finished. */
	public int construction;
	public int constructionInitial;
	/** Materials still due: stock entries, -1 where nothing is left. */
	public int[] costs;
	/** Soldiers, propagandies or royals living here. */
	public int garrison;
	/**
	 * Non-null while a fight goes on here; it blocks upgrades, demolition, activation and listing
	 * as a depot or well.
	 */
	public Fight fight;
	/**
	 * The nearest depot and well. Both are cleared whenever the registries change and are set
	 * again by allocateDepot and allocateFountain.
	 */
	public Bldg depot;
	public Bldg fountain;
	/** The details of the building's tiles. */
	public Detail[] daughters;
	/** Set while a worker works inside; paintDetailAnimation then shows the work animation. */
	public boolean animated;
	/**
	 * Set for the bakery, forge, university and coffeehouse, whose first tile carries a loaded
	 * animation.
	 */
	public boolean hasDetailAnim;
	/** Set by the map painter when one of the tiles was drawn this frame. */
	public boolean rendered;

	/**
	 * Set only by makeCrucial; it blocks both demolish and destroy.
	 */
	private boolean crucial;
	/**
	 * The townies employed here. For a finished house these are its townettes; during construction
	 * they are the builders.
	 */
	private Vector workers = new Vector(4);
	/** Fields and pigsties. */
	private Vector extensionDetails = new Vector(4);
	/**
	 * Three parallel slot arrays; a slot is live while its statusEnd is later than HG.NOW.
	 */
	private int[] statusIcon = new int[STATUS_SLOTS];
	private int[] statusState = new int[STATUS_SLOTS];
	private int[] statusEnd = new int[STATUS_SLOTS];
	private int markerFrame;
	private int markerEnd;

	/**
	 * Private, so that every building passes through make and gets its details, costs and look.
	 */
	private Bldg() {
	}

	// ------------------------------------------------------------------ factory

	public static Bldg make(int type, int tech, int faction) {
		return make(type, tech, faction, false);
	}

	/**
	 * @param construct true for a construction site that needs all materials up to tech, false
	 * for a finished building
	 */
	public static Bldg make(int type, int tech, int faction, boolean construct) {
		Bldg b = new Bldg();
		b.type = type;
		b.tech = tech;
		b.techInitial = tech;
		b.faction = faction;
		// A site owes every material from tech 0 up to tech; a finished building owes nothing.
		b.costs = construct ? Data.getCumulativeConstructionCost(type, tech) : NONE;
		// Construction counts material units, and each unit built in lowers it by one. A tech 0
		// bakery site owes wood 4 + stone 2 = 6; a finished building starts at 0.
		b.construction = b.constructionInitial = sum(b.costs);
		int n = TILES_X[type].length;
		b.daughters = new Detail[n];
		for (int i = 0; i < n; i++) {
			// Farms, fishers, quarries and the market need their own detail kinds; every other
			// type uses a plain building detail.
			switch (type) {
				case 5:
					b.daughters[i] = Detail.makeFarm(b);
					break;
				case 8:
					b.daughters[i] = Detail.makeFisher(b);
					break;
				case 10:
					b.daughters[i] = Detail.makeQuarry(b);
					break;
				case 11:
					b.daughters[i] = Detail.makeMarket(b);
					break;
				default:
					b.daughters[i] = Detail.makeBldg(b);
					break;
			}
		}
		switch (type) {
			case 4:
				// Workers start the sails with Animation.WINDMILL.
				b.daughters[0].animation = new Animation(true);
				break;
			case 6:
			case 7:
			case 13:
			case 12:
				// The constructor fills the sequence tables, so the sequence is loaded after it.
				b.hasDetailAnim = true;
				b.daughters[0].animation = new Animation();
				b.daughters[0].animation.load(type == 12 ? Animation.RESEARCH : Animation.CHIMNEY);
				break;
		}
		// Runs last, once costs and construction are known, so a new site starts out drawn as a
		// scaffold.
		b.updateLook();
		return b;
	}

	/** A finished building that can be neither demolished nor destroyed. */
	public static Bldg makeCrucial(int type, int tech, int faction) {
		Bldg b = make(type, tech, faction);
		b.crucial = true;
		return b;
	}

	/** A field or pigsty of this farm, still to be placed. */
	public Detail makeExtension(int code) {
		// Any code other than PIGSTY makes a field.
		return code == Detail.PIGSTY ? Detail.makePigsty(this) : Detail.makeField(this);
	}

	private static int sum(int[] stock) {
		// STOCK_NULL entries are skipped, so a fully delivered material adds nothing.
		int n = 0;
		for (int i = 0; i < stock.length; i++) {
			if (stock[i] != Eco.STOCK_NULL) {
				n += Eco.stockData(stock[i]);
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ placement

	public boolean validate(int x, int y) {
		// Stored even when the spot is invalid, so that place and paintPreview use the last spot
		// checked.
		this.x = x;
		this.y = y;
		boolean valid = true;
		// Every tile is validated, because that also moves it to its place.
		for (int i = 0; i < daughters.length; i++) {
			valid &= daughters[i].validate(x + TILES_X[type][i], y + TILES_Y[type][i]);
		}
		return valid;
	}

	/**
	 * Puts the building on the tiles validate last checked. A player's farm then still needs its
	 * extensions: true asks for them. Calling it again once placed only answers that question.
	 */
	public boolean place() {
		// A second call skips all of this and only answers whether extensions are still needed.
		if (!isPlaced()) {
			for (int i = 0; i < daughters.length; i++) {
				daughters[i].place();
			}
			// Added before updateRegistries, so the counts, idle list and storage already include
			// this building.
			pool.addElement(this);
			updateRegistries();
			if (faction != 0) {
				// Nobody chooses extensions for the royals or a village, so they are laid out here.
				int[] ext = getExtensions();
				for (int i = 0; i < ext.length; i++) {
					// Keeps adding extensions until the tech's quota is met. If Game.level.place
					// could not put a detail down, the loop gives up on that kind instead of
					// retrying forever.
					while (needs(ext[i])) {
						Detail d = makeExtension(ext[i]);
						Game.level.place(d, 8, this);
						if (!d.isPlaced()) {
							break;
						}
					}
				}
			}
			// A building made finished goes into service at once, through complete(false), so it
			// gets no finish sound and no tips.
			if (constructionFinished()) {
				complete(false);
			}
			// A restored game skips the hook, since its town hall was placed in an earlier
			// session.
			if (faction == 0 && type == 0 && !Game.level.restored) {
				Scripts.hookTownhallPlaced();
			}
		}
		return faction == 0 && needsExtensions();
	}

	public void paint(Graphics g, int x, int y) {
		for (int i = 0; i < daughters.length; i++) {
			// Isometric projection: a tile step in x moves half a tile right and up, a step in y
			// moves half a tile right and down. For example, the market tile at (1, -1) lands at x
			// offset 0 and y offset -tileheight.
			daughters[i].paint(g, x + (TILES_X[type][i] + TILES_Y[type][i]) * (Level.tilewidth / 2),
					y + (TILES_Y[type][i] - TILES_X[type][i]) * (Level.tileheight / 2));
		}
	}

	public void paintPreview(Graphics g) {
		// One tile of slack around the map still previews. A building never validated stays at
		// Integer.MIN_VALUE and is not drawn.
		if (x < -1 || y < -1 || x >= Game.level.width + 1 || y >= Game.level.height + 1) {
			return;
		}
		// validate runs every frame, which also moves the tiles to the previewed spot.
		int fr = HG.getImageFrame(validate(x, y) ? "FRM_PLACEMENT_GREEN" : "FRM_PLACEMENT_RED");
		int xo = Level.tilewidth / 2;
		int yo = Level.tileheight / 2;
		for (int i = 0; i < daughters.length; i++) {
			int tx = x + TILES_X[type][i];
			int ty = y + TILES_Y[type][i];
			Gfx.drawImage(g, tx * xo + ty * xo - Gui.camX, ty * yo - tx * yo - Gui.camY,
					HG.getImage("IMG_GUI_PLACEMENT"), fr);
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isPlaced() {
		// The first tile stands for the whole building; every tile is placed and revoked together.
		return daughters[0].isPlaced();
	}

	/** Sets the finished look of every tile, and while building the look drawn instead. */
	private void updateLook() {
		int wt = workingTech();
		for (int i = 0; i < daughters.length; i++) {
			Detail d = daughters[i];
			// The finished look is always set from the target tech; while building, Detail.paint
			// draws the data/aux pair instead.
			d.setImage(lookImage(tech), lookFrame(i, tech));
			if (!constructionFinished()) {
				// Detail.paint draws data/aux for an unfinished parent: the scaffold, or the
				// building as it stood before its upgrade.
				d.data = wt < 0 ? HG.getImage("IMG_DETAIL_CONSTRUCTION") : lookImage(wt);
				d.aux = wt < 0 ? 0 : lookFrame(i, wt);
			}
		}
	}

	private int lookImage(int t) {
		// The town hall switches image from tech 2 on; every other type keeps one image for all
		// its techs.
		return HG.getImage(type == 0 && t >= 2 ? "IMG_DETAIL_TOWNHALL2" : IMAGES[type]);
	}

	private int lookFrame(int tile, int t) {
		if (type == 0 && t >= 2) {
			return HG.getImageFrame(tile == 0 ? "FRM_TOWNHALL2A" : "FRM_TOWNHALL2B");
		}
		// The frames of later techs follow the tech 0 frame, so the tech is added to it. A tech 2
		// farm uses the frame two after FRM_FARM0, and the windmill's null frame gives frame 0.
		return FRAMES[type][tile] == null ? 0 : HG.getImageFrame(FRAMES[type][tile]) + t;
	}

	// ------------------------------------------------------------------ construction

	public boolean constructionFinished() {
		return construction <= 0;
	}

	/** The tech the building works at: one below while upgrading, -1 before it was ever built. */
	private int workingTech() {
		// For example, a house upgrading from techInitial 0 to tech 1 works at 0 until it is
		// finished, while a new site of any tech gives -1 and so counts in neither committed nor
		// storage.
		return constructionFinished() ? tech : tech > techInitial ? tech - 1 : -1;
	}

	/**
	 * Builds in n delivered units; the last ones finish the building. Their builder, still holding
	 * them, holds them no more when the new task lists come, so they stay built in.
	 */
	public void construct(int n) {
		// Units delivered after the building is finished are ignored.
		if (constructionFinished()) {
			return;
		}
		// Clamped, so an oversized delivery cannot drive construction below zero.
		construction = Math.max(0, construction - n);
		if (constructionFinished()) {
			for (int i = 0; i < workers.size(); i++) {
				Townie t = (Townie) workers.elementAt(i);
				if (Eco.taskType(t.taskcurrent) == Eco.TASK_CONSTRUCT) {
					t.setHaul(0);
				}
			}
			// Passing true gives the finish sound and the first-building tips.
			complete(true);
		}
	}

	/**
	 * Takes the next load of due material from the stockpile for a worker to carry here.
	 * @return the stock entry taken, 0 when none of it is in store
	 */
	public int getMaterial() {
		// Tries the due materials in order and returns after the first load it can take. A missing
		// material flags icons and lets the next one be tried, so stone can arrive while wood is
		// short.
		for (int i = 0; i < costs.length; i++) {
			if (costs[i] == Eco.STOCK_NULL) {
				continue;
			}
			int res = Eco.stockType(costs[i]);
			// Asks Eco.getStockYield for at most MATERIAL_HAUL units, fewer if less is due, and
			// the yield may be smaller still. With WOOD | 5 due and two units taken, the entry
			// becomes WOOD | 3.
			int amount = Eco.getStockYield(res, 0x100 | Math.min(MATERIAL_HAUL, Eco.stockData(costs[i])));
			if (amount > 0) {
				costs[i] -= amount;
				// An entry that is fully taken becomes STOCK_NULL, so later calls and sum skip it.
				if (Eco.stockData(costs[i]) == 0) {
					costs[i] = Eco.STOCK_NULL;
				}
				return res | amount;
			}
			// A critical status shows on the site and on its depot, using the carry icon indexed
			// by res >> 16.
			addStatusIcon(Eco.carryIcon[res >> 16], HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
			if (depot != null) {
				depot.addStatusIcon(Eco.carryIcon[res >> 16], HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
			}
		}
		// Returned when no due material is in store, or when nothing is due at all.
		return 0;
	}

	/** Material a worker took but did not build in is due again. */
	public void addMaterial(int haul) {
		int res = Eco.stockType(haul);
		int free = -1;
		// Merges the haul into the entry of the same material. Otherwise the first STOCK_NULL slot
		// is reused, and only when there is none does the array grow by one.
		for (int i = 0; i < costs.length; i++) {
			if (costs[i] != Eco.STOCK_NULL && Eco.stockType(costs[i]) == res) {
				costs[i] += Eco.stockData(haul);
				return;
			}
			if (costs[i] == Eco.STOCK_NULL && free == -1) {
				free = i;
			}
		}
		if (free == -1) {
			int[] c = new int[costs.length + 1];
			System.arraycopy(costs, 0, c, 0, costs.length);
			costs = c;
			free = costs.length - 1;
		}
		costs[free] = haul;
	}

	/**
	 * Starts building the next tech.
	 * @return true when the farm now needs more extensions
	 */
	public boolean upgrade() {
		// Refused while the building is unfinished or in a fight, at the type's highest tech, or
		// before research has opened the next tech.
		if (!constructionFinished() || fight != null || tech >= Data.getMaxBldgTech(type)
				|| !Data.isUpgradeable(type, tech + 1)) {
			return false;
		}
		tech++;
		// Only this step's cost is due, not the cumulative cost.
		costs = Data.getConstructionCost(type, tech);
		construction = constructionInitial = sum(costs);
		if (type == 3) {
			// Townettes do not build; townies have to be sent.
			removeAllWorkers();
		}
		// A site takes at most CONSTRUCTION_WORKERS, so the workers that joined last are let go
		// first.
		while (workers.size() > getMaxWorkers()) {
			removeWorker();
		}
		updateLook();
		// A step with nothing due would finish here at once; otherwise the workers switch to the
		// construction list and the registries record the site.
		if (constructionFinished()) {
			complete(true);
		} else {
			assignTasklists();
			updateRegistries();
		}
		return faction == 0 && needsExtensions();
	}

	/**
	 * Cancels the construction under way: an upgrade goes back to the tech before it, a new
	 * building is taken off the map.
	 */
	public void downgrade() {
		// Only an upgrade in progress can be above techInitial.
		if (tech > techInitial) {
			tech--;
			// Zero construction marks the building finished again at the lower tech, and no
			// material stays due.
			construction = constructionInitial = 0;
			costs = NONE;
			// Walks backward, so the newest extensions are dropped while a kind exceeds the lower
			// tech's quota. A farm going back from tech 2 to 1 keeps two of its three fields.
			for (int i = extensionDetails.size() - 1; i >= 0; i--) {
				Detail d = (Detail) extensionDetails.elementAt(i);
				if (count(d.type) > (d.type == Detail.FIELD ? FIELDS[tech] : PIGSTIES[tech])) {
					dropExtension(d);
				}
			}
			updateLook();
			// Called with false, so a cancelled upgrade gives no sound or tip.
			complete(false);
		} else {
			// A new building's site is taken off without leaving ruins.
			remove(false);
		}
	}

	/** The building has just come into service, or was placed finished. */
	private void complete(boolean built) {
		// The order matters: the look first, then the registries, so depots and storage include
		// the building, then activate, which needs the finished state.
		updateLook();
		updateRegistries();
		activate();
		if (built && faction == 0 && !Game.level.restored) {
			FX.enqueueSound(HG.NOW, Sounds.GUI_FINISHED);
			if (type == 1) {
				Scripts.showTip(Scripts.TIP_FIRST_WAREHOUSE);
			} else if (type == 11) {
				Scripts.showTip(Scripts.TIP_FIRST_MARKET);
			} else if (type == 0 && tech > 0) {
				Scripts.showTip(Scripts.TIP_TOWNHALL_LEVEL_2);
			}
		}
	}

	/** Puts a finished player's building to work: houses fill up, workplaces get their tasks. */
	private void activate() {
		// Royal and village buildings, buildings in a fight and sites are never put to work here.
		if (faction != 0 || fight != null || !constructionFinished()) {
			return;
		}
		if (type == 3) {
			// The builders leave a house once it is finished; only townettes stay as its workers.
			for (int i = workers.size() - 1; i >= 0; i--) {
				Townie t = (Townie) workers.elementAt(i);
				if (t.type != Townie.TOWNETTE) {
					removeWorker(t);
				}
			}
			occupy();
		} else {
			while (workers.size() > getMaxWorkers()) {
				removeWorker();
			}
			// The first p workers take the primary project and the rest the secondary one. For
			// example, a tech 1 forge with 4 workers puts two on tools and two on weapons.
			int p = getPrimaryProjectCapacity();
			for (int i = 0; i < workers.size(); i++) {
				((Townie) workers.elementAt(i)).project = i < p ? 0 : 1;
			}
			assignTasklists();
		}
		// A new coffeehouse or barracks sends homeless propagandies or soldiers looking for homes.
		if (type == 13) {
			Townie.findPropagandieHomes();
		} else if (type == 14) {
			Townie.findSoldierHomes();
		}
	}

	/**
	 * Fills a house with its townies, homeless ones first, and its townettes. A restored game gets
	 * its townies back from Townie.restorePool.
	 */
	private void occupy() {
		// Residents are only handed out once a town hall exists; a restored game gets them back
		// elsewhere.
		if (!Game.level.restored && townhall != null) {
			int have = 0;
			for (int i = 0; i < Townie.townies.size(); i++) {
				if (((Townie) Townie.townies.elementAt(i)).home == this) {
					have++;
				}
			}
			// A tech 1 house takes 4 townies. With 2 already homed here it adds 2 more, homeless
			// ones first and newly made ones otherwise.
			for (; have < Data.TOWNIES_HOUSES[tech]; have++) {
				Townie t = Townie.homeless.size() > 0 ? (Townie) Townie.homeless.firstElement()
						: Townie.make(Townie.TOWNIE);
				t.setHome(this);
			}
		}
		// Townettes are made until WORKERS[3][tech] is reached: 1, 2 or 3 depending on tech.
		while (workers.size() < getMaxWorkers()) {
			Townie t = Townie.make(Townie.TOWNETTE);
			t.home = this;
			t.setPosition(x, y);
			addWorker(t);
		}
		assignTasklists();
	}

	// ------------------------------------------------------------------ workers and projects

	public int getWorkers() {
		return workers.size();
	}

	public int getMaxWorkers() {
		// Every site takes four builders, whatever the type.
		if (!constructionFinished()) {
			return CONSTRUCTION_WORKERS;
		}
		return getPrimaryProjectCapacity() + getSecondaryProjectCapacity();
	}

	public int getPrimaryProjectCapacity() {
		// tech must be 0 to 2; the secondary capacities sit at offset 3 in the same row.
		return WORKERS[type][tech];
	}

	public int getSecondaryProjectCapacity() {
		return WORKERS[type][3 + tech];
	}

	public int getPrimaryProjectWorkers() {
		return getProjectWorkers(0);
	}

	public int getSecondaryProjectWorkers() {
		return getProjectWorkers(1);
	}

	private int getProjectWorkers(int project) {
		int n = 0;
		for (int i = 0; i < workers.size(); i++) {
			if (((Townie) workers.elementAt(i)).project == project) {
				n++;
			}
		}
		return n;
	}

	/** The product of the primary project with the amount one round yields, 0 without one. */
	public int getPrimaryProjectStock() {
		return getProjectStock(0);
	}

	public int getSecondaryProjectStock() {
		return getProjectStock(1);
	}

	private int getProjectStock(int project) {
		int[] list = Data.getTaskList(type, tech, project);
		// The list opens with its product legend entry, for example WOOD | 2 for a woodchuck.
		return list.length > 0 ? list[0] : 0;
	}

	/** Garrison as a stock entry: propagandies in a coffeehouse, else soldiers or royals. */
	public int getGarrison() {
		// Royal barracks report royals and player barracks soldiers; the count is always garrison.
		return (type == 13 ? Eco.STOCK_PROPAGANDIE : faction == 1 ? Eco.STOCK_ROYAL : Eco.STOCK_SOLDIER)
				| garrison;
	}

	/** Takes on an unemployed townie, on the primary project while it has room. */
	public void addWorker() {
		// Refused when the building is full, when no townie is unemployed, or for a finished
		// house, whose places belong to townettes.
		if (workers.size() >= getMaxWorkers() || Townie.slackers.size() == 0
				|| type == 3 && constructionFinished()) {
			return;
		}
		Townie t = (Townie) Townie.slackers.firstElement();
		// On a site every worker is project 0; on a finished building the secondary project is
		// chosen once the primary one is full.
		t.project = constructionFinished() && getPrimaryProjectWorkers() >= getPrimaryProjectCapacity() ? 1 : 0;
		addWorker(t);
	}

	/** Employs t on the project it already holds; assignTasklists hands out the tasks. */
	public void addWorker(Townie t) {
		workers.addElement(t);
		t.setWork(this);
		updateRegistries();
	}

	public void removeWorker() {
		if (workers.size() > 0) {
			// Always takes the worker that joined last.
			removeWorker((Townie) workers.lastElement());
		}
	}

	private void removeWorker(Townie t) {
		workers.removeElement(t);
		t.setWork(null);
		// The project is reset, so the next employer starts the townie on the primary project.
		t.project = 0;
		// A worker taken away mid-work would otherwise leave the work animation running.
		animated &= workers.size() > 0;
		updateRegistries();
	}

	public void removeAllWorkers() {
		while (workers.size() > 0) {
			removeWorker();
		}
	}

	/** Splits the workers: the first primary ones on project 0, the rest on project 1. */
	public void assignProjects(int primary, int secondary) {
		// Workers are split by position. For example, assignProjects(2, ...) with three workers
		// puts the first two on project 0 and the third on project 1.
		for (int i = 0; i < workers.size(); i++) {
			((Townie) workers.elementAt(i)).project = i < primary ? 0 : 1;
		}
		assignTasklists();
	}

	/**
	 * Hands each worker the construction list or its project's list. Farm workers get a field or
	 * the pigsty to harvest, spread over the ones there are.
	 */
	public void assignTasklists() {
		// Counts, per project, how many workers have already been given an extension, so the
		// extensions are handed out in turn.
		int[] used = new int[2];
		for (int i = 0; i < workers.size(); i++) {
			Townie t = (Townie) workers.elementAt(i);
			if (!constructionFinished()) {
				// On a site every worker gets the same construction list, whatever its project.
				t.assignTasklist(CONSTRUCTION);
				continue;
			}
			t.assignTasklist(Data.getTaskList(type, tech, t.project));
			if (type == 5) {
				int kind = t.project == 0 ? Detail.FIELD : Detail.PIGSTY;
				int n = count(kind);
				if (n > 0) {
					// Round robin over the extensions of that kind. Three field workers on a tech
					// 2 farm get fields 0, 1 and 2, and two pigsty workers share the single
					// pigsty.
					t.resource = extension(kind, used[t.project]++ % n);
				}
			}
		}
	}

	// ------------------------------------------------------------------ extensions

	public int[] getExtensions() {
		return type == 5 ? EXTENSIONS : NONE;
	}

	/**
	 * Called by a placed field or pigsty. One the farm has no room for is taken off again.
	 * @return true while the farm needs more extensions
	 */
	public boolean addExtension(Detail d) {
		// Task lists are refreshed only when the farm is finished, since a site's workers hold the
		// construction list.
		if (needs(d.type)) {
			extensionDetails.addElement(d);
			if (constructionFinished()) {
				assignTasklists();
			}
		} else {
			// An extension the farm has no room for is taken off the map again, together with its
			// animation.
			d.revoke();
			if (d.animation != null) {
				d.animation.detach();
			}
		}
		return needsExtensions();
	}

	private boolean needsExtensions() {
		return needs(Detail.FIELD) || needs(Detail.PIGSTY);
	}

	private boolean needs(int kind) {
		// A non-farm never needs extensions.
		return type == 5 && count(kind) < (kind == Detail.FIELD ? FIELDS[tech] : PIGSTIES[tech]);
	}

	private int count(int kind) {
		int n = 0;
		for (int i = 0; i < extensionDetails.size(); i++) {
			if (((Detail) extensionDetails.elementAt(i)).type == kind) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns the index-th extension of that kind in insertion order, or null if there are fewer.
	 */
	private Detail extension(int kind, int index) {
		for (int i = 0; i < extensionDetails.size(); i++) {
			Detail d = (Detail) extensionDetails.elementAt(i);
			if (d.type == kind && index-- == 0) {
				return d;
			}
		}
		return null;
	}

	private void dropExtension(Detail d) {
		extensionDetails.removeElement(d);
		d.revoke();
		if (d.animation != null) {
			d.animation.detach();
		}
	}

	// ------------------------------------------------------------------ depots and wells

	public void allocateDepot() {
		depot = Path.findNearestDepot(this);
	}

	public void allocateFountain() {
		fountain = Path.findNearestFountain(this);
	}

	// ------------------------------------------------------------------ faction, fights, removal

	/**
	 * Hands the building to a faction. Another than the player's loses its workers and residents;
	 * the player's (also when a fight at it ends) is put back to work.
	 */
	public void setFaction(int f) {
		// Any faction other than the player's loses its workers and residents before the switch.
		if (f != 0) {
			removeAllWorkers();
			evict();
		}
		faction = f;
		updateRegistries();
		// activate only acts for faction 0, so this puts a building won back by the player to
		// work.
		activate();
	}

	/** Takes the building out of service while a fight goes on at it. */
	public void revoke() {
		// Residents keep their home; only the workers leave.
		removeAllWorkers();
		updateRegistries();
	}

	public boolean demolishable() {
		// A town hall is only demolishable as an unfinished upgrade, which cancels the upgrade
		// through downgrade; other player buildings are demolishable unless they are crucial or in
		// a fight.
		return faction == 0 && fight == null && !crucial
				&& (type != 0 || !constructionFinished() && tech > techInitial);
	}

	/** Knocks the building down, leaving ruins. */
	public void destroy() {
		// A royal or village building can be destroyed unless it is crucial; a player's building
		// must also be demolishable.
		if (crucial || faction == 0 && !demolishable()) {
			return;
		}
		remove(true);
		Device.vibrate(Config.VIBRATION_BUILDING_DESTROY);
	}

	/**
	 * Takes the building out of every list before touching the map, so the registry rebuild no
	 * longer sees it.
	 */
	private void remove(boolean ruins) {
		removeAllWorkers();
		evict();
		pool.removeElement(this);
		updateRegistries();
		// Walks backward, which keeps the walk valid if entries drop out of royals. royalbarracks
		// was already rebuilt without this building.
		for (int i = Townie.royals.size() - 1; i >= 0; i--) {
			Townie t = (Townie) Townie.royals.elementAt(i);
			if (t.home == this) {
				// Ai.findHome would dereference the old home when no barracks is left.
				if (royalbarracks.size() > 0) {
					t.setHome(null);
				} else {
					t.kill();
				}
			}
		}
		for (int i = 0; i < daughters.length; i++) {
			Detail d = daughters[i];
			d.revoke();
			if (d.animation != null) {
				d.animation.detach();
			}
			if (ruins) {
				// A quarry gives its rock back.
				Detail r = d.type == Detail.QUARRY ? Detail.makeRock() : Detail.makeRuin(false);
				r.validate(d.getX(), d.getY());
				r.place();
			}
		}
		// Fields and pigsties go with the farm, but leave no ruins.
		while (extensionDetails.size() > 0) {
			dropExtension((Detail) extensionDetails.lastElement());
		}
	}

	/** Residents, soldiers and propagandies living here become homeless. */
	private void evict() {
		// Residents, soldiers and propagandies are checked, each of them against this home.
		Vector[] lists = { Townie.townies, Townie.soldiers, Townie.propagandies };
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; i < lists[l].size(); i++) {
				Townie t = (Townie) lists[l].elementAt(i);
				if (t.home == this) {
					t.setHome(null);
				}
			}
		}
	}

	// ------------------------------------------------------------------ registries

	/**
	 * Rebuilds the registries, counts and storage room from the pool. When the depots or wells
	 * change, every building looks for its nearest ones again.
	 */
	private static void updateRegistries() {
		Vector newDepots = new Vector();
		Vector newFountains = new Vector();
		royalbarracks.removeAllElements();
		idles.removeAllElements();
		townhall = null;
		// The tables are replaced rather than cleared, so an old array held elsewhere keeps its
		// stale numbers.
		counts = new int[TYPES][3];
		committed = new int[TYPES][3];
		int storage = 0;
		for (int i = 0; i < pool.size(); i++) {
			Bldg b = (Bldg) pool.elementAt(i);
			int wt = b.workingTech();
			// Royal barracks count only once they have been built at least once; the other
			// factions add nothing else.
			if (b.faction == 1 && b.type == 14 && wt >= 0) {
				royalbarracks.addElement(b);
			}
			if (b.faction != 0) {
				continue;
			}
			if (b.type == 0) {
				townhall = b;
			}
			// counts uses the target tech and committed the working tech. A warehouse upgrading
			// from 0 to 1 counts at [1][1] but commits at [1][0].
			counts[b.type][b.tech]++;
			if (wt >= 0) {
				committed[b.type][wt]++;
				if (b.type == 0 || b.type == 1) {
					// Storage follows the working tech. For example, a tech 1 town hall and a tech
					// 0 warehouse give 20 + 10 = 30.
					storage += STORAGE[wt];
				}
				if (b.fight == null) {
					if (b.type == 0 || b.type == 1) {
						newDepots.addElement(b);
					} else if (b.type == 2) {
						newFountains.addElement(b);
					}
				}
			}
			// Idle means nobody works where work is possible; sites count, since they take
			// builders, but finished houses do not.
			if (b.fight == null && b.workers.size() == 0 && b.getMaxWorkers() > 0
					&& !(b.type == 3 && b.constructionFinished())) {
				idles.addElement(b);
			}
		}
		Eco.maxstorage = storage;
		// Vector.equals compares the lists element by element and in order, and Bldg keeps
		// Object.equals, so any change of members or order counts as a change.
		if (!newDepots.equals(depots) || !newFountains.equals(fountains)) {
			depots = newDepots;
			fountains = newFountains;
			for (int i = 0; i < pool.size(); i++) {
				Bldg b = (Bldg) pool.elementAt(i);
				// Every building, of every faction, has to look up its depot and well again after
				// this.
				b.depot = null;
				b.fountain = null;
			}
		}
	}

	/**
	 * Also resets the counts, lists, town hall and storage, because the registries are rebuilt
	 * from the now empty pool.
	 */
	public static void clearPools() {
		pool.removeAllElements();
		updateRegistries();
	}

	// ------------------------------------------------------------------ names and sounds

	/** Name of a building type at a tech, or of a field, pigsty, forest or rock; else null. */
	public static String getName(int type, int tech) {
		if (type < TYPES) {
			// Text ids of the techs follow each other, and the tech is clamped to 0 through the
			// highest tech; a windmill at any tech gives BLDG_WINDMILL.
			return Language.get(NAMES[type] + Math.max(0, Math.min(tech, Data.getMaxBldgTech(type))));
		}
		switch (type) {
			case Detail.FIELD:
				return Language.get(Texts.BLDG_FIELD);
			case Detail.PIGSTY:
				return Language.get(Texts.BLDG_PIGSTY);
			case Detail.FOREST:
				return Language.get(Texts.GAME_FOREST);
			case Detail.ROCK:
				return Language.get(Texts.GAME_MOUNTAIN);
			default:
				return null;
		}
	}

	/** Ambient sound of a working building type, -1 for none. */
	public static int getAmbientSound(int type) {
		switch (type) {
			case 5:
				// A farm gives the pig sound one time in three, and otherwise one of the two farm
				// sounds with equal chance.
				return Util.random(3) == 0 ? Sounds.AMBIENT_PIG : Util.coinFlip() ? Sounds.AMBIENT_FARM_1 : Sounds.AMBIENT_FARM_2;
			case 7:
				return Sounds.AMBIENT_SMITH;
			case 9:
				return Sounds.AMBIENT_TIMBER;
			case 10:
				return Sounds.AMBIENT_MINE;
			case 11:
				return Sounds.AMBIENT_MARKET;
			case 14:
				return Sounds.AMBIENT_BARRACKS;
			default:
				return -1;
		}
	}

	// ------------------------------------------------------------------ painting

	public static void clearRenderFlags() {
		for (int i = 0; i < pool.size(); i++) {
			((Bldg) pool.elementAt(i)).rendered = false;
		}
	}

	/** Shows a status icon (a carry icon with a status frame) above the building for a while. */
	public void addStatusIcon(int icon, int status) {
		int slot = 0;
		for (int i = 0; i < STATUS_SLOTS; i++) {
			// A live slot already showing this icon is refreshed in place; otherwise the slot that
			// expires first, or already expired, is reused.
			if (statusIcon[i] == icon && statusEnd[i] > HG.NOW) {
				slot = i;
				break;
			}
			if (statusEnd[i] < statusEnd[slot]) {
				slot = i;
			}
		}
		statusIcon[slot] = icon;
		statusState[slot] = status;
		// Every call restarts the slot's full STATUS_TIME.
		statusEnd[slot] = HG.NOW + STATUS_TIME;
	}

	/** Shows a marker frame above the building for duration milliseconds. */
	public void setMarker(int frame, int duration) {
		markerFrame = frame;
		markerEnd = HG.NOW + duration;
	}

	/**
	 * Draws what floats above the buildings drawn this frame: fights, the royal crown, the sleep
	 * sign of idle buildings, status icons and markers.
	 */
	public static void paintOverlays(Graphics g) {
		int xo = Level.tilewidth / 2;
		int yo = Level.tileheight / 2;
		for (int i = 0; i < pool.size(); i++) {
			Bldg b = (Bldg) pool.elementAt(i);
			if (!b.rendered) {
				continue;
			}
			// The anchor is the first tile's screen position, raised by the height of its image.
			int sx = (b.x + b.y) * xo - Gui.camX;
			int sy = (b.y - b.x) * yo - Gui.camY - Gfx.getImageHeight(b.daughters[0].image);
			// Only one of these shows: a fight, otherwise the crown on a royal building, otherwise
			// the sleep sign on an idle one.
			if (b.fight != null) {
				b.fight.paint(g, sx, sy);
			} else if (b.faction == 1) {
				Gfx.drawImage(g, sx, sy + Config.WA_CROWN_ON_BUILDING_Y, HG.getImage("IMG_GUI_CROWN"),
						HG.getImageFrame("FRM_CROWN"));
			} else if (idles.contains(b)) {
				Gfx.drawImage(g, sx, sy, HG.getImage("IMG_STATUS_ICONS"), HG.getImageFrame("FRM_STATUS_ZZ"));
			}
			int n = 0;
			for (int s = 0; s < STATUS_SLOTS; s++) {
				if (b.statusEnd[s] > HG.NOW) {
					n++;
				}
			}
			int w = Gfx.getImageWidth(HG.getImage("IMG_STATUS_ICONS"));
			// The live icons are centred on sx. With three of them, the first starts at sx - w.
			int ix = sx - (n - 1) * w / 2;
			for (int s = 0; s < STATUS_SLOTS; s++) {
				if (b.statusEnd[s] > HG.NOW) {
					Gfx.drawImage(g, ix, sy, HG.getImage("IMG_CARRY_ICONS"), b.statusIcon[s]);
					Gfx.drawImage(g, ix, sy, HG.getImage("IMG_STATUS_ICONS"), b.statusState[s]);
					ix += w;
				}
			}
			// The marker is independent of the status icons and is drawn last, on top of them.
			if (b.markerEnd > HG.NOW) {
				Gfx.drawImage(g, sx, sy, HG.getImage("IMG_GUI_MARKER"), b.markerFrame);
			}
		}
	}

	/** Drawn by the first tile's detail over the building while someone works inside. */
	public void paintDetailAnimation(Graphics g, int x, int y) {
		if (!animated) {
			return;
		}
		Animation a = daughters[0].animation;
		// The university draws a frame from its own image; the other animated types draw the
		// chimney image over theirs.
		if (type == 12) {
			// The research sequence holds the lit frames of the university itself.
			Gfx.drawImage(g, x, y, daughters[0].image, a.frame);
		} else {
			Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_CHIMNEY"), a.frame);
		}
	}

	// ------------------------------------------------------------------ savegame

	/**
	 * Writes every building in pool order, which Townie and Fight refer to by index. Workers,
	 * residents and garrisons come back with the townies.
	 */
	public static void serializePool(DataOutputStream out) throws IOException {
		// The size is a short, and type, techs, faction and coordinates are single bytes that
		// restorePool reads back signed, so only values from -128 to 127 survive.
		out.writeShort(pool.size());
		for (int i = 0; i < pool.size(); i++) {
			Bldg b = (Bldg) pool.elementAt(i);
			out.writeByte(b.type);
			out.writeByte(b.tech);
			out.writeByte(b.techInitial);
			out.writeByte(b.faction);
			out.writeByte(b.x);
			out.writeByte(b.y);
			out.writeInt(b.construction);
			out.writeInt(b.constructionInitial);
			out.writeBoolean(b.crucial);
			Util.writeArray(out, b.costs);
			// Only type, position and data are kept for each extension; restorePool makes them
			// anew from these.
			out.writeByte(b.extensionDetails.size());
			for (int e = 0; e < b.extensionDetails.size(); e++) {
				Detail d = (Detail) b.extensionDetails.elementAt(e);
				out.writeShort(d.type);
				out.writeByte(d.getX());
				out.writeByte(d.getY());
				out.writeInt(d.data);
			}
		}
	}

	/**
	 * Reads what serializePool wrote, after the level's own tiles. Tiles go back without checks:
	 * a quarry's rock, for one, was not saved.
	 */
	public static void restorePool(DataInputStream in) throws IOException {
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			int type = in.readByte();
			int tech = in.readByte();
			int techInitial = in.readByte();
			// The reads follow the write order: type, tech, techInitial, faction. The building is
			// made finished, and its saved progress overwrites that below.
			Bldg b = make(type, tech, in.readByte());
			b.techInitial = techInitial;
			int x = in.readByte();
			int y = in.readByte();
			b.construction = in.readInt();
			b.constructionInitial = in.readInt();
			b.crucial = in.readBoolean();
			b.costs = Util.readArray(in);
			// Runs after the saved construction is set, so an unfinished building shows its
			// scaffold or its old tech again.
			b.updateLook();
			// The result is ignored; validate is called only to move the tiles to their saved
			// place.
			b.validate(x, y);
			for (int t = 0; t < b.daughters.length; t++) {
				b.daughters[t].place();
			}
			pool.addElement(b);
			int ext = in.readByte();
			for (int e = 0; e < ext; e++) {
				Detail d = b.makeExtension(in.readShort());
				int ex = in.readByte();
				d.validate(ex, in.readByte());
				d.place();
				// data is set after place, so the saved value is what remains.
				d.data = in.readInt();
			}
		}
		// The registries are rebuilt once for the whole pool, and then every building is put to
		// work; occupy skips handing out residents because the level is restored.
		updateRegistries();
		for (int i = 0; i < pool.size(); i++) {
			((Bldg) pool.elementAt(i)).activate();
		}
	}
}

/*
 * Simulates the town's individual inhabitants (TOWNIE, TOWNETTE, SOLDIER, PROPAGANDIE and ROYAL
 * types). Each runs a wrapping task list of packed integer instructions, walks tile paths pixel by
 * pixel, and switches sprite and animation with its activity. update() counts down wait and then,
 * by activity, starts the instruction at taskindex with beginTask(), steps along a path with
 * travel(), or finishes with endTask(); nextTask() advances the index and picks the next activity.
 * Static Vectors register units by type and by homeless or slacker state, and make(), setHome(),
 * setWork() and kill() keep them in step. Each map tile keeps a doubly linked list of units for
 * drawing, and serializePool()/restorePool() save and rebuild the pool counts in a fixed field
 * order.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.util.Device;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Townie {
	/**
	 * Activity codes; update() treats IDLE, STRIKE and COMPLAINING alike, and leaves FIGHTING
	 * alone until other code changes the activity.
	 */
	public static final int ACTIVITY_IDLE = 0;
	public static final int ACTIVITY_HOME = 1;
	public static final int ACTIVITY_MOVING = 2;
	public static final int ACTIVITY_WORKING = 3;
	public static final int ACTIVITY_HARVESTING = 4;
	public static final int ACTIVITY_CONSTRUCTING = 5;
	public static final int ACTIVITY_PUMPING = 6;
	public static final int ACTIVITY_ATTACKING = 7;
	public static final int ACTIVITY_FIGHTING = 8;
	public static final int ACTIVITY_STRIKE = 9;
	public static final int ACTIVITY_COMPLAINING = 10;

	/**
	 * Initial capacity and growth step of every registry Vector below.
	 */
	private static final int REGISTRY_SIZE = 32;
	private static final int REGISTRY_GROW = 16;

	/* walking parameters */
	public static final int X_STEP = 2;
	/**
	 * travel() moves offsetX by X_STEP and offsetY by Y_STEP each tick, so horizontal motion is
	 * twice as fast as vertical; work offsets and random tile positions are rounded to multiples
	 * of these steps.
	 */
	public static final int Y_STEP = 1;
	/**
	 * Pixels per tick by which travel() moves lift toward liftGoal.
	 */
	public static final int Y_STEP_OFF = 1;

	/* the currently executed task */
	public int taskcurrent;

	/* the remaining wait time until executing taskcurrent */
	public int wait;

	/* the task list */
	public int[] tasklist;
	
	/**
	 * x,y is the tile; offsetX,offsetY is the pixel offset inside it, stepped toward the goal
	 * offset goalX,goalY; nextX,nextY is the next waypoint tile; lift eases toward liftGoal. The
	 * sprite is drawn at x+offsetX, y+offsetY+lift.
	 */
	public int x,y,offsetX,offsetY,lift,liftGoal,nextX,nextY,goalX,goalY;
	/**
	 * Its frame is added to the direction base in frame when painting; setActivity() loads the
	 * sequence for each activity.
	 */
	private Animation animation = new Animation(true);
	/**
	 * image is a handle from HG.getImage() and is -1 after clearImage(); frame holds a direction
	 * base (0, 16, 32 or 48) or 0.
	 */
	private int image,frame;
	public int activity;
	public Bldg home;
	public Bldg work;
	/**
	 * Null when no route was found or the walk has ended; nextWaypoint() then reports arrival.
	 */
	Path path;
	/**
	 * pathdir is +1 or -1 so pathindex walks from whichever end of the path matches the start
	 * tile.
	 */
	int pathindex,pathdir;
	/**
	 * Links in the per-tile drawing list headed by Game.level.townies[orderX][orderY].
	 */
	Townie prev, next;
	/**
	 * Tile of the drawing list this unit is linked into; MIN_VALUE means it is in none, which lets
	 * removal find the list even after x,y have moved on.
	 */
	int orderX = Integer.MIN_VALUE, orderY = Integer.MIN_VALUE;
	public int type;

	public static final int TOWNIE = 0;
	public static final int TOWNETTE = 1;
	public static final int SOLDIER = 2;
	public static final int PROPAGANDIE = 3;
	public static final int ROYAL = 4;

	/**
	 * Frame offsets added to animation.frame to pick the facing; updateDirection() chooses among
	 * them.
	 */
	public final int DIRECTION_WEST = 0;
	public final int DIRECTION_NORTH = 16;
	public final int DIRECTION_EAST = 32;
	public final int DIRECTION_SOUTH = 48;

	public int taskindex;
	/**
	 * Accumulator for the yield arithmetic and conditional jumps in beginTask(), also used as the
	 * amount to deliver or construct.
	 */
	public int taskyield;
	/**
	 * Packed stock word: Eco.stockType() gives the type, whose value shifted right by 16 indexes
	 * Eco.carryIcon, and Eco.stockData() gives the amount.
	 */
	int haul;
	public Detail resource;

	public int project;
	/**
	 * The type lists (townies, women, soldiers, propagandies, royals) get each unit created by
	 * make() and lose it in kill(); the *_homeless lists hold units whose home fell back to the
	 * townhall, and the slackers lists receive each new unit in make().
	 */
	public static Vector women = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector slackers = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector townies = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector homeless = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector soldiers = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector soldiers_homeless = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector soldiers_slackers = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector propagandies = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector propagandies_homeless = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector propagandies_slackers = new Vector(REGISTRY_SIZE,REGISTRY_GROW);
	public static Vector royals = new Vector(REGISTRY_SIZE, REGISTRY_GROW);
	public static Vector royals_slackers = new Vector(REGISTRY_SIZE, REGISTRY_GROW);

	/**
	 * Instances come only from make(), which also registers them.
	 */
	private Townie() {
	}

	/**
	 * Reassigning the same array returns early so a running task is not interrupted. Otherwise
	 * rollbackTask() runs first, while the old task and haul are still set, so a carried load can
	 * be sent back to the depot; the new list then starts at index 0 with no resource.
	 */
	public void assignTasklist(int[] templist) {
		if (tasklist == templist) {
			return;
		}

		rollbackTask();
		tasklist = templist;
		taskindex = 0;
		resource = null;
	}

	public void update() {
		// A wait of 3 returns on two ticks and acts on the third; a zero or negative wait is
		// cleared and handled at once.
		if (wait != 0) {
			if (--wait > 0) {
				return;
			}
			wait = 0;
		}
		
		switch (activity) {
			case ACTIVITY_IDLE:
			case ACTIVITY_STRIKE:
			case ACTIVITY_COMPLAINING:
				// Without a list the unit walks to its home tile and then hides in it as
				// ACTIVITY_HOME.
				if (tasklist != null) {
					taskcurrent = tasklist[taskindex];
					beginTask();
				} else {
					if ((x != home.getX()) || (y != home.getY())) {
						go(home);
						logMessage("Idle Townie (type " + type + ") going home.");
					} else {
						setActivity(ACTIVITY_HOME);
					}
				}
			break;
			
			// A unit hidden at home comes out as soon as it gets a task list.
			case ACTIVITY_HOME:
				if (tasklist != null) {
					setActivity(ACTIVITY_IDLE);
					taskcurrent = tasklist[taskindex];
					beginTask();
				}
			break;
	
			case ACTIVITY_MOVING:
				// travel() is true only once the path is used up; endTask() may still re-route if
				// the unit is not where the task needs it.
				if (travel()) {
					endTask();
				}
			break;
			
			case ACTIVITY_FIGHTING:
			break;
			
			// beginTask() set wait to the task's duration, so this runs on the first tick after
			// that wait.
			case ACTIVITY_CONSTRUCTING:
			case ACTIVITY_HARVESTING:
			case ACTIVITY_WORKING:
			case ACTIVITY_PUMPING:
				endTask();
			break;
			
			case ACTIVITY_ATTACKING:
				// On arrival the unit joins its work building's fight if one still exists,
				// otherwise it idles.
				if (travel()) {
					if ((work == null) || (work.fight == null)) {
						setActivity(ACTIVITY_IDLE);
					} else {
						work.fight.commitTownie(this);
						setActivity(ACTIVITY_FIGHTING);
					}
				}
			break;
		}
	}

	/**
	 * Splits taskcurrent into opcode, resource type and operand with
	 * Eco.taskType/stockType/stockData. Branches that call go() finish in endTask() on arrival.
	 * Branches that only set wait and leave taskindex unchanged rerun the same instruction after
	 * the wait, because update() reloads tasklist[taskindex].
	 */
	public void beginTask() {
		int code = Eco.taskType(taskcurrent);
		int res = Eco.stockType(taskcurrent);
		int data = Eco.stockData(taskcurrent);
		int time = 0;
		int amount;

		// Depot and fountain are allocated lazily here because many opcodes dereference them.
		if (work != null) {
			if (work.depot == null) {
				work.allocateDepot();
			}

			if (work.fountain == null) {
				work.allocateFountain();
			}
		}
		
		switch (code) {
			// yield arithmetic
			case 0xA0000000:
				taskyield = data;
				nextTask();
			break;
			
			case 0xA1000000:
				taskyield += data;
				nextTask();
			break;
			
			case 0xA2000000:
				taskyield = Math.max(taskyield - data, 0);
				nextTask();
			break;
			
			case 0xA3000000:
				taskyield *= data;
				nextTask();
			break;
			
			case 0xA4000000:
				taskyield /= data;
				nextTask();
			break;
			
			// jumps within the task list
			case 0xA5000000:
				// Jumps do not call nextTask(), so the activity is unchanged and the next update()
				// runs the target index.
				taskindex = data;
			break;
			
			case 0xA6000000:
				if (taskyield != 0) {
					taskindex = data;
				} else {
					nextTask();
				}
			break;
			
			case 0xA7000000:
				if (taskyield == 0) {
					taskindex = data;
				} else {
					nextTask();
				}
			break;

			case 0xF0000000:
				// nextTask() clears wait for a Townie or sets its strike, so the pause is added
				// after it.
				setActivity(ACTIVITY_IDLE);
				nextTask();
				// The range of the random pause follows Util.random(2, 15).
				wait += Util.random(2, 15);
			break;

			case 0xF1000000:
				// nextTask() runs first; the HOME activity and the wait set after it override
				// whatever it chose, including a strike.
				nextTask();
				setActivity(ACTIVITY_HOME);
				wait = Util.random(100,140);

				// townettes rest shorter the longer their walks are
				if (type == TOWNETTE) {
					if (work.fountain != null) {
						time += Path.distance(work, work.fountain);
					}
					if (work.depot != null) {
						time += Path.distance(work, work.depot);
					}
					wait += (10 - time * 2) * 10;
				}
			break;

			case 0xF2000000:
				// Only sets the carried load; no movement or stock change.
				setHaul(res | data);
				nextTask();
			break;

			case 0x01000000:
				go(work.depot);
			break;

			case 0x02000000:
				go(home);
			break;

			case 0x03000000:
				go(work);
			break;

			case 0x04000000:
				// With no usable resource, work type 9 looks up the nearest forest and the
				// instruction is retried after the wait.
				if (resource != null && resource.data > 0) {
					go(resource);
				} else {
					if (work.type == 9) {
						resource = Path.findNearestForest(work);
					}
					wait = Util.random(2, 15);
					return;
				}
			break;

			// Without a fountain a TOWNETTE gives up the trip, costs 2 happiness and complains;
			// setActivity(COMPLAINING) sets wait 7 and a random spot, both then replaced, so it
			// complains at the tile origin.
			case 0x05000000:
				if (work.fountain != null) {
					if (type == TOWNETTE) {
						taskyield = 1;
					}
					go(work.fountain);
				} else {
					if (type == TOWNETTE) {
						logMessage("Townette can't get water!");
						Eco.modifyHappiness(-2);
						taskyield = 0;
						nextTask();
						setActivity(ACTIVITY_COMPLAINING);
						wait = Util.random(2,15) + 7;

						offsetY = offsetX = 0;
					} else {
						wait = Util.random(2,15) + 40;
					}
				}
			break;

			case 0x06000000:
				// Retried after a short wait while there is no townhall.
				if (Bldg.townhall == null) {
					wait = Util.random(2, 15);
					return;
				} else {
					go(Bldg.townhall);
				}
			break;

			case 0x10000000:
				// Takes stock for the workplace; on failure critical icons go on the depot and,
				// for type 0x110000, on the townhall instead of the workplace.
				amount = Eco.getStock(res, data);
				
				if (amount > 0) {
					setHaul(res | amount);
					go(work);
				} else {
					setActivity(ACTIVITY_COMPLAINING);
							
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					if (Eco.stockType(res) != 0x110000) {
						work.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					} else {
						Bldg.townhall.addStatusIcon(Eco.carryIcon[0x110000 >> 16],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					}
				}
			break;
			
			case 0x11000000:
				// A warning icon shows when fewer than the low four bits of data arrived, e.g.
				// data ending in 3 and an amount of 2.
				amount = Eco.getStockYield(res, data);
				taskyield = amount;
				if (amount > 0) {
					setHaul(res | amount);
					go(work);
				
					if (taskyield < (data & 0xF)) {
						work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_QUEST_WARN"));
						work.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_QUEST_WARN"));
					}
				} else {
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					work.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					setActivity(ACTIVITY_COMPLAINING);
				}
			break;

			case 0x12000000:
				amount = Eco.harvestStock(res, data, resource);
				taskyield = amount;
				if (amount > 0) {
					setHaul(res | amount);
					go(work);
				} else {
					// Work type 9 drops an exhausted resource and restarts its list from the top
					// so a new one is looked for.
					if (work.type == 9) {
						resource = null;
						taskindex = 0;
					}
					
					wait = Util.random(2,15);
				}
			break;

			case 0x13000000:
				// The material's amount becomes taskyield for the later construct step.
				setHaul(work.getMaterial());
				if (haul > 0) {
					taskyield = Eco.stockData(haul);
					go(work);
				} else {
					setActivity(ACTIVITY_COMPLAINING);
				}
			break;

			case 0x20000000:
				// The load is stored only in endTask(); the check here just avoids walking to a
				// full store.
				setHaul(res | data);

				if (Eco.getStockAmount(res) < Eco.maxstorage) {
					go(work.depot);
				} else {
					setActivity(ACTIVITY_COMPLAINING);
					wait = Util.random(2,15) + 7;
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_CRIT"));
				}
			break;
			
			case 0x21000000:
				// Example: taskyield 7 and data 3 carry 3, and endTask() subtracts them leaving 4;
				// data 0 carries all 7.
				amount = ((data == 0) ? taskyield : data);
				setHaul(res | Math.min(taskyield, amount));

				if (Eco.getStockAmount(res) < Eco.maxstorage) {
					go(work.depot);
				} else {
					setActivity(ACTIVITY_COMPLAINING);
					wait = Util.random(2,15) + 7;
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_CRIT"));
				}
			break;
			
			case 0x22000000:
				amount = Eco.harvestStock(res, data, resource);
				taskyield = amount;

				setHaul(res | Math.min(amount, (data == 0) ? amount : data));
				
				if (Eco.getStockAmount(res) < Eco.maxstorage) {
					go(work.depot);
				} else {
					setActivity(ACTIVITY_COMPLAINING);
					wait = Util.random(2,15) + 7;
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_CRIT"));
				}
			break;

			case 0x30000000:
				// Whatever Eco.getFood() returns is used both as taskyield and as the whole haul
				// word; on failure happiness drops by 3 and icons for carry types 2, 4 and 7 are
				// shown.
				if ((taskyield = Eco.getFood(data, work.tech)) > 0) {
					setHaul(taskyield);
					go(work);
				} else {
					logMessage("Townette found NO food!");
					Eco.modifyHappiness(-3);
					work.addStatusIcon(Eco.carryIcon[2],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					work.addStatusIcon(Eco.carryIcon[4],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					work.addStatusIcon(Eco.carryIcon[7],HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
					setActivity(ACTIVITY_COMPLAINING);
					wait = Util.random(2, 15) + 80;
				}
			break;

			case 0x31000000:
				taskyield = Eco.getWater(data, work.fountain, type);
				// The haul type is fixed at 0x50000 with the amount Eco.getWater() returns.
				setHaul(0x50000 | taskyield);
				
				go(work);
			break;

			case 0x40000000:
				// Timed actions: data ticks of wait, after which update() calls endTask().
				setActivity(ACTIVITY_WORKING);
				wait = data;
			break;

			case 0x41000000:
				setActivity(ACTIVITY_HARVESTING);
				wait = data;
			break;

			case 0x42000000:
				setActivity(ACTIVITY_CONSTRUCTING);
				wait = data;
			break;

			case 0x43000000:
				// Pump time comes from the fountain's tech; without a fountain the list restarts
				// and the unit returns to work.
				if (work.fountain != null) {
					wait = Data.WAIT_FOUNTAIN[work.fountain.tech];
					setActivity(ACTIVITY_PUMPING);
				} else {
					taskindex = 0;
					go(work);
				}
			break;

			case 0x50000000:
				// Holds on this instruction while the building's garrison is full.
				if (work.garrison < Data.getMaxGarrison(work.type,work.tech)) {
					nextTask();
				} else {
					wait = Util.random(2, 15);
				}
			break;

			case 0x51000000:
				// make() leaves the unit homeless at the townhall; setHome(work) then takes it off
				// the homeless list and raises the building's garrison.
				Townie soldier = make(SOLDIER);
				soldier.setHome(work);
				soldier.setActivity(ACTIVITY_IDLE);
				nextTask();
			break;

			case 0x52000000:
				Townie propagandie = make(PROPAGANDIE);
				propagandie.setHome(work);
				propagandie.setActivity(ACTIVITY_IDLE);
				nextTask();
			break;

			case 0x60000000:
				// Holds while research is already at techMax.
				if (Campaign.techLevel < Campaign.techMax) {
					nextTask();
				} else {
					wait = Util.random(2, 15);
				}
			break;

			case 0x61000000:
				// Example: with TECH_PROGRESS[level] of 10, the tenth run raises the level, resets
				// progress and runs the research hook; wait is set after nextTask() so it replaces
				// any wait nextTask() set.
				if (Campaign.techLevel < Campaign.techMax) {
					Campaign.techProgress += 1;
					if (Campaign.techProgress >= Data.TECH_PROGRESS[Campaign.techLevel]) {
						Campaign.techLevel += 1;
						Campaign.techProgress = 0;
						Scripts.hookResearch();
					}
				}
				nextTask();
				wait = data;
			break;

			default:
				// Unknown opcodes are skipped.
				nextTask();
			break;
		}
	}

	/**
	 * Advances taskindex with wrap-around and picks the follow-up activity from the opcode just
	 * left; with no list, taskcurrent is cleared instead.
	 */
	public void nextTask() {
		int oldCode;

		if (tasklist == null) {
			taskindex = taskcurrent = 0;
			oldCode = 0;
		} else {
			oldCode = Eco.taskType(tasklist[taskindex]);
			taskindex += 1;
			if (taskindex >= tasklist.length) {
				taskindex = 0;
			}
		}
		
		switch (type) {
			case TOWNETTE:
				// stay inside after a work task
				if (oldCode == 0x40000000) {
					setActivity(ACTIVITY_HOME);
				} else {
					setActivity(ACTIVITY_IDLE);
				}
				break;
			case TOWNIE:
				// A TOWNIE strikes when the random draw is not below happiness, so higher
				// happiness makes strikes rarer; an idle TOWNIE also loses any leftover wait.
				if (Eco.happiness > Util.random(50)) {
					setActivity(ACTIVITY_IDLE);
					wait = 0;
				} else {
					setActivity(ACTIVITY_STRIKE);
				}
				break;
			default:
				setActivity(ACTIVITY_IDLE);
				break;
		}
	}

	/**
	 * Completes taskcurrent after its walk or timed action, then calls nextTask(). The early
	 * returns skip nextTask(): the unit either re-paths or waits and retries this same completion,
	 * because taskcurrent is kept.
	 */
	public void endTask() {
		int code, res, data, stored;

		// taskcurrent 0 means no instruction is running, e.g. after a rollback without haul.
		if (taskcurrent == 0) {
			nextTask();
			return;
		}

		code = Eco.taskType(taskcurrent);
		res = Eco.stockType(taskcurrent);
		data = Eco.stockData(taskcurrent);

		if (work != null) {

			if (work.depot == null) {
				work.allocateDepot();
			}

			if (work.fountain == null) {
				work.allocateFountain();
			}
		}
		
		switch (code) {
			case 0x01000000:
				// The depot may have been reallocated during the walk, so the unit walks on until
				// it stands on the depot's tile.
				if (work.depot.getX() != x || work.depot.getY() != y) {
					go(work.depot);
					return;
				}
			break;

			case 0x05000000:
				if (work.fountain == null) {
					taskindex = 0;
					nextTask();
					return;
				}
				if (work.fountain.getX() != x || work.fountain.getY() != y) {
					go(work.fountain);
					return;
				}
			break;
					
			case 0x10000000:
			// Fetched goods are used at the destination, so the load is simply dropped.
			case 0x11000000:
			case 0x12000000:
			case 0x30000000:
			case 0x31000000:
				setHaul(0);
			break;

			case 0x20000000:
				// Eco.putStock() returns how much was stored; 0 means nothing fitted, and after
				// complaining update() runs this instruction again from beginTask().
				stored = Eco.putStock(res, data);
				if (stored == 0) {
					setActivity(ACTIVITY_COMPLAINING);
					wait = Util.random(2,15);
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_CRIT"));
					return;
				}
				setHaul(0);
				
				if (stored < data) {
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_WARN"));
				}
			break;	

			case 0x21000000:
			case 0x22000000:
				// The carried amount is taken off taskyield once it is stored. On failure the
				// activity stays MOVING, so update() comes back here after the wait.
				stored = Eco.putStock(res, Eco.stockData(haul));
				if (stored == 0) {
					wait = Util.random(2,15);
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_CRIT"));
					return;
				}
				taskyield = Math.max(taskyield - Eco.stockData(haul), 0);
				setHaul(0);
				
				if (stored < data) {
					work.depot.addStatusIcon(Eco.carryIcon[res >> 16],HG.getImageFrame("FRM_STATUS_EXCLA_WARN"));
				}
			break;

			// put back a haul after a rollback
			case 0x23000000:
				// data is the amount rollbackTask() packed from the old haul; the return value is
				// not checked.
				Eco.putStock(res, data);
				setHaul(0);
			break;

			case 0x40000000:
				// A unit still outside is snapped onto the building tile before the building
				// animation set in setActivity() is switched off.
				if (x != work.getX() || y != work.getY()) {
					x = work.getX();
					y = work.getY();
					offsetX = -(X_STEP);
					offsetY = -(Y_STEP);
				}
				work.animated = false;
			break;

			case 0x42000000:
				// Builds with the amount accumulated in taskyield.
				work.construct(taskyield);
				setHaul(0);
			break;
		}
		
		nextTask();
	}

	/**
	 * Called before a task list changes. A carried load is turned into a 0x23000000 instruction
	 * and walked to the depot, where endTask() returns it to stock; a second call during that walk
	 * does nothing. Without a load the task is cleared and the unit idles.
	 */
	public void rollbackTask() {
		if (Eco.taskType(taskcurrent) == 0x23000000) {
			return;
		}

		if (haul != 0) {
			// bring the current haul back to the depot
			taskcurrent = haul | 0x23000000;
			if (work != null) {
				if (work.depot == null) {
					work.allocateDepot();
				}
				
				wait = 0;
				go(work.depot);
				
				// When the list's first instruction has stock type 0xF0000, the material also goes
				// back to the work building.
				if (tasklist != null && Eco.stockType(tasklist[0]) == 0xF0000) {
					work.addMaterial(haul);
				}
			} else {
				wait = 0;
				go(Bldg.townhall.depot);
				HG.logWarning("Townie.rollbackTask(): work==null !?",null);
			}
		} else {
			taskcurrent = 0;
			setActivity(ACTIVITY_IDLE);
		}
	}
	
	public void go(int x, int y) {
		// Path.find() may give the path in either direction, so the end matching the current tile
		// decides where pathindex starts; e.g. if step 0 is the goal, walking starts at the last
		// index with pathdir -1.
		path = Path.find(this.x, this.y, x, y);
		
		if (path != null) {
			if (path.xsteps.elementAt(0) == this.x && path.ysteps.elementAt(0) == this.y) {
				pathindex = 0;
				pathdir = 1;
			} else {
				pathindex = path.xsteps.size() - 1;
				pathdir = -1;
			}
		}
		
		// Clearing the offsets and setting nextX,nextY to the current tile makes the first
		// nextWaypoint() match step 0. A null path makes the next travel() report arrival at once.
		goalX = goalY = liftGoal = 0;
		nextX = this.x;
		nextY = this.y;
		setActivity(ACTIVITY_MOVING);
	}

	public void go(Placeable b) {
		go(b.getX(),b.getY());
	}

	/**
	 * go() sets MOVING, which is then replaced by ATTACKING so update() joins the fight on
	 * arrival; the random wait delays the start.
	 */
	public void attack(Placeable b) {
		wait = Util.random(2, 15);
		go(b.getX(), b.getY());
		setActivity(ACTIVITY_ATTACKING);
	}

	/**
	 * Hides the unit: it leaves the drawing list and loses its image, animation and carried load.
	 */
	private final void clearImage() {
		removeFromDrawingOrder();
		this.image = -1;
		this.frame = 0;
		haul = 0;

		animation.load(null);
	}

	/**
	 * Facing comes from the sign of the remaining motion, screen y growing downward: left and up
	 * is NORTH, left and down WEST, right and up EAST, right and down SOUTH. When either axis is
	 * already at its goal the facing is kept.
	 */
	private void updateDirection() {
		if (offsetX > goalX) {
			if (offsetY > goalY) {
				frame = DIRECTION_NORTH;
			} else if (offsetY < goalY) {
				frame = DIRECTION_WEST;
			}
		} else if (offsetX < goalX) {
			if (offsetY > goalY) {
				frame = DIRECTION_EAST;
			} else if (offsetY < goalY) {
				frame = DIRECTION_SOUTH;
			}
		}
	}
	
	/**
	 * Sets sprite, animation and drawing-list membership for an activity. COMPLAINING and STRIKE
	 * also set wait, and several cases move the offsets, so callers that need another wait or
	 * position set it after this call.
	 */
	public void setActivity(int a) {
		activity = a;
		
		switch (a) {
			case ACTIVITY_IDLE:
				if (type == Townie.TOWNIE) {
					addToDrawingOrder();

					image = HG.getImage("IMG_TOWNIE_IDLE");
					animation.load(Animation.IDLE);
					frame = 0;
				} else if (type == Townie.TOWNETTE) {
					addToDrawingOrder();

					image = HG.getImage("IMG_TOWNETTE_IDLE");
					animation.load(Animation.IDLE);
					frame = 0;
				} else {
					clearImage();
				}
			break;

			case ACTIVITY_HOME:
				clearImage();
			break;

			case ACTIVITY_COMPLAINING:
				addToDrawingOrder();
				wait = 7;

				animation.load(Animation.COMPLAIN);
				frame = 0;
				setRandomPositionInTile();

				if (type == Townie.TOWNIE) {
					image = HG.getImage("IMG_TOWNIE_COMPLAIN");
				} else {
					// Every non-TOWNIE type uses the TOWNETTE complaint sprite.
					image = HG.getImage("IMG_TOWNETTE_COMPLAIN");
				}
			break;

			case Townie.ACTIVITY_MOVING:
			case Townie.ACTIVITY_ATTACKING:
				addToDrawingOrder();

				animation.load(Animation.WALK);
				updateDirection();

				switch (type) {
					case Townie.TOWNIE:
						// The carrying sprite is chosen from haul at the moment the walk starts.
						image = HG.getImage((haul == 0) ? "IMG_TOWNIE_MOVE" : "IMG_TOWNIE_HAUL");
					break;

					case Townie.TOWNETTE:
						image = HG.getImage((haul == 0) ? "IMG_TOWNETTE_MOVE" : "IMG_TOWNETTE_HAUL");
					break;

					case Townie.ROYAL:
						image = HG.getImage("IMG_ROYAL_MOVE");
					break;

					case Townie.PROPAGANDIE:
						image = HG.getImage("IMG_PROPAGANDIE_MOVE");
					break;

					case Townie.SOLDIER:
						image = HG.getImage("IMG_SOLDIER_MOVE");
					break;
				}
			break;

			case Townie.ACTIVITY_PUMPING:
				addToDrawingOrder();

				if (type == Townie.TOWNETTE) {
					image = HG.getImage("IMG_TOWNETTE_WORK_PUMP");
				} else {
					image = HG.getImage("IMG_TOWNIE_WORK_GENERIC");
				}

				animation.load(Animation.WORK);
				frame = 0;
			break;

			case Townie.ACTIVITY_WORKING:
				addToDrawingOrder();

				animation.load(Animation.WORK);
				frame = 0;

				if (type == Townie.TOWNIE) {
					// Each listed building type gets its own pose; types 4 and 12 hide the TOWNIE
					// and let the building animate instead.
					switch (work.type) {
						case 4:
							clearImage();
							work.daughters[0].animation.load(Animation.WINDMILL);
						break;

						case 6:
							work.animated = true;
							image = HG.getImage("IMG_TOWNIE_WORK_BAKE");

							// Division then multiplication rounds toward zero to a multiple of the
							// step, e.g. an offset of 7 becomes 7 / 2 * 2 = 6.
							offsetX = HG.getOffset("OFFSET_TOWNIE_WORK_BAKE_X") / X_STEP * X_STEP;
							offsetY = HG.getOffset("OFFSET_TOWNIE_WORK_BAKE_Y") / Y_STEP * Y_STEP;
						break;

						case 7:
							work.animated = true;
							animation.load(Animation.HAMMER);
							image = HG.getImage("IMG_TOWNIE_WORK_HAMMER");

							offsetX = HG.getOffset("OFFSET_TOWNIE_WORK_FORGE_X") / X_STEP * X_STEP;
							offsetY = HG.getOffset("OFFSET_TOWNIE_WORK_FORGE_Y") / Y_STEP * Y_STEP;
							FX.enqueueSound(HG.NOW, Sounds.AMBIENT_CONSTRUCTION_1);
						break;

						case 8:
							removeFromDrawingOrder();

							animation.load(Animation.FISH);
							image = HG.getImage("IMG_TOWNIE_WORK_FISH");
							// The unit's tile is replaced by the water tile stored in the first
							// daughter; when that is -1 it stays out of the drawing lists.
							Path.allocateNearestWater(work);
							x = work.daughters[0].data;
							y = work.daughters[0].aux;
							if (x != -1 && y != -1) {
								offsetX = Util.random(-Level.tilewidth / 6, Level.tilewidth / 6);
								offsetY = -Level.tileheight / 4;
								addToDrawingOrder();
							}
						break;

						case 9:
							image = HG.getImage("IMG_TOWNIE_WORK_SAW");
							FX.enqueueSound(HG.NOW, Sounds.AMBIENT_CONSTRUCTION_2);
							// Only when several workers share the building is this one moved off
							// the tile centre.
							if (work.getWorkers() > 1) {
								setRandomPositionInTile();
							}
						break;

						case 10:
							animation.load(Animation.HAMMER);
							image = HG.getImage("IMG_TOWNIE_WORK_HAMMER");
							FX.enqueueSound(HG.NOW, Sounds.AMBIENT_MINE);
							setRandomPositionInTile();
						break;
						
						case 12:
							work.animated = true;
							animation.load(Animation.RESEARCH);
							clearImage();
						break;

						case 13:
							work.animated = true;
							image = HG.getImage("IMG_TOWNIE_WORK_GENERIC");
						break;

						default:
							image = HG.getImage("IMG_TOWNIE_WORK_GENERIC");
						break;
					}
				} else {
					work.animated = true;
					clearImage();
				}
			break;

			case Townie.ACTIVITY_HARVESTING:
				addToDrawingOrder();

				animation.load(Animation.WORK);
				frame = 0;

				// resource must be set here, as it is when a harvest follows a walk to it.
				if (resource.type != Detail.FOREST) {
					image = HG.getImage("IMG_TOWNIE_WORK_GENERIC");
				} else {
					animation.load(Animation.HAMMER);
					image = HG.getImage("IMG_TOWNIE_WORK_HAMMER");
					FX.enqueueSound(HG.NOW, Sounds.AMBIENT_WOODCHUCK);
					setRandomPositionInTile();
				}
			break;

			case Townie.ACTIVITY_CONSTRUCTING:
				addToDrawingOrder();

				// A haul of stock type 0 gets the saw pose, any other the hammer.
				if (Eco.stockType(haul) == 0) {
					animation.load(Animation.WORK);
					image = HG.getImage("IMG_TOWNIE_WORK_SAW");
					FX.enqueueSound(HG.NOW, Sounds.AMBIENT_CONSTRUCTION_2);
				} else {
					animation.load(Animation.HAMMER);
					image = HG.getImage("IMG_TOWNIE_WORK_HAMMER");
					FX.enqueueSound(HG.NOW, Sounds.AMBIENT_CONSTRUCTION_1);
				}

				setRandomPositionInTile();
				frame = 0;
			break;

			case Townie.ACTIVITY_STRIKE:
				addToDrawingOrder();

				// Example: happiness 40 gives (60 * 30) / 100 = 18 ticks of strike.
				wait = ((100 - Eco.happiness) * 30) / 100;
				
				if (type == Townie.TOWNIE) {
					image = HG.getImage("IMG_TOWNIE_STRIKE");
					animation.load(Animation.STRIKE);
					frame = 0;
				} else {
					clearImage();
				}
			break;
		}
	}

	/**
	 * Starts the next segment once the current one is finished, returning true when the path is
	 * used up. East and north moves keep the unit anchored in its current tile and move the
	 * offsets out to half a tile; west and south moves anchor it in the target tile and start half
	 * a tile away, walking back to offset 0. Either way the drawn tile changes only at a segment
	 * boundary.
	 */
	private boolean nextWaypoint() {
		if (path == null) {
			return true;
		}
		
		int stepX = path.xsteps.elementAt(pathindex);
		int stepY = path.ysteps.elementAt(pathindex);
		
		// The step just reached is passed, so the index moves on; leaving either end of the path
		// ends the walk with the unit on its last tile and no offsets.
		if ((nextX == stepX) && (nextY == stepY)) {
			pathindex += pathdir;

			if (pathindex < 0 || pathindex >= path.steps) {
				goalX = offsetX = goalY = offsetY = 0;
				x = nextX; y = nextY;
				path = null;
				return true;
			}

			stepX = path.xsteps.elementAt(pathindex);
			stepY = path.ysteps.elementAt(pathindex);
		}

		// Commits the tile reached by the previous segment before the new one is set up.
		x = nextX;
		y = nextY;

		int dx = stepX - x;
		int dy = stepY - y;

		if (dx > 0) {
			// heading east
			nextX = stepX;
			nextY = stepY;
			offsetX = offsetY = 0;
			goalX = Level.tilewidth / 2;
			goalY = -Level.tileheight / 2;
		} else if (dx < 0) {
			// heading west
			x = stepX;
			y = stepY;
			nextX = stepX;
			nextY = stepY;
			offsetX = Level.tilewidth / 2;
			offsetY = -Level.tileheight / 2;
			goalX = goalY = 0;
		} else if (dy > 0) {
			// heading south
			x = stepX;
			y = stepY;
			nextX = stepX;
			nextY = stepY;
			offsetX = -Level.tilewidth / 2;
			offsetY = -Level.tileheight / 2;
			goalX = goalY = 0;
		} else if (dy < 0) {
			// heading north
			nextX = stepX;
			nextY = stepY;
			offsetX = offsetY = 0;
			goalX = -Level.tilewidth / 2;
			goalY = -Level.tileheight / 2;
		}

		updateDirection();
		
		// The sprite is lifted half a tile unless either end of the segment is an edge-walk tile.
		// travel() eases lift toward this by Y_STEP_OFF per tick.
		liftGoal = (Path.edgeWalk(x,y) || Path.edgeWalk(nextX,nextY)) ? 0 : -Level.tileheight / 2;
		return false;
	}

	private boolean travel() {
		// The unit leaves and rejoins a drawing list every tick because nextWaypoint() can change
		// x,y.
		removeFromDrawingOrder();

		if ((offsetX == goalX) && (offsetY == goalY)) {
			if (nextWaypoint() == true) {
				return true;
			}
		}

		// x steps clamp at the goal. For example, with goalX 15 the steps go 0, 2, ..., 14 and then
		// 15.
		if (offsetX < goalX) {
			offsetX += X_STEP;
			if (offsetX > goalX) {
				offsetX = goalX;
			}
		} else if (offsetX > goalX) {
			offsetX -= X_STEP;
			if (offsetX < goalX) {
				offsetX = goalX;
			}
		}

		// No clamp is needed while Y_STEP is 1, because unit steps land exactly on goalY.
		if (offsetY < goalY) {
			offsetY += Y_STEP;
		} else if (offsetY > goalY) {
			offsetY -= Y_STEP;
		}
		
		if (lift > liftGoal) {
			lift -= Y_STEP_OFF;
		} else if (lift < liftGoal) {
			lift += Y_STEP_OFF;
		}
		
		addToDrawingOrder();
		return false;
	}

	/**
	 * Links the unit at the head of its current tile's list, removing it first so it is never in
	 * two lists; the tile is remembered in orderX/orderY for later removal.
	 */
	public void addToDrawingOrder() {
		removeFromDrawingOrder();

		orderX = x;
		orderY = y;

		next = Game.level.townies[orderX][orderY];
		prev = null;
		
		if (next != null) {
			next.prev = this;
		}

		Game.level.townies[orderX][orderY] = this;
	}

	public void removeFromDrawingOrder() {
		if (orderX == Integer.MIN_VALUE) {
			return;
		}

		// A null head means the list was emptied by discardDrawingOrder(), so only this unit's own
		// links are cleared.
		if (Game.level.townies[orderX][orderY] != null) {
			if (prev != null) {
				prev.next = next;
			} else {
				Game.level.townies[orderX][orderY] = next;
			}
		
			if (next != null) {
				next.prev = prev;
			}
		}

		prev = null;
		next = null;
		orderX = Integer.MIN_VALUE;
	}

	/**
	 * Unlinks every unit on the tile and empties it; the units keep their orderX, so a later
	 * removeFromDrawingOrder() finds a null head.
	 */
	public static void discardDrawingOrder(int x, int y) {
		Townie t = Game.level.townies[x][y];

		while (t != null) {
			Townie following = t.next;
			t.prev = null;
			t.next = null;
			t = following;
		}

		Game.level.townies[x][y] = null;
	}

	/**
	 * Sorts a tile list by offsetY in ascending order. Equal values keep their order because the
	 * comparison is strict. Game.level.townies is not updated here, so the caller must store the
	 * returned head.
	 */
	public static Townie updateDrawingOrder(Townie t) {
		if (t == null) {
			return null;
		}

		// swap neighbours until the list is sorted by offsetY
		Townie cur = t;
		while (cur != null) {
			Townie next = cur.next;

			// After swapping cur back past next, the walk resumes from the node before the moved
			// one so a small value keeps sinking toward the head. Example [3, 1]: the swap gives
			// [1, 3], the moved node has no predecessor, and the loop re-checks 3 against null and
			// ends.
			if (next != null && next.offsetY < cur.offsetY) {
				Townie prev = cur.prev;
				if (prev != null) {
					prev.next = next;
				}
				next.prev = prev;
				cur.prev = next;

				Townie after = next.next;
				next.next = cur;
				cur.next = after;
				if (after != null) {
					after.prev = cur;
				}

				// When the moved node is now the head there is nothing before it, so cur is
				// re-checked against its new successor.
				next = cur.prev.prev;
				if (next == null) {
					continue;
				}
			}

			cur = next;
		}

		// Swaps can move the starting node away from the head, so the head is found by walking
		// back.
		while (t.prev != null) {
			t = t.prev;
		}

		return t;
	}

	/**
	 * x,y is the tile's screen position; lift is zero or negative and raises the sprite.
	 */
	public void paint(Graphics g,int x,int y) {
		Gfx.drawImage(g,x + offsetX, y + offsetY + lift, image, frame + animation.frame);

		paintHaulIcons(g, x, y);
	}

	/**
	 * Draws one carry icon per unit of the load, spaced X_STEP apart and roughly centred, above
	 * the sprite by its image height; e.g. 3 units start one pixel left of offsetX. Stock type
	 * 0x110000 shows at most 4.
	 */
	private void paintHaulIcons(Graphics g, int x, int y) {
		if (haul == 0) {
			return;
		}

		int icon = Eco.carryIcon[Eco.stockType(haul) >> 16];
		int amt = Eco.stockData(haul);

		if (Eco.stockType(haul) == 0x110000) {
			amt = Math.min(4, amt);
		}

		for (int i = 0; i < amt; i += 1) {
			Gfx.drawImage(g, x + offsetX - amt / 2 + i * X_STEP,
					y + offsetY + lift - Gfx.getImageHeight(image),
					HG.getImage("IMG_CARRY_ICONS"), icon);
		}
	}

	/**
	 * Runs update() on every registered unit, type list by type list in a fixed order.
	 */
	public static void updatePools() {
		// update all Townies
		for (int i = 0; i < townies.size(); ++i) {
			((Townie) townies.elementAt(i)).update();
		}
	
		// update all Townettes
		for (int i = 0; i < women.size(); ++i) {
			((Townie) women.elementAt(i)).update();
		}

		// update all Soldiers
		for (int i = 0; i < soldiers.size(); ++i) {
			((Townie) soldiers.elementAt(i)).update();
		}

		// update all Propagandies
		for (int i = 0; i < propagandies.size(); ++i) {
			((Townie) propagandies.elementAt(i)).update();
		}

		// update all Royals
		for (int i = 0; i < royals.size(); ++i) {
			((Townie) royals.elementAt(i)).update();
		}
	}

	/**
	 * Example: 3 homeless in rain change happiness by -18 and then -5.
	 */
	public static void updateHappiness() {
		// update happiness
		Eco.modifyHappiness(-6 * homeless.size());

		switch (Game.weather) {
			case Game.WEATHER_SUNNY:
				Eco.modifyHappiness(2);
			break;

			case Game.WEATHER_RAIN:
				Eco.modifyHappiness(-5);
			break;

			case Game.WEATHER_STORM:
				Eco.modifyHappiness(-10);
			break;

			default: break;
		}
	}
	
	/**
	 * Creates and registers a unit. TOWNIE, SOLDIER and PROPAGANDIE start homeless at the
	 * townhall, a TOWNETTE gets no home or position, and a ROYAL is registered only while royal
	 * barracks exist, though the object is returned either way.
	 */
	public static Townie make(int type) {
		Townie t = new Townie();
		t.type = type;
		
		switch (type) {
			case TOWNIE:
				townies.addElement(t);
				slackers.addElement(t);
				t.setHome(null);
				t.setPosition(Bldg.townhall.getX(), Bldg.townhall.getY());
				logMessage("Townie spawned at " + t.x + "/" + t.y);
				Eco.increment(0x120000);
			break;
				
			case TOWNETTE:
				women.addElement(t);
				logMessage("Townette spawned.");
				Eco.increment(0x140000);
			break;
			
			case SOLDIER:
				soldiers.addElement(t);
				soldiers_slackers.addElement(t);
				t.setHome(null);
				t.setPosition(Bldg.townhall.getX(), Bldg.townhall.getY());
				logMessage("Soldier spawned.");
				Scripts.showTip(Scripts.TIP_FIRST_SOLDIER);
				Eco.increment(0xD0000);
			break;
				
			case ROYAL:
				if (Bldg.royalbarracks.size() > 0) {
					royals.addElement(t);
					royals_slackers.addElement(t);
					t.setHome(null);
					// For a ROYAL, setHome(null) asks Ai.findHome(), and the unit is placed there
					// only when the level is being restored.
					if (Game.level.restored && t.home != null) {
						t.setPosition(t.home.x, t.home.y);
					}
					logMessage("Royal spawned.");
					Eco.increment(0x130000);
				} else {
					logMessage("Royal NOT spawned - no Barracks!");
				}
			break;

			case PROPAGANDIE:
				propagandies.addElement(t);
				propagandies_slackers.addElement(t);
				t.setHome(null);
				t.setPosition(Bldg.townhall.getX(), Bldg.townhall.getY());
				logMessage("Propagandie spawned.");
				Scripts.showTip(Scripts.TIP_FIRST_PROPAGANDI);
				Eco.increment(0xC0000);
			break;
		}
		
		return t;
	}
	
	public static void make(int type, int count) {
		for (int i = 0; i < count; i += 1) {
			make(type);
		}
	}

	/**
	 * Offsets are reset but lift is kept.
	 */
	public void setPosition(int x,int y) {
		this.x = x;
		this.y = y;
		offsetX = offsetY = 0;
	}

	/**
	 * Moves a unit at the tile centre to a random spot; one already offset horizontally is left
	 * alone. With X_STEP 2, offsetX is twice offsetY, e.g. -3 gives -6, then the sign may flip
	 * randomly unless the tile forbids crossing in x, and a tile forbidding crossing in y forces
	 * it positive.
	 */
	public void setRandomPositionInTile() {
		if (offsetX != 0) {
			return;
		}
		offsetY = -Util.random(Y_STEP, Level.tileheight / 4) / Y_STEP * Y_STEP;
		offsetX = offsetY * X_STEP / X_STEP * X_STEP;

		if (!Game.level.details[x][y].isNoCrossX() && Util.coinFlip()) {
			offsetX = -offsetX;
		}
		if (Game.level.details[x][y].isNoCrossY()) {
			if (offsetX < 0) {
				offsetX = -offsetX;
			}
		}
	}

	public void setHome(Bldg b) {
		// A unit hidden in its old home is made visible before the home changes.
		if (activity == ACTIVITY_HOME) {
			setActivity(ACTIVITY_IDLE);
		}

		// A non-null home takes the unit off its homeless list; null puts it on the list once and
		// falls back to the townhall. SOLDIER and PROPAGANDIE also raise the new home's garrison,
		// and lower the old one when losing a home.
		switch (type) {
			case TOWNIE:
				if (b != null) {
					home = b;
					homeless.removeElement(this);
				} else {
					if (!homeless.contains(this)) {
						homeless.addElement(this);
					}
					home = Bldg.townhall;
				}
			break;

			case PROPAGANDIE:
				if (b != null) {
					home = b;
					b.garrison += 1;
					propagandies_homeless.removeElement(this);
				} else {
					if (home != null) {
						home.garrison -= 1;
					}
					if (!propagandies_homeless.contains(this)) {
						propagandies_homeless.addElement(this);
					}
					home = Bldg.townhall;
				}
			break;

			case SOLDIER:
				if (b != null) {
					home = b;
					b.garrison += 1;
					soldiers_homeless.removeElement(this);
				} else {
					if (home != null) {
						home.garrison -= 1;
					}
					if (!soldiers_homeless.contains(this)) {
						soldiers_homeless.addElement(this);
					}
					home = Bldg.townhall;
				}
			break;

			case ROYAL:
				// A ROYAL always gives up its old garrison slot, and without a new home
				// Ai.findHome() is asked for one.
				if (home != null) {
					home.garrison -= 1;
				}
				home = b;
				if (b != null) {
					b.garrison += 1;
					logMessage("Royal got a home at " + b.getX() + "/"+ b.getY());
				} else {
					Ai.findHome(this);
				}
			break;
		}
	}

	/**
	 * The work field is assigned last so each branch still sees the old workplace.
	 */
	public void setWork(Bldg b) {
		switch (type) {
			case TOWNIE:
				if (work != null) {
					// A TOWNIE losing its job leaves the building tile if it was working inside,
					// becomes a slacker, and rolls back any carried load via assignTasklist(null).
					if (b == null) {
						if (activity == ACTIVITY_WORKING) {
							x = work.getX();
							y = work.getY();
						
							offsetX = offsetY = 0;
						}
					
						slackers.addElement(this);
						assignTasklist(null);
					}
				} else {
					if (work == null && b != null) {
						slackers.removeElement(this);
					}
				}
			break;

			case TOWNETTE:
				// A TOWNETTE without a workplace is removed for good.
				if (b == null) {
					kill();
				}
			break;
			
			case ROYAL:
				// A ROYAL whose home is in a fight or not of faction 1 looks for a new home.
				if (b == null && (home.fight != null || home.faction != 1)) {
					Ai.findHome(this);
				}
			break;
		}
		work = b;
	}

	public void setHaul(int amt) {
		haul = amt;
	}

	/**
	 * Only the registries are emptied; the tile drawing lists are not touched.
	 */
	public static void clearPools() {
		women.removeAllElements();
		slackers.removeAllElements();
		townies.removeAllElements();
		homeless.removeAllElements();
		soldiers.removeAllElements();
		soldiers_homeless.removeAllElements();
		soldiers_slackers.removeAllElements();
		propagandies.removeAllElements();
		propagandies_homeless.removeAllElements();
		propagandies_slackers.removeAllElements();
		royals.removeAllElements();
		royals_slackers.removeAllElements();
	}

	/**
	 * Takes the unit out of every registry and the counters. A SOLDIER or PROPAGANDIE in a faction
	 * 0 home frees its garrison slot and the waiting homeless of that type are rehoused; a ROYAL
	 * also leaves its workplace's fight lists.
	 */
	public void kill() {
		switch (type) {
			case TOWNIE:
				townies.removeElement(this);
				slackers.removeElement(this);
				homeless.removeElement(this);
				Eco.decrement(0x120000);
			break;

			case TOWNETTE:
				women.removeElement(this);
				Eco.decrement(0x140000);
			break;

			case SOLDIER:
				logMessage("Soldier killed.");
				soldiers.removeElement(this);
				soldiers_homeless.removeElement(this);
				soldiers_slackers.removeElement(this);
				Device.vibrate(Config.VIBRATION_LOSE_SOLDIER);
				Eco.decrement(0xD0000);
				if (home != null && home.faction == 0) {
					home.garrison -= 1;
					findSoldierHomes();
				}
			break;

			case PROPAGANDIE:
				logMessage("Propagandi killed.");
				propagandies.removeElement(this);
				propagandies_homeless.removeElement(this);
				propagandies_slackers.removeElement(this);
				Device.vibrate(Config.VIBRATION_LOSE_SOLDIER);
				Eco.decrement(0xC0000);
				if (home != null && home.faction == 0) {
					home.garrison -= 1;
					findPropagandieHomes();
				}
			break;
			
			case ROYAL:
				logMessage("Royal killed.");
				if (home != null) {
					if (home.faction == 1) {
						home.garrison -= 1;
					}
				}
				royals.removeElement(this);
				royals_slackers.removeElement(this);
				if (work != null && work.fight != null) {
					work.fight.royals.removeElement(this);
					work.fight.royals_inbound.removeElement(this);
				}
				Eco.decrement(0x130000);
			break;
		}

		animation.detach();
		removeFromDrawingOrder();
	}

	/**
	 * SOLDIER strength is 50 when homeless or at the townhall, 75 in an unstaffed home, and
	 * otherwise comes from the barracks tech table; a ROYAL without home has 0.
	 */
	public int getStrength() {
		switch (type) {
			case ROYAL:
				if (home != null) {
					return Data.ROYAL_STRENGTH_BARRACKS[home.tech];
				}
			return 0;

			case SOLDIER:
				if (home == null || home == Bldg.townhall) {
					return 50;
				}
				if (home.getWorkers() == 0) {
					return 75;
				}
				return Data.SOLDIER_STRENGTH_BARRACKS[home.tech];

			case PROPAGANDIE:
				return 5;

			default: return 0;
		}

	}
	
	/**
	 * Writes the number of employed TOWNIEs, then for each one with work its building's pool index
	 * and project, then the counts of slackers, propagandies and soldiers. The first count equals
	 * the records written only while exactly the slackers lack work. Carried loads are not saved
	 * but added to the stockpile.
	 */
	public static void serializePool(DataOutputStream os) throws IOException {
		os.writeShort(townies.size() - slackers.size());
		for (int i = 0; i < townies.size(); i++) {
			Townie t = (Townie)townies.elementAt(i);
			if (t.work != null) {
				os.writeShort(Bldg.pool.indexOf(t.work));
				os.writeByte(t.project);
			}
			Eco.addStockpile(t.haul);
		}
		
		os.writeShort(slackers.size());
		os.writeShort(propagandies.size());
		os.writeShort(soldiers.size());
	}
	
	/**
	 * Reads fields in the exact order serializePool() wrote them. Each employed TOWNIE is
	 * recreated at its building and added as a worker with a wait of 0, 2, 4, ... so they start on
	 * different ticks; slackers follow, then faction 0 houses fill up from the homeless list and
	 * other buildings get their task lists.
	 */
	public static void restorePool(DataInputStream is) throws IOException {
		// restore townies ...
		int count = is.readShort();
		for (int i = 0; i < count; i++) {
			Townie t = make(Townie.TOWNIE);
			Bldg b = (Bldg)Bldg.pool.elementAt(is.readShort());
			t.project = is.readByte();
			t.setPosition(b.getX(),b.getY());
			b.addWorker(t);
			t.wait = i * 2;
		}
		
		// add slackers ...
		make(Townie.TOWNIE,is.readShort());
		
		// fix assignment of remaining slackers ...
		for (int i = 0; i < Bldg.pool.size(); i++) {
			Bldg b = (Bldg)Bldg.pool.elementAt(i);
			if (b.faction == 0) {
				if (b.type == 3 && b.constructionFinished()) {
					// assign homes ...
					for (int h = 0; h < Data.TOWNIES_HOUSES[b.tech]; h++) {
						Townie t = (Townie)homeless.firstElement();
						homeless.removeElementAt(0);
						t.setHome(b);
						if (t.work == null) {
							t.setPosition(b.getX(),b.getY());
						}
					}
				} else {
					b.assignTasklists();
				}
			}
		}

		// restore propagandies ...
		make(Townie.PROPAGANDIE,is.readShort());
		
		// restore soldiers ...
		make(Townie.SOLDIER,is.readShort());
		
		// find homes for soldiers and propagandies ...
		findPropagandieHomes();
		findSoldierHomes();
	}
	
	/**
	 * Gives at most one homeless PROPAGANDIE to each finished faction 0 building of type 13 with a
	 * free garrison slot per call, stopping once none are homeless; setHome() raises the garrison.
	 */
	public static void findPropagandieHomes() {
		for (int i = 0; i < Bldg.pool.size() && propagandies_homeless.size() > 0; i++) {
			Bldg b = (Bldg)Bldg.pool.elementAt(i);
			if (b.type == 13 && b.faction == 0) {
				if (b.constructionFinished()) {
					if (b.garrison < Data.getMaxGarrison(b.type,b.tech)) {
						Townie t = (Townie)propagandies_homeless.firstElement();
						propagandies_homeless.removeElementAt(0);
						t.setHome(b);
						if (Game.level.restored) {
							t.setPosition(b.x,b.y);
						}
					}
				}
			}
		}
	}

	/**
	 * Same as findPropagandieHomes() for SOLDIER units and building type 14.
	 */
	public static void findSoldierHomes() {
		for (int i = 0; i < Bldg.pool.size() && soldiers_homeless.size() > 0; i++) {
			Bldg b = (Bldg)Bldg.pool.elementAt(i);
			if (b.type == 14 && b.faction == 0) {
				if (b.constructionFinished()) {
					if (b.garrison < Data.getMaxGarrison(b.type,b.tech)) {
						Townie t = (Townie)soldiers_homeless.firstElement();
						soldiers_homeless.removeElementAt(0);
						t.setHome(b);
						if (Game.level.restored) {
							t.setPosition(b.x,b.y);
						}
					}
				}
			}
		}
	}
	
	/* DEBUG METHODS */

	private static final void logMessage(String msg) {
	}
}

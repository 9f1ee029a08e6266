package com.hg.townsmen6.game.gui;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Fight;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Mission;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.KeyHandler;
import com.hg.townsmen6.util.Vectir;

/**
 * Class serving as front-end interface between user and logic classes.
 */
public class Gui {
	public static int state = 0;
	public static int last;

	public static int camX;
	public static int dY;
	public static int aX;
	public static int camY;
	
	public static int cursorX;
	public static int cursorY;
	public static int cursorXdir;
	public static int cursorYdir;
	public static int LIST_SCROLL_SPEED;
	
	static Vectir buildables = new Vectir();
	static Vectir buildtechs = new Vectir();
	static int choice_type;
	static int choice_tech;
	static int choice_action;

	public static Detail clickDetail = null;
	public static Bldg clickBldg = null;
	public static boolean clickFlag = false;

	public static Placeable placeable = null;
	public static Bldg extensible = null;
	
	public static int[] extensions = null;
	public static int extensionIndex = 0;

	public static Vectir tradelist;
	private static int listMax; // list scroll maximum
	private static int listPos; // list position pix offset
	private static int windowDLines;

	private static int guiCursorState;
	private static int guiCursorLineIndex;
	private static int guiCursorLineMax;
	private static int guiCursorIconIndex;
	private static Vectir iconImages = new Vectir();
	private static boolean requestTraderUpdateIndex = false;
	
	public static Cutscene cutscene;
	// -----------------------------------------------------------------------

	public static boolean keyPressed(int keyCode, boolean down, boolean repeat) {
		// Movement directions are cleared on every key, so only the key handled now can set them.
		cursorXdir = 0;
		cursorYdir = 0;

		// held keys only repeat every 120 ticks, and only in states that scroll or move the cursor
		if (repeat && KeyHandler.getKeyPressTime(keyCode)%120 != 0) {
			if (state != 0 && state != 1 && state != 4 && state != 6 && state != 22 && state != 25) {
				return false;
			}
		}
		
		switch (state) {
		case -2:
			if (keyCode != 16 || !Mission.logDisplayed) {
				return cutscene.keyPressed(keyCode, down, repeat);
			}
			// While the mission log is open, key 16 is passed to the cutscene as key 8, so the log
			// key closes it the same way the back key does.
			cutscene.keyPressed(8, down, repeat);
			return true;
		case -1:
			return false;
		case 2:
			switch (keyCode) {
			case 2:
				if (Game.buildingAllowed && buildables.size() > 0) {
					choice_action = 1;
				}
				return false;
			case 3:
				if (Bldg.townhall != null) {
					choice_action = 3;
				}
				return false;
			case 4:
				if (Bldg.townhall != null) {
					choice_action = 2;
				}
				return false;
			case 5:
				if (Bldg.townhall != null) {
					choice_action = 4;
				}
				return false;
			case 7:
				pushHelpMenu(new Menu(2));
				return true;
			case 6:
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 3:
			switch (keyCode) {
			case 2:
				choice_tech++;
				// choice_tech runs from 0 up to and including the buildtechs entry, so with an
				// entry of 2 it cycles 0, 1, 2, 0.
				if (choice_tech > buildtechs.elementAt(choice_type)) {
					choice_tech = 0;
				}
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildtechs.elementAt(choice_type) > 1) {
					Sound.play(30);
				}
				return true;
			case 3:
				choice_type--;
				if (choice_type < 0) {
					// Adding the list size turns -1 into the last index, e.g. with 4 buildables 0
					// steps to 3.
					choice_type += buildables.size();
				}
				// Tech counts differ per building type, so the tech choice restarts at 0 whenever
				// the type changes.
				choice_tech = 0;
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildables.size() > 1) {
					Sound.play(30);
				}
				return true;
			case 4:
				choice_type++;
				// The modulo wraps the last index back to 0, which needs buildables to be
				// non-empty.
				choice_type %= buildables.size();
				choice_tech = 0;
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildables.size() > 1) {
					Sound.play(30);
				}
				return true;
			case 5:
				choice_tech--;
				if (choice_tech < 0) {
					// Stepping below 0 wraps to the highest tech, which is the buildtechs entry
					// itself.
					choice_tech = buildtechs.elementAt(choice_type);
				}
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildtechs.elementAt(choice_type) > 1) {
					Sound.play(30);
				}
				return true;
			case 6:
			case 7:
				placeable = Bldg.make(buildables.elementAt(choice_type), choice_tech, 0, true);
				setState(4);
				Sound.play(35);
				return true;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 4:
		case 6:
			switch (keyCode) {
			case 2:
				cursorYdir = -1;
				return false;
			case 3:
				cursorXdir = -1;
				return false;
			case 4:
				cursorXdir = +1;
				return false;
			case 5:
				cursorYdir = +1;
				return false;
			case 6:
			case 7:
				// Nothing happens on an invalid spot, so the player stays in placement and can
				// move on.
				if (placeable.validate(placeable.getX(), placeable.getY())) {
					boolean b = placeable.place();
					Sound.play(29);
					if (b) {
						if (placeable instanceof Bldg) {
							Gui.extensible = (Bldg) placeable;
						}
						Gui.extensions = Gui.extensible.getExtensions();
						setState(5);
					} else {
						// In state 6 a failed extension leaves the base building to be placed
						// again, and extensible is cleared after that.
						if (state == 6) {
							b = extensible.place();
							extensible = null;
							logMessage("Extensible re-placed, result: " + b);
						} else if (state == 4) {
							setState(0);
						}
					}
				}
				return true;
			case 8:
			case 22:
				// Cancelling placement downgrades any building held as extensible, then returns to
				// the map.
				if (Gui.extensible != null) {
					Gui.extensible.downgrade();
				}
				setState(0);
				return true;
			default:
				return false;
			}
		case 5:
			if (KeyHandler.getKeyPressTime(keyCode)%120 != 0 && repeat) {
				return false;
			}
			switch (keyCode) {
			case 3:
				extensionIndex--;
				if (extensionIndex < 0) {
					// Same wrap as the building list, over the extension codes of the extensible
					// building.
					extensionIndex += extensions.length;
				}
				setToolTip(Bldg.getName(extensions[extensionIndex], 0));
				Sound.play(30);
				return true;
			case 4:
				extensionIndex++;
				extensionIndex %= extensions.length;
				setToolTip(Bldg.getName(extensions[extensionIndex], 0));
				Sound.play(30);
				return true;
			case 6:
			case 7:
				placeable = extensible.makeExtension(extensions[extensionIndex]);
				setState(6);
				Sound.play(35);
				return true;
			case 8:
			case 22:
				extensible.downgrade();
				setState(0);
				return true;
			default:
				return false;
			}
		case 7:
			switch (keyCode) {
			case 6:
			case 7:
				boolean upgraded = clickBldg.upgrade();
				Sound.play(29);
				if (upgraded) {
					if (state != 6) {
						extensionIndex = 0;
					}
					extensible = clickBldg;
					extensions = extensible.getExtensions();
					setState(5);
				} else {
					if (state == 6) {
						boolean b = extensible.place();
						extensible = null;
						logMessage("Extensible re-placed, result: " + b);
					}
					setState(0);
				}
				return true;
			case 8:
			case 22:
				// A declined confirmation returns to whichever state opened it.
				setState(last);
				return true;
			default:
				return false;
			}
		case 8:
			switch (keyCode) {
			case 6:
			case 7:
				Sound.play(31);
				clickBldg.destroy();
				setState(0);
				return true;
			case 8:
			case 22:
				setState(last);
				return true;
			default:
				return false;
			}
		case 9:
			switch (keyCode) {
			case 7:
				Sound.play(31);
				clickBldg.downgrade();
				setState(0);
				return true;
			case 8:
			case 22:
				setState(last);
				return true;
			default:
				return false;
			}
		case 21:
			if (keyCode == 7) {
				pushHelpMenu(new Menu(19));
				return true;
			}
			if (keyCode == 8 || keyCode == 22) {
				setState(0);
				return true;
			}
			// guiCursorState 3 means the cursor sits on the window's icon row, and 1 means it sits
			// on a content line.
			if (guiCursorState == 3) {
				switch (keyCode) {
				case 2:
					// Up from the icon row lands on the last line and down lands on the first, so
					// the cursor wraps vertically through the icons.
					guiCursorLineIndex = guiCursorLineMax;
					guiCursorState = 1;
					setToolTip(getStaticCursorTooltip());
					return true;
				case 3:
					prevWindowIcon();
					return true;
				case 4:
					nextWindowIcon();
					return true;
				case 5:
					guiCursorLineIndex = 0;
					guiCursorState = 1;
					setToolTip(getStaticCursorTooltip());
					return true;
				case 6:
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ENTER")) {
						setState(0);
					}
					return false;
				default:
					return false;
				}
			}
			switch (keyCode) {
			case 2:
				if (guiCursorLineIndex > 0) {
					guiCursorLineIndex--;
					setToolTip(getStaticCursorTooltip());
				} else {
					// Up from the first line moves onto the icon row, starting at its last icon.
					guiCursorState = 3;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			case 3:
				if (guiCursorLineIndex == 0) {
					if (clickBldg.fight != null) {
						clickBldg.fight.removePropagandie(false);
						Sound.play(30);
					}
				} else if (clickBldg.fight != null) {
					clickBldg.fight.removeSoldier(false);
					Sound.play(30);
				}
				return true;
			case 4:
				if (guiCursorLineIndex == 0) {
					// A fight is only created once a free unit exists to join it.
					if (Townie.propagandies_slackers.size() > 0) {
						if (clickBldg.fight == null) {
							clickBldg.fight = new Fight(clickBldg);
						}
						clickBldg.fight.addPropagandie();
						Sound.play(30);
					}
				} else if (Townie.soldiers_slackers.size() > 0) {
					if (clickBldg.fight == null) {
						clickBldg.fight = new Fight(clickBldg);
						clickBldg.fight.addSoldier();
						Sound.play(30);
						guiCursorLineIndex = 1;
						setToolTip(getStaticCursorTooltip());
					} else {
						clickBldg.fight.addSoldier();
					}
				}
				return true;
			case 5:
				if (guiCursorLineIndex < guiCursorLineMax) {
					guiCursorLineIndex++;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = 3;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			case 6:
				guiCursorState = 3;
				guiCursorIconIndex = iconImages.size()-1;
				setToolTip(getWindowIconTooltip());
				return true;
			default:
				return false;
			}
		case 22:
			switch (keyCode) {
			case 2:
				// listPos is kept within 0 to listMax.
				listPos = Math.max(0, listPos - LIST_SCROLL_SPEED);
				return false;
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 5:
				listPos = Math.min(listMax, listPos + LIST_SCROLL_SPEED);
				return false;
			case 6:
				if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
					setState(7);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
					setState(8);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
					clickBldg = null;
					setState(23);
					guiCursorIconIndex = 0;
					setToolTip(getWindowIconTooltip());
				} else {
					setState(0);
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(4));
				return true;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 23:
			switch (keyCode) {
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 6:
				if (guiCursorState == 3) {
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
						clickBldg = null;
						setState(22);
						guiCursorIconIndex = 0;
						setToolTip(getWindowIconTooltip());
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
						clickBldg = Bldg.townhall;
						setState(7);
						setToolTip(getWindowIconTooltip());
					} else {
						setState(0);
					}
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(6));
				return false;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 24:
		case 28:
			switch (keyCode) {
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 6:
				if (guiCursorState == 3) {
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
						setState(7);
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
						setState(8);
					} else {
						setState(0);
					}
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(getMenuForBuilding(clickBldg.type)));
				return false;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 25:
			if (guiCursorState == 3) {
				switch (keyCode) {
				case 2:
					guiCursorState = 1;
					// Picks the line nearest the middle of the visible window. For example,
					// listPos 120, body height 40 and windowDLines 6 give 3 + 3 = 6, capped at the
					// last trade index.
					guiCursorLineIndex = Math.min(tradelist.size()-1,
							listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + windowDLines / 2);
					setToolTip(getStaticCursorTooltip());
					return false;
				case 3:
					prevWindowIcon();
					return true;
				case 4:
					nextWindowIcon();
					return true;
				case 6:
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
						setState(8);
					} else {
						setState(0);
					}
					return true;
				case 7:
					pushHelpMenu(new Menu(10));
					return true;
				case 8:
				case 22:
					setState(0);
					return true;
				default:
					return false;
				}
			}
			switch (keyCode) {
			case 2:
				guiCursorLineIndex--;
				// The trade cursor wraps at both ends. The flag asks for the list position to
				// follow the new index.
				if (guiCursorLineIndex < 0) guiCursorLineIndex = tradelist.size()-1;
				requestTraderUpdateIndex = true;
				return true;
			case 3:
				// Left sells and right buys the selected good. Both return false, like the cursor
				// keys.
				Eco.sell(tradelist.elementAt(guiCursorLineIndex));
				return false;
			case 4:
				Eco.buy(tradelist.elementAt(guiCursorLineIndex));
				return false;
			case 5:
				guiCursorLineIndex++;
				if (guiCursorLineIndex > tradelist.size()-1) guiCursorLineIndex = 0;
				requestTraderUpdateIndex = true;
				return true;
			case 6:
				// -1 marks that no trade line is selected while the icon row has focus.
				guiCursorLineIndex = -1;
				guiCursorState = 3;
				guiCursorIconIndex = iconImages.size()-1;
				setToolTip(getWindowIconTooltip());
				return true;
			case 7:
				pushHelpMenu(new Menu(10));
				return true;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 29:
			switch (keyCode) {
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 6:
				if (guiCursorState == 3) {
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
						setState(7);
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
						enterManagementState();
						guiCursorState = 3;
						// Re-entering management resets the cursor, so the second-to-last icon is
						// chosen here.
						guiCursorIconIndex = iconImages.size()-2;
						setToolTip(getWindowIconTooltip());
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
						setState(8);
					} else {
						setState(0);
					}
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(getMenuForBuilding(clickBldg.type)));
				return false;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 10:
		case 26:
		case 27:
			// These states skip the per-key switch and share the generic window handling below.
			break;
		default:
			switch (keyCode) {
			case 2:
				cursorYdir = -1;
				return false;
			case 3:
				cursorXdir = -1;
				return false;
			case 4:
				cursorXdir = +1;
				return false;
			case 5:
				cursorYdir = +1;
				return false;
			case 6:
				// A press over the calendar in the top-left HUD corner advances the day instead of
				// clicking the map.
				if (cursorX < Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_X 
						&& cursorY < Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_Y) {
					Game.nextDay();
					return true;
				}
				stopCursor();
				clickFlag = false;
				clickMap();
				// Management opens only when the click found both a detail and a building. Any
				// other click opens the action menu in state 2.
				if (clickDetail != null && clickBldg != null) {
					if (clickBldg != null) {
						enterManagementState();
					}
					return true;
				}
				setState(2);
				return true;
			case 7:
				// This toggles speed between 1 and 3, and any speed other than 1, including 0,
				// becomes 1.
				if (Game.speed != 0 && Game.speed == 1) {
					Game.speed = 3;
				} else {
					Game.speed = 1;
				}
				return true;
			case 16:
				if (Bldg.townhall != null && cutscene == null) {
					setState(0);
					Mission.showLog();
					Mission.logDisplayed = true;
				}
				return false;
			case 19:
				Game.nextDay();
				return true;
			case 20:
				if (Bldg.townhall == null) {
					// With no townhall, the camera falls back to the aX/dY position.
					camX = aX;
					camY = dY;
				} else {
					// This is the isometric tile-to-screen mapping, centred on the canvas. With
					// tilewidth 64 and the townhall at (3, 5), x is (3 + 5) * 32 = 256 minus half
					// the canvas width, and y is (5 - 3) times half the tile height minus half the
					// canvas height.
					camX = Bldg.townhall.getX() * (Level.tilewidth/2) + Bldg.townhall.getY() * (Level.tilewidth/2) - Gfx.canvasWidth/2;
					camY = Bldg.townhall.getY()*(Level.tileheight/2) - Bldg.townhall.getX()*(Level.tileheight/2) - Gfx.canvasHeight/2;
				}
				return true;
			default:
				return false;
			}
		}

		// The help key does not return, and since no branch below handles key 7 it ends with
		// false.
		if (keyCode == 7) {
			pushHelpMenu(new Menu(getMenuForBuilding(clickBldg.type)));
		} else if (keyCode == 8 || keyCode == 22) {
			setState(0);
			return true;
		}

		if (guiCursorState == 3) {
			if (keyCode == 2) {
				guiCursorLineIndex = guiCursorLineMax;
				guiCursorState = 1;
				setToolTip(getStaticCursorTooltip());
				return true;
			}
			if (keyCode == 3) {
				prevWindowIcon();
				return true;
			}
			if (keyCode == 4) {
				nextWindowIcon();
				return true;
			}
			if (keyCode == 5) {
				guiCursorLineIndex = 0;
				guiCursorState = 1;
				setToolTip(getStaticCursorTooltip());
				return true;
			}
			if (keyCode == 6) {
				if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
					setState(7);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
					setState(8);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_CANCELUPGRADE")) {
					setState(9);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
					setState(29);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ENTER")) {
					setState(0);
				}
				// The tooltip is refreshed after any icon command, including states just entered.
				setToolTip(getWindowIconTooltip());
			}
		} else {
			if (keyCode == 2) {
				if (guiCursorLineIndex > 0) {
					guiCursorLineIndex--;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = 3;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			}
			if (keyCode == 3) {
				// Line 0 changes the worker count. Other lines move one worker between the
				// secondary and primary projects, keeping the total and each capacity.
				if (guiCursorLineIndex == 0) {
					clickBldg.removeWorker();
					Sound.play(30);
				} else if (clickBldg.getPrimaryProjectWorkers() > 0
						&& clickBldg.getSecondaryProjectWorkers() < clickBldg.getSecondaryProjectCapacity()) {
					// For example, 3 primary and 1 secondary become 2 and 2.
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers()-1, clickBldg.getSecondaryProjectWorkers()+1);
					Sound.play(30);
				}
				return true;
			}
			if (keyCode == 4) {
				if (guiCursorLineIndex == 0) {
					clickBldg.addWorker();
					// Tasks are handed out again after a worker is added.
					clickBldg.assignTasklists();
					Sound.play(30);
				} else if (clickBldg.getSecondaryProjectWorkers() > 0
						&& clickBldg.getPrimaryProjectWorkers() < clickBldg.getPrimaryProjectCapacity()) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers()+1, clickBldg.getSecondaryProjectWorkers()-1);
					Sound.play(30);
				}
				return true;
			}
			if (keyCode == 5) {
				if (guiCursorLineIndex < guiCursorLineMax) {
					guiCursorLineIndex++;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = 3;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			}
			if (keyCode == 6) {
				guiCursorState = 3;
				guiCursorIconIndex = iconImages.size()-1;
				setToolTip(getWindowIconTooltip());
				return true;
			}
		}
		return false;
	}
}

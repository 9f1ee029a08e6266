package com.hg.townsmen6.game.gui;

import android.util.DisplayMetrics;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Tile;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Vectir;

import java.util.Vector;

/**
 * Static GUI state shared by input handling, hit-testing and cutscene sequencing; state selects
 * which handler a pointer event reaches.
 */
public class Gui {
	// //////////////////////////////////////////////////////////////////
	// FIELDS
	// //////////////////////////////////////////////////////////////////
	public static int state;

	public static boolean clickFlag = false;

	// //////////////////////////////////////////////////////////////////
	// CUTSCENES
	// //////////////////////////////////////////////////////////////////
	public static Vector cutscenes = new Vector();
	public static Cutscene cutscene;

	// ////////////////////////////////////////////////////////////////
	// WINDOW
	// ////////////////////////////////////////////////////////////////
	public static int mapX, mapY, windowX, windowY, windowW, windowH, viewTLx, viewTLy, viewBRx, viewBRy, camX, camY;
	public static int cursorX, cursorY, clickDetailX, clickDetailY;
	public static Tile clickTile = null;
	public static Detail clickDetail = null;
	public static Bldg clickBldg = null;
	public static int windowIconBarY = 0;
	private static Vectir iconImages = new Vectir();

	private static boolean requestTraderUpdateIndex = false;

	public static void screen2map(final int x, final int y) {
		// isometric screen position to map tile
		int screenX = x + camX + Level.tilewidth / 2;
		int screenY = y + camY + Level.tileheight / 2;
		// Halving x lets both axes be divided by the same half tile width.
		screenX /= 2;
		// Integer division truncates toward zero, so points just past the top or left map edge
		// give 0, not -1. Example: tilewidth 64, tileheight 32, camera 0,0, point 0,0: screenX
		// 32/2 = 16, screenY 16, mapX 0, mapY 1.
		mapX = (screenX - screenY) / (Level.tilewidth / 2);
		mapY = (screenX + screenY) / (Level.tilewidth / 2);
	}

	public static void calcViewingVolume() {
		screen2map(Gfx.canvasWidth, 0);
		// Each bound is clamped into the map, so a camera beyond an edge still yields valid
		// indices.
		viewTLx = Math.min(Math.max(mapX, 0), Game.level.width - 1);
		screen2map(0, 0);
		viewTLy = Math.min(Math.max(mapY, 0), Game.level.height - 1);
		screen2map(0, Gfx.canvasHeight);
		viewBRx = Math.min(Math.max(mapX - 1, 0), Game.level.width - 1);
		screen2map(Gfx.canvasWidth, Gfx.canvasHeight);
		viewBRy = Math.min(Math.max(mapY + 1, 0), Game.level.height - 1);
	}

	public static void clickMap() {
		clickBldg = null;
		clickDetail = null;
		clickTile = null;
		int mX = mapX;
		int mY = mapY;
		int mX0 = mX - 1;
		int mY0 = mY + 1;
		int mX1 = mX - 1;
		int mY1 = mY + 1;
		if ((mX >= 0) && (mX < Game.level.width)) {
			if ((mapY >= 0) && (mapY < Game.level.height)) {
				clickTile = Game.level.map[mapX][mapY];
			}
		}
		if (state == 4 || state == 6) {
			// details are not hit-tested in these states
		} else {
			// Neighbours that lie lower on screen are tested before the clicked tile, so a tall
			// image from a tile in front wins the tap. The first hit returns and later tiles are
			// not tested.
			if (detailHit(mX1, mY1)) {
				return;
			} else if (detailHit(mX, mY0)) {
				return;
			} else if (detailHit(mX0, mY)) {
				return;
			} else if (detailHit(mX, mY)) {
				return;
			}
		}
		// no click on details, use the detail on the clicked tile
		if (clickTile != null) {
			clickDetail = Game.level.details[mapX][mapY];
			if (clickDetail != null && !clickDetail.isVolatile()) {
				if (clickDetail.parent == null) {
					clickDetailX = mapX;
					clickDetailY = mapY;
					setToolTip(Bldg.getName(clickDetail.type, 0));
				} else {
					clickBldg = clickDetail.parent;
					// Inside building type 5, parts other than 160 are named by their own type
					// rather than by the building.
					if (clickBldg.type == 5
							&& clickDetail.type != 160) {
						setToolTip(Bldg.getName(clickDetail.type, 0));
					} else {
						setToolTip(Bldg.getName(clickBldg.type,
								clickBldg.tech));
					}
					clickDetailX = clickBldg.getX();
					clickDetailY = clickBldg.getY();
				}
			}
		}
	}

	private static boolean detailHit(int mX, int mY) {
		int wd2 = Level.tilewidth / 2;
		int ht2 = Level.tileheight / 2;
		int dx, dy;
		// Tiles outside the map never hit, so callers may pass neighbours off the edge.
		if ((mX >= Game.level.width) || (mX < 0)) return false;
		if ((mY >= Game.level.height) || (mY < 0)) return false;
		// Projects the tile back to screen space, then offsets by camera and cursor, so dx/dy is
		// the image origin relative to the tap point.
		dx = (mX * wd2) + (mY * wd2);
		dy = (mY * ht2) - (mX * ht2);
		dx = dx - camX - cursorX;
		dy = dy - camY - cursorY;
		if (Game.level.details[mX][mY] != null
				&& !Game.level.details[mX][mY].isVolatile()) {
			if (Gfx.imageHit(Game.level.details[mX][mY].image,
					Game.level.details[mX][mY].frame,
					dx, dy)) {
				clickDetail = Game.level.details[mX][mY];
				if (Game.level.details[mX][mY].parent == null) {
					clickDetailX = mX;
					clickDetailY = mY;
					setToolTip(Bldg.getName(clickDetail.type, 0));
				} else {
					clickBldg = Game.level.details[mX][mY].parent;
					if (clickBldg.type == 5
							&& clickDetail.type != 160) {
						setToolTip(Bldg.getName(clickDetail.type, 0));
					} else {
						setToolTip(Bldg.getName(clickBldg.type,
								clickBldg.tech));
					}
					clickDetailX = clickBldg.getX();
					clickDetailY = clickBldg.getY();

				}
				return true;
			}
		}
		return false;
	}

	/** @return true if tooltip was set (mouse inside hit areas) */
	private static boolean foregroundHit() {
		// Regions are tested in order and the first match sets the tooltip. Only states 0 and 1
		// have HUD regions.
		switch (state) {
		case 0:
		case 1:
			if (cursorX < Gfx.getImageWidth(HG
					.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_X
					&& cursorY < Gfx.getImageHeight(HG
							.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_Y) {
				setToolTip(Language.get(64));
				return true;
			} else if (cursorX > Gfx.canvasWidth
					- Gfx.getImageWidth(getUnemployedImage())
					&& cursorY < Gfx.getImageHeight(getUnemployedImage())) {
				setToolTip(Language.get(90));
				return true;
			} else if (HG.hasFloatingAdView ? (cursorX > 0
					&& cursorX < Gfx.getImageWidth(HG
							.getImage("IMG_GUI_EVENTS"))
							+ Config.HUD_EDGE_BUFFER_X
					&& cursorY > Gfx.getImageHeight(HG
							.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_Y && cursorY < Gfx
							.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
							+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
							+ Config.HUD_EDGE_BUFFER_Y)
					: (cursorX > Gfx.getImageWidth(HG
							.getImage("IMG_GUI_CALENDAR"))
							+ Config.HUD_EDGE_BUFFER_X
							&& cursorX < Gfx.getImageWidth(HG
									.getImage("IMG_GUI_CALENDAR"))
									+ Gfx.getImageWidth(HG
											.getImage("IMG_GUI_EVENTS"))
									+ Config.HUD_EDGE_BUFFER_X && cursorY < (Gfx
									.getImageHeight(HG.getImage("IMG_GUI_EVENTS")) + Config.HUD_EDGE_BUFFER_Y))) {
				switch (Game.weather) {
				case 0:
					setToolTip(Language.get(73));
					break;
				case 1:
					setToolTip(Language.get(70));
					break;
				case 2:
					setToolTip(Language.get(72));
					break;
				// An unknown weather value returns false without testing the remaining regions.
				default:
					return false;
				}
				return true;
			} else if (Eco.trade
					&& ((HG.hasFloatingAdView ? cursorX < (Gfx
							.getImageWidth(HG.getImage("IMG_GUI_EVENTS")) + Config.HUD_EDGE_BUFFER_X)
							&& cursorY > Gfx.getImageHeight(HG
									.getImage("IMG_GUI_CALENDAR"))
									+ Gfx.getImageHeight(HG
											.getImage("IMG_GUI_EVENTS"))
											+ Config.HUD_EDGE_BUFFER_Y && cursorY < Gfx
											.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
											+ (Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS")) * 2)
											+ Config.HUD_EDGE_BUFFER_Y
									: cursorX < (Gfx.getImageWidth(HG
											.getImage("IMG_GUI_EVENTS")) + Config.HUD_EDGE_BUFFER_X)
											&& cursorY > Gfx
											.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
											+ Config.HUD_EDGE_BUFFER_Y && cursorY < Gfx
											.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
											+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
											+ Config.HUD_EDGE_BUFFER_Y))) {
				setToolTip(Language.get(69));
				return true;
			}
			int hudY = Config.HUD_EDGE_BUFFER_Y;
			if (Townie.townies.size() > 0) {
				// The happiness icon shows only below 30 or from 90 up. When it shows, hudY grows
				// by one icon so the town hall icons below it shift down.
				if (HG.hasFloatingAdView) {
					if ((Eco.happiness < 30) || (Eco.happiness >= 90))
						hudY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
					if (cursorX > (Gfx.canvasWidth
							- Gfx.getImageWidth(HG
									.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
							&& cursorY > Gfx.getImageHeight(getUnemployedImage())
							+ Config.HUD_EDGE_BUFFER_Y
							&& cursorY < Gfx.getImageHeight(getUnemployedImage())
							+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
							+ Config.HUD_EDGE_BUFFER_Y) {
						if (Eco.happiness < 30) {
							setToolTip(Language.get(71));
							return true;
						} else if (Eco.happiness >= 90) {
							setToolTip(Language.get(67));
							return true;
						}
					}
				} else {
					if (cursorX > (Gfx.canvasWidth
							- Gfx.getImageWidth(getUnemployedImage())
							- Gfx.getImageWidth(HG
									.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
							&& cursorY < Gfx.getImageHeight(HG
									.getImage("IMG_GUI_EVENTS"))
									+ Config.HUD_EDGE_BUFFER_Y) {
						if (Eco.happiness < 30) {
							setToolTip(Language.get(71));
						} else if (Eco.happiness >= 90) {
							setToolTip(Language.get(67));
						} else {
							// 30 - 89
							return false;
						}
						return true;
					}
				}
			}
			// The first slot shows homelessness before missing fountains. The second slot is
			// tested only when the cursor is outside the first.
			if (Bldg.townhall != null) {
				if (cursorX > (Gfx.canvasWidth
						- Gfx.getImageWidth(HG
								.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_Y)
						&& cursorY > Gfx.getImageHeight(getUnemployedImage())
						+ hudY
						&& cursorY < Gfx.getImageHeight(getUnemployedImage())
						+ hudY + Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))) {
					if (Townie.homeless.size() > 0) {
						setToolTip(Language.get(68));
						return true;
					} else if (Bldg.fountains.size() == 0) {
						// no fountains
						setToolTip(Language.get(74));
						return true;
					}
				} else if (cursorX > (Gfx.canvasWidth
						- Gfx.getImageWidth(HG
								.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
						&& cursorY > Gfx
						.getImageHeight(getUnemployedImage()) + hudY
						+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
						&& cursorY < hudY
						+ Gfx.getImageHeight(getUnemployedImage())
						+ (Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS")) * 2)) {
					if (Bldg.fountains.size() == 0) {
						// no fountains
						setToolTip(Language.get(74));
						return true;
					}
				}
			}
			break;
		}
		return false;
	}

	public static void nextCutscene() {
		if (cutscene != null) Scripts.hookCutsceneEnd(cutscene);
		// With an empty queue, the ended cutscene stays in cutscene and state is unchanged.
		if (!cutscenes.isEmpty()) {
			// The start hook runs before the cutscene leaves the queue and before begin().
			Scripts.hookCutsceneStart(cutscene = (Cutscene) cutscenes.firstElement());
			cutscenes.removeElementAt(0);
			if (cutscene.smartbox != null) {
				// The box shows a quarter of the canvas only if the content exceeds it by more
				// than the minimum scroll height; otherwise it shows all of it. Example: canvas
				// 800, content 500, minimum 100: 500 - 200 = 300 > 100, so height 200.
				cutscene.smartbox.snapHeight(0, cutscene.smartbox.content_height - Gfx.canvasHeight / 4 > HG
						.getOffset("OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT") ? Gfx.canvasHeight / 4
						: cutscene.smartbox.content_height);
			}
			cutscene.begin();
			setState(-2);
		}
	}

	public static void addCutscene(Cutscene cs) {
		cutscenes.addElement(cs);
	}

	public static void clearCutscenes() {
		cutscenes.removeAllElements();
		// Clearing calls no end hook for the running cutscene.
		cutscene = null;
		setState(0);
	}

	private static int guiCursorState, guiCursorIconIndex;

	private static int listPos;
	private static int listMax;

	private static boolean clickedCalendar = false;

	public static boolean pointerPressed(final int x, final int y,
			final boolean isDown, boolean isClick) {
		clickFlag = false;
		clickDetail = null;
		clickTile = null;
		if (iconImages.size() > 0 && isDown) {
			// A single icon sits at the right end; several are spread from the left offset to the
			// right offset.
			int start = (iconImages.size() == 1) ? (windowX + windowW - HG
					.getOffset("OFFSET_WINDOW_ICON_X"))
					: (windowX + HG.getOffset("OFFSET_WINDOW_ICON_X"));
			int inc = (windowW - HG.getOffset("OFFSET_WINDOW_ICON_X") * 2)
					/ Math.max(iconImages.size() - 1, 1);
			// Shifts from icon centre to left edge.
			start -= Gfx.getImageWidth(HG.getImage("IMG_WINDOW_ICONS_ENABLED")) / 2;
			for (int i = 0; i < iconImages.size(); i++) {
				if (checkBounds(
						x,
						y,
						start + i * inc,
						windowIconBarY
								+ Gfx.getImageProperty(HG.getImage("IMG_WINDOW_ICONS_ENABLED"),
										6)
								- Gfx.getImageHeight(iconImages.elementAt(i)),
						Gfx.getImageWidth(iconImages.elementAt(i)),
						Gfx.getImageHeight(iconImages.elementAt(i)))) {
					guiCursorIconIndex = i;
					guiCursorState = 3;
					logMessage(" clicked on icon # "
							+ guiCursorIconIndex);
					return keyPressed(6, false, false);
				}
			}
		}
		// taps beside a window act like arrow keys
		switch (state) {
		case 3:
			// Taps above send 2 and below send 5. State 3 then falls through to the left and right
			// checks.
			if (x > windowX && x < windowX + windowW && y < windowY) {
				if (isDown) {
					return keyPressed(2, false, false);
				}
			}
			if (x > windowX && x < windowX + windowW
					&& y > windowY + windowH) {
				if (isDown) {
					return keyPressed(5, false, false);
				}
			}
			// fall through
		case 5:
		case 10:
		case 21:
		case 25:
		case 26:
		case 27:
			// Left of the window sends 3, right sends 4.
			if (x < windowX && y > windowY && y < windowY + windowH) {
				if (isDown) {
					return keyPressed(3, false, false);
				}
			}
			if (x > windowX + windowW && y > windowY
					&& y < windowY + windowH) {
				if (isDown) {
					return keyPressed(4, false, false);
				}
			}
			break;
		}
		switch (state) {
		case 3:
		case 5:
			if (x > windowX && x < windowX + windowW && y > windowY
					&& y < windowY + windowH) {
				if (isDown) {
					return keyPressed(6, false, false);
				}
			}
			// Every tap in states 3 and 5 is consumed. A tap outside the window closes only state
			// 3.
			if (isDown && state == 3) setState(0);
			return true;
		case 2:
			if (isDown) {
				int orallySub = 0;
				// On high-density screens each action button's hit area grows by 20 pixels on both
				// sides along its axis.
				if (J2MEActivity.getInstance().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH)
					orallySub = 20;
				int w = Gfx.getImageWidth(HG.getImage("IMG_ICONS_ACTION"));
				int h = Gfx.getImageHeight(HG.getImage("IMG_ICONS_ACTION"));
				if (checkBounds(
						x,
						y,
						cursorX - w / 2,
						cursorY
								- h
								+ Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_BUILD"),
										5) / 2 + orallySub, w, h + 2 * orallySub)) {
					// Press and release are sent together so the tap acts as a full key stroke.
					keyPressed(2, false, false);
					return keyReleased(2);
				} else if (checkBounds(
						x,
						y,
						cursorX - w / 2,
						cursorY
								+ Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_LOG"),
										5) / 2 - orallySub, w, h + 2 * orallySub)) { // Town Log
					keyPressed(5, false, false);
					return keyReleased(5);
				} else if (checkBounds(
						x,
						y,
						cursorX
								- w
								+ Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_STATS") + orallySub,
										4) / 2, cursorY - h / 2, w + 2 * orallySub,
										h)) { // Town Stats
					keyPressed(3, false, false);
					return keyReleased(3);
				} else if (checkBounds(
						x,
						y,
						cursorX + Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_STORES"), 5) / 2
								- orallySub, cursorY - h / 2, w + 2 * orallySub, h)) { // Town Stores
					keyPressed(4, false, false);
					return keyReleased(4);

				} else {
					// A tap outside the four action buttons closes the menu.
					setState(0);
					return false;
				}
			}
			return false;
		case 25:
			return guiTrade_onPointerPressed(isDown, x, y);
		case 10:
		case 26:
		case 27:
			return guiBldg_onPointerPressed(isDown, x, y);
		case 21:
			return guiFight_onPointerPressed(isDown, x, y);
		case -2:
			if (cutscene.smartbox != null)
				cutscene.smartbox.setScrollSpeed(0, 0);
			if (isDown) return cutscene.keyPressed(6, false, false);
			return false;
		default:
			boolean onCalendar = (x < Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR")) && y < Gfx
					.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")));
			if (!onCalendar) clickedCalendar = false;
			cursorX = x;
			cursorY = y;
			clickFlag = false;
			updateHover();
			// A press counts as a confirm when it is a click, or when this press and the previous
			// one both hit the calendar.
			if ((isClick && isDown) || (isDown && clickedCalendar)) {
				clickedCalendar = false;
				return keyPressed(6, false, false);
			}
			if (isDown) {
				// Only a press arms the calendar; a press elsewhere disarms it.
				clickedCalendar = onCalendar;
			}
			break;
		}
		return false;
	}

	public static boolean handleLongClick() {
		// Long clicks are taken only in game state 1 while the map states 0, 1, 4 or 6 are active.
		if (HG.getState() == 1 && (state == 0 || state == 1 || state == 4 || state == 6)) return true;
		return false;
	}

	public static boolean pointerMoved(int x, int y, int oldX, int oldY) {
		clickFlag = false;
		clickDetail = null;
		clickTile = null;
		switch (state) {
		case -2:
			if (cutscene.smartbox != null)
				cutscene.smartbox.setScrollSpeed(0, oldY - y);
			return false;
		case 22:
			int z, w;
			w = Math.abs(x - oldX);
			z = y - oldY;
			// Only mostly vertical drags scroll the list. listPos stays within 0..listMax, and
			// dragging up moves it forward.
			if (w < Math.abs(z)) {
				// Up
				if (y < oldY)
					listPos = Math.min(listMax, listPos + (oldY - y));
				else if (y > oldY) listPos = Math.max(0, listPos - z);
			}
			return false;
		case -1:
		case 3:
		case 5:
			return true;
		case 21:
			return guiFight_onPointerMoved(x, y, oldX, oldY);
		case 29:
			return true;
		case 25:
			// Any drag cancels a pending trader index update.
			requestTraderUpdateIndex = false;
			return guiTrade_onPointerMoved(x, y, oldX, oldY);
		case 24:
		case 23:
			return true;
		case 10:
		case 26:
		case 27:
			return guiBldg_onPointerMoved(x, y, oldX, oldY);
		default:
			// drag pans the camera
			if (y < oldY) {
				camY += Math.abs(oldY - y);
				cursorY -= Math.abs(oldY - y);
			} else if (y > oldY) {
				camY -= Math.abs(y - oldY);
				cursorY += Math.abs(y - oldY);
			}
			if (x > oldX) {
				camX -= Math.abs(x - oldX);
				cursorX += Math.abs(oldX - x);
			} else if (x < oldX) {
				camX += Math.abs(oldX - x);
				cursorX -= Math.abs(oldX - x);
			}
			// Runs after both axes so clipping sees the final position.
			clipCamera();
			return false;
		}
	}

}

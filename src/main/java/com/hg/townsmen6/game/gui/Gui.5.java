package com.hg.townsmen6.game.gui;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Vectir;

/**
 * Static GUI state; paint draws the overlay chosen by state on top of the foreground elements, so
 * all fields are shared by every menu.
 */
public class Gui
{

	public static int state;

	private static int guiCursorState		=  0;
	private static int guiCursorLineIndex	=  0;

	public static int windowW;
	public static int windowX = 0;
	public static int windowY = 0;

	public static int cursorX;
	public static int cursorY;

	public static int mapX;
	public static int mapY;

	public static Cutscene cutscene;

	public static Bldg clickBldg 	= null;
	public static Placeable placeable = null;

	static int choice_type = 0; 	// for choosing buildings
	static int choice_tech = 0; 	// for choosing buildings
	public static int[] extensions = null;
	public static int extensionIndex = 0;

	static Vectir buildables = new Vectir();
	static Vectir buildtechs = new Vectir();

	static int choice_action = 0;

	private static void drawResearchMenu(Graphics g) {
		int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		int y = windowY;

		// The townie line is highlighted only when the cursor is inside the window (state 1) on
		// line 0.
		boolean icon_selected = guiCursorState == 1 && guiCursorLineIndex == 0;

		// first block: windowing
		y+= Widgets.drawHeader(g, windowX, y, windowW);
		// Line tops are recorded while laying out the frame, because the content is drawn after
		// the whole window.
		int firstLineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawSeparator(g, windowX, y, windowW);
		int secondLineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawFooter(g, windowX, y, windowW);
		int iconsY = y;

		// second block: header
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
		if (clickBldg != null) {
			Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		}

		// third block: body
		// townies
		Widgets.drawResIcon(g, x, firstLineY, 0x120000 | clickBldg.getWorkers(), icon_selected);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_ITEM_SPACING_X");
		// The notch bar fills the rest of the line up to the right margin.
		int w = windowW - (x -windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		Widgets.drawNotchBar(g, x, firstLineY, 0x120000 | clickBldg.getWorkers(), clickBldg.getMaxWorkers(), icon_selected, w );

		x = windowX +HG.getOffset("OFFSET_WINDOW_LEFT_X");
		// techpoints
		Widgets.drawResIcon(g, x, secondLineY, 0xe0000 | Campaign.techProgress, false);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_ITEM_SPACING_X");
		// The status block at the right end of this line is two squares wide once there are 10 or
		// more slackers, otherwise one.
		int sz = Townie.slackers.size() >= 10 ? 2 : 1;
		// The bar stops short of the right margin by the status block (base plus sz squares) and
		// one spacing, so it ends just before the block placed below.
		w = windowW - (x -windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - sz * HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") - HG.getOffset("OFFSET_ITEM_SPACING_X");
		// The bar's maximum is clamped to length-1 so TECH_PROGRESS stays in bounds past the last
		// level; with 5 entries and techLevel 7 the bar uses index 4.
		int fr = Math.min(Data.TECH_PROGRESS.length-1, Campaign.techLevel);
		Widgets.drawResBar(g, x, secondLineY, 0xe0000 | Campaign.techProgress, Data.TECH_PROGRESS[fr], false, w);

		// This clamp allows length itself, so the status block can show one level beyond the last
		// bar index (5 in the example above).
		fr = Math.min(Data.TECH_PROGRESS.length, Campaign.techLevel);
		// Right-aligned against the margin, using the same widths that were subtracted from the
		// bar above.
		x = windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - sz * HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH");
		Widgets.drawStatusBlock(g, x, secondLineY, 0xe0000 | fr, false, sz, -1, false);


		// fourth block: icons
		drawWindowIcons(g, iconsY);

		// arrows
		if (guiCursorState == 1 && guiCursorLineIndex == 0) {
			Widgets.drawHorizontalCursorArrows(g, windowX, firstLineY, windowW);
		}
	}

	private static void drawHousesMenu(Graphics g) {
		int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		int y = windowY;

		// first block: windowing
		y+= Widgets.drawHeader(g, windowX, y, windowW);
		int lineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawFooter(g, windowX, y, windowW);

		// second block: header
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
		if (clickBldg != null) {
			Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		}

		// third block: body
		// house capacity and max townies
		Widgets.drawResBlock(g, x, lineY, 0x120000 | Data.TOWNIES_HOUSES[clickBldg.tech], false, 2);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2 + HG.getOffset("OFFSET_ITEM_SPACING_X");
		Widgets.drawResBlock(g, x, lineY, 0x140000 | clickBldg.getMaxWorkers(), false, 2);

		// fourth block: icons
		drawWindowIcons(g, y);
	}

	private static void drawFountainMenu(Graphics g) {
		int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		int y = windowY;

		// first block: windowing
		y+= Widgets.drawHeader(g, windowX, windowY, windowW);
		int lineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawFooter(g, windowX, y, windowW);

		// second block: header
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
		if (clickBldg != null) {
			Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		}

		// third block: body
		// happiness
		Widgets.drawStatusIcon(g, x, lineY, 0x100000, false, 1, HG.getImageFrame("FRM_STATUS_HAPPINESS"), true);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_ITEM_SPACING_X");
		int w = windowW - (x -windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		// Happiness is shown against a fixed maximum of 100.
		Widgets.drawResBar(g, x, lineY, 0x100000 | Eco.happiness, 100, false, w);

		// fourth block: icons
		drawWindowIcons(g, y);

		// arrows
		if (guiCursorState == 1 && guiCursorLineIndex == 0) {
			Widgets.drawHorizontalCursorArrows(g, windowX, lineY, windowW);
		}


	}

	private static void drawBuildingChoice(Graphics g) {
		Widgets.drawPreview(g, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
				buildables.elementAt(choice_type), choice_tech, buildables.size() > 1,
				buildtechs.elementAt(choice_type) > 0);

		// A new building at choice_tech shows its cumulative cost, while an upgrade shows only the
		// cost of the next tech level.
		int[] legend = Data.getCumulativeConstructionCost(buildables.elementAt(choice_type), choice_tech);
		int w = Widgets.estimateLegendWidth(legend);
		// The legend is centred horizontally, one body height below the screen centre.
		Widgets.drawConstructionLegend(g, (Gfx.canvasWidth - w) /2, Gfx.canvasHeight / 2 + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"), legend);
		drawToolTip(g);
	}

	private static void drawExtensionChoice(Graphics g) {
		Widgets.drawPreview(g, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
				extensions[extensionIndex], 0, extensions.length > 1,
				false);
		drawToolTip(g);
	}

	private static void drawUpgradeChoice(Graphics g) {
		// The preview shows the building one tech level above its current one.
		Widgets.drawPreview(g, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
				clickBldg.type, clickBldg.tech +1, false, false
				);

		int[] legend = Data.getConstructionCost(clickBldg.type, clickBldg.tech + 1);
		int w = Widgets.estimateLegendWidth(legend);
		Widgets.drawConstructionLegend(g, (Gfx.canvasWidth - w) /2, Gfx.canvasHeight / 2 + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"), legend);
		drawToolTip(g);
	}

	private static void drawEconomyMenu(Graphics g) {
		// Buildings without a secondary project get a single-line window; the others get a second
		// line for secondary products.
		if (clickBldg.getSecondaryProjectCapacity() == 0) {
			// simple menu
			int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
			int w = windowW - (HG.getOffset("OFFSET_WINDOW_LEFT_X") +HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
			int y = windowY;

			// first block: windowing
			y+= Widgets.drawHeader(g, windowX, windowY, windowW);
			int lineY = y;
			y+= Widgets.drawTallBody(g, windowX, y, windowW);
			y+= Widgets.drawFooter(g, windowX, y, windowW);

			// second block: header
			Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
			if (clickBldg != null) {
				Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			}

			// third block: products, or construction costs while unfinished
			if (clickBldg.constructionFinished()) {
				int[] produced = Data.getTaskList(clickBldg.type, clickBldg.tech, 0);
				Widgets.drawProjectLegend(g, x + (w -Widgets.estimateLegendWidth(produced)) / 2, lineY, produced);
			} else {
				Widgets.drawConstructionLegend(g, x + (w -Widgets.estimateLegendWidth(clickBldg.costs)) / 2, lineY -0, clickBldg.costs);
			}

			// fourth block: icons
			drawWindowIcons(g, y);
		} else {
			int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
			int w = windowW - (HG.getOffset("OFFSET_WINDOW_LEFT_X") +HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
			int y = windowY;

			// first block: windowing
			y+= Widgets.drawHeader(g, windowX, windowY, windowW);
			int firstLineY = y;
			y+= Widgets.drawTallBody(g, windowX, y, windowW);
			y+= Widgets.drawSeparator(g, windowX, y, windowW);
			int secondLineY = y;
			y+= Widgets.drawTallBody(g, windowX, y, windowW);
			y+= Widgets.drawFooter(g, windowX, y, windowW);

			// second block: header
			Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
			if (clickBldg != null) {
				Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			}

			// third block: primary and secondary products
			int[] produced = Data.getTaskList(clickBldg.type, clickBldg.tech, 0);
			Widgets.drawProjectLegend(g, x + (w -Widgets.estimateLegendWidth(produced)) / 2, firstLineY, produced);

			x = windowX +HG.getOffset("OFFSET_WINDOW_LEFT_X");

			produced = Data.getTaskList(clickBldg.type, clickBldg.tech, 1);
			Widgets.drawProjectLegend(g, x + (w -Widgets.estimateLegendWidth(produced)) / 2, secondLineY, produced);


			// fourth block: icons
			drawWindowIcons(g, y);
		}
	}

	private static void drawActionMenu(Graphics g) {
		// menu - top: build; right: trade or stores; left: stats; bottom: log
		switch (choice_action) {
		case 1:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_BUILD"));
			// HG.NOW / 120 % 2 makes the direction arrow blink, switching every 120 units of
			// HG.NOW.
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_TOP"));
			break;
		case 2:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), Eco.canTrade() ? HG.getImageFrame("FRM_ACTION_TRADE") : HG.getImageFrame("FRM_ACTION_STORES"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_RIGHT"));
			break;
		case 3:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_STATS"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_LEFT"));
			break;
		case 4:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_LOG"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_BOTTOM"));
			break;
		default:
			// basic menu: build, misc
			Widgets.drawMiniWindow(g, cursorX, cursorY);

			// The build icon and its arrow appear only when building is allowed and at least one
			// building is available; the other three actions need a townhall.
			if (Game.buildingAllowed && buildables.size() > 0)
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_BUILD"));

			if (Bldg.townhall != null) {
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_LOG"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), Eco.canTrade() ? HG.getImageFrame("FRM_ACTION_TRADE") : HG.getImageFrame("FRM_ACTION_STORES"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_STATS"));
			}
			if (Game.buildingAllowed && buildables.size() > 0)
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_TOP"));

			if (Bldg.townhall != null) {
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_BOTTOM"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_LEFT"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_RIGHT"));
			}

			// Drawn last so the cursor sits above the action icons.
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_GUI_CURSOR"), HG.getImageFrame("FRM_CURSOR_POINT"));
		}

	}

	private static void drawCursor(Graphics g) {
		// spade while placing, pointer otherwise
		switch (state) {
		// States 4 and 6 are placement modes and use the spade cursor.
		case 4:
		case 6:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_GUI_CURSOR"), HG.getImageFrame("FRM_CURSOR_SPADE"));
			break;
		default:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_GUI_CURSOR"), HG.getImageFrame("FRM_CURSOR_POINT"));
		}
	}

	public static void paint(Graphics g) {
		// Foreground elements are drawn first so every state's overlay ends up on top of them.
		drawForegroundElements(g);

		switch (state) {
		case -2:
			cutscene.paint(g);
			break;
		case -1: // nothing drawn on top
			break;
		case 1:
			// windows:
			drawToolTip(g);
			drawCursor(g);
			drawPopup(g);
			break;
		case 2:
			drawActionMenu(g);
			drawToolTip(g);
			break;
		case 10:
			drawBldgMenu(g);
			drawToolTip(g);
			break;
		case 22:
			drawStorageMenu(g);
			drawToolTip(g);
			break;
		case 24:
			drawHousesMenu(g);
			break;
		case 25:
			drawTradeMenu(g);
			drawToolTip(g);
			break;
		case 3:
			drawBuildingChoice(g);
			drawToolTip(g);
			break;
		case 21:
			drawFightMenu(g);
			drawToolTip(g);
			break;
		case 26:
			drawConstructionMenu(g);
			drawToolTip(g);
			break;
		case 27:
			drawResearchMenu(g);
			drawToolTip(g);
			break;
		case 23:
			drawTownhallMenu(g);
			drawToolTip(g);
			break;
		case 28:
			drawFountainMenu(g);
			drawToolTip(g);
			break;
		case 29:
			drawEconomyMenu(g);
			drawToolTip(g);
			break;
		case 4:
		case 6:
			// Validate at the current map position before painting, so the preview reflects
			// whether this spot is valid.
			placeable.validate(mapX, mapY);
			placeable.paintPreview(g);

			Widgets.drawPauseIcons(g);
			drawCursor(g);
			drawToolTip(g);
			break;
		case 5:
			drawExtensionChoice(g);
			break;
		case 7:
			drawUpgradeChoice(g);
			drawToolTip(g);
			break;
		case 8:
		case 9:
			drawToolTip(g);
			break;
		default:
			drawToolTip(g);
			drawCursor(g);
		}
	}

	/**
	 * buildables and buildtechs are parallel lists: index i holds a building type and the highest
	 * tech (2 down to 0) at which it is available. Types with no available tech are left out, so
	 * the lists may be shorter than BUILD_MENU_ORDER, or empty.
	 */
	private static void compileAvailableBuildings() {
		buildables.removeAllElements();
		buildtechs.removeAllElements();

		// building menu
		for (int i = 0; i < Bldg.BUILD_MENU_ORDER.length; i++) {
			// add highest possible tech level for each kind of building
			int j;
			int bldg = Bldg.BUILD_MENU_ORDER[i];

			for (j = 2; j >= 0; j--)
			if (Data.isBldgAvailable(bldg, j)) {
				buildables.addElement(bldg);
				buildtechs.addElement(j);
				break;
			}
		}

		// The choice is reset to 0 because the rebuilt lists may be shorter than before.
		// drawBuildingChoice reads index choice_type, so it needs a non-empty list; the action
		// menu offers build only when buildables is non-empty.
		choice_type = 0;
		choice_tech = 0;
	}

}

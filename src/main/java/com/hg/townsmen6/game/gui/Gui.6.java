package com.hg.townsmen6.game.gui;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.game.logic.Tile;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Vectir;

import java.util.Vector;

public class Gui {

	/**
	 * Cap on list rows shown in states 22 and 25. It must be set before those states are entered,
	 * and 0 shows no rows.
	 */
	public static int             MAXIMUM_DYNAMIC_LINES;	
	
	/**
	 * Case 36 sizes only the element at index 0.
	 */
	public static Vector cutscenes = new Vector();
	
	static Vectir buildables = new Vectir();
	static int          choice_type;
	static int          choice_tech;
	static int          choice_action;
	
	public static int last, state;
	public static int cursorX, cursorY;
	public static Cutscene cutscene;
	
	public static Tile clickTile = null;
	public static Detail clickDetail = null;
	public static int windowX, windowY, windowW, windowH;
	public static Bldg clickBldg = null;
	public static boolean clickFlag = false;
	
	public static Placeable placeable = null;
	public static Bldg extensible = null;
	public static int[] extensions = null;
	public static int extensionIndex = 0;
	public static Vectir tradelist, storagelist;
	
	private static int listPos = 0;
	private static int listMax = 0;
	private static int windowDLines;
	private static int guiCursorIconIndex;
	private static int guiCursorLineIndex;
	private static int guiCursorLineMax;
	private static int guiCursorState;

	private static Vectir iconImages = new Vectir();
		
	/**
	 * Switches the GUI state, adjusts game speed, lays out the window and icons for the new state,
	 * sets the tooltip and sound, and updates banner visibility.
	 */
	public static void setState(int s) {
		// Save the outgoing state first. Case 21 and the banner switch at the end both compare
		// against last. Re-entering the current state leaves last equal to state, so the banner is
		// left alone.
		last = state;
		state = s;

		// Map states 0 and 1 keep the running speed but raise a paused game to 1. Every other
		// state runs at speed 1.
		if (s == 0 || s == 1) {
			Game.speed = Math.max(1, Game.speed);
		} else {
			Game.speed = 1;
		}
		// This runs after the speed rule above, so states -2 and 25 always end paused at speed 0.
		if (state == -2 || state == 25) {
			Game.speed = 0;
		}
		switch(s) {
		// Clears every selection and placement in progress. The speed rule above has already
		// paused the game.
		case -2:
			clickFlag = false;
			clickBldg = null;
			clickDetail = null;
			clickTile = null;
			placeable = null;
			extensible = null;
			break;
			
		case 5:
			Sound.play(37);
			// Requires extensions to be non-null and extensionIndex to be within its bounds.
			setToolTip(Bldg.getName(extensions[extensionIndex], 0));
			break;
			
		case 0:
			clickFlag = false;
			cutscene = null;
			placeable = null;
			extensible = null;
			setToolTip(null);
			break;
			
		case 1:
			clickFlag = false;
			cutscene = null;
			placeable = null;
			extensible = null;
			break;
			
		case 2:
			choice_action = 0;
			// Keep the cursor at least one window image width from either edge. With canvas 240
			// and window 40, cursorX stays in 40..200. On a canvas narrower than two widths, the
			// outer max wins and cursorX becomes the width.
			cursorX = Math.max(Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW")),
					Math.min(cursorX, Gfx.canvasWidth -  Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW"))));
			// The bottom margin reserves the window height and one scroll bar. It reserves a
			// second scroll bar height when the scroll image is shorter than font 1.
			cursorY = Math.max(Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")),
					Math.min(cursorY,Gfx.canvasHeight - 
							Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")) - 
							Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) -
						(Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) < Gfx.getFontHeight(1)?
							Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) : 0)));
			setToolTip(Language.get(54));
			compileAvailableBuildings();
			Sound.play(35);
			break;
		
		case 3:
			Sound.play(37);
			compileAvailableBuildings();
			setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
			// An empty building list drops back to state 0. The return stops this call from
			// running the banner switch a second time, since the nested setState(0) has already
			// run it.
			if (buildables.size() == 0) {
				setState(0);
				return;
			}
			break;
			
		case 35:
			cursorX = Math.max(Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW")), 
					Math.min(cursorX, 
							Gfx.canvasWidth -  Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW"))));
			// Same clamp as state 2, but two scroll bar heights are reserved below the window.
			cursorY = Math.max(Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")),
					Math.min(cursorY, 
							Gfx.canvasHeight - 
							Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")) - 
							(Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 2) - 
							(Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) < Gfx.getFontHeight(1)?
							Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) : 0)));
			break;

		case 36:
			if (cutscenes.size() != 0) {
				Cutscene scene = (Cutscene)cutscenes.elementAt(0);
				// The box is a quarter of the canvas and scrolls only when the content exceeds
				// that quarter by more than the minimum scroll height. Otherwise it fits the whole
				// content. With canvas 320 and minimum 30, content 100 gives 100-80=20, so the box
				// is 100. Content 200 gives 120, so the box is 80.
				scene.smartbox.snapHeight(0, (
						(scene.smartbox.getContentHeight() - Gfx.canvasHeight/4) > 
					HG.getOffset("OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT") ? 
						Gfx.canvasHeight/4 : 
						scene.smartbox.getContentHeight()
						));
				cutscenes.setElementAt(scene, 0);
			}
			break;
			
		case 7:
			Sound.play(37);
			// The tooltip names the next tech level, clickBldg.tech + 1.
			setToolTip(Bldg.getName(clickBldg.type, clickBldg.tech + 1));
			break;
			
		case 8:
			Sound.play(34);
			setToolTip(Language.get(clickBldg.constructionFinished() ? 79 : 78));
			break;
			
		case 9:
			Sound.play(34);
			setToolTip(Language.get(81));
			break;
			
		case 10:
			Sound.play(37);
			// The width holds a three-square block and a two-square block, plus spacing and both
			// margins. For example, base 10, square 8, spacing 4 and margins 6 give 34 + 26 + 4 +
			// 12 = 76.
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			// The height is top, bottom and separator plus three body rows.
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2);
			// The window is centred. A window larger than the canvas gets a negative origin.
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			// Icons are added in this order: Demolish, Upgrade (only below max tech), Economy,
			// Enter. Icon positions therefore shift when Upgrade is absent.
			addWindowIcon(
					(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
							HG.getImageFrame("FRM_ICON_DEMOLISH")
					);
			if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
				addWindowIcon(
						(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
								HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
									HG.getImageFrame("FRM_ICON_UPGRADE")
						);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorLineIndex = 0;
			// A second cursor line exists only when the building has both primary and secondary
			// project capacity.
			guiCursorLineMax = (clickBldg.getPrimaryProjectCapacity() > 0 && clickBldg.getSecondaryProjectCapacity() > 0)? 1 : 0;
			// States that set guiCursorState 1 take the static cursor tooltip; those that set 3
			// take the window icon tooltip.
			guiCursorState = 1;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 21:
			Sound.play(36);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 3);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			// Re-entering 21 from itself keeps the selected line. Arriving from any other state
			// starts at line 0.
			if (last != 21) {
				guiCursorLineIndex = 0;
			}
			guiCursorLineMax = 1;
			guiCursorState = 1;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 22:
			Sound.play(37);
			// Visible rows are capped at MAXIMUM_DYNAMIC_LINES. listMax is the scroll range in
			// pixels: hidden rows times body height, plus half a row once the cap is reached. For
			// example, 10 items, cap 6 and body 12 give (10-6)*12 + 6 = 54. Exactly 6 items still
			// gives 6, and an empty list gives 0.
			windowDLines = Math.min(MAXIMUM_DYNAMIC_LINES, storagelist.size());
			listMax = (storagelist.size() * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) - (windowDLines * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			if (windowDLines == MAXIMUM_DYNAMIC_LINES) {
				listMax += HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") / 2;
			}
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + 
					(HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
					(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
					HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
					HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * windowDLines);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			listPos = 0;
			clearWindowIcons();
			// With no clicked building, Economy takes the place of Demolish and Upgrade.
			if (clickBldg != null) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
				if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
					addWindowIcon(
							(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
									HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
										HG.getImageFrame("FRM_ICON_UPGRADE")
							);
				}
			} else {
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
						);
			}
			guiCursorState = 3;
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			setToolTip(getWindowIconTooltip());
			break;
					
		case 23:
			Sound.play(37);
			windowW = (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) * 2 +
				HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
				HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 4);
				windowX = (Gfx.canvasWidth - windowW)/2;
				windowY = (Gfx.canvasHeight - windowH)/2;
				clearWindowIcons();
				if (clickBldg != null) {
					if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
						addWindowIcon(
								(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
										HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
											HG.getImageFrame("FRM_ICON_UPGRADE")
								);
					}
				} else {
					addWindowIcon(
							HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
							);
				}
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
						);
				guiCursorState = 3;
				setToolTip(getWindowIconTooltip());
			break;
			
		case 24:
			Sound.play(37);
			windowW = (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) * 2 +
				HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
				HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 1);
				windowX = (Gfx.canvasWidth - windowW)/2;
				windowY = (Gfx.canvasHeight - windowH)/2;
				clearWindowIcons();
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
				if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
					addWindowIcon(
							(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
									HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
										HG.getImageFrame("FRM_ICON_UPGRADE")
							);
				}
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
						);
				guiCursorState = 3;
				setToolTip(getWindowIconTooltip());
			break;
		
		case 25:
			Sound.play(37);
			windowDLines = Math.min(MAXIMUM_DYNAMIC_LINES, storagelist.size());
			listMax = (tradelist.size() * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) - (windowDLines * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			if (windowDLines == MAXIMUM_DYNAMIC_LINES) {
				listMax += HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") / 2;
			}
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
						(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
						HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
						HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * windowDLines);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			listPos = 0;
				clearWindowIcons();
				if (clickBldg != null) {
					addWindowIcon(
							(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
									HG.getImageFrame("FRM_ICON_DEMOLISH")
							);
					if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
						addWindowIcon(
								(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
										HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
											HG.getImageFrame("FRM_ICON_UPGRADE")
								);
					}
				}
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
						);
			guiCursorState = 1;
			// listPos was just reset to 0, so the cursor starts on the middle visible row, capped
			// at the last trade entry. For example, 5 visible rows put it on row 2. An empty trade
			// list gives -1.
			guiCursorLineIndex = Math.min(tradelist.size() - 1, (listPos/HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) + (windowDLines/2));
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 26:
			Sound.play(37);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2);
			
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			// At the initial tech the slot offers Demolish, otherwise Cancel Upgrade. Both are
			// enabled by demolishable().
			if (clickBldg.tech == clickBldg.techInitial) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
			} else {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
						HG.getImageFrame("FRM_ICON_CANCELUPGRADE")
				);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorLineIndex = 0;
			guiCursorLineMax = 0;
			guiCursorState = 1;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 27:
			Sound.play(37);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			if (clickBldg.tech == clickBldg.techInitial) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
			} else {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
						HG.getImageFrame("FRM_ICON_CANCELUPGRADE")
				);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorLineIndex = 0;
			guiCursorLineMax = 0;
			guiCursorState = 1;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 28:
			Sound.play(37);
			windowW = (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) * 2 +
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 1);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			addWindowIcon(
					(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
							HG.getImageFrame("FRM_ICON_DEMOLISH")
					);
			if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
				addWindowIcon(
						(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
								HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
									HG.getImageFrame("FRM_ICON_UPGRADE")
						);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorState = 3;
			setToolTip(getWindowIconTooltip());
			break;
			
		case 29:
			Sound.play(37);
			listMax = (storagelist.size() * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) - (windowDLines * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			windowW = HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			// Without a secondary project, the window has one tall row. Its width fits the task
			// list legend, or the cost legend while construction is unfinished. With a secondary
			// project, the window has two tall rows and a separator, and the wider task legend
			// sets the width.
			if (clickBldg.getSecondaryProjectCapacity() == 0) {
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					(HG.getOffset("OFFSET_WINDOW_TALL_HEIGHT") * 1);
				if (clickBldg.constructionFinished()) {
					windowW += Widgets.estimateLegendWidth(Data.getTaskList(clickBldg.type, clickBldg.tech, 0));
				} else {
					windowW += Widgets.estimateLegendWidth(clickBldg.costs);
				}
			} else {
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_TALL_HEIGHT") * 2);
				windowW += Math.max(
						Widgets.estimateLegendWidth(Data.getTaskList(clickBldg.type, clickBldg.tech, 0)),
						Widgets.estimateLegendWidth(Data.getTaskList(clickBldg.type, clickBldg.tech, 1)));
			}
			// At least wide enough for four icon blocks
			windowW = Math.max(HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X") +
					((HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X")) * 4),
					windowW);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			if (clickBldg != null) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
				// Upgrade is offered only after construction has finished.
				if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type) && clickBldg.constructionFinished()) {
					addWindowIcon(
							(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
									HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
										HG.getImageFrame("FRM_ICON_UPGRADE")
							);
				}
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER"));
			guiCursorState = 3;
			// Economy is always added just before Enter, so size() - 2 selects the Economy icon
			// whether or not Upgrade was added.
			guiCursorIconIndex = iconImages.size() - 2;
			setToolTip(getWindowIconTooltip());
			break;
			
		default:
			break;
		}
		// Show the ad banner on map states, hide it when a window covers it
		if (Game.level != null && state != last) {
			switch (state) {
			case -2:
			case -1:
			case 0:
			case 1:
			case 2:
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 24:
			case 28:
				if (!HG.isMenuActive()) {
					HG.showAdmobView();
				}
				break;
			case 3:
			case 5:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
			case 27:
				if (windowY < HG.adMobOffset()) {
					HG.hideAdmobView();
				}
				break;
			default:
				break;
			}
		}
	}
	
}

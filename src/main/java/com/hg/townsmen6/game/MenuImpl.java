/*
 * Supplies the callbacks that a Menu calls to lay out, animate, draw and react to its items, and
 * to run the menu commands that start or reset a campaign or an open-end map. onRun advances the
 * animation state in the static fields once per tick, and drawMenuBackground only reads that state
 * to place the clouds, the flag, the eyes and the mouth. Each menu item is an int array: field 0
 * is its type, field 1 its height, and the fields after that depend on the type.
 * onInitMenuComponent must fill in field 1 and the derived fields before the draw and input
 * callbacks read them. onFocusMenuComponent starts the mouth animation that onRun then plays.
 */
package com.hg.townsmen6.game;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Loading;
import com.hg.townsmen6.conf.Options;
import com.hg.townsmen6.conf.SoundGroup;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.gui.Widgets;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.WorldMap;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.KeyHandler;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;

import java.util.Vector;

public final class MenuImpl implements MenuDef {

	/**
	 * Townie offset from the bottom-left corner: it is drawn at x = -townieX and y = canvasHeight
	 * + townieY, and onRun keeps townieY equal to townieX, so the sprite moves diagonally.
	 */
	private static int townieX;
	private static int townieY;
	/**
	 * Offsets added to the bottom-right corner when the body and head are drawn; the code shown
	 * only reads them.
	 */
	private static int poopsyX;
	private static int poopsyY;

	// Random Town Hall State
	private static int flagFrame;
	/**
	 * Ticks left before the next flag frame, and frame steps left in the current swing; a negative
	 * count starts a new swing of 5 to 10 steps.
	 */
	private static int flagSwingTime;
	private static int flagSwingCount;
	/**
	 * eyeBlink is the head frame that gets drawn; eyeTimer counts ticks until eyeClosed toggles
	 * and the frame advances.
	 */
	private static int eyeBlink;
	private static int eyeTimer;
	private static boolean eyeClosed = true;
	/**
	 * Toggled every 60 to 120 ticks; while it is false, each eye toggle advances the head frame by
	 * 3 instead of 1.
	 */
	private static boolean headDefault;
	private static int headTimer;
	/**
	 * mouthCount is set to the length of the focused label and counts down each time mouthTimer
	 * expires; mouthFlag is true on odd counts and shows the open-mouth overlay.
	 */
	private static int mouthTimer;
	private static boolean mouthFlag;
	private static int mouthCount;

	private static int start;
	/**
	 * Recomputed on every tick by onRun; only the positions are read when drawing.
	 */
	private static int cloud1Start, cloud1End, cloud2Start, cloud2End;
	private static int cloud1Pos, cloud2Pos;
	
	public static boolean isFaceBookPressed;
	
	/**
	 * Called once per tick. Styles 3 and 4 return at once, so those menus get no animation.
	 */
	public static void onRun(Menu menu) {
		if (menu != null) {
			switch (menu.style) {
			case 3:
			case 4:
				return;
			}

			{
				// townie jumps in from the left
				if(menu.style == 2) {
		 			// Style 2 slides the townie by 2 per tick until it reaches the flag width
		 			// minus the left border. Example: flag 60 and border 40 give a limit of 20,
		 			// reached after 10 ticks.
		 			if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_TOWNIE"))) {
						int townieMaxX = Gfx.getImageWidth(HG.getImage("IMG_MENU_TOWNIE_FLAG")) - menu.menuBorderLeft;
						if(townieX < townieMaxX) {
							townieX += 2;
							townieY = townieX;
						}
		 			}
				}
				// All other animation runs only while the townie image is loaded.
				if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_TOWNIE"))) {
					if(menu.style != 2) {
						int townieMaxX = Gfx.getImageWidth(HG.getImage("IMG_MENU_TOWNIE_FLAG")) - menu.menuBorderLeft;
						// Any other style slides the townie back toward 0. Because the steps are
						// always 2 from 0, the value stays even and stops at exactly 0.
						if(townieX > 0 && townieMaxX > 0) {
							townieX -= 2;
							townieY = townieX;
						}
					}
					
					// The travel range is the canvas width plus the cloud width, so a cloud can
					// pass fully off the screen before it wraps.
					cloud1Start = 0;
					cloud1End = Gfx.canvasWidth + Gfx.getImageWidth(HG.getImage("IMG_MENU_BG_CLOUD1"));
					
					cloud2Start = 0;
					cloud2End = Gfx.canvasWidth + Gfx.getImageWidth(HG.getImage("IMG_MENU_BG_CLOUD2"));
					
					// The position comes from HG.NOW and is not accumulated, so it repeats every
					// 6500 units of HG.NOW (6000 for the second cloud). The two different periods
					// keep the clouds out of step.
					cloud1Pos = Gfx.canvasWidth - Util.interpolate(0, cloud1Start, cloud1End, HG.NOW % 6500, 6500);
					cloud2Pos = Gfx.canvasWidth - Util.interpolate(0, cloud2Start, cloud2End, HG.NOW % 6000, 6000);
					
					// The flag frame wraps to 0 at this horizontal frame count.
					int numFrames = Gfx.getImageProperty(HG.getImage("IMG_MENU_TOWNIE_FLAG"), Gfx.IMAGE_PROPERTY_FRAMES_X);
					
					// Each time the timer expires, one swing step is used up and the flag moves
					// one frame. Setting flagSwingTime to -1 when a new swing starts makes the
					// first frame step happen on the very next tick.
					if(flagSwingCount >= 0) {
						if(--flagSwingTime <= 0) {
							--flagSwingCount;
							flagSwingTime = Util.random(3, 5);
							if(++flagFrame >= numFrames) flagFrame = 0;
						}
					}
					else {
						flagSwingCount = Util.random(5, 10);
						flagSwingTime = -1;
					}
					
					// Cleared on every tick, so the mouth only shows while the count is positive.
					// Example: focusing "Play" sets the count to 4 and the timer to 0, so the next
					// tick drops the count to 3 (open), and later steps give 2 (closed), 1 (open)
					// and 0 (closed), each lasting 5 to 15 ticks.
					mouthFlag = false;
					if(mouthCount > 0) {
						if(--mouthTimer <= 0) {
							mouthTimer = Util.random(5, 15);
							--mouthCount;
						}
						mouthFlag = (mouthCount % 2) == 0 ? false : true;
					}
					
					if(--headTimer <= 0) {
						headTimer = Util.random(60, 120);
						headDefault = !headDefault;
					}
					
					// The timer alternates between a short interval of 15 to 30 and a long one of
					// 240 to 360. The frame wrap subtracts the frame count once. Example: 4
					// frames, eyeBlink 2 and headDefault false give 2 + 2 + 1 = 5, which becomes
					// 1.
					if(--eyeTimer <= 0) {
						if(eyeClosed) eyeTimer = Util.random(15, 30);
						else eyeTimer = Util.random(240, 360);
						eyeClosed = !eyeClosed;
						
						if(!headDefault) eyeBlink += 2;
						if(++eyeBlink >= Gfx.getImageProperty(HG.getImage("IMG_MENU_POOPSY_HEAD"), Gfx.IMAGE_PROPERTY_FRAMES_X)) {
							eyeBlink -= Gfx.getImageProperty(HG.getImage("IMG_MENU_POOPSY_HEAD"), Gfx.IMAGE_PROPERTY_FRAMES_X);
						}
					}
				}
			}
		}
	}

	/**
	 * Adjusts the items of a menu for the state being entered, before they are laid out. When HG
	 * is in State.GAME, the overlay view is hidden first.
	 */
	public static void onEnterMenu(Menu menu, int toState) {
		
		if(HG.getState() == State.GAME) {
			HG.hideAdmobView();
		}
		
		switch(toState) {
		// Clears the menu stack, replaces item 1 with an options button placed before the last
		// item, and starts the menu music. The new item array is {type 201, height 0 (filled in
		// later by onInitMenuComponent), 0, text id, command, parameter}.
		case 39: {
			HG.clearMenuStack();
			menu.removeMenuItem(1);
			int numItems = menu.getMenuItemCount();
			menu.insertMenuItem(new int[] { 201, 0, 0, Language.addString(Language.get(Texts.MENU_OPTIONS), false), Command.SHOW_OPTIONS, 0 }, numItems - 1);
			Sound.setBackgroundLoopGroup(SoundGroup.MUSIC_MENU);
			break;
		}
		// Item 2 is removed first; indices 0 and 1 are unaffected by that removal. The command in
		// field 4 of each of the two items depends on whether its record store exists. When there
		// is no campaign store, a new campaign is initialised as well.
		case 40:
			menu.removeMenuItem(2);
			if(Util.doesRecordStoreExist(Config.RS_CAMPAIGN)) {
				menu.updateMenuItem(0, 4, 16428);
			}
			else {
				menu.updateMenuItem(0, 4, Command.WORLDMAP);
				Campaign.initCampaign();
			}
			if(Util.doesRecordStoreExist(Config.RS_OPENEND)) {
				menu.updateMenuItem(1, 4, 16427);
			}
			else {
				menu.updateMenuItem(1, 4, 16431);
			}
			break;
		// Adds one button per language caption, with the caption index as its parameter. With no
		// captions the method returns and the menu keeps only its predefined items.
		case 48:
			Vector captions = Language.getLanguageCaptions();
			if(captions == null || captions.isEmpty()) return;
			for(int i = 0; i < captions.size(); ++i) {
				menu.addMenuItem(new int[] { 201, 0, 0, Language.addString((String)captions.elementAt(i), false), Command.LANGUAGE_SELECTION, i });
			}
			break;
		// Item 2's command depends on whether the world map is the current state. Item 1 is
		// removed when there is no level, or its index is -1 or 0. The options button is counted
		// after that removal, so it always goes at the end.
		case 51: {
			if(HG.getState() == State.WORLD) {
				menu.updateMenuItem(2, 4, 20535);
			}
			else {
				menu.updateMenuItem(2, 4, 20534);
			}
			if(	Game.level == null ||
					Game.level.index == -1 ||
					Game.level.index == 0 ) {
					menu.removeMenuItem(1);
				}
			
			int numItems = menu.getMenuItemCount();
			menu.insertMenuItem(new int[] { 201, 0, 0, Language.addString(Language.get(Texts.MENU_OPTIONS), false), Command.SHOW_OPTIONS, 0 }, numItems);
			break;
		}
		}
	}

	/**
	 * Sets the menu borders for each style. The default branch covers every style except 3, 4 and
	 * 5.
	 */
	public static void onInitMenu(Menu menu) {
		switch(menu.style) {
		// Town Jump In
		default:
			int townieWidth = Gfx.getImageWidth(HG.getImage("IMG_MENU_TOWNIE"));
	
			// The side borders equal the townie width, but they are halved when the width left in
			// between would be less than two townie widths. Example: townie 100 on a 480 canvas
			// leaves 280, so the borders stay 100; on a 320 canvas only 120 is left, so they
			// become 50.
			menu.menuBorderLeft = menu.menuBorderRight = townieWidth + 0;
			if(Gfx.canvasWidth - menu.menuBorderLeft * 2 < townieWidth * 2) {
				menu.menuBorderLeft = menu.menuBorderRight = Gfx.getImageWidth(HG.getImage("IMG_MENU_TOWNIE")) / 2 - 0;
			}
			
			// Without the logo, the top border is the banner height plus 2. With the logo, it is
			// the logo height plus the banner height.
			if(!Util.drawLogo(menu.state)) {
				menu.menuBorderTop = Gfx.getImageHeight(HG.getImage("IMG_MENU_REVOLUTION")) + 2;
			}
			else {
				menu.menuBorderTop = Gfx.getImageHeight(HG.getImage("IMG_MENU_LOGO")) + Gfx.getImageHeight(HG.getImage("IMG_MENU_REVOLUTION"));
			}
			// In landscape the bottom border is the city image height minus its Y offset, plus 12
			// when there is no logo. In portrait it is the height of the bottom-left image.
			if(Gfx.canvasWidth > Gfx.canvasHeight) {
				int iconCityBG = HG.getImage("IMG_MENU_BG_CITY");
				menu.menuBorderBottom = Gfx.getImageHeight(iconCityBG) - Gfx.getImageProperty(iconCityBG, Gfx.IMAGE_PROPERTY_OFFSET_Y);
				if(!Util.drawLogo(menu.state)) menu.menuBorderBottom += 12;
			}
			else {
				menu.menuBorderBottom = Gfx.getImageHeight(HG.getImage("IMG_MENU_BOTTOM_LEFT"));
			}
			menu.opaque = true;
			break;
		// Full centered
		case 5:
			// Top, bottom and menuAreaTop are set to a tenth of the canvas height. The side
			// borders are left as they were.
			int borderTop = Gfx.canvasHeight / 10;
			menu.menuAreaTop = borderTop;
			menu.menuBorderBottom = borderTop;
			menu.menuBorderTop = borderTop;
			menu.menuBorderBottom = borderTop;
			break;		
		case 3:
			// Side borders of two scroll widths leave room for the tiled frame that drawMenu draws
			// one scroll image outside the menu area.
			menu.menuBorderLeft = menu.menuBorderRight = Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")) * 2;
			menu.menuBorderTop = menu.menuBorderBottom = Gfx.canvasHeight / 4;
			menu.opaque = false;
			break;
		case 4:
			menu.menuBorderLeft = menu.menuBorderRight = Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL"));
			menu.menuBorderTop = Gfx.canvasHeight / 4;
			menu.menuBorderBottom = Gfx.canvasHeight / 4;
			menu.opaque = true;
			break;
		}
	}

	public static void onPostInitMenu(Menu menu) {
	}

	/**
	 * Places the accept and decline softkey icons. Bit 1 of displayMode is tested before bit 2, so
	 * it wins when both are set. With neither bit set, the icons sit in the bottom corners, inset
	 * by the HUD edge buffers.
	 */
	public static void onInitSoftkeys(Menu menu) {
		if((HG.displayMode & 1) == 1) {
			menu.softkeyAcceptPositionX = Gfx.canvasWidth - Gfx.getFrameWidth(HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
			menu.softkeyAcceptPositionY = Gfx.canvasHeight;
			menu.softkeyDeclinePositionX = Gfx.canvasWidth;
			menu.softkeyDeclinePositionY = Gfx.getFrameHeight(HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
		}
		else if((HG.displayMode & 2) == 2) {
			menu.softkeyAcceptPositionX = 0;
			menu.softkeyAcceptPositionY = Gfx.canvasHeight;
			menu.softkeyDeclinePositionX = 0 + Gfx.getFrameWidth(HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
			menu.softkeyDeclinePositionY = Gfx.getFrameHeight(HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
		}
		else {
			menu.softkeyAcceptPositionX = 0 + Config.HUD_EDGE_BUFFER_X;
			menu.softkeyAcceptPositionY = Gfx.canvasHeight - Config.HUD_EDGE_BUFFER_Y;
			menu.softkeyDeclinePositionX = Gfx.canvasWidth - 0 - Config.HUD_EDGE_BUFFER_X;
			menu.softkeyDeclinePositionY = Gfx.canvasHeight - Config.HUD_EDGE_BUFFER_Y;
		}
	}

	private static final void logMessage(String aMsg) {
	}

	/**
	 * Runs the menu commands handled here; any other command is ignored.
	 */
	public static void onCommand(Menu menu, int cmd, int param) {
		switch(cmd) {
		case Command.RESTART_CAMPAIGN:
			// The mission store is deleted together with the campaign store before the campaign is
			// re-initialised and the world map is loaded.
			Util.deleteRecordStore(Config.RS_CAMPAIGN);
			Util.deleteRecordStore(Config.RS_MISSION);
			Campaign.initCampaign();
			HG.load(Loading.WORLD, 0, HG.CMD_TARGET_STATE | State.WORLD);
			break;
		case Command.RESTART_OPENEND:
			Util.deleteRecordStore(Config.RS_OPENEND);
			// Opens menu state 47 and then sets that newly active menu's decline softkey to
			// command 16423 with the back icon.
			HG.setMenuState(47, false);
			HG.getActiveMenu().softkeyDeclineCommand = 16423;
			HG.getActiveMenu().softkeyDeclineIcon = HG.getImageFrame("FRM_SK_BACK");
			break;
		case Command.LOAD_OPENEND:
			// The game is initialised before the saved open-end level is loaded into it, and only
			// then is the game started with parameter -2.
			Game.initialize();
			Game.loadLevel(Config.RS_OPENEND);
			HG.handleCommand(Command.START_GAME, -2);
			break;
		case Command.LOAD_CAMPAIGN:
			Game.loadGame();
			break;
		case Command.MAPGEN_FINALIZE:
			// take the open end settings from the option lists, then start the test map
			int[] itemData;
			// Copies the chosen notch (field 5) of each type-208 bar into the matching open-end
			// setting, using field 3 to tell which setting it is. Level index -1 then starts a
			// generated map.
			for(int i = 0; i < menu.getMenuItemCount(); ++i) {
				itemData = menu.getMenuItem(i);
				if(itemData[0] == 208) {
					switch(itemData[3]) {
					case Config.NOTCHBAR_MAPSIZE:
						Level.openEndSize = itemData[5];
						break;
					case Config.NOTCHBAR_WATER:
						Level.openEndWater = itemData[5];
						break;
					case Config.NOTCHBAR_ENEMY:
						Level.openEndAI = itemData[5];
						break;
					}
				}
			}
			Game.initialize();
			Game.level = new Level(-1);
			HG.load(Loading.GAME, 0, HG.CMD_TARGET_STATE | State.GAME);
			break;
		default:
			break;
		}
	}

	/**
	 * Consumes only the star key in menu state 39, and only when Util's device check returns true.
	 * Every other key goes on to default handling.
	 */
	public static boolean onKeyPress(Menu menu, int key, boolean first, boolean repeat) {
		return menu.state == 39 && Util.is_SonyEricsson_XPeriaPlay() && key == VKey.STAR;
	}

	/**
	 * Fills in field 1 (item height) and any derived fields for each item type. Text items return
	 * their wrapped text object; others return null. A final clamp keeps heights from going
	 * negative, except for type 109, which returns before the clamp.
	 */
	public static Object onInitMenuComponent(Menu menu, int index, int type, int[] itemData) {
		switch(type) {
		case 101:
		case 102:
		{
			Object label = menu.setMenuItemText(index, Language.get(itemData[3]), Fonts.MENU_TEXT);
			// Height is the number of wrapped lines times the font height. Example: 3 lines of a
			// 20-pixel font give 60.
			itemData[1] = Menu.getMenuItemBrokenText(label).length * Gfx.getFontHeight(Fonts.MENU_TEXT);
			return label;
		}
		case 103:
		{
			Object label =  menu.setMenuItemText(index, KeyHandler.getKeyDescription(itemData[5], itemData[3]), Fonts.MENU_TEXT);
			itemData[1] = Menu.getMenuItemBrokenText(label).length * Gfx.getFontHeight(Fonts.MENU_TEXT);
			return label;
		}
		case 104:
		{
			// Wraps the text to the menu width and adds the height of the image in field 3,
			// because drawMenuComponent draws that image above the text.
			Object label = menu.setMenuItemText(index, Language.get(itemData[5]), Fonts.MENU_TEXT, menu.menuAreaWidth);
			itemData[1] = Menu.getMenuItemBrokenText(label).length * Gfx.getFontHeight(Fonts.MENU_TEXT) + Gfx.getImageHeight(itemData[3]);
			return label;
		}
		case 105: {
			itemData[1] = Gfx.getImageHeight(itemData[3]);
			} break;
		case 106: {
			// Up to three images sit in fields 3, 5 and 7; the row is as tall as the tallest of
			// them.
			itemData[1] = Gfx.getImageHeight(itemData[3]);
			if(itemData[5] > 0) {
				itemData[1] = Math.max(itemData[1], Gfx.getImageHeight(itemData[5]));
			}
			if(itemData[7] > 0) {
				itemData[1] = Math.max(itemData[1], Gfx.getImageHeight(itemData[7]));
			}
			} break;
		case 107: {
			itemData[1] = HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT");
			} break;
		case 108:
			int image = itemData[3];
			int idx = itemData[4];
			int light = itemData[5];
			
			// The market counts the frame height twice, because drawMenuComponent stacks copies of
			// it half an image apart. The quarry uses the rock image height. Other buildings add
			// the light frame height (field 5) when they have one. Market and other buildings also
			// add the absolute frame and image Y offsets.
			itemData[1] = image == HG.getImage("IMG_DETAIL_MARKET") ?
					Gfx.getFrameHeight(image, idx) * 2 + 0 +
					Math.abs(Gfx.getFrameProperty(idx, Gfx.FRAME_PROPERTY_OFFSET_Y)) +
					Math.abs(Gfx.getImageProperty(image, Gfx.IMAGE_PROPERTY_OFFSET_Y)) :
					image == HG.getImage("IMG_DETAIL_QUARRY") ? Gfx.getImageHeight(HG.getImage("IMG_DETAIL_ROCK")) :
					Gfx.getFrameHeight(image, idx) + (light > 0 ? Gfx.getFrameHeight(image, light) : 0) + 0 +
					Math.abs(Gfx.getFrameProperty(idx, Gfx.FRAME_PROPERTY_OFFSET_Y)) +
					Math.abs(Gfx.getImageProperty(image, Gfx.IMAGE_PROPERTY_OFFSET_Y));
			// per-density corrections of the block height
			if(J2MEActivity.getInstance().getResources().getDisplayMetrics().densityDpi == 240){
				/* Marketstalls have reduced heigh so have to add offset */
				if(image == HG.getImage("IMG_DETAIL_MARKET")){
					// At 240 dpi the market gets an extra 10 units scaled by the display density;
					// with density 1.5 that adds 15. The town hall and warehouse are reduced by
					// part of a tile height.
					itemData[1] = (int) (itemData[1] +
							J2MEActivity.getInstance().getResources().getDisplayMetrics().density * 10.0F);
				}else if(image == HG.getImage("IMG_DETAIL_TOWNHALL0")){
					itemData[1] -= HG.getOffset("OFFSET_TILE_HEIGHT")*4/3;
				}else if(image == HG.getImage("IMG_DETAIL_WAREHOUSE")){
					itemData[1] =  itemData[1]-HG.getOffset("OFFSET_TILE_HEIGHT")/2;
				}
			}else if(J2MEActivity.getInstance().getResources().getDisplayMetrics().densityDpi == 160){
				if(image == HG.getImage("IMG_DETAIL_TOWNHALL0")){
					itemData[1] -= 75;
				}else if(image == HG.getImage("IMG_DETAIL_WAREHOUSE")){
					itemData[1] -= 30;
				}
			}else if(J2MEActivity.getInstance().getResources().getDisplayMetrics().densityDpi == 120){
				if(image == HG.getImage("IMG_DETAIL_TOWNHALL0")){
					itemData[1] -= 20;
				}
			}
			break;
		case 109: {
			// The height is taken directly from field 3, and returning here skips the clamp to 0.
			itemData[1] = itemData[3];
			return null;
			}
		case 202: {
			// Field 5 is a level. When WorldMap reports availability 0, the item is marked
			// playable (field 6 = 1) and gets START_GAME; otherwise its command is -1. Field 6
			// later picks the text colour.
			itemData[1] = Math.max(Gfx.getFontHeight(Fonts.MENU_ITEM), Gfx.getImageHeight(HG.getImage("IMG_ARROWS")));
			if(WorldMap.checkLevelAvailability(itemData[5]) == 0) {
				itemData[6] = 1;
				itemData[4] = Command.START_GAME;
			}
			else itemData[4] = -1;
			} break;
		case 201:
		case 203: {
			// At least one font line, or the arrow image height minus 2, whichever is larger.
			itemData[1] = Math.max(Gfx.getFontHeight(Fonts.MENU_ITEM), Gfx.getImageHeight(HG.getImage("IMG_ARROWS")) - 2);
			} break;
		case 205:
			// Field 5 is an option index (-1 means none) and field 6 holds its current value; a
			// click writes field 6 back.
			itemData[1] = Gfx.getFontHeight(Fonts.MENU_ITEM);
			if(itemData[5] != -1) {
				itemData[6] = HG.getOption(itemData[5]);
			}
			break;
		case 206:
			itemData[1] = Gfx.getFontHeight(Fonts.MENU_ITEM);
			// Marked selected when the option in field 5 already holds this item's value, field 7.
			if(HG.getOption(itemData[5]) == itemData[7]) {
				itemData[6] = 1;
			}
			break;
		case 207:
			// The height is two font lines: the percent text and the bar below it. Fields 3 and 4
			// are min and max, field 5 the value, field 8 the step and field 9 the notch count.
			// Whichever of 8 and 9 is given sets the other. Example: range 0 to 100 with step 10
			// gives 10 notches, so field 8 must be nonzero when field 9 is 0.
			itemData[1] = Gfx.getFontHeight(Fonts.MENU_ITEM);
			itemData[1] += Gfx.getFontHeight(Fonts.MENU_ITEM);
			itemData[5] = HG.getOption(itemData[6]);
			if(itemData[9] == 0) {
				itemData[9] = (itemData[4] - itemData[3]) / itemData[8];
			}
			else {
				itemData[8] = (itemData[4] - itemData[3]) / itemData[9];
			}
			break;
		case 208:
			itemData[1] = Gfx.getImageHeight(HG.getImage("IMG_GUI_BOX_FRAME"));
			break;
		default:
		}
		// Negative heights from the density corrections above become 0.
		itemData[1] = Math.max(itemData[1], 0);
		
		return null;
	}

	public static void onFocusMenuComponent(Menu menu, int index, int type, int[] itemData, boolean focus) {
		switch(type) {
		case 201:
		case 202:
		case 203:
			if(focus) {
				// Restarting the mouth animation with the label length makes the townie "speak"
				// once per character pair. A timer of 0 lets onRun step it on the next tick.
				mouthCount = Language.get(itemData[3]).length();
				mouthTimer = 0;
			}
			break;
		}
	}

	/**
	 * Type 206 stores its own value (field 7) in the option; type 205 stores its current value
	 * (field 6) and then refreshes the sound settings. It always returns false.
	 */
	public static boolean onClickMenuComponent(Menu menu, int index, int type, int[] itemData, boolean simulated) {
		switch(type) {
		case 206:
			HG.setOption(itemData[5], itemData[7]);
			break;
		case 205:
			HG.setOption(itemData[5], itemData[6]);
			Sound.updateOptions();
			break;
		}
		return false;
	}

	public static boolean onClickDisabledMenuComponent(Menu menu, int index, int type, int[] itemData) {
		return true;
	}

	/**
	 * For a type-208 bar, left and right move field 5 by one, clamped to 0 through field 4. Key 5
	 * acts as the left softkey, but only in menu state 47. All three keys are consumed in any
	 * state.
	 */
	public static boolean onKeyPressMenuComponent(Menu menu, int index, int type, int[] itemData, int key, boolean first, boolean repeat) {
		switch(type) {
		case 208:
			if(key == VKey.LEFT) {
				if(--itemData[5] < 0) {
					itemData[5] = 0;
				}
				return true;
			}
			else if(key == VKey.RIGHT) {
				if(++itemData[5] > itemData[4]) itemData[5] = itemData[4];
				return true;
			}
			else if(key == VKey.NUM_5) {
				if(menu.state == 47) {
					HG.handleKeyPress(VKey.SOFTKEY_LEFT, false, false);
				}
				return true;
			}
			break;
		}
		
		return false;
	}

	public static boolean onPointerPressedMenuComponent(Menu menu, int x, int y, boolean first, boolean repeat, int pointer, int[] itemData) {
		switch(itemData[0]) {
		case 208: {
			// if pressed at the current value, subtract 1 from it
			int arrowwidth = Gfx.getImageWidth(itemData[8]);
			// The bar starts after the left arrow plus 2 pixels, and each notch is an equal share
			// of the width left after both arrows and 4 pixels. This local start hides the static
			// field of the same name.
			int start = menu.menuAreaLeft + arrowwidth + 2;
			int width = (menu.menuAreaWidth - arrowwidth * 2 - 4) / itemData[4];
			// Example: area 300, arrow 20 and 5 notches give a width of 51. A tap 120 past start
			// gives 120 / 51 + 1 = 3. A tap left of start truncates toward zero to 1, then drops
			// to 0 because it lies in the first half notch. Tapping the current value lowers it by
			// one.
			int value = (x - start) / width + 1;
			if(value == 1 && x < start + width / 2) value = 0;
			value = itemData[5] == value ? value - 1 : value;
			value = Math.max(0, Math.min(value, itemData[4]));
			itemData[5] = value;
			return true;
			}
		}
		return false;
	}

	public static boolean onPointerMovedMenuComponent(Menu menu, int x, int y, int pointer, int touch, int touchRelease, int[] itemData) {
		switch(itemData[0]) {
		case 208:
			int arrowwidth = Gfx.getImageWidth(itemData[8]);
			int start = menu.menuAreaLeft + arrowwidth + 2;
			int width = menu.menuAreaWidth - arrowwidth * 2 - 4;
			int value = itemData[4];
			// Dragging maps the offset into the bar proportionally onto 0 through field 4 and
			// clamps it. The method still returns false.
			value = (x - start) * value / width;
			if(value < 0) value = 0;
			else if(value > itemData[4]) value = itemData[4];
			value = itemData[4] * value / itemData[4];
			itemData[5] = value;
		}
		return false;
	}

	/**
	 * Style 5 only clears the screen. Other styles build the title screen: a centred panel strip
	 * with border lines, the city, clouds, the bottom edge, the logo, the banner, and then the two
	 * characters drawn last so they sit on top.
	 */
	public static void drawMenuBackground(Graphics g, Menu menu) {
		switch(menu.style) {
		case 5:
			
			Gfx.clearScreen(g, 0x00ffffff);
			break;
		default:
			Gfx.clearScreen(g, Gfx.getColor(Colors.MENU_BACKGROUND));
			int imageY = 0;
			if(!Util.drawLogo(menu.state)) imageY = (Gfx.getImageHeight(HG.getImage("IMG_MENU_REVOLUTION")) + 2) / 2;
			else imageY = Gfx.getImageHeight(HG.getImage("IMG_MENU_LOGO"));

			// The panel is the wider of the menu area or the banner, plus 6. Example: area 200 and
			// banner 250 give 256; area 300 gives 306.
			int panelWidth = (menu.menuAreaWidth + 3 + 3 < Gfx.getImageWidth(HG.getImage("IMG_MENU_REVOLUTION")) ? Gfx.getImageWidth(HG.getImage("IMG_MENU_REVOLUTION")) + 0 + 3 + 3 : menu.menuAreaWidth + 3 + 3);

			g.setColor(Gfx.getColor(Colors.MENU_AREA_BACKGROUND));
		    g.fillRect((Gfx.canvasWidth-panelWidth)/2, imageY, panelWidth, Gfx.canvasHeight-imageY);
		    g.setColor(Gfx.getColor(Colors.MENU_AREA_BACKGROUND_BORDER));
				g.drawLine((Gfx.canvasWidth-panelWidth)/2, imageY, (Gfx.canvasWidth-panelWidth)/2, Gfx.canvasHeight);			
				g.drawLine(Gfx.canvasWidth-(Gfx.canvasWidth-panelWidth)/2-1, imageY, Gfx.canvasWidth-(Gfx.canvasWidth-panelWidth)/2-1, Gfx.canvasHeight);

			// draw background
			if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_BOTTOM_LEFT"))) {
				// The city drawing depends on whether the bottom-left image is loaded, not on the
				// city image itself.
				Gfx.drawImage(g, Gfx.canvasWidth>>1, Gfx.canvasHeight, HG.getImage("IMG_MENU_BG_CITY"));
			}
			if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_BG_CLOUD1"))) {
				Gfx.drawImage(g, cloud1Pos, Gfx.canvasHeight/3, HG.getImage("IMG_MENU_BG_CLOUD1"));
				Gfx.drawImage(g, cloud2Pos, Gfx.canvasHeight/5 + Gfx.canvasHeight / 2, HG.getImage("IMG_MENU_BG_CLOUD2"));
			}
			if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_BOTTOM_LEFT"))) {
				
				if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_BOTTOM_CENTER"))) {
					// Tiles the bottom-centre image across the whole width before the left and
					// right corner pieces are drawn over its ends.
					for(int i = 0 ; i < Gfx.canvasWidth; i += Gfx.getImageWidth(HG.getImage("IMG_MENU_BOTTOM_CENTER"))) {
						Gfx.drawImage(g, i, Gfx.canvasHeight, HG.getImage("IMG_MENU_BOTTOM_CENTER"));
					}
				}
			
				Gfx.drawImage(g, 0, Gfx.canvasHeight, HG.getImage("IMG_MENU_BOTTOM_LEFT"));
				Gfx.drawImage(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_MENU_BOTTOM_RIGHT"));
			}
			
			if(Util.drawLogo(menu.state)) {
				Gfx.drawImage(g, Gfx.canvasWidth>>1, 0, HG.getImage("IMG_MENU_LOGO"));
			}
			
			Gfx.drawImage(g, Gfx.canvasWidth>>1,  imageY , HG.getImage("IMG_MENU_REVOLUTION"));
			// stretch the banner to the width of the menu area
			if (panelWidth > Gfx.getImageWidth(HG.getImage("IMG_MENU_REVOLUTION"))) {
				int rectWidth = ((panelWidth - Gfx.getImageWidth(HG.getImage("IMG_MENU_REVOLUTION"))) >> 1) + 0;
				int centerFrameWidth = Gfx.getFrameWidth(HG.getImage("IMG_MENU_REVOLUTION"), HG.getImageFrame("FRM_REVOLUTION_C"));
				int shift = (Gfx.canvasWidth-panelWidth)/2;
				for (int x = shift + 5; x < shift - 5 + rectWidth + centerFrameWidth  ; x += centerFrameWidth) {
					Gfx.drawImage(g, x, imageY , HG.getImage("IMG_MENU_REVOLUTION"), HG.getImageFrame("FRM_REVOLUTION_C"), Graphics.LEFT | Graphics.VCENTER);
					// Mirror of the left-side x position, anchored on the right so both sides fill
					// symmetrically.
					Gfx.drawImage(g, Gfx.canvasWidth-x -3  + 3, imageY, HG.getImage("IMG_MENU_REVOLUTION"), HG.getImageFrame("FRM_REVOLUTION_C"), Graphics.RIGHT | Graphics.VCENTER);
				}
				Gfx.drawImage(g, shift, imageY , HG.getImage("IMG_MENU_REVOLUTION"), HG.getImageFrame("FRM_REVOLUTION_L"), Graphics.LEFT | Graphics.VCENTER);
				Gfx.drawImage(g, shift + panelWidth, imageY , HG.getImage("IMG_MENU_REVOLUTION"), HG.getImageFrame("FRM_REVOLUTION_R"), Graphics.RIGHT | Graphics.VCENTER);
			}
			
			if(Gfx.isImageLoaded(HG.getImage("IMG_MENU_TOWNIE"))) {
				Gfx.drawImage(g, Gfx.canvasWidth + poopsyX, Gfx.canvasHeight + poopsyY, HG.getImage("IMG_MENU_POOPSY_BODY"));
				// The head frame eyeBlink is drawn over the body at the same anchor.
				Gfx.drawImage(g, Gfx.canvasWidth + poopsyX, Gfx.canvasHeight + poopsyY, HG.getImage("IMG_MENU_POOPSY_HEAD"), eyeBlink);
				
				Gfx.drawImage(g, 0 - townieX, Gfx.canvasHeight + townieY, HG.getImage("IMG_MENU_TOWNIE"));
				if(mouthFlag) {
					Gfx.drawImage(g, 0 - townieX, Gfx.canvasHeight + townieY, HG.getImage("IMG_MENU_TOWNIE_MOUTH"));
				}

				// The flag is drawn after the townie and its mouth overlay so it stays in front of
				// them.
				Gfx.drawImage(g, 0 - townieX, Gfx.canvasHeight + townieY, HG.getImage("IMG_MENU_TOWNIE_FLAG"), flagFrame);
			}
		}
	}
	/**
	 * Style 3 greys the whole screen with a raster and draws a tiled scroll frame one scroll image
	 * larger than the menu area on every side. Components are drawn for every style.
	 */
	public static void drawMenu(Graphics g, Menu menu) {
		if(menu.style == 3) {
			g.setColor(0x808080);
			Gfx.drawRaster(g, 0, 0, Gfx.canvasWidth, Gfx.canvasHeight);
			Gfx.drawTiledBox(g, 
					menu.menuAreaLeft - Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")), 
					menu.menuAreaTop - Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")), 
					menu.menuAreaWidth + Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")) * 2, 
					menu.menuAreaHeight + Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 2, 
					HG.getImage("IMG_GUI_SCROLL"));
		}
		menu.drawComponents(g);
	}

	public static void drawMenuForeground(Graphics g, Menu menu) {
		// The clip is reset because drawMenuComponent narrows it to the menu area; without the
		// reset, the arrows and softkeys at the screen edges would be cut off.
		Gfx.resetClip(g);
		{
			// draw scroll indicators
			if(menu.canScrollDown) Gfx.drawImage(g, Gfx.canvasWidth / 2 + 2, Gfx.canvasHeight, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_MENU_DOWN"), Graphics.BOTTOM | Graphics.LEFT);
			if(menu.canScrollUp) Gfx.drawImage(g, Gfx.canvasWidth / 2 - 2, Gfx.canvasHeight, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_MENU_UP"), Graphics.BOTTOM | Graphics.RIGHT);

			// draw menu softkeys
			if(menu.softkeyAcceptCommand != -1) {
				Gfx.drawImage(g, menu.softkeyAcceptPositionX, menu.softkeyAcceptPositionY, HG.getImage("IMG_GUI_SK_ICONS"), menu.softkeyAcceptIcon);

				if(Util.is_SonyEricsson_XPeriaPlay()) {
					int circle = HG.getImage("IMG_PSX_ICONS");
					Gfx.drawImage(g, menu.softkeyAcceptPositionX + Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0, menu.softkeyAcceptPositionY - Gfx.getImageHeight(circle) / 2 + 0, circle, 3);
				}
			}
			if(menu.softkeyDeclineCommand != -1) {
				Gfx.drawImage(g, menu.softkeyDeclinePositionX, menu.softkeyDeclinePositionY, HG.getImage("IMG_GUI_SK_ICONS"), menu.softkeyDeclineIcon);

				if(Util.is_SonyEricsson_XPeriaPlay()) {
					int cross = HG.getImage("IMG_PSX_ICONS");
					Gfx.drawImage(g, menu.softkeyDeclinePositionX - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0, menu.softkeyDeclinePositionY - Gfx.getImageHeight(cross) / 2 + 0, cross, 2);
				}
			}					
		}
		// pause icons
		if(HG.isPaused()) Widgets.drawPauseIcons(g);
	}

	/**
	 * Before drawing, limits the clip vertically to the menu area so scrolled items do not spill
	 * onto the banner or the softkeys.
	 */
	public static void drawMenuComponent(Graphics g, Menu menu, int y, int index, int type, boolean enabled, boolean selected, int[] itemData) {

		g.setClip(g.getClipX(), menu.menuAreaTop,  g.getClipWidth(), menu.menuAreaHeight);
		switch(type) {
		case 101:
		case 103:
			menu.drawItemText(g, menu.getMenuItemText(index), Fonts.MENU_TEXT, itemData[4], Gfx.TEXT_NO_STYLE, Gfx.getColor(Colors.MENU_TEXT), 0);
			break;
		case 102:
			menu.drawItemText(g, menu.getMenuItemText(index), Fonts.MENU_TEXT, itemData[4], Gfx.TEXT_NO_STYLE, 0, 0);
			break;
		case 104: {
			int image = itemData[3];
			int frame = itemData[4];
			// The image is centred at the top, and Menu.currentItemY is advanced by its height so
			// the text lands below it, matching the height from onInitMenuComponent.
			Menu.currentItemX += (menu.menuAreaWidth - menu.menuAreaLeft) >> 1;
			Gfx.drawImage(g, (menu.menuAreaLeft + menu.menuAreaRight) / 2, y, image, frame, Graphics.TOP | Graphics.HCENTER);
			Menu.currentItemY += Gfx.getImageHeight(image);
			menu.drawItemText(g, menu.getMenuItemText(index), Fonts.MENU_TEXT, Graphics.TOP | Graphics.HCENTER, Gfx.TEXT_NO_STYLE, Gfx.getColor(Colors.MENU_TEXT), 0);
			break; }
		case 105:
			Gfx.drawImage(g, menu.menuAreaLeft, y, itemData[3], itemData[4]);
			break;
		case 106: {
			int max = 0;
			// Images are read from fields 7, 5 and 3, with frames in the next field of each. When
			// field 9 is at least 1, the row is centred by starting half its total width right of
			// centre and stepping left. Example: widths 30 and 40 give a total of 74; the 40 image
			// goes at centre-5 and the 30 image at centre-37. Otherwise every image is drawn at
			// the centre.
			int x = menu.menuAreaLeft + (menu.menuAreaWidth >> 1);
			if(itemData[9] >= 1) {
				for(int i = 3; --i >= 0;) {
					int pos = i * 2 + 3;
					if(itemData[pos] > 0) max += Gfx.getImageWidth(itemData[pos]) + 2;
				}
			}
			x += max >> 1;
			for(int i = 3; --i >= 0;) {
				int pos = i * 2 + 3;
				if(itemData[pos] <= 0) continue;
				if(itemData[9] >= 1) x -= Gfx.getImageWidth(itemData[pos]) + 2;
				Gfx.drawImage(g, x, y, itemData[pos], itemData[pos + 1], Graphics.TOP | Graphics.LEFT);
			}
			break; }
		case 107: {
			int totaltilewidth = 0;
			// Every icon is one block base width wide, and the row is centred the same way as type
			// 106. Happiness and construction use status icons instead of resource icons. The
			// happiness icon moves one more block left and gets a bar beside it.
			int x = menu.menuAreaLeft + (menu.menuAreaWidth >> 1);
			for(int i = 3; --i >= 0;) {
				int pos = i * 2 + 3;
				if(itemData[pos] > 0) totaltilewidth += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
			}
			x += totaltilewidth >> 1;
			
			for(int i = 3; --i >= 0;) {
				int pos = i * 2 + 3;
				if(itemData[pos] <= 0) continue;
				x -= HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
				if(itemData[pos] != Eco.STOCK_HAPPINESS && itemData[pos] != Eco.STOCK_CONSTRUCTION) {
					Widgets.drawResIcon(g, x,  y, itemData[pos] | 1, false);
				}
				else {
					Widgets.drawStatusIcon(g, x + (itemData[pos + 1] == HG.getImageFrame("FRM_STATUS_HAPPINESS") ? -HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") : 0), y, itemData[pos], false, 1, itemData[pos + 1], itemData[pos + 1] == HG.getImageFrame("FRM_STATUS_HAPPINESS"));
					if(itemData[pos + 1] == HG.getImageFrame("FRM_STATUS_HAPPINESS")) {
						Widgets.drawResBar(g, x + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")/2, y, Eco.STOCK_HAPPINESS | 1, 2, enabled, HG.getOffset("OFFSET_BLOCK_BASE_WIDTH"));
					}
				}
			}
			break; }
		case 108: {
			int image = itemData[3];
			int idx = itemData[4];
			int light = itemData[5];
			int x = menu.menuAreaLeft + (menu.menuAreaWidth >> 1);
			// by is the bottom of the item. Buildings with a light frame move up half a tile and a
			// quarter tile sideways: right for the warehouse, left otherwise. The non-town-hall
			// case moves up a further half tile less 6.
			int by = itemData[1] + y;
			if(light > 0) {
				by -= HG.getOffset("OFFSET_TILE_HEIGHT") >> 1;
				if(image == HG.getImage("IMG_DETAIL_WAREHOUSE")) {
					x += HG.getOffset("OFFSET_TILE_WIDTH") / 4;
				}
				else {
					int dx;
					if(image == HG.getImage("IMG_DETAIL_TOWNHALL0")) {
						dx = HG.getOffset("OFFSET_TILE_WIDTH") / 4;
					}
					else {
						by -= (HG.getOffset("OFFSET_TILE_HEIGHT") >> 1) - 6;
						dx = HG.getOffset("OFFSET_TILE_WIDTH") / 4;
					}
					x -= dx;
				}
			}

			if(image == HG.getImage("IMG_DETAIL_MARKET")) {
				// The market is four tile copies in a diamond (right, left, top, bottom), each
				// with its own stall frame A to D drawn over it.
				Gfx.drawImage(g, (Gfx.getImageWidth(HG.getImage("IMG_DETAIL_MARKET")) >> 1) + x, by - (Gfx.getImageHeight(HG.getImage("IMG_DETAIL_MARKET")) >> 1), image, idx);
				Gfx.drawImage(g, x - (Gfx.getImageWidth(HG.getImage("IMG_DETAIL_MARKET")) >> 1) , by - (Gfx.getImageHeight(HG.getImage("IMG_DETAIL_MARKET")) >> 1), image, idx);
				Gfx.drawImage(g, x, by - Gfx.getImageHeight(HG.getImage("IMG_DETAIL_MARKET")), image, idx);
				Gfx.drawImage(g, x, by, image, idx);
				Gfx.drawImage(g, (Gfx.getImageWidth(HG.getImage("IMG_DETAIL_MARKET")) >> 1) + x, by - (Gfx.getImageHeight(HG.getImage("IMG_DETAIL_MARKET")) >> 1), HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0C"));
				Gfx.drawImage(g, x - (Gfx.getImageWidth(HG.getImage("IMG_DETAIL_MARKET")) >> 1)
						, by - (Gfx.getImageHeight(HG.getImage("IMG_DETAIL_MARKET")) >> 1), HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0B"));
				Gfx.drawImage(g, x, by - Gfx.getImageHeight(HG.getImage("IMG_DETAIL_MARKET")), HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0A"));
				Gfx.drawImage(g, x, by, HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0D"));
			}
			else if(image == HG.getImage("IMG_DETAIL_QUARRY")) {
				// The rock goes under the quarry frame.
				Gfx.drawImage(g, x, by, HG.getImage("IMG_DETAIL_ROCK"));
				Gfx.drawImage(g, x, by, image, idx);
			}
			else {
				Gfx.drawImage(g, x, by, image, idx);
				if(itemData[5] > 0) {
					// The light frame sits half a tile lower and half a tile right, or left for
					// the warehouse.
					Gfx.drawImage(g, x + (image == HG.getImage("IMG_DETAIL_WAREHOUSE") ? -(HG.getOffset("OFFSET_TILE_WIDTH") >> 1) : (HG.getOffset("OFFSET_TILE_WIDTH") >> 1)), 
						by + (HG.getOffset("OFFSET_TILE_HEIGHT") >> 1), image, light);
				}
			}
			break; }
		case 202: {
			drawMenuButton(g, menu, type, selected);
			// Not-available levels get one colour and playable ones another; solved playable
			// levels get the OK colour. Selection overrides all three.
			int textColor = Gfx.getColor(itemData[6] > 0 ? Colors.WORLD_PLAYABLE : Colors.WORLD_NA);
			if(itemData[6] > 0 && Campaign.solvedLevels[itemData[5]]) {
				textColor = Gfx.getColor(Colors.WORLD_OK);
			}
			menu.drawItemLabel(g, Language.get(itemData[3]), Fonts.MENU_ITEM, Graphics.LEFT | Graphics.VCENTER, Gfx.TEXT_STYLE_OUTLINED, selected ? Gfx.getColor(Colors.MENU_SELECTED_ITEM_TEXT) : textColor, selected ? Gfx.getColor(Colors.MENU_SELECTED_ITEM_TEXT_EFFECT) : 0xFFFFFF, selected);
			} break;
		case 207:
			Menu.currentItemTextY = y;
			// Example: value 30 and max 120 give 25%. With 8 notches, 25 * 8 / 100 = 2 notches are
			// filled. The arrows appear only while selected and the value is above min (left) or
			// below max (right).
			int percent = itemData[5] * 100 / itemData[4];
			menu.drawFixedItemText(g, String.valueOf(percent)+"%", Fonts.MENU_ITEM, Graphics.TOP | Graphics.HCENTER, Gfx.TEXT_STYLE_OUTLINED, selected ? Gfx.getColor(Colors.MENU_SELECTED_ITEM_TEXT) :  Gfx.getColor(Colors.MENU_ITEM_TEXT), selected ? Gfx.getColor(Colors.MENU_SELECTED_ITEM_TEXT_EFFECT) :  Gfx.getColor(Colors.MENU_ITEM_TEXT_EFFECT), Menu.currentItemTextY);
			Menu.currentItemY += Gfx.getFontHeight(Fonts.MENU_ITEM);
			int arrowImageWidth = Gfx.getImageWidth(HG.getImage("IMG_ARROWS"));
			Widgets.drawNotchBar(g, menu.menuAreaLeft + arrowImageWidth, Menu.currentItemY, percent * itemData[9] / 100 | 0, itemData[9], selected, menu.menuAreaWidth - arrowImageWidth * 2);
			if(selected) {
				if(itemData[5] > itemData[3]) {
					Gfx.drawImage(g, menu.menuAreaLeft, Menu.currentItemY , HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_MENU_LEFT"), Graphics.TOP | Graphics.LEFT);
				}
				if(itemData[5] < itemData[4]) {
					Gfx.drawImage(g, menu.menuAreaLeft + menu.menuAreaWidth , Menu.currentItemY , HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_MENU_RIGHT"), Graphics.TOP | Graphics.RIGHT);
				}
			}
			break;
		case 208: {
			// The left arrow image (field 8) has the overlay from field 6, and the right arrow
			// (field 9) the overlay from field 7. The bar style for water or enemy is ORed with
			// the notch value.
			int arrowwidth = Gfx.getImageWidth(itemData[8]);
			Gfx.drawImage(g, menu.menuAreaLeft, Menu.currentItemY, itemData[8]);
			Gfx.drawImage(g, menu.menuAreaLeft, Menu.currentItemY, itemData[6]);
			Gfx.drawImage(g, menu.menuAreaRight, Menu.currentItemY, itemData[9], 0, Graphics.TOP | Graphics.RIGHT);
			Gfx.drawImage(g, menu.menuAreaRight, Menu.currentItemY, itemData[7], 0, Graphics.TOP | Graphics.RIGHT);
			// bar look depends on the option type
			int barType = 0;
			if(itemData[3] == Config.NOTCHBAR_WATER) barType = Eco.STOCK_STEEL;
			else if(itemData[3] == Config.NOTCHBAR_ENEMY) barType = Eco.STOCK_ROYAL;
			Widgets.drawNotchBar(g, menu.menuAreaLeft + arrowwidth + 2, Menu.currentItemY, barType | itemData[5], itemData[4], selected, menu.menuAreaWidth - arrowwidth * 2 - 4);
			break; }
		case 201:
		case 203:
		case 205:
		case 206:
			// A type-203 item uses its own palette when enabled. A disabled item always uses the
			// plain item colours. Types 205 and 206 are left-aligned; the others are centred.
			drawMenuButton(g, menu, type, selected);
			int effectColor;
			int textColor;
			if(enabled) {
				if(selected) {
					if(type == 203) {
						textColor = Gfx.getColor(Colors.MOREGAMES_TEXT_SEL);
						effectColor = Gfx.getColor(Colors.MOREGAMES_TEXT_SEL_EFFECT);
					}
					else {
						textColor = Gfx.getColor(Colors.MENU_SELECTED_ITEM_TEXT);
						effectColor = Gfx.getColor(Colors.MENU_SELECTED_ITEM_TEXT_EFFECT);
					}
				}
				else if(type == 203) {
					textColor = Gfx.getColor(Colors.MOREGAMES_TEXT);
					effectColor = Gfx.getColor(Colors.MOREGAMES_TEXT_EFFECT);
				}
				else {
					textColor = Gfx.getColor(Colors.MENU_ITEM_TEXT);
					effectColor = Gfx.getColor(Colors.MENU_ITEM_TEXT_EFFECT);
				}
			}
			else {
				textColor = Gfx.getColor(Colors.MENU_ITEM_TEXT);
				effectColor = Gfx.getColor(Colors.MENU_ITEM_TEXT_EFFECT);
			}
			menu.drawItemLabel(g, Language.get(itemData[3]), Fonts.MENU_ITEM, type != 205 && type != 206 ? Graphics.HCENTER | Graphics.VCENTER : Graphics.LEFT | Graphics.VCENTER, Gfx.TEXT_STYLE_OUTLINED, textColor, effectColor, selected);
			break;
		}
	}
	
	private static void drawMenuButton(Graphics g, Menu menu, int type, boolean selected) {
	}
	
	public static byte[] loadDefaultOptions() {
		// Option slots not set here stay 0 in a new array.
		byte[] options = new byte[Options.COUNT];
		options[Options.VIBRATION] = 1;
		options[Options.BACKLIGHT] = 0;
		options[Options.LANGUAGE] = -1;
		options[Options.SOUND_MUSIC] = 1;
		options[Options.SOUND_SFX] = 1;
		options[9] = 0;
		return options;
	}

	public static void onLeaveMenu(Menu menu, int toState) {
	}
	
}

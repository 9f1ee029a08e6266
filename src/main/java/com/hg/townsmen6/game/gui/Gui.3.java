package com.hg.townsmen6.game.gui;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

public class Gui {

	/** number of scrolling lines of a window of maximum size */
	public static int MAXIMUM_DYNAMIC_LINES;

	public static int state;

	public static int windowX;
	public static int windowY;
	public static int windowW;

	/**
	 * Holds stockpile keys passed to Eco.getStockpile, one per list row.
	 */
	public static Vectir storagelist;
	private static int listMax;
	private static int windowDLines;
	private static int listPos;

	public static Bldg clickBldg = null;

	/**
	 * Draws the calendar, the unemployed counter, the event icons and the softkeys
	 * @param g
	 */
	public static void drawForegroundElements(Graphics g) {
		// ---------- CALENDAR BLOCK
		// calendar
		GfxDrawImageBuffered(g, 0, 0, HG.getImage("IMG_GUI_CALENDAR"));
		// day
		GfxDrawNumberBuffered(g, HG.getOffset("OFFSET_CALENDAR_FONT_POS_X"), HG.getOffset("OFFSET_CALENDAR_FONT_POS_Y"), (Game.day % 31) + 1, 3, HG.getImage("IMG_GUI_NUMBER_FONT"));
		
		if(Util.is_SonyEricsson_XPeriaPlay()) {
			Gfx.drawImage(g, 
					Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR")) - Gfx.getImageWidth(HG.getImage("IMG_PSX_ICONS"))/2 - 10,
					Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")) - 10,
					HG.getImage("IMG_PSX_ICONS"), 1);
		}
		
		// ---------- UNEMPLOYED BLOCK
		// background

		GfxDrawImageBuffered(g, Gfx.canvasWidth, 0, getUnemployedImage());
		
		// number and icon
		if(HG.displayMode!=0){
			// in portrait mode, the number becomes vertical
			GfxDrawNumberBuffered(g, Gfx.canvasWidth + HG.getOffset("OFFSET_UNEMPLOYED_VERTICAL_FONT_POS_X"), HG.getOffset("OFFSET_UNEMPLOYED_FONT_POS_Y"), Townie.slackers.size(), 3, HG.getImage("IMG_GUI_NUMBER_FONT"));
		}else{
			// in landscape mode, the number stays horizontal
			GfxDrawNumberBuffered(g, Gfx.canvasWidth + HG.getOffset("OFFSET_UNEMPLOYED_FONT_POS_X"), HG.getOffset("OFFSET_UNEMPLOYED_FONT_POS_Y"), Townie.slackers.size(), 3, HG.getImage("IMG_GUI_NUMBER_FONT"));
		}

		// events
		// unhappy worker ---------- EVENT BLOCK
		int eventX = Gfx.canvasWidth - Gfx.getImageWidth(getUnemployedImage());
		int eventY = 0;
		// The else makes the unhappy and happy icons exclusive. Happiness from 30 to 89, or no
		// townies at all, shows neither icon.
		if ((Townie.townies.size()>0) && (Eco.happiness < 30)){
			if(HG.hasFloatingAdView){
				GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.getImageHeight(getUnemployedImage()), HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_UNHAPPY"));
				// With the floating ad view, the mood icon sits under the unemployed block, and
				// eventY records its height so the homeless icon stacks below it.
				eventY = Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}else{
				GfxDrawImageBuffered(g, eventX, 0, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_UNHAPPY"));
			}
		}else
		// happy worker
		if ((Townie.townies.size()>0) && (Eco.happiness >= 90)){
			if(HG.hasFloatingAdView){
				GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.getImageHeight(getUnemployedImage()), HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_HAPPY"));
				eventY = Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}else{
				GfxDrawImageBuffered(g, eventX, 0, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_HAPPY"));
			}
		}

		// homeless and waterless workers
		if (Bldg.townhall != null)
		{
			// ---------- EVENT BLOCK (below the unemployed block to prevent overlapping)
			eventY = Gfx.getImageHeight(getUnemployedImage()) + eventY;
			if (Townie.homeless.size() > 0)
			{
				GfxDrawImageBuffered(g, Gfx.canvasWidth, eventY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_HOMELESS"));
				eventY = eventY + Gfx.getImageWidth(HG.getImage("IMG_GUI_EVENTS"));
			}
			// waterless
			if (Bldg.fountains.size() == 0)
			{
				GfxDrawImageBuffered(g, Gfx.canvasWidth, eventY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_WATERLESS"));
			}
		}
		// ---------- WEATHER BLOCK
		int weatherX;
		int weatherY;
		if(HG.hasFloatingAdView){
			// below the calendar
			weatherX = 0;
			weatherY = Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"));
		}else{
			// right of the calendar
			weatherX = Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR"));
			weatherY = 0;
		}
		weatherX += Gfx.getImageWidth(HG.getImage("IMG_GUI_EVENTS"));
		// eventY is reused as the trader's extra downward offset. It grows only when the weather
		// icon sits below the calendar, and stays 0 for an unknown weather value.
		eventY = 0;
		switch(Game.weather){
		case 0:
			GfxDrawImageBuffered(g, weatherX, weatherY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_SUNNY"));
			if(HG.hasFloatingAdView){
				eventY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}
			break;
		case 1:
			GfxDrawImageBuffered(g, weatherX, weatherY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_RAIN"));
			if(HG.hasFloatingAdView){
				eventY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}
			break;
		case 2:
			GfxDrawImageBuffered(g, weatherX, weatherY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_STORM"));
			if(HG.hasFloatingAdView){
				eventY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}
			break;
		default:
			break;
		}
		// The trader icon sits one icon width from the left edge, below the calendar plus that
		// offset.
		eventX = Gfx.getImageWidth(HG.getImage("IMG_GUI_EVENTS"));
		// update y position
		eventY = Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")) + eventY;
		// ---------- TRADER BLOCK
		if (Eco.trade){
			GfxDrawImageBuffered(g, eventX, eventY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_TRADER"));
		}
		//---------- SK BORDERS BLOCK: must be always on
		GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"), HG.getImageFrame("FRM_GUI_SKL_HORIZONTAL"));
		GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"), HG.getImageFrame("FRM_GUI_SKR_HORIZONTAL"));

		switch(Gui.state)
		{
		case -2:
			// L Softkey
			GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
			// R Softkey
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_BACK"));
			drawLskPsxIcon(g,3,0,Gfx.canvasHeight);
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;

		case 2:
		case 10:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
			// left
			GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_HELP"));
			// right
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_BACK"));
			drawLskPsxIcon(g,0,0,Gfx.canvasHeight);
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// L Softkey
			GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
			// R Softkey
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_NO"));
			switch(Gui.state){
			// States 7 and 8 use PSX icon 0 on the left; the rest of 3-9 use icon 3.
			case 7:
			case 8:
				drawLskPsxIcon(g,0,0,Gfx.canvasHeight);
				break;
			default:
				drawLskPsxIcon(g,3,0,Gfx.canvasHeight);
				break;
			}
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;

		default: // other in-game states
			// time softkey blinks while the game runs fast
			if (Game.speed < 2 || (Game.speed > 1 && HG.NOW / 120 % 2 == 0))
			{
				// The time softkey always shows below speed 2. At faster speeds it shows only
				// while HG.NOW / 120 is even, e.g. NOW 0-119 shown and 120-239 hidden.
				GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_TIME"));
			}
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_OFF"));
			drawLskPsxIcon(g,0,0,Gfx.canvasHeight);
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;
		}
		
		Widgets.drawPauseIcons(g);
	}

	/**
	 * Draws the town hall menu
	 * @param g
	 */
	private static void drawTownhallMenu(Graphics g){
		int resBlockX = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");

		// HEADER
		int resY = windowY + Widgets.drawHeader(g, windowX, windowY, windowW);

		// RESOURCES, UNEMPLOYED AND HAPPINESS BLOCKS
		int slackerY = resY + Widgets.drawBody(g, windowX, resY, windowW);
		int happyY = slackerY + Widgets.drawBody(g, windowX, slackerY, windowW);
		int h = Widgets.drawBody(g, windowX, happyY, windowW) + happyY;

		int bottom;
		// The propagandist, soldier and royal rows are added only when the window top is more than
		// three scroll-image heights down. Otherwise the footer closes the window right after the
		// happiness row.
		if (Gui.windowY  > Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 3)
		{
			// PROPAGANDIST BLOCK
			int propagandaY = h + Widgets.drawSeparator(g, windowX, h, windowW);
			// SOLDIER BLOCK
			int soldierY = propagandaY + Widgets.drawBody(g, windowX, propagandaY, windowW);
			int lastY = Widgets.drawBody(g, windowX, soldierY, windowW) + soldierY;

			// FOOTER
			bottom = lastY + Widgets.drawFooter(g, windowX, lastY, windowW);

			// Counts are ORed into the low bits under a type code in bits 16 and up, so a count
			// must stay below 0x10000 or it mixes into the code.
			Widgets.drawResBlock(g, resBlockX, propagandaY, Townie.propagandies.size() | 0xc0000, false, 2);
			Widgets.drawResBlock(g, resBlockX, soldierY, Townie.soldiers.size() | 0xd0000, false, 2);
			// royals centered between both lines
			int x2 = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + resBlockX + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*2;
			Widgets.drawReverseResBlock(g, HG.getOffset("OFFSET_ITEM_SPACING_X") + x2, propagandaY + (soldierY - propagandaY) / 2, Townie.royals.size() | 0x130000, false, 2);
		}else{
			// FOOTER only
			bottom = h + Widgets.drawFooter(g, windowX, h, windowW);
		}

		// Header art and all block contents are drawn after the frame pieces so they lie on top of
		// them.
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, HG.getImageFrame("FRM_ILLUS_FLAG"));
		// Bldg.townhall is dereferenced without a check, so it must be non-null whenever this
		// window is drawn.
		Widgets.drawTechStars(g, windowX+windowW-HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, Bldg.townhall.tech, Data.getMaxBldgTech(0));

		Widgets.drawResBlock(g, resBlockX, resY, Townie.townies.size() | 0x120000, false, 2);
		Widgets.drawStatusBlock(g, resBlockX, slackerY, Townie.slackers.size() | 0x120000, false, 2, HG.getImageFrame("FRM_STATUS_ZZ"), false);
		// 1048576 is 0x100000, the same code the happiness bar uses, with no count bits.
		Widgets.drawStatusIcon(g, resBlockX, happyY, 1048576, false, 2, HG.getImageFrame("FRM_STATUS_HAPPINESS"), true);

		// second column
		int x2 = resBlockX + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*2+HG.getOffset("OFFSET_ITEM_SPACING_X"));
		Widgets.drawResBlock(g, x2, resY, Townie.women.size() | 0x140000, false, 2);
		Widgets.drawStatusBlock(g, x2, slackerY, Bldg.idles.size() | 0xf0000, false, 2, HG.getImageFrame("FRM_STATUS_ZZ"), false);

		// draw bar adaptively to the remaining space
		int barX = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_ITEM_SPACING_X"));
		// The bar width fills from barX to the window's inner right edge, so it adapts to the
		// window width.
		Widgets.drawResBar(g, barX, happyY, Eco.happiness | 0x100000, 100, false, windowW - (barX-windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X"));

		drawWindowIcons(g, bottom);
	}

	/**
	 * Draws the storage window
	 * @param g
	 */
	private static void drawStorageMenu(Graphics g){
		int resBlockX = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");

		// HEADER
		int resY = windowY + Widgets.drawHeader(g, windowX, windowY, windowW);

		// RESOURCES BLOCK
		int h = Widgets.drawBody(g, windowX, resY, windowW) + resY;

		// SEPARATOR
		int listY = h + Widgets.drawSeparator(g, windowX, h, windowW);

		// BUILDING BLOCKS (0 if no resources)
		int listBottom;
		// At maximum size the list starts half a row height higher. The first body is drawn here
		// and the loop starts at 1, so the total stays windowDLines bodies.
		if(windowDLines==MAXIMUM_DYNAMIC_LINES){
			// window of maximum size: the first line is only half drawn
			listBottom = Widgets.drawBody(g, windowX, listY, windowW) + listY - HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")/2;
			for (int i=1 ; i<windowDLines ; i++){
				listBottom += Widgets.drawBody(g, windowX, listBottom, windowW);
			}
		}else{
			// default way of looping
			listBottom = listY;
			for (int i=0 ; i<windowDLines ; i++){
				listBottom += Widgets.drawBody(g, windowX, listBottom, windowW);
			}
		}

		// FOOTER
		int bottom = listBottom + Widgets.drawFooter(g, windowX, listBottom, windowW);

		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, HG.getImage("IMG_HEADER_ILLUS_STORE"));
		
		// Unlike the town hall window, this window may have no clicked building, so the stars are
		// skipped when clickBldg is null.
		if (Gui.clickBldg != null)
			Widgets.drawTechStars(g, windowX+windowW-HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, Gui.clickBldg.tech, Data.getMaxBldgTech(Gui.clickBldg.type));

		// capacity
		Widgets.drawResBlock(g, resBlockX, resY, Eco.getStockpile(1114112), false, 3);
		// limitation
		Widgets.drawResBlock(g, resBlockX+(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*3+HG.getOffset("OFFSET_ITEM_SPACING_X")), resY, Eco.getStockpile(983040) | Eco.maxstorage, false, 2);

		// scrolling list, clipped to the body area
		int listX = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		// This push must stay paired with the pop below. The scroll bar and window icons are drawn
		// after the pop, so they are not clipped.
		Gfx.pushClip(g);
		int listH = listBottom - listY;
		// The clip starts one pixel above listY and is one pixel taller, so row content on that
		// top edge line is not cut.
		g.setClip(0, listY - 1, Gfx.canvasWidth, listH + 1);
		// First visible row is the scroll offset in pixels divided by the row height, e.g. listPos
		// 45 with a row height of 20 gives row 2.
		int first = listPos/HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		// One row more than windowDLines is drawn because a part-scrolled list shows part of a row
		// at the bottom. The result is capped at the list size, so a short or empty list draws
		// only what exists.
		int last = Math.min(windowDLines + first + 1, storagelist.size());
		for(int i=first ; i<last ; i++){
			int res = Eco.getStockpile(storagelist.elementAt(i));
			// A row's y is its position in the unscrolled list shifted up by listPos; rows that
			// fall outside the body are cut off by the clip.
			Widgets.drawResBlock(g, listX, listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")*i, res, false, 2);
		}

		int barX = listX + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*2+HG.getOffset("OFFSET_ITEM_SPACING_X"));
		for(int i=first ; i<last ; i++){
			int res = Eco.getStockpile(storagelist.elementAt(i));
			Widgets.drawResBar(g, barX, listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")*i, res, Eco.maxstorage, false, windowW-(barX-windowX)-HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
		}
		Gfx.popClip(g);

		Widgets.drawScrollBar(g, windowW+windowX, listY, listH, listPos, listMax);
		drawWindowIcons(g, bottom);
	}
	
}

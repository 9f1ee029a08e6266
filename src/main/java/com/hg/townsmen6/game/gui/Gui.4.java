package com.hg.townsmen6.game.gui;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Vectir;

/**
 * Draws the game's windows from static state. Each method draws the frame top to bottom, adding
 * each widget's returned height to lineY and saving row positions, then draws contents and footer
 * icons last.
 */
public class Gui {
	
	public static int MAXIMUM_DYNAMIC_LINES;
	
	private static int windowDLines;
	
	public static int windowW;
	public static int windowX;
	public static int windowY;
	
	public static Bldg clickBldg = null;
	
	public static Vectir tradelist;
	private static int guiCursorLineIndex;
	private static int guiCursorState;
	
	private static boolean requestTraderUpdateIndex = false; // if true, the trade list scrolls towards the gui cursor line index
	
	private static int listMax;
	/**
	 * Pixel scroll offset of the trade list, kept within 0 to listMax.
	 */
	private static int listPos;

	private static void drawTradeMenu(Graphics g) {
		/* scroll to update position */
		if (requestTraderUpdateIndex && guiCursorLineIndex != -1) { // make sure the selected index is visible
			// Target scroll puts the selected line mid-window, e.g. index 7 with 4 lines and body
			// height 20 gives (7-2)*20 = 100; values below zero are clamped just after.
			int TargetY = ((guiCursorLineIndex - windowDLines/2) * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			// Each frame moves half the remaining distance (0 to 50, 75, 87...); integer division
			// stops moving once the gap is 1 pixel.
			listPos += (TargetY-listPos) /2;
		}
		// Clamp runs every frame, even without a scroll request, so a shrunken listMax is
		// honoured; a negative listMax ends at 0.
		listPos = Math.max(0, Math.min(listPos, listMax));
		int winLeftX = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		int winRightX = HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		int winYBase = windowY ;
		
		int offset;
		int lineY = winYBase;
		// header
		offset = Widgets.drawHeader(g, windowX, winYBase, windowW);
		lineY += offset;
		final int headerBottomY = lineY;
		
		offset = Widgets.drawBody(g, windowX, lineY, windowW);
		lineY += offset;
		offset = Widgets.drawSeparator(g, windowX, lineY, windowW);
		lineY += offset;
		final int listTopY = lineY;
		if (windowDLines == MAXIMUM_DYNAMIC_LINES) {
			offset = Widgets.drawBody(g, windowX, lineY, windowW);
			// With the maximum line count the list area is half a body shorter, so the clip cuts
			// the last visible row in half.
			lineY += offset - HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") / 2; // first line is half a body height shorter
			for (int i = 1; i < windowDLines; i ++) {
				offset = Widgets.drawBody(g, windowX, lineY, windowW);
				lineY += offset;
			}
		}
		else {
			for (int i = 0; i < windowDLines; i ++) {
				offset = Widgets.drawBody(g, windowX, lineY, windowW);
				lineY += offset;
			}
		}
		final int listBottomY = lineY;
		// footer
		offset = Widgets.drawFooter(g, windowX, lineY, windowW);
		lineY += offset;
		
		// CONTENTS
		final int lineX = windowX + winLeftX;
		
		Gfx.pushClip (g);
		int clipX = 0;
		int clipY = listTopY;
		int clipW = Gfx.canvasWidth;
		int clipH = listBottomY - listTopY; 
		g.setClip(clipX, clipY -1, clipW, clipH+1); // special clipping for scroll bar
			
		// business listings
		{
			final int firstVisibleIndex = listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
			
			// One extra row is drawn because a part-scrolled list shows rows at both edges; e.g.
			// height 20, listPos 30 starts at row 1 drawn at clipY-10.
			int maxTraderLines = firstVisibleIndex + windowDLines + 1;
			
			for (int traderLineIndex = firstVisibleIndex; traderLineIndex < Math.min(maxTraderLines, tradelist.size()); traderLineIndex++) {
				int drawStock = Eco.getStockpile(tradelist.elementAt(traderLineIndex));
				// Row y is pixel based: clipY minus listPos plus index times body height, clipped
				// to the list area.
				int drawLineY = clipY-listPos + (HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * traderLineIndex);
				Widgets.drawResBlock (g, lineX, drawLineY, drawStock, guiCursorLineIndex == traderLineIndex, 2);
			}
		}

		final int resLineWinX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + 2 * (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")) + HG.getOffset("OFFSET_ITEM_SPACING_X");
		
		int cursorHeight = -1;
		
		int equ1Stock = 0;
		int equ2Stock = 0;
		int equStockType = 0;
		
		// traders and escrow bars
		{
			// Same visible range as the block loop above; bars are drawn in a second pass after
			// all blocks.
			int firstResListIndex = listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
			int maxTraderLines = firstResListIndex + windowDLines + 1;
			
			for (int traderLineIndex = firstResListIndex; traderLineIndex < Math.min(maxTraderLines, tradelist.size()); traderLineIndex++) {
				int drawStock = Eco.getStockpile(tradelist.elementAt(traderLineIndex));
				
				// Bar spans stock minus demand up to stock plus supply, against the global storage
				// maximum.
				int minPos = (Eco.stockData(drawStock) - Eco.getTradeDemand(drawStock));
				int maxPos = (Eco.stockData(drawStock) + Eco.getTradeSupply(drawStock));
				int maxStor = Eco.maxstorage;
				// Only the selected row feeds the header equation and cursor; if it is scrolled
				// out of range, cursorHeight stays -1 and the equation values stay 0.
				if (guiCursorLineIndex == traderLineIndex) {
					equStockType = Eco.stockType(drawStock);
					equ1Stock = Eco.stockData(drawStock);
					equ2Stock = Eco.getTradePrice(drawStock);
					Widgets.drawTradeBar(g, resLineWinX, clipY-listPos + (HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * traderLineIndex), drawStock, minPos, maxPos, maxStor, true, windowW - (resLineWinX - windowX) - winRightX);
					cursorHeight = clipY - listPos + traderLineIndex * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
				} else { // unselected trade bar
					Widgets.drawTradeBar(g, resLineWinX, clipY-listPos + (traderLineIndex * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")), drawStock, minPos, maxPos, maxStor, false, windowW - (resLineWinX - windowX) - winRightX);
				}
			}
			// Matches pushClip above; scroll bar, arrows and header content are drawn after it,
			// outside the list clip.
			Gfx.popClip (g);
		}
		int barX = windowX + windowW;
		Widgets.drawScrollBar(g, barX, clipY, clipH, listPos, listMax);

		if (cursorHeight >= 0) {
			Widgets.drawHorizontalCursorArrows (g, windowX, cursorHeight, windowW);
		}
		
		// stock block and price equation in the first body line
		if (windowW > winLeftX + winRightX + 3*HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + 5*HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X")*3) {
			Widgets.drawResBlock(g, windowX + windowW - (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") *3) - winRightX, headerBottomY, Eco.getStockpile(1114112), false, 3);
			int equX = windowX + winLeftX;
			// A zero price, or no selected visible row, draws blank blocks instead.
			if (equ2Stock != 0) {
				// The type bits are ORed with the amount, the same packed form passed to the
				// widgets elsewhere.
				Widgets.drawResIcon(g, equX, headerBottomY, equStockType | equ1Stock, false);
				equX += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Gfx.drawImage(g, equX, HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT")/2 + headerBottomY, HG.getImage("IMG_GUI_EQUATION"), HG.getImageFrame("FRM_EQUATION_EQUAL"));
				equX += Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION")) + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Widgets.drawPriceBlock(g, equX, headerBottomY, equStockType | equ2Stock, false, 2);
			} else {
				Widgets.drawBlankBlock(g, equX, headerBottomY, false, 0);
				equX += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Gfx.drawImage(g, equX, HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") /2 + headerBottomY, HG.getImage("IMG_GUI_EQUATION"), HG.getImageFrame("FRM_EQUATION_EQUAL"));
				equX += Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION")) + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Widgets.drawBlankBlock(g, equX, headerBottomY, false, 2);
			}
		} else {
			Widgets.drawResBlock(g, windowX + windowW - (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") *3) - winRightX, headerBottomY, Eco.getStockpile(1114112), false, 3);
			if (equ2Stock != 0) {
				Widgets.drawPriceBlock(g, windowX + winLeftX, headerBottomY, equStockType | equ2Stock, false, 2);
			} else {
				Widgets.drawBlankBlock(g, windowX + winLeftX, headerBottomY, false, 2);
			}
		}
		
		// Drawn after the body so the illustration overlays the header.
		Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, HG.getImage("IMG_HEADER_ILLUS_TRADE"));
		
		// tech stars
		if (clickBldg != null) Widgets.drawTechStars(g, windowX + windowW -winRightX, winYBase, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
	}

	/**
	 * Requires clickBldg to be set; its fields are read before any null check. Layout: workers
	 * line, a project line only when both project capacities are positive, then a separator and
	 * garrison line when the garrison maximum is positive.
	 */
	private static void drawBldgMenu(Graphics g) {
		int offset;
		
		final int winLeftX    = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		final int winRightX   = HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		final int winYBase    = windowY ;
		
		int lineY = winYBase;
		// Cursor state 1 means a line is selected: index 0 is workers, index 1 projects; the
		// garrison line is never highlighted.
		boolean workersIdxSelected = guiCursorState == 1 && guiCursorLineIndex == 0;
		boolean projectsIdxSelected = guiCursorState == 1 && guiCursorLineIndex == 1;
		
		// header
		offset = Widgets.drawHeader(g, windowX, winYBase, windowW);
		lineY += offset;
		final int workersLineY = lineY;
		
		offset = Widgets.drawBody(g, windowX, lineY, windowW);
		lineY += offset;
		// Starts as the line below the workers and moves to the garrison line when a garrison
		// exists.
		int secondLineY = lineY;
		if (clickBldg.getPrimaryProjectCapacity() > 0 && clickBldg.getSecondaryProjectCapacity() > 0) {
			offset = Widgets.drawBody(g, windowX, lineY, windowW);
			lineY += offset;
		}
		if (Data.getMaxGarrison(clickBldg.type, clickBldg.tech) > 0) {
			offset = Widgets.drawSeparator(g, windowX, lineY, windowW);
			lineY += offset;
			secondLineY = lineY;
			offset = Widgets.drawBody(g, windowX, lineY, windowW);
			lineY += offset;
		}
		// footer
		offset = Widgets.drawFooter(g, windowX, lineY, windowW);
		lineY += offset;
		
		// CONTENTS
		final int lineX = windowX + winLeftX;
		{ // workforce and emissary
			Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, getHeaderForBuilding(clickBldg.type));
			// tech stars
			if (clickBldg != null) Widgets.drawTechStars(g, windowX + windowW -winRightX, winYBase, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			
			Widgets.drawResIcon(g, lineX, workersLineY, clickBldg.getWorkers() | 0x120000, workersIdxSelected);
			final int emisBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int emisBarWidth = windowW - (emisBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, emisBarLeftX, workersLineY, clickBldg.getWorkers() | 0x120000, clickBldg.getMaxWorkers(), workersIdxSelected, emisBarWidth );
		}
		
		{ // building projects
			if (clickBldg.getPrimaryProjectCapacity() > 0 && clickBldg.getSecondaryProjectCapacity() > 0) {
				int pri = Eco.stockType(clickBldg.getPrimaryProjectStock()) | clickBldg.getPrimaryProjectWorkers();
				int sec = Eco.stockType(clickBldg.getSecondaryProjectStock()) | clickBldg.getSecondaryProjectWorkers(); 
				Widgets.drawResIcon(g, lineX, secondLineY, pri | 1, projectsIdxSelected);
				final int allotmentBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
				// Also leaves room on the right for the secondary project icon.
				final int allotmentBarWidth = windowW- (allotmentBarLeftX-windowX) - winRightX - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - HG.getOffset("OFFSET_ITEM_SPACING_X");
				Widgets.drawAllotmentBar(g, allotmentBarLeftX, secondLineY, pri, sec, clickBldg.getWorkers(), projectsIdxSelected, allotmentBarWidth);
				Widgets.drawResIcon(g, windowX +windowW-HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")-winRightX, secondLineY, sec | 1, projectsIdxSelected);
			}
		}
		
		{ // garrison
			if (Data.getMaxGarrison(clickBldg.type, clickBldg.tech) > 0) {
				Widgets.drawResIcon(g, lineX, secondLineY, clickBldg.getGarrison(), false);
				final int garBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
				final int garBarWidth = windowW- (garBarLeftX-windowX) - winRightX;
				Widgets.drawNotchBar(g, garBarLeftX, secondLineY, clickBldg.getGarrison(), Data.getMaxGarrison(clickBldg.type, clickBldg.tech), false, garBarWidth);
			}
		}
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
		
		// Any index other than 0 puts the arrows on secondLineY.
		if (guiCursorState==1) {
			if (guiCursorLineIndex==0) {
				Widgets.drawHorizontalCursorArrows(g, windowX, workersLineY, windowW);
			} else {
				Widgets.drawHorizontalCursorArrows(g, windowX, secondLineY, windowW);
			}
		}
	}

	/**
	 * Fixed layout: workers line, separator, construction line; requires clickBldg to be set.
	 */
	private static void drawConstructionMenu(Graphics g) {
		final int winLeftX    = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		final int winRightX   = HG.getOffset("OFFSET_WINDOW_RIGHT_X");			
		final int winYBase    = windowY ;
		
		int lineY = winYBase;
		boolean workersIdxSelected = guiCursorState == 1 && guiCursorLineIndex == 0;
		
		// header
		lineY+= Widgets.drawHeader(g, windowX, lineY, windowW);
		final int workersLineY = lineY;
		
		// buildings
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		lineY+= Widgets.drawSeparator(g, windowX, lineY, windowW);
		final int constLineY = lineY;
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		
		// footer
		lineY+= Widgets.drawFooter(g, windowX, lineY, windowW);
		
		// CONTENTS
		final int lineX = windowX + winLeftX;
		{ // workforce and emissary
			Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, getHeaderForBuilding(clickBldg.type));
			// tech stars
			if (clickBldg != null) Widgets.drawTechStars(g, windowX + windowW -winRightX, winYBase, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			
			Widgets.drawResIcon(g, lineX, workersLineY, clickBldg.getWorkers() | 0x120000, workersIdxSelected);
			final int emisBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int emisBarWidth = windowW - (emisBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, emisBarLeftX, workersLineY, clickBldg.getWorkers() | 0x120000, clickBldg.getMaxWorkers(), workersIdxSelected, emisBarWidth );
		}
		
		{ // building progress and assigned construction
			// Progress is the part already built, e.g. initial 40 with 15 left shows 25 of 40.
			int barStock = clickBldg.constructionInitial - clickBldg.construction;
			Widgets.drawResIcon(g, lineX, constLineY, barStock | 0xf0000, false);
			final int constBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
			// Fewer than 10 idle townies fit one square, otherwise two, e.g. 9 takes 1 and 12
			// takes 2; the bar shrinks to match.
			int slackerSpace = Townie.slackers.size() < 10 ? 1 : 2;
			final int constBarWidth = windowW- (constBarLeftX-windowX) - winRightX - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*slackerSpace) - HG.getOffset("OFFSET_ITEM_SPACING_X");
			Widgets.drawResBar(g, constBarLeftX, constLineY, barStock | 0xf0000, clickBldg.constructionInitial, false, constBarWidth);
			Widgets.drawStatusBlock(g, windowX +windowW-winRightX-HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*slackerSpace), constLineY, Townie.slackers.size() | 0x120000, false, slackerSpace, HG.getImageFrame("FRM_STATUS_ZZ"), false);
		}
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
		
		// Only the workers line can show the cursor here.
		if (guiCursorState==1 && guiCursorLineIndex==0) {
			Widgets.drawHorizontalCursorArrows(g, windowX, workersLineY, windowW);
		}
	}
	
	/**
	 * Layout: emissary and soldier lines, separator, royals line; each shows zero while
	 * clickBldg.fight is null, and every bar has 5 notches.
	 */
	private static void drawFightMenu(Graphics g) {
		final int winLeftX    = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		final int winRightX   = HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		final int winYBase    = windowY ;
		
		int lineY = winYBase;
		boolean one = false;
		boolean two = false;
		if (guiCursorState==1 && guiCursorLineIndex==0) {one = true;}
		if (guiCursorState==1 && guiCursorLineIndex==1) {two = true;}
		
		// header
		lineY+= Widgets.drawHeader(g, windowX, lineY, windowW);
		final int emissaryLineY = lineY;
		
		// body
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		final int soldiersLineY = lineY;
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		lineY+= Widgets.drawSeparator(g, windowX, lineY, windowW);
		final int royalsLineY = lineY;
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		
		// footer
		lineY+= Widgets.drawFooter(g, windowX, lineY, windowW);
		
		// CONTENTS
		{
			// special header
			Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, HG.getImageFrame("FRM_ILLUS_FLAG"));
		}
		final int lineX = windowX+ winLeftX;
		{ // emissary
			// A missing fight shows as zero.
			Widgets.drawResIcon(g, lineX, emissaryLineY, 0xc0000 | (clickBldg.fight != null?clickBldg.fight.getPropagandies():0), one);
			final int emisBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int emisBarWidth = windowW - (emisBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, emisBarLeftX, emissaryLineY, 0xc0000 | (clickBldg.fight != null?clickBldg.fight.getPropagandies():0), 5, one, emisBarWidth );
		}
		
		{ // soldiers
			Widgets.drawResIcon(g, lineX, soldiersLineY, 0xd0000 | (clickBldg.fight != null?clickBldg.fight.getSoldiers():0), two);
			final int winBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int winBarWidth = windowW- (winBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, winBarLeftX, soldiersLineY, 0xd0000 | (clickBldg.fight != null?clickBldg.fight.getSoldiers():0), 5, two, winBarWidth );
		}
		
		{	// royals
			// Royals run right to left: icon at the right edge, reverse bar filling the space to
			// its left.
			Widgets.drawResIcon(g, windowX +windowW-HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")-winRightX, royalsLineY, 0x130000 | (clickBldg.fight != null?clickBldg.fight.getRoyals():0), false);
			final int goldBarLeftX = windowX+ HG.getOffset("OFFSET_WINDOW_LEFT_X");
			// Width leaves room for the right-hand icon and its spacing.
			final int goldBarWidth = windowW- (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
			Widgets.drawReverseNotchBar(g, goldBarLeftX, royalsLineY, 0x130000 | (clickBldg.fight != null?clickBldg.fight.getRoyals():0), 5, false, goldBarWidth);
		}
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
	
		// Index 0 marks the emissary line; any other index marks the soldiers line.
		if (guiCursorState==1) {
			if (guiCursorLineIndex==0) {
				Widgets.drawHorizontalCursorArrows (g, windowX, emissaryLineY, windowW);
			} else {
				Widgets.drawHorizontalCursorArrows (g, windowX, soldiersLineY, windowW);
			}
		}
	}

}

/*
 * Draws the game's interface pieces: resource boxes with counts and status marks, proportional and
 * notched bars, a scroll bar, window rows, map popups, recipe legends and a building preview
 * window. Resource widgets take a stock value s, read its amount through Eco.stockData and index
 * Eco.stockIcon, stockBox and stockBar with Eco.stockType(s) >> 16. Every image, frame and pixel
 * offset is looked up by string key through HG, so sizes follow the loaded art. Window row methods
 * return their height, so a caller stacks header, bodies and footer by adding each result to y.
 * Only drawPreview writes shared state, the Gui window fields.
 */
package com.hg.townsmen6.game.gui;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.util.Gfx;

public class Widgets {
    /**
     * The private constructor keeps the class from being instantiated; every method here is
     * static.
     */
    private Widgets() {

    }

    private final static void logMessage(String string) {}

    public static void drawPauseIcons(Graphics g) {}

    /**
     * Draws a tall box: the frame image twice, one vertical-centre frame height apart, then the
     * box's top frame, two centre frames and bottom frame stacked down from y. The amount goes
     * near the bottom and the icon is drawn last, so it sits over everything. An amount of zero or
     * less swaps in the empty box image.
     */
    public static void drawResStack(Graphics g, int x, int y, int s, boolean highlight) {
        int amount = Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = amount > 0 ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        Gfx.drawImage(g, x, y, boxImage);
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_VCENTER"))
                + y, boxImage);
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_TOP"));
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_TOP"))
                + y, box, HG.getImageFrame("FRM_GUI_BOX_VCENTER"));
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_TOP"))
                + y + Gfx.getFrameHeight(box, HG
                        .getImageFrame("FRM_GUI_BOX_VCENTER")), box, HG
                .getImageFrame("FRM_GUI_BOX_VCENTER"));
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_TOP"))
                + y + Gfx.getFrameHeight(box, HG
                        .getImageFrame("FRM_GUI_BOX_VCENTER"))
                * 2, box, HG.getImageFrame("FRM_GUI_BOX_BOTTOM"));
        // The count is centred on half the centre frame's width and anchored by its bottom edge
        // one pixel into the bottom frame. Example: a top frame 6 high and centre frames 10 high
        // put the bottom frame at y+26 and the count's bottom edge at y+27.
        Gfx.drawNumber(g, x
                + Gfx.getFrameWidth(box,
                        HG.getImageFrame("FRM_GUI_BOX_VCENTER")) / 2, Gfx.getFrameHeight(box, HG
                        .getImageFrame("FRM_GUI_BOX_TOP")) + y + 1
                + Gfx.getFrameHeight(box,
                        HG.getImageFrame("FRM_GUI_BOX_VCENTER")) * 2, amount, Graphics.HCENTER | Graphics.BOTTOM,
                HG.getImage("IMG_GUI_NUMBER_FONT"));
        Gfx.drawImage(g, x, y, icon);
    }

    /**
     * Same stack as drawResStack, but the caller's full flag, not the amount, picks the filled or
     * empty box, so a stock with a count can still show empty. A status frame is overlaid near the
     * icon's lower right after the icon.
     */
    public static void drawStatusStack(Graphics g, int x, int y, int s,
            boolean highlight, int status, boolean full) {
        int amount = Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = full ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        Gfx.drawImage(g, x, y, boxImage);
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG.getImageFrame("FRM_GUI_BOX_VCENTER")) + y, boxImage);
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_TOP"));
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_TOP"))
                + y, box, HG.getImageFrame("FRM_GUI_BOX_VCENTER"));
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_TOP"))
                + y + Gfx.getFrameHeight(box, HG
                        .getImageFrame("FRM_GUI_BOX_VCENTER")), box, HG
                .getImageFrame("FRM_GUI_BOX_VCENTER"));
        Gfx.drawImage(g, x, Gfx.getFrameHeight(box, HG
                .getImageFrame("FRM_GUI_BOX_TOP"))
                + y + Gfx.getFrameHeight(box, HG
                        .getImageFrame("FRM_GUI_BOX_VCENTER"))
                * 2, box, HG.getImageFrame("FRM_GUI_BOX_BOTTOM"));
        Gfx.drawNumber(g, x
                + Gfx.getFrameWidth(box,
                        HG.getImageFrame("FRM_GUI_BOX_VCENTER")) / 2, Gfx.getFrameHeight(box, HG
                        .getImageFrame("FRM_GUI_BOX_TOP")) + y + 1
                + Gfx.getFrameHeight(box,
                        HG.getImageFrame("FRM_GUI_BOX_VCENTER")) * 2, amount, Graphics.HCENTER | Graphics.BOTTOM,
                HG.getImage("IMG_GUI_NUMBER_FONT"));
        Gfx.drawImage(g, x, y, icon);
        // The status mark is centred on the icon's right edge, and its top sits two thirds of the
        // icon's width down plus one; the icon's width is used for both axes. Example: a 24-wide
        // icon and a status image 12 wide place it at x+18, y+17.
        Gfx.drawImage(g, x + Gfx.getImageWidth(icon)-Gfx.getImageWidth(HG.getImage("IMG_STATUS_ICONS"))/2, y + Gfx.getImageWidth(icon)*2/3 + 1, HG
                .getImage("IMG_STATUS_ICONS"), status);
    }

    /**
     * One square with no count: frame, box and icon are all drawn at the same x,y. The amount is
     * read only to pick the empty box when it is zero or less.
     */
    public static void drawResIcon(Graphics g, int x, int y, int s, boolean highlight) {
        int amount = Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = amount > 0 ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        Gfx.drawImage(g, x, y, boxImage);
        Gfx.drawImage(g, x, y, box);
        Gfx.drawImage(g, x, y, icon);
    }

    /**
     * One square like drawResIcon, with the box chosen by full instead of by the amount, and the
     * status frame overlaid at the same spot drawStatusStack uses.
     */
    public static void drawStatusIcon(Graphics g, int x, int y, int s,
            boolean highlight, int ignored, int status, boolean full) {
        Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = full ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        Gfx.drawImage(g, x, y, boxImage);
        Gfx.drawImage(g, x, y, box);
        Gfx.drawImage(g, x, y, icon);
        Gfx.drawImage(g, x + Gfx.getImageWidth(icon)-Gfx.getImageWidth(HG.getImage("IMG_STATUS_ICONS"))/2, y + Gfx.getImageWidth(icon)*2/3 + 1, HG
                .getImage("IMG_STATUS_ICONS"), status);
    }

    /**
     * Draws a horizontal block of width+1 squares between a left and a right cap, with the icon
     * over the start and the count centred further along. The count is capped at 9999 before
     * drawing; only zero or negative stock shows the empty box. squareWidth comes from the box's
     * horizontal-centre frame and also spaces the copies of the frame image.
     */
    public static void drawResBlock(Graphics g, int x, int y, int s,
            boolean highlight, int width) {
        int amount = Math.min(9999, Eco.stockData(s));
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = amount > 0 ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        int squareWidth = Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        // The frame image is drawn width+1 times, one square apart, so width 0 still draws a
        // single copy.
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x + squareWidth * i, y, boxImage);
        }
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_LEFT"));
        // Centre frames start after the left cap, so the right cap lands at left width plus
        // width+1 squares. Example: left 4, square 10, width 2 gives centres at x+4, x+14 and x+24
        // and the right cap at x+34.
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x
                    + Gfx.getFrameWidth(box,
                            HG.getImageFrame("FRM_GUI_BOX_LEFT")) + i * squareWidth, y,
                    box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        }
        Gfx.drawImage(g, x
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT"))
                + (width + 1) * squareWidth, y, box, HG
                .getImageFrame("FRM_GUI_BOX_RIGHT"));
        Gfx.drawImage(g, x, y, icon);
        // The count is centred past the first square at x + left width + squareWidth +
        // width*squareWidth/2. Example: width 2, squareWidth 10 and left 4 give x+24.
        Gfx
                .drawNumber(
                        g,
                        x
                                + (width * squareWidth / 2 + squareWidth)
                                + Gfx.getFrameWidth(box, HG
                                        .getImageFrame("FRM_GUI_BOX_LEFT")),
                        y
                                + Gfx.getFrameHeight(box,
                                        HG
                                                .getImageFrame("FRM_GUI_BOX_HCENTER"))
                                / 2, amount, Graphics.HCENTER | Graphics.VCENTER, HG.getImage("IMG_GUI_NUMBER_FONT"));
    }

    /**
     * Same frame and box layout as drawResBlock, always with the empty box and without icon or
     * count, so it fills a slot of the same shape. squareWidth here is measured on the empty box
     * image.
     */
    public static void drawBlankBlock(Graphics g, int x, int y, boolean highlight,
            int width) {
        int box = HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        int squareWidth = Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x + squareWidth * i, y, boxImage);
        }
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_LEFT"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x
                    + Gfx.getFrameWidth(box,
                            HG.getImageFrame("FRM_GUI_BOX_LEFT")) + i * squareWidth, y,
                    box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        }
        Gfx.drawImage(g, x
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT"))
                + (width + 1) * squareWidth, y, box, HG
                .getImageFrame("FRM_GUI_BOX_RIGHT"));
    }

    /**
     * Lays out the block like drawBlankBlock but always uses the resource's filled box from
     * Eco.stockBox, whatever the stock's amount. No icon or count is drawn, so only the type part
     * of s affects the result.
     */
    public static void drawBlankResBlock(Graphics g, int x, int y, boolean highlight,
            int width, int s) {
        int rtype = Eco.stockType(s) >> 16;
        int box = Eco.stockBox[rtype];
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        int squareWidth = Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x + squareWidth * i, y, boxImage);
        }
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_LEFT"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x
                    + Gfx.getFrameWidth(box,
                            HG.getImageFrame("FRM_GUI_BOX_LEFT")) + i * squareWidth, y,
                    box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        }
        Gfx.drawImage(g, x
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT"))
                + (width + 1) * squareWidth, y, box, HG
                .getImageFrame("FRM_GUI_BOX_RIGHT"));
    }

    /**
     * Block laid out like drawResBlock with three differences: full picks the box, the count is
     * not capped at 9999, and a status frame is overlaid on the icon unless status is -1.
     */
    public static void drawStatusBlock(Graphics g, int x, int y, int s,
            boolean highlight, int width, int status, boolean full) {
        int amount = Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = full ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        int squareWidth = Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x + squareWidth * i, y, boxImage);
        }
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_LEFT"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x
                    + Gfx.getFrameWidth(box,
                            HG.getImageFrame("FRM_GUI_BOX_LEFT")) + i * squareWidth, y,
                    box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        }
        Gfx.drawImage(g, x
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT"))
                + (width + 1) * squareWidth, y, box, HG
                .getImageFrame("FRM_GUI_BOX_RIGHT"));
        Gfx.drawImage(g, x, y, icon);
        // -1 means no status mark; any other value is passed as a frame index of the status image,
        // positioned as in drawStatusStack.
        if (status != -1) {
            Gfx.drawImage(g, x + Gfx.getImageWidth(icon) -Gfx.getImageWidth(HG.getImage("IMG_STATUS_ICONS"))/2, y + Gfx.getImageWidth(icon)*2/3 + 1, HG
                .getImage("IMG_STATUS_ICONS"), status);
        }
        Gfx
                .drawNumber(
                        g,
                        x
                                + (width * squareWidth / 2 + squareWidth)
                                + Gfx.getFrameWidth(box, HG
                                        .getImageFrame("FRM_GUI_BOX_LEFT")),
                        y
                                + Gfx.getFrameHeight(box,
                                        HG
                                                .getImageFrame("FRM_GUI_BOX_HCENTER"))
                                / 2, amount, Graphics.HCENTER | Graphics.VCENTER, HG.getImage("IMG_GUI_NUMBER_FONT"));
    }

    /**
     * Mirror of drawResBlock: the count moves one square left and the icon sits on the last square
     * at x + width*squareWidth. The count is not capped.
     */
    public static void drawReverseResBlock(Graphics g, int x, int y, int s,
            boolean highlight, int width) {
        int amount = Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[rtype];
        int box = amount > 0 ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        int squareWidth = Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x + squareWidth * i, y, boxImage);
        }
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_LEFT"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x
                    + Gfx.getFrameWidth(box,
                            HG.getImageFrame("FRM_GUI_BOX_LEFT")) + i * squareWidth, y,
                    box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        }
        Gfx.drawImage(g, x
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT"))
                + (width + 1) * squareWidth, y, box, HG
                .getImageFrame("FRM_GUI_BOX_RIGHT"));
        // The count's centre is x plus the left cap width plus width*squareWidth/2. Example: width
        // 2, square 10, left 4 gives x+14, and the icon goes to x+20, over the last square.
        Gfx.drawNumber(g, x
                + width * squareWidth / 2
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT")),
                y
                        + Gfx.getFrameHeight(box,
                                HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2, amount, Graphics.HCENTER | Graphics.VCENTER, HG
                        .getImage("IMG_GUI_NUMBER_FONT"));
        Gfx.drawImage(g, x + width * squareWidth, y, icon);
    }

    /**
     * Uses the reverse layout, count on the left and icon on the last square, but the icon is
     * always the gold stock's icon. s still supplies the amount and the box image, and an amount
     * of zero or less shows the empty box. The count is not capped.
     */
    public static void drawPriceBlock(Graphics g, int x, int y, int s,
            boolean highlight, int width) {
        int amount = Eco.stockData(s);
        int rtype = Eco.stockType(s) >> 16;
        int icon = Eco.stockIcon[Eco.STOCK_GOLD >> 16];
        int box = amount > 0 ? Eco.stockBox[rtype] : HG.getImage("IMG_GUI_BOX_EMPTY");
        int boxImage = HG.getImage(highlight ? "IMG_GUI_BOX_HIGHLIGHT" : "IMG_GUI_BOX_FRAME");
        int squareWidth = Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x + squareWidth * i, y, boxImage);
        }
        Gfx.drawImage(g, x, y, box, HG.getImageFrame("FRM_GUI_BOX_LEFT"));
        for (int i = 0; i <= width; i++) {
            Gfx.drawImage(g, x
                    + Gfx.getFrameWidth(box,
                            HG.getImageFrame("FRM_GUI_BOX_LEFT")) + i * squareWidth, y,
                    box, HG.getImageFrame("FRM_GUI_BOX_HCENTER"));
        }
        Gfx.drawImage(g, x
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT"))
                + (width + 1) * squareWidth, y, box, HG
                .getImageFrame("FRM_GUI_BOX_RIGHT"));
        Gfx.drawNumber(g, x
                + width * squareWidth / 2
                + Gfx.getFrameWidth(box, HG.getImageFrame("FRM_GUI_BOX_LEFT")),
                y
                        + Gfx.getFrameHeight(box,
                                HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2, amount, Graphics.HCENTER | Graphics.VCENTER, HG
                        .getImage("IMG_GUI_NUMBER_FONT"));
        Gfx.drawImage(g, x + width * squareWidth, y, icon);
    }

    /**
     * Draws a proportional bar: the frame image across the full width, then inside it a filled
     * part for filled/max of the interior and an empty part after a two-pixel gap. max of zero
     * returns before anything is drawn, which also keeps the later division by max from failing.
     * Stock above max is clamped, so the fill never passes the interior.
     */
    public static void drawResBar(Graphics g, int x, int y, int s, int max,
            boolean highlight, int width) {
        if (max == 0) {
            return;
        }

        // The indent offsets are added before anything is drawn, so the frame and the fill share
        // the shifted origin.
        x += HG.getOffset("OFFSET_BAR_INDENT_X");
        y += HG.getOffset("OFFSET_BAR_INDENT_Y");
        int filled = Math.min(Eco.stockData(s), max);
        int barType = Eco.stockBar[Eco.stockType(s) >> 16];
        Gfx.drawTiledBarX(g, x, y, width, HG.getImage(highlight ? "IMG_GUI_BAR_HIGHLIGHT" : "IMG_GUI_BAR_FRAME"));
        // The frame spans the full width; the fill and empty tiles only use width minus the
        // interior margin.
        width -= HG.getOffset("OFFSET_BAR_INTERIOR_MARGIN_WIDTH");
        // Example: filled=3, max=10 and an interior width of 60 give 18 filled pixels. A 2-pixel gap
        // follows, then 40 empty pixels from x+20.
        int coveredWidth = filled * width / max;
        // A full bar draws no gap. A covered width of zero or less, which includes negative stock,
        // falls through to the all-empty case.
        if (coveredWidth == width) {
            tileBar(g, x, y, width, barType);
        } else if(coveredWidth > 0){
            tileBar(g, x, y, coveredWidth, barType);
            // The empty part starts two pixels past the fill and is skipped when the gap uses up
            // what is left.
            int emptyWidth = width - coveredWidth - 2;
            if(emptyWidth > 0){
              tileBar(g, x + coveredWidth + 2, y, emptyWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            }
        } else {
            tileBar(g, x, y, width, HG.getImage("IMG_GUI_BAR_EMPTY"));
        }
    }

    /**
     * Draws a bar split into width equal units, with notches between units; barWidth is the pixel
     * width including the frame. Stock above width is clamped. With width 0 no division is
     * reached: non-negative stock makes filled equal width and the full branch loops zero times,
     * and negative stock skips every loop.
     */
    public static void drawNotchBar(Graphics g, int x, int y, int s, int width,
            boolean highlight, int barWidth) {
        x += HG.getOffset("OFFSET_BAR_INDENT_X");
        y += HG.getOffset("OFFSET_BAR_INDENT_Y");
        int filled = Math.min(Eco.stockData(s), width);
        int barType = Eco.stockBar[Eco.stockType(s) >> 16];
        Gfx.drawTiledBarX(g, x, y, barWidth, HG.getImage(highlight ? "IMG_GUI_BAR_HIGHLIGHT"
                : "IMG_GUI_BAR_FRAME"));

        barWidth -= HG.getOffset("OFFSET_BAR_INTERIOR_MARGIN_WIDTH");
        // Example: 4 of 4 units across a 100-pixel interior put notches at 25, 50 and 75.
        if (filled == width) {
            tileBar(g, x, y, barWidth, barType);
            for (int i = 1; i < filled; i++) {
                // When the bar is full, notches fall every barWidth / filled pixels. Starting at 1
                // leaves no notch at either end.
                Gfx.drawImage(g, x + i * (barWidth / filled), y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else if (filled > 0) {
            // The filled pixels are rounded down to a multiple of the filled count so the notches are
            // evenly spaced. Example: filled=3, width=8, barWidth=100 gives 37, which rounds to 36,
            // with notches at 12 and 24.
            int coveredWidth = filled * barWidth / width;
            coveredWidth =  coveredWidth / filled * filled;
            tileBar(g, x, y, coveredWidth, barType);
            for (int i = 1; i < filled; i++) {
                Gfx.drawImage(g, x + i * (coveredWidth / filled), y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
            // Continuing the three-of-eight example, the empty part runs 62 pixels from x+38, and
            // the loop below puts notches at x+48, 60, 72 and 84.
            int emptyWidth = barWidth - coveredWidth - 2;
            if(emptyWidth > 0){
                tileBar(g, x+ coveredWidth + 2, y, emptyWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            }
            // Empty-part notches use the full-bar unit barWidth / width, counted from the end of
            // the filled part. That gives width - filled - 1 notches.
            for (int i = 1; i < width - filled; i++) {
                Gfx.drawImage(g, x+ coveredWidth + i * (barWidth / width), y,
                        HG.getImage("IMG_GUI_BAR_EMPTY"), HG
                                .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else {
            // Empty or negative stock: all width units show as empty, with width-1 notches spaced
            // barWidth/width apart.
            tileBar(g, x, y, barWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            for (int i = 1; i < width; i++) {
                Gfx.drawImage(g, x + i * (barWidth / width), y, HG
                        .getImage("IMG_GUI_BAR_EMPTY"), HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
        }
    }
    
    /**
     * Same units and notches as drawNotchBar, but a partial fill is right-aligned and the empty
     * part sits on the left. Full and empty bars are drawn exactly as in drawNotchBar.
     */
    public static void drawReverseNotchBar(Graphics g, int x, int y, int s, int width,
            boolean highlight, int barWidth) {
        x += HG.getOffset("OFFSET_BAR_INDENT_X");
        y += HG.getOffset("OFFSET_BAR_INDENT_Y");
        int filled = Math.min(Eco.stockData(s), width);
        int barType = Eco.stockBar[Eco.stockType(s) >> 16];
        Gfx.drawTiledBarX(g, x, y, barWidth, HG.getImage(highlight ? "IMG_GUI_BAR_HIGHLIGHT"
                : "IMG_GUI_BAR_FRAME"));

        barWidth -= HG.getOffset("OFFSET_BAR_INTERIOR_MARGIN_WIDTH");
        if (filled == width) {
            tileBar(g, x, y, barWidth, barType);
            for (int i = 1; i < filled; i++) {
                Gfx.drawImage(g, x + i * (barWidth / filled), y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else if (filled > 0) {
            // Example: filled 3, width 8, barWidth 100 gives 37, rounded down to 36, so the fill
            // starts at x+64 with notches at x+76 and x+88.
            int coveredWidth = filled * barWidth / width;
            coveredWidth =  coveredWidth / filled * filled;
            int emptyWidth = barWidth - coveredWidth;
            int coveredX = x + emptyWidth;
            tileBar(g, coveredX, y, coveredWidth, barType);
            for (int i = 1; i < filled; i++) {
                Gfx.drawImage(g, coveredX + i * (coveredWidth / filled), y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
            // The two-pixel gap is taken off the right end of the empty part, so in the example
            // the empty tiles run 62 pixels from x.
            emptyWidth -= 2;
            if(emptyWidth > 0){
                tileBar(g, x, y, emptyWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            }
            // Empty-part notches are counted from x, not from the fill, at barWidth/width steps;
            // in the example they land at x+12, 24, 36 and 48.
            for (int i = 1; i < width - filled; i++) {
                Gfx.drawImage(g, x+ i * (barWidth / width), y,
                        HG.getImage("IMG_GUI_BAR_EMPTY"), HG
                                .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else {
            tileBar(g, x, y, barWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            for (int i = 1; i < width; i++) {
                Gfx.drawImage(g, x + i * (barWidth / width), y, HG
                        .getImage("IMG_GUI_BAR_EMPTY"), HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
        }
    }

    /**
     * A notch bar like drawNotchBar whose unfilled units show s2's bar image instead of the empty
     * image, so two stocks share one bar. Only s1's amount is read; s2 supplies just the image.
     * When s1 has no units the fill image becomes the empty image, which only shows when width is
     * also 0 or less and the full branch runs.
     */
    public static void drawAllotmentBar(Graphics g, int x, int y, int s1,
            int s2, int width, boolean highlight, int barWidth) {
        x += HG.getOffset("OFFSET_BAR_INDENT_X");
        y += HG.getOffset("OFFSET_BAR_INDENT_Y");
        int filled = Math.min(Eco.stockData(s1), width);
        int barType = filled > 0 ? Eco.stockBar[Eco.stockType(s1) >> 16] : HG
                .getImage("IMG_GUI_BAR_EMPTY");
        int emptyType = Eco.stockBar[Eco.stockType(s2) >> 16];
        Gfx.drawTiledBarX(g, x, y, barWidth, HG.getImage(highlight ? "IMG_GUI_BAR_HIGHLIGHT"
                : "IMG_GUI_BAR_FRAME"));
        barWidth -= HG.getOffset("OFFSET_BAR_INTERIOR_MARGIN_WIDTH");
        if (filled == width) {
            tileBar(g, x, y, barWidth, barType);
            for (int i = 1; i < filled; i++) {
                Gfx.drawImage(g, x + i * (barWidth / filled), y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else if (filled > 0) {
            int coveredWidth = filled * barWidth / width;
            coveredWidth =  coveredWidth / filled * filled;
            tileBar(g, x, y, coveredWidth, barType);
            for (int i = 1; i < filled; i++) {
                Gfx.drawImage(g, x + i * (coveredWidth / filled), y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
            int emptyWidth = barWidth - coveredWidth - 2;
            if(emptyWidth > 0){
                tileBar(g, x + coveredWidth + 2, y, emptyWidth, emptyType);
            }
            for (int i = 1; i < width - filled; i++) {
                Gfx.drawImage(g, x + coveredWidth + i * (barWidth / width), y,
                        emptyType, HG.getImageFrame("FRM_BAR_NOTCH"));
            }
        } else {
            tileBar(g, x, y, barWidth, emptyType);
            for (int i = 1; i < width; i++) {
                Gfx.drawImage(g, x + i * (barWidth / width), y, emptyType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
        }
    }

    /**
     * Proportional bar for filled out of width units with up to two markers: min, drawn in the
     * fill image when it lies inside the fill and not at 0, and max, drawn on the empty image when
     * it lies past the fill and short of the end. min is raised to 0 and max lowered to width
     * first. width must not be 0, since it divides before any check.
     */
    public static void drawTradeBar(Graphics g, int x, int y, int s, int min,
            int max, int width, boolean highlight, int barWidth) {
        x += HG.getOffset("OFFSET_BAR_INDENT_X");
        y += HG.getOffset("OFFSET_BAR_INDENT_Y");
        int filled = Math.min(Eco.stockData(s), width);
        int barType = Eco.stockBar[Eco.stockType(s) >> 16];
        Gfx.drawTiledBarX(g, x, y, barWidth, HG.getImage(highlight ? "IMG_GUI_BAR_HIGHLIGHT"
                : "IMG_GUI_BAR_FRAME"));

        barWidth -= HG.getOffset("OFFSET_BAR_INTERIOR_MARGIN_WIDTH");
        // Example: width 10, barWidth 100, stock 4, min 2, max 7 give a 40-pixel fill, a min notch
        // at x+20 and a max notch at x+70.
        int coveredWidth = filled * barWidth / width;
        min = Math.max(0, min);
        max = Math.min(width, max);
        int minVal = min * barWidth / width;
        int maxVal = max * barWidth / width;
        // A full bar has no room past the fill, so only the min notch can appear.
        if (coveredWidth == barWidth) {
            tileBar(g, x, y, barWidth, barType);
            if(minVal < coveredWidth && minVal != 0){
                Gfx.drawImage(g, x + minVal, y, barType, HG
                    .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else if (coveredWidth > 0) {
            tileBar(g, x, y, coveredWidth, barType);
            int emptyWidth = barWidth - coveredWidth - 2;
            if(emptyWidth > 0){
                tileBar(g, x+ coveredWidth + 2, y, emptyWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            }
            if(minVal < coveredWidth && minVal != 0){
                Gfx.drawImage(g, x + minVal, y, barType, HG
                        .getImageFrame("FRM_BAR_NOTCH"));
            }
            if(maxVal > coveredWidth && maxVal != barWidth){
                Gfx.drawImage(g, x + maxVal, y,
                        HG.getImage("IMG_GUI_BAR_EMPTY"), HG
                                .getImageFrame("FRM_BAR_NOTCH"));
            }
        } else {
            // With nothing filled, minVal can never be below the covered width, so just the max
            // notch is checked.
            tileBar(g, x, y, barWidth, HG.getImage("IMG_GUI_BAR_EMPTY"));
            if(maxVal > coveredWidth && maxVal != barWidth){
                Gfx.drawImage(g, x + maxVal, y,
                        HG.getImage("IMG_GUI_BAR_EMPTY"), HG
                                .getImageFrame("FRM_BAR_NOTCH"));
            }
        }
    }

    /**
     * Draws a vertical scroll track of the given height, plus a grip whose top moves from y to
     * y+height-grip as offset goes from 0 to scrollWidth. A scrollWidth of 0 draws nothing, which
     * also keeps the grip division from failing.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height,
            int offset, int scrollWidth) {
        if (scrollWidth == 0) {
            return;
        }
        int topHeight = Gfx.getFrameHeight(HG.getImage("IMG_WINDOW_SCROLLBAR"), HG
                .getImageFrame("FRM_SCROLLBAR_TOP"));
        int centerHeight = Gfx.getFrameHeight(HG.getImage("IMG_WINDOW_SCROLLBAR"),
                HG.getImageFrame("FRM_SCROLLBAR_CENTER"));
        int bottomHeight = Gfx.getFrameHeight(HG.getImage("IMG_WINDOW_SCROLLBAR"),
                HG.getImageFrame("FRM_SCROLLBAR_BOTTOM"));
        int gripHeight = Gfx.getFrameHeight(HG.getImage("IMG_WINDOW_SCROLLBAR"),
                HG.getImageFrame("FRM_SCROLLBAR_GRIP"));
        int centerEnd = y + height - centerHeight - bottomHeight;
        int cy = topHeight + y;
        Gfx.drawImage(g, x, y, HG.getImage("IMG_WINDOW_SCROLLBAR"), HG
                .getImageFrame("FRM_SCROLLBAR_TOP"));
        // The do-while draws at least one centre frame even on a short track. The extra frame
        // pinned at centerEnd ends flush with the bottom cap, overlapping the last tile if needed,
        // so no gap is left.
        do {
            Gfx.drawImage(g, x, cy, HG.getImage("IMG_WINDOW_SCROLLBAR"), HG
                    .getImageFrame("FRM_SCROLLBAR_CENTER"));
            cy += centerHeight;
        } while (cy < centerEnd);
        Gfx.drawImage(g, x, centerEnd, HG.getImage("IMG_WINDOW_SCROLLBAR"), HG
                .getImageFrame("FRM_SCROLLBAR_CENTER"));
        Gfx.drawImage(g, x, y + height - bottomHeight, HG
                .getImage("IMG_WINDOW_SCROLLBAR"), HG
                .getImageFrame("FRM_SCROLLBAR_BOTTOM"));
        // Example: height 100, grip 20 and offset 3 of 6 put the grip top at y+40.
        Gfx.drawImage(g, x, y + (height-gripHeight) * offset / scrollWidth, HG.getImage("IMG_WINDOW_SCROLLBAR"),
                HG.getImageFrame("FRM_SCROLLBAR_GRIP"));
    }

    /**
     * Draws left and right arrows around a span of the given width that pulse outward. For
     * non-negative HG.NOW, pos cycles through 0 to 4, stepping every 120 units, and both arrows
     * sit pos pixels away from the span's ends.
     */
    public static void drawHorizontalCursorArrows(Graphics g, int x, int y,
            int width) {
        int pos = (HG.NOW / 120)%5;
        Gfx.drawImage(g, x - pos, y, HG.getImage("IMG_ARROWS"), HG
                .getImageFrame("FRM_STATIC_ARROW_LEFT"));
        Gfx.drawImage(g, x + pos + width, y, HG.getImage("IMG_ARROWS"), HG
                .getImageFrame("FRM_STATIC_ARROW_RIGHT"));
    }

    /**
     * Draws a two-piece mini window: the top frame at y and the bottom frame directly under it.
     */
    public static void drawMiniWindow(Graphics g, int x, int y) {
        Gfx.drawImage(g, x, y, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_MINI_TOP"));
        y += Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_MINI_TOP"));
        Gfx.drawImage(g, x, y, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_MINI_BOTTOM"));
    }

    /**
     * Draws maxStars+1 star slots, spaced one star width apart, with the last slot drawn at rx,
     * and overlays full stars on slots 0 through stars. Example: maxStars 3 and stars 1 draw four
     * slots starting three star widths left of rx, the first two full. Since slot 0 is filled
     * whenever stars is 0 or more, a level of 0 shows one full star.
     */
    public static void drawTechStars(Graphics g, int rx, int y, int stars,
            int maxStars) {
        for (int i = 0; i <= maxStars; i++) {
            Gfx.drawImage(g, rx - HG.getOffset("OFFSET_TECH_STAR_WIDTH") * maxStars + i
                    * HG.getOffset("OFFSET_TECH_STAR_WIDTH"), HG.getOffset("OFFSET_TECH_STAR_HEIGHT") + y, HG
                    .getImage("IMG_WINDOW_TECH_STARS"), HG
                    .getImageFrame("FRM_TECH_EMPTY"));
            if (stars >= i) {
                Gfx.drawImage(g, rx - HG.getOffset("OFFSET_TECH_STAR_WIDTH") * maxStars + i
                        * HG.getOffset("OFFSET_TECH_STAR_WIDTH"), HG.getOffset("OFFSET_TECH_STAR_HEIGHT") + y,
                        HG.getImage("IMG_WINDOW_TECH_STARS"), HG
                                .getImageFrame("FRM_TECH_FULL"));
            }
        }
    }

    /**
     * Centres a header picture on x+width/2. The trade and store images are drawn whole; any other
     * value is taken as a frame index into the header icon image and drawn over the arc
     * background.
     */
    public static void drawSpecialHeader(Graphics g, int x, int y, int width,
            int image) {
        if (image == HG.getImage("IMG_HEADER_ILLUS_TRADE")
                || image == HG.getImage("IMG_HEADER_ILLUS_STORE")) {
            Gfx.drawImage(g, x + width / 2, y, image);
        } else {
            Gfx.drawImage(g, x + width / 2, y, HG.getImage("IMG_HEADER_ILLUS_ARC"));
            Gfx.drawImage(g, x + width / 2, y, HG.getImage("IMG_HEADER_ILLUS_ICONS"),
                    image);
        }
    }

    /**
     * Returns the top row's height so callers can place the next row at y plus the result. A null
     * Graphics skips drawing and only returns the height, which lets a layout be measured before
     * drawing; drawBody and drawSeparator behave the same way.
     */
    public static int drawHeader(Graphics g, int x, int y, int width) {
        if (g != null) {
            tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                    .getImageFrame("FRM_WND_TOP_L"), HG
                    .getImageFrame("FRM_WND_TOP_M"), HG
                    .getImageFrame("FRM_WND_TOP_R"));
        }
        return Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_TOP_M"));
    }

    /**
     * Draws the same top frames as drawHeader but returns the flat-header offset instead of the
     * frame height, so the next row starts that far below y whatever the frames measure.
     */
    public static int drawFlatHeader(Graphics g, int x, int y, int width) {
        tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_TOP_L"), HG
                .getImageFrame("FRM_WND_TOP_M"), HG
                .getImageFrame("FRM_WND_TOP_R"));
        return HG.getOffset("OFFSET_WINDOW_FLAT_HEADER_HEIGHT");
    }

    /**
     * Middle row; null g only measures, as in drawHeader.
     */
    public static int drawBody(Graphics g, int x, int y, int width) {
        if (g != null) {
            tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                    .getImageFrame("FRM_WND_MID_L"), HG
                    .getImageFrame("FRM_WND_MID_M"), HG
                    .getImageFrame("FRM_WND_MID_R"));
        }
        return Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_MID_M"));
    }

    /**
     * Stacks two rows of tall frames, the second h below the first, and returns 2*h.
     */
    public static int drawTallBody(Graphics g, int x, int y, int width) {
        int h = Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_TALL_M"));
        tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_TALL_L"), HG
                .getImageFrame("FRM_WND_TALL_M"), HG
                .getImageFrame("FRM_WND_TALL_R"));
        tileFrames(g, x, y + h, width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_TALL_L"), HG
                .getImageFrame("FRM_WND_TALL_M"), HG
                .getImageFrame("FRM_WND_TALL_R"));
        return 2 * h;
    }

    /**
     * One row of half-tile frames; drawPreview stacks three of these for its body.
     */
    public static int drawHalfTileBody(Graphics g, int x, int y, int width) {
        tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_HALFTILE_L"), HG
                .getImageFrame("FRM_WND_HALFTILE_M"), HG
                .getImageFrame("FRM_WND_HALFTILE_R"));
        return Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_HALFTILE_M"));
    }

    /**
     * One row of flat frames, returning that frame's height.
     */
    public static int drawFlatBody(Graphics g, int x, int y, int width) {
        tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_FLAT_L"), HG
                .getImageFrame("FRM_WND_FLAT_M"), HG
                .getImageFrame("FRM_WND_FLAT_R"));
        return Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_FLAT_M"));
    }

    /**
     * Bottom row; its returned height completes a window's total height.
     */
    public static int drawFooter(Graphics g, int x, int y, int width) {
        tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_BOT_L"), HG
                .getImageFrame("FRM_WND_BOT_M"), HG
                .getImageFrame("FRM_WND_BOT_R"));
        return Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_BOT_M"));
    }
    
    /**
     * Draws the normal bottom frames raised by the window top offset minus the flat footer offset,
     * and returns only the flat footer height. Example: top 20 and flat footer 8 draw the frames
     * at y-12 and report 8.
     */
    public static int drawFlatFooter(Graphics g, int x, int y, int width) {
        tileFrames(g, x, y-(HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT")-HG.getOffset("OFFSET_WINDOW_FLAT_FOOTER_HEIGHT")), width, HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_BOT_L"), HG
                .getImageFrame("FRM_WND_BOT_M"), HG
                .getImageFrame("FRM_WND_BOT_R"));
        return HG.getOffset("OFFSET_WINDOW_FLAT_FOOTER_HEIGHT");
    }

    /**
     * Separator row with the same null-Graphics measuring behaviour as drawHeader.
     */
    public static int drawSeparator(Graphics g, int x, int y, int width) {
        if (g != null) {
            tileFrames(g, x, y, width, HG.getImage("IMG_GUI_WINDOW"), HG
                    .getImageFrame("FRM_WND_SEP_L"), HG
                    .getImageFrame("FRM_WND_SEP_M"), HG
                    .getImageFrame("FRM_WND_SEP_R"));
        }
        return Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"), HG
                .getImageFrame("FRM_WND_SEP_M"));
    }

    /**
     * Centres a block of width+1 squares on x and lifts it one block height above y. The shift is
     * half of base width plus square width times width, taken from HG offsets rather than frame
     * sizes.
     */
    public static void drawSingleBlockPopup(Graphics g, int x, int y, int block,
            int width) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * width) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT");
        drawResBlock(g, x, y, block, false, width);
    }

    /**
     * Single icon square, shifted left by half a base width and raised one block height.
     */
    public static void drawSingleIconPopup(Graphics g, int x, int y, int icon) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT");
        drawResIcon(g, x, y, icon, false);
    }

    /**
     * Two icons side by side; the pair is centred on x by shifting one whole base width left.
     */
    public static void drawDoubleIconPopup(Graphics g, int x, int y, int ico1,
            int ico2) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 2) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT");
        drawResIcon(g, x, y, ico1, false);
        drawResIcon(g, x + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH"), y, ico2, false);
    }

    /**
     * Places a one-square block above a resource bar, both centred on x. The bar shows bar's stock
     * out of width, with a pixel width of one base plus one square, and the y shift lifts two
     * block heights plus the bar indent.
     */
    public static void drawProgressPopup(Graphics g, int x, int y, int block,
            int bar, int width) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") * 2 + HG.getOffset("OFFSET_BAR_INDENT_Y");
        drawResBlock(g, x, y, block, false, 1);
        // Subtracting the bar indent here cancels the indent drawResBar adds, so the bar frame
        // starts exactly one block height below the block.
        drawResBar(g, x, y + HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") - HG.getOffset("OFFSET_BAR_INDENT_Y"), bar,
                width, false, HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+ HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH"));
    }

    /**
     * Block on the first row, two icons centred under it on the second. The icon pair's offset
     * (square - base)/2 can be negative, letting the pair overhang the block equally on both
     * sides. Example: base 30 and square 10 shift the icons 10 pixels left of the block.
     */
    public static void drawMultiManufacturingPopup(Graphics g, int x, int y,
            int block, int ico1, int ico2) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") * 2;
        drawResBlock(g, x, y, block, false, 1);
        drawResIcon(g, x + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 2) / 2, y
                + HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT"), ico1, false);
        drawResIcon(g, x + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 2)
                / 2 + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH"), y + HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT"), ico2, false);
    }

    /**
     * One icon under the block, offset by half a square, (base + square - base)/2, so it is
     * centred under the block.
     */
    public static void drawMonoManufacturingPopup(Graphics g, int x, int y,
            int block, int ico1) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") * 2;
        drawResBlock(g, x, y, block, false, 1);
        drawResIcon(g, x + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")) / 2, y
                + HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT"), ico1, false);
    }

    /**
     * Three rows centred on x and lifted three block heights: two ordinary blocks and a reversed
     * one under them. The += inside the second call moves y, so the third row's added block height
     * lands it two rows below the first.
     */
    public static void drawFightPopup(Graphics g, int x, int y, int block1,
            int block2, int block3, int width) {
        x -= (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * width) / 2;
        y -= HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") * 3;
        drawResBlock(g, x, y, block1, false, width);
        drawResBlock(g, x, y += HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT"), block2, false, width);
        drawReverseResBlock(g, x, y + HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT"), block3, false, width);
    }

    /**
     * Draws a recipe line of stacks, with an equals sign before the second and plus signs before
     * the rest, as in A = B + C. It stops at the first entry whose task type is not Eco.TASK_NULL.
     * A null legend draws nothing.
     */
    public static void drawProjectLegend(Graphics g, int x, int y, int[] legend) {
        if (legend == null) {
            return;
        }

        boolean drawSpacing = true;
        // A negative x selects the tight layout: x moves right by four spacings plus one, and no
        // spacing is added around the signs.
        if (x < 0) {
            x += HG.getOffset("OFFSET_ITEM_SPACING_X") * 4+1;
            drawSpacing = false;
        }
        for (int i = 0; i < legend.length; i++) {
            if (Eco.taskType(legend[i]) != Eco.TASK_NULL)
                break;
            if (i > 0) {
                if (drawSpacing)
                    x += HG.getOffset("OFFSET_ITEM_SPACING_X");
                Gfx.drawImage(g, x, y, HG.getImage("IMG_GUI_EQUATION"), HG
                        .getImageFrame(i == 1 ? "FRM_EQUATION_EQUAL_TALL"
                                : "FRM_EQUATION_PLUS_TALL"));
                x += Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION"));
                if (drawSpacing)
                    x += HG.getOffset("OFFSET_ITEM_SPACING_X");
            }
            // Each stack advances x by one base width, independent of the drawn image's size.
            drawResStack(g, x, y, legend[i], false);
            x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
        }
    }

    /**
     * Like drawProjectLegend, but every sign is a plus, -1 entries are skipped without a sign and
     * there is no task-type stop. The tight layout starts at x <= 0 here, not x < 0, so an x of
     * exactly 0 is also shifted.
     */
    public static void drawConstructionLegend(Graphics g, int x, int y,
            int[] legend) {
        if (legend == null) {
            return;
        }

        boolean drawSpacing = true;
        if (x <= 0) {
            x += HG.getOffset("OFFSET_ITEM_SPACING_X") * 4+1;
            drawSpacing = false;
        }
        // count, not i, decides the first sign, so -1 entries at the start never produce a leading
        // plus.
        int count = 0;
        for (int i = 0; i < legend.length; i++) {
            if (legend[i] != -1) {
                if (count > 0) {
                    if (drawSpacing)
                        x += HG.getOffset("OFFSET_ITEM_SPACING_X");
                    Gfx
                            .drawImage(g, x, y+0, HG
                                    .getImage("IMG_GUI_EQUATION"), HG
                                    .getImageFrame("FRM_EQUATION_PLUS_TALL"));
                    x += Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION"));
                    if (drawSpacing)
                        x += HG.getOffset("OFFSET_ITEM_SPACING_X");
                }
                drawResStack(g, x, y+0, legend[i], false);
                x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
                count++;
            }
        }
    }

    /**
     * Measures the spaced legend layout: one base width for each entry that is not -1, plus two
     * spacings and the sign image's width between entries, stopping before the first such entry
     * whose task type is not null. Example: three entries, base 30, spacing 2 and sign 8 give 30 +
     * 2*(4+8+30) = 114. legend must not be null; there is no null check here.
     */
    public static int estimateLegendWidth(int[] legend) {
        int w = 0;
        int count = 0;
        for (int i = 0; i < legend.length; i++) {
            if (legend[i] != -1 && Eco.taskType(legend[i]) != Eco.TASK_NULL) {
                return w;
            }
            if (legend[i] != -1) {
                if (count > 0) {
                    w += HG.getOffset("OFFSET_ITEM_SPACING_X") * 2
                            + Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION"));
                }
                w += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
                count++;
            }
        }
        return w;
    }

    /**
     * Draws a building preview: header, three half-tile rows and footer around x, then the
     * building art clipped to the window, tech stars, optional choice arrows, and finally the body
     * rectangle stored in Gui.windowX/Y/W/H. bldgType picks the art and level offsets most frame
     * indices. g must be non-null, because the clip is read from it.
     */
    public static void drawPreview(Graphics g, int x, int y, int bldgType,
            int level, boolean horizontal,
            boolean vertical) {
        // Window width is one and a half tiles plus the side border offsets. Example: tile width
        // 64 and borders 8 and 8 give 112, so wx is x-56.
        int w = Level.tilewidth + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X") + Level.tilewidth/2;
        int wx = x - w / 2;
        // wy sits three half-tile offsets plus the top offset above y.
        int wy = y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3 - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT");
        // Each drawn row's height is added to by, so h ends as the full window height measured
        // from wy.
        int by = drawHeader(g, wx, wy, w) + wy;
        for (int i = 0; i < 3; i++) {
            by += drawHalfTileBody(g, wx, by, w);
        }
        int h = by + drawFooter(g, wx, by, w) - wy;

        // The clip is saved because clipRect only narrows it; setClip after the art puts it back.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        
        g.clipRect(wx, wy, w, h);
        // Pigsty and field are handled outside the switch and get no tech stars; bldgType values
        // without a case draw only the window.
        if(bldgType != Detail.PIGSTY) {
            if(bldgType != Detail.FIELD) {
                switch(bldgType) {
                    default:break;
                    // Two-tile building: grass and halves A and B on two diagonal tiles, half a
                    // tile wide and half a tile high apart. Levels below 2 use TOWNHALL0 frames
                    // plus level; level 2 and up use fixed TOWNHALL2 frames.
                    case 0:
                        
                        Gfx.drawImage(g, x-Level.tilewidth/4, y-Level.tileheight/2, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx.drawImage(g, x-Level.tilewidth/4+Level.tilewidth/2, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        if(level<2){
                            Gfx.drawImage(g, x-Level.tilewidth/4, y-Level.tileheight/2, HG.getImage("IMG_DETAIL_TOWNHALL0"), HG.getImageFrame("FRM_TOWNHALL0A")+level);
                            Gfx.drawImage(g, x-Level.tilewidth/4+Level.tilewidth/2, y, HG.getImage("IMG_DETAIL_TOWNHALL0"), HG.getImageFrame("FRM_TOWNHALL0B")+level);
                        }
                        else{
                            Gfx.drawImage(g, x-Level.tilewidth/4, y-Level.tileheight/2, HG.getImage("IMG_DETAIL_TOWNHALL2"), HG.getImageFrame("FRM_TOWNHALL2A"));
                            Gfx.drawImage(g, x-Level.tilewidth/4+Level.tilewidth/2, y, HG.getImage("IMG_DETAIL_TOWNHALL2"), HG.getImageFrame("FRM_TOWNHALL2B"));
                        }
                        // Stars sit on the window's top edge, wy, right-aligned against the right
                        // border offset. Every switch case repeats this call with the building's
                        // maximum tech level from Data.
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 1:
                        // Mirror of the two-tile layout: here the B half goes down and to the left
                        // of A rather than down and to the right.
                        Gfx.drawImage(g, Level.tilewidth/4+x, y-Level.tileheight/2, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx.drawImage(g, Level.tilewidth/4+x-Level.tilewidth/2, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        
                        
                        Gfx
                                .drawImage(g, Level.tilewidth/4+x, y-Level.tileheight/2,
                                        HG.getImage("IMG_DETAIL_WAREHOUSE"), HG
                                                .getImageFrame("FRM_WAREHOUSE0A")+level);
                        
                        Gfx.drawImage(g, Level.tilewidth/4+x-Level.tilewidth/2, y, HG.getImage("IMG_DETAIL_WAREHOUSE"), HG.getImageFrame("FRM_WAREHOUSE0B")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                        
                    case 2:
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx
                                .drawImage(g, x, y,
                                        HG.getImage("IMG_DETAIL_FOUNTAIN"), HG
                                                .getImageFrame("FRM_FOUNTAIN0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                        
                    case 3:
                        
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx
                                .drawImage(g, x, y,
                                        HG.getImage("IMG_DETAIL_HOUSES"), HG
                                                .getImageFrame("FRM_HOUSES0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                        
                    case 4:
                        
                        // The windmill uses frame 0 at every level.
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_DETAIL_WINDMILL"), 0);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 5:
                        
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_DETAIL_FARM"), HG
                                        .getImageFrame("FRM_FARM0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 10:
                        
                        // The quarry stands on rock art instead of grass.
                        Gfx.drawImage(g, x, y,HG.getImage("IMG_DETAIL_ROCK"));
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_QUARRY"), HG.getImageFrame("FRM_QUARRY0")+level);
                        
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 9:
                        
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_TILE_GRASS"), 0);
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_DETAIL_WOODCHUCK"), HG
                                        .getImageFrame("FRM_WOODCHUCK0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 8:
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_FISHER"), HG.getImageFrame("FRM_FISHER0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 6:
                        
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_DETAIL_BAKERY"), HG
                                        .getImageFrame("FRM_BAKERY0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 7:
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_FORGE"), HG.getImageFrame("FRM_FORGE0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 12:
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        // The university frame does not add level.
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_UNIVERSITY"), HG.getImageFrame("FRM_UNIVERSITY0"));
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 13:
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_COFFEEHOUSE"), HG.getImageFrame("FRM_COFFEEHOUSE0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 11:
                        // The market spans four tiles around x,y. It narrows the current window
                        // clip by the left and right border offsets, so its wide art stays inside
                        // the border, and restores that clip afterwards.
                        int windowClipX = g.getClipX();
                        int windowClipY = g.getClipY();
                        int windowClipWidth = g.getClipWidth();
                        int windowClipHeight = g.getClipHeight();
                        
                        J2MEActivity activity = J2MEActivity.getInstance();
                        int borderLeft = HG.getOffset("OFFSET_WINDOW_BORDER_LEFT_WIDTH");
                        int borderRight = HG.getOffset("OFFSET_WINDOW_BORDER_RIGHT_WIDTH");
                        // low-density screens also shift the clip below the top border
                        if(activity.getResources().getDisplayMetrics().densityDpi == 120){
                            g.setClip(windowClipX+borderLeft, HG.getOffset("OFFSET_WINDOW_BORDER_LEFT_WIDTH")+windowClipY, windowClipWidth-borderLeft-borderRight, windowClipHeight+HG.getOffset("OFFSET_WINDOW_BORDER_LEFT_WIDTH"));
                        }else{
                            g.setClip(windowClipX+borderLeft, windowClipY, windowClipWidth-borderLeft-borderRight, windowClipHeight);
                        }
                        // Ground pieces go up, left, right and at x,y, then stall frames A to D on
                        // the same four spots, so the stalls always cover the ground.
                        Gfx.drawImage(g, x, y-Level.tileheight, HG
                                .getImage("IMG_DETAIL_MARKET"), 0);
                        Gfx.drawImage(g, x-Level.tilewidth/2, y-Level.tileheight/2, HG
                                .getImage("IMG_DETAIL_MARKET"), 0);
                        Gfx
                                .drawImage(g, x+Level.tilewidth/2, y-Level.tileheight/2, HG
                                        .getImage("IMG_DETAIL_MARKET"),0);
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_DETAIL_MARKET"), 0);
                        Gfx
                                .drawImage(g, x, y-Level.tileheight, HG
                                        .getImage("IMG_DETAIL_MARKET_STALLS"), HG
                                        .getImageFrame("FRM_MARKTSTAND0A"));
                        Gfx
                                .drawImage(g, x-Level.tilewidth/2, y-Level.tileheight/2, HG
                                        .getImage("IMG_DETAIL_MARKET_STALLS"), HG
                                        .getImageFrame("FRM_MARKTSTAND0B"));
                        Gfx
                                .drawImage(g, x+Level.tilewidth/2, y-Level.tileheight/2, HG
                                        .getImage("IMG_DETAIL_MARKET_STALLS"),HG
                                        .getImageFrame("FRM_MARKTSTAND0C"));
                        Gfx
                                .drawImage(g, x, y, HG
                                        .getImage("IMG_DETAIL_MARKET_STALLS"),HG
                                        .getImageFrame("FRM_MARKTSTAND0D"));
                        // The window clip comes back here, before the stars, so they are not cut
                        // by the narrower market clip.
                        g.setClip(windowClipX, windowClipY, windowClipWidth, windowClipHeight);
                        Gfx.resetClip(g);
                        
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                    case 14:
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                        Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_BARRACKS"), HG.getImageFrame("FRM_BARRACKS0")+level);
                        drawTechStars(g, x + w / 2 - HG.getOffset("OFFSET_WINDOW_RIGHT_X"),
                                y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3
                                        - HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT"), level, Data
                                        .getMaxBldgTech(bldgType));
                        break;
                }
            }else {
                // The field shows FRM_FIELD3 at every level.
                Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
                Gfx
                        .drawImage(g, x, y, HG.getImage("IMG_DETAIL_FIELD"), HG
                                .getImageFrame("FRM_FIELD3"));
            }
        }else{
            Gfx.drawImage(g, x, y, HG.getImage("IMG_TILE_GRASS"), 0);
            Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_PIGSTY"), 0);
        }
        
        
        // The caller's clip comes back before the arrows, so they can be drawn outside the window.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Horizontal arrows pulse outward from the window's left and right edges at mid-body
        // height, using the same 0 to 4 step as drawHorizontalCursorArrows.
        if (horizontal) {
            int offs = (HG.NOW/120)%5;
            Gfx.drawImage(g, wx - offs, y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3 / 2,
                    HG.getImage("IMG_ARROWS"), HG
                            .getImageFrame("FRM_CHOICE_ARROW_LEFT"));
            Gfx.drawImage(g, x + w / 2 + offs, y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3 / 2,
                    HG.getImage("IMG_ARROWS"), HG
                            .getImageFrame("FRM_CHOICE_ARROW_RIGHT"));
        }
        // Vertical arrows pulse up from the body's top and down from y.
        if (vertical) {
            int offs = (HG.NOW/120)%5;
            Gfx.drawImage(g, x, y - HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT") * 3 - offs, HG
                    .getImage("IMG_ARROWS"), HG.getImageFrame("FRM_CHOICE_ARROW_UP"));
            Gfx.drawImage(g, x, y + offs, HG.getImage("IMG_ARROWS"), HG
                    .getImageFrame("FRM_CHOICE_ARROW_DOWN"));
        }
        // Records the body area only: Y is the top of the three half-tile rows, below the header,
        // and H is their height taken from the offsets, not from the drawn frames.
        Gui.windowX = wx;
        Gui.windowY = y - 3 * HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT");
        Gui.windowW = w;
        Gui.windowH = 3 * HG.getOffset("OFFSET_WINDOW_HALFTILE_HEIGHT");
    }

    /**
     * Fills a row of exactly width pixels: a left cap at x, centre frames repeated from the cap's
     * end, one more centre pinned to end where the right cap starts, and the right cap flush with
     * x+width. Tiles may overlap but leave no gap. Example: width 50, caps 5, centre 10 draw
     * centres at 5, 15 and 25, the pinned one at 35 and the right cap at 45. The do-while draws
     * one centre even on very narrow rows.
     */
    public static void tileFrames(Graphics g, int x, int y, int width,
            int image, int frame_left, int frame_center, int frame_right) {
        int lw = Gfx.getFrameWidth(image, frame_left);
        int cw = Gfx.getFrameWidth(image, frame_center);
        int rw = Gfx.getFrameWidth(image, frame_right);
        int rx = x + width;
        int endX = rx - cw - rw;
        int cx = x + lw;
        Gfx.drawImage(g, x, y, image, frame_left);
        do {
            Gfx.drawImage(g, cx, y, image, frame_center);
            cx += cw;
        } while (cx < endX);
        Gfx.drawImage(g, endX, y, image, frame_center);
        Gfx.drawImage(g, rx - rw, y, image, frame_right);
    }

    /**
     * Fills width pixels with bar frames, picking the tile size by width: centre frames for widths
     * at least one centre wide, micro frames below the short width, and short frames otherwise.
     * Each run ends with a tile pinned flush to the end, and the end caps go on last.
     */
    private static void tileBar(Graphics g, int x, int y, int width, int image) {
        int cw = Gfx.getFrameWidth(image, HG.getImageFrame("FRM_BAR_CENTER"));
        int sw = Gfx.getFrameWidth(image, HG.getImageFrame("FRM_BAR_SHORT"));
        int endX = x + width;
        int endS = endX - sw;
        // Example: centre 8, short 4, width 18 draws centres at 0 and 8, the pinned one at 10,
        // then the right cap at 14.
        if (width >= cw) {
            int endC = endX - cw;
            int cx = x;
            do {
                Gfx.drawImage(g, cx, y, image, HG
                        .getImageFrame("FRM_BAR_CENTER"));
                cx += cw;
            } while (cx < endC);
            Gfx.drawImage(g, endC, y, image, HG
                    .getImageFrame("FRM_BAR_CENTER"));
        } else if (width < sw) {
            int mw = Gfx.getFrameWidth(image, HG.getImageFrame("FRM_BAR_MICRO"));
            int endM = endX - mw;
            do {
                Gfx.drawImage(g, x, y, image, HG.getImageFrame("FRM_BAR_MICRO"));
                x += mw;
            } while (x < endM);
            Gfx.drawImage(g, endM, y, image, HG
                    .getImageFrame("FRM_BAR_MICRO"));
            // Micro bars return here, so they get no end caps.
            return;
        } else {
            int cx = x;
            do {
                Gfx.drawImage(g, cx, y, image, HG.getImageFrame("FRM_BAR_SHORT"));
                cx += sw;
            } while (cx < endS);
            Gfx.drawImage(g, endS, y, image, HG.getImageFrame("FRM_BAR_SHORT"));
        }
        // The caps are drawn over the tiles, and the right cap is placed one short-frame width
        // before the end whichever tiles were used.
        Gfx.drawImage(g, x, y, image, HG.getImageFrame("FRM_BAR_LEFT"));
        Gfx.drawImage(g, endS, y, image, HG.getImageFrame("FRM_BAR_RIGHT"));

    }
}

package com.hg.townsmen6.game.gui;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Tile;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

public class Gui {

	/** The absolute cursor position on screen, in pixels. */
	public static int cursorX;
	public static int cursorY;

	/** The current state of the user interface. */
	public static int state;
	
	/*------ Tooltip ------------------------------------------------------*/
	
	public static Smartbox toolTip;

	/*------ Clicked tile and the objects on this tile. --------------------*/
	public static Tile clickTile = null;
	public static Detail clickDetail = null;
	public static Bldg clickBldg = null;

	/*------ Window properties ---------------------------------------------*/

	/** Window position (left border) and width stored to draw icons. */
	public static int windowX;
	public static int windowW;

	/** Window icon bar y position stored to get hit rectangles etc. */
	public static int windowIconBarY = 0;

	/*------ Window icon data ----------------------------------------------*/
	
	private static Vectir iconImages = new Vectir();
	private static Vectir iconFrames = new Vectir();
	private static int guiCursorIconIndex;
	private static int guiCursorState;
	
	private static int guiCursorLineIndex;
	
	/*------ HUD buffering -------------------------------------------------*/
	
	/** Determined only at the first draw operation */
	private static int halfWidth = -1;
	private static int halfHeight = -1;

	public static void drawWindowIcons(Graphics gfx, int y)
	{
		// The bar y is stored even when there are no icons, so hit rectangles always use the
		// latest bar position.
		windowIconBarY = y;
		if (iconImages.size() > 0 ) {
			int x = 0;
			int d = 0;
			// A lone icon is placed at the right margin, while several icons start at the left
			// margin.
			if (iconImages.size() != 1) {
				x = windowX + HG.getOffset("OFFSET_WINDOW_ICON_X");
			} else {
				x = windowX + windowW - HG.getOffset("OFFSET_WINDOW_ICON_X");
			}
			// Icons are spread over the window width minus a margin on each side, with n-1 gaps.
			// For example, width 200, margin 20 and 5 icons give (200-40)/4 = 40, so the icons sit
			// at x, x+40, ..., x+160. Math.max keeps a single icon from dividing by zero, and that
			// icon only ever uses i = 0.
			d = (windowW - HG.getOffset("OFFSET_WINDOW_ICON_X")*2) / Math.max(iconImages.size() -1, 1);
			for (int i = 0; i < iconImages.size(); i++) {
				Gfx.drawImage(gfx, x + d*i, y, iconImages.elementAt(i), iconFrames.elementAt(i));
			}
			// cursor is on the icon bar
			if (guiCursorState == 3) {
				Gfx.drawImage(gfx, x + d*guiCursorIconIndex, y,
						HG.getImage("IMG_GUI_CURSOR"),
						HG.getImageFrame("FRM_CURSOR_POINT"));
			}
		}
	}
	
	public static void prevWindowIcon()
	{
		// The selection wraps to the last icon, and the tooltip is refreshed to match it.
		if (Gui.guiCursorIconIndex > 0) {
			Gui.guiCursorIconIndex--;
		} else {
			Gui.guiCursorIconIndex = Gui.iconImages.size() -1;
		}
		setToolTip(getWindowIconTooltip());
		Sound.play(30);
	}
	
	public static void nextWindowIcon()
	{
		// The selection wraps back to the first icon.
		if (Gui.guiCursorIconIndex < Gui.iconImages.size() -1) {
			Gui.guiCursorIconIndex++;
		} else {
			Gui.guiCursorIconIndex = 0;
		}
		setToolTip(getWindowIconTooltip());
		Sound.play(30);
	}
	
	public static int getWindowIconCommand()
	{
		// iconImages and iconFrames are parallel lists. An icon counts as a command only when it
		// uses the enabled image, and then its frame index is the command. Any other icon returns
		// -1.
		if (Gui.iconImages.elementAt(Gui.guiCursorIconIndex) == HG.getImage("IMG_WINDOW_ICONS_ENABLED")) {
			return Gui.iconFrames.elementAt(Gui.guiCursorIconIndex);
		} else {
			return -1;
		}
	}

	public static String getStaticCursorTooltip()
	{
		switch (state)
		{
		case 10:
			if (Gui.guiCursorLineIndex == 0) {
				return Language.get(88);
			} else {
				return Language.get(84);
			}
		case 21:
			if (Gui.guiCursorLineIndex == 0) {
				return Language.get(61);
			} else {
				return Language.get(62);
			}
		case 26:
			return Language.get(82);
		default:
			return null;
		}
	}
	
	public static String getWindowIconTooltip()
	{
		int cmd = Gui.iconFrames.elementAt(Gui.guiCursorIconIndex);
		if (cmd == HG.getImageFrame("FRM_ICON_CANCELUPGRADE")) {
			return Language.get(77);
		} else if (cmd == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
			return Language.get(83);
		} else if (cmd == HG.getImageFrame("FRM_ICON_UPGRADE")) {
			return Language.get(86);
		} else if (cmd == HG.getImageFrame("FRM_ICON_ECONOMY")) {
			// For the economy icon, states 22, 23 and 29 use a fixed text. Otherwise the text
			// depends on whether the clicked building is finished, and with no building it returns
			// null, which clears the tooltip.
			switch (state)
			{
				case 22:
				case 23:
				case 29:
					return Language.get(87);
				default:
				{
					if (clickBldg != null)
					{
						if (clickBldg.constructionFinished()) {
							return Language.get(85);
						} else {
							return Language.get(76);
						}
					} else {
						return null;
					}
				}
			}
		} else if (cmd == HG.getImageFrame("FRM_ICON_ENTER")) {
			if (clickBldg != null) {
				return Bldg.getName(clickBldg.type, clickBldg.tech);
			}
		}
		return null;
	}
	
	public static void drawDebugHeader(Graphics gfx, String str) { toolTip = null; }

	private static void drawToolTip(Graphics gfx)
	{
		// The tooltip is shown only while the game speed is at least 1 and a townhall exists.
		if (Game.speed >= 1 && Bldg.townhall != null) {
			if (toolTip != null) {
				// The height is one scroll tile plus the larger of the text height and a tile, so
				// the box is never shorter than two tiles. The box is anchored to the bottom edge.
				int h = Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) + Math.max(toolTip.height, Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")));
				int y = Gfx.canvasHeight - h;
				Gfx.drawTiledBox(gfx, Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH"), y,
						Gfx.canvasWidth - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))*2 - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH")*2, h,
						HG.getImage("IMG_GUI_SCROLL"));
				toolTip.paint(gfx, Gfx.canvasWidth/2, y + h/2, 3);
			}
		}
	}

	private static void setToolTip(String str)
	{
		if (str == null) {
			toolTip = null;
		} else {
			// The text width is the canvas minus the soft-key icons, outer margins and interior
			// margins on both sides, so the text fits inside the box that drawToolTip draws. For
			// example, canvas 240, icons 30, outer margin 4 and interior margin 6 give 240-60-8-12
			// = 160.
			toolTip = new Smartbox(Gfx.canvasWidth - HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH")*2
					- Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))*2 - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH")*2,
					Gfx.getFontHeight(1),
					5);
			toolTip.addText(str,
					new int[] {
						17,
						-1, -1,
						1,  0,
						Gfx.getColor(25),
						Gfx.getColor(25),
					});
			toolTip.setScrollSpeed(4, 0);
			toolTip.setScrollDelay(30, 0);
		}
	}

	/**
	 * Draws the info popup for the clicked building, detail or tile at the cursor
	 *
	 * @param gfx
	 *            the Graphics object to draw on
	 */
	private static void drawPopup(Graphics gfx)
	{
		// A building takes precedence over a detail, and a detail over a tile. A fight on the
		// building takes precedence over its faction.
		if (clickBldg != null) {
			if (clickBldg.fight != null) {
				Widgets.drawFightPopup(gfx, cursorX, cursorY,
						clickBldg.fight.getPropagandies() | 0xc0000,
						clickBldg.fight.getSoldiers() | 0xd0000,
						clickBldg.fight.getRoyals() | 0x130000,
						2);
			} else if (clickBldg.faction == 0) {
				if (clickBldg.constructionFinished()) {
					switch (clickBldg.type)
					{	
					case 2:
						Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, 0x50001);
						break;
					case 3:
						Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
								0x140000 | clickBldg.getWorkers(), 1);
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 12:
						if (clickBldg.getPrimaryProjectWorkers() > 0)
						{
							Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | 0x120000,
									clickBldg.getPrimaryProjectStock());
						} else {
							Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY, 0x120000, 1);
						}
						break;
					case 13:
						Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
								clickBldg.garrison | 0xc0000, 1);
						break;
					case 14:
						Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
								clickBldg.garrison | 0xd0000, 1);
						break;
					case 5:
						if (clickDetail != null) {
							switch (clickDetail.type)
							{
							case 96:
								Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, 0x40001);
								break;
							case 112:
								// Negative data is clamped to 0 before the OR, because a negative
								// int has its high bits set and would overwrite the tag in the
								// upper bits of the packed value.
								Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
										Math.max(0, clickDetail.data) | 0x30000, 2);
								break;
							case 160:
								int workersPrimary = clickBldg.getPrimaryProjectWorkers();
								int workersSecondary = clickBldg.getSecondaryProjectWorkers();
								// Workers on both projects show both stocks, workers on one
								// project show that project's stock, and no workers show the plain
								// worker block.
								if (workersPrimary > 0 && workersSecondary > 0) {
									Widgets.drawMultiManufacturingPopup(gfx, cursorX, cursorY,
											clickBldg.getWorkers() | 0x120000,
											clickBldg.getPrimaryProjectStock(),
											clickBldg.getSecondaryProjectStock());
								} else if (workersPrimary > 0) {
									Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
											clickBldg.getWorkers() | 0x120000,
											clickBldg.getPrimaryProjectStock());
								} else if (workersSecondary > 0) {
									Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
											clickBldg.getWorkers() | 0x120000,
											clickBldg.getSecondaryProjectStock());
								} else {
									Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY, 0x120000, 1);
								}
								break;
							default:
								break;
							}
						}
						break;
					case 7:
					case 10:
						int workersMill = clickBldg.getPrimaryProjectWorkers();
						int workersBaker = clickBldg.getSecondaryProjectWorkers();
						if (workersMill > 0 && workersBaker > 0) {
							Widgets.drawMultiManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | 0x120000,
									clickBldg.getPrimaryProjectStock(),
									clickBldg.getSecondaryProjectStock());
						} else if (workersMill > 0) {
							Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | 0x120000,
									clickBldg.getPrimaryProjectStock());
						} else if (workersBaker > 0) {
							Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | 0x120000,
									clickBldg.getSecondaryProjectStock());
						} else {
							Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY, 0x120000, 1);
						}
						break;
					default:
						// do nothing for these buildings!
						break;
					}
				} else {
					// Progress is the work already done, which is the initial construction amount
					// minus what remains.
					Widgets.drawProgressPopup(gfx, cursorX, cursorY,
							clickBldg.getWorkers() | 0x120000,
							(clickBldg.constructionInitial - clickBldg.construction) | 0xf0000,
							clickBldg.constructionInitial);
				}
			} else if (clickBldg.faction == 1) {
				Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, 0x130001);
			} else {
				Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, 0xf0000);
			}
		} else {
			if (clickDetail != null) {
				switch (clickDetail.type)
				{
				case 32:
					Widgets.drawDoubleIconPopup(gfx, cursorX, cursorY, 0x10001, 0x80001);
					break;
				case 16:
					Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
							0 | clickDetail.data, 2);
					break;
				default:
					break;
				}
			} else {
				if (clickTile != null) {
					if (clickTile.isWater()) {
						Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, 0x20001);
					}
				}
			}
		}
	}
	
	public static void drawLskPsxIcon(Graphics gfx, int frame, int x, int y)
	{
		// This draws only when Util's device check holds. The icon sits one soft-key icon width to
		// the right of x and is centred vertically on y.
		if (Util.is_SonyEricsson_XPeriaPlay()) {
			int img = HG.getImage("IMG_PSX_ICONS");
			Gfx.drawImage(gfx,
					x + Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0,
					y - Gfx.getImageHeight(img)/2 + 0,
					img, frame);
		}
	}

	public static void drawRskPsxIcon(Graphics gfx, int frame, int x, int y)
	{
		if (Util.is_SonyEricsson_XPeriaPlay()) {
			int img = HG.getImage("IMG_PSX_ICONS");
			Gfx.drawImage(gfx,
					x - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0,
					y - Gfx.getImageHeight(img)/2 + 0,
					img, frame);
		}
	}

	private static void GfxDrawImageBuffered(Graphics gfx, int x, int y, int img, int frm)
	{
		// The half sizes are taken from the canvas once, on the first buffered draw, and are kept
		// after that.
		if (halfWidth == -1) halfWidth = Gfx.canvasWidth / 2;
		if (halfHeight == -1) halfHeight = Gfx.canvasHeight / 2;
		// Each coordinate is pushed towards the screen centre. Points in the left or top half move
		// right or down by the buffer, and the others move left or up. For example, canvas 240 and
		// buffer 8 turn x = 10 into 18 and x = 230 into 222.
		Gfx.drawImage(gfx,
				x + (x < halfWidth ? Config.HUD_EDGE_BUFFER_X : -Config.HUD_EDGE_BUFFER_X),
				y + (y < halfHeight ? Config.HUD_EDGE_BUFFER_Y : -Config.HUD_EDGE_BUFFER_Y),
				img, frm);
	}

	private static void GfxDrawImageBuffered(Graphics gfx, int x, int y, int img)
	{
		if (halfWidth == -1) halfWidth = Gfx.canvasWidth / 2;
		if (halfHeight == -1) halfHeight = Gfx.canvasHeight / 2;
		Gfx.drawImage(gfx,
				x + (x < halfWidth ? Config.HUD_EDGE_BUFFER_X : -Config.HUD_EDGE_BUFFER_X),
				y + (y < halfHeight ? Config.HUD_EDGE_BUFFER_Y : -Config.HUD_EDGE_BUFFER_Y),
				img);
	}

	private static void GfxDrawNumberBuffered(Graphics gfx, int x, int y, int number, int len, int font)
	{
		if (halfWidth == -1) halfWidth = Gfx.canvasWidth / 2;
		if (halfHeight == -1) halfHeight = Gfx.canvasHeight / 2;
		Gfx.drawNumber(gfx,
				x + (x < halfWidth ? Config.HUD_EDGE_BUFFER_X : -Config.HUD_EDGE_BUFFER_X),
				y + (y < halfHeight ? Config.HUD_EDGE_BUFFER_Y : -Config.HUD_EDGE_BUFFER_Y),
				number, len, font);
	}
}

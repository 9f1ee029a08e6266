package com.hg.townsmen6.game.gui;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Mission;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.util.Hashtable;

/**
 * One cutscene step: a camera pan from start to end over duration milliseconds, with an optional
 * text box and portrait. The four coordinates use -1 to mean "not set".
 */
public class Cutscene {

	public int id;
	public int avatarFrame = -1;
	public int startX = -1;
	public int startY = -1;
	public int endX = -1;
	public int endY = -1;
	public int duration = 0;
	public int start;
	public int width;
	public int height;
	public int scrollY;
	public Smartbox smartbox;

	public static int BOX_MIN_HEIGHT = 64;

	private static int CUTSCENE_DEFAULT_DURATION = 1500;

	/*
	 * Logic
	 */
	/**
	 * Update the cutscene's state.
	 */
	public void update() {
		int timeElapsed = HG.NOW - start;
		Gui.camX = Util.interpolate(1, startX, endX, timeElapsed, duration);
		Gui.camY = Util.interpolate(1, startY, endY, timeElapsed, duration);
		// Without a text box the scene advances as soon as the pan has run. With one, only a press
		// of the action key or a softkey after the duration advances it.
		if (timeElapsed > duration && smartbox == null) {
			Gui.nextCutscene();
		}
	}

	/*
	 * Setup
	 */
	/**
	 * Begin the cutscene.
	 */
	public void begin() {
		if (duration == 0) {
			// All four coordinates still -1 add up to -4. Such a scene keeps duration 0, so it
			// does not pan and only waits for its text.
			if (startX + startY + endX + endY != -4) {
				duration = CUTSCENE_DEFAULT_DURATION;
			}
		}
		// This must come after the duration check, which relies on the -1 markers. Any unset
		// coordinate takes the current camera value, so that axis stays still.
		if (startX == -1) startX = Gui.camX;
		if (startY == -1) startY = Gui.camY;
		if (endX == -1) endX = Gui.camX;
		if (endY == -1) endY = Gui.camY;
		start = HG.NOW;
	}

	/**
	 * Add a text.
	 * @param textKey
	 * @param font
	 * @param style
	 * @param alignment
	 * @param color_fg
	 * @param color_bg
	 */
	public void addText(String textKey, int font, int style, int alignment, int color_fg, int color_bg) {
		if (smartbox == null) {
			// The box is created on the first added text, and later texts append to it. The width
			// is the canvas minus both interior margins, both soft-key icons, both outer margins
			// and both HUD buffers. For example, 240 - 2*8 - 2*20 - 2*4 - 2*2 = 172.
			smartbox = new Smartbox(
				Gfx.canvasWidth - (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH") * 2) -
					(Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) * 2) -
					(HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH") * 2) - Config.HUD_EDGE_BUFFER_X * 2,
				BOX_MIN_HEIGHT, Smartbox.BOX_FLAGS_DEFAULT);
		}
		smartbox.addText(textKey, new int[] {alignment, -1, -1, font, style, color_fg, color_bg});
	}

	public void addReplaceableText(String textKey, int[] textData, int[] textData2, Hashtable hashtable) {
		if (smartbox == null) {
			smartbox = new Smartbox(
				Gfx.canvasWidth - (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH") * 2) -
					(Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) * 2) -
					(HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH") * 2) - Config.HUD_EDGE_BUFFER_X * 2,
				BOX_MIN_HEIGHT, Smartbox.BOX_FLAGS_DEFAULT);
		}
		smartbox.addReplaceableText(textKey, textData, textData2, hashtable);
	}

	/**
	 * Add the names of all buildings belonging to the current tech level.
	 */
	public void addResearch() {
		if (smartbox == null) {
			// Same width as in addText, but without the HUD edge buffer, so this box is 2 *
			// HUD_EDGE_BUFFER_X wider. That applies only if this call creates it.
			smartbox = new Smartbox(
				Gfx.canvasWidth - (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH") * 2) -
					(Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) * 2) -
					(HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH") * 2),
				BOX_MIN_HEIGHT, Smartbox.BOX_FLAGS_DEFAULT);
		}

		for (int row = 0; row < Data.TECH.length; row++) {
			for (int col = 0; col < Data.TECH[row].length; col++) {
				// Lists every building whose TECH entry equals the current tech level. If none
				// match, the box exists but stays empty.
				if (Data.TECH[row][col] != Campaign.techLevel) continue;
				smartbox.addText(Bldg.getName(row, col),
					new int[] {
						Graphics.HCENTER,
						-1,
						-1,
						Fonts.CUTSCENE_RESEARCH,
						Smartbox.CONTENT_STYLE_PLAIN,
						Gfx.getColor(Colors.CUTSCENE_RESEARCH),
						Gfx.getColor(Colors.CUTSCENE_RESEARCH)});
			}
		}
	}

	/**
	 * Set the cutscene's start position on the map.
	 * @param x
	 * @param y
	 */
	public void setStart(int x, int y) {
		startX = x;
		startY = y;
	}

	/**
	 * Set the cutscene's start position on the map.
	 * @param placeable
	 */
	public void setStart(Placeable placeable) {
		// A null placeable leaves the previous start, possibly the -1 marker.
		if (placeable == null) return;
		int halfTileWidth = Level.tilewidth / 2;
		int halfTileHeight = Level.tileheight / 2;
		// Isometric tile to screen, centred on the canvas. With tiles 32x16, a 240x320 canvas and
		// tile (3,1): x = 3*16 + 1*16 - 120 = -56 and y = 1*8 - 3*8 - 160 = -176.
		startX = placeable.getX() * halfTileWidth + placeable.getY() * halfTileWidth - (Gfx.canvasWidth / 2);
		startY = placeable.getY() * halfTileHeight - placeable.getX() * halfTileHeight - (Gfx.canvasHeight / 2);
	}

	/**
	 * Set the cutscene's end position on the map.
	 * @param x
	 * @param y
	 */
	public void setEnd(int x, int y) {
		endX = x;
		endY = y;
	}

	/**
	 * Set the cutscene's end position on the map.
	 * @param placeable
	 */
	public void setEnd(Placeable placeable) {
		// A null placeable leaves the previous end, possibly the -1 marker.
		if (placeable == null) return;
		int halfTileWidth = Level.tilewidth / 2;
		int halfTileHeight = Level.tileheight / 2;
		endX = placeable.getX() * halfTileWidth + placeable.getY() * halfTileWidth - (Gfx.canvasWidth / 2);
		endY = placeable.getY() * halfTileHeight - placeable.getX() * halfTileHeight - (Gfx.canvasHeight / 2);
	}

	/**
	 * Set the cutscene's duration.
	 * @param duration
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Set the cutscene's portrait.
	 * @param frame
	 */
	public void setPortrait(int frame) {
		this.avatarFrame = frame;
	}

	/*
	 * Events
	 */
	/**
	 * Draw the cutscene content.
	 * @param g
	 */
	public void paint(Graphics g) {
		if (smartbox == null) return;
		// Top of the scroll frame: the box height plus an interior margin above and below,
		// measured from the canvas bottom.
		int yy = Gfx.canvasHeight - smartbox.height - (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_HEIGHT") * 2);
		Gfx.drawTiledBox(g,
			(Gfx.canvasWidth / 2) - (smartbox.width / 2) - HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH"),
			yy,
			smartbox.width + (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH") * 2),
			smartbox.height + (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_HEIGHT") * 2),
			HG.getImage("IMG_GUI_SCROLL"));
		// The text sits one interior margin below the frame top.
		yy = Gfx.canvasHeight - HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_HEIGHT") - smartbox.height;
		// The scroll bar appears only when the content is taller than the box. Its range is the
		// hidden height.
		if (smartbox.content_height > smartbox.height) {
			Widgets.drawScrollBar(g,
				(Gfx.canvasWidth / 2) + (smartbox.width / 2) + HG.getOffset("OFFSET_SCROLL_SCROLLBAR_MARGIN_WIDTH"),
				yy,
				smartbox.height,
				smartbox.scroll_y,
				smartbox.content_height - smartbox.height);
		}

		// Townette and King portraits sit right of centre, Townie and Poopsy left of centre. Any
		// other frame draws no portrait.
		if (avatarFrame == HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE") ||
			avatarFrame == HG.getImageFrame("FRM_GUI_PORTRAITS_KING")) {
			Gfx.drawImage(g, (Gfx.canvasWidth / 2) + (smartbox.width / 3), Gfx.canvasHeight -
				smartbox.height - (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_HEIGHT") * 2),
				HG.getImage("IMG_GUI_PORTRAITS"), avatarFrame);
		}
		else if (avatarFrame == HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE") ||
			avatarFrame == HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY")) {
			Gfx.drawImage(g, (Gfx.canvasWidth / 2) - (smartbox.width / 3), Gfx.canvasHeight -
				smartbox.height - (HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_HEIGHT") * 2),
				HG.getImage("IMG_GUI_PORTRAITS"), avatarFrame);
		}
		smartbox.paint(g, Gfx.canvasWidth / 2, yy, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Handle key presses.
	 * @param keyCode
	 * @param pointerEvent
	 * @param tactile
	 * @return True/False: The key was used/The key wasn't used.
	 */
	public boolean keyPressed(int keyCode, boolean pointerEvent, boolean tactile) {
		switch (keyCode) {
			// Down and up scroll the text and return false, so the key stays unconsumed.
			case VKey.DOWN: {
				if (smartbox != null) {
					smartbox.setScrollSpeed(0, Gui.LIST_SCROLL_SPEED);
				}
				return false;
			}
			case VKey.UP: {
				if (smartbox != null) {
					smartbox.setScrollSpeed(0, -Gui.LIST_SCROLL_SPEED);
				}
				return false;
			}


			case VKey.ACTION:
			case VKey.SOFTKEY_LEFT:
			case VKey.SOFTKEY_RIGHT: {
				int timeElapsed = HG.NOW - start;
				Mission.logDisplayed = false;
				// Before the duration has run, the press is consumed but ignored.
				if (timeElapsed > duration) {
					Gui.nextCutscene();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Any release stops scrolling and is always reported as used.
	 */
	public boolean keyReleased(int keyCode) {
		if (smartbox != null) {
			smartbox.setScrollSpeed(0, 0);
		}
		return true;
	}

	private static final void logMessage(String msg) {}

}

/*
 * Keeps an ordered list of text entries, each paired with an int array of layout data, and paints
 * the part visible at the current scroll offset inside a clip rectangle. Text comes in through
 * addText or addReplaceableText. With word wrap on, text is broken into lines of the box width and
 * stacked downward. Without it, each string stays whole and is stacked downward, or placed side by
 * side when the horizontal flag is set. Each unpaused paint call first moves the scroll position
 * by the speed set through setScrollSpeed, once any delay has run out, and then wraps, resets or
 * clamps it according to the flags before drawing.
 */
package com.hg.townsmen6.game.gui;

import com.hg.j2me.lcdui.Font;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A virtual scrollable area.
 */
public class Smartbox {
	/**
	 * content holds the strings in display order, and content_data holds the layout array for each
	 * at the same index; paint reads both by index, so they must always grow together.
	 */
	Vector content;
	Vector content_data;

	int flags;
	int width, height, content_width, content_height;
	int scroll_x, scroll_y,
		scroll_x_speed, scroll_y_speed,
		scroll_x_delay, scroll_y_delay;

	public static final int BOX_FLAGS_DEFAULT = 0;
	public static final int BOX_FLAG_NO_WORD_WRAP = 1;
	public static final int BOX_FLAG_SCROLL_WRAP = 2;
	/**
	 * Includes the no-word-wrap bit, so a horizontal box never breaks text into lines.
	 */
	public static final int BOX_FLAG_HORIZONTAL = 4 | BOX_FLAG_NO_WORD_WRAP;
	/**
	 * Indexes into an entry's layout array; the image and text variants share slots 3 to 6 with
	 * different meanings.
	 */
	public static final int CONTENT_DATA_ALIGNMENT = 0;
	public static final int CONTENT_DATA_WIDTH = 1;
	public static final int CONTENT_DATA_HEIGHT = 2;
	public static final int CONTENT_DATA_IMAGE_STYLE = 3;
	public static final int CONTENT_DATA_TEXT_FONT = 3;
	public static final int CONTENT_DATA_IMAGE_COLOR_FG = 4;
	public static final int CONTENT_DATA_TEXT_STYLE = 4;
	public static final int CONTENT_DATA_IMAGE_COLOR_BG = 5;
	public static final int CONTENT_DATA_TEXT_COLOR_FG = 5;
	public static final int CONTENT_DATA_IMAGE_PROPS = 6;
	public static final int CONTENT_DATA_TEXT_COLOR_BG = 6;
	public static final int CONTENT_DATA_TEXT_PROPS = 7;
	public static final int CONTENT_STYLE_PLAIN = 0;
	public static final int CONTENT_STYLE_SHADOW = 1;
	public static final int CONTENT_STYLE_OUTLINE = 2;
	public static final int CONTENT_STYLE_RELIEF = 3;
	public static final int CONTENT_STYLE_INSET = 4;

	/**
	 * Initial capacity and growth step for both vectors.
	 */
	public static final int SMARTBOX_SIZE = 10;
	public static final int SMARTBOX_GROW = 10;

	/**
	 * Construct a new Smartbox.
	 */
	public Smartbox(int width, int height, int flags) {
		this.flags = flags;
		this.width = width;
		this.height = height;
		content = new Vector(SMARTBOX_SIZE, SMARTBOX_GROW);
		content_data = new Vector(SMARTBOX_SIZE, SMARTBOX_GROW);
	}

	/**
	 * Dummy constructor.
	 */
	private Smartbox() {
		// Silence is golden.
	}

	/**
	 * Reuses the vectors made by the public constructor, so it needs a box built that way; the
	 * scroll position and speeds are not reset.
	 */
	public void initialize(int width, int height, int flags) {
		this.flags = flags;
		this.width = width;
		this.height = height;

		// The entries and the content size are cleared. The scroll position is kept.
		content.removeAllElements();
		content_data.removeAllElements();
		content_width = 0;
		content_height = 0;
	}

	/**
	 * Add multiple lines of text.
	 * @param textKey the text key
	 * @param textData the text data (color, font, etc)
	 * @param textData2 the replaced text data (replacement color, font, etc)
	 * @param replacements the replacement table
	 */
	public void addReplaceableText(String textKey, int[] textData, int[] textData2, Hashtable replacements) {
		// Each line is compared with its placeholder-substituted form: an unchanged line is styled
		// with textData, and a line where a substitution happened is styled with textData2.
		String[] lines = Language.cutString(textKey);
		for (int i = 0; i < lines.length; i++) {
			String replaced = Language.replacePlaceholders(lines[i], replacements);
			if (lines[i].equals(replaced)) {
				addText(lines[i], textData);
			}
			else {
				addText(replaced, textData2);
			}
		}
	}

	/**
	 * Add a string.
	 * @param text
	 * @param data
	 */
	public void addText(String text, int[] data) {
		// The caller's array is written into (width and height slots) and stored by reference, so
		// passing the same array for another text overwrites the size recorded for earlier
		// entries.
		int line_height = Gfx.getFontHeight(data[CONTENT_DATA_TEXT_FONT]);

		if ((flags & BOX_FLAG_NO_WORD_WRAP) == BOX_FLAG_NO_WORD_WRAP) {
			/* Add this text without breaking it up into lines. */
			content.addElement(text);
			content_data.addElement(data);
			int text_width = Gfx.getFont(data[CONTENT_DATA_TEXT_FONT]).stringWidth(text);
			data[CONTENT_DATA_WIDTH] = text_width;
			data[CONTENT_DATA_HEIGHT] = line_height;
			if ((flags & BOX_FLAG_HORIZONTAL) == BOX_FLAG_HORIZONTAL) {
				content_width += text_width;
				content_height = Math.max(content_height, line_height);
			}
			else {
				content_width = Math.max(content_width, text_width);
				content_height += line_height;
			}
		}
		else {
			/* Break up the text into lines of specified width. */
			Font font = Gfx.getFont(data[CONTENT_DATA_TEXT_FONT]);
			String[] lines = Language.breakLines(text, font, width - 0);
			// Every wrapped line records the full box width rather than its own text width, so
			// after any wrapped add content_width is at least width.
			int max_width = data[CONTENT_DATA_WIDTH] = width;
			data[CONTENT_DATA_HEIGHT] = line_height;
			for (int i = 0; i < lines.length; i++) {
				content.addElement(lines[i]);
				content_data.addElement(data);
				content_height += line_height;
			}
			content_width = Math.max(content_width, max_width);
		}
	}

	/**
	 * Draw the contents of this box.
	 * @param g
	 * @param x
	 * @param y
	 * @param align
	 */
	public void paint(Graphics g, int x, int y, int align) {
		// An empty box draws nothing, and its scroll position does not advance.
		if ((content_width == 0) || (content_height == 0)) {
			return;
		}
		// Turns the anchor into a top-left corner; for example HCENTER with x 120 and width 200
		// gives x 20.
		if (align != 0) {
			if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
				x -= width / 2;
			}
			else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
				x -= width;
			}
			if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
				y -= height / 2;
			}
			else if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
				y -= height;
			}
		}
		// Horizontal scroll moves only when the content is wider than the box; each delay counts
		// down by one per call before movement starts.
		if (!HG.isPaused()) {
			if (content_width > width) {
				if (scroll_x_delay > 0) {
					scroll_x_delay--;
				}
				else {
					scroll_x += scroll_x_speed;
				}
			}
			if (scroll_y_delay > 0) {
				scroll_y_delay--;
			}
			else {
				scroll_y += scroll_y_speed;
			}
			// Modulo plus correction keeps the offset in [0, content). Example: content_height 100
			// and scroll_y -5 give -5 % 100 = -5, then 95.
			if ((flags & BOX_FLAG_SCROLL_WRAP) == BOX_FLAG_SCROLL_WRAP) {
				scroll_x %= content_width;
				scroll_y %= content_height;
				if (scroll_x < 0) {
					scroll_x += content_width;
				}
				if (scroll_y < 0) {
					scroll_y += content_height;
				}
			}
			else if ((flags & BOX_FLAG_NO_WORD_WRAP) == BOX_FLAG_NO_WORD_WRAP) {
				// Passing the end resets the offset to -content_width, so drawing restarts
				// content_width pixels right of the left edge, a ticker loop; scroll_y is left
				// unbounded here.
				if (scroll_x > content_width) {
					scroll_x = -content_width;
				}
			}
			else {
				// Keeps the view inside the content on both axes.
				scroll_x = Util.clip(scroll_x, 0, content_width - width);
				scroll_y = Util.clip(scroll_y, 0, content_height - height);
			}
		}

		/* Store the previous clip region. */
		int px = g.getClipX();
		int py = g.getClipY();
		int ph = g.getClipHeight();
		int pw = g.getClipWidth();

		/* Set the clipping region to the smartbox's dimensions. */
		int cx = Math.max(px, x);
		int cy = Math.max(py, y);
		int cw = Math.min(px - x + pw, width);
		int ch = Math.min(py - y + ph, height);

		// Returning here, before setClip, leaves the caller's clip untouched.
		if ((cw <= 0) || (ch <= 0)) return;
		g.setClip(cx, cy, cw, ch);

		// Layout direction depends on the horizontal speed, not on the flags: speed 0 draws rows,
		// anything else draws columns.
		if (scroll_x_speed == 0) {
			// Entries whose bottom is above the view only add their height to the offset; the loop
			// stops once the offset exceeds last_y.
			int last_y = scroll_y + height;
			int next_y = -scroll_y;
			for (int i = 0; i < content.size(); i++) {
				Object item = content.elementAt(i);
				int[] itemData = (int[])content_data.elementAt(i);
				if (next_y + itemData[CONTENT_DATA_HEIGHT] < 0) {
					next_y += itemData[CONTENT_DATA_HEIGHT];
				}
				else {
					int object_y = cy + next_y;
					if (item instanceof String) {
						int text_x;
						int text_align;
						switch (itemData[CONTENT_DATA_ALIGNMENT] & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
							case Graphics.LEFT:
								text_align = Graphics.LEFT | Graphics.TOP;
								text_x = cx;
								break;
							case Graphics.HCENTER:
								// When scrolled down or when more content lies below, centred text
								// is drawn one pixel further right.
								if (scroll_y > 0 || height < content_height - scroll_y) {
									text_x = (cw / 2) + cx - 0 + 1;
								}
								else {
									text_x = (cw / 2) + cx;
								}
								text_align = Graphics.HCENTER | Graphics.TOP;
								break;
							case Graphics.RIGHT:
								if (scroll_y > 0 || height < content_height - scroll_y) {
									text_x = cw + cx - 0;
								}
								else {
									text_x = cw + cx;
								}
								text_align = Graphics.RIGHT | Graphics.TOP;
								break;
							default:
								text_x = cx;
								text_align = Graphics.LEFT | Graphics.TOP;
								break;
						}
						Gfx.drawString(g, text_x, object_y, (String)item,
							itemData[CONTENT_DATA_TEXT_FONT],
							text_align, itemData[CONTENT_DATA_TEXT_STYLE],
							itemData[CONTENT_DATA_TEXT_COLOR_FG],
							itemData[CONTENT_DATA_TEXT_COLOR_BG]);
					}
					next_y += itemData[CONTENT_DATA_HEIGHT];
					if (next_y > last_y) {
						break;
					}
				}
			}
		}
		else {
			// Columns are laid left to right by each entry's recorded width, starting at
			// -scroll_x.
			int last_x = scroll_x + width;
			int next_x = -scroll_x;
			for (int i = 0; i < content.size(); i++) {
				Object item = content.elementAt(i);
				int[] itemData = (int[])content_data.elementAt(i);
				if (next_x + itemData[CONTENT_DATA_WIDTH] < 0) {
					next_x += itemData[CONTENT_DATA_WIDTH];
				}
				else {
					int object_x = cx + next_x;
					if (item instanceof String) {
						int text_x;
						int text_align;
						switch (itemData[CONTENT_DATA_ALIGNMENT] & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
							case Graphics.LEFT:
								text_align = Graphics.LEFT | Graphics.TOP;
								text_x = cx;
								break;
							case Graphics.HCENTER:
								text_x = (cw / 2) + cx;
								text_align = Graphics.HCENTER | Graphics.TOP;
								break;
							case Graphics.RIGHT:
								text_x = cw + cx;
								text_align = Graphics.RIGHT | Graphics.TOP;
								break;
							default:
								text_x = cx;
								text_align = Graphics.LEFT | Graphics.TOP;
								break;
						}
						// When the content is wider than the box, each string is drawn
						// left-aligned at its own column, ignoring its alignment slot; otherwise
						// every string is aligned within the clip.
						if ((width < content_width)) {
							text_x = object_x;
							text_align = Graphics.LEFT | Graphics.TOP;
						}
						Gfx.drawString(g, text_x, cy, (String)item,
							itemData[CONTENT_DATA_TEXT_FONT],
							text_align, itemData[CONTENT_DATA_TEXT_STYLE],
							itemData[CONTENT_DATA_TEXT_COLOR_FG],
							itemData[CONTENT_DATA_TEXT_COLOR_BG]);
					}
					next_x += itemData[CONTENT_DATA_WIDTH];
					if (next_x > last_x) {
						break;
					}
				}
			}
		}
		// Restores the clip saved above.
		g.setClip(px, py, pw, ph);
	}

	/**
	 * Delays are counted in paint calls.
	 */
	public void setScrollDelay(int x, int y) {
		scroll_x_delay = x;
		scroll_y_delay = y;
	}

	/**
	 * Speeds are pixels per unpaused paint call; a nonzero x speed switches paint to column
	 * layout.
	 */
	public void setScrollSpeed(int x, int y) {
		scroll_x_speed = x;
		scroll_y_speed = y;
	}

	/**
	 * The next paint may still wrap, reset or clamp this position.
	 */
	public void setScrollPosition(int x, int y) {
		scroll_x = x;
		scroll_y = y;
	}

	/**
	 * Sets height to the content height bounded by max, then raised to min; content 150 with
	 * 64..120 gives 120, and content 30 gives 64.
	 */
	public void snapHeight(int min, int max) {
		height = Math.min(content_height, max);
		height = Math.max(height, min);
	}

	public int getHeight() {
		return height;
	}

	public int getContentHeight() {
		return content_height;
	}

	private static final void logMessage(String msg) {}

}

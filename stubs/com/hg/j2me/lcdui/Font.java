/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): replaces its MIDP Font,
 * measured with an Android Paint.
 */
package com.hg.j2me.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font by MIDP face, style and size; the pixel size of each size class is set with
 * setFontDimensions.
 */
public final class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;

	/** STYLE_BOLD and STYLE_ITALIC have the values of Typeface.BOLD and Typeface.ITALIC. */
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static int small = 12;
	private static int medium = 16;
	private static int large = 20;

	private static Font defaultFont;

	/** Text size, typeface and underline of this font, for measuring and for Graphics. */
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Distance from the top of a line to its baseline. */
	final int ascent;

	private final int height;

	private Font(int face, int style, int size) {
		// Face, style and size are never checked here: an unknown face gives the default typeface
		// and an unknown size the medium one, unlike MIDP's getFont, which throws
		// IllegalArgumentException for them.
		Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE
				: face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		paint.setTypeface(Typeface.create(family, style & (STYLE_BOLD | STYLE_ITALIC)));
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		paint.setTextSize(size == SIZE_SMALL ? small : size == SIZE_LARGE ? large : medium);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		ascent = -metrics.ascent;
		height = paint.getFontMetricsInt(null);
	}

	/**
	 * Sets the text size in pixels of SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE for fonts got from
	 * now on.
	 */
	public static void setFontDimensions(int smallSize, int mediumSize, int largeSize) {
		small = smallSize;
		medium = mediumSize;
		large = largeSize;
		defaultFont = null;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	/** The plain, medium-sized system font. */
	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return defaultFont;
	}

	/** The height of a line, including the space between lines. */
	public int getHeight() {
		return height;
	}

	public int charWidth(char c) {
		return Math.round(paint.measureText(String.valueOf(c)));
	}

	public int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}
}

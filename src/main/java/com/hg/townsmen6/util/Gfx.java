/*
 * Loads a binary graphics table into shared static arrays and draws images, frames, animations,
 * numbers and text from them. readGraphicsTable must run first: it fills imageTable, frameTable,
 * animationTable, fonts, fontOffsets, palettes and colors from a chunked resource. requestImage
 * and requestImageGroups then set request bits per image entry. loadImages decodes bitmaps for the
 * marked entries into the parallel images array and derives each entry's cell width and height
 * from its frame grid. The drawing methods turn a packed frame id or a frame table index into a
 * source region, apply the anchor and offsets by hand, and call drawRegion; canvasWidth and
 * canvasHeight must be set by the caller for clearing, clip resets and off-screen culling.
 */
package com.hg.townsmen6.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Font;
import com.hg.j2me.lcdui.Graphics;
import com.hg.j2me.lcdui.Image;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Loading;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only static state and static methods; every caller shares the same tables, loaded images,
 * saved clip and current font.
 */
public final class Gfx  {

	/**
	 * Colorizer process codes are spaced 0x1000 apart.
	 */
	public static final int COLORIZER_PROC_PALETTE = 0x0000;
	public static final int COLORIZER_PROC_GREYSCALE = 0x1000;
	public static final int COLORIZER_PROC_INVERT = 0x2000;
	public static final int COLORIZER_PROC_COLORFILTER = 0x3000;

	// colorizer palette types
	private static final int COLORIZER_PALETTE_TYPE_MAPPING = 1;
	private static final int COLORIZER_PALETTE_TYPE_REPLACE = 2;

	// graphics table file header and chunk ids
	public static final int RESOURCE_FILE_TYPE_GT = 0x4754;
	/**
	 * readGraphicsTable compares the first two shorts of the resource with RESOURCE_FILE_TYPE_GT
	 * and this version value.
	 */
	public static final int RESOURCE_FILE_VERSION_0501 = 0x0501;
	/**
	 * Each chunk starts with one of these ids as a short, followed by a length short;
	 * readGraphicsTable switches on the id and skips unknown ids by that length.
	 */
	public static final int GT_CHUNK_ANIMATION_TABLE = 0x414E;
	public static final int GT_CHUNK_COLOR_TABLE = 0x434F;
	public static final int GT_CHUNK_FONT_TABLE = 0x464E;
	public static final int GT_CHUNK_FRAME_TABLE = 0x4654;
	public static final int GT_CHUNK_IMAGE_TABLE = 0x4954;
	public static final int GT_CHUNK_PALETTE_TABLE = 0x504C;

	// readable image table data positions
	public static final int IMAGE_PROPERTY_WIDTH = 0;
	/**
	 * WIDTH and HEIGHT are never read from the file. loadImages sets them to the bitmap size
	 * divided by FRAMES_X and FRAMES_Y, so they are 0 until the entry's image is loaded.
	 */
	public static final int IMAGE_PROPERTY_HEIGHT = 1;
	public static final int IMAGE_PROPERTY_FRAMES_X = 2;
	public static final int IMAGE_PROPERTY_FRAMES_Y = 3;
	public static final int IMAGE_PROPERTY_ANCHOR = 4;
	public static final int IMAGE_PROPERTY_OFFSET_X = 5;
	public static final int IMAGE_PROPERTY_OFFSET_Y = 6;
	public static final int IMAGE_PROPERTY_FLAGS = 7;
	public static final int IMAGE_PROPERTY_GROUPS = 8;
	/**
	 * REQUESTED holds the bit flags REQUEST_BY_APPLICATION and REQUEST_BY_CHILDREN, written by
	 * requestImage.
	 */
	public static final int IMAGE_PROPERTY_REQUESTED = 9;
	/**
	 * For a reference entry PARENT is the index of the earlier entry whose row was copied; for a
	 * colorizer entry it is a short read from the file.
	 */
	public static final int IMAGE_PROPERTY_PARENT = 10;
	public static final int IMAGE_PROPERTY_COLORIZER_PROC = 11;
	public static final int IMAGE_PROPERTY_RESOURCE_ID = 12;

	// readable frame table data positions
	public static final int FRAME_PROPERTY_COUNT = 7;
	public static final int FRAME_PROPERTY_WIDTH = 0;
	public static final int FRAME_PROPERTY_HEIGHT = 1;
	public static final int FRAME_PROPERTY_FRAME_X = 2;
	public static final int FRAME_PROPERTY_FRAME_Y = 3;
	public static final int FRAME_PROPERTY_OFFSET_X = 4;
	public static final int FRAME_PROPERTY_OFFSET_Y = 5;
	/**
	 * Passed unchanged to drawRegion as the transform argument.
	 */
	public static final int FRAME_PROPERTY_TRANSFORM = 6;

	// image flags and font definition masks
	private static final int IMAGE_PROPERTY_COUNT = 13;
	/**
	 * The first flags byte of an entry is shifted left by 8 when read, so file bit 0x01 becomes
	 * USE_COLORIZER and file bit 0x02 becomes REFERENCE; for example a file byte of 0x02 becomes
	 * 0x0200.
	 */
	private static final int IMAGE_FLAG_USE_COLORIZER = 0x0100;
	private static final int IMAGE_FLAG_REFERENCE = 0x0200;
	/**
	 * These masks are applied without shifting and passed to Font.getFont; for example a
	 * definition byte of 0x29 gives face 0x20, style 0x01 and size 0x08.
	 */
	private static final int FONTDEF_MASK_STYLE = 0x07;
	private static final int FONTDEF_MASK_SIZE = 0x18;
	private static final int FONTDEF_MASK_FACE = 0x60;

	/**
	 * requestImage(true) sets BY_APPLICATION on the entry and BY_CHILDREN on its parent;
	 * requestImage(false) clears both at once by writing 0.
	 */
	private static final short REQUEST_BY_APPLICATION = 1;
	private static final short REQUEST_BY_CHILDREN = 2;

	private static final String FONT_OFFSET_TEXT = "\u00c4g)";
	private static final int FONT_DRAW_OFFSET = 7;

	// positions in an animation state array
	public static final int ANIMATABLE_ANIMATION_ID = 0;
	public static final int ANIMATABLE_ANIMATION_STEP = 1;
	public static final int ANIMATABLE_IMAGE_OFFSET = 2;
	public static final int ANIMATABLE_IMAGE_ID = 3;
	public static final int ANIMATABLE_IMAGE_FRAME = 4;
	public static final int ANIMATABLE_DATA_SIZE = 5;

	/**
	 * Marks an empty animation state slot, and in an animation table row an animation that keeps
	 * the current image.
	 */
	public static final int ANIMATION_NONE = -1;

	/**
	 * Layout of an animationTable row: slot 0 is the image id, slot 1 the id of the animation that
	 * follows, and slots from 2 on the frame ids shown one per update.
	 */
	public static final int ANIMATION_TABLE_IMAGE_ID = 0;
	public static final int ANIMATION_TABLE_NEXT_ANIM = 1;
	public static final int ANIMATION_TABLE_SEQUENCE_BEGIN = 2;

	/**
	 * Slot positions in the 12-int textbox array built by defineTextbox and read by drawTextbox.
	 */
	private static final int TEXTBOX_POSITION_X = 0;
	private static final int TEXTBOX_POSITION_Y = 1;
	private static final int TEXTBOX_WIDTH = 2;
	private static final int TEXTBOX_HEIGHT = 3;
	private static final int TEXTBOX_STRING_WIDTH = 4;
	private static final int TEXTBOX_STRING_HEIGHT = 5;
	private static final int TEXTBOX_SCROLL_OFFSET = 6;
	private static final int TEXTBOX_SCROLL_SPEED = 7;
	private static final int TEXTBOX_ALIGN = 8;
	private static final int TEXTBOX_STYLE = 9;
	private static final int TEXTBOX_COLOR_1 = 10;
	private static final int TEXTBOX_COLOR_2 = 11;

	/**
	 * Style codes for drawString. defineTextbox tests only bit 1 of the style, which is set for
	 * both OUTLINED (1) and ETCHED (3).
	 */
	public static final int TEXT_NO_STYLE = 0;
	public static final int TEXT_STYLE_OUTLINED = 1;
	public static final int TEXT_STYLE_SHADOW_SO = 2;
	public static final int TEXT_STYLE_ETCHED = 3;

	/**
	 * File types stored in the low nibble of an entry's flags; createImageFilename picks the
	 * extension from them.
	 */
	private static final int FILE_TYPE_PNG = 0;
	private static final int FILE_TYPE_JPEG = 1;
	private static final int FILE_TYPE_GIF = 2;

	/**
	 * Not set here; clearScreen, resetClip and the off-screen test in drawImage all read these
	 * values.
	 */
	public static int canvasWidth;
	public static int canvasHeight;

	/**
	 * A single saved clip rectangle, so pushClip and popClip do not nest: a second push overwrites
	 * the first.
	 */
	private static int xClipPush;
	private static int yClipPush;
	private static int wClipPush;
	private static int hClipPush;

	/**
	 * Index passed to the last setFont call that hit a loaded font, or -1 when the default font is
	 * in use.
	 */
	private static int currentFont = -1;

	/**
	 * Filled by the color chunk; null until that chunk has been read.
	 */
	private static int[] colors;
	/**
	 * Filled by the font chunk; getFont and setFont fall back to the default font while this is
	 * null.
	 */
	private static Font[] fonts;
	/**
	 * Parallel to imageTable; an element stays null until loadImages decodes that entry, and
	 * requestImage nulls a parent entry to force a reload.
	 */
	public static Image[] images;
	/**
	 * One row per animation, laid out as described by the ANIMATION_TABLE_ positions.
	 */
	private static short[][] animationTable;
	/**
	 * One row of IMAGE_PROPERTY_COUNT ints per image entry; a row stays null when the entry's
	 * first flags byte was -1.
	 */
	private static int[][] imageTable;
	/**
	 * File names without extension, set only for non-reference entries and for the extra device
	 * entry.
	 */
	private static String[] imageTableNames;
	/**
	 * Flat array of FRAME_PROPERTY_COUNT ints per frame.
	 */
	private static int[] frameTable;

	/**
	 * Reused for every decode; loadImages resets its config and densities before each load so
	 * settings from the previous image do not carry over.
	 */
	private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	/**
	 * One row per font, indexed by the Fonts.PROPERTY_ positions; createFontOffsets turns the
	 * stored height into the final line height.
	 */
	private static int[][] fontOffsets;

	/**
	 * One int array per palette, filled from the palette chunk.
	 */
	private static int[] palettes[];


	/**
	 * Saves the current clip into the single static slot for a later popClip.
	 */
	public static void pushClip( Graphics g ) {
		xClipPush = g.getClipX();
		yClipPush = g.getClipY();
		wClipPush = g.getClipWidth();
		hClipPush = g.getClipHeight();
	}

	
	/**
	 * Restores the rectangle saved by the last pushClip; before any push all four values are 0.
	 */
	public static void popClip( Graphics g ) {
		g.setClip( xClipPush, yClipPush, wClipPush, hClipPush );
	}

	
	/**
	 * Fills the full canvas size but keeps the current clip, so a narrower clip limits what is
	 * cleared.
	 */
	public static void clearScreen( Graphics g, int color ) {
		g.setColor( color );
		
		g.fillRect( 0, 0, canvasWidth, canvasHeight );		
	}

	
	/**
	 * Sets the clip back to the full canvas size taken from canvasWidth and canvasHeight.
	 */
	public static void resetClip( Graphics g ) {
		g.setClip( 0, 0, canvasWidth, canvasHeight );
	}

	
	/**
	 * Passing -1 as the color makes the interior tiled from the image rather than filled.
	 */
	public static void drawTiledBox( Graphics g, int x, int y, int w, int h, int boxID ) {
		drawTiledBox( g, x, y, w, h, boxID, -1 );
	}


	/**
	 * Draws a resizable frame from one image laid out as a 3 x 3 cell grid: frame ids 0, 1, 2 are
	 * the top row, 16, 17, 18 the middle row and 32, 33, 34 the bottom row, as built by
	 * createFrameId. Corners are drawn once, edge and interior cells repeat at cell steps, and the
	 * right column and bottom row sit flush with the outer edges while narrower clips keep
	 * repeated cells from overdrawing them. The caller's clip is restored at the end.
	 */
	public static void drawTiledBox( Graphics g, int x, int y, int w, int h, int boxID, int color ) { 
		int boxWidth = getImageWidth( boxID );
		int boxHeight = getImageHeight( boxID );

		int leftEnd = x;
		int rightEnd = x + w;
		int topEnd = y;
		int bottomEnd = y + h;
		// Top-left positions of the last row and column, so those cells end exactly at the box
		// edge; for example y 10, h 50 and cell height 16 give bottomTile 44.
		int bottomTile = topEnd + h - boxHeight;
		int rightTile = leftEnd + w - boxWidth;

		// store clip values
		int xPush = g.getClipX();
		int yPush = g.getClipY();
		int wPush = g.getClipWidth();
		int hPush = g.getClipHeight();

		// calculate screen coordinates
		int xClip = ( xPush > leftEnd ) ? xPush : leftEnd;
		int yClip = ( yPush > topEnd ) ? yPush : topEnd;
		int rClip = xPush + wPush;
		int bClip = yPush + hPush;
		int wClip = ( rClip < rightEnd ) ? w - ( rightEnd - rClip ) : w;
		int hClip = ( bClip < bottomEnd ) ? h - ( bottomEnd - bClip ) : h;
		// clip sizes leaving out the right column and the bottom row
		int wInner = ( wClip != w ) ? w - ( w - wClip ) : w - boxWidth;
		int hInner = ( hClip != h ) ? h - ( h - hClip ) : h - boxHeight;

		// corner top left
		g.setClip( xClip, yClip, wClip, hClip );
		drawImage( g, leftEnd, topEnd, boxID, 0 );

		// edges left
		g.setClip( xClip, yClip, wInner, hInner );
		int i = topEnd + boxHeight;
		do {
			drawImage( g, leftEnd, i, boxID, 16 );
			i += boxHeight;
		} while ( i < bottomTile );

		// corner bottom left
		g.setClip( xClip, yClip, wClip, hClip );
		drawImage( g, leftEnd, bottomTile, boxID, 32 );

		// With no color the middle of each column is tiled with frame 17; with a color the inside
		// is filled with it and only the top and bottom edges are tiled.
		if ( color == -1 ) {
			// edges top row
			int j = leftEnd + boxWidth;
			do {
				drawImage( g, j, topEnd, boxID, 1 );

				// interior
				g.setClip( xClip, yClip, wInner, hInner );
				int k = topEnd + boxHeight;
				do {
					drawImage( g, j, k, boxID, 17 );
					k += boxHeight;
				} while ( k < bottomTile );

				g.setClip( xClip, yClip, wClip, hClip );
				drawImage( g, j, bottomTile, boxID, 33 );
				j += boxWidth;
			} while ( j < rightTile );
		} else {
			// These locals hide the static canvas fields and hold the interior size inside the
			// border; for example w 100 and cell width 16 give 68. Nothing is filled when either
			// size is 0 or less.
			int canvasWidth = w - ( 2 * boxWidth );
			int canvasHeight = h - ( 2 * boxHeight );
			
			if ( canvasWidth > 0 && canvasHeight > 0 ) {
				// canvas
				g.setColor( color );
				g.fillRect( leftEnd + boxWidth, topEnd + boxHeight, canvasWidth, canvasHeight );
			}

			// edges top and bottom row
			int j = leftEnd + boxWidth;

			// The narrowed width keeps the top and bottom edges out of the right corners, while
			// the full height lets the bottom row show.
			g.setClip( xClip, yClip, wInner, hClip );

			do {
				drawImage( g, j, topEnd, boxID, 1 );
				drawImage( g, j, bottomTile, boxID, 33 );
				j += boxWidth;
			} while ( j < rightTile );
		}

		// corner top right
		g.setClip( xClip, yClip, wClip, hClip );
		// The right column is drawn after the rest, at the full clip width, so it covers any edge
		// cell that reached past rightTile.
		drawImage( g, rightTile, topEnd, boxID, 2 );

		// edges right column
		g.setClip( xClip, yClip, wClip, hInner );
		int k = topEnd + boxHeight;
		do {
			drawImage( g, rightTile, k, boxID, 18 );
			k += boxHeight;
		} while ( k < bottomTile );

		// corner bottom right
		g.setClip( xClip, yClip, wClip, hClip );
		drawImage( g, rightTile, bottomTile, boxID, 34 );

		// restore clip values
		g.setClip( xPush, yPush, wPush, hPush );
	}


	/**
	 * One-row form of drawTiledBox with no clipping: frame 0 is the left cap, frame 1 repeats from
	 * the cap onwards, and frame 2 is drawn last at x + w minus the cell width so it covers the
	 * end of the last repeated cell.
	 */
	public static void drawTiledBarX( Graphics g, int x, int y, int w, int barBorderID ) {
		int barWidth = getImageWidth( barBorderID );

		int leftEnd = x;
		int topEnd = y;
		int rightEnd = x + w;
		int rightTile = rightEnd - barWidth;
		int i;

		drawImage( g, leftEnd, topEnd, barBorderID, 0 );
		i = leftEnd + barWidth;
		do {
			drawImage( g, i, topEnd, barBorderID, 1 );
			i += barWidth;
		} while ( i < rightTile );
		drawImage( g, rightTile, topEnd, barBorderID, 2 );
	}


	/**
	 * Hatches the rectangle with parallel lines at 45 degrees, going down and to the left, two
	 * pixels apart. The first loop starts lines on the top edge and the second on the right edge;
	 * an end point that would pass the bottom edge is moved up onto it and shifted right by the
	 * overshoot, so the slope stays at 45 degrees.
	 */
	public static final void drawRaster( Graphics g, int x, int y, int w, int h ) {
		final int xEnd = x + w;
		final int yEnd = y + h;

		int sy, sx, ex, ey;

		// diagonals starting at the top edge
		int i = w + ( w & 1 );
		while ( ( i -= 2 ) >= 0 ) {
			sx = x + i;
			sy = y + i;
			if ( sy > yEnd ) {
				ex = x + ( sy - yEnd );
				sy = yEnd;
			} else {
				ex = x;
			}
			g.drawLine( sx, y, ex, sy );
		}

		// diagonals starting at the right edge
		i = h + ( ( w + h ) & 1 );
		while ( ( i -= 2 ) >= 0 ) {
			sy = y + i;
			ey = sy + w;
			if ( ey > yEnd ) {
				ex = x + ( ey - yEnd );
				ey = yEnd;
			} else {
				ex = x;
			}
			g.drawLine( xEnd, sy, ex, ey );
		}
	}


	/**
	 * Indexes the color chunk directly, with no range check.
	 */
	public static final int getColor( int colorId ) {
		return colors[colorId];		
	}
	
	
	/**
	 * A granularity of 100 makes steps a percentage of the way from colorDay to colorNight.
	 */
	public static final int fadeColor( int colorDay, int colorNight, int steps ) {
		return fadeColor( colorDay, colorNight, steps, 100 );
	}
	
	
	/**
	 * Moves each RGB channel linearly from colorDay toward colorNight, and integer division rounds
	 * toward zero; for example day 0x000000, night 0xFF0000 and 50 of 100 give red 127, so
	 * 0x7F0000. Alpha bits of the inputs are dropped.
	 */
	public static final int fadeColor( int colorDay, int colorNight, int steps, int granularity ) {
		int rNight = colorNight >> 16 & 0xFF;
		int rDay = colorDay >> 16 & 0xFF;
		int rDelta = rNight - rDay;
		int gNight = colorNight >> 8 & 0xFF;
		int gDay = colorDay >> 8 & 0xFF;
		int gDelta = gNight - gDay;
		int bNight = colorNight & 0xFF;
		int bDay = colorDay & 0xFF;
		int bDelta = bNight - bDay;
		
		return toRGB(
				rDay + (rDelta * steps / granularity), 
				gDay + (gDelta * steps / granularity), 
				bDay + (bDelta * steps / granularity)
				);
	}
	

	/**
	 * Returns the default font for a negative or too large index and while no font chunk has been
	 * read.
	 */
	public static Font getFont( int f ) {
		if( fonts != null && f < fonts.length && f >= 0 ) {
			return fonts[f];
		}
		return Font.getDefaultFont();
	}
	
	
	public static int getFont() {
		return currentFont;
	}
	
	
	/**
	 * Sets the Graphics font and records the index; an invalid index records -1 and selects the
	 * default font.
	 */
	public static void setFont( Graphics g, int newFont ) {
		if( fonts != null && newFont < fonts.length && newFont >= 0 ) {
			currentFont = newFont;
			g.setFont( fonts[newFont] );
		} else {
			currentFont = -1;
			g.setFont( Font.getDefaultFont() );
		}
	}
	
	
	/**
	 * Sums the width of each character one by one; an empty string gives 0.
	 */
	public static int getStringWidth( String text, Font font ) {
		int width = 0;
		for ( int i = text.length() - 1; i >= 0; --i ) {
			width += font.charWidth( text.charAt( i ) );
		}
		return width;
	}
	
	
	/**
	 * Returns the line height that createFontOffsets stored for loaded fonts, otherwise the
	 * default font's own height.
	 */
	public static int getFontHeight( int f ) {
		if ( fonts != null && f < fonts.length && f >= 0 ) {
			return fontOffsets[f][Fonts.PROPERTY_HEIGHT];
		}
		return Font.getDefaultFont().getHeight();
	}
	

	/**
	 * A stored height of -1 means the font's own height plus 4; then OFFSET_H is added to every
	 * entry. For example font height 12, stored -1 and OFFSET_H 2 give 18. This must run once per
	 * font chunk, since a second pass would add OFFSET_H again.
	 */
	private static void createFontOffsets() {
		final int len = fonts.length;
		for ( int i = 0; i < len; ++i ) {
			if ( fontOffsets[i][Fonts.PROPERTY_HEIGHT] == -1 ) {
				fontOffsets[i][Fonts.PROPERTY_HEIGHT] = fonts[i].getHeight() + 4;
			}
			fontOffsets[i][Fonts.PROPERTY_HEIGHT] += fontOffsets[i][Fonts.PROPERTY_OFFSET_H];
		}
		System.gc();
	}
	
	
	/**
	 * Looks for the resource under the density-specific raw prefix first and then under the
	 * default one; when both are missing it logs a warning and returns with the tables unchanged.
	 * The body is a list of chunks, each a short id and a short length followed by its data, ended
	 * by an id of -1. Any Throwable goes to HG.handleError, and the stream is closed in the
	 * finally block whatever happens.
	 */
	public static void readGraphicsTable( String resource ) {
		InputStream is = Util.getResourceAsStream( "/" + HG.getDensityPrefix( "raw" ) + resource );
        if ( is == null ) {
        	is = Util.getResourceAsStream( "/" + HG.getDefaultDensityPrefix( "raw" ) + resource );
        }
		if ( is == null ) {
			HG.logWarning( "Config file not found: " + resource, null );
			return;
		}
		try {
			int headerType, tableType, version, len, i, j, k;
			short[] animation;
			short count;
			
			DataInputStream input = new DataInputStream( is );
			
			headerType = input.readShort();
			version = input.readShort();

			if ( headerType == RESOURCE_FILE_TYPE_GT || version == RESOURCE_FILE_VERSION_0501 ) {
				len = 0;
				do {
					tableType = input.readShort();
					if ( tableType == -1 ) {
						break;
					}
					// The length is used only to skip unknown chunks; known chunks read their own
					// fields, so their data must be exactly as the cases below expect.
					len = input.readShort();

					switch( tableType ) {
					case GT_CHUNK_IMAGE_TABLE:
						count = input.readShort();
						// 1 extra dummy image for Xperia Play sony flashbutton hax
						final int dummyPSXbuttonImage = Util.is_SonyEricsson_XPeriaPlay() ? 1 : 0;
						// All three arrays share the entry index; one slot past count is reserved
						// when the Util device check is true and is filled after the loop.
						imageTable = new int[count + dummyPSXbuttonImage][];
						imageTableNames = new String[count + dummyPSXbuttonImage];
						images = new Image[count + dummyPSXbuttonImage];
						for( i = 0; i < count; ++i ) {
							// readByte sign-extends, so a stored 0xFF reads as -1 and leaves the
							// row null, which isImageAvailable then reports as missing.
							short flags = input.readByte();
							if ( flags != -1 ) {
								imageTable[i] = new int[IMAGE_PROPERTY_COUNT];
								// Moves the file flags to bits 8 to 15 so the second flags byte,
								// whose low nibble is the file type, can be ORed into the low
								// bits.
								flags <<= 8;
								// A full record is a second flags byte, a frame grid byte, anchor,
								// offset x and y, group mask, UTF name, and for colorizer entries
								// a parent short and a process byte. In the grid byte the high
								// nibble is columns and the low nibble rows, so 0x41 gives 4
								// columns and 1 row.
								if ( ( flags & IMAGE_FLAG_REFERENCE ) == 0 ) {
									byte b = input.readByte();
									imageTable[i][IMAGE_PROPERTY_FLAGS] |= b | flags;
									b = input.readByte();
									imageTable[i][IMAGE_PROPERTY_FRAMES_X] = (short)( ( b >> 4 ) & 0xf );
									imageTable[i][IMAGE_PROPERTY_FRAMES_Y] = (short)( ( b >> 0 ) & 0xf );
									imageTable[i][IMAGE_PROPERTY_ANCHOR] = input.readByte();
									imageTable[i][IMAGE_PROPERTY_OFFSET_X] = input.readShort();
									imageTable[i][IMAGE_PROPERTY_OFFSET_Y] = input.readShort();
									imageTable[i][IMAGE_PROPERTY_GROUPS] = input.readShort();
									imageTableNames[i] = input.readUTF();
									if ( ( flags & IMAGE_FLAG_USE_COLORIZER ) != 0 ) {
									    imageTable[i][IMAGE_PROPERTY_PARENT] = input.readShort();
									    imageTable[i][IMAGE_PROPERTY_COLORIZER_PROC] = input.readByte();
									}
								} else {
									// A reference entry copies the whole row of entry inherit,
									// which must already have been read, adds the reference flag
									// and records inherit as its parent; no name is stored for it.
									short inherit = input.readShort();
									System.arraycopy( imageTable[inherit], 0, imageTable[i], 0, IMAGE_PROPERTY_COUNT );
									imageTable[i][IMAGE_PROPERTY_FLAGS] |= flags;
									imageTable[i][IMAGE_PROPERTY_PARENT] = inherit;
								}
							}
						}

						// sony flashbutton hax
						if ( Util.is_SonyEricsson_XPeriaPlay() ) {
							// The extra entry is a 4 x 1 grid centred on its anchor with no
							// offsets, placed in the group HG.getImageGroup returns for the given
							// name and registered under its own name through
							// HG.addImageToDictionary.
							i = count;
							imageTable[i] = new int[IMAGE_PROPERTY_COUNT];
							
							int flags = 0;
							imageTable[i][IMAGE_PROPERTY_FLAGS] |= flags;        // flags: 0
							
							imageTable[i][IMAGE_PROPERTY_PARENT] = 0;

							imageTable[i][IMAGE_PROPERTY_FRAMES_X] = (short)4;
							imageTable[i][IMAGE_PROPERTY_FRAMES_Y] = (short)1;
							imageTable[i][IMAGE_PROPERTY_ANCHOR] = Graphics.HCENTER | Graphics.VCENTER;
							imageTable[i][IMAGE_PROPERTY_OFFSET_X] = 0;
							imageTable[i][IMAGE_PROPERTY_OFFSET_Y] = 0;
							imageTable[i][IMAGE_PROPERTY_GROUPS] = HG.getImageGroup( "IMG_GRP_ALWAYS" ); //group: always
							imageTableNames[i] = "hud_xperia_buttons";
							imageTable[i][IMAGE_PROPERTY_REQUESTED] = 0;
							
							// add to naming dictionary
							HG.addImageToDictionary( "IMG_PSX_ICONS", i );
						}						
						break;

					case GT_CHUNK_ANIMATION_TABLE:
						// Each animation is a length short followed by that many frame ids plus
						// the two header slots, all stored as read.
						count = input.readShort();
						animationTable = new short[count][];
						for ( i = 0; i < count; ++i ) {
							len = input.readShort();
							animationTable[i] = new short[len + ANIMATION_TABLE_SEQUENCE_BEGIN]; // 0th entry: imageID, 1st entry: next animation

							animation = animationTable[i];
							for ( j = 0; j < len + ANIMATION_TABLE_SEQUENCE_BEGIN; ++j ) {
								animation[j] = input.readShort();
							} 
						}
						break; 

					case GT_CHUNK_FRAME_TABLE:
						// The file stores x, y, width, height, offset x, offset y as shorts and
						// the transform as a byte, in that order; they are stored at stride 7 in
						// the FRAME_PROPERTY_ slot order.
						count = input.readShort();
						frameTable = new int[count * FRAME_PROPERTY_COUNT];
						for( i = 0; i < count; ++i )
						{
							j = FRAME_PROPERTY_COUNT * i;
							frameTable[j + FRAME_PROPERTY_FRAME_X] = input.readShort();
							frameTable[j + FRAME_PROPERTY_FRAME_Y] = input.readShort();
							frameTable[j + FRAME_PROPERTY_WIDTH] = input.readShort();
							frameTable[j + FRAME_PROPERTY_HEIGHT] = input.readShort();
							frameTable[j + FRAME_PROPERTY_OFFSET_X] = input.readShort();
							frameTable[j + FRAME_PROPERTY_OFFSET_Y] = input.readShort();
							frameTable[j + FRAME_PROPERTY_TRANSFORM] = input.readByte();
						}
						break;

					case GT_CHUNK_FONT_TABLE:
						// Each font is a definition byte followed by four signed bytes: offset x,
						// offset y, height offset and height.
						count = input.readShort();
						fonts = new Font[count];
						fontOffsets = new int[count][Fonts.OFFSET_ARRAY_ENTRIES];
						int flags;
						for( i = 0; i < count; ++i )
						{
							flags = input.readByte();
							// Compares with -1, which is what readByte returns for a stored 0xFF,
							// and selects the default font in that case.
							if ( flags == (byte) 0xff ) {
								fonts[i] = Font.getDefaultFont();
							} else {
								fonts[i] = Font.getFont(
										flags & FONTDEF_MASK_FACE, 
										flags & FONTDEF_MASK_STYLE, 
										flags & FONTDEF_MASK_SIZE );
							}
							fontOffsets[i][Fonts.PROPERTY_OFFSET_X] = input.readByte();
							fontOffsets[i][Fonts.PROPERTY_OFFSET_Y] = input.readByte();
							fontOffsets[i][Fonts.PROPERTY_OFFSET_H] = input.readByte();
							fontOffsets[i][Fonts.PROPERTY_HEIGHT] = input.readByte();
						}
						// Runs only after every row is read, since it needs both the Font objects
						// and the raw offsets.
						createFontOffsets();
						break;

					case GT_CHUNK_PALETTE_TABLE:
						// Each palette is a length short followed by that many ints.
						count = input.readShort();
						palettes = new int[count][];
						for ( i = 0; i < count; ++i ) {
							len = input.readShort();
							palettes[i] = new int[len];
							for ( j = 0; j < len; ++j ) {
								palettes[i][j] = input.readInt();
							}
						}
						break;

					case GT_CHUNK_COLOR_TABLE:
						// One int per color, read as stored.
						count = input.readShort();
						colors = new int[count];
						for ( k = 0; k < count; ++k ) {
							colors[k] = input.readInt();
						}
						break;

					default:
						// skip the chunk.
						input.skip( len );
						break;
					}
				} while( tableType != -1 );

			}
		} catch( Throwable err ) {
			HG.handleError( err, "Gfx.readGraphicsTable()" );
		} finally {
			try {
				is.close();
			} catch ( Throwable err ) {
				// exception is ignored	
			}
		}
	}

	
	/**
	 * The mask 0xffff covers every group bit a short can hold, so every entry that belongs to at
	 * least one group gets its request bits cleared; loaded bitmaps are kept.
	 */
	public static void resetImageRequests() {
		requestImageGroups( 0xffff, false );
	}


	/**
	 * Negative ids and entries with null rows are ignored. Requesting an unloaded reference or
	 * colorizer entry marks its parent with REQUEST_BY_CHILDREN and drops the parent's bitmap, so
	 * the next loadImages decodes the parent again. Un-requesting writes 0 and so clears both
	 * bits, but leaves any loaded bitmap in place.
	 */
	public static void requestImage( int imageID, boolean request ) {
		if (imageID >= 0) {
			if( imageTable[imageID] != null ) {
                int parentID;
				if( request && images[imageID] == null ) {
				    int flags = imageTable[imageID][IMAGE_PROPERTY_FLAGS];
                    
				    // The parent check keeps an entry that names itself as parent from dropping
				    // its own bitmap.
				    if( ( flags & ( IMAGE_FLAG_REFERENCE | IMAGE_FLAG_USE_COLORIZER ) ) != 0 && imageTable[imageID][IMAGE_PROPERTY_PARENT] != imageID ) {
						parentID = imageTable[imageID][IMAGE_PROPERTY_PARENT];
						imageTable[parentID][IMAGE_PROPERTY_REQUESTED] |= REQUEST_BY_CHILDREN;
						images[parentID] = null;
					}
				}
				if( request ) {
					imageTable[imageID][IMAGE_PROPERTY_REQUESTED] |= REQUEST_BY_APPLICATION;
				} else {
					imageTable[imageID][IMAGE_PROPERTY_REQUESTED] = 0;
				}
			}
		}
	}


	/**
	 * Any overlap between the entry's group mask and groupMask selects the entry; for example
	 * groups 0x0006 and mask 0x0004 match.
	 */
	public static void requestImageGroups( int groupMask, boolean request ) {
		for ( int i = imageTable.length - 1; i >= 0 ; --i ) {
			if ( imageTable[i] != null && ( imageTable[i][IMAGE_PROPERTY_GROUPS] & groupMask ) != 0 ) {
				requestImage( i, request );
			}
		}
	}


	/**
	 * Visits entries in index order and decodes only those whose bitmap is null: reference entries
	 * always, other entries only when REQUEST_BY_APPLICATION is set. A failed image is reported
	 * and left null so the next call tries it again, and the progress value grows by up to 33 over
	 * the pass.
	 */
	public static void loadImages( boolean updateProgress ) {
		try {
			int i, w, h;
			Image img;
			byte[] tmp = null;
			int flags, req;

			for( i = 0 ; i < imageTable.length; ++i ) {
				if( imageTable[i] == null )
					continue;
				flags = imageTable[i][IMAGE_PROPERTY_FLAGS];
				req = imageTable[i][IMAGE_PROPERTY_REQUESTED];

				if( images[i] == null ) {
					try {
						img = null;
						if ( ( flags & IMAGE_FLAG_REFERENCE ) != 0 || ( ( flags & IMAGE_FLAG_USE_COLORIZER ) != 0 && imageTable[i][IMAGE_PROPERTY_COLORIZER_PROC] != -1 ) ) {

							if ( ( flags & IMAGE_FLAG_REFERENCE ) != 0 ) {
								// Each decode first resets the options so that no config or
								// density setting from the previous image remains.
								bitmapOptions.inPreferredConfig = null;
								bitmapOptions.inDensity = 0;
								bitmapOptions.inTargetDensity = 0;
								// The pixel format is picked by id ranges whose bounds come from
								// HG.getImage: RGB_565 for the first ranges, ARGB_4444 for the
								// second, and ARGB_4444 also on high-density screens when the heap
								// limit is at most 24 * 1024 * 1024 = 25165824 bytes; otherwise
								// the config stays null.
								long maxHeap = Runtime.getRuntime().maxMemory();
								if ( i >= HG.getImage( "IMG_GUI_BAR_BREAD" ) && i <=  HG.getImage( "IMG_GUI_BAR_TOOLS" ) ||
										i >= HG.getImage( "IMG_GUI_BAR_EMPTY" ) && i <=  HG.getImage( "IMG_GUI_BAR_STEEL" ) ) {
									bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
								} else if ( i >= HG.getImage( "IMG_GUI_ICON_BREAD" ) && i <=  HG.getImage( "IMG_GUI_ICON_CONSTRUCTION" ) ||
										i >= HG.getImage( "IMG_GUI_BOX_BREAD" ) && i <=  HG.getImage( "IMG_GUI_BOX_TOOLS" ) ||
										i >= HG.getImage( "IMG_GUI_BOX_WOOD" ) && i <=  HG.getImage( "IMG_GUI_BOX_EMPTY" ) ||
										i >= HG.getImage( "IMG_GUI_BOX_WOOD" ) && i <=  HG.getImage( "IMG_GUI_BOX_EMPTY" ) ||
										i == HG.getImage( "IMG_GUI_BAR_HIGHLIGHT" ) ||
										i == HG.getImage( "IMG_GUI_BAR_FRAME" ) ||
										i >= HG.getImage( "IMG_TOWNIE_IDLE" ) && i <=  HG.getImage( "IMG_ROYAL_MOVE" )  ) {
									bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;									
								} else if ( J2MEActivity.getInstance().getDensity() == DisplayMetrics.DENSITY_HIGH && maxHeap > 0 && maxHeap <= 24 * 1024 * 1024 ) {
									bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
								}
								// The first try uses the density-specific folder with no scaling;
								// on IOException the default-density file is scaled from
								// DENSITY_DEFAULT to the screen density.
								try {
									img = Image.createImage( "/" + HG.getDensityPrefix( "drawable" ) + imageTableNames[i] + ".png", bitmapOptions );
								} catch ( IOException e ) {
									bitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
									bitmapOptions.inTargetDensity = J2MEActivity.getInstance().getDensity();
									img = Image.createImage( "/" + HG.getDefaultDensityPrefix( "drawable" ) + imageTableNames[i] + ".png", bitmapOptions );
								}
							} else {
								// TODO create a copy with a dynamically loaded palette 
								byte[] palette = null;
								if ( tmp == null || tmp.length < palette.length ) {
									tmp = new byte[palette.length];
								}
								System.arraycopy( palette, 0, tmp, 0, 0 );
								img = Image.createImage( tmp, 0, 0 );
								
							}
						} else if( ( req & REQUEST_BY_APPLICATION ) != 0 ) {
							bitmapOptions.inPreferredConfig = null;
							bitmapOptions.inDensity = 0;
							bitmapOptions.inTargetDensity = 0;
							long maxHeap = Runtime.getRuntime().maxMemory();
							if ( i >= HG.getImage( "IMG_GUI_BAR_BREAD" ) && i <=  HG.getImage( "IMG_GUI_BAR_TOOLS" ) ||
									i >= HG.getImage( "IMG_GUI_BAR_EMPTY" ) && i <=  HG.getImage( "IMG_GUI_BAR_STEEL" ) ) {
								bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
							} else if ( i >= HG.getImage( "IMG_GUI_ICON_BREAD" ) && i <=  HG.getImage( "IMG_GUI_ICON_CONSTRUCTION" ) ||
									i >= HG.getImage( "IMG_GUI_BOX_BREAD" ) && i <=  HG.getImage( "IMG_GUI_BOX_TOOLS" ) ||
									i >= HG.getImage( "IMG_GUI_BOX_WOOD" ) && i <=  HG.getImage( "IMG_GUI_BOX_EMPTY" ) ||
									i == HG.getImage( "IMG_GUI_BAR_HIGHLIGHT" ) ||
									i == HG.getImage( "IMG_GUI_BAR_FRAME" ) ||
									i >= HG.getImage( "IMG_TOWNIE_IDLE" ) && i <=  HG.getImage( "IMG_ROYAL_MOVE" )  ) {
								bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
							} else if ( J2MEActivity.getInstance().getDensity() == DisplayMetrics.DENSITY_HIGH && maxHeap > 0 && maxHeap <= 24 * 1024 * 1024 ) {
								bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
							}
							try {
								// Same density fallback as for reference entries: no scaling from
								// the density-specific folder, scaling when the default-density
								// file is used.
								img = Image.createImage( "/" + HG.getDensityPrefix( "drawable" ) + imageTableNames[i] + ".png", bitmapOptions );
							} catch ( IOException e ) {
								bitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
								bitmapOptions.inTargetDensity = J2MEActivity.getInstance().getDensity();
								img = Image.createImage( "/" + HG.getDefaultDensityPrefix( "drawable" ) + imageTableNames[i] + ".png", bitmapOptions );
							}
						}
					} catch( Throwable err ) {
						HG.handleError( err, "Gfx.loadImages()\nloading image #" + i );
						img = null;
					}

					if( img != null ) {
						// The cell size is the bitmap size over the frame grid; for example a 128
						// x 32 bitmap with 4 x 1 frames gives 32 x 32 cells, stored as shorts.
						w = img.getWidth() / getImageProperty( i, IMAGE_PROPERTY_FRAMES_X );
						h = img.getHeight() / getImageProperty( i, IMAGE_PROPERTY_FRAMES_Y );

						imageTable[i][IMAGE_PROPERTY_WIDTH] = (short)w;
						imageTable[i][IMAGE_PROPERTY_HEIGHT] = (short)h;
					}
					// Stores null for an entry that failed or was not requested, so it is
					// considered again on the next call.
					images[i]  = img;
				}

				if( updateProgress ) {
					// With 100 entries, entry 50 reports INTERVAL_GRAPHICS + 16.
					HG.updateLoadingProgress( Loading.INTERVAL_GRAPHICS + 33 * i / images.length );
				}
			}
		} catch( NullPointerException err ) {
			HG.handleError( err, "Gfx.loadImages()" );
		} catch( Throwable err ) {
			HG.handleError( err, "Gfx.loadImages()" );
		}
	}


	/**
	 * Pads the id to three digits behind a slash, so 7 gives /007, 42 gives /042 and 123 gives
	 * /123. The extension comes from the low nibble of the flags: 0 adds .png, 1 adds .jpg, and
	 * any other value adds none.
	 */
	public static String createImageFilename( int id ) {
		String filename;

		if ( id < 10 ) {
			filename = "/00" + id;
		} else if( id < 100 ) {
			filename = "/0" + id;
		} else {
			filename = "/" + id;	
		}
		
		switch( imageTable[id][IMAGE_PROPERTY_FLAGS] & 0x0F ) {
		case FILE_TYPE_PNG:
			filename += ".png";
			break;
			
		case FILE_TYPE_JPEG:
			filename += ".jpg";
			break;
		}
		
		return filename;
	}


	/**
	 * Counts every slot, including null rows and any extra device entry.
	 */
	public static int getImageCount() {
		return imageTable.length;
	}

	
	/**
	 * False for entries whose first flags byte was -1 in the file.
	 */
	public static boolean isImageAvailable( int id ) {
		return (imageTable[id] != null );
	}


	public static boolean isImageLoaded( int id ) {
		return  (images[id] != null );
	}
	

	/**
	 * Width of one frame cell, 0 until loadImages has decoded the entry.
	 */
	public static int getImageWidth( int id ) {
		return imageTable[id][IMAGE_PROPERTY_WIDTH];
	}


	public static int getImageHeight( int id ) {
		return imageTable[id][IMAGE_PROPERTY_HEIGHT];
	}


	/**
	 * Reads the raw row slot without any range check on id or property.
	 */
	public static int getImageProperty( int id, int property ) {
		return imageTable[id][property];
	}
	
	
	/**
	 * The value is cast to short before storing, so values outside the short range wrap; 40000 is
	 * stored as -25536.
	 */
	public static void setImageProperty( int id, int property, int value ) {
		imageTable[id][property] = (short)value;
	}
	

	/**
	 * Uses the frame table width only when the frame id carries a table index and that width is
	 * not 0; otherwise it falls back to the image's cell width.
	 */
	public static int getFrameWidth( int id, int frameID ) {
		int index = getFrameIdIndex( frameID );
		int frameWidth;
		
		if ( index != -1 ) {
			frameWidth = frameTable[(index * FRAME_PROPERTY_COUNT) + FRAME_PROPERTY_WIDTH];
			if ( frameWidth != 0 ) {
				return frameWidth;
			}
		}
		
		return getImageWidth( id );
	}


	public static int getFrameHeight( int id, int frameID ) {
		int index = getFrameIdIndex( frameID );
		int frameHeight;
	
		if ( index != -1 ) {
			frameHeight = frameTable[(index * FRAME_PROPERTY_COUNT) + FRAME_PROPERTY_HEIGHT];
			if ( frameHeight != 0 ) {
				return frameHeight;
			}
		}
		
		return getImageHeight( id );
	}

	
	/**
	 * The first argument is a frame id here; the result is 0 when it has no table index or when
	 * the slot lies past the end of frameTable.
	 */
	public static int getFrameProperty( int id, int property ) {
		int index = getFrameIdIndex( id );
		
		if ( id == -1 || index == -1 || ( index * FRAME_PROPERTY_COUNT ) + property >= frameTable.length ) {
			return 0;
		}
		
		return frameTable[( index * FRAME_PROPERTY_COUNT ) + property];
	}

	
	/**
	 * Draws the whole bitmap, all cells at once, with the entry's offsets and anchor handed to
	 * Graphics.drawImage; nothing is drawn while the entry is unloaded.
	 */
	public static void drawImage( Graphics g, int x, int y, int id ) {
		Image img = images[id];
		int[] properties;
		if ( img != null ) {
			properties = imageTable[id];
			g.drawImage( img, x + properties[IMAGE_PROPERTY_OFFSET_X], y + properties[IMAGE_PROPERTY_OFFSET_Y], properties[IMAGE_PROPERTY_ANCHOR] );
		}
	}


	public static void drawImage( Graphics g, int x, int y, int id, int frame ) {
		drawImage( g, x, y, id, frame, 0 );
	}


	/**
	 * Accepts two frame id forms: a frame table index marked by bit 0x4000, or a packed column,
	 * row and transform. Table frames with width 0 give their x and y as cell indices scaled by
	 * the cell size; other table frames give pixel coordinates. An align of 0 uses the entry's
	 * anchor, and the anchor is applied by hand so drawRegion always gets TOP | LEFT.
	 */
	public static void drawImage( Graphics g, int x, int y, int id, int frame, int align ) {
		if ( id == -1 )
			return;
		
		Image img = images[id];

		if ( img == null || frame == -1 ) {
			return;
		}

		int[] properties = imageTable[id];

		int fx, fy, fw, fh, ft;
		int index = getFrameIdIndex( frame );

		if ( align == 0 ) {
			align = properties[IMAGE_PROPERTY_ANCHOR];
		}

		if ( index != -1 ) {
			index *= FRAME_PROPERTY_COUNT;

			fx = frameTable[index + FRAME_PROPERTY_FRAME_X];
			fy = frameTable[index + FRAME_PROPERTY_FRAME_Y];
			fw = frameTable[index + FRAME_PROPERTY_WIDTH];
			fh = frameTable[index + FRAME_PROPERTY_HEIGHT];
			ft = frameTable[index + FRAME_PROPERTY_TRANSFORM];

			x += frameTable[index + FRAME_PROPERTY_OFFSET_X];
			y += frameTable[index + FRAME_PROPERTY_OFFSET_Y];

			if ( fw == 0 ) {
				fw = properties[IMAGE_PROPERTY_WIDTH];
				fh = properties[IMAGE_PROPERTY_HEIGHT];

				fx *= fw;
				fy *= fh;
			}
		} else {
			// For a packed id such as 0x012 this gives column 2, row 1 and transform 0, so with 32
			// x 32 cells the source is at 64, 32.
			fx = getFrameIdX( frame );
			fy = getFrameIdY( frame );
			ft = getFrameIdTransform( frame );

			fw = properties[IMAGE_PROPERTY_WIDTH];
			fh = properties[IMAGE_PROPERTY_HEIGHT];

			fx *= fw;
			fy *= fh;
		}

		// HCENTER wins over RIGHT and VCENTER over BOTTOM; for a 32-pixel-wide frame HCENTER moves
		// x left by 16.
		if( align != 0 ) {
			if( ( align & Graphics.HCENTER ) != 0 ) {
				x -= ( fw >> 1 );
			} else if ( ( align & Graphics.RIGHT ) != 0 ) {
				x -= fw;
			}
			if( ( align & Graphics.VCENTER ) != 0 ) {
				y -= ( fh >> 1 );
			} else if ( ( align & Graphics.BOTTOM ) != 0 ) {
				y -= fh;
			}
		}

		x += properties[IMAGE_PROPERTY_OFFSET_X];
		y += properties[IMAGE_PROPERTY_OFFSET_Y];

		// Skips the draw only when the frame lies wholly outside the canvas; the check uses
		// canvasWidth and canvasHeight, not the current clip.
		if ( x <= canvasWidth && y <= canvasHeight && x + fw >= 0 && y + fh >= 0 ) {
			g.drawRegion( img, fx, fy, fw, fh, ft, x, y, Graphics.TOP | Graphics.LEFT );
		}
	}

	
	/**
	 * Draw a tile of an image, addressed by a frame id packing column, row and transform.
	 */
	public static final void drawTile( Graphics g, int x, int y, int id, int f ) {
		// Unpacks column from bits 0 to 3, row from bits 4 to 7 and transform from bits 8 to 11;
		// frame table indices, anchors and offsets are not used here.
		drawTile( g, x, y, id, f & 0xF, ( f >> 4 ) & 0xF, ( f >> 8 ) & 0xF );
	}
	
	
	public static final void drawTile( Graphics g, int x, int y, int id, int fx, int fy, int ft ) {
		if ( id == -1 )
			return;
		
		Image img = images[id];
		int[] properties = imageTable[id];

		if ( img == null )
			return;

		int fw = properties[IMAGE_PROPERTY_WIDTH];
		int fh = properties[IMAGE_PROPERTY_HEIGHT];

		// The source rectangle is the cell at column fx and row fy; there is no off-screen test,
		// unlike drawImage.
		g.drawRegion( img, fx * fw, fy * fh, fw, fh, ft, x, y, Graphics.TOP | Graphics.LEFT );
	}

	
	public static short[] getAnimation( int id ) {
		// Returns the stored row itself, so writing into the result changes the shared animation
		// table.
		return animationTable[id];
	}
	

	/**
	 * Starts animation id at its first frame: the step goes to 2 and the frame to slot 2 of the
	 * row. The image id becomes the state's image offset plus the row's image id, so offset 3 and
	 * image 10 give 13; a row image of -1 keeps the previous image. With ANIMATION_NONE only the
	 * id slot is written.
	 */
	public static void setAnimation( short[] animation, int offset, int id ) {
		if ( id != ANIMATION_NONE ) {
			short[] anim = animationTable[id];
			short imageId = anim[ANIMATION_TABLE_IMAGE_ID];

			animation[offset + ANIMATABLE_IMAGE_FRAME] = anim[ANIMATION_TABLE_SEQUENCE_BEGIN];
			if ( imageId != ANIMATION_NONE ) {
				animation[offset + ANIMATABLE_IMAGE_ID] = (short)(animation[offset + ANIMATABLE_IMAGE_OFFSET] + imageId);
			}
			animation[offset + ANIMATABLE_ANIMATION_STEP] = ANIMATION_TABLE_SEQUENCE_BEGIN;
		}
		animation[offset + ANIMATABLE_ANIMATION_ID] = (short)id;
	}
	

	/**
	 * Update the passed animation.
	 * 
	 * @param animation the animation state which was set up using setAnimation()
	 * @param offset the position of the animation state in the array
	 */
	public static void updateAnimation( short[] animation, int offset ) {
		// Each call moves one step. A row of length 5 has frames at steps 2, 3 and 4; reaching 5
		// loops back to step 2 when the row names itself as next, otherwise setAnimation switches
		// to the next id, and a next id of -1 leaves the state stopped.
		short id = animation[offset + ANIMATABLE_ANIMATION_ID];

		if ( id == ANIMATION_NONE ) {
			return;
		}

		short[] anim = animationTable[id];

		int step = offset + ANIMATABLE_ANIMATION_STEP;
		short ticks = animation[step];

		// play animation
		if ( ++ticks >= anim.length ) {
			// next animation
			if ( anim[ANIMATION_TABLE_NEXT_ANIM] == id ) {
				// loop
				animation[step] = ANIMATION_TABLE_SEQUENCE_BEGIN;
				animation[offset + ANIMATABLE_IMAGE_FRAME] = anim[ANIMATION_TABLE_SEQUENCE_BEGIN];
			} else {
				setAnimation( animation, offset, anim[ANIMATION_TABLE_NEXT_ANIM] );
			}
		} else {
			animation[offset + ANIMATABLE_IMAGE_FRAME] = anim[ticks];
			animation[step] = ticks;
		}
	}
	

	public static void drawString( Graphics g, int x, int y, String text, int color ) {
		// Default font, top-left anchor and no style, which drawString draws one pixel lower.
		drawString( g, x, y, text, -1, Graphics.TOP | Graphics.LEFT, 0, color, 0 );
	}

	
	/**
	 * Font offsets are added only for a font index other than -1. Width is used for horizontal
	 * anchors and getFontHeight for vertical ones, and the final position is always drawn with TOP
	 * | LEFT.
	 */
	public static void drawString( Graphics g, int x, int y, String text, int font , int anchor, int style, int color1, int color2 ) {
		int adjust = 0;

		if ( text == null ) {
			return;
		}
		
		Font textFont;
		if ( font == -1 ) {
			textFont = Font.getDefaultFont();
		} else {
			textFont = getFont( font );
			x += fontOffsets[font][Fonts.PROPERTY_OFFSET_X];
			y += fontOffsets[font][Fonts.PROPERTY_OFFSET_Y];
		}
		
		if ( ( anchor & Graphics.HCENTER ) != 0 ) {
			adjust = getStringWidth( text, textFont );
			x -= ( adjust >> 1 );
		} else if ( ( anchor & Graphics.RIGHT ) != 0 ) {
			adjust = getStringWidth( text, textFont );
			x -= adjust;
		}

		if ( ( anchor & Graphics.VCENTER ) != 0 ) {
			adjust = getFontHeight( font );
			y -= ( adjust >> 1 );
		} else if ( ( anchor & Graphics.BOTTOM ) != 0 ) {
			adjust = getFontHeight( font );
			y -= adjust;
		}
		
		// Also updates currentFont, so callers see the font this call used.
		setFont( g, font );
	
		switch( style ) {
		case TEXT_NO_STYLE:
		default:
			g.setColor( color1 );
			// TEXT_NO_STYLE is drawn one pixel lower, while an unknown style reaching the default
			// branch is drawn at y.
			g.drawString( text, x, style == TEXT_NO_STYLE ? y + 1 : y, Graphics.TOP | Graphics.LEFT );
			break;
			
		case TEXT_STYLE_OUTLINED:
		case TEXT_STYLE_SHADOW_SO:
			g.setColor( color2 );
			// The color2 copy is offset by one pixel down and right and drawn first, so the color1
			// text sits on top of it.
			g.drawString( text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT );
			g.setColor( color1 );
			g.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
			break;
			
		case TEXT_STYLE_ETCHED:
			g.setColor( color1 );
			// Etched swaps the colors: color1 is the offset copy behind and color2 is drawn on
			// top.
			g.drawString( text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT );
			g.setColor( color2 );
			g.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
			break;
		}
	}

	
	/**
	 * Draws digits from the least significant one leftwards, each glyph one digit width apart. In
	 * image mode a digit is a frame id, its column 0 to 9, and frame 10 is the minus sign; in text
	 * mode the width of "0" in the small font is used. The small font is selected in both modes.
	 * The return value is 2 plus one width per glyph drawn.
	 */
	public static int drawNumber( Graphics g, int x, int y, int number, int anchor, int imageID ) {
		int width = (imageID != -1) ? getImageWidth(imageID) : getStringWidth("0", getFont(Fonts.SMALL));
		int height = (imageID != -1) ? getImageHeight(imageID) : getFontHeight(Fonts.SMALL);
		// Negative because each next digit is drawn to the left of the previous one.
		int digitStep = -width;
		int outlineMargin = 2;
		int visuals = outlineMargin;
		boolean negative = false;
		if (number < 0) {
			negative = true;
			number = 0 - number;
		}

		// With RIGHT the last digit ends at x. Otherwise x moves right by one width per extra
		// digit, so for 123, width 8 and LEFT the digits go at 16, 8 and 0, and the call returns 2
		// + 24 = 26.
		if ((anchor & Graphics.RIGHT) != 0) {
			x += digitStep;
		} else {
			int numberTemp = number;
			int modifier = 0;
			if (imageID != -1) {
				while ((numberTemp /= 10) > 0) {
					modifier += width;
				}
			} else {
				while ((numberTemp /= 10) > 0) {
					modifier += width;
				}
			}
			if ((anchor & Graphics.LEFT) != 0) {
				x += modifier;
			} else if ((anchor & Graphics.HCENTER) != 0) {
				// HCENTER shifts by half of (extra digits times width minus one width); for 123
				// and width 8 that is (16 - 8) / 2 = 4.
				x += (modifier - width) / 2;
			}
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= (height / 2);
		}

		setFont(g, Fonts.SMALL);

		do {
			int digit = number % 10;
			number /= 10;
			visuals += width;
			if (imageID != -1) {
				drawImage( g, x, y, imageID, digit, Graphics.TOP | Graphics.LEFT );
			} else {
				g.drawChar((char) ('0' + digit), x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += digitStep;
		} while (number > 0);

		// The minus sign goes one step left of the most significant digit, which with LEFT
		// anchoring is left of x.
		if (negative) {
			if (imageID != -1) {
				drawImage( g, x, y, imageID, 10, Graphics.TOP | Graphics.LEFT );
			} else {
				g.drawChar('-', x, y, Graphics.TOP | Graphics.LEFT);
			}
			visuals += width;
		}
		return visuals;
	}

	
	// |----|
	//  <-> textbox.scrollOffset
	public static int[] defineTextbox( int[] textbox, String text, int font, int x, int y, int width, int height, int align, int style, int color1, int color2 ) {
		if ( textbox == null ) {
			textbox = new int[12];
		}
		
		textbox[TEXTBOX_POSITION_X] = x;
		textbox[TEXTBOX_POSITION_Y] = y;
		textbox[TEXTBOX_WIDTH] = width;
		textbox[TEXTBOX_HEIGHT] = ( height > 0 ) ? height : getFontHeight( font ) + 2;
	
		textbox[TEXTBOX_STRING_WIDTH] = getStringWidth( text, getFont( font ) );
		// Two extra pixels are added when style bit 1 is set, which is true for both OUTLINED and
		// ETCHED.
		textbox[TEXTBOX_STRING_WIDTH] += ( style & TEXT_STYLE_OUTLINED ) == 0 ? 0 : 2;
		textbox[TEXTBOX_STRING_HEIGHT] = getFontHeight( font );
		textbox[TEXTBOX_SCROLL_OFFSET] = textbox[TEXTBOX_STRING_WIDTH];
		textbox[TEXTBOX_SCROLL_OFFSET] = 0;
		textbox[TEXTBOX_SCROLL_SPEED] = ( textbox[TEXTBOX_STRING_WIDTH] > width ) ? 2 : 0;
	
		textbox[TEXTBOX_ALIGN] = ( textbox[TEXTBOX_STRING_WIDTH] > width ) ? ( align & ~( Graphics.HCENTER | Graphics.RIGHT ) ) : align;
		textbox[TEXTBOX_STYLE] = style;
		
		textbox[TEXTBOX_COLOR_1] = color1;
		textbox[TEXTBOX_COLOR_2] = color2;
		
		// align the string if it fits into the box
		if ( textbox[TEXTBOX_STRING_WIDTH] <= textbox[TEXTBOX_WIDTH] ) {
			if ( ( textbox[TEXTBOX_ALIGN] & Graphics.HCENTER ) != 0 ) {
				textbox[TEXTBOX_SCROLL_OFFSET] = -( textbox[TEXTBOX_WIDTH] / 2 );
			}
			if ( ( textbox[TEXTBOX_ALIGN] & Graphics.RIGHT ) != 0 ) {
				textbox[TEXTBOX_SCROLL_OFFSET] = -( textbox[TEXTBOX_WIDTH] );
			}
		}
		
		return textbox;
	}
	

	/**
	 * Clips to the box, centred on y when VCENTER is set and kept within the caller's clip top and
	 * bottom, then draws the text at x minus the scroll offset. The clip is not restored, so
	 * callers that need it back must save it first, for example with pushClip. Each unpaused call
	 * advances the offset by the speed; past the text width it restarts at minus the box width so
	 * the text comes in from the right edge, so width 80 and text 150 run 0, 2, ..., 152, then
	 * -80.
	 */
	public static void drawTextbox( Graphics g, int[] textbox, String text, int font ) {
		final int x = textbox[TEXTBOX_POSITION_X];
		final int y = textbox[TEXTBOX_POSITION_Y];
		final int w = textbox[TEXTBOX_WIDTH];
		final int h = textbox[TEXTBOX_HEIGHT];
		int scrollOffset = textbox[TEXTBOX_SCROLL_OFFSET];
		
		int clipY;
		
		if ( ( textbox[TEXTBOX_ALIGN] & Graphics.VCENTER ) != 0 ) {
			clipY = y - ( h / 2 );
		} else {
			clipY = y;
		}
		
		clipY = Math.max( g.getClipY(), clipY );
		final int bottomEdge = g.getClipY() + g.getClipHeight();
		final int clipH = Math.max( h, g.getClipHeight() - g.getClipY() );
		
		// The height is cut so the clip ends no lower than the caller's clip bottom edge.
		g.setClip( x, clipY, w, ( clipY + clipH > bottomEdge ) ? bottomEdge - clipY : clipH );
		
		drawString( g, x - scrollOffset, y, text, font, textbox[TEXTBOX_ALIGN], textbox[TEXTBOX_STYLE], textbox[TEXTBOX_COLOR_1], textbox[TEXTBOX_COLOR_2] );

		// shortcut to prevent pause from updating scroller offset
		if ( HG.isPaused() ) {
			return;
		}

		// scroll the string if it is too long to fit
		scrollOffset += textbox[TEXTBOX_SCROLL_SPEED];
		
		// safeguard for textbox rollaround
		if ( scrollOffset > textbox[TEXTBOX_STRING_WIDTH] ) {
			scrollOffset = -( textbox[TEXTBOX_WIDTH] );
		}
		textbox[TEXTBOX_SCROLL_OFFSET] = scrollOffset;
	}
	

	/**
	 * Resolves the frame and anchor as drawImage does, without the transform, then maps the point
	 * into the bitmap. It returns false outside the frame rectangle and otherwise tests that pixel
	 * through the static one-element buffer.
	 */
	public static boolean imageHit( int id, int frame, int x, int y ) {
		if ( id == -1 ) {
			return false;
		}

		Image img = images[id];

		if ( img == null || frame == -1 ) {
			return false;
		}

		int[] properties = imageTable[id];

		int fx, fy, fw, fh;
		int index = getFrameIdIndex( frame );

		int align = properties[IMAGE_PROPERTY_ANCHOR];

		if ( index != -1 ) {
			index *= FRAME_PROPERTY_COUNT;

			fx = frameTable[index + FRAME_PROPERTY_FRAME_X];
			fy = frameTable[index + FRAME_PROPERTY_FRAME_Y];
			fw = frameTable[index + FRAME_PROPERTY_WIDTH];
			fh = frameTable[index + FRAME_PROPERTY_HEIGHT];

			x += frameTable[index + FRAME_PROPERTY_OFFSET_X];
			y += frameTable[index + FRAME_PROPERTY_OFFSET_Y];

			if ( fw == 0 ) {
				fw = properties[IMAGE_PROPERTY_WIDTH];
				fh = properties[IMAGE_PROPERTY_HEIGHT];

				fx *= fw;
				fy *= fh;
			}
		} else {
			fx = getFrameIdX( frame );
			fy = getFrameIdY( frame );

			fw = properties[IMAGE_PROPERTY_WIDTH];
			fh = properties[IMAGE_PROPERTY_HEIGHT];

			fx *= fw;
			fy *= fh;
		}

		if( align != 0 ) {
			if( ( align & Graphics.HCENTER ) != 0 ) {
				x -= ( fw >> 1 );
			} else if ( ( align & Graphics.RIGHT ) != 0 ) {
				x -= fw;
			}
			if( ( align & Graphics.VCENTER ) != 0 ) {
				y -= ( fh >> 1 );
			} else if ( ( align & Graphics.BOTTOM ) != 0 ) {
				y -= fh;
			}
		}

		x += properties[IMAGE_PROPERTY_OFFSET_X];
		y += properties[IMAGE_PROPERTY_OFFSET_Y];

		x = -x + fx;
		y = -y + fy;
		if ( x < fx || y < fy || x >= fx + fw || y >= fy + fh ) {
			logMessage( "Pixel " + x + "/" + y + " is out of bounds [" + fx + "/" + fy + ", " + (fx + fw) + "/" + (fy + fh) + "]" );
			return false;
		}
		img.getRGB( pixel, 0, 1, x, y, 1, 1 );

		logMessage( "Pixel " + x + "/" + y + " is: " + Integer.toHexString( pixel[0] ) );
		// Only a pixel with alpha exactly 0xFF counts as a hit, so partly transparent pixels
		// return false.
		return ( pixel[0] & 0xFF000000 ) == 0xFF000000;
	}
	
	/**
	 * One shared element reused by imageHit instead of allocating an array on each call.
	 */
	private static int[] pixel = new int[1];
	
	
	private Gfx() {
		// static class, we do not want to create instances of this
	}


	/**
	 * Column goes in bits 0 to 3 and row in bits 4 to 7, so (2, 1) gives 0x12 = 18; values above
	 * 15 spill into the next field.
	 */
	public final static int createFrameId( int frame, int row ) {
		return ( ( frame << 0 ) | ( row << 4 ) );
	}

	
	/**
	 * Transform goes in bits 8 to 11, so (1, 2, 3) gives 0x321.
	 */
	public final static int createFrameId( int col, int row, int transform ) {
		return ( ( col << 0 ) | ( row << 4 ) | ( transform << 8 ) );
	}
	

	// bit 0x4000 marks an index into the frame table held in the lower 14 bits
	public static int getFrameIdIndex( final int frameID ) {
		// For example 0x4005 gives index 5, and 0x0012 gives -1, so it is read as a packed column
		// and row.
		return ( frameID & 0x4000 ) == 0 ? -1 : ( frameID & 0x3fff );
	}


	/**
	 * Bits 8 to 11; 0x321 gives 3.
	 */
	public static int getFrameIdTransform( final int frameID ) {
		return ( frameID >> 8 ) & 0xF;
	}
	

	/**
	 * Bits 0 to 3; 0x321 gives 1.
	 */
	public static int getFrameIdX( final int frameID ) {
		return ( frameID >> 0 ) & 0x0F;
	}
	

	/**
	 * Bits 4 to 7; 0x321 gives 2.
	 */
	public static int getFrameIdY( final int frameID ) {
		return ( frameID >> 4 ) & 0x0F;
	}
	

	/**
	 * The body is empty, so the messages from imageHit are discarded.
	 */
	private static final void logMessage( String s ) {
	}


	/**
	 * Packs channels without masking, so each must be 0 to 255 or it spills into its neighbour;
	 * (255, 128, 0) gives 0xFF8000 with alpha 0.
	 */
	public static final int toRGB( int r, int g, int b ) {
		return (r << 16) | (g << 8) | b;
	}
}

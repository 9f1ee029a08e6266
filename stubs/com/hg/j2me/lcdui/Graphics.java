/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): replaces its MIDP
 * Graphics, drawing on an android.graphics.Canvas.
 */
package com.hg.j2me.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * MIDP drawing on an Android canvas: a current colour, font and clip rectangle, and anchors that
 * say which point of an image or text the given position is.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Per MIDP Sprite transform (the index) the matrix entries a, b, d, e that map a region point
	 * (x, y) to (a*x + b*y, d*x + e*y), before the result is moved back to the origin. Rotations
	 * are clockwise and follow the mirroring.
	 */
	private static final int[] TRANSFORMS = {
			1, 0, 0, 1, // TRANS_NONE
			1, 0, 0, -1, // TRANS_MIRROR_ROT180
			-1, 0, 0, 1, // TRANS_MIRROR
			-1, 0, 0, -1, // TRANS_ROT180
			0, 1, 1, 0, // TRANS_MIRROR_ROT270
			0, -1, 1, 0, // TRANS_ROT90
			0, 1, -1, 0, // TRANS_ROT270
			0, -1, -1, 0 }; // TRANS_MIRROR_ROT90

	private final android.graphics.Canvas canvas;

	/** Restoring the canvas to this count drops the clip; the painting view restores it at the end. */
	int saveCount;

	private final Paint paint = new Paint(0);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font font;

	private int clipX, clipY, clipWidth, clipHeight;

	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final float[] ends = new float[4];

	/** A Graphics for the canvas, clipped to (0, 0, width, height), black, with the default font. */
	Graphics(android.graphics.Canvas canvas, int width, int height) {
		this.canvas = canvas;
		saveCount = canvas.getSaveCount();
		setColor(0);
		setFont(Font.getDefaultFont());
		setClip(0, 0, width, height);
		matrixValues[8] = 1;
	}

	public android.graphics.Canvas getCanvas() {
		return canvas;
	}

	/** @param rgb 0xRRGGBB; the top byte is ignored */
	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
		textPaint.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font font) {
		this.font = font;
		textPaint.setTypeface(font.paint.getTypeface());
		textPaint.setTextSize(font.paint.getTextSize());
		textPaint.setUnderlineText(font.paint.isUnderlineText());
	}

	/** Replaces the clip rectangle. */
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	/** Narrows the clip rectangle to its intersection with the given one. */
	public void clipRect(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height);
		int right = Math.min(clipX + clipWidth, x + width);
		int bottom = Math.min(clipY + clipHeight, y + height);
		clipX = Math.max(clipX, x);
		clipY = Math.max(clipY, y);
		clipWidth = Math.max(0, right - clipX);
		clipHeight = Math.max(0, bottom - clipY);
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/** The outline covers width + 1 by height + 1 pixels, as in MIDP. */
	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
	}

	/** Both end points are drawn, as in MIDP. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
		ends[0] = x1 + 0.5f;
		ends[1] = y1 + 0.5f;
		ends[2] = x2 + 0.5f;
		ends[3] = y2 + 0.5f;
		canvas.drawPoints(ends, paint);
	}

	/** The image is drawn pixel for pixel, whatever the densities of bitmap and canvas. */
	public void drawImage(Image img, int x, int y, int anchor) {
		// BASELINE is not checked here and acts as TOP, unlike MIDP's drawImage, which throws
		// IllegalArgumentException for that anchor.
		x = anchorX(x, img.getWidth(), anchor);
		y = anchorY(y, img.getHeight(), anchor);
		dst.set(x, y, x + img.getWidth(), y + img.getHeight());
		canvas.drawBitmap(img.bitmap, null, dst, null);
	}

	/**
	 * Draws the region (xSrc, ySrc, width, height) of the image with a Sprite transform; the anchor
	 * applies to the transformed region.
	 */
	public void drawRegion(Image img, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest,
			int anchor) {
		// transforms 4 to 7 turn the region by 90 or 270 degrees
		boolean turned = (transform & 4) != 0;
		// Neither the region nor the transform is checked here: a transform outside 0 to 7 fails
		// on the array index, and a region past the image is not rejected, unlike MIDP, which
		// throws IllegalArgumentException for both.
		int t = transform * 4;
		matrixValues[0] = TRANSFORMS[t];
		matrixValues[1] = TRANSFORMS[t + 1];
		matrixValues[3] = TRANSFORMS[t + 2];
		matrixValues[4] = TRANSFORMS[t + 3];
		matrixValues[2] = (matrixValues[0] < 0 ? width : 0) + (matrixValues[1] < 0 ? height : 0);
		matrixValues[5] = (matrixValues[3] < 0 ? width : 0) + (matrixValues[4] < 0 ? height : 0);
		matrix.setValues(matrixValues);

		canvas.save();
		canvas.translate(anchorX(xDest, turned ? height : width, anchor), anchorY(yDest, turned ? width : height, anchor));
		canvas.concat(matrix);
		src.set(xSrc, ySrc, xSrc + width, ySrc + height);
		dst.set(0, 0, width, height);
		canvas.drawBitmap(img.bitmap, src, dst, null);
		canvas.restore();
	}

	public void drawString(String str, int x, int y, int anchor) {
		if ((anchor & (HCENTER | RIGHT)) != 0) {
			x = anchorX(x, font.stringWidth(str), anchor);
		}
		// VCENTER is not checked for text here and acts as TOP, unlike MIDP's drawString, which
		// throws IllegalArgumentException for that anchor.
		if ((anchor & BOTTOM) != 0) {
			y += font.ascent - font.getHeight();
		} else if ((anchor & BASELINE) == 0) {
			y += font.ascent;
		}
		canvas.drawText(str, x, y, textPaint);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}
}

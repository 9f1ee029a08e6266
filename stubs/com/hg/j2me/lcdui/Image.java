/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): replaces its MIDP Image,
 * holding an Android Bitmap.
 */
package com.hg.j2me.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.j2me.J2MEActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * An immutable image decoded from the app's assets or from bytes.
 */
public class Image {

	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes an image from the app's assets; a leading '/' of the path is dropped.
	 * 
	 * @param options passed to BitmapFactory, e.g. the bitmap config or the densities to scale
	 *            between
	 * @throws IOException if there is no such asset or it is no image
	 */
	public static Image createImage(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = J2MEActivity.getInstance().getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("cannot decode " + path);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	/**
	 * @throws IllegalArgumentException if the bytes are no image
	 */
	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode the image data");
		}
		return new Image(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Copies the ARGB pixels of the region (x, y, width, height) into rgbData, row after row,
	 * starting at offset with scanlength entries per row.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
}

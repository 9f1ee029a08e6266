/*
 * Static helpers shared across the game: random numbers from one shared Random, a 360-entry sine
 * table built once when the class loads and read by sinLook() and cosLook(), integer interpolation
 * in 16.16 fixed point, int-array serialization, asset lookup and record stores kept as files
 * named "rs" plus the store number in the activity's files directory. Writing a store takes two
 * steps. writeRecordStore() remembers the store and buffers the bytes in memory, and
 * flushRecordStore() then puts them on disk. Only one write can be pending at a time. A read loads
 * the whole file before it hands back a stream.
 */
package com.hg.townsmen6.util;

import android.os.Build;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.menu.MenuDef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Small helpers: random numbers, fixed-point sine table, interpolation, record stores (files in
 * the app's private storage) and resources (the app's assets).
 */
public final class Util {

	private static final Random RND = new Random();

	/** Sine of 0..359 degrees in 16.16 fixed point (0x10000 is 1). */
	private static final int[] SIN = new int[360];

	static {
		for (int i = 0; i < 360; i++) {
			// Rounding rather than truncating makes 90 degrees exactly 0x10000; for example 30
			// degrees gives 0.5 * 65536 = 32768.
			SIN[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 0x10000);
		}
	}

	/** The store and the bytes of the pending writeRecordStore(), written by flushRecordStore(). */
	private static int recordStore;
	/**
	 * Cleared to null once flushed. A second writeRecordStore() before the flush replaces both the
	 * store number and the buffer.
	 */
	private static ByteArrayOutputStream recordData;

	private Util() {}

	// ============================================================================
	/**
	 * @return A random number in [0, n); 0 when n is 0 (e.g. a random index into an empty list).
	 * ============================================================================
	 */
	public static int random(int n) {
		// Random.nextInt() throws for a bound of 0 or less, so any such n, negative ones included,
		// yields 0.
		return n > 0 ? RND.nextInt(n) : 0;
	}

	/** @return A random number in [min, max], both included; min when max < min. */
	public static int random(int min, int max) {
		// random(3, 5) calls random(3), which yields 0..2, so the result is 3..5. When max < min
		// the bound is 0 or less and min comes back.
		return min + random(max - min + 1);
	}

	public static boolean coinFlip() {
		return RND.nextBoolean();
	}

	/** @return value limited to max, then to min (so min wins when max < min). */
	public static int clip(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}

	public static int sgn(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	/** @return The two bytes as a 16 bit value, hi the upper byte. */
	public static short makeShort(byte hi, byte lo) {
		// lo is masked so that a negative byte does not sign-extend over hi: hi 0x01 and lo (byte)
		// 0xFF give 0x01FF (511), not -1.
		return (short) ((hi << 8) | (lo & 0xff));
	}

	/**
	 * @param angle Degrees, any value (taken modulo 360).
	 * @return The sine in 16.16 fixed point, -0x10000..0x10000.
	 */
	public static int sinLook(int angle) {
		// Java's % keeps the sign of the dividend: -90 stays -90 here, and the next line turns it
		// into index 270.
		angle %= 360;
		return SIN[angle < 0 ? angle + 360 : angle];
	}

	/** @see #sinLook(int) */
	public static int cosLook(int angle) {
		// Uses cos(a) = sin(a + 90). After the reduction the argument lies in -269..449, and
		// sinLook() reduces it again. cos(0) reads SIN[90], which is 0x10000.
		return sinLook(angle % 360 + 90);
	}

	// ============================================================================
	/**
	 * Goes from "from" to "to" as time runs from 0 to duration, and stays at "to" afterwards.
	 * 
	 * @param mode 0: linear, 1: eased in and out (smoothstep).
	 * ============================================================================
	 */
	public static int interpolate(int mode, int from, int to, int time, int duration) {
		// When time is 0 or more, this also keeps a zero duration from reaching the division
		// below.
		if (time >= duration) {
			return to;
		}
		// p is the elapsed fraction in 16.16: time 1 of duration 4 gives 0x4000 (0.25). The long
		// shift keeps large times from overflowing.
		long p = ((long) time << 16) / duration;
		if (mode == 1) {
			// Smoothstep 3p² - 2p³. The product carries 48 fraction bits, and >> 32 brings it back
			// to 16. For p = 0x4000: 0x10000000 * 0x28000 >> 32 = 0x2800 (0.15625).
			p = p * p * (3 * 0x10000 - 2 * p) >> 32;
		}
		// Computed in long because (to - from) * p can exceed an int. From 0 to 100 at p = 0x8000
		// gives 50.
		return from + (int) ((to - from) * p >> 16);
	}

	// ============================================================================
	/**
	 * Writes an int array as its length and its elements; null is written as length -1.
	 * ============================================================================
	 */
	public static void writeArray(DataOutputStream out, int[] array) throws IOException {
		// A length of -1 marks null, and readArray() turns any negative length back into null.
		if (array == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(array.length);
		for (int i = 0; i < array.length; i++) {
			out.writeInt(array[i]);
		}
	}

	/** Reads an array written by writeArray(). */
	public static int[] readArray(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		int[] array = new int[length];
		for (int i = 0; i < length; i++) {
			array[i] = in.readInt();
		}
		return array;
	}

	private static File recordFile(int store) {
		// Each store number maps to its own file, for example store 3 to "rs3" in the private
		// files directory.
		return new File(J2MEActivity.getInstance().getFilesDir(), "rs" + store);
	}

	public static boolean doesRecordStoreExist(int store) {
		return recordFile(store).exists();
	}

	public static void deleteRecordStore(int store) {
		// The result of File.delete() is ignored, so deleting a store that does not exist does
		// nothing.
		recordFile(store).delete();
	}

	/** @return The contents of the store, or null when it does not exist or cannot be read. */
	public static DataInputStream readRecordStore(int store) {
		File file = recordFile(store);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// The buffer is sized from the file's length, and readFully() throws when fewer bytes
			// arrive, which gives null. The file is closed in finally, before the caller reads
			// from the in-memory copy.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// exception is ignored
				}
			}
		}
	}

	/**
	 * @return A stream collecting the new contents of the store; flushRecordStore() replaces the
	 *         store with them.
	 */
	public static DataOutputStream writeRecordStore(int store) {
		recordStore = store;
		recordData = new ByteArrayOutputStream();
		return new DataOutputStream(recordData);
	}

	/** Writes the data of the last writeRecordStore() to its store. */
	public static void flushRecordStore() throws IOException {
		// FileOutputStream replaces an existing file's contents. This needs a pending
		// writeRecordStore().
		FileOutputStream out = new FileOutputStream(recordFile(recordStore));
		try {
			recordData.writeTo(out);
		} finally {
			out.close();
		}
		// Reached only after a successful write. If the write fails, the buffer stays, so a later
		// call can write it again.
		recordData = null;
	}

	/**
	 * @param path Path in the assets, with or without a leading slash.
	 * @return The asset, or null when there is none.
	 */
	public static InputStream getResourceAsStream(String path) {
		try {
			// Asset paths are relative, so "/data/x.bin" is opened as "data/x.bin".
			return J2MEActivity.getInstance().getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			return null;
		}
	}

	/** @return Whether the game logo shows above the menu: on the main menu only. */
	public static boolean drawLogo(int menuState) {
		return menuState == MenuDef.STATE_MAIN;
	}

	/** @return Whether the device is an Xperia Play (models R800*, Z1i, SO-01D). */
	public static boolean is_SonyEricsson_XPeriaPlay() {
		// The R800 models are matched by prefix, so every variant of that model name counts.
		return Build.MODEL.startsWith("R800") || Build.MODEL.equals("Z1i") || Build.MODEL.equals("SO-01D");
	}
}

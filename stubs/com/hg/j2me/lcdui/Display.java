/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): replaces its MIDP Display.
 */
package com.hg.j2me.lcdui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.midlet.MIDlet;

/**
 * The screen of a MIDlet: shows its current Canvas in the activity's game_layout, runs code on the
 * UI thread and vibrates.
 */
public class Display {

	private static Display display;

	private final MIDlet midlet;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The time of one frame of the screen, in whole milliseconds. */
	private final long frameMillis;

	private Canvas current;

	private Display(MIDlet midlet) {
		this.midlet = midlet;
		frameMillis = (long) Math.ceil(1000 / J2MEActivity.getInstance().getWindowManager().getDefaultDisplay().getRefreshRate());
	}

	/** There is one MIDlet at a time, so only the latest MIDlet's Display is kept. */
	public static Display getDisplay(MIDlet midlet) {
		// A null midlet is accepted here and gets a Display of its own, unlike MIDP's getDisplay,
		// which throws NullPointerException for null.
		if (display == null || display.midlet != midlet) {
			display = new Display(midlet);
		}
		return display;
	}

	public Canvas getCurrent() {
		return current;
	}

	/**
	 * Puts the canvas into game_layout in place of the current one. Until the layout pass sizes
	 * it, the canvas is laid out over the whole display, so that getWidth and getHeight are known
	 * at once, as for a MIDP Canvas; sizeChanged reports the size the layout then gives it.
	 */
	public void setCurrent(Canvas canvas) {
		J2MEActivity activity = J2MEActivity.getInstance();
		ViewGroup layout = (ViewGroup) activity.findViewById(activity.getResources().getIdentifier("game_layout", "id",
				activity.getPackageName()));
		if (current != null) {
			layout.removeView(current);
			current.hideNotify();
		}
		current = canvas;
		layout.addView(canvas, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (canvas.getWidth() == 0) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			canvas.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		}
		canvas.showNotify();
	}

	/**
	 * Runs r on the UI thread one screen frame later, so that a repaint asked for before it is
	 * drawn first.
	 */
	public void callSerially(Runnable r) {
		handler.postDelayed(r, frameMillis);
	}

	/**
	 * Vibrates for the given time; 0 stops a running vibration.
	 * 
	 * @return false if the device cannot vibrate
	 */
	public boolean vibrate(int duration) {
		Vibrator vibrator = (Vibrator) J2MEActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		if (!vibrator.hasVibrator()) {
			return false;
		}
		if (duration == 0) {
			vibrator.cancel();
		} else {
			vibrator.vibrate(duration);
		}
		return true;
	}
}

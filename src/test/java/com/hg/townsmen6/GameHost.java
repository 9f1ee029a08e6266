package com.hg.townsmen6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.menu.Menu;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Robolectric as the game's host: starts Main as a user's launch does and drives it frame by frame
 * (60 ms of the main looper's clock a frame), with touches, keys, lifecycle and screenshots.
 */
public final class GameHost {

	public static final int FRAME_MILLIS = 60;

	public final ActivityController<Main> controller;

	public final Main main;

	/** Toasts shown so far, so that status names each new one once. */
	private int toasts;

	private GameHost(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
	}

	public static GameHost start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * The key map as the game ships it. KeyHandler.init rewrites it in place once a process; here
	 * every start shares one JVM, so each start gets it back as a new process would.
	 */
	private static final int[][] KEY_MAP = copy(Config.KEYHANDLER_VIRTUAL_KEY_MAP);

	private static int[][] copy(int[][] map) {
		int[][] copy = new int[map.length][];
		for (int i = 0; i < map.length; i++) {
			copy[i] = map[i].clone();
		}
		return copy;
	}

	public static GameHost start(Intent intent) {
		for (int i = 0; i < KEY_MAP.length; i++) {
			Config.KEYHANDLER_VIRTUAL_KEY_MAP[i] = KEY_MAP[i].clone();
		}
		// A save that an earlier game requested as it ended is not a new process's.
		Game.requestSaveGame = false;
		return new GameHost(intent);
	}

	/** Ends Main as the system does, which ends the game (HG.destroyApp), so that a next start begins anew. */
	public void close() {
		controller.pause().stop().destroy();
	}

	/** Runs n frames: each advances the clock and runs the tasks that are due then, once each. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MILLIS));
			int due = 0;
			long now = SystemClock.uptimeMillis();
			Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
			for (Message m = head; m != null && m.getWhen() <= now; m = ReflectionHelpers.getField(m, "next")) {
				due++;
			}
			for (int k = 0; k < due; k++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			deliverResults();
			draw();
			// Threads of the game (the loader) run in real time beside the frames.
			Thread.yield();
		}
	}

	/** The system's part for an activity started for a result: runs it and hands its result back. */
	@SuppressWarnings("unchecked")
	private void deliverResults() {
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
			try {
				Activity activity = Robolectric.buildActivity((Class<? extends Activity>)
						Class.forName(started.intent.getComponent().getClassName()), started.intent).create().get();
				shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs frames until the condition holds, for at most the given number of frames. */
	public boolean framesUntil(java.util.function.BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			frames(1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return condition.getAsBoolean();
	}

	private void touch(int action, int x, int y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y, down);
		frames(1);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, down);
		frames(1);
		for (int s = 1; s <= 5; s++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / 5, y1 + (y2 - y1) * s / 5, down);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, down);
		frames(1);
	}

	public void key(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(1);
	}

	/** The whole window drawn into a PNG. */
	public File shot(File file) throws IOException {
		frames(1);
		return save(file);
	}

	/** The screen as it is now, drawn into a PNG. */
	public File save(File file) throws IOException {
		draw();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The screen: the window is drawn each frame, as a device's display does (the host has no surface). */
	private Bitmap screen;

	private void draw() {
		View root = main.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
				screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			}
			root.draw(new Canvas(screen));
		}
	}

	/** The game activity that Main hosts. */
	public Activity child() {
		return main.getCurrentActivity();
	}

	/** HG's state, the open menu's state, Gui.state and the showing dialog's title. */
	public String status() {
		Menu menu = HG.instance == null ? null : HG.getActiveMenu();
		StringBuilder line = new StringBuilder()
				.append("hg=").append(HG.instance == null ? "none" : String.valueOf(HG.getState()))
				.append(" menu=").append(menu == null ? "none" : String.valueOf(menu.state))
				.append(" gui=").append(Gui.state);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			line.append(" toast=").append(ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			line.append(" dialog=").append(shadowOf(dialog).getTitle());
		}
		return line.toString();
	}
}

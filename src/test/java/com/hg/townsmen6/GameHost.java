/*
 * Hosts Main in Robolectric and drives it deterministically, one frame at a time. Each touch or
 * key goes to the top dialog or to Main, and frames follow it. Each frame moves the system clock
 * on by FRAME_MILLIS and runs only the main-looper messages due by then. It then does what a
 * device's system would: it hands back activity results, finishes Main when its child finishes and
 * draws the window and dialogs into a bitmap. listen and status gather side effects between calls
 * to status and report each one once. Hosts are made only through start, which resets static state
 * that earlier hosts left in the same JVM.
 */
package com.hg.townsmen6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.sound.AndroidSound;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Robolectric as the game's host: starts Main as a user's launch does and drives it frame by frame
 * (60 ms of the main looper's clock a frame), with touches, keys, lifecycle and screenshots.
 */
public final class GameHost {

	/**
	 * Also turns a script's "wait Nms" into frames in Launcher: 300 ms is 5 frames.
	 */
	public static final int FRAME_MILLIS = 60;

	public final ActivityController<Main> controller;

	public final Main main;

	/** Toasts shown so far, so that status names each new one once. */
	private int toasts;

	private GameHost(Intent intent) {
		// setup takes the activity through create, start and resume, as a launch does.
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

	/**
	 * A deep copy: cloning only the outer array would share the rows that KeyHandler.init rewrites
	 * in place. KEY_MAP is filled when the class loads, before the first start.
	 */
	private static int[][] copy(int[][] map) {
		int[][] copy = new int[map.length][];
		for (int i = 0; i < map.length; i++) {
			copy[i] = map[i].clone();
		}
		return copy;
	}

	public static GameHost start(Intent intent) {
		for (int i = 0; i < KEY_MAP.length; i++) {
			// Cloned again, so the game's rewrites never reach KEY_MAP itself.
			Config.KEYHANDLER_VIRTUAL_KEY_MAP[i] = KEY_MAP[i].clone();
		}
		// A save that an earlier game requested as it ended is not a new process's.
		Game.requestSaveGame = false;
		// Set before the activity is built, so every player it creates gets its length from
		// mediaInfo.
		ShadowMediaPlayer.setMediaInfoProvider(GameHost::mediaInfo);
		return new GameHost(intent);
	}

	/**
	 * What a device's player learns from a sound's file: its length, from its frames and frame rate.
	 * A format that Java can't read gets Robolectric's default length.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		// MediaPlayer.create(context, resId) gives the source "android.resource://PACKAGE/RESID".
		String uri = ReflectionHelpers.getField(source, "dataSource");
		// The resource id is the text after the last '/'. A source that is not a number fails in
		// parseInt and ends in the RuntimeException branch.
		try (AudioInputStream sound = AudioSystem.getAudioInputStream(new BufferedInputStream(RuntimeEnvironment
				.getApplication().getResources().openRawResource(Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)))))) {
			// Length in ms is frames*1000/frame rate; for example, 44100 frames at 44100 Hz give
			// 1000 ms.
			return new ShadowMediaPlayer.MediaInfo((int) (sound.getFrameLength() * 1000 / sound.getFormat().getFrameRate()), 0);
		} catch (IOException | UnsupportedAudioFileException | RuntimeException e) {
			// Not a raw resource, or not a sound file: its length can't be known.
			return new ShadowMediaPlayer.MediaInfo();
		}
	}

	/** Ends Main as the system does, which ends the game (HG.destroyApp), so that a next start begins anew. */
	public void close() {
		// Pause, stop and destroy, in the order the lifecycle requires.
		controller.pause().stop().destroy();
	}

	/** Runs n frames: each advances the clock and runs the tasks that are due then, once each. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Before the clock moves on, so that a sound started since is seen before it can end.
			listen();
			// The clock moves first, so messages posted for the coming 60 ms become due in this
			// frame.
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MILLIS));
			int due = 0;
			// Only messages due at the start of the frame are counted. A task that posts another
			// for now runs it next frame, so a task that keeps posting itself cannot stall a
			// frame.
			long now = SystemClock.uptimeMillis();
			Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
			// The queue keeps messages ordered by time, so the walk stops at the first one not yet
			// due.
			for (Message m = head; m != null && m.getWhen() <= now; m = ReflectionHelpers.getField(m, "next")) {
				due++;
			}
			for (int k = 0; k < due; k++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// Results, finishing and drawing come after the tasks, so they see what this frame's
			// tasks did.
			deliverResults();
			endWithChild();
			draw();
			// Threads of the game (the loader) run in real time beside the frames.
			Thread.yield();
		}
	}

	/**
	 * The system's part for an activity started for a result: runs it and hands its result back. An
	 * intent of no activity of the app opens another app's page: status names it.
	 */
	@SuppressWarnings("unchecked")
	private void deliverResults() {
		ShadowActivity.IntentForResult started;
		// Drains every request made since the last frame.
		while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
			// An intent without a component is meant for another app: it is only noted for status,
			// never run.
			if (started.intent.getComponent() == null) {
				opened = started.intent.getAction() + " " + started.intent.getData();
				continue;
			}
			try {
				// Only onCreate runs, so the result returned is the one the activity set by then.
				Activity activity = Robolectric.buildActivity((Class<? extends Activity>)
						Class.forName(started.intent.getComponent().getClassName()), started.intent).create().get();
				shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The page another app opened since the last status, or null. */
	private String opened;

	/** On a device the child of an ActivityGroup finishes through its parent (finishFromChild), which ends Main. */
	private void endWithChild() {
		Activity child = child();
		// The check on main makes this happen only once, even if the child stays finishing.
		if (child != null && child.isFinishing() && !main.isFinishing()) {
			main.finishFromChild(child);
		}
	}

	/** The sounds that started since the last status, by resource name, and each player's last start. */
	private final Set<String> sounds = new LinkedHashSet<>();

	/**
	 * Weak keys let players the game releases drop out of the map.
	 */
	private final Map<MediaPlayer, Long> starts = new WeakHashMap<>();

	/** The length of a vibration that began since the last status, or 0. */
	private long vibrated;

	private boolean vibrating;

	/**
	 * Notes the sounds that started (a player's start time is new; Robolectric's player has -1 while
	 * not playing) and a vibration that began.
	 */
	private void listen() {
		// sounds may still be null before the game has set up its sound.
		for (int i = 0; AndroidSound.sounds != null && i < AndroidSound.sounds.length; i++) {
			MediaPlayer player = AndroidSound.sounds[i];
			if (player != null) {
				long start = ReflectionHelpers.getField(shadowOf(player), "startTime");
				Long last = starts.put(player, start);
				// Counted only when the start time is set and differs from the last one seen, so a
				// replay counts again. Names collect in a set, so each appears once per status.
				if (start >= 0 && (last == null || start != last)) {
					sounds.add(main.getResources().getResourceEntryName(shadowOf(player).getSourceResId()));
				}
			}
		}
		ShadowVibrator vibrator = shadowOf(main.getSystemService(Vibrator.class));
		// The length is taken only where vibrating begins, not for every frame it lasts.
		if (vibrator.isVibrating() && !vibrating) {
			vibrated = vibrator.getMilliseconds();
		}
		vibrating = vibrator.isVibrating();
	}

	/** Whether the app has ended: Main is finishing. */
	public boolean ended() {
		return main.isFinishing();
	}

	/** The showing dialog on top, or null: it takes the input, as on a device. */
	private static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched from the end, because the dialog shown last lies on top.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Where a dialog's window stands on the screen: by its gravity, as the window manager places it. */
	private Rect place(Dialog dialog) {
		View decor = dialog.getWindow().getDecorView();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		Rect screen = new Rect(0, 0, main.getWindow().getDecorView().getWidth(), main.getWindow().getDecorView().getHeight());
		Rect place = new Rect();
		// For example, centered gravity with a 400x200 window on an 800x480 screen gives left 200
		// and top 140.
		Gravity.apply(lp.gravity, decor.getWidth(), decor.getHeight(), screen, lp.x, lp.y, place);
		return place;
	}

	/** Runs frames until the condition holds, for at most the given number of frames. */
	public boolean framesUntil(java.util.function.BooleanSupplier condition, int maxFrames) {
		// The condition is checked before each frame, so no frame runs if it already holds. The 5
		// ms sleep lets the game's own threads run.
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			frames(1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Checked once more, so the last frame's effect counts.
		return condition.getAsBoolean();
	}

	private void touch(int action, int x, int y, long downTime) {
		Dialog dialog = topDialog();
		// Coordinates become relative to the dialog's window; without a dialog the offset is
		// (0,0).
		Rect at = dialog == null ? new Rect() : place(dialog);
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - at.left, y - at.top, 0);
		input(dialog).dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		// The down time is shared by DOWN and UP, so they form one gesture.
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
		// Five even moves; from x 300 to 520 they pass 344, 388, 432, 476 and 520.
		for (int s = 1; s <= 5; s++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / 5, y1 + (y2 - y1) * s / 5, down);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, down);
		frames(1);
	}

	public void key(int keyCode) {
		// topDialog is asked again for UP, because DOWN may have opened or closed a dialog.
		input(topDialog()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		input(topDialog()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(1);
	}

	/** Where input goes, as on a device: the showing dialog on top, else Main's window. */
	private Window.Callback input(Dialog dialog) {
		return dialog == null ? main : dialog;
	}

	/** The whole window drawn into a PNG. */
	public File shot(File file) throws IOException {
		// One frame first lets the game react before the screen is drawn; save draws without
		// running a frame.
		frames(1);
		return save(file);
	}

	/** The screen as it is now, drawn into a PNG. */
	public File save(File file) throws IOException {
		draw();
		// Creates target/shots when needed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The screen: the window, and over it each showing dialog's window, is drawn each frame, as a
	 * device's display does (the host has no surface).
	 */
	private Bitmap screen;

	private void draw() {
		View root = main.getWindow().getDecorView();
		// Before layout the window has no size, and nothing is drawn.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			// A new bitmap is made only when the window's size changes.
			if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
				screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(screen);
			root.draw(canvas);
			// In the order shown, so later dialogs cover earlier ones.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				View decor = dialog.getWindow().getDecorView();
				if (dialog.isShowing() && decor.getWidth() > 0) {
					Rect at = place(dialog);
					canvas.save();
					canvas.translate(at.left, at.top);
					decor.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	/** The game activity that Main hosts. */
	public Activity child() {
		return main.getCurrentActivity();
	}

	/**
	 * HG's state, the open menu's state, Gui.state, sounds started and a vibration since the last
	 * status, and the showing dialog's title.
	 */
	public String status() {
		listen();
		// HG.instance is null when no game is running; then no menu is asked for.
		Menu menu = HG.instance == null ? null : HG.getActiveMenu();
		StringBuilder line = new StringBuilder()
				.append("hg=").append(HG.instance == null ? "none" : String.valueOf(HG.getState()))
				.append(" menu=").append(menu == null ? "none" : String.valueOf(menu.state))
				.append(" gui=").append(Gui.state);
		if (opened != null) {
			line.append(" opened=").append(opened);
			opened = null;
		}
		// Compared with the count seen at the last status, so each toast is reported once.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			line.append(" toast=").append(ShadowToast.getTextOfLatestToast());
		}
		if (!sounds.isEmpty()) {
			line.append(" sound=").append(String.join(",", sounds));
			sounds.clear();
		}
		if (vibrated > 0) {
			line.append(" vibrated=").append(vibrated);
			vibrated = 0;
		}
		Dialog dialog = topDialog();
		if (dialog != null) {
			line.append(" dialog=").append(shadowOf(dialog).getTitle());
		}
		if (ended()) {
			line.append(" ended");
		}
		return line.toString();
	}
}

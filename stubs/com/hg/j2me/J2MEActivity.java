/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): the activity that runs a
 * MIDlet, replacing the library's game activity.
 */
package com.hg.j2me;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hg.j2me.lcdui.Canvas;
import com.hg.j2me.lcdui.Display;
import com.hg.j2me.midlet.MIDlet;

/**
 * Shows a RelativeLayout (id game_layout) that holds the current Canvas and the hidden views ad and
 * ad_background, creates the MIDlet named by the activity's meta-data "MIDlet" and passes the
 * life cycle, keys, joystick motion and the options menu on to the MIDlet and its Canvas.
 */
public class J2MEActivity extends Activity {

	/** Axis values within this distance of the centre count as a released stick. */
	private static final float STICK_DEAD_ZONE = 0.25f;

	private static J2MEActivity instance;

	private MIDlet midlet;

	/** Set by onPause, so that onResume shows the Canvas again only after a pause. */
	private boolean paused;

	/** Per joystick pad (0: left stick, 1: right stick) the last reported state. */
	private final Canvas.PointerData[] sticks = { new Canvas.PointerData(), new Canvas.PointerData() };

	private final boolean[] sticksDown = new boolean[2];

	public static J2MEActivity getInstance() {
		return instance;
	}

	/**
	 * The MIDlet is created after setContentView, because its constructor may look up game_layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		RelativeLayout layout = new RelativeLayout(this);
		layout.setId(getId("game_layout"));
		layout.addView(hiddenView(new View(this), "ad_background"));
		layout.addView(hiddenView(new FrameLayout(this), "ad"));
		setContentView(layout);

		try {
			String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData
					.getString("MIDlet");
			midlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create the MIDlet", e);
		}
	}

	private View hiddenView(View view, String id) {
		view.setId(getId(id));
		view.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view.setLayoutParams(params);
		return view;
	}

	/** The app's ids are looked up by name, since this library does not know the app's R. */
	private int getId(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	/** The Canvas the MIDlet has made current, or null before it has. */
	public View getView() {
		return Display.getDisplay(midlet).getCurrent();
	}

	public int getDensity() {
		return getResources().getDisplayMetrics().densityDpi;
	}

	/** True while a d-pad controller, like a slid-out game pad, is present and not hidden. */
	public boolean hasPSXControls() {
		Configuration c = getResources().getConfiguration();
		return c.navigation == Configuration.NAVIGATION_DPAD && c.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}

	/** As in MIDP, startApp is called on the first resume and again after every pause. */
	@Override
	protected void onResume() {
		super.onResume();
		midlet.startApp();
		if (paused) {
			paused = false;
			Canvas canvas = Display.getDisplay(midlet).getCurrent();
			if (canvas != null) {
				canvas.showNotify();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		midlet.onSystemPause();
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		midlet.destroyApp(true);
		if (instance == this) {
			instance = null;
		}
	}

	/** Losing the focus hides the Canvas and gaining it shows the Canvas again. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		if (canvas != null) {
			if (hasFocus) {
				canvas.showNotify();
			} else {
				canvas.hideNotify();
			}
		}
	}

	/** Android key codes go to the Canvas unchanged; repeats of a held key are not passed on. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		if (canvas == null) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() == 0) {
			canvas.keyPressed(keyCode);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		if (canvas == null) {
			return super.onKeyUp(keyCode, event);
		}
		canvas.keyReleased(keyCode);
		return true;
	}

	/**
	 * Each stick becomes a pointer for Canvas.joystickEvent: pad 0 is the left stick (AXIS_X,
	 * AXIS_Y), pad 1 the right stick (AXIS_Z, AXIS_RZ). Leaving the dead zone is reported as
	 * ACTION_DOWN, moving outside it as ACTION_MOVE and coming back into it as ACTION_UP; the
	 * positions are the axis values from -1 to 1.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		if (canvas == null || (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
				|| event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return super.onGenericMotionEvent(event);
		}
		for (int pad = 0; pad < 2; pad++) {
			float x = event.getAxisValue(pad == 0 ? MotionEvent.AXIS_X : MotionEvent.AXIS_Z);
			float y = event.getAxisValue(pad == 0 ? MotionEvent.AXIS_Y : MotionEvent.AXIS_RZ);
			boolean down = Math.abs(x) > STICK_DEAD_ZONE || Math.abs(y) > STICK_DEAD_ZONE;
			if (!down && !sticksDown[pad]) {
				continue;
			}
			Canvas.PointerData stick = sticks[pad];
			stick.action = !down ? MotionEvent.ACTION_UP : sticksDown[pad] ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN;
			stick.prevTouchX = stick.touchX;
			stick.prevTouchY = stick.touchY;
			stick.touchX = x;
			stick.touchY = y;
			sticksDown[pad] = down;
			canvas.joystickEvent(pad, stick);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return midlet.onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return midlet.onPrepareOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return midlet.onOptionsItemSelected(this, item);
	}
}

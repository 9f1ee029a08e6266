/*
 * Runs the game from Main through GameHost under the activity manager shadow, with native graphics
 * so the drawn window can be read pixel by pixel. The first test checks HG's state and the loading
 * bar's frame after one frame. It then steps frames until the splash, the logo splash and the main
 * menu appear. The second test makes the first two game children ask for a switch as they start,
 * and checks that only the third survives and is shown. Each test sets host, and close() releases
 * it afterwards.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.util.Gfx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Starting Main runs the game activity and HG, whose loader 2 shows the loading screen; the splash
 * chain then leads to main menu 39.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private GameHost host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void startLoadsThenSplashesThenShowsTheMainMenu() {
		host = GameHost.start();
		assertTrue(host.child() instanceof J2MEActivity);
		assertSame(host.child(), J2MEActivity.getInstance());
		assertNotNull(HG.instance);
		assertEquals(-1, HG.getState());

		// Only HG's first frame has run: the screen is the loading screen, whose progress bar
		// is framed in blue from a third of the width, at two thirds of the height.
		View root = host.main.getWindow().getDecorView();
		// The whole decor view is drawn into a bitmap of its own size; this gives real pixels only
		// because the test runs in native graphics mode.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The bar is two thirds of the canvas wide and centred, so one column left of its left
		// edge is the frame. With a 480 wide canvas: (480 - 320) / 2 - 1 = 79. The screen bitmap
		// is read with the canvas's coordinates.
		int barX = (Gfx.canvasWidth - Gfx.canvasWidth * 2 / 3) / 2 - 1;
		// Half the bar's height above the two-thirds line is the frame's top row. With 800 rows:
		// 533 - 800 / 13 / 2 = 533 - 30 = 503.
		int barY = Gfx.canvasHeight * 2 / 3 - Gfx.canvasHeight / 13 / 2;
		assertEquals(0xff7aa4fa, screen.getPixel(barX, barY));
		// Halfway to the left edge lies outside the frame, on black; with a 480 wide canvas that
		// is column 39.
		assertEquals(0xff000000, screen.getPixel(barX / 2, barY));

		// Loading ends in the splash chain (s0.png, then the logo), which ends in menu 39.
		assertTrue(host.framesUntil(() -> HG.getSplash() != null, 100));
		assertEquals(State.VOID, HG.getState());
		// The logo is found by its image name and compared by identity with the splash image.
		assertTrue(host.framesUntil(() -> HG.getSplash() == Gfx.images[HG.getImage("IMG_MENU_LOGO")], 100));
		assertTrue(host.framesUntil(() -> HG.getActiveMenu() != null, 100));
		assertEquals(MenuDef.STATE_MAIN, HG.getActiveMenu().state);
	}

	/**
	 * A game child that asks for a switch while it starts, at Main's start and again when started by
	 * that switch, is replaced each time; the last one is shown and runs the game.
	 */
	@Test
	public void childSwitchingDuringItsStartIsReplacedAndTheLastOneShown() {
		// Every J2MEActivity that starts, in start order.
		List<Activity> started = new ArrayList<>();
		android.app.Application.ActivityLifecycleCallbacks switcher = new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				// add on this list always returns true, so only the size decides. The first start
				// (size 1) and the second (size 2) ask for a switch; the third (size 3) does not,
				// which ends the chain.
				if (activity instanceof J2MEActivity && started.add(activity) && started.size() < 3) {
					Main.switchActivity(new Intent(activity, J2MEActivity.class));
				}
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		};
		// Registered before start so the very first child is seen, and removed in finally even
		// when starting fails.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(switcher);
		try {
			host = GameHost.start();
		} finally {
			RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(switcher);
		}
		// The original child plus one per switch.
		assertEquals(3, started.size());
		assertSame(started.get(2), host.child());
		// Both replaced children must be destroyed, not merely left behind.
		assertTrue(started.get(0).isDestroyed() && started.get(1).isDestroyed());
		// The surviving child's decor view must be what the parent's content area shows.
		assertSame(host.child().getWindow().getDecorView(),
				((ViewGroup) host.main.findViewById(android.R.id.content)).getChildAt(0));
		// A single wait covers the whole path from loading to the menu, so it allows 400 frames,
		// where the first test spreads this over three waits of 100.
		assertTrue(host.framesUntil(() -> HG.getActiveMenu() != null, 400));
		assertEquals(MenuDef.STATE_MAIN, HG.getActiveMenu().state);
	}
}

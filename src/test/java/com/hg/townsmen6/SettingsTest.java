/*
 * Checks the settings around the game against HG's option array and record store 0: the options
 * dialog, the Android options menu, the info dialog, purchases that remove ads, buttons that open
 * pages, menu music, sound loading and vibration. Each test waits for the main menu, then fills a
 * RoboMenu through the activity's onCreateOptionsMenu so its items can be selected and read like
 * the real options menu. Options are toggled through the dialog's checkboxes, the menu items or HG
 * commands, and each toggle is checked in HG.getOption, in the stored bytes and in the side effect
 * it drives: music, keep-screen-on or the vibrator. close() writes the default options back and
 * exits, so no test sees another's toggles.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;
import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Loading;
import com.hg.townsmen6.conf.Options;
import com.hg.townsmen6.conf.SoundGroup;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.game.MenuImpl;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.sound.AndroidSound;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Device;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.moregames.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings around the game: the options dialog and the Android options menu, the info dialog,
 * removing ads, the web and social buttons, sound and vibration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	private GameHost host;

	/**
	 * Android options menu, created once here; assertItem runs onPrepareOptionsMenu before each
	 * read so titles and icons match the current options.
	 */
	private Menu menu;

	@Before
	public void startAtMainMenu() {
		host = GameHost.start();
		// No splash is tapped away here, so the wait allows 600 frames for the game to reach the
		// main menu by itself.
		assertTrue(host.framesUntil(() -> HG.getActiveMenu() != null && HG.getActiveMenu().state == MenuDef.STATE_MAIN, 600));
		menu = new RoboMenu(host.main);
		host.main.onCreateOptionsMenu(menu);
	}

	/** HG keeps its options for the whole JVM: they are the defaults again, and the game exits. */
	@After
	public void close() {
		byte[] defaults = MenuImpl.loadDefaultOptions();
		for (int i = 0; i < defaults.length; i++) {
			HG.setOption(i, defaults[i]);
		}
		// Exiting stops the game before the next test starts a new host.
		HG.handleCommand(Command.EXIT, 0);
	}

	/** The options as record store 0 holds them: a count, then the options. */
	private static byte[] storedOptions() throws IOException {
		DataInputStream in = Util.readRecordStore(0);
		// The first byte is the count of option bytes that follow; with a count of 5 the next five
		// bytes are read, and fewer bytes make readFully throw.
		byte[] options = new byte[in.readByte()];
		in.readFully(options);
		return options;
	}

	private static boolean playing(int sound) {
		MediaPlayer player = AndroidSound.sounds[sound];
		// A null slot is a sound that was never loaded, which counts as not playing.
		return player != null && player.isPlaying();
	}

	private static boolean loaded(int from, int to) {
		// Both ends are included; one unloaded sound in the range makes the whole range count as
		// not loaded.
		for (int sound = from; sound <= to; sound++) {
			if (AndroidSound.sounds[sound] == null) {
				return false;
			}
		}
		return true;
	}

	private void select(int item) {
		// The activity must report the item as handled, so an id it doesn't know fails here.
		assertTrue(host.main.onOptionsItemSelected(menu.findItem(item)));
	}

	private void assertItem(int item, String title, int icon) {
		host.main.onPrepareOptionsMenu(menu);
		assertEquals(title, menu.findItem(item).getTitle());
		// Compares the icon by the drawable resource it was created from.
		assertEquals(icon, shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId());
	}

	private static View adView() {
		return J2MEActivity.getInstance().findViewById(R.id.ad);
	}

	/** The answer of the store: each billing listener hears of the purchase. */
	private static void storeReports(String item, boolean restored) {
		// Calls every registered billing listener with quantity 1, as the store would; restored
		// picks the restore callback instead of the purchase one.
		for (IBillingBackendListener listener : BillingManager.getBackendListeners()) {
			if (restored) {
				listener.onTransactionRestored(ProductFlavorsConfig.BILLING_MODULE, item, 1);
			} else {
				listener.onRequestPurchaseSuccess(ProductFlavorsConfig.BILLING_MODULE, item, 1);
			}
		}
	}

	/** The main menu's Options item opens the dialog, whose checkboxes switch and store options. */
	@Test
	public void optionsDialogSwitchesAndStoresTheOptions() throws IOException {
		// The first tap selects the item, the second clicks it.
		host.tap(400, 170);
		host.tap(400, 170);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Options", shadowOf(dialog).getTitle());
		CheckBox sound = dialog.findViewById(R.id.sound_checkbox);
		CheckBox vibration = dialog.findViewById(R.id.vibration_checkbox);
		CheckBox backlight = dialog.findViewById(R.id.backlight_checkbox);
		assertEquals("Sound Vibration Backlight", sound.getText() + " " + vibration.getText() + " " + backlight.getText());
		// The defaults: sound and vibration on, backlight off.
		assertTrue(sound.isChecked() && vibration.isChecked() && !backlight.isChecked());

		// Each click switches its option and stores it at once, which is why the stored bytes are
		// checked before OK is pressed.
		sound.performClick();
		vibration.performClick();
		backlight.performClick();
		assertFalse(playing(Sounds.MENU_LOOP_1));
		// Backlight on keeps the game view's screen on.
		assertTrue(J2MEActivity.getInstance().getView().getKeepScreenOn());
		byte[] stored = storedOptions();
		// Music, effects, effects with music and vibration are now 0 and backlight is 1, which the
		// five bytes joined as digits show as 00001.
		assertEquals("00001", "" + stored[Options.SOUND_MUSIC] + stored[Options.SOUND_SFX] + stored[Options.SOUND_SFX_MUSIC]
				+ stored[Options.VIBRATION] + stored[Options.BACKLIGHT]);
		dialog.findViewById(R.id.options_button_ok).performClick();
		assertFalse(dialog.isShowing());

		// Opened again, it shows the options as they are; sound on starts the menu's loop again.
		HG.handleCommand(Command.SHOW_OPTIONS, 0);
		assertTrue(dialog.isShowing());
		assertTrue(!sound.isChecked() && !vibration.isChecked() && backlight.isChecked());
		sound.performClick();
		assertTrue(playing(Sounds.MENU_LOOP_1));
		assertEquals(1, storedOptions()[Options.SOUND_SFX_MUSIC]);

		dialog.findViewById(R.id.options_button_info).performClick();
		assertEquals("Info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The Android options menu shows sound, vibration and backlight as they are and toggles them. */
	@Test
	public void optionsMenuShowsAndTogglesTheSettings() throws IOException {
		assertItem(R.id.settings_sound, "Sound on", R.drawable.settings_sound_on);
		assertItem(R.id.settings_vibra, "Vibration on", R.drawable.settings_vibra_on);
		assertItem(R.id.settings_light, "Backlight off", R.drawable.settings_backlight_off);
		assertEquals("Info", menu.findItem(R.id.settings_info).getTitle());

		// Each select switches one setting, leaving the opposite of the defaults checked in
		// assertItem just below.
		select(R.id.settings_sound);
		select(R.id.settings_vibra);
		select(R.id.settings_light);
		assertItem(R.id.settings_sound, "Sound off", R.drawable.settings_sound_off);
		assertItem(R.id.settings_vibra, "Vibration off", R.drawable.settings_vibra_off);
		assertItem(R.id.settings_light, "Backlight on", R.drawable.settings_backlight_on);
		assertFalse(playing(Sounds.MENU_LOOP_1));
		assertTrue(J2MEActivity.getInstance().getView().getKeepScreenOn());
		byte[] stored = storedOptions();
		assertEquals("00001", "" + stored[Options.SOUND_MUSIC] + stored[Options.SOUND_SFX] + stored[Options.SOUND_SFX_MUSIC]
				+ stored[Options.VIBRATION] + stored[Options.BACKLIGHT]);

		select(R.id.settings_sound);
		assertTrue(playing(Sounds.MENU_LOOP_1));
		select(R.id.settings_light);
		assertFalse(J2MEActivity.getInstance().getView().getKeepScreenOn());
		// Switching sound on sets music, effects and effects with music to 1 together; backlight
		// off is stored as 0 and clears keep-screen-on.
		assertEquals("1110", "" + HG.getOption(Options.SOUND_MUSIC) + HG.getOption(Options.SOUND_SFX)
				+ HG.getOption(Options.SOUND_SFX_MUSIC) + storedOptions()[Options.BACKLIGHT]);
	}

	/** The info dialog names the app, its maker and version, and its button closes it. */
	@Test
	public void infoDialogShowsTheAppAndClosesWithItsButton() {
		select(R.id.settings_info);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals("Info", shadowOf(info).getTitle());
		// Each line of the message ends with a newline, the last one included.
		assertEquals("\u00A9 2012\nGame Studio\nTown Builder\nv1.2.7\n", shadowOf(info).getMessage());
		// The privacy policy button is switched off.
		assertEquals(View.GONE, info.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		Button back = info.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("OK", back.getText());
		back.performClick();
		// One frame lets the dismissal take effect before the dialog is checked.
		host.frames(1);
		assertFalse(info.isShowing());
	}

	/** Remove ads asks the store, which answers unpaid; a purchase the store reports removes the ads. */
	@Test
	public void removeAdsTakesAPaidPurchase() throws IOException {
		List<String> failed = new ArrayList<>();
		// Collects each failure as request id, item id and error, joined by spaces, to compare as
		// one string.
		IBillingBackendListener store = new IBillingBackendListener() {
			public void onRequestPurchaseFailure(String requestId, String itemId, BillingError error) {
				failed.add(requestId + " " + itemId + " " + error);
			}
			public void onRequestPurchaseSuccess(String requestId, String itemId, int quantity) {}
			public void onTransactionRestored(String requestId, String itemId, int quantity) {}
			public void onCreateNativeItemInformation(String itemId, String title, String description, String price) {}
			public void onInAppPurchaseSupported(String requestId, boolean isSupported) {}
			public void onReceivedItemInformation(String identifier) {}
		};
		BillingManager.registerBackendListener(store);
		// The listener is removed in finally before any frame runs, so the failure must be
		// reported during handleCommand itself.
		try {
			HG.handleCommand(6, 0);
		} finally {
			BillingManager.unregisterBackendListener(store);
		}
		host.frames(1);
		// The test store answers the request with a failed purchase, so ADS_OFF stays 0 and the ad
		// view stays in place.
		assertEquals("[MyBilling remove_ads BILLING_ERROR_PURCHASE_FAILED]", failed.toString());
		assertEquals(0, HG.getOption(Options.ADS_OFF));
		assertNotNull(adView());

		// A reported purchase of the remove-ads item sets ADS_OFF, stores it, takes the ad view
		// out of the layout and shows a thank-you toast.
		storeReports(InAppBilling.INAPP_PURCHASE_REMOVE_ADS, false);
		host.frames(1);
		assertEquals(1, HG.getOption(Options.ADS_OFF));
		assertEquals(1, storedOptions()[Options.ADS_OFF]);
		assertNull(adView());
		assertEquals("Thank you for your purchase!", ShadowToast.getTextOfLatestToast());
	}

	/** Purchases of other items change nothing; a restored purchase removes the ads without thanks. */
	@Test
	public void onlyTheRemoveAdsItemRemovesAdsAndARestoreGivesNoThanks() {
		// An item id other than the remove-ads one leaves the option and the ad view unchanged.
		storeReports("gold", false);
		host.frames(1);
		assertEquals(0, HG.getOption(Options.ADS_OFF));
		assertNotNull(adView());

		storeReports(InAppBilling.INAPP_PURCHASE_REMOVE_ADS, true);
		host.frames(1);
		assertEquals(1, HG.getOption(Options.ADS_OFF));
		assertNull(adView());
		// No toast at all is shown, neither for the other item nor for the restore.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The web and social buttons open their pages in a viewer; a web page ends the game. */
	@Test
	public void webAndSocialButtonsOpenTheirPages() {
		HG.onFacebookPressed();
		// The page is sent as an ACTION_VIEW intent started from the main activity.
		Intent page = shadowOf(host.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/ExampleStudio/", page.getDataString());

		Device.doPlatformRequest("");
		assertNull(shadowOf(host.main).getNextStartedActivity());
		assertFalse(host.child().isFinishing());

		// A web address starts a view intent for that address and finishes the game's activity.
		Device.doPlatformRequest("http://play.studio.example/");
		page = shadowOf(host.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://play.studio.example/", page.getDataString());
		assertTrue(host.child().isFinishing());
	}

	/** The main menu loops its music; the app's pause mutes it and its resume plays on. */
	@Test
	public void menuMusicLoopsAndPausesWithTheApp() {
		assertEquals(SoundGroup.MUSIC_MENU, Sound.getBackgroundLoopGroup());
		assertTrue(playing(Sounds.MENU_LOOP_1));
		// After the track's end it starts again.
		host.frames(AndroidSound.sounds[Sounds.MENU_LOOP_1].getDuration() / GameHost.FRAME_MILLIS + 2);
		assertTrue(playing(Sounds.MENU_LOOP_1));

		// Pausing the activity stops the loop and resuming starts it again, each seen after one
		// frame.
		host.controller.pause();
		host.frames(1);
		assertFalse(playing(Sounds.MENU_LOOP_1));
		host.controller.resume();
		host.frames(1);
		assertTrue(playing(Sounds.MENU_LOOP_1));
	}

	/** Each load state loads its sound groups: the menu's click, the game's effects, the map's coin. */
	@Test
	public void loadStatesLoadTheirSoundGroups() {
		// On the main menu only the GUI_CHANGE click is loaded; the game's effects are not.
		assertTrue(loaded(Sounds.GUI_CHANGE, Sounds.GUI_CHANGE));
		assertFalse(loaded(Sounds.AMBIENT_THUNDER, Sounds.GUI_TROOPS));

		// The loading target is joined with the load state by bitwise or, and the sounds load over
		// the following frames.
		HG.handleCommand(HG.CMD_TARGET_LOADING | Loading.GAME, 0);
		assertTrue(host.framesUntil(() -> loaded(Sounds.AMBIENT_THUNDER, Sounds.GUI_TROOPS), 200));
		// The game's load stops the menu's music.
		assertFalse(playing(Sounds.MENU_LOOP_1));
		// The game's load leaves the world map's coin sounds unloaded.
		assertFalse(loaded(Sounds.COIN_THROW, Sounds.COIN_THROW));

		HG.handleCommand(HG.CMD_TARGET_LOADING | Loading.WORLD, 0);
		assertTrue(host.framesUntil(() -> loaded(Sounds.COIN_THROW, Sounds.COIN_ENEMY), 200));
	}

	/**
	 * Ten effects play at once: a new one of lower priority is dropped, one of the same priority
	 * ends the first. With sound off no effect plays.
	 */
	@Test
	public void effectsShareTenChannelsByPriority() {
		// Starts every effect from GUI_BUILD to GUI_TROOPS, filling the channels, and checks that
		// both ends of the range play.
		for (int sound = Sounds.GUI_BUILD; sound <= Sounds.GUI_TROOPS; sound++) {
			Sound.play(sound);
		}
		assertTrue(playing(Sounds.GUI_BUILD) && playing(Sounds.GUI_TROOPS));
		// AMBIENT_THUNDER has lower priority and finds no free channel, so it never starts.
		Sound.play(Sounds.AMBIENT_THUNDER);
		assertFalse(playing(Sounds.AMBIENT_THUNDER));
		// COIN_THROW has the same priority, so it takes the channel of GUI_BUILD, the first effect
		// started, while GUI_CHANGE plays on.
		Sound.play(Sounds.COIN_THROW);
		assertTrue(playing(Sounds.COIN_THROW));
		assertFalse(playing(Sounds.GUI_BUILD));
		assertTrue(playing(Sounds.GUI_CHANGE));

		// Switching sound off turns the effects off as well, so Sound.play starts nothing.
		select(R.id.settings_sound);
		Sound.play(Sounds.GUI_BUILD);
		assertFalse(playing(Sounds.GUI_BUILD));
	}

	/** Device.vibrate vibrates only while option 6 is on; without a vibrator the option stays off. */
	@Test
	public void vibratesOnlyWhileVibrationIsOn() {
		ShadowVibrator vibrator = shadowOf(host.main.getSystemService(Vibrator.class));
		// vibrate returns true when it starts the vibrator, which runs for the 250 ms asked.
		assertTrue(Device.vibrate(250));
		assertTrue(vibrator.isVibrating());
		assertEquals(250, vibrator.getMilliseconds());
		host.frames(5);

		// With vibration switched off, vibrate returns false and the vibrator stays still.
		select(R.id.settings_vibra);
		assertFalse(Device.vibrate(250));
		assertFalse(vibrator.isVibrating());

		// Without a vibrator, switching it on keeps option 6 off and the dialog hides its checkbox.
		vibrator.setHasVibrator(false);
		// Switching vibration on without a vibrator leaves option 6 at 0, and the options dialog
		// hides its vibration checkbox.
		select(R.id.settings_vibra);
		assertEquals(0, HG.getOption(Options.VIBRATION));
		HG.handleCommand(Command.SHOW_OPTIONS, 0);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.vibration_checkbox).getVisibility());
	}
}

/*
 * Runs the whole game as a MIDlet: run() is a frame loop that requeues itself through
 * Display.callSerially, picks a system state each frame and routes keys, pointers and painting by
 * that state to menus, the splash chain, loading, fades or Dispatch. Commands pack a target nibble
 * with a 12-bit value and flow through handleCommand, which changes game state, pushes menus or
 * starts a LoadingThread whose command the loop runs once the thread ends. Menu, fade, splash and
 * option state is static and shared by the loop, the loading thread and UI-thread callbacks, and
 * writeOptions persists the cached option bytes to a record store.
 */
package com.hg.townsmen6;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.DialogManager;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Canvas;
import com.hg.j2me.lcdui.Display;
import com.hg.j2me.lcdui.Font;
import com.hg.j2me.lcdui.Graphics;
import com.hg.j2me.lcdui.Image;
import com.hg.j2me.midlet.MIDlet;
import com.hg.townsmen6.canvas.AndroidCanvas;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Loading;
import com.hg.townsmen6.conf.Options;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.Dispatch;
import com.hg.townsmen6.game.MenuImpl;
import com.hg.townsmen6.game.gui.Cutscene;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.WorldMap;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Device;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.KeyHandler;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Settings;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.moregames.InAppBilling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public final class HG extends MIDlet implements Runnable {

	/**
	 * Loads the resources for one loader id, then the common images, sounds, menu table and
	 * language groups. The frame loop polls isAlive and, once it is false, runs command with
	 * parameter; progress is written here and read by the loading screen.
	 */
	private static class LoadingThread extends Thread {

		protected int progress = 0;
		protected int loader;
		protected int parameter;
		protected int command;
		
		protected LoadingThread(int loader, int parameter, int command) {
			super();
			this.loader = loader;
			this.parameter = parameter;
			this.command = command;
		}
		
		@Override
		public void run() {
			try {
				
				// Only LANGUAGE and APPLICATION do loader-specific setup; any other id goes
				// straight to the common steps below.
				switch (loader) {
				case Loading.LANGUAGE:
					Language.init();
					baseResourcesAvailable = true;
					break;
				case Loading.APPLICATION:
					KeyHandler.init();
					Language.init();
					Gfx.readGraphicsTable("gt");
					Gfx.readGraphicsTable("c");
					Gfx.readGraphicsTable("f");
					Sound.readSoundTable();
					Sound.init();
					break;
				default:
					break;
				}
				
				logHG("!!!!!!!: Dispatch.onLoad()");

				// Dispatch.onLoad may replace the command to run after loading; -1 keeps the one
				// given to the constructor.
				int loadCommand = Dispatch.onLoad(loader, parameter);
				if (loadCommand != -1) {
					command = loadCommand;
				}

				logHG("Loading: Gfx.loadImages");
				Gfx.loadImages(true);

				logHG("Loading: Sound.loadSounds");
				Sound.loadSounds();

				logHG("Loading: Menu.readMenuTable");
				Menu.readMenuTable();

				
				logHG("Loading: Language.updateGroups");
				Language.updateGroups();
				
				// With no language list, or at most one language, there is no language to choose,
				// so the base resources count as available and setPause starts reacting.
				if(Language.getLanguageCaptions() == null || Language.getLanguageCaptions().size() <= 1) {
					baseResourcesAvailable = true;
				}
				
				// Setting progress to 100 and then sleeping 200 ms keeps the thread alive while
				// the loading screen can still draw the full value.
				progress = 100;
				HG.sleep(200L);
				System.gc();
			} catch (Throwable t) {
				t.printStackTrace();
				// -1 turns the frame loop's later handleCommand call into a no-op, so a failed
				// load leads to no follow-up command.
				command = -1;
				
				logError(t.getMessage(), t);
				
				handleError(t, "LoadingThread.run");
			}
		}

	}

	/** A HG reference. */
	public static HG instance = null;

	/**
	 * Each table is read on first use from the density folder of the assets and then kept for the
	 * life of the process.
	 */
	static NSDictionary imageDict;
	static NSDictionary frameDict;
	static NSDictionary groupDict;
	static NSDictionary offsetDict;

	/** Command: set state n */
	public static final int CMD_TARGET_STATE   = 0x3000;
	/** Command: push menu n */
	public static final int CMD_TARGET_PUSH_MENU = 0x5000;
	/** Command: load n (a loading command) */
	public static final int CMD_TARGET_LOADING = 0x2000;
	/** Command: system command */
	public static final int CMD_TARGET_SYSTEM  = 0x1000;
	/** Command: set menu n */
	public static final int CMD_TARGET_SET_MENU  = 0x4000;

	/** Command: start application */
	public static final int CMD_AFTER_APP_LOADING = 0x1801;
	/** Command: show option language screen. */
	public static final int CMD_LANGUAGE_SCREEN   = 0x1802;
	/** Command: show loading spash screen. */
	public static final int CMD_LOADING_SPLASH    = 0x1803;

	/** System state: unknown. */
	private static final int SYSTEM_STATE_UNKNOWN     = -1;
	/** System state: normal game */
	private static final int SYSTEM_STATE_GAME        = 0x0000;
	/** System state: menu */
	private static final int SYSTEM_STATE_MENU        = 0x0001;
	/** System state: game paused */
	private static final int SYSTEM_STATE_PAUSED      = 0x0002;
	/** System state: screen fading (In or out) */
	private static final int SYSTEM_STATE_FADING      = 0x0003;
	/** System state: error */
	private static final int SYSTEM_STATE_ERROR       = 0x0004;
	/** System state: loading in progress */
	private static final int SYSTEM_STATE_LOADING     = 0x0005;
	/** System state: show popup */
	private static final int SYSTEM_STATE_DIA_SHOW    = 0x0006;
	/** System state: show splash screen */
	private static final int SYSTEM_STATE_SPLASH      = 0x0007;
	/** System state: unskippable messages, needed i.e. for Gfx error */
	private static final int SYSTEM_STATE_USER_NOTIFY = 0x0008;

	/**
	 * Set by startGame and cleared by destroyApp; run() only queues another frame while it is
	 * true.
	 */
	private static boolean alive;

	/**
	 * Flag to indicate that language, language texts and captions as well as
	 * cf files have already been loaded.
	 */
	public static boolean baseResourcesAvailable;

	private static Canvas canvas;

	/**
	 * Digits typed on the pause screen, four bits per digit; reset on each pause.
	 */
	private static long cheatCode;

	/**
	 * While set, pausing does not open the in-game menu and taps on the pause screen act as a 3x3
	 * cheat keypad; resuming clears it.
	 */
	public static boolean cheatMenu;

	private static Throwable error;

	private static String[] errorMessage;

	private static int errorScrolling;

	/** Command to proceed after fading is finished. */
	private static int fadeCommand = -1;

	/** Maximum step of the current fade. */
	private static int fadeMax;

	/** State for the fade: disabled, fade in or fade out. */
	private static byte fadeState;

	/** Current step of the fade. */
	private static int fadeStep;

	/** Type of the fade. */
	private static int fadeType;

	public static final int SCREEN_FADE_DISABLED = 0;

	/** Screen is full black. */
	public static final int SCREEN_FADE_IN = -1;

	/** Screen is fully visible. */
	public static final int SCREEN_FADE_OUT = 1;

	/** The system wide options. */
	private static byte[] options;

	/** Backup options. Used to roll back options in the options menu. */
	private static byte[] optionsBackup;

	/** Flag for display modes: IS_PORTRAIT or IS_LANDSCAPE. */
	public static int displayMode;

	private static boolean paused;

	private static int profilerAvg;

	/** Flag for enabled/disabled profiler. */
	private static boolean profilerEnabled;

	private static int profilerMax;

	private static int profilerPtr;

	private static int[] profilerTimes;

	/** Time left until the timeout command or the next splash screen. */
	private static int timeout;

	/** Command to perform next after timer is elapsed. */
	private static int timeoutCommand;

	/** Last renderer call. */
	public static long lastPaintCall;

	/**
	 * Frame clock advanced by 60 in maintainSystemState on each frame that is not paused and shows
	 * no user message.
	 */
	public static int NOW;

	/** Bottom menu index. */
	private static byte menuBottom = -1;

	/** Top most menu stack index. */
	private static byte menuTop = -1;

	/** The menu stack. Current menu is on top. */
	private static Menu[] menuStack = new Menu[2];

	/** State in the splash screen chain. */
	private static int state;

	/** Current splash image to show. */
	private static Image currentSplash;

	/** Current handleEvent / updateScreen mode. */
	private static int systemState;

	/** Current message ID to show. */
	private static int userMsgID = -1;

	/** Flag if current message is clickable to release: mouse: click. */
	private static boolean userMsgIsClickable;

	/** Flag if current message is critical, which implies no hide on press. */
	private static boolean userMsgIsCritical;

	private static String[] userMsg;

	private static Image hg_backbuffer;

	private static Graphics hg_g;

	/** Thread to load the base resources. */
	private static LoadingThread loadingThread;

	/**
	 * Gets the specified option.
	 * 
	 * @param id option index
	 * @return byte value
	 */
	public static byte getOption(int id) {
		// The options are loaded lazily on the first call. The record holds a count byte followed
		// by that many option bytes.
		if (options == null) {
			if (Util.doesRecordStoreExist(Config.RS_OPTIONS)) {
				try {
					DataInputStream input = Util.readRecordStore(Config.RS_OPTIONS);
					byte size = input.readByte();
					// The array is never shorter than Options.COUNT: if COUNT is 10 and the record
					// holds 7 bytes, indexes 7 to 9 stay 0.
					options = new byte[size >= Options.COUNT ? size : Options.COUNT];	
					input.read(options, 0, size);
				} catch (Throwable t) {
					handleError(t, "getOption(" + id + ")#read from RS");
					options = null;
				}
			}
			
			if (options == null) {
				// Used when no record exists or reading it failed.
				options = MenuImpl.loadDefaultOptions();
			}

		}
		
		// option 6 is vibration
		if (id == Options.VIBRATION) {
			// Reports 0 on devices without vibration but leaves the stored byte as it is.
			if (!FrameworkWrapper.isVibraSupported())
				return 0;
		}

		return options[id];
	}

	/**
	 * Sets a specified option.
	 * 
	 * @param id option index
	 * @param value byte value
	 */
	public static void setOption(int id, int value) {
		// getOption is called only to make sure the options array is loaded; its result is
		// ignored.
		if (options == null) {
			getOption(id);
		}
		if (id == Options.VIBRATION) {
			if (!FrameworkWrapper.isVibraSupported()) {
				options[id] = 0;
			} else {
				// The value is truncated to a byte, so 300 would be stored as 44.
				options[id] = (byte) value;
			}
		} else
			options[id] = (byte) value;
	}

	/**
	 * Writes the options updates into the record store.
	 */
	public static void writeOptions() {
		try {			
			DataOutputStream output = Util.writeRecordStore(Config.RS_OPTIONS);
			// write(int) stores only the low byte, which gives the count-then-bytes layout that
			// getOption reads back; exactly Options.COUNT bytes follow.
			output.write(Options.COUNT);
			output.write(options, 0, Options.COUNT);
			Util.flushRecordStore();
		} catch (Throwable t) {
			handleError(t, "writeOptions()");
		}
	}

	/**
	 * Backup the current settings. Needed when opening the options menu.
	 */
	public static void backupOptions() {
		// The options must already be loaded, or arraycopy throws NullPointerException.
		// RESTORE_OPTIONS later copies this backup back and then drops it.
		if (optionsBackup == null) {
			optionsBackup = new byte[Options.COUNT];
		}
		
		System.arraycopy(options, 0, optionsBackup, 0, options.length);
	}
	
	/**
	 * Sets HG.instance first and blocks focus for views inside the game layout. It then scales the
	 * soft-key size by the screen density, so a density of 2.0 turns 40 into 80. The Config values
	 * are multiplied in place each time an HG is built.
	 */
	public HG() {
		super();
		HG.instance = this;
		
		RelativeLayout gameLayout = (RelativeLayout) J2MEActivity.getInstance().findViewById(R.id.game_layout);
		gameLayout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
		Font.setFontDimensions(16, 22, 28);
		
		float scale = J2MEActivity.getInstance().getResources().getDisplayMetrics().density;
		Config.POINTER_SOFTKEY_WIDTH = Math.round((scale * Config.POINTER_SOFTKEY_WIDTH));
		Config.POINTER_SOFTKEY_HEIGHT = Math.round((scale * Config.POINTER_SOFTKEY_HEIGHT));
	}

	/**
	 * Resets the loop, error, profiler, pause, splash, fade and menu state to its start values and
	 * creates the canvas. It then starts the APPLICATION loader in the background, with
	 * CMD_LANGUAGE_SCREEN as the command to run when it finishes.
	 */
	void initialize() {
		
		if (J2MEActivity.getInstance().hasPSXControls()) {
			setProcessTouchpadAsPointer(true);
		}
		
		baseResourcesAvailable = false;
		HG.NOW = 0;

		canvas = null;

		error = null;
		errorMessage = null;
		errorScrolling = 0;

		// DisplayProfiler & State
		profilerEnabled = false;
		profilerTimes = new int[64];
		profilerPtr = 0;
		profilerMax = 0;
		profilerAvg = 0;

		loadingThread = null;

		paused = false;

		systemState = SYSTEM_STATE_UNKNOWN;
		state = -1;
		currentSplash = null;
		timeout = 0;
		timeoutCommand = -1;

		lastPaintCall = -1;

		fadeState = SCREEN_FADE_DISABLED;
		fadeCommand = -1;
		fadeType = 0;
		fadeStep = 0;
		fadeMax = 0;

		menuStack = new Menu[2];
		menuBottom = -1;
		menuTop = -1;

		cheatCode = 0;

		try {
			canvas = new AndroidCanvas();
			Display.getDisplay(this).setCurrent(canvas);

			Gfx.canvasWidth = canvas.getWidth();
			Gfx.canvasHeight = canvas.getHeight();
			Gfx.canvasHeight = canvas.getHeight();
			Gfx.canvasWidth = canvas.getWidth();
		} catch (Exception e) {
			destroyApp(true);
		}

		// The HUD edge margins are 2.5% of the canvas: a 480x800 canvas gives 12 and 20.
		Config.HUD_EDGE_BUFFER_X = Math.round(Gfx.canvasWidth * 0.025f);
		Config.HUD_EDGE_BUFFER_Y = Math.round(Gfx.canvasHeight * 0.025f);
		load(Loading.APPLICATION, 0, CMD_LANGUAGE_SCREEN);
		
	}

	@Override
	public void startApp() {	
		DialogManager.init(ProductFlavorsConfig.DIALOG_MODULE_INFO);
		DialogManager.init(ProductFlavorsConfig.DIALOG_MODULE_DEFAULT);
		startGame();
	}

	private void startGame() {
		// alive keeps a second startApp from initializing a running game again; the first call
		// also enters the frame loop.
		if (alive == false) {
			alive = true;
			initialize();
			run();
		}
	}

	@Override
	public void destroyApp(boolean unconditional) {
		// Clearing alive stops run() from queuing another frame.
		alive = false;
		notifyDestroyed();
	}
	
	@Override
	public void pauseApp() {
		setPause(true);
	}

	public void resumeApp() {
		setPause(false);
	}

	public static void setPause(boolean p) {
		if (baseResourcesAvailable == false) { // ignore pause changes until the base resources are loaded
			return;
		}
		
		if (paused == p) {
			return; // ignore redundant pause calls
		}

		paused = p;

		// Pausing opens the in-game menu unless a menu or the cheat keypad is already up. It then
		// forces the paused state at once, mutes sound and starts a new cheat code.
		if (paused) {
			if (!HG.isMenuActive() && !HG.cheatMenu) {
				// open the pause menu
				HG.setMenuState(MenuDef.STATE_IGM);
			}
			systemState = SYSTEM_STATE_PAUSED;
			Sound.mute();
			cheatCode = 0;
		} else {
			// Resuming leaves systemState alone; maintainSystemState picks the next state on the
			// following frame.
			cheatMenu = false;
			Sound.resume();
		}
	}
	
	public static boolean isPaused() {
		return paused;
	}

	/**
	 * Calls onLeave for the old state before onEnter for the new one, then empties the menu stack.
	 * UNKNOWN makes the next frame work out the system state again before anything is drawn.
	 */
	public static void setState(int s) {
		int oldState = state;
		state = s;
		Dispatch.onLeave(oldState, state);
		Dispatch.onEnter(state, oldState);
		for (int i = menuStack.length; --i >= 0;) {
			menuStack[i] = null;
		}
		menuBottom = -1;
		menuTop = -1;
		systemState = SYSTEM_STATE_UNKNOWN;
	}

	public static int getState() {
		return state;
	}
	
	public static final void setMenuState(int state) {
		setMenuState(state, -1, true);
	}

	public static final void setMenuState(int state, boolean action) {
		setMenuState(state, -1, action);
	}

	public static final void setMenuState(int state, int parameter) {
		setMenuState(state, parameter, true);
	}

	/**
	 * With a menu on top, that menu object switches state in place and held keys are released;
	 * otherwise a new Menu is pushed.
	 */
	public static final void setMenuState(int state, int parameter, boolean action) {		
		if (menuTop != -1) {
			menuStack[menuTop].setState(state, parameter, action);
			KeyHandler.releaseAllKeys();
		} else {
			pushMenu(new Menu(state));
		}
	}

	public static final void pushMenu(Menu menu) {
		// The stack grows by one slot when it is full: with length 2 and menuTop 1, the next push
		// copies into a 3-slot array.
		if (menuTop + 1 == menuStack.length) {
			Menu[] newStack = new Menu[menuStack.length + 1];
			System.arraycopy(menuStack, 0, newStack, 0, menuStack.length);
			menuStack = newStack;
		}
		menuStack[++menuTop] = menu;

		// determine next bottom
		menuBottom = menuTop;
		// menuBottom walks down to the nearest opaque menu or to index 0, and paintScreen draws
		// from there. For a stack [opaque A, popup B] it ends at 0, so A shows behind B.
		while (!menuStack[menuBottom].opaque && menuBottom > 0) {
			--menuBottom;
		}

		menu.init(false);
		KeyHandler.releaseAllKeys();

		// UNKNOWN makes the next frame pick SYSTEM_STATE_MENU for the pushed menu before anything
		// is painted.
		systemState = SYSTEM_STATE_UNKNOWN;
	}

	public static final boolean isMenuActive() {
		return menuTop > -1;
	}
	
	public static final Menu getActiveMenu() {
		if(menuTop > -1) {
			return menuStack[menuTop];
		}
		return null;
	}
	
	/**
	 * Only menuTop and the slots are reset; menuBottom keeps its value until the next push or pop.
	 */
	public static final void clearMenuStack() {
		menuTop = -1;
		for (int i = 0; i < menuStack.length; i++) {
			menuStack[i] = null;
		}
	}

	public static final void popMenu() {
		if (menuTop > -1) {
			// The leave hook runs before the slot is cleared, so it still sees the menu and its
			// state.
			MenuImpl.onLeaveMenu(menuStack[menuTop], menuStack[menuTop].state);
			menuStack[menuTop] = null;
			--menuTop;
		}
		// The bottom is found again as in pushMenu; with an empty stack it becomes -1 and the loop
		// does not run.
		menuBottom = menuTop;
		while (menuBottom > 0 && !menuStack[menuBottom].opaque) {
			--menuBottom;
		}

		// The menu now on top reloads itself. If no menu is left while in State.GAME, the ad view
		// is shown again.
		if (menuTop > -1) {
			menuStack[menuTop].reload(false);
		} else {
			if(getState() == State.GAME)
				showAdmobView();
		}
		KeyHandler.releaseAllKeys();

		systemState = SYSTEM_STATE_UNKNOWN;
	}

	public static void load(int loader, int parameter, int command) {
		if (loader == Loading.VOID) {
			// loader 0 runs on the calling thread
			loadingThread = new LoadingThread(loader, parameter, command);
			// The thread is run, not started, so isAlive stays false and the next LOADING frame
			// runs its command at once.
			loadingThread.run();
		} else {
			loadingThread = new LoadingThread(loader, parameter, command);
			loadingThread.start();
			// UNKNOWN lets the next frame switch to SYSTEM_STATE_LOADING without painting first.
			systemState = SYSTEM_STATE_UNKNOWN;
		}
	}

	/**
	 * Called from loading code to publish progress for the loading screen, and yield lets the
	 * frame loop draw it. Does nothing when no load is running.
	 */
	public static void updateLoadingProgress(int p) {
		if (loadingThread != null) {
			loadingThread.progress = p;
			Thread.yield();
		}
	}

	/**
	 * Handles a command.
	 * 
	 * @param command The command to handle.
	 * @param parameter The parameter to use.
	 */
	public static void handleCommand(int command, int parameter) {
		// -1 is the empty command that timeouts, fades and failed loads hold.
		if (command == -1) {
			return;
		}
		
		// The top four bits of the 16-bit command pick the target and the low 12 bits carry the
		// value: CMD_TARGET_STATE | 5 is 0x3005 and calls setState(5), and 0x1801 lands in the
		// system branch. Every system command returns inside its own switch. Top values outside
		// these five targets fall through to the generic handling below.
		switch (command & 0xf000) {
		case CMD_TARGET_SYSTEM:
			switch (command) {
			/** Command: apply option settings. */
			case Command.SAVE_OPTIONS:
				try {
					Menu menu = getActiveMenu();
					// Walks the active options menu from its last item down to index 0.
					int l = menu.getMenuItemCount();

					// write back settings
					while (--l >= 0) {
						int[] item = menu.getMenuItem(l);
						// Only checkbox items that carry an option index are written back, using
						// their checked value.
						if (item[MenuDef.ITEM_ATTRIBUTE_TYPE] == MenuDef.ITEM_TYPE_CHECKBOX && item[MenuDef.ITEM_CHECKBOX_ATTRIBUTE_OPTION] != -1) {
							HG.setOption(item[MenuDef.ITEM_CHECKBOX_ATTRIBUTE_OPTION], item[MenuDef.ITEM_CHECKBOX_ATTRIBUTE_CHECKED]);
						}
					}
					// The new values are applied to sound and the device. The language is reloaded
					// only when there is a choice of languages, and then the options are stored
					// and the menu closes.
					Sound.updateOptions();
					Device.updateOptions();
					if (Language.getLanguageCaptions() != null && Language.getLanguageCaptions().size() > 1) {
						byte language = HG.getOption(Options.LANGUAGE);
						Language.setLanguage(language);
						Language.init();
						Language.updateGroups();
					}
					HG.writeOptions();

					menu.back();
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;
				/** Command: cancel option settings menu. */
			case Command.RESTORE_OPTIONS:
				try {
					// backupOptions must have run since the last restore; the backup is then
					// dropped.
					System.arraycopy(optionsBackup, 0, options, 0, optionsBackup.length);
					optionsBackup = null;
					Sound.updateOptions();
					Device.updateOptions();
					HG.getActiveMenu().back();
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;
				/** Command: finish/exit game. */
			case Command.EXIT:
				try {
					HG.instance.destroyApp(false);
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;
				/** Command: perform a menu back. */
			case Command.BACK:
				try {
					if (menuTop != -1) {
						menuStack[menuTop].back();
					}
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;
			case CMD_AFTER_APP_LOADING:
				try {
					Dispatch.onStartApplication();
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;
				
			case CMD_LANGUAGE_SCREEN:
				try {
					// A stored language of -1 means none was chosen. With more than one language
					// the selection menu is pushed; otherwise the splash chain starts at once.
					byte language = HG.getOption(Options.LANGUAGE);
					if (language != -1) {
						Language.setLanguage(language);
						Language.init();
					}

					if(Language.getLanguageCaptions() != null && Language.getLanguageCaptions().size() > 1 && language == -1) {
						pushMenu(new Menu(MenuDef.STATE_LANGUAGESELECT));
					} else {
						handleCommand(CMD_LOADING_SPLASH, 0);
					}
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;

			case CMD_LOADING_SPLASH:
				try {
					try {
						BitmapFactory.Options lOptions = new BitmapFactory.Options();
						lOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
						// attempt to load drawable folder of densities
						try {
							currentSplash = Image.createImage("/" + getDensityPrefix("drawable") + "s0.png", lOptions);
						} catch (IOException e) {
							// fall back to the mdpi asset
							lOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // assume default MDPI
							// inDensity and inTargetDensity make the decoder scale the mdpi image
							// to the screen density; from 160 to 320 this doubles its size.
							lOptions.inTargetDensity = J2MEActivity.getInstance().getDensity();
							currentSplash = Image.createImage("/" + getDefaultDensityPrefix("drawable") + "s0.png", lOptions);
						}
						// Starts splash index 0 with 3000 ms. maintainSystemState subtracts 60 per
						// frame, so the image stays for 50 frames.
						timeout = 3000;
						state = 0;
					} catch (Exception e) {
					}
				} catch (Throwable t) {
					handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
				}
				return;
			default:
				return;
			}
		case CMD_TARGET_LOADING:
			try {
				load(command & 0xfff, parameter, -1);
			} catch (Throwable t) {
				handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
			}
			return;
		case CMD_TARGET_SET_MENU:
			// create new Menu; dialogs are pushed, others replace the current menu state
			try {
				// A throwaway Menu is built only to read its style. A popup is pushed over the
				// current menu; any other style retargets the top menu through setMenuState.
				Menu menu = new Menu();
				menu.setState(command & 0xfff, parameter);
				if (menu.style == MenuDef.STYLE_POPUP) {
					pushMenu(menu);
				} else {
					setMenuState(command & 0xfff, parameter); // will always create a new object if no menu active
				}

			} catch (Throwable t) {
				handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
			}
			return;

		case CMD_TARGET_PUSH_MENU:
			// create new Menu and push it
			try {
				Menu menu = new Menu();
				menu.setState(command & 0xfff, parameter);
				pushMenu(menu);		
			} catch (Throwable t) {
				handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
			}
			return;
		case CMD_TARGET_STATE:
			try {
				setState(command & 0xfff);
			} catch (Throwable t) {
				handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
			}
			return;
		}

		// other commands
		try {
			if (isMenuActive()) {
				// A popup on top is closed first, so MenuImpl.onCommand gets the menu beneath it,
				// or null if the popup was the only menu. Dispatch sees the command either way.
				if (getActiveMenu().style == MenuDef.STYLE_POPUP) popMenu();
				MenuImpl.onCommand(getActiveMenu(), command, parameter);
			}
			Dispatch.onCommand(command, parameter);
		} catch (Throwable t) {
			handleError(t, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + parameter + ")");
		}
	}

	/**
	 * Routes a key by this frame's system state. It returns true only where a branch reaches the
	 * break (a pause toggle or a skipped fade); otherwise it returns what Dispatch or the top menu
	 * report. Errors go to handleError and give false.
	 */
	public static boolean handleKeyPress(int keyCode, boolean autoFired, boolean sound) {
		boolean handled = false;
		try {
			switch (systemState) {
			case SYSTEM_STATE_GAME:
				if (keyCode != VKey.PAUSE) {
					return Dispatch.onKeyPressed(keyCode, autoFired, sound);
				}
				instance.pauseApp();
				break;
			case SYSTEM_STATE_MENU:
				if (keyCode != VKey.PAUSE) {
					return menuStack[menuTop].handleKeyPress(keyCode, autoFired,
							sound);
				}
				instance.pauseApp();
				break;
			case SYSTEM_STATE_PAUSED:
				if (keyCode == VKey.PAUSE || keyCode == VKey.SOFTKEY_RIGHT) {
					instance.resumeApp();
					break;
				}
				// digit keys 9..18 build up the cheat code
				if (keyCode >= VKey.NUM_0 && keyCode <= VKey.NUM_9) {
					// Each digit shifts in as one hex nibble, so NUM_1, NUM_2, NUM_3 give 0x123;
					// the long keeps the last 16 digits.
					cheatCode = (cheatCode << 4) | (keyCode - VKey.NUM_0);
					Dispatch.onCheatCode(cheatCode);
				}
				return false;
			case SYSTEM_STATE_FADING:
				// A fade is skipped only by a touch with sound false. A skipped fade-out runs its
				// pending command at once; a skipped fade-in just ends.
				if (keyCode != VKey.ANIKI || sound) {
					return false;
				}
				if (fadeState == SCREEN_FADE_OUT) {
					handleCommand(fadeCommand, 0);
				}
				fadeState = SCREEN_FADE_DISABLED;
				break;
			case SYSTEM_STATE_SPLASH:
				// screen was touched
				if (keyCode == VKey.ANIKI) {
					// -1 makes the next maintainSystemState count below zero and advance to the
					// next splash image.
					timeout = -1;
				}
				return false;
			case SYSTEM_STATE_USER_NOTIFY:
				if (keyCode == VKey.ANIKI) {
					// A critical message can only be left by exiting; a clickable one is cleared
					// on touch, and any other one stays.
					if (userMsgIsCritical) {
						handleCommand(Command.EXIT, 0);
					} else if (userMsgIsClickable) {
						resetUserMessage();
					}
				}
				return false;
			default:
				return false;
			}
			handled = true;
		} catch (Throwable t) {
			handleError(t, "HG.handleKeyPress(" + keyCode + ", " + sound + ")");
		}
		return handled;
	}
	
	/**
	 * Key releases reach Dispatch only in the game state; everywhere else they report false.
	 */
	public static boolean handleKeyRelease(int keyCode) {
		boolean handled = false;
		try {
			if (systemState == SYSTEM_STATE_GAME) {
				handled = Dispatch.onKeyReleased(keyCode);
			}
		} catch (Throwable t) {
			handleError(t, "HG.handleKeyRelease(" + keyCode + ")");
		}
		return handled;
	}


	/**
	 * Returns true by default, and the paused case reports false. On the cheat keypad, a press
	 * with dragged true maps a 3x3 grid to key code NUM_1 + column + 3 * row and passes it to
	 * handleKeyPress, which adds it to the cheat code. On a 480x800 canvas the cells are 160x266,
	 * so a press at (200, 500) is row 1, column 1 and gives NUM_1 + 4.
	 */
	public static boolean handlePointerPressed(int x, int y, boolean dragged, boolean background) {
		boolean handled = true;
		try {
			switch (systemState) {
			case SYSTEM_STATE_SPLASH:
				if (dragged) {
					timeout = -1;
				}
				break;
			case SYSTEM_STATE_PAUSED:
				if(dragged) {
					if(cheatMenu) {

						Math.max(0, Gfx.getImageWidth(getImage("IMG_GUI_SK_BORDER_VERTICAL")));
						Math.max(0, Gfx.getImageHeight(getImage("IMG_GUI_SK_BORDER_VERTICAL")));

						// the screen is split into a 3x3 grid of cheat keys
						int cellWidth = Gfx.canvasWidth / 3;
						int cellHeight = Gfx.canvasHeight / 3;

						if(isPaused()) {
							for(int i=0; i<3; ++i) {
								for(int j=0; j<3; ++j) {
									// Edges are inclusive and the cells are checked row by row, so
									// a point on a shared edge goes to the earlier cell.
									if (x >= j * cellWidth &&
											x <= (j+1) * cellWidth &&
											y >= i * cellHeight &&
											y <= (i+1) * cellHeight) {
										return handleKeyPress(VKey.NUM_1 + j + i * 3, false , false);
									}
								}
							}
						}
					}
				} else {
					if(!cheatMenu && !dragged) {
						// Outside the keypad, a press on the pause screen with dragged false is
						// passed to the activity as regaining window focus.
						J2MEActivity.getInstance().onWindowFocusChanged(true);
					}
				}
				return false;
			case SYSTEM_STATE_MENU:
				handled = menuStack[menuTop].onPointerPressed(x, y, dragged, background);
				break;
			case SYSTEM_STATE_GAME:
				handled = Dispatch.onPointerPressed(x, y, dragged, background);
				break;
			case SYSTEM_STATE_USER_NOTIFY:
				if (userMsgIsCritical) {
					handleCommand(Command.EXIT, 0);
				} else if (userMsgIsClickable) {
					resetUserMessage();
				}
				break;
			}
		} catch (Throwable t) {
			handleError(t, "HG.handlePointerPressed(" + x + ", " + y + ", " + dragged + ")");
		}
		return handled;
	}
	
	/**
	 * Moves reach only the top menu or Dispatch; any other state reports true.
	 */
	public static boolean handlePointerMove(int x, int y, int prevX, int prevY) {
		boolean handled = true;
		try {
			switch (systemState) {
			case SYSTEM_STATE_MENU:
				handled = menuStack[menuTop].onPointerMove(x, y, prevX, prevY);
				break;
			case SYSTEM_STATE_GAME:
				handled = Dispatch.onPointerMove(x, y, prevX, prevY);
				break;
			}
		} catch (Throwable t) {
			handleError(t, "HG.handlePointerMove(" + x + ", " + y + ", " + prevX + ", " + prevY + ")");
		}
		return handled;
	}

	/**
	 * On release, stops the scrolling of the text box of the running world cutscene or in-game
	 * cutscene.
	 */
	public static void handlePointerReleased(int x, int y) {
		if(systemState == SYSTEM_STATE_GAME) {
			switch(getState()) {
			case State.WORLD:
				if(Gui.state == Gui.STATE_WORLD_CUTSCENE && Gui.cutscenes.size() != 0) {
					((Cutscene) Gui.cutscenes.elementAt(0)).smartbox.setScrollSpeed(0, 0);
				}
				break;
			case State.GAME:
				if(Gui.state == Gui.STATE_CUTSCENE && Gui.cutscene.smartbox != null) {
					Gui.cutscene.smartbox.setScrollSpeed(0, 0);
				}
				break;
			}
		}
	}
	
	public static void handleJoystickMove(int id, float x, float y, float z, float rz) {
		Dispatch.onJoystickMoved(id, x, y, z, rz);
	}
	
	public static void handleJoystickRelease(int id, float x, float y) {
		Dispatch.onJoystickReleased(id, x, y);
	}
	
	public static void handleJoystickPress(int id, float x, float y) {
		Dispatch.onJoystickPressed(id, x, y);
	}

	/**
	 * Stores the new canvas size and lets Dispatch adapt. Menus from menuBottom to menuTop are set
	 * up again when a menu is shown, kept under a user message or under the pause screen, and a
	 * shown user message is wrapped again for the new width.
	 */
	public static void handleSizeChanged(int width, int height) {
		Gfx.canvasWidth = width;
		Gfx.canvasHeight = height;
		displayMode = 0;
		logHG("switching to PORTRAIT");
		
		if(systemState == SYSTEM_STATE_MENU 
				|| (menuTop != -1 
				&& systemState == SYSTEM_STATE_USER_NOTIFY) 
				|| systemState == SYSTEM_STATE_PAUSED) {
			Dispatch.onSizeChanged();
			for (int a = menuBottom; a <= menuTop; a++) {
				if (a < 0) {
					continue;
				}
				menuStack[a].reInit(true);
			}
		} else {
			Dispatch.onSizeChanged();
		}
		
		if(systemState == SYSTEM_STATE_USER_NOTIFY && userMsgID != -1) {
			initUserMessage(userMsgID, userMsgIsCritical, userMsgIsClickable);
		}
	}

	/**
	 * Sleeps on the calling thread; an interruption goes to handleError.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			handleError(e, null);
		}
	}

	/**
	 * Registers a command to perform after the specified timeout.<br>
	 * Note that this method returns immediately whereas the command is issued
	 * after the timeout is elapsed.
	 * 
	 * @return true if timeout was set, false if a timeout was already set.
	 */
	public static boolean registerTimeout(int timeout, int command) {
		// Only one timeout can be pending. run() counts it down by 60 per game frame, so 600 ms
		// fires timeoutCommand on the 10th frame. The field is shared with the splash chain, which
		// sets it to 3000.
		if (HG.timeout == 0) {
			HG.timeout = timeout;
			HG.timeoutCommand = command;
			return true;
		}
		return false;
	}

	/**
	 * Starts with a fade-out in which fadeStep climbs from 0 past fadeMax, then runs command and
	 * fades in from a new fadeMax back below 0. With fadeMax 10 the command runs on the 11th
	 * fading frame.
	 */
	public static void fadeScreen(int type, int command) {

		fadeType = type;
		fadeCommand = command;
		fadeState = SCREEN_FADE_OUT;
		fadeMax = Dispatch.initFade(type, SCREEN_FADE_OUT);

		fadeStep = 0;
		systemState = SYSTEM_STATE_UNKNOWN;
	}

	/**
	 * Pads each frame to a duration of at least 60 ms.
	 */
	public void padFrameTime() {
		// A frame that took 25 ms sleeps 35 ms more. startTime is read after the sleep, so the
		// next frame is measured from here.
		endTime = System.currentTimeMillis();
		if (endTime - startTime < 60) {
			sleep(60 - (endTime - startTime));
		}
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Picks the state for this frame by priority: a user message, then pause, then, unless already
	 * in a dialog or game state, a running load, the splash chain, a fade, a menu and finally the
	 * game. GAME and DIA_SHOW are kept until pushMenu, popMenu, setState, an async load or
	 * fadeScreen set systemState back to UNKNOWN.
	 */
	private void maintainSystemState() {
		if (userMsgID != -1) {
			systemState = SYSTEM_STATE_USER_NOTIFY;
			return;
		}

		if (paused) {
			systemState = SYSTEM_STATE_PAUSED;
			return;
		}
		
		// NOW advances only on frames that are neither paused nor showing a message.
		NOW += 60;
		

		switch (systemState) {
		case SYSTEM_STATE_DIA_SHOW:
			return;

		case SYSTEM_STATE_GAME:

			return; // no other checks needed
		}

		// handle system screen states with higher priority
		if (loadingThread != null) {
			systemState = SYSTEM_STATE_LOADING;
			return;
		}

		if (currentSplash != null) { // SplashScreen
			timeout -= 60;
			if (timeout <= 0) {
				timeout = 3000;

				try {
					// Splash index 1 shows the menu logo from the graphics table. Index 2 and up
					// load s2.png, s3.png and so on, until a load fails.
					state++;
					if (state == 1) {
						currentSplash = Gfx.images[getImage("IMG_MENU_LOGO")];
					} else {
						BitmapFactory.Options lOptions = new BitmapFactory.Options();
						lOptions.inPreferredConfig = Bitmap.Config.RGB_565;
						// attempt to load drawable folder of densities
						try {
							currentSplash = Image.createImage("/" + getDensityPrefix("drawable") + "s" + state + ".png", lOptions);
						} catch (IOException e) {
							// fall back to the mdpi asset
							lOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // assume default MDPI
							lOptions.inTargetDensity = J2MEActivity.getInstance().getDensity();
							currentSplash = Image.createImage("/" + getDefaultDensityPrefix("drawable") + "s" + state + ".png",
									lOptions);
						}
					}
				} catch (Throwable t) {
					// A missing or failing image ends the chain and runs the VOID loader, whose
					// command sets State.VOID.
					currentSplash = null;
					state = -1;
					timeout = 0;
					// no more splash screens: set state 0
					load(Loading.VOID, 0, CMD_TARGET_STATE | State.VOID);
					return;
				}
			}
			systemState = SYSTEM_STATE_SPLASH;
			return;
		}
		

		
		if (paused) {
			systemState = SYSTEM_STATE_PAUSED;
			return;
		}

		if (fadeState != SCREEN_FADE_DISABLED) {
			systemState = SYSTEM_STATE_FADING;
			return;
		}

		if (menuTop != -1) {
			systemState = SYSTEM_STATE_MENU;
			return;
		}
		systemState = SYSTEM_STATE_GAME;
		return;
	}


	/**
	 * This method is known as the game loop executed each frame.
	 */
	@Override
	public void run() {
		try {
			// Keys are processed after the state is chosen, so key handlers see this frame's
			// state; then the state-specific update and the sound update run.
			padFrameTime();

			maintainSystemState();
			
			KeyHandler.processKeys();
			
			switch (systemState) {
			case SYSTEM_STATE_GAME: {
				// Timeouts tick only while the game itself runs, so menus, pauses and fades hold
				// them.
				if (timeout != 0) {
					timeout -= 60;
					if (timeout <= 0) {
						timeout = 0;
						handleCommand(timeoutCommand, 0);
					}
				}
				Dispatch.onRun();
				break;
			}
			case SYSTEM_STATE_MENU: {
				if(isMenuActive() && menuTop != -1 && menuTop < menuStack.length) {
					MenuImpl.onRun(menuStack[menuTop]);
				}
				break;
			}
			case SYSTEM_STATE_FADING: {
				// fadeState is +1 or -1, so the step counts up while fading out and down while
				// fading in.
				fadeStep += fadeState;
				if (fadeState == SCREEN_FADE_OUT) {
					if (fadeStep > fadeMax) {
						// The pending command runs before the fade-in begins from the fadeMax that
						// Dispatch returns for it.
						handleCommand(fadeCommand, 0);
						fadeCommand = -1;
						fadeState = SCREEN_FADE_IN;
						fadeStep = fadeMax = Dispatch.initFade(fadeType, fadeState);
					}
				} else {
					if (fadeStep < 0)
						fadeState = SCREEN_FADE_DISABLED;
				}
				break;
			}
			case SYSTEM_STATE_LOADING: {
				if (loadingThread != null) {
					// The command runs only after the thread has ended. Then a resume is issued
					// and the thread reference is dropped, so the next frame leaves LOADING.
					if (!loadingThread.isAlive()) {
						handleCommand(loadingThread.command, loadingThread.parameter);
						instance.resumeApp();
						loadingThread = null;
					}
				}
				break;
			}
			default:
				break;
			}
			
			Sound.updateSounds();
			
			Thread.yield();
		} catch (Throwable t) {
			handleError(t, "HG.run()");
		}
		// While alive, the next frame is queued through callSerially and a repaint is requested.
		// With an UNKNOWN state the loop calls itself at once to settle the state before anything
		// is painted.
		if (alive) {
			if (systemState != SYSTEM_STATE_UNKNOWN) {				
				Display.getDisplay(this).callSerially(this);
				canvas.repaint();
			} else {
				run(); // skip drawing
			}
		}
	}

	/**
	 * Paints according to the state that the last maintainSystemState chose; UNKNOWN and ERROR
	 * draw nothing.
	 */
	public static void paint(Graphics g) {
		try {
			switch (systemState) {
		
			
			case SYSTEM_STATE_GAME:
			case SYSTEM_STATE_MENU:
			case SYSTEM_STATE_FADING:
			case SYSTEM_STATE_DIA_SHOW: {
				paintScreen(g);
				break;
			}
			case SYSTEM_STATE_LOADING: {
				if (loadingThread != null) {
					Dispatch.drawLoadingScreen(g, loadingThread.loader, loadingThread.progress);
				}
				break;
			}
			case SYSTEM_STATE_SPLASH: {
				if (currentSplash != null) {
					// The splash background color is looked up by the splash index.
					Gfx.clearScreen(g, Gfx.getColor(state));
					g.drawImage(currentSplash, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			}
			case SYSTEM_STATE_PAUSED: {
				Dispatch.drawPauseScreen(g);
				break;
			}
			case SYSTEM_STATE_USER_NOTIFY: {
				drawUserMessage(g);
				break;
			}
			default: {
				break;
			}
			}
		} catch (Throwable t) {
			handleError(t, "HG.paint()");
		}

	}

	/**
	 * An opaque bottom menu paints its own background; otherwise the game screen shows through.
	 * The menus are then drawn from bottom to top, the top one also gets its foreground, and any
	 * fade is drawn last over everything.
	 */
	public static void paintScreen(Graphics g) {
		if (menuTop != -1) {
			if (menuStack[menuBottom].opaque) {
				MenuImpl.drawMenuBackground(g, menuStack[menuBottom]);
			} else {
				Dispatch.drawGameScreen(g);
			}
			for (int a = menuBottom; a <= menuTop; a++) {
				MenuImpl.drawMenu(g, menuStack[a]);
			}
			MenuImpl.drawMenuForeground(g, menuStack[menuTop]);
		} else {
			Dispatch.drawGameScreen(g);
		}
		if(fadeState != SCREEN_FADE_DISABLED) {
			Dispatch.drawScreenFade(g, fadeType, fadeStep, fadeState);
		}
	}
	
	public static Image getSplash() {
		return currentSplash;
	}
	
	/**
	 * A shown critical message is never replaced by a non-critical one; the old id and flags are
	 * kept instead. The text is wrapped to the canvas width minus the border, and the game is
	 * paused.
	 */
	public static void initUserMessage(int messageID, boolean isCritical, boolean isClickable) {		
		// keep critical
		if (userMsgIsCritical && !isCritical) {
			messageID = userMsgID;
			isClickable = userMsgIsClickable;
			isCritical = userMsgIsCritical;
		}

		userMsgIsCritical = isCritical;
		userMsgID = messageID;
		userMsgIsClickable = isClickable;
		userMsg = Language.breakLines(Language.get(messageID), Font.getDefaultFont(), Gfx.canvasWidth - Config.USER_MESSAGE_BORDER);
		
		// setPause has no effect before the base resources are loaded, but the notify state is
		// forced either way.
		HG.setPause(true);
		systemState = SYSTEM_STATE_USER_NOTIFY;		
	}
	
	/**
	 * userMsgIsCritical keeps its value; the callers here reach this only when the message is not
	 * critical.
	 */
	public static void resetUserMessage() {
		userMsg = null;
		userMsgID = -1;
		userMsgIsClickable = false;
	}
	
	public static void drawUserMessage(Graphics g) {
		Gfx.clearScreen(g, 0);
		if (userMsg == null) {
			return;
		}
		int h = Font.getDefaultFont().getHeight();
		// Centers the block of lines: 5 lines of height 20 on a canvas 800 high start at y 350.
		int y = (-1 * h * userMsg.length + Gfx.canvasHeight) / 2;
		for (int a = 0; a < userMsg.length; a++) {
			Gfx.drawString(g, Gfx.canvasWidth / 2, y, userMsg[a], -1, Graphics.HCENTER | Graphics.TOP,
					Gfx.TEXT_STYLE_OUTLINED, 0xFFFFFF, 0);
			y += h;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Activity activity, android.view.Menu menu) {
		return Settings.onCreateOptionsMenu(activity, menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Activity activity, android.view.Menu menu) {
		return Settings.onPrepareOptionsMenu(activity, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		return Settings.onOptionsItemSelected(activity, item);
	}

	/**
	 * Only high and low density get their own folders; every other density, the higher ones
	 * included, uses mdpi. DENSITY_HIGH with "drawable" gives "drawable-hdpi/".
	 */
	public static String getDensityPrefix(String filePrefix) {
		int density = J2MEActivity.getInstance().getDensity();
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			return filePrefix + "-hdpi/";
		case DisplayMetrics.DENSITY_LOW:
			return filePrefix + "-ldpi/";
		default:
			return getDefaultDensityPrefix(filePrefix);
		}
	}

	public static String getDefaultDensityPrefix(String filePrefix) {
		return filePrefix + "-mdpi/"; 
	}

	public static int adMobOffset() {
		return 0;
	}

	public static int adMobBorder;

	/**
	 * The density folder is resolved on first use and the table is cached, so a later density
	 * change does not reload it.
	 */
	public static int getOffset(String key) {
		if (offsetDict == null) {
			offsetDict = NSDictionary.dictionaryWithAsset(J2MEActivity.getInstance(), getDensityPrefix("values") + "cf_offset.xml");
		}
		return offsetDict.getIntValue(key);
	}

	public static int getImageFrame(String key) {
		if (frameDict == null) {
			frameDict = NSDictionary.dictionaryWithAsset(J2MEActivity.getInstance(), getDensityPrefix("values") + "cf_img_frames.xml");
		}
		return frameDict.getIntValue(key);
	}

	/**
	 * Loads the asset table first if needed, so runtime entries go into the same dictionary as the
	 * asset entries.
	 */
	public static void addImageToDictionary(String id, int index) {
		if (imageDict == null) {
			imageDict = NSDictionary.dictionaryWithAsset(J2MEActivity.getInstance(), getDensityPrefix("values") + "cf_img.xml");
		}
		imageDict.setObject(id, index);
	}

	public static int getImage(String key) {
		if (imageDict == null) {
			imageDict = NSDictionary.dictionaryWithAsset(J2MEActivity.getInstance(), getDensityPrefix("values") + "cf_img.xml");
		}
		return imageDict.getIntValue(key);
	}

	public static int getImageGroup(String key) {
		if (groupDict == null) {
			groupDict = NSDictionary.dictionaryWithAsset(J2MEActivity.getInstance(), getDensityPrefix("values") + "cf_img_group.xml");
		}
		return groupDict.getIntValue(key);
	}

	@Override
	public void onSystemPause() {
		super.onSystemPause();
		if (Dispatch.isIngame) {
			Game.requestSaveGame = true;
		}
	}
	
	private static void logHG(String message) {
	}

	public static void handleError(Throwable t, String source) {
	}

	public static void logError(String source, Throwable t) {
	}
	
	public static void logMessage(String message) {
	}
	
	public static void logWarning(String message, Throwable t) {
	}

	public static void hideAdmobView() {
		// Acts only when a floating ad view exists and the ads are marked visible. The flag is
		// cleared at once, so repeated calls post only one hide.
		if (adViewsVisible && hasFloatingAdView) {
			adViewsVisible = false;
			J2MEActivity.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View ad = J2MEActivity.getInstance().findViewById(R.id.ad);
					if (ad != null) {						
						ad.setVisibility(View.GONE);
					}
					View backgroundView = J2MEActivity.getInstance().findViewById(R.id.ad_background);
					if (backgroundView != null) {						
						backgroundView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public static void showAdmobView() {
		// Mirrors hideAdmobView: the flag is set before the UI thread runs AdViewShower.
		if (!adViewsVisible && hasFloatingAdView) {
			adViewsVisible = true;
			J2MEActivity.getInstance().runOnUiThread(new AdViewShower());
		}
	}

	public static void purchaseRemoveAds() {
		// Uses the same product id that onPurchaseStateChanged and the remove-ad button of the ad
		// listener handle.
		InAppBilling.getInstance().requestPurchase("remove_ads", null);
	}
	
	public static void showOptionsDialog() {
		// Posts the options dialog to the UI thread of the main activity.
		Main.getMainInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Main.getMainInstance().showDialog(Main.DIALOG_ID_OPTIONS);
			}
		});
	}
	
	/**
	 * Creates the configuration of this MIDlet: screen orientation and ad position.
	 */
	public static NSDictionary getMidletConfiguration() {
		// Reports the activity's requested orientation and a fixed adPosition of 1.
		NSDictionary config = new NSDictionary();
		config.setObject("screenOrientation", Main.getMainInstance().getRequestedOrientation());
		config.setObject("adPosition", 1);
		return config;
	}

	private void setProcessTouchpadAsPointer(boolean pointerEnabled)
	{
		try
		{
			View rootView = J2MEActivity.getInstance().getWindow().getDecorView().getRootView();
			if(rootView == null)
				return;

			// setProcessPositionEvents is called by reflection
			ViewParent root = rootView.getParent();
			if(root != null)
			{
				// getMethod finds only a public setProcessPositionEvents(boolean) on the class of
				// the root's parent; any failure is logged and touch handling stays as it was.
				Method setPointerEnabled = root.getClass().getMethod("setProcessPositionEvents", boolean.class);
				setPointerEnabled.invoke(root,pointerEnabled);
			}
		}
		catch (Exception e)
		{
			Log.e("HG", "Unable to set processTouchpadAsPointer!", e);
		}
	}

/**
 * On a remove_ads purchase, the MyAds placement is disposed and option 9 is set to 1 and stored.
 * The ad view is then removed from its parent on the UI thread for good, and the shown menus are
 * reloaded.
 */
public static void onPurchaseStateChanged(String productID) {
   if ("remove_ads".equals(productID)) {
      AdManager.dispose("MyAds");
      setOption(9, 1);
      writeOptions();
      J2MEActivity.getInstance().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // permanent remove floating ad view
            View ad = J2MEActivity.getInstance().findViewById(R.id.ad);
            if (ad != null) {
               ((ViewGroup) ad.getParent()).removeView(ad);
            }
         };
      });
      reloadMenu();
   }
}

public static void reloadMenu() {
   // Reloads each menu from menuBottom to menuTop and skips indexes outside the stack, such as -1
   // when no menu is active.
   if(menuStack!=null)
   for(int a=menuBottom;a<=menuTop;a++) {
      if(a>=0 && a<menuStack.length)
         menuStack[a].reload(true);
   }
}

/**
 * Opens a web page through an ACTION_VIEW intent, which Android hands to a matching app.
 */
public static void onFacebookPressed() {
   J2MEActivity
         .getInstance()
         .startActivity(
               new Intent(Intent.ACTION_VIEW, Uri
                     .parse("https://www.facebook.com/ExampleStudio/")));
}

/**
 * Only the remove-ad button does anything: it animates the button on the MyAds placement and
 * starts the remove_ads purchase; the other callbacks are empty.
 */
IAdBackendListener mAdBackendListener = new IAdBackendListener() {

   @Override
   public void onRequestAdSuccess(String placementKey)
   {
      // ad load success
   }
   
   @Override
   public void onRequestAdFailure(String placementKey, AdError error)
   {
      // ad load failure
   }
   
   @Override
   public void onPresentAd(String placementKey)
   {
      // present ad
   }
   
   @Override
   public void onLeaveApplication(String placementKey)
   {
      // leave App
   }
   
   @Override
   public void onDismissAd(String placementKey)
   {
     // dismiss ad
   }
   
   @Override
   public void onPressRemoveAdButton(String placementKey)
   {
      AdManager.startRemoveAdButtonAnimation("MyAds");
      InAppBilling.getInstance().requestPurchase("remove_ads",null);
   }
};
	/**
	 * Cleared by the first AdViewShower run, which then requests a new layout of the game layout.
	 */
	public static boolean isFirstShow = true;
	public static boolean hasFloatingAdView;
	/**
	 * Starts as true, so showAdmobView does nothing until hideAdmobView has run.
	 */
	public static boolean adViewsVisible = true;

	/**
	 * Gui gets the long click first; WorldMap is asked only when Gui reports false.
	 */
	public static boolean handleLongClick() {
		return Gui.handleLongClick() || WorldMap.handleLongClick();
	}

	// frame timing used by padFrameTime

	long startTime = System.currentTimeMillis();

	long endTime = System.currentTimeMillis();
}

package com.hg.townsmen6.util;

import com.hg.j2me.lcdui.Canvas;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.MenuImpl;

import java.util.ArrayList;

/**
 * Translates pen or key events into virtual keys, which can be queried later.
 */
public final class KeyHandler {
	public static final int VKEY_SINGLE = 1; // virtual key flag: suppress repeats
	public static final int VKEY_REPEAT = 2; // virtual key flag: allow repeats
	public static final int VKEY_DOUBLE = 4; // virtual key flag: generate double-click event

	public static final int VKEY_ALL = 255;

	/** The key state is not used */
	public static final int POINTER_STATE_NONE = 0;
	/** The pointer is raised after triggering a key event */
	public static final int POINTER_STATE_RELEASED = 1;
	/** The pointer is pressed */
	public static final int POINTER_STATE_PRESSED = 2;
	/** The pointer is pressed and dragged */
	public static final int POINTER_STATE_DRAG = 3;

	// Virtual key map array indices
	private static final int VKEY_MAP_VKEY_CODE = 0; // virtual key code
	private static final int VKEY_MAP_FLAGS = 1; // virtual key flags
	private static final int VKEY_MAP_LAST_ACTIVATION = 2; // used to detect
															// double-clicks
	private static final int VKEY_MAP_KEY_LIST = 3; // keys that activate this
													// virtual key
	private static final int VKEY_MAP_SIZE = 4;

	/** Keypad flags */
	private static int keyStates; // to detect pressed keys
	private static int keyStatesOld; // to detect pressed keys in previous
										// cycle
	private static int keyPressEvents; // keys pressed since last cycle
	private static int keyReleaseEvents; // keys released since last cycle

	/** Virtual key flags */
	private static int virtualKeyStates;
	private static int virtualKeyStatesOld;

	/** Pointer (touch pad) flags */
	private static int pointerState;
	private static int pointerStateOld;
	private static int pointerX;
	private static int pointerY;
	private static int pointerXOld;
	private static int pointerYOld;
	private static long pointerPressedTime;
	private static int pointerLastClickTime;
	private static int lastClickX;
	private static int lastClickY;
	private static boolean ignoreGesture;

	/** List of pointer events to be processed */
	private static ArrayList<PointerEvent> events;

	static {
		events = new ArrayList<PointerEvent>();
	}

	private static class PointerEvent {
		public int pointerState, pointerX, pointerY;

		public PointerEvent(int x, int y, int state) {
			this.pointerState = state;
			this.pointerX = x;
			this.pointerY = y;
		}
	}

	/**
	 * Prepare Key Handler.
	 */
	public static void init() {
		// Build Virtual Key map
		for (int i = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length; --i >= 0;) {
			int[] keys = Config.KEYHANDLER_VIRTUAL_KEY_MAP[i];
			int[] map = new int[VKEY_MAP_SIZE];
			Config.KEYHANDLER_VIRTUAL_KEY_MAP[i] = map;
			// Each row starts as code, flags, last activation, then key codes. It is replaced in
			// place by a 4-slot row whose last slot is a bitmask of key-table indices. For
			// example, keys at table indices 2 and 5 give mask 36. Run only once: a second pass
			// would read the mask as a key code.
			System.arraycopy(keys, 0, map, 0, VKEY_MAP_KEY_LIST);
			for (int j = keys.length; --j >= VKEY_MAP_KEY_LIST;)
				map[VKEY_MAP_KEY_LIST] |= (1 << getKeytableIndex(keys[j]));
		}
	}

	/**
	 * Process Keys.
	 */
	public static synchronized void processKeys() {
		// Joystick events are handled before pointer and key events in every cycle.
		processJoystickEvents();

		/** Process all events in queue */
		int size = events.size();
		// Process each event
		for (int i = 0; i < size; i++) {
			boolean cancel = false;
			PointerEvent event = events.get(i);
			pointerState = event.pointerState;
			pointerX = event.pointerX;
			pointerY = event.pointerY;

			int softKeyWidth = Math.max(0, Config.POINTER_SOFTKEY_WIDTH);
			int softKeyHeight = Math.max(0, Config.POINTER_SOFTKEY_HEIGHT);
			int softKeyBufferX = Config.HUD_EDGE_BUFFER_X;
			int softKeyBufferY = Config.HUD_EDGE_BUFFER_Y;

			// Ignore the rest of the gesture until the pointer is released
			if (ignoreGesture) {
				if (pointerState == POINTER_STATE_RELEASED) {
					ignoreGesture = false;
				}
				// While a gesture is ignored, every event up to and including its release is
				// swallowed. Last-click time is reset so the next tap is never a double-click.
				pointerState = pointerStateOld = POINTER_STATE_NONE;
				pointerLastClickTime = 0;
			} else {
				switch (pointerState) {
				case POINTER_STATE_NONE:
					cancel = true;
					break;
				case POINTER_STATE_PRESSED:
					pointerPressedTime = System.currentTimeMillis();
					boolean softkeyPressed = softkeyPressed(pointerX, pointerY, softKeyWidth, softKeyHeight, softKeyBufferX, softKeyBufferY);
					// A press reaches the game only at the start of a gesture, and not over a
					// soft-key area.
					if (!softkeyPressed && pointerStateOld == POINTER_STATE_NONE) {
						cancel = HG.handlePointerPressed(pointerX, pointerY, false, false);
					}
					break;
				case POINTER_STATE_RELEASED:
					MenuImpl.isFaceBookPressed = false;
					switch (pointerStateOld) {
					case POINTER_STATE_PRESSED:
						// With displayMode != 0, both soft keys sit at the right edge: the left soft
						// key at the bottom, the right one at the top. Otherwise the left soft key is
						// bottom-left and the right one bottom-right, each widened by the HUD edge
						// buffer.
						if (HG.displayMode != 0) {
							if (pointerX > Gfx.canvasWidth - softKeyWidth && pointerX < Gfx.canvasWidth && pointerY > Gfx.canvasHeight - softKeyHeight
									&& pointerY < Gfx.canvasHeight) {
								handleKey(Config.KEY_SOFTKEY_LEFT, true);
								handleKey(Config.KEY_SOFTKEY_LEFT, false);
								cancel = true;
							} else if (pointerX > Gfx.canvasWidth - softKeyWidth && pointerX < Gfx.canvasWidth && pointerY > 0 && pointerY < softKeyHeight) {
								handleKey(Config.KEY_SOFTKEY_RIGHT, true);
								handleKey(Config.KEY_SOFTKEY_RIGHT, false);
								cancel = true;
							}
						} else {
							if (pointerX > 0 && pointerX < softKeyWidth + softKeyBufferX && pointerY > Gfx.canvasHeight - softKeyHeight - softKeyBufferY
									&& pointerY < Gfx.canvasHeight) {
								handleKey(Config.KEY_SOFTKEY_LEFT, true);
								handleKey(Config.KEY_SOFTKEY_LEFT, false);
								cancel = true;
							} else if (pointerX > Gfx.canvasWidth - softKeyWidth - softKeyBufferX && pointerX < Gfx.canvasWidth
									&& pointerY > Gfx.canvasHeight - softKeyHeight - softKeyBufferY && pointerY < Gfx.canvasHeight) {
								handleKey(Config.KEY_SOFTKEY_RIGHT, true);
								handleKey(Config.KEY_SOFTKEY_RIGHT, false);
								cancel = true;
							}
						}
						if (!cancel) {
							// A tap within 250 of the previous tap counts as a double-click.
							boolean doubleClick = (HG.NOW - pointerLastClickTime) < 250;
							cancel = HG.handlePointerPressed(pointerX, pointerY, true, doubleClick);
							pointerLastClickTime = HG.NOW;
						}
						break;
					case POINTER_STATE_DRAG:
						// Dragging has ended
						HG.handlePointerReleased(pointerX, pointerY);
						break;
					// A release with no tracked press, for example after a cancel, is still
					// treated as a tap.
					case POINTER_STATE_NONE:
						boolean doubleClick = (HG.NOW - pointerLastClickTime) < 250;
						cancel = HG.handlePointerPressed(pointerX, pointerY, true, doubleClick);
						pointerLastClickTime = HG.NOW;
						break;
					}
					// Leaves the next event to see NONE as its previous state.
					pointerState = POINTER_STATE_NONE;
					break;
				case POINTER_STATE_DRAG:
					cancel = HG.handlePointerMove(pointerX, pointerY, pointerXOld, pointerYOld);
					break;
				}
				/** 
				 * Update state of pointer data. Cancel if requested. 
				 */
				if (cancel) {
					// Both states go to NONE so the next event starts a fresh gesture. The old
					// coordinates are kept.
					pointerState = POINTER_STATE_NONE;
					pointerStateOld = pointerState;
				} else {
					// Keep state to be able to track the next event
					pointerStateOld = pointerState;
					pointerXOld = pointerX;
					pointerYOld = pointerY;
				}
			}
		}
		events.clear();
		// Detect longClick event
		if (pointerState == POINTER_STATE_PRESSED && (System.currentTimeMillis() - pointerPressedTime) > Config.POINTER_LONG_PRESS_TIME) {
			// A press held over 500 ms becomes a centre-key tap if the game accepts it. The rest
			// of the gesture is then ignored.
			if (HG.handleLongClick()) {
				handleKey(Config.KEY_NAVKEY_CENTER, true);
				handleKey(Config.KEY_NAVKEY_CENTER, false);
				ignoreGesture = true;
			}
		}

		// Save previous virtual key states and reset
		virtualKeyStatesOld = virtualKeyStates;
		virtualKeyStates = 0;

		// Merge pressed keys into key state
		keyStates |= keyPressEvents;

		// Clear releases not yet processed
		if (keyReleaseEvents != 0) {
			// A key pressed and released in the same cycle stays down for this cycle. Its release
			// is kept pending and clears it next cycle. Keys only released are cleared now.
			int keys = (keyStates & keyReleaseEvents);
			int mask = ~(keys & ~keyPressEvents);
			keyReleaseEvents = keys & mask;
			keyStates &= mask;
		}
		keyPressEvents = 0;

		// Cache key states for sub-iterations
		int keyState = keyStates;

		/** Map keys and generate virtual keys */
		for (int i = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length; --i >= 0;) {
			boolean cancel = false;
			// Virtual key was active in the last cycle and not released
			// True when the virtual key was down last cycle. If it is still active, that means
			// held; otherwise it is reported as a release.
			boolean wasActive = (virtualKeyStatesOld & (1 << i)) != 0 && (keyReleaseEvents & (1 << i)) == 0;

			// Get key
			int[] map = Config.KEYHANDLER_VIRTUAL_KEY_MAP[i];

			// Check if any assigned keys are pressed
			boolean active = (map[VKEY_MAP_KEY_LIST] & keyState) != 0;
			if (active) {
				// Virtual key is currently in pressed state
				virtualKeyStates |= (1 << i);

				if (wasActive) {
					// Virtual key is held down
					if ((map[VKEY_MAP_FLAGS] & VKEY_REPEAT) != 0) {
						cancel = HG.handleKeyPress(map[VKEY_MAP_VKEY_CODE], false, true);
					}
				} else {
					int now = HG.NOW;

					// Check if this key supports double-clicks and if this is
					// in fact a double-click (same key pressed again in time)
					boolean doubleClick = (map[VKEY_MAP_FLAGS] & VKEY_DOUBLE) != 0
							&& (now - map[VKEY_MAP_LAST_ACTIVATION]) <= Config.KEY_DOUBLECLICK_TOLERANCE;
					if (doubleClick) {
						// Ensure that no other virtual key was activated
						// since the last activation of this one
						for (int j = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length; --j >= 0;)
							if (map[VKEY_MAP_LAST_ACTIVATION] < Config.KEYHANDLER_VIRTUAL_KEY_MAP[j][VKEY_MAP_LAST_ACTIVATION]
									&& (map[VKEY_MAP_KEY_LIST] & Config.KEYHANDLER_VIRTUAL_KEY_MAP[j][VKEY_MAP_KEY_LIST]) == 0) {
								doubleClick = false;
								break;
							}
					}

					// Generate a virtual key press event
					map[VKEY_MAP_LAST_ACTIVATION] = now;
					// The press is reported only for VKEY_SINGLE keys or on a double-click. Other
					// keys report only repeats (with VKEY_REPEAT) and the release.
					cancel = (map[VKEY_MAP_FLAGS] & VKEY_SINGLE) != 0 || doubleClick
							? HG.handleKeyPress(map[VKEY_MAP_VKEY_CODE], doubleClick, false)
							: false;
				}
			} else if (wasActive) {
				cancel = HG.handleKeyRelease(map[VKEY_MAP_VKEY_CODE]);
			}
			// The loop runs from the highest index down, so a cancel stops lower-index virtual
			// keys for this cycle.
			if (cancel) {
				// Reset all keys to prevent multiple entries
				releaseAllKeys();
				// No more repetition
				break;
			}
		}
	}

	/**
	 * Find index in key table for given key code
	 * 
	 * @param pKeyCode
	 *            keypad key
	 * @return index in key table
	 */
	public static int getKeytableIndex(int pKeyCode) {
		// The table holds pairs of key code and key text
		for (int i = Config.KEYHANDLER_KEY_MAP.length; (i -= 2) >= 0;)
			if (Config.KEYHANDLER_KEY_MAP[i] == pKeyCode)
				return (i >> 1);
		// Key not found
		return -1;
	}

	/**
	 * Handle key event
	 * 
	 * @param pKeyCode
	 *            J2ME Canvas keypad constant
	 * @param pPress
	 *            key press? otherwise key release
	 */
	public static void handleKey(int pKeyCode, boolean pPress) {
		// The index is half the pair position: a code at slot 6 gives index 3. The search runs
		// from the end, so the last duplicate wins, and -1 means not found.
		int keyIndex = getKeytableIndex(pKeyCode);
		if (pPress) {
			// Each press first releases every held key, so only the newest key counts as down.
			releaseAllKeys();
			keyPressEvents |= (1 << keyIndex);
		} else {
			keyReleaseEvents |= (1 << keyIndex);
		}
	}

	/**
	 * Update pointer (touch pad) state.
	 * 
	 * @param pPointerX
	 * @param pPointerY
	 * @param pPointerState
	 *            pointer state: press, release, drag
	 */
	public static synchronized void updatePointerState(int pPointerX, int pPointerY, int pPointerState) {
		PointerEvent last = null;
		if (events.size() > 0)
			last = events.get(events.size() - 1);
		switch (pPointerState) {
		case POINTER_STATE_PRESSED:
			lastClickX = pPointerX;
			lastClickY = pPointerY;
			// A new press after a queued, unprocessed release drops that earlier gesture.
			if (last != null && last.pointerState == POINTER_STATE_RELEASED)
				events.clear();
			events.add(new PointerEvent(pPointerX, pPointerY, POINTER_STATE_PRESSED));
			break;
		case POINTER_STATE_RELEASED:
			events.add(new PointerEvent(pPointerX, pPointerY, POINTER_STATE_RELEASED));
			break;
		case POINTER_STATE_DRAG:
			// Consecutive drags merge into one event carrying the latest position.
			if (last != null && last.pointerState == POINTER_STATE_DRAG) {
				last.pointerX = pPointerX;
				last.pointerY = pPointerY;
			} else {
				// A drag starts only after moving more than 50 in city-block distance from the
				// press point. For example, 30 across and 25 down gives 55.
				int diff = Math.abs(lastClickX - pPointerX) + Math.abs(lastClickY - pPointerY);
				if (diff > Config.POINTER_CLICK_TOLERANCE)
					events.add(new PointerEvent(pPointerX, pPointerY, pPointerState));
			}
			break;
		}
	}

	/**
	 * Release all pressed keys, e.g. when the user has opened a menu or when
	 * the app loses focus.
	 */
	public static void releaseAllKeys() {
		// Held and pending keys are marked released and are cleared in the next processKeys cycle.
		// The pointer gesture is also reset.
		keyReleaseEvents |= keyStates | keyPressEvents;
		pointerState = pointerStateOld = POINTER_STATE_NONE;
	}

	/**
	 * Forget about the last key activation, so that the next virtual key
	 * activation cannot be a double-click.
	 * 
	 */
	public static void releaseAllDoubleClicks() {
		for (int i = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length; --i >= 0;)
			Config.KEYHANDLER_VIRTUAL_KEY_MAP[i][VKEY_MAP_LAST_ACTIVATION] = 0;
	}

	/**
	 * Check if a virtual key was pressed in the current cycle.
	 * 
	 * @param pVirtualKeyIndex
	 *            index of the virtual key
	 * @return <code>true</code>if the virtual key is in pressed down state
	 */
	public static boolean isVKeyPressed(int pVirtualKeyIndex) {
		return (virtualKeyStates & (1 << pVirtualKeyIndex)) != 0;
	}

	/**
	 * Get the elapsed time since a virtual key was last pressed. If you hold
	 * down a key, the time will be reset immediately after activation.
	 * 
	 * @param pVirtualKeyIndex
	 *            index of the virtual key
	 * @return elapsed time since last activation in milliseconds
	 */
	public static int getKeyPressTime(int pVirtualKeyIndex) {
		// After releaseAllDoubleClicks() the activation is 0, so this returns HG.NOW itself.
		return (HG.NOW) - Config.KEYHANDLER_VIRTUAL_KEY_MAP[pVirtualKeyIndex][VKEY_MAP_LAST_ACTIVATION];
	}

	/**
	 * Query the pointer (touch pad) state.
	 * 
	 * @return <code>true</code> if pointer is pressed (or dragged)
	 */
	public static boolean isPointerPressed() {
		return pointerState == POINTER_STATE_PRESSED || pointerState == POINTER_STATE_DRAG;
	}

	public static int getPointerX() {
		return pointerX;
	}

	public static int getPointerY() {
		return pointerY;
	}

	/**
	 * @return String description
	 */
	public static String getKeyDescription(int pKeyText, int pKeyDesc) {
		StringBuffer buffer = new StringBuffer();
		int[] keyCodes = Config.KEYHANDLER_KEY_DESC[pKeyText];
		int size = keyCodes.length;
		for (int i = 0; i < size; i++) {
			buffer.append(Language.get(keyCodes[i]));
			if ((i + 1) < size) {
				buffer.append(',');
				buffer.append(' ');
			}
		}
		// Gives "A, B:\n" + description + "\n\n". The key names are comma-separated.
		buffer.append(':').append('\n');
		buffer.append(Language.get(pKeyDesc));
		buffer.append('\n');
		buffer.append('\n');
		return buffer.toString();
	}

	/**
	 * Get key text from virtual key port index
	 * 
	 * @param pVKeyPort
	 *            index in virtual key map
	 * @return key text
	 */
	public static int getKeyText(int pVKeyPort) {
		int map = Config.KEYHANDLER_VIRTUAL_KEY_MAP[pVKeyPort][VKEY_MAP_KEY_LIST];
		for (int i = 0; i < 32; i++) {
			if ((map & (1 << i)) != 0) {
				// Return first defined key text
				return Config.KEYHANDLER_KEY_MAP[(i << 1) + 1];
			}
		}
		return 0;
	}

	public static boolean softkeyPressed(int x, int y, int softKeyWidth, int softKeyHeight, int softKeyBufferX, int softKeyBufferY) {
		if (HG.displayMode != 0) {
			if (pointerX > Gfx.canvasWidth - softKeyWidth && pointerX < Gfx.canvasWidth && pointerY > Gfx.canvasHeight - softKeyHeight
					&& pointerY < Gfx.canvasHeight) {
				return true;
			} else if (pointerX > Gfx.canvasWidth - softKeyWidth && pointerX < Gfx.canvasWidth && pointerY > 0 && pointerY < softKeyHeight) {
				return true;
			}
		} else {
			if (pointerX > 0 && pointerX < softKeyWidth + softKeyBufferX && pointerY > Gfx.canvasHeight - softKeyHeight - softKeyBufferY
					&& pointerY < Gfx.canvasHeight) {
				return true;
			} else if (pointerX > Gfx.canvasWidth - softKeyWidth - softKeyBufferX && pointerX < Gfx.canvasWidth
					&& pointerY > Gfx.canvasHeight - softKeyHeight - softKeyBufferY && pointerY < Gfx.canvasHeight) {
				return true;
			}
		}
		return false;
	}

	private KeyHandler() {
		// prevent other classes from instantiating a KeyHandler
	}

	/*
	 * -----------------------------------------------------------------------
	 * Multi-joystick
	 * -----------------------------------------------------------------------
	 */
	private static final int JOYSTICK_PADS_NUMBER = 2;
	private static final int JOYSTICK_EVENT_QUEUE_SIZE = 3; // number of events
															// per pad in queue

	// check a joystick-triggered event against a threshold
	private static final int JOYSTICK_PRESS_TIMEOUT = 50;

	/**
	 * Slots are preallocated. Incoming values are copied field by field, so the caller's event
	 * object is never stored.
	 */
	private static final Canvas.PointerData mJoystickEvents[][] = new Canvas.PointerData[JOYSTICK_PADS_NUMBER][JOYSTICK_EVENT_QUEUE_SIZE];

	private static Canvas.PointerData[][] mJoystickEventsQueue = null;
	// number of events per pad in queue
	private static int mJoystickEventsSize[] = new int[JOYSTICK_PADS_NUMBER];
	// guards mJoystickEvents and mJoystickEventsSize
	private static final Object mJoystickEventsLock = new Object();

	private static Canvas.PointerData mJoystickLastEvent[] = new Canvas.PointerData[JOYSTICK_PADS_NUMBER];
	private static long mJoystickLastEventTime[] = new long[JOYSTICK_PADS_NUMBER];

	// Actions: 0 = down, 1 = up, 2 = move, 3 and 4 are treated as up
	public static void updateJoystickState(int pad, Canvas.PointerData event) {
		// Created lazily by whichever of update or process runs first.
		if (mJoystickEventsQueue == null)
			setupJoystickQueue();

		synchronized (mJoystickEventsLock) {
			Canvas.PointerData last = null;
			if (mJoystickEventsSize[pad] > 0)
				last = mJoystickEvents[pad][mJoystickEventsSize[pad] - 1];
			switch (event.action) {
			case 0:
				// A down after a stored up starts the pad's list over.
				if (last != null && last.action == 1)
					mJoystickEventsSize[pad] = 0;
				mJoystickEvents[pad][mJoystickEventsSize[pad]].action = event.action;
				mJoystickEvents[pad][mJoystickEventsSize[pad]].touchX = event.touchX;
				mJoystickEvents[pad][mJoystickEventsSize[pad]].touchY = event.touchY;
				mJoystickEventsSize[pad]++;
				break;
			case 2:
				// Consecutive moves merge into one entry with the latest position.
				if (last != null && last.action == 2) {
					mJoystickEvents[pad][mJoystickEventsSize[pad] - 1].touchX = event.touchX;
					mJoystickEvents[pad][mJoystickEventsSize[pad] - 1].touchY = event.touchY;
				} else {
					mJoystickEvents[pad][mJoystickEventsSize[pad]].action = event.action;
					mJoystickEvents[pad][mJoystickEventsSize[pad]].prevTouchX = event.prevTouchX;
					mJoystickEvents[pad][mJoystickEventsSize[pad]].prevTouchY = event.prevTouchY;
					mJoystickEvents[pad][mJoystickEventsSize[pad]].touchX = event.touchX;
					mJoystickEvents[pad][mJoystickEventsSize[pad]].touchY = event.touchY;
					mJoystickEventsSize[pad]++;
				}
				break;
			case 3:
			case 4:
			case 1:
				// Actions 3 and 4 are stored as up (1), and back-to-back ups are stored once.
				if (last == null || last.action != 1) {
					mJoystickEvents[pad][mJoystickEventsSize[pad]].action = 1;
					mJoystickEvents[pad][mJoystickEventsSize[pad]].touchX = event.touchX;
					mJoystickEvents[pad][mJoystickEventsSize[pad]].touchY = event.touchY;
					mJoystickEventsSize[pad]++;
				}
				break;
			}
		}
	}

	private static void processJoystickEvents() {
		if (mJoystickEventsQueue == null)
			setupJoystickQueue();

		int[] eventsNum = new int[JOYSTICK_PADS_NUMBER];
		// Events are copied out under the lock so the game handlers run without holding it.
		synchronized (mJoystickEventsLock) {
			for (int pad = 0; pad < JOYSTICK_PADS_NUMBER; ++pad) {
				eventsNum[pad] = mJoystickEventsSize[pad];
				for (int j = 0; j < mJoystickEventsSize[pad]; ++j) {
					mJoystickEventsQueue[pad][j].action = mJoystickEvents[pad][j].action;
					mJoystickEventsQueue[pad][j].prevTouchX = mJoystickEvents[pad][j].prevTouchX;
					mJoystickEventsQueue[pad][j].prevTouchY = mJoystickEvents[pad][j].prevTouchY;
					mJoystickEventsQueue[pad][j].touchX = mJoystickEvents[pad][j].touchX;
					mJoystickEventsQueue[pad][j].touchY = mJoystickEvents[pad][j].touchY;
				}
				mJoystickEventsSize[pad] = 0;
			}
		}
		for (int pad = 0; pad < JOYSTICK_PADS_NUMBER; ++pad) {
			if (eventsNum[pad] == 0) {
				// If no events and last event was not UP, make new "internal" event
				if (mJoystickLastEvent[pad] != null && mJoystickLastEvent[pad].action != 1) {
					// Release the pad if no event arrived within the timeout
					if (HG.NOW - mJoystickLastEventTime[pad] > JOYSTICK_PRESS_TIMEOUT) {
						HG.handleJoystickRelease(pad, mJoystickLastEvent[pad].touchX, mJoystickLastEvent[pad].touchY);
						mJoystickLastEvent[pad] = null;
					} else {
						HG.handleJoystickMove(pad, mJoystickLastEvent[pad].touchX, mJoystickLastEvent[pad].touchY, mJoystickLastEvent[pad].touchX,
								mJoystickLastEvent[pad].touchY);
					}
					continue;
				}
			} else {
				for (int j = 0; j < eventsNum[pad]; ++j) {
					Canvas.PointerData currentEvent = mJoystickEventsQueue[pad][j];
					int lastAction;
					if (mJoystickLastEvent[pad] != null)
						lastAction = mJoystickLastEvent[pad].action;

					mJoystickLastEvent[pad] = currentEvent;
					mJoystickLastEventTime[pad] = HG.NOW;
					switch (currentEvent.action) {
					case 0:
						HG.handleJoystickPress(pad, currentEvent.touchX, currentEvent.touchY);
						break;
					case 1:
						HG.handleJoystickRelease(pad, currentEvent.touchX, currentEvent.touchY);
						break;
					case 2:
						HG.handleJoystickMove(pad, currentEvent.touchX, currentEvent.touchY, currentEvent.prevTouchX, currentEvent.prevTouchY);
						break;
					}
				}
			}
		}
	}

	private static void setupJoystickQueue() {
		mJoystickEventsQueue = new Canvas.PointerData[JOYSTICK_PADS_NUMBER][JOYSTICK_EVENT_QUEUE_SIZE];
		for (int i = 0; i < JOYSTICK_PADS_NUMBER; i++) {
			for (int j = 0; j < JOYSTICK_EVENT_QUEUE_SIZE; j++) {
				mJoystickEvents[i][j] = new Canvas.PointerData();
				mJoystickEventsQueue[i][j] = new Canvas.PointerData();
			}
		}
	}

}

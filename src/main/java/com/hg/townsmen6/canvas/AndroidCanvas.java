package com.hg.townsmen6.canvas;

import android.view.KeyEvent;

import com.hg.j2me.lcdui.Canvas;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.util.KeyHandler;

/**
 * Forwards platform canvas callbacks to HG and KeyHandler. Keys go through translateKeyCode first,
 * and only mapped keys reach KeyHandler.
 */
public class AndroidCanvas extends com.hg.j2me.lcdui.Canvas 
{

	@Override
	public void joystickEvent(int joystickID, Canvas.PointerData state) 
	{
		KeyHandler.updateJoystickState(joystickID, state);
	}
	
	public AndroidCanvas() 
	{
		super();
	}
	
	@Override
	public void paint(Graphics g) 
	{
		HG.paint(g);
	}

	private int translateKeyCode(int keyCode)
	{
		// Maps Android key codes to the game's internal key codes.
		// Unmapped keys yield Integer.MAX_VALUE and are ignored by the callers.
		int keyOut = Integer.MAX_VALUE;

		switch (keyCode) 
		{	
			case 1337: keyOut = Config.KEY_CHEAT; 				break;
			case KeyEvent.KEYCODE_BACK: keyOut = Config.KEY_BACKKEY; 				break; 	// KEYCODE_BACK
			// Key 1338 gives no game key. It calls onSystemPause when HG.instance is set, then
			// falls through to Integer.MAX_VALUE, so it runs on both press and release.
			case 1338: if (HG.instance != null) HG.instance.onSystemPause(); 			break;

			case KeyEvent.KEYCODE_DPAD_DOWN: keyOut = Config.KEY_NUM_8; 				break; 	// KEYCODE_DPAD_DOWN
			case KeyEvent.KEYCODE_DPAD_LEFT: keyOut = Config.KEY_NUM_4; 				break; 	// KEYCODE_DPAD_LEFT
			case KeyEvent.KEYCODE_DPAD_UP: keyOut = Config.KEY_NUM_2; 				break; 	// KEYCODE_DPAD_UP
			case KeyEvent.KEYCODE_DPAD_RIGHT: keyOut = Config.KEY_NUM_6; 				break; 	// KEYCODE_DPAD_RIGHT
			case KeyEvent.KEYCODE_DPAD_CENTER: keyOut = Config.KEY_NUM_5; 				break; 	// KEYCODE_DPAD_CENTER

			// L1 and X send the same key.
			case KeyEvent.KEYCODE_BUTTON_L1: keyOut = Config.KEY_SOFTKEY_LEFT; 	break; 	// KEYCODE_BUTTON_L1
			case KeyEvent.KEYCODE_BUTTON_R1: keyOut = Config.KEY_SOFTKEY_RIGHT; 	break; 	// KEYCODE_BUTTON_R1

			case KeyEvent.KEYCODE_BUTTON_X: keyOut = Config.KEY_SOFTKEY_LEFT; 			break; 	// KEYCODE_BUTTON_X
			case KeyEvent.KEYCODE_BUTTON_Y: keyOut = Config.KEY_NUM_STAR; 	break; 	// KEYCODE_BUTTON_Y
			
			case KeyEvent.KEYCODE_BUTTON_START: keyOut = Config.KEY_NUM_7; 				break; 	// KEYCODE_BUTTON_START
			case KeyEvent.KEYCODE_BUTTON_SELECT: keyOut = Config.KEY_NUM_HASH; 			break; 	// KEYCODE_BUTTON_SELECT

		}		
		return keyOut;
	}

	/** Sent when the user presses a key. 
	 * (param keyCode) */
	public void keyPressed(int keyCode)
	{		
		int keyAdapted = translateKeyCode(keyCode);		
		
		if(keyAdapted < Integer.MAX_VALUE)
		{
			KeyHandler.handleKey(keyAdapted, true);
		}
						
	}
	

	/** Sent when the user releases a key. 
	 * (param keyCode) */
	public void keyReleased(int keyCode)
	{
		int keyAdapted = translateKeyCode(keyCode);
		
		if(keyAdapted < Integer.MAX_VALUE)
		{
			KeyHandler.handleKey(keyAdapted, false);
		}	
		
	}

		
	/** Sent when the user presses the pointer. 
	 * (param x) x coordinate of where the pointer was pressed 	
	 * (param y) y coordinate of where the pointer was pressed */
	public void pointerPressed(int x, int y)
	{
		// Pointer state codes are 2 for pressed, 1 for released and 3 for dragged; the three
		// handlers must keep them distinct.
		KeyHandler.updatePointerState(x, y, KeyHandler.POINTER_STATE_PRESSED);
	}

	/** Sent when the user releases pointer. 
	 * (param x) x coordinate of where the pointer was released 	
	 * (param y) y coordinate of where the pointer was released */
	public void pointerReleased(int x, int y)
	{
		KeyHandler.updatePointerState(x, y, KeyHandler.POINTER_STATE_RELEASED);
	}	

	public void pointerDragged(int x, int y)
	{
		KeyHandler.updatePointerState(x, y, KeyHandler.POINTER_STATE_DRAG);
	}	
	
	/** Sent when the Canvas is removed from being the current Displayable. */
	@Override
	public void hideNotify() 
	{
		// Assumes HG.instance is non-null whenever the canvas is hidden or shown.
		HG.instance.pauseApp();
	}

	/** Sent when the Canvas is set to be the current Displayable. */
	@Override
	public void showNotify() 
	{
		// The size is pushed before resuming, so the resumed game starts with the current
		// dimensions.
		HG.handleSizeChanged(getWidth(), getHeight());
		HG.instance.resumeApp();
	}

	/** Called by the system to inform the Canvas that its size has been changed. */
	@Override
	public void sizeChanged(int pWidth, int pHeight) 
	{
		HG.handleSizeChanged(pWidth, pHeight);
	}
}

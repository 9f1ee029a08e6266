/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): replaces its MIDP Canvas,
 * here an Android view.
 */
package com.hg.j2me.lcdui;

import android.view.MotionEvent;
import android.view.View;

import com.hg.j2me.J2MEActivity;

/**
 * A view the game paints through a Graphics. Touches on it arrive as pointer events; keys and
 * joystick motion arrive from J2MEActivity, and showing or hiding it from Display and the
 * activity.
 */
public abstract class Canvas extends View {

	/**
	 * One joystick event: action is a MotionEvent action (ACTION_DOWN, ACTION_UP, ACTION_MOVE),
	 * touchX/touchY the stick position and prevTouchX/prevTouchY the position reported before.
	 */
	public static class PointerData {
		public int action;
		public float touchX;
		public float touchY;
		public float prevTouchX;
		public float prevTouchY;
	}

	protected Canvas() {
		super(J2MEActivity.getInstance());
	}

	protected abstract void paint(Graphics g);

	/** Asks for paint to be called; may be called from any thread. */
	public final void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		Graphics g = new Graphics(canvas, getWidth(), getHeight());
		paint(g);
		canvas.restoreToCount(g.saveCount);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		sizeChanged(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pointerReleased(x, y);
			break;
		}
		return true;
	}

	/** @param keyCode the Android key code */
	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	/** @param joystickID 0 for the left stick, 1 for the right one */
	public void joystickEvent(int joystickID, PointerData state) {
	}

	/** Called before the canvas is shown, and when the activity is resumed or gains the focus. */
	public void showNotify() {
	}

	/** Called when the canvas is replaced, and when the activity is paused or loses the focus. */
	public void hideNotify() {
	}

	public void sizeChanged(int w, int h) {
	}
}

/*
 * Stand-in for the maker's J2ME-on-Android library (not the real one): replaces its MIDlet base
 * class.
 */
package com.hg.j2me.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.hg.j2me.J2MEActivity;

/**
 * The application run by J2MEActivity, which calls the life cycle methods and passes on the
 * options menu.
 */
public abstract class MIDlet {

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/**
	 * Called when the system pauses the application (the activity is paused); pauses the MIDlet.
	 */
	public void onSystemPause() {
		pauseApp();
	}

	/**
	 * Finishes the activity, and with it the application, unless it is already finishing.
	 */
	public final void notifyDestroyed() {
		J2MEActivity activity = J2MEActivity.getInstance();
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Opens the URL with the app that views it (ACTION_VIEW).
	 * 
	 * @return false: the MIDlet need not exit for the request to be handled
	 */
	public final boolean platformRequest(String url) {
		// Unlike MIDP, no ConnectionNotFoundException is declared; a URL that no app can view
		// fails with Android's ActivityNotFoundException from startActivity.
		J2MEActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	/** @return true to show the menu; by default there is none */
	public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
		return false;
	}

	public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		return false;
	}
}

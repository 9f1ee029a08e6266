package com.hg.townsmen6.util;

import com.hg.j2me.lcdui.Display;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Options;

public final class Device {

	// ============================================================================
	/**
	 * Initiates vibration if supported and activated.
	 * 
	 * @param pMillis Duration in milliseconds.
	 * @return Boolean: vibration successfully initiated?
	 * ============================================================================
	 */
	public static final boolean vibrate(int pMillis) {
		// option 6: vibration, value 1: on
		if (HG.getOption(Options.VIBRATION) == 1) {
			// Only when option 6 is 1. The result is whatever the display reports, so false can
			// also mean the device refused.
			return Display.getDisplay(HG.instance).vibrate(pMillis);
		}
		return false;
	}


	// ============================================================================
	/**
	 * Stops ongoing vibration
	 * ============================================================================
	 */
	public static final void stopVibra() {
		if (HG.getOption(Options.VIBRATION) == 1) {
			// A duration of zero stops a running vibration, as in MIDP. The same option check as
			// vibrate() applies.
			Display.getDisplay(HG.instance).vibrate(0);
		}
	}

	
	public static final void updateOptions() {
		
	}


	// ============================================================================
	/**
	 * Initiates a platform request, e.g. to open a URL in the default browser.
	 * 
	 * @param pURL
	 *            Uniform Resource Locator of the website to be shown.
	 * ============================================================================
	 */
	public static void doPlatformRequest(String pURL) {
		boolean success = false;
		if (pURL != null && pURL.length() > 0) {
			try {
				HG.instance.platformRequest(pURL);
				success = true;
			} catch (Exception e) {
				HG.handleError(e, "Device.doPlatformRequest()");
			}
		}
		if (success) {
			// Sent only when platformRequest returned without throwing. A null or empty URL, or a
			// failed request, never reaches this command.
			HG.handleCommand(Command.EXIT, 0);
		}
	}
}

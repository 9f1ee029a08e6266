package com.hg.townsmen6.conf;

public interface ScreenFade {

	/**
	 * RECT (0) is the only fade type defined here.
	 */
	public static final int
	// Rectangle fade in/out
	RECT = 											0x0000;
}

/*
 * Option slot indices 0 to 9, with COUNT (10) giving the number of slots.
 */
package com.hg.townsmen6.conf;

public interface Options {

	/**
	 * The four sound modes 0 to 3 come before the two volume slots.
	 */
	public static final int
	// Sound options
	SOUND_OFF =											0,
	SOUND_MUSIC =										1,
	SOUND_SFX =											2,
	SOUND_SFX_MUSIC =									3,
	SOUND_VOLUME_BGM =									4,
	SOUND_VOLUME_SFX =									5,	
	
	// General
	VIBRATION =     									6,
	BACKLIGHT = 										7,
	LANGUAGE =											8,
	ADS_OFF = 											9,
	// Number of options
	COUNT = 											10;	
}

/*
 * Sound group ids: music groups 0 to 2, then effect groups 3 to 5.
 */
package com.hg.townsmen6.conf;

public interface SoundGroup 
{
	public static final int
	MUSIC_MENU =											0,
	MUSIC_END =												1,
	MUSIC_INGAME =											2,
	
	SFX_INGAME =											3,
	SFX_MENU =												4,
	SFX_WORLDMAP =											5;
}

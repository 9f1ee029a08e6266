/*
 * Loading step ids and interval values; VOID and INTERVAL_DATA both equal 0.
 */
package com.hg.townsmen6.conf;

public interface Loading 
{
		
	final int VOID =					0,
		VOID2 =									6,
		LANGUAGE =								1,
		APPLICATION =							2,
		GAME =									3,
		WORLD =									4,
		MOREGAMES_IMAGE =						5,
		INTERVAL_DATA =							0,
		INTERVAL_SOUNDS =						66,
		INTERVAL_GRAPHICS =						33;
}

package com.hg.townsmen6.conf;

public interface Fonts 
{	

	/**
	 * Role names are aliases of the three base fonts: 0 is MEDIUM_BOLD, 1 is SMALL and 2 is
	 * SMALL_BOLD. Each font has OFFSET_ARRAY_ENTRIES = 4 properties, indexed by PROPERTY_* 0 to 3.
	 */
	public static final int
	SMALL =										1,
	SMALL_BOLD =								2,
	SMALL_ITALIC =								3,
	// None of the above.
	MEDIUM_BOLD =								0, 
	MENU_ITEM = 								0,
	MENU_TEXT = 								1,
	// Small bold
	MISSION_TITLE = 							2,
	// Small
	MISSION_LEVEL = 							1,
	// Small bold
	MISSION_GOAL =								2,
	// Small
	CUTSCENE = 									1,
	// Small
	CUTSCENE_EMPHASIS = 						1,	
	// Small bold
	CUTSCENE_TECHNICAL = 						2,
	// Small bold
	CUTSCENE_RESEARCH = 						2,
	// Small
	PAUSE =										1,
	// Moregames
	MOREGAMES =									2,
	
	OFFSET_ARRAY_ENTRIES =						4,
	PROPERTY_OFFSET_X =							0,
	PROPERTY_OFFSET_Y =							1,
	PROPERTY_OFFSET_H =							2,
	PROPERTY_HEIGHT =							3;
}

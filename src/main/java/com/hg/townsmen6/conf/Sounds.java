/*
 * Numbers every sound from 0 to 41 without gaps: menu and in-game music up to 7, ambient sounds 8
 * to 24, combat and propaganda events 25 to 28, GUI sounds 29 to 38 and coin sounds 39 to 41.
 */
package com.hg.townsmen6.conf;

/**
 * IGM_VARIATION1 to IGM_VARIATION6 take 2 to 7 in order, so variation n is IGM_VARIATION1 + n - 1;
 * the fourth is 2 + 3 = 5.
 */
public interface Sounds {


//MENU LOOP
	
	public static final int
	MENU_LOOP_1 =                                    0,	
	MENU_END = 										1,
	IGM_VARIATION1 = 								2,
	IGM_VARIATION2 =								3,
	IGM_VARIATION3 =								4,
	IGM_VARIATION4 =								5,
	IGM_VARIATION5 =								6,
	IGM_VARIATION6 =								7,
	AMBIENT_THUNDER =       	                    8,
	AMBIENT_BARRACKS =									9,
	AMBIENT_BELL_HOUR =									10,
	AMBIENT_BELL_QUARTER =								11,
	AMBIENT_CONSTRUCTION_1 =								12,
	AMBIENT_CONSTRUCTION_2 =								13,
	AMBIENT_FARM_1 =				   						14,
	AMBIENT_FARM_2 =				   						15,
	AMBIENT_FOREST_1 =									16,
	AMBIENT_FOREST_2 =									17,
	AMBIENT_MARKET =									18,
	AMBIENT_MINE =					    				19,
	AMBIENT_PIG =										20,
	AMBIENT_RAIN =										21,
	AMBIENT_SMITH =										22,
	AMBIENT_TIMBER =									23,
	AMBIENT_WOODCHUCK =									24,
	
	EVENT_COMBAT_1 =									25,
	EVENT_COMBAT_2 =									26,
	EVENT_COMBAT_3 =									27,
	EVENT_PROPAGANDA_1 =								28,

	// GUI sounds
	GUI_BUILD =											29,
	GUI_CHANGE =										30,
	GUI_DEMOLISH =										31,
	GUI_FINISHED =										32,
	GUI_MONEY =											33,
	GUI_NOTIFY =										34,
	GUI_POP =											35,
	GUI_PROPAGANDIST =									36,
	GUI_SELECT =										37,
	GUI_TROOPS =										38,
	
	COIN_THROW =										39,
	COIN_STRIKE =										40,
	COIN_ENEMY =										41;
}

package com.hg.townsmen6.conf;

/**
 * Game commands start at 2, with NULL at 1 and NOTHING at -1. The framework commands at 0x1002 to
 * 0x1006 (4098 to 4102) sit far above the game range, so the two sets cannot overlap.
 */
public interface Command {
	/** Start a new game */
	final int START_GAME = 2,
	/** Get back into the game */
	CONTINUE_GAME = 3,
	/** Close the game */
	CLOSE_GAME = 4,
	/** Save the game and close it */
	SAVE_AND_CLOSE_GAME = 5,
	/** Display the Product Menu*/
	MOREGAMES_DISPLAY = 6,
	/** Show Worldmap */
	WORLDMAP = 7,
	/** Show Worldmap Coins */
	WORLDMAP_COIN = 8,
	/** Show Worldmap Briefing */
	WORLDMAP_BRIEFING = 9,
	/** Restart Campaign */
	RESTART_CAMPAIGN = 10,
	/** Restart open end game */
	RESTART_OPENEND = 11,
	/** Load open end game */
	LOAD_OPENEND = 12,
	/** Load a Campaign */
	LOAD_CAMPAIGN = 13,
	/** Finalize map generation */
	MAPGEN_FINALIZE = 14,
	/** Open the language selection */
	LANGUAGE_SELECTION = 15,
	/** Run the regular demo*/
	DEMO_START = 16,
	/** Exit the demo*/
	DEMO_EXIT = 17,
	/** Buy the full version */
	DEMO_BUY = 18,
	/** Enable Sound  */
	SOUND_ENABLE = 19,
	/** Disable Sound  */
	SOUND_DISABLE = 20,
	/** Show the option menu  */
	SHOW_OPTIONS = 21,
	/** Null Command, just closes dialog */
	NULL = 1,
	/** Nothing happens */
	NOTHING = -1,

	SAVE_OPTIONS = 0x1002,
	RESTORE_OPTIONS = 0x1003,
	EXIT = 0x1004,
	BACK = 0x1005,
	ACTION = 0x1006;
}

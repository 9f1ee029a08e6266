/*
 * Assigns color indices 0 through 38 with no gaps or repeats, grouped by screen: splash,
 * more-games list, menu and slider, mission, cutscene, research, flags, world map and demo splash.
 */
package com.hg.townsmen6.conf;

/** Color indices. */
public interface Colors 
{
	/**
	 * Values follow declaration order, so a new color added after DEMO_SPLASH would take 39.
	 */
	int
	SPLASH_0 =							0,
	SPLASH_1 =							1,
	SPLASH_2 =							2,
	SPLASH_3 =							3,
	SPLASH_4 =							4,
	MOREGAMES_TEXT =					5,
	MOREGAMES_TEXT_EFFECT =				6,
	MOREGAMES_TEXT_SEL =				7,
	MOREGAMES_TEXT_SEL_EFFECT =			8,
	MENU_BACKGROUND =					9,
	MENU_AREA_BACKGROUND =				10,
	MENU_AREA_BACKGROUND_BORDER =		11,
	MENU_ITEM_TEXT =					12,
	MENU_ITEM_TEXT_EFFECT =				13,
	MENU_ITEM_ERROR =					14,    
	MENU_TEXT =							15,    
	MENU_SELECTED_ITEM_TEXT =			16,
	MENU_SELECTED_ITEM_TEXT_EFFECT =	17,
	MENU_SLIDER_TERMINATOR =			18,
	MENU_SLIDER_HORIZONTAL_BAR =		19,
	MENU_SLIDER_CURRENT_BAR =			20,
	MISSION_LEVEL =						21,
	MISSION_TITLE =						22,
	MISSION_GOAL_TRUE =					23,
	MISSION_GOAL_FALSE =				24,
	CUTSCENE =							25,
	CUTSCENE_EMPHASIS =					26,
	CUTSCENE_TECHNICAL =				27,
	CUTSCENE_RESEARCH =					28,
	RESEARCH =							29,
	ACTION_KEYS =						30,
	FLAG_L = 							31,
	FLAG_M = 							32,
	FLAG_R =							33,
	WORLD_OK =							34,
	WORLD_NA =							35,
	WORLD_OPTIONAL =					36,
	WORLD_PLAYABLE =					37,
	DEMO_SPLASH =						38;
}

/*
 * Holds the game's build settings: feature switches for graphics, sound, storage and debug output,
 * screen and timing numbers, key codes, and tables that turn device keys into virtual keys. Nearly
 * every field is static final, so the switches are compile-time constants; the four softkey and
 * HUD sizes are the only non-final ints and can be reassigned at runtime. The key codes are what
 * AndroidCanvas produces from Android key events before passing them to KeyHandler. Several tables
 * are parallel arrays indexed by the same constants, so their order must match.
 */
package com.hg.townsmen6.conf;

import com.hg.townsmen6.R;

public class Config 
{

	public static final String 
	RECORDSTORE_NAME = "Townsmen6";

	public static final boolean
	VIDEO_VERSION = false;
	
	public static final boolean CONTROL_OUTPUT_VERSION = false;
	
	// FRAMEWORK settings
	
	// REALLY IMPORTANT PUBLIC
	public final static boolean GRAPHICS_SUPPORT_FULLSCREEN 							= true;
	public final static boolean GRAPHICS_SUPPORT_COLORIZER 								= true;
	public final static boolean GRAPHICS_SUPPORT_COLORIZER_PROC_COLORFILTER 			= true;
	public final static boolean GRAPHICS_SUPPORT_COLORIZER_PROC_GREYSCALE 				= true;
	public final static boolean GRAPHICS_SUPPORT_COLORIZER_PROC_INVERT					= true;
	
	// REALLY IMPORTANT PRIVATE
	public final static boolean GRAPHICS_SUPPORT_BACKBUFFER 							= false;
	public final static boolean GRAPHICS_SUPPORT_DYNAMIC_IMAGE_LOADING 					= false;
	
	
	public final static int GRAPHICS_FRAMETABLE_DATATYPE								= 16;
	
	public final static boolean GRAPHICS_DRAWSTRING_SUPPORT_OUTLINES 					= false;
	public final static boolean GRAPHICS_DRAWSTRING_SUPPORT_SHADOWS 					= true;
	public final static boolean GRAPHICS_CLIP_IMAGES_TO_SCREEN 							= false;
	public final static boolean USE_GFX_DRAWSTRING_IN_DRAW_NUMBERS 						= false;
	
	
	/**
	 * The two flags are set opposite ways, so drawing uses drawRegion and not a sprite class.
	 */
	public final static boolean GRAPHICS_USE_DRAWREGION 								= true;
	public final static boolean GRAPHICS_USE_SPRITECLASS 								= false;
	
	
	/**
	 * Macro groups are on, so the MGROUP tables at the end of this class apply; images and sounds
	 * are not packed.
	 */
	public static final boolean 
	USE_MACROGROUPS = true,
	USE_PACKED_IMAGES = false,
	USE_PACKED_SOUNDS = false;

	public static final int 
	SOUND_USE_ONE_SOUND_PER_FRAMES								= 0;
	
	/**
	 * Simultaneous sounds are enabled, and SOUND_MAX_SIMULTANEOUS_SOUND_SFX below sets the effect
	 * limit to 10. DEVICE_HAS_MOTION being false agrees with USE_MGROUP_MOTION and
	 * MGROUP_MOTION_LOADING, both off further down.
	 */
	public static final boolean
	SOUND_HAS_SFX 												= true,
	SOUND_USE_SOUND_LENGTH 										= false,
	SOUND_STOP_ON_CLOSE_APP										= false,
	SOUND_SUPPORT_SIMULTANEOUS_SOUNDS                           = true,	
	SOUND_SUPPORT_DYNAMIC_LOADING                               = true, 
	USE_SOUNDCLASS 												= true,

	USE_SINGLE_RECORDSTORE                                      =  false,
	SUPPORT_MULTI_LANGUAGES_IN_OPTIONS							= true,
	
	// DEVICE abilities
	DEVICE_HAS_POINTER											= true,
	DEVICE_HAS_MOTION											= false,
	SUPPORT_POINTER_CLICKED_RESPONSE							= false,    

	// PRIVATE (only used under the hood)
	USE_RECORDSTORE_ENUMERATION									= false;

	/**
	 * RS_OPTIONS to RS_OPENEND name record slots 0 to 3, while RECORDSTORE_NUM_RECORDS is 8,
	 * leaving slots 4 to 7 unnamed here. WIDTH and HEIGHT give a 360 by 640 layout, taller than
	 * wide, beside the 240 by 320 video size.
	 */
	public static final int
	MIDP2_0                                                     = 0x1,
	SOUND_MAX_SIMULTANEOUS_SOUND_SFX                            = 10,
	
	RS_OPTIONS                                                  = 0,
	RS_CAMPAIGN													= 1,
	RS_MISSION													= 2,
	RS_OPENEND													= 3,
	RECORDSTORE_NUM_RECORDS                                     = 8,

	NOTCHBAR_MAPSIZE                                          = 0,
	NOTCHBAR_WATER                                            = 1,
	NOTCHBAR_ENEMY                                            = 2,
	
	VIDEO_WIDTH													= 240,
	VIDEO_HEIGHT												= 320,
	
	WIDTH                                                       = 360,
	HEIGHT                                                      = 640,

	// POINTER
	POINTER_CLICK_TOLERANCE										= 50;

	/**
	 * Not final, unlike the rest, so these four sizes can change at runtime; both softkey sides
	 * start at 52 and both edge buffers at 26.
	 */
	public static int
	POINTER_SOFTKEY_WIDTH 									 	= 52,
	POINTER_SOFTKEY_HEIGHT 									  	= 52,
	HUD_EDGE_BUFFER_X											= 26,
	HUD_EDGE_BUFFER_Y											= 26;

	/**
	 * DAYSKIP_REPAINT_INTERVAL is derived from DELAY: 60 / 2 = 30. The DESC_ values 0 to 6 match
	 * the seven rows of KEYHANDLER_KEY_DESC one for one, so a new DESC_ value needs a new row
	 * there.
	 */
	public static final int
	USER_MESSAGE_BORDER                                         = 5,
	
	GUI_DRAG_DISTANCE                                           = 40,
	GUI_TOOLTIP_SCROLL_SPEED                                    = 4,
	
	TOWNIE_TIME_BASE                                            = 50,

	// Sync FX time
	DELAY                                                       = 60,
	DAYSKIP_REPAINT_INTERVAL                                    = DELAY / 2,
	
	PLEASE_WAIT_BAR_SPACING                                     = 0, 
	MUSIC_SPACING												= 120000,
	AMBIENT_SPACING                                             = 10000,
	AMBIENT_SCAN_LIMIT                                          = 1000,


	VIBRATION_BUILDING_DESTROY                                   = 1000,
	VIBRATION_LOSE_SOLDIER                                       = 250,
	
	MOREGAMES_INSERT_INDEX                                      = -1,
	MOREGAMES_INSERT_STATE                                      = -1,
	
	DESC_MOVE_CURSOR                                            = 0x00,
	DESC_ACTION                                                 = 0x01,
	DESC_CLOSE                                                  = 0x02,
	DESC_PAUSE                                                  = 0x03,
	DESC_FORWARD                                                = 0x04,
	DESC_TOWNHALL                                               = 0x05,
	DESC_SKIPDAY                                                = 0x06,

	// DEVICE CONFIG
	POINTER_LONG_PRESS_TIME										= 500,
	KEY_DOUBLECLICK_TOLERANCE									= 250,
	KEY_REPEAT_DELAY_MULTIPLIER									= 1;

	public static final boolean
	USE_POINTER_DOUBLECLICKS 									= true;
	
	/**
	 * Number, star and hash keys use positive codes, while the soft, navigation, back, green and
	 * red keys use negatives, with KEY_CHEAT at 64; all 24 codes differ, so no code names two
	 * keys. AndroidCanvas turns the D-pad into KEY_NUM_2, 4, 6, 8 and 5, not the KEY_NAVKEY codes.
	 */
	public static final int
	KEY_NUM_0                                                   = 0x2E,
	KEY_NUM_1                                                   = 0x75,
	KEY_NUM_2                                                   = 0x69,
	KEY_NUM_3                                                   = 0x6F,
	KEY_NUM_4                                                   = 0x6A,
	KEY_NUM_5                                                   = 0x6B,
	KEY_NUM_6                                                   = 0x6C,
	KEY_NUM_7                                                   = 0x6D,
	KEY_NUM_8                                                   = 0x3A,
	KEY_NUM_9                                                   = 0x27,
	KEY_NUM_STAR                                                = 0x2C,
	KEY_NUM_HASH                                                = 0x3F,
	
	KEY_REDKEY													= -998,
	KEY_GREENKEY												= -997,
	KEY_BACKKEY													= -996,
	KEY_SOFTKEY_CENTER											= -999,
	KEY_NAVKEY_RIGHT											= -4,
	KEY_NAVKEY_LEFT												= -3,
	KEY_NAVKEY_UP												= -1,
	KEY_NAVKEY_DOWN												= -2,
	KEY_NAVKEY_CENTER											= -5,
	KEY_SOFTKEY_LEFT                                            = -6,
	KEY_SOFTKEY_RIGHT						                    = -7,
	KEY_CHEAT                                                   = 64;

	public static final boolean
	WA_SUPPORT_SIZE_CHANGED                                     = false,

	WA_MIDP_2_0_FONT_OFFSETS									= false,
	WA_CALLSERIALLY_IN_PAINT									= false,
	WA_SUPPORT_LANDSCAPE_MODE 									= true,
	WA_PLATFORMREQUEST_CLOSE_APP 								= true,
	WA_DISABLE_MENU_GRAPHICS_IN_LANDSCAPE						= false;
	
	public static final int
	WA_CROWN_ON_BUILDING_Y                                      
												
	= 0,
	
	WA_ADJUST_MENU_WIDTH										= 0,
	WA_SHIFT_CONSTRUCTION_LEGEND								= 0,
	WA_ALTERNATE_PAUSE_TIMEOUT                                  = 0;

	public static final boolean
	WA_SUPPORT_IMAGE_HIT										= true,
	
	WA_DONT_INTERRUPT_SFX_SOUNDS                                = false,
	WA_NO_SAVEGAME												= false,
	WA_NO_COSLOOK												= false,

	WA_LONG_SAVEGAME											= false,
	
	WA_DRAW_NUMBER_STRINGS                                      = false,

	/*
	In case you are not allowed to use umlauts do not set this option to true, just keep in mind, that you will not
	be able to use them in your strings
	Default: false
	*/
	  WA_ALTERNATE_ASCII_ENCODING
											
	= false;
	
	// GAME
	public static final boolean DEBUG 							=	false,
	DEBUG_WORLDMAP												=	false,
	DEBUG_DEMO													=	false,

	DEBUG_HG													=	false,

	DEBUG_PROFILER												=	false,
	DEBUG_LEVEL													=	false,

	DEBUG_MENU													=	false,
	DEBUG_SENSOR												=	false,

	DEBUG_CONSOLE												=	false,
	DEBUG_GRAPHICS												=	false,
	DEBUG_AI													=	false,
	DEBUG_TOWNIE												=	false,
	DEBUG_ECO													=	false,
	DEBUG_SCRIPTS												=	false,
	DEBUG_FIGHT													=	false,
	DEBUG_LANGUAGE                                             	=   false,
	DEBUG_MISSION												=	false,
	DEBUG_UTIL													=	false,
	DEBUG_WIDGETS                                              	=   false,
	DEBUG_SOUND													=	false,
	DEBUG_DISPATCH                                             	=   false,
	DEBUG_DETAIL                                               	=   false,
	
	// DEBUG-CANVAS
	DEBUG_DIASHOW												=	false,
	DEBUG_DEVICE												=	false,
	DEBUG_SMARTBOX												=	false,
	DEBUG_GFX													=	false,
	DEBUG_ANIMATION												=	false,
	DEBUG_PATH													=	false,
	DEBUG_TILE													=	false,
	DEBUG_FX													=	false,
	DEBUG_BLDG													=	false,
	DEBUG_GAME													=	false,
	DEBUG_GUI													=	false,
	DEBUG_DATA													=   false,
	DEBUG_GOAL													=   false,
	DEBUG_CUTSCENE												=   false,
	DEBUG_MOREGAMES                                             =   false;

	// KEYHANDLER / KEYPLACEHOLDER
	
	public static final int
	DEBUG_CONSOLE_KEY                                           = 20,
	DEBUG_DIASHOW_KEY											= -1234567;

	
	/**
	 * Flat list of pairs: a device key code followed by the virtual key it is mapped to.
	 * [ key virtualKey key virtualKey ... ]
	 */
	
	public static final int[] 
	KEYHANDLER_KEY_MAP =  { 
			KEY_SOFTKEY_LEFT, 					109, 
			KEY_SOFTKEY_RIGHT, 					110, 
			KEY_NAVKEY_UP, 						96, 
			KEY_NAVKEY_LEFT, 					94, 
			KEY_NAVKEY_RIGHT, 					95, 
			KEY_NAVKEY_DOWN, 					93, 
			KEY_NAVKEY_CENTER, 					92, 
			KEY_NUM_0, 							97, 
			KEY_NUM_1, 							98, 
			KEY_NUM_2, 							99, 
			KEY_NUM_3, 							100, 
			KEY_NUM_4, 							101, 
			KEY_NUM_5, 							102, 
			KEY_NUM_6, 							103, 
			KEY_NUM_7, 							104, 
			KEY_NUM_8, 							105, 
			KEY_NUM_9, 							106, 
			KEY_NUM_STAR, 						108, 
			KEY_NUM_HASH, 						107, 
			KEY_BACKKEY, 						109
	};
	
	/**
	 * Each row starts with its own index, 0 to 22 in order, then two numbers, the latter 0 in
	 * every row, then the device key codes behind that virtual key. Rows 2 to 6 pair each
	 * navigation key with the number key AndroidCanvas sends for that D-pad direction; row 2, for
	 * example, holds KEY_NAVKEY_UP and KEY_NUM_2. Row 0 gathers the center key, the left softkey
	 * and all twelve number, star and hash keys.
	 */
	public static final int[][] KEYHANDLER_VIRTUAL_KEY_MAP = {  
			{0, 1, 0,  KEY_NAVKEY_CENTER,  KEY_SOFTKEY_LEFT, KEY_NUM_0, KEY_NUM_1, KEY_NUM_2, KEY_NUM_3, KEY_NUM_4, KEY_NUM_5, KEY_NUM_6, KEY_NUM_7, KEY_NUM_8, KEY_NUM_9, KEY_NUM_STAR, KEY_NUM_HASH},
			{1,1,0,KEY_NUM_0},
			{2,3,0,KEY_NAVKEY_UP,KEY_NUM_2},
			{3,3,0,KEY_NAVKEY_LEFT,KEY_NUM_4},
			{4,3,0,KEY_NAVKEY_RIGHT,KEY_NUM_6},
			{5,3,0,KEY_NAVKEY_DOWN,KEY_NUM_8},
			{6,1,0,KEY_NAVKEY_CENTER,KEY_NUM_5},
			{7,1,0,KEY_SOFTKEY_LEFT},
			{8,1,0,KEY_SOFTKEY_RIGHT},
			{9,1,0,KEY_NUM_0},
			{10,1,0,KEY_NUM_1},
			{11,1,0,KEY_NUM_2},
			{12,1,0,KEY_NUM_3},
			{13,1,0,KEY_NUM_4},
			{14,1,0,KEY_NUM_5},
			{15,1,0,KEY_NUM_6},
			{16,1,0,KEY_NUM_7},
			{17,1,0,KEY_NUM_8},
			{18,1,0,KEY_NUM_9},
			{19,1,0,KEY_NUM_STAR},
			{20,1,0,KEY_NUM_HASH},
			{21,1,0,KEY_CHEAT},
			{22,1,0,KEY_BACKKEY}
	};


	/**
	 * Indexed by the DESC_ constants, one row for each of 0 to 6. Only the DESC_PAUSE row has an
	 * entry, which packs DESC_PAUSE into the upper 16 bits and 0x0c into the lower: (3 << 16) | 12
	 * = 196620.
	 */
	public static final int[][] KEYHANDLER_KEY_DESC = {

		/*0*/		new int[]{},
		/*1*/		new int[]{},
		/*2*/		new int[]{},
		/*3*/		new int[]{
			((DESC_PAUSE << 16) | 0x0c)
		},
		/*4*/		new int[]{},
		/*5*/		new int[]{},
		/*6*/		new int[]{}
	};
	
	
	/**
	 * Names line up by index with the rows of KEYPLACEHOLDER below. FORWARD holds virtual key 109,
	 * which KEYHANDLER_KEY_MAP gives to both the left softkey and the back key; ACTION holds 92
	 * and 102 (center and 5); MOVE holds 99, 101, 103 and 105 (2, 4, 6, 8) plus navigation keys
	 * 96, 94, 95 and 93.
	 */
	public static final String
	KEYPLACEHOLDER_KEY[] = {
			"FORWARD" ,
			"ACTION" ,
			"MOVE"
	};

	// Virtual key ids as assigned in KEYHANDLER_KEY_MAP
	public static final int[][] KEYPLACEHOLDER ={			
		// FORWARD
		{109}, 
		// ACTION
		{92, 102},
		// MOVE
		{99, 101, 103, 105, 94, 95, 96, 93},
		
	};
	
	
	

	// CONFIG VARS FOR HGFRAMEWORK
	public static final int 
	MACROGROUP_NUM = 5,
	MGROUP_MAIN			= 0,
	MGROUP_CAMPAIGN		= 1,
	MGROUP_MOTION		= 2,
	MGROUP_POINTER		= 3,
	MGROUP_TIPP		= 4;
	
	/**
	 * Motion is the only macro group switched off, matching DEVICE_HAS_MOTION and
	 * MGROUP_MOTION_LOADING of 0.
	 */
	public static final boolean
	USE_MGROUP_MAIN		= true,
	USE_MGROUP_CAMPAIGN	= true,
	USE_MGROUP_MOTION	= false,
	USE_MGROUP_POINTER	= true,
	USE_MGROUP_TIPP = true;
	
	/**
	 * LANGUAGE_FORCE_JAD_KEY holds the four-letter text "null", not a null reference, so a null
	 * check does not catch it.
	 */
	public static final String 
	LANGUAGE_FORCE_JAD_KEY = "null",
	GLU_UPSELL_URL_KEY = "",
	GLU_UPSELL_ENABLED_KEY = "";

	/**
	 * Ordered by the MGROUP_ indices 0 to 4; this array, MACROGROUP_RES_ID and MACROGROUP_LOADING
	 * each have MACROGROUP_NUM (5) entries and share that order, so adding a group means extending
	 * all three and the count.
	 */
	public static final String[] MACROGROUP_NAMES  =  
		{ "MAIN", "CAMPAIGN",  "MOTION", "POINTER", "TIPP" };
	
	/**
	 * Android raw resource ids by group, so MACROGROUP_RES_ID[MGROUP_POINTER] is R.raw.pointer.
	 */
	public static final int[] MACROGROUP_RES_ID  =
		{ R.raw.main, R.raw.campaign,  R.raw.motion, R.raw.pointer, R.raw.tipp };

	public static final int
	MGROUP_MAIN_LOADING			= 1,
	MGROUP_CAMPAIGN_LOADING		= 1,
	MGROUP_MOTION_LOADING		= 0,
	MGROUP_POINTER_LOADING		= 1,
	MGROUP_TIPP_LOADING = 1;
	
	/**
	 * Built from the five values above in MGROUP order, so MACROGROUP_LOADING[MGROUP_MOTION] is 0
	 * and every other entry is 1.
	 */
	public static final int[] MACROGROUP_LOADING =
	{ MGROUP_MAIN_LOADING, MGROUP_CAMPAIGN_LOADING, MGROUP_MOTION_LOADING, MGROUP_POINTER_LOADING, MGROUP_TIPP_LOADING  };


}

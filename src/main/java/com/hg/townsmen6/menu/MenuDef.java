/*
 * Holds the shared integer constants of the menu system: screen state ids, style ids, layout and
 * inset sizes, and a scheme that describes menu items by type code and attribute position. It
 * declares no methods. Because it is an interface, every field is implicitly public, static and
 * final, and a class that implements it can use the names unqualified. Each value is a
 * compile-time constant, so Java inlines it into the code that reads it, and changing a value
 * means recompiling every user, not just this file.
 */
package com.hg.townsmen6.menu;

public interface MenuDef {

    /**
     * Help screens take the values 0 through 38, all below STATE_MAIN at 39. Keep any new help
     * state inside that band and keep every value distinct, since two equal values used as switch
     * case labels would not compile.
     */
    public static final int STATE_HELP = 0;
    public static final int STATE_HELP_CONTROLS = 1;
    public static final int STATE_ACTIONMENU_HELP = 2;
    public static final int STATE_HELP_TOWNSMEN = 3;

    public static final int STATE_HELP_RESOURCES = 4;
    public static final int STATE_HELP_GAMEPLAY = 5;
    public static final int STATE_HELP_TOWN_INFO = 6;
    public static final int STATE_HELP_STATUS = 7;
    public static final int STATE_HELP_GAMEPLAY_EVENTS = 8;
    public static final int STATE_HELP_TOWNIES = 9;

    public static final int STATE_HELP_TRADE = 10;
    public static final int STATE_HELP_GAMEPLAY_GENERAL = 11;
    public static final int STATE_HELP_GAMEPLAY_CAMPAIGN = 12;
    public static final int STATE_HELP_GAMEPLAY_CAMPAIGN_MAP = 13;
    public static final int STATE_HELP_GAMEPLAY_OPEN_END = 14;
    public static final int STATE_HELP_GAMEPLAY_OPEN_END_MAP = 15;
    public static final int STATE_HELP_GAMEPLAY_BUILD = 16;
    public static final int STATE_HELP_GAMEPLAY_WORK = 17;
    public static final int STATE_HELP_GAMEPLAY_RESEARCH = 18;
    public static final int STATE_HELP_GAMEPLAY_REVOLUTION = 19;
    public static final int STATE_HELP_GAMEPLAY_REVOLUTION_PROPAGANDA = 20;
    public static final int STATE_HELP_GAMEPLAY_REVOLUTION_SOLDIERS = 21;
    public static final int STATE_HELP_BUILDINGS = 22;

    public static final int STATE_HELP_BUILDINGS_UNIVERSITY = 23;
    public static final int STATE_HELP_BUILDINGS_WINDMILL = 24;
    public static final int STATE_HELP_BUILDINGS_WOOD = 25;
    public static final int STATE_HELP_BUILDINGS_WATER = 26;
    public static final int STATE_HELP_BUILDINGS_STORAGE = 27;
    public static final int STATE_HELP_BUILDINGS_MAIN = 28;
    public static final int STATE_HELP_BUILDINGS_MINE = 29;
    public static final int STATE_HELP_BUILDINGS_MARKET = 30;
    public static final int STATE_HELP_BUILDINGS_HOME = 32;
    public static final int STATE_HELP_BUILDINGS_SMITHERY = 33;
    public static final int STATE_HELP_BUILDINGS_FISH = 34;
    public static final int STATE_HELP_BUILDINGS_FARM = 35;
    public static final int STATE_HELP_BUILDINGS_REVOLUTION = 36;
    public static final int STATE_HELP_BUILDINGS_BAKERY = 37;
    public static final int STATE_HELP_BUILDINGS_MILITARY = 38;

    /**
     * The states that are not help screens run from 39 up to STATE_EXIT at 56.
     */
    public static final int STATE_MAIN = 39;
    public static final int STATE_START = 40;
    public static final int STATE_LEVELSELECT = 41;
    public static final int STATE_LEVELSELECT_WORLD = 42;

    public static final int STATE_CONTINUE_OPENEND = 43;
    public static final int STATE_CONTINUE_CAMPAIGN = 44;
    public static final int STATE_OVERWRITE_OPENEND = 45;
    public static final int STATE_OVERWRITE_CAMPAIGN = 46;
    public static final int STATE_MAPGEN = 47;
    public static final int STATE_LANGUAGESELECT = 48;
    public static final int STATE_DEMOSTART = 49;
    public static final int STATE_DEMOEXIT = 50;
    public static final int STATE_IGM = 51;
    public static final int STATE_CLOSE_LEVEL = 52;
    public static final int STATE_ASK_SOUND = 53;

    public static final int STATE_CLOSE_GAME = 54;
    public static final int STATE_CLOSE_WORLDMAP = 55;
    public static final int STATE_EXIT = 56;


    /**
     * Style ids start at 1, not 0, and run through 6.
     */
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_TEXT_FIELD = 2;
    public static final int STYLE_POPUP= 3;
    public static final int STYLE_DEMOSCREEN = 4;
    public static final int STYLE_PLAIN = 5;
    public static final int STYLE_INGAME = 6;
	
    /**
     * All six layout sizes are 0. A new nonzero value only reaches readers that are recompiled
     * against it.
     */
    public static final int LAYOUT_TITLE_HEIGHT = 			0;
    public static final int LAYOUT_SK_WIDTH = 				0;
    public static final int LAYOUT_SK_HEIGHT = 				0;
    public static final int LAYOUT_ITEM_WIDTH = 			0;
    public static final int LAYOUT_ITEM_HEIGHT = 			0;
    public static final int LAYOUT_ITEM_SPACER = 			0;

    /**
     * The left and right insets are both 3, so the horizontal insets sum to 6. The top is 4 and
     * the bottom 0, so the vertical insets sum to 4.
     */
    public static final int INSET_TOP = 					4;
    public static final int INSET_LEFT = 					3;
    public static final int INSET_BOTTOM = 					0;
    public static final int INSET_RIGHT = 					3;
    public static final int ADDITIONAL_ITEM_HEIGHT = 		0;
    public static final int SCROLLING_STEP = 				16;

    public static final boolean CAN_CYCLE = 				true;
    /**
     * Every menu item is described by attribute positions: 0 holds the type code, 1 the height and
     * 2 the flags, so type-specific attributes begin at 3. The highest position used below is 9,
     * by the image list, slider and notchbar types, so an item of those types needs at least ten
     * positions.
     */
    public static final int ITEM_ATTRIBUTE_TYPE = 			0;
    public static final int ITEM_ATTRIBUTE_HEIGHT = 		1;
    public static final int ITEM_ATTRIBUTE_FLAGS = 			2;
    public static final int ITEM_SCROLLING = 				2;
    public static final int ITEM_INSET_LEFT = 				0;
    public static final int ITEM_INSET_RIGHT = 				0;
    /**
     * Item insets are 0 on the left and right but 3 at the top and bottom, which sums to 6
     * vertically and nothing horizontally.
     */
    public static final int ITEM_INSET_TOP = 				3;
    public static final int ITEM_INSET_BOTTOM = 			3;
    
    public static final int SOFTKEY_X_CORRECTION =			0;

    /**
     * Type codes are grouped by value. The two softkeys use 1 and 2, the text, image, building and
     * spacer items use 101 to 109, and the buttons, checkbox, language choice, slider and notchbar
     * use 201 to 208.
     */
    public static final int ITEM_TYPE_SK_ACCEPT = 1;
    /**
     * Accept and decline softkeys share the same positions, 3 for the command and 4 for the icon,
     * so a read at the same offset serves both types.
     */
    public static final int ITEM_SK_ACCEPT_ATTRIBUTE_COMMAND = 3;
    public static final int ITEM_SK_ACCEPT_ATTRIBUTE_ICON = 4;

    public static final int ITEM_TYPE_SK_DECLINE = 2;
    public static final int ITEM_SK_DECLINE_ATTRIBUTE_COMMAND = 3;
    public static final int ITEM_SK_DECLINE_ATTRIBUTE_ICON = 4;

    public static final int ITEM_TYPE_TEXT = 101;				// height, label, align
    /**
     * Text and demo text items place their text at 3 and their alignment at 4 identically, so one
     * offset reads either type.
     */
    public static final int ITEM_TEXT_ATTRIBUTE_TEXT = 3;
    public static final int ITEM_TEXT_ATTRIBUTE_ALIGN = 4;

    public static final int ITEM_TYPE_DEMO_TEXT = 102;			// height, label, align
    public static final int ITEM_DEMO_TEXT_ATTRIBUTE_TEXT = 3;
    public static final int ITEM_DEMO_TEXT_ATTRIBUTE_ALIGN = 4;

    public static final int ITEM_TYPE_KEY_DESCRIPTION = 103;
    public static final int ITEM_KEY_DESCRIPTION_ATTRIBUTE_DESCRIPTION = 3;
    public static final int ITEM_KEY_DESCRIPTION_ATTRIBUTE_ALIGN = 4;
    public static final int ITEM_KEY_DESCRIPTION_ATTRIBUTE_KEY = 5;

    public static final int ITEM_TYPE_ICON_DESC = 104;
    public static final int ITEM_ICON_DESC_ATTRIBUTE_IMAGE = 3;
    public static final int ITEM_ICON_DESC_ATTRIBUTE_FRAME = 4;
    public static final int ITEM_ICON_DESC_ATTRIBUTE_TEXT = 5;
    
    public static final int ITEM_TYPE_IMAGE = 105;
    public static final int ITEM_IMAGE_ATTRIBUTE_ID = 3;
    public static final int ITEM_IMAGE_ATTRIBUTE_FRAME = 4;

    public static final int ITEM_TYPE_IMAGE_LIST = 106;
    /**
     * Each of the three images takes a pair of positions, id then frame: 3/4, 5/6 and 7/8. The
     * grid comes last at 9.
     */
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_ID1 = 3;
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_FRAME1 = 4;
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_ID2 = 5;
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_FRAME2 = 6;
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_ID3 = 7;
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_FRAME3 = 8;
    public static final int ITEM_IMAGE_LIST_ATTRIBUTE_GRID = 9;

    public static final int ITEM_TYPE_RESS_LIST = 107;
    /**
     * Uses the same id/frame pairs at 3/4, 5/6 and 7/8 as the image list, but has no grid
     * position.
     */
    public static final int ITEM_RESS_LIST_ATTRIBUTE_ID1 = 3;
    public static final int ITEM_RESS_LIST_ATTRIBUTE_FRAME1 = 4;
    public static final int ITEM_RESS_LIST_ATTRIBUTE_ID2 = 5;
    public static final int ITEM_RESS_LIST_ATTRIBUTE_FRAME2 = 6;
    public static final int ITEM_RESS_LIST_ATTRIBUTE_ID3 = 7;
    public static final int ITEM_RESS_LIST_ATTRIBUTE_FRAME3 = 8;

    public static final int ITEM_TYPE_BUILDING = 108;
    public static final int ITEM_BUILDING_ATTRIBUTE_ID = 3;
    public static final int ITEM_BUILDING_ATTRIBUTE_FRAME = 4;
    public static final int ITEM_BUILDING_ATTRIBUTE_FRAME2 = 5;

    public static final int ITEM_TYPE_SPACER = 109;
    public static final int ITEM_SPACER_ATTRIBUTE_SPACE = 3;

    public static final int ITEM_TYPE_BUTTON = 201;
    /**
     * A plain button uses 3 for the label, 4 for the command and 5 for the parameter. The mission
     * type and the MG and XT buttons keep those three positions. The mission adds active at 6 and
     * the XT button adds text at 6.
     */
    public static final int ITEM_BUTTON_ATTRIBUTE_LABEL = 3;
    public static final int ITEM_BUTTON_ATTRIBUTE_COMMAND = 4;
    public static final int ITEM_BUTTON_ATTRIBUTE_PARAMETER = 5;

    public static final int ITEM_TYPE_MISSION = 202;
    public static final int ITEM_MISSION_ATTRIBUTE_LABEL = 3;
    public static final int ITEM_MISSION_ATTRIBUTE_COMMAND = 4;
    public static final int ITEM_MISSION_ATTRIBUTE_PARAMETER = 5;
    public static final int ITEM_MISSION_ATTRIBUTE_ACTIVE = 6;

    public static final int ITEM_TYPE_BUTTON_MG = 203;
    public static final int ITEM_BUTTON_MG_ATTRIBUTE_LABEL = 3;
    public static final int ITEM_BUTTON_MG_ATTRIBUTE_COMMAND = 4;
    public static final int ITEM_BUTTON_MG_ATTRIBUTE_PARAMETER = 5;

    public static final int ITEM_TYPE_BUTTON_XT = 204;
    public static final int ITEM_BUTTON_XT_ATTRIBUTE_LABEL = 3;
    public static final int ITEM_BUTTON_XT_ATTRIBUTE_COMMAND = 4;
    public static final int ITEM_BUTTON_XT_ATTRIBUTE_PARAMETER = 5;
    public static final int ITEM_BUTTON_XT_ATTRIBUTE_TEXT = 6;

    public static final int ITEM_TYPE_CHECKBOX = 205;
    /**
     * Checkbox and language items share label, group, option and checked at positions 3 to 6. The
     * language type adds its id at 7.
     */
    public static final int ITEM_CHECKBOX_ATTRIBUTE_LABEL = 3;
    public static final int ITEM_CHECKBOX_ATTRIBUTE_GROUP = 4;
    public static final int ITEM_CHECKBOX_ATTRIBUTE_OPTION = 5;
    public static final int ITEM_CHECKBOX_ATTRIBUTE_CHECKED = 6;

    public static final int ITEM_TYPE_LANGUAGE = 206;
    public static final int ITEM_LANGUAGE_ATTRIBUTE_LABEL = 3;
    public static final int ITEM_LANGUAGE_ATTRIBUTE_GROUP = 4;
    public static final int ITEM_LANGUAGE_ATTRIBUTE_OPTION = 5;
    public static final int ITEM_LANGUAGE_ATTRIBUTE_CHECKED = 6;
    public static final int ITEM_LANGUAGE_ATTRIBUTE_ID = 7;

    public static final int ITEM_TYPE_SLIDER = 207;
    /**
     * For a slider, the min, max and current values sit at 3, 4 and 5. Option, image, stepping and
     * steps follow at 6 to 9.
     */
    public static final int ITEM_SLIDER_ATTRIBUTE_MINVALUE = 3;
    public static final int ITEM_SLIDER_ATTRIBUTE_MAXVALUE = 4;
    public static final int ITEM_SLIDER_ATTRIBUTE_CURVALUE = 5;
    public static final int ITEM_SLIDER_ATTRIBUTE_OPTION = 6;
    public static final int ITEM_SLIDER_ATTRIBUTE_IMAGE = 7;
    public static final int ITEM_SLIDER_ATTRIBUTE_STEPPING = 8;
    public static final int ITEM_SLIDER_ATTRIBUTE_STEPS = 9;

    public static final int ITEM_TYPE_NOTCHBAR = 208;
    /**
     * The notchbar keeps its max and current values at 4 and 5, as the slider does. It puts its
     * bar id at 3 instead of a min value, and its four image positions at 6 to 9.
     */
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_BARID = 3;
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_MAXVALUE = 4;
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_CURVALUE = 5;
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_IMAGELEFT = 6;
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_IMAGERIGHT = 7;
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_IMAGEBOXLEFT = 8;
    public static final int ITEM_NOTCHBAR_ATTRIBUTE_IMAGEBOXRIGHT = 9;
}

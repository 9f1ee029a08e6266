#!/usr/bin/env python3
"""Writes the game's data tables: the texts (res/raw main, campaign, motion, pointer, tipp), the sound
table (res/raw/st) and the menu table (assets/raw-mdpi/mt).

Run from the project's root, after tools/gen_art.py (the menu table takes its image and frame ids from
the dictionaries that one writes to assets/values-mdpi): python3 tools/gen_texts.py. Its output is
committed.
"""
import os
import re
import struct
import wave

SRC = "src/main/java/com/hg/townsmen6"
RAW = "src/main/res/raw"
ASSETS = "src/main/assets"

# ----------------------------------------------------------------------------------------- texts
# One English string for every constant of conf/Texts.java (ids of -1 have no text). An id is
# group << 16 | index; the groups are the files below. Texts given to Cutscene.addReplaceableText
# may hold the key placeholders {FORWARD}, {ACTION} and {MOVE}; WorldMap fills {GOLD}, {level} and
# {count}. A '\n' forces a line break; '|' and '\\' are line-break and escape marks, so none is used.
GROUPS = ["main", "campaign", "motion", "pointer", "tipp"]

TEXTS = {
    "AD_PURCHASE": "Remove ads",
    "APPNAME": "Town Builder",

    # Buildings, one name per tech level (0 plain, 1 better, 2 best)
    "BLDG_BAKER0": "Bakery",
    "BLDG_BAKER1": "Town Bakery",
    "BLDG_BAKER2": "Grand Bakery",
    "BLDG_BARRACKS0": "Barracks",
    "BLDG_BARRACKS1": "Guardhouse",
    "BLDG_BARRACKS2": "Fortress",
    "BLDG_COFFEEHOUSE0": "Coffee House",
    "BLDG_COFFEEHOUSE1": "Cafe",
    "BLDG_COFFEEHOUSE2": "Grand Cafe",
    "BLDG_FARM0": "Farm",
    "BLDG_FARM1": "Farmstead",
    "BLDG_FARM2": "Estate",
    "BLDG_FIELD": "Field",
    "BLDG_FISHER0": "Fisher's Hut",
    "BLDG_FISHER1": "Fishery",
    "BLDG_FISHER2": "Harbour",
    "BLDG_FORGE0": "Forge",
    "BLDG_FORGE1": "Smithy",
    "BLDG_FORGE2": "Ironworks",
    "BLDG_HOUSES0": "Huts",
    "BLDG_HOUSES1": "Houses",
    "BLDG_HOUSES2": "Town Houses",
    "BLDG_MARKET": "Market",
    "BLDG_PIGSTY": "Pigsty",
    "BLDG_QUARRY0": "Quarry",
    "BLDG_QUARRY1": "Stone Pit",
    "BLDG_QUARRY2": "Mine",
    "BLDG_TOWNHALL0": "Town Hall",
    "BLDG_TOWNHALL1": "Guild Hall",
    "BLDG_TOWNHALL2": "City Hall",
    "BLDG_UNIVERSITY": "University",
    "BLDG_WAREHOUSE0": "Storehouse",
    "BLDG_WAREHOUSE1": "Warehouse",
    "BLDG_WAREHOUSE2": "Depot",
    "BLDG_WELL0": "Well",
    "BLDG_WELL1": "Fountain",
    "BLDG_WELL2": "Water Tower",
    "BLDG_WINDMILL": "Windmill",
    "BLDG_WOODCHUCK0": "Woodcutter",
    "BLDG_WOODCHUCK1": "Sawmill",
    "BLDG_WOODCHUCK2": "Timber Yard",

    # Demo version
    "DEMO_ABOUT": "This is the trial version of Town Builder.",
    "DEMO_GET_FULL": "Get the full version to play on.",
    "DEMO_LEVELLIMIT": "The trial version ends here. The full version has all regions of the campaign.",
    "DEMO_SK_EXIT": "Exit",
    "DEMO_SK_GET": "Get",
    "DEMO_SK_MENU": "Menu",
    "DEMO_SK_START": "Start",
    "DEMO_TIMELIMIT": "The trial time is over.",
    "DEMO_TRIAL": "Trial",
    "DEMO_TRIAL_OVER": "Trial over",
    "DEMO_TRIAL_OVER_TEXT": "Thank you for playing the trial. Get the full version to keep building your town.",

    # In the game
    "GAME_ACTIONEMENU_GENERAL": "Choose an action",
    "GAME_ACTIONEMENU_INFO": "Town info",
    "GAME_ACTIONEMENU_STORAGE": "Stores",
    "GAME_ACTIONEMENU_TRADE": "Trade",
    "GAME_ACTIONMENU_BUILD": "Build",
    "GAME_ATTACK_LOSE": "Our attack failed. The royals held their building.",
    "GAME_ATTACK_MESSAGE": "The royals are attacking one of our buildings!",
    "GAME_ATTACK_PROPAGANDIS": "Propagandists",
    "GAME_ATTACK_SOLDIERS": "Soldiers",
    "GAME_ATTACK_WIN": "Victory! The building is ours now.",
    "GAME_CALENDAR": "Calendar",
    "GAME_DEFEND_LOSE": "We could not hold the building. The royals took it.",
    "GAME_DEFEND_WIN": "We drove the royals back!",
    "GAME_EVENT_HAPPY": "The townies are happy",
    "GAME_EVENT_HOUSES": "Some townies have no home",
    "GAME_EVENT_MERCHANT": "A merchant is in town",
    "GAME_EVENT_RAIN": "Rain",
    "GAME_EVENT_SAD": "The townies are unhappy",
    "GAME_EVENT_STORM": "Storm",
    "GAME_EVENT_SUN": "Sunshine",
    "GAME_EVENT_WATER": "The town has no well",
    "GAME_FAILED_MISSION": "Mission failed!",
    "GAME_FOREST": "Forest",
    "GAME_GUI_BUILDCOST": "Building costs",
    "GAME_GUI_CANCEL": "Cancel",
    "GAME_GUI_CANCEL_BUILD_QUESTION": "Stop building here?",
    "GAME_GUI_CANCEL_DEMOLISH_QUESTION": "Tear this building down?",
    "GAME_GUI_CANCEL_UPGRADE": "Cancel upgrade",
    "GAME_GUI_CANCEL_UPGRADE_QUESTION": "Cancel the upgrade?",
    "GAME_GUI_CONSTRUCTION": "Construction",
    "GAME_GUI_DEMOLISH": "Demolish",
    "GAME_GUI_DIS": "Haulers",
    "GAME_GUI_ECONOMY": "Production",
    "GAME_GUI_UPGRADE": "Upgrade",
    "GAME_GUI_WINDOW": "Overview",
    "GAME_GUI_WORKERS": "Workers",
    "GAME_MOUNTAIN": "Mountain",
    "GAME_UNEMPLOYED": "Townies without work",
    "GAME_WATER": "Water",

    # World map
    "GAME_MAPMENU_COIN": "The coin decides: heads brings you {GOLD} gold, tails brings the king a new troop.",
    "GAME_MAPMENU_COIN_QUESTION": "Toss the coin again? It costs one action point.",
    "GAME_MAPMENU_ENTER": "Go to {level} and free it from the king?",
    "GAME_MAPMENU_ENTER_PREFERENCE": "Not yet! First free {count} regions that let you choose their goods.",
    "GAME_MAPMENU_LEVEL": "This region does not border a region you have freed.",
    "GAME_MAPMENU_RES": "Choose the goods this region sends you.",
    "GAME_MAPMENU_TROOPS": "Send soldiers to this region to weaken the king's guards.",
    "INTRO_01": "This is the king's land. Region by region, we will free it and build towns of our own. "
                "Let's start with the first region!",

    # Key names, as the key placeholders show them
    "KEY_NAVKEY_CENTER": "Centre",
    "KEY_NAVKEY_DOWN": "Down",
    "KEY_NAVKEY_LEFT": "Left",
    "KEY_NAVKEY_RIGHT": "Right",
    "KEY_NAVKEY_UP": "Up",
    "KEY_NUM_0": "0",
    "KEY_NUM_1": "1",
    "KEY_NUM_2": "2",
    "KEY_NUM_3": "3",
    "KEY_NUM_4": "4",
    "KEY_NUM_5": "5",
    "KEY_NUM_6": "6",
    "KEY_NUM_7": "7",
    "KEY_NUM_8": "8",
    "KEY_NUM_9": "9",
    "KEY_NUM_HASH": "#",
    "KEY_NUM_STAR": "*",
    "KEY_SOFTKEY_LEFT": "Left soft key",
    "KEY_SOFTKEY_RIGHT": "Right soft key",

    # Map generator (open end)
    "MAPGEN_COASTS": "Coasts",
    "MAPGEN_ENEMY": "Royals",
    "MAPGEN_NAME": "New map",
    "MAPGEN_SIZE": "Map size",
    "MAPGEN_SIZE_LARGE": "Large",
    "MAPGEN_SIZE_MEDIUM": "Medium",
    "MAPGEN_SIZE_SMALL": "Small",
    "MAPGEN_WATER": "Water",

    # Menus
    "MENU_ACTIVATE_SOUND": "Turn sound on?",
    "MENU_BACK": "Back",
    "MENU_BACK_TO_MAP": "Back to map",
    "MENU_BACK_TO_MAP_CONFIRM": "Leave this region and go back to the map? The region stays under the king "
                                "and your work here is lost.",
    "MENU_CLOSE": "Main menu",
    "MENU_CLOSE_QUESTION": "Save the game and go back to the main menu?",
    "MENU_DONT_SAVE": "Don't save",
    "MENU_EXIT": "Exit",
    "MENU_EXIT_QUESTION": "Do you really want to quit?",
    "MENU_GAME_CONTINUE": "Continue",
    "MENU_GAME_MODE_CAMPAIGN": "Campaign",
    "MENU_GAME_MODE_OPEN_END": "Free play",
    "MENU_GAME_RESTART": "New game",
    "MENU_GAME_RESTART_QUESTION": "Start a new campaign? Your current campaign will be lost.",
    "MENU_GAME_RESTART_QUESTION_OPENEND": "Start a new free game? Your current town will be lost.",
    "MENU_HELP": "Help",
    "MENU_INFO": "Info",
    "MENU_MOREGAMES": "More games",
    "MENU_NO": "No",
    "MENU_OFF": "off",
    "MENU_OK": "OK",
    "MENU_ON": "on",
    "MENU_OPTIONS": "Options",
    "MENU_OPTIONS_BACKLIGHT": "Backlight",
    "MENU_OPTIONS_MOTIONSENSOR": "Motion sensor",
    "MENU_OPTIONS_SOUND": "Sound",
    "MENU_OPTIONS_SOUND_MUSIC": "Music only",
    "MENU_OPTIONS_SOUND_NONE": "No sound",
    "MENU_OPTIONS_SOUND_SFX": "Effects only",
    "MENU_OPTIONS_SOUND_SFXMUSIC": "Music and effects",
    "MENU_OPTIONS_VIBRATION": "Vibration",
    "MENU_PLEASE_WAIT": "Please wait...",
    "MENU_RESUME": "Resume",
    "MENU_START": "Play",
    "MENU_YES": "Yes",

    # Help pages: a heading and its text
    "MENU_HELP_ACTIONMENU": "Action menu",
    "MENU_HELP_ACTIONMENU_2": "Tap free land to open the action menu. From there you build new buildings, "
                              "look at your stores, trade with a merchant and read the town info.",
    "MENU_HELP_ACTIONMENU_3": "Tap one of your buildings to open its window: there you upgrade or demolish "
                              "it, see what it produces and go inside.",
    "MENU_HELP_BLDG_BAKERY": "Bakery",
    "MENU_HELP_BLDG_BAKERY_TEXT": "The windmill grinds grain into flour. The bakery bakes the flour into bread, "
                                  "a food that makes townies especially happy.",
    "MENU_HELP_BLDG_FARM": "Farm",
    "MENU_HELP_BLDG_FARM_TEXT": "A farm tills the fields around it and harvests grain. With a pigsty next to "
                                "it, the farmers also raise pigs for meat. Leave free land around a farm for "
                                "its fields.",
    "MENU_HELP_BLDG_FIELD": "Field",
    "MENU_HELP_BLDG_FISH": "Fisher's hut",
    "MENU_HELP_BLDG_FISH_TEXT": "Fishers catch fish, the simplest food of your town. Build their hut right at "
                                "the water's edge.",
    "MENU_HELP_BLDG_HOME": "Houses",
    "MENU_HELP_BLDG_HOME_TEXT": "Townies only move into your town when there are free homes. Better houses "
                                "hold more townies.",
    "MENU_HELP_BLDG_MAIN": "Town hall",
    "MENU_HELP_BLDG_MAIN_TEXT": "The town hall is the heart of your town. Everything else is built around it, "
                                "and upgrading it lets you build more.",
    "MENU_HELP_BLDG_MARKET": "Market",
    "MENU_HELP_BLDG_MILITARY": "Barracks",
    "MENU_HELP_BLDG_MILITARY_TEXT": "The barracks train soldiers from steel and weapons. Soldiers attack the "
                                    "buildings of the royals and defend your own.",
    "MENU_HELP_BLDG_MINE": "Quarry",
    "MENU_HELP_BLDG_MINE_TEXT": "Quarries break stone out of the rocks. Build them next to rocks or mountains. "
                                "Stone is needed for most buildings.",
    "MENU_HELP_BLDG_PIGSTY": "Pigsty",
    "MENU_HELP_BLDG_REVOLUTION": "Coffee house",
    "MENU_HELP_BLDG_REVOLUTION_TEXT": "In the coffee house, townies talk about freedom. It trains propagandists, "
                                      "who win the royals over to your side with words instead of swords.",
    "MENU_HELP_BLDG_SMITHERY": "Forge",
    "MENU_HELP_BLDG_SMITHERY_TEXT": "The forge turns stone and wood into steel, and steel into tools and "
                                    "weapons.",
    "MENU_HELP_BLDG_STORAGE": "Warehouse",
    "MENU_HELP_BLDG_STORAGE_TEXT": "Goods are kept in warehouses. Each one adds room to your stores, and "
                                   "townies carry goods to the nearest one.",
    "MENU_HELP_BLDG_UNIVERSITY": "University",
    "MENU_HELP_BLDG_WATER": "Well",
    "MENU_HELP_BLDG_WATER_TEXT": "Townies need fresh water. Every well supplies the homes around it.",
    "MENU_HELP_BLDG_WINDMILL": "Windmill",
    "MENU_HELP_BLDG_WOOD": "Woodcutter",
    "MENU_HELP_BLDG_WOOD_TEXT": "Woodcutters fell the trees of the forest nearby. Wood is the first building "
                                "material you need.",
    "MENU_HELP_BUILDINGS": "Buildings",
    "MENU_HELP_BUILDINGS_TEXT": "Each building has a job in your town. Choose one to learn more.",
    "MENU_HELP_CAMPAIGN": "Campaign",
    "MENU_HELP_CAMPAIGN_MAP": "Campaign map",
    "MENU_HELP_CAMPAIGN_MAP_TEXT": "On the map you choose the next region to free. You can only go to regions "
                                   "next to the ones you have freed. Freed regions give you action points: use "
                                   "them to send soldiers, choose goods or toss the coin again.",
    "MENU_HELP_CAMPAIGN_TEXT": "In the campaign you free the king's land region by region. Each region has its "
                               "own mission; its goals are shown in the mission log.",
    "MENU_HELP_CAMPAIGN_TEXT2": "Every freed region makes you stronger: it teaches your scholars new "
                                "buildings and sends you goods for the next region.",
    "MENU_HELP_CONTROLS": "Controls",
    "MENU_HELP_CONTROLS_CONFIRM": "Confirm a choice",
    "MENU_HELP_CONTROLS_FASTFORWARD": "Fast forward",
    "MENU_HELP_CONTROLS_MOVE_CURSOR": "Move the cursor",
    "MENU_HELP_CONTROLS_NEXT_BUILDING": "Next building",
    "MENU_HELP_CONTROLS_NEXT_TYPE": "Next building type",
    "MENU_HELP_CONTROLS_RSK": "Open the game menu",
    "MENU_HELP_CONTROLS_SCROLL_MAP": "Scroll the map",
    "MENU_HELP_CONTROLS_TEXT": "Use the keys of your phone to play:",
    "MENU_HELP_CONTROLS_TOWNHALL": "Jump to the town hall",
    "MENU_HELP_EVENTS": "Events",
    "MENU_HELP_EVENTS_TEXT": "Rain makes the fields grow, storms can damage your town. Now and then a "
                             "merchant comes by to trade. The icons at the top of the screen show what is going "
                             "on.",
    "MENU_HELP_GAMEPLAY": "Gameplay",
    "MENU_HELP_GAMEPLAY_BUILD": "Building",
    "MENU_HELP_GAMEPLAY_BUILD_TEXT": "Tap free land and choose a building. Your townies bring the materials "
                                     "and build it. Most buildings need to be near the goods they work with.",
    "MENU_HELP_GAMEPLAY_GENERAL": "Basics",
    "MENU_HELP_GAMEPLAY_GENERAL_TEXT": "Build a town for your townies: give them homes, water and food, and "
                                       "they will work for you. Happy townies attract more townies.",
    "MENU_HELP_GAMEPLAY_RESEARCH": "Research",
    "MENU_HELP_GAMEPLAY_RESEARCH_TEXT": "The scholars of the university discover new and better buildings. "
                                        "Research takes gold and coffee.",
    "MENU_HELP_GAMEPLAY_REVOLUTION": "Revolution",
    "MENU_HELP_GAMEPLAY_REVOLUTION_TEXT": "The king's royals hold parts of the land. Win them over with "
                                          "propagandists or drive them out with soldiers.",
    "MENU_HELP_GAMEPLAY_WORK": "Work",
    "MENU_HELP_GAMEPLAY_WORK_TEXT": "Every building needs workers. Townies without work wait at the town hall "
                                    "until a building has a free job.",
    "MENU_HELP_OPEN_END": "Free play",
    "MENU_HELP_OPEN_END_GENERATOR": "Map generator",
    "MENU_HELP_OPEN_END_GENERATOR_TEXT": "Before a free game, choose the size of the map, how much water it "
                                         "has and how strong the royals are.",
    "MENU_HELP_OPEN_END_TEXT": "In free play you build your town on a new map without a mission, as long as "
                               "you like. All buildings can be researched.",
    "MENU_HELP_RESOURCES": "Goods",
    "MENU_HELP_REVOLUTION_PROPAGANDA": "Propaganda",
    "MENU_HELP_REVOLUTION_PROPAGANDA_TEXT": "Propagandists walk to a royal building and talk to the people "
                                            "inside. If they win, the building joins your town without a "
                                            "fight.",
    "MENU_HELP_REVOLUTION_SOLDIERS": "Soldiers",
    "MENU_HELP_REVOLUTION_SOLDIERS_TEXT": "Soldiers attack royal buildings and guard your own. More soldiers "
                                          "win more fights.",
    "MENU_HELP_REVOLUTION_SOLDIERS_TEXT2": "Soldiers who survive a region join you on the map. Send them to "
                                           "the next region to weaken its guards.",
    "MENU_HELP_STATUS_ICONS": "Status icons",
    "MENU_HELP_STATUS_ICONS_CROWN": "Crown: the building belongs to the royals.",
    "MENU_HELP_STATUS_ICONS_EXCLAMATION": "Exclamation mark: the building has a problem, for example no "
                                          "workers.",
    "MENU_HELP_STATUS_ICONS_QUESTIONMARK": "Question mark: the building is waiting for something.",
    "MENU_HELP_STATUS_ICONS_RESOURCES": "Goods: the building is missing these goods.",
    "MENU_HELP_STATUS_ICONS_SLEEP": "Zzz: the building has nothing to do.",
    "MENU_HELP_STATUS_ICONS_TEXT": "Icons above a building tell you how it is doing:",
    "MENU_HELP_TOWNIES": "Townies",
    "MENU_HELP_TOWNIES_TEXT": "Townies and townettes live in your houses and work in your buildings. They "
                              "carry goods, build and keep your town running.",
    "MENU_HELP_TOWNSMEN": "About the game",
    "MENU_HELP_TOWNSMEN_TEXT": "The king rules the land, and his royals take what the people make. Lead your "
                               "townies, build free towns and win the land back region by region.",
    "MENU_HELP_TOWN_INFO": "Town info",
    "MENU_HELP_TOWN_INFO_HAPPINESS": "Happiness: food, water and homes make townies happy. Unhappy townies "
                                     "leave.",
    "MENU_HELP_TOWN_INFO_REVOLUTION": "Revolution: your propagandists and soldiers.",
    "MENU_HELP_TOWN_INFO_TEXT": "The town info shows how your town is doing:",
    "MENU_HELP_TOWN_INFO_TOWNIES": "Townies: how many live in your town.",
    "MENU_HELP_TOWN_INFO_UNEMPLOYED": "Unemployed: townies without a job.",
    "MENU_HELP_TRADE": "Trade",
    "MENU_HELP_TRADE_TEXT": "When a merchant is in town, trade at the market: sell what you have too much of "
                            "and buy what you lack. Prices are paid in gold.",

    # Mission goals: "name: value / target"
    "MISSIONGOAL_CONQUER": "Fights won",
    "MISSIONGOAL_DEFEND": "Fights lost",
    "MISSIONGOAL_ENEMY": "Royals left",
    "MISSIONGOAL_GOALSUB": ":",
    "MISSIONGOAL_HAPPY": "Happiness",
    "MISSIONGOAL_HAPPYMIN": "Lowest happiness",
    "MISSIONGOAL_NUMBERSUB": " / ",
    "MISSIONGOAL_TIME": "Days left",

    # Tutorial (region 1)
    "MISSION_01_INTRO_01": "Here we are! Fresh land, far from the king's castle.",
    "MISSION_01_INTRO_02": "It looks nice. But where do we sleep tonight?",
    "MISSION_01_INTRO_03": "Nowhere yet. We will build our own town, one house at a time.",
    "MISSION_01_INTRO_04": "The king takes everything the people make. Here, what we build stays ours.",
    "MISSION_01_INTRO_05": "A town of our own? Then I'll fetch my axe!",
    "MISSION_01_INTRO_06": "Not so fast. Every town starts with a town hall.",
    "MISSION_01_INTRO_07": "And who builds it?",
    "MISSION_01_INTRO_08": "You do, with the help of our mayor. Let's get started!",
    "MISSION_01_TEXT_01": "Mayor, the town needs you. Let me show you how everything works.",
    "MISSION_01_HELP_16": "I'll put a blue marker on a good spot for our town hall.",
    "MISSION_01_HELP_01": "Tap the land at the marker and choose the town hall to build it there.",
    "MISSION_01_INFO_01": "Collect wood",
    "MISSION_01_TEXT_02": "Well done! Our townies have wood. Now they need homes.",
    "MISSION_01_INFO_02": "Build houses",
    "MISSION_01_HELP_02": "Move the cursor to free land with {MOVE}\nand open the build menu with\n{ACTION}",
    "MISSION_01_HELP_03": "Every building needs materials. Your townies bring them from the stores and "
                          "build on their own.",
    "MISSION_01_TEXT_03": "Lovely homes! For bigger buildings we will need stone.",
    "MISSION_01_INFO_03": "Build a quarry",
    "MISSION_01_HELP_15": "A quarry only works next to rocks. Look for grey stones on the map.",
    "MISSION_01_HELP_04": "Stone is coming in! Next, townies need fresh water. Build a well near the houses.",
    "MISSION_01_INFO_04": "Build a well",
    "MISSION_01_TEXT_04": "Fresh water for everyone! Now let's think about food.",
    "MISSION_01_INFO_05": "Build a fisher's hut",
    "MISSION_01_HELP_05": "Fishers need water: build the hut right at the shore.",
    "MISSION_01_HELP_07": "Food keeps townies happy, and happy townies invite their friends.",
    "MISSION_01_TEXT_05": "Fish for dinner! Now our town can grow.",
    "MISSION_01_INFO_06": "Reach 4 townies",
    "MISSION_01_HELP_10": "New townies move in when there are free homes. Build more houses if they are full.",
    "MISSION_01_TEXT_06": "Our town is growing! More mouths need more food.",
    "MISSION_01_INFO_07": "Build a farm",
    "MISSION_01_HELP_11": "A farm needs free land around it for its fields.",
    "MISSION_01_TEXT_07": "A fine farm! Now let's raise some pigs.",
    "MISSION_01_INFO_08": "Produce meat",
    "MISSION_01_HELP_13": "Be patient: pigs take a while to grow.",
    "MISSION_01_TEXT_08": "Meat, fish, water and homes: you know everything a town needs.",
    "MISSION_01_TEXT_09": "Three cheers for the mayor!",
    "MISSION_01_TEXT_10": "This region is free. Let's go back to the map: the rest of the land is waiting "
                          "for us.",
    "MISSION_01_OVERVIEW_01": "You freed your first region! From now on, a coin is tossed each time you come "
                              "back to the map.",
    "MISSION_01_OVERVIEW_02": "Move over the map with {MOVE}\nand choose a region with\n{ACTION}",
    "MISSION_01_OVERVIEW_03": "Freed regions give you action points. Use them to send soldiers, to choose the "
                              "goods a region sends you, or to toss the coin again.",

    # Region 2: research
    "MISSION_02_TEXT_01": "Look, the ruins of an old university. Knowledge is power!",
    "MISSION_02_HELP_01": "Build a university at the marker. Its scholars find new buildings for you.",
    "MISSION_02_HELP_02": "You have coffee and gold: the scholars need both for their research.",
    "MISSION_02_INFO_01": "Research something new",
    "MISSION_02_TEXT_02": "Our scholars made a discovery! This region is free.",

    # Region 3: stores and bread
    "MISSION_03_TEXT_01": "There are plenty of rocks here. But where shall we keep all that stone?",
    "MISSION_03_HELP_01": "Build warehouses to store more goods.",
    "MISSION_03_INFO_01": "Store stone",
    "MISSION_03_TEXT_02": "Our stores are full of stone. Now let's bake some bread!",
    "MISSION_03_HELP_02": "The windmill makes flour from grain, and the bakery makes bread from flour.",
    "MISSION_03_INFO_02": "Bake bread",
    "MISSION_03_TEXT_03": "Fresh bread for everyone! This region is free.",

    # Region 4: a happy town
    "MISSION_04_TEXT_01": "The people of this region are tired of the king. Show them a happy town!",
    "MISSION_04_HELP_01": "Fill the stores and keep the townies happy with food and water.",
    "MISSION_04_INFO_01": "A happy town",
    "MISSION_04_TEXT_02": "Everyone wants to live in our town now. This region is free.",
    "MISSION_04_TEXT_03": "The townies are overjoyed! Happy townies work harder and attract newcomers.",
    "MISSION_04_TEXT_04": "The townies are unhappy. Give them food, water and homes, or they will leave.",

    # Region 5: soldiers and propagandists
    "MISSION_05_TEXT_01": "The royals are close. We must be ready to stand up to them.",
    "MISSION_05_HELP_01": "Build barracks for soldiers and a coffee house for propagandists.",
    "MISSION_05_INFO_01": "Prepare the revolution",
    "MISSION_05_TEXT_02": "Our barracks stand. Soldiers need steel and weapons.",
    "MISSION_05_TEXT_03": "And the coffee house is buzzing with ideas.",
    "MISSION_05_HELP_02": "Build a forge for steel, a windmill and a bakery, then train a soldier and two "
                          "propagandists.",
    "MISSION_05_HELP_03": "Your first soldier! Soldiers attack royal buildings and defend your town.",
    "MISSION_05_HELP_04": "Your first propagandist! Send propagandists to royal buildings to win the people "
                          "over.",
    "MISSION_05_TEXT_04": "We are ready for the revolution. This region is free.",
    "MISSION_05_OVERVIEW_01": "Soldiers who come through a region wait for you on the map. Send them to a "
                              "region to weaken the king's guards there.",

    # Region 6: against the clock
    "MISSION_06_TEXT_01": "Winter is coming soon. Fill the stores before it is too late!",
    "MISSION_06_INFO_01": "Race against winter",
    "MISSION_06_TEXT_02": "The stores are full and the townies are happy. This region is free.",
    "MISSION_06_TEXT_03": "We ran out of time. Winter came before our stores were full.",

    # Region 7: peaceful revolution
    "MISSION_07_TEXT_01": "The royals here are good people, really. Win them over without a fight: use "
                          "propagandists only!",
    "MISSION_07_INFO_01": "A peaceful revolution",
    "MISSION_07_TEXT_02": "They joined us of their own free will. This region is free.",
    "MISSION_07_TEXT_03": "A soldier attacked! We promised a peaceful revolution, and now nobody trusts us.",

    # Region 8: the king's army
    "MISSION_08_TEXT_01": "The king keeps an army here, and it grows every few days. Strike before it is too "
                          "strong!",
    "MISSION_08_INFO_01": "Beat the king's army",
    "MISSION_08_TEXT_02": "The king's army is beaten. This region is free.",

    # Region 9: the great research
    "MISSION_09_INFO_01": "Master builders",
    "MISSION_09_TEXT_01": "This region is famous for its builders. Research everything and build the best of "
                          "each building.",
    "MISSION_09_TEXT_02": "What a town! Nobody builds better than we do. This region is free.",

    # Region 10: stone and steel
    "MISSION_10_INFO_01": "Stone and steel",
    "MISSION_10_TEXT_01": "The king wants stone and steel for his castle. Let's keep them for ourselves!",
    "MISSION_10_TEXT_02": "Our stores are full of stone and steel. This region is free.",

    # Region 11: fish
    "MISSION_11_INFO_01": "Fish for the land",
    "MISSION_11_TEXT_01": "The people of the land are hungry. Catch as much fish as you can, quickly!",
    "MISSION_11_TEXT_02": "Nobody goes hungry tonight. This region is free.",
    "MISSION_11_TEXT_03": "We were too slow, and the people went hungry.",

    # Region 12: without farms
    "MISSION_12_INFO_01": "Drive out the royals",
    "MISSION_12_TEXT_01": "The land here is too poor for farms. Drive the royals out all the same!",
    "MISSION_12_TEXT_02": "The last royal has left. This region is free.",

    # Region 13: the king himself
    "MISSION_13_INFO_01": "Hold out",
    "MISSION_13_TEXT_01": "So you are the mayor who steals my land! My army will crush your little town.",
    "MISSION_13_TEXT_02": "The king himself! He is angry, mayor.",
    "MISSION_13_TEXT_03": "Angry kings make mistakes.",
    "MISSION_13_TEXT_04": "Fifty days! Your town will not last fifty days.",
    "MISSION_13_TEXT_05": "Then we hold out for fifty days, and don't lose more fights than we must.",
    "MISSION_13_TEXT_06": "I'll sharpen my pitchfork.",
    "MISSION_13_TEXT_07": "Build up the barracks, mayor. His attacks will get stronger.",
    "MISSION_13_TEXT_08": "Guards! Attack!",
    "MISSION_13_TEXT_09": "Fifty days, and our town still stands! The king has gone home.",
    "MISSION_13_TEXT_10": "We lost too many fights. The king has taken the region.",

    # Region 14: the last royals
    "MISSION_14_INFO_01": "Free and happy",
    "MISSION_14_TEXT_01": "The royals still hold this region. Drive them out and make the townies happy.",
    "MISSION_14_TEXT_02": "No royals, only happy townies. This region is free.",

    # Region 15: the final region
    "MISSION_15_INFO_01": "The king's treasure",
    "MISSION_15_TEXT_01": "The king's treasury is nearly empty. If we gather gold, steel and tools before he "
                          "does, his rule is over!",
    "MISSION_15_TEXT_02": "We did it! The king has nothing left.",
    "MISSION_15_TEXT_03": "Is it true? Is the whole land free?",
    "MISSION_15_TEXT_04": "It is. Let's go and tell the king.",
    "MISSION_15_TEXT_05": "We ran out of time. The king has filled his treasury again.",

    # Regions of the map
    "MISSION_NAME_01": "Meadowbrook",
    "MISSION_NAME_02": "Oakhollow",
    "MISSION_NAME_03": "Stonebridge",
    "MISSION_NAME_04": "Millford",
    "MISSION_NAME_05": "Ironhill",
    "MISSION_NAME_06": "Frostvale",
    "MISSION_NAME_07": "Greenmarsh",
    "MISSION_NAME_08": "Highfield",
    "MISSION_NAME_09": "Elmwood",
    "MISSION_NAME_10": "Rockmoor",
    "MISSION_NAME_11": "Saltwater Bay",
    "MISSION_NAME_12": "Redcliff",
    "MISSION_NAME_13": "Thornwall",
    "MISSION_NAME_14": "Sunny Downs",
    "MISSION_NAME_15": "Crown Valley",
    "MISSION_NAME_16": "The King's Castle",

    # Tips for every region
    "MISSION_X_TEXT_01": "Where shall we build our town hall? Tap the land to choose a good spot.",
    "MISSION_X_RESEARCH_01": "Our scholars have found new buildings:",
    "MISSION_X_TEXT_03": "We have researched all we can for now. Free more regions to learn more.",
    "MISSION_X_TEXT_02": "A merchant has come to town!",
    "MISSION_X_HELP_02": "He buys what we have too much of and sells what we lack.",
    "MISSION_X_HELP_09": "He only stays a few days, so let's see what he has.",
    "MISSION_X_HELP_03": "Our first warehouse! Goods are stored here, so build it close to where they are "
                         "made.",
    "MISSION_X_HELP_04": "Our first market! When a merchant is in town, you trade here.",
    "MISSION_X_HELP_05": "The town hall has grown! Now you can build more buildings.",
    "MISSION_X_HELP_06": "See the crown? That building belongs to the royals. Win it over or drive them out.",
    "MISSION_X_HELP_07": "Rain! The fields will grow faster now.",
    "MISSION_X_HELP_08": "A storm! Let's hope our buildings hold.",
    "MISSION_X_OVERVIEW_01": "Heads! You receive {GOLD} gold.",
    "MISSION_X_OVERVIEW_02": "Tails! The king sends one more troop to a region.",
    "MISSION_X_TEXT_03_ANDROID_TRADEHELP": "Tap a good to buy or sell it.",

    # Tutorial tips on the first days
    "MISSION_01_HELP_08": "Make time run faster with\n{FORWARD}",
    "MISSION_01_HELP_09": "Tap a building to see what it needs and what it makes.",
    "MISSION_01_HELP_12": "The pigs live in the pigsty next to the farm. The farmers bring the meat to the "
                          "stores.",
    "MISSION_01_HELP_14": "Your townies work on their own. Keep an eye on the stores at the top of the "
                          "screen.",

    # Outro
    "OUTRO_01": "The king is coming! He looks very small without his crown.",
    "OUTRO_02": "You have won, mayor. The land belongs to its people now.",
    "OUTRO_03": "What will you do now, your former majesty?",
    "OUTRO_04": "There is room for everyone in our towns, even for a king.",
    "OUTRO_05": "Can he bake? We could use a baker.",
    "OUTRO_06": "Thank you, mayor. Every town in the land is free, thanks to you.",
    "OUTRO_07": "Hooray for the mayor! The End.",

    "MOREGAMES_DEFAULT_URL": "about:blank",
    "PAUSE": "Pause",
    "PAUSE_PRESSKEY": "Tap the screen to go on",
    "PUBLISHER": "Town Builder",

    # Goods and people
    "RESOURCE_BREAD": "Bread",
    "RESOURCE_COFFEE": "Coffee",
    "RESOURCE_ENEMY": "Royals",
    "RESOURCE_FISH": "Fish",
    "RESOURCE_FLOUR": "Flour",
    "RESOURCE_GOLD": "Gold",
    "RESOURCE_GRAIN": "Grain",
    "RESOURCE_MEAT": "Meat",
    "RESOURCE_PROPAGANDI": "Propagandists",
    "RESOURCE_SOLDIER": "Soldiers",
    "RESOURCE_STEEL": "Steel",
    "RESOURCE_STONE": "Stone",
    "RESOURCE_TOOLS": "Tools",
    "RESOURCE_TOWNETTE": "Townettes",
    "RESOURCE_TOWNIE": "Townies",
    "RESOURCE_UNEMPLOYED": "Unemployed",
    "RESOURCE_WATER": "Water",
    "RESOURCE_WEAPONS": "Weapons",
    "RESOURCE_WOOD": "Wood",

    "TIME_DAY": "day",
    "TIME_DAYS": "days",
    "TIME_MONTH": "month",
    "TIME_MONTHS": "months",
    "TIME_TIME": "Time played",
    "TIME_YEAR": "year",
    "TIME_YEARS": "years",
    "VENDOR": "Town Builder",
    "VERSION": "1.0",
    "WA_NO_LANDSCAPE_MODE": "Please turn your device upright.",
    "WA_NO_LANDSCAPE_MODE_2": "This game is played in portrait mode.",

    # Help for the motion sensor (group off in this build)
    "MENU_HELP_MOTIONSENSOR": "Motion sensor",
    "MENU_HELP_MOTIONSENSOR_TEXT": "Tilt your phone to move the cursor.",

    # Touch controls
    "MENU_HELP_CONTROLS_TEXT_POINTER": "Play with your finger:",
    "MENU_HELP_CONTROLS_TOUCH": "Tap: select a building, a piece of land or a button.",
    "MENU_HELP_CONTROLS_DOUBLETAP": "Double tap: open the window of a building at once.",
    "MENU_HELP_CONTROLS_DRAG_MAP": "Drag: move over the map.",
    "MENU_HELP_CONTROLS_TAP_EMPTY": "Tap free land: open the action menu.",
    "MENU_HELP_CONTROLS_MENU_BUILDING": "Tap a building: open its window.",
    "MENU_HELP_CONTROLS_MENU_ACTION": "In the action menu, tap an icon to build, trade or see your stores.",
    "MENU_HELP_CONTROLS_ICONS": "Tap the icons at the top of the screen to learn what they mean.",
    "MENU_HELP_CONTROLS_SCROLL_GENERAL": "Swipe up or down: scroll long texts and lists.",
    "MENU_HELP_CONTROLS_DRAG_GENERAL": "Drag sideways in a list: pick another entry.",
    "MENU_HELP_CONTROLS_SCROLL_BAR": "Drag along a bar: change its value.",
    "MENU_HELP_CONTROLS_MAP_MENU": "On the campaign map, tap a region to open its menu.",
    "MENU_HELP_CONTROLS_TOUCH_PAUSE": "Pause: press the back key and choose Resume to play on.",
    "MISSION_01_HELP_02_POINTER": "Tap free land to open the action menu, then choose the houses and tap the "
                                  "land where they shall stand.",
    "MISSION_01_HELP_08_POINTER": "A day has passed. Tap the clock at the bottom left to make time run "
                                  "faster, or the calendar at the top left to skip to the next day.",
    "MISSION_01_OVERVIEW_02_POINTER": "Drag the map to look around, and tap a region next to a freed one to "
                                      "open its menu.",
}


def read_text_ids():
    """Name to id of every constant of conf/Texts.java."""
    with open(f"{SRC}/conf/Texts.java") as f:
        return {name: int(value) for name, value in re.findall(r"(\w+)=(-?\d+)", f.read())}


def write_utf(s):
    """What DataInputStream.readUTF reads: a 2-byte length, then modified UTF-8 (NUL as C0 80)."""
    data = bytearray()
    for (unit,) in struct.iter_unpack(">H", s.encode("utf-16-be")):
        if 0 < unit < 0x80:
            data.append(unit)
        elif unit < 0x800:
            data += bytes([0xC0 | unit >> 6, 0x80 | unit & 0x3F])
        else:
            data += bytes([0xE0 | unit >> 12, 0x80 | unit >> 6 & 0x3F, 0x80 | unit & 0x3F])
    return struct.pack(">H", len(data)) + bytes(data)


def write_texts():
    """One file a group, as Language.loadTexts reads it: a header of short, byte, short count and
    int (only the count is used; here version 1, encoding 2 = UTF-8, count, group), then count
    strings in writeUTF form, in index order."""
    ids = read_text_ids()
    missing = sorted(name for name, tid in ids.items() if tid >= 0 and name not in TEXTS)
    unknown = sorted(name for name in TEXTS if name not in ids)
    assert not missing and not unknown, (missing, unknown)
    for group, file in enumerate(GROUPS):
        strings = {tid & 0xFFFF: TEXTS[name] for name, tid in ids.items() if tid >= 0 and tid >> 16 == group}
        count = max(strings) + 1
        assert sorted(strings) == list(range(count)), file
        with open(f"{RAW}/{file}", "wb") as f:
            f.write(struct.pack(">hbhi", 1, 2, count, group))
            for i in range(count):
                f.write(write_utf(strings[i]))


# ----------------------------------------------------------------------------------------- sounds
# Sound.readSoundTable: a short count, then per sound (index = conf/Sounds.java) a flags byte, type,
# priority, group and next bytes, an int length (ms), a volume-control byte and an alternate byte.
# The raw file of each index is the one Sound.getSoundResource names. Members of a group must sit
# next to each other (Sound.play scans neighbours); groups are conf/SoundGroup.java's.
PREFETCH, LOOP, MUSIC, SOUND = 0x01, 0x08, 0x10, 0x20
WAV = 6                                     # Sound.FILE_TYPE_WAV
MUSIC_MENU, MUSIC_END, MUSIC_INGAME, SFX_INGAME, SFX_MENU, SFX_WORLDMAP = range(6)
VOLUME_BGM, VOLUME_SFX = 4, 5               # the options (conf/Options.java) that set the volume

# (raw name, flags, priority, group)
SOUNDS = [
    ("music_menu", MUSIC | LOOP, 0, MUSIC_MENU),           # 0, also the world map's loop
    ("music_end", MUSIC | LOOP, 0, MUSIC_END),             # 1, the outro
    ("music_ingame_1", MUSIC, 0, MUSIC_INGAME),            # 2-7: FX plays one every two minutes
    ("music_ingame_2", MUSIC, 0, MUSIC_INGAME),
    ("music_ingame_3", MUSIC, 0, MUSIC_INGAME),
    ("music_ingame_4", MUSIC, 0, MUSIC_INGAME),
    ("music_ingame_5", MUSIC, 0, MUSIC_INGAME),
    ("music_ingame_6", MUSIC, 0, MUSIC_INGAME),
    ("ambient_thunder", SOUND | PREFETCH, 2, SFX_INGAME),  # 8
    ("ambient_barracks", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_bell_hour", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_bell_quarter", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_construction_1", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_construction_2", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_farm_1", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_farm_2", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_forest_1", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_forest_2", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_market", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_mine", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_pig", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_rain", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_smith", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_timber", SOUND | PREFETCH, 1, SFX_INGAME),
    ("ambient_woodchuck", SOUND | PREFETCH, 1, SFX_INGAME),
    ("event_combat_1", SOUND | PREFETCH, 2, SFX_INGAME),   # 25
    ("event_combat_2", SOUND | PREFETCH, 2, SFX_INGAME),
    ("event_combat_3", SOUND | PREFETCH, 2, SFX_INGAME),
    ("event_propaganda_1", SOUND | PREFETCH, 2, SFX_INGAME),
    ("gui_build", SOUND | PREFETCH, 3, SFX_MENU),          # 29
    ("gui_change", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_demolish", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_finished", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_money", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_notify", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_pop", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_propagandist", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_select", SOUND | PREFETCH, 3, SFX_MENU),
    ("gui_troops", SOUND | PREFETCH, 3, SFX_MENU),
    ("coinflip", SOUND | PREFETCH, 3, SFX_WORLDMAP),       # 39
    ("map_strike_ending", SOUND | PREFETCH, 3, SFX_WORLDMAP),
    ("map_enemy_ending", SOUND | PREFETCH, 3, SFX_WORLDMAP),
]


def wav_millis(name):
    with wave.open(f"{RAW}/{name}.wav") as w:
        return w.getnframes() * 1000 // w.getframerate()


def write_sound_table():
    with open(f"{RAW}/st", "wb") as f:
        f.write(struct.pack(">h", len(SOUNDS)))
        for name, flags, priority, group in SOUNDS:
            volume = VOLUME_BGM if flags & MUSIC else VOLUME_SFX
            f.write(struct.pack(">bbbbbibb", flags, WAV, priority, group, -1, wav_millis(name), volume, -1))


# ------------------------------------------------------------------------------------------ menus
# Menu.readMenuTable: a count byte, then per menu state (index = MenuDef's STATE_ value) a style byte
# and an item count byte, then per item a length byte (3 + number of parameters), an unsigned type
# byte and the parameters as ints (item slots 3 and up; slots 1 and 2 start at 0).
STYLE_DEFAULT, STYLE_POPUP, STYLE_INGAME = 1, 3, 6
HCENTER, LEFT, TOP = 1, 4, 16               # Graphics anchors
# HG.handleCommand: 0x4000 | n sets menu state n (a popup style is pushed), 0x5000 | n pushes it
SET_MENU, PUSH_MENU, EXIT, BACK = 0x4000, 0x5000, 0x1004, 0x1005
# conf/Command.java
(MOREGAMES_DISPLAY, WORLDMAP, RESTART_CAMPAIGN, RESTART_OPENEND, LOAD_OPENEND, LOAD_CAMPAIGN,
 MAPGEN_FINALIZE, SOUND_ENABLE, SOUND_DISABLE) = 6, 7, 10, 11, 12, 13, 14, 19, 20
SAVE_AND_CLOSE_GAME, CLOSE_GAME = 5, 4
# conf/Config.java NOTCHBAR_*: which open-end setting a notch bar holds (MenuImpl command 14)
NOTCHBAR_MAPSIZE, NOTCHBAR_WATER, NOTCHBAR_ENEMY = 0, 1, 2


def read_dictionary(name):
    """A values-mdpi plist of gen_art.py: name to image or frame id."""
    with open(f"{ASSETS}/values-mdpi/{name}") as f:
        text = f.read()
    return {k: int(v) for k, v in re.findall(r"<key>\s*(\w+)\s*</key>\s*<integer>\s*(-?\d+)\s*</integer>", text)}


def menu_items(ids, images, frames):
    """The menu states as lists of (type, parameters)."""
    def t(name):
        return ids[name]

    def title(name):                        # 101: text, align
        return 101, [t(name), HCENTER | TOP]

    def text(name):
        return 101, [t(name), LEFT | TOP]

    def space(pixels):                      # 109: height
        return 109, [pixels]

    def button(name, command, parameter=0):  # 201: label, command, parameter
        return 201, [t(name), command, parameter]

    def link(name, state):
        return button(name, SET_MENU | state)

    def notchbar(bar, maximum, value, icon):  # 208: bar, max, value, left/right icon, left/right box
        box = images["IMG_GUI_BOX_FRAME"]
        return 208, [bar, maximum, value, images[icon], images[icon], box, box]

    def accept(command):                    # 1: command, softkey icon frame
        return 1, [command, frames["FRM_SK_YES"]]

    def decline(command):                   # 2: command, softkey icon frame
        return 2, [command, frames["FRM_SK_NO"]]

    def question(name, yes, no=BACK):
        return STYLE_POPUP, [text(name), button("MENU_YES", yes), button("MENU_NO", no), decline(no)]

    def page(heading, *body):
        return STYLE_DEFAULT, [title(heading)] + [text(name) for name in body]

    states = {
        # help (0-38); in game, Gui pushes pages 2, 4, 6, 10, 19 and the building pages
        0: (STYLE_DEFAULT, [title("MENU_HELP"),
                            link("MENU_HELP_TOWNSMEN", 3), link("MENU_HELP_CONTROLS", 1),
                            link("MENU_HELP_GAMEPLAY", 5), link("MENU_HELP_ACTIONMENU", 2),
                            link("MENU_HELP_BUILDINGS", 22), link("MENU_HELP_RESOURCES", 4),
                            link("MENU_HELP_TOWNIES", 9), link("MENU_HELP_TOWN_INFO", 6),
                            link("MENU_HELP_STATUS_ICONS", 7), link("MENU_HELP_TRADE", 10)]),
        1: page("MENU_HELP_CONTROLS", "MENU_HELP_CONTROLS_TEXT_POINTER", "MENU_HELP_CONTROLS_TOUCH",
                "MENU_HELP_CONTROLS_DOUBLETAP", "MENU_HELP_CONTROLS_DRAG_MAP", "MENU_HELP_CONTROLS_TAP_EMPTY",
                "MENU_HELP_CONTROLS_MENU_BUILDING", "MENU_HELP_CONTROLS_MENU_ACTION", "MENU_HELP_CONTROLS_ICONS",
                "MENU_HELP_CONTROLS_SCROLL_GENERAL", "MENU_HELP_CONTROLS_DRAG_GENERAL",
                "MENU_HELP_CONTROLS_SCROLL_BAR", "MENU_HELP_CONTROLS_MAP_MENU", "MENU_HELP_CONTROLS_TOUCH_PAUSE"),
        2: page("MENU_HELP_ACTIONMENU", "MENU_HELP_ACTIONMENU_2", "MENU_HELP_ACTIONMENU_3"),
        3: page("MENU_HELP_TOWNSMEN", "MENU_HELP_TOWNSMEN_TEXT"),
        4: page("MENU_HELP_RESOURCES", "RESOURCE_WOOD", "RESOURCE_STONE", "RESOURCE_WATER", "RESOURCE_FISH",
                "RESOURCE_GRAIN", "RESOURCE_MEAT", "RESOURCE_FLOUR", "RESOURCE_BREAD", "RESOURCE_COFFEE",
                "RESOURCE_STEEL", "RESOURCE_TOOLS", "RESOURCE_WEAPONS", "RESOURCE_GOLD"),
        5: (STYLE_DEFAULT, [title("MENU_HELP_GAMEPLAY"),
                            link("MENU_HELP_GAMEPLAY_GENERAL", 11), link("MENU_HELP_GAMEPLAY_BUILD", 16),
                            link("MENU_HELP_GAMEPLAY_WORK", 17), link("MENU_HELP_GAMEPLAY_RESEARCH", 18),
                            link("MENU_HELP_EVENTS", 8), link("MENU_HELP_GAMEPLAY_REVOLUTION", 19),
                            link("MENU_HELP_CAMPAIGN", 12), link("MENU_HELP_CAMPAIGN_MAP", 13),
                            link("MENU_HELP_OPEN_END", 14), link("MENU_HELP_OPEN_END_GENERATOR", 15)]),
        6: page("MENU_HELP_TOWN_INFO", "MENU_HELP_TOWN_INFO_TEXT", "MENU_HELP_TOWN_INFO_TOWNIES",
                "MENU_HELP_TOWN_INFO_UNEMPLOYED", "MENU_HELP_TOWN_INFO_HAPPINESS", "MENU_HELP_TOWN_INFO_REVOLUTION"),
        7: page("MENU_HELP_STATUS_ICONS", "MENU_HELP_STATUS_ICONS_TEXT", "MENU_HELP_STATUS_ICONS_CROWN",
                "MENU_HELP_STATUS_ICONS_EXCLAMATION", "MENU_HELP_STATUS_ICONS_QUESTIONMARK",
                "MENU_HELP_STATUS_ICONS_RESOURCES", "MENU_HELP_STATUS_ICONS_SLEEP"),
        8: page("MENU_HELP_EVENTS", "MENU_HELP_EVENTS_TEXT"),
        9: page("MENU_HELP_TOWNIES", "MENU_HELP_TOWNIES_TEXT"),
        10: page("MENU_HELP_TRADE", "MENU_HELP_TRADE_TEXT"),
        11: page("MENU_HELP_GAMEPLAY_GENERAL", "MENU_HELP_GAMEPLAY_GENERAL_TEXT"),
        12: page("MENU_HELP_CAMPAIGN", "MENU_HELP_CAMPAIGN_TEXT", "MENU_HELP_CAMPAIGN_TEXT2"),
        13: page("MENU_HELP_CAMPAIGN_MAP", "MENU_HELP_CAMPAIGN_MAP_TEXT"),
        14: page("MENU_HELP_OPEN_END", "MENU_HELP_OPEN_END_TEXT"),
        15: page("MENU_HELP_OPEN_END_GENERATOR", "MENU_HELP_OPEN_END_GENERATOR_TEXT"),
        16: page("MENU_HELP_GAMEPLAY_BUILD", "MENU_HELP_GAMEPLAY_BUILD_TEXT"),
        17: page("MENU_HELP_GAMEPLAY_WORK", "MENU_HELP_GAMEPLAY_WORK_TEXT"),
        18: page("MENU_HELP_GAMEPLAY_RESEARCH", "MENU_HELP_GAMEPLAY_RESEARCH_TEXT"),
        19: (STYLE_DEFAULT, [title("MENU_HELP_GAMEPLAY_REVOLUTION"), text("MENU_HELP_GAMEPLAY_REVOLUTION_TEXT"),
                             link("MENU_HELP_REVOLUTION_PROPAGANDA", 20), link("MENU_HELP_REVOLUTION_SOLDIERS", 21)]),
        20: page("MENU_HELP_REVOLUTION_PROPAGANDA", "MENU_HELP_REVOLUTION_PROPAGANDA_TEXT"),
        21: page("MENU_HELP_REVOLUTION_SOLDIERS", "MENU_HELP_REVOLUTION_SOLDIERS_TEXT",
                 "MENU_HELP_REVOLUTION_SOLDIERS_TEXT2"),
        22: (STYLE_DEFAULT, [title("MENU_HELP_BUILDINGS"), text("MENU_HELP_BUILDINGS_TEXT"),
                             link("MENU_HELP_BLDG_MAIN", 28), link("MENU_HELP_BLDG_HOME", 32),
                             link("MENU_HELP_BLDG_STORAGE", 27), link("MENU_HELP_BLDG_WOOD", 25),
                             link("MENU_HELP_BLDG_MINE", 29), link("MENU_HELP_BLDG_WATER", 26),
                             link("MENU_HELP_BLDG_FISH", 34), link("MENU_HELP_BLDG_FARM", 35),
                             link("MENU_HELP_BLDG_WINDMILL", 24), link("MENU_HELP_BLDG_BAKERY", 37),
                             link("MENU_HELP_BLDG_SMITHERY", 33), link("MENU_HELP_BLDG_MARKET", 30),
                             link("MENU_HELP_BLDG_UNIVERSITY", 23), link("MENU_HELP_BLDG_REVOLUTION", 36),
                             link("MENU_HELP_BLDG_MILITARY", 38)]),
        23: page("MENU_HELP_BLDG_UNIVERSITY", "MENU_HELP_GAMEPLAY_RESEARCH_TEXT"),
        24: page("MENU_HELP_BLDG_WINDMILL", "MENU_HELP_BLDG_BAKERY_TEXT"),
        25: page("MENU_HELP_BLDG_WOOD", "MENU_HELP_BLDG_WOOD_TEXT"),
        26: page("MENU_HELP_BLDG_WATER", "MENU_HELP_BLDG_WATER_TEXT"),
        27: page("MENU_HELP_BLDG_STORAGE", "MENU_HELP_BLDG_STORAGE_TEXT"),
        28: page("MENU_HELP_BLDG_MAIN", "MENU_HELP_BLDG_MAIN_TEXT"),
        29: page("MENU_HELP_BLDG_MINE", "MENU_HELP_BLDG_MINE_TEXT"),
        30: page("MENU_HELP_BLDG_MARKET", "MENU_HELP_TRADE_TEXT"),
        32: page("MENU_HELP_BLDG_HOME", "MENU_HELP_BLDG_HOME_TEXT"),
        33: page("MENU_HELP_BLDG_SMITHERY", "MENU_HELP_BLDG_SMITHERY_TEXT"),
        34: page("MENU_HELP_BLDG_FISH", "MENU_HELP_BLDG_FISH_TEXT"),
        35: page("MENU_HELP_BLDG_FARM", "MENU_HELP_BLDG_FARM_TEXT"),
        36: page("MENU_HELP_BLDG_REVOLUTION", "MENU_HELP_BLDG_REVOLUTION_TEXT"),
        37: page("MENU_HELP_BLDG_BAKERY", "MENU_HELP_BLDG_BAKERY_TEXT"),
        38: page("MENU_HELP_BLDG_MILITARY", "MENU_HELP_BLDG_MILITARY_TEXT"),

        # main menu: MenuImpl drops item 1 and puts Options (command 21) before the last item
        39: (STYLE_DEFAULT, [link("MENU_START", 40), button("MENU_MOREGAMES", MOREGAMES_DISPLAY),
                             link("MENU_HELP", 0), button("MENU_EXIT", PUSH_MENU | 56)]),
        # MenuImpl drops item 2 and points item 0 to 44 or a new campaign, item 1 to 43 or 47
        40: (STYLE_DEFAULT, [button("MENU_GAME_MODE_CAMPAIGN", WORLDMAP),
                             link("MENU_GAME_MODE_OPEN_END", 47), button("MENU_BACK", BACK)]),
        43: (STYLE_DEFAULT, [title("MENU_GAME_MODE_OPEN_END"), button("MENU_GAME_CONTINUE", LOAD_OPENEND),
                             link("MENU_GAME_RESTART", 45)]),
        44: (STYLE_DEFAULT, [title("MENU_GAME_MODE_CAMPAIGN"), button("MENU_GAME_CONTINUE", LOAD_CAMPAIGN),
                             link("MENU_GAME_RESTART", 46)]),
        45: question("MENU_GAME_RESTART_QUESTION_OPENEND", RESTART_OPENEND),
        46: question("MENU_GAME_RESTART_QUESTION", RESTART_CAMPAIGN),
        # the open-end map generator: command 14 reads the three notch bars
        47: (STYLE_DEFAULT, [title("MAPGEN_NAME"),
                             text("MAPGEN_SIZE"), notchbar(NOTCHBAR_MAPSIZE, 2, 1, "IMG_GUI_ICON_WOOD"),
                             text("MAPGEN_WATER"), notchbar(NOTCHBAR_WATER, 3, 1, "IMG_GUI_ICON_WATER"),
                             text("MAPGEN_ENEMY"), notchbar(NOTCHBAR_ENEMY, 3, 1, "IMG_GUI_ICON_ROYALS"),
                             space(8), button("MENU_START", MAPGEN_FINALIZE), accept(MAPGEN_FINALIZE)]),
        # MenuImpl adds one button a language caption
        48: (STYLE_DEFAULT, []),
        # in-game menu: MenuImpl points item 2 to 55 (world map) or 54, drops item 1 outside the
        # campaign and appends Options
        51: (STYLE_INGAME, [button("MENU_RESUME", BACK), button("MENU_BACK_TO_MAP", PUSH_MENU | 52),
                            button("MENU_CLOSE", PUSH_MENU | 54), link("MENU_HELP", 0)]),
        52: question("MENU_BACK_TO_MAP_CONFIRM", WORLDMAP),
        53: question("MENU_ACTIVATE_SOUND", SOUND_ENABLE, SOUND_DISABLE),
        54: (STYLE_POPUP, [text("MENU_CLOSE_QUESTION"), button("MENU_YES", SAVE_AND_CLOSE_GAME),
                           button("MENU_DONT_SAVE", CLOSE_GAME), button("MENU_BACK", BACK), decline(BACK)]),
        55: question("MENU_CLOSE_QUESTION", SAVE_AND_CLOSE_GAME),
        56: question("MENU_EXIT_QUESTION", EXIT),
    }
    # states no code opens (31, level select 41-42, demo 49-50) stay empty
    return [states.get(state, (STYLE_DEFAULT, [])) for state in range(57)]


def write_menu_table():
    ids = read_text_ids()
    images = read_dictionary("cf_img.xml")
    frames = read_dictionary("cf_img_frames.xml")
    table = menu_items(ids, images, frames)
    os.makedirs(f"{ASSETS}/raw-mdpi", exist_ok=True)
    with open(f"{ASSETS}/raw-mdpi/mt", "wb") as f:
        f.write(struct.pack(">b", len(table)))
        for style, items in table:
            f.write(struct.pack(">bb", style, len(items)))
            for kind, parameters in items:
                f.write(struct.pack(f">bB{len(parameters)}i", 3 + len(parameters), kind, *parameters))


if __name__ == "__main__":
    write_texts()
    write_sound_table()
    write_menu_table()

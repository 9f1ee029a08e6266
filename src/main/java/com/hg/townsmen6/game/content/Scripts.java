/*
 * Scripts the campaign and free play through static hooks, one per game event: level start, town
 * hall placement, each new day, research, traders, fights, attacks, mission success or failure,
 * and the end of a cutscene. Nearly every hook switches on Game.level.index, where 0 to 14 are
 * campaign levels and -1 is free play. For that level the hook sets stock, allowed building types,
 * weather, trade tables, AI and mission goals, and it queues Cutscene objects through
 * Gui.addCutscene. A cutscene's id is read later by hookCutsceneEnd to end the level, change the
 * GUI state or place markers, so an id set in one hook decides what another hook does. Mission.id
 * works as a step counter between hookTownhallPlaced and hookMissionSuccess. The zentrum and enemy
 * fields are set by setupBuildingsAndMissions and read by the tutorial start and by
 * hookCutsceneEnd, and TIP_SHOWN makes each tip appear at most once.
 */
package com.hg.townsmen6.game.content;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.gui.Cutscene;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Ai;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Goal;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Mission;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

/**
 * Every member is static and the constructor is private, so the class is only a namespace for
 * hooks and their constants; its only state is the static fields near the end.
 */
public class Scripts {
	
	// Level scripted events. Each hook branches on the current level index.
	
	/** Called after a research step has been completed. */
	public static void hookResearch() {
		logMessage("hookResearch " + Campaign.techLevel + " ---------------------------------------------------------------------------");
		
		// This first cutscene is queued after every research step, on every level. It ends framed
		// on Level.findBldg(12, 0), and unlike most cutscenes in this class it passes the CUTSCENE
		// colour to addText instead of zeros.
		Cutscene cs = new Cutscene();
		cs.setEnd(Level.findBldg(12, 0));
		cs.addText(Language.get(Texts.MISSION_X_RESEARCH_01), Fonts.CUTSCENE, 0, 1, Gfx.getColor(Colors.CUTSCENE), Gfx.getColor(Colors.CUTSCENE));
		cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
		cs.addResearch();
		Gui.addCutscene(cs);
		
		// all available research done
		if (Campaign.techLevel == Campaign.techMax && Campaign.techLevel < Data.TECH_PROGRESS.length) {
			// A second cutscene follows only when the research just finished reaches
			// Campaign.techMax while techMax is still below Data.TECH_PROGRESS.length. For
			// example, with techMax 3 and five progress steps, finishing step 3 queues both
			// cutscenes. In free play, techMax equals the table length, so this branch never runs
			// there.
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_03), Fonts.CUTSCENE, 0, 1, Gfx.getColor(Colors.CUTSCENE), Gfx.getColor(Colors.CUTSCENE));
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
		}
	}
	
	/** The player placed his town hall(s). */
	public static void hookTownhallPlaced() {
		logMessage("hookTownhallPlaced ---------------------------------------------------------------------------");
		
		Cutscene cs;
		
		// Only campaign indices 0 to 14 have cases. Free play (-1) passes through the empty
		// default and is set up in the if block after the switch, and any other index changes
		// nothing except the troop spawn at the end.
		switch (Game.level.index) {
		
		case 0: // tutorial
			// The tutorial branch does not call Campaign.addResources, Mission.showLog or change
			// Game.speed. hookLevelStart already put the tutorial back to speed 1.
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131078, 1114114 } );
			Townie.make(0, 3);
			
			Eco.happiness = 75;
			
			// mission stuff
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_WOOD, 2, null));
			// Setting Mission.id to the first tutorial step is what lets the chain of id checks in
			// hookMissionSuccess case 0 start with its wood branch.
			Mission.id = MISSION_TUTORIAL_WOOD;
			Mission.name = Texts.MISSION_01_INFO_01;
			break;
			
		case 1:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65539, 2, 1114114 } );
			Townie.make(0, 3);
			Eco.happiness = 75;
			
			// hookLevelStart allowed only building type 0 for this level. These six calls open the
			// types the player can use after the town hall stands; levels 2, 3 and 5 open the same
			// set plus type 1.
			Campaign.addResources(Game.level.index);
			Data.allowBuilding(5, true);
			Data.allowBuilding(2, true);
			Data.allowBuilding(8, true);
			Data.allowBuilding(3, true);
			Data.allowBuilding(9, true);
			Data.allowBuilding(10, true);
			
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(12, 2));
			cs.addText(Language.get(Texts.MISSION_02_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_02_HELP_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			cs.id = MISSION_02_RESEARCH;
			Gui.addCutscene(cs);
			
			// The one mandatory goal asks for tech level 1. Mission.id is set to
			// MISSION_02_RESEARCH so that hookMissionSuccess case 1 recognises the goal and queues
			// the winning cutscene.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_TECH, Texts.MENU_HELP_GAMEPLAY_RESEARCH, 1, null));
			Mission.id = MISSION_02_RESEARCH;
			Mission.name = Texts.MISSION_02_INFO_01;
			Mission.showLog();
			// hookLevelStart set Game.speed to 0 for this level. Placing the town hall is what
			// sets it running at 1, and every campaign branch here except the tutorial ends the
			// same way.
			Game.speed = 1;
			break;
			
		case 2:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 262148, 65538, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 75;
			
			Campaign.addResources(Game.level.index);
			Data.allowBuilding(5, true);
			Data.allowBuilding(2, true);
			Data.allowBuilding(8, true);
			Data.allowBuilding(3, true);
			Data.allowBuilding(9, true);
			Data.allowBuilding(10, true);
			Data.allowBuilding(1, true);
			
			cs = new Cutscene();
			// The first cutscene ends on the faction-2 type-10 building that
			// setupBuildingsAndMissions places at the centre for this index. The help cutscene
			// after it has no end building.
			cs.setEnd(Level.findBldg(10, 2));
			cs.addText(Language.get(Texts.MISSION_03_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_03_HELP_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			
			// TYPE_BUILD_BLDG_COUNT is the only goal type here that receives a fourth argument of
			// Integer(2). Index 5 uses the same goal. The stone goal on the next line is the
			// second condition that must be met.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG_COUNT, Texts.BLDG_WAREHOUSE0, 1, new Integer(2)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_STONE, 65554, null));
			Mission.name = Texts.MISSION_03_INFO_01;
			// MISSION_03_STONES is matched by hookMissionSuccess case 2, which replaces these two
			// goals with the windmill, baker and bread goals and changes the id to MISSION_03_END.
			Mission.id = MISSION_03_STONES;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 3:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 262148, 65538, 2, 1114114 } );
			Townie.make(0, 3);
			
			Eco.happiness = 60;
			
			Campaign.addResources(Game.level.index);
			Data.allowBuilding(5, true);
			Data.allowBuilding(2, true);
			Data.allowBuilding(8, true);
			Data.allowBuilding(3, true);
			Data.allowBuilding(9, true);
			Data.allowBuilding(10, true);
			Data.allowBuilding(1, true);

			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.addText(Language.get(Texts.MISSION_04_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);

			// This level lists six mandatory goals and never sets Mission.id. The old value stays
			// in place, and hookMissionSuccess case 3 does not check it, so it has no effect.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_HAPPINESS, Texts.MISSIONGOAL_HAPPY, 85, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WAREHOUSE0, 1, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_MEAT, 262156, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_GRAIN, 196620, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_STONE, 65548, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_WOOD, 12, null));
			Mission.name = Texts.MISSION_04_INFO_01;
			Mission.showLog();
			// This help cutscene is queued after Mission.showLog, while levels 1 and 2 queue their
			// help cutscenes before the log is shown.
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_04_HELP_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			Game.speed = 1;
			break;
			
		case 4:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 75;
			
			Campaign.addResources(Game.level.index);
			
			// All types are opened first and then five are closed again, which leaves every type
			// except 12, 4, 6, 7 and 11. The first success on this level reopens 4, 6, 7 and 11 in
			// hookMissionSuccess, while 12 stays closed for the whole level.
			Data.allowBuildings(true);
			Data.allowBuilding(12, false);
			Data.allowBuilding(4, false);
			Data.allowBuilding(6, false);
			Data.allowBuilding(7, false);
			Data.allowBuilding(11, false);
			
			// mission stuff
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_05_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);

			// For TYPE_BUILD_BLDG goals the third argument is a building type code. It is the same
			// number that the tutorial steps pass to Data.allowBuilding and Level.findBldg; here
			// the goals ask for types 14 and 13.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_BARRACKS0, 14, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_COFFEEHOUSE0, 13, null));
			Mission.id = MISSION_05_BUILDINGS;
			Mission.name = Texts.MISSION_05_INFO_01;
			Mission.showLog();
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(10, 2));
			cs.addText(Language.get(Texts.MISSION_05_HELP_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			// The same constant MISSION_05_BUILDINGS goes into both Mission.id and this cutscene's
			// id. The two are read in different places: hookMissionSuccess compares Mission.id,
			// and hookCutsceneEnd switches on cutscene.id.
			cs.id = MISSION_05_BUILDINGS;
			Gui.addCutscene(cs);
			Game.speed = 1;
			break;
			
		case 5:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 50;
			Campaign.addResources(Game.level.index);
			Data.allowBuilding(5, true);
			Data.allowBuilding(2, true);
			Data.allowBuilding(8, true);
			Data.allowBuilding(3, true);
			Data.allowBuilding(9, true);
			Data.allowBuilding(10, true);
			Data.allowBuilding(1, true);
			
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_06_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG_COUNT, Texts.BLDG_WAREHOUSE0, 1, new Integer(2)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_MEAT, 262159, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_HAPPINESS, Texts.MISSIONGOAL_HAPPY, 75, null));
			// Goals in Mission.inacceptable are failure conditions kept apart from the mandatory
			// list. This countdown of 20 is what lets hookMissionFailed case 5 queue its losing
			// cutscene.
			Mission.inacceptable.addElement(new Goal(Goal.TYPE_TIME_COUNTDOWN, Texts.MISSIONGOAL_TIME, 20, null));
			Mission.name = Texts.MISSION_06_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 6:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 70;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			// mission stuff
			Data.allowBuilding(14, false);
			
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 1));
			cs.addText(Language.get(Texts.MISSION_07_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			// When this cutscene ends, hookCutsceneEnd reads the id MISSION_07_ATTACK and puts red
			// markers on the four faction-1 buildings that setupBuildingsAndMissions placed for
			// index 6.
			cs.id = MISSION_07_ATTACK;
			Gui.addCutscene(cs);

			// The mission is won by winning four fights. On this same index, hookFight fails the
			// level as soon as a townie of type 2 takes part in a fight.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_WIN_FIGHTS, Texts.MISSIONGOAL_CONQUER, 4, null));
			Mission.name = Texts.MISSION_07_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 7:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 70;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			cs = new Cutscene();
			// The mission constants and text keys are numbered one higher than the level index, so
			// index 7 uses MISSION_08. The id set on the next lines selects the six-marker branch
			// of hookCutsceneEnd.
			cs.setEnd(Level.findBldg(14, 1));
			cs.addText(Language.get(Texts.MISSION_08_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = MISSION_08_ATTACK;
			Gui.addCutscene(cs);

			Mission.mandatory.addElement(new Goal(Goal.TYPE_WIN_FIGHTS, Texts.MISSIONGOAL_CONQUER, 6, null));
			Mission.name = Texts.MISSION_08_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 8:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 75;
			
			Campaign.addResources(Game.level.index);
			// no limits
			Data.allowBuildings(true);
			
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_09_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			// The tech goal uses Campaign.techMax as it stands when this hook runs, after
			// Campaign.addResources on the line above. If techMax is changed later, the goal keeps
			// this earlier value.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_TECH, Texts.MENU_HELP_GAMEPLAY_RESEARCH, Campaign.techMax, null));
			// Each of the eleven build goals receives a type code and Integer(1). Together they
			// require one building of every type from 1 to 14 except 4, 11 and 12.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_FISHER1, 8, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WOODCHUCK1, 9, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_FARM1, 5, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_QUARRY1, 10, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WELL1, 2, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_HOUSES1, 3, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_BAKER1, 6, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_FORGE1, 7, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WAREHOUSE1, 1, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_BARRACKS1, 14, new Integer(1)));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_COFFEEHOUSE1, 13, new Integer(1)));
			Mission.name = Texts.MISSION_09_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 9:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 70;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_10_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_STONE, 65566, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_STEEL, 524318, null));
			Mission.name = Texts.MISSION_10_INFO_01;
			Game.speed = 1;
			Mission.showLog();
			break;

		case 10:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 2, 196608, 655360, 458752, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 90;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(8, 2));
			cs.addText(Language.get(Texts.MISSION_11_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_FISH, 131112, null));
			// The failure countdown of 25 is the condition behind hookMissionFailed case 10. The
			// only mandatory goal is the fish resource on the line above.
			Mission.inacceptable.addElement(new Goal(Goal.TYPE_TIME_COUNTDOWN, Texts.MISSIONGOAL_TIME, 25, null));
			Mission.name = Texts.MISSION_11_INFO_01;
			Game.speed = 1;
			Mission.showLog();
			break;
			
		case 11:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131078, 65542, 4, 262146, 655362, 458754, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 60;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			// Index 11 opens every building type except type 5.
			Data.allowBuilding(5, false);

			cs = new Cutscene();
			cs.setEnd(Level.findBldg(14, 1));
			cs.addText(Language.get(Texts.MISSION_12_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			Mission.mandatory.addElement(new Goal(Goal.TYPE_CLEAR_MAP, Texts.MISSIONGOAL_ENEMY, 0, null));
			Mission.name = Texts.MISSION_12_INFO_01;
			Mission.showLog();
			// This second cutscene has no text and no portrait, only an end building. It is queued
			// after the mission log and ends framed on the town hall.
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			Gui.addCutscene(cs);
			Game.speed = 1;
			break;
			
		case 12:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 } );
			Townie.make(0, 3);
			Eco.happiness = 70;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			// mission stuff
			Data.allowBuilding(10, false);
			
			// Index 12 queues eight cutscenes in a row. The speakers alternate, and the camera
			// moves between the faction-1 type-14 building and the town hall. The cutscenes with
			// the king portrait, and the final textless one, are given setDuration(0).
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(14, 1));
			cs.addText(Language.get(Texts.MISSION_13_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_KING"));
			cs.setDuration(0);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.setStart(Bldg.townhall);
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_13_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_13_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.setStart(Level.findBldg(14, 1));
			cs.setEnd(Level.findBldg(14, 1));
			cs.addText(Language.get(Texts.MISSION_13_TEXT_04), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_KING"));
			cs.setDuration(0);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.setStart(Bldg.townhall);
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_13_TEXT_05), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_13_TEXT_06), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_13_TEXT_07), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.setStart(Level.findBldg(14, 1));
			cs.setEnd(Level.findBldg(14, 1));
			cs.addText(Language.get(Texts.MISSION_13_TEXT_08), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_KING"));
			cs.setDuration(0);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.setDuration(0);
			Gui.addCutscene(cs);
			
			// Here the time goal is in the mandatory list and the fight goal in the unacceptable
			// list. Indices 5, 10 and 14 do the reverse and use a countdown as their failure
			// condition. hookMissionFailed case 12 queues the losing cutscene for this level.
			Mission.inacceptable.addElement(new Goal(Goal.TYPE_DONT_LOSE_FIGHTS, Texts.MISSIONGOAL_DEFEND, 5, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_TIME_LIMIT, Texts.MISSIONGOAL_TIME, 50, null));
			Mission.name = Texts.MISSION_13_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 13:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 393216, 196608, 655360, 458752, 1114132 } );
			Townie.make(0, 3);
			Eco.happiness = 70;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 1));
			cs.addText(Language.get(Texts.MISSION_14_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			Mission.mandatory.addElement(new Goal(Goal.TYPE_CLEAR_MAP, Texts.MISSIONGOAL_ENEMY, 0, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_HAPPINESS, Texts.MISSIONGOAL_HAPPY, 90, null));
			Mission.name = Texts.MISSION_14_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		case 14:
			Eco.maxstorage = 10;
			Eco.setStockpile(new int [] { 131076, 65538, 393216, 196608, 655360, 458752, 1114122 } );
			Townie.make(0, 3);
			Eco.happiness = 75;
			Campaign.addResources(Game.level.index);
			Data.allowBuildings(true);
			
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_15_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			
			// Three resource goals must be reached before the 30-unit countdown in
			// Mission.inacceptable runs out. If the countdown wins, hookMissionFailed case 14
			// handles it.
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_GOLD, 1114312, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_STEEL, 524318, null));
			Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_TOOLS, 655385, null));
			Mission.inacceptable.addElement(new Goal(Goal.TYPE_TIME_COUNTDOWN, Texts.MISSIONGOAL_TIME, 30, null));
			Mission.name = Texts.MISSION_15_INFO_01;
			Mission.showLog();
			Game.speed = 1;
			break;
			
		default:
			break;
		}
		
		// Free play uses no case label, so its setup lives here. It resets techLevel to 0 and sets
		// techMax to the full length of TECH_PROGRESS, which opens the whole research table.
		// clampStockpile runs straight after setStockpile so the starting stock respects the new
		// maxstorage.
		if (Game.level.index == -1) {
			// free play: initial resources
			Eco.maxstorage = 10;
			Campaign.techLevel = 0;
			Campaign.techMax = Data.TECH_PROGRESS.length;
			Eco.setStockpile(new int [] { 5, 65540, 262148, 131077, 524291, 655362, 1114117 } );
			Eco.clampStockpile();
			Eco.happiness = 80;
			Townie.make(0, 3);
		}
		
		// This call runs for every index, including free play and indices that have no case. The
		// number of type-2 townies comes from Campaign.getTroops for the current index.
		Townie.make(2, Campaign.getTroops(Game.level.index, true));
	}
	
	/** Called once per new day (<code>Game.day</code>). */
	public static void hookDaily() {
		logMessage("hookDaily^" + Game.day + " ---------------------------------------------------------------------------");
		// daily events that occur on every level
		
		if (Game.weather == 1) showTip(TIP_FIRST_RAIN);
		// These four checks run each day on every level, before the per-level switch. Calling them
		// again every day is harmless because showTip shows each tip only once.
		if (Game.weather == 2) showTip(TIP_FIRST_STORM);
		// Happiness below 30 shows TIP_HAPPINESS_45 and above 90 shows TIP_HAPPINESS_90, so any
		// value from 30 to 90 shows neither tip. In the tutorial, a value of 25 still shows the
		// tip here, before case 0 below raises happiness to 50.
		if (Eco.happiness < 30) showTip(TIP_HAPPINESS_45);
		if (Eco.happiness > 90) showTip(TIP_HAPPINESS_90);

		switch (Game.level.index) {
		
		case 0:
			// The tutorial keeps happiness at 50 or more at the start of each day. For example, 42
			// becomes 50, while 63 is left as it is.
			if (Eco.happiness < 50) Eco.happiness = 50;
			// Days 1, 2 and 3 each queue one help cutscene, so each appears once as the day
			// counter passes that value. The first one uses replaceable text, with both style
			// arrays ending in the ACTION_KEYS colour and key placeholders from Language.
			if (Game.day == 1) {
				Cutscene cs;
				cs = new Cutscene();
				cs.addReplaceableText(Language.get(Texts.MISSION_01_HELP_08_POINTER), new int [] {1,-1,-1,1,0,0,0}, new int [] {1,-1,-1,1,0,Gfx.getColor(Colors.ACTION_KEYS),Gfx.getColor(Colors.ACTION_KEYS)}, Language.getKeyPlaceholders());
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
			}
			if (Game.day == 2) {
				Cutscene cs;
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_14), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
			}
			if (Game.day == 3) {
				Cutscene cs;
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_09), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
			}
			break;

		case 1:
			// Level 1 shows the coffee-gold tip once the stock of code 720896 is above 0 and the
			// stock of code 1114112 is above 4. That tip reuses the MISSION_02_RESEARCH id for its
			// cutscene.
			if (Eco.getStockAmount(720896) > 0 && Eco.getStockAmount(1114112) > 4) showTip(TIP_COFFEE_GOLD);
			break;

		case 7: // slowly build up enemy army
			// Reinforcements arrive on every day that is a multiple of five, such as days 5, 10
			// and 15.
			if (Game.day % 5 == 0) Ai.addReinforcements();
			break;

		case 12:
			// On days 20, 30 and 40 the AI is given new settings and new demands. Across the three
			// steps the second argument of Ai.initialize falls from 5 to 3, the third rises from
			// 100 to 150, and the first demand entry goes from 25 to 30 and then 40, where
			// hookLevelStart began it at 20.
			if (Game.day == 20) {
				// increase AI's aggressiveness
				Ai.initialize(10, 5, 100, 1, 5, 80, 4, 15);
				Eco.setDemands(new int [] { 25, 65576, 655370, 131097, 262169, 458792, 393246, 196633, 720936, 524308, 589834 });
			}
			if (Game.day == 30) {
				// increase AI's aggressiveness
				Ai.initialize(10, 4, 125, 2, 6, 90, 5, 15);
				Eco.setDemands(new int [] { 30, 65576, 655370, 131102, 262174, 458792, 393246, 196638, 720936, 524308, 589834 });
			}
			if (Game.day == 40) {
				// increase AI's aggressiveness
				Ai.initialize(10, 3, 150, 3, 7, 100, 6, 15);
				Eco.setDemands(new int [] { 40, 65576, 655370, 131112, 262184, 458792, 393246, 196648, 720936, 524308, 589834 });
			}
			break;
			
		}
				
	}
	
	/** Called when a trader arrives. */
	public static void hookTrader() {
		logMessage("hookTrader  ---------------------------------------------------------------------------");
		// The first trader on any level queues three cutscenes. The last of them carries
		// CUTSCENE_MERCHANT, so when it ends hookCutsceneEnd opens the trade screen. Later traders
		// add nothing once the tip flag is set.
		showTip(TIP_FIRST_MERCHANT);
		switch (Game.level.index) {
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}
	}
	
	/** Called at level start. */
	public static void hookLevelStart() {
		logMessage("hookLevelStart  ---------------------------------------------------------------------------");

		Cutscene cs;

		// Each campaign case sets weather and rain and storm chances, closes all building types
		// except type 0, and queues an entry cutscene with id CUTSCENE_ENTER_LEVEL. It then leaves
		// Game.speed at 0 until hookTownhallPlaced sets it to 1.
		switch (Game.level.index) {
			
		case 0: // tutorial
			// The tutorial sets rainChance to -1 and passes -1 as the first argument to
			// setupTrade. It closes every building type, including type 0, because
			// setupBuildingsAndMissions has already placed the type-0 building next to zentrum.
			Game.initWeather(0);
			Game.level.rainChance = -1;
			Eco.setupTrade(-1, 0, 0, 0, 0);
			Data.allowBuildings(false);
			Game.speed = 0;
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_01_INTRO_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_04), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_05), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_06), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_07), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_INTRO_08), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			// Id 1 is handled by its own case in hookCutsceneEnd, which puts a blue marker on
			// zentrum and frees the GUI once this help cutscene ends.
			cs.id = 1;
			cs.addReplaceableText(Language.get(Texts.MISSION_01_HELP_16), new int [] {1,-1,-1,1,0,0,0}, new int [] {1,-1,-1,1,0,Gfx.getColor(Colors.ACTION_KEYS),Gfx.getColor(Colors.ACTION_KEYS)}, Language.getKeyPlaceholders());
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			// The mission log appears between the id-1 cutscene and the next help cutscene,
			// because the calls run in this order.
			Mission.showLog();
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_01_HELP_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			// This cutscene relies on zentrum having been set by setupBuildingsAndMissions for the
			// tutorial. zentrum is a static field, so otherwise it would hold null or a building
			// left over from an earlier level.
			cs.setEnd(zentrum);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			// The tutorial goes back to speed 1 within this same call. The other campaign levels
			// stay at speed 0 until their town hall is placed.
			Game.speed = 1;
			break;
			
		case 1:
			Game.initWeather(0);
			Game.level.rainChance = 15;
			Game.level.stormChance = 5;
			// From here until hookTownhallPlaced opens more types, building type 0 is the only one
			// the player can build.
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			// This cutscene has no text. It only ends framed on the faction-2 type-3 building and
			// is given a duration of 1500; the later cases use 2000.
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(1500);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			// CUTSCENE_ENTER_LEVEL makes hookCutsceneEnd switch the GUI to STATE_CHOOSE_BLDG, so
			// the player goes straight to choosing a building.
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Game.speed = 0;
			// The demand and supply arrays each have eleven entries, the same length as the price
			// table in populateTradeList and the free play branch. Every array in this method
			// keeps that length.
			Eco.setupTrade(2, 2, 3, 1, 1);
			Eco.setDemands(new int [] {5, 65546, 655370, 131074, 262154, 458762, 393226, 196618, 720896, 524298, 589834});
			Eco.setSupplies(new int [] {4, 65538, 655362, 131082, 262146, 458754, 393218, 196610, 720906, 524290, 589826});
			break;
			
		case 2:
			Game.initWeather(0);
			Game.level.rainChance = 20;
			Game.level.stormChance = 10;
			// Levels 2 and 3 pass -1 as the first argument to setupTrade, as the tutorial does,
			// and set no demands or supplies. Index 4 makes no setupTrade call at all here, and
			// its trade is set up later in hookMissionSuccess.
			Eco.setupTrade(-1, 0, 0, 0, 0);
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Game.speed = 0;
			break;
			
		case 3:
			// Indices 3, 5 and 13 start with initWeather(1), while every other case, including
			// free play, uses initWeather(0).
			Game.initWeather(1);
			Game.level.rainChance = 20;
			Game.level.stormChance = 5;
			Eco.setupTrade(-1, 0, 0, 0, 0);
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Game.speed = 0;
			break;
			
		case 4:
			Game.initWeather(0);
			Game.level.rainChance = 30;
			Game.level.stormChance = 10;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Game.speed = 0;
			break;
			
		case 5:
			Game.initWeather(1);
			Game.level.rainChance = 30;
			Game.level.stormChance = 20;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(3, 4, 6, 1, 1);
			Eco.setDemands(new int [] {5, 65541, 655370, 131082, 262154, 458762, 393226, 196618, 720906, 524298, 589834});
			Eco.setSupplies(new int [] {8, 65546, 655362, 131080, 262148, 458756, 393220, 196612, 720898, 524292, 589827});
			Game.speed = 0;
			break;
			
		case 6:
			Game.initWeather(0);
			Game.level.rainChance = 30;
			Game.level.stormChance = 10;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(4, 4, 6, 1, 1);
			Eco.setDemands(new int [] {8, 65544, 655365, 131082, 262154, 458762, 393226, 196618, 720906, 524293, 589829});
			Eco.setSupplies(new int [] {10, 65556, 655370, 131080, 262152, 458760, 393224, 196616, 720901, 524298, 589829});
			Game.speed = 0;
			break;
			
		case 7:
			Game.initWeather(0);
			Game.level.rainChance = 15;
			Game.level.stormChance = 10;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Game.speed = 0;
			Eco.setupTrade(3, 3, 5, 1, 1);
			Eco.setDemands(new int [] {8, 65544, 655365, 131082, 262154, 458762, 393226, 196618, 720906, 524293, 589829});
			Eco.setSupplies(new int [] {8, 65544, 655365, 131080, 262152, 458760, 393224, 196616, 720900, 524293, 589828});
			break;
			
		case 8:
			Game.initWeather(0);
			Game.level.rainChance = 15;
			Game.level.stormChance = 2;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			// Indices 8, 9, 13 and 14 have no textless camera cutscene and begin directly with the
			// entry text. In indices 11 and 12 the end building is set on the entry text cutscene
			// itself.
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(3, 3, 5, 1, 1);
			Eco.setDemands(new int [] {10, 65546, 655368, 131082, 262154, 458762, 393226, 196618, 720906, 524298, 589829});
			Eco.setSupplies(new int [] {10, 65546, 655366, 131082, 262154, 458762, 393226, 196618, 720904, 524296, 589826});
			Game.speed = 0;
			break;
		
		case 9:
			Game.initWeather(0);
			Game.level.rainChance = 15;
			Game.level.stormChance = 2;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Game.speed = 0;
			Eco.setupTrade(5, 4, 6, 1, 1);
			Eco.setDemands(new int [] {20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834});
			Eco.setSupplies(new int [] {10, 65544, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524296, 589826});
			break;
		
		case 10:
			Game.initWeather(0);
			Game.level.rainChance = 9;
			Game.level.stormChance = 1;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.setDuration(2000);
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(5, 3, 5, 1, 1);
			Eco.setDemands(new int [] {20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834});
			Eco.setSupplies(new int [] {10, 65541, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826});
			Game.speed = 0;
			break;
			
		case 11:
			Game.initWeather(0);
			Game.level.rainChance = 12;
			Game.level.stormChance = 3;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(5, 3, 5, 1, 1);
			Eco.setDemands(new int [] {20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834});
			Eco.setSupplies(new int [] {10, 65541, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826});
			Game.speed = 0;
			break;
			
		case 12:
			Game.initWeather(0);
			Game.level.rainChance = 15;
			Game.level.stormChance = 5;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(3, 2));
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(5, 3, 5, 1, 1);
			Eco.setDemands(new int [] {20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834});
			Eco.setSupplies(new int [] {10, 65546, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524298, 589829});
			Game.speed = 0;
			break;
			
		case 13:
			Game.initWeather(1);
			Game.level.rainChance = 20;
			Game.level.stormChance = 5;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(5, 3, 5, 1, 1);
			Eco.setDemands(new int [] {20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834});
			Eco.setSupplies(new int [] {10, 65541, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826});
			Game.speed = 0;
			break;
			
		case 14:
			Game.initWeather(0);
			Game.level.rainChance = 20;
			Game.level.stormChance = 5;
			Data.allowBuildings(false);
			Data.allowBuilding(0, true);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(5, 3, 5, 1, 1);
			Eco.setDemands(new int [] {20, 65566, 655380, 131092, 262164, 458782, 393241, 196628, 720936, 524308, 589824});
			Eco.setSupplies(new int [] {10, 65546, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826});
			Game.speed = 0;
			break;
		}
		
		// Free play sets weather and trade but does not touch allowed buildings or Game.speed. It
		// is also the only branch of this method that calls Eco.setPrices.
		if (Game.level.index == -1) {
			// free play
			Game.initWeather(0);
			Game.level.rainChance = 15;
			Game.level.stormChance = 5;
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_01), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = CUTSCENE_ENTER_LEVEL;
			Gui.addCutscene(cs);
			Eco.setupTrade(2, 3, 5, 1, 1);
			// This price table is the same as the one populateTradeList installs, so calling
			// either one leaves the same prices in place.
			Eco.setPrices(new int [] {1, 65539, 655368, 131073, 262146, 458760, 393220, 196610, 720906, 524292, 589834});
			Eco.setDemands(new int [] {20, 65556, 655370, 131092, 262164, 458762, 393226, 196628, 720901, 524298, 589834});
			Eco.setSupplies(new int [] {10, 65546, 655365, 131082, 262154, 458757, 393226, 196618, 720906, 524293, 589829});
		}
			
	}
	
	/** Called if the win condition defined in the mission is met. */
	public static void hookMissionSuccess() {
		logMessage("hookMissionSuccess  ---------------------------------------------------------------------------");

		Cutscene cs;
		Goal goal;
		
		// Only the tutorial and indices 1, 2 and 4 check Mission.id; the other campaign cases end
		// the level on any success. Free play has no case and is ended after the switch.
		switch (Game.level.index) {
		
		case 0: // tutorial
			// Each tutorial branch replaces the goal, sets the next Mission.id and ends with
			// break. The break matters: the WOOD branch sets the id to HOUSES (2), and without it
			// the next if would match in the same call and skip a step.
			if (Mission.id == MISSION_TUTORIAL_WOOD) {
				// The goal list is cleared before the next goal is added, so a goal that has
				// already been met cannot complete the following step.
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				cs.setEnd(Bldg.townhall);
				Gui.addCutscene(cs);
				goal = new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_HOUSES0, 3, null);
				Mission.id = MISSION_TUTORIAL_HOUSES;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_02;
				Mission.showLog();
				cs = new Cutscene();
				cs.addReplaceableText(Language.get(Texts.MISSION_01_HELP_02_POINTER), new int [] {1,-1,-1,1,0,0,0}, new int [] {1,-1,-1,1,0,Gfx.getColor(Colors.ACTION_KEYS),Gfx.getColor(Colors.ACTION_KEYS)}, Language.getKeyPlaceholders());
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_03), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				// Each step opens the building type its new goal needs. Later steps also close the
				// type that was just built.
				Data.allowBuilding(3, true);
				break;
			}
			if (Mission.id == MISSION_TUTORIAL_HOUSES) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(3, 0));
				cs.addText(Language.get(Texts.MISSION_01_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				goal = new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_QUARRY0, 10, null);
				Mission.id = MISSION_TUTORIAL_QUARRY;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_03;
				Mission.showLog();
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_15), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				Data.allowBuilding(10, true);
				// The houses step opens type 10 for the quarry goal and closes type 3 again, so
				// the player is steered to one type at a time.
				Data.allowBuilding(3, false);
				break;
			}
			if (Mission.id == MISSION_TUTORIAL_QUARRY) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(10, 0));
				cs.addText(Language.get(Texts.MISSION_01_HELP_04), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				goal = new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WELL0, 2, null);
				Mission.id = MISSION_TUTORIAL_FOUNTAIN;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_04;
				Mission.showLog();
				Data.allowBuilding(2, true);
				Data.allowBuilding(10, false);
				break;
			}
			if (Mission.id == MISSION_TUTORIAL_FOUNTAIN) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(2, 0));
				cs.addText(Language.get(Texts.MISSION_01_TEXT_04), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				goal = new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_FISHER0, 8, null);
				Mission.id = MISSION_TUTORIAL_FISHER;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_05;
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_05), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_07), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				Mission.showLog();
				Data.allowBuilding(8, true);
				Data.allowBuilding(2, false);
				break;
			}
			if (Mission.id == MISSION_TUTORIAL_FISHER) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(8, 0));
				cs.addText(Language.get(Texts.MISSION_01_TEXT_05), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				// After the fisher, the goal changes from a building to a townie count of 4.
				// Houses (type 3) are opened again and the fisher (type 8) is closed.
				goal = new Goal(Goal.TYPE_REACH_TOWNIES, Texts.RESOURCE_TOWNIE, 4, null);
				Mission.id = MISSION_TUTORIAL_HOUSES_02;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_06;
				Mission.showLog();
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_10), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				Data.allowBuilding(3, true);
				Data.allowBuilding(8, false);
				break;
			}
			if (Mission.id == MISSION_TUTORIAL_HOUSES_02) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(3, 0));
				cs.addText(Language.get(Texts.MISSION_01_TEXT_06), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				goal = new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_FARM0, 5, null);
				Mission.id = MISSION_TUTORIAL_FARM;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_07;
				Mission.showLog();
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_11), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				Data.allowBuilding(3, false);
				Data.allowBuilding(5, true);
				break;
			}
			if (Mission.id == MISSION_TUTORIAL_FARM) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(5, 0));
				cs.addText(Language.get(Texts.MISSION_01_TEXT_07), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				goal = new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_MEAT, 262146, null);
				Mission.id = MISSION_TUTORIAL_MEAT;
				Mission.mandatory.addElement(goal);
				Mission.name = Texts.MISSION_01_INFO_08;
				Mission.showLog();
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_12), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_01_HELP_13), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				// The farm step reopens types 2, 10, 8 and 3, so all five tutorial types can be
				// used for the last goal, the meat resource.
				Data.allowBuilding(2, true);
				Data.allowBuilding(10, true);
				Data.allowBuilding(8, true);
				Data.allowBuilding(3, true);
				break;
			}
			// The last step neither clears the goal list nor changes Mission.id. Its third
			// cutscene carries FINAL_CUTSCENE_WON, so the tutorial ends in hookCutsceneEnd only
			// after all three lines have played.
			if (Mission.id == MISSION_TUTORIAL_MEAT) {
				Cutscene cs2 = new Cutscene();
				cs2.addText(Language.get(Texts.MISSION_01_TEXT_08), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs2);
				cs2 = new Cutscene();
				cs2.addText(Language.get(Texts.MISSION_01_TEXT_09), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
				Gui.addCutscene(cs2);
				cs2 = new Cutscene();
				cs2.addText(Language.get(Texts.MISSION_01_TEXT_10), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				cs2.id = FINAL_CUTSCENE_WON;
				Gui.addCutscene(cs2);
			}
			break;
			
		case 1:
			if (Mission.id == MISSION_02_RESEARCH) {
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(12, 0));
				cs.addText(Language.get(Texts.MISSION_02_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				cs.id = FINAL_CUTSCENE_WON;
				Gui.addCutscene(cs);
				break;
			}
			break;
			
		case 2:
			// The two stages use else-if, so one success call can never run both. The stones
			// branch changes goals and id but does not call Mission.showLog.
			if (Mission.id == MISSION_03_STONES) {
				Mission.mandatory.removeAllElements();
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(1, 0));
				cs.addText(Language.get(Texts.MISSION_03_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_03_HELP_02), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				// Types 4 and 6 are opened here because the windmill and baker goals added below
				// ask for exactly those codes.
				Data.allowBuilding(4, true);
				Data.allowBuilding(6, true);
				Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WINDMILL, 4, null));
				Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_BAKER0, 6, null));
				Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_BREAD, 458756, null));
				Mission.id = MISSION_03_END;
				Mission.name = Texts.MISSION_03_INFO_02;
			} else if (Mission.id == MISSION_03_END) {
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_03_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				cs.id = FINAL_CUTSCENE_WON;
				Gui.addCutscene(cs);
				break;
			}
			break;
			
		case 3:
			// Index 3 never set a Mission.id, so any success on it ends the level with this single
			// cutscene.
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_04_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs);
			break;
			
		case 4:
			if (Mission.id == MISSION_05_BUILDINGS) {
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(14, 0));
				cs.addText(Language.get(Texts.MISSION_05_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_05_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				Gui.addCutscene(cs);
				cs = new Cutscene();
				cs.addText(Language.get(Texts.MISSION_05_HELP_02), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
				Gui.addCutscene(cs);
				
				Mission.mandatory.removeAllElements();
				Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_FORGE0, 7, null));
				Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_WINDMILL, 4, null));
				Mission.mandatory.addElement(new Goal(Goal.TYPE_BUILD_BLDG, Texts.BLDG_BAKER0, 6, null));
				Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_SOLDIER, 851969, null));
				Mission.mandatory.addElement(new Goal(Goal.TYPE_REACH_RESOURCE, Texts.RESOURCE_PROPAGANDI, 786434, null));
				Mission.id = MISSION_05_END;

				// These four calls reopen the types that hookTownhallPlaced case 4 closed. Type 12
				// is not listed, so it stays closed.
				Data.allowBuilding(4, true);
				Data.allowBuilding(6, true);
				Data.allowBuilding(7, true);
				Data.allowBuilding(11, true);
				
				// The first argument to setupTrade depends on the current day. For example, on day
				// 12 it passes 13.
				Eco.setupTrade(Game.day + 1, 3, 5, 1, 1);
				Eco.setDemands(new int [] {6, 65540, 655370, 131082, 262154, 458762, 393226, 196618, 720906, 524298, 589834});
				Eco.setSupplies(new int [] {8, 65546, 655363, 131076, 262148, 458756, 393220, 196612, 720898, 524288, 589826});
				
				break;
			}
			if (Mission.id == MISSION_05_END) {
				cs = new Cutscene();
				cs.setEnd(Level.findBldg(0, 0));
				cs.addText(Language.get(Texts.MISSION_05_TEXT_04), Fonts.CUTSCENE, 0, 1, 0, 0);
				cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
				cs.id = FINAL_CUTSCENE_WON;
				Gui.addCutscene(cs);
				break;
			}
			break;
			
		case 5:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_06_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			// Index 5 and index 12 give their winning cutscene a duration of 200. The other
			// winning cutscenes here leave the duration unset.
			cs.setDuration(200);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs);
			break;
			
		case 6:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(0, 0));
			cs.addText(Language.get(Texts.MISSION_07_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs);
			break;
			
		case 7:
			// cs2 is declared in this case, and its scope is the whole switch body, so cases 8 to
			// 14 assign and reuse the same variable. Moving or removing this declaration would
			// stop those later cases from compiling.
			Cutscene cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_08_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 8:
			cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_09_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 9:
			cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_10_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 10:
			cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_11_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 11:
			cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_12_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 12:
			cs2 = new Cutscene();
			cs2.setEnd(Bldg.townhall);
			cs2.addText(Language.get(Texts.MISSION_13_TEXT_09), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setDuration(200);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 13:
			cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_14_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		case 14:
			// Index 14 queues three closing lines, and only the third carries FINAL_CUTSCENE_WON,
			// so the level ends after all of them.
			cs2 = new Cutscene();
			cs2.setEnd(Level.findBldg(0, 0));
			cs2.addText(Language.get(Texts.MISSION_15_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs2);
			cs2 = new Cutscene();
			cs2.addText(Language.get(Texts.MISSION_15_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
			Gui.addCutscene(cs2);
			cs2 = new Cutscene();
			cs2.addText(Language.get(Texts.MISSION_15_TEXT_04), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs2.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs2.id = FINAL_CUTSCENE_WON;
			Gui.addCutscene(cs2);
			break;
			
		}
		
		// Free play has no case above. A success there ends the level at once, without a cutscene.
		if (Game.level.index == -1) {
			Game.endLevel(true);
		}
	}
	
	/** Called if the lose condition defined in the mission is met. */
	public static void hookMissionFailed() {
		logMessage("hookMissionFailed  ---------------------------------------------------------------------------");
		Cutscene cs;
		
		// Only indices 5, 10, 12 and 14 queue a losing cutscene, and they are exactly the indices
		// whose hookTownhallPlaced branch adds a goal to Mission.inacceptable. Each one ends the
		// level through FINAL_CUTSCENE_LOST.
		switch (Game.level.index) {
		
		case 5:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_06_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setDuration(200);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = FINAL_CUTSCENE_LOST;
			Gui.addCutscene(cs);
			break;
		
		case 10:
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_11_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.setDuration(200);
			cs.id = FINAL_CUTSCENE_LOST;
			Gui.addCutscene(cs);
			break;
			
		case 12:
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_13_TEXT_10), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.setDuration(200);
			cs.id = FINAL_CUTSCENE_LOST;
			Gui.addCutscene(cs);
			break;
			
		case 14:
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_15_TEXT_05), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setDuration(200);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.id = FINAL_CUTSCENE_LOST;
			Gui.addCutscene(cs);
			break;
		}
		
		// As with success, a free play failure ends the level directly, with no cutscene.
		if (Game.level.index == -1) {
			Game.endLevel(false);
		}
	}
	
	/** Called when a townie fights. */
	public static void hookFight(Townie townie) {
		logMessage("hookFight ---------------------------------------------------------------------------");
		// On index 6 the level is lost through FINAL_CUTSCENE_LOST as soon as a townie of type 2
		// fights. Every other level and townie type passes through without a cutscene.
		if (Game.level.index == 6 && townie.type == 2) {
			Cutscene cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_07_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.setDuration(200);
			cs.id = FINAL_CUTSCENE_LOST;
			Gui.addCutscene(cs);
		}
	}
	
	/** Called when a building is attacked. */
	public static void hookAttack(Bldg bldg) {
		logMessage("hookAttacked ---------------------------------------------------------------------------");
		// Any attacked building on any level gets this notice. It has no level check and ends
		// framed on the building passed in.
		Cutscene cs = new Cutscene();
		cs.setEnd(bldg);
		cs.addText(Language.get(Texts.GAME_ATTACK_MESSAGE), Fonts.CUTSCENE, 0, 1, 0, 0);
		cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
		Gui.addCutscene(cs);
	}
	
	public static void hookWon(Bldg bldg, boolean attacking) {
		logMessage("hookWon ---------------------------------------------------------------------------");
		Cutscene cs = new Cutscene();
		cs.setEnd(bldg);
		// attacking picks which of the two texts is shown; the cutscene ends on bldg.
		cs.addText(Language.get(attacking ? Texts.GAME_ATTACK_WIN : Texts.GAME_DEFEND_WIN), Fonts.CUTSCENE, 0, 1, 0, 0);
		cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
		Gui.addCutscene(cs);
	}
	
	public static void hookLost(Bldg bldg, boolean attacking) {
		logMessage("hookLost ---------------------------------------------------------------------------");
		Cutscene cs = new Cutscene();
		cs.setEnd(bldg);
		// attacking picks which of the two texts is shown; the cutscene ends on bldg.
		cs.addText(Language.get(attacking ? Texts.GAME_ATTACK_LOSE : Texts.GAME_DEFEND_LOSE), Fonts.CUTSCENE, 0, 1, 0, 0);
		cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
		Gui.addCutscene(cs);
	}
	
	/** Called when a cutscene starts. */
	public static void hookCutsceneStart(Cutscene cutscene) {
		logMessage("hookCutsceneStart ---------------------------------------------------------------------------");
	}
	
	/** Called after cutscene end. */
	public static void hookCutsceneEnd(Cutscene cutscene) {
		logMessage("hookCutsceneEnd ---------------------------------------------------------------------------");
		
		// The case labels mix cutscene ids from across this class: 1, the mission constants 11,
		// 12, 13 and 15, 50, 100 and the two int extremes. They are all compile-time constants, so
		// a new constant equal to an existing label would stop the switch from compiling.
		switch (cutscene.id) {
			
		// The two final ids sit at Integer.MAX_VALUE and Integer.MIN_VALUE, far from every small
		// id used elsewhere, so no ordinary cutscene can end a level by accident.
		case FINAL_CUTSCENE_WON:
			Game.endLevel(true);
			break;
			
		case FINAL_CUTSCENE_LOST:
			Game.endLevel(false);
			break;
			
		case CUTSCENE_ENTER_LEVEL:
			Gui.setState(Gui.STATE_CHOOSE_BLDG);
			break;
			
		// This id is set only on the tutorial help cutscene in hookLevelStart. It relies on
		// zentrum still being the tutorial's type-9 centre building.
		case 1:
			zentrum.setMarker(HG.getImageFrame("FRM_MARKER_BLUE"), 4000);
			Gui.setState(Gui.STATE_FREE);
			break;
			
		// The six types marked here (3, 2, 5, 7, 8, 14) are exactly those that
		// setupBuildingsAndMissions places for index 7 with 1 as the last argument to Bldg.make,
		// and findBldg is called with that same 1. Changing that map means changing this list too.
		case MISSION_08_ATTACK:
			Level.findBldg(3, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(2, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(5, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(7, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(8, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(14, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Gui.setState(Gui.STATE_FREE);
			break;
			
		// These four types (3, 10, 5, 6) match the buildings placed for index 6 with 1 as the last
		// argument to Bldg.make.
		case MISSION_07_ATTACK:
			Level.findBldg(3, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(10, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(5, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Level.findBldg(6, 1).setMarker(HG.getImageFrame("FRM_MARKER_RED"), 4000);
			Gui.setState(Gui.STATE_FREE);
			break;
			
		case CUTSCENE_MERCHANT:
			Gui.setState(Gui.STATE_MANAGE_TRADE);
			break;
			
		// Two cutscenes reach this case: the level 1 research briefing and TIP_COFFEE_GOLD, which
		// reuses the id to get the same blue marker on the type-12 building of faction 0. The
		// briefings of levels 1 and 4 end right after the town hall, before the player owns the
		// building to mark, and then leave it unmarked.
		case MISSION_02_RESEARCH:
		case MISSION_05_BUILDINGS:
			// The ternary maps id 11 to building type 12 and id 13 to type 10. The null check is
			// what lets the case run when findBldg finds no such faction-0 building.
			Bldg marked = Level.findBldg(cutscene.id == MISSION_02_RESEARCH ? 12 : 10, 0);
			if (marked != null) marked.setMarker(HG.getImageFrame("FRM_MARKER_BLUE"), 4000);
			Gui.setState(Gui.STATE_FREE);
			break;
			
		// Any id not listed above returns the GUI to the free state.
		default:
			Gui.setState(Gui.STATE_FREE);
			break;
		}
		
	}
	
	// fixed maps have specific setups
	public static void setupBuildingsAndMissions() {
		// The local alias and Game.level refer to the same object, so using level.place and
		// Game.level.width together reads from one level.
		Level level = Game.level;
		switch (level.index) {
		
		case 0: // tutorial
			// zentrum is set only in the cases that assign it. Indices 8, 9, 11, 13 and 14 leave
			// it, and enemy, holding whatever an earlier level stored. In the tutorial it goes at
			// the map centre; for example, a 64 by 48 map puts it at 32, 24.
			zentrum = Bldg.make(9, 0, 0);
			level.place(zentrum, 50, Game.level.width / 2, Game.level.height / 2);
			// The tutorial's type-0 building is placed beside zentrum here, which is why
			// hookLevelStart case 0 can close every building type.
			level.place(Bldg.make(0, 0, 0), 8, zentrum);
			break;
			
		case 1:
			zentrum = Bldg.make(8, 0, 2);
			level.place(zentrum, 50, Game.level.width / 2, Game.level.height / 2);
			level.place(Bldg.make(12, 0, 2), 10, zentrum);
			level.place(Bldg.make(3, 0, 2), 30, zentrum);
			level.place(Bldg.make(9, 0, 2), 30, zentrum);
			level.place(Bldg.make(2, 0, 2), 30, zentrum);
			break;
			
		case 2:
			zentrum = Bldg.make(10, 0, 2);
			level.place(zentrum, 50, Game.level.width / 2, Game.level.height / 2);
			level.place(Bldg.make(8, 0, 2), 40, zentrum);
			level.place(Bldg.make(3, 0, 2), 30, zentrum);
			level.place(Bldg.make(9, 0, 2), 40, zentrum);
			level.place(Bldg.make(2, 0, 2), 40, zentrum);
			break;
			
		case 3:
			zentrum = Bldg.make(3, 0, 2);
			level.place(zentrum, 50, Game.level.width / 2, Game.level.height / 2);
			level.place(Bldg.make(9, 0, 2), 50, zentrum);
			level.place(Bldg.make(2, 0, 2), 50, zentrum);
			break;
			
		case 4:
			// The one-argument place call gives no position. Buildings placed afterwards are
			// positioned relative to zentrum.
			zentrum = Bldg.make(10, 1, 2);
			level.place(zentrum);
			level.place(Bldg.make(8, 0, 2), 50, zentrum);
			level.place(Bldg.make(3, 0, 2), 40, zentrum);
			level.place(Bldg.make(2, 0, 2), 50, zentrum);
			level.place(Bldg.make(3, 0, 2), 50, zentrum);
			level.place(Bldg.make(9, 0, 2), 40, zentrum);
			break;
			
		case 5:
			zentrum = Bldg.make(10, 0, 2);
			level.place(zentrum);
			level.place(Bldg.make(9, 0, 2), 50, zentrum);
			level.place(Bldg.make(3, 0, 2), 30, zentrum);
			level.place(Bldg.make(3, 0, 2), 30, zentrum);
			break;
			
		case 6:
			zentrum = Bldg.make(9, 0, 2);
			level.place(zentrum, 50, Game.level.width / 1, Game.level.height / 2);
			level.place(Bldg.make(3, 0, 2), 40, zentrum);
			level.place(Bldg.make(3, 0, 2), 40, zentrum);
			level.place(Bldg.make(2, 0, 2), 40, zentrum);
			// The enemy anchor is placed with -40 as the second argument, where the player-side
			// buildings in this case use 40. The faction-1 buildings are then positioned relative
			// to enemy.
			enemy = Bldg.make(10, 0, 1);
			level.place(enemy, -40, zentrum);
			level.place(Bldg.make(3, 0, 1), 30, enemy);
			level.place(Bldg.make(5, 0, 1), 30, enemy);
			level.place(Bldg.make(6, 0, 1), 30, enemy);
			break;
			
		case 7:
			zentrum = Bldg.make(10, 0, 2);
			level.place(zentrum);
			level.place(Bldg.make(8, 1, 2), 50, zentrum);
			level.place(Bldg.make(3, 1, 2), 50, zentrum);
			level.place(Bldg.make(3, 0, 2), 50, zentrum);
			level.place(Bldg.make(2, 1, 2), 50, zentrum);
			level.place(Bldg.make(9, 0, 2), 50, zentrum);
			enemy = Bldg.make(3, 0, 1);
			level.place(enemy, -70, zentrum);
			level.place(Bldg.make(7, 0, 1), 50, enemy);
			level.place(Bldg.make(5, 0, 1), 50, enemy);
			level.place(Bldg.make(2, 0, 1), 50, enemy);
			level.place(Bldg.make(8, 0, 1), 50, enemy);
			level.place(Bldg.make(14, 2, 1), 50, enemy);
			// Ai.initialize runs after the enemy buildings are placed, and spawnRoyals receives
			// the placed enemy anchor, so this order follows the map setup.
			Ai.initialize(-1, 10, 50, 1, 5, 0, 1, 0);
			Ai.spawnRoyals(enemy, 40);
			break;
			
		case 8:
			// Indices 8, 9 and 14 place no buildings and only configure the AI, then call
			// spawnRoyals without an anchor.
			Ai.initialize(10, 6, 70, 1, 5, 20, 1, 0);
			Ai.spawnRoyals();
			break;
			
		case 9:
			Ai.initialize(14, 5, 80, 1, 5, 40, 1, 0);
			Ai.spawnRoyals();
			break;
			
		case 10:
			zentrum = Bldg.make(8, 0, 2);
			level.place(zentrum);
			level.place(Bldg.make(3, 1, 2), 40, zentrum);
			level.place(Bldg.make(2, 1, 2), 40, zentrum);
			level.place(Bldg.make(3, 0, 2), 40, zentrum);
			level.place(Bldg.make(8, 0, 2), 40, zentrum);
			Ai.initialize(10, 5, 60, 1, 5, 30, 1, 1);
			// Here spawnRoyals is anchored on the player's own zentrum with -40, where other cases
			// use enemy with 40.
			Ai.spawnRoyals(zentrum, -40);
			break;
			
		case 11:
			enemy = Bldg.make(10, 0, 1);
			level.place(enemy, 50, Game.level.width, Game.level.height);
			level.place(Bldg.make(8, 1, 1), 40, enemy);
			level.place(Bldg.make(5, 1, 1), 40, enemy);
			level.place(Bldg.make(2, 1, 1), 40, enemy);
			level.place(Bldg.make(9, 1, 1), 40, enemy);
			level.place(Bldg.make(3, 1, 1), 40, enemy);
			level.place(Bldg.make(6, 1, 1), 40, enemy);
			level.place(Bldg.make(4, 0, 1), 40, enemy);
			level.place(Bldg.make(7, 1, 1), 40, enemy);
			Ai.initialize(12, 6, 100, 2, 4, 80, 2, 12);
			Ai.spawnRoyals(enemy, 40);
			Ai.addPriority(3, 20);
			Ai.addPriority(9, 10);
			Ai.addPriority(10, 10);
			break;
			
		case 12:
			// Index 12 builds five of its player buildings with Bldg.makeCrucial and two with
			// plain Bldg.make.
			zentrum = Bldg.makeCrucial(8, 1, 2);
			level.place(zentrum);
			level.place(Bldg.makeCrucial(9, 1, 2), 50, zentrum);
			level.place(Bldg.makeCrucial(3, 1, 2), 50, zentrum);
			level.place(Bldg.makeCrucial(2, 1, 2), 50, zentrum);
			level.place(Bldg.makeCrucial(14, 1, 2), 50, zentrum);
			level.place(Bldg.make(5, 0, 2), 50, zentrum);
			level.place(Bldg.make(3, 0, 2), 50, zentrum);
			enemy = Bldg.make(14, 2, 1);
			level.place(enemy, -40, zentrum);
			Ai.initialize(15, 5, 100, 1, 4, 70, 3, 15);
			Ai.spawnRoyals(enemy, 40);
			break;
			
		case 13:
			enemy = Bldg.make(10, 2, 1);
			level.place(enemy);
			level.place(Bldg.make(3, 2, 1), 10, enemy);
			level.place(Bldg.make(2, 2, 1), 10, enemy);
			level.place(Bldg.make(8, 2, 1), 10, enemy);
			level.place(Bldg.make(9, 2, 1), 10, enemy);
			level.place(Bldg.make(5, 2, 1), 10, enemy);
			Ai.initialize(15, 8, 150, 1, 6, 70, 2, 15);
			Ai.spawnRoyals(enemy, 40);
			break;
			
		case 14:
			Ai.initialize(15, 5, 100, 1, 5, 70, 1, 3);
			Ai.spawnRoyals();
			break;
		}
		
		if (Game.level.index == -1) {
			// free play
			switch(Level.openEndAI) {
			case 0: // no AI
				break;
			case 1:
				Ai.initialize(-1, 0, 40, 1, 4, 0, 1, 4);
				Ai.spawnRoyals();
				break;
			case 2:
				Ai.initialize(15, 5, 100, 2, 5, 50, 2, 8);
				Ai.spawnRoyals();
				break;
			case 3:
				Ai.initialize(15, 3, 200, 3, 7, 75, 5, 15);
				Ai.spawnRoyals();
				break;
			default: throw new IllegalArgumentException("Level.openEndAI is invalid.");
			}
		}
		
	}
	
	public static Vectir populateStorageList() {
		// Each call builds a new list from the level index. The tutorial and index 3 give the same
		// five entries; index 1 adds 720896 and index 2 adds 393216 and 458752.
		Vectir result = new Vectir(21);
		switch (Game.level.index) {
		
		case 0: // tutorial
			result.addElement(131072);
			result.addElement(262144);
			result.addElement(0);
			result.addElement(65536);
			result.addElement(196608);
			break;
			
		case 1:
			result.addElement(131072);
			result.addElement(262144);
			result.addElement(0);
			result.addElement(65536);
			result.addElement(196608);
			result.addElement(720896);
			break;
			
		case 2:
			result.addElement(131072);
			result.addElement(262144);
			result.addElement(0);
			result.addElement(65536);
			result.addElement(196608);
			result.addElement(393216);
			result.addElement(458752);
			break;
			
		case 3:
			result.addElement(131072);
			result.addElement(262144);
			result.addElement(0);
			result.addElement(65536);
			result.addElement(196608);
			break;
			
		// The default list has eleven entries and serves free play and every index from 4 up.
		default:
			result.addElement(131072);
			result.addElement(262144);
			result.addElement(0);
			result.addElement(65536);
			result.addElement(524288);
			result.addElement(196608);
			result.addElement(393216);
			result.addElement(458752);
			result.addElement(655360);
			result.addElement(589824);
			result.addElement(720896);
			break;
		}
		return result;
	}
	
	public static Vectir populateTradeList() {
		Vectir result = new Vectir(21);
		// Building the trade list also overwrites the prices with this table, the same one the
		// free play start uses. Calling this method on any level therefore resets prices as a side
		// effect.
		int [] prices = {
			1, 65539, 655368, 131073, 262146, 458760, 393220, 196610, 720906, 524292, 589834 }; 
		Eco.setPrices(prices);
		// The eleven codes come in the same order as the default storage list.
		result.addElement(131072);
		result.addElement(262144);
		result.addElement(0);
		result.addElement(65536);
		result.addElement(524288);
		result.addElement(196608);
		result.addElement(393216);
		result.addElement(458752);
		result.addElement(655360);
		result.addElement(589824);
		result.addElement(720896);
		return result;
	}
	
	// mission stuff and texts
	
	private final static int
		MISSION_TUTORIAL_WOOD = 1, MISSION_TUTORIAL_HOUSES = 2, MISSION_TUTORIAL_QUARRY = 3, MISSION_TUTORIAL_FOUNTAIN = 4, 
		MISSION_TUTORIAL_HOUSES_02 = 6, MISSION_TUTORIAL_FISHER = 5, MISSION_TUTORIAL_FARM = 7, MISSION_TUTORIAL_MEAT = 8, MISSION_03_STONES = 9, MISSION_03_END = 10,
		MISSION_02_RESEARCH = 11, MISSION_07_ATTACK = 12, MISSION_05_BUILDINGS = 13, MISSION_05_END = 14, MISSION_08_ATTACK = 15;

	/**
	 * Each TIP constant is an index into TIP_SHOWN, and TIP_COUNT gives the array size. A new tip
	 * needs a value below an increased TIP_COUNT, or showTip will throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int
		TIP_FIRST_MERCHANT = 0, TIP_FIRST_WAREHOUSE = 1, TIP_FIRST_MARKET = 2, TIP_TOWNHALL_LEVEL_2 = 3, TIP_FIRST_ROYAL_BUILDING = 4,
		TIP_HAPPINESS_45 = 5, TIP_HAPPINESS_90 = 6, TIP_COFFEE_GOLD = 7, TIP_FIRST_SOLDIER = 8, TIP_FIRST_PROPAGANDI = 9,
		TIP_FIRST_RAIN = 10, TIP_FIRST_STORM = 11,
		TIP_COUNT = 12;
	
	/**
	 * hookCutsceneEnd maps CUTSCENE_ENTER_LEVEL to the building-choice state and CUTSCENE_MERCHANT
	 * to the trade screen.
	 */
	public final static int
		CUTSCENE_ENTER_LEVEL = 50, CUTSCENE_MERCHANT = 100;
	
	public static final int
		FINAL_CUTSCENE_WON = Integer.MAX_VALUE, FINAL_CUTSCENE_LOST = Integer.MIN_VALUE;
	
	/**
	 * One flag per tip. It is public and static, so it keeps its value across levels unless other
	 * code clears it.
	 */
	public static boolean [] TIP_SHOWN = new boolean[TIP_COUNT];
	/**
	 * zentrum is the central building and enemy is the anchor for opponent buildings, both stored
	 * by setupBuildingsAndMissions for later hooks.
	 */
	private static Bldg enemy, zentrum;
	
	public static void showTip(int tip) {
		
		// Restored levels and levels not yet finalized show no tips. This check runs before the
		// flag is set, so a tip refused here can still appear on a later call.
		if (Game.level.restored || !Game.level.finalized) return;
		if (TIP_SHOWN[tip]) return;
		// The flag is set before any cutscene is built, so a second call for the same tip returns
		// at the check above.
		TIP_SHOWN[tip] = true;
		Cutscene cs;
		switch (tip) {
			
		case TIP_FIRST_MERCHANT:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_TEXT_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_HELP_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_HELP_09), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			// Only the last of the three merchant cutscenes carries the id, so the trade screen
			// opens once all three have played.
			cs.id = CUTSCENE_MERCHANT;
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_WAREHOUSE:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(1, 0));
			cs.addText(Language.get(Texts.MISSION_X_HELP_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_MARKET:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(11, 0));
			cs.addText(Language.get(Texts.MISSION_X_HELP_04), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_TOWNHALL_LEVEL_2:
			cs = new Cutscene();
			cs.setEnd(Bldg.townhall);
			cs.addText(Language.get(Texts.MISSION_X_HELP_05), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_ROYAL_BUILDING:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(2, 1));
			cs.addText(Language.get(Texts.MISSION_X_HELP_06), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_HAPPINESS_45:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_04_TEXT_04), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.setDuration(200);
			Gui.addCutscene(cs);
			break;
			
		case TIP_HAPPINESS_90:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_04_TEXT_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
			cs.setDuration(200);
			Gui.addCutscene(cs);
			break;
			
		case TIP_COFFEE_GOLD:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(12, 0));
			cs.addText(Language.get(Texts.MISSION_02_HELP_02), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			cs.id = MISSION_02_RESEARCH;
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_SOLDIER:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(14, 0));
			cs.addText(Language.get(Texts.MISSION_05_HELP_03), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_PROPAGANDI:
			cs = new Cutscene();
			cs.setEnd(Level.findBldg(13, 0));
			cs.addText(Language.get(Texts.MISSION_05_HELP_04), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_RAIN:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_HELP_07), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		case TIP_FIRST_STORM:
			cs = new Cutscene();
			cs.addText(Language.get(Texts.MISSION_X_HELP_08), Fonts.CUTSCENE, 0, 1, 0, 0);
			cs.setPortrait( HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
			Gui.addCutscene(cs);
			break;
			
		}
	}
	
	/** Places the maximum allowed number of each building type, at the maximum or, if <code>randomLevel</code>, a random tech level. */
	public static void spamBuildings(boolean randomLevel) {
		// The loop starts at type 1 when a town hall already exists, skipping type 0, and at type
		// 0 when Bldg.townhall is null. It runs up to type 14.
		for (int type = Bldg.townhall == null ? 0 : 1; type < 15; type++) {
			// The count for each type comes from column 2 of MAX_BUILDINGS_PER_TOWNHALL_TECH. A
			// count of 0 places none of that type.
			for (int bcount = 0; bcount < Data.MAX_BUILDINGS_PER_TOWNHALL_TECH[type][2]; bcount++) {
				int tech = randomLevel ? Util.random(0, Data.getMaxBldgTech(type)) : Data.getMaxBldgTech(type);
				// Type 5 is made with 1 in the third argument and is switched to faction 0 only
				// after place reports it as placed. All other types are made with 0 and placed
				// directly.
				if (type == 5) {
					Bldg farm = Bldg.make(type, tech, 1, false);
					Game.level.place(farm);
					if (farm.isPlaced()) farm.setFaction(0);
				} else {
					Game.level.place(Bldg.make(type, tech, 0, false));
				}
			}
		}
	}
	
	/**
	 * Private so that no instance of this static-only class can be created.
	 */
	private Scripts() {}
	
	private static final void logMessage(String message) {
	}
	
}

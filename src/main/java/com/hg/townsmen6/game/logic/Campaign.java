/*
 * Keeps the campaign state between levels in static fields: four 16-entry per-level arrays, plus
 * gold, action points, soldier stock, tech values and fight counts. initCampaign resets this state
 * and loads enemy troop counts from Data. updateCampaign records a won level. addResources later
 * pays out the stored bonuses and gold into the Eco stockpile. saveCampaign and loadCampaign keep
 * the state in one record store, and both must use the same field order.
 */
package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Campaign
{
	public static byte[] enemyTroops = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static byte[] playerTroops = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * A value of -1 means the level has no bonus; any other value is an index into that level's
	 * row of Data.yieldRessources.
	 */
	public static byte[] playerBonus = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static boolean[] solvedLevels = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};

	public static int campaignGold = 0;
	public static byte actionPoints = 0;
	public static byte soldierStock = 0;

	public static int techLevel = 0;
	public static int techProgress = 0;
	public static int techMax = 0;
	
	/** Backup of tech value. Restored to techLevel by {@link #addResources}. */
	public static int techLevelBak = 0;
	
	public static void updateCampaign( int level )
	{
		HG.logMessage("Campaign.<updateCampaign>");
		
		WorldMap.coinDone = false;
		WorldMap.lastDepSolved = WorldMap.lastDepPlayed = level + 1;

		enemyTroops[level] = 0;
		solvedLevels[level] = true;
		playerBonus[level] = 0;
		
		// Saves the tech level before the next level can change it; addResources copies it back.
		techLevelBak = techLevel;
		techMax++;
		// Caps techMax at the TECH table length; for example, with 4 entries and techMax already
		// 4, the increment gives 5, which is set back to 4.
		if( techMax >= Data.TECH.length )
		{
			techMax = Data.TECH.length;
		}
		
		actionPoints += Data.yieldActionPoints[level];
		
		// At most three soldiers go into stock per won level: 5 surviving soldiers add 3, and 2
		// add 2.
		soldierStock += Math.min( Townie.soldiers.size(), 3 );
	}
	
	public static int getTroops( int level, boolean player )
	{
		// An index outside the arrays, such as -1, returns 0 troops instead of throwing.
		return player 
				? ( level < 0 || level >= playerTroops.length ? 0 : playerTroops[level] ) 
				: ( level < 0 || level >= enemyTroops.length  ? 0 : enemyTroops[level] );
	}
	
	/** Adds all gained resources from the level campaign to the current stockpile */
	public static void addResources( int level )
	{
		if( level < 0 || level >= playerBonus.length )
		{
			return;
		}
		
		//add the specific resources gained from level
		for( int i = 0; i < playerBonus.length; i++ )
		{
			// The loop runs over the bonus of every level, not just the one passed in, and skips
			// entries still at -1.
			if( playerBonus[i] < 0 )
				continue;
			
			HG.logMessage("add bonus: "+Data.yieldRessources[i][playerBonus[i]]);
			
			Eco.addStockpile( Data.yieldRessources[i][playerBonus[i]] );
		}
		
		//add the gained gold from level
		Eco.addStockpile( Eco.STOCK_GOLD | campaignGold );

		// restore tech level
		techLevel = techLevelBak;
	}

	public static void initCampaign()
	{
		HG.logMessage("Campaign.<initCampaign>");
		
		for( int i = 0; i < playerBonus.length; i++ )
		{
			playerBonus[i] = -1;
			playerTroops[i] = 0;
			solvedLevels[i] = false;
		}
		// Enemy troop counts come from Data; player troops, bonuses and solved flags are cleared.
		System.arraycopy( Data.enemyDepartments, 0, enemyTroops, 0, Data.enemyDepartments.length );
		campaignGold = 0;
		actionPoints = 0;
		soldierStock = 0;

		WorldMap.coinDone = false;
		WorldMap.lastDepSolved = WorldMap.lastDepPlayed = 0;
		techLevel = techLevelBak = techProgress = 0; 
		techMax = 1;
	}

	public static void saveCampaign()
	{
		HG.logMessage("Campaign.<saveCampaign>");
		try
		{
			// The old record is deleted first so the new data replaces it rather than adding to
			// it.
			Util.deleteRecordStore( Config.RS_CAMPAIGN );

			DataOutputStream out = Util.writeRecordStore( Config.RS_CAMPAIGN );
			out.write( Campaign.playerBonus );
			out.write( Campaign.playerTroops );
			out.writeByte( soldierStock );
			out.writeInt( campaignGold );
			out.writeByte( actionPoints );
			out.writeInt( WorldMap.lastDepSolved );
			out.writeInt( WorldMap.lastDepPlayed );
			out.writeBoolean( WorldMap.coinDone );
			for( int i = 0; i < solvedLevels.length; i++ )
			{
				out.writeBoolean( solvedLevels[i] );
			}
			out.write( Campaign.enemyTroops );
			
			out.writeInt( techLevel );
			out.writeInt( techProgress );
			out.writeInt( techMax );

			out.writeInt( fightsWon );
			out.writeInt( fightsLost );
			
			for( int i = 0; i < Scripts.TIP_SHOWN.length; i++ )
			{
				out.writeBoolean( Scripts.TIP_SHOWN[i] );
			}
			
			Util.flushRecordStore();
		}
		catch( Exception e )
		{
			HG.handleError( e, "error writing savegame" );
		}
	}

	public static void loadCampaign()
	{
		HG.logMessage("Campaign.<loadCampaign>");
		
		DataInputStream in = Util.readRecordStore( Config.RS_CAMPAIGN );
		try
		{
			// The reads must mirror saveCampaign's writes exactly; the byte arrays are filled to
			// their fixed length of 16.
			in.read( Campaign.playerBonus );
			in.read( Campaign.playerTroops );
			soldierStock = in.readByte();
			campaignGold = in.readInt();
			actionPoints = in.readByte();
			WorldMap.lastDepSolved = in.readInt();
			WorldMap.lastDepPlayed = in.readInt();
			WorldMap.coinDone = in.readBoolean();
			for( int i = 0; i < solvedLevels.length; i++ )
			{
				solvedLevels[i] = in.readBoolean();
			}
			in.read( Campaign.enemyTroops );
			
			// Sets the backup equal to the loaded tech level, so a later addResources leaves it
			// unchanged.
			Campaign.techLevelBak = Campaign.techLevel = in.readInt();
			Campaign.techProgress = in.readInt();
			Campaign.techMax = in.readInt(); 

			fightsWon = in.readInt();
			fightsLost = in.readInt();
			
			for( int i = 0; i < Scripts.TIP_SHOWN.length; i++ )
			{
				Scripts.TIP_SHOWN[i] = in.readBoolean();
			}
		}
		catch( Exception e )
		{
			HG.handleError( e, "error loading savegame" );
		}
		
		// Closing is done in its own try so the stream is closed even when reading failed.
		try
		{
			in.close();
		}
		catch( Exception e )
		{
			HG.logMessage( "error closing inputstream" );
		}
	}
	
	public static int fightsWon, fightsLost;
}

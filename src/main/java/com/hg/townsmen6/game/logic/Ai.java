package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Ai
{
	static Vectir priorities = new Vectir( 10, 20 );
	static int aggression, destructivity;
	static int next;
	static int frequency;
	static int minforce;
	static int maxforce;
	static int reinforcements;
	static int trooplimit;
	
	/** Initialize values. 
	 * @param delay Timer in [days] after which the {@link #update}-Method starts to attack.
	 * @param frequency Timer in [days] between reinforcements. 
	 * @param aggression How much soldiers will be send into defense. The more aggression, the more soldiers.
	 * @param minforce Minimum number of soldiers in an enemy defense.
	 * @param maxforce Maximum number of soldiers the AI can sum up for a fight with a Townsman.
	 * @param destructivity Chance that the AI will destroy a building after conquest. [0,100]
	 * @param reinforcements Number of Royals added regularly.
	 * @param trooplimit Limit of overall Royals in a Level.
	*/
	public static void initialize( int delay, int frequency, int aggression, int minforce, int maxforce, int destructivity, int reinforcements, int trooplimit )
	{		
		priorities.removeAllElements();
		// A delay of -1 switches the timed attacks off, because update() returns at once while
		// next is -1.
		Ai.next = delay;
		Ai.frequency = frequency;
		Ai.aggression = aggression;
		Ai.destructivity = destructivity;
		Ai.minforce = minforce;
		Ai.maxforce = maxforce;
		Ai.reinforcements = reinforcements;
		Ai.trooplimit = trooplimit;
	}
	
	/** Enqueue building types (or instances). The Ai will attack them.
	 * @param what Type of building.
	 * @param amount Number of attacks on this type of building.
	 */
	public static void addPriority( int what, int amount )
	{
		// Each entry added also launches one attack at once, so amount 3 means three attack()
		// calls. Duplicate entries make that type more likely to be picked later.
		for( int i = 0; i < amount; i++ )
		{
			priorities.addElement( what );
			attack();
		}
	}
	
	public static void update()
	{
		if( next == -1 ) 
		{
			return;
		}
		// The comparison is strict, so attacks fire the day after next is reached. For example,
		// with delay 5 and frequency 3 the first attack is on day 6, and the next one needs day >
		// 9, so it comes on day 10.
		if( Game.day > next )
		{
			next = Game.day + frequency;

			addReinforcements();
			attack();
		}
	}
	
	public static void addReinforcements()
	{
		logMessage("Adding reinforcements");
		int delta = 0;
		
		// limit number of Royals to #places in turrets and towers
		int limit = 0;
		for( int i = 0; i != Bldg.royalbarracks.size(); i++ )
		{
			Bldg barracks = (Bldg) Bldg.royalbarracks.elementAt( i );
			limit += Data.getMaxGarrison( barracks.type, barracks.tech );
		}
		// Royals are capped by both trooplimit and the total garrison capacity of the royal
		// barracks. Each call adds at most reinforcements of them.
		while( Townie.royals.size() < Math.min( trooplimit, limit ) && delta++ < reinforcements )
		{
			Townie t = Townie.make( Townie.ROYAL );
			if( t.home != null )
			{
				t.setPosition( t.home.getX(), t.home.getY() );
			}
		}
		logMessage("..." + delta + " royals added!");
	}
	
	/** Calculates what building will be attacked.
	 * It will look in the priorities-list and tries to find a fitting Bldg.
	 * If there is no Bldg found, any enemy Bldg will be added to the Fight-List.
	 * @return the Bldg to attack, or null if there is none.
	 */
	public static Bldg chooseTarget()
	{
		Bldg b = null;
		if( priorities.size() > 0 )
		{
			// check if there is an enemy building with the same type in the level.
			int i = Util.random( priorities.size() );
			// A random entry is picked, so a type enqueued several times is picked proportionally
			// more often. If no building of that type is found, the query with -1 is the fallback.
			b = Level.findBldg( priorities.elementAt( i ), 0 );
		}
		if( b == null )
		{
			b = Level.findBldg( -1, 0 );
		}
		return b;
	}
	
	public static void attack()
	{
		Bldg target = chooseTarget();
		if( target != null )
		{
			attack( target );
		}
	}
	
	public static void attack( Bldg target )
	{
		// Without idle royals nothing happens: no Fight is created and the script hook is not
		// called.
		if( Townie.royals_slackers.size() > 0 )
		{
			logMessage("Attacking");
			if( target.fight == null )
			{
				target.fight = new Fight( target );
			}
			for( int j = 0; j < minforce; j++ )
			{
				target.fight.addRoyal();
			}
			Scripts.hookAttack( target );
		}
	}
	
	/** Callback when fight balance is reported. Adjusts the number of Royals taking part in the fight.
	 * @param fight
	 */
	public static void hookFight( Fight fight )
	{
		if( Game.level.restored )
			return;
		
		int wanted;
		// no soldiers left at a place of faction 1 - no Royals needed
		if( fight.getSoldiers() + fight.getPropagandies() <= 0 && fight.location.faction == 1 )
		{
			wanted = 0;
		}
		else
		{
			// The wanted count is soldiers * aggression / 100, raised to minforce and then capped
			// at 5. For example, 8 soldiers at aggression 50 gives 4. A minforce above 5 still
			// yields 5.
			wanted = Math.min( Math.max( ( fight.getSoldiers() * aggression ) / 100, minforce ), 5 );
			if( fight.location.faction == 1 )	// add at least as many Royals as the capacity of the Bldg.
			{
				// On faction 1 buildings this can raise wanted above the cap of 5.
				wanted = Math.max( Data.getMaxGarrison( fight.location.type, fight.location.tech ), wanted );
			}
		}
		
		int balance = wanted - fight.getRoyals();
		
		if( balance > 0 )	// fewer than needed -> send more Royals, limited by maxforce
		{
			// The total AI investment in one fight never exceeds maxforce. If that is already used
			// up, cap is zero or negative and no royal is added.
			int cap = Math.min( maxforce - fight.aiInvestment, balance );
			for( int i = 0; i < cap; i++ )
			{
				fight.addRoyal();
			}
		}
		else if( balance < 0 )	// more than needed -> send away Royals
		{
			for( int i = 0; i < Math.abs( balance ); i++ )
			{
				fight.removeRoyal();
			}
		}
	}
	
	/** Callback if a place has been conquered.
	 * @param bldg
	 */
	public static void hookConquered( Bldg bldg )
	{
		if( Util.random( 100 ) < destructivity )
		{
			bldg.destroy();
		}
	}
	
	/** Creates Bldgs where Royals spawn.
	 * Number of Bldgs depends on the troops of the Level.
	 * Should be called after {@link #initialize}.
	 */
	public static void spawnRoyals()
	{
		spawnRoyals( null, 0 );
	}
	
	/** Creates Bldgs where Royals spawn.
	 * Number of Bldgs depends on the troops of the Level.
	 * Should be called after {@link #initialize}.
	 * @param t
	 */
	public static void spawnRoyals( Placeable t, int type )
	{		
		int num = Game.level.index != -1 ? Campaign.getTroops( Game.level.index, false ) : Util.random( trooplimit, trooplimit + 3 );
		
		int limit = 0;
		for( int i = 0; i != Bldg.royalbarracks.size(); i++ )
		{
			Bldg barracks = (Bldg) Bldg.royalbarracks.elementAt( i );
			limit += Data.getMaxGarrison( barracks.type, barracks.tech );
		}
		// Barracks are spawned for the gap between the wanted troop count and the current
		// capacity. The biggest barracks is used only while the gap is at least twice its
		// capacity, then the middle one, and the smallest fills the rest, possibly overshooting.
		// For example, with capacities 8/4/2 and a gap of 20: one big barracks (12 left), then
		// three middle ones.
		int delta = Math.max( trooplimit, num ) - limit;
		if( delta > 0 )
		{
			logMessage("Spawning "+delta+" Royals");
			while( delta >= Data.getMaxGarrison( 14, 2 ) * 2 )
			{
				Game.level.place( Bldg.make( 14, 2, 1 ), type, t );
				delta -= Data.getMaxGarrison( 14, 2 );
			}
			while( delta >= Data.getMaxGarrison( 14, 1 ) )
			{
				Game.level.place( Bldg.make( 14, 1, 1 ), type, t );
				delta -= Data.getMaxGarrison( 14, 1 );
			}
			while( delta > 0 )
			{
				Game.level.place( Bldg.make( 14, 0, 1 ), type, t );
				delta -= Data.getMaxGarrison( 14, 0 );
			}
		}
		
		Townie.make( Townie.ROYAL, num );
		// This places every royal at its home, including ones that existed before this call.
		for( int i = 0; i < Townie.royals.size(); i++ )
		{
			Townie royal = (Townie) Townie.royals.elementAt( i );
			if( royal.home != null )
			{
				royal.setPosition( royal.home.getX(), royal.home.getY() );
			}
		}
	}
	
	/** Finds a new home for a Royal whose barracks was destroyed.
	 * If there are no barracks left, the Royal capitulates.
	 */
	public static void findHome( Townie t )
	{
		if( Bldg.royalbarracks.size() == 0 )
		{
			// With no barracks left, a royal whose home fight has no soldiers or propagandies
			// stays alive. Every other royal is killed.
			if( t.home.fight != null && t.home.fight.getSoldiers() == 0 && t.home.fight.getPropagandies() == 0 )
			{
				return;
			}
			t.kill();
			logMessage("Royal capitulated");
			return;
		}
		
		int min = Integer.MAX_VALUE;
		Bldg newhome = null;
		for( int i = 0; i < Bldg.royalbarracks.size(); i++ )
		{
			Bldg barracks = (Bldg) Bldg.royalbarracks.elementAt( i );
			// The value is negative free space, so the barracks with the most free slots wins. On
			// a tie the earlier one wins.
			int c = barracks.garrison - Data.getMaxGarrison( barracks.type, barracks.tech );
			if( c < min )
			{
				newhome = barracks;
				min = c;
			}
		}
		t.setHome( newhome );
	}
	
	public static void serialize( DataOutputStream out ) throws IOException
	{
		// The write order must match restore() exactly. Only the royal count is stored, and
		// restore recreates that many fresh royals.
		out.writeInt( frequency );
		
		out.writeInt( next );
		out.writeInt( aggression );
		out.writeInt( minforce );
		out.writeInt( maxforce );
		out.writeInt( destructivity );
		out.writeInt( reinforcements );
		out.writeInt( trooplimit );
		
		out.writeInt( priorities.size() );
		for( int i = 0; i < priorities.size(); i++ )
		{
			out.writeInt( priorities.elementAt( i ) );
		}
		
		out.writeInt( Townie.royals.size() );
	}
	
	public static void restore( DataInputStream in ) throws IOException
	{
		// The read order mirrors serialize().
		frequency = in.readInt();
		
		next = in.readInt();
		aggression = in.readInt();
		minforce = in.readInt();
		maxforce = in.readInt();
		destructivity = in.readInt();
		reinforcements = in.readInt();
		trooplimit = in.readInt();
		
		int n = in.readInt();
		for( int i = 0; i < n; i++ )
		{
			priorities.addElement( in.readInt() );
		}
		
		n = in.readInt();
		for( int i = 0; i < n; i++ )
		{
			Townie.make( Townie.ROYAL );
		}
	}
	
	private final static void logMessage( String msg )
	{
	}
	
	private Ai(){}
}

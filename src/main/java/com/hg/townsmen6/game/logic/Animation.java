package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.util.Vector;

public class Animation
{
	// these animations are reused by other animations. if you like to know where they get used,
	// simply look up the parameter for the static-constructor 'new Animation( _NAME_ )
	// example: 'new Animation( IDLE )'.
	public static int[] WALK;
	public static int[] COMPLAIN;
	public static int[] WORK;
	public static int[] FISH;
	public static int[] HAMMER;
	public static int[] STRIKE;
	public static int[] IDLE;
	public static int[] FIGHT;
	public static int[] REVOLT;
	public static int[] PIGSTY;
	public static int[] CHIMNEY;
	public static int[] FLAGPOLE;
	public static int[] WINDMILL;
	public static int[] WATER;
	public static int[] COAST;
	public static int[] SPARKLES;
	public static int[] COLLAPSE;
	public static int[] CONTINUOUS;
	public static int[] RESEARCH;

	public static void initialize()
	{
		// A sequence is made of pairs: frame, then duration in ms. A duration of 0 holds that
		// frame forever, and a negative duration n is replaced by a random time up to |n|.
		WALK = new int[] { 0, 60, 1, 60, 2, 60, 3, 60 };
		COMPLAIN = new int[] { 0, 60, 1, 60, 0, 60, 1, 60, 0, 60, 1, 60, 0, 60, 1, 60, 0, -240 };
		WORK = new int[] { 0, 240, 1, 60, 0, 60, 2, -180, 2, 60, 1, 60, 2, -180, 2, 60, 1, 60, 0, 60, 1, 60 };
		FISH = new int[] { 0, 120, 1, 120, 0, 120, 1, 120, 0, 120, 2, 120, 0, 120, 1, 120 };
		HAMMER = new int[] { 0, 60, 1, 60, 0, 60, 2, -120, 2, 60, 1, 60, 2, -120, 2, 60, 1, 60, 0, 60, 1, 60 };
		STRIKE = new int[] { 0, 300, 1, 300, 1, 300, 2, 300, 1, 300 };
		IDLE = new int[] { 32, 900, 48, 900, 0, 900, 48, 900, 32, 900, 16, 900, 0, 900, 16, 900 };
		// The longer sequence is used only when property 2 of the cloud image is above 2.
		// Otherwise only frames 0 and 1 are used.
		if( Gfx.getImageProperty( HG.getImage( "IMG_GUI_FIGHT_CLOUD" ), Gfx.IMAGE_PROPERTY_FRAMES_X ) > 2 )
		{
			FIGHT = new int[] { 0, 60, 0, -120, 1, 60, 1, -120, 2, 60, 2, -120, 3, -180, 4, 60, 4, -120, 5, 60, 5, -120 };
		}
		else
		{
			FIGHT = new int[] { 0, 60, 0, -120, 1, 60, 1, -120 };
		}
		REVOLT = new int[] { 0, 60, 1, 60, 2, 60, 3, 60, 4, 60, 5, 60 };
		if( Gfx.getImageProperty( HG.getImage( "IMG_DETAIL_PIGSTY" ), Gfx.IMAGE_PROPERTY_FRAMES_X ) > 1 )
		{
			PIGSTY = new int[] { 0, 60, 0, -480, 1, 60, 1, -480 };
		}
		else
		{
			// A single pair with duration 0 shows frame 0 and never advances.
			PIGSTY = new int[] { 0, 0 };
		}
		CHIMNEY = new int[] { 0, -180, 1, -180, 2, -180, 3, -180, 4, -180, 5, -180, 6, -180 };
		FLAGPOLE = new int[] { 0, 0 };
		
		if( Gfx.getImageProperty( HG.getImage( "IMG_DETAIL_WINDMILL" ), Gfx.IMAGE_PROPERTY_FRAMES_X ) > 1 )
		{
			// The durations shrink and then grow again, and the final 0, 0 pair halts the mill on
			// frame 0. Calling load(WINDMILL) again restarts it, because the load guard lets
			// stopped sequences through.
			WINDMILL = new int[] { 0, 300, 1, 240, 2, 180, 0, 120, 1, 120, 2, 120, 0, 60, 1, 60, 2, 60, 0, 60, 1, 60, 2, 60, 0, 60, 1, 60, 2, 60, 0, 120, 1, 120, 2, 120, 0, 180, 1, 240, 2, 300, 0, 0 };
		}
		else
		{
			WINDMILL = new int[] { 0, 0 };
		}
		WATER = new int[] { 0, -Level.WATER_SPEED, 0, Level.WATER_SPEED_BASE, 1, -Level.WATER_SPEED, 1, Level.WATER_SPEED_BASE, 2, -Level.WATER_SPEED, 2, Level.WATER_SPEED_BASE, 3, -Level.WATER_SPEED, 3, Level.WATER_SPEED_BASE };
		COAST = new int[] { 0, -Level.COAST_SPEED, 0, Level.COAST_SPEED_BASE, 1, -Level.COAST_SPEED, 1, Level.COAST_SPEED_BASE, 2, -Level.COAST_SPEED, 2, Level.COAST_SPEED_BASE, 3, -Level.COAST_SPEED, 3, Level.COAST_SPEED_BASE };
		
		SPARKLES = new int[] { 0, -Level.SPARK_SPEED, 0, Level.SPARK_SPEED_BASE, 1, -Level.SPARK_SPEED, 1, Level.SPARK_SPEED_BASE, 2, -Level.SPARK_SPEED, 2, Level.SPARK_SPEED_BASE, 3, -Level.SPARK_SPEED, 3, Level.SPARK_SPEED_BASE };
		
		// The sequence ends by setting frame to -1 and holding it, since the duration is 0.
		COLLAPSE = new int[] { 0, 60, 1, 60, 2, 60, 3, 60, 4 , 60, 5, 60, -1, 0 };
		CONTINUOUS = new int[] { 0, 60, 1, 60, 2, 60 };
		
		// These entries are frame ids looked up by name, not plain indices.
		RESEARCH = new int[] {
				HG.getImageFrame( "FRM_LIGHT0" ), 1200, HG.getImageFrame( "FRM_LIGHT0" ), -3000,
				HG.getImageFrame( "FRM_LIGHT1" ), 1200, HG.getImageFrame( "FRM_LIGHT1" ), -3000 };
	}
	
	/** Finds all animations and updates them.
	 * This is called by the game loop. */
	public static void updatePool()
	{
		for( int i = 0; i < pool.size(); i++ )
		{
			Animation a = (Animation) pool.elementAt( i );
			a.update();
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param _game
	 *            true if the animation runs on game time instead of real time.
	 */
	public Animation(boolean _game)
	{
		// Every instance stays in the static pool, and is updated by updatePool(), until detach()
		// or clearPool() is called.
		pool.addElement( this );
		// The shared tables are built lazily, keyed on WALK being null, so they exist before
		// load() uses them.
		if( WALK == null ) initialize();
		game = _game;
	}
	
	/** Constructor without animation sequence.
	 */
	public Animation()
	{
		pool.addElement( this );
		if( WALK == null ) initialize();
	}

	/**
	 * Constructor. The data structure of the sequence looks like this: { frameCycle 0, time in
	 * milliseconds, frameCycle 1, time in milliseconds, ... }. if the time is a negative value, it will be randomized to reduce symmetrical synchronicity.
	 * 
	 * @param sequence Animation sequence.
	 */
	public Animation(int[] sequence)
	{
		pool.addElement( this );
		if( WALK == null ) initialize();
		load( sequence );
	}

	/**
	 * Update handler for the object. Will check the stored timestamps and advance to the next frame if the time has come.
	 */
	public void update()
	{
		if( sequence == null ) return;
		
		if( next < clock() )
		{
			// The index moves by one pair per update and wraps to the start. Elapsed time is not
			// caught up: a late update still advances only one frame, and the next deadline counts
			// from now.
			index = ( index + 2 ) % sequence.length;
			calcFrame();
		}
	}

	/**
	 * Set a new differently structured animation sequence to this animator.
	 * 
	 * @param t
	 *            the frame sequence structure data.
	 */
	public void load(int[] t)
	{
		// Reloading the running sequence is a no-op, so calling it every tick does not restart it.
		// A stopped animation is restarted.
		if( sequence == t && next != Integer.MAX_VALUE ) return;
		sequence = t;
		index = 0;
		calcFrame();
	}

	/**
	 * Sets the current frame and the time of the next frame change from the sequence.
	 * 
	 */
	private final void calcFrame()
	{
		if( sequence != null )
		{
			frame = sequence[index];
			int n = sequence[index + 1];
			if( n == 0 )
			{
				next = Integer.MAX_VALUE;
			}
			else if( n > 0 )
			{
				next = clock() + n;
			}
			else
			{
				// randomize frame duration to obtain more natural looking patterns
				next = clock() + Util.random( Math.abs( n ) );
			}
		}
		else
		{
			// no sequence: reset and stop the animation
			index = 0;
			frame = 0;
			next = Integer.MAX_VALUE;
		}
	}

	/** Sets the current frame randomly. */
	public void randomize()
	{
		if( sequence != null )
		{
			// Rounding down to an even number keeps index on a frame entry, never on a duration.
			index = Util.random( Integer.MAX_VALUE ) / 2 * 2;
			index %= sequence.length;
		}
		calcFrame();
	}
	
	private final int clock()
	{ 
		// Game-time animations follow Game.time, so they stop when game time stops. The others use
		// real time.
		return game ? Game.time : HG.NOW; 
	}
	
	public void stop()
	{
		next = Integer.MAX_VALUE;
	}
	
	/** Removes the animation from the update pool.
	 */
	public void detach()
	{
		pool.removeElement( this );
	}

	public static void clearPool()
	{
		pool.removeAllElements();
	}
	
	private static final int REGISTRY_SIZE = 32;
	private static final int REGISTRY_GROW = 16;
	private static Vector pool = new Vector( REGISTRY_SIZE, REGISTRY_GROW );
	
	public int frame;
	
	private int[] sequence;
	private int index;
	private int next;
	private boolean game = false;
	
	private final static void logMessage( String msg )
	{
	}

}

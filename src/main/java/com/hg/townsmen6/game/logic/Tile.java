package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.util.Gfx;

/**
 * A basic map <tt>Tile</tt> with name and description indices,
 * an image, flags and optional animations.
 * 
 * @see #name
 * @see #description
 */
public class Tile {
	
	// Game flags
	/** Set if the tile may not be built on.
	 * @see #FLAG_COAST 
	 */
	public static final int FLAG_NOBUILD = 0x10;

	/** Whether it is water space.
	 * @see #FLAG_COAST 
	 */
	public static final int FLAG_WATER		= 0x20;

	/** Whether it is part of a coastline.
	 * @see #FLAG_WATER
	 */
	public static final int FLAG_COAST = 0x40;
	
	
	/** Whether a Townsman can walk straight through. */
	public static final int FLAG_WALKABLE	= 0x80;
	
	/**
	 * The low four bits hold no game flag; the game flags start at 0x10.
	 */
	public static final int FLAGS_RESERVED = 0x0f;
	
	
	/** String index of this tile's name.
	 * @see #description
	 */
	public int name;
	
	/** String index of this tile's description. */
	public int description;
	
	/** Image ID of this tile. */
	public int image;
	
	/** The current frame in that image. */
	public int frame;
	
	/**
	 * A combination of the FLAG_ bits above. A value of 0 means buildable, but not walkable and
	 * not water.
	 */
	public int flags;
	
	/** Ground (water) animation; may be <code>null</code>. */
	public Animation ground;
	
	/** Surface (water sparkle) animation. */
	public Animation surface;
	
	/** The paint function for the map painter. */
	public void paint(Graphics gc, int px, int py) {
		if (isWater()) {
			// Water tiles need both ground and surface set; only coast tiles may have a null
			// ground.
			Gfx.drawImage(gc, px, py, HG.getImage("IMG_TILE_WATER"), ground.frame);
			if (Game.weather == Game.WEATHER_SUNNY) {
				Gfx.drawImage(gc, px, py, HG.getImage("IMG_TILE_WATER_SPARKLE"), surface.frame);
			}
		}
		else if (isCoast()) {
			if (ground != null) {
				Gfx.drawImage(gc, px, py, HG.getImage("IMG_TILE_WATER_SHALLOW"), ground.frame);
			}
			Gfx.drawImage(gc, px, py, image, frame);
		}
		else {
			Gfx.drawImage(gc, px, py, image, frame);
		}
	}
	
	public boolean isWater() {
		return (flags & FLAG_WATER) != 0;
	}
	public boolean isCoast() {
		return (flags & FLAG_COAST) != 0;
	}

	public boolean isBuildable() {
		return (flags & FLAG_NOBUILD) == 0;
	}

	public boolean isWalkable() {
		return (flags & FLAG_WALKABLE) != 0;
	}
	
	private static final void logMessage(String s) {}
}

package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;

/**
 * Something that can be placed on the map at tile coordinates.
 * @see #validate(int, int)
 */

public abstract interface Placeable
{

	/**
	 * Checks whether the given position is valid.
	 * 
	 * @see #getX()
	 * @see #getY()
	 */
	public abstract boolean validate(int x, int y);

	/**
	 * Generic draw site, place yourself here.
	 */
	public abstract void paint(Graphics gc, int clipx, int clipy);

	/**
	 * Paint a preview of this placeable.
	 */
	public abstract void paintPreview(Graphics gc);

	/**
	 * @return boolean whether placing succeeded.
	 */
	public abstract boolean place();
	/**
	 * @return .x position (map logic tiles)
	 */
	public abstract int getX();

	/**
	 * @return .y position
	 */
	public abstract int getY();

	public abstract boolean isPlaced();

}

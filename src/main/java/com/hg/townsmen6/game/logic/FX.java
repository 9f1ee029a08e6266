/*
 * Draws rain and storm effects over the screen and keeps a time-ordered queue of sounds to play.
 * drawWeather tiles rain layers each frame, and during a storm it flickers the screen inside a
 * flash window. When that window ends, it calls nextLightning to set the next window and queue the
 * thunder. enqueueSound keeps soundTimes and soundQueue sorted as parallel lists, and updateSound
 * plays at most one due entry per poll, using negative ids as a self-repeating music marker.
 * updateAmbient adds bell chimes from a clock derived from HG.NOW, building noises or forest
 * sounds, and clearSoundQueue resets the queue, both timers and that clock.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.SoundGroup;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Settings;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

public class FX
{
	public static int	nextflash;
	public static int	flashduration;
	public static boolean	flash;
	
	// while set, no further sounds are enqueued
	public static boolean	lock;

	private static final int SOUND_POLLING_INTERVAL			= 120;
	private static final int SOUND_SPACING					= 500;
	private static final int BELL_SPACING					= 1500;

	private static final int FLASH_MIN_INTERVAL				= 10000;
	private static final int FLASH_MAX_INTERVAL				= 20000;
	private static final int FLASH_MIN_DURATION				= 150;
	private static final int FLASH_MAX_DURATION				= 550;
	private static final int THUNDER_MIN_DELAY				= 350;
	private static final int THUNDER_MAX_DELAY				= 1000;

	private static int soundNext;
	private static int ambientNext;
	/**
	 * soundQueue holds sound ids and soundTimes their play times at the same index, so every
	 * insert or removal must touch both lists together.
	 */
	private static Vectir soundQueue = new Vectir();
	private static Vectir soundTimes = new Vectir();

	private static int gameHours;
	private static int gameQuarters;

	/**
	 * Ends the current flash window: the next one opens between 10000 and 20000 ticks later and
	 * lasts 150 to 550, and thunder is queued 350 to 1000 after now so it trails the flash.
	 */
	public static void nextLightning()
	{
		nextflash = HG.NOW + Util.random(FLASH_MIN_INTERVAL, FLASH_MAX_INTERVAL);
		flashduration = Util.random(FLASH_MIN_DURATION, FLASH_MAX_DURATION);
		flash = false;

		enqueueSound(HG.NOW + Util.random(THUNDER_MIN_DELAY, THUNDER_MAX_DELAY), Sounds.AMBIENT_THUNDER);
	}

	public static void initLightning()
	{
		nextflash = HG.NOW + Util.random(FLASH_MIN_INTERVAL, FLASH_MAX_INTERVAL);
		flashduration = Util.random(FLASH_MIN_DURATION, FLASH_MAX_DURATION);
		flash = false;
	}

	public static void drawWeather(Graphics g)
	{
		int i, j;
		int img;
		int xoff, yoff;
		int xshift, yshift;
		switch (Game.weather)
		{
			case Game.WEATHER_RAIN:
				img = HG.getImage("IMG_FX_RAIN");
				// The x offset shrinks and the y offset grows with HG.NOW, so the rain drifts. The
				// cos and sin lookups, scaled by the image size and divided by 0x00010000, add a
				// sway, and subtracting 11/9 of the camera position gives parallax against the
				// map.
				xoff = ((0x7FFFFFFF - HG.NOW) / 10 + 0x00010000 +
					Util.cosLook(HG.NOW / 113) * Gfx.getImageWidth(img) / 0x00010000 - Gui.camX * 11 / 9);
				yoff = (HG.NOW / 7 + 0x00010000 +
					Util.sinLook(HG.NOW / 89) * Gfx.getImageHeight(img) / 0x00010000 - Gui.camY * 11 / 9);
				xshift = xoff % Gfx.getImageWidth(img);
				yshift = yoff % Gfx.getImageHeight(img);
				// Tiling starts one image before the canvas origin, so a positive shift leaves no
				// uncovered strip at the left or top edge.
				for (i = -(Gfx.getImageWidth(img)); i < Gfx.canvasWidth; i += Gfx.getImageWidth(img))
				{
					for (j = -(Gfx.getImageHeight(img)); j < Gfx.canvasHeight; j += Gfx.getImageHeight(img))
					{
						Gfx.drawImage(g, i + xshift, j + yshift, img, HG.getImageFrame("FRM_RAIN_LIGHT_A"));
					}
				}
				img = HG.getImage("IMG_FX_RAIN");
				xoff = ((0x7FFFFFFF - HG.NOW) / 14 + 0x00010000 +
					Util.cosLook(HG.NOW / 43) * Gfx.getImageWidth(img) / 0x00010000 - Gui.camX * 10 / 9);
				yoff = (HG.NOW / 5 + 0x00010000 +
					Util.sinLook(HG.NOW / 79) * Gfx.getImageHeight(img) / 0x00010000 - Gui.camY * 10 / 9);
				xshift = xoff % Gfx.getImageWidth(img);
				yshift = yoff % Gfx.getImageHeight(img);
				for (i = -(Gfx.getImageWidth(img)); i < Gfx.canvasWidth; i += Gfx.getImageWidth(img))
				{
					for (j = -(Gfx.getImageHeight(img)); j < Gfx.canvasHeight; j += Gfx.getImageHeight(img))
					{
						Gfx.drawImage(g, i + xshift, j + yshift, img, HG.getImageFrame("FRM_RAIN_LIGHT_B"));
					}
				}
				break;
			case Game.WEATHER_STORM:
				// Inside the flash window each frame flips a coin. A win draws the bright fill if
				// the last frame was not bright, otherwise one of two darker fills, so two bright
				// frames never follow each other; a lost flip only clears the flag.
				if (HG.NOW > nextflash)
				{
					// Once the window has passed, nextLightning reschedules it and queues thunder;
					// this frame still takes its coin flip against the old window.
					if (HG.NOW > nextflash + flashduration)
					{
						nextLightning();
					}
					if (Util.coinFlip())
					{
						if (!flash)
						{
							Gfx.clearScreen(g, 0x00FFFFFF);
							flash = true;
						}
						else
						{
							Gfx.clearScreen(g, Util.coinFlip() ? 0x00000040 : 0x00000000);
							flash = false;
						}
					}
					else
					{
						flash = false;
					}
				}
				else
				{
					flash = false;
				}
				img = HG.getImage("IMG_FX_RAIN");
				xoff = ((0x7FFFFFFF - HG.NOW) / 10 + 0x00010000 +
					Util.cosLook(HG.NOW / 113) * Gfx.getImageWidth(img) / 0x00010000 - Gui.camX * 11 / 9);
				yoff = (HG.NOW / 7 + 0x00010000 +
					Util.sinLook(HG.NOW / 89) * Gfx.getImageHeight(img) / 0x00010000 - Gui.camY * 11 / 9);
				xshift = xoff % Gfx.getImageWidth(img);
				yshift = yoff % Gfx.getImageHeight(img);
				for (i = -(Gfx.getImageWidth(img)); i < Gfx.canvasWidth; i += Gfx.getImageWidth(img))
				{
					for (j = -(Gfx.getImageHeight(img)); j < Gfx.canvasHeight; j += Gfx.getImageHeight(img))
					{
						Gfx.drawImage(g, i + xshift, j + yshift, img, HG.getImageFrame("FRM_RAIN_LIGHT_A"));
					}
				}
				img = HG.getImage("IMG_FX_RAIN");
				xoff = ((0x7FFFFFFF - HG.NOW) / 8 + 0x00010000 +
					Util.cosLook(HG.NOW / 13) * Gfx.getImageWidth(img) / 0x00010000 - Gui.camX * 10 / 9);
				yoff = (HG.NOW / 4 + 0x00010000 +
					Util.sinLook(HG.NOW / 79) * Gfx.getImageHeight(img) / 0x00010000 - Gui.camY * 10 / 9);
				xshift = xoff % Gfx.getImageWidth(img);
				yshift = yoff % Gfx.getImageHeight(img);
				for (i = -(Gfx.getImageWidth(img)); i < Gfx.canvasWidth; i += Gfx.getImageWidth(img))
				{
					for (j = -(Gfx.getImageHeight(img)); j < Gfx.canvasHeight; j += Gfx.getImageHeight(img))
					{
						Gfx.drawImage(g, i + xshift, j + yshift, img, HG.getImageFrame("FRM_RAIN_HEAVY"));
					}
				}
				break;
		}
	}

	public static void updateAmbient()
	{
		// Because ambientNext is set to HG.NOW plus the spacing, the test needs that much again:
		// with spacing S and a run at t, the next run comes only after t + 2S.
		if (HG.NOW - ambientNext > Config.AMBIENT_SPACING)
		{
			ambientNext = HG.NOW + Config.AMBIENT_SPACING;
            int pastQuarters = gameQuarters;
        	// Example: HG.NOW 1,350,000 gives 135 after dividing by 10 and 1000, so quarter 135/15
        	// % 4 = 1 and hour 135/60 % 12 = 2. Results of zero become 4 and 12, so counts run 1
        	// to 4 and 1 to 12.
        	gameQuarters = (((HG.NOW / 10) / 1000) / 15) % 4;
			gameHours = (((HG.NOW / 10) / 1000) / 60) % 12;
            if (gameQuarters == 0)
            {
                gameQuarters = 4;
            }
            if (gameHours == 0)
            {
                gameHours = 12;
            }
            // One quarter bell rings per quarter number, 1500 apart. On the fourth quarter the
            // hour bells start at 6000, after the last quarter bell at 4500, keeping every bell
            // outside the 500 collision spacing.
            if (pastQuarters != gameQuarters)
            {
                logMessage("Bell strikes " + gameHours + "/" + gameQuarters);
                for (int i = 0; i < gameQuarters; i++)
                {
                    enqueueSound(HG.NOW + i * BELL_SPACING, Sounds.AMBIENT_BELL_QUARTER);
                }
                if (gameQuarters == 4)
                {
                    for (int i = 0; i < gameHours; i++)
                    {
                        enqueueSound(HG.NOW + i * BELL_SPACING + 6000, Sounds.AMBIENT_BELL_HOUR);
                    }
                }
                return;
            }
			Bldg bldg;
			// Scans up to AMBIENT_SCAN_LIMIT buildings from a random start, wrapping around the
			// pool. The first one that is rendered, staffed and finished and has a sound other
			// than -1 is played, ending the run.
			int max = Math.min(Config.AMBIENT_SCAN_LIMIT, Bldg.pool.size());
			int offset = Util.random(Bldg.pool.size());
			for (int i = 0; i < max; i++)
			{
				bldg = (Bldg) Bldg.pool.elementAt((i + offset) % Bldg.pool.size());
				if (bldg.rendered && bldg.getWorkers() > 0 && bldg.constructionFinished())
				{
					int sound = Bldg.getAmbientSound(bldg.type);
					if (sound != -1)
					{
						enqueueSound(HG.NOW, sound);
						return;
					}
				}
			}
			if (Game.weather == Game.WEATHER_SUNNY)
			{
				enqueueSound(HG.NOW, Util.coinFlip() ? Sounds.AMBIENT_FOREST_1 : Sounds.AMBIENT_FOREST_2);
			}
		}
	}

	public static void updateSound()
	{
		if (HG.NOW - soundNext > SOUND_POLLING_INTERVAL)
		{
			soundNext = HG.NOW + SOUND_POLLING_INTERVAL;
			if (soundTimes.size() > 0 && soundTimes.firstElement() < HG.NOW)
			{
				soundTimes.removeElementAt(0);
				int snd = soundQueue.firstElement();
				soundQueue.removeElementAt(0);
				// A negative id is the music marker: it starts a random in-game track and
				// re-queues Integer.MIN_VALUE MUSIC_SPACING later, so music keeps recurring until
				// the queue is cleared or locked.
				if (snd >= 0)
				{
					logMessage("Playing sound:" + snd);
					Sound.play(snd);
				}
				else
				{
					Settings.activeLoopGroup = SoundGroup.MUSIC_INGAME;
					Sound.playRandom(SoundGroup.MUSIC_INGAME);
					enqueueSound(HG.NOW + Config.MUSIC_SPACING, Integer.MIN_VALUE);
				}
			}
		}
	}

	/**
	 * Entries stay sorted by time, and equal times keep arrival order. A new sound falling less
	 * than 500 ms after a queued one collides with it. A higher-priority sound replaces that
	 * entry; otherwise the new one goes on to its place by time.
	 */
	public static void enqueueSound(int time, int audio_id)
	{
		if (lock) return;
		int i;
		for (i = 0; i < soundTimes.size(); i++)
		{
			int queuedTime = soundTimes.elementAt(i);
			// A collision needs the queued time to be strictly earlier: queued 1000 and new 1300
			// collide, while a new 1000 or 1500 does not.
			if (queuedTime < time && queuedTime + SOUND_SPACING > time)
			{
				logMessage("Sound Collision: " + queuedTime + "/" + time);
				if (Sound.getPriority(soundQueue.elementAt(i)) <
					Sound.getPriority(audio_id))
				{
					soundTimes.setElementAt(time, i);
					soundQueue.setElementAt(audio_id, i);
				}
				else
				{
					// A sound of lower or equal priority keeps scanning, so it can still be
					// inserted by time after the entry it collided with.
					continue;
				}
				return;
			}
			if (queuedTime > time)
			{
				break;
			}
		}
		soundTimes.insertElementAt(time, i);
		soundQueue.insertElementAt(audio_id, i);
	}

	public static void clearSoundQueue()
	{
		soundQueue.removeAllElements();
		soundTimes.removeAllElements();
		// The clock is recomputed with the same formula as updateAmbient, so the next ambient run
		// sees no quarter change and rings no bells for the current quarter.
		soundNext = HG.NOW + SOUND_SPACING;
		ambientNext = HG.NOW + Config.AMBIENT_SPACING;
        gameQuarters = (((HG.NOW / 10) / 1000) / 15) % 4;
		gameHours = (((HG.NOW / 10) / 1000) / 60) % 12;
        if (gameQuarters == 0)
        {
            gameQuarters = 4;
        }
        if (gameHours == 0)
        {
            gameHours = 12;
        }
	}
    
    /**
     * Does nothing, so every logging call in this class has no effect beyond building its string.
     */
    private static final void logMessage(String log)
    {
    }
}

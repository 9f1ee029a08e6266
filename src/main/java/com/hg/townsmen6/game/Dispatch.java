/*
 * Routes the frame update, loading, state entry and exit, menu commands, key, pointer and joystick
 * input, cheat codes and drawing to either the town game or the world map, chosen by HG.getState()
 * on each call. Starting a game sets Game.level in onCommand before HG.load targets the GAME
 * state; onEnter then calls Game.begin, and onLoad picks the sound and image groups for each load
 * phase. Joystick input and onSizeChanged write straight into Gui's shared cursor, camera and
 * state fields. The fade and loading-screen painters draw fixed black bars and a three-colour
 * progress bar.
 */
package com.hg.townsmen6.game;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Loading;
import com.hg.townsmen6.conf.Options;
import com.hg.townsmen6.conf.ScreenFade;
import com.hg.townsmen6.conf.SoundGroup;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.gui.Smartbox;
import com.hg.townsmen6.game.logic.Ai;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.game.logic.WorldMap;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;

import java.util.Vector;

public final class Dispatch {

	/**
	 * Set true by the GAME and WORLD loads and false by both VOID loads; nothing here reads it.
	 */
	public static boolean isIngame;
	/**
	 * Nothing here creates it; onSizeChanged sets it to null so no box sized for the old screen is
	 * kept.
	 */
	public static Smartbox pauseBox;
	public static Vector animations;

	/**
	 * MOREGAMES and any other state do nothing here.
	 */
	public static void onRun() {
		switch ( HG.getState() ) {
			case State.VOID: {
				// Resets the menu that is already active rather than pushing another on top of it.
				if ( HG.isMenuActive() ) {
					HG.getActiveMenu().setState( MenuDef.STATE_MAIN, false );
				} else {
					HG.pushMenu( new Menu( MenuDef.STATE_MAIN ) );
				}
			}
			break;
			case State.GAME: {
				Game.update();
			}
			break;
			case State.WORLD: {
				WorldMap.update();
			}
			break;
		}
	}

	public static void onStartApplication() {
	}

	/**
	 * Each load phase adds its own sound or image requests, and IMG_GRP_ALWAYS is requested after
	 * the switch for every phase, including unknown ones. The method always returns -1.
	 */
	public static int onLoad( int loadState, int nextLoadState ) {
		switch ( loadState ) {
			case Loading.VOID:
			case Loading.VOID2: {
				isIngame = false;
				// Stops everything first, so game music does not keep playing under the menu.
				Sound.stopAll();
				Sound.requestSoundGroup( SoundGroup.MUSIC_MENU );
				Sound.requestSound( Sounds.GUI_CHANGE );
			}
			break;
			case Loading.APPLICATION: {
				// Every graphic group is requested at application load, so GAME and WORLD loads
				// request only sounds.
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_MENU" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_GUI_RESOURCES" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_TILES" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_DETAILS" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_FX" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_GUI" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_WORLD" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_TOWNIES" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_VARIATORS_LAND" ), true );
				Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_VARIATORS_WATER" ), true );
			}
			break;
			case Loading.GAME: {
				isIngame = true;
				// A new game stops all sound and then requests the in-game music plus both in-game
				// and menu effects.
				Sound.stopAll();
				Sound.requestSoundGroup( SoundGroup.MUSIC_INGAME );
				Sound.requestSoundGroup( SoundGroup.SFX_INGAME );
				Sound.requestSoundGroup( SoundGroup.SFX_MENU );

			}
			break;
			case Loading.WORLD: {
				// Unlike GAME, the world map does not stop the sound that is playing before it
				// requests its groups.
				isIngame = true;
				Sound.requestSoundGroup( SoundGroup.MUSIC_MENU );
				Sound.requestSoundGroup( SoundGroup.SFX_WORLDMAP );
			}
			break;
			default: {}
		}
		Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_ALWAYS" ), true );
		return -1;
	}

	/**
	 * entryMode is not used; the ad view shown here is hidden again in onLeave.
	 */
	public static void onEnter( int state, int entryMode ) {
		// Enter a new state.
		switch( state ) {
			case State.GAME: {
				Game.begin();
				HG.showAdmobView();
			}
			break;
			case State.WORLD: {
				WorldMap.init();
			}
			break;
			default: {}
		}
	}

	public static void onLeave( int state, int leaveMode ) {
		// Leave the current state.
		switch( state ) {
			case State.GAME:
				HG.hideAdmobView();
				break;
			default:
				break;
		}
	}

	public static void onCommand( int cmd, int payload ) {
		switch ( cmd ) {
			case Command.START_GAME: {
				// A payload of -2 keeps the existing Game.level without reinitialising. Any other
				// payload is passed to the Level constructor after Game.initialize.
				if ( payload != -2 ) {
					Game.initialize();
					Game.level = new Level( payload );
				}
				// The target state is packed into the command by OR-ing State.GAME with the
				// CMD_TARGET_STATE flag.
				HG.load( Loading.GAME, 0, HG.CMD_TARGET_STATE | State.GAME );
			}
			break;
			case Command.SAVE_AND_CLOSE_GAME: {
				Game.abortGame( true );
			}
			break;
			case Command.CLOSE_GAME: {
				Game.abortGame( false );
			}
			break;
			case Command.WORLDMAP: {
				// A running level is ended with false before the map loads; the null check lets
				// the map open when no level exists.
				if ( Game.level != null ) {
					Game.endLevel( false );
				}
				HG.load( Loading.WORLD, 0, HG.CMD_TARGET_STATE | State.WORLD );
			}
			break;
			case Command.WORLDMAP_COIN: {
				WorldMap.initCoin( true );
			}
			break;
			// Command 6 starts the remove-ads purchase.
			case 6: {
				HG.purchaseRemoveAds();
			}
			break;
			case Command.SOUND_ENABLE: {
				// Music and effects are always switched together, and the loading splash is then
				// resumed through HG.handleCommand.
				HG.setOption( Options.SOUND_MUSIC, 1 );
				HG.setOption( Options.SOUND_SFX, 1 );
				HG.handleCommand( HG.CMD_LOADING_SPLASH, 0 );
			}
			break;
			case Command.SOUND_DISABLE: {
				HG.setOption( Options.SOUND_MUSIC, 0 );
				HG.setOption( Options.SOUND_SFX, 0 );
				HG.handleCommand( HG.CMD_LOADING_SPLASH, 0 );
			}
			break;
			case Command.LANGUAGE_SELECTION: {
				// The same menu index is used for the logged caption and for setLanguage, so the
				// caption order must match the language indices.
				int selectedLanguage = HG.getActiveMenu().getSelectedItem();
				HG.logWarning( "setting language to: " +
						Language.getLanguageCaptions().elementAt( selectedLanguage ), null );
				Language.setLanguage( selectedLanguage );
				HG.load( Loading.LANGUAGE, 0, HG.CMD_AFTER_APP_LOADING );
			}
			break;
			case Command.SHOW_OPTIONS: {
				HG.showOptionsDialog();
			}
			break;
		}
	}

	private Dispatch() {}

	private static final void logMessage( final String msg ) {}

	public static int initFade( int fadeType, int fadeArgs ) {
		if ( fadeType == ScreenFade.RECT ) {
			return 33;
		}
		return 0;
	}

	/**
	 * Returns true when the key was consumed. In GAME the CHEAT key pauses and opens the cheat
	 * menu; other keys go to Gui first. BACKKEY and SOFTKEY_RIGHT open the in-game menu only if
	 * Gui did not take them, and every other key falls through to false.
	 */
	public static boolean onKeyPressed( int key, boolean repeat, boolean consumed ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				if ( key == VKey.CHEAT ) {
					HG.cheatMenu = true;
					HG.setPause( true );
				} else {
					if ( !Gui.keyPressed( key, repeat, consumed ) ) {
						switch( key ) {
							case VKey.BACKKEY:
							case VKey.SOFTKEY_RIGHT: {
								HG.setMenuState( MenuDef.STATE_IGM );
								return true;
							}
						}
					} else {
						return true;
					}
				}
			}
			break;
			case State.WORLD: {
				return WorldMap.keyPressed( key, repeat, consumed );
			}
		}
		return false;
	}

	/**
	 * Key, pointer and move events go to Gui in GAME and to WorldMap in WORLD; any other state
	 * returns false.
	 */
	public static boolean onKeyReleased( int key ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				return Gui.keyReleased( key );
			}
			case State.WORLD: {
				return WorldMap.keyReleased( key );
			}
		}
		return false;
	}

	public static boolean onPointerPressed( int x, int y, boolean isLongPress,
			boolean isRepeat ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				return Gui.pointerPressed( x, y, isLongPress, isRepeat );
			}
			case State.WORLD: {
				return WorldMap.pointerPressed( x, y, isLongPress, isRepeat );
			}
		}
		return false;
	}

	public static boolean onPointerMove( int x, int y, int dX, int dY ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				return Gui.pointerMoved( x, y, dX, dY );
			}
			case State.WORLD: {
				return WorldMap.pointerMoved( x, y, dX, dY );
			}
		}
		return false;
	}

	public static void onPointerResponse() {
	}

	/**
	 * Only the first two axes steer the cursor; axis2 and axis3 are ignored.
	 */
	public static void onJoystickMoved( int acceleration, float axis0, float axis1,
			float axis2, float axis3 ) {
		updateCursorFromJoystick( acceleration, axis0, axis1 );
	}

	public static void onJoystickPressed( int acceleration, float axis0, float axis1 ) {
		updateCursorFromJoystick( acceleration, axis0, axis1 );
	}

	/**
	 * Zeroes direction and speed in every state, so the cursor stops as soon as the stick is
	 * released.
	 */
	public static void onJoystickReleased( int acceleration, float axis0, float axis1 ) {
		Gui.cursorXdir = 0;
		Gui.cursorYdir = 0;
		Gui.cursorXspeed = 0;
		Gui.cursorYspeed = 0;
	}

	/**
	 * Only acts in GAME or WORLD, and only while Gui is in overview, free or hover state.
	 */
	private static void updateCursorFromJoystick( int acceleration, float axis0, float axis1 ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				break;
			}
			case State.WORLD: {
				break;
			}
			default: {
				return;
			}
		}
		if ( Gui.state != Gui.STATE_WORLD_OVERVIEW &&
				Gui.state != Gui.STATE_FREE &&
				Gui.state != Gui.STATE_HOVER ) {
			return;
		}
		Gui.clickFlag = false;
		// The cast truncates toward zero. If CURSOR_MAX_SPEED were 10, axis0 = -0.55 would give
		// (int)(-5.5) = -5.
		int velocityX = (int) ( Gui.CURSOR_MAX_SPEED * axis0 );
		int velocityY = (int) ( Gui.CURSOR_MAX_SPEED * axis1 );
		// Mode 1 in game scrolls the camera instead of the cursor.
		if ( acceleration == 1 && HG.getState() == State.GAME ) {
			// The camera moves twice the stick velocity and is then clipped.
			Gui.camX += velocityX * 2;
			Gui.camY += velocityY * 2;
			Gui.clipCamera();
		} else {
			// A zero axis gets direction 1, but its speed is 0, so the cursor does not move on
			// that axis.
			Gui.cursorXdir = ( axis0 < 0 ) ? -1 : 1;
			Gui.cursorYdir = ( axis1 < 0 ) ? -1 : 1;
			Gui.cursorXspeed = velocityX;
			Gui.cursorYspeed = velocityY;
		}
	}

	/**
	 * Each recognised code applies one effect and unpauses, undoing the pause set when the cheat
	 * menu opened. An unrecognised code changes nothing and leaves the game paused.
	 */
	public static void onCheatCode( long code ) {
		if ( code == 1999077922L ) {
			// Tops the royals up to 300. With 280 royals, 20 are made and each is housed by
			// Ai.findHome; at 300 or more the loop does not run.
			int difference = 300 - Townie.royals.size();
			for ( int i = 0; i < difference; i++ ) {
				Ai.findHome( Townie.make( Townie.ROYAL ) );
			}
			HG.setPause( false );
		} else if ( code == 8118418552691L ) {
			// Marks every campaign level solved with a zero bonus, then ends the current level as
			// won.
			for ( int i = 0; i < Campaign.solvedLevels.length; i++ ) {
				Campaign.solvedLevels[ i ] = true;
				Campaign.playerBonus[ i ] = 0;
			}
			HG.setPause( false );
			Game.endLevel( true );
		} else if ( code == 493093L ) {
			Eco.cheatStocks();
			HG.setPause( false );
		} else if ( code == 31074L ) {
			// The coffee stock id is OR-ed with an amount equal to the current townie count, the
			// same packing used for gold at 410.
			Eco.addStockpile( Eco.STOCK_COFFEE | Townie.townies.size() );
			HG.setPause( false );
		} else if ( code == 468807L ) {
			Scripts.spamBuildings( false );
			HG.setPause( false );
		} else if ( code == 22886L ) {
			Scripts.spamBuildings( true );
			HG.setPause( false );
		} else if ( code == 3704947L ) {
			// Raises the tech level by one but never past techMax.
			++Campaign.techLevel;
			Campaign.techLevel = Math.min( Campaign.techLevel, Campaign.techMax );
			HG.setPause( false );
		} else if ( code == 5474150L ) {
			Campaign.techLevel = Campaign.techMax;
			HG.setPause( false );
		} else if ( code == 8939330L ) {
			// Sets both the level and its cap to the length of TECH_PROGRESS, so this lifts the
			// cap itself.
			Campaign.techLevel = Campaign.techMax = Data.TECH_PROGRESS.length;
			HG.setPause( false );
		} else if ( code == 354438L ) {
			Eco.addStockpile( new int[]{ Eco.STOCK_GOLD | 1000 } );
			HG.setPause( false );
		} else if ( code == 2564936L ) {
			Townie.make( Townie.TOWNIE, 5 );
			HG.setPause( false );
		} else if ( code == 468518L ) {
			Townie.make( Townie.SOLDIER, 5 );
			HG.setPause( false );
		} else if ( code == 341574L ) {
			Townie.make( Townie.PROPAGANDIE, 5 );
			HG.setPause( false );
		} else if ( code == 230034L ) {
			Eco.happiness = 0;
			HG.setPause( false );
		} else if ( code == 402018L ) {
			Eco.happiness = 100;
			HG.setPause( false );
		} else if ( code == 3351863L ) {
			Eco.traderArrived();
			HG.setPause( false );
		} else if ( code == 5457446L ) {
			Eco.traderLeft();
			HG.setPause( false );
		} else if ( code == 9725495L ) {
			// Unpauses before ending the level, as the campaign cheat above also does.
			HG.setPause( false );
			Game.endLevel( true );
		} else if ( code == 354103L ) {
			HG.setPause( false );
			Game.endLevel( false );
		} else if ( code == 600419L ) {
			Campaign.soldierStock += 10;
			HG.setPause( false );
		} else if ( code == 7751303L ) {
			Campaign.actionPoints += 10;
			HG.setPause( false );
		}

	}

	/**
	 * The world map only recomputes its camera. In GAME, the listed panel states are re-entered
	 * through Gui.setState so they are set up again at the new size; other Gui states are left
	 * alone.
	 */
	public static void onSizeChanged() {
		pauseBox = null;
		if ( HG.getState() == State.WORLD ) {
			WorldMap.updateCameraDimensions();
		}
		if ( HG.getState() == State.GAME ) {
			switch ( Gui.state ) {
				case Gui.STATE_ACTION:
				case Gui.STATE_CHOOSE_BLDG:
				case Gui.STATE_MANAGE_BLDG:
				case Gui.STATE_MANAGE_STORAGE:
				case Gui.STATE_MANAGE_TOWNHALL:
				case Gui.STATE_MANAGE_TRADE:
				case Gui.STATE_MANAGE_CONSTRUCTION:
				case Gui.STATE_MANAGE_UNIVERSITY: {
					Gui.setState( Gui.state );
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Other states draw nothing here; the pause and loading screens have their own painters.
	 */
	public static void drawGameScreen( Graphics pGraphics ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				Game.paint( pGraphics );
			}
			break;
			case State.WORLD: {
				WorldMap.draw( pGraphics );
			}
		}
	}

	public static void drawScreenFade( Graphics pGraphics, int fadeType,
			int fadeStep, int fadeArgs ) {
		//  Fade type 0: fade to black.
		if ( fadeType == ScreenFade.RECT ) {
			pGraphics.setColor( 0x000000 );
			//  The last fade step covers the whole screen.
			if ( fadeStep == 33 ) {
				pGraphics.fillRect( 0, 0, Gfx.canvasWidth, Gfx.canvasHeight );
			} else {
				// Two black bars grow from the top and bottom edges. With canvasHeight 330 and
				// step 11, height = 330 * 11 / 33 / 2 = 55 pixels each.
				int height = ( fadeStep == 0 ) ? 0 : ( Gfx.canvasHeight * fadeStep ) / 33 / 2;
				pGraphics.fillRect( 0, 0, Gfx.canvasWidth, height );
				pGraphics.fillRect( 0, Gfx.canvasHeight - height, Gfx.canvasWidth, height );
			}
		}
	}

	public static void drawPauseScreen( Graphics pGraphics ) {
		// The normal screen is painted first; the cheat menu then dims it with grey at alpha 175.
		HG.paintScreen( pGraphics );
		if( HG.cheatMenu ) {
			pGraphics.getCanvas().drawARGB( 175, 80, 80, 80 );
		}
	}

	public static void drawLoadingScreen( Graphics pGraphics,
			int pLoadStatus, int pPercentDone ) {
		// Bar height is a thirteenth of the canvas and width two thirds, centred. Its bottom sits
		// at two thirds of the height: a 240x390 canvas gives a 30x160 bar at x 40, y 230.
		final int PROGRESS_BAR_HEIGHT = Gfx.canvasHeight / 13;

		final int PROGRESS_BAR_WIDTH =
				Gfx.canvasWidth * 2 / 3;
		final int PROGRESS_BAR_X =
				( Gfx.canvasWidth - PROGRESS_BAR_WIDTH ) / 2;
		final int PROGRESS_BAR_Y =
				( Gfx.canvasHeight * 2 / 3 ) -
				PROGRESS_BAR_HEIGHT;
		// At 50% of a 160-pixel bar this is 80 pixels.
		int lTotalProgressWidth = ( PROGRESS_BAR_WIDTH * pPercentDone ) / 100;

		switch ( pLoadStatus ) {
			case Loading.VOID:
			case Loading.LANGUAGE:
			case Loading.APPLICATION:
			case Loading.GAME:
			case Loading.WORLD:
			case Loading.VOID2: {
				Gfx.clearScreen( pGraphics, 0 );
				int y = PROGRESS_BAR_Y + 0;
				// Integer division can leave the three segments short: 160 / 3 = 53, so they cover
				// 159 pixels.
				int barWidth = PROGRESS_BAR_WIDTH / 3;

				pGraphics.setColor( 0x7aa4fa );
				pGraphics.drawRect( PROGRESS_BAR_X - 1, y - 1,
						barWidth, PROGRESS_BAR_HEIGHT + 1 );
				pGraphics.setColor( 0xf4f4f4 );
				pGraphics.drawRect( PROGRESS_BAR_X + barWidth, y - 1,
						barWidth, PROGRESS_BAR_HEIGHT + 1 );
				pGraphics.setColor( 0xd63e27 );
				pGraphics.drawRect( PROGRESS_BAR_X + barWidth * 2, y - 1,
						barWidth, PROGRESS_BAR_HEIGHT + 1 );
				// The clip limits the fills below to the progress width, so the coloured segments
				// appear left to right while the outlines stay whole.
				pGraphics.setClip( PROGRESS_BAR_X, y,
						lTotalProgressWidth, PROGRESS_BAR_HEIGHT );
				pGraphics.setColor( 0x7aa4fa );
				pGraphics.fillRect( PROGRESS_BAR_X, y,
						barWidth, PROGRESS_BAR_HEIGHT );
				pGraphics.setColor( 0xf4f4f4 );
				pGraphics.fillRect( PROGRESS_BAR_X + barWidth, y,
						barWidth, PROGRESS_BAR_HEIGHT );
				pGraphics.setColor( 0xd63e27 );
				pGraphics.fillRect( PROGRESS_BAR_X + barWidth * 2, y,
						barWidth, PROGRESS_BAR_HEIGHT );
				// The clip is reset to the full canvas so the text and later drawing are not cut
				// off.
				pGraphics.setClip( 0, 0, Gfx.canvasWidth, Gfx.canvasHeight );

				// The wait text is drawn only once base resources are available.
				if ( HG.baseResourcesAvailable ) {
					Gfx.drawString( pGraphics, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
							Language.get( Texts.MENU_PLEASE_WAIT ), Fonts.SMALL,
							Graphics.HCENTER | Graphics.VCENTER, Gfx.TEXT_NO_STYLE, 0xf4f4f4, 0xf4f4f4 );
				}
			}
			break;
			case Loading.MOREGAMES_IMAGE: {
				Gfx.clearScreen( pGraphics, 0 );
				// As an int colour, -1 has every bit set, so the text is drawn in white.
				pGraphics.setColor( -1 );
				Gfx.drawString( pGraphics, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
						Language.get( Texts.MENU_PLEASE_WAIT ), Fonts.SMALL_BOLD,
						Graphics.HCENTER | Graphics.VCENTER, Gfx.TEXT_NO_STYLE, -1, -1 );
			}
			break;
		}

	}
}

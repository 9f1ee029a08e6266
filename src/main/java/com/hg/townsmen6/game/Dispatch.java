package com.hg.townsmen6.game;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.State;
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
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;

import java.util.Vector;

public final class Dispatch {

	public static boolean isIngame;
	public static Smartbox pauseBox;
	public static Vector animations;

	public static void onRun() {
		switch ( HG.getState() ) {
			case 0: {
				// Reuses an active menu instead of pushing a second copy of menu 39.
				if ( HG.isMenuActive() ) {
					HG.getActiveMenu().setState( 39, false );
				} else {
					HG.pushMenu( new Menu( 39 ) );
				}
			}
			break;
			case 1: {
				Game.update();
			}
			break;
			case 2: {
				WorldMap.update();
			}
			break;
		}
	}

	public static void onStartApplication() {
	}

	public static int onLoad( int loadState, int nextLoadState ) {
		switch ( loadState ) {
			case 0:
			case 6: {
				// Menu loads stop all sounds before requesting the menu sound group.
				isIngame = false;
				Sound.stopAll();
				Sound.requestSoundGroup( 0 );
				Sound.requestSound( 30 );
			}
			break;
			case 2: {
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
			case 3: {
				isIngame = true;
				Sound.stopAll();
				Sound.requestSoundGroup( 2 );
				Sound.requestSoundGroup( 3 );
				Sound.requestSoundGroup( 4 );

			}
			break;
			case 4: {
				isIngame = true;
				Sound.requestSoundGroup( 0 );
				Sound.requestSoundGroup( 5 );
			}
			break;
			default: {}
		}
		// Requested on every load state, after any state-specific groups; the method always
		// returns -1.
		Gfx.requestImageGroups( HG.getImageGroup( "IMG_GRP_ALWAYS" ), true );
		return -1;
	}

	public static void onEnter( int state, int entryMode ) {
		// Enter a new state.
		switch( state ) {
			case 1: {
				// The ad view shown here is hidden again in onLeave for the same state.
				Game.begin();
				HG.showAdmobView();
			}
			break;
			case 2: {
				WorldMap.init();
			}
			break;
			default: {}
		}
	}

	public static void onLeave( int state, int leaveMode ) {
		// Leave the current state.
		switch( state ) {
			case 1:
				HG.hideAdmobView();
				break;
			default:
				break;
		}
	}

	public static void onCommand( int cmd, int payload ) {
		switch ( cmd ) {
			case 2: {
				// A payload of -2 keeps the current Game.level instead of building a new one.
				if ( payload != -2 ) {
					Game.initialize();
					Game.level = new Level( payload );
				}
				HG.load( 3, 0, 12289 );
			}
			break;
			case 5: {
				Game.abortGame( true );
			}
			break;
			case 4: {
				Game.abortGame( false );
			}
			break;
			case 7: {
				// Only ends a level if one exists, so this command also works from outside a game.
				if ( Game.level != null ) {
					Game.endLevel( false );
				}
				HG.load( 4, 0, 12290 );
			}
			break;
			case 8: {
				WorldMap.initCoin( true );
			}
			break;
			case 6: {
				HG.purchaseRemoveAds();
			}
			break;
			case 19: {
				HG.setOption( 1, 1 );
				HG.setOption( 2, 1 );
				HG.handleCommand( 6147, 0 );
			}
			break;
			case 20: {
				HG.setOption( 1, 0 );
				HG.setOption( 2, 0 );
				HG.handleCommand( 6147, 0 );
			}
			break;
			case 15: {
				// The selected menu row is used directly as the language index.
				int selectedLanguage = HG.getActiveMenu().getSelectedItem();
				HG.logWarning( "setting language to: " +
						Language.getLanguageCaptions().elementAt( selectedLanguage ), null );
				Language.setLanguage( selectedLanguage );
				HG.load( 1, 0, 6145 );
			}
			break;
			case 21: {
				HG.showOptionsDialog();
			}
			break;
		}
	}

	private Dispatch() {}

	private static final void logMessage( final String msg ) {}

	public static int initFade( int fadeType, int fadeArgs ) {
		// Only fade type 0 has steps; the 33 must match the final step tested in drawScreenFade.
		if ( fadeType == 0 ) {
			return 33;
		}
		return 0;
	}

	public static boolean onKeyPressed( int key, boolean repeat, boolean consumed ) {
		switch ( HG.getState() ) {
			case State.GAME: {
				// The cheat key pauses the game; onCheatCode unpauses after each recognised code,
				// and drawPauseScreen greys the screen while cheatMenu is set.
				if ( key == VKey.CHEAT ) {
					HG.cheatMenu = true;
					HG.setPause( true );
				} else {
					// Gui gets the key first; back and right softkey open menu 51 only if Gui did
					// not consume them.
					if ( !Gui.keyPressed( key, repeat, consumed ) ) {
						switch( key ) {
							case VKey.BACKKEY:
							case VKey.SOFTKEY_RIGHT: {
								HG.setMenuState( 51 );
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

	public static void onJoystickMoved( int acceleration, float axis0, float axis1,
			float axis2, float axis3 ) {
		updateCursorFromJoystick( acceleration, axis0, axis1 );
	}

	public static void onJoystickPressed( int acceleration, float axis0, float axis1 ) {
		updateCursorFromJoystick( acceleration, axis0, axis1 );
	}

	public static void onJoystickReleased( int acceleration, float axis0, float axis1 ) {
		// Zeroing both direction and speed stops the cursor when the stick is let go.
		Gui.cursorXdir = 0;
		Gui.cursorYdir = 0;
		Gui.cursorXspeed = 0;
		Gui.cursorYspeed = 0;
	}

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
		// The joystick is ignored unless Gui is in state 30, 0 or 1.
		if ( Gui.state != 30 &&
				Gui.state != 0 &&
				Gui.state != 1 ) {
			return;
		}
		Gui.clickFlag = false;
		// Truncates toward zero: if CURSOR_MAX_SPEED were 10, an axis of 0.55 would give 5. An
		// axis of 0 gives direction +1 with speed 0.
		int velocityX = (int) ( Gui.CURSOR_MAX_SPEED * axis0 );
		int velocityY = (int) ( Gui.CURSOR_MAX_SPEED * axis1 );
		// Mode 1 in game scrolls the camera instead of the cursor.
		if ( acceleration == 1 && HG.getState() == State.GAME ) {
			Gui.camX += velocityX * 2;
			Gui.camY += velocityY * 2;
			Gui.clipCamera();
		} else {
			Gui.cursorXdir = ( axis0 < 0 ) ? -1 : 1;
			Gui.cursorYdir = ( axis1 < 0 ) ? -1 : 1;
			Gui.cursorXspeed = velocityX;
			Gui.cursorYspeed = velocityY;
		}
	}

	public static void onCheatCode( long code ) {
		if ( code == 1999077922L ) {
			// No townies are made once there are already 300 or more royals.
			int difference = 300 - Townie.royals.size();
			for ( int i = 0; i < difference; i++ ) {
				Ai.findHome( Townie.make( 4 ) );
			}
			HG.setPause( false );
		} else if ( code == 8118418552691L ) {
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
			Eco.addStockpile( 0xb0000 | Townie.townies.size() );
			HG.setPause( false );
		} else if ( code == 468807L ) {
			Scripts.spamBuildings( false );
			HG.setPause( false );
		} else if ( code == 22886L ) {
			Scripts.spamBuildings( true );
			HG.setPause( false );
		} else if ( code == 3704947L ) {
			++Campaign.techLevel;
			// Never exceeds techMax.
			Campaign.techLevel = Math.min( Campaign.techLevel, Campaign.techMax );
			HG.setPause( false );
		} else if ( code == 5474150L ) {
			Campaign.techLevel = Campaign.techMax;
			HG.setPause( false );
		} else if ( code == 8939330L ) {
			Campaign.techLevel = Campaign.techMax = Data.TECH_PROGRESS.length;
			HG.setPause( false );
		} else if ( code == 354438L ) {
			Eco.addStockpile( new int[]{ 0x1103e8 } );
			HG.setPause( false );
		} else if ( code == 2564936L ) {
			Townie.make( 0, 5 );
			HG.setPause( false );
		} else if ( code == 468518L ) {
			Townie.make( 2, 5 );
			HG.setPause( false );
		} else if ( code == 341574L ) {
			Townie.make( 3, 5 );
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

	public static void onSizeChanged() {
		// Cleared on every resize, in every state.
		pauseBox = null;
		if ( HG.getState() == State.WORLD ) {
			WorldMap.updateCameraDimensions();
		}
		if ( HG.getState() == State.GAME ) {
			switch ( Gui.state ) {
				case 2:
				case 3:
				case 10:
				case 22:
				case 23:
				case 25:
				case 26:
				case 27: {
					// Re-enters the current Gui state so these screens are set up again for the
					// new size.
					Gui.setState( Gui.state );
					break;
				}
				default: {
					break;
				}
			}
		}
	}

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
		if ( fadeType == 0 ) {
			pGraphics.setColor( 0x000000 );
			//  The last fade step covers the whole screen.
			if ( fadeStep == 33 ) {
				pGraphics.fillRect( 0, 0, Gfx.canvasWidth, Gfx.canvasHeight );
			} else {
				// Step 0 draws nothing.
				int height = ( fadeStep == 0 ) ? 0 : ( Gfx.canvasHeight * fadeStep ) / 33 / 2;
				pGraphics.fillRect( 0, 0, Gfx.canvasWidth, height );
				pGraphics.fillRect( 0, Gfx.canvasHeight - height, Gfx.canvasWidth, height );
			}
		}
	}

	public static void drawPauseScreen( Graphics pGraphics ) {
		HG.paintScreen( pGraphics );
		if( HG.cheatMenu ) {
			pGraphics.getCanvas().drawARGB( 175, 80, 80, 80 );
		}
	}

	public static void drawLoadingScreen( Graphics pGraphics,
			int pLoadStatus, int pPercentDone ) {
		// On a 480x780 canvas the bar is 60 high, 320 wide, at x 80 and y 460.
		final int PROGRESS_BAR_HEIGHT = Gfx.canvasHeight / 13;

		final int PROGRESS_BAR_WIDTH =
				Gfx.canvasWidth * 2 / 3;
		final int PROGRESS_BAR_X =
				( Gfx.canvasWidth - PROGRESS_BAR_WIDTH ) / 2;
		final int PROGRESS_BAR_Y =
				( Gfx.canvasHeight * 2 / 3 ) -
				PROGRESS_BAR_HEIGHT;
		// Fill width for the clip, e.g. bar width 320 at 50 percent gives 160. The three segments
		// are each a third of the width, so up to 2 pixels at the right edge may never fill.
		int lTotalProgressWidth = ( PROGRESS_BAR_WIDTH * pPercentDone ) / 100;

		switch ( pLoadStatus ) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 6: {
				Gfx.clearScreen( pGraphics, 0 );
				int y = PROGRESS_BAR_Y + 0;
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
				// Restore the full clip so the caption below is not cut to the progress width.
				pGraphics.setClip( 0, 0, Gfx.canvasWidth, Gfx.canvasHeight );

				if ( HG.baseResourcesAvailable ) {
					Gfx.drawString( pGraphics, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
							Language.get( 229 ), 1,
							3, 0, 0xf4f4f4, 0xf4f4f4 );
				}
			}
			break;
			case 5: {
				Gfx.clearScreen( pGraphics, 0 );
				pGraphics.setColor( -1 );
				Gfx.drawString( pGraphics, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
						Language.get( 229 ), 2,
						3, 0, -1, -1 );
			}
			break;
		}

	}
}

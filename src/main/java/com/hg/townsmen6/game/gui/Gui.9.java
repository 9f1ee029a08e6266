package com.hg.townsmen6.game.gui;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Mission;
import com.hg.townsmen6.game.logic.Tile;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Vectir;

public class Gui {

	// cursor movement
	public static int cursorX;
	public static int cursorY;
	public static int cursorXspeed;
	public static int cursorYspeed;
	public static int cursorXaccel;
	public static int cursorYaccel;
	public static int cursorXdir;
	public static int cursorYdir;
	public static int CURSOR_MAX_SPEED;
	public static int CURSOR_ACCEL;
	public static int CURSOR_DECEL;
	public static int MAP_CORNER_LOCK_THRESHOLD;
	public static int MAXIMUM_DYNAMIC_LINES;
	private static int windowDLines;
	public static int LIST_SCROLL_SPEED;

	// map position variables
	public static int dY;
	public static int aX;
	public static int camX;
	public static int camY;

	
	// logical GUI stuff: clicked map objects
		public static Tile clickTile = null;
		public static Detail clickDetail = null;
		public static Bldg clickBldg = null;
		public static boolean clickFlag = false;


	public static Cutscene cutscene;
	public static int state;

	private static int guiCursorLineIndex;
	private static int guiCursorLineMax;
	private static int listPos;
	private static int listMax;
	public static int windowW;
	public static int windowH;
	public static int windowX;
	public static int windowY;
	public static boolean gui_clicked = false;
	private static boolean gui_ignoreRelease = false;
	private static int gui_dragDistanceX = 0;
	private static int gui_dragDistanceY = 0;
	private static int gui_dragX = 0;
	private static int gui_dragY = 0;

	// choice menu
	static int choice_action;
	public static int TOOLTIP_HEIGHT;

	public static boolean keyReleased( int _keyCode ){
		// Any release stops the cursor's direction, even in states that ignore the key.
		cursorXdir = 0;
		cursorYdir = 0;

		switch( state ){
			case -2:
				// cutscene
				return cutscene.keyReleased( _keyCode );

			case 2:
				// choice
				switch( _keyCode ){
					// Keys 2 to 5 all confirm the choice and are consumed even when choice_action
					// matches no case.
					case 2:
					case 3:
					case 4:
					case 5:
						// do choice
						switch( choice_action ){
							case 4:
								// show mission log
								setState( 0 );
								Mission.showLog();
								break;

							case 3:
								setState( 23 );
								break;

							case 2:
								if( Eco.canTrade() ) {
									setState( 25 );
								} else {
									setState( 22 );
								}
								break;

							case 1:
								setState( 3 );
								break;
						}
						return true;
					default:
						return false;
				}
		}

		return false;
	}

	public static void pushHelpMenu( Menu _menu ) {
		_menu.softkeyDeclineCommand = 4101;
		_menu.softkeyDeclineIcon = HG.getImageFrame("FRM_SK_BACK");
		HG.pushMenu( _menu );
	}

	public static void enterManagementState(){
		// Foreign or fighting buildings open state 21 only while a town hall exists; otherwise
		// nothing changes. clickBldg must be non-null.
		if( clickBldg.faction != 0 || clickBldg.fight != null ) {
			if( Bldg.townhall != null )
				setState( 21 );
		} else if( !clickBldg.constructionFinished() ) {
			setState( 26 );
		} else {
			switch( clickBldg.type ){
				case 0:
					setState( 23 );
					break;
				case 1:
					setState( 22 );
					break;
				case 2:
					setState( 28 );
					break;
				case 3:
					setState( 24 );
					break;
				case 11:
					setState( 25 );
					break;
				case 12:
					setState( 27 );
					break;
				default:
					setState( 10 );
					break;
			}
		}
	}
	
	private static int getHeaderForBuilding( int type ) {
		switch( type ) {
			case 3:
				return HG.getImageFrame( "FRM_ILLUS_HOUSES" );
			case 4:
				return HG.getImageFrame( "FRM_ILLUS_WINDMILL" );
			case 5:
				return HG.getImageFrame( "FRM_ILLUS_FARM" );
			case 6:
				return HG.getImageFrame( "FRM_ILLUS_BAKERY" );
			case 7:
				return HG.getImageFrame( "FRM_ILLUS_FORGE" );
			case 8:
				return HG.getImageFrame( "FRM_ILLUS_FISHER" );
			case 9:
				return HG.getImageFrame( "FRM_ILLUS_WOODCHUCK" );
			case 10:
				return HG.getImageFrame( "FRM_ILLUS_MINE" );
			case 12:
				return HG.getImageFrame( "FRM_ILLUS_SCROLL" );
			case 13:
				return HG.getImageFrame( "FRM_ILLUS_COFFEE" );
			case 14:
				return HG.getImageFrame( "FRM_ILLUS_FLAG" );
			default:
				return HG.getImageFrame( "FRM_ILLUS_FLAG" );
		}
	}

	public static void enterManagementState(Bldg bldg) {
		// clickBldg is set first because the no-argument overload reads it.
		Gui.clickBldg = bldg;
		Gui.enterManagementState();
	}
	

	/**
	 * Compares the building by identity and is false in states 0, 1 and -1.
	 */
	public static boolean isManaging(Bldg bldg) {
		return (state != 0 &&
				state != 1 &&
				state != -1 &&
				Gui.clickBldg == bldg);
	}

	private static int getUnemployedImage() {
		return HG.getImage( "IMG_GUI_UNEMPLOYED" );
	}

	public static void calculateParameters() {
		calculateConstraints();
		cursorX = Gfx.canvasWidth / 4;
		cursorY = Gfx.canvasHeight / 4;
		// Cursor speed scales with the shorter canvas side and is at least 1. On a 480x800 canvas
		// it is 480 * 60 / 750 = 38.
		CURSOR_MAX_SPEED = Math.max( 1, Math.min( Gfx.canvasWidth, Gfx.canvasHeight ) * 60 / 750 );
		// With a max speed of 38, acceleration is 38 * 60 / 250 = 9 and deceleration is 38 * 60 /
		// 100 = 22.
		CURSOR_ACCEL = Math.max( 1, CURSOR_MAX_SPEED * 60 / 250 );
		CURSOR_DECEL = Math.max( 1, CURSOR_MAX_SPEED * 60 / 100 );
		// The cube of the max speed, e.g. 38^3 = 54872, and at least 1 because the speed is.
		MAP_CORNER_LOCK_THRESHOLD = CURSOR_MAX_SPEED * CURSOR_MAX_SPEED * CURSOR_MAX_SPEED;
		LIST_SCROLL_SPEED = HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 60 / 500;
		// body lines fitting next to tooltip, window frame and calendar, kept between 3 and 6
		MAXIMUM_DYNAMIC_LINES = ( Gfx.canvasHeight - ( TOOLTIP_HEIGHT + HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT")
				+ HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + Gfx.getImageHeight( HG.getImage("IMG_GUI_CALENDAR") ) * 2
				+ HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2 ) ) / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		// On a canvas too short for the frame the raw result can be 0 or negative, and it is still
		// raised to 3.
		MAXIMUM_DYNAMIC_LINES = Math.max( Math.min( MAXIMUM_DYNAMIC_LINES, 6 ), 3 );
		if( Bldg.townhall == null ) {
			// Without a town hall the camera falls back to aX and dY.
			camX = aX;
			camY = dY;
		} else {
			// center the camera on the town hall
			int halfTileW = Level.tilewidth / 2;
			int halfTileH = Level.tileheight / 2;
			// Isometric projection. Screen x is (x + y) * half tile width and screen y is (y - x)
			// * half tile height, minus half the canvas to centre the view. With 64x32 tiles, the
			// town hall at (10,4) and a 480x800 canvas, camX = 448 - 240 = 208 and camY = -96 -
			// 400 = -496.
			camX = Bldg.townhall.getX() * halfTileW + Bldg.townhall.getY() * halfTileW - Gfx.canvasWidth / 2;
			camY = Bldg.townhall.getY() * halfTileH - Bldg.townhall.getX() * halfTileH - Gfx.canvasHeight / 2;
		}
	}

	public static void stopCursor() {
		cursorXaccel = 0;
		cursorXdir = 0;
		cursorXspeed = 0;
		cursorYaccel = 0;
		cursorYdir = 0;
		cursorYspeed = 0;
	}

	/**
	 * clickBldg and tradelist are left as they were.
	 */
	public static void initialize() {
		state = 0;
		clearCutscenes();
		clickDetail = null;
		clickFlag = false;
		clickTile = null;
		setToolTip( null );
		storagelist = null;
	}

	private Gui() {}

	public static Vectir storagelist;
	public static Vectir tradelist;


private static boolean guiBldg_onPointerPressed(boolean _isFirstPointer, int _x, int _y) {
	int windowY = Gui.windowY;
	int lineY = windowY + Widgets.drawHeader(null, windowX, windowY, windowW);
	int lineH = Widgets.drawBody(null, windowX, lineY, windowW);
	int secondLineY = lineY + lineH;
	int prevLine = guiCursorLineIndex;
	gui_clicked = false;
	gui_ignoreRelease = false;
	if (checkBounds(_x, _y, windowX, lineY, windowW, lineH)) {
		if (_isFirstPointer) {
			guiCursorLineIndex = 0;
		}
		if (_isFirstPointer || prevLine == guiCursorLineIndex) {
			gui_clicked = true;
		}
	} else if (checkBounds(_x, _y, windowX, secondLineY, windowW, lineH) && guiCursorLineMax > 0) {
		if (_isFirstPointer) {
			guiCursorLineIndex = 1;
		}
		if (_isFirstPointer || prevLine == guiCursorLineIndex) {
			gui_clicked = true;
		}
	}
	if (_isFirstPointer && gui_clicked) {
		int barStart = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X")
			+ (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X"));
		int barWidth = windowW - (barStart - windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		// The second line's bar also leaves one block width free on the right.
		if (guiCursorLineIndex != 0) {
			barWidth -= HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		}
		int offsetX = _x - barStart;
		// first line: number of workers
		if (guiCursorLineIndex == 0 && prevLine == guiCursorLineIndex) {
			int maxWorkers = clickBldg.getMaxWorkers();
			int workers = clickBldg.getWorkers();
			// The left block removes all workers, and the sound plays only if there were any.
			if (_x >= windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") && _x <= barStart) {
				clickBldg.removeAllWorkers();
				if (workers != 0) {
					Sound.play(30);
				}
				return true;
			}
			int barEnd = barStart + barWidth;
			int target;
			if (_x >= barEnd && _x <= HG.getOffset("OFFSET_WINDOW_RIGHT_X") + barEnd) {
				target = maxWorkers;
			} else {
				target = workers;
			}
			if (_x > barStart && _x < barEnd) {
				// Each worker owns a slice of barWidth / maxWorkers pixels, so a tap picks the
				// slice's worker count. With 200 px and 4 workers, a tap 120 px in gives 120 / 50
				// + 1 = 3.
				target = offsetX / (barWidth / maxWorkers) + 1;
				// Tapping the slice of the current last worker gives one less than that slice, so
				// with 3 workers a tap in slice 3 drops to 2.
				if (target <= workers && workers - target < 1) {
					target--;
				}
			}
			if (target == workers) {
				return true;
			}
			if (target > workers) {
				for (int n = target; n > workers; n--) {
					clickBldg.addWorker();
					clickBldg.assignTasklists();
				}
				Sound.play(30);
				return true;
			}
			if (target < workers) {
				for (int n = target; n < workers; n++) {
					clickBldg.removeWorker();
				}
				Sound.play(30);
				return true;
			}
		}
		// second line: split between primary and secondary project
		if (guiCursorLineIndex == 1 && prevLine == guiCursorLineIndex) {
			int workers = clickBldg.getWorkers();
			int primaryProjectWorkers = clickBldg.getPrimaryProjectWorkers();
			if (_x >= windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") && _x <= barStart) {
				// The secondary project is filled to its capacity and the primary gets the rest,
				// never below 0. With primary 3, secondary 1 and capacity 2, this assigns (2, 2).
				clickBldg.assignProjects(Math.max(clickBldg.getPrimaryProjectWorkers()
					+ clickBldg.getSecondaryProjectWorkers() - clickBldg.getSecondaryProjectCapacity(), 0),
					clickBldg.getSecondaryProjectCapacity());
				return true;
			}
			int barEnd = barStart + barWidth;
			if (_x >= barEnd && _x <= HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + barEnd + HG.getOffset("OFFSET_WINDOW_RIGHT_X")) {
				clickBldg.assignProjects(clickBldg.getPrimaryProjectCapacity(),
					Math.max(clickBldg.getPrimaryProjectWorkers()
					+ clickBldg.getSecondaryProjectWorkers() - clickBldg.getPrimaryProjectCapacity(), 0));
				return true;
			}
			int target;
			if (_x > barStart && _x < barEnd) {
				// This is the same slice rule as the worker bar, but the slices are over the
				// current worker count. Here the target is the primary project's share.
				target = offsetX / (barWidth / workers) + 1;
				if (target <= primaryProjectWorkers && primaryProjectWorkers - target < 1) {
					target--;
				}
			} else {
				target = primaryProjectWorkers;
			}
			if (target == primaryProjectWorkers) {
				return true;
			}
			if (target > primaryProjectWorkers) {
				// The primary project never gets more than its capacity.
				if (target > clickBldg.getPrimaryProjectCapacity()) {
					target = clickBldg.getPrimaryProjectCapacity();
				}
				for (int n = target; n > primaryProjectWorkers; n--) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers() + 1,
						clickBldg.getSecondaryProjectWorkers() - 1);
				}
				Sound.play(30);
				return true;
			}
			if (target < primaryProjectWorkers) {
				// Whatever the primary gives up must still fit in the secondary capacity.
				if (workers - target > clickBldg.getSecondaryProjectCapacity()) {
					target = workers - clickBldg.getSecondaryProjectCapacity();
				}
				for (int n = target; n < primaryProjectWorkers; n++) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers() - 1,
						clickBldg.getSecondaryProjectWorkers() + 1);
				}
				Sound.play(30);
				return true;
			}
		}
	}
	return false;
}

private static boolean guiBldg_onPointerMoved(int _x, int _y, int _firstPointerX, int _firstPointerY) {
	// Every move event left or right of the press point shifts one step. The project line checks
	// both capacities first.
	if (gui_clicked) {
		if (_x < _firstPointerX) {
		if (guiCursorLineIndex == 0) {
			Gui.clickBldg.removeWorker();
			Sound.play(30);
		} else {
			if (Gui.clickBldg.getPrimaryProjectWorkers() > 0
				&& Gui.clickBldg.getSecondaryProjectWorkers() < Gui.clickBldg.getSecondaryProjectCapacity()) {
				Gui.clickBldg.assignProjects(Gui.clickBldg.getPrimaryProjectWorkers() - 1, Gui.clickBldg.getSecondaryProjectWorkers() + 1);
				Sound.play(30);
			}
		}
		} else if (_x > _firstPointerX) {
		if (guiCursorLineIndex == 0) {
			Gui.clickBldg.addWorker();
			Gui.clickBldg.assignTasklists();
			Sound.play(30);
		} else {
			if (Gui.clickBldg.getSecondaryProjectWorkers() > 0
				&& Gui.clickBldg.getPrimaryProjectWorkers() < Gui.clickBldg.getPrimaryProjectCapacity()) {
				Gui.clickBldg.assignProjects(Gui.clickBldg.getPrimaryProjectWorkers() + 1, Gui.clickBldg.getSecondaryProjectWorkers() - 1);
				Sound.play(30);
			}
		}
		}
	}
	return false;
}
private static boolean guiTrade_onPointerPressed(boolean _isFirstPointer, int _x, int _y) {
	int listY = Gui.windowY;
	
	listY += Widgets.drawBody(null, Gui.windowX, listY, windowW);
	listY += Widgets.drawHeader(null, Gui.windowX, Gui.windowY, windowW);
	listY += Widgets.drawSeparator(null, Gui.windowX, Gui.windowY, windowW);
	gui_clicked = true;
	gui_dragDistanceX = 0;
	gui_dragDistanceY = 0;
	gui_dragX = _x;
	gui_dragY = _y;
  
	if (!_isFirstPointer) {
		gui_ignoreRelease = false;
	}
  
	if (_x < Gui.windowX || _x > (Gui.windowX + windowW)
		|| _y < Gui.windowY || _y > (Gui.windowY + windowH)) {
		gui_clicked = false;
		return true;
	} else {
		int l;
		int index = -1;
		// Rows start at listY - listPos, one body height each, and windowDLines + 1 rows are
		// checked so a partly shown row can be hit. With height 20 and listPos 45, the first row
		// checked is 2.
		int first = listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		int last = Math.min(windowDLines + first + 1, tradelist.size());
		for (l = first; l < last; l++) {
		if (_y >= listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * l
			&& _y <= listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * l + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) {
			index = l;
		}
		}
		// A first tap on a different row only selects it and sets gui_ignoreRelease. Trading
		// happens only on a first-pointer tap of the row already selected.
		if (!_isFirstPointer || gui_ignoreRelease || guiCursorLineIndex != index) {
		if (index != guiCursorLineIndex) gui_ignoreRelease = true;
		if (index >= 0) {
			guiCursorLineIndex = index;
		} else {
			gui_clicked = false;
		}
		} else {
		int barStart = Gui.windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")
			+ HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2 + HG.getOffset("OFFSET_ITEM_SPACING_X");
		int barEnd = barStart + windowW - (barStart - Gui.windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		if (_x >= Gui.windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") && _x <= barStart) {
			while (Eco.sell(tradelist.elementAt(guiCursorLineIndex)));
		}
		if (_x >= barEnd && _x <= (barEnd + HG.getOffset("OFFSET_WINDOW_RIGHT_X"))) {
			while (Eco.buy(tradelist.elementAt(guiCursorLineIndex)));
		}
		if (_x > barStart && _x < barEnd) {
			// Integer division goes left to right. A 200 px bar tapped 50 px in gives 200 * 50 /
			// 100 = 100, then maxstorage * 100 / 100.
			int request = Eco.maxstorage * ((barEnd - barStart) * (_x - barStart) / 100) / 100;
			int available = Eco.getStockAmount(tradelist.elementAt(guiCursorLineIndex));
			if (request > available) {
			// Trading one unit at a time stops as soon as Eco refuses, so an unreachable request
			// cannot loop forever.
			while (request != available) {
				if (Eco.buy(tradelist.elementAt(guiCursorLineIndex))) {
				available = Eco.getStockAmount(tradelist.elementAt(guiCursorLineIndex));
				} else {
				break;
				}
			}
			} else if (request < available) {
			while (request != available) {
				if (Eco.sell(tradelist.elementAt(guiCursorLineIndex))) {
				available = Eco.getStockAmount(tradelist.elementAt(guiCursorLineIndex));
				} else {
				break;
				}
			}
			}
		}
		}
	}
  
	return false;
}

private static boolean guiTrade_onPointerMoved(int _x, int _y, int _firstPointerX, int _firstPointerY) {
	gui_dragDistanceX += Math.abs(_x - gui_dragX);
	gui_dragX = _x;
			
	gui_dragDistanceY += Math.abs(_y - gui_dragY);
	gui_dragY = _y;
	
	int diffX = Math.abs(_x - _firstPointerX);
	int diffY = Math.abs(_y - _firstPointerY);
  
	boolean scrollH, scrollV;
  
	// Once one axis has moved 80 px in total, the other is set to Integer.MIN_VALUE so it cannot
	// reach 80 again before the next press.
	if (gui_dragDistanceX >= 80) {
	gui_dragDistanceY = Integer.MIN_VALUE;
	scrollH = (diffX > diffY); scrollV = false;
	} else if (gui_dragDistanceY >= 80) {
	gui_dragDistanceX = Integer.MIN_VALUE;
	scrollH = false; scrollV = (diffY > diffX);
	} else {
	scrollH = (diffX > diffY); scrollV = (diffY > diffX);
	}
  
	if (scrollV) {
	if (_y < _firstPointerY) {
		// Each event moves listPos by the full distance from the press point, clamped to
		// 0..listMax.
		listPos += diffY;
		listPos = Math.min(listMax, listPos);
		return false;
	} else if (_y > _firstPointerY) {
		listPos -= diffY;
		listPos = Math.max(0, listPos);
		return false;
	}
	}
  
	// A horizontal drag on a selected row is turned into key 4 (right) or key 3 (left).
	if (scrollH && gui_clicked) {
	 if (_x > _firstPointerX) {
		// right
		return Gui.keyPressed(4, false, true);
	 } else if (_x < _firstPointerX) {
		// left
		return Gui.keyPressed(3, false, true);
	 }
	}
	return false;
}

}

/*
 * Runs the in-game user interface as one static state machine: keyPressed, keyReleased and the
 * pointer handlers read the current state and either steer the cursor and camera or call setState,
 * which sets game speed, tooltip, window size and icon bar for the new state. updateCamera,
 * updateCursor and updateHover advance cutscenes, integrate cursor motion and hit-test the map
 * under the cursor, and paint draws the HUD plus the overlay for the state. The camera is held
 * inside a four-corner scroll volume built by calculateConstraints and enforced by clipCamera.
 * calculateParameters must run once the level and canvas size are known, since it builds that
 * volume and derives the cursor speeds.
 */
package com.hg.townsmen6.game.gui;

import android.util.DisplayMetrics;
import android.util.MutableInt;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Campaign;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Fight;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Mission;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.game.logic.Tile;
import com.hg.townsmen6.game.logic.Townie;
import com.hg.townsmen6.menu.Menu;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.KeyHandler;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

import java.util.Vector;

/**
 * Gui class contains all necessary gui data.
 * <p>
 * Class serving as front-end interface between user and logic classes. Static GUI state shared
 * by input handling, hit-testing and cutscene sequencing; state selects which handler a pointer
 * event reaches. paint draws the overlay chosen by state on top of the foreground elements, so
 * all fields are shared by every menu.
 * <p>
 * The window draw methods draw the frame top to bottom, adding each widget's returned height to
 * lineY and saving row positions, then draw contents and footer icons last.
 */
public class Gui {

    // states
    public static final int STATE_STOP = -1;
    /**
     * Negative states are not windows: STATE_STOP makes updateCamera return before clipping and
     * paint draw nothing over the HUD, while STATE_CUTSCENE routes updates, input and painting to
     * the current Cutscene.
     */
    public static final int STATE_CUTSCENE = -2;
    public static final int STATE_FREE = 0;
    public static final int STATE_HOVER = 1;
    public static final int STATE_ACTION = 2;
    public static final int STATE_CHOOSE_BLDG = 3;
    public static final int STATE_PLACEMENT = 4;
    public static final int STATE_CHOOSE_EXTENSION = 5;
    public static final int STATE_PLACEMENT_EXTENSION = 6;
    public static final int STATE_UPGRADE_BLDG = 7;
    public static final int STATE_DEMOLISH_BLDG = 8;
    public static final int STATE_CANCEL_UPGRADE = 9;
    public static final int STATE_MANAGE_BLDG = 10;
    /**
     * States 10 and 20 to 29 are window states. paint, setState and the input switches use the
     * numeric values as literals rather than these names, so a renumbered constant no longer
     * matches those cases.
     */
    public static final int STATE_MANAGE_HOSTILE = 20;
    public static final int STATE_MANAGE_FIGHT = 21;
    public static final int STATE_MANAGE_STORAGE = 22;
    public static final int STATE_MANAGE_TOWNHALL = 23;
    public static final int STATE_MANAGE_HOUSES = 24;
    public static final int STATE_MANAGE_TRADE = 25;
    public static final int STATE_MANAGE_CONSTRUCTION = 26;
    public static final int STATE_MANAGE_UNIVERSITY = 27;
    public static final int STATE_MANAGE_FOUNTAIN = 28;
    public static final int STATE_VIEW_ECONOMY = 29;
    /**
     * updateCursor treats every state from 30 upward as a world state and keeps the cursor inside
     * a ten percent margin there, so any new world state needs a value of at least 30.
     */
    public static final int STATE_WORLD_OVERVIEW = 30;
    public static final int STATE_WORLD_RESSOURCES = 31;
    public static final int STATE_WORLD_TROOPS = 32;
    public static final int STATE_WORLD_COIN_START = 33;
    public static final int STATE_WORLD_COIN = 34;
    public static final int STATE_WORLD_ACTION_MENU = 35;
    public static final int STATE_WORLD_CUTSCENE = 36;
    public static final int STATE_WORLD_POPUP = 37;
    //Actions
    public static final int ACTION_NONE = 0;
    /**
     * Values of choice_action in the action menu (state 2). ACTION_NONE draws the four-way mini
     * window; the others draw only the chosen icon, and keyReleased carries that choice out.
     */
    public static final int ACTION_BUILD = 1;
    public static final int ACTION_TRADE = 2;
    public static final int ACTION_STATS = 3;
    public static final int ACTION_LOG = 4;

    /**
     * The same 120 appears as a literal in the blink tests (HG.NOW / 120 % 2) and in the
     * key-repeat filter of keyPressed.
     */
    public static final int TEN_FPS = 120;
    public static int TOOLTIP_HEIGHT;

    /**
     * The cutscene being played. nextCutscene sets it, states 0 and 1 and clearCutscenes clear it.
     * State -2 needs it non-null, because paint, keyPressed, keyReleased and the pointer handlers
     * call it directly in that state.
     */
    public static Cutscene cutscene;
    /**
     * First-in first-out queue: addCutscene appends, nextCutscene takes element 0. updateCamera
     * starts the next entry whenever the interface is idle in state 0 or 1.
     */
    public static Vector cutscenes = new Vector();

    // clicked tile and the objects on this tile
    public static Tile clickTile = null;
    public static Detail clickDetail = null;
    public static Bldg clickBldg = null;
    /**
     * Set once updateHover has hit-tested the current resting position, so a still cursor does not
     * repeat the test; cursor movement, pointer events and setState(0), setState(1) or
     * setState(-2) clear it.
     */
    public static boolean clickFlag = false;
    /** The absolute cursor position on screen, in pixels. */
    public static int cursorX;
    public static int cursorY;
    /**
     * Per-tick velocity in pixels, built by updateCursor from the direction fields: it grows by
     * CURSOR_ACCEL while a direction is held and shrinks by CURSOR_DECEL otherwise.
     */
    public static int cursorXspeed;
    public static int cursorYspeed;
    /**
     * Each is -1, 0 or +1. keyPressed sets them for held direction keys, and both keyPressed and
     * keyReleased reset them to 0 before anything else.
     */
    public static int cursorXdir;
    public static int cursorYdir;
    /**
     * Within this class these acceleration fields are only written, by stopCursor.
     */
    public static int cursorXaccel;
    public static int cursorYaccel;
    public static int cursorXmap;
    public static int cursorYmap;
    /**
     * Building or extension preview being positioned in states 4 and 6. paint validates it at
     * mapX/mapY every frame and keyPressed places it on confirm.
     */
    public static Placeable placeable = null;
    /**
     * The base building whose extensions are chosen or placed in states 5 and 6. Cancelling calls
     * its downgrade, and setState clears it in states -2, 0 and 1.
     */
    public static Bldg extensible = null;
    /**
     * Extension type ids offered for extensible; extensionIndex selects one and wraps in both
     * directions in state 5.
     */
    public static int[] extensions = null;
    public static int extensionIndex = 0;

    /** The current state of the user interface. */
    public static int state;

    /**
     * Tile coordinates last written by screen2map. calcViewingVolume also writes them while
     * projecting the screen corners, so they hold the cursor tile only after updateHover runs
     * again.
     */
    public static int mapX;
    public static int mapY;
    /**
     * Camera offset in pixels: a world point is drawn at its world position minus this offset.
     * clipCamera keeps the pair inside the quadrilateral a-b-c-d.
     */
    public static int camX;
    public static int camY;
    public static int scrollX;
    public static int scrollY;
    //volume anchor points
    public static int aX, aY;
    /**
     * Scroll-volume corners. After calculateConstraints orders them, a has the smallest y, c the
     * largest y, b the smallest x and d the largest x, which is the winding clipCamera's outward
     * normals depend on.
     */
    public static int bX, bY;
    public static int cX, cY;
    public static int dX, dY;
    //lengths of edges of scroll volume
    public static double topL, leftL, bottomL, rightL;
    /**
     * State before the latest setState. The cancel keys of states 7, 8 and 9 return to it, and
     * state 21 keeps its selected row when re-entered from itself.
     */
    public static int lastState;
    /**
     * Tile of the hovered detail, or the origin of the building it belongs to; updateHover sets
     * both to -1 while the cursor moves.
     */
    public static int clickDetailX;
    public static int clickDetailY;
    //tech selection in building choice menu
    static int choice_tech = 0;
    //building type selection in building choice menu
    static int choice_type = 0;
    /**
     * Direction picked in the action menu; setState(2) resets it to ACTION_NONE each time the menu
     * opens.
     */
    static int choice_action = ACTION_NONE;
    static int choice_fight = 0;
    /**
     * Stock ids listed in the trade window. setState(25) sizes the list from it and drawTradeMenu
     * reads it, so it must be set before state 25 is entered.
     */
    public static Vectir tradelist;
    /**
     * Stock ids listed in the storage window, used the same way by state 22; initialize sets it to
     * null.
     */
    public static Vectir storagelist;
    /**
     * Parallel with buildtechs: entry i is a building type taken from Bldg.BUILD_MENU_ORDER and
     * buildtechs entry i the highest tech (0 to 2) available for it; compileAvailableBuildings
     * rebuilds both.
     */
    static Vectir buildables = new Vectir();
    static Vectir buildtechs = new Vectir();
    /** Window position (left border) and width stored to draw icons. */
    public static int windowW;
    /**
     * Window size in pixels; setState computes it per window state from block widths and row
     * heights read through HG.getOffset.
     */
    public static int windowH;
    /**
     * Top-left of the open window. setState centres it on the canvas from windowW and windowH, and
     * the pointer handlers hit-test against these same values.
     */
    public static int windowX = 0;
    public static int windowY = 0;
    /** Window icon bar y position stored to get hit rectangles etc. */
    public static int windowIconBarY = 0;

    /**
     * Scrolling text drawn in a strip at the bottom of the screen; setToolTip replaces it, and
     * drawToolTip shows it only from SPEED_SINGLE upward and once a town hall exists.
     */
    public static Smartbox toolTip = null;
    /**
     * Tile bounds of the visible area, filled by calcViewingVolume and clamped to the map size.
     */
    public static int viewTLx;
    public static int viewTLy;
    public static int viewBRx;
    public static int viewBRy;
    public static final int LIST_SCROLL_ITEMS_PER_SECOND = 2; // 2 Icons per second = 500 ms per icon
    /**
     * Pixels scrolled per key tick in state 22: body height * Config.DELAY / 500, one row every
     * 500 ms. A 40 px row and a 50 ms delay give 4 px per tick.
     */
    public static int LIST_SCROLL_SPEED;

    // Logic for mouse cursor movement

    public static final int CURSOR_ACCEL_TIME = 250;
    /**
     * Times in milliseconds for the cursor to reach full speed, to stop, and to cross the shorter
     * screen side; calculateParameters turns them into per-tick values.
     */
    public static final int CURSOR_DECEL_TIME = 100;
    public static final int CURSOR_SCREEN_PASS_DURATION = 750;
    /**
     * Derived in calculateParameters, each at least 1. A 480 px short side, a 50 ms delay and the
     * times above give max speed 480 * 50 / 750 = 32, accel 32 * 50 / 250 = 6 and decel 32 * 50 /
     * 100 = 16.
     */
    public static int CURSOR_MAX_SPEED;
    public static int CURSOR_ACCEL;
    public static int CURSOR_DECEL;
    /**
     * Factor applied to the vertical cursor speed; set in clipCamera.
     */
    public static int CURSOR_YSPEED_SKEW = 1;
    /**
     * Cube of CURSOR_MAX_SPEED, set in calculateParameters; a max speed of 32 gives 32768.
     */
    public static int MAP_CORNER_LOCK_THRESHOLD;

    /**
     * Set by the up and down keys in state 25 so drawTradeMenu eases the list toward the selected
     * row; a pointer drag in that state clears it so the finger position is not pulled back.
     */
    private static boolean requestTraderUpdateIndex = false; // if true, the trade list scrolls towards the gui cursor line index
    /** Determined only at the first draw operation */
    private static int halfWidth = -1;
    /**
     * -1 means not yet computed. The Buffered draw helpers fill both from the canvas on first use
     * and keep those values afterwards.
     */
    private static int halfHeight = -1;

    /**
     * Set when a press lands on the calendar in a map state; a further press then behaves like key
     * 6, which advances the day while the cursor is on the calendar.
     */
    private static boolean clickedCalendar = false;
    /**
     * gui_clicked will be true if cursor is over current window
     */
    static public boolean gui_clicked = false;
    /**
     * Drag bookkeeping. The trade handler sums absolute moves per axis; the fight handler sums
     * signed horizontal moves and fires a key each time Config.GUI_DRAG_DISTANCE is passed.
     */
    static private int gui_dragDistanceX = 0;
    static private int gui_dragDistanceY = 0;
    static private int gui_dragX = 0;
    static private int gui_dragY = 0;
    /**
     * Set by guiTrade_onPointerPressed when a press changes the selected row, so the same gesture
     * selects without also trading.
     */
    static private boolean gui_ignoreRelease = false;

    /**
     * Visible list rows in states 22 and 25: the smaller of MAXIMUM_DYNAMIC_LINES and the list
     * size.
     */
    static private int windowDLines;
    private static int listMax; // list scroll maximum
    /**
     * Scroll offset in pixels, kept between 0 and listMax; list row i is drawn at list top -
     * listPos + i * body height.
     */
    private static int listPos;
    /**
     * number of scrolling lines of a window of maximum size. Cap on list rows shown in states 22
     * and 25. It must be set before those states are entered, and 0 shows no rows.
     */
    public static int MAXIMUM_DYNAMIC_LINES;
    /**
     * calculateParameters clamps MAXIMUM_DYNAMIC_LINES between these two bounds.
     */
    public static final int MINIMUM_DYNAMIC_LINES = 3;
    public static final int ENOUGH_DYNAMIC_LINES = 6;

    /**
     * Calculates the four corner points that constrain where the camera can roam.
     */
    public static void calculateConstraints() {

        // Corners follow the isometric projection also used in detailHit: tile (x, y) sits at ((x
        // + y) * tw / 2, (y - x) * th / 2). Tile (width, 0) gives a, tile (0, 0) gives b, tile (0,
        // height) gives c, and their sum gives d.
        int width = Game.level.width;
        int height = Game.level.height;
        int tw = Level.tilewidth;
        int th = Level.tileheight;

        // the 4 corner points that constrain where the camera can go
        aX = width * tw / 2;
        aY = width * th / -2;
        bX = 0;
        bY = 0;

        // initial calculation of cX, cY, dX, dY
        cX = height * tw / 2;
        cY = height * th / 2;
        dX = cX + aX;
        dY = cY + aY;

        // Each corner is moved by a fixed fraction of a tile before the screen size is taken into
        // account.
        aX -= tw / 2;
        aY -= th;
        bX -= 2 * tw / 3;
        cX -= tw / 2;
        cY -= th / 4;
        dX -= tw / 3;
        dY -= th / 2;

        // widen the volume if it is smaller than half the screen
        if (cY - Math.max(bY, dY) <= Gfx.canvasHeight / 2) {
            // The vertical span from the lower of b and d down to c is widened to half the canvas
            // height when smaller. Example: canvas height 480 and span 100 give a difference of
            // 140; c moves down 140, so the span becomes 240, and a moves up by the same amount.
            int difference = Gfx.canvasHeight / 2 - (cY - Math.max(bY, dY));
            aY -= difference;
            cY += difference;
        }
        // Same rule horizontally: if d lies at most half the canvas width right of the further of
        // a and c, b moves left and d moves right by the shortfall.
        if (dX - Math.max(aX, cX) <= Gfx.canvasWidth / 2) {
            int difference = Gfx.canvasWidth / 2 - (dX - Math.max(aX, cX));
            bX -= difference;
            dX += difference;
        }

        // Each corner becomes the camera position that puts that map corner at the matching screen
        // edge: a at the top centre, b at the left middle, c at the bottom centre and d at the
        // right middle.
        aX -= Gfx.canvasWidth / 2;
        bY -= Gfx.canvasHeight / 2;
        cX -= Gfx.canvasWidth / 2;
        cY -= Gfx.canvasHeight;
        dX -= Gfx.canvasWidth;
        dY -= Gfx.canvasHeight / 2;

        // order the corner points
        if (dY < bY) {
            // Small maps can leave the points out of order after these shifts. The swaps and
            // clamps up to the length calculation leave aY <= bY, dY <= cY, bX <= aX and cX <= dX,
            // so a is topmost, c bottommost, b leftmost and d rightmost.
            int temp = bY;
            bY = dY;
            dY = temp;
        }
        if (cY < aY) {
            int temp = aY;
            aY = cY;
            cY = temp;
        }
        if (bY < aY) {
            bY = aY;
            if (cY < aY) {
                cY = aY;
            }
        }
        if (dY > cY) {
            dY = cY;
            if (cY < aY) {
                aY = cY;
            }
        }
        if (dX < bX) {
            int temp = bX;
            bX = dX;
            dX = temp;
        }
        if (cX < aX) {
            int temp = aX;
            aX = cX;
            cX = temp;
        }
        if (aX < bX) {
            aX = bX;
            if (cX < bX) {
                cX = bX;
            }
        }
        if (cX > dX) {
            cX = dX;
            if (aX > dX) {
                aX = dX;
            }
        }

        // Edge lengths in the order a-b, b-c, c-d, d-a. clipCamera divides the raw dot products by
        // them to compare how far the camera lies outside two edges.
        topL = Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
        leftL = Math.sqrt((cX - bX) * (cX - bX) + (cY - bY) * (cY - bY));
        bottomL = Math.sqrt((cX - dX) * (cX - dX) + (cY - dY) * (cY - dY));
        rightL = Math.sqrt((aX - dX) * (aX - dX) + (aY - dY) * (aY - dY));

        // logMessage has an empty body, so these lines produce no output.
        logMessage("Scroll volume edges: ["+aX+"/"+aY+"], ["+bX+"/"+bY+"], ["+cX+"/"+cY+"], ["+dX+"/"+dY+"]");
        logMessage("Scroll volume edge lengths: " + topL + ", " + leftL + ", " + bottomL + ", " + rightL);
    }


    /**
     * Per-tick camera step: a cutscene drives the camera in state -2, an idle map state 0 or 1
     * starts the next queued cutscene, and state -1 returns at once. Every state except -1 then
     * clips the camera.
     */
    public static void updateCamera() {
        switch (state) {
            case STATE_STOP:
                return;
            case STATE_CUTSCENE:
                cutscene.update();
                break;
            case STATE_FREE:
            case STATE_HOVER:
                if (!cutscenes.isEmpty())
                    nextCutscene();
                break;
        }

        clipCamera();
    }

    /**
     * The camera is tested against each edge's line: getNormal rotates the edge by 90 degrees, and
     * with the corner order from calculateConstraints a positive dot product of (camera - edge
     * start) with that normal means the camera lies outside the edge.
     */
    public static void clipCamera() {
        // checking if the camera is in the Scroll Volume
        // by calculating where it is in respect to 
        // the planes in front of its four sides
        MutableInt normalX = new MutableInt(0);
        MutableInt normalY = new MutableInt(0);

        int edgeX = bX - aX;
        int edgeY = bY - aY;
        getNormal(edgeX, edgeY, normalX, normalY);
        int ab = dotProduct(camX - aX, camY - aY, normalX.value, normalY.value);

        edgeX = cX - bX;
        edgeY = cY - bY;
        getNormal(edgeX, edgeY, normalX, normalY);
        int bc = dotProduct(camX - bX, camY - bY, normalX.value, normalY.value);

        edgeX = dX - cX;
        edgeY = dY - cY;
        getNormal(edgeX, edgeY, normalX, normalY);
        int cd = dotProduct(camX - cX, camY - cY, normalX.value, normalY.value);

        edgeX = aX - dX;
        edgeY = aY - dY;
        getNormal(edgeX, edgeY, normalX, normalY);
        int da = dotProduct(camX - dX, camY - dY, normalX.value, normalY.value);

        // false once the camera has been put onto a corner
        boolean move = true;
        // The skew scales vertical cursor speed in updateCursor: 3 while outside an upper edge
        // (d-a or a-b), 4 while outside a lower edge (b-c or c-d), and 1 inside the volume.
        if (da > 0 || ab > 0) {
            CURSOR_YSPEED_SKEW = 3;
        } else if (cd > 0 || bc > 0) {
            CURSOR_YSPEED_SKEW = 4;
        } else {
            CURSOR_YSPEED_SKEW = 1;
        }

        // Outside two adjacent edges at once: each dot product is divided by its edge length to
        // give a distance (the compound division truncates back to int), the larger one is kept
        // and the other zeroed so one edge clamp runs; equal distances snap the camera onto the
        // shared corner. Example: ab 300 over length 150 is 2, bc 300 over 100 is 3, so ab is
        // zeroed and edge b-c clamps.
        if (ab > 0 && bc > 0) {
            ab /= topL;
            bc /= leftL;
            if (ab > bc) {
                bc = 0;
            } else if (bc > ab) {
                ab = 0;
            } else {
                camX = bX;
                camY = bY;
                move = false;
            }
        } else if (bc > 0 && cd > 0) {
            bc /= leftL;
            cd /= bottomL;
            if (bc > cd) {
                cd = 0;
            } else if (cd > bc) {
                bc = 0;
            } else {
                camX = cX;
                camY = cY;
                move = false;
            }
        } else if (cd > 0 && da > 0) {
            cd /= bottomL;
            da /= rightL;
            if (cd > da) {
                da = 0;
            } else if (da > cd) {
                cd = 0;
            } else {
                camX = dX;
                camY = dY;
                move = false;
            }
        } else if (da > 0 && ab > 0) {
            da /= rightL;
            ab /= topL;
            if (da > ab) {
                ab = 0;
            } else if (ab > da) {
                da = 0;
            } else {
                camX = aX;
                camY = aY;
                move = false;
            }
        }
        // The camera is projected onto the exceeded edge and then moved one pixel against that
        // edge's outward normal, back inside the volume.
        if (ab > 0 && move) {
            clampToClosestPointOnLineSegment(aX, aY, bX, bY);
            camX++;
            camY++;
        } else if (bc > 0 && move) {
            clampToClosestPointOnLineSegment(bX, bY, cX, cY);
            camX++;
            camY--;
        } else if (cd > 0 && move) {
            clampToClosestPointOnLineSegment(cX, cY, dX, dY);
            camX--;
            camY--;
        } else if (da > 0 && move) {
            clampToClosestPointOnLineSegment(dX, dY, aX, aY);
            camX--;
            camY++;
        }
    }

    /**
     * Rotates (x, y) by 90 degrees to (-y, x). The result is not normalised, so its length equals
     * the edge length, which is why clipCamera divides by topL and the other lengths.
     */
    private static void getNormal(int x, int y, MutableInt normalX, MutableInt normalY) {
        normalX.value = -y;
        normalY.value = x;
    }

    /**
     * Projects the camera onto the segment (aX, aY)-(bX, bY); the parameters shadow the class
     * corners. R is the projection parameter, clamped to 0..1 so the point stays between the
     * endpoints, then the result is truncated to int. Example: segment (0,0)-(10,0) and camera
     * (4,5) give R = 40 / 100 = 0.4 and camera (4,0).
     */
    private static void clampToClosestPointOnLineSegment(int aX, int aY, int bX, int bY) {
        double Ax = camX;
        double Ay = camY;
        double Bx = bX - aX;
        double By = bY - aY;
        double Cx = aX;
        double Cy = aY;

        double R = ((Ax - Cx) * Bx + (Ay - Cy) * By) / (Bx * Bx + By * By);
        if (R < 0.0) {
            R = 0.0;
        }
        if (R > 1.0) {
            R = 1.0;
        }

        Cx = Bx * R + Cx;
        Cy = By * R + Cy;

        camX = (int) Cx;
        camY = (int) Cy;
    }


    /**
     * Per-tick hover logic. Only states 0, 1, 4 and 6 get past the switch; the placement states
     * first make sure a tooltip names the building being placed. The cursor tile is recomputed
     * every call, but the hit test runs once per resting position.
     */
    public static void updateHover() {
        switch (state) {
            case STATE_HOVER:
            case STATE_FREE:
                break;
            case STATE_PLACEMENT_EXTENSION:
                if (toolTip == null) {
                    setToolTip(Bldg.getName(extensions[extensionIndex], 0));
                }
                break;
            case STATE_PLACEMENT:
                if (Gui.toolTip == null) {
                    Gui.setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
                }
                break;
            default:
                return;
        }

        // Converts the cursor to the tile coordinates the placement preview and clickMap use.
        screen2map(cursorX, cursorY);

        // A moving cursor drops all hover results and hides the tooltip, and state 1 falls back to
        // 0, so the popup disappears while the cursor moves.
        if (cursorXspeed != 0 || cursorYspeed != 0) {
            // avoids repeated click actions that are catched by re-activated press event
            clickFlag = false;
            Gui.clickDetail = null;
            Gui.clickBldg = null;
            // hide tooltip
            Gui.setToolTip(null);
            // reset state variables
            Gui.clickDetailX = -1;
            Gui.clickDetailY = -1;
            if (state == STATE_HOVER) {
                setState(STATE_FREE);
            }
            return;
        }
        // even if cursor is not moving, don't react (again) if - for example - click event triggered a state change 
        if (clickFlag == false) {
            // From here on the position counts as evaluated until the cursor moves or clickFlag is
            // cleared again.
            clickFlag = true;
            // hide tooltip
            Gui.setToolTip(null);
            // HUD elements take priority: when foregroundHit has set a tooltip, the map underneath
            // is not tested.
            if (foregroundHit()) {
                Gui.clickBldg = null;
                return;
            }

            // evaluate available actions before clearing gui.clickTile (because clickTile will be needed)
            clickMap();

            // Only state 0 becomes 1; the placement states keep their state while still running
            // the hit test.
            if (state == STATE_FREE) {
                setState(STATE_HOVER);
            }
        }
    }


    /**
     * Integrates cursor motion: speed grows by CURSOR_ACCEL up to CURSOR_MAX_SPEED while a
     * direction is held and otherwise decays by CURSOR_DECEL until zero. Vertical acceleration and
     * cap are scaled by CURSOR_YSPEED_SKEW from clipCamera. Overshoot past the screen limits is
     * moved into the camera.
     */
    public static void updateCursor() {
        if (cursorXdir != 0) {
            cursorXspeed += Gui.CURSOR_ACCEL * cursorXdir;
            if (Math.abs(cursorXspeed) > Gui.CURSOR_MAX_SPEED) {
                cursorXspeed = cursorXdir * Gui.CURSOR_MAX_SPEED;
            }
        } else {
            // Decay example with decel 16: speed 20 becomes 4, and the next tick sets 0 because 4
            // is not above 16.
            if (Math.abs(cursorXspeed) > Gui.CURSOR_DECEL) {
                cursorXspeed -= Gui.CURSOR_DECEL * Util.sgn(cursorXspeed);
            } else {
                cursorXspeed = 0;
            }
        }
        if (cursorYdir != 0) {
            cursorYspeed += Gui.CURSOR_ACCEL * CURSOR_YSPEED_SKEW * cursorYdir;
            if (Math.abs(cursorYspeed) > Gui.CURSOR_MAX_SPEED * CURSOR_YSPEED_SKEW) {
                cursorYspeed = cursorYdir * Gui.CURSOR_MAX_SPEED * CURSOR_YSPEED_SKEW;
            }
        } else {
            // Vertical decay ignores the skew, so a skewed speed up to four times the cap takes
            // longer to stop: 128 with decel 16 needs 8 ticks.
            if (Math.abs(cursorYspeed) > Gui.CURSOR_DECEL) {
                cursorYspeed -= Gui.CURSOR_DECEL * Util.sgn(cursorYspeed);
            } else {
                cursorYspeed = 0;
            }
        }

        cursorX = cursorX + cursorXspeed;
        cursorY = cursorY + cursorYspeed;

        // World states reserve a tenth of each canvas side as a margin, and overshoot past it
        // moves the camera by the same amount. Example: canvas width 480 gives a 48 px margin, so
        // cursorX 40 moves camX left by 8 and sets cursorX to 48.
        if (state >= STATE_WORLD_OVERVIEW) {
            // keep the cursor inside a margin of the view and scroll the camera instead
            if (cursorX < 0 + (Gfx.canvasWidth / 10)) {
                camX -= ((Gfx.canvasWidth / 10) - cursorX);
                cursorX = 0 + (Gfx.canvasWidth / 10);
            }
            if (cursorY < 0 + (Gfx.canvasHeight / 10)) {
                camY -= ((Gfx.canvasHeight / 10) - cursorY);
                cursorY = 0 + (Gfx.canvasHeight / 10);
            }
            if (cursorX > (Gfx.canvasWidth - 2) - (Gfx.canvasWidth / 10)) {
                camX += cursorX - ((Gfx.canvasWidth - 2) - (Gfx.canvasWidth / 10));
                cursorX = (Gfx.canvasWidth - 2) - (Gfx.canvasWidth / 10);
            }
            if (cursorY > (Gfx.canvasHeight - 3) - (Gfx.canvasHeight / 10)) {
                camY += cursorY - ((Gfx.canvasHeight - 3) - (Gfx.canvasHeight / 10));
                cursorY = (Gfx.canvasHeight - 3) - (Gfx.canvasHeight / 10);
            }

        } else {
            // Map states let the cursor reach the screen edges instead; any overshoot scrolls the
            // camera. The top limit is the offset HG reports for the banner, so the cursor stays
            // below it.
            if (cursorX < 0) {
                camX += cursorX;
                cursorX = 0;
            }
            if (cursorY < HG.adMobOffset()) {
                camY += cursorY - HG.adMobOffset();
                cursorY = HG.adMobOffset();
            }
            // The right and bottom limits sit 2 and 3 px inside the canvas.
            if (cursorX > (Gfx.canvasWidth - 2)) {
                camX += cursorX - (Gfx.canvasWidth - 2);
                cursorX = Gfx.canvasWidth - 2;
            }
            if (cursorY > (Gfx.canvasHeight - 3)) {
                camY += cursorY - (Gfx.canvasHeight - 3);
                cursorY = Gfx.canvasHeight - 3;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Window
    // ------------------------------------------------------------------------
    private static int guiCursorIconIndex = 0;
    /**
     * Selected body row while guiCursorState is CURSOR_STATIC. In state 25 it indexes tradelist
     * and is -1 while the icon bar has focus.
     */
    private static int guiCursorLineIndex;
    /**
     * Highest row the row cursor can reach before the next step moves focus to the icon bar.
     */
    private static int guiCursorLineMax;
    /**
     * CURSOR_STATIC while a body row is selected, CURSOR_ICONS while the icon bar has focus.
     */
    private static int guiCursorState;
    /**
     * Parallel lists: icon i is drawn from image iconImages[i], frame iconFrames[i]. The frame
     * also serves as the icon's command, and the image tells an enabled icon from a disabled one
     * in getWindowIconCommand.
     */
    private static Vectir iconImages = new Vectir();
    private static Vectir iconFrames = new Vectir();

    /**
     * Only equality is tested, so the two values just have to differ.
     */
    private final static int CURSOR_STATIC = 1;
    private final static int CURSOR_ICONS = CURSOR_STATIC + 2;

    /**
     * setState calls this before adding a window's icons; states without a window leave the
     * previous list in place, and pointerPressed hit-tests any icons still listed.
     */
    public static void clearWindowIcons() {
        iconImages.removeAllElements();
        iconFrames.removeAllElements();
    }

    /**
     * Appends an icon and moves the icon cursor onto it, so after setState the cursor rests on the
     * last icon added unless the caller sets guiCursorIconIndex afterwards.
     */
    public static void addWindowIcon(int image, int frame) {
        iconImages.addElement(image);
        iconFrames.addElement(frame);
        guiCursorIconIndex = iconImages.size() - 1;
    }

	/**
	 * Saves y as windowIconBarY for pointerPressed, then spreads the icons evenly between the two
	 * icon insets; a single icon sits at the right inset. Example: windowW 300, inset 30 and four
	 * icons give gap (300 - 60) / 3 = 80 and icons at windowX + 30, 110, 190 and 270.
	 */
	public static void drawWindowIcons(Graphics gfx, int y)
	{
		windowIconBarY = y;
		if (iconImages.size() > 0 ) {
			int x = 0;
			int gap = 0;
			if (iconImages.size() != 1) {
				x = windowX + HG.getOffset("OFFSET_WINDOW_ICON_X");
			} else {
				x = windowX + windowW - HG.getOffset("OFFSET_WINDOW_ICON_X");
			}
			// Math.max with 1 keeps the divisor positive when there is one icon.
			gap = (windowW - HG.getOffset("OFFSET_WINDOW_ICON_X")*2) / Math.max(iconImages.size() -1, 1);
			for (int i = 0; i < iconImages.size(); i++) {
				Gfx.drawImage(gfx, x + gap*i, y, iconImages.elementAt(i), iconFrames.elementAt(i));
			}
			// cursor is on the icon bar
			if (guiCursorState == CURSOR_ICONS) {
				Gfx.drawImage(gfx, x + gap*guiCursorIconIndex, y,
						HG.getImage("IMG_GUI_CURSOR"),
						HG.getImageFrame("FRM_CURSOR_POINT"));
			}
		}
	}
	
	/**
	 * Moves the icon cursor left, wrapping from the first icon to the last, then shows the new
	 * icon's tooltip and plays the change sound.
	 */
	public static void prevWindowIcon()
	{
		if (Gui.guiCursorIconIndex > 0) {
			Gui.guiCursorIconIndex--;
		} else {
			Gui.guiCursorIconIndex = Gui.iconImages.size() -1;
		}
		setToolTip(getWindowIconTooltip());
		Sound.play(Sounds.GUI_CHANGE);
	}
	
	/**
	 * Moves the icon cursor right, wrapping from the last icon to the first, with the same tooltip
	 * and sound as prevWindowIcon.
	 */
	public static void nextWindowIcon()
	{
		if (Gui.guiCursorIconIndex < Gui.iconImages.size() -1) {
			Gui.guiCursorIconIndex++;
		} else {
			Gui.guiCursorIconIndex = 0;
		}
		setToolTip(getWindowIconTooltip());
		Sound.play(Sounds.GUI_CHANGE);
	}
	
	/**
	 * Returns the selected icon's frame as its command, or -1 when the icon uses any image other
	 * than the enabled one, so callers comparing against an icon frame do nothing for a disabled
	 * icon.
	 */
	public static int getWindowIconCommand()
	{
		if (Gui.iconImages.elementAt(Gui.guiCursorIconIndex) == HG.getImage("IMG_WINDOW_ICONS_ENABLED")) {
			return Gui.iconFrames.elementAt(Gui.guiCursorIconIndex);
		} else {
			return -1;
		}
	}

	/**
	 * Tooltip for the selected body row. States 10 and 21 tell row 0 from the other rows, state 26
	 * has one text, and every other state, 27 included, gets null, which hides the tooltip.
	 */
	public static String getStaticCursorTooltip()
	{
		switch (state)
		{
		case 10:
			if (Gui.guiCursorLineIndex == 0) {
				return Language.get(Texts.GAME_GUI_WORKERS);
			} else {
				return Language.get(Texts.GAME_GUI_DIS);
			}
		case 21:
			if (Gui.guiCursorLineIndex == 0) {
				return Language.get(Texts.GAME_ATTACK_PROPAGANDIS);
			} else {
				return Language.get(Texts.GAME_ATTACK_SOLDIERS);
			}
		case 26:
			return Language.get(Texts.GAME_GUI_CONSTRUCTION);
		default:
			return null;
		}
	}
	
	/**
	 * Maps the selected icon's frame to its text. The economy icon reads as the window switch in
	 * states 22, 23 and 29, and elsewhere depends on whether clickBldg has finished construction;
	 * the enter icon names clickBldg. Any other case returns null.
	 */
	public static String getWindowIconTooltip()
	{
		int cmd = Gui.iconFrames.elementAt(Gui.guiCursorIconIndex);
		if (cmd == HG.getImageFrame("FRM_ICON_CANCELUPGRADE")) {
			return Language.get(Texts.GAME_GUI_CANCEL);
		} else if (cmd == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
			return Language.get(Texts.GAME_GUI_DEMOLISH);
		} else if (cmd == HG.getImageFrame("FRM_ICON_UPGRADE")) {
			return Language.get(Texts.GAME_GUI_UPGRADE);
		} else if (cmd == HG.getImageFrame("FRM_ICON_ECONOMY")) {
			switch (state)
			{
				case 22:
				case 23:
				case 29:
					return Language.get(Texts.GAME_GUI_WINDOW);
				default:
				{
					if (clickBldg != null)
					{
						if (clickBldg.constructionFinished()) {
							return Language.get(Texts.GAME_GUI_ECONOMY);
						} else {
							return Language.get(Texts.GAME_GUI_BUILDCOST);
						}
					} else {
						return null;
					}
				}
			}
		} else if (cmd == HG.getImageFrame("FRM_ICON_ENTER")) {
			if (clickBldg != null) {
				return Bldg.getName(clickBldg.type, clickBldg.tech);
			}
		}
		return null;
	}
	
	/**
	 * Ignores both arguments and only clears the tooltip.
	 */
	public static void drawDebugHeader(Graphics gfx, String str) { toolTip = null; }

	/**
	 * Draws nothing while Game.speed is below SPEED_SINGLE or before a town hall exists. The strip
	 * spans the canvas minus two softkey icon widths and two outer margins; its height is one
	 * scroll-image height plus the larger of the text height and another scroll-image height.
	 */
	private static void drawToolTip(Graphics gfx)
	{
		if (Game.speed >= Game.SPEED_SINGLE && Bldg.townhall != null) {
			if (toolTip != null) {
				int h = Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) + Math.max(toolTip.height, Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")));
				int y = Gfx.canvasHeight - h;
				Gfx.drawTiledBox(gfx, Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH"), y,
						Gfx.canvasWidth - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))*2 - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH")*2, h,
						HG.getImage("IMG_GUI_SCROLL"));
				toolTip.paint(gfx, Gfx.canvasWidth/2, y + h/2, 3);
			}
		}
	}

	/**
	 * null hides the tooltip. A string builds a new Smartbox on every call, as wide as the strip
	 * drawToolTip draws minus the interior margins and one small-font line high.
	 */
	private static void setToolTip(String str)
	{
		if (str == null) {
			toolTip = null;
		} else {
			toolTip = new Smartbox(Gfx.canvasWidth - HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH")*2
					- Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))*2 - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH")*2,
					Gfx.getFontHeight(Fonts.SMALL),
					Smartbox.BOX_FLAG_HORIZONTAL);
			toolTip.addText(str,
					new int[] {
						17,
						-1, -1,
						Fonts.SMALL,  Smartbox.CONTENT_STYLE_PLAIN,
						Gfx.getColor(Colors.CUTSCENE),
						Gfx.getColor(Colors.CUTSCENE),
					});
			toolTip.setScrollSpeed(Config.GUI_TOOLTIP_SCROLL_SPEED, 0);
			toolTip.setScrollDelay(30, 0);
		}
	}

	/**
	 * Draws the info popup for the clicked building, detail or tile at the cursor
	 *
	 * @param gfx
	 *            the Graphics object to draw on
	 */
	private static void drawPopup(Graphics gfx)
	{
		// Priority is building, then detail, then tile. A building with a fight shows its three
		// unit counts; faction 0 shows per-type information once built and construction progress
		// before that; faction 1 shows one royal icon and any other faction a construction icon.
		if (clickBldg != null) {
			if (clickBldg.fight != null) {
				// Widgets receives each value as a stock type constant OR-ed with an amount;
				// Eco.stockType and Eco.stockData split such values apart again in drawTradeMenu.
				Widgets.drawFightPopup(gfx, cursorX, cursorY,
						clickBldg.fight.getPropagandies() | Eco.STOCK_PROPAGANDIE,
						clickBldg.fight.getSoldiers() | Eco.STOCK_SOLDIER,
						clickBldg.fight.getRoyals() | Eco.STOCK_ROYAL,
						2);
			} else if (clickBldg.faction == 0) {
				if (clickBldg.constructionFinished()) {
					switch (clickBldg.type)
					{	
					case 2:
						Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, Eco.STOCK_WATER | 1);
						break;
					case 3:
						Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
								Eco.STOCK_TOWNETTE | clickBldg.getWorkers(), 1);
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 12:
						// These types show the workers and the primary product only while some
						// workers are on the primary project; otherwise an empty worker block is
						// drawn.
						if (clickBldg.getPrimaryProjectWorkers() > 0)
						{
							Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
									clickBldg.getPrimaryProjectStock());
						} else {
							Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY, Eco.STOCK_TOWNIE, 1);
						}
						break;
					case 13:
						Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
								clickBldg.garrison | Eco.STOCK_PROPAGANDIE, 1);
						break;
					case 14:
						Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
								clickBldg.garrison | Eco.STOCK_SOLDIER, 1);
						break;
					// Popups for type 5 depend on which part of the building is hovered; with no
					// hovered detail nothing is drawn.
					case 5:
						if (clickDetail != null) {
							switch (clickDetail.type)
							{
							case Detail.PIGSTY:
								Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, Eco.STOCK_MEAT | 1);
								break;
							case Detail.FIELD:
								// Negative field data is drawn as 0.
								Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
										Math.max(0, clickDetail.data) | Eco.STOCK_GRAIN, 2);
								break;
							case Detail.FARM:
								int workersPrimary = clickBldg.getPrimaryProjectWorkers();
								int workersSecondary = clickBldg.getSecondaryProjectWorkers();
								if (workersPrimary > 0 && workersSecondary > 0) {
									Widgets.drawMultiManufacturingPopup(gfx, cursorX, cursorY,
											clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
											clickBldg.getPrimaryProjectStock(),
											clickBldg.getSecondaryProjectStock());
								} else if (workersPrimary > 0) {
									Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
											clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
											clickBldg.getPrimaryProjectStock());
								} else if (workersSecondary > 0) {
									Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
											clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
											clickBldg.getSecondaryProjectStock());
								} else {
									Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY, Eco.STOCK_TOWNIE, 1);
								}
								break;
							default:
								break;
							}
						}
						break;
					case 7:
					case 10:
						// Popup by staffing: both projects staffed shows the multi popup, one
						// staffed shows that project's product, none shows an empty worker block.
						// The type 5 farm part above uses the same choice.
						int workersPrimary = clickBldg.getPrimaryProjectWorkers();
						int workersSecondary = clickBldg.getSecondaryProjectWorkers();
						if (workersPrimary > 0 && workersSecondary > 0) {
							Widgets.drawMultiManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
									clickBldg.getPrimaryProjectStock(),
									clickBldg.getSecondaryProjectStock());
						} else if (workersPrimary > 0) {
							Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
									clickBldg.getPrimaryProjectStock());
						} else if (workersSecondary > 0) {
							Widgets.drawMonoManufacturingPopup(gfx, cursorX, cursorY,
									clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
									clickBldg.getSecondaryProjectStock());
						} else {
							Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY, Eco.STOCK_TOWNIE, 1);
						}
						break;
					default:
						// do nothing for these buildings!
						break;
					}
				} else {
					// Progress shows built work as initial minus remaining: 100 initial and 30
					// remaining draw 70 of 100.
					Widgets.drawProgressPopup(gfx, cursorX, cursorY,
							clickBldg.getWorkers() | Eco.STOCK_TOWNIE,
							(clickBldg.constructionInitial - clickBldg.construction) | Eco.STOCK_CONSTRUCTION,
							clickBldg.constructionInitial);
				}
			} else if (clickBldg.faction == 1) {
				Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, Eco.STOCK_ROYAL | 1);
			} else {
				Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, Eco.STOCK_CONSTRUCTION);
			}
		} else {
			// Without a building, rocks and forests get their resource popups and a water tile
			// with no detail shows fish.
			if (clickDetail != null) {
				switch (clickDetail.type)
				{
				case Detail.ROCK:
					Widgets.drawDoubleIconPopup(gfx, cursorX, cursorY, Eco.STOCK_STONE | 1, Eco.STOCK_STEEL | 1);
					break;
				case Detail.FOREST:
					Widgets.drawSingleBlockPopup(gfx, cursorX, cursorY,
							Eco.STOCK_WOOD | clickDetail.data, 2);
					break;
				default:
					break;
				}
			} else {
				if (clickTile != null) {
					if (clickTile.isWater()) {
						Widgets.drawSingleIconPopup(gfx, cursorX, cursorY, Eco.STOCK_FISH | 1);
					}
				}
			}
		}
	}
	
	/**
	 * Draws a device-specific button icon right of the left softkey, centred vertically on y, only
	 * when Util's device check passes.
	 */
	public static void drawLskPsxIcon(Graphics gfx, int frame, int x, int y)
	{
		if (Util.is_SonyEricsson_XPeriaPlay()) {
			int img = HG.getImage("IMG_PSX_ICONS");
			Gfx.drawImage(gfx,
					x + Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0,
					y - Gfx.getImageHeight(img)/2 + 0,
					img, frame);
		}
	}

	/**
	 * Mirror of drawLskPsxIcon for the right softkey: the icon sits one softkey icon width to the
	 * left of x.
	 */
	public static void drawRskPsxIcon(Graphics gfx, int frame, int x, int y)
	{
		if (Util.is_SonyEricsson_XPeriaPlay()) {
			int img = HG.getImage("IMG_PSX_ICONS");
			Gfx.drawImage(gfx,
					x - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0,
					y - Gfx.getImageHeight(img)/2 + 0,
					img, frame);
		}
	}

	/**
	 * Pushes HUD images away from the nearest edge: a point in the left half moves right by
	 * Config.HUD_EDGE_BUFFER_X, one in the right half moves left, and likewise vertically.
	 * Example: on a 480 by 320 canvas, (480, 0) is drawn at (480 - bufferX, bufferY).
	 */
	private static void GfxDrawImageBuffered(Graphics gfx, int x, int y, int img, int frm)
	{
		if (halfWidth == -1) halfWidth = Gfx.canvasWidth / 2;
		if (halfHeight == -1) halfHeight = Gfx.canvasHeight / 2;
		Gfx.drawImage(gfx,
				x + (x < halfWidth ? Config.HUD_EDGE_BUFFER_X : -Config.HUD_EDGE_BUFFER_X),
				y + (y < halfHeight ? Config.HUD_EDGE_BUFFER_Y : -Config.HUD_EDGE_BUFFER_Y),
				img, frm);
	}

	/**
	 * Same edge buffering for images drawn without an explicit frame.
	 */
	private static void GfxDrawImageBuffered(Graphics gfx, int x, int y, int img)
	{
		if (halfWidth == -1) halfWidth = Gfx.canvasWidth / 2;
		if (halfHeight == -1) halfHeight = Gfx.canvasHeight / 2;
		Gfx.drawImage(gfx,
				x + (x < halfWidth ? Config.HUD_EDGE_BUFFER_X : -Config.HUD_EDGE_BUFFER_X),
				y + (y < halfHeight ? Config.HUD_EDGE_BUFFER_Y : -Config.HUD_EDGE_BUFFER_Y),
				img);
	}

	/**
	 * Same edge buffering for numbers, so the calendar day and unemployed count move with their
	 * backgrounds.
	 */
	private static void GfxDrawNumberBuffered(Graphics gfx, int x, int y, int number, int len, int font)
	{
		if (halfWidth == -1) halfWidth = Gfx.canvasWidth / 2;
		if (halfHeight == -1) halfHeight = Gfx.canvasHeight / 2;
		Gfx.drawNumber(gfx,
				x + (x < halfWidth ? Config.HUD_EDGE_BUFFER_X : -Config.HUD_EDGE_BUFFER_X),
				y + (y < halfHeight ? Config.HUD_EDGE_BUFFER_Y : -Config.HUD_EDGE_BUFFER_Y),
				number, len, font);
	}

	/**
	 * Draws the calendar, the unemployed counter, the event icons and the softkeys
	 * @param g
	 */
	public static void drawForegroundElements(Graphics g) {
		// ---------- CALENDAR BLOCK
		// calendar
		GfxDrawImageBuffered(g, 0, 0, HG.getImage("IMG_GUI_CALENDAR"));
		// day
		GfxDrawNumberBuffered(g, HG.getOffset("OFFSET_CALENDAR_FONT_POS_X"), HG.getOffset("OFFSET_CALENDAR_FONT_POS_Y"), (Game.day % 31) + 1, 3, HG.getImage("IMG_GUI_NUMBER_FONT"));
		
		// Drawn with Gfx.drawImage directly, so this icon gets no edge buffer.
		if(Util.is_SonyEricsson_XPeriaPlay()) {
			Gfx.drawImage(g, 
					Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR")) - Gfx.getImageWidth(HG.getImage("IMG_PSX_ICONS"))/2 - 10,
					Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")) - 10,
					HG.getImage("IMG_PSX_ICONS"), 1);
		}
		
		// ---------- UNEMPLOYED BLOCK
		// background

		GfxDrawImageBuffered(g, Gfx.canvasWidth, 0, getUnemployedImage());
		
		// number and icon
		if(HG.displayMode!=0){
			// in portrait mode, the number becomes vertical
			GfxDrawNumberBuffered(g, Gfx.canvasWidth + HG.getOffset("OFFSET_UNEMPLOYED_VERTICAL_FONT_POS_X"), HG.getOffset("OFFSET_UNEMPLOYED_FONT_POS_Y"), Townie.slackers.size(), 3, HG.getImage("IMG_GUI_NUMBER_FONT"));
		}else{
			// in landscape mode, the number stays horizontal
			GfxDrawNumberBuffered(g, Gfx.canvasWidth + HG.getOffset("OFFSET_UNEMPLOYED_FONT_POS_X"), HG.getOffset("OFFSET_UNEMPLOYED_FONT_POS_Y"), Townie.slackers.size(), 3, HG.getImage("IMG_GUI_NUMBER_FONT"));
		}

		// events
		// unhappy worker ---------- EVENT BLOCK
		int eventX = Gfx.canvasWidth - Gfx.getImageWidth(getUnemployedImage());
		// eventY tracks how far the right-hand event column has grown. With a floating banner the
		// mood icon goes below the unemployed box and eventY grows by one icon height; otherwise
		// it sits left of the box and eventY stays 0.
		int eventY = 0;
		// The mood icon needs at least one townie: happiness below 30 draws the unhappy frame, 90
		// or more the happy frame, and 30 to 89 nothing.
		if ((Townie.townies.size()>0) && (Eco.happiness < 30)){
			if(HG.hasFloatingAdView){
				GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.getImageHeight(getUnemployedImage()), HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_UNHAPPY"));
				eventY = Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}else{
				GfxDrawImageBuffered(g, eventX, 0, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_UNHAPPY"));
			}
		}else
		// happy worker
		if ((Townie.townies.size()>0) && (Eco.happiness >= 90)){
			if(HG.hasFloatingAdView){
				GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.getImageHeight(getUnemployedImage()), HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_HAPPY"));
				eventY = Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}else{
				GfxDrawImageBuffered(g, eventX, 0, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_HAPPY"));
			}
		}

		// homeless and waterless workers
		if (Bldg.townhall != null)
		{
			// ---------- EVENT BLOCK (below the unemployed block to prevent overlapping)
			eventY = Gfx.getImageHeight(getUnemployedImage()) + eventY;
			// Homeless and waterless icons stack down the right edge below the unemployed box and
			// the mood icon; the waterless one moves down a slot when both are shown.
			if (Townie.homeless.size() > 0)
			{
				GfxDrawImageBuffered(g, Gfx.canvasWidth, eventY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_HOMELESS"));
				eventY = eventY + Gfx.getImageWidth(HG.getImage("IMG_GUI_EVENTS"));
			}
			// waterless
			if (Bldg.fountains.size() == 0)
			{
				GfxDrawImageBuffered(g, Gfx.canvasWidth, eventY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_WATERLESS"));
			}
		}
		// ---------- WEATHER BLOCK
		int weatherX;
		int weatherY;
		if(HG.hasFloatingAdView){
			// below the calendar
			weatherX = 0;
			weatherY = Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"));
		}else{
			// right of the calendar
			weatherX = Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR"));
			weatherY = 0;
		}
		// The weather icon sits one event icon width past its anchor; eventY then restarts at 0
		// and grows by one icon height only when a floating banner put the weather below the
		// calendar.
		weatherX += Gfx.getImageWidth(HG.getImage("IMG_GUI_EVENTS"));
		eventY = 0;
		switch(Game.weather){
		case Game.WEATHER_SUNNY:
			GfxDrawImageBuffered(g, weatherX, weatherY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_SUNNY"));
			if(HG.hasFloatingAdView){
				eventY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}
			break;
		case Game.WEATHER_RAIN:
			GfxDrawImageBuffered(g, weatherX, weatherY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_RAIN"));
			if(HG.hasFloatingAdView){
				eventY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}
			break;
		case Game.WEATHER_STORM:
			GfxDrawImageBuffered(g, weatherX, weatherY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_STORM"));
			if(HG.hasFloatingAdView){
				eventY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
			}
			break;
		default:
			break;
		}
		// The trader icon sits one event icon width from the left, below the calendar, and with a
		// floating banner below the weather icon as well.
		eventX = Gfx.getImageWidth(HG.getImage("IMG_GUI_EVENTS"));
		// update y position
		eventY = Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")) + eventY;
		// ---------- TRADER BLOCK
		if (Eco.trade){
			GfxDrawImageBuffered(g, eventX, eventY, HG.getImage("IMG_GUI_EVENTS"), HG.getImageFrame("FRM_GUI_EVENT_TRADER"));
		}
		//---------- SK BORDERS BLOCK: must be always on
		GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"), HG.getImageFrame("FRM_GUI_SKL_HORIZONTAL"));
		GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"), HG.getImageFrame("FRM_GUI_SKR_HORIZONTAL"));

		// Softkey faces follow the state: the cutscene shows yes and back, window states help and
		// back, the choice and placement states yes and no, and any other state the time and off
		// keys.
		switch(Gui.state)
		{
		case -2:
			// L Softkey
			GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
			// R Softkey
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_BACK"));
			drawLskPsxIcon(g,3,0,Gfx.canvasHeight);
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;

		case 2:
		case 10:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
			// left
			GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_HELP"));
			// right
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_BACK"));
			drawLskPsxIcon(g,0,0,Gfx.canvasHeight);
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// L Softkey
			GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_YES"));
			// R Softkey
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_NO"));
			switch(Gui.state){
			case 7:
			case 8:
				drawLskPsxIcon(g,0,0,Gfx.canvasHeight);
				break;
			default:
				drawLskPsxIcon(g,3,0,Gfx.canvasHeight);
				break;
			}
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;

		default: // other in-game states
			// time softkey blinks while the game runs fast
			if (Game.speed < Game.SPEED_DOUBLE || (Game.speed > Game.SPEED_SINGLE && HG.NOW / 120 % 2 == 0))
			{
				// The time softkey is drawn steadily below SPEED_DOUBLE; above SPEED_SINGLE it
				// appears only in even 120-unit slices of HG.NOW, so it blinks.
				GfxDrawImageBuffered(g, 0, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_TIME"));
			}
			GfxDrawImageBuffered(g, Gfx.canvasWidth, Gfx.canvasHeight, HG.getImage("IMG_GUI_SK_ICONS"), HG.getImageFrame("FRM_SK_OFF"));
			drawLskPsxIcon(g,0,0,Gfx.canvasHeight);
			drawRskPsxIcon(g,2,Gfx.canvasWidth,Gfx.canvasHeight);
			break;
		}
		
		Widgets.drawPauseIcons(g);
	}

	/**
	 * Draws the town hall menu
	 * @param g
	 */
	private static void drawTownhallMenu(Graphics g){
		// Frame first, adding each widget's height: header, then rows for town totals, idle counts
		// and happiness.
		int resBlockX = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");

		// HEADER
		int resY = windowY + Widgets.drawHeader(g, windowX, windowY, windowW);

		// RESOURCES, UNEMPLOYED AND HAPPINESS BLOCKS
		int slackerY = resY + Widgets.drawBody(g, windowX, resY, windowW);
		int happyY = slackerY + Widgets.drawBody(g, windowX, slackerY, windowW);
		int rowsBottomY = Widgets.drawBody(g, windowX, happyY, windowW) + happyY;

		int bottom;
		// The propagandist and soldier rows appear only when the window top lies more than three
		// scroll-image heights down; otherwise the footer follows the happiness row directly.
		if (Gui.windowY  > Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 3)
		{
			// PROPAGANDIST BLOCK
			int propagandaY = rowsBottomY + Widgets.drawSeparator(g, windowX, rowsBottomY, windowW);
			// SOLDIER BLOCK
			int soldierY = propagandaY + Widgets.drawBody(g, windowX, propagandaY, windowW);
			int lastY = Widgets.drawBody(g, windowX, soldierY, windowW) + soldierY;

			// FOOTER
			bottom = lastY + Widgets.drawFooter(g, windowX, lastY, windowW);

			Widgets.drawResBlock(g, resBlockX, propagandaY, Townie.propagandies.size() | Eco.STOCK_PROPAGANDIE, false, 2);
			Widgets.drawResBlock(g, resBlockX, soldierY, Townie.soldiers.size() | Eco.STOCK_SOLDIER, false, 2);
			// royals centered between both lines
			int x2 = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + resBlockX + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*2;
			// The royal block sits in the second column, halfway between the propagandist and
			// soldier rows: propagandaY plus half their spacing.
			Widgets.drawReverseResBlock(g, HG.getOffset("OFFSET_ITEM_SPACING_X") + x2, propagandaY + (soldierY - propagandaY) / 2, Townie.royals.size() | Eco.STOCK_ROYAL, false, 2);
		}else{
			// FOOTER only
			bottom = rowsBottomY + Widgets.drawFooter(g, windowX, rowsBottomY, windowW);
		}

		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, HG.getImageFrame("FRM_ILLUS_FLAG"));
		Widgets.drawTechStars(g, windowX+windowW-HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, Bldg.townhall.tech, Data.getMaxBldgTech(0));

		Widgets.drawResBlock(g, resBlockX, resY, Townie.townies.size() | Eco.STOCK_TOWNIE, false, 2);
		Widgets.drawStatusBlock(g, resBlockX, slackerY, Townie.slackers.size() | Eco.STOCK_TOWNIE, false, 2, HG.getImageFrame("FRM_STATUS_ZZ"), false);
		// The same code the happiness bar uses, with no count bits.
		Widgets.drawStatusIcon(g, resBlockX, happyY, Eco.STOCK_HAPPINESS, false, 2, HG.getImageFrame("FRM_STATUS_HAPPINESS"), true);

		// second column
		int x2 = resBlockX + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*2+HG.getOffset("OFFSET_ITEM_SPACING_X"));
		Widgets.drawResBlock(g, x2, resY, Townie.women.size() | Eco.STOCK_TOWNETTE, false, 2);
		Widgets.drawStatusBlock(g, x2, slackerY, Bldg.idles.size() | Eco.STOCK_CONSTRUCTION, false, 2, HG.getImageFrame("FRM_STATUS_ZZ"), false);

		// draw bar adaptively to the remaining space
		int barX = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_ITEM_SPACING_X"));
		// The happiness bar starts one block plus one spacing inside the left inset and fills the
		// width up to the right inset; its maximum is 100.
		Widgets.drawResBar(g, barX, happyY, Eco.happiness | Eco.STOCK_HAPPINESS, 100, false, windowW - (barX-windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X"));

		drawWindowIcons(g, bottom);
	}

	/**
	 * Draws the storage window
	 * @param g
	 */
	private static void drawStorageMenu(Graphics g){
		int resBlockX = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");

		// HEADER
		int resY = windowY + Widgets.drawHeader(g, windowX, windowY, windowW);

		// RESOURCES BLOCK
		int separatorY = Widgets.drawBody(g, windowX, resY, windowW) + resY;

		// SEPARATOR
		int listY = separatorY + Widgets.drawSeparator(g, windowX, separatorY, windowW);

		// BUILDING BLOCKS (0 if no resources)
		int listBottom;
		// At maximum size the first list row is half a body height shorter. setState(22) adds that
		// half row to listMax, so scrolled to listMax the last item ends exactly at the list
		// bottom.
		if(windowDLines==MAXIMUM_DYNAMIC_LINES){
			// window of maximum size: the first line is only half drawn
			listBottom = Widgets.drawBody(g, windowX, listY, windowW) + listY - HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")/2;
			for (int i=1 ; i<windowDLines ; i++){
				listBottom += Widgets.drawBody(g, windowX, listBottom, windowW);
			}
		}else{
			// default way of looping
			listBottom = listY;
			for (int i=0 ; i<windowDLines ; i++){
				listBottom += Widgets.drawBody(g, windowX, listBottom, windowW);
			}
		}

		// FOOTER
		int bottom = listBottom + Widgets.drawFooter(g, windowX, listBottom, windowW);

		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, HG.getImage("IMG_HEADER_ILLUS_STORE"));
		
		if (Gui.clickBldg != null)
			Widgets.drawTechStars(g, windowX+windowW-HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, Gui.clickBldg.tech, Data.getMaxBldgTech(Gui.clickBldg.type));

		// capacity
		Widgets.drawResBlock(g, resBlockX, resY, Eco.getStockpile(Eco.STOCK_GOLD), false, 3);
		// limitation
		Widgets.drawResBlock(g, resBlockX+(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*3+HG.getOffset("OFFSET_ITEM_SPACING_X")), resY, Eco.getStockpile(Eco.STOCK_CONSTRUCTION) | Eco.maxstorage, false, 2);

		// scrolling list, clipped to the body area
		int listX = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		// Rows are drawn under a clip covering the list body. Only items from listPos / row height
		// onward are drawn, windowDLines + 1 of them so a partly scrolled row still shows.
		// Example: row height 40 and listPos 50 start at item 1.
		Gfx.pushClip(g);
		int listH = listBottom - listY;
		g.setClip(0, listY - 1, Gfx.canvasWidth, listH + 1);
		int first = listPos/HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		int last = Math.min(windowDLines + first + 1, storagelist.size());
		for(int i=first ; i<last ; i++){
			// Blocks and bars are drawn in two passes over the same visible items; each bar's
			// maximum is Eco.maxstorage.
			int res = Eco.getStockpile(storagelist.elementAt(i));
			Widgets.drawResBlock(g, listX, listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")*i, res, false, 2);
		}

		int barX = listX + (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*2+HG.getOffset("OFFSET_ITEM_SPACING_X"));
		for(int i=first ; i<last ; i++){
			int res = Eco.getStockpile(storagelist.elementAt(i));
			Widgets.drawResBar(g, barX, listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")*i, res, Eco.maxstorage, false, windowW-(barX-windowX)-HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
		}
		Gfx.popClip(g);

		// The scroll bar sits at the right edge of the window and spans the list body.
		Widgets.drawScrollBar(g, windowW+windowX, listY, listH, listPos, listMax);
		drawWindowIcons(g, bottom);
	}

	private static void drawTradeMenu(Graphics g) {
		/* scroll to update position */
		if (requestTraderUpdateIndex && guiCursorLineIndex != -1) { // make sure the selected index is visible
			// Eases the list halfway toward centring the selected row on each frame: target =
			// (index - lines / 2) * row height. Example: index 8, 4 lines, row 40 give target 240,
			// and listPos steps 0, 120, 180, 210 and so on.
			int targetY = ((guiCursorLineIndex - windowDLines/2) * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			listPos += (targetY-listPos) /2;
		}
		// Clamped after easing so the target can never move the list past its ends.
		listPos = Math.max(0, Math.min(listPos, listMax));
		int winLeftX = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		int winRightX = HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		int winYBase = windowY ;
		
		int offset;
		int lineY = winYBase;
		// header
		offset = Widgets.drawHeader(g, windowX, winYBase, windowW);
		lineY += offset;
		final int headerBottomY = lineY;
		
		offset = Widgets.drawBody(g, windowX, lineY, windowW);
		lineY += offset;
		offset = Widgets.drawSeparator(g, windowX, lineY, windowW);
		lineY += offset;
		final int listTopY = lineY;
		// Same half-row rule as in drawStorageMenu, matching the half row setState(25) adds to
		// listMax.
		if (windowDLines == MAXIMUM_DYNAMIC_LINES) {
			offset = Widgets.drawBody(g, windowX, lineY, windowW);
			lineY += offset - HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") / 2; // first line is half a body height shorter
			for (int i = 1; i < windowDLines; i ++) {
				offset = Widgets.drawBody(g, windowX, lineY, windowW);
				lineY += offset;
			}
		}
		else {
			for (int i = 0; i < windowDLines; i ++) {
				offset = Widgets.drawBody(g, windowX, lineY, windowW);
				lineY += offset;
			}
		}
		final int listBottomY = lineY;
		// footer
		offset = Widgets.drawFooter(g, windowX, lineY, windowW);
		lineY += offset;
		
		// CONTENTS
		final int lineX = windowX + winLeftX;
		
		Gfx.pushClip (g);
		int clipX = 0;
		int clipY = listTopY;
		int clipW = Gfx.canvasWidth;
		int clipH = listBottomY - listTopY; 
		g.setClip(clipX, clipY -1, clipW, clipH+1); // special clipping for scroll bar
			
		// business listings
		{
			final int firstVisibleIndex = listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
			
			int maxTraderLines = firstVisibleIndex + windowDLines + 1;
			
			// First pass draws one resource block per visible item and highlights the block of the
			// selected row.
			for (int traderLineIndex = firstVisibleIndex; traderLineIndex < Math.min(maxTraderLines, tradelist.size()); traderLineIndex++) {
				int drawStock = Eco.getStockpile(tradelist.elementAt(traderLineIndex));
				int drawLineY = clipY-listPos + (HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * traderLineIndex);
				Widgets.drawResBlock (g, lineX, drawLineY, drawStock, guiCursorLineIndex == traderLineIndex, 2);
			}
		}

		final int resLineWinX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + 2 * (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")) + HG.getOffset("OFFSET_ITEM_SPACING_X");
		
		int cursorHeight = -1;
		
		int equAmount = 0;
		int equPrice = 0;
		int equStockType = 0;
		
		// traders and escrow bars
		{
			int firstResListIndex = listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
			int maxTraderLines = firstResListIndex + windowDLines + 1;
			
			// Second pass draws trade bars from stock minus trade demand to stock plus trade
			// supply, against maxstorage. The selected row also records type, amount and price for
			// the equation line and its y for the cursor arrows.
			for (int traderLineIndex = firstResListIndex; traderLineIndex < Math.min(maxTraderLines, tradelist.size()); traderLineIndex++) {
				int drawStock = Eco.getStockpile(tradelist.elementAt(traderLineIndex));
				
				int minPos = (Eco.stockData(drawStock) - Eco.getTradeDemand(drawStock));
				int maxPos = (Eco.stockData(drawStock) + Eco.getTradeSupply(drawStock));
				int maxStor = Eco.maxstorage;
				if (guiCursorLineIndex == traderLineIndex) {
					equStockType = Eco.stockType(drawStock);
					equAmount = Eco.stockData(drawStock);
					equPrice = Eco.getTradePrice(drawStock);
					Widgets.drawTradeBar(g, resLineWinX, clipY-listPos + (HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * traderLineIndex), drawStock, minPos, maxPos, maxStor, true, windowW - (resLineWinX - windowX) - winRightX);
					cursorHeight = clipY - listPos + traderLineIndex * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
				} else { // unselected trade bar
					Widgets.drawTradeBar(g, resLineWinX, clipY-listPos + (traderLineIndex * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")), drawStock, minPos, maxPos, maxStor, false, windowW - (resLineWinX - windowX) - winRightX);
				}
			}
			Gfx.popClip (g);
		}
		int barX = windowX + windowW;
		Widgets.drawScrollBar(g, barX, clipY, clipH, listPos, listMax);

		// cursorHeight stays -1 when the selected row is outside the drawn items or focus is on
		// the icons, so no arrows are drawn then.
		if (cursorHeight >= 0) {
			Widgets.drawHorizontalCursorArrows (g, windowX, cursorHeight, windowW);
		}
		
		// stock block and price equation in the first body line
		if (windowW > winLeftX + winRightX + 3*HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + 5*HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X")*3) {
			// Wide windows show amount, an equal sign and the price, with the gold stock at the
			// right; narrower ones show only the price and the gold. A price of 0, which is also
			// the value when no row is selected, draws blank blocks.
			Widgets.drawResBlock(g, windowX + windowW - (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") *3) - winRightX, headerBottomY, Eco.getStockpile(Eco.STOCK_GOLD), false, 3);
			int equX = windowX + winLeftX;
			if (equPrice != 0) {
				Widgets.drawResIcon(g, equX, headerBottomY, equStockType | equAmount, false);
				equX += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Gfx.drawImage(g, equX, HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT")/2 + headerBottomY, HG.getImage("IMG_GUI_EQUATION"), HG.getImageFrame("FRM_EQUATION_EQUAL"));
				equX += Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION")) + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Widgets.drawPriceBlock(g, equX, headerBottomY, equStockType | equPrice, false, 2);
			} else {
				Widgets.drawBlankBlock(g, equX, headerBottomY, false, 0);
				equX += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Gfx.drawImage(g, equX, HG.getOffset("OFFSET_BLOCK_BASE_HEIGHT") /2 + headerBottomY, HG.getImage("IMG_GUI_EQUATION"), HG.getImageFrame("FRM_EQUATION_EQUAL"));
				equX += Gfx.getImageWidth(HG.getImage("IMG_GUI_EQUATION")) + HG.getOffset("OFFSET_ITEM_SPACING_X");
				Widgets.drawBlankBlock(g, equX, headerBottomY, false, 2);
			}
		} else {
			Widgets.drawResBlock(g, windowX + windowW - (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") *3) - winRightX, headerBottomY, Eco.getStockpile(Eco.STOCK_GOLD), false, 3);
			if (equPrice != 0) {
				Widgets.drawPriceBlock(g, windowX + winLeftX, headerBottomY, equStockType | equPrice, false, 2);
			} else {
				Widgets.drawBlankBlock(g, windowX + winLeftX, headerBottomY, false, 2);
			}
		}
		
		Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, HG.getImage("IMG_HEADER_ILLUS_TRADE"));
		
		// tech stars
		if (clickBldg != null) Widgets.drawTechStars(g, windowX + windowW -winRightX, winYBase, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
	}

	private static void drawBldgMenu(Graphics g) {
		int offset;
		
		final int winLeftX    = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		final int winRightX   = HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		final int winYBase    = windowY ;
		
		int lineY = winYBase;
		// Rows count as selected only while the row cursor, not the icon bar, has focus.
		boolean workersIdxSelected = guiCursorState == CURSOR_STATIC && guiCursorLineIndex == 0;
		boolean projectsIdxSelected = guiCursorState == CURSOR_STATIC && guiCursorLineIndex == 1;
		
		// header
		offset = Widgets.drawHeader(g, windowX, winYBase, windowW);
		lineY += offset;
		final int workersLineY = lineY;
		
		offset = Widgets.drawBody(g, windowX, lineY, windowW);
		lineY += offset;
		// secondLineY starts as the row after the workers row and is moved below the separator
		// when the building has a garrison.
		int secondLineY = lineY;
		// The split row exists only when both project capacities are positive, the same test
		// setState(10) uses for guiCursorLineMax.
		if (clickBldg.getPrimaryProjectCapacity() > 0 && clickBldg.getSecondaryProjectCapacity() > 0) {
			offset = Widgets.drawBody(g, windowX, lineY, windowW);
			lineY += offset;
		}
		if (Data.getMaxGarrison(clickBldg.type, clickBldg.tech) > 0) {
			offset = Widgets.drawSeparator(g, windowX, lineY, windowW);
			lineY += offset;
			secondLineY = lineY;
			offset = Widgets.drawBody(g, windowX, lineY, windowW);
			lineY += offset;
		}
		// footer
		offset = Widgets.drawFooter(g, windowX, lineY, windowW);
		lineY += offset;
		
		// CONTENTS
		final int lineX = windowX + winLeftX;
		{ // workforce and emissary
			Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, getHeaderForBuilding(clickBldg.type));
			// tech stars
			if (clickBldg != null) Widgets.drawTechStars(g, windowX + windowW -winRightX, winYBase, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			
			Widgets.drawResIcon(g, lineX, workersLineY, clickBldg.getWorkers() | Eco.STOCK_TOWNIE, workersIdxSelected);
			final int workersBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int workersBarWidth = windowW - (workersBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, workersBarLeftX, workersLineY, clickBldg.getWorkers() | Eco.STOCK_TOWNIE, clickBldg.getMaxWorkers(), workersIdxSelected, workersBarWidth );
		}
		
		{ // building projects
			if (clickBldg.getPrimaryProjectCapacity() > 0 && clickBldg.getSecondaryProjectCapacity() > 0) {
				int pri = Eco.stockType(clickBldg.getPrimaryProjectStock()) | clickBldg.getPrimaryProjectWorkers();
				int sec = Eco.stockType(clickBldg.getSecondaryProjectStock()) | clickBldg.getSecondaryProjectWorkers(); 
				Widgets.drawResIcon(g, lineX, secondLineY, pri | 1, projectsIdxSelected);
				final int allotmentBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
				final int allotmentBarWidth = windowW- (allotmentBarLeftX-windowX) - winRightX - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - HG.getOffset("OFFSET_ITEM_SPACING_X");
				// The allotment bar sits between the primary icon on the left and the secondary
				// icon on the right, so it is one block and one spacing narrower than the workers
				// bar.
				Widgets.drawAllotmentBar(g, allotmentBarLeftX, secondLineY, pri, sec, clickBldg.getWorkers(), projectsIdxSelected, allotmentBarWidth);
				Widgets.drawResIcon(g, windowX +windowW-HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")-winRightX, secondLineY, sec | 1, projectsIdxSelected);
			}
		}
		
		{ // garrison
			if (Data.getMaxGarrison(clickBldg.type, clickBldg.tech) > 0) {
				Widgets.drawResIcon(g, lineX, secondLineY, clickBldg.getGarrison(), false);
				final int garBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
				final int garBarWidth = windowW- (garBarLeftX-windowX) - winRightX;
				Widgets.drawNotchBar(g, garBarLeftX, secondLineY, clickBldg.getGarrison(), Data.getMaxGarrison(clickBldg.type, clickBldg.tech), false, garBarWidth);
			}
		}
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
		
		// Arrows are drawn after the icons so they lie on top; row 0 marks the workers row and any
		// other row marks secondLineY.
		if (guiCursorState==CURSOR_STATIC) {
			if (guiCursorLineIndex==0) {
				Widgets.drawHorizontalCursorArrows(g, windowX, workersLineY, windowW);
			} else {
				Widgets.drawHorizontalCursorArrows(g, windowX, secondLineY, windowW);
			}
		}
	}

	private static void drawConstructionMenu(Graphics g) {
		final int winLeftX    = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		final int winRightX   = HG.getOffset("OFFSET_WINDOW_RIGHT_X");			
		final int winYBase    = windowY ;
		
		int lineY = winYBase;
		boolean workersIdxSelected = guiCursorState == CURSOR_STATIC && guiCursorLineIndex == 0;
		
		// header
		lineY+= Widgets.drawHeader(g, windowX, lineY, windowW);
		final int workersLineY = lineY;
		
		// buildings
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		lineY+= Widgets.drawSeparator(g, windowX, lineY, windowW);
		final int constLineY = lineY;
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		
		// footer
		lineY+= Widgets.drawFooter(g, windowX, lineY, windowW);
		
		// CONTENTS
		final int lineX = windowX + winLeftX;
		{ // workforce and emissary
			Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, getHeaderForBuilding(clickBldg.type));
			// tech stars
			if (clickBldg != null) Widgets.drawTechStars(g, windowX + windowW -winRightX, winYBase, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			
			Widgets.drawResIcon(g, lineX, workersLineY, clickBldg.getWorkers() | Eco.STOCK_TOWNIE, workersIdxSelected);
			final int workersBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int workersBarWidth = windowW - (workersBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, workersBarLeftX, workersLineY, clickBldg.getWorkers() | Eco.STOCK_TOWNIE, clickBldg.getMaxWorkers(), workersIdxSelected, workersBarWidth );
		}
		
		{ // building progress and assigned construction
			// Progress is built work, initial minus remaining, against constructionInitial.
			int barStock = clickBldg.constructionInitial - clickBldg.construction;
			Widgets.drawResIcon(g, lineX, constLineY, barStock | Eco.STOCK_CONSTRUCTION, false);
			final int constBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
			// The slacker count gets one square below 10 and two from 10 up, and the progress bar
			// gives up that much width. Example: 12 slackers use two squares.
			int slackerSpace = Townie.slackers.size() < 10 ? 1 : 2;
			final int constBarWidth = windowW- (constBarLeftX-windowX) - winRightX - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*slackerSpace) - HG.getOffset("OFFSET_ITEM_SPACING_X");
			Widgets.drawResBar(g, constBarLeftX, constLineY, barStock | Eco.STOCK_CONSTRUCTION, clickBldg.constructionInitial, false, constBarWidth);
			Widgets.drawStatusBlock(g, windowX +windowW-winRightX-HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH")*slackerSpace), constLineY, Townie.slackers.size() | Eco.STOCK_TOWNIE, false, slackerSpace, HG.getImageFrame("FRM_STATUS_ZZ"), false);
		}
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
		
		if (guiCursorState==CURSOR_STATIC && guiCursorLineIndex==0) {
			Widgets.drawHorizontalCursorArrows(g, windowX, workersLineY, windowW);
		}
	}
	
	private static void drawFightMenu(Graphics g) {
		final int winLeftX    = HG.getOffset("OFFSET_WINDOW_LEFT_X");
		final int winRightX   = HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		final int winYBase    = windowY ;
		
		int lineY = winYBase;
		boolean emissarySelected = false;
		boolean soldiersSelected = false;
		if (guiCursorState==CURSOR_STATIC && guiCursorLineIndex==0) {emissarySelected = true;}
		if (guiCursorState==CURSOR_STATIC && guiCursorLineIndex==1) {soldiersSelected = true;}
		
		// header
		lineY+= Widgets.drawHeader(g, windowX, lineY, windowW);
		final int emissaryLineY = lineY;
		
		// body
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		final int soldiersLineY = lineY;
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		lineY+= Widgets.drawSeparator(g, windowX, lineY, windowW);
		final int royalsLineY = lineY;
		lineY+= Widgets.drawBody(g, windowX, lineY, windowW);
		
		// footer
		lineY+= Widgets.drawFooter(g, windowX, lineY, windowW);
		
		// CONTENTS
		{
			// special header
			Widgets.drawSpecialHeader(g, windowX, winYBase, windowW, HG.getImageFrame("FRM_ILLUS_FLAG"));
		}
		final int lineX = windowX+ winLeftX;
		{ // emissary
			// Counts read 0 until the building has a Fight.
			Widgets.drawResIcon(g, lineX, emissaryLineY, Eco.STOCK_PROPAGANDIE | (clickBldg.fight != null?clickBldg.fight.getPropagandies():0), emissarySelected);
			final int emisBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int emisBarWidth = windowW - (emisBarLeftX-windowX) - winRightX;
			// Both notch bars have a fixed maximum of 5, matching the cap of 5 units in
			// guiFight_onPointerPressed.
			Widgets.drawNotchBar(g, emisBarLeftX, emissaryLineY, Eco.STOCK_PROPAGANDIE | (clickBldg.fight != null?clickBldg.fight.getPropagandies():0), 5, emissarySelected, emisBarWidth );
		}
		
		{ // soldiers
			Widgets.drawResIcon(g, lineX, soldiersLineY, Eco.STOCK_SOLDIER | (clickBldg.fight != null?clickBldg.fight.getSoldiers():0), soldiersSelected);
			final int soldiersBarLeftX = lineX + HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")+HG.getOffset("OFFSET_ITEM_SPACING_X");
			final int soldiersBarWidth = windowW- (soldiersBarLeftX-windowX) - winRightX;
			Widgets.drawNotchBar(g, soldiersBarLeftX, soldiersLineY, Eco.STOCK_SOLDIER | (clickBldg.fight != null?clickBldg.fight.getSoldiers():0), 5, soldiersSelected, soldiersBarWidth );
		}
		
		{	// royals
			// The royal row is laid out the other way round: the icon at the right edge and a
			// reverse notch bar from the left inset up to it.
			Widgets.drawResIcon(g, windowX +windowW-HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")-winRightX, royalsLineY, Eco.STOCK_ROYAL | (clickBldg.fight != null?clickBldg.fight.getRoyals():0), false);
			final int royalsBarLeftX = windowX+ HG.getOffset("OFFSET_WINDOW_LEFT_X");
			final int royalsBarWidth = windowW- (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
			Widgets.drawReverseNotchBar(g, royalsBarLeftX, royalsLineY, Eco.STOCK_ROYAL | (clickBldg.fight != null?clickBldg.fight.getRoyals():0), 5, false, royalsBarWidth);
		}
		
		// footer icons (done last to overlay)
		drawWindowIcons(g, lineY);
	
		if (guiCursorState==CURSOR_STATIC) {
			if (guiCursorLineIndex==0) {
				Widgets.drawHorizontalCursorArrows (g, windowX, emissaryLineY, windowW);
			} else {
				Widgets.drawHorizontalCursorArrows (g, windowX, soldiersLineY, windowW);
			}
		}
	}

	private static void drawResearchMenu(Graphics g) {
		int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		int y = windowY;

		boolean icon_selected = guiCursorState == CURSOR_STATIC && guiCursorLineIndex == 0;

		// first block: windowing
		y+= Widgets.drawHeader(g, windowX, y, windowW);
		int firstLineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawSeparator(g, windowX, y, windowW);
		int secondLineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawFooter(g, windowX, y, windowW);
		int iconsY = y;

		// second block: header
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
		if (clickBldg != null) {
			Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		}

		// third block: body
		// townies
		Widgets.drawResIcon(g, x, firstLineY, Eco.STOCK_TOWNIE | clickBldg.getWorkers(), icon_selected);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_ITEM_SPACING_X");
		int w = windowW - (x -windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		Widgets.drawNotchBar(g, x, firstLineY, Eco.STOCK_TOWNIE | clickBldg.getWorkers(), clickBldg.getMaxWorkers(), icon_selected, w );

		x = windowX +HG.getOffset("OFFSET_WINDOW_LEFT_X");
		// techpoints
		Widgets.drawResIcon(g, x, secondLineY, Eco.STOCK_RESEARCH | Campaign.techProgress, false);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_ITEM_SPACING_X");
		int slackerSpace = Townie.slackers.size() >= 10 ? 2 : 1;
		// The bar stops short of the right margin by the status block (base plus slackerSpace
		// squares) and one spacing, so it ends just before the block placed below.
		w = windowW - (x -windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - slackerSpace * HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") - HG.getOffset("OFFSET_ITEM_SPACING_X");
		// The bar's maximum is the TECH_PROGRESS entry for the current level, capped at the last
		// index, while the status block shows techLevel capped at the array length. Example:
		// length 4 and techLevel 5 use index 3 for the bar and show 4.
		int techLevel = Math.min(Data.TECH_PROGRESS.length-1, Campaign.techLevel);
		Widgets.drawResBar(g, x, secondLineY, Eco.STOCK_RESEARCH | Campaign.techProgress, Data.TECH_PROGRESS[techLevel], false, w);

		techLevel = Math.min(Data.TECH_PROGRESS.length, Campaign.techLevel);
		x = windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X") - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") - slackerSpace * HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH");
		Widgets.drawStatusBlock(g, x, secondLineY, Eco.STOCK_RESEARCH | techLevel, false, slackerSpace, -1, false);


		// fourth block: icons
		drawWindowIcons(g, iconsY);

		// arrows
		if (guiCursorState == CURSOR_STATIC && guiCursorLineIndex == 0) {
			Widgets.drawHorizontalCursorArrows(g, windowX, firstLineY, windowW);
		}
	}

	private static void drawHousesMenu(Graphics g) {
		int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		int y = windowY;

		// first block: windowing
		y+= Widgets.drawHeader(g, windowX, y, windowW);
		int lineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawFooter(g, windowX, y, windowW);

		// second block: header
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
		if (clickBldg != null) {
			Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		}

		// third block: body
		// house capacity and max townies
		Widgets.drawResBlock(g, x, lineY, Eco.STOCK_TOWNIE | Data.TOWNIES_HOUSES[clickBldg.tech], false, 2);
		// The second block starts one base block, two squares and one spacing further right,
		// matching the two-square width of the first block.
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2 + HG.getOffset("OFFSET_ITEM_SPACING_X");
		Widgets.drawResBlock(g, x, lineY, Eco.STOCK_TOWNETTE | clickBldg.getMaxWorkers(), false, 2);

		// fourth block: icons
		drawWindowIcons(g, y);
	}

	private static void drawFountainMenu(Graphics g) {
		int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
		int y = windowY;

		// first block: windowing
		y+= Widgets.drawHeader(g, windowX, windowY, windowW);
		int lineY = y;
		y+= Widgets.drawBody(g, windowX, y, windowW);
		y+= Widgets.drawFooter(g, windowX, y, windowW);

		// second block: header
		Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
		if (clickBldg != null) {
			Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
		}

		// third block: body
		// happiness
		Widgets.drawStatusIcon(g, x, lineY, Eco.STOCK_HAPPINESS, false, 1, HG.getImageFrame("FRM_STATUS_HAPPINESS"), true);
		x += HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		x += HG.getOffset("OFFSET_ITEM_SPACING_X");
		int w = windowW - (x -windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		// The happiness bar fills the width up to the right inset, with a maximum of 100.
		Widgets.drawResBar(g, x, lineY, Eco.STOCK_HAPPINESS | Eco.happiness, 100, false, w);

		// fourth block: icons
		drawWindowIcons(g, y);

		// arrows
		if (guiCursorState == CURSOR_STATIC && guiCursorLineIndex == 0) {
			Widgets.drawHorizontalCursorArrows(g, windowX, lineY, windowW);
		}


	}

	private static void drawBuildingChoice(Graphics g) {
		// Preview of buildables[choice_type] at choice_tech. Type arrows appear when more than one
		// type is listed, tech arrows when that type has a tech above 0. The cumulative cost
		// legend is centred one body height below the middle.
		Widgets.drawPreview(g, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
				buildables.elementAt(choice_type), choice_tech, buildables.size() > 1,
				buildtechs.elementAt(choice_type) > 0);

		int[] legend = Data.getCumulativeConstructionCost(buildables.elementAt(choice_type), choice_tech);
		int w = Widgets.estimateLegendWidth(legend);
		Widgets.drawConstructionLegend(g, (Gfx.canvasWidth - w) /2, Gfx.canvasHeight / 2 + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"), legend);
		drawToolTip(g);
	}

	private static void drawExtensionChoice(Graphics g) {
		// Extensions are always previewed at tech 0 with no tech arrows.
		Widgets.drawPreview(g, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
				extensions[extensionIndex], 0, extensions.length > 1,
				false);
		drawToolTip(g);
	}

	private static void drawUpgradeChoice(Graphics g) {
		Widgets.drawPreview(g, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
				clickBldg.type, clickBldg.tech +1, false, false
				);

		// The legend shows the cost of the next tech only, not the cumulative cost used in
		// drawBuildingChoice.
		int[] legend = Data.getConstructionCost(clickBldg.type, clickBldg.tech + 1);
		int w = Widgets.estimateLegendWidth(legend);
		Widgets.drawConstructionLegend(g, (Gfx.canvasWidth - w) /2, Gfx.canvasHeight / 2 + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"), legend);
		drawToolTip(g);
	}

	private static void drawEconomyMenu(Graphics g) {
		// Buildings without a secondary project get one tall row: their products, or the remaining
		// construction costs while unfinished. The others get two tall rows from task lists 0 and
		// 1. Legends are centred in the inner width: x + (w - legend width) / 2.
		if (clickBldg.getSecondaryProjectCapacity() == 0) {
			// simple menu
			int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
			int w = windowW - (HG.getOffset("OFFSET_WINDOW_LEFT_X") +HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
			int y = windowY;

			// first block: windowing
			y+= Widgets.drawHeader(g, windowX, windowY, windowW);
			int lineY = y;
			y+= Widgets.drawTallBody(g, windowX, y, windowW);
			y+= Widgets.drawFooter(g, windowX, y, windowW);

			// second block: header
			Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
			if (clickBldg != null) {
				Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			}

			// third block: products, or construction costs while unfinished
			if (clickBldg.constructionFinished()) {
				int[] produced = Data.getTaskList(clickBldg.type, clickBldg.tech, 0);
				Widgets.drawProjectLegend(g, x + (w -Widgets.estimateLegendWidth(produced)) / 2, lineY, produced);
			} else {
				Widgets.drawConstructionLegend(g, x + (w -Widgets.estimateLegendWidth(clickBldg.costs)) / 2, lineY -0, clickBldg.costs);
			}

			// fourth block: icons
			drawWindowIcons(g, y);
		} else {
			int x = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X");
			int w = windowW - (HG.getOffset("OFFSET_WINDOW_LEFT_X") +HG.getOffset("OFFSET_WINDOW_RIGHT_X"));
			int y = windowY;

			// first block: windowing
			y+= Widgets.drawHeader(g, windowX, windowY, windowW);
			int firstLineY = y;
			y+= Widgets.drawTallBody(g, windowX, y, windowW);
			y+= Widgets.drawSeparator(g, windowX, y, windowW);
			int secondLineY = y;
			y+= Widgets.drawTallBody(g, windowX, y, windowW);
			y+= Widgets.drawFooter(g, windowX, y, windowW);

			// second block: header
			Widgets.drawSpecialHeader(g, windowX, windowY, windowW, getHeaderForBuilding(clickBldg.type));
			if (clickBldg != null) {
				Widgets.drawTechStars(g, windowX +windowW -HG.getOffset("OFFSET_WINDOW_RIGHT_X"), windowY, clickBldg.tech, Data.getMaxBldgTech(clickBldg.type));
			}

			// third block: primary and secondary products
			int[] produced = Data.getTaskList(clickBldg.type, clickBldg.tech, 0);
			Widgets.drawProjectLegend(g, x + (w -Widgets.estimateLegendWidth(produced)) / 2, firstLineY, produced);

			x = windowX +HG.getOffset("OFFSET_WINDOW_LEFT_X");

			produced = Data.getTaskList(clickBldg.type, clickBldg.tech, 1);
			Widgets.drawProjectLegend(g, x + (w -Widgets.estimateLegendWidth(produced)) / 2, secondLineY, produced);


			// fourth block: icons
			drawWindowIcons(g, y);
		}
	}

	private static void drawActionMenu(Graphics g) {
		// menu - top: build; right: trade or stores; left: stats; bottom: log
		switch (choice_action) {
		// Once a direction is chosen only that action's icon is drawn, and its arrow blinks on
		// even 120-unit slices of HG.NOW.
		case ACTION_BUILD:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_BUILD"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_TOP"));
			break;
		case ACTION_TRADE:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), Eco.canTrade() ? HG.getImageFrame("FRM_ACTION_TRADE") : HG.getImageFrame("FRM_ACTION_STORES"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_RIGHT"));
			break;
		case ACTION_STATS:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_STATS"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_LEFT"));
			break;
		case ACTION_LOG:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_LOG"));
			if (HG.NOW / 120 % 2 == 0) Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_BOTTOM"));
			break;
		default:
			// basic menu: build, misc
			Widgets.drawMiniWindow(g, cursorX, cursorY);

			// Build icon and arrow need building allowed and a non-empty buildables list; the
			// other three need a town hall, the same checks keyPressed makes before accepting a
			// direction.
			if (Game.buildingAllowed && buildables.size() > 0)
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_BUILD"));

			if (Bldg.townhall != null) {
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_LOG"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), Eco.canTrade() ? HG.getImageFrame("FRM_ACTION_TRADE") : HG.getImageFrame("FRM_ACTION_STORES"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ICONS_ACTION"), HG.getImageFrame("FRM_ACTION_STATS"));
			}
			if (Game.buildingAllowed && buildables.size() > 0)
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_TOP"));

			if (Bldg.townhall != null) {
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_BOTTOM"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_LEFT"));
				Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_ARROWS"), HG.getImageFrame("FRM_ACTION_RIGHT"));
			}

			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_GUI_CURSOR"), HG.getImageFrame("FRM_CURSOR_POINT"));
		}

	}

	private static void drawCursor(Graphics g) {
		// spade while placing, pointer otherwise
		switch (state) {
		case 4:
		case 6:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_GUI_CURSOR"), HG.getImageFrame("FRM_CURSOR_SPADE"));
			break;
		default:
			Gfx.drawImage(g, cursorX, cursorY, HG.getImage("IMG_GUI_CURSOR"), HG.getImageFrame("FRM_CURSOR_POINT"));
		}
	}

	public static void paint(Graphics g) {
		// HUD first, then the overlay for the state. Window states draw their window and then the
		// tooltip (state 24 draws no tooltip); states 8 and 9 show only the question tooltip over
		// the map; any state not listed shows tooltip and pointer.
		drawForegroundElements(g);

		switch (state) {
		case -2:
			cutscene.paint(g);
			break;
		case -1: // nothing drawn on top
			break;
		case 1:
			// windows:
			drawToolTip(g);
			drawCursor(g);
			drawPopup(g);
			break;
		case 2:
			drawActionMenu(g);
			drawToolTip(g);
			break;
		case 10:
			drawBldgMenu(g);
			drawToolTip(g);
			break;
		case 22:
			drawStorageMenu(g);
			drawToolTip(g);
			break;
		case 24:
			drawHousesMenu(g);
			break;
		case 25:
			drawTradeMenu(g);
			drawToolTip(g);
			break;
		case 3:
			drawBuildingChoice(g);
			drawToolTip(g);
			break;
		case 21:
			drawFightMenu(g);
			drawToolTip(g);
			break;
		case 26:
			drawConstructionMenu(g);
			drawToolTip(g);
			break;
		case 27:
			drawResearchMenu(g);
			drawToolTip(g);
			break;
		case 23:
			drawTownhallMenu(g);
			drawToolTip(g);
			break;
		case 28:
			drawFountainMenu(g);
			drawToolTip(g);
			break;
		case 29:
			drawEconomyMenu(g);
			drawToolTip(g);
			break;
		case 4:
		case 6:
			// validate runs every frame with the current hover tile; its result is not used here.
			placeable.validate(mapX, mapY);
			placeable.paintPreview(g);

			Widgets.drawPauseIcons(g);
			drawCursor(g);
			drawToolTip(g);
			break;
		case 5:
			drawExtensionChoice(g);
			break;
		case 7:
			drawUpgradeChoice(g);
			drawToolTip(g);
			break;
		case 8:
		case 9:
			drawToolTip(g);
			break;
		default:
			drawToolTip(g);
			drawCursor(g);
		}
	}

	private static void compileAvailableBuildings() {
		// For each type in Bldg.BUILD_MENU_ORDER, keeps only the highest tech from 2 down to 0
		// that Data.isBldgAvailable accepts; types with no available tech are left out, so the
		// list can end up empty.
		buildables.removeAllElements();
		buildtechs.removeAllElements();

		// building menu
		for (int i = 0; i < Bldg.BUILD_MENU_ORDER.length; i++) {
			// add highest possible tech level for each kind of building
			int j;
			int bldg = Bldg.BUILD_MENU_ORDER[i];

			for (j = 2; j >= 0; j--)
			if (Data.isBldgAvailable(bldg, j)) {
				buildables.addElement(bldg);
				buildtechs.addElement(j);
				break;
			}
		}

		// Both choices restart at the first entry whenever the list is rebuilt.
		choice_type = 0;
		choice_tech = 0;
	}
		
	public static void setState(int s) {
		// Save the outgoing state first. Case 21 and the banner switch at the end both compare
		// against lastState. Re-entering the current state leaves lastState equal to state, so the
		// banner is left alone.
		lastState = state;
		state = s;

		// Map states 0 and 1 keep any faster speed but raise a slower one to SPEED_SINGLE; every
		// other state runs at SPEED_SINGLE, and cutscenes (-2) and the trade window (25) set the
		// speed to 0.
		if (s == 0 || s == 1) {
			Game.speed = Math.max(Game.SPEED_SINGLE, Game.speed);
		} else {
			Game.speed = Game.SPEED_SINGLE;
		}
		if (state == -2 || state == 25) {
			Game.speed = 0;
		}
		switch(s) {
		// A cutscene drops every click and placement reference so nothing from the map stays
		// selected underneath it.
		case -2:
			clickFlag = false;
			clickBldg = null;
			clickDetail = null;
			clickTile = null;
			placeable = null;
			extensible = null;
			break;
			
		case 5:
			Sound.play(Sounds.GUI_SELECT);
			setToolTip(Bldg.getName(extensions[extensionIndex], 0));
			break;
			
		// State 0 also hides the tooltip; state 1 keeps it, since updateHover has just set it.
		case 0:
			clickFlag = false;
			cutscene = null;
			placeable = null;
			extensible = null;
			setToolTip(null);
			break;
			
		case 1:
			clickFlag = false;
			cutscene = null;
			placeable = null;
			extensible = null;
			break;
			
		// Clamps the cursor so the action menu around it stays on screen: at least one
		// window-image size from each edge, plus one scroll-image height at the bottom and another
		// when that image is shorter than the small font.
		case 2:
			choice_action = ACTION_NONE;
			cursorX = Math.max(Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW")),
					Math.min(cursorX, Gfx.canvasWidth -  Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW"))));
			cursorY = Math.max(Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")),
					Math.min(cursorY,Gfx.canvasHeight - 
							Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")) - 
							Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) -
						(Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) < Gfx.getFontHeight(Fonts.SMALL)?
							Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) : 0)));
			setToolTip(Language.get(Texts.GAME_ACTIONEMENU_GENERAL));
			compileAvailableBuildings();
			Sound.play(Sounds.GUI_POP);
			break;
		
		// Rebuilds the list; when nothing can be built the nested setState(0) leaves the state at
		// 0 with lastState set to 3.
		case 3:
			Sound.play(Sounds.GUI_SELECT);
			compileAvailableBuildings();
			setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
			if (buildables.size() == 0) {
				setState(0);
				return;
			}
			break;
			
		// Same clamp as state 2, with two scroll-image heights reserved at the bottom.
		case 35:
			cursorX = Math.max(Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW")), 
					Math.min(cursorX, 
							Gfx.canvasWidth -  Gfx.getImageWidth(HG.getImage("IMG_GUI_WINDOW"))));
			cursorY = Math.max(Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")),
					Math.min(cursorY, 
							Gfx.canvasHeight - 
							Gfx.getImageHeight(HG.getImage("IMG_GUI_WINDOW")) - 
							(Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 2) - 
							(Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) < Gfx.getFontHeight(Fonts.SMALL)?
							Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) : 0)));
			break;

		// Caps the first queued cutscene's text box: a quarter of the canvas height when the
		// content exceeds that by more than OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT, else the full
		// content height. Example: canvas 320, content 150, minimum 40: 150 - 80 = 70 > 40, so 80.
		case 36:
			if (cutscenes.size() != 0) {
				Cutscene scene = (Cutscene)cutscenes.elementAt(0);
				scene.smartbox.snapHeight(0, (
						(scene.smartbox.getContentHeight() - Gfx.canvasHeight/4) > 
					HG.getOffset("OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT") ? 
						Gfx.canvasHeight/4 : 
						scene.smartbox.getContentHeight()
						));
				cutscenes.setElementAt(scene, 0);
			}
			break;
			
		case 7:
			Sound.play(Sounds.GUI_SELECT);
			setToolTip(Bldg.getName(clickBldg.type, clickBldg.tech + 1));
			break;
			
		case 8:
			Sound.play(Sounds.GUI_NOTIFY);
			setToolTip(Language.get(clickBldg.constructionFinished() ? Texts.GAME_GUI_CANCEL_DEMOLISH_QUESTION : Texts.GAME_GUI_CANCEL_BUILD_QUESTION));
			break;
			
		case 9:
			Sound.play(Sounds.GUI_NOTIFY);
			setToolTip(Language.get(Texts.GAME_GUI_CANCEL_UPGRADE_QUESTION));
			break;
			
		// Width fits two blocks side by side (base plus three squares, base plus two squares) with
		// spacing and insets; height fits header, footer, one body, a separator and two more
		// bodies.
		case 10:
			Sound.play(Sounds.GUI_SELECT);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			// Icon bar: demolish, upgrade only below the maximum tech, economy and enter. Demolish
			// and upgrade use the disabled image when not allowed, which getWindowIconCommand
			// turns into -1.
			addWindowIcon(
					(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
							HG.getImageFrame("FRM_ICON_DEMOLISH")
					);
			if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
				addWindowIcon(
						(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
								HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
									HG.getImageFrame("FRM_ICON_UPGRADE")
						);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			// Focus starts on the workers row; row 1 is reachable only when the building splits
			// its workers between two projects.
			guiCursorLineIndex = 0;
			guiCursorLineMax = (clickBldg.getPrimaryProjectCapacity() > 0 && clickBldg.getSecondaryProjectCapacity() > 0)? 1 : 0;
			guiCursorState = CURSOR_STATIC;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 21:
			Sound.play(Sounds.GUI_PROPAGANDIST);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 3);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			// Re-entering from state 21 keeps the selected row; any other entry starts on row 0.
			if (lastState != 21) {
				guiCursorLineIndex = 0;
			}
			guiCursorLineMax = 1;
			guiCursorState = CURSOR_STATIC;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 22:
			Sound.play(Sounds.GUI_SELECT);
			// Example: 10 items, at most 5 lines, row height 40: windowDLines 5 and listMax = 400
			// - 200 + 20 = 220, the extra 20 being the half row of a maximum-size window.
			windowDLines = Math.min(MAXIMUM_DYNAMIC_LINES, storagelist.size());
			listMax = (storagelist.size() * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) - (windowDLines * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			if (windowDLines == MAXIMUM_DYNAMIC_LINES) {
				listMax += HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") / 2;
			}
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + 
					(HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
					(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
					HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
					HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * windowDLines);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			listPos = 0;
			clearWindowIcons();
			// With a building the bar offers demolish and upgrade; without one it offers the
			// economy icon, which keyPressed turns into the town hall window.
			if (clickBldg != null) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
				if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
					addWindowIcon(
							(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
									HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
										HG.getImageFrame("FRM_ICON_UPGRADE")
							);
				}
			} else {
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
						);
			}
			// Focus starts on the icon bar, at the enter icon added last.
			guiCursorState = CURSOR_ICONS;
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			setToolTip(getWindowIconTooltip());
			break;
					
		// Town hall window: upgrade when a building is set and below its maximum tech, the economy
		// icon only without a building, and enter last, where focus starts.
		case 23:
			Sound.play(Sounds.GUI_SELECT);
			windowW = (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) * 2 +
				HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
				HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 4);
				windowX = (Gfx.canvasWidth - windowW)/2;
				windowY = (Gfx.canvasHeight - windowH)/2;
				clearWindowIcons();
				if (clickBldg != null) {
					if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
						addWindowIcon(
								(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
										HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
											HG.getImageFrame("FRM_ICON_UPGRADE")
								);
					}
				} else {
					addWindowIcon(
							HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
							);
				}
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
						);
				guiCursorState = CURSOR_ICONS;
				setToolTip(getWindowIconTooltip());
			break;
			
		case 24:
			Sound.play(Sounds.GUI_SELECT);
			windowW = (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) * 2 +
				HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
				HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 1);
				windowX = (Gfx.canvasWidth - windowW)/2;
				windowY = (Gfx.canvasHeight - windowH)/2;
				clearWindowIcons();
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
				if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
					addWindowIcon(
							(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
									HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
										HG.getImageFrame("FRM_ICON_UPGRADE")
							);
				}
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
						);
				guiCursorState = CURSOR_ICONS;
				setToolTip(getWindowIconTooltip());
			break;
		
		// Trade window: sized like storage from tradelist, with demolish and upgrade icons only
		// when a building is set.
		case 25:
			Sound.play(Sounds.GUI_SELECT);
			windowDLines = Math.min(MAXIMUM_DYNAMIC_LINES, tradelist.size());
			listMax = (tradelist.size() * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) - (windowDLines * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			if (windowDLines == MAXIMUM_DYNAMIC_LINES) {
				listMax += HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") / 2;
			}
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
						(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
						HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
						HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * windowDLines);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			listPos = 0;
				clearWindowIcons();
				if (clickBldg != null) {
					addWindowIcon(
							(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
									HG.getImageFrame("FRM_ICON_DEMOLISH")
							);
					if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
						addWindowIcon(
								(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
										HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
											HG.getImageFrame("FRM_ICON_UPGRADE")
								);
					}
				}
				addWindowIcon(
						HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
						);
			guiCursorState = CURSOR_STATIC;
			// The row cursor starts at the middle visible row, capped at the last item; with
			// listPos just reset that is min(size - 1, lines / 2).
			guiCursorLineIndex = Math.min(tradelist.size() - 1, (listPos/HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) + (windowDLines/2));
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 26:
			Sound.play(Sounds.GUI_SELECT);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2);
			
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			// A building still at its initial tech offers demolish; once its tech has changed the
			// same slot offers cancelling the upgrade.
			if (clickBldg.tech == clickBldg.techInitial) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
			} else {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
						HG.getImageFrame("FRM_ICON_CANCELUPGRADE")
				);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorLineIndex = 0;
			guiCursorLineMax = 0;
			guiCursorState = CURSOR_STATIC;
			setToolTip(getStaticCursorTooltip());
			break;
			
		// University window: same size and icons as the construction window in state 26.
		case 27:
			Sound.play(Sounds.GUI_SELECT);
			windowW = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 3) + 
			(HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2) + 
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			if (clickBldg.tech == clickBldg.techInitial) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
			} else {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
						HG.getImageFrame("FRM_ICON_CANCELUPGRADE")
				);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorLineIndex = 0;
			guiCursorLineMax = 0;
			guiCursorState = CURSOR_STATIC;
			setToolTip(getStaticCursorTooltip());
			break;
			
		case 28:
			Sound.play(Sounds.GUI_SELECT);
			windowW = (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) * 2 +
			HG.getOffset("OFFSET_ITEM_SPACING_X") + HG.getOffset("OFFSET_WINDOW_LEFT_X") +
			HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
				HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
				(HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 1);
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			addWindowIcon(
					(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
							HG.getImageFrame("FRM_ICON_DEMOLISH")
					);
			if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type)) {
				addWindowIcon(
						(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
								HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
									HG.getImageFrame("FRM_ICON_UPGRADE")
						);
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER")
					);
			guiCursorState = CURSOR_ICONS;
			setToolTip(getWindowIconTooltip());
			break;
			
		case 29:
			Sound.play(Sounds.GUI_SELECT);
			// listMax is computed from storagelist and the current windowDLines in this state as
			// well.
			listMax = (storagelist.size() * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) - (windowDLines * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT"));
			windowW = HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X");
			if (clickBldg.getSecondaryProjectCapacity() == 0) {
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					(HG.getOffset("OFFSET_WINDOW_TALL_HEIGHT") * 1);
				if (clickBldg.constructionFinished()) {
					windowW += Widgets.estimateLegendWidth(Data.getTaskList(clickBldg.type, clickBldg.tech, 0));
				} else {
					windowW += Widgets.estimateLegendWidth(clickBldg.costs);
				}
			} else {
				windowH = HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + 
					HG.getOffset("OFFSET_WINDOW_SEPARATOR_HEIGHT") +
					(HG.getOffset("OFFSET_WINDOW_TALL_HEIGHT") * 2);
				windowW += Math.max(
						Widgets.estimateLegendWidth(Data.getTaskList(clickBldg.type, clickBldg.tech, 0)),
						Widgets.estimateLegendWidth(Data.getTaskList(clickBldg.type, clickBldg.tech, 1)));
			}
			// At least wide enough for four icon blocks
			windowW = Math.max(HG.getOffset("OFFSET_WINDOW_LEFT_X") + HG.getOffset("OFFSET_WINDOW_RIGHT_X") +
					((HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X")) * 4),
					windowW);
			// The window is centred after its width has been raised to the four-block minimum
			// above.
			windowX = (Gfx.canvasWidth - windowW)/2;
			windowY = (Gfx.canvasHeight - windowH)/2;
			clearWindowIcons();
			if (clickBldg != null) {
				addWindowIcon(
						(clickBldg.demolishable())? HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
								HG.getImageFrame("FRM_ICON_DEMOLISH")
						);
				// Upgrade is offered only for a finished building below its maximum tech.
				if (clickBldg.tech < Data.getMaxBldgTech(clickBldg.type) && clickBldg.constructionFinished()) {
					addWindowIcon(
							(Data.isUpgradeable(clickBldg.type, clickBldg.tech + 1))?
									HG.getImage("IMG_WINDOW_ICONS_ENABLED") : HG.getImage("IMG_WINDOW_ICONS_DISABLED"),
										HG.getImageFrame("FRM_ICON_UPGRADE")
							);
				}
			}
			addWindowIcon(
					HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ECONOMY")
					);
			addWindowIcon(HG.getImage("IMG_WINDOW_ICONS_ENABLED"), HG.getImageFrame("FRM_ICON_ENTER"));
			guiCursorState = CURSOR_ICONS;
			// The icon cursor starts on the second-to-last icon, the economy icon, rather than on
			// enter.
			guiCursorIconIndex = iconImages.size() - 2;
			setToolTip(getWindowIconTooltip());
			break;
			
		default:
			break;
		}
		// Show the ad banner on map states, hide it when a window covers it
		if (Game.level != null && state != lastState) {
			// Runs only on an actual state change with a level loaded. Map-like states show the
			// banner unless a menu is active; window states hide it only when the window top would
			// lie above the banner offset.
			switch (state) {
			case -2:
			case -1:
			case 0:
			case 1:
			case 2:
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 24:
			case 28:
				if (!HG.isMenuActive()) {
					HG.showAdmobView();
				}
				break;
			case 3:
			case 5:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
			case 27:
				if (windowY < HG.adMobOffset()) {
					HG.hideAdmobView();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Converts a screen point to tile coordinates with integer arithmetic, adding half a tile in
	 * each axis and halving x before the division. Example with tilewidth 64, tileheight 32 and
	 * camera 0,0: screen (64, 0) gives 96 / 2 = 48 and 16, so mapX = 32 / 32 = 1 and mapY = 64 /
	 * 32 = 2.
	 */
	public static void screen2map(final int x, final int y) {
		// isometric screen position to map tile
		int screenX = x + camX + Level.tilewidth / 2;
		int screenY = y + camY + Level.tileheight / 2;
		screenX /= 2;
		mapX = (screenX - screenY) / (Level.tilewidth / 2);
		mapY = (screenX + screenY) / (Level.tilewidth / 2);
	}

	/**
	 * Projects the four screen corners to tiles: top-right gives the lowest x, top-left the lowest
	 * y, bottom-left the highest x less one and bottom-right the highest y plus one, each clamped
	 * to the map. mapX and mapY are overwritten.
	 */
	public static void calcViewingVolume() {
		screen2map(Gfx.canvasWidth, 0);
		viewTLx = Math.min(Math.max(mapX, 0), Game.level.width - 1);
		screen2map(0, 0);
		viewTLy = Math.min(Math.max(mapY, 0), Game.level.height - 1);
		screen2map(0, Gfx.canvasHeight);
		viewBRx = Math.min(Math.max(mapX - 1, 0), Game.level.width - 1);
		screen2map(Gfx.canvasWidth, Gfx.canvasHeight);
		viewBRy = Math.min(Math.max(mapY + 1, 0), Game.level.height - 1);
	}

	/**
	 * Clears the click references, takes the tile under the cursor and hit-tests detail images
	 * pixel by pixel on the neighbours lying lower on screen before the cursor tile itself; the
	 * first hit wins. Without a pixel hit it falls back to the detail stored on the cursor tile.
	 */
	public static void clickMap() {
		clickBldg = null;
		clickDetail = null;
		clickTile = null;
		int mX = mapX;
		int mY = mapY;
		int prevX = mX - 1;
		int nextY = mY + 1;
		if ((mX >= 0) && (mX < Game.level.width)) {
			if ((mapY >= 0) && (mapY < Game.level.height)) {
				clickTile = Game.level.map[mapX][mapY];
			}
		}
		// Placement states skip the pixel test and use only the tile fallback below.
		if (state == 4 || state == 6) {
			// details are not hit-tested in these states
		} else {
			if (detailHit(prevX, nextY)) {
				return;
			} else if (detailHit(mX, nextY)) {
				return;
			} else if (detailHit(prevX, mY)) {
				return;
			} else if (detailHit(mX, mY)) {
				return;
			}
		}
		// no click on details, use the detail on the clicked tile
		if (clickTile != null) {
			clickDetail = Game.level.details[mapX][mapY];
			// Volatile details are ignored. A detail with no parent is named by its own type; a
			// building part selects its building and reports the building's origin as the click
			// tile.
			if (clickDetail != null && !clickDetail.isVolatile()) {
				if (clickDetail.parent == null) {
					clickDetailX = mapX;
					clickDetailY = mapY;
					setToolTip(Bldg.getName(clickDetail.type, 0));
				} else {
					clickBldg = clickDetail.parent;
					// Inside building type 5, parts other than Detail.FARM are named by their own
					// type rather than by the building.
					if (clickBldg.type == 5
							&& clickDetail.type != Detail.FARM) {
						setToolTip(Bldg.getName(clickDetail.type, 0));
					} else {
						setToolTip(Bldg.getName(clickBldg.type,
								clickBldg.tech));
					}
					clickDetailX = clickBldg.getX();
					clickDetailY = clickBldg.getY();
				}
			}
		}
	}

	/**
	 * Returns false for tiles off the map. Otherwise it takes the tile's screen anchor from the
	 * projection (x + y) * tw / 2, (y - x) * th / 2, subtracts camera and cursor, and asks
	 * Gfx.imageHit for a pixel hit at that offset; a hit fills the same fields as clickMap's
	 * fallback.
	 */
	private static boolean detailHit(int mX, int mY) {
		int halfTileW = Level.tilewidth / 2;
		int halfTileH = Level.tileheight / 2;
		int dx, dy;
		if ((mX >= Game.level.width) || (mX < 0)) return false;
		if ((mY >= Game.level.height) || (mY < 0)) return false;
		dx = (mX * halfTileW) + (mY * halfTileW);
		dy = (mY * halfTileH) - (mX * halfTileH);
		// dx and dy end up as the image anchor's offset from the cursor on screen.
		dx = dx - camX - cursorX;
		dy = dy - camY - cursorY;
		if (Game.level.details[mX][mY] != null
				&& !Game.level.details[mX][mY].isVolatile()) {
			if (Gfx.imageHit(Game.level.details[mX][mY].image,
					Game.level.details[mX][mY].frame,
					dx, dy)) {
				clickDetail = Game.level.details[mX][mY];
				if (Game.level.details[mX][mY].parent == null) {
					clickDetailX = mX;
					clickDetailY = mY;
					setToolTip(Bldg.getName(clickDetail.type, 0));
				} else {
					clickBldg = Game.level.details[mX][mY].parent;
					if (clickBldg.type == 5
							&& clickDetail.type != Detail.FARM) {
						setToolTip(Bldg.getName(clickDetail.type, 0));
					} else {
						setToolTip(Bldg.getName(clickBldg.type,
								clickBldg.tech));
					}
					clickDetailX = clickBldg.getX();
					clickDetailY = clickBldg.getY();

				}
				return true;
			}
		}
		return false;
	}

	/** @return true if tooltip was set (mouse inside hit areas) */
	private static boolean foregroundHit() {
		// Only map states 0 and 1 test the HUD; every other state returns false.
		switch (state) {
		case 0:
		case 1:
			// The calendar area includes the edge buffer, as does key 6's calendar test in
			// keyPressed.
			if (cursorX < Gfx.getImageWidth(HG
					.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_X
					&& cursorY < Gfx.getImageHeight(HG
							.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_Y) {
				setToolTip(Language.get(Texts.GAME_CALENDAR));
				return true;
			} else if (cursorX > Gfx.canvasWidth
					- Gfx.getImageWidth(getUnemployedImage())
					&& cursorY < Gfx.getImageHeight(getUnemployedImage())) {
				setToolTip(Language.get(Texts.GAME_UNEMPLOYED));
				return true;
			} else if (HG.hasFloatingAdView ? (cursorX > 0
					&& cursorX < Gfx.getImageWidth(HG
							.getImage("IMG_GUI_EVENTS"))
							+ Config.HUD_EDGE_BUFFER_X
					&& cursorY > Gfx.getImageHeight(HG
							.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_Y && cursorY < Gfx
							.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
							+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
							+ Config.HUD_EDGE_BUFFER_Y)
					: (cursorX > Gfx.getImageWidth(HG
							.getImage("IMG_GUI_CALENDAR"))
							+ Config.HUD_EDGE_BUFFER_X
							&& cursorX < Gfx.getImageWidth(HG
									.getImage("IMG_GUI_CALENDAR"))
									+ Gfx.getImageWidth(HG
											.getImage("IMG_GUI_EVENTS"))
									+ Config.HUD_EDGE_BUFFER_X && cursorY < (Gfx
									.getImageHeight(HG.getImage("IMG_GUI_EVENTS")) + Config.HUD_EDGE_BUFFER_Y))) {
				// The weather slot's position depends on the floating banner, as in
				// drawForegroundElements; an unknown weather value returns false even though the
				// cursor is over the slot.
				switch (Game.weather) {
				case Game.WEATHER_SUNNY:
					setToolTip(Language.get(Texts.GAME_EVENT_SUN));
					break;
				case Game.WEATHER_RAIN:
					setToolTip(Language.get(Texts.GAME_EVENT_RAIN));
					break;
				case Game.WEATHER_STORM:
					setToolTip(Language.get(Texts.GAME_EVENT_STORM));
					break;
				default:
					return false;
				}
				return true;
			} else if (Eco.trade
					&& ((HG.hasFloatingAdView ? cursorX < (Gfx
							.getImageWidth(HG.getImage("IMG_GUI_EVENTS")) + Config.HUD_EDGE_BUFFER_X)
							&& cursorY > Gfx.getImageHeight(HG
									.getImage("IMG_GUI_CALENDAR"))
									+ Gfx.getImageHeight(HG
											.getImage("IMG_GUI_EVENTS"))
											+ Config.HUD_EDGE_BUFFER_Y && cursorY < Gfx
											.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
											+ (Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS")) * 2)
											+ Config.HUD_EDGE_BUFFER_Y
									: cursorX < (Gfx.getImageWidth(HG
											.getImage("IMG_GUI_EVENTS")) + Config.HUD_EDGE_BUFFER_X)
											&& cursorY > Gfx
											.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
											+ Config.HUD_EDGE_BUFFER_Y && cursorY < Gfx
											.getImageHeight(HG.getImage("IMG_GUI_CALENDAR"))
											+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
											+ Config.HUD_EDGE_BUFFER_Y))) {
				setToolTip(Language.get(Texts.GAME_EVENT_MERCHANT));
				return true;
			}
			// hudY moves the right-hand slots down by one icon when a floating banner puts the
			// mood icon below the unemployed box, matching drawForegroundElements.
			int hudY = Config.HUD_EDGE_BUFFER_Y;
			if (Townie.townies.size() > 0) {
				if (HG.hasFloatingAdView) {
					if ((Eco.happiness < 30) || (Eco.happiness >= 90))
						hudY += Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"));
					if (cursorX > (Gfx.canvasWidth
							- Gfx.getImageWidth(HG
									.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
							&& cursorY > Gfx.getImageHeight(getUnemployedImage())
							+ Config.HUD_EDGE_BUFFER_Y
							&& cursorY < Gfx.getImageHeight(getUnemployedImage())
							+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
							+ Config.HUD_EDGE_BUFFER_Y) {
						if (Eco.happiness < 30) {
							setToolTip(Language.get(Texts.GAME_EVENT_SAD));
							return true;
						} else if (Eco.happiness >= 90) {
							setToolTip(Language.get(Texts.GAME_EVENT_HAPPY));
							return true;
						}
					}
				} else {
					// Without a floating banner the mood icon sits left of the unemployed box;
					// happiness from 30 to 89 returns false there because no icon is drawn.
					if (cursorX > (Gfx.canvasWidth
							- Gfx.getImageWidth(getUnemployedImage())
							- Gfx.getImageWidth(HG
									.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
							&& cursorY < Gfx.getImageHeight(HG
									.getImage("IMG_GUI_EVENTS"))
									+ Config.HUD_EDGE_BUFFER_Y) {
						if (Eco.happiness < 30) {
							setToolTip(Language.get(Texts.GAME_EVENT_SAD));
						} else if (Eco.happiness >= 90) {
							setToolTip(Language.get(Texts.GAME_EVENT_HAPPY));
						} else {
							// 30 - 89
							return false;
						}
						return true;
					}
				}
			}
			// The first slot below shows homeless if any, else waterless; the second slot can only
			// be waterless, since that icon moves down only when both are shown.
			if (Bldg.townhall != null) {
				if (cursorX > (Gfx.canvasWidth
						- Gfx.getImageWidth(HG
								.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
						&& cursorY > Gfx.getImageHeight(getUnemployedImage())
						+ hudY
						&& cursorY < Gfx.getImageHeight(getUnemployedImage())
						+ hudY + Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))) {
					if (Townie.homeless.size() > 0) {
						setToolTip(Language.get(Texts.GAME_EVENT_HOUSES));
						return true;
					} else if (Bldg.fountains.size() == 0) {
						// no fountains
						setToolTip(Language.get(Texts.GAME_EVENT_WATER));
						return true;
					}
				} else if (cursorX > (Gfx.canvasWidth
						- Gfx.getImageWidth(HG
								.getImage("IMG_GUI_EVENTS")) - Config.HUD_EDGE_BUFFER_X)
						&& cursorY > Gfx
						.getImageHeight(getUnemployedImage()) + hudY
						+ Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS"))
						&& cursorY < hudY
						+ Gfx.getImageHeight(getUnemployedImage())
						+ (Gfx.getImageHeight(HG.getImage("IMG_GUI_EVENTS")) * 2)) {
					if (Bldg.fountains.size() == 0) {
						// no fountains
						setToolTip(Language.get(Texts.GAME_EVENT_WATER));
						return true;
					}
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Ends the current cutscene through Scripts.hookCutsceneEnd, then starts the first queued one
	 * if any: start hook, text box capped as in setState(36), begin, then state -2. With an empty
	 * queue, cutscene keeps pointing at the finished one until state 0 or 1 clears it.
	 */
	public static void nextCutscene() {
		if (cutscene != null) Scripts.hookCutsceneEnd(cutscene);
		if (!cutscenes.isEmpty()) {
			Scripts.hookCutsceneStart(cutscene = (Cutscene) cutscenes.firstElement());
			cutscenes.removeElementAt(0);
			if (cutscene.smartbox != null) {
				cutscene.smartbox.snapHeight(0, cutscene.smartbox.content_height - Gfx.canvasHeight / 4 > HG
						.getOffset("OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT") ? Gfx.canvasHeight / 4
						: cutscene.smartbox.content_height);
			}
			cutscene.begin();
			setState(-2);
		}
	}

	public static void addCutscene(Cutscene scene) {
		cutscenes.addElement(scene);
	}

	/**
	 * Empties the queue without running end hooks and returns to state 0, which clears cutscene
	 * again.
	 */
	public static void clearCutscenes() {
		cutscenes.removeAllElements();
		cutscene = null;
		setState(0);
	}

	/**
	 * Pointer entry point. Icon-bar taps come first, in any state that still has icons, and act as
	 * key 6 on the tapped icon. Then taps beside a window stand in for direction keys, and finally
	 * each state handles the tap; map states move the cursor to it and run the hover test.
	 */
	public static boolean pointerPressed(final int x, final int y,
			final boolean isDown, boolean isClick) {
		clickFlag = false;
		clickDetail = null;
		clickTile = null;
		if (iconImages.size() > 0 && isDown) {
			// Icon x positions follow drawWindowIcons: one icon at the right inset, several spread
			// between the insets, shifted left by half the enabled icon image width.
			int start = (iconImages.size() == 1) ? (windowX + windowW - HG
					.getOffset("OFFSET_WINDOW_ICON_X"))
					: (windowX + HG.getOffset("OFFSET_WINDOW_ICON_X"));
			int inc = (windowW - HG.getOffset("OFFSET_WINDOW_ICON_X") * 2)
					/ Math.max(iconImages.size() - 1, 1);
			start -= Gfx.getImageWidth(HG.getImage("IMG_WINDOW_ICONS_ENABLED")) / 2;
			for (int i = 0; i < iconImages.size(); i++) {
				// The hit box top is the icon bar y plus the enabled image's y offset minus the
				// icon's height.
				if (checkBounds(
						x,
						y,
						start + i * inc,
						windowIconBarY
								+ Gfx.getImageProperty(HG.getImage("IMG_WINDOW_ICONS_ENABLED"),
										Gfx.IMAGE_PROPERTY_OFFSET_Y)
								- Gfx.getImageHeight(iconImages.elementAt(i)),
						Gfx.getImageWidth(iconImages.elementAt(i)),
						Gfx.getImageHeight(iconImages.elementAt(i)))) {
					guiCursorIconIndex = i;
					guiCursorState = CURSOR_ICONS;
					logMessage(" clicked on icon # "
							+ guiCursorIconIndex);
					// Routed as key 6 with focus on the icon bar, so the state's icon command
					// runs; a state without icon handling treats it like any other key 6.
					return keyPressed(6, false, false);
				}
			}
		}
		// taps beside a window act like arrow keys
		switch (state) {
		// State 3 draws no window of its own, so these tests use the geometry left by the last
		// window state: above it acts as key 2 and below it as key 5.
		case 3:
			if (x > windowX && x < windowX + windowW && y < windowY) {
				if (isDown) {
					return keyPressed(2, false, false);
				}
			}
			if (x > windowX && x < windowX + windowW
					&& y > windowY + windowH) {
				if (isDown) {
					return keyPressed(5, false, false);
				}
			}
			// fall through
		case 5:
		case 10:
		case 21:
		case 25:
		case 26:
		case 27:
			// Left of the window acts as key 3 and right of it as key 4, within the window's
			// vertical span.
			if (x < windowX && y > windowY && y < windowY + windowH) {
				if (isDown) {
					return keyPressed(3, false, false);
				}
			}
			if (x > windowX + windowW && y > windowY
					&& y < windowY + windowH) {
				if (isDown) {
					return keyPressed(4, false, false);
				}
			}
			break;
		}
		switch (state) {
		case 3:
		case 5:
			// A tap inside the window confirms with key 6. Otherwise state 3 closes on a press and
			// state 5 ignores the tap; both report it as handled.
			if (x > windowX && x < windowX + windowW && y > windowY
					&& y < windowY + windowH) {
				if (isDown) {
					return keyPressed(6, false, false);
				}
			}
			if (isDown && state == 3) setState(0);
			return true;
		case 2:
			if (isDown) {
				// On high-density screens each action hit box grows by 20 px at both ends along
				// its own axis: the top and bottom boxes in height, the side boxes in width.
				int hitMargin = 0;
				if (J2MEActivity.getInstance().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH)
					hitMargin = 20;
				int w = Gfx.getImageWidth(HG.getImage("IMG_ICONS_ACTION"));
				int h = Gfx.getImageHeight(HG.getImage("IMG_ICONS_ACTION"));
				if (checkBounds(
						x,
						y,
						cursorX - w / 2,
						cursorY
								- h
								+ Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_BUILD"),
										Gfx.FRAME_PROPERTY_OFFSET_Y) / 2 - hitMargin, w, h + 2 * hitMargin)) {
					// keyPressed records the direction and keyReleased carries the action out, so
					// one tap does both; a tap that misses all four boxes closes the menu.
					keyPressed(2, false, false);
					return keyReleased(2);
				} else if (checkBounds(
						x,
						y,
						cursorX - w / 2,
						cursorY
								+ Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_LOG"),
										Gfx.FRAME_PROPERTY_OFFSET_Y) / 2 - hitMargin, w, h + 2 * hitMargin)) { // Town Log
					keyPressed(5, false, false);
					return keyReleased(5);
				} else if (checkBounds(
						x,
						y,
						cursorX
								- w
								+ Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_STATS"),
										Gfx.FRAME_PROPERTY_OFFSET_X) / 2 - hitMargin, cursorY - h / 2, w + 2 * hitMargin,
										h)) { // Town Stats
					keyPressed(3, false, false);
					return keyReleased(3);
				} else if (checkBounds(
						x,
						y,
						cursorX + Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_STORES"), Gfx.FRAME_PROPERTY_OFFSET_Y) / 2
								- hitMargin, cursorY - h / 2, w + 2 * hitMargin, h)) { // Town Stores
					keyPressed(4, false, false);
					return keyReleased(4);

				} else {
					setState(0);
					return false;
				}
			}
			return false;
		case 25:
			return guiTrade_onPointerPressed(isDown, x, y);
		case 10:
		case 26:
		case 27:
			return guiBldg_onPointerPressed(isDown, x, y);
		case 21:
			return guiFight_onPointerPressed(isDown, x, y);
		case -2:
			if (cutscene.smartbox != null)
				cutscene.smartbox.setScrollSpeed(0, 0);
			if (isDown) return cutscene.keyPressed(6, false, false);
			return false;
		default:
			// A tap off the calendar forgets an earlier calendar press.
			boolean onCalendar = (x < Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR")) && y < Gfx
					.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")));
			if (!onCalendar) clickedCalendar = false;
			cursorX = x;
			cursorY = y;
			clickFlag = false;
			updateHover();
			// A real click, or a second press after one on the calendar, acts like key 6;
			// otherwise a press on the calendar is remembered for the next one.
			if ((isClick && isDown) || (isDown && clickedCalendar)) {
				clickedCalendar = false;
				return keyPressed(6, false, false);
			}
			if (isDown) {
				clickedCalendar = onCalendar;
			}
			break;
		}
		return false;
	}

	/**
	 * Long presses are reported as handled only in the game state while the map or a placement
	 * preview is shown.
	 */
	public static boolean handleLongClick() {
		if (HG.getState() == State.GAME && (state == 0 || state == 1 || state == 4 || state == 6)) return true;
		return false;
	}

	/**
	 * Drags: cutscenes scroll their text by the vertical delta, storage scrolls its list, the
	 * trade, fight and building windows have their own handlers, other window states swallow the
	 * drag, and any remaining state pans the camera.
	 */
	public static boolean pointerMoved(int x, int y, int oldX, int oldY) {
		clickFlag = false;
		clickDetail = null;
		clickTile = null;
		switch (state) {
		case -2:
			if (cutscene.smartbox != null)
				cutscene.smartbox.setScrollSpeed(0, oldY - y);
			return false;
		case 22:
			int dx, dy;
			dx = Math.abs(x - oldX);
			dy = y - oldY;
			// Only a more vertical than horizontal drag scrolls: upward raises listPos by the
			// distance, clamped to listMax, and downward lowers it, clamped to 0.
			if (dx < Math.abs(dy)) {
				// Up
				if (y < oldY)
					listPos = Math.min(listMax, listPos + (oldY - y));
				else if (y > oldY) listPos = Math.max(0, listPos - dy);
			}
			return false;
		case -1:
		case 3:
		case 5:
			return true;
		case 21:
			return guiFight_onPointerMoved(x, y, oldX, oldY);
		case 29:
			return true;
		case 25:
			requestTraderUpdateIndex = false;
			return guiTrade_onPointerMoved(x, y, oldX, oldY);
		case 24:
		case 23:
			return true;
		case 10:
		case 26:
		case 27:
			return guiBldg_onPointerMoved(x, y, oldX, oldY);
		default:
			// drag pans the camera
			if (y < oldY) {
				// The camera moves against the finger and the cursor by the same amount the other
				// way, so the map point under the cursor stays put; clipCamera then pulls the
				// camera back into the volume.
				camY += Math.abs(oldY - y);
				cursorY -= Math.abs(oldY - y);
			} else if (y > oldY) {
				camY -= Math.abs(y - oldY);
				cursorY += Math.abs(y - oldY);
			}
			if (x > oldX) {
				camX -= Math.abs(x - oldX);
				cursorX += Math.abs(oldX - x);
			} else if (x < oldX) {
				camX += Math.abs(oldX - x);
				cursorX -= Math.abs(oldX - x);
			}
			clipCamera();
			return false;
		}
	}
	// -----------------------------------------------------------------------

	public static boolean keyPressed(int keyCode, boolean down, boolean repeat) {
		cursorXdir = 0;
		cursorYdir = 0;

		// held keys only repeat every 120 ticks, and only in states that scroll or move the cursor
		if (repeat && KeyHandler.getKeyPressTime(keyCode)%120 != 0) {
			// Example: a repeat with press time 240 passes and 250 is dropped, unless the state is
			// 0, 1, 4, 6, 22 or 25.
			if (state != 0 && state != 1 && state != 4 && state != 6 && state != 22 && state != 25) {
				return false;
			}
		}
		
		switch (state) {
		case -2:
			// In a cutscene, key 16 while the mission log is displayed is passed on as key 8;
			// every other key reaches the cutscene unchanged.
			if (keyCode != 16 || !Mission.logDisplayed) {
				return cutscene.keyPressed(keyCode, down, repeat);
			}
			cutscene.keyPressed(8, down, repeat);
			return true;
		case -1:
			return false;
		case 2:
			switch (keyCode) {
			// Keys 2 to 5 only record a direction and return false; keyReleased carries it out. A
			// direction whose action is unavailable leaves choice_action unchanged.
			case 2:
				if (Game.buildingAllowed && buildables.size() > 0) {
					choice_action = ACTION_BUILD;
				}
				return false;
			case 3:
				if (Bldg.townhall != null) {
					choice_action = ACTION_STATS;
				}
				return false;
			case 4:
				if (Bldg.townhall != null) {
					choice_action = ACTION_TRADE;
				}
				return false;
			case 5:
				if (Bldg.townhall != null) {
					choice_action = ACTION_LOG;
				}
				return false;
			case 7:
				pushHelpMenu(new Menu(MenuDef.STATE_ACTIONMENU_HELP));
				return true;
			case 6:
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 3:
			switch (keyCode) {
			case 2:
				// buildtechs holds the highest tech for the type, so choice_tech cycles through 0
				// to that value. Example with maximum 2: up from 2 gives 0, down from 0 gives 2.
				// The sound plays only when the maximum is above 1.
				choice_tech++;
				if (choice_tech > buildtechs.elementAt(choice_type)) {
					choice_tech = 0;
				}
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildtechs.elementAt(choice_type) > 1) {
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			case 3:
				// Changing type wraps around the list and resets the tech to 0.
				choice_type--;
				if (choice_type < 0) {
					choice_type += buildables.size();
				}
				choice_tech = 0;
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildables.size() > 1) {
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			case 4:
				choice_type++;
				choice_type %= buildables.size();
				choice_tech = 0;
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildables.size() > 1) {
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			case 5:
				choice_tech--;
				if (choice_tech < 0) {
					choice_tech = buildtechs.elementAt(choice_type);
				}
				setToolTip(Bldg.getName(buildables.elementAt(choice_type), choice_tech));
				if (buildtechs.elementAt(choice_type) > 1) {
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			case 6:
			case 7:
				// Creates the preview through Bldg.make with the chosen type and tech, then enters
				// placement state 4.
				placeable = Bldg.make(buildables.elementAt(choice_type), choice_tech, 0, true);
				setState(4);
				Sound.play(Sounds.GUI_POP);
				return true;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 4:
		case 6:
			switch (keyCode) {
			// In placement the direction keys steer the cursor, and the preview follows the hover
			// tile.
			case 2:
				cursorYdir = -1;
				return false;
			case 3:
				cursorXdir = -1;
				return false;
			case 4:
				cursorXdir = +1;
				return false;
			case 5:
				cursorYdir = +1;
				return false;
			case 6:
			case 7:
				// Confirm only acts when the preview validates at its own position. If place()
				// succeeds and the object is a Bldg, it becomes extensible; in either case
				// extensible's extension list is read and the extension choice opens.
				if (placeable.validate(placeable.getX(), placeable.getY())) {
					boolean placed = placeable.place();
					Sound.play(Sounds.GUI_BUILD);
					if (placed) {
						if (placeable instanceof Bldg) {
							Gui.extensible = (Bldg) placeable;
						}
						Gui.extensions = Gui.extensible.getExtensions();
						setState(5);
					} else {
						// In state 6 the last extension is placed: the base building is placed
						// again (which only answers that question), extensible is cleared and the
						// placement ends.
						if (state == 6) {
							placed = extensible.place();
							extensible = null;
							logMessage("Extensible re-placed, result: " + placed);
						}
						setState(0);
					}
				}
				return true;
			case 8:
			case 22:
				// Cancelling downgrades the building whose extensions were being placed, if any,
				// before returning to the map.
				if (Gui.extensible != null) {
					Gui.extensible.downgrade();
				}
				setState(0);
				return true;
			default:
				return false;
			}
		case 5:
			if (KeyHandler.getKeyPressTime(keyCode)%120 != 0 && repeat) {
				return false;
			}
			switch (keyCode) {
			case 3:
				// The extension index wraps in both directions.
				extensionIndex--;
				if (extensionIndex < 0) {
					extensionIndex += extensions.length;
				}
				setToolTip(Bldg.getName(extensions[extensionIndex], 0));
				Sound.play(Sounds.GUI_CHANGE);
				return true;
			case 4:
				extensionIndex++;
				extensionIndex %= extensions.length;
				setToolTip(Bldg.getName(extensions[extensionIndex], 0));
				Sound.play(Sounds.GUI_CHANGE);
				return true;
			case 6:
			case 7:
				// The chosen extension becomes the new preview in placement state 6.
				placeable = extensible.makeExtension(extensions[extensionIndex]);
				setState(6);
				Sound.play(Sounds.GUI_POP);
				return true;
			case 8:
			case 22:
				// Cancelling the extension choice downgrades extensible, so state 5 needs it set.
				extensible.downgrade();
				setState(0);
				return true;
			default:
				return false;
			}
		case 7:
			switch (keyCode) {
			case 6:
			case 7:
				// A successful upgrade opens the extension choice for clickBldg, starting at the
				// first extension.
				boolean upgraded = clickBldg.upgrade();
				Sound.play(Sounds.GUI_BUILD);
				if (upgraded) {
					if (state != 6) {
						extensionIndex = 0;
					}
					extensible = clickBldg;
					extensions = extensible.getExtensions();
					setState(5);
				} else {
					if (state == 6) {
						boolean placed = extensible.place();
						extensible = null;
						logMessage("Extensible re-placed, result: " + placed);
					}
					setState(0);
				}
				return true;
			case 8:
			case 22:
				// Cancel returns to the window that opened the question, which setState saved in
				// lastState; re-entering it rebuilds that window.
				setState(lastState);
				return true;
			default:
				return false;
			}
		case 8:
			switch (keyCode) {
			// Confirming destroys clickBldg and returns to the map.
			case 6:
			case 7:
				Sound.play(Sounds.GUI_DEMOLISH);
				clickBldg.destroy();
				setState(0);
				return true;
			case 8:
			case 22:
				setState(lastState);
				return true;
			default:
				return false;
			}
		case 9:
			switch (keyCode) {
			// Only key 7 confirms cancelling an upgrade here; key 6 falls to the default and does
			// nothing.
			case 7:
				Sound.play(Sounds.GUI_DEMOLISH);
				clickBldg.downgrade();
				setState(0);
				return true;
			case 8:
			case 22:
				setState(lastState);
				return true;
			default:
				return false;
			}
		case 21:
			// Keys 7, 8 and 22 work regardless of focus; on the icon bar key 2 jumps to the last
			// row and key 5 to the first.
			if (keyCode == 7) {
				pushHelpMenu(new Menu(MenuDef.STATE_HELP_GAMEPLAY_REVOLUTION));
				return true;
			}
			if (keyCode == 8 || keyCode == 22) {
				setState(0);
				return true;
			}
			// With the icon bar focused, key 6 leaves the window only on the enter icon.
			if (guiCursorState == CURSOR_ICONS) {
				switch (keyCode) {
				case 2:
					guiCursorLineIndex = guiCursorLineMax;
					guiCursorState = CURSOR_STATIC;
					setToolTip(getStaticCursorTooltip());
					return true;
				case 3:
					prevWindowIcon();
					return true;
				case 4:
					nextWindowIcon();
					return true;
				case 5:
					guiCursorLineIndex = 0;
					guiCursorState = CURSOR_STATIC;
					setToolTip(getStaticCursorTooltip());
					return true;
				case 6:
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ENTER")) {
						setState(0);
					}
					return false;
				default:
					return false;
				}
			}
			switch (keyCode) {
			case 2:
				if (guiCursorLineIndex > 0) {
					guiCursorLineIndex--;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = CURSOR_ICONS;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			case 3:
				if (guiCursorLineIndex == 0) {
					// Key 3 withdraws one unit from the selected row's fight, only when a Fight
					// exists.
					if (clickBldg.fight != null) {
						clickBldg.fight.removePropagandie(false);
						Sound.play(Sounds.GUI_CHANGE);
					}
				} else if (clickBldg.fight != null) {
					clickBldg.fight.removeSoldier(false);
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			case 4:
				if (guiCursorLineIndex == 0) {
					// Key 4 sends an idle propagandist or soldier, creating the Fight on first
					// use. Creating it from the soldier row also selects row 1 and plays the
					// sound; later soldier additions play no sound.
					if (Townie.propagandies_slackers.size() > 0) {
						if (clickBldg.fight == null) {
							clickBldg.fight = new Fight(clickBldg);
						}
						clickBldg.fight.addPropagandie();
						Sound.play(Sounds.GUI_CHANGE);
					}
				} else if (Townie.soldiers_slackers.size() > 0) {
					if (clickBldg.fight == null) {
						clickBldg.fight = new Fight(clickBldg);
						clickBldg.fight.addSoldier();
						Sound.play(Sounds.GUI_CHANGE);
						guiCursorLineIndex = 1;
						setToolTip(getStaticCursorTooltip());
					} else {
						clickBldg.fight.addSoldier();
					}
				}
				return true;
			case 5:
				if (guiCursorLineIndex < guiCursorLineMax) {
					guiCursorLineIndex++;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = CURSOR_ICONS;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			case 6:
				guiCursorState = CURSOR_ICONS;
				guiCursorIconIndex = iconImages.size()-1;
				setToolTip(getWindowIconTooltip());
				return true;
			default:
				return false;
			}
		case 22:
			switch (keyCode) {
			case 2:
				// Up and down scroll the list by LIST_SCROLL_SPEED within 0..listMax; left and
				// right move along the icon bar.
				listPos = Math.max(0, listPos - LIST_SCROLL_SPEED);
				return false;
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 5:
				listPos = Math.min(listMax, listPos + LIST_SCROLL_SPEED);
				return false;
			case 6:
				// A disabled icon yields -1 and so closes the window like enter. The economy icon
				// clears clickBldg, opens the town hall window and puts focus on its first icon.
				if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
					setState(7);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
					setState(8);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
					clickBldg = null;
					setState(23);
					guiCursorIconIndex = 0;
					setToolTip(getWindowIconTooltip());
				} else {
					setState(0);
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(MenuDef.STATE_HELP_RESOURCES));
				return true;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 23:
			switch (keyCode) {
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 6:
				if (guiCursorState == CURSOR_ICONS) {
					// The economy icon switches to the storage window without a building; the
					// upgrade icon upgrades the town hall through state 7.
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
						clickBldg = null;
						setState(22);
						guiCursorIconIndex = 0;
						setToolTip(getWindowIconTooltip());
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
						// clickBldg must point at the town hall here, since state 7 previews and
						// upgrades clickBldg.
						clickBldg = Bldg.townhall;
						setState(7);
						setToolTip(getWindowIconTooltip());
					} else {
						setState(0);
					}
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(MenuDef.STATE_HELP_TOWN_INFO));
				return false;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		// Houses and fountains: icon commands only, with help from the building type.
		case 24:
		case 28:
			switch (keyCode) {
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 6:
				if (guiCursorState == CURSOR_ICONS) {
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
						setState(7);
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
						setState(8);
					} else {
						setState(0);
					}
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(getMenuForBuilding(clickBldg.type)));
				return false;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 25:
			// With focus on the icons, key 2 returns to the list at the middle visible row.
			if (guiCursorState == CURSOR_ICONS) {
				switch (keyCode) {
				case 2:
					guiCursorState = CURSOR_STATIC;
					guiCursorLineIndex = Math.min(tradelist.size()-1,
							listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") + windowDLines / 2);
					setToolTip(getStaticCursorTooltip());
					return false;
				case 3:
					prevWindowIcon();
					return true;
				case 4:
					nextWindowIcon();
					return true;
				case 6:
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
						setState(8);
					} else {
						setState(0);
					}
					return true;
				case 7:
					pushHelpMenu(new Menu(MenuDef.STATE_HELP_TRADE));
					return true;
				case 8:
				case 22:
					setState(0);
					return true;
				default:
					return false;
				}
			}
			switch (keyCode) {
			case 2:
				// The row cursor wraps at both ends and asks drawTradeMenu to scroll it into view.
				guiCursorLineIndex--;
				if (guiCursorLineIndex < 0) guiCursorLineIndex = tradelist.size()-1;
				requestTraderUpdateIndex = true;
				return true;
			case 3:
				// Keys 3 and 4 sell or buy one step of the selected stock through Eco; the row
				// index must be valid here.
				Eco.sell(tradelist.elementAt(guiCursorLineIndex));
				return false;
			case 4:
				Eco.buy(tradelist.elementAt(guiCursorLineIndex));
				return false;
			case 5:
				guiCursorLineIndex++;
				if (guiCursorLineIndex > tradelist.size()-1) guiCursorLineIndex = 0;
				requestTraderUpdateIndex = true;
				return true;
			case 6:
				// Focus moves to the icon bar and the row becomes -1, which hides the selection
				// and stops the list from easing toward a row.
				guiCursorLineIndex = -1;
				guiCursorState = CURSOR_ICONS;
				guiCursorIconIndex = iconImages.size()-1;
				setToolTip(getWindowIconTooltip());
				return true;
			case 7:
				pushHelpMenu(new Menu(MenuDef.STATE_HELP_TRADE));
				return true;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		case 29:
			switch (keyCode) {
			case 3:
				prevWindowIcon();
				return true;
			case 4:
				nextWindowIcon();
				return true;
			case 6:
				if (guiCursorState == CURSOR_ICONS) {
					if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
						setState(7);
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
						// The economy icon returns to the building's management window and puts
						// focus on its second-to-last icon.
						enterManagementState();
						guiCursorState = CURSOR_ICONS;
						guiCursorIconIndex = iconImages.size()-2;
						setToolTip(getWindowIconTooltip());
					} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
						setState(8);
					} else {
						setState(0);
					}
				}
				return true;
			case 7:
				pushHelpMenu(new Menu(getMenuForBuilding(clickBldg.type)));
				return false;
			case 8:
			case 22:
				setState(0);
				return true;
			default:
				return false;
			}
		// These window states break out to the shared row and icon code below.
		case 10:
		case 26:
		case 27:
			break;
		default:
			switch (keyCode) {
			case 2:
				cursorYdir = -1;
				return false;
			case 3:
				cursorXdir = -1;
				return false;
			case 4:
				cursorXdir = +1;
				return false;
			case 5:
				cursorYdir = +1;
				return false;
			case 6:
				// Key 6 on the calendar advances the day. Elsewhere it stops the cursor, hit-tests
				// again and opens the management window for a hovered building part, or the action
				// menu otherwise.
				if (cursorX < Gfx.getImageWidth(HG.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_X 
						&& cursorY < Gfx.getImageHeight(HG.getImage("IMG_GUI_CALENDAR")) + Config.HUD_EDGE_BUFFER_Y) {
					Game.nextDay();
					return true;
				}
				stopCursor();
				clickFlag = false;
				clickMap();
				if (clickDetail != null && clickBldg != null) {
					if (clickBldg != null) {
						enterManagementState();
					}
					return true;
				}
				setState(2);
				return true;
			case 7:
				// Key 7 switches SPEED_SINGLE to SPEED_TRIPLE and any other speed, 0 included, to
				// SPEED_SINGLE.
				if (Game.speed != 0 && Game.speed == Game.SPEED_SINGLE) {
					Game.speed = Game.SPEED_TRIPLE;
				} else {
					Game.speed = Game.SPEED_SINGLE;
				}
				return true;
			case 16:
				// The mission log opens only once a town hall exists and no cutscene is set.
				if (Bldg.townhall != null && cutscene == null) {
					setState(0);
					Mission.showLog();
					Mission.logDisplayed = true;
				}
				return false;
			case 19:
				Game.nextDay();
				return true;
			case 20:
				// Centres the camera on the town hall, or moves it to (aX, dY) without one, using
				// the same formulas as calculateParameters; updateCamera clips the result.
				if (Bldg.townhall == null) {
					camX = aX;
					camY = dY;
				} else {
					camX = Bldg.townhall.getX() * (Level.tilewidth/2) + Bldg.townhall.getY() * (Level.tilewidth/2) - Gfx.canvasWidth/2;
					camY = Bldg.townhall.getY()*(Level.tileheight/2) - Bldg.townhall.getX()*(Level.tileheight/2) - Gfx.canvasHeight/2;
				}
				return true;
			default:
				return false;
			}
		}

		// Key 7 opens the building's help but does not return, so the code below still runs; key 7
		// matches none of its cases and falls through to false.
		if (keyCode == 7) {
			pushHelpMenu(new Menu(getMenuForBuilding(clickBldg.type)));
		} else if (keyCode == 8 || keyCode == 22) {
			setState(0);
			return true;
		}

		// Icon focus: key 2 jumps to the last row, key 5 to the first, keys 3 and 4 move along the
		// bar and key 6 runs the icon's command.
		if (guiCursorState == CURSOR_ICONS) {
			if (keyCode == 2) {
				guiCursorLineIndex = guiCursorLineMax;
				guiCursorState = CURSOR_STATIC;
				setToolTip(getStaticCursorTooltip());
				return true;
			}
			if (keyCode == 3) {
				prevWindowIcon();
				return true;
			}
			if (keyCode == 4) {
				nextWindowIcon();
				return true;
			}
			if (keyCode == 5) {
				guiCursorLineIndex = 0;
				guiCursorState = CURSOR_STATIC;
				setToolTip(getStaticCursorTooltip());
				return true;
			}
			if (keyCode == 6) {
				if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_UPGRADE")) {
					setState(7);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_DEMOLISH")) {
					setState(8);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_CANCELUPGRADE")) {
					setState(9);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ECONOMY")) {
					setState(29);
				} else if (getWindowIconCommand() == HG.getImageFrame("FRM_ICON_ENTER")) {
					setState(0);
				}
				// The tooltip is refreshed from the icon list of whatever window the command
				// opened.
				setToolTip(getWindowIconTooltip());
			}
		} else {
			if (keyCode == 2) {
				if (guiCursorLineIndex > 0) {
					guiCursorLineIndex--;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = CURSOR_ICONS;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			}
			if (keyCode == 3) {
				// Row focus: key 3 on row 0 removes a worker and on row 1 moves one worker from
				// the primary to the secondary project when the primary has one and the secondary
				// has room; key 4 does the reverse, and adding a worker also reassigns task lists.
				if (guiCursorLineIndex == 0) {
					clickBldg.removeWorker();
					Sound.play(Sounds.GUI_CHANGE);
				} else if (clickBldg.getPrimaryProjectWorkers() > 0
						&& clickBldg.getSecondaryProjectWorkers() < clickBldg.getSecondaryProjectCapacity()) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers()-1, clickBldg.getSecondaryProjectWorkers()+1);
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			}
			if (keyCode == 4) {
				if (guiCursorLineIndex == 0) {
					clickBldg.addWorker();
					clickBldg.assignTasklists();
					Sound.play(Sounds.GUI_CHANGE);
				} else if (clickBldg.getSecondaryProjectWorkers() > 0
						&& clickBldg.getPrimaryProjectWorkers() < clickBldg.getPrimaryProjectCapacity()) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers()+1, clickBldg.getSecondaryProjectWorkers()-1);
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			}
			if (keyCode == 5) {
				if (guiCursorLineIndex < guiCursorLineMax) {
					guiCursorLineIndex++;
					setToolTip(getStaticCursorTooltip());
				} else {
					guiCursorState = CURSOR_ICONS;
					guiCursorIconIndex = iconImages.size()-1;
					setToolTip(getWindowIconTooltip());
				}
				return true;
			}
			if (keyCode == 6) {
				guiCursorState = CURSOR_ICONS;
				guiCursorIconIndex = iconImages.size()-1;
				setToolTip(getWindowIconTooltip());
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the cutscene and the action menu react. In state 2, releasing any direction key carries
	 * out the recorded choice_action, whichever key it was; ACTION_NONE does nothing but still
	 * returns true.
	 */
	public static boolean keyReleased( int keyCode ){
		cursorXdir = 0;
		cursorYdir = 0;

		switch( state ){
			case -2:
				// cutscene
				return cutscene.keyReleased( keyCode );

			case 2:
				// choice
				switch( keyCode ){
					case 2:
					case 3:
					case 4:
					case 5:
						// do choice
						switch( choice_action ){
							// Trading needs Eco.canTrade(); otherwise the same direction opens the
							// storage window.
							case ACTION_LOG:
								// show mission log
								setState( 0 );
								Mission.showLog();
								break;

							case ACTION_STATS:
								setState( 23 );
								break;

							case ACTION_TRADE:
								if( Eco.canTrade() ) {
									setState( 25 );
								} else {
									setState( 22 );
								}
								break;

							case ACTION_BUILD:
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

	/**
	 * Help menus get a back decline softkey before HG.pushMenu shows them.
	 */
	public static void pushHelpMenu( Menu menu ) {
		menu.softkeyDeclineCommand = Command.BACK;
		menu.softkeyDeclineIcon = HG.getImageFrame("FRM_SK_BACK");
		HG.pushMenu( menu );
	}

	/**
	 * Picks the window for clickBldg, which must be set: hostile or fighting buildings get the
	 * fight window only once a town hall exists (otherwise the state stays), unfinished ones the
	 * construction window, and finished ones a window by type, with 10 for types not listed.
	 */
	public static void enterManagementState(){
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

	/**
	 * Selects bldg and opens its management window; bldg must not be null.
	 */
	public static void enterManagementState(Bldg bldg) {
		Gui.clickBldg = bldg;
		Gui.enterManagementState();
	}
	

	/**
	 * True in any state other than -1, 0 and 1 while bldg is the clicked building; two nulls also
	 * compare equal.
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

	/**
	 * Must run after the level and canvas size are known: builds the scroll volume, puts the
	 * cursor a quarter into the screen, derives cursor and list speeds and places the camera.
	 */
	public static void calculateParameters() {
		calculateConstraints();
		cursorX = Gfx.canvasWidth / 4;
		cursorY = Gfx.canvasHeight / 4;
		CURSOR_MAX_SPEED = Math.max( 1, Math.min( Gfx.canvasWidth, Gfx.canvasHeight ) * Config.DELAY / CURSOR_SCREEN_PASS_DURATION );
		CURSOR_ACCEL = Math.max( 1, CURSOR_MAX_SPEED * Config.DELAY / CURSOR_ACCEL_TIME );
		CURSOR_DECEL = Math.max( 1, CURSOR_MAX_SPEED * Config.DELAY / CURSOR_DECEL_TIME );
		MAP_CORNER_LOCK_THRESHOLD = CURSOR_MAX_SPEED * CURSOR_MAX_SPEED * CURSOR_MAX_SPEED;
		LIST_SCROLL_SPEED = HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * Config.DELAY / 500;
		// body lines fitting next to tooltip, window frame and calendar, kept between 3 and 6
		MAXIMUM_DYNAMIC_LINES = ( Gfx.canvasHeight - ( TOOLTIP_HEIGHT + HG.getOffset("OFFSET_WINDOW_TOP_HEIGHT")
				+ HG.getOffset("OFFSET_WINDOW_BOTTOM_HEIGHT") + Gfx.getImageHeight( HG.getImage("IMG_GUI_CALENDAR") ) * 2
				+ HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * 2 ) ) / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		// Example: canvas 480, tooltip 30, top and bottom 20 each, calendar 50, body 40: (480 -
		// 250) / 40 = 5, which stays 5 after clamping to 3..6.
		MAXIMUM_DYNAMIC_LINES = Math.max( Math.min( MAXIMUM_DYNAMIC_LINES, ENOUGH_DYNAMIC_LINES ), MINIMUM_DYNAMIC_LINES );
		// Without a town hall the camera starts at (aX, dY); with one it is centred on the town
		// hall's projected tile.
		if( Bldg.townhall == null ) {
			camX = aX;
			camY = dY;
		} else {
			// center the camera on the town hall
			int halfTileW = Level.tilewidth / 2;
			int halfTileH = Level.tileheight / 2;
			camX = Bldg.townhall.getX() * halfTileW + Bldg.townhall.getY() * halfTileW - Gfx.canvasWidth / 2;
			camY = Bldg.townhall.getY() * halfTileH - Bldg.townhall.getX() * halfTileH - Gfx.canvasHeight / 2;
		}
	}

	/**
	 * Zeroes speed, direction and acceleration on both axes so the cursor halts at once instead of
	 * decaying.
	 */
	public static void stopCursor() {
		cursorXaccel = 0;
		cursorXdir = 0;
		cursorXspeed = 0;
		cursorYaccel = 0;
		cursorYdir = 0;
		cursorYspeed = 0;
	}

	/**
	 * Writing state = 0 first means the setState(0) inside clearCutscenes sees no change, so its
	 * banner switch is skipped.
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

	/**
	 * Only static members; no instances.
	 */
	private Gui() {}


/**
 * Rebuilds the row geometry from the heights Widgets.drawHeader and drawBody return for a null
 * Graphics. A press on a row selects it; gui_clicked is set for a first press, or when the row was
 * already selected, so later drags adjust that row. Values change only on a first press on the row
 * already selected.
 */
private static boolean guiBldg_onPointerPressed(boolean isFirstPointer, int x, int y) {
	int windowY = Gui.windowY;
	int lineY = windowY + Widgets.drawHeader(null, windowX, windowY, windowW);
	int lineH = Widgets.drawBody(null, windowX, lineY, windowW);
	int secondLineY = lineY + lineH;
	int prevLine = guiCursorLineIndex;
	gui_clicked = false;
	gui_ignoreRelease = false;
	// The second row counts only when guiCursorLineMax allows it, that is when the building has a
	// project split.
	if (checkBounds(x, y, windowX, lineY, windowW, lineH)) {
		if (isFirstPointer) {
			guiCursorLineIndex = 0;
		}
		if (isFirstPointer || prevLine == guiCursorLineIndex) {
			gui_clicked = true;
		}
	} else if (checkBounds(x, y, windowX, secondLineY, windowW, lineH) && guiCursorLineMax > 0) {
		if (isFirstPointer) {
			guiCursorLineIndex = 1;
		}
		if (isFirstPointer || prevLine == guiCursorLineIndex) {
			gui_clicked = true;
		}
	}
	if (isFirstPointer && gui_clicked) {
		int barStart = windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X")
			+ (HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + HG.getOffset("OFFSET_ITEM_SPACING_X"));
		int barWidth = windowW - (barStart - windowX) - HG.getOffset("OFFSET_WINDOW_RIGHT_X");
		// The project row's bar ends one block earlier to leave room for the secondary icon.
		if (guiCursorLineIndex != 0) {
			barWidth -= HG.getOffset("OFFSET_BLOCK_BASE_WIDTH");
		}
		int offsetX = x - barStart;
		// first line: number of workers
		if (guiCursorLineIndex == 0 && prevLine == guiCursorLineIndex) {
			int maxWorkers = clickBldg.getMaxWorkers();
			int workers = clickBldg.getWorkers();
			// Tapping the worker icon removes all workers, and tapping just right of the bar sets
			// the maximum.
			if (x >= windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") && x <= barStart) {
				clickBldg.removeAllWorkers();
				if (workers != 0) {
					Sound.play(Sounds.GUI_CHANGE);
				}
				return true;
			}
			int barEnd = barStart + barWidth;
			int target;
			if (x >= barEnd && x <= HG.getOffset("OFFSET_WINDOW_RIGHT_X") + barEnd) {
				target = maxWorkers;
			} else {
				target = workers;
			}
			if (x > barStart && x < barEnd) {
				// Inside the bar the tapped notch is the target. Example: bar 200 px and 5 workers
				// max give 40 px notches; a tap 90 px in targets 90 / 40 + 1 = 3. Tapping the
				// notch equal to the current count lowers it by one, so the last filled notch
				// toggles off.
				target = offsetX / (barWidth / maxWorkers) + 1;
				if (target <= workers && workers - target < 1) {
					target--;
				}
			}
			if (target == workers) {
				return true;
			}
			if (target > workers) {
				// Workers are added or removed one call at a time until the count reaches the
				// target.
				for (int n = target; n > workers; n--) {
					clickBldg.addWorker();
					clickBldg.assignTasklists();
				}
				Sound.play(Sounds.GUI_CHANGE);
				return true;
			}
			if (target < workers) {
				for (int n = target; n < workers; n++) {
					clickBldg.removeWorker();
				}
				Sound.play(Sounds.GUI_CHANGE);
				return true;
			}
		}
		// second line: split between primary and secondary project
		if (guiCursorLineIndex == 1 && prevLine == guiCursorLineIndex) {
			int workers = clickBldg.getWorkers();
			int primaryProjectWorkers = clickBldg.getPrimaryProjectWorkers();
			// Tapping the primary icon moves as many workers as fit to the secondary project:
			// secondary at capacity, primary gets the rest or 0. Tapping right of the bar does the
			// reverse.
			if (x >= windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") && x <= barStart) {
				clickBldg.assignProjects(Math.max(clickBldg.getPrimaryProjectWorkers()
					+ clickBldg.getSecondaryProjectWorkers() - clickBldg.getSecondaryProjectCapacity(), 0),
					clickBldg.getSecondaryProjectCapacity());
				return true;
			}
			int barEnd = barStart + barWidth;
			if (x >= barEnd && x <= HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + barEnd + HG.getOffset("OFFSET_WINDOW_RIGHT_X")) {
				clickBldg.assignProjects(clickBldg.getPrimaryProjectCapacity(),
					Math.max(clickBldg.getPrimaryProjectWorkers()
					+ clickBldg.getSecondaryProjectWorkers() - clickBldg.getPrimaryProjectCapacity(), 0));
				return true;
			}
			int target;
			if (x > barStart && x < barEnd) {
				// Each notch is one of the current workers, so the bar is split into workers
				// parts. Example: 4 workers and a 160 px bar give 40 px; a tap 100 px in targets
				// 3. The same toggle-off rule as the workers row applies.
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
				// The target is capped by the capacity of the project receiving workers, then
				// workers are shifted one by one.
				if (target > clickBldg.getPrimaryProjectCapacity()) {
					target = clickBldg.getPrimaryProjectCapacity();
				}
				for (int n = target; n > primaryProjectWorkers; n--) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers() + 1,
						clickBldg.getSecondaryProjectWorkers() - 1);
				}
				Sound.play(Sounds.GUI_CHANGE);
				return true;
			}
			if (target < primaryProjectWorkers) {
				// Lowering the primary share is limited by the secondary capacity: with 6 workers
				// and secondary capacity 4, the primary target cannot go below 2.
				if (workers - target > clickBldg.getSecondaryProjectCapacity()) {
					target = workers - clickBldg.getSecondaryProjectCapacity();
				}
				for (int n = target; n < primaryProjectWorkers; n++) {
					clickBldg.assignProjects(clickBldg.getPrimaryProjectWorkers() - 1,
						clickBldg.getSecondaryProjectWorkers() + 1);
				}
				Sound.play(Sounds.GUI_CHANGE);
				return true;
			}
		}
	}
	return false;
}

/**
 * While a row is grabbed, each move event left or right of the original press point steps that row
 * by one, so a long drag keeps stepping on every event.
 */
private static boolean guiBldg_onPointerMoved(int x, int y, int firstPointerX, int firstPointerY) {
	if (gui_clicked) {
		if (x < firstPointerX) {
		if (guiCursorLineIndex == 0) {
			Gui.clickBldg.removeWorker();
			Sound.play(Sounds.GUI_CHANGE);
		} else {
			if (Gui.clickBldg.getPrimaryProjectWorkers() > 0
				&& Gui.clickBldg.getSecondaryProjectWorkers() < Gui.clickBldg.getSecondaryProjectCapacity()) {
				Gui.clickBldg.assignProjects(Gui.clickBldg.getPrimaryProjectWorkers() - 1, Gui.clickBldg.getSecondaryProjectWorkers() + 1);
				Sound.play(Sounds.GUI_CHANGE);
			}
		}
		} else if (x > firstPointerX) {
		if (guiCursorLineIndex == 0) {
			Gui.clickBldg.addWorker();
			Gui.clickBldg.assignTasklists();
			Sound.play(Sounds.GUI_CHANGE);
		} else {
			if (Gui.clickBldg.getSecondaryProjectWorkers() > 0
				&& Gui.clickBldg.getPrimaryProjectWorkers() < Gui.clickBldg.getPrimaryProjectCapacity()) {
				Gui.clickBldg.assignProjects(Gui.clickBldg.getPrimaryProjectWorkers() + 1, Gui.clickBldg.getSecondaryProjectWorkers() - 1);
				Sound.play(Sounds.GUI_CHANGE);
			}
		}
		}
	}
	return false;
}
/**
 * Marks a drag start. Outside the window it clears gui_clicked and returns true. Inside it finds
 * the visible row under y; a press on another row only selects it, while a first press on the
 * selected row trades: the left icon sells until Eco.sell fails, the right margin buys until
 * Eco.buy fails, and a bar tap trades toward the tapped fill level.
 */
private static boolean guiTrade_onPointerPressed(boolean isFirstPointer, int x, int y) {
	int listY = Gui.windowY;
	
	// The list top is the window top plus body, header and separator heights, each read from
	// Widgets with a null Graphics.
	listY += Widgets.drawBody(null, Gui.windowX, listY, windowW);
	listY += Widgets.drawHeader(null, Gui.windowX, Gui.windowY, windowW);
	listY += Widgets.drawSeparator(null, Gui.windowX, Gui.windowY, windowW);
	gui_clicked = true;
	gui_dragDistanceX = 0;
	gui_dragDistanceY = 0;
	gui_dragX = x;
	gui_dragY = y;
  
	if (!isFirstPointer) {
		gui_ignoreRelease = false;
	}
  
	if (x < Gui.windowX || x > (Gui.windowX + windowW)
		|| y < Gui.windowY || y > (Gui.windowY + windowH)) {
		gui_clicked = false;
		return true;
	} else {
		int row;
		int index = -1;
		int first = listPos / HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT");
		int last = Math.min(windowDLines + first + 1, tradelist.size());
		// Each visible row spans one body height, edges included, so a y on a shared edge matches
		// the later row.
		for (row = first; row < last; row++) {
		if (y >= listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * row
			&& y <= listY - listPos + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT") * row + HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")) {
			index = row;
		}
		}
		// Presses that change the selected row, repeated pointers and presses after such a change
		// only select; a press missing every row clears gui_clicked.
		if (!isFirstPointer || gui_ignoreRelease || guiCursorLineIndex != index) {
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
		if (x >= Gui.windowX + HG.getOffset("OFFSET_WINDOW_LEFT_X") && x <= barStart) {
			while (Eco.sell(tradelist.elementAt(guiCursorLineIndex)));
		}
		if (x >= barEnd && x <= (barEnd + HG.getOffset("OFFSET_WINDOW_RIGHT_X"))) {
			while (Eco.buy(tradelist.elementAt(guiCursorLineIndex)));
		}
		if (x > barStart && x < barEnd) {
			// Integer division goes left to right. A 200 px bar tapped 50 px in gives 50 * 100 /
			// 200 = 25 percent, then maxstorage * 25 / 100.
			int request = Eco.maxstorage * ((x - barStart) * 100 / (barEnd - barStart)) / 100;
			int available = Eco.getStockAmount(tradelist.elementAt(guiCursorLineIndex));
			if (request > available) {
			// Trades one step at a time until the stock amount equals the request or the trade
			// call returns false.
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

/**
 * Axis lock: drag lengths are summed per axis, and once one passes 80 px the other is set to
 * Integer.MIN_VALUE so it cannot reach 80 again in this drag. Vertical scrolling moves listPos by
 * the full distance from the press point on every event.
 */
private static boolean guiTrade_onPointerMoved(int x, int y, int firstPointerX, int firstPointerY) {
	gui_dragDistanceX += Math.abs(x - gui_dragX);
	gui_dragX = x;
			
	gui_dragDistanceY += Math.abs(y - gui_dragY);
	gui_dragY = y;
	
	int diffX = Math.abs(x - firstPointerX);
	int diffY = Math.abs(y - firstPointerY);
  
	boolean scrollH, scrollV;
  
	// Until either axis reaches 80 px the larger distance from the press point decides the
	// direction.
	if (gui_dragDistanceX >= 80) {
	gui_dragDistanceY = Integer.MIN_VALUE;
	scrollH = (diffX > diffY); scrollV = false;
	} else if (gui_dragDistanceY >= 80) {
	gui_dragDistanceX = Integer.MIN_VALUE;
	scrollH = false; scrollV = (diffY > diffX);
	} else {
	scrollH = (diffX > diffY); scrollV = (diffY > diffX);
	}
  
	// Upward drags raise listPos, clamped to listMax, and downward drags lower it, clamped to 0.
	if (scrollV) {
	if (y < firstPointerY) {
		listPos += diffY;
		listPos = Math.min(listMax, listPos);
		return false;
	} else if (y > firstPointerY) {
		listPos -= diffY;
		listPos = Math.max(0, listPos);
		return false;
	}
	}
  
	// A horizontal drag on a grabbed row sends key 4 (buy) or key 3 (sell) as a repeat on each
	// event; state 25 is exempt from the repeat filter in keyPressed.
	if (scrollH && gui_clicked) {
	 if (x > firstPointerX) {
		// right
		return Gui.keyPressed(4, false, true);
	 } else if (x < firstPointerX) {
		// left
		return Gui.keyPressed(3, false, true);
	 }
	}
	return false;
}

	/**
	 * Same row selection as guiBldg_onPointerPressed; a press on the already selected row sets
	 * that unit count. The left icon sets 0, just right of the bar keeps the cap, and a bar tap
	 * picks notch offsetX / (width / 5) + 1 with the same toggle-off rule. Example: 150 px bar,
	 * tap 70 px in: 70 / 30 + 1 = 3, capped at 2 if only 2 are in stock.
	 */
	private static boolean guiFight_onPointerPressed(boolean pressed, int x, int y) {
		int firstLineY = windowY;
		firstLineY += Widgets.drawHeader(null, windowX, firstLineY, windowW);
		int lineH = Widgets.drawBody(null, windowX, firstLineY, windowW);
		int secondLineY = firstLineY + lineH;

		// reset drag logic
		gui_clicked = false;
		gui_dragDistanceX = 0;
		gui_dragX = x;

		int prevLine = guiCursorLineIndex;

		// set dragged arrow
		if (checkBounds(x, y, windowX, firstLineY, windowW, lineH)) {
			// Pressing a row selects it; gui_clicked then lets drags on that row send keys 3 and 4
			// through guiFight_onPointerMoved.
			if (pressed) {
				guiCursorLineIndex = 0;
			}
			if (pressed || prevLine == guiCursorLineIndex) {
				gui_clicked = true;
			}
		} else if (checkBounds(x, y, windowX, secondLineY, windowW, lineH)) {
			if (pressed) {
				guiCursorLineIndex = 1;
			}
			if (pressed || prevLine == guiCursorLineIndex) {
				gui_clicked = true;
			}
		}

		if (pressed && gui_clicked) {

			if (prevLine == guiCursorLineIndex) {
				int winLeftX = HG.getOffset("OFFSET_WINDOW_LEFT_X");
				int itemWidth = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")
						+ HG.getOffset("OFFSET_ITEM_SPACING_X");
				int sliderX = windowX + winLeftX + itemWidth;
				int sliderWidth = windowW - (sliderX - windowX)
						- HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				int offsetX = x - (windowX + winLeftX + itemWidth);
				// The cap is the smaller of 5, the bar's notch count, and the amount of that unit
				// in stock.
				int amount = Math.min(
						5,
						Eco.getStockAmount(guiCursorLineIndex == 0 ? Eco.STOCK_PROPAGANDIE : Eco.STOCK_SOLDIER));
				int currentAmount = 0;

				// dispatch onPressed event according to result above
				if (amount == 0) {
					// With none of that unit in stock the press returns without changing the
					// fight.
					return true;
				} else {
					int currentPos = 0;
					if (clickBldg.fight != null) {
						currentPos = guiCursorLineIndex == 0 ? clickBldg.fight.propagandies_inbound
								.size()
								: clickBldg.fight.soldiers_inbound.size();
						currentAmount = currentPos;
					}
					// currentAmount is the number of units already inbound to the fight, or 0
					// without a Fight.
					if (x >= windowX
							+ HG.getOffset("OFFSET_WINDOW_LEFT_X")
							&& x <= sliderX) {
						// left border
						amount = 0;
					} else if (x >= sliderX + sliderWidth
							&& x <= sliderX
									+ sliderWidth
									+ HG.getOffset("OFFSET_WINDOW_RIGHT_X")) {
						// right border: keep the maximum amount
					} else {
						if (x > sliderX
								&& x < sliderX + sliderWidth) {
							// in slider area
							int clicked = offsetX / (sliderWidth / 5) + 1;
							if (clicked <= currentPos) {
								if (currentAmount - clicked < 1) {
									clicked--;
								}
							}
							amount = Math.min(amount, clicked);
						} else {
							// outside the line: keep current amount
							amount = currentAmount;
						}
					}
					// A Fight is created only when a positive amount is requested.
					if (amount > 0) {
						if (clickBldg.fight == null) {
							// now start new fight
							clickBldg.fight = new Fight(clickBldg);
							guiCursorLineIndex = prevLine;
							setToolTip(getStaticCursorTooltip());
						}
					}

					// The row's helper adds or removes the difference between current and
					// requested counts one unit at a time.
					if (guiCursorLineIndex == 0) {
						guiFight_onPropagandieClicked(currentAmount, amount);
					} else {
						guiFight_onSoldierClicked(currentAmount, amount);
					}
				}
			} else {
				setToolTip(getStaticCursorTooltip());
			}
		}
		return false;
	}

	/**
	 * Signed drag distance accumulates; each time it passes Config.GUI_DRAG_DISTANCE either way it
	 * resets and sends key 3 or 4, so one long drag can add or remove several units.
	 */
	private static boolean guiFight_onPointerMoved(int x, int y, int oldX, int oldY) {
		if (gui_clicked) {
			gui_dragDistanceX += (x - gui_dragX);
			gui_dragX = x;

			// Leftward drags send key 3, which withdraws a unit; rightward drags send key 4, which
			// sends one.
			if (gui_dragDistanceX < -Config.GUI_DRAG_DISTANCE) {
				gui_dragDistanceX = 0;
				keyPressed(3, false, false);
			} else if (gui_dragDistanceX > Config.GUI_DRAG_DISTANCE) {
				gui_dragDistanceX = 0;
				keyPressed(4, false, false);
			}
		}
		return false;
	}

	/**
	 * Steps from current to next: a positive difference adds that many soldiers, a negative one
	 * removes them, and the sound plays once. Example: current 1 and next 4 make three addSoldier
	 * calls. A non-zero difference requires a Fight.
	 */
	private static void guiFight_onSoldierClicked(int current, int next) {
		int diff = next - current;
		if (diff == 0) {
			return;
		}

		if (diff > 0) {
			while (next > current) {
				next--;
				clickBldg.fight.addSoldier();
			}
		} else if (diff < 0) {
			while (next < current) {
				next++;
				clickBldg.fight.removeSoldier(false);
			}
		}
		Sound.play(Sounds.GUI_CHANGE);
	}

	/**
	 * Same stepping as guiFight_onSoldierClicked for propagandists; a non-zero difference requires
	 * a Fight.
	 */
	private static void guiFight_onPropagandieClicked(int currentAmount, int newAmount) {
		int diff = newAmount - currentAmount;

		if (diff == 0) {
			return;
		}

		if (diff > 0) {
			while (newAmount > currentAmount) {
				newAmount--;
				clickBldg.fight.addPropagandie();
			}
		} else if (diff < 0) {
			while (newAmount < currentAmount) {
				newAmount++;
				clickBldg.fight.removePropagandie(false);
			}
		}
		Sound.play(Sounds.GUI_CHANGE);
	}

	/**
	 * Inclusive on all four sides: the box covers x2..x2 + w and y2..y2 + h, so a point on the far
	 * edge still counts.
	 */
	public static boolean checkBounds(int x, int y, int x2, int y2, int w,
			int h) {
		return x >= x2 && x <= x2 + w && y >= y2 && y <= y2 + h;
	}

	/**
	 * Empty body: calls to it produce no output.
	 */
	private static final void logMessage(String s) {

	}

	/**
	 * Plain int arithmetic; in clipCamera only the sign and the size relative to the edge length
	 * matter.
	 */
	private static int dotProduct(int x1, int y1, int x2, int y2) {
		// returns 0 if vectors are perpendicular
		return x1 * x2 + y1 * y2;
	}

	// maps a building type to the id of its menu
	private static int getMenuForBuilding(int buildingType) {
		// Used by the help key (7) in building windows to pick the help menu that pushHelpMenu
		// opens.
		switch (buildingType) {
		case 0:
			return MenuDef.STATE_HELP_BUILDINGS_MAIN;
		case 1: 
			return MenuDef.STATE_HELP_BUILDINGS_STORAGE;
		case 2:
			return MenuDef.STATE_HELP_BUILDINGS_WATER;
		case 3:
			return MenuDef.STATE_HELP_BUILDINGS_HOME;
		case 4:
			return MenuDef.STATE_HELP_BUILDINGS_WINDMILL;
		case 5:
			return MenuDef.STATE_HELP_BUILDINGS_FARM;
		case 6:
			return MenuDef.STATE_HELP_BUILDINGS_BAKERY;
		case 7:
			return MenuDef.STATE_HELP_BUILDINGS_SMITHERY;
		case 8: 
			return MenuDef.STATE_HELP_BUILDINGS_FISH;
		case 9:
			return MenuDef.STATE_HELP_BUILDINGS_WOOD;
		case 10:
			return MenuDef.STATE_HELP_BUILDINGS_MINE;
		case 11:
			return MenuDef.STATE_HELP_BUILDINGS_MARKET;
		case 12:
			return MenuDef.STATE_HELP_BUILDINGS_UNIVERSITY;
		case 13:
			return MenuDef.STATE_HELP_BUILDINGS_REVOLUTION;
		case 14:
			return MenuDef.STATE_HELP_BUILDINGS_MILITARY;
		// Any unlisted building type gets the general buildings help.
		default:
			return MenuDef.STATE_HELP_BUILDINGS;
		}
	}
}

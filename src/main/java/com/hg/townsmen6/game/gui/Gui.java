package com.hg.townsmen6.game.gui;

import android.util.MutableInt;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Detail;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.game.logic.Placeable;
import com.hg.townsmen6.game.logic.Tile;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

import java.util.Vector;

/**
 * Gui class contains all necessary gui data.
 */
public class Gui {

    // states
    public static final int STATE_STOP = -1;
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
     * World states start here. updateCursor tests state >= STATE_WORLD_OVERVIEW, so new non-world
     * states must stay below 30.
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
    public static final int ACTION_BUILD = 1;
    public static final int ACTION_TRADE = 2;
    public static final int ACTION_STATS = 3;
    public static final int ACTION_LOG = 4;

    public static final int TEN_FPS = 120;
    public static int TOOLTIP_HEIGHT;

    public static Cutscene cutscene;
    public static Vector cutscenes = new Vector();

    public static Tile clickTile = null;
    public static Detail clickDetail = null;
    public static Bldg clickBldg = null;
    public static boolean clickFlag = false;
    public static int cursorX;
    public static int cursorY;
    public static int cursorXspeed;
    public static int cursorYspeed;
    public static int cursorXdir;
    public static int cursorYdir;
    public static int cursorXaccel;
    public static int cursorYaccel;
    public static int cursorXmap;
    public static int cursorYmap;
    public static Placeable placeable = null;
    public static Bldg extensible = null;
    public static int[] extensions = null;
    public static int extensionIndex = 0;

    public static int state;

    public static int mapX;
    public static int mapY;
    public static int camX;
    public static int camY;
    public static int scrollX;
    public static int scrollY;
    //volume anchor points
    public static int aX, aY;
    public static int bX, bY;
    public static int cX, cY;
    public static int dX, dY;
    //lengths of edges of scroll volume
    public static double topL, leftL, bottomL, rightL;
    public static int last;
    public static int clickDetailX;
    public static int clickDetailY;
    //tech selection in building choice menu
    static int choice_tech = 0;
    //building type selection in building choice menu
    static int choice_type = 0;
    static int choice_action = 0;
    static int choice_fight = 0;
    public static Vectir tradelist;
    public static Vectir storagelist;
    static Vectir buildables = new Vectir();
    static Vectir buildtechs = new Vectir();
    public static int windowW;
    public static int windowH;
    public static int windowX = 0;
    public static int windowY = 0;
    public static int windowIconBarY = 0;

    public static Smartbox toolTip = null;
    public static int viewTLx;
    public static int viewTLy;
    public static int viewBRx;
    public static int viewBRy;
    public static final int LIST_SCROLL_ITEMS_PER_SECOND = 2; // 2 Icons per second = 500 ms per icon
    public static int LIST_SCROLL_SPEED;

    // Logic for mouse cursor movement

    public static final int CURSOR_ACCEL_TIME = 250;
    public static final int CURSOR_DECEL_TIME = 100;
    public static final int CURSOR_SCREEN_PASS_DURATION = 750;
    public static int CURSOR_MAX_SPEED;
    public static int CURSOR_ACCEL;
    public static int CURSOR_DECEL;
    /**
     * Factor applied to the vertical cursor speed; set in clipCamera.
     */
    public static int CURSOR_YSPEED_SKEW = 1;
    public static int MAP_CORNER_LOCK_THRESHOLD;

    private static boolean requestTraderUpdateIndex = false;
    private static int halfWidth = -1;
    private static int halfHeight = -1;

    private static boolean clickedCalendar = false;
    static public boolean gui_clicked = false;
    static private int gui_dragDistanceX = 0;
    static private int gui_dragDistanceY = 0;
    static private int gui_dragX = 0;
    static private int gui_dragY = 0;
    static private boolean gui_ignoreRelease = false;

    static private int windowDLines;
    private static int listMax;
    private static int listPos;
    public static int MAXIMUM_DYNAMIC_LINES;
    public static final int MINIMUM_DYNAMIC_LINES = 3;
    public static final int ENOUGH_DYNAMIC_LINES = 6;

    /**
     * Calculates the four corner points that constrain where the camera can roam.
     */
    public static void calculateConstraints() {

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

        aX -= tw / 2;
        aY -= th;
        bX -= 2 * tw / 3;
        cX -= tw / 2;
        cY -= th / 4;
        dX -= tw / 3;
        dY -= th / 2;

        // widen the volume if it is smaller than half the screen
        if (cY - Math.max(aY, 0) <= Gfx.canvasHeight / 2) {
            int difference = Gfx.canvasHeight / 2 - (cY - Math.max(bY, dY));
            aY -= difference;
            cY += difference;
        }
        if (dX - Math.max(aX, cX) <= Gfx.canvasWidth / 2) {
            int difference = Gfx.canvasWidth / 2 - (dX - Math.max(aX, cX));
            bX -= difference;
            dX += difference;
        }

        // Offsets by half or whole canvas sizes so the corners bound the camX/camY values rather
        // than map points.
        aX -= Gfx.canvasWidth / 2;
        bY -= Gfx.canvasHeight / 2;
        cX -= Gfx.canvasWidth / 2;
        cY -= Gfx.canvasHeight;
        dX -= Gfx.canvasWidth;
        dY -= Gfx.canvasHeight / 2;

        // order the corner points
        if (dY < bY) {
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
            if (aY < cY) {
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

        // clipCamera divides by these lengths, so they must be recomputed whenever the corners
        // change.
        topL = Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
        leftL = Math.sqrt((cX - bX) * (cX - bX) + (cY - bY) * (cY - bY));
        bottomL = Math.sqrt((cX - dX) * (cX - dX) + (cY - dY) * (cY - dY));
        rightL = Math.sqrt((aX - dX) * (aX - dX) + (aY - dY) * (aY - dY));

        String s = "Scroll volume edges: ["+aX+"/"+aY+"], ["+bX+"/"+bY+"], ["+cX+"/"+cY+"], ["+dX+"/"+dY+"]";
        logMessage(s);
        String s2 = "Scroll volume edge lengths: " + topL + ", " + leftL + ", " + bottomL + ", " + rightL;
        logMessage(s2);
    }


    /**
     * STATE_STOP returns before clipping. In free or hover, nextCutscene is called while cutscenes
     * are queued. Every state but stop ends with clipCamera.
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
     * Keeps the camera inside the quadrilateral a-b-c-d from calculateConstraints. updateCursor
     * shifts camX/camY with no bounds checks, so this pulls the camera back afterwards.
     */
    public static void clipCamera() {
        // checking if the camera is in the Scroll Volume
        // by calculating where it is in respect to 
        // the planes in front of its four sides
        MutableInt normalX = new MutableInt(0);
        MutableInt normalY = new MutableInt(0);

        int edgeX = bX - aX;
        int edgeY = bY - aY;
        // getNormal rotates the edge by 90 degrees without normalising it, so each dot product
        // grows with the edge's length.
        getNormal(edgeX, edgeY, normalX, normalY);
        // A dot product is positive only when the camera lies outside that edge. Zero or negative
        // means inside or on it.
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
        // Sets the vertical cursor speed factor: 3 while outside edge d-a or a-b, 4 while outside
        // b-c or c-d, and 1 inside. updateCursor reads it on its next run.
        if (da > 0 || ab > 0) {
            CURSOR_YSPEED_SKEW = 3;
        } else if (cd > 0 || bc > 0) {
            CURSOR_YSPEED_SKEW = 4;
        } else {
            CURSOR_YSPEED_SKEW = 1;
        }

        // When the camera is outside two adjacent edges, dividing by edge lengths turns the
        // products into comparable distances. Only the edge it is farther past is kept. The int
        // division truncates, e.g. 1000 / 400.0 gives 2. An exact tie puts the camera on the
        // shared corner and skips the edge clamp.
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
        // At most one edge is clamped per call. After projecting onto it, each branch nudges the
        // camera one pixel inward, since the int truncation in the clamp can leave it just
        // outside.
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

    private static void getNormal(int x, int y, MutableInt normalX, MutableInt normalY) {
        normalX.value = -y;
        normalY.value = x;
    }

    /**
     * Projects the camera onto the segment from (aX,aY) to (bX,bY). These parameters shadow the
     * static corner fields. R is the position along the segment, clamped to 0..1 so the result
     * stays between the ends. Example: segment (0,0)-(10,0) with camera (4,3) gives R = 40/100 =
     * 0.4, so the camera becomes (4,0). Camera (-5,2) gives R = -0.5, clamped to 0, so (0,0).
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
     * Only free, hover and the two placement states are handled; others return before screen2map.
     * In placement states the building-name tooltip is created only when none is shown.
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

        screen2map(cursorX, cursorY);

        // Any cursor movement clears the click targets and tooltip and drops hover back to free,
        // so the map is evaluated again only after the cursor stops.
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
            clickFlag = true;
            // hide tooltip
            Gui.setToolTip(null);
            // A hit on a foreground element keeps the map under it from being evaluated.
            if (foregroundHit()) {
                Gui.clickBldg = null;
                return;
            }

            // evaluate available actions before clearing gui.clickTile (because clickTile will be needed)
            clickMap();

            if (state == STATE_FREE) {
                setState(STATE_HOVER);
            }
        }
    }


    /**
     * While a direction is held, speed grows by CURSOR_ACCEL up to CURSOR_MAX_SPEED. On release it
     * drops by CURSOR_DECEL and snaps to 0 once within one step, so it never swings past zero.
     * Example: speed 5 with decel 3 goes 5, 2, 0.
     */
    public static void updateCursor() {
        if (cursorXdir != 0) {
            cursorXspeed += Gui.CURSOR_ACCEL * cursorXdir;
            if (Math.abs(cursorXspeed) > Gui.CURSOR_MAX_SPEED) {
                cursorXspeed = cursorXdir * Gui.CURSOR_MAX_SPEED;
            }
        } else {
            if (Math.abs(cursorXspeed) > Gui.CURSOR_DECEL) {
                cursorXspeed -= Gui.CURSOR_DECEL * Util.sgn(cursorXspeed);
            } else {
                cursorXspeed = 0;
            }
        }
        if (cursorYdir != 0) {
            // Vertical acceleration and the vertical cap are multiplied by CURSOR_YSPEED_SKEW.
            // Deceleration is not.
            cursorYspeed += Gui.CURSOR_ACCEL * CURSOR_YSPEED_SKEW * cursorYdir;
            if (Math.abs(cursorYspeed) > Gui.CURSOR_MAX_SPEED * CURSOR_YSPEED_SKEW) {
                cursorYspeed = cursorYdir * Gui.CURSOR_MAX_SPEED * CURSOR_YSPEED_SKEW;
            }
        } else {
            if (Math.abs(cursorYspeed) > Gui.CURSOR_DECEL) {
                cursorYspeed -= Gui.CURSOR_DECEL * Util.sgn(cursorYspeed);
            } else {
                cursorYspeed = 0;
            }
        }

        cursorX = cursorX + cursorXspeed;
        cursorY = cursorY + cursorYspeed;

        // Relies on every world state being numbered from STATE_WORLD_OVERVIEW upward. The cursor
        // stays a tenth of the canvas from each edge, and the overshoot scrolls the camera.
        // Example: canvas width 800 and cursorX 70 give camX -= 10 and cursorX = 80.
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
            // Map states, including stop and cutscene: the cursor is held on screen and below
            // HG.adMobOffset() at the top, and any overshoot moves the camera instead.
            if (cursorX < 0) {
                camX += cursorX;
                cursorX = 0;
            }
            if (cursorY < HG.adMobOffset()) {
                camY += cursorY - HG.adMobOffset();
                cursorY = HG.adMobOffset();
            }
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
    private static int guiCursorLineIndex;
    private static int guiCursorLineMax;
    private static int guiCursorState;
    private static Vectir iconImages = new Vectir();
    private static Vectir iconFrames = new Vectir();

    private final static int CURSOR_STATIC = 1;
    private final static int CURSOR_ICONS = CURSOR_STATIC + 2;

    public static void clearWindowIcons() {
        iconImages.removeAllElements();
        iconFrames.removeAllElements();
    }

    /**
     * iconImages and iconFrames are parallel lists. Each add makes the new icon the current one.
     */
    public static void addWindowIcon(int image, int frame) {
        iconImages.addElement(image);
        iconFrames.addElement(frame);
        guiCursorIconIndex = iconImages.size() - 1;
    }
}

/*
 * Runs the campaign world map as a state machine held entirely in static fields and driven by
 * Gui.state. init saves the game, sets the camera limits and the cursor, then queues story
 * cutscenes or starts the coin toss. Each tick, update animates the coin or the hover lift of a
 * department, and draw paints the map, its icons, the state's window and the HUD. keyPressed,
 * keyReleased and the pointer handlers move between the overview, action menu, troop slider,
 * resource picker, coin, cutscene and popup states. Action points, soldiers, troops, gold and
 * resource choices are read and written directly in Campaign.
 */
package com.hg.townsmen6.game.logic;

import android.util.DisplayMetrics;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Colors;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.Fonts;
import com.hg.townsmen6.conf.SoundGroup;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.conf.State;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.gui.Cutscene;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.gui.Smartbox;
import com.hg.townsmen6.game.gui.Widgets;
import com.hg.townsmen6.menu.MenuDef;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The WorldMap handles the gui interaction with the game world.
 */
public class WorldMap {

    public static final int LAST_DEPARTMENT = 15;
    /** spinning coin positions. */
    private static int coinStart;
    /**
     * Vertical offset of the coin from coinStart, in pixels. It goes negative while the coin
     * rises, and reaching zero or more counts as a bounce.
     */
    private static int coinPosY;
    private static int coinDownForce = 2;
    private static int coinStartForce = 40;
    /**
     * Upward speed of the coin per tick. update subtracts it from coinPosY and then lowers it by
     * coinDownForce, so the coin rises, slows and falls back.
     */
    private static int coinAcceleration;
    /**
     * True while the coin flies or spins. update clears it once the result frame is shown and the
     * bonus applied, and the tick after that sets coinDone.
     */
    private static boolean coinRotate;
    /**
     * Frame offset added to FRM_WORLD_COIN_0. It wraps at OFFSET_COIN_FRAME_COUNT_Y, and frame 0
     * or frame 5 is the resting face that decides the result.
     */
    private static int coinFrame;
    /**
     * Frames advanced per tick. It starts at 4 and drops by one on each bounce. At 1 the coin
     * stops moving and steps one frame at a time until it reaches its result frame.
     */
    private static int coinFrameTicker;
    /**
     * Once true, init shows neither the dialogues nor a new toss and goes straight to the
     * overview. Only initCoin(true) sets it back to false.
     */
    public static boolean coinDone;
    /**
     * -1 means no toss has been rolled since init. The cutscene branches in initCutscenes and
     * keyPressed check for -1 to decide whether the coin still has to appear.
     */
    private static int coinBonus = -1;
    private static final int COIN_BONUS_ENEMY = 0;
    private static final int COIN_BONUS_PLAYER = 1;
    /** indicator for passed story dialogues. */
    public static int lastDepSolved;
    /**
     * Set when the player confirms entering a department from the action menu. When it equals 5
     * and the dialogues run out, the coin toss starts.
     */
    public static int lastDepPlayed;

    /** indicator if the introduction of the coin has already been queued. */
    private static boolean coinFirst;
    
    private static final int CROWN_BLINK_TIMER = 5;
    /**
     * Countdown in ticks, set to 50 by makeCoinBonus. While it runs, the crown on crownLand is
     * drawn only on ticks where crownBlink % 5 == 0, so it blinks.
     */
    private static int crownBlink;
    /**
     * Department that received the enemy troop from the last toss. Its crown blinks while
     * crownBlink counts down.
     */
    private static int crownLand = -1;
    
    /**
     * Index of the department found under the cursor by clickDepartment, counted from
     * IMG_WORLD_DEP_01, or -1 when none. Most windows, icons and actions index Campaign and Data
     * arrays with it.
     */
    private static int currentDep = -1;
    /**
     * Department hit on the previous hover test. A change restarts the lift animation, and a miss
     * resets it to -1 so the same department lifts again when it is re-entered.
     */
    private static int lastDep = -1;
    private static String currentName = "";
    /**
     * Cursor position saved by backupCursor when a modal state opens. restoreCursor puts it back
     * when that state is cancelled.
     */
    private static int cursorPositionBackupX;
    private static int cursorPositionBackupY;

    /**
     * Snapshot taken when the troop slider opens. Cancel restores it, the slider limits are
     * computed from it, and confirming refreshes it to the new values.
     */
    private static byte playerTroopsBak[];
    private static byte soldierStockBak;
    private static byte actionPointsBak;

    /**
     * Bonus index of the department before the resource picker opened. Cancel restores it, and
     * confirming compares against it to decide whether an action point is spent.
     */
    private static byte resourceBak;
    /**
     * Index into Data.yieldRessources[currentDep] that the picker highlights. Keys 3 and 4 cycle
     * it with wraparound, and a tap sets it directly.
     */
    private static int currentResource;
    /**
     * Command and parameter passed to HG.handleCommand when the popup is confirmed, for example
     * Command.START_GAME with the chosen department.
     */
    private static int popupLskCommand;
    private static int popupLskParameter;

    /** lift of the selected department, PUZZLE_Y_MAX_SCROLL means not lifted */
    private static int scrollPosition;
    /**
     * update halves scrollPosition on each tick while a department is selected: 10, 5, 2, 1, 0.
     * draw raises the selected tile by PUZZLE_Y_MAX_SCROLL - scrollPosition pixels, so it reaches
     * a lift of 10 after four ticks.
     */
    private static final int PUZZLE_Y_MAX_SCROLL = 10;

    /**
     * The single text box shared by tooltips and popups, replaced by each initToolTip or
     * createPopup call. null means no tooltip, and drawToolTip then draws nothing.
     */
    private static Smartbox box;

    private static final boolean DEBUG_WORLDGRID = false;

    private static final boolean DEBUG_POSITIONS = false;

    /** Error constants */
    private static final byte ERROR_WORLD_NO_ERROR = 0;
    /**
     * Error results of checkLevelAvailability. All of them are negative, so callers test >= 0 to
     * accept only ERROR_WORLD_NO_ERROR.
     */
    private static final byte ERROR_WORLD_UNKNOWN_ERROR = -1;
    private static final byte ERROR_WORLD_LEVEL_ALREADY_SOLVED = -2;
    private static final byte ERROR_WORLD_NOT_ENOUGH_DEPARTMENTS = -3;
    private static final byte ERROR_WORLD_NO_ADJACENT = -4;

    /**
     * Camera limits computed by updateCameraDimensions. clipCamera clamps Gui.camX and Gui.camY
     * into them after every update and after initCursor.
     */
    public static int cameraEdgeLeft;
    public static int cameraEdgeTop;
    public static int cameraEdgeRight;
    public static int cameraEdgeBottom;

    /**
     * Coin roll range. A roll above PLAYER_BONUS_RANGE gives the enemy bonus, any other roll gives
     * the player bonus.
     */
    private static final int RANDOM_MIN = 0;
    private static final int RANDOM_MAX = 100;
    private static final int PLAYER_BONUS_RANGE = 70;
    
    /** Map story elements and utility. */
    private static Cutscene scene;
    /**
     * Key placeholders loaded by init. The replaceable texts of department 1's dialogues use them,
     * so init loads them before initCutscenes runs.
     */
    private static Hashtable  placeholders;

    /**
     * Queues the story dialogues that belong to the last solved department.
     *
     * @return true if cutscenes were queued and the cutscene state was set
     */
    public static boolean initCutscenes() {       
        // Picks the dialogues for lastDepSolved and reports whether the cutscene state was
        // entered. A false result lets init start the coin instead. No cutscene is queued when
        // lastDepSolved is negative.
        if (lastDepSolved < 0) {
            return false;
        }
        // Clears the selection so that no department is drawn lifted or shows portraits behind the
        // dialogue.
        currentDep = -1;
        // First visit after department 1, before any toss: queue only the first overview line.
        // When the player dismisses it, keyPressed starts the coin. After the toss, keyPressed
        // calls this method again with coinBonus set, and the switch below queues the remaining
        // two lines.
        if (coinBonus == -1 && lastDepSolved == 1
                && Gui.cutscenes.size() == 0) {
            scene = new Cutscene();
            scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
            scene.addText(Language.get(Texts.MISSION_01_OVERVIEW_01),
                    Fonts.CUTSCENE, 0, 17,
                    Gfx.getColor(Colors.CUTSCENE),
                    Gfx.getColor(Colors.CUTSCENE));

            scene.setDuration(0);
            Gui.addCutscene(scene);

            Gui.setState(Gui.STATE_WORLD_CUTSCENE);
            return true;
        } else if (coinFirst) {
            return false;
        }
        // song intro done
        else if (coinBonus == -1 && lastDepSolved == 1
                && Gui.cutscenes.size() == 1) {
            initCoin(false);
            return false;
        } else {
            // Only departments 0, 1 and 5 have dialogues here. Any other index falls through to
            // the false result, and init then starts the coin.
            switch (lastDepSolved) {
            // After this intro is dismissed with lastDepSolved at 0, the cutscene handler in
            // keyPressed starts level 0 directly.
            case 0:
                scene = new Cutscene();
                scene.addText(Language.get(Texts.INTRO_01),
                        Fonts.CUTSCENE,
                        0,
                        17,
                        Gfx.getColor(Colors.CUTSCENE),
                        Gfx.getColor(Colors.CUTSCENE));

                scene.setDuration(0);
                Gui.addCutscene(scene);

                Gui.setState(Gui.STATE_WORLD_CUTSCENE);
                return true;
            case 1:
                scene = new Cutscene();
                scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
                // The first format applies to normal text and the second, in the ACTION_KEYS
                // colour, to the placeholders filled from the key table.
                scene.addReplaceableText(
                        Language.get(Texts.MISSION_01_OVERVIEW_02_POINTER),
                        new int[] { 17, -1, -1,
                                1,
                                0, Gfx.getColor(Colors.CUTSCENE),
                                Gfx.getColor(Colors.CUTSCENE) },
                        new int[] { 17, -1, -1,
                                1, 0,
                                Gfx.getColor(Colors.ACTION_KEYS),
                                Gfx.getColor(Colors.ACTION_KEYS) }, placeholders);
                scene.setDuration(0);
                Gui.addCutscene(scene);

                scene = new Cutscene();
                scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_POOPSY"));
                scene.addReplaceableText(
                        Language.get(Texts.MISSION_01_OVERVIEW_03),
                        new int[] { 17, -1, -1,
                                1,
                                0, 
                                Gfx.getColor(Colors.CUTSCENE),
                                Gfx.getColor(Colors.CUTSCENE) },
                        new int[] { 17, -1, -1,
                                1,
                                0,
                                Gfx.getColor(Colors.ACTION_KEYS),
                                Gfx.getColor(Colors.ACTION_KEYS) },
                        placeholders);

                scene.setDuration(0);
                Gui.addCutscene(scene);

                Gui.setState(Gui.STATE_WORLD_CUTSCENE);
                // Marks these dialogues as queued, so the coin branch in keyPressed does not call
                // initCutscenes again and later calls return early.
                coinFirst = true;
                return true;
            case 5:
                scene = new Cutscene();
                scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
                scene.addText(Language.get(Texts.MISSION_05_OVERVIEW_01),
                        Fonts.CUTSCENE,
                        0,
                        17,
                        Gfx.getColor(Colors.CUTSCENE),
                        Gfx.getColor(Colors.CUTSCENE));
                scene.setDuration(0);
                Gui.addCutscene(scene);
                Gui.setState(Gui.STATE_WORLD_CUTSCENE);
                return true;
            }
        }
        return false;
    }

    /**
     * Closing cutscenes after the game is won.
     */
    public static void initOutro() {
        // Queues seven closing dialogues with alternating portraits and switches to the ending
        // music. Once the last one is dismissed, the cutscene handler in keyPressed finds the game
        // won and calls HG.load.
        currentDep = -1;
        Sound.setBackgroundLoopGroup(SoundGroup.MUSIC_END);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_01), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
        Gui.addCutscene(scene);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_02), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_KING"));
        Gui.addCutscene(scene);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_03), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
        Gui.addCutscene(scene);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_04), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
        Gui.addCutscene(scene);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_05), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
        Gui.addCutscene(scene);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_06), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNETTE"));
        Gui.addCutscene(scene);
        scene = new Cutscene();
        scene.addText(Language.get(Texts.OUTRO_07), Fonts.CUTSCENE,
                0, 1, 0, 0);
        scene.setPortrait(HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"));
        Gui.addCutscene(scene);
        Gui.setState(Gui.STATE_WORLD_CUTSCENE);
    }

    /** Initialize the WorldMap Engine. */
    public static void init() {
        // Resets the coin state so that each visit to the map rolls a new toss unless coinDone is
        // already set.
        coinBonus = -1;
        coinFirst = false;
        Game.saveGame();
        Sound.setBackgroundLoopGroup(SoundGroup.MUSIC_MENU);
        Gui.setState(Gui.STATE_WORLD_OVERVIEW);
        // The camera limits must exist before initCursor, because initCursor ends with clipCamera,
        // which reads them.
        updateCameraDimensions();
        initCursor();
        
        // Loaded before initCutscenes, whose department 1 dialogues fill their key placeholders
        // from this table.
        placeholders = Language.getKeyPlaceholders();
        // Emptying the queue first makes the size checks in initCutscenes see only what this visit
        // queues.
        Gui.cutscenes.removeAllElements();
        // A won game plays the outro. Otherwise, unless coinDone is set, dialogues play when
        // initCutscenes queues any and the coin starts when it queues none.
        if (Data.isGameWon()) {
            initOutro();
        } else if (!coinDone) {
            if (initCutscenes()) {
                if (Gui.cutscenes.size() != 0) {
                    Cutscene cutscene = (Cutscene) Gui.cutscenes.elementAt(0);

                    // scroll bubble
                    cutscene.smartbox.snapHeight(0,
                            (cutscene.smartbox.getContentHeight()
                                    - Gfx.canvasHeight / 4 >
                             HG.getOffset("OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT"))
                                    ? Gfx.canvasHeight / 4
                                    : cutscene.smartbox.getContentHeight());

                    Gui.cutscenes.setElementAt(cutscene, 0);
                }
            } else {
                initCoin(false);
            }
        } else {
            Gui.setState(Gui.STATE_WORLD_OVERVIEW);
        }
    }

    /** Initializes the Common Position of the Cursor for the Worldmap. */
    public static void initCursor() {
        // Centres the cursor and derives its motion from the smaller canvas side. For 480x800: max
        // speed 480*60/750 = 38, accel 38*60/250 = 9, decel 38*60/100 = 22, and the corner lock
        // threshold is 38 cubed, 54872. Each speed value is at least 1.
        Gui.cursorX = Gfx.canvasWidth >> 1;
        Gui.cursorY = Gfx.canvasHeight >> 1;
        Gui.CURSOR_MAX_SPEED = Math.max(1,
                Math.min(Gfx.canvasWidth, Gfx.canvasHeight) * 60 / 750);
        Gui.CURSOR_ACCEL = Math.max(1, Gui.CURSOR_MAX_SPEED * 60 / 250);
        Gui.CURSOR_DECEL = Math.max(1, Gui.CURSOR_MAX_SPEED * 60 / 100);
        Gui.MAP_CORNER_LOCK_THRESHOLD = Gui.CURSOR_MAX_SPEED *
                        Gui.CURSOR_MAX_SPEED *
                        Gui.CURSOR_MAX_SPEED;

        // List scrolling is tied to the window body height: a body 250 high gives 60*250/500 = 30.
        Gui.LIST_SCROLL_SPEED = 60 * HG.getOffset("OFFSET_WINDOW_BODY_HEIGHT")
                / 500;
        Gui.CURSOR_YSPEED_SKEW = 1;
        
        // Starts the camera at half the width of the DEP_11 tile, then clipCamera pulls it inside
        // the map limits.
        Gui.camX = Gfx.getImageWidth(HG.getImage("IMG_WORLD_DEP_11")) >> 1;
        Gui.camY = 0;
        
        clipCamera();
    }

    /**
     * Initializes the spinning coin.
     * 
     * @param restart
     *            decide if the Coin needs reseting
     */
    public static void initCoin(boolean restart) {
        // A restart, requested through the coin popup, spends one action point and allows a new
        // roll even after a finished toss.
        if (restart) {
            logMessage("<initCoin> RESTART");
            coinDone = false;
            
            // a restart costs an action point
            Campaign.actionPoints--;
        }
        
        // Clears the hover state so that no department is lifted or named while the coin is shown.
        lastDep = -1;
        currentDep = -1;
        initToolTip(Language.get(Texts.GAME_MAPMENU_COIN));
        // Resting height of the coin: the canvas height minus one coin frame minus three
        // scroll-image heights, so the coin sits above the tooltip strip.
        coinStart = Gfx.canvasHeight
                - Gfx.getFrameHeight(HG.getImage("IMG_WORLD_COIN"),
                        HG.getImageFrame("FRM_WORLD_COIN_9"))
                - Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 3;
        coinPosY = 0;
        // Launch values scale with the screen. On a canvas 480 high the start force is 40 and the
        // down force is round(40/13) = 3, so the coin rises for about 13 ticks before it falls
        // back.
        coinStartForce = Math.round(Gfx.canvasHeight / 12.0F);
        coinDownForce = Math.round(coinStartForce / 13f);
        coinAcceleration = coinStartForce;
        coinRotate = true;
        coinFrame = 0;
        // Three bounces bring the ticker from 4 down to 1, where the coin settles.
        coinFrameTicker = 4;
        // The roll happens only for an unfinished toss. A finished one returns straight to the
        // overview without rolling again.
        if (!coinDone) {
            coinBonus = Util.random(RANDOM_MIN, RANDOM_MAX);
            coinBonus = (coinBonus > PLAYER_BONUS_RANGE) ? COIN_BONUS_ENEMY
                                                    : COIN_BONUS_PLAYER;
            // Saves the cursor position so that backing out of the coin states can restore it.
            backupCursor();
            Gui.setState(Gui.STATE_WORLD_COIN_START);
        } else {
            Gui.setState(Gui.STATE_WORLD_OVERVIEW);
        }
    }

    /**
     * Backs up the players troops for the slider, to restore them if
     * canceled
     */
    private static void initTroops() {
        // The backup array is allocated on first use with the size of Campaign.playerTroops and
        // then reused. The action points, soldier stock and every troop count are copied in as
        // they stand when the slider opens.
        if (playerTroopsBak == null) {
            playerTroopsBak = new byte[Campaign.playerTroops.length];
        }
        actionPointsBak = Campaign.actionPoints;
        soldierStockBak = Campaign.soldierStock;
        System.arraycopy(Campaign.playerTroops, 0, playerTroopsBak, 0,
                Campaign.playerTroops.length);
    }

    /**
     * Recopies troop backup data to the players current troops, if canceled
     * 
     * @param cancel
     *            if the Changes are guided back.
     */
    private static void setTroops(boolean cancel) {
        // Does nothing before any snapshot exists. A cancel writes the snapshot back to Campaign;
        // a commit takes a new snapshot, so the next slider session starts from the confirmed
        // values.
        if (playerTroopsBak == null) {
            return;
        } else if (cancel) {
            Campaign.actionPoints = actionPointsBak;
            Campaign.soldierStock = soldierStockBak;
            System.arraycopy(playerTroopsBak, 0, Campaign.playerTroops, 0,
                    Campaign.playerTroops.length);
        } else {
            initTroops();
        }
    }

    /** Helper method to initialize the resource/supply selector. */
    private static void initRessources() {
        // Needs a valid currentDep. The current bonus becomes both the restore value and the
        // initial highlight, so confirming without moving costs nothing.
        resourceBak = Campaign.playerBonus[currentDep];
        currentResource = Campaign.playerBonus[currentDep];
        initToolTip(Language.get(Texts.GAME_MAPMENU_RES));
    }

    /** Initialize painting data for OK/Cancel like Popups. */
    private static void createPopup(String text, int commandLskLeft,
                                    int paramLskLeft,
                                    int iconFrameLskLeft,
                                    int commandLskRight,
                                    int paramLskRight,
                                    int iconFrameLskRight) {
        // The popup box spans the canvas minus the interior margin, the soft key icon and the
        // outer margin on each side. Its height is snapped between Cutscene.BOX_MIN_HEIGHT and
        // half the canvas height, and the text uses the WORLD_OK colour.
        box = new Smartbox(
                Gfx.canvasWidth - HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH")
                        * 2
                        - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))
                        * 2
                        - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH")
                        * 2,
                Cutscene.BOX_MIN_HEIGHT, 0);

        int[] textFormat = new int[] { 17, -1, -1,
                1, 0,
                Gfx.getColor(Colors.WORLD_OK), Gfx.getColor(Colors.WORLD_OK) };
        box.addText(text, textFormat);
        box.snapHeight(Cutscene.BOX_MIN_HEIGHT,
                Gfx.canvasHeight / 2);
        // Only the left soft key command is stored. keyPressed in the popup state runs it on
        // confirm.
        popupLskCommand = commandLskLeft;
        popupLskParameter = paramLskLeft;
        Gui.setState(Gui.STATE_WORLD_POPUP);
    }

    /**
     * Tooltip in the default WORLD_OK colour.
     */
    private static void initToolTip(String text) {
        initToolTip(text, Gfx.getColor(Colors.WORLD_OK));
    }

    /** Sets rollovers and texts for buttons and departments */
    private static void initToolTip(String text, int color) {
        // Builds a one-font-line box as wide as the popup box. Text longer than that scrolls at
        // speed 4 after a delay of 30.
        box = new Smartbox(
                Gfx.canvasWidth - HG.getOffset("OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH")
                        * 2
                        - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))
                        * 2
                        - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH")
                        * 2, Gfx.getFontHeight(1), 5);

        // fill in the gold token
        Hashtable placeholders = new Hashtable(1);
        // The GOLD token always reads 10, the same amount makeCoinBonus adds for the player
        // result. Both must change together.
        placeholders.put("GOLD", String.valueOf(10));
        String translated = Language.replacePlaceholders(text, placeholders);

        box.addText(translated,
                new int[] { 17, -1, -1,
                        1, 0, color, color });
        box.setScrollSpeed(4, 0);
        box.setScrollDelay(30, 0);

    }

    /**
     * Checks which department lies under the cursor.
     * 
     * @return true if a department was hit
     */
    private static boolean clickDepartment() {
        // Clearing the box here removes the old tooltip. Callers set a new one when a department
        // is hit.
        currentDep = -1;
        box = null;

        // Walks the tile image ids from IMG_WORLD_DEP_01 to IMG_WORLD_DEP_16. A department's index
        // is its id minus the DEP_01 id, so the ids have to be consecutive.
        for (int i = HG.getImage("IMG_WORLD_DEP_01"); i <= HG.getImage("IMG_WORLD_DEP_16"); i++) {

            // Bounding box of the tile in screen space: its image properties 5 and 6 serve as its
            // map x and y, shifted by the camera.
            int minY = 0 - Gui.camY
                    + Gfx.getImageProperty(i, 6);
            int maxY = 0 - Gui.camY + Gfx.getImageHeight(i)
                    + Gfx.getImageProperty(i, 6);
            int minX = 0 - Gui.camX
                    + Gfx.getImageProperty(i, 5);
            int maxX = 0 - Gui.camX + Gfx.getImageWidth(i)
                    + Gfx.getImageProperty(i, 5);

            if (Gui.cursorX >= minX && Gui.cursorX <= maxX
                    && Gui.cursorY >= minY && Gui.cursorY <= maxY) {
                // The cheap rectangle test runs first. The per-image hit test then separates tiles
                // whose boxes overlap.
                if (Gfx.imageHit(i, 0, 0 - Gui.camX - Gui.cursorX, 0 - Gui.camY - Gui.cursorY)) {

                    currentDep = i - HG.getImage("IMG_WORLD_DEP_01");
                    // A new department restarts the lift from flat, so it rises again on each
                    // change of selection.
                    if (lastDep != currentDep) {
                        lastDep = currentDep;
                        scrollPosition = PUZZLE_Y_MAX_SCROLL;
                    }

                    currentName = Language.get(Data.departments[currentDep]);
                    return true;
                }
            }
        }
        // A miss leaves currentDep at -1 and forgets the last department.
        lastDep = -1;
        return false;
    }

    /**
     * Checks whether the department with the given ID can be played.
     * 
     * @return ERROR constants
     */
    public static int checkLevelAvailability(int id) {
        // Rules are checked in order: a -1 id, then already solved, then too few solved
        // departments, then no solved neighbour. Department 0 needs no neighbour. A solved
        // department therefore reports ERROR_WORLD_LEVEL_ALREADY_SOLVED even if the other checks
        // would fail.
        if (id == -1) {
            return ERROR_WORLD_UNKNOWN_ERROR;
        }
        if (Campaign.solvedLevels[id]) {
            return ERROR_WORLD_LEVEL_ALREADY_SOLVED;
        }

        // count all solved departments with a choice of resources
        int solved = 0;
        // Only solved departments with more than one resource choice count. Example:
        // requirements[id] = 3 with two such departments solved gives
        // ERROR_WORLD_NOT_ENOUGH_DEPARTMENTS.
        for (int i = 0; i < Campaign.solvedLevels.length; i++) {
            if (Campaign.solvedLevels[i] && Data.yieldRessources[i].length > 1) {
                solved++;
            }
        }

        // failed, check solved departments
        if (solved < Data.requirements[id]) {
            return ERROR_WORLD_NOT_ENOUGH_DEPARTMENTS;
        }

        // check adjacent positions
        for (int i = 0; i < Data.adjacency[id].length; i++) {
            // A department is reachable when some solved department i has a true entry at
            // adjacency[i][id].
            if (Data.adjacency[i][id] && Campaign.solvedLevels[i]) {
                return ERROR_WORLD_NO_ERROR;
            }
        }

        // the first department needs no neighbour
        if (id == 0) {
            return ERROR_WORLD_NO_ERROR;
        }
        
        return ERROR_WORLD_NO_ADJACENT;
    }

    /**
     * Applies the result of the coin toss.
     * 
     * @param bonus
     *            The type of Bonus: (COIN_BONUS_ENEMY/_PLAYER)
     */
    private static void makeCoinBonus(int bonus) {
        // Enemy result: one unsolved department whose enemy troop count is zero or more is picked
        // at random, gains a troop and blinks its crown for 50 ticks. With no such department
        // nothing changes. Player result: 10 gold.
        ArrayList list = new ArrayList();

        // enemy bonus
        if (bonus == COIN_BONUS_ENEMY) {
            for (int i = 0; i < Campaign.solvedLevels.length; i++) {
                if (!Campaign.solvedLevels[i] && Campaign.enemyTroops[i] >= 0) {
                    list.add(Integer.valueOf(i));
                }
            }
            if (list.isEmpty()) {
                return;
            }
            int id = ((Integer) list.get(Util.random(list.size()))).intValue();
            Campaign.enemyTroops[id]++;

            crownLand = id;
            crownBlink = 50;
            logMessage(".<makeCoinBonus> placing Troop on # " + (id + 1));
        } else {
            Campaign.campaignGold += 10;
        }
    }

    /** Updates the camera borders dependant of the map size */
    public static void updateCameraDimensions() {
        // The map may scroll an eighth of the canvas past its top-left corner. Example: an 800
        // wide canvas gives a left limit of -100.
        cameraEdgeLeft = -(Gfx.canvasWidth / 8);
        cameraEdgeTop = -(Gfx.canvasHeight / 8);
        // The right limit puts the DEP_15 tile plus half its width again at the screen's right
        // edge. The bottom limit uses the y of DEP_04 plus twice the width of DEP_15, minus the
        // canvas height.
        cameraEdgeRight = Gfx.getImageProperty(HG.getImage("IMG_WORLD_DEP_15"), 5)
                + Gfx.getImageWidth(HG.getImage("IMG_WORLD_DEP_15"))
                * 3 / 2
                - Gfx.canvasWidth;

        cameraEdgeBottom = Gfx.getImageProperty(HG.getImage("IMG_WORLD_DEP_04"), 6)
                + Gfx.getImageWidth(HG.getImage("IMG_WORLD_DEP_15"))
                * 2
                - Gfx.canvasHeight;
        
        if (cameraEdgeRight < cameraEdgeLeft) {
            cameraEdgeLeft = cameraEdgeRight - cameraEdgeLeft;
            cameraEdgeRight = cameraEdgeLeft;
        }
    }

    /**
     * Runs the hit test once each time the cursor comes to rest, and clickFlag blocks repeats
     * until a key or tap clears it. A hit sets a tooltip with the department name; a miss leaves
     * no tooltip, because clickDepartment cleared the box.
     */
    private static void updateHover() {
        // put description to screen
        if (Gui.cursorXspeed == 0 && Gui.cursorYspeed == 0 && !Gui.clickFlag) {                
            Gui.clickFlag = true;
            if (clickDepartment()) {
                int availability = checkLevelAvailability(currentDep);
                // Solved departments and playable ones share the colour scheme. All other error
                // codes show the name in WORLD_NA.
                if (availability == ERROR_WORLD_LEVEL_ALREADY_SOLVED
                        || availability == ERROR_WORLD_NO_ERROR) {
                    // Tooltip colour: WORLD_OPTIONAL for single-resource departments, WORLD_OK for
                    // ones with a choice, WORLD_NA for departments that cannot be played.
                    if (Data.yieldRessources[currentDep].length <= 1) {
                         initToolTip(currentName, Gfx.getColor(Colors.WORLD_OPTIONAL));
                     } else {
                         initToolTip(currentName, Gfx.getColor(Colors.WORLD_OK));
                     }
                } else {
                    initToolTip(currentName, Gfx.getColor(Colors.WORLD_NA));
                }
            }
        }
    }
    
    public static void update() {
        // A save requested elsewhere is done here, on the next tick, and the flag is cleared so
        // that it runs only once.
        if (Game.requestSaveGame) {
            Game.saveGame();
            Game.requestSaveGame = false;
        }
        
        // The blink counter drops once per tick and then stays at 0. Because 0 % 5 == 0, a crown
        // whose blink has ended is drawn steadily.
        if (--crownBlink <= 0) {
            crownLand = 0;
            crownBlink = 0;
        }
        switch (Gui.state) {

        // In these states input drives everything, so there is no per-tick work apart from
        // clipping the camera.
        case Gui.STATE_WORLD_RESSOURCES:
        case Gui.STATE_WORLD_TROOPS:
        case Gui.STATE_WORLD_COIN_START:
        case Gui.STATE_WORLD_ACTION_MENU:
        case Gui.STATE_WORLD_CUTSCENE:
        case Gui.STATE_WORLD_POPUP:
            break;
            
        case Gui.STATE_WORLD_COIN:
            if (coinRotate) {
                // Vertical motion: each tick moves the coin up by the current speed and then slows
                // it. Example with a start speed of 40 and a down force of 3: coinPosY goes -40,
                // -77, -111, and so on, until the speed turns negative and the coin falls back.
                coinPosY -= coinAcceleration;

                coinAcceleration -= coinDownForce;
                coinFrame += coinFrameTicker;

                // Keeps the frame inside the coin's frame strip by wrapping past the frame count.
                if (coinFrame >= HG.getOffset("OFFSET_COIN_FRAME_COUNT_Y")) {
                    coinFrame -= HG.getOffset("OFFSET_COIN_FRAME_COUNT_Y");
                }

                // A landing bounces the coin back up at 60% of its landing speed, and each bounce
                // spins it more slowly. Example: landing at speed -20 gives an upward speed of 12.
                if (coinPosY >= 0) {
                    coinAcceleration = Math.abs(coinAcceleration) * 6 / 10;
                    coinFrameTicker--;
                }

                // After the last bounce the coin stays in place and turns one frame per tick until
                // it shows its result face: frame 0 for the enemy result, frame 5 for the player
                // result. Only then is the bonus applied and the sound played.
                if (coinFrameTicker <= 1) {
                    coinFrameTicker = 1;
                    coinAcceleration = 0;
                    switch (coinBonus) {
                    case COIN_BONUS_ENEMY:
                        if (coinFrame == 0) {
                            initToolTip(Language.get(Texts.MISSION_X_OVERVIEW_02));
                            coinRotate = false;
                            makeCoinBonus(coinBonus);
                            Sound.play(Sounds.COIN_ENEMY);
                        }
                        break;
                    case COIN_BONUS_PLAYER:
                        if (coinFrame == 5) {
                            initToolTip(Language.get(Texts.MISSION_X_OVERVIEW_01));
                            coinRotate = false;
                            makeCoinBonus(coinBonus);
                            Sound.play(Sounds.COIN_STRIKE);
                        }
                        break;

                    default:
                        break;
                    }
                }
            } else {
                // The tick after the result appears marks the toss finished. The player still has
                // to press to leave the coin state.
                coinDone = true;
            }

            break;
            
        default:
            // lift the selected department step by step
            if (currentDep > -1) {
                scrollPosition = scrollPosition / 2;
            }

            Gui.updateCursor();
            updateHover();
            break;
        }

        // Clipping after the state update keeps the camera inside its limits whatever moved it
        // during the tick, including pointer drags.
        clipCamera();
    }

    /**
     * Draws the current game world
     * 
     * @param g
     */
    public static void draw(Graphics g) {
        // Three vertical colour bands fill the background. The band width is rounded up so that
        // three bands cover the whole canvas: 481 / 3 = 160, plus 1 gives 161, and 3 * 161 = 483.
        int w = Gfx.canvasWidth / 3;
        if ((Gfx.canvasWidth % 3) != 0) {
            w++;
        }

        final int relCanvasX = 0 - Gui.camX;
        final int relCanvasY = 0 - Gui.camY;

        // clears the canvas
        g.setColor(Gfx.getColor(Colors.FLAG_L));
        g.fillRect(0, 0, w, Gfx.canvasHeight);
        g.setColor(Gfx.getColor(Colors.FLAG_M));
        g.fillRect(w, 0, w, Gfx.canvasHeight);
        g.setColor(Gfx.getColor(Colors.FLAG_R));
        g.fillRect(w * 2, 0, w, Gfx.canvasHeight);

        // draw all department tiles
        for (int i = HG.getImage("IMG_WORLD_DEP_01"); i <= HG.getImage("IMG_WORLD_DEP_16"); i++) {
            Gfx.drawImage(g, 
                    relCanvasX, 
                    relCanvasY, 
                    i);
        }

        // paints all icons, partial resource info and crowns
        for (int i = HG.getImage("IMG_WORLD_DEP_01"); i <= HG.getImage("IMG_WORLD_DEP_16"); i++) {
            
            // The selected department is skipped here because it is drawn lifted afterwards. The
            // DEP_16 tile never gets icons.
            int dep = i - HG.getImage("IMG_WORLD_DEP_01");
            // ignore the last tile and current department
            if (dep == currentDep
                    || i == HG.getImage("IMG_WORLD_DEP_16")) {
                continue;
            }
            // Icons sit at the tile's centre: its position properties plus half its size, shifted
            // by the camera. DEP_14 takes an extra horizontal offset.
            int x = relCanvasX + Gfx.getImageProperty(i, 5) + (Gfx.getImageWidth(i) >> 1);
            int y = relCanvasY + Gfx.getImageProperty(i, 6) + (Gfx.getImageHeight(i) >> 1);

            if (i == HG.getImage("IMG_WORLD_DEP_14")) 
                x += HG.getOffset("OFFSET_DEPARTMENT_14_ICON_X");

            // A solved department with a chosen bonus shows its resource icon, drawn filled when
            // there is only one choice. Departments with a choice also get a full star. Unsolved
            // departments with enemy troops show a crown, and the crown just hit by the coin
            // blinks.
            if (Campaign.solvedLevels[dep]
                    && Campaign.playerBonus[dep] >= 0) {

                drawIcon(g,
                        x,
                        y,
                        Data.yieldRessources[dep][Campaign.playerBonus[dep]],
                        (Data.yieldRessources[dep].length <= 1));

                if (Data.yieldRessources[dep].length > 1) {
                    Gfx.drawImage(
                            g,
                            x + HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_WIDTH"),
                            y - 2 - HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT"), 
                            HG.getImage("IMG_WINDOW_TECH_STARS"),
                            HG.getImageFrame("FRM_TECH_EMPTY"));
                    
                    Gfx.drawImage(
                            g,
                            x + HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_WIDTH"),
                            y - 2 - HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT"), 
                            HG.getImage("IMG_WINDOW_TECH_STARS"),
                            HG.getImageFrame("FRM_TECH_FULL"));
                }
            } else if (Campaign.enemyTroops[dep] > 0) {
                if (dep != crownLand
                        || (crownBlink % 5 == 0 && dep == crownLand)) {
                    drawIcon(g, x, y + 2, HG.getImage("IMG_GUI_CROWN"), false);
                }
            }

            // An empty star marks every department that checkLevelAvailability reports as playable
            // right now.
            if ((checkLevelAvailability(dep) == ERROR_WORLD_NO_ERROR)) {
                Gfx.drawImage(
                        g,
                        x + HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_WIDTH"),
                        y - 2 - HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT"), 
                        HG.getImage("IMG_WINDOW_TECH_STARS"),
                        HG.getImageFrame("FRM_TECH_EMPTY"));
            }

        } // end all icons.

        // paints the lifted selected department
        if (scrollPosition < PUZZLE_Y_MAX_SCROLL && currentDep >= 0
                && currentDep + HG.getImage("IMG_WORLD_DEP_01") != HG.getImage("IMG_WORLD_DEP_16")) {
            // The lift is drawn as a stack of copies of the tile, each one pixel higher. Example:
            // at scrollPosition 2 there are 8 copies, shifted up by 1 to 8 pixels, so the tile
            // looks raised.
            for (int i = 1; i <= PUZZLE_Y_MAX_SCROLL - scrollPosition; i++) {
                Gfx.drawImage(g,
                        relCanvasX, 
                        relCanvasY - i,
                        currentDep + HG.getImage("IMG_WORLD_DEP_01"));
            }

            int x = relCanvasX
                    + Gfx.getImageProperty(currentDep + HG.getImage("IMG_WORLD_DEP_01"), 5)
                    + (Gfx.getImageWidth(currentDep + HG.getImage("IMG_WORLD_DEP_01")) >> 1);
            int y = relCanvasY
                    + Gfx.getImageProperty(currentDep + HG.getImage("IMG_WORLD_DEP_01"), 6)
                    + (Gfx.getImageHeight(currentDep + HG.getImage("IMG_WORLD_DEP_01")) >> 1);
            
            if (currentDep == HG.getImage("IMG_WORLD_DEP_14") - HG.getImage("IMG_WORLD_DEP_01")) 
                x += HG.getOffset("OFFSET_DEPARTMENT_14_ICON_X");

            // The icons of the lifted tile move up by the same amount as the tile.
            y = y - (PUZZLE_Y_MAX_SCROLL - scrollPosition);


            if (Campaign.solvedLevels[currentDep] && Campaign.playerBonus[currentDep] >= 0) {
                drawIcon(g, x, y,
                    Data.yieldRessources[currentDep][Campaign.playerBonus[currentDep]], 
                    (Data.yieldRessources[currentDep].length <= 1));

                if (Data.yieldRessources[currentDep].length > 1) {
                    Gfx.drawImage(
                            g,
                            x + HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_WIDTH"),
                            y - 2 - HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT"), 
                            HG.getImage("IMG_WINDOW_TECH_STARS"),
                            HG.getImageFrame("FRM_TECH_EMPTY"));
                    
                    Gfx.drawImage(
                            g,
                            x + HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_WIDTH"),
                            y - 2 - HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT"), 
                            HG.getImage("IMG_WINDOW_TECH_STARS"),
                            HG.getImageFrame("FRM_TECH_FULL"));
                }

    
            } else if (Campaign.enemyTroops[currentDep] > 0) {
                if (currentDep != crownLand
                        || (crownBlink % 5 == 0 && currentDep == crownLand)) {
                    drawIcon(g, x, y + 2, HG.getImage("IMG_GUI_CROWN"), false);
                }
            }

            if ((checkLevelAvailability(currentDep) == ERROR_WORLD_NO_ERROR)) {
                Gfx.drawImage(
                        g,
                        x + HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_WIDTH"),
                        y - 2 - HG.getOffset("OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT"), 
                        HG.getImage("IMG_WINDOW_TECH_STARS"),
                        HG.getImageFrame("FRM_TECH_EMPTY"));
            }
        }
        
        // paints the state dependant windows
        switch (Gui.state) {
        
        case Gui.STATE_WORLD_RESSOURCES: {
            // The window is sized to fit one box frame per resource choice plus the window
            // margins. Calling drawHeader and drawBody with a null graphics measures the parts so
            // the window can be centred; half the body height lies above the centre line.
            int contentWidth = (Gfx.getImageWidth(HG.getImage("IMG_GUI_BOX_FRAME")) *
                    Data.yieldRessources[currentDep].length) +
                            HG.getOffset("OFFSET_GUI_WINDOW_LEFT_X") +
                            HG.getOffset("OFFSET_GUI_WINDOW_RIGHT_X");
            int headerHeight = Widgets.drawHeader(null, (Gfx.canvasWidth >> 1) - (contentWidth >> 1),
                    Gfx.canvasHeight >> 1, contentWidth);
            int contentHeight =
                    Widgets.drawBody(null, (Gfx.canvasWidth >> 1) - (contentWidth >> 1),
                            Gfx.canvasHeight >> 1, contentWidth) / 2;
            Widgets.drawHeader(g, (Gfx.canvasWidth >> 1) - (contentWidth >> 1), 
                    (Gfx.canvasHeight >> 1) - headerHeight -
            contentHeight, contentWidth);
            Widgets.drawBody(g, (Gfx.canvasWidth >> 1) - (contentWidth >> 1),
                    (Gfx.canvasHeight >> 1) - contentHeight, contentWidth);
            Widgets.drawFooter(g, (Gfx.canvasWidth >> 1) - (contentWidth >> 1),
                    (Gfx.canvasHeight >> 1) + contentHeight, contentWidth);
            // One icon per resource choice of the department, highlighted when its index equals
            // currentResource.
            for (int i = 0; i < Data.yieldRessources[currentDep].length; i++) {

                
                Widgets.drawResIcon(
                        g,
                        (Gfx.canvasWidth >> 1)
                                - (contentWidth >> 1)
                                + HG.getOffset("OFFSET_GUI_WINDOW_LEFT_X")
                                + (Gfx.getImageHeight(HG.getImage("IMG_GUI_BOX_FRAME"))
                                        * i) - Gfx.getImageProperty(HG.getImage("IMG_GUI_BOX_FRAME"), 5),
                        (Gfx.canvasHeight >> 1) - contentHeight
                                - Gfx.getImageProperty(HG.getImage("IMG_GUI_BOX_FRAME"), 6),
                        Data.yieldRessources[currentDep][i],
                        currentResource == i);
            }

            drawHUD(g);
            break;
        }
        case Gui.STATE_WORLD_TROOPS: {
            // The same window geometry appears in pointerMoved and pointerPressed; existing
            // comments describe how they must match. The window moves up by offsetUp when four
            // window rows would reach into the space reserved at the bottom for the tooltip lines.
            int left = Gfx.canvasWidth / 12;
            int top = (Gfx.canvasHeight >> 1) - (Gfx.canvasWidth / 12);
            int width = Gfx.canvasWidth - (Gfx.canvasWidth / 12) * 2;
            int pointerLeft = HG.getOffset("OFFSET_WINDOW_LEFT_X") + left;
            int pointerWidth = Gfx.canvasWidth - 2 * pointerLeft;

            int reservedSpace = Math.max(Gfx.getFontHeight(1),
                    Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))) * 2
                    + Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 2;
            int offsetUp = Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"),
                    HG.getImageFrame("FRM_WND_MID_M")) * 4 + top
                    - (Gfx.canvasHeight - reservedSpace);

            // correct top position
            if (offsetUp > 0) {
                top -= offsetUp;
            }

            // hard limit width if use all screen
            if (width > HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 10) {
                width = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 10;
                left = Gfx.canvasWidth / 2 - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 5;
                pointerLeft = left + HG.getOffset("OFFSET_WINDOW_LEFT_X");
                pointerWidth = width - 2 * HG.getOffset("OFFSET_WINDOW_LEFT_X");
            }

            int supplyTop = top + Widgets.drawHeader(g, left, top, width);

            int sliderTop = supplyTop + Widgets.drawBody(g, left, supplyTop, width);

            Widgets.drawFooter(g, left, Widgets.drawBody(g, left, sliderTop, width) + sliderTop, width);

            // soldier supply
            Widgets.drawResBlock(g, pointerLeft, supplyTop,
                    Campaign.soldierStock | Eco.STOCK_SOLDIER, false, 2);

            // The slider's maximum is the troops placed before the slider opened plus the smaller
            // of the saved stock and saved action points, capped at 5. Example: 2 placed, stock 4,
            // 1 action point gives min(2 + 1, 5) = 3.
            Widgets.drawNotchBar(g, pointerLeft, sliderTop,
                    Campaign.playerTroops[currentDep],
                    Math.min(playerTroopsBak[currentDep]
                            + Math.min(soldierStockBak, actionPointsBak), 5),
                    true, pointerWidth);

            drawHUD(g);
            break;
        }
        case Gui.STATE_WORLD_COIN_START:
        case Gui.STATE_WORLD_COIN: {
            int x = Gfx.canvasWidth >> 1;
            // The coin is centred horizontally at its resting height plus the current flight
            // offset.
            int y = coinPosY + coinStart;
            int image = HG.getImage("IMG_WORLD_COIN");
            int frame = HG.getImageFrame("FRM_WORLD_COIN_0");

            Gfx.drawImage(g, x, y, image, coinFrame + frame, 3);

            drawHUD(g);
            break;
        }
        case Gui.STATE_WORLD_ACTION_MENU:
            // action menu around the cursor
            Widgets.drawMiniWindow(g, Gui.cursorX, Gui.cursorY);
            // Shows the remaining action points at the cursor, with up to four action icons around
            // them.
            Gfx.drawNumber(g, Gui.cursorX, Gui.cursorY, Campaign.actionPoints, 3,
                    HG.getImage("IMG_GUI_NUMBER_FONT"));

            // The play icon appears unless the department is solved. The popup reached from it
            // still checks the other availability rules.
            if (checkLevelAvailability(currentDep) != ERROR_WORLD_LEVEL_ALREADY_SOLVED) {
                Gfx.drawImage(g, Gui.cursorX, Gui.cursorY, HG.getImage("IMG_ICONS_MAP"),
                        HG.getImageFrame("FRM_ACTION_PLAY"));
                Gfx.drawImage(g, Gui.cursorX, Gui.cursorY + 5, HG.getImage("IMG_ARROWS"),
                        HG.getImageFrame("FRM_ACTION_BOTTOM"));
            }
            // The action menu opens only with currentDep at 0 or more, so the department arrays
            // below are indexed with a valid value.
            if (currentDep >= 0 && Campaign.soldierStock > 0 && Campaign.actionPoints > 0
                    && !Campaign.solvedLevels[currentDep]
                    && Campaign.playerTroops[currentDep] < 5) {
                Gfx.drawImage(g, Gui.cursorX, Gui.cursorY, HG.getImage("IMG_ICONS_MAP"),
                        HG.getImageFrame("FRM_ACTION_TROOPS"));
                Gfx.drawImage(g, Gui.cursorX, Gui.cursorY - 5, HG.getImage("IMG_ARROWS"),
                        HG.getImageFrame("FRM_ACTION_TOP"));
            }
            if (Campaign.actionPoints > 0) {
                Gfx.drawImage(g, Gui.cursorX, Gui.cursorY, HG.getImage("IMG_ICONS_MAP"),
                        HG.getImageFrame("FRM_ACTION_CHANCE"));
                Gfx.drawImage(g, Gui.cursorX - 5, Gui.cursorY, HG.getImage("IMG_ARROWS"),
                        HG.getImageFrame("FRM_ACTION_LEFT"));
            }
            if (Campaign.solvedLevels[currentDep] && Campaign.actionPoints > 0
                    && Data.yieldRessources[currentDep].length > 1) {
                Gfx.drawImage(g, Gui.cursorX, Gui.cursorY, HG.getImage("IMG_ICONS_MAP"),
                        HG.getImageFrame("FRM_ACTION_RESOURCES"));
                Gfx.drawImage(g, Gui.cursorX + 5, Gui.cursorY, HG.getImage("IMG_ARROWS"),
                        HG.getImageFrame("FRM_ACTION_RIGHT"));
            }
            drawHUD(g);
            drawToolTip(g, 1);
            break;
        case Gui.STATE_WORLD_CUTSCENE:
            // Only the head of the queue is painted. keyPressed removes it when it is dismissed.
            if (Gui.cutscenes.size() != 0) {
                final Cutscene cutscene = (Cutscene) Gui.cutscenes.elementAt(0);
                cutscene.paint(g);
              }
            drawHUD(g);
            break;
        case Gui.STATE_WORLD_POPUP:
            drawHUD(g);
            drawToolTip(g, 1);
            break;
        default:
            // draw cursor else
            drawCursor(g);
            drawHUD(g);
        }
    }

    /**
     * Paints an resource icon in the same manner as the resource selector
     * window, or the crown
     */
    private static void drawIcon(Graphics g, int x, int y, int iconType, boolean filled) {
        // For resources, bits 16 to 23 of iconType select the stock icon: 0x030000 gives index 3.
        // The filled flag becomes bit 0 of the value passed on, an amount that picks the full box.
        if (iconType != HG.getImage("IMG_GUI_CROWN")) {
            // The icon is centred on x and y using the size of the stock icon selected by the type
            // bits.
            Widgets.drawResIcon(g,
                    x -
                            (Gfx.getImageWidth(Eco.stockIcon[(iconType & Eco.STOCK_MASK) >> 16]) >> 1),
                    y -
                            (Gfx.getImageHeight(Eco.stockIcon[(iconType & Eco.STOCK_MASK) >> 16]) >> 1),
                            iconType & Eco.STOCK_MASK | (filled ? 1 : 0), false);
        } else {
            // The crown is centred on x and y using the FRM_CROWN frame.
            Gfx.drawImage(g, x - (Gfx.getImageWidth(iconType) >> 1),
                    y - (Gfx.getImageHeight(iconType) >> 1), iconType,
                    HG.getImageFrame("FRM_CROWN"));
        }

    }

    private static void drawCursor(Graphics g) {
        
        Gfx.drawImage(g, Gui.cursorX, Gui.cursorY,
                HG.getImage("IMG_GUI_CURSOR"),
                HG.getImageFrame("FRM_CURSOR_POINT"));
    }

    /** renders a tooltip and text box. */
    private static void drawToolTip(Graphics g, int maxLine) {
        // nothing to show without a text box
        if (box == null) {
            return;
        }
        // Height of the bottom strip: one scroll-image height plus one line per maxLine, where a
        // line is the taller of the box and the scroll image. Example: scroll 20, box 16, maxLine
        // 2 gives 20 + 20 * 2 = 60.
        int y = Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))
                + (Math.max(box.getHeight(),
                        Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))))
                * maxLine;
 
        // The strip runs between the soft key icons at both bottom corners and down to the bottom
        // of the canvas.
        Gfx.drawTiledBox(g, Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS"))
                + HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH"),
                Gfx.canvasHeight - y, Gfx.canvasWidth
                        - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) * 2
                        - HG.getOffset("OFFSET_SCROLL_OUTER_MARGIN_WIDTH") * 2, y,
                        HG.getImage("IMG_GUI_SCROLL"));

        if (maxLine == 1) {
            box.paint(g, Gfx.canvasWidth / 2, (Gfx.canvasHeight - y) + y / 2,
                    3);
        } else {
            box.paint(g, Gfx.canvasWidth / 2, (Gfx.canvasHeight - y) + y / 2,
                    17);
        }

    }

    private static void drawHUD(Graphics g) {
        // A null graphics or an open menu skips the whole HUD, including tooltips, portraits and
        // soft keys.
        if (g == null) {
            return;
        }
        if (HG.isMenuActive()) {
            return;
        }
        // dont show status line during the coin toss
        int sk_width = Gfx.canvasWidth;
        if (Gui.state != Gui.STATE_WORLD_COIN
                && Gui.state != Gui.STATE_WORLD_COIN_START) {
            // In display modes other than 0 the vertical soft key border takes space on the right,
            // so the right-hand blocks move left by its width.
            if (HG.displayMode != 0) {
                sk_width -= Gfx
                        .getFrameWidth(HG.getImage("IMG_GUI_SK_BORDER_VERTICAL"),
                                HG.getImageFrame("FRM_GUI_SKL_VERTICAL"));
            }
            // Left status dash
            Widgets.drawBlankResBlock(g, 0, 0, false, 2, Eco.STOCK_STONE);
            Gfx.drawImage(
                    g,
                    0,
                    Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                            HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                    HG.getImage("IMG_GUI_ICON_SOLDIER"), 0, 6);

            Gfx.drawNumber(
                    g,
                    HG.getOffset("OFFSET_ITEM_SPACING_X")
                            + Gfx.getImageWidth(HG.getImage("IMG_GUI_ICON_SOLDIER")),
                            Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                                    HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                                    Campaign.soldierStock, 6,
                                    HG.getImage("IMG_GUI_NUMBER_FONT"));

            // Right status gold
            int campaignGold = Math.min(99, Campaign.campaignGold);
            int iter = 1;
            do {
                iter++;
                campaignGold /= 10;
            } while (campaignGold > 10);

            int blockLeft = sk_width
                    - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")
                    - (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * iter);

            Widgets.drawBlankResBlock(g, 
                    HG.getOffset("OFFSET_ITEM_SPACING_X") + blockLeft,
                    0,
                    false,
                    iter,
                    Eco.STOCK_STONE);

            Gfx.drawImage(
                    g,
                    sk_width
                            - HG.getOffset("OFFSET_ITEM_SPACING_X") * 3,
                            Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                                    HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                                    HG.getImage("IMG_GUI_ICON_GOLD"),
                                    0,
                                    10);

            // The number drawn is the uncapped gold; only the block width uses the capped value.
            Gfx.drawNumber(
                    g,
                    sk_width
                            - HG.getOffset("OFFSET_ITEM_SPACING_X") * 4
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_ICON_GOLD")),
                            Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                                    HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                                    Campaign.campaignGold, 10,
                                    HG.getImage("IMG_GUI_NUMBER_FONT"));

            // puzzle dash
            int solvedBoxes = 0;
            // The same count that checkLevelAvailability compares with Data.requirements, shown in
            // the centre block next to a star.
            for (int i = 0; i < Campaign.solvedLevels.length; i++) {
                if (Campaign.solvedLevels[i] && Data.yieldRessources[i].length > 1) {
                    solvedBoxes++;
                }
            }

            blockLeft = (sk_width >> 1)
                    - ((HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") + (HG.getOffset("OFFSET_BLOCK_SQUARE_WIDTH") * 2)) >> 1);

            Widgets.drawBlankResBlock(g, blockLeft, 0, false, 2, Eco.STOCK_STONE);
            Gfx.drawNumber(
                    g,
                    sk_width >> 1,
                    Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                            HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                            solvedBoxes, 10,
                            HG.getImage("IMG_GUI_NUMBER_FONT"));

            Gfx.drawImage(g, sk_width >> 1,
                    Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                            HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                    HG.getImage("IMG_WINDOW_TECH_STARS"),
                    HG.getImageFrame("FRM_TECH_EMPTY"),
                    6);

            Gfx.drawImage(g, sk_width >> 1,
                    Gfx.getFrameHeight(HG.getImage("IMG_GUI_BOX_EMPTY"),
                            HG.getImageFrame("FRM_GUI_BOX_HCENTER")) / 2,
                    HG.getImage("IMG_WINDOW_TECH_STARS"),
                    HG.getImageFrame("FRM_TECH_FULL"),
                    6);
        }

        // paints Tooltips
        switch (Gui.state) {
        case Gui.STATE_WORLD_OVERVIEW:
        case Gui.STATE_WORLD_TROOPS: {
            // An unsolved department other than DEP_16 gets a two-line strip. The upper line shows
            // how many solved departments it requires, as a number next to a star.
            boolean requirement = (currentDep > -1
                    && currentDep + HG.getImage("IMG_WORLD_DEP_01") != HG.getImage("IMG_WORLD_DEP_16") 
                    && !Campaign.solvedLevels[currentDep]);

            drawToolTip(g, requirement ? 2 : 1);

            if (requirement) {
                // Positioned one line above the strip, using the box height plus 5. This needs box
                // to be non-null whenever an unsolved department is selected in these states.
                int line = Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))
                        + (Math.max(box.getHeight(),
                                Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))
                                        + 5));

                Gfx.drawNumber(g, (Gfx.canvasWidth >> 1) - 2,
                        Gfx.canvasHeight - line,
                        Data.requirements[currentDep],
                        10,
                        HG.getImage("IMG_GUI_NUMBER_FONT"));

                Gfx.drawImage(g, Gfx.canvasWidth >> 1,
                        Gfx.canvasHeight - line,
                        HG.getImage("IMG_WINDOW_TECH_STARS"),
                        HG.getImageFrame("FRM_TECH_EMPTY"),
                        6);

                Gfx.drawImage(g, Gfx.canvasWidth >> 1,
                        Gfx.canvasHeight - line,
                        HG.getImage("IMG_WINDOW_TECH_STARS"),
                        HG.getImageFrame("FRM_TECH_FULL"),
                        6);
            }
            break;
        }
        case Gui.STATE_WORLD_RESSOURCES:
            drawToolTip(g, 1);
            break;
        case Gui.STATE_WORLD_COIN_START:
        case Gui.STATE_WORLD_COIN:
            drawToolTip(g, 1);
            break;
        }
        // put portraits on top of the box, state depending
        if (currentDep > -1
                && currentDep + HG.getImage("IMG_WORLD_DEP_01") != HG.getImage("IMG_WORLD_DEP_16")
                && (Gui.state == Gui.STATE_WORLD_TROOPS
                || Campaign.enemyTroops[currentDep] > 0
                || Campaign.playerTroops[currentDep] > 0)
                && Gui.state != Gui.STATE_WORLD_ACTION_MENU
                && Gui.state != Gui.STATE_WORLD_CUTSCENE
                && Gui.state != Gui.STATE_WORLD_POPUP) {
            int y = Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))
                    + (Math.max(box.getHeight(),
                            Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")))) * 2;

            int gapX = Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"));
            Gfx.drawImage(
                    g,
                    Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")) + gapX,
                    Gfx.canvasHeight - y,
                    HG.getImage("IMG_GUI_PORTRAITS"),
                    HG.getImageFrame("FRM_GUI_PORTRAITS_TOWNIE"),
                    36);

            Gfx.drawImage(
                    g,
                    Gfx.canvasWidth
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"))
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")),
                            Gfx.canvasHeight - y,
                            HG.getImage("IMG_GUI_PORTRAITS"),
                            HG.getImageFrame("FRM_GUI_PORTRAITS_KING"),
                            40);

            // Troop Assistent
            gapX = Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"));
            Gfx.drawImage(g,
                    Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")) + gapX,
                    Gfx.canvasHeight - y,
                    HG.getImage("IMG_WORLD_SOLDIER_FRAME"),
                    0,
                    40);

            Gfx.drawImage(g,
                    Gfx.canvasWidth
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"))
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL")),
                            Gfx.canvasHeight - y,
                            HG.getImage("IMG_WORLD_SOLDIER_FRAME"),
                            0,
                            36);

            // troop numbers
            gapX = Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"));
            Gfx.drawNumber(
                    g,
                    gapX
                            + Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL"))
                            - Gfx.getImageWidth(HG.getImage("IMG_WORLD_SOLDIER_FRAME"))
                            / 2,
                            Gfx.canvasHeight
                            - y
                            - Gfx.getImageHeight(HG.getImage("IMG_WORLD_SOLDIER_FRAME"))
                            / 2,
                            Campaign.playerTroops[currentDep] > 0 ? Campaign.playerTroops[currentDep] : 0,
                                    3, HG.getImage("IMG_GUI_NUMBER_FONT"));

            Gfx.drawNumber(
                    g,
                    Gfx.canvasWidth
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"))
                            - Gfx.getImageWidth(HG.getImage("IMG_GUI_SCROLL"))
                            + Gfx.getImageWidth(HG.getImage("IMG_WORLD_SOLDIER_FRAME")) / 2,
                            Gfx.canvasHeight
                            - y
                            - Gfx.getImageHeight(HG.getImage("IMG_WORLD_SOLDIER_FRAME"))
                            / 2,
                            Campaign.enemyTroops[currentDep] > 0 ? Campaign.enemyTroops[currentDep] : 0,
                                    3, HG.getImage("IMG_GUI_NUMBER_FONT"));
        }

        // corners - everything but coin toss
        boolean rightSoftkeys = (Gui.state != Gui.STATE_WORLD_COIN_START && Gui.state != Gui.STATE_WORLD_COIN);
        boolean leftSoftkeys = (Gui.state != Gui.STATE_WORLD_ACTION_MENU && currentDep != -1);

        int skRight = HG.getImageFrame("FRM_SK_BACK");

        // Handle state dependant block change
        if (Gui.state == Gui.STATE_WORLD_OVERVIEW || Gui.state == Gui.STATE_WORLD_CUTSCENE) {
            skRight = HG.getImageFrame("FRM_SK_OFF");
        }

        Widgets.drawPauseIcons(g);

        if (rightSoftkeys) {
            int imageRight = HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL");
            int frameRight = HG.getImageFrame("FRM_GUI_SKR_HORIZONTAL");
            int imageRightx = Gfx.canvasWidth;
            int imageRighty = Gfx.canvasHeight;

            Gfx.drawImage(g, imageRightx, imageRighty, imageRight, frameRight);

            imageRight = HG.getImage("IMG_GUI_SK_ICONS");

            Gfx.drawImage(g,
                    imageRightx,
                    imageRighty,
                    imageRight, skRight
                    );

            if (Util.is_SonyEricsson_XPeriaPlay()) {
                Gfx.drawImage(g, Gfx.canvasWidth - Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0, Gfx.canvasHeight
                        - Gfx.getImageHeight(HG.getImage("IMG_PSX_ICONS")) / 2 + 0, HG.getImage("IMG_PSX_ICONS"), 2);
            }

        }

        if (leftSoftkeys) {
            Gfx.drawImage(g,
                    0,
                    Gfx.canvasHeight,
                    HG.getImage("IMG_GUI_SK_BORDER_HORIZONTAL"),
                    HG.getImageFrame("FRM_GUI_SKL_HORIZONTAL"),
                    36);

            Gfx.drawImage(g,
                    0,
                    Gfx.canvasHeight,
                    HG.getImage("IMG_GUI_SK_ICONS"),
                    HG.getImageFrame("FRM_SK_YES"),
                    36);

            if (Util.is_SonyEricsson_XPeriaPlay()) {
                int x = Gfx.getImageWidth(HG.getImage("IMG_GUI_SK_ICONS")) + 0 + 0;
                Gfx.drawImage(g, x, Gfx.canvasHeight - Gfx.getImageHeight(HG.getImage("IMG_PSX_ICONS")) / 2 + 0, HG.getImage("IMG_PSX_ICONS"), 3);
            }
        }

    }

    /** Realtime cameras borders check method. */
    private static void clipCamera() {

        // The horizontal limits are applied left first, then right; the vertical ones floor first,
        // then ceiling. If a pair crosses, the limit applied second wins. Example: left -60, right
        // 500, camX -100 gives -60.
        int yCeiling = WorldMap.cameraEdgeTop;
        int yFloor = WorldMap.cameraEdgeBottom;
        int xLeft = WorldMap.cameraEdgeLeft;
        int xRight = WorldMap.cameraEdgeRight;

        if (Gui.camX < xLeft) {
            Gui.camX = xLeft;
        }
        if (Gui.camX > xRight) {
            Gui.camX = xRight;
        }

        if (Gui.camY > yFloor) {
            Gui.camY = yFloor;
        }
        if (Gui.camY < yCeiling) {
            Gui.camY = yCeiling;
        }
    }

    public static boolean keyReleased(int key) {
        // Any key release stops the cursor, since the arrow keys only set a direction in
        // keyPressed. In cutscenes the release also goes to the head dialogue.
        Gui.cursorXdir = 0;
        Gui.cursorYdir = 0;
        if (Gui.state == Gui.STATE_WORLD_CUTSCENE) {

            if (Gui.cutscenes.isEmpty()) {
                return false;
            } else {
                return ((Cutscene) Gui.cutscenes.elementAt(0)).keyReleased(key);
            }
        } else {
            return false;
        }
    }

    public static boolean pointerMoved(int x, int y, int xref, int yref) {
        switch (Gui.state) {
        case Gui.STATE_WORLD_TROOPS: {
            int left = Gfx.canvasWidth / 12;
            int top = (Gfx.canvasHeight >> 1) - (Gfx.canvasWidth / 12);
            int width = Gfx.canvasWidth - (Gfx.canvasWidth / 12) * 2;
            int contentHeight;
            int pointerLeft = HG.getOffset("OFFSET_WINDOW_LEFT_X") + left;
            int pointerTop;
            int pointerWidth = Gfx.canvasWidth - 2 * pointerLeft;
            int selection;
            // Entering the troop state needs stock and action points above zero, so maxTroops is
            // at least 1 and the divisions below are defined.
            int maxTroops = Math.min(
                    playerTroopsBak[currentDep]
                            + Math.min(soldierStockBak, actionPointsBak), 5);

            int reservedSpace = Math.max(Gfx.getFontHeight(1),
                    Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")))
                    * 2
                    + Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 2;
            // This window geometry repeats draw in the troops state and pointerPressed. All three
            // must change together, or hits will not match what is drawn.
            int offsetUp = Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"),
                    HG.getImageFrame("FRM_WND_MID_M")) * 4
                    + top - (Gfx.canvasHeight - reservedSpace);

            // correct top if overflow
            if (offsetUp > 0) {
                top -= offsetUp;
            }

            // hard limit width if use all screen
            if (width > HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 10) {
                width = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 10;
                left = Gfx.canvasWidth / 2 - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 5;
                pointerLeft = left + HG.getOffset("OFFSET_WINDOW_LEFT_X");
                pointerWidth = width - 2 * HG.getOffset("OFFSET_WINDOW_LEFT_X");
            }

            // measure only - not draw
            pointerTop = top + Widgets.drawHeader(null, left, top, width);
            contentHeight = Widgets.drawBody(null,
                    left,
                    pointerTop,
                    width);
            pointerTop += contentHeight;

            if (y >= pointerTop && y <= pointerTop + contentHeight) {
                // Converts the drag position to a troop count along the bar. Example: bar 200
                // wide, 4 troops, drag at 120: 120 * 4 / 200 = 2.
                int slide = ((x - pointerLeft) * maxTroops) / pointerWidth;

                if (slide <= 0) {
                    selection = 0;
                } else if (slide > pointerWidth) {
                    selection = pointerWidth;
                } else {
                    selection = slide;
                }

                selection = (maxTroops + 0) * selection / maxTroops + 0;

                // The same limits as a tap: never below the troops placed before the slider
                // opened, and at most 5 or those troops plus the saved stock.
                if ((byte) selection < playerTroopsBak[currentDep]) {
                    selection = playerTroopsBak[currentDep];
                }
                
                if ((byte) selection >= 5 || (byte) selection > playerTroopsBak[currentDep] + soldierStockBak) {
                    selection = Math.min(5, playerTroopsBak[currentDep] + soldierStockBak);
                }

                // The change counts from the snapshot, so dragging back and forth recomputes from
                // the same base and never adds up. A move is taken only when the saved action
                // points cover it.
                selection -= playerTroopsBak[currentDep];

                if (actionPointsBak >= selection) {
                    Campaign.actionPoints = (byte) (actionPointsBak - selection);
                    Campaign.soldierStock = (byte) (soldierStockBak - selection);
                    Campaign.playerTroops[currentDep] = (byte) (playerTroopsBak[currentDep] + selection);
                }
            }
            break;
        }
        case Gui.STATE_WORLD_OVERVIEW:

            // drag the map
            if (y < yref) {
                Gui.camY += Math.abs(yref - y);
            } else if (y > yref) {
                Gui.camY -= Math.abs(y - yref);
            }

            if (x > xref) {
                Gui.camX -= Math.abs(x - xref);
            } else if (x < xref) {
                Gui.camX += Math.abs(xref - x);
            }
            break;
        case Gui.STATE_WORLD_CUTSCENE:
            if (Gui.cutscenes.size() != 0) {
                Cutscene cutscene = (Cutscene) Gui.cutscenes.elementAt(0);
                // A vertical drag sets the dialogue's scroll speed to the distance moved since the
                // reference point.
                cutscene.smartbox.setScrollSpeed(0, yref - y);
                Gui.cutscenes.setElementAt(cutscene, 0);
            }
            break;
        }
        return false;
    }

    public static boolean pointerPressed(int x, int y, boolean gui,
            boolean softkey) {
        switch (Gui.state) {
        case Gui.STATE_WORLD_OVERVIEW:
            // A tap in the overview moves the cursor to the tap and runs the hover test at once. A
            // soft key tap then goes through the key path, which opens the action menu of the
            // tapped department.
            Gui.clickFlag = false;
            Gui.cursorX = x;
            Gui.cursorY = y;

            updateHover();

            if (softkey) {
                return keyPressed(6, false, false);
            }
            break;
        case Gui.STATE_WORLD_RESSOURCES: {
            int contentWidth = (Gfx.getImageWidth(HG.getImage("IMG_GUI_BOX_FRAME")) *
                    Data.yieldRessources[currentDep].length) +
                            HG.getOffset("OFFSET_GUI_WINDOW_LEFT_X") +
                            HG.getOffset("OFFSET_GUI_WINDOW_RIGHT_X");
            int resLeft = (Gfx.canvasWidth >> 1) - (contentWidth >> 1);

            // A tap on a resource box only moves the highlight. The choice is stored when the
            // picker is confirmed.
            for (int i = 0; i < Data.yieldRessources[currentDep].length; i++) {
                if (Gui.checkBounds(x, y,
                                    resLeft + HG.getOffset("OFFSET_GUI_WINDOW_LEFT_X") + (Gfx.getImageHeight(HG.getImage("IMG_GUI_BOX_FRAME")) * i) -
                                            Gfx.getImageProperty(HG.getImage("IMG_GUI_BOX_FRAME"), 5),
                        (Gfx.canvasHeight >> 1) - (Gfx.getImageHeight(HG.getImage("IMG_GUI_BOX_FRAME")) >> 1),
                        Gfx.getImageWidth(HG.getImage("IMG_GUI_BOX_FRAME")), Gfx.getImageHeight(HG.getImage("IMG_GUI_BOX_FRAME")))) {
                    currentResource = i;
                    break;
                }
            }
            break;
        }
        case Gui.STATE_WORLD_TROOPS:

            if (gui) {
                int left = Gfx.canvasWidth / 12;
                int top = (Gfx.canvasHeight >> 1) - (Gfx.canvasWidth / 12);
                int width = Gfx.canvasWidth - (Gfx.canvasWidth / 12) * 2;
                int pointerLeft = HG.getOffset("OFFSET_WINDOW_LEFT_X") + left;
                int pointerWidth = Gfx.canvasWidth - 2 * pointerLeft;

                // A tap on the bar picks a notch directly; see the existing comments for the
                // mapping and the limits.
                int maxTroops = playerTroopsBak[currentDep]
                        + Math.min(soldierStockBak, actionPointsBak);

                if (maxTroops > 5) {
                    maxTroops = 5;
                }

                int reservedSpace = Math.max(Gfx.getFontHeight(1),
                        Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL"))) * 2
                        + Gfx.getImageHeight(HG.getImage("IMG_GUI_SCROLL")) * 2;

                int offsetUp = Gfx.getFrameHeight(HG.getImage("IMG_GUI_WINDOW"),
                        HG.getImageFrame("FRM_WND_MID_M")) * 4 + top
                        - (Gfx.canvasHeight - reservedSpace);

                // correct top if overflow
                if (offsetUp > 0) {
                    top -= offsetUp;
                }

                // hard limit width if use all screen
                if (width > HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 10) {
                    width = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 10;
                    left = Gfx.canvasWidth / 2 - HG.getOffset("OFFSET_BLOCK_BASE_WIDTH") * 5;
                    pointerLeft = HG.getOffset("OFFSET_WINDOW_LEFT_X") + left;
                    pointerWidth = width - 2 * HG.getOffset("OFFSET_WINDOW_LEFT_X");
                }

                // measure only - not draw
                int pointerTop = top + Widgets.drawHeader(null, left, top, width);

                int contentHeight = Widgets.drawBody(null,
                        left,
                        pointerTop,
                        width);
                pointerTop += contentHeight;

                if (y >= pointerTop && y <= pointerTop + contentHeight) {
                    int slide = x - pointerLeft;
                    int selection = maxTroops;

                    if (slide <= 0) {
                        selection = 0;
                    } else if (slide < pointerWidth) {
                        byte current = Campaign.playerTroops[currentDep];
                        // Each notch is pointerWidth / maxTroops wide, counted from 1. With a
                        // width of 200 and 4 troops, a tap at 120 selects 120 / 50 + 1 = 3.
                        selection = slide / (pointerWidth / maxTroops) + 1;
                        // tapping the last placed notch removes it
                        if (selection <= current && current - selection < 1) {
                            selection--;
                        }
                    }

                    // The selection never drops below the troops already placed before the slider
                    // opened. It is capped at 5 and at those troops plus the soldier stock held
                    // when the slider opened.
                    if ((byte) selection < playerTroopsBak[currentDep]) {
                        selection = playerTroopsBak[currentDep];
                    }
                    if ((byte) selection >= 5 || (byte) selection > playerTroopsBak[currentDep] + soldierStockBak) {
                        selection = Math.min(5, playerTroopsBak[currentDep] + soldierStockBak);
                    }

                    selection -= playerTroopsBak[currentDep];

                    if (actionPointsBak >= selection) {
                        // Campaign values are rebuilt from the snapshot, so each tap replaces the
                        // previous pick instead of adding to it.
                        Campaign.actionPoints = (byte) (actionPointsBak - selection);
                        Campaign.soldierStock = (byte) (soldierStockBak - selection);
                        Campaign.playerTroops[currentDep] = (byte) (playerTroopsBak[currentDep] + selection);
                    }
                }

            }

            break;
        case Gui.STATE_WORLD_COIN:
        case Gui.STATE_WORLD_COIN_START:
            // A GUI tap during the coin states acts like pressing key 6: it throws, skips or
            // closes the coin.
            if (gui) {
                return keyPressed(6, false, false);
            }
        // A non-gui press in the coin states falls through to here and does nothing, because this
        // case also requires gui.
        case Gui.STATE_WORLD_ACTION_MENU:
            if (gui) {
                // Four hit boxes lie around the cursor, one per action: play below, troops above,
                // resources right, chance left. Each goes through keyPressed, so the same rules
                // decide whether the action happens. A tap outside all of them closes the menu
                // without restoring the cursor.
                int availX = Gfx.getImageWidth(HG.getImage("IMG_ICONS_MAP"));
                int availY = Gfx.getImageHeight(HG.getImage("IMG_ICONS_MAP"));

                // handle big images
                // On 240 dpi screens the action hit boxes grow by 20 pixels on each side along
                // their arrow's axis.
                int densityOffset = 0;
                if (J2MEActivity.getInstance()
                        .getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                    densityOffset = 20;
                }

                // play
                if (Gui.checkBounds(x, y,
                                    Gui.cursorX - (availX >> 1),
                                    Gui.cursorY + Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_PLAY"), 5) / 2 - densityOffset,
                                    availX,
                                    availY + (densityOffset * 2))) {

                    return keyPressed(5, false, false);
                } else if (Gui.checkBounds(x, y,
                        Gui.cursorX - (availX >> 1),
                        Gui.cursorY - availY + Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_TROOPS"), 5) / 2 - densityOffset,
                        availX,
                        availY + (densityOffset * 2))) {

                    return keyPressed(2, false, false);
                } else if (Gui.checkBounds(x, y,
                                           Gui.cursorX + Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_RESOURCES"), 4) / 2 - densityOffset,
                                           Gui.cursorY - (availY >> 1),
                                           availX + (densityOffset * 2),
                                           availY)) {

                    return keyPressed(4, false, false);
                } else if (Gui.checkBounds(x, y,
                        Gui.cursorX - availX + Gfx.getFrameProperty(HG.getImageFrame("FRM_ACTION_CHANCE"), 4) / 2 - densityOffset,
                        Gui.cursorY - (availY >> 1),
                        availX + (densityOffset * 2),
                        availY)) {

                    return keyPressed(3, false, false);
                } else {
                    Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                }
            }

            break;
        case Gui.STATE_WORLD_CUTSCENE:
            if (Gui.cutscenes.size() != 0) {
                Cutscene cutscene = (Cutscene) Gui.cutscenes.elementAt(0);
                // Any tap stops the drag scrolling of the dialogue, and a GUI tap also dismisses
                // it.
                cutscene.smartbox.setScrollSpeed(0, 0);
                Gui.cutscenes.setElementAt(cutscene, 0);
            }
            if (gui) {
                return keyPressed(6, false, false);
            }
            break;
        default:

            break;
        }

        return false;
    }

    public static boolean keyPressed(int key, boolean start, boolean direction) {
        // Clearing clickFlag makes the hover test run again once the cursor rests after any key.
        Gui.clickFlag = false;
        // Keys 8 and 22 back out of the current state. The resource picker restores the previous
        // bonus, the slider restores the snapshot, and the coin states only restore the cursor and
        // keep the coin running.
        if (key == 8
                || key == 22) {
            switch (Gui.state) {
            case Gui.STATE_WORLD_RESSOURCES:
                restoreCursor();
                Campaign.playerBonus[currentDep] = resourceBak;
                Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                return true;
            case Gui.STATE_WORLD_TROOPS:
                restoreCursor();
                setTroops(true);
                Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                return true;
            case Gui.STATE_WORLD_COIN_START:
            case Gui.STATE_WORLD_COIN:
                restoreCursor();
                return true;                
            case Gui.STATE_WORLD_ACTION_MENU:
            case Gui.STATE_WORLD_POPUP:
                restoreCursor();
                Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                return true;
            default:
                // Back in any other state opens the in-game menu.
                HG.setMenuState(MenuDef.STATE_IGM);
                return true;
            }

        } else {

            switch (Gui.state) {
            case Gui.STATE_WORLD_RESSOURCES:
                switch (key) {

                // Keys 3 and 4 step the highlight with wraparound. Example: three choices,
                // highlight 0, key 3 gives 2.
                case 3:
                    currentResource--;
                    if (currentResource < 0) {
                        currentResource = Data.yieldRessources[currentDep].length - 1;
                    }
                    return true;
                case 4:
                    currentResource++;
                    if (currentResource > Data.yieldRessources[currentDep].length - 1) {
                        currentResource = 0;
                    }
                    return true;
                case 6:
                case 7:

                    // Storing a different choice costs one action point; confirming the same one
                    // is free.
                    Campaign.playerBonus[currentDep] = (byte) currentResource;
                    if (resourceBak != Campaign.playerBonus[currentDep]) {
                        Campaign.actionPoints--;
                    }
                    Gui.setState(Gui.STATE_WORLD_OVERVIEW);

                    return true;
                }
                break;
            case Gui.STATE_WORLD_TROOPS:
                switch (key) {

                case 3:
                    // Key 3 removes one troop, refunding one soldier and one action point.
                    // Dropping below the troops placed before the slider opened is undone with no
                    // refund.
                    if ((--Campaign.playerTroops[currentDep]) >= playerTroopsBak[currentDep]) {
                        Campaign.soldierStock++;
                        Campaign.actionPoints++;
                    } else {
                        Campaign.playerTroops[currentDep] = playerTroopsBak[currentDep];
                    }

                    return true;
                case 4:
                    // Key 4 adds a troop only when a soldier and an action point are available and
                    // the department stays at 5 troops or fewer.
                    if (Campaign.soldierStock > 0
                            && Campaign.actionPoints > 0
                            && Campaign.playerTroops[currentDep] + 1 <= 5) {
                        Campaign.soldierStock--;
                        Campaign.actionPoints--;
                        Campaign.playerTroops[currentDep]++;
                    }

                    return true;
                case 6:
                case 7:

                    // Confirming takes a new snapshot of the current values, so a later cancel
                    // keeps them.
                    setTroops(false);
                    Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                    return true;
                }
                break;
            case Gui.STATE_WORLD_COIN_START:
                switch (key) {
                case 6:
                case 7:
                    // Throwing clears the coin tooltip, plays the throw sound and starts the
                    // flight in update.
                    box = null;
                    Sound.play(Sounds.COIN_THROW);
                    Gui.setState(Gui.STATE_WORLD_COIN);
                    return true;
                }
                break;
            case Gui.STATE_WORLD_COIN:
                switch (key) {
                case 6:
                case 7:
                    // While the coin spins, a press skips to the end: the coin is placed at rest
                    // one frame before its result face. The enemy face is frame 0, reached by
                    // wrapping from the last frame; the player face is frame 5, reached from 4.
                    // The next tick then applies the bonus.
                    if (coinRotate) {
                        coinPosY = 0;
                        coinFrameTicker = 1;
                        coinAcceleration = 0;
                        if (coinBonus == COIN_BONUS_ENEMY) {
                            coinFrame = HG
                                    .getOffset("OFFSET_COIN_FRAME_COUNT_Y") - 1;
                        } else {
                            coinFrame = 4;
                        }
                    } else {
                        // Once the coin has stopped, the campaign is saved. Department 1's
                        // remaining dialogues follow if they are not queued yet; otherwise the map
                        // returns to the overview.
                        Campaign.saveCampaign();
                        if (lastDepSolved == 1 && !coinFirst) {
                            initCutscenes();
                        } else {
                            Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                        }
                        coinDone = true;
                    }
                    return true;
                }
                break;
            case Gui.STATE_WORLD_ACTION_MENU:
                switch (key) {
                // These conditions must match the troop icon drawn by draw in the action menu
                // state. Otherwise the icon appears for an action that is refused.
                case 2:
                    // start forces selection

                    if (currentDep < 0 || Campaign.soldierStock <= 0
                            || Campaign.actionPoints <= 0
                            || Campaign.solvedLevels[currentDep]
                            || Campaign.playerTroops[currentDep] >= 5) {
                        return true;
                    } else {
                        initTroops();
                        initToolTip(Language.get(Texts.GAME_MAPMENU_TROOPS));
                        Gui.setState(Gui.STATE_WORLD_TROOPS);
                        return true;
                    }
                case 3:

                    if (Campaign.actionPoints <= 0) {
                        return true;
                    }

                    // Confirming this popup runs Command.WORLDMAP_COIN, which covers restarting
                    // the toss at the cost of an action point.
                    createPopup(Language.get(Texts.GAME_MAPMENU_COIN_QUESTION), Command.WORLDMAP_COIN, -1, HG.getImageFrame("FRM_SK_YES"), Command.BACK, -1,
                            HG.getImageFrame("FRM_SK_BACK"));
                    return true;
                case 5:
                    // Playable departments get an enter popup naming the department. A missing
                    // neighbour or too few solved departments gets an explanation whose confirm
                    // only backs out. Pressing on a solved department does nothing.
                    int depStatus = checkLevelAvailability(currentDep);

                    if (depStatus >= 0) {
                        lastDepPlayed = currentDep;
                        String text = Language.get(Texts.GAME_MAPMENU_ENTER);
                        Hashtable placeholders = new Hashtable(1);
                        placeholders.put("level", currentName);

                        text = Language.replacePlaceholders(text, placeholders);
                        createPopup(text, Command.START_GAME, currentDep, HG.getImageFrame("FRM_SK_YES"), Command.BACK, -1,
                                HG.getImageFrame("FRM_SK_BACK"));
                    } else if (depStatus != ERROR_WORLD_LEVEL_ALREADY_SOLVED) {
                        if (depStatus == ERROR_WORLD_NO_ADJACENT) {
                            createPopup(Language.get(Texts.GAME_MAPMENU_LEVEL), Command.BACK, -1, HG.getImageFrame("FRM_SK_YES"), -1, -1, -1);
                        } else {
                            String text = Language.get(Texts.GAME_MAPMENU_ENTER_PREFERENCE);
                            Hashtable placeholders = new Hashtable(1);
                            placeholders.put("count", String.valueOf(Data.requirements[currentDep]));
                            createPopup(Language.replacePlaceholders(text, placeholders), Command.BACK, -1, HG.getImageFrame("FRM_SK_YES"), -1, -1, -1);
                        }
                    }
                    return true;
                case 4:
                    // These conditions must match the resource icon drawn by draw in the action
                    // menu state.
                    if (Campaign.solvedLevels[currentDep]
                            && Campaign.actionPoints > 0
                            && Data.yieldRessources[currentDep].length > 1) {
                        // The state is set before initRessources, so the picker's tooltip replaces
                        // the action menu's.
                        Gui.setState(Gui.STATE_WORLD_RESSOURCES);
                        initRessources();
                    }
                    return true;
                }
                break;
            case Gui.STATE_WORLD_CUTSCENE:

                // Keys other than 6 and 7 go to the head dialogue. Keys 6 and 7 dismiss it and
                // size the next bubble the same way init does.
                if ((key != 6
                        && key != 7)) {
                    // and all other keys
                    if (Gui.cutscenes.isEmpty()) {
                        return false;
                    } else {
                        return ((Cutscene) Gui.cutscenes
                                .elementAt(0)).keyPressed(key, start, direction);
                    }
                }

                if (Gui.cutscenes.size() >= 1) {
                    // remove this dialog
                    Gui.cutscenes.removeElementAt(0);

                    // start next dialog
                    if (Gui.cutscenes.size() != 0) {
                        final Cutscene cutscene = (Cutscene) Gui.cutscenes
                                .elementAt(0);

                        // scroll bubble
                        cutscene.smartbox
                                .snapHeight(0,
                                        (cutscene.smartbox.getContentHeight()
                                                - Gfx.canvasHeight / 4 > HG
                                                        .getOffset("OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT"))
                                                        ? Gfx.canvasHeight / 4
                                                                : cutscene.smartbox
                                                                        .getContentHeight());

                        Gui.cutscenes.setElementAt(cutscene, 0);
                    }

                    // show the coin once the dialogues are over
                    if (coinBonus == -1 && lastDepSolved == 1
                            && Gui.cutscenes.size() == 0) {
                        initCoin(false);
                        backupCursor();
                        Gui.setState(Gui.STATE_WORLD_COIN_START);
                    } else if (coinBonus == -1
                            && lastDepPlayed == 5
                            && Gui.cutscenes.size() == 0) {
                        initCoin(false);
                        backupCursor();
                        Gui.setState(Gui.STATE_WORLD_COIN_START);
                    }                    
                    else if (Gui.cutscenes.size() == 0) {
                        
                            if (Data.isGameWon()) {
                                HG.load(6, 0, 12288);
                            } else {
                            // check for tutorial story
                            
                            if (lastDepSolved == 0) {
                                HG.handleCommand(Command.START_GAME, 0);
                            } else {
                                Gui.setState(Gui.STATE_WORLD_OVERVIEW);
                            }
                        }
                    }
                }
                return true;
            case Gui.STATE_WORLD_POPUP:
                // The stored left command runs on keys 6 and 7; any state change is left to the
                // command handler.
                if (key == 6 
                    || key == 7) {
                    HG.handleCommand(
                        popupLskCommand, popupLskParameter);
                }
                break;
            default:

                switch (key) {

                // Arrow keys only set the cursor direction; Gui.updateCursor moves the cursor on
                // each tick until keyReleased clears it.
                case 3:
                    Gui.cursorXdir = -1;
                    break;
                case 4:
                    Gui.cursorXdir = 1;
                    break;
                case 2:
                    Gui.cursorYdir = -1;
                    break;
                case 5:
                    Gui.cursorYdir = 1;
                    break;
                case 6:
                case 7:

                    // open the action menu of the department under the cursor
                    boolean action = clickDepartment();
                    if (action && currentDep >= 0 && 
                            currentDep + HG.getImage("IMG_WORLD_DEP_01") != HG.getImage("IMG_WORLD_DEP_16")) {
                        backupCursor();
                        initToolTip(Language.get(Texts.GAME_ACTIONEMENU_GENERAL));
                        Gui.setState(Gui.STATE_WORLD_ACTION_MENU);
                        return true;
                    }
                    break;
                }
            }
        }

        return false;
    }

    private static void backupCursor() {
        // A single saved position; each call overwrites the previous one.
        cursorPositionBackupX = Gui.cursorX;
        cursorPositionBackupY = Gui.cursorY;

    }

    private static void restoreCursor() {
        Gui.cursorX = cursorPositionBackupX;
        Gui.cursorY = cursorPositionBackupY;

    }

    public static boolean handleLongClick() {
        // Long clicks count only in the world state while browsing the map.
        return (HG.getState() == State.WORLD
                && Gui.state == Gui.STATE_WORLD_OVERVIEW);
    }

    private static final void logMessage(String message) {
    }    
}

/*
 * Detail represents one occupant of a level cell: forest, rock, bridge, bridge terminal, building
 * part, field, pigsty, quarry, market, ruin or variator. Static factories set each kind's type,
 * image, frame and flag bits. The usual order is validate, then place: validate stores the
 * candidate cell and checks it, and place writes the detail into Game.level.details at that stored
 * cell and registers forests and fields in the static registries, which growVegetation ages on
 * each call; revoke undoes place. paint chooses frames from type, data and animation state, and
 * serialize/restore save and reload only scenery kinds.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Detail implements Placeable {

    /**
     * Initial capacity and growth step for the forest registry; the field registry uses half of
     * each, 16 and 8.
     */
    public static final int REGISTRY_SIZE = 32;
    public static final int REGISTRY_GROW = 16;
    /**
     * Bits combined in flags and tested by the is* getters; validate treats a volatile detail as
     * free space.
     */
    public static final int FLAG_TALL = 1;
    public static final int FLAG_VOLATILE = 1 << 1;
    public static final int FLAG_ROAD = 1 << 2;
    public static final int FLAG_NO_X_CROSS = 1 << 3;
    public static final int FLAG_NO_Y_CROSS = 1 << 4;
    public static final int FLAG_WALKABLE = 1 << 5;
    /**
     * One of the category constants declared below, driving the switches in paint, place, validate
     * and serialize.
     */
    public int type;
    /**
     * Meaning depends on type: forest growth from 0 to 30, field growth state, ruin collapse image
     * id, or the image that paint uses while the parent building is still under construction.
     */
    public int data;
    /**
     * For forests, the full-grown frame chosen at creation; for building parts, the frame drawn
     * with data during construction.
     */
    public int aux;
    public int flags;
    public int image;
    public int frame;
    public Bldg parent;
    public Animation animation;
    /**
     * Starts at MIN_VALUE so isPlaced is false and paintPreview draws nothing until validate
     * stores a real cell.
     */
    private int x = Integer.MIN_VALUE;
    private int y = Integer.MIN_VALUE;
    /**
     * Category codes are multiples of 16 and are written as shorts by serialize; -1 in the stream
     * means nothing to restore.
     */
    public static final int NONE = 0,  FOREST = 16,  ROCK = 32,  BRIDGE = 48,  TERMINAL = 64,  BLDG = 80,  PIGSTY = 96,  FIELD = 112,  FISHER = 128,  QUARRY = 144,  FARM = 160,  MARKET = 176,  RUIN = 192,  VARIATOR = 208;
    /**
     * Holds placed forests only; place adds them and revoke removes them.
     */
    public static Vector forests = new Vector(REGISTRY_SIZE, REGISTRY_GROW);
    public static Vector fields = new Vector(REGISTRY_SIZE / 2, REGISTRY_GROW / 2);

    private Detail() {
    }

    private static final void logMessage(String s) {
    }

    /**
     * Advances all registered vegetation by one step. Forests regrow one point per call up to 30.
     * A field at 0 or below loses 6 per call and jumps to 10 once it reaches -10 or less: 0 goes
     * to -6, then -12, which resets to 10. Positive field values are left unchanged here.
     */
    public static void growVegetation() {
        for (int i = 0; i < forests.size(); i++) {
            Detail d = (Detail) forests.elementAt(i);
            if (d.data < 30) {
                d.data++;
            }
        }
        for (int i = 0; i < fields.size(); i++) {
            Detail f = (Detail) fields.elementAt(i);
            if (f.data <= 0) {
                f.data -= 6;
            }
            if (f.data <= -10) {
                f.data = 10;
            }
        }
    }

    /**
     * Draws this detail at screen position x, y. FIELD, RUIN and PIGSTY return early. The other
     * kinds fall through to the parent-building section at the end, which does nothing when parent
     * is null.
     */
    public void paint(Graphics g, int x, int y) {
        switch (type) {
            // These kinds draw nothing themselves; the parent section below draws their image.
            case FISHER:
            case BLDG:
            case FARM:
                break;
            case FOREST:
                // Below 15 a forest shows a thinned frame: 9 to 14 shows half, 8 or less shows
                // empty. From 15 up, the frame saved in aux comes back.
                if (data < 15) {
                    if (data > 8) {
                        frame = HG.getImageFrame("FRM_FOREST_HALF");
                    } else {
                        frame = HG.getImageFrame("FRM_FOREST_EMPTY");
                    }
                } else {
                    frame = aux;
                }
                Gfx.drawImage(g, x, y, image, frame);
                break;

            case FIELD:
                // Negative data is regrowth. With, for example, 4 regrow frames and data -6,
                // |(-6)*4|/10 = 2, so the third regrow frame is drawn. The index is capped at
                // frames - 1.
                if (data < 0) {
                    int frames = HG.getOffset("OFFSET_DETAIL_FIELD_REGROW_FRAMES_Y");
                    int df = Math.min(frames - 1, Math.abs(data * frames) / 10);
                    image = HG.getImage("IMG_DETAIL_FIELD_REGROW");
                    frame = HG.getImageFrame("FRM_GROW0") + df;
                    Gfx.drawImage(g, x, y, image, frame);
                } else if (data > 0) {
                    // One frame row is kept for the bare field, so frames is the offset minus one.
                    // With 3 and data 10, 30/10 = 3 is capped to 2.
                    int frames = HG.getOffset("OFFSET_DETAIL_FIELD_FRAMES_Y") - 1;
                    int df = Math.min(frames - 1, data * frames / 10);
                    image = HG.getImage("IMG_DETAIL_FIELD");
                    frame = HG.getImageFrame("FRM_FIELD1") + df;
                    Gfx.drawImage(g, x, y, image, frame);
                } else {
                    image = HG.getImage("IMG_DETAIL_FIELD");
                    frame = HG.getImageFrame("FRM_FIELD0");
                    Gfx.drawImage(g, x, y, image, frame);
                }
                return;

            case QUARRY:
                Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_ROCK"));
                break;
            case RUIN:
                // Draws the ruin base, then the collapse animation from the image id kept in data.
                // When the animation reports frame -1 it is detached and dropped, so later paints
                // draw only the base.
                Gfx.drawImage(g, x, y, image, frame);
                if (animation != null) {
                    if (animation.frame == -1) {
                        animation.detach();
                        animation = null;
                    } else {
                        Gfx.drawImage(g, x, y, data, animation.frame);
                    }
                }
                return;
            case PIGSTY:
                // makePigsty always attaches an animation, so its current frame picks the sprite.
                Gfx.drawImage(g, x, y, image, animation.frame);
                return;
            case MARKET:
                Gfx.drawImage(g, x, y, HG.getImage("IMG_DETAIL_MARKET"));
                break;
            default:
                if (animation != null) {
                    Gfx.drawImage(g, x, y, image, animation.frame);
                } else {
                    Gfx.drawImage(g, x, y, image, frame);
                }
                break;
        }
        // Marks the parent as drawn this pass. Until construction finishes, the data and aux image
        // and frame pair is shown instead of the finished sprite.
        if (parent != null) {
            parent.rendered = true;
            if (!parent.constructionFinished()) {
                Gfx.drawImage(g, x, y, data, aux);
            } else {
                if (animation != null) {
                    // If the parent paints its own animation overlay, the base frame is drawn and
                    // the parent adds the overlay. Otherwise the animation frame is added as an
                    // offset to the base frame.
                    if (parent.hasDetailAnim) {
                        Gfx.drawImage(g, x, y, image, frame);
                        parent.paintDetailAnimation(g, x, y);
                    } else {
                        Gfx.drawImage(g, x, y, image, frame + animation.frame);
                    }
                } else {
                    Gfx.drawImage(g, x, y, image, frame);
                }
            }
        }
    }

    /**
     * Draws a green or red placement marker at the cell last passed to validate. A one-cell ring
     * outside the map is still drawn, always red, because validate rejects it.
     */
    public void paintPreview(Graphics g) {
        if (x < -1 || y < -1 || x >= (Game.level.width + 1)
                || y >= (Game.level.height + 1)) {
            return;
        }
        int fr;
        // validate stores the same x and y again, so the stored cell does not change.
        if (validate(x, y)) {
            fr = HG.getImageFrame("FRM_PLACEMENT_GREEN");
        } else {
            fr = HG.getImageFrame("FRM_PLACEMENT_RED");
        }
        // Isometric projection: screen x = (x + y) * tilewidth / 2 and screen y = (y - x) *
        // tileheight / 2, both shifted by the camera. With 32x16 tiles and cell (2, 3), that gives
        // 80 and 8 before the camera offset.
        int xo = Level.tilewidth / 2;
        int yo = Level.tileheight / 2;
        Gfx.drawImage(g, x * xo + y * xo - Gui.camX, y * yo - (x * yo) - Gui.camY, HG.getImage("IMG_GUI_PLACEMENT"), fr);
    }

    /**
     * Puts this detail at the cell stored by the last validate call. The result is the parent's
     * addExtension answer for pigsties and fields, and false for every other kind.
     */
    public boolean place() {
        Game.level.details[x][y] = this;
        switch (type) {
            case BLDG:
            case FISHER:
                // A building or fisher on a coast tile replaces that tile with a random foundation
                // tile, then falls through to the empty bridge case.
                if (Game.level.map[x][y].isCoast()) {
                    Game.level.map[x][y] = Level.tilesFoundation[Util.random(Level.tilesFoundation.length)];
                }
            case BRIDGE:
            case TERMINAL:
                break;
            case FOREST:
                forests.addElement(this);
                break;
            case PIGSTY:
                return parent.addExtension(this);
            case FIELD:
                // The field is registered for growth before the parent is asked, whatever
                // addExtension returns.
                fields.addElement(this);
                return parent.addExtension(this);
        }
        return false;
    }

    /**
     * Clears the stored cell and unregisters forests and fields from their registries. Other kinds
     * hold no registry entry.
     */
    public void revoke() {
        Game.level.details[x][y] = null;
        switch (type) {
            case FOREST:
                forests.removeElement(this);
                break;
            case FIELD:
                fields.removeElement(this);
                break;
        }
    }

    /**
     * Stores x and y even when they are rejected, so later place, paintPreview and getX calls use
     * this cell.
     */
    public boolean validate(int x, int y) {
        this.x = x;
        this.y = y;
        if (x < 0 || y < 0 || x >= Game.level.width
                || y >= Game.level.height) {
            return false;
        }
        // Before the level is finalized, the listed kinds need a one-cell margin from the border.
        // They also need no tall detail at the left (x-1, y), below (x, y+1) or diagonal (x-1,
        // y+1) neighbour.
        if (!Game.level.finalized) {
            /* Keep these off the map border and clear of tall neighbours */
            switch (type) {
                case ROCK:
                case BLDG:
                case FISHER:
                case PIGSTY:
                case FIELD:
                case QUARRY:
                case FARM:
                    if (x < 1 || y < 1 || x >= Game.level.width - 1 || y >= Game.level.height - 1) {
                        return false;
                    }
                    if (x > 0 && Game.level.details[x - 1][y] != null && Game.level.details[x - 1][y].isTall()) {
                        return false;
                    }
                    if (y < Game.level.height - 1 && Game.level.details[x][y + 1] != null && Game.level.details[x][y + 1].isTall()) {
                        return false;
                    }
                    if (x > 0 && y < Game.level.height - 1 && Game.level.details[x - 1][y + 1] != null && Game.level.details[x - 1][y + 1].isTall()) {
                        return false;
                    }
            }
        }
        // A cell is free when empty or when its occupant is volatile, such as a variator or ruin,
        // so those can be built over.
        boolean free = Game.level.details[x][y] == null || Game.level.details[x][y].isVolatile();
        switch (type) {
            case FISHER:
                return (free && Game.level.map[x][y].isCoast());
            case QUARRY:
                // A quarry ignores freeness and needs an existing rock under it.
                return (Game.level.details[x][y] != null && Game.level.details[x][y].type == ROCK);
            default:
                return free && Game.level.map[x][y].isBuildable() && !Game.level.map[x][y].isCoast();
        }
    }

    /**
     * Writes a type short followed by type-specific fields. Non-scenery kinds write -1, which
     * restore turns into null.
     */
    public void serialize(DataOutputStream out) throws IOException {

        switch (type) {
            case FOREST:
                out.writeShort(type);
                out.writeShort(data);
                out.writeShort(aux);
                break;
            case ROCK:
            case RUIN:
                out.writeShort(type);
                break;
            case BRIDGE:
                out.writeShort(type);
                // Only the orientation is saved; restore rebuilds the frame through makeBridge.
                out.writeBoolean((frame == HG.getImageFrame("FRM_BRIDGE_HORIZONTAL")));
                break;
            case TERMINAL:
                out.writeShort(type);
                out.writeShort(frame);
                break;
            default:
                out.writeShort(-1);
                break;
        }
    }

    /**
     * Reads one record written by serialize. For -1 and the building kinds it returns null. A rock
     * gets a fresh random frame, because its frame is not saved.
     */
    public static Detail restore(DataInputStream in) throws IOException {

        Detail det = null;
        int t = in.readShort();
        switch (t) {
            case -1:
            case BLDG:
            case FISHER:
            case QUARRY:
                break;
            case FOREST:
                det = Detail.makeForest();
                det.data = in.readShort();
                det.aux = in.readShort();
                break;
            case ROCK:
                det = Detail.makeRock();
                break;
            case BRIDGE:
                det = Detail.makeBridge(in.readBoolean());
                break;
            case TERMINAL:
                int f = in.readShort();
                // End frames rebuild through makeBridgeEnd, which also adds the terminal to the
                // level's bridge list. Any other frame is rebuilt as a start, horizontal only when
                // it equals the horizontal start frame.
                if (f == HG.getImageFrame("FRM_BRIDGE_END_HORIZONTAL")
                        || f == HG.getImageFrame("FRM_BRIDGE_END_VERTICAL")) {
                    return Detail.makeBridgeEnd((f == HG.getImageFrame("FRM_BRIDGE_END_HORIZONTAL")));
                } else {
                    return Detail.makeBridgeStart((f == HG.getImageFrame("FRM_BRIDGE_START_HORIZONTAL")));
                }
            case RUIN:
                // Restored ruins are finished, so no collapse animation replays.
                det = Detail.makeRuin(true);
                break;
        }
        return det;
    }

    /**
     * A new forest is fully grown at 30 and tall. aux keeps the randomly chosen frame so paint can
     * return to it after thinning.
     */
    public static Detail makeForest() {

        Detail d = new Detail();
        d.type = FOREST;
        d.data = 30;
        d.image = HG.getImage("IMG_DETAIL_FOREST");
        int f = Util.coinFlip() ? HG.getImageFrame("FRM_FOREST_A") : HG.getImageFrame("FRM_FOREST_B");
        d.frame = f;
        d.aux = f;
        d.flags |= FLAG_TALL;
        return d;
    }

    public static Detail makeRock() {

        Detail d = new Detail();
        d.type = ROCK;
        d.data = Integer.MAX_VALUE;
        d.image = HG.getImage("IMG_DETAIL_ROCK");
        // Picks a random row from the rock image's vertical frame count.
        d.frame = Gfx.createFrameId(0, Util.random(Gfx.getImageProperty(HG.getImage("IMG_DETAIL_ROCK"), Gfx.IMAGE_PROPERTY_FRAMES_Y)));
        return d;
    }

    public static Detail makeMarket(Bldg market) {

        Detail d = new Detail();
        d.parent = market;
        d.type = MARKET;
        return d;
    }

    /**
     * The argument is stored as the image id, not as the detail type. The volatile flag lets
     * validate treat the cell as free.
     */
    public static Detail makeVariator(int type) {

        Detail d = new Detail();
        d.type = VARIATOR;
        d.flags |= FLAG_VOLATILE;
        d.image = type;
        return d;
    }

    public static Detail makeBridge(boolean horizontal) {

        Detail d = new Detail();
        d.type = BRIDGE;
        d.image = HG.getImage("IMG_DETAIL_BRIDGE");
        d.frame = HG.getImageFrame(horizontal ? "FRM_BRIDGE_HORIZONTAL" : "FRM_BRIDGE_VERTICAL");
        // A horizontal span blocks crossing along Y and a vertical one along X; both are walkable.
        d.flags |= horizontal ? FLAG_NO_Y_CROSS : FLAG_NO_X_CROSS;
        d.flags |= FLAG_WALKABLE;
        return d;
    }

    public static Detail makeBridgeEnd(boolean horizontal) {

        Detail d = new Detail();
        d.type = TERMINAL;
        d.image = HG.getImage("IMG_DETAIL_BRIDGE_TERMINAL");
        d.frame = HG.getImageFrame(horizontal ? "FRM_BRIDGE_END_HORIZONTAL" : "FRM_BRIDGE_END_VERTICAL");
        d.flags |= FLAG_ROAD;
        d.flags |= FLAG_WALKABLE;
        // Registers in the level's bridge list at creation, before any place call; makeBridgeStart
        // does not.
        Game.level.bridgeList.addElement(d);
        return d;
    }

    public static Detail makeBridgeStart(boolean horizontal) {

        Detail d = new Detail();
        d.type = TERMINAL;
        d.image = HG.getImage("IMG_DETAIL_BRIDGE_TERMINAL");
        d.frame = HG.getImageFrame(horizontal ? "FRM_BRIDGE_START_HORIZONTAL" : "FRM_BRIDGE_START_VERTICAL");
        d.flags |= FLAG_ROAD;
        d.flags |= FLAG_WALKABLE;
        return d;
    }

    public static Detail makePigsty(Bldg parent) {

        Detail d = new Detail();
        d.type = PIGSTY;
        d.image = HG.getImage("IMG_DETAIL_PIGSTY");
        d.frame = 0;
        d.animation = new Animation(Animation.PIGSTY);
        d.parent = parent;
        // MAX_VALUE in data, as with rocks.
        d.data = Integer.MAX_VALUE;
        return d;
    }

    public static Detail makeField(Bldg parent) {

        Detail d = new Detail();
        d.parent = parent;
        d.type = FIELD;
        // Zero data makes paint show the bare field frame.
        d.data = 0;
        d.image = HG.getImage("IMG_DETAIL_FIELD");
        d.frame = 0;
        return d;
    }

    public static Detail makeFisher(Bldg parent) {

        Detail d = new Detail();
        d.parent = parent;
        d.type = FISHER;
        return d;
    }

    public static Detail makeQuarry(Bldg parent) {

        Detail d = new Detail();
        d.parent = parent;
        d.type = QUARRY;
        return d;
    }

    public static Detail makeFarm(Bldg parent) {

        Detail d = new Detail();
        d.parent = parent;
        d.type = FARM;
        return d;
    }

    public static Detail makeRuin(boolean finished) {

        Detail d = new Detail();
        d.type = RUIN;
        d.image = HG.getImage("IMG_DETAIL_RUIN");
        d.flags = FLAG_VOLATILE;
        // data holds the collapse image for the overlay in paint. flags is assigned rather than
        // OR-ed, so volatile is its only bit.
        d.data = HG.getImage("IMG_COLLAPSE");
        d.frame = 0;
        if (!finished) {
            // Only an unfinished ruin gets the collapse animation. paint removes it once it
            // reports frame -1.
            d.animation = new Animation(true);
            d.animation.load(Animation.COLLAPSE);
        }
        return d;
    }

    public static Detail makeBldg(Bldg parent) {

        Detail d = new Detail();
        d.type = BLDG;
        d.parent = parent;
        // Parent types 0 and 12 make the part tall. validate then rejects the listed kinds at the
        // cells right of, above, and diagonally right-above this one.
        if (parent.type == 0 || parent.type == 12) {
            d.flags |= FLAG_TALL;
        }
        return d;
    }

    public void setImage(int i, int f) {

        image = i;
        frame = f;
    }

    /**
     * Empties both registries. Details already in the level grid stay there.
     */
    public static void clearPools() {

        forests.removeAllElements();
        fields.removeAllElements();
    }

    public static String getName(int x) {
        // Always null for any argument.
        return null;

    }

    // <editor-fold defaultstate="collapsed" desc=" Getters ">
    int getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isTall() {
        return (flags & FLAG_TALL) != 0;
    }

    public boolean isWalkable() {
        return (flags & FLAG_WALKABLE) != 0;
    }

    public boolean isNoCrossX() {
        return (flags & FLAG_NO_X_CROSS) != 0;
    }

    public boolean isNoCrossY() {
        return (flags & FLAG_NO_Y_CROSS) != 0;
    }

    public boolean isVolatile() {
        return (flags & FLAG_VOLATILE) != 0;
    }

    public boolean isRoad() {
        return (flags & FLAG_ROAD) != 0;
    }

    public boolean isPlaced() {
        // True only when the stored cell is in bounds and the grid holds this very object. It is
        // false before validate and after revoke.
        return (x >= 0 && x < Game.level.width
                && y >= 0 && y < Game.level.height && Game.level.details[x][y] == this);
    }
// </editor-fold>
}

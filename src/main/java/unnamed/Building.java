/*
 * Models structures on the isometric grid: each is created with a copy of its cost row, placed
 * onto map cells, entered into its side's lists and type/level tallies, then staffed with units
 * that run per-type scripts. Construction advances as receive pulls materials from stock, and
 * finish sets the level, raises scenario events and restaffs. An upgrade keeps level and builds
 * toward maxLevel with a new cost row. The static vectors are shared with Unit and the game loop,
 * which refreshes idleBuildings every step. Side and placement changes go through leave and join
 * so that tally keeps readyCounts, pendingCounts and queuedBuildings consistent.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A placed (or being placed) structure: its map cells, workers and scripts, construction, and the building lists. */
public final class Building implements Cell {

    /**
     * Every placed building of either side, in placement order; save writes them in this order.
     */
    public static Vector allBuildings = new Vector(32, 16);
    public static Vector playerBuildings = new Vector(32, 16);
    public static Vector neighbourBuildings = new Vector(16, 8);
    /**
     * Placed side-0 buildings with fewer units than wanted; the game loop calls refresh on each
     * every simulation step.
     */
    public static Vector idleBuildings = new Vector(16, 8);
    /**
     * Placed side-0 buildings under construction or upgrade, maintained by tally.
     */
    public static Vector queuedBuildings = new Vector(16, 8);
    /**
     * The first placed side-0 town centre; initEntrance falls back to it.
     */
    public static Building mainBuilding;
    /**
     * Side-0 placed buildings standing finished, by [type][level]; pendingCounts counts unfinished
     * ones by [type][maxLevel].
     */
    public static int[][] readyCounts = new int[15][3];
    public static int[][] pendingCounts = new int[15][3];

    /**
     * True during load so that place neither resets the loaded staffing nor opens a placing
     * session.
     */
    private static boolean loading;

    /**
     * How long each bubble stays at the head of the queue.
     */
    private static final int BUBBLE_MS = 1500;
    private static final int[] NO_TYPES = {};
    /**
     * Sub-objects a farm can place: 96 is created animated, 112 timed (its timer is saved).
     */
    private static final int[] FARM_TYPES = {112, 96};

    /** Map sprite per type and its cells: dx, dy, first frame (the level is added where the art has one per level). */
    private static final int[] SPRITES = {45, 47, 48, 40, 30, 31, 35, 42, 36, 37, 41, 44, 49, 38, 39};
    /**
     * Triples of dx, dy and frame per cell, so length / 3 is the cell count: the town centre
     * covers (0,0) and (0,1), and type 11 covers four cells.
     */
    private static final int[][] CELLS = {
        {0, 0, 0x402E, 0, 1, 0x4031}, {0, 0, 0x4034, -1, 0, 0x4037}, {0, 0, 0x403A}, {0, 0, 0x4021}, {0, 0, 0},
        {0, 0, 0x4009}, {0, 0, 0x4012}, {0, 0, 0x4027}, {0, 0, 0x4015}, {0, 0, 0x4018}, {0, 0, 0x4024},
        {0, 0, 0x402D, 1, -1, 0x402A, 0, -1, 0x402B, 1, 0, 0x402C}, {0, 0, 0x403D}, {0, 0, 0x401B}, {0, 0, 0x401E}
    };

    /** Goods index of product A / B per type, -1 for none (13, 14: the units they hire); yields as Board's recipes. */
    private static final int[] PRODUCT_A = {-1, -1, 5, -1, 6, 3, 2, 9, 7, 0, 1, -1, 14, 12, 13};
    private static final int[] PRODUCT_B = {-1, -1, -1, -1, -1, 4, -1, 11, -1, -1, 8, -1, -1, -1, -1};

    /**
     * Packed unit scripts handed to workers through setScript; script() picks one per type,
     * variant and construction state.
     */
    private static final int[] BUILD = {0x010F0000, 0x030F0000, 0xA0000001, 0x420F001E};
    private static final int[] KIND1 = {0x05000000, 0x43000000, 0x31000001, 0xF1000000};
    private static final int[] GATHER = {0x30000001, 0x04000000, 0x41000028, 0x12000002, 0x21000000};
    private static final int[] RESEARCH = {0x30000001, 0x60000000, 0x4000003C, 0x6100000A};
    private static final int[] HIRE3 = {0x30000001, 0x50000000, 0x40000064, 0x52000000};
    private static final int[] HIRE2 = {0x30000001, 0x50000000, 0x40000064, 0x51000000};
    private static final int[] SAWMILL = {0x11000002, 0x30000001, 0x4000003C, 0x20060002};
    private static final int[] BAKERY = {0x11030001, 0x30000001, 0x4000003C, 0x20020003};
    private static final int[] SMITHY_TOOLS = {0x11080001, 0x30000001, 0x4000003C, 0x20090001};
    private static final int[] SMITHY_JEWELS = {0x11080002, 0x30000001, 0x4000003C, 0x200B0001};
    private static final int[] FARM_GRAIN = {0x30000001, 0x4000003C, 0x20030002};
    private static final int[] FARM_MEAT = {0x30000001, 0x4000003C, 0x20040003};
    private static final int[] FISHER = {0x30000001, 0x4000003C, 0x20070003};
    private static final int[] QUARRY_STONE = {0x30000001, 0x4000003C, 0x20010002};
    private static final int[] QUARRY_ORE = {0x30000001, 0x4000003C, 0x20080001};

    public int typeId;
    /**
     * level is the finished level; maxLevel is the level being built, and is greater than level
     * only during an upgrade.
     */
    public int level;
    public int maxLevel;
    public int side;
    public int occupants;
    public int total;
    /**
     * Material units delivered and needed for maxLevel; the building is complete once done reaches
     * total.
     */
    public int done;
    /**
     * Remaining materials as goods << 16 | count, decremented by receive; it is a copy, so Board's
     * table stays unchanged.
     */
    public int[] itemRow;
    public Counter counter;
    public Building entrance;
    public Building occupant;
    public Slot[] slots;
    public boolean visible;
    /**
     * True while no unit works here.
     */
    public boolean hidden = true;
    public int gridX;
    public int gridY;

    private MapObject[] cells;
    private boolean placed;
    private boolean placing;
    private Vector units = new Vector(4, 4);
    private Vector places = new Vector(4, 4);
    /**
     * wanted is the staff target; loaded is the share of it doing product A (variant 0), and the
     * rest do product B.
     */
    private int wanted;
    private int loaded;
    /**
     * Queued bubbles, each packed as goods frame << 16 | bubble frame, at most 4; bubbleTime is
     * when the head expires.
     */
    private IntList bubbles = new IntList(4, 4);
    private int bubbleTime;

    private Building() {
    }

    public static Building create(int typeId, int level, int side) {
        return create(typeId, level, side, false);
    }

    /** @param ordered true when the player ordered it and workers must build it; false: it stands finished */
    public static Building create(int typeId, int level, int side, boolean ordered) {
        Building b = new Building();
        b.typeId = typeId;
        b.level = level;
        b.maxLevel = level;
        b.side = side;
        b.itemRow = copy(Board.costRow(typeId, level));
        b.total = materials(b.itemRow);
        b.done = ordered ? 0 : b.total;
        b.slots = new Slot[] {new Slot()};
        b.cells = new MapObject[CELLS[typeId].length / 3];
        for (int k = 0; k < b.cells.length; k++) {
            MapObject o;
            switch (typeId) {
            case 5:
                o = MapObject.createDecor(b);
                break;
            case 10:
                o = MapObject.createSeedling(b);
                break;
            case 11:
                o = MapObject.createMarker(b);
                break;
            default:
                o = MapObject.createBuildingSite(b);
                break;
            }
            o.timer = 26;
            o.inactiveSprite = 0;
            b.cells[k] = o;
        }
        if (typeId == 4) {
            b.cells[0].animation = b.slots[0].animator;
        }
        b.updateLook();
        return b;
    }

    /**
     * Types below 16 read string 0x50000 + type * 3 + level, so type 4 at level 1 reads 0x5000D.
     * Larger sub-object types read 0x50030 + (type >> 4), so 96 reads 0x50036.
     */
    public static String ofType(int type, int level) {
        if (type < 16) {
            return Strings.get(0x50000 + type * 3 + level);
        }
        return Strings.get(0x50030 + (type >> 4));
    }

    /**
     * Drops the head bubble once its time has passed, and also when its deadline lies more than
     * BUBBLE_MS ahead, which can happen only if elapsedTime went backwards; this keeps the queue
     * from freezing. Each drop restarts the timer for the next bubble.
     */
    public static void advanceAll() {
        Animation.advanceAll();
        int now = HG.elapsedTime;
        for (int i = 0; i < allBuildings.size(); i++) {
            Building b = (Building) allBuildings.elementAt(i);
            if (b.bubbles.count > 0 && (now >= b.bubbleTime || b.bubbleTime - now > BUBBLE_MS)) {
                b.bubbles.removeAt(0);
                b.bubbleTime = now + BUBBLE_MS;
            }
        }
    }

    /**
     * Isometric projection: x = (gridX + gridY) * 32 and y = (gridY - gridX) * 16, less the camera
     * and lifted by 40, so cell (2, 3) is at (160, 16) before the camera and the lift. The goods
     * frame is drawn 5 pixels above the bubble. visible is cleared after each pass, so it must be
     * set again before every drawAll for the bubbles to show.
     */
    public static void drawAll(Graphics g) {
        for (int i = 0; i < allBuildings.size(); i++) {
            Building b = (Building) allBuildings.elementAt(i);
            if (b.visible && b.bubbles.count > 0) {
                int x = (b.gridX << 5) + (b.gridY << 5) - GameController.cameraX;
                int y = (b.gridY << 4) - (b.gridX << 4) - GameController.cameraY - 40;
                int bubble = b.bubbles.get(0);
                Draw.drawSprite(g, x, y, 113, bubble & 0xFFFF);
                Draw.drawSprite(g, x, y - 5, 0x70, bubble >>> 16);
            }
            b.visible = false;
        }
    }

    /**
     * Only the lists, the main building and the counts are reset; no building is demolished and no
     * unit is released.
     */
    public static void clearAll() {
        allBuildings.removeAllElements();
        playerBuildings.removeAllElements();
        neighbourBuildings.removeAllElements();
        idleBuildings.removeAllElements();
        queuedBuildings.removeAllElements();
        mainBuilding = null;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 3; j++) {
                readyCounts[i][j] = 0;
                pendingCounts[i][j] = 0;
            }
        }
    }

    /**
     * Per building: type, levels, side and position as bytes, progress as shorts, the remaining
     * cost row, staffing, then its farm places with a timer kept only for type 112. Units and
     * bubbles are not written.
     */
    public static void save(DataOutputStream out) throws IOException {
        out.writeShort(allBuildings.size());
        for (int i = 0; i < allBuildings.size(); i++) {
            Building b = (Building) allBuildings.elementAt(i);
            out.writeByte(b.typeId);
            out.writeByte(b.level);
            out.writeByte(b.maxLevel);
            out.writeByte(b.side);
            out.writeByte(b.gridX);
            out.writeByte(b.gridY);
            out.writeShort(b.done);
            out.writeShort(b.total);
            Utils.writeIntArray(out, b.itemRow);
            out.writeByte(b.wanted);
            out.writeByte(b.loaded);
            out.writeByte(b.places.size());
            for (int k = 0; k < b.places.size(); k++) {
                MapObject o = (MapObject) b.places.elementAt(k);
                out.writeShort(o.type);
                out.writeByte(o.getGridX());
                out.writeByte(o.getGridY());
                out.writeShort(o.type == 112 ? o.timer : 0);
            }
        }
    }

    /**
     * Must read fields in the order save writes them. Each building is created finished, and its
     * progress is then overwritten before place, so tally in join counts it under the loaded
     * state. canPlaceAt is called only to set the position. The finally block clears loading even
     * when reading fails.
     */
    public static void load(DataInputStream in) throws IOException {
        loading = true;
        try {
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                int typeId = in.readByte();
                int level = in.readByte();
                int maxLevel = in.readByte();
                int side = in.readByte();
                int x = in.readByte();
                int y = in.readByte();
                Building b = create(typeId, level, side, false);
                b.maxLevel = maxLevel;
                b.done = in.readShort();
                b.total = in.readShort();
                b.itemRow = Utils.readIntArray(in);
                b.wanted = in.readByte();
                b.loaded = in.readByte();
                b.canPlaceAt(x, y);
                b.place();
                int m = in.readByte();
                for (int k = 0; k < m; k++) {
                    int type = in.readShort();
                    int ox = in.readByte();
                    int oy = in.readByte();
                    int timer = in.readShort();
                    MapObject o = (MapObject) b.startUnit(type);
                    o.canPlaceAt(ox, oy);
                    o.place();
                    if (type == 112) {
                        o.timer = timer;
                    }
                }
            }
        } finally {
            loading = false;
        }
    }

    /**
     * Stores the position even when it fails. Every cell is tested, with no early stop.
     */
    public boolean canPlaceAt(int x, int y) {
        gridX = x;
        gridY = y;
        boolean free = true;
        int[] cell = CELLS[typeId];
        for (int k = 0; k < cells.length; k++) {
            if (!cells[k].canPlaceAt(x + cell[k * 3], y + cell[k * 3 + 1])) {
                free = false;
            }
        }
        return free;
    }

    /** Places it; on a placed building it ends the sub-object session. @return true: the player places more now */
    public boolean place() {
        if (placed) {
            placing = false;
            refresh();
            return false;
        }
        placed = true;
        for (int k = 0; k < cells.length; k++) {
            cells[k].place();
        }
        allBuildings.addElement(this);
        join();
        Pathfinder.clearPaths();
        forgetPartners();
        if (!loading) {
            setWanted();
        }
        if (side == 0) {
            idleBuildings.addElement(this);
        }
        placing = !loading && !isComplete() && getBuildableTypes().length > 0;
        return placing;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public void drawPlacementMarker(Graphics g) {
        for (int k = 0; k < cells.length; k++) {
            MapObject o = cells[k];
            int x = o.getGridX();
            int y = o.getGridY();
            o.drawPlacementMarker(g);
            Draw.drawSprite(g, (x << 5) + (y << 5) - GameController.cameraX,
                    (y << 4) - (x << 4) - GameController.cameraY, o.sprite, o.activeSprite);
        }
    }

    public boolean isComplete() {
        return done >= total;
    }

    /** Stands finished at `level` (also while it is being upgraded). */
    public boolean isReady() {
        return isComplete() || level < maxLevel;
    }

    public boolean isBuilt() {
        return placed;
    }

    /** May be demolished or have its upgrade stopped: everything but a standing town centre. */
    public boolean canDemolish() {
        return typeId != 0 || level < maxLevel;
    }

    /** Starts the upgrade to the next level. @return true when the player may place sub-objects now */
    public boolean startUpgrade() {
        if (!placed || side != 0 || !isComplete() || level >= Board.maxLevel(typeId)) {
            return false;
        }
        tally(-1);
        maxLevel = level + 1;
        itemRow = copy(Board.costRow(typeId, maxLevel));
        total = materials(itemRow);
        done = 0;
        tally(1);
        restaff();
        placing = getBuildableTypes().length > 0;
        return placing;
    }

    /** Ends an open sub-object session; otherwise cancels a running upgrade (materials spent are lost). */
    public void stopProduction() {
        if (placing) {
            placing = false;
            return;
        }
        if (level < maxLevel) {
            tally(-1);
            maxLevel = level;
            done = total;
            tally(1);
            restaff();
        }
    }

    /**
     * It leaves allBuildings before leave, but placed is cleared only later, so that tally in
     * leave still counts it out. A quarry leaves a tree object on its first cell. The idle units
     * of kinds 2 and 3 are reassigned afterwards.
     */
    public void demolish() {
        if (counter != null) {
            counter.release();
        }
        allBuildings.removeElement(this);
        leave();
        for (int k = 0; k < cells.length; k++) {
            cells[k].remove();
        }
        for (int k = 0; k < places.size(); k++) {
            MapObject o = (MapObject) places.elementAt(k);
            if (o.animation != null) {
                o.animation.stop();
            }
            o.remove();
        }
        places.removeAllElements();
        slots[0].animator.stop();
        if (typeId == 10) {
            MapObject rock = MapObject.createTree();
            rock.canPlaceAt(cells[0].getGridX(), cells[0].getGridY());
            rock.place();
        }
        placed = false;
        Pathfinder.clearPaths();
        forgetPartners();
        Unit.assignIdleKind2();
        Unit.assignIdleKind3();
    }

    /** Moves the building to side s (0 player, 1 neighbours). */
    public void setSide(int s) {
        if (!placed) {
            side = s;
            return;
        }
        if (s == side) {
            return;
        }
        leave();
        side = s;
        join();
        Pathfinder.clearPaths();
        forgetPartners();
        restaff();
        Unit.assignIdleKind2();
        Unit.assignIdleKind3();
    }

    /** One round of the contest at this building: the side with more units there wins it. */
    public void pulse() {
        if (counter == null) {
            return;
        }
        int attackers = 0;
        int defenders = 0;
        for (int i = 0; i < counter.boarded.size(); i++) {
            Unit u = (Unit) counter.boarded.elementAt(i);
            if (u.kind == 4) {
                attackers++;
            } else if (u.kind == 2 || u.kind == 3) {
                defenders++;
            }
        }
        if (attackers == defenders) {
            return;
        }
        int winner = attackers > defenders ? 1 : 0;
        if (winner != side && typeId != 0) {
            setSide(winner);
        }
        counter.release();
    }

    /**
     * The script follows the unit's variant and the building's construction state.
     */
    public void addUnit(Unit u) {
        units.addElement(u);
        u.setTarget(this);
        u.setScript(script(u.variant));
        hidden = false;
    }

    /**
     * Raises wanted by one up to getValue. Product-A places (getSlots) fill first, also raising
     * loaded, and then product-B places (getCapacity). When both are full, only refresh runs.
     */
    public void queueUnit() {
        if (wanted >= getValue()) {
            return;
        }
        if (getLoaded() < getSlots()) {
            loaded = getLoaded() + 1;
            wanted++;
        } else if (getEmpty() < getCapacity()) {
            wanted++;
        }
        refresh();
    }

    /**
     * Lowers the targets only; refresh releases the surplus unit from the end of the list.
     */
    public void removeUnit() {
        if (wanted > 0) {
            wanted--;
            loaded = Math.min(loaded, wanted);
        }
    }

    /** Brings workers (or a house's carriers and residents) in line with what is wanted; keeps idleBuildings. */
    public void refresh() {
        if (!placed || side != 0) {
            idleBuildings.removeElement(this);
            return;
        }
        settle();
        while (units.size() > wanted) {
            release((Unit) units.lastElement());
        }
        if (typeId == 3 && isComplete()) {
            while (units.size() < wanted) {
                Unit u = Unit.create(1);
                u.setPosition(gridX, gridY);
                u.variant = 0;
                addUnit(u);
            }
        } else {
            while (units.size() < wanted && Unit.kind0JoblessUnits.size() > 0) {
                Unit u = (Unit) Unit.kind0JoblessUnits.firstElement();
                u.variant = countVariant(0) < getLoaded() ? 0 : 1;
                addUnit(u);
            }
        }
        if (units.size() >= wanted) {
            idleBuildings.removeElement(this);
        } else if (!idleBuildings.contains(this)) {
            idleBuildings.addElement(this);
        }
    }

    public int getCount() {
        return units.size();
    }

    /**
     * Packed with the same people goods as Board's house rows (0x12), or 0 when nobody is here.
     */
    public int countUnits() {
        return units.size() > 0 ? 0x120000 | units.size() : 0;
    }

    /**
     * Looks for the nearest ready storehouse (type 1), else the main building, else itself, so
     * entrance is never null afterwards.
     */
    public void initEntrance() {
        entrance = nearest(1);
        if (entrance == null) {
            entrance = mainBuilding != null ? mainBuilding : this;
        }
    }

    /**
     * Only houses get a partner: the nearest ready well (type 2).
     */
    public void initOccupant() {
        occupant = typeId == 3 ? nearest(2) : null;
    }

    /** Construction delivery: each step takes one missing material from the stock. */
    public void receive(int n) {
        if (isComplete()) {
            return;
        }
        int delivered = 0;
        for (int i = 0; i < n && done + delivered < total; i++) {
            boolean needed = false;
            boolean taken = false;
            for (int k = 0; k < itemRow.length && !taken; k++) {
                int goods = CommandCodec.goodsOf(itemRow[k]);
                if (!isMaterial(itemRow[k]) || CommandCodec.countOf(itemRow[k]) == 0) {
                    continue;
                }
                needed = true;
                if (CommandCodec.withdraw(goods, 1) > 0) {
                    itemRow[k]--;
                    taken = true;
                } else {
                    postBubble(CommandCodec.spriteIds[goods >> 16], 0x4057);
                }
            }
            if (needed && !taken) {
                break;
            }
            delivered++;
        }
        if (done + delivered >= total) {
            finish();
        } else {
            done += delivered;
        }
    }

    public void admit(int code) {
        receive(CommandCodec.countOf(code));
    }

    public int getIconId() {
        return wanted;
    }

    /** Units it can employ: builders while under construction, else the Board capacity of its level. */
    public int getValue() {
        return isComplete() ? Board.capacity(typeId, level) : 4;
    }

    /**
     * Product-A places: all places under construction, none for a finished type without a script,
     * and on a farm no more than its fields (112).
     */
    public int getSlots() {
        if (!isComplete()) {
            return getValue();
        }
        if (script(0) == null) {
            return 0;
        }
        return typeId == 5 ? Math.min(getValue(), countPlaces(112)) : getValue();
    }

    /**
     * Product-B places exist only for types with a product B; on a farm they are limited by its
     * animals (96).
     */
    public int getCapacity() {
        if (!isComplete() || PRODUCT_B[typeId] < 0) {
            return 0;
        }
        return typeId == 5 ? Math.min(getValue(), countPlaces(96)) : getValue();
    }

    public int getLoaded() {
        return Math.min(loaded, wanted);
    }

    public int getEmpty() {
        return wanted - getLoaded();
    }

    /**
     * Types without a product report goods 0, because -1 is raised to 0.
     */
    public int getStock() {
        return (Math.max(PRODUCT_A[typeId], 0) << 16) | getLoaded();
    }

    public int getEmptyStock() {
        return (Math.max(PRODUCT_B[typeId], 0) << 16) | getEmpty();
    }

    /** Output row: the residents hired by a guard house / barracks, else the town's stock of product A. */
    public int getProductId() {
        int goods = PRODUCT_A[typeId];
        if (goods < 0) {
            return 0;
        }
        return (goods << 16) | (typeId >= 13 ? occupants : CommandCodec.stockOf(goods << 16));
    }

    /**
     * Sets a variant-0 and b variant-1 workers, flipping existing units from the end until the
     * split matches. Example: 3 units of variant 0 and moveSlot(1, 2) turn the last two into
     * variant 1. refresh then adjusts the headcount.
     */
    public void moveSlot(int a, int b) {
        loaded = a;
        wanted = a + b;
        int zeros = countVariant(0);
        for (int i = units.size() - 1; i >= 0; i--) {
            Unit u = (Unit) units.elementAt(i);
            int v = -1;
            if (u.variant == 0 && zeros > loaded) {
                v = 1;
                zeros--;
            } else if (u.variant != 0 && zeros < loaded) {
                v = 0;
                zeros++;
            }
            if (v >= 0) {
                u.variant = v;
                u.setScript(script(v));
            }
        }
        refresh();
    }

    /**
     * A farm may hold 2 * (maxLevel + 1) places: 2 at level 0 and 4 at level 1.
     */
    public int[] getBuildableTypes() {
        return typeId == 5 && places.size() < 2 * (maxLevel + 1) ? FARM_TYPES : NO_TYPES;
    }

    public Cell startUnit(int type) {
        return type == 96 ? MapObject.createAnimated(this) : MapObject.createTimed(this);
    }

    /** A farm field or animal was placed. @return true when more may be placed */
    public boolean createAnimatedPlace(MapObject o) {
        places.addElement(o);
        Pathfinder.clearPaths();
        return getBuildableTypes().length > 0;
    }

    /**
     * Duplicates are ignored and a full queue of 4 drops new bubbles. The first bubble starts the
     * timer.
     */
    public void postBubble(int goodsFrame, int bubbleFrame) {
        int packed = (goodsFrame << 16) | (bubbleFrame & 0xFFFF);
        for (int i = 0; i < bubbles.count; i++) {
            if (bubbles.get(i) == packed) {
                return;
            }
        }
        if (bubbles.count >= 4) {
            return;
        }
        if (bubbles.count == 0) {
            bubbleTime = HG.elapsedTime + BUBBLE_MS;
        }
        bubbles.add(packed);
    }

    /**
     * The tally around the level change moves the counts. An unfinished new house leaves
     * pendingCounts[3][0] and queuedBuildings and enters readyCounts[3][0]. Scenario events fire
     * only for side 0, and for the well only on reaching level 1.
     */
    private void finish() {
        tally(-1);
        done = total;
        level = maxLevel;
        tally(1);
        updateLook();
        if (side == 0) {
            switch (typeId) {
            case 0:
                Scenario.triggerEvent(3);
                break;
            case 1:
                Scenario.triggerEvent(1);
                break;
            case 2:
                if (level == 1) {
                    Scenario.triggerEvent(4);
                }
                break;
            case 11:
                Scenario.triggerEvent(2);
                break;
            case 12:
                Scenario.triggerEvent(7);
                break;
            case 13:
                Scenario.triggerEvent(9);
                break;
            case 14:
                Scenario.triggerEvent(8);
                break;
            }
        }
        restaff();
    }

    /** Releases every unit and staffs the building anew for its current state. */
    private void restaff() {
        while (units.size() > 0) {
            release((Unit) units.lastElement());
        }
        setWanted();
        refresh();
    }

    /** Wanted staff: builders while under construction, full staff for a scripted type, none on side 1. */
    private void setWanted() {
        if (side != 0) {
            wanted = 0;
        } else if (!isComplete()) {
            wanted = 2;
        } else {
            wanted = Math.min(getValue(), getSlots() + getCapacity());
        }
        loaded = Math.min(wanted, getSlots());
    }

    /**
     * The slot animation stops once the last unit has gone.
     */
    private void release(Unit u) {
        units.removeElement(u);
        u.setTarget(null);
        hidden = units.isEmpty();
        if (hidden) {
            slots[0].animator.stop();
        }
    }

    /**
     * Types with no finished script (0, 1, 2, 11) return null, which getSlots reads as no product
     * places.
     */
    private int[] script(int variant) {
        if (!isComplete()) {
            return BUILD;
        }
        switch (typeId) {
        case 3:
            return KIND1;
        case 4:
            return SAWMILL;
        case 5:
            return variant == 0 ? FARM_GRAIN : FARM_MEAT;
        case 6:
            return BAKERY;
        case 7:
            return variant == 0 ? SMITHY_TOOLS : SMITHY_JEWELS;
        case 8:
            return FISHER;
        case 9:
            return GATHER;
        case 10:
            return variant == 0 ? QUARRY_STONE : QUARRY_ORE;
        case 12:
            return RESEARCH;
        case 13:
            return HIRE3;
        case 14:
            return HIRE2;
        }
        return null;
    }

    /** Enters the list and counts of its side. */
    private void join() {
        if (side == 0) {
            playerBuildings.addElement(this);
            if (typeId == 0 && mainBuilding == null) {
                mainBuilding = this;
            }
        } else {
            neighbourBuildings.addElement(this);
        }
        tally(1);
    }

    /** Leaves the list and counts of its side; its workers are released and its residents become homeless. */
    private void leave() {
        tally(-1);
        while (units.size() > 0) {
            release((Unit) units.lastElement());
        }
        if (side == 0) {
            playerBuildings.removeElement(this);
            idleBuildings.removeElement(this);
            if (mainBuilding == this) {
                mainBuilding = null;
            }
            for (int i = 0; i < Unit.kind0AllUnits.size(); i++) {
                Unit u = (Unit) Unit.kind0AllUnits.elementAt(i);
                if (u.home == this) {
                    u.attachTo(null);
                }
            }
            evict(Unit.kind2AllUnits);
            evict(Unit.kind3AllUnits);
        } else {
            neighbourBuildings.removeElement(this);
            evict(Unit.kind4AllUnits);
        }
    }

    /**
     * Walks backwards with a size guard so that the index stays in range if attachTo shrinks the
     * list.
     */
    private void evict(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i < list.size() && ((Unit) list.elementAt(i)).home == this) {
                ((Unit) list.elementAt(i)).attachTo(null);
            }
        }
    }

    /** Adds d to the side-0 counts of finished / pending buildings and keeps queuedBuildings. */
    private void tally(int d) {
        if (side != 0 || !placed) {
            return;
        }
        if (isReady()) {
            readyCounts[typeId][level] += d;
            CommandCodec.updateCapacity();
        }
        if (!isComplete()) {
            pendingCounts[typeId][maxLevel] += d;
            if (d > 0) {
                queuedBuildings.addElement(this);
            } else {
                queuedBuildings.removeElement(this);
            }
        }
    }

    /** A ready side-0 house takes in its residents: homeless people first, then newcomers from the town centre. */
    private void settle() {
        if (typeId != 3 || side != 0 || !placed || !isReady()) {
            return;
        }
        for (int n = residents(); n < Board.houseResidents[level]; n++) {
            Unit u = Unit.kind0HomelessUnits.size() > 0 ? (Unit) Unit.kind0HomelessUnits.firstElement() : Unit.create(0);
            u.attachTo(this);
        }
    }

    private int residents() {
        int n = 0;
        for (int i = 0; i < Unit.kind0AllUnits.size(); i++) {
            if (((Unit) Unit.kind0AllUnits.elementAt(i)).home == this) {
                n++;
            }
        }
        return n;
    }

    private int countVariant(int v) {
        int n = 0;
        for (int i = 0; i < units.size(); i++) {
            if (((Unit) units.elementAt(i)).variant == v) {
                n++;
            }
        }
        return n;
    }

    private int countPlaces(int type) {
        int n = 0;
        for (int i = 0; i < places.size(); i++) {
            if (((MapObject) places.elementAt(i)).type == type) {
                n++;
            }
        }
        return n;
    }

    /** Nearest ready side-0 building of the given type, or null. */
    private Building nearest(int type) {
        Building best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < playerBuildings.size(); i++) {
            Building b = (Building) playerBuildings.elementAt(i);
            if (b.typeId == type && b.isReady()) {
                int d = Pathfinder.distance(this, b);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = b;
                }
            }
        }
        return best;
    }

    /**
     * The frame advances by the level except for the sawmill, market and academy, which have one
     * frame; a level-2 house uses 0x4021 + 2.
     */
    private void updateLook() {
        int[] cell = CELLS[typeId];
        int step = typeId == 4 || typeId == 11 || typeId == 12 ? 0 : level;
        for (int k = 0; k < cells.length; k++) {
            cells[k].setSpriteIds(SPRITES[typeId], cell[k * 3 + 2] + step);
        }
    }

    /**
     * The links stay null until initEntrance and initOccupant run again.
     */
    private static void forgetPartners() {
        for (int i = 0; i < allBuildings.size(); i++) {
            Building b = (Building) allBuildings.elementAt(i);
            b.entrance = null;
            b.occupant = null;
        }
    }

    private static int[] copy(int[] row) {
        int[] c = new int[row == null ? 0 : row.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = row[i];
        }
        return c;
    }

    /** A cost-row entry of a building material (goods 0..11). */
    private static boolean isMaterial(int entry) {
        return (entry & 0xFF000000) == 0 && CommandCodec.goodsOf(entry) < 0xC0000;
    }

    /** Material units in a cost row, at least 1. */
    private static int materials(int[] row) {
        int n = 0;
        for (int i = 0; i < row.length; i++) {
            if (isMaterial(row[i])) {
                n += CommandCodec.countOf(row[i]);
            }
        }
        return Math.max(n, 1);
    }
}

/*
 * Plays a running game through Harness key presses and menus and checks the world that results: a
 * new free game's map and people, camera scrolling and the ring opened by FIRE, a farm placed with
 * fields, a quarry's panel, upgrading, stopping and demolishing, and save, quit and continue. The
 * helpers share the static game state. pointAt moves the camera and cursor onto a cell, spot and
 * find search the level's object grid, and waitFor polls a condition while the game runs at the
 * speed last given to speed. Game fields are read and written inside synchronized (HG.class)
 * blocks.
 */
package hg;

import static hg.Harness.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.*;

/** New free game, the map, building, building panels, leave and continue; driven through menus and keys. */
public class WorldJobsTest {

    static int state() {
        return GameController.stateId;
    }

    /**
     * Presses FIRE while the state is -2, closes state 25 with SOFT_RIGHT if it shows, then
     * requires state 0 or 1; masking with ~1 drops the low bit, so both pass.
     */
    static void dismissIntro() {
        // The cap of 40 presses keeps a state that never leaves -2 from looping forever; the
        // assertion below then reports it.
        for (int i = 0; i < 40 && state() == -2; i++) press(FIRE);
        if (state() == 25) press(SOFT_RIGHT);
        assertEquals(0, state() & ~1);
    }

    /** Centres the camera on cell (x, y) and rests the cursor on it, as the player's cursor would. */
    static void pointAt(int x, int y) throws Exception {
        synchronized (HG.class) {
            // Cell (x, y) has its screen origin at (32(x+y), 16(y-x)); subtracting half the screen
            // centres it. Cell (3,5) gives origin (256, 32).
            GameController.cameraX = 32 * (x + y) - Draw.screenWidth / 2;
            GameController.cameraY = 16 * (y - x) - Draw.screenHeight / 2;
        }
        // The cursor is stored relative to the camera, so it is computed after this step from
        // whatever camera value the game now holds, not from the value just written.
        idle();
        synchronized (HG.class) {
            setField(GameController.class, null, "cursorX", 32 * (x + y) - GameController.cameraX);
            // The cursor rests 16 pixels above the cell origin; centre() below maps that point
            // back to the same cell.
            setField(GameController.class, null, "cursorY", 16 * (y - x) - 16 - GameController.cameraY);
            // Zero velocity keeps the cursor from drifting off the cell before the tile check.
            setField(GameController.class, null, "velocityX", 0);
            setField(GameController.class, null, "velocityY", 0);
        }
        idle();
        paint();
        // tileX and tileY are read after paint(), so the check covers the cell the game itself
        // derived from the cursor.
        assertEquals(x + "," + y, ui("tileX") + "," + ui("tileY"));
    }

    static MapObject at(int x, int y) {
        return GameState.level.objects[x][y];
    }

    /** A cell where a new building of the type fits and its front cells are empty (so FIRE picks it). */
    static int[] spot(int type) {
        // Grows a square of half-width d around the main building from 2 to 29, so the first hit
        // lies near it. Each larger square rescans cells already rejected. The bounds x 2..27 and
        // y 3..27 keep the x-1 and y+1 neighbours inside the grid.
        synchronized (HG.class) {
            // A probe building that is never placed; only its canPlaceAt answer is used.
            Building b = Building.create(type, 0, 0, true);
            int cx = Building.mainBuilding.getGridX(), cy = Building.mainBuilding.getGridY();
            for (int d = 2; d < 30; d++) {
                for (int x = cx - d; x <= cx + d; x++) {
                    for (int y = cy - d; y <= cy + d; y++) {
                        if (x > 1 && y > 2 && x < 28 && y < 28 && b.canPlaceAt(x, y) && at(x - 1, y + 1) == null
                                && at(x, y + 1) == null && at(x - 1, y) == null && at(x - 1, y - 1) == null) {
                            return new int[] {x, y};
                        }
                    }
                }
            }
        }
        // Reached only when no square held a fitting cell; the return after it only satisfies the
        // compiler.
        fail("no spot for type " + type);
        return null;
    }

    /**
     * Remembers the last speed asked for, so waitFor can apply it again after dismissing a
     * message.
     */
    static int speed = 1;

    static void speed(int steps) {
        speed = steps;
        synchronized (HG.class) {
            GameState.speed = steps;
        }
    }

    /** Lets the game run at the set speed (dismissing day messages) until the condition holds. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> c, int seconds) throws Exception {
        // Polls every 100 ms, so seconds * 10 tries. For example, 60 seconds gives 600 polls. It
        // returns false on timeout and leaves the assertion to the caller.
        for (int i = 0; i < seconds * 10; i++) {
            synchronized (HG.class) {
                // The condition is evaluated inside the HG lock, so it reads game fields in one
                // locked step.
                if (c.call().booleanValue()) return true;
            }
            if (state() == -2) {
                press(FIRE);
                // After each dismissed message the remembered speed is set again.
                speed(speed);
            }
            pause(100);
        }
        return false;
    }

    @Test
    public void newFreeGameFollowsTheSliders() throws Exception {
        mainMenu();
        // Day 5, with the clock 89000 into that day, set before newGame, so the zeros asserted
        // afterwards show that newGame resets them.
        synchronized (HG.class) {
            GameState.day = 5;
            GameState.clock = 5 * 90000 + 89000;
        }
        newGame(0, 3, 0);
        int forests = 0, rocks = 0, houses = 0;
        synchronized (HG.class) {
            // Right after newGame the game waits in state -2 with actions still queued.
            assertEquals(-2, state());
            assertFalse(GameController.actionQueue.isEmpty());
            assertEquals(0, GameState.day);
            assertEquals(0, GameState.clock);
            for (int x = 0; x < GameState.level.width; x++) {
                for (int y = 0; y < GameState.level.height; y++) {
                    MapObject o = at(x, y);
                    if (o != null && o.type == 16) forests++;
                    if (o != null && o.type == 32) rocks++;
                }
            }
            for (int i = 0; i < Building.playerBuildings.size(); i++) {
                if (((Building) Building.playerBuildings.elementAt(i)).typeId == 3) houses++;
            }
            assertEquals(0, Building.mainBuilding.typeId);
            assertEquals(0, Building.neighbourBuildings.size());
            assertEquals(3, Unit.kind0AllUnits.size());
        }
        // The counts are checked outside the lock because they are local copies made inside it.
        assertEquals(20, forests);
        assertEquals(20, rocks);
        assertEquals(1, houses);
        dismissIntro();
        // The clock must advance within a second of real time once the intro is gone, while the
        // people stay three and none are homeless.
        int t0 = GameState.clock;
        pause(1000);
        synchronized (HG.class) {
            assertTrue(GameState.clock > t0);
            assertEquals(3, Unit.kind0AllUnits.size());
            assertEquals(0, Unit.kind0HomelessUnits.size());
        }
    }

    /**
     * Holds a key for ms of real time, so how far the camera moves depends on the duration; idle
     * lets the release take effect.
     */
    static void hold(int code, long ms) {
        view().keyPressed(code);
        pause(ms);
        view().keyReleased(code);
        idle();
    }

    /** The map cell at the centre of the screen. */
    static int[] centre() {
        // Inverts pointAt's projection. With X = screen centre plus camera plus 32 and Y likewise
        // plus 16, the cell is ((X/2 - Y)/32, (X/2 + Y)/32). If the centre's map point is (256,
        // 16), then X = 288 and Y = 32, giving (3.5, 5.5), truncated to cell (3,5).
        int x = Draw.screenWidth / 2 + GameController.cameraX + 32;
        int y = Draw.screenHeight / 2 + GameController.cameraY + 16;
        return new int[] {(x / 2 - y) / 32, (x / 2 + y) / 32};
    }

    @Test
    public void cursorScrollsTheClampedCameraAndFireOpensTheRing() throws Exception {
        newGame(1, 1, 0);
        dismissIntro();
        int cx = GameController.cameraX;
        // Holding RIGHT for 1.5 s must raise cameraX.
        hold(RIGHT, 1500);
        assertTrue(GameController.cameraX > cx);
        int[] keys = {RIGHT, UP, LEFT, DOWN};
        // Five seconds in each direction pushes the camera toward each edge; the centre must still
        // fall on one of the 30 by 30 cells.
        for (int k = 0; k < 4; k++) {
            hold(keys[k], 5000);
            int[] c = centre();
            assertTrue(c[0] + "," + c[1], c[0] >= 0 && c[1] >= 0 && c[0] < 30 && c[1] < 30);
        }
        int[] s = spot(1);
        // From the ring, state 2, UP, LEFT and RIGHT open states 3, 23 and 22 in turn, and
        // SOFT_RIGHT returns to state 0 or 1 each time.
        int[] ring = {UP, LEFT, RIGHT};
        int[] opens = {3, 23, 22};
        for (int k = 0; k < 3; k++) {
            pointAt(s[0], s[1]);
            press(FIRE);
            assertEquals(2, state());
            press(ring[k]);
            assertEquals(opens[k], state());
            press(SOFT_RIGHT);
            assertEquals(0, state() & ~1);
        }
        // FIRE and then DOWN on the ring leads to state -2.
        press(FIRE);
        press(DOWN);
        assertEquals(-2, state());
    }

    @Test
    public void buildAFarmWithFieldsAndWorkersFinishIt() throws Exception {
        newGame(1, 1, 0);
        dismissIntro();
        int[] s = spot(5);
        pointAt(s[0], s[1]);
        press(FIRE);
        press(UP);
        assertEquals(3, state());
        // The list of types offered for building, read by reflection.
        IntList types = (IntList) field(GameController.class, null, "buildTypes");
        int unlocked = 0;
        // Counts types 1..14 whose required rank in column 0 is at most Economy.index; the offered
        // list must have exactly that many entries.
        for (int t = 1; t < 15; t++) unlocked += Board.requiredRank[t][0] <= Economy.index ? 1 : 0;
        assertEquals(unlocked, types.size());
        while (types.get(ui("selectedTypeIndex")) != 5) press(RIGHT);
        press(FIRE);
        assertEquals(4, state());
        // The building being positioned in state 4.
        Building farm = (Building) field(GameController.class, null, "activeMover");
        // Good codes keep the good index in the upper 16 bits: 0 and 0x10000 are goods 0 and 1.
        int wood = CommandCodec.stockOf(0), stone = CommandCodec.stockOf(0x10000);
        // FIRE on a forest cell leaves the game in state 4 with the farm unplaced, so a refused
        // cell keeps placement open.
        int[] forest = find(16);
        pointAt(forest[0], forest[1]);
        press(FIRE);
        assertEquals(4, state());
        assertFalse(farm.isBuilt());
        pointAt(s[0], s[1]);
        press(FIRE);
        assertEquals(5, state());
        assertTrue(farm.isBuilt());
        assertTrue(Building.queuedBuildings.contains(farm));
        // Two fields. The first follows FIRE straight away and the second follows RIGHT first.
        // spot(5) is searched again each time because earlier fields fill cells. The first field
        // gets type 96 + 16 = 112, the second 96.
        for (int k = 0; k < 2; k++) {
            if (k == 1) press(RIGHT);
            press(FIRE);
            assertEquals(6, state());
            int[] f = spot(5);
            pointAt(f[0], f[1]);
            press(FIRE);
            assertEquals(k == 0 ? 96 + 16 : 96, at(f[0], f[1]).type);
        }
        assertEquals(0, state() & ~1);
        assertEquals(2, farm.getIconId());
        speed(10);
        // At speed 10 the farm has up to 60 s to finish and reach a count of 2.
        assertTrue(waitFor(() -> farm.isComplete() && farm.getCount() == 2, 60));
        synchronized (HG.class) {
            // Construction consumed 4 of good 0 and 1 of good 1.
            assertEquals(wood - 4, CommandCodec.stockOf(0));
            assertEquals(stone - 1, CommandCodec.stockOf(0x10000));
            assertEquals(1, Building.readyCounts[5][0]);
            assertEquals(0, Building.pendingCounts[5][0]);
            assertEquals(1, farm.getLoaded());
            assertEquals(1, farm.getEmpty());
        }
    }

    static int[] find(int type) {
        // Same bounds as spot, so the x-1 and y+1 neighbours of any hit lie inside the grid; the
        // first match in column order is returned.
        for (int x = 2; x < 28; x++) {
            for (int y = 3; y < 28; y++) {
                if (at(x, y) != null && at(x, y).type == type) return new int[] {x, y};
            }
        }
        fail("no object " + type);
        return null;
    }

    /** A finished quarry, placed on a rock as the scenario places buildings, with its workers. */
    static Building quarry() throws Exception {
        newGame(1, 3, 0);
        dismissIntro();
        // Created unordered and placed directly, not through the menus.
        Building q = Building.create(10, 0, 0, false);
        synchronized (HG.class) {
            // Stops at the first rock (type 32) whose left, front and left-front cells are empty
            // and that the quarry accepts; the loop conditions end once isBuilt() turns true.
            for (int x = 3; x < 27 && !q.isBuilt(); x++) {
                for (int y = 3; y < 27 && !q.isBuilt(); y++) {
                    if (at(x, y) != null && at(x, y).type == 32 && at(x - 1, y + 1) == null && at(x, y + 1) == null
                            && at(x - 1, y) == null && q.canPlaceAt(x, y)) {
                        q.place();
                    }
                }
            }
        }
        // Gives the game up to 10 s for getCount() to reach 2.
        assertTrue(waitFor(() -> q.getCount() == 2, 10));
        return q;
    }

    static void open(Building b) throws Exception {
        pointAt(b.getGridX(), b.getGridY());
        press(FIRE);
    }

    @Test
    public void panelMovesWorkersSplitsProductsShowsHelpAndDetails() throws Exception {
        Building q = quarry();
        open(q);
        // FIRE on a finished quarry opens its panel, state 10.
        assertEquals(10, state());
        // RIGHT lowers both the icon id and the count from 2 to 1, and LEFT brings both back to 2.
        press(RIGHT);
        assertEquals(1, q.getIconId());
        assertEquals(1, q.getCount());
        press(LEFT);
        assertEquals(2, q.getIconId());
        assertEquals(2, q.getCount());
        // The second row, reached with DOWN, splits the products: LEFT leaves one loaded and one
        // empty.
        press(DOWN);
        press(LEFT);
        assertEquals(1, q.getLoaded());
        assertEquals(1, q.getEmpty());
        // SOFT_LEFT opens screen 29 over the panel, and SOFT_RIGHT closes it back to state 10.
        press(SOFT_LEFT);
        assertEquals(29, screen());
        press(SOFT_RIGHT);
        assertEquals(-1, screen());
        assertEquals(10, state());
        // FIRE, then LEFT, then FIRE opens state 29, which SOFT_RIGHT closes to the map.
        press(FIRE);
        press(LEFT);
        press(FIRE);
        assertEquals(29, state());
        press(SOFT_RIGHT);
        assertEquals(0, state() & ~1);
    }

    @Test
    public void panelUpgradesStopsAndDemolishes() throws Exception {
        Building q = quarry();
        // With Economy.index 0 the upgrade entry (FIRE, two LEFTs, FIRE) stays in state 10 and
        // maxLevel stays 0. With index 1 it opens state 7, and SOFT_LEFT raises maxLevel to 1.
        for (int k = 0; k < 2; k++) {
            synchronized (HG.class) {
                Economy.index = k;
            }
            open(q);
            press(FIRE);
            press(LEFT);
            press(LEFT);
            press(FIRE);
            assertEquals(k == 0 ? 10 : 7, state());
            press(k == 0 ? SOFT_RIGHT : SOFT_LEFT);
            assertEquals(k, q.maxLevel);
        }
        // The upgrade has started but not finished: level 0, ready but not complete, and counted
        // as pending at level 1.
        assertEquals(0, q.level);
        assertFalse(q.isComplete());
        assertTrue(q.isReady());
        assertEquals(1, Building.pendingCounts[10][1]);
        // While the upgrade is pending, the panel opens as state 26, and the same entry leads to
        // state 9. SOFT_LEFT there cancels the upgrade and restores the finished level-0 quarry.
        open(q);
        assertEquals(26, state());
        press(FIRE);
        press(LEFT);
        press(LEFT);
        press(FIRE);
        assertEquals(9, state());
        press(SOFT_LEFT);
        assertEquals(0, q.maxLevel);
        assertTrue(q.isComplete());
        assertEquals(0, Building.pendingCounts[10][1]);
        assertEquals(1, Building.readyCounts[10][0]);
        open(q);
        press(FIRE);
        // The fourth entry (three LEFTs) gives state 8, and SOFT_LEFT demolishes. The rock returns
        // to the cell and the three people become jobless.
        for (int k = 0; k < 3; k++) press(LEFT);
        press(FIRE);
        assertEquals(8, state());
        press(SOFT_LEFT);
        assertFalse(Building.allBuildings.contains(q));
        assertEquals(32, at(q.getGridX(), q.getGridY()).type);
        assertEquals(0, Building.readyCounts[10][0]);
        assertEquals(3, Unit.kind0JoblessUnits.size());
    }

    static String town() {
        // Snapshot of every building's type, levels, side, cell, progress, icon, loaded count and
        // worker count, followed by the people and the day. For type 3 the count is written as 0
        // rather than read.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < Building.allBuildings.size(); i++) {
            Building b = (Building) Building.allBuildings.elementAt(i);
            int[] v = {b.typeId, b.level, b.maxLevel, b.side, b.getGridX(), b.getGridY(), b.done, b.total,
                b.getIconId(), b.getLoaded(), b.typeId == 3 ? 0 : b.getCount()};
            for (int k = 0; k < v.length; k++) sb.append(v[k]).append(k < v.length - 1 ? "," : "; ");
        }
        return sb.append("people ").append(Unit.kind0AllUnits.size()).append(" day ").append(GameState.day).toString();
    }

    static String stock() {
        StringBuffer sb = new StringBuffer();
        // Goods 0..11, each coded as g << 16.
        for (int g = 0; g < 12; g++) sb.append(CommandCodec.stockOf(g << 16)).append(' ');
        return sb.toString();
    }

    /** The cells where a new building of the type may be placed, one digit each. */
    static String accepted(int type) {
        // One digit per cell, x-major, so two strings are equal only if every cell gets the same
        // answer.
        Building b = Building.create(type, 0, 0, true);
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < GameState.level.width; x++) {
            for (int y = 0; y < GameState.level.height; y++) sb.append(b.canPlaceAt(x, y) ? 1 : 0);
        }
        return sb.toString();
    }

    @Test
    public void saveAndQuitThenContinueBringsTheTownBackAndStarShowsTheScore() throws Exception {
        Building q = quarry();
        // Three seconds at speed 10 let the town change before the snapshot.
        speed(10);
        pause(3000);
        speed(1);
        press(SOFT_RIGHT);
        assertEquals(1, screen());
        String before = town(), cells = accepted(1);
        // DOWN selects the second entry of the menu opened by SOFT_RIGHT, and FIRE there saves and
        // quits, leaving no level.
        tap(DOWN);
        assertEquals(1, menu().getSelectedIndex());
        press(FIRE);
        assertNull(GameState.level);
        assertEquals(39, screen());
        String goods = stock();
        // Keeps the bytes of record 3 for the cut-record case at the end.
        java.io.DataInputStream in = Utils.readRecord(3);
        byte[] saved = new byte[in.available()];
        in.readFully(saved);
        tap(FIRE);
        tap(FIRE);
        assertEquals(43, screen());
        synchronized (HG.class) {
            // The tap that continues and the comparisons share one locked block, so the checks run
            // before the lock is released.
            tap(FIRE);
            assertEquals(goods, stock());
            assertEquals(before, town());
            assertEquals("same placement rule", cells, accepted(1));
        }
        assertEquals(-1, screen());
        int score, clock;
        synchronized (HG.class) {
            clock = GameState.clock;
            // Score is the ticks left until the end of the current day divided by 100. For
            // example, day 0 with clock 30000 gives (90000 - 30000) / 100 = 600.
            score = ((GameState.day + 1) * 90000 - clock) / 100;
            // Key code 42 is the '*' character.
            tap(42);
            assertEquals(-1, state());
            assertEquals(score, GameState.score);
        }
        idle();
        // The clock has not moved since the score was taken.
        assertEquals(clock, GameState.clock);
        assertEquals("Your score: " + score, MenuJobsTest.label(0));
        press(FIRE);
        assertNull(GameState.level);
        assertEquals(39, screen());
        synchronized (HG.class) { // a cut save record: Continue stays in the menu
            // Rewrites record 3 without its last two bytes; Continue must then leave no level
            // loaded and stay on screen 43.
            Utils.beginRecord(3).write(saved, 0, saved.length - 2);
            Utils.commitRecord();
        }
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        assertNull(GameState.level);
        assertEquals(43, screen());
    }
}

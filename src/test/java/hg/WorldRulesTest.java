/*
 * Checks the Building, map and Unit rules that the world tests rely on by calling the game classes
 * directly inside the HG lock rather than through keys, reusing WorldJobsTest's spot, find,
 * quarry, town and at. put asserts that a cell accepts a new building before placing it. The save
 * test builds a town with partly built, upgrading and demolished states, takes a world() snapshot,
 * saves, continues through the menu and compares.
 */
package hg;

import static hg.Harness.*;
import static hg.WorldJobsTest.*;
import static org.junit.Assert.*;

import java.io.*;

import org.junit.Test;

import unnamed.*;

/** Rules the world jobs rest on: placement, construction, save/load of Building, WorldMap and Unit. */
public class WorldRulesTest {

    static Building put(int type, boolean ordered, int[] at) {
        Building b = Building.create(type, 0, 0, ordered);
        // Placement is asserted first, so a bad cell fails here rather than in a later check.
        assertTrue(b.canPlaceAt(at[0], at[1]));
        b.place();
        return b;
    }

    @Test
    public void placementNeedsFreeOpenCellsAndTheQuarryARock() throws Exception {
        newGame(1, 3, 0);
        synchronized (HG.class) {
            int[] s = spot(1), rock = find(32), forest = find(16);
            Building store = Building.create(1, 0, 0, true), quarry = Building.create(10, 0, 0, true);
            int x = Building.mainBuilding.getGridX(), y = Building.mainBuilding.getGridY();
            // Rejected cells: rows 1 and 0, column 0, a forest, a rock, the main building's own
            // cell and the cell to its right.
            int[][] bad = {{s[0], 1}, {s[0], 0}, {0, s[1]}, forest, rock, {x, y}, {x + 1, y}};
            for (int i = 0; i < bad.length; i++) {
                assertFalse("case " + i, store.canPlaceAt(bad[i][0], bad[i][1]));
            }
            assertTrue(store.canPlaceAt(s[0], s[1]));
            // The quarry refuses an ordinary free cell and accepts a rock.
            assertFalse(quarry.canPlaceAt(s[0], s[1]));
            assertTrue(quarry.canPlaceAt(rock[0], rock[1]));
        }
    }

    @Test
    public void constructionTakesMaterialsCountsUpgradesAndCancels() throws Exception {
        newGame(1, 1, 0);
        synchronized (HG.class) {
            int[] s = spot(9);
            Building b = put(9, true, s);
            assertEquals(1, Building.pendingCounts[9][0]);
            assertTrue(Building.queuedBuildings.contains(b));
            assertFalse(b.isReady());
            // Withdrawing 1000 empties good 0 (its stock is 0 just after), then exactly 1 is
            // deposited. receive(2) advances done only by 1, the amount in stock.
            CommandCodec.withdraw(0, 1000);
            CommandCodec.deposit(0, 1);
            b.receive(2);
            assertEquals(1, b.done);
            assertEquals(0, CommandCodec.stockOf(0));
            CommandCodec.deposit(0, 10);
            b.receive(5);
            assertTrue(b.isComplete());
            // total counts the unit already delivered, so 10 - (total - 1) is left.
            assertEquals(10 - b.total + 1, CommandCodec.stockOf(0));
            assertEquals(1, Building.readyCounts[9][0]);
            assertEquals(0, Building.pendingCounts[9][0]);
            assertFalse(Building.queuedBuildings.contains(b));
            // Rank 1 allows the upgrade. done resets to 0, and the building stays counted as ready
            // at level 0 while pending at level 1.
            Economy.index = 1;
            b.startUpgrade();
            assertEquals(0, b.done);
            assertTrue(b.isReady() && !b.isComplete());
            assertEquals(1, Building.readyCounts[9][0]);
            assertEquals(1, Building.pendingCounts[9][1]);
            // The upgrade draws on good 6, code 0x60000. Finishing it moves the ready count from
            // level 0 to level 1.
            CommandCodec.deposit(0x60000, 10);
            b.receive(b.total);
            assertEquals(1, b.level);
            assertEquals(0, Building.readyCounts[9][0]);
            assertEquals(1, Building.readyCounts[9][1]);
            // A second upgrade beyond level 1 is refused.
            assertFalse(b.startUpgrade());
            b.demolish();
            // A new ordered building on the same cell, demolished unfinished, must also clear its
            // pending count and the queue, leaving the cell free again.
            put(9, true, s).demolish();
            assertEquals(0, Building.pendingCounts[9][0] + Building.readyCounts[9][1]);
            assertTrue(Building.queuedBuildings.isEmpty());
            assertTrue(Building.create(9, 0, 0, true).canPlaceAt(s[0], s[1]));
        }
    }

    static String world() {
        // Extends town() with each building's itemRow in hex and, per cell, the tile flags, the
        // object type, the timer (types 16 and 112 only) and the owning building's index. The
        // jobless and homeless counts are appended without a separator.
        StringBuffer sb = new StringBuffer(town());
        for (int i = 0; i < Building.allBuildings.size(); i++) {
            int[] row = ((Building) Building.allBuildings.elementAt(i)).itemRow;
            for (int k = 0; k < row.length; k++) sb.append(' ').append(Integer.toHexString(row[k]));
        }
        for (int x = 0; x < GameState.level.width; x++) {
            for (int y = 0; y < GameState.level.height; y++) {
                MapObject o = at(x, y);
                sb.append(' ').append(GameState.level.tiles[x][y].flags).append(o == null ? "" : ":" + o.type + ","
                    + (o.type == 16 || o.type == 112 ? o.timer : 0) + "," + Building.allBuildings.indexOf(o.building));
            }
        }
        return sb.append(' ').append(Unit.kind0JoblessUnits.size()).append(Unit.kind0HomelessUnits.size()).toString();
    }

    @Test
    public void saveAndLoadKeepSitesUpgradesFieldsAndSplits() throws Exception {
        Building q = quarry();
        synchronized (HG.class) {
            // A destroyed unit must be gone from all three kind-0 lists.
            Unit.createMany(0, 5);
            Unit gone = Unit.create(0);
            gone.destroy();
            assertFalse(Unit.kind0JoblessUnits.contains(gone) || Unit.kind0AllUnits.contains(gone)
                || Unit.kind0HomelessUnits.contains(gone));
            ByteArrayOutputStream hidden = new ByteArrayOutputStream();
            // A MapObject loaded from a three-byte record and saved back reloads as hidden, so
            // that state survives a round trip.
            MapObject.load(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 48, 0})))
                .save(new DataOutputStream(hidden));
            assertTrue(MapObject.load(new DataInputStream(new ByteArrayInputStream(hidden.toByteArray()))).isHidden());
            Economy.index = 1;
            Building f = put(5, true, spot(5));
            // Two fields for the farm, types 112 then 96, each on a fresh spot with timer -4.
            for (int t = 112; t >= 96; t -= 16) {
                MapObject o = (MapObject) f.startUnit(t);
                int[] s = spot(5);
                o.canPlaceAt(s[0], s[1]);
                o.place();
                o.timer = -4;
            }
            CommandCodec.deposit(0, 20);
            CommandCodec.deposit(0x10000, 20);
            f.receive(f.total);
            put(1, true, spot(1)).receive(1);
            Building w = put(9, false, spot(9));
            w.startUpgrade();
            w.receive(1);
            // Each of the other buildings is left in its own partial state: the store has one unit
            // received, the unordered building has a started upgrade with one unit, and the
            // quarry's slot has been moved.
            q.moveSlot(1, 1);
        }
        idle();
        String before;
        synchronized (HG.class) {
            before = world();
            GameState.save(true);
        }
        idle();
        // Two taps reach the continue entry, and the third, inside the lock, loads the save before
        // world() is compared.
        tap(FIRE);
        tap(FIRE);
        synchronized (HG.class) {
            tap(FIRE);
            assertEquals(before, world());
        }
    }
}

/*
 * Plays a started game to test production, eating, the stock list, the market, research, morale,
 * neighbour contests and time. Helpers start a game past its opening panels, place finished
 * buildings and open the command ring. until runs the loop at a chosen speed until a condition
 * holds, for at most 3000 polls of 20 ms. Goods codes keep the type in bits 16 and up. Writes to
 * game state from the test thread are made inside synchronized (HG.class) blocks. jump sets the
 * clock just short of a day boundary, so day-based effects can be checked without waiting through
 * whole days.
 */
package hg;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import unnamed.*;

/** Economy, neighbours, time and speed, played through the running game. */
public class EconomyJobsTest {

    /**
     * Goods type shifted left 16: BREAD is type 2, GRAIN 3, MEAT 4, FISH 7 and WOOD 0.
     */
    static final int WOOD = 0, BREAD = 0x20000, GRAIN = 0x30000, MEAT = 0x40000, FISH = 0x70000;

    /**
     * Scans only the first count entries, so stale entries beyond count are ignored.
     */
    static boolean has(IntList l, int v) {
        int i = 0;
        while (i < l.count && l.get(i) != v) {
            i++;
        }
        return i < l.count;
    }

    static int stock(int goods) {
        synchronized (HG.class) {
            return CommandCodec.stockOf(goods);
        }
    }

    /** A free game with the slider defaults (1) for forests and rocks and `ai` neighbours; past the intro and the market
     *  panel it ends with. */
    static void newGame(int ai) {
        Harness.newGame(1, 1, ai);
        // Story panels show as state -2 and the level may not exist yet, so FIRE is pressed up to
        // 40 times until both settle.
        for (int i = 0; i < 40 && (GameState.level == null || GameController.stateId == -2); i++) {
            Harness.press(Harness.FIRE);
        }
        assertEquals(25, GameController.stateId);
        Harness.press(Harness.SOFT_RIGHT);
    }

    /** A finished player building near the town centre, placed as the start buildings are. */
    static Building place(int type) {
        synchronized (HG.class) {
            Building b = Building.create(type, 0, 0, false);
            GameState.level.walkNear(b, 30, Building.mainBuilding);
            return b;
        }
    }

    /** Opens the command ring off any building (fire on one opens its panel) and picks an entry. */
    static void ring(int key) {
        // Up to 8 tries. When FIRE opens a building's panel instead of the ring, the panel is
        // closed with the right soft key and LEFT is held for 300 ms before the next try.
        for (int i = 0; i < 8 && GameController.stateId != 2; i++) {
            Harness.press(Harness.FIRE);
            if (GameController.stateId != 2) {
                Harness.press(Harness.SOFT_RIGHT);
                Harness.view().keyPressed(Harness.LEFT);
                Harness.pause(300);
                Harness.view().keyReleased(Harness.LEFT);
            }
        }
        Harness.press(key);
    }

    /** Lets the loop run `speed` steps a frame until done, dismissing story panels. */
    static void until(BooleanSupplier done, int speed) {
        // Story panels are dismissed with FIRE instead of waited on. The speed is put back to 1 on
        // exit, even when the 3000 polls ran out first.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            if (GameController.stateId == -2) {
                Harness.press(Harness.FIRE);
                continue;
            }
            synchronized (HG.class) {
                GameState.speed = speed;
            }
            Harness.pause(20);
        }
        synchronized (HG.class) {
            GameState.speed = 1;
        }
    }

    /** Sets the clock just before day `day + days` and lets the loop cross it. */
    static void jump(int days) {
        final int day;
        synchronized (HG.class) {
            day = GameState.day + days;
            // A day is 90000 clock units, and the clock is set 66 units short of the boundary:
            // from day 3 with days = 1, it becomes 4 * 90000 - 66 = 359934.
            GameState.clock = day * 90000 - 66;
        }
        until(() -> GameState.day >= day, 1);
    }

    /** Text of the shown story panel and of those queued. */
    static String panels() {
        StringBuilder s = new StringBuilder();
        synchronized (HG.class) {
            // The queue is copied under the lock. The shown panel, read from GameController's
            // private field currentPanel, is put first, and each panel's wrapped lines are read
            // from TextBox's private lines vector.
            Vector all = new Vector(GameController.actionQueue);
            if (GameController.stateId == -2) {
                all.insertElementAt(Harness.field(GameController.class, null, "currentPanel"), 0);
            }
            for (int i = 0; i < all.size(); i++) {
                Vector lines = (Vector) Harness.field(TextBox.class, ((InfoPanel) all.elementAt(i)).textBox, "lines");
                for (int k = 0; k < lines.size(); k++) {
                    s.append(String.join(" ", (String[]) lines.elementAt(k))).append('\n');
                }
            }
        }
        return s.toString();
    }

    @Test
    public void producersFillTheStockAndConvertersTurnInputsIntoProducts() {
        newGame(0);
        place(9);
        synchronized (HG.class) {
            CommandCodec.setOrder(new int[] {MEAT | 40});
        }
        int wood = stock(WOOD), meat = stock(MEAT);
        until(() -> stock(WOOD) >= wood + 6, 30);
        assertTrue("woodcutters bring wood", stock(WOOD) >= wood + 6);
        assertTrue("workers eat meat", stock(MEAT) < meat);
        place(6);
        synchronized (HG.class) {
            CommandCodec.setOrder(new int[] {GRAIN | 10});
        }
        int bread = stock(BREAD);
        until(() -> stock(BREAD) >= bread + 6, 30);
        assertTrue("the bakery makes bread", stock(BREAD) >= bread + 6);
        assertTrue("from grain", stock(GRAIN) <= 8);
        Building fisher = place(8);
        synchronized (HG.class) { // every cell around the hut taken: its worker keeps a cell on the map
            for (int k = 0; k < 9; k++) {
                int x = fisher.gridX + k % 3 - 1, y = fisher.gridY + k / 3 - 1;
                boolean onMap = x >= 0 && y >= 0 && x < GameState.level.objects.length && y < GameState.level.objects[x].length;
                if (k != 4 && onMap && GameState.level.objects[x][y] == null) GameState.level.objects[x][y] = MapObject.createTree();
            }
            Unit u = Unit.create(0);
            u.setTarget(fisher);
            u.setState(3);
            assertNotEquals(-1, Harness.field(Unit.class, u, "tileX"));
            u.setState(0);
        }
    }

    @Test
    public void workersEatAndShowMissingFoodBubbles() {
        newGame(0);
        Building cutter = place(9);
        synchronized (HG.class) {
            for (int t = 2; t < 8; t++) {
                // Takes up to 99 of each goods type 2 to 7 out of stock, so the only food left is
                // the 3 fish ordered next.
                CommandCodec.withdraw(t << 16, 99);
            }
            CommandCodec.setOrder(new int[] {FISH | 3});
        }
        until(() -> stock(FISH) == 0, 30);
        assertEquals("workers eat fish", 0, stock(FISH));
        synchronized (HG.class) {
            CommandCodec.morale = 50;
        }
        Set<Integer> seen = new HashSet<Integer>();
        IntList bubbles = (IntList) Harness.field(Building.class, cutter, "bubbles");
        until(() -> {
            synchronized (HG.class) {
                for (int i = 0; i < bubbles.count; i++) {
                    seen.add(bubbles.get(i));
                }
            }
            return seen.size() >= 3;
        }, 10);
        for (int food : new int[] {2, 4, 7}) {
            // A bubble is expected for each of goods types 2, 4 and 7, with the type in bits 16
            // and up.
            assertTrue("missing " + food, seen.contains(food << 16 | 0x4057));
        }
        until(() -> CommandCodec.morale < 50, 10);
        assertTrue("hunger lowers morale", CommandCodec.morale < 50);
    }

    @Test
    public void stockListShowsEveryGood() {
        newGame(0);
        ring(Harness.RIGHT);
        assertEquals(22, GameController.stateId);
        // DOWN is pressed until scrollOffset stops changing, which means the list is at its end.
        for (int last = -1; last != Harness.ui("scrollOffset"); ) {
            last = Harness.ui("scrollOffset");
            Harness.press(Harness.DOWN);
        }
        Harness.paint();
        IntList list = GameController.stockList;
        // scrollOffset / 18 turns pixels into rows at the 18-pixel row height this check assumes.
        assertTrue("last row reachable", Harness.ui("scrollOffset") / 18 + Harness.ui("visibleRowCount") >= list.count);
        for (int t = 0; t < 12; t++) {
            // Every goods type from 0 to 11 except 5 must be listed.
            assertEquals("goods " + t, t != 5, has(list, t << 16));
        }
    }

    @Test
    public void marketBuysAndSellsForMoneyAndPauses() {
        newGame(0);
        place(11);
        ring(Harness.RIGHT);
        assertEquals(25, GameController.stateId);
        assertEquals("the market pauses", 0, GameState.speed);
        // Moves the selection down until the grain row is selected.
        while (GameController.marketList.get(Harness.ui("selectedRow")) != GRAIN) {
            Harness.press(Harness.DOWN);
        }
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.RIGHT);
        }
        assertEquals("5 money buys 2 grain at 2", 2, stock(GRAIN));
        assertEquals(1, stock(0x110000));
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.LEFT);
        }
        // Three LEFT presses sell both grain back and return the money (goods type 0x11) to 5.
        assertEquals(0, stock(GRAIN));
        assertEquals(5, stock(0x110000));
        Harness.paint();
    }

    @Test
    public void researchAtTheAcademyUnlocksBuildingLevels() {
        newGame(0);
        Building academy = place(12);
        synchronized (HG.class) {
            CommandCodec.setOrder(new int[] {MEAT | 40});
            GameController.selectedBuilding = academy;
            GameController.openContextMenu();
        }
        assertEquals(27, GameController.stateId);
        Harness.paint();
        Harness.press(Harness.SOFT_RIGHT);
        ring(Harness.UP);
        assertEquals(3, GameController.stateId);
        assertFalse(has((IntList) Harness.field(GameController.class, null, "buildTypes"), 4));
        Harness.press(Harness.SOFT_RIGHT);
        // Runs at speed 30 until the first research step completes, then checks that a queued or
        // shown panel names the building of type 4.
        until(() -> Economy.index > 0, 30);
        Harness.idle();
        assertTrue("announced", panels().contains(Building.ofType(4, 0)));
        until(() -> GameController.stateId != -2 && GameController.actionQueue.isEmpty(), 0);
        ring(Harness.UP);
        assertTrue("sawmill buildable", has((IntList) Harness.field(GameController.class, null, "buildTypes"), 4));
    }

    @Test
    public void moraleFollowsWeatherWaterAndHomes() {
        // Morale change per day for each weather index: 0 gives +2, 1 gives -5 and 2 gives -10.
        int[] weather = {2, -5, -10};
        newGame(0);
        until(() -> GameState.clock > 3000, 1);
        synchronized (HG.class) {
            CommandCodec.morale = 50;
        }
        jump(1);
        assertEquals(50 + weather[GameState.weather], CommandCodec.morale);
        place(2);
        synchronized (HG.class) {
            CommandCodec.morale = 50;
        }
        until(() -> CommandCodec.morale > 50, 30);
        assertTrue("water from the well", CommandCodec.morale > 50);
        synchronized (HG.class) {
            WorldMap.findBuilding(3, 0).demolish();
            CommandCodec.morale = 50;
        }
        jump(1);
        // Demolishing the type-3 building costs 18 morale for three homeless, 6 each, on top of
        // the weather change.
        assertEquals("three homeless", 50 - 18 + weather[GameState.weather], CommandCodec.morale);
    }

    @Test
    public void neighboursContestABuildingAndTheDefendersWin() {
        newGame(2);
        assertEquals("a camp", 14, ((Building) Building.neighbourBuildings.elementAt(0)).typeId);
        synchronized (HG.class) {
            for (int i = 0; i < 5; i++) {
                Unit.create(3);
                Unit.create(2);
            }
        }
        jump(16);
        until(() -> Counter.counters.size() > 0, 1);
        Counter c = (Counter) Counter.counters.elementAt(0);
        Building b = c.building;
        assertEquals(0, b.side);
        assertTrue(CommandCodec.alertActive);
        synchronized (HG.class) {
            GameController.selectedBuilding = b;
            GameController.openContextMenu();
        }
        assertEquals(21, GameController.stateId);
        for (int i = 0; i < 12; i++) {
            // Six RIGHT presses, one DOWN, then five RIGHT; the asserts that follow expect 5
            // guards and 5 soldiers.
            Harness.press(i == 6 ? Harness.DOWN : Harness.RIGHT);
        }
        assertEquals(5, c.guardCount());
        assertEquals(5, c.soldierCount());
        Harness.paint();
        Harness.press(Harness.SOFT_RIGHT);
        until(() -> c.waiting.isEmpty(), 30);
        until(() -> b.counter == null, 30);
        assertNull(b.counter);
        assertEquals("defenders keep it", 0, b.side);
        assertFalse(Counter.counters.contains(c));
        assertNull(((Unit) Unit.kind3AllUnits.elementAt(0)).target);
    }

    @Test
    public void daysPassWeatherChangesAndTheStatusPanelShowsTheAge() {
        newGame(0);
        Set<Integer> modes = new HashSet<Integer>();
        for (int d = 1; d <= 8; d++) {
            jump(1);
            assertEquals(d, GameState.day);
            modes.add(GameState.weather);
        }
        assertTrue("weather changes", modes.size() > 1);
        until(() -> GameController.stateId != -2 && GameController.actionQueue.isEmpty(), 0);
        ring(Harness.DOWN);
        assertEquals(-2, GameController.stateId);
        // The status panel must show the day count 8 followed by text 256.
        assertTrue(panels(), panels().contains("8 " + Strings.get(256)));
    }

    @Test
    public void leftSoftKeyTogglesSpeedAndStoryPanelsPause() {
        newGame(0);
        assertEquals(1, GameState.speed);
        Harness.press(Harness.SOFT_LEFT);
        // The left soft key switches the speed between 1 and 3.
        assertEquals(3, GameState.speed);
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(1, GameState.speed);
        ring(Harness.DOWN);
        assertEquals(-2, GameController.stateId);
        int clock = GameState.clock;
        Harness.pause(300);
        // While the story panel shows, the speed is 0 and the clock does not move for 300 ms; FIRE
        // closes the panel and the speed returns to 1.
        assertEquals("paused", 0, GameState.speed);
        assertEquals(clock, GameState.clock);
        Harness.press(Harness.FIRE);
        assertEquals(1, GameState.speed);
    }
}

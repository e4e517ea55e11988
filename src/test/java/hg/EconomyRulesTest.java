/*
 * Checks the stock, market, research, contest and save rules of the economy by calling
 * CommandCodec, Economy, Building and Counter directly while holding the HG.class lock, which
 * Harness also waits on so that a running frame can finish. Games come from the newGame and place
 * helpers imported from EconomyJobsTest. Goods are passed as a kind in the upper 16 bits, and
 * setOrder entries and eat results carry a count in the low bits.
 */
package hg;

import static hg.EconomyJobsTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import unnamed.*;

/** The rules under the economy jobs: stock, market, research, contests, save/load. */
public class EconomyRulesTest {

    /**
     * Goods codes put the kind above bit 16: STONE is kind 1, JEWELS kind 11 and MONEY kind 17,
     * and a count can be ORed in below, as in STONE | 4.
     */
    static final int STONE = 0x10000, JEWELS = 0xB0000, MONEY = 0x110000;

    /**
     * A snapshot of the saved economy: slots 0 to 11 hold the stock of kinds 0 to 11, followed by
     * money, grain traded in the current window, morale, the three Economy fields and the market
     * day count.
     */
    static int[] codec() {
        int[] v = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, CommandCodec.stockOf(MONEY), CommandCodec.tradedOf(GRAIN),
            CommandCodec.morale, Economy.index, Economy.progress, Economy.total, CommandCodec.marketDays};
        for (int t = 0; t < 12; t++) {
            v[t] = CommandCodec.stockOf(t << 16);
        }
        return v;
    }

    @Test
    public void stockDepositsWithdrawalsAndMeals() {
        Harness.mainMenu();
        // The lock keeps frames from changing the stock between the calls below.
        synchronized (HG.class) {
            CommandCodec.reset();
            // deposit returns the amount taken in: after reset the first 30 wood fit, but the next
            // 30 stop at the cap of 50, so only 20 go in.
            assertEquals(30, CommandCodec.deposit(WOOD, 30));
            assertEquals("capped at maxStock", 20, CommandCodec.deposit(WOOD, 30));
            // Money has its own cap, so of the 2000 offered only 999 are kept.
            assertEquals(999, CommandCodec.deposit(MONEY, 2000));
            // transfer moves nothing unless the whole amount is in stock: asking for 51 of 50 wood
            // gives 0, and asking for 50 gives 50.
            assertEquals("all or nothing", 0, CommandCodec.transfer(WOOD, 51));
            assertEquals(50, CommandCodec.transfer(WOOD, 50));
            CommandCodec.setOrder(new int[] {STONE | 4});
            // withdraw, unlike transfer, hands out whatever there is: 4 of the 10 asked for.
            assertEquals("partial", 4, CommandCodec.withdraw(STONE, 10));
            assertEquals("no food", 0, CommandCodec.eat(1, 9));
            CommandCodec.setOrder(new int[] {BREAD | 2, FISH | 3});
            // eat returns a packed meal; from 2 bread and 3 fish it takes one unit of either,
            // leaving 4.
            int meal = CommandCodec.eat(1, 9);
            assertEquals(1, CommandCodec.countOf(meal));
            assertTrue(CommandCodec.goodsOf(meal) == BREAD || CommandCodec.goodsOf(meal) == FISH);
            assertEquals(4, CommandCodec.stockOf(BREAD) + CommandCodec.stockOf(FISH));
        }
    }

    @Test
    public void storehousesAndTheirLevelsRaiseTheStorage() {
        newGame(0);
        synchronized (HG.class) {
            // The storehouse starts as a site, and 20 stone plus receive(total) finish it, which
            // raises maxStock from 50 to 100.
            Building store = WorldRulesTest.put(1, true, WorldJobsTest.spot(1));
            assertEquals("a site stores nothing", 50, CommandCodec.maxStock);
            CommandCodec.deposit(STONE, 20);
            store.receive(store.total);
            assertEquals(100, CommandCodec.maxStock);
            // Emptying the wood first makes the deposit of 120 stop at the new cap of 100.
            CommandCodec.withdraw(WOOD, 1000);
            assertEquals(100, CommandCodec.deposit(WOOD, 120));
            // The index is set to 1 before startUpgrade; the finished upgrade adds another 50, and
            // demolishing returns to the base 50.
            Economy.index = 1;
            store.startUpgrade();
            CommandCodec.deposit(0x60000, 10);
            store.receive(store.total);
            assertEquals(150, CommandCodec.maxStock);
            store.demolish();
            assertEquals(50, CommandCodec.maxStock);
        }
    }

    @Test
    public void marketCapsMoneyAndWindow() {
        newGame(0);
        Building market = place(11);
        synchronized (HG.class) {
            CommandCodec.setOrder(new int[] {MONEY | 95});
            // Three limits are checked in turn: the buy cap of 20 with 95 money, free storage (50
            // - 40 = 10), and then the 1 money left after withdrawing 94.
            assertEquals("buy cap", 20, CommandCodec.buyableOf(GRAIN));
            CommandCodec.setOrder(new int[] {GRAIN | 40});
            assertEquals("storage", 10, CommandCodec.buyableOf(GRAIN));
            CommandCodec.withdraw(MONEY, 94);
            assertEquals("money", 3, CommandCodec.buyableOf(GRAIN));
            // Of twelve sells, only 10 pass the sell cap, leaving 30 grain and 26 money, and the
            // traded count reads -10 once cast to short.
            for (int i = 0; i < 12; i++) {
                CommandCodec.sell(GRAIN);
            }
            assertEquals("sell cap", 30, CommandCodec.stockOf(GRAIN));
            assertEquals(26, CommandCodec.stockOf(MONEY));
            assertEquals(-10, (short) CommandCodec.tradedOf(GRAIN));
            CommandCodec.buy(GRAIN);
            // Buying one back brings traded to -9, so one more sale fits in this window.
            assertEquals(1, CommandCodec.sellableOf(GRAIN));
            CommandCodec.setOrder(new int[] {JEWELS | 1, MONEY | 974});
            // Selling jewels while holding 974 money stops the money at its 999 cap.
            CommandCodec.sell(JEWELS);
            assertEquals(999, CommandCodec.stockOf(MONEY));
        }
        // After jump(10) a new window starts: traded is 0 again and the full 10 can be sold.
        jump(10);
        synchronized (HG.class) {
            assertEquals("new window", 0, CommandCodec.tradedOf(GRAIN));
            assertEquals(10, CommandCodec.sellableOf(GRAIN));
            // Both sellableOf and buyableOf read 0 once the market is gone.
            market.demolish();
            assertEquals(0, CommandCodec.sellableOf(GRAIN));
            assertEquals(0, CommandCodec.buyableOf(GRAIN));
        }
    }

    @Test
    public void researchStepsFollowThresholdsAndStopAtTheLimit() {
        newGame(0);
        synchronized (HG.class) {
            CommandCodec.setOrder(new int[] {MEAT | 40});
            // Economy.total = 1 acts as the step limit: with 40 meat, research reaches index 1 and
            // stays there, with progress 0, even 40000 clock ticks later.
            Economy.total = 1;
        }
        place(12);
        until(() -> Economy.index > 0, 30);
        assertTrue(Board.canAdvance(4, 0));
        assertTrue(Board.canAdvance(9, 1));
        assertFalse("no third level", Board.canAdvance(9, 2));
        assertFalse("needs rank 2", Board.canAdvance(14, 1));
        Harness.idle();
        // Once every allowed step is learned, the panels show "learned all".
        assertTrue(panels().contains("learned all"));
        final int end = GameState.clock + 40000;
        until(() -> GameState.clock > end, 30);
        assertEquals(1, Economy.index);
        assertEquals(0, Economy.progress);
    }

    @Test
    public void contestsSendWithdrawAndRelease() {
        newGame(2);
        synchronized (HG.class) {
            Building house = WorldMap.findBuilding(3, 0);
            // add sends one waiting unit toward the house, uses one free unit and raises the
            // alert.
            Counter c = new Counter(house);
            house.counter = c;
            int free = c.available();
            c.add();
            Unit u = (Unit) c.waiting.elementAt(0);
            assertEquals(1, c.count());
            assertEquals(1, c.used);
            assertEquals(free - 1, c.available());
            assertSame(house, u.target);
            assertTrue(CommandCodec.alertActive);
            // remove clears the house's counter, the counters list entry, the unit's target and
            // the alert.
            c.remove();
            assertNull(house.counter);
            assertFalse(Counter.counters.contains(c));
            assertNull(u.target);
            assertFalse(CommandCodec.alertActive);
            // On the first neighbour camp the counter takes units until none are free, so the
            // extra add changes nothing: used equals the earlier free count, and no alert is
            // raised for the player's own camp.
            Building camp = (Building) Building.neighbourBuildings.elementAt(0);
            Counter d = new Counter(camp);
            camp.counter = d;
            while (d.available() > 0) {
                d.add();
            }
            d.add();
            assertEquals("none free", free, d.used);
            assertFalse("own camp", CommandCodec.alertActive);
        }
    }

    @Test
    public void saveAndContinueKeepTheEconomyAndTheContest() throws Exception {
        newGame(2);
        place(11);
        place(1);
        Building house = WorldMap.findBuilding(3, 0), guards = place(13);
        // The house's list position lets the restored counter be matched to the same building
        // after Continue.
        int at = Building.allBuildings.indexOf(house);
        synchronized (HG.class) {
            // Three guards are attached so that sendGuard has one to send.
            for (int i = 0; i < 3; i++) {
                Unit.create(3).attachTo(guards);
            }
            Counter c = new Counter(house);
            house.counter = c;
            c.add();
            c.add();
            c.sendGuard();
            CommandCodec.buy(GRAIN);
            Economy.index = 1;
            Economy.progress = 7;
            CommandCodec.morale = 61;
            int[] before = codec();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CommandCodec.save(new DataOutputStream(out));
            // A save followed by a load from memory must leave every snapshot value unchanged.
            CommandCodec.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
            assertArrayEquals(before, codec());
        }
        // Once stateId leaves -2 and no action is queued, the in-game menu keys lead to the main
        // menu, screen 39.
        until(() -> GameController.stateId != -2 && GameController.actionQueue.isEmpty(), 0);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(39, Harness.screen());
        // The three FIREs pick Play, the game entry and Continue, which reloads the save.
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.FIRE);
        }
        synchronized (HG.class) {
            assertEquals(1, Counter.counters.size());
            Counter c = (Counter) Counter.counters.elementAt(0);
            assertEquals(at, Building.allBuildings.indexOf(c.building));
            assertEquals(2, c.count());
            assertEquals(1, c.guardCount());
            assertEquals(2, c.used);
            assertTrue(CommandCodec.alertActive);
            assertEquals(1, CommandCodec.tradedOf(GRAIN));
            assertEquals(3, CommandCodec.stockOf(MONEY));
            assertEquals(7, Economy.progress);
            // maxStock comes from the storehouse built by place(1), and the two unit stocks below
            // match the unit list sizes.
            assertEquals("the storehouse's capacity", 100, CommandCodec.maxStock);
            assertEquals(Unit.kind0AllUnits.size(), CommandCodec.stockOf(0x120000));
            // The sent guard is back in its building, so all 3 guards are occupants.
            assertEquals("guards back home", 3, WorldMap.findBuilding(13, 0).occupants);
            assertEquals(Unit.kind4ActiveUnits.size(), CommandCodec.stockOf(0x130000));
        }
    }
}

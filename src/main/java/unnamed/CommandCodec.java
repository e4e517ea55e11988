package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Packed goods codes (opcode 24..31, goods 16..23, amount 0..15), the town's stock, unit counters, morale and market. */
public final class CommandCodec {

    /** Goods icon images by goods index. */
    public static final int[] iconIds = new int[21];
    /** Icon background images by goods index (shown when the count is above 0). */
    public static final int[] fillIds = new int[21];
    /** Bar fill images by goods index. */
    public static final int[] barFillIds = new int[21];
    /** Cells of image 112 (carried goods and bubbles) by goods index. */
    public static final int[] spriteIds = new int[21];

    /** Storage cap per goods. */
    public static int maxStock;
    /** Town morale 0..100. */
    public static int morale;
    /** Market window length in days. */
    public static int marketDays;
    /** True while neighbours attack a player building. */
    public static boolean alertActive;

    private static final int[] FOODS = {2, 4, 7};
    private static final int MONEY = 17;
    private static final int MONEY_CAP = 999;

    private static int[] stock = new int[21];
    private static int[] price = new int[21];
    private static int[] buyCap = new int[21];
    private static int[] sellCap = new int[21];
    private static int[] trade = new int[21];
    private static int windowDay;

    static {
        for (int t = 0; t < 21; t++) {
            iconIds[t] = 52 + t;
            fillIds[t] = 73 + t;
            barFillIds[t] = 73 + t;
            spriteIds[t] = t;
        }
    }

    private CommandCodec() {
    }

    public static int getOpcode(int c) {
        return c & 0xFF000000;
    }

    public static int goodsOf(int c) {
        return c & 0x00FF0000;
    }

    public static int countOf(int p) {
        return p & 0xFFFF;
    }

    /** The goods of p with the town's current amount of it. */
    public static int levelOf(int p) {
        return goodsOf(p) | stockOf(p);
    }

    public static int stockOf(int goods) {
        return stock[index(goods)];
    }

    /** Deposits up to amount into the stock; returns what was accepted (0 = full). */
    public static int deposit(int goods, int amount) {
        int t = index(goods);
        // A slot that is not stored keeps no stock, so the whole amount counts as accepted.
        if (!stored(t)) {
            return amount;
        }
        // Accepts no more than the room left under the cap, and never less than 0. For example,
        // cap 50, stock 45 and amount 10 accept 5; a negative amount accepts 0.
        int n = Math.max(0, Math.min(amount, cap(t) - stock[t]));
        stock[t] += n;
        return n;
    }

    /** Takes up to amount (0 = all) from a map object's supply. */
    public static int takeFromObject(int amount, MapObject o) {
        if (o == null) {
            return 0;
        }
        // An amount of 0 means everything left in the object's timer.
        int n = amount == 0 ? o.timer : Math.min(amount, o.timer);
        if (n <= 0) {
            return 0;
        }
        o.timer -= n;
        return n;
    }

    /** Withdraws exactly amount, or nothing. */
    public static int transfer(int goods, int amount) {
        int t = index(goods);
        // All or nothing: a short stock or an amount of 0 or less withdraws nothing.
        if (amount <= 0 || stock[t] < amount) {
            return 0;
        }
        stock[t] -= amount;
        return amount;
    }

    /** Withdraws up to amount; returns what was taken. */
    public static int withdraw(int goods, int amount) {
        int t = index(goods);
        // Takes what is there. For example, stock 3 and amount 5 take 3; a negative amount takes
        // 0.
        int n = Math.max(0, Math.min(stock[t], amount));
        stock[t] -= n;
        return n;
    }

    /** A worker eats: takes up to amount of the most plentiful food (morale +1); the packed food, or 0 if none. */
    public static int eat(int amount, int typeId) {
        int best = -1;
        for (int i = 0; i < FOODS.length; i++) {
            // Strict greater-than, so on a tie the food earlier in FOODS wins.
            if (stock[FOODS[i]] > 0 && (best < 0 || stock[FOODS[i]] > stock[best])) {
                best = FOODS[i];
            }
        }
        // Morale rises only when food was actually eaten.
        if (best < 0 || amount <= 0) {
            return 0;
        }
        int n = Math.min(amount, stock[best]);
        stock[best] -= n;
        addResource(1);
        // Packs the result in the same layout as goodsOf/countOf. For example, food 4 and n 3 give
        // 0x00040003.
        return (best << 16) | n;
    }

    /** Water drawn at a well for a house (morale +1): the amount when there is a well, else 0. */
    public static int gather(int amount, Building occupant, int kind) {
        if (occupant == null) {
            return 0;
        }
        // Any non-null occupant yields the full amount and raises morale.
        addResource(1);
        return amount;
    }

    /** Puts goods a unit still carries back into the stock (before saving). */
    public static void returnGoods(int packed) {
        // A packed value of 0 carries nothing. Goods that are not stored are dropped, and the cap
        // is not applied here.
        int t = index(packed);
        if (packed != 0 && stored(t)) {
            stock[t] += countOf(packed);
        }
    }

    public static void registerOpcode(int type) {
        // Slots that are not stored hold unit counters, not goods.
        stock[index(type)]++;
    }

    public static void unregisterOpcode(int type) {
        int t = index(type);
        // Never lets a counter go below 0.
        stock[t] = Math.max(0, stock[t] - 1);
    }

    /** Adds a start kit of packed goods to the stock. */
    public static void setOrder(int[] packed) {
        for (int i = 0; i < packed.length; i++) {
            // Adds with no cap and no stored check.
            stock[index(packed[i])] += countOf(packed[i]);
        }
    }

    public static void addResource(int delta) {
        // Keeps morale within 0..100.
        morale = Math.max(0, Math.min(100, morale + delta));
    }

    /** Market settings with no reader in the game. */
    public static void configure(int a, int b, int c, int d, int e) {
    }

    public static void setPrices(int[] packed) {
        fill(price, packed);
    }

    public static void setBuyCaps(int[] packed) {
        fill(buyCap, packed);
    }

    public static void setSellCaps(int[] packed) {
        fill(sellCap, packed);
    }

    /** Starts a new market window. */
    public static void shuffle() {
        for (int t = 0; t < 21; t++) {
            // The trade tallies count only the current window.
            trade[t] = 0;
        }
        windowDay = GameState.day;
    }

    /** A market building stands. */
    public static boolean isEnabled() {
        int[] markets = Building.readyCounts[11];
        // Sums the three entries of table 11; any ready one enables the market.
        return markets[0] + markets[1] + markets[2] > 0;
    }

    /** Units of the goods still buyable now. */
    public static int buyableOf(int code) {
        refresh();
        int t = index(code);
        // A price of 0 or less means the goods are not traded.
        if (!isEnabled() || price[t] <= 0) {
            return 0;
        }
        // The least of the buy allowance left, the units the money pays for, and the free storage.
        // For example, buyCap 5, trade 2, money 30, price 4, cap 50 and stock 48 give min(3, 7, 2)
        // = 2. Earlier sales make trade negative and widen the allowance.
        return Math.max(0, Math.min(buyCap[t] - trade[t], Math.min(stock[MONEY] / price[t], maxStock - stock[t])));
    }

    /** Units of the goods still sellable now. */
    public static int sellableOf(int code) {
        refresh();
        int t = index(code);
        if (!isEnabled() || price[t] <= 0) {
            return 0;
        }
        // Buying raises trade and so widens the sell allowance. For example, sellCap 5 and trade
        // -2 leave 3.
        return Math.max(0, Math.min(sellCap[t] + trade[t], stock[t]));
    }

    /** Net units traded in this window (16-bit two's complement). */
    public static int tradedOf(int code) {
        refresh();
        // The mask matches the 16 bits save writes, so -1 reads as 0xFFFF.
        return trade[index(code)] & 0xFFFF;
    }

    /** Sells one unit. */
    public static void sell(int id) {
        int t = index(id);
        if (sellableOf(id) > 0) {
            stock[t]--;
            // Money stops at 999, and proceeds beyond that are lost.
            stock[MONEY] = Math.min(MONEY_CAP, stock[MONEY] + price[t]);
            trade[t]--;
        }
    }

    /** Buys one unit. */
    public static void buy(int id) {
        int t = index(id);
        if (buyableOf(id) > 0) {
            stock[t]++;
            // buyableOf above 0 implies money of at least one price, so money cannot go negative
            // here.
            stock[MONEY] -= price[t];
            trade[t]++;
        }
    }

    /** Storage cap: the town centre keeps 50 of each goods, a storehouse 50 more, a storehouse II 100 more. */
    public static void updateCapacity() {
        int[] stores = Building.readyCounts[1];
        // For example, one storehouse and one storehouse II give 50 + 50 + 100 = 200.
        maxStock = 50 + 50 * stores[0] + 100 * stores[1];
    }

    public static void reset() {
        for (int t = 0; t < 21; t++) {
            stock[t] = 0;
            price[t] = 0;
            buyCap[t] = 0;
            sellCap[t] = 0;
            trade[t] = 0;
        }
        windowDay = 0;
        marketDays = 10;
        morale = 50;
        // Recomputes from the current building counts rather than assuming none.
        updateCapacity();
        alertActive = false;
        Economy.index = 0;
        Economy.progress = 0;
        Economy.total = Board.rankThresholds.length;
    }

    public static void save(DataOutputStream out) throws IOException {
        for (int t = 0; t < 21; t++) {
            // Unit counters are written as 0; load ignores them and the units rebuild them.
            out.writeShort(stored(t) ? stock[t] : 0);
            // Byte fields come back signed, so price and caps must stay within -128..127 to
            // survive a reload.
            out.writeByte(price[t]);
            out.writeByte(buyCap[t]);
            out.writeByte(sellCap[t]);
            out.writeShort(trade[t]);
        }
        // Per goods 7 bytes (21 × 7 = 147), then 11 more, 158 bytes in all. load reads in exactly
        // this order.
        out.writeByte(morale);
        out.writeShort(marketDays);
        out.writeInt(windowDay);
        out.writeByte(Economy.index);
        out.writeShort(Economy.progress);
        out.writeByte(Economy.total);
    }

    /** Reads what save wrote; unit counters are rebuilt by the units themselves. */
    public static void load(DataInputStream in) throws IOException {
        for (int t = 0; t < 21; t++) {
            // The short is read even for unstored slots to keep the stream aligned.
            int n = in.readShort();
            if (stored(t)) {
                stock[t] = n;
            }
            price[t] = in.readByte();
            buyCap[t] = in.readByte();
            sellCap[t] = in.readByte();
            trade[t] = in.readShort();
        }
        morale = in.readByte();
        marketDays = in.readShort();
        windowDay = in.readInt();
        Economy.index = in.readByte();
        Economy.progress = in.readShort();
        Economy.total = in.readByte();
    }

    private static void refresh() {
        // A marketDays of 0 never rolls the window. For example, windowDay 3 and 10 days start a
        // new window on day 13.
        if (marketDays > 0 && GameState.day >= windowDay + marketDays) {
            shuffle();
        }
    }

    private static void fill(int[] table, int[] packed) {
        for (int i = 0; i < packed.length; i++) {
            table[index(packed[i])] = countOf(packed[i]);
        }
    }

    private static int index(int goods) {
        // Reads bits 16..23, so a packed code and a bare goods value give the same index.
        return (goods >> 16) & 0xFF;
    }

    private static boolean stored(int t) {
        return t <= 11 || t == MONEY;
    }

    private static int cap(int t) {
        // Money has its own fixed cap; every other goods follows maxStock.
        return t == MONEY ? MONEY_CAP : maxStock;
    }
}

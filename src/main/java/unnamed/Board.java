package unnamed;

/**
 * Building tables by type: 0 town centre, 1 storehouse, 2 well, 3 house, 4 sawmill, 5 farm, 6 bakery, 7 smithy,
 * 8 fisher, 9 woodcutter, 10 quarry, 11 market, 12 academy, 13 guard house, 14 barracks (neighbours' camp on side 1).
 * Goods are packed as goods << 16 | count.
 */
public final class Board {

    /** Research rank needed per [type][level]; a row's length is the type's number of levels. */
    public static final int[][] requiredRank = {
        {0, 1, 2}, {0, 1}, {0, 1}, {0, 1, 2}, {1, 2}, {0, 1}, {0, 1}, {1, 2},
        {0, 1}, {0, 1}, {0, 1}, {1}, {0, 1}, {1, 2}, {1, 2, 2}
    };

    /** Research points per step; the length is the number of steps. */
    public static final int[] rankThresholds = {20, 40};

    /** Residents of a house per level. */
    public static final int[] houseResidents = {3, 4, 6};

    /** Start buildings per type: {unused, level, number}. */
    public static final int[][] spawnCounts = {
        {0, 0, 1}, {0, 0, 0}, {0, 0, 0}, {0, 0, 1}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
        {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}
    };

    /** Building types allowed in the current level. */
    public static boolean[] flags = {
        true, true, true, true, true, true, true, true, true, true, true, true, true, true, true
    };

    /**
     * These are goods indexes 0, 1, 6 and 9, already shifted by 16 and ready to be ORed with a
     * count. For example, P | 5 is 0x060005.
     */
    private static final int W = 0x000000;
    private static final int S = 0x010000;
    private static final int P = 0x060000;
    private static final int T = 0x090000;

    /** Materials per [type][level]. Rank-0 levels take only wood and stone. */
    private static final int[][][] COSTS = {
        {{W | 10, S | 10}, {W | 10, S | 10, P | 5}, {W | 15, S | 15, P | 10, T | 3}},
        {{W | 4, S | 2}, {W | 6, S | 4, P | 2}},
        {{W | 2, S | 3}, {W | 3, S | 4, P | 2}},
        {{W | 3, S | 1}, {W | 3, S | 2, P | 2}, {W | 4, S | 3, P | 4}},
        {{W | 5, S | 2}, {W | 5, S | 3, P | 2}},
        {{W | 4, S | 1}, {W | 4, S | 2, P | 2}},
        {{W | 3, S | 2}, {W | 4, S | 3, P | 2}},
        {{W | 4, S | 3, P | 2}, {W | 5, S | 4, P | 3}},
        {{W | 3}, {W | 3, S | 2, P | 1}},
        {{W | 2}, {W | 3, P | 1}},
        {{W | 3}, {W | 3, S | 2, P | 1}},
        {{W | 6, S | 4, P | 2}},
        {{W | 5, S | 4}, {W | 6, S | 6, P | 4}},
        {{W | 4, S | 4, P | 2}, {W | 5, S | 5, P | 3}},
        {{W | 5, S | 5, P | 2}, {W | 6, S | 6, P | 3}, {W | 8, S | 8, P | 5, T | 2}}
    };

    /**
     * Units a building holds per [type][level]: workers of producers and the academy, water carriers of a house,
     * residents (and their hiring workers) of the guard house and barracks, neighbours in a camp.
     */
    private static final int[][] CAPACITY = {
        {0, 0, 0}, {0, 0}, {0, 0}, {1, 1, 2}, {2, 3}, {2, 4}, {2, 3}, {2, 4},
        {1, 2}, {2, 3}, {2, 4}, {0}, {2, 3}, {3, 5}, {2, 4, 6}
    };

    /**
     * One shared empty row; having no length, it cannot be changed by a caller.
     */
    private static final int[] NONE = {};

    /**
     * Recipes per type, one work cycle of one worker (who also eats one food): row 0 = product A made then the
     * inputs fetched from the store, row 1 = the same for product B. Food makers yield more than one.
     */
    private static final int[][][] RECIPES = {
        {}, {}, {{0x050001}}, {},
        {{0x060002, 0x000002}},
        {{0x030002}, {0x040003}},
        {{0x020003, 0x030001}},
        {{0x090001, 0x080001}, {0x0B0001, 0x080002}},
        {{0x070003}}, {{0x000002}},
        {{0x010002}, {0x080001}},
        {}, {{0x0E0001}}, {}, {}
    };

    /** Detail rows of the homes per [type][level]: people of a house, guards, soldiers. */
    private static final int[][][] HOMES = new int[15][][];

    static {
        // Home rows are built from houseResidents and CAPACITY so the two cannot drift apart. For
        // example, a house at level 2 gives 0x120006.
        HOMES[3] = new int[houseResidents.length][];
        for (int l = 0; l < houseResidents.length; l++) {
            HOMES[3][l] = new int[] {0x120000 | houseResidents[l]};
        }
        // Only types 13 and 14 get rows: goods 0x0C for the guard house, 0x0D for the barracks.
        for (int t = 13; t < 15; t++) {
            HOMES[t] = new int[CAPACITY[t].length][];
            for (int l = 0; l < CAPACITY[t].length; l++) {
                HOMES[t][l] = new int[] {(t == 13 ? 0x0C0000 : 0x0D0000) | CAPACITY[t][l]};
            }
        }
    }

    private Board() {
    }

    public static int maxLevel(int type) {
        // The row length sets the top level, so the barracks reaches 2 and the market only 0.
        return requiredRank[type].length - 1;
    }

    /** The type's level exists and the research rank allows it. */
    public static boolean canAdvance(int type, int level) {
        // The length check comes first so that a level past the top never indexes the row.
        return level < requiredRank[type].length && requiredRank[type][level] <= Economy.index;
    }

    /** The player may build the type at this level (the town centre is only pre-placed). */
    public static boolean isAvailable(int type, int level) {
        return type != 0 && flags[type] && canAdvance(type, level);
    }

    public static int[] costRow(int type, int level) {
        return COSTS[type][level];
    }

    /** Units the building holds (see CAPACITY). */
    public static int capacity(int type, int level) {
        return CAPACITY[type][level];
    }

    /** Residents shown as the output of the guard house and barracks; 0 for the other types. */
    public static int outputOf(int type, int level) {
        return type == 13 || type == 14 ? CAPACITY[type][level] : 0;
    }

    /** Detail row: for homes their residents, else the recipe of product A (row 0) or B (row 1). */
    public static int[] detailRow(int type, int level, int row) {
        if (HOMES[type] != null) {
            return row == 0 ? HOMES[type][level] : NONE;
        }
        // A type with fewer recipe rows gets NONE. For example, the sawmill's row 1 is NONE.
        return row < RECIPES[type].length ? RECIPES[type][row] : NONE;
    }

    /** Level of the start buildings of a type. */
    public static int startLevelOf(int type) {
        return spawnCounts[type][1];
    }

    /** Campaign progress exists (the campaign is not part of this game). */
    public static boolean hasProgress() {
        return Utils.hasRecord(1);
    }
}

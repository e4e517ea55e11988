package unnamed;

/** Set-up values of a new map and the small per-building-type tables. */
public final class Costs {

    /** Campaign tables: there are no campaign missions (Palette.levels is empty). */
    public static int[][] prices = new int[0][];
    public static boolean[][] requires = new boolean[0][];
    public static int[] minUnlocked = new int[0];

    /** Walking speed of kind-2 units by home type (Unit.getSpeed; 50 = homeless). */
    public static int[] kind2Speeds = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 55, 60};
    /** Walking speed of kind-4 units by home type (Unit.getSpeed). */
    public static int[] kind4Speeds = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 45};
    /** Ticks a carrier stays at its occupant building (the well draws water for 2 s at 20 ticks/s). */
    public static int[] waitTimes = {30, 30, 40, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30};

    private static final int MAP_SIZE = 30;

    /** Fills in map size and generation values of a new free-game map (sliders 0..3) and resets research. */
    public static void apply(WorldMap m) {
        m.width = MAP_SIZE;
        m.height = MAP_SIZE;
        // Setting 0..3 gives 20..65 forests.
        m.forestCount = 20 + 15 * WorldMap.forestSetting;
        m.gaussFactor = -2;
        // Setting 0..3 gives 5..20 items.
        m.itemCount = 5 + 5 * WorldMap.rockSetting;
        m.maxSpawn = 1;
        m.freeBuild = true;
        Economy.index = 0;
        Economy.progress = 0;
        Economy.total = Board.rankThresholds.length;
        // Every flag starts set on a new free-game map.
        for (int i = 0; i < Board.flags.length; i++) {
            Board.flags[i] = true;
        }
    }

    /** Nothing in the game unlocks the extra main-menu entries. */
    public static boolean isUnlocked() {
        return false;
    }

    private Costs() {
    }
}

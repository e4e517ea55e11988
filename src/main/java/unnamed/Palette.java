package unnamed;

/** Campaign level data and the objective counters (the game has no campaign, so these stay empty). */
public final class Palette {

    /** Objective counter "at least" (objective 0x9000). */
    public static int quota;
    /** Objective counter "below" (objective 0xA000). */
    public static int reserve;
    /** Campaign level rows; the length is the number of campaign levels. */
    public static int[][] levels = new int[0][];

    private Palette() {
    }
}

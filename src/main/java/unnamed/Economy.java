package unnamed;

/** Research progress of the current game and the campaign missions won. */
public final class Economy {

    /** Research steps done. */
    public static int index;
    /** Research points toward the next step. */
    public static int progress;
    /** Research steps allowed in this game. */
    public static int total;
    /** Campaign missions won (the game has no campaign). */
    public static boolean[] purchased = new boolean[0];

    private Economy() {
    }
}

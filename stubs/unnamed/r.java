package unnamed;

/**
 * Stand-in for the absent optional vendor plug-in that ExtensionLoader looks for.
 * It is not part of the game; ExtensionLoader's Class.forName("r") finds nothing and the extension stays null.
 */
public final class r {
}

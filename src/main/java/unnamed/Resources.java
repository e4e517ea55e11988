package unnamed;

import javax.microedition.lcdui.Canvas;

/** The device key code of each game key, and the text of kind-103 menu items. */
public final class Resources {

    private static int[] keys;

    public static void init() {
        // There are 21 game-key slots; unset slots map to 0.
        keys = new int[21];
        keys[2] = -1;
        keys[3] = -3;
        keys[4] = -4;
        keys[5] = -2;
        keys[6] = -5;
        keys[7] = -6;
        keys[8] = -7;
        keys[19] = Canvas.KEY_STAR;
        keys[20] = Canvas.KEY_POUND;
    }

    public static int mapKey(int gameKey) {
        // Returns 0 for an unknown key or before init.
        if (keys == null || gameKey < 0 || gameKey >= keys.length) {
            return 0;
        }
        return keys[gameKey];
    }

    /**
     * Only textId selects the text.
     */
    public static String lookup(int param, int textId) {
        return Strings.get(textId);
    }

    private Resources() {
    }
}

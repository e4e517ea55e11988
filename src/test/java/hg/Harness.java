package hg;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameController;
import unnamed.GameState;
import unnamed.MenuList;

/** Starts the MIDlet once in MicroEmulator's headless runner (shared class loader) and drives it as a player does. */
public final class Harness {

    /**
     * MIDP key codes. mapKey turns game keys 2 to 8 into these.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The MIDlet is started once per JVM and shared by all test classes.
     */
    private static boolean booted;

    private Harness() {
    }

    /** Starts the game (first call only) and waits until the loader is done and a menu shows. */
    public static synchronized void boot() {
        if (!booted) {
            booted = true;
            // The system class loader makes the game's classes the same ones the tests load, so
            // the static fields the tests read are the running game's.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "hg.Main"});
        }
        idle();
    }

    /** Field `name` of class c in object o (null: a static field), private or not. */
    static Object field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets field `name` of class c in object o (null: a static field); a primitive field takes its boxed value. */
    static void setField(Class<?> c, Object o, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** An int field of GameController (cursor, tile, selection, scrolling). */
    static int ui(String name) {
        return ((Integer) field(GameController.class, null, name)).intValue();
    }

    static HG view() {
        // view is set once the MIDlet has started. This waits up to 500 × 20 ms = 10 s, then
        // returns whatever is there, which may be null.
        for (int i = 0; i < 500 && field(HG.class, null, "view") == null; i++) {
            pause(20);
        }
        return (HG) field(HG.class, null, "view");
    }

    /** Waits until no loader runs and a few frames have passed. */
    public static void idle() {
        view();
        // Waits up to 1000 × 20 ms = 20 s for the loader, then 250 ms for the frames that follow.
        for (int i = 0; i < 1000 && field(HG.class, null, "loader") != null; i++) {
            pause(20);
        }
        pause(250);
        synchronized (HG.class) { // waits for a frame still running (e.g. the first MIDI open of the menu music)
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A key handled at once (menus), no frames waited for. */
    static void tap(int code) {
        // No idle() here, so use this only for keys whose effect shows at once.
        view().keyPressed(code);
        view().keyReleased(code);
    }

    /** Presses and releases a MIDP key code, then waits for the frames that follow. */
    public static void press(int code) {
        HG v = view();
        v.keyPressed(code);
        v.keyReleased(code);
        idle();
    }

    public static MenuList menu() {
        return HG.currentMenu();
    }

    /** Screen id of the shown menu, -1 in the game view. */
    public static int screen() {
        MenuList m = menu();
        if (m == null) {
            return -1;
        }
        return ((Integer) field(MenuList.class, m, "screenId")).intValue();
    }

    /** Paints the current frame into an image of the canvas size. */
    public static Image paint() {
        HG v = view();
        Image img = Image.createImage(v.getWidth(), v.getHeight());
        Graphics g = img.getGraphics();
        v.paint(g);
        return img;
    }

    /** Back to the main menu with no game loaded. */
    public static void mainMenu() {
        boot();
        synchronized (HG.class) {
            // A running game is left. Otherwise 0x3000 rebuilds the main menu.
            if (GameState.level != null) {
                GameState.exit(false);
            } else {
                HG.sendCommand(0x3000, -1);
            }
        }
        idle();
    }

    /** Play -> (Continue/New) -> screen 47, sliders forests/rocks/AI, Start; returns in the game view (intro shown). */
    static void newGame(int forests, int rocks, int ai) {
        mainMenu();
        tap(FIRE);
        tap(FIRE);
        // Screen 43 shows only when a save record exists, and choosing New game deletes it.
        if (screen() == 43) {
            tap(DOWN);
            tap(FIRE);
        }
        assertEquals(47, screen());
        int[] v = {forests, rocks, ai};
        for (int i = 0; i < 3; i++) {
            // Three LEFT taps come first, so the v[i] RIGHT taps count from the bottom step
            // whatever an earlier game left set.
            for (int k = 0; k < 3; k++) tap(LEFT);
            for (int k = 0; k < v[i]; k++) tap(RIGHT);
            tap(DOWN);
        }
        // press, not tap, so the level has loaded before the screen is checked.
        press(FIRE);
        assertEquals(-1, screen());
    }
}

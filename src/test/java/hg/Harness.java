package hg;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState;
import unnamed.MenuList;

/** Starts the MIDlet once in MicroEmulator's headless runner (shared class loader) and drives it as a player does. */
public final class Harness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean booted;

    private Harness() {
    }

    /** Starts the game (first call only) and waits until the loader is done and a menu shows. */
    public static synchronized void boot() {
        if (!booted) {
            booted = true;
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "hg.Main"});
        }
        idle();
    }

    static Object get(String name) {
        try {
            Field f = HG.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static HG view() {
        for (int i = 0; i < 500 && get("view") == null; i++) {
            pause(20);
        }
        return (HG) get("view");
    }

    /** Waits until no loader runs and a few frames have passed. */
    public static void idle() {
        view();
        for (int i = 0; i < 1000 && get("loader") != null; i++) {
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
        try {
            Field f = MenuList.class.getDeclaredField("screenId");
            f.setAccessible(true);
            return f.getInt(m);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
            if (GameState.level != null) {
                GameState.exit(false);
            } else {
                HG.sendCommand(0x3000, -1);
            }
        }
        idle();
    }
}

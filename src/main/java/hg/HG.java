/*
 * Runs the game's full-screen canvas, its frame thread and a static facade over the clock,
 * settings, menus, commands and loader threads. start sizes the screen, loads the settings, starts
 * a loader transition and then the frame thread. Each frame, under the HG.class lock, the frame
 * thread either waits for the running loader to die and dispatches its follow-up command, or runs
 * one game frame when no menu is open and a level exists. paint, the key handlers and sizeChanged
 * take the same lock. A non-null menu means menu input and drawing, and a non-null loader blocks
 * input and shows only a progress bar.
 */
package hg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Backdrop;
import unnamed.Building;
import unnamed.Counter;
import unnamed.Draw;
import unnamed.ExtensionLoader;
import unnamed.GameController;
import unnamed.GameState;
import unnamed.GameThread;
import unnamed.ItemRenderer;
import unnamed.MapObject;
import unnamed.MenuList;
import unnamed.Scenario;
import unnamed.SimulationState;
import unnamed.SoundPlayer;
import unnamed.Strings;
import unnamed.Unit;
import unnamed.Utils;
import unnamed.WorldState;

/** The game's Canvas, its frame loop and the static facade (clock, settings, menus, commands, loader). */
public final class HG extends Canvas implements Runnable {

    public static MIDlet midlet;

    /**
     * Milliseconds since run() began; it is set at the start of each frame under the lock and read
     * as "now" by building bubbles and enterGame.
     */
    public static int elapsedTime;

    public static boolean textsLoaded;

    /**
     * Target length of one frame and also the game-clock milliseconds added per simulation step,
     * so the clock gains 66 * GameState.speed per frame.
     */
    private static final int FRAME_MS = 66;

    /**
     * A new day starts when the clock reaches (day + 1) * 90000, which takes about 1364 steps of
     * 66 ms.
     */
    private static final int DAY_MS = 90000;

    private static final int PAUSE_MENU = 1;

    private static final int MAIN_MENU = 39;

    private static final int LANGUAGE_MENU = 48;

    private static final int LEAVE_LEVEL = 9;

    private static final int SCORE_TEXT = 264;

    private static HG view;

    private static MenuList menu;

    /**
     * Non-null while a transition's GameThread exists; input is dropped and paint shows only its
     * progress until loaderDone clears it.
     */
    private static GameThread loader;

    /**
     * Settings bytes persisted as record 0; getSetting answers 0 while this is null.
     */
    private static byte[] settings;

    private static boolean running;

    private HG() {
    }

    /**
     * The screen size is stored in Draw before the loader and the frame thread start, and the
     * settings are loaded before the first transition.
     */
    static void start(MIDlet m) {
        midlet = m;
        view = new HG();
        view.setFullScreenMode(true);
        Display.getDisplay(m).setCurrent(view);
        Draw.screenWidth = view.getWidth();
        Draw.screenHeight = view.getHeight();
        loadSettings();
        // Action 2 with follow-up 0x3000, which loaderDone sends to open the main menu, unless the
        // texts are still unloaded and the language menu is shown instead.
        transition(2, 0, 0x3000);
        running = true;
        new Thread(view).start();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static int platform() {
        return 0;
    }

    /**
     * Unknown ids and unloaded settings both read as 0.
     */
    public static int getSetting(int id) {
        if (settings == null || id < 0 || id >= settings.length) {
            return 0;
        }
        return settings[id];
    }

    /**
     * The whole array is rewritten to record 0 on every change. A failed write is swallowed, so
     * the in-memory value stays changed even when it is not stored.
     */
    public static void applySetting(int id, int value) {
        if (settings == null || id < 0 || id >= settings.length) {
            return;
        }
        settings[id] = (byte) value;
        try {
            DataOutputStream out = Utils.beginRecord(0);
            out.write(settings);
            Utils.commitRecord();
        } catch (Exception e) {
        }
        if (id == 1) {
            SoundPlayer.stopAll(); // also forgets the asked group: once on again, the menu's setSound(0) plays
        }
    }

    /**
     * Deletes records 0 to 3 and restores the default settings in memory only; they reach record 0
     * again with the next applySetting.
     */
    public static void resetAll() {
        for (int i = 0; i < 4; i++) {
            Utils.deleteRecord(i);
        }
        settings = ItemRenderer.createDefaultBytes();
    }

    /**
     * The command's upper bits (cmd >> 12) select a group: 0 holds direct commands, 1 the back
     * command 0x1005, 3 the main menu (0x3000) or entering the game (0x3001), and 4 navigation to
     * screen cmd & 0xFFF. For example, 0x4005 calls navigateTo(5, -1). Negative commands and other
     * groups do nothing.
     */
    public static void sendCommand(int cmd, int arg) {
        if (cmd < 0) {
            return;
        }
        switch (cmd >> 12) {
            case 0:
                switch (cmd) {
                    case 2:
                        // Only the argument -2 enters the game, and only when a level is loaded.
                        if (arg == -2 && GameState.level != null) {
                            enterGame();
                        }
                        return;

                    case 3:
                        GameState.save(arg == 1);
                        return;

                    case 8:
                        exit();
                        return;

                    case LEAVE_LEVEL:
                        GameState.exit(false);
                        return;

                    case 15:
                        // Stores the argument as setting 0, then reloads through a loader (action
                        // 1) that ends in the main menu.
                        applySetting(0, arg);
                        transition(1, 0, 0x3000);
                        return;

                    default:
                        // Any other group-0 command goes to ItemRenderer for the open menu; with
                        // no menu it is ignored.
                        if (menu != null) {
                            ItemRenderer.handleSelection(menu, cmd, arg);
                        }
                        return;
                }

            case 1:
                if (cmd == 0x1005 && menu != null) {
                    menu.goBack();
                }
                return;

            case 3:
                if (cmd == 0x3000) {
                    menu = new MenuList(MAIN_MENU);
                } else if (cmd == 0x3001) {
                    enterGame();
                }
                return;

            case 4:
                if (menu != null) {
                    menu.navigateTo(cmd & 0xFFF, -1);
                }
                return;

            default:
                return;
        }
    }

    /**
     * Dropping the menu and clearing textsLoaded before the new GameThread starts makes the frame
     * loop poll only the loader until it dies.
     */
    public static void transition(int action, int level, int next) {
        menu = null;
        textsLoaded = false;
        loader = new GameThread(action, level, next);
        loader.start();
    }

    public static void runAction(int screen, boolean history) {
        if (menu == null) {
            menu = new MenuList(screen);
        } else {
            menu.openScreen(screen, -1, history);
        }
    }

    public static void push(MenuList m) {
        menu = m;
    }

    public static MenuList currentMenu() {
        return menu;
    }

    /**
     * With no level loaded, closing the menu leaves nothing to show, so the application quits.
     */
    public static void closeMenu() {
        menu = null;
        if (GameState.level == null) {
            exit();
        }
    }

    /**
     * Frame loop: game work and input share the HG.class lock, and repaint is requested outside
     * it. A Throwable from one frame is printed and the loop goes on. The sleep fills the frame up
     * to 66 ms but is never below 10 ms: a 50 ms frame sleeps 16 ms, and an 80 ms frame sleeps 10.
     */
    public void run() {
        long t0 = System.currentTimeMillis();
        while (running) {
            long t = System.currentTimeMillis();
            synchronized (HG.class) {
                elapsedTime = (int) (t - t0);
                try {
                    if (loader != null) {
                        if (!loader.isAlive()) {
                            loaderDone();
                        }
                    } else if (menu == null && GameState.level != null) {
                        gameFrame();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            repaint();
            serviceRepaints();
            sleep(Math.max(10, FRAME_MS - (System.currentTimeMillis() - t)));
        }
    }

    /**
     * Clears to black first. While a loader runs, only a 4-pixel bar at the bottom is drawn, w *
     * progress / 100 wide, for example 120 pixels at 50% on a 240-wide screen. The level is drawn
     * under a menu only when the menu's style is 4; the menu layers are drawn panel, then
     * background, then indicators.
     */
    protected void paint(Graphics g) {
        synchronized (HG.class) {
            int w = Draw.screenWidth;
            int h = Draw.screenHeight;
            g.setClip(0, 0, w, h);
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            if (loader != null) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, h - 4, w * loader.progress / 100, 4);
                return;
            }
            if (GameState.level != null && (menu == null || menu.style == 4)) {
                GameState.level.paint(g);
                GameController.drawScreen(g);
            }
            if (menu != null) {
                ItemRenderer.paintPanel(g, menu);
                ItemRenderer.paintBackground(g, menu);
                ItemRenderer.paintIndicators(g, menu);
            }
        }
    }

    protected void keyPressed(int code) {
        key(gameKey(code), false);
    }

    protected void keyRepeated(int code) {
        key(gameKey(code), true);
    }

    /**
     * Releases reach the game controller only during play, with no loader and no menu.
     */
    protected void keyReleased(int code) {
        int k = gameKey(code);
        synchronized (HG.class) {
            if (k != 0 && loader == null && menu == null && GameState.level != null) {
                GameController.onCommandKey(k);
            }
        }
    }

    protected void hideNotify() {
        SoundPlayer.pause();
    }

    protected void showNotify() {
        SoundPlayer.resume();
    }

    /**
     * A running level is laid out again for the new size; during a loader only the stored size
     * changes.
     */
    protected void sizeChanged(int w, int h) {
        synchronized (HG.class) {
            Draw.screenWidth = w;
            Draw.screenHeight = h;
            if (loader == null && GameState.level != null) {
                GameController.initLayout();
                GameController.updateViewBounds();
            }
        }
    }

    /**
     * Order of handling: zero keys and keys during a loader are dropped, ExtensionLoader may
     * consume the key, an open menu gets it, and otherwise the game controller does. Held soft
     * keys (7 and 8) do not repeat inside menus.
     */
    private static void key(int k, boolean repeat) {
        synchronized (HG.class) {
            if (k == 0 || loader != null) {
                return;
            }
            if (ExtensionLoader.consume(k, menu != null)) {
                return;
            }
            if (menu != null) {
                if (!repeat || (k != 7 && k != 8)) {
                    menu.handleKey(k, false, repeat);
                }
            } else if (GameState.level != null && !GameController.onKeyPressed(k, repeat) && k == 8 && !repeat) {
                push(new MenuList(PAUSE_MENU));
            } else if (Backdrop.levelEnded) { // the key ended the level (GameState.endLevel)
                showScore();
            }
        }
    }

    /**
     * Maps the negative arrow, fire and soft-key codes used by many handsets and the digit keys
     * '2', '4', '6', '8', '5' (50, 52, 54, 56, 53) to game keys: up 2, left 3, right 4, down 5,
     * fire 6, left soft 7, right soft 8, '*' 19, '#' 20. Anything else becomes 0 and is ignored.
     */
    private static int gameKey(int code) {
        switch (code) {
            case -1:
            case 50:
                return 2;
            case -3:
            case 52:
                return 3;
            case -4:
            case 54:
                return 4;
            case -2:
            case 56:
                return 5;
            case -5:
            case 53:
                return 6;
            case -6:
                return 7;
            case -7:
                return 8;
            case 42:
                return 19;
            case 35:
                return 20;
            default:
                return 0;
        }
    }

    /**
     * The loader is cleared before any follow-up so that a new transition started by that
     * follow-up is not overwritten. A follow-up of -1 with a level loaded leaves the level;
     * otherwise -1 falls back to the main menu.
     */
    private static void loaderDone() {
        GameThread t = loader;
        loader = null;
        if (t.action == 2 && !textsLoaded) {
            menu = new MenuList(LANGUAGE_MENU);
            return;
        }
        if (t.nextCommand == -1 && GameState.level != null) {
            GameState.exit(false);
            return;
        }
        sendCommand(t.nextCommand == -1 ? 0x3000 : t.nextCommand, -1);
    }

    /**
     * Closes any menu so gameFrame runs on the next frame, resets the sound group, lays out the
     * view and schedules a Backdrop event at the current time.
     */
    private static void enterGame() {
        menu = null;
        SoundPlayer.setSound(-1);
        GameController.initLayout();
        GameController.updateViewBounds();
        Backdrop.scheduleEvent(elapsedTime, Integer.MIN_VALUE);
    }

    /**
     * Input, camera and hover are updated once per frame, and the simulation then steps
     * GameState.speed times; with speed 2 the clock gains 132 ms per frame. The idle list is
     * walked backwards with a size guard because refresh removes buildings from it. newDay can end
     * the level, after which no further step may run.
     */
    private static void gameFrame() {
        GameController.updateMovement();
        GameController.update();
        GameController.updateViewBounds();
        GameController.updateHover();
        for (int s = 0; s < GameState.speed; s++) {
            GameState.clock += FRAME_MS;
            Unit.tickAll();
            Vector idle = Building.idleBuildings;
            for (int i = idle.size() - 1; i >= 0; i--) {
                if (i < idle.size()) {
                    ((Building) idle.elementAt(i)).refresh();
                }
            }
            if (GameState.clock >= (GameState.day + 1) * DAY_MS) {
                GameState.day++;
                newDay();
                if (GameState.level == null) {
                    return;
                }
            }
        }
        Backdrop.checkEvents();
    }

    /** The ended level's score; OK (left soft key, fire) or the right soft key leaves it for the main menu. */
    private static void showScore() {
        MenuList m = new MenuList();
        String text = new StringBuffer().append(Strings.get(SCORE_TEXT)).append(' ').append(GameState.score).toString();
        m.addItem(new int[] {101, 0, 0, Strings.addString(text, false), 17});
        m.addItem(new int[] {201, 0, 0, 0x20011, LEAVE_LEVEL, 0});
        m.leftCommand = m.rightCommand = LEAVE_LEVEL;
        m.leftLabel = 0x4000 + 119;
        m.rightLabel = 0x4000 + 120;
        m.layout(false);
        push(m);
    }

    /**
     * Each day rolls the weather, ages map objects, charges upkeep and steps the simulation before
     * balancing each counter. The size guard keeps the backward walk in range if the counter list
     * shrinks during it.
     */
    private static void newDay() {
        GameState.setWeather(Utils.randomInt(3));
        MapObject.tickAll();
        Unit.updateUpkeep();
        SimulationState.tick();
        Vector counters = Counter.counters;
        for (int i = counters.size() - 1; i >= 0; i--) {
            if (i < counters.size()) {
                Counter c = (Counter) counters.elementAt(i);
                SimulationState.balance(c);
                SimulationState.maybeTrigger(c.building);
            }
        }
        Scenario.showDayMessages();
        WorldState.update();
    }

    /**
     * Halts sound and stops the frame loop before the MIDlet reports itself destroyed.
     */
    private static void exit() {
        SoundPlayer.halt();
        running = false;
        midlet.notifyDestroyed();
    }

    /**
     * The defaults are loaded first so their length sizes the read. A missing record keeps them,
     * and a short or failing read throws and also keeps them.
     */
    private static void loadSettings() {
        settings = ItemRenderer.createDefaultBytes();
        try {
            DataInputStream in = Utils.readRecord(0);
            if (in != null) {
                byte[] b = new byte[settings.length];
                in.readFully(b);
                settings = b;
            }
        } catch (Exception e) {
        }
    }
}

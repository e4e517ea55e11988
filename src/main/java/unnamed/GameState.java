/*
 * Holds the running game's shared state in static fields and drives its lifecycle. start clears
 * every subsystem and configures a fresh run. save writes the level and then each subsystem to a
 * record before clearing everything, and load reads the same pieces back in the same order.
 * endLevel turns the remaining time into a score, and exit drops records and leaves the game. The
 * stream carries no tags, so the save and load sequences must list the same subsystems and
 * trailing ints in the same order.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState {

    public static WorldMap level;

    public static int timer;

    public static int clock;

    public static int loadedTimer;

    public static int lastTime;

    public static int score;

    public static int speed;

    public static int day;

    public static boolean running;

    public static int weather;

    /**
     * The type is always stored, but only type 2 has a side effect: it restarts the backdrop
     * timers. Types 0, 1 and any unknown value just return.
     */
    public static void setWeather(int type) {
        weather = type;
        switch (type) {
            case 1:
            default:
                return;

            case 0:
                return;

            case 2:
                Backdrop.resetTimers();
                break;
        }
    }

    /**
     * Leaves level null, so any code that reads level.kind (save, exit, Scenario helpers) must not
     * run again until start or load supplies a new level.
     */
    private static void reset() {
        level = null;
        Building.clearAll();
        MapObject.clearAll();
        Animation.clearAll();
        Pathfinder.clearPaths();
        Unit.clearAll();
        Counter.clearAll();
        WorldState.clear();
        Backdrop.updateCycles();
        GameController.reset();
        Backdrop.levelEnded = false;
        System.gc();
    }

    public static void start() {
        reset();
        clock = day = 0;
        CommandCodec.reset();
        SimulationState.configure(-1, 0, 0, 0, 5, 0, 0, 0);
        running = true;
    }

    public static void save(boolean storeGame) {
        // On platform 2 nothing is written, but the state is still reset and the screen still
        // changes. The record id is 2 for levels whose kind is not -1 and 3 for kind -1. The old
        // record is deleted before the new one is written.
        if (storeGame && HG.platform() != 2) {
            Utils.deleteRecord(level.kind != -1 ? 2 : 3);
            try {
                DataOutputStream stream = Utils.beginRecord(level.kind != -1 ? 2 : 3);
                level.save(stream);
                Building.save(stream);
                Unit.save(stream);
                CommandCodec.save(stream);
                SimulationState.save(stream);
                WorldState.save(stream);
                Counter.save(stream);
                // These four trailing ints must stay in the order that load reads them: clock,
                // day, timer, weather.
                stream.writeInt(clock);
                stream.writeInt(day);
                stream.writeInt(timer);
                stream.writeInt(weather);
                Utils.commitRecord();
            } catch (IOException ioe) {
                ioe.getMessage();
                // If a write fails, the partial record is dropped, so load never sees a
                // half-written slot.
                Utils.deleteRecord(level.kind != -1 ? 2 : 3);
            }
        }
        reset();
        HG.transition(0, 0, 12288);
    }

    public static void endLevel() {
        // Makes the call idempotent: a second call before reset leaves score and timer untouched.
        if (Backdrop.levelEnded)
            return;

        Backdrop.levelEnded = true;
        GameController.setState(-1);

        speed = 1;
        lastTime = timer;
        if (Building.mainBuilding != null) {
            // Adds the time left until the end of the current day, where each day lasts 90000.
            // Example: with day 2 and clock 100000, timer grows by 3*90000-100000 = 170000, and
            // score becomes 170000/100 = 1700. Without a main building nothing is added and score
            // is 0.
            timer += (day + 1) * 90000 - clock;
        }
        score = (timer - lastTime) / 100;
        lastTime = 0;
    }

    /**
     * Reads level.kind before reset clears level, so this order must be kept. Record 1 is deleted
     * only when autosaving, the kind indexes Palette.levels, and the board reports progress. Every
     * branch makes the same screen transition.
     */
    public static void exit(boolean autosaving) {
        if (level.kind != -1)
            Utils.deleteRecord(2);

        int levelKind = level.kind;
        if (autosaving) {
            if (levelKind < 0 || levelKind >= Palette.levels.length) {
                HG.transition(0, 0, 12288);
            } else {
                if (Board.hasProgress())
                    Utils.deleteRecord(1);
                HG.transition(0, 0, 12288);
            }
        } else {
            HG.transition(0, 0, 12288);
        }
        reset();
    }

    public static void load(int slotId) {
        try {
            DataInputStream stream = Utils.readRecord(slotId);
            level = new WorldMap(stream);
            Building.load(stream);
            Unit.load(stream);
            CommandCodec.load(stream);
            SimulationState.load(stream);
            WorldState.load(stream);
            Counter.load(stream);
            clock = stream.readInt();
            day = stream.readInt();
            // loadedTimer keeps the timer value as it was restored, separate from timer as it
            // keeps changing.
            loadedTimer = timer = stream.readInt();
            weather = stream.readInt();
        } catch (Throwable ex) {
            reset(); // no level: the caller does not enter the game
        }
    }

    private GameState() {
    }
}

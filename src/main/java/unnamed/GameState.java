package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState {

    public static WorldMap level;

    public static int timer;

    public static int bonus;

    public static int loadedTimer;

    public static int lastTime;

    public static int score;

    public static int stopped;

    public static int stage;

    public static boolean running;

    public static int mode;

    public static void setMode(int type) {
        mode = type;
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
        Backdrop.enabled = false;
        System.gc();
    }

    public static void start() {
        reset();
        bonus = stage = 0;
        CommandCodec.reset();
        SimulationState.configure(-1, 0, 0, 0, 5, 0, 0, 0);
        running = true;
    }

    public static void save(boolean storeGame) {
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
                stream.writeInt(bonus);
                stream.writeInt(stage);
                stream.writeInt(timer);
                stream.writeInt(mode);
                Utils.commitRecord();
            } catch (IOException ioe) {
                ioe.getMessage();
                Utils.deleteRecord(level.kind != -1 ? 2 : 3);
            }
        }
        reset();
        HG.transition(0, 0, 12288);
    }

    public static void endLevel() {
        if (Backdrop.enabled)
            return;

        Backdrop.enabled = true;
        GameController.setState(-1);

        stopped = 1;
        lastTime = timer;
        if (Building.mainBuilding != null) {
            timer += (stage + 1) * 90000 - bonus;
        }
        score = (timer - lastTime) / 100;
        lastTime = 0;
    }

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
            bonus = stream.readInt();
            stage = stream.readInt();
            loadedTimer = timer = stream.readInt();
            mode = stream.readInt();
        } catch (Throwable ex) {
            reset(); // no level: the caller does not enter the game
        }
    }

    private GameState() {
    }
}

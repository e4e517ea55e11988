/*
 * Holds a frame number that a shared tick advances. play registers an instance in the static
 * running list, advanceAll (driven by HG.elapsedTime) steps every registered instance at most once
 * per STEP_MS, and stop or clearAll takes instances out again. The active flag mirrors membership
 * in that list, so an instance is never added twice.
 */
package unnamed;

import hg.HG;

import java.util.Vector;

/** Looping frame sequence; a sequence ending in -1 plays once and leaves frame = -1. */
public final class Animation {

    public static final int[] IDLE = {0};
    public static final int[] WALK = {0, 1, 2, 3};
    public static final int[] WORK = {4, 5, 6, 5};
    public static final int[] WORK_HEAVY = {4, 5, 6, 7};
    public static final int[] WORK_ALT = {8, 9};
    public static final int[] WORK_AT_SLOT = {4, 5, 6, 5};
    public static final int[] REST = {10};
    public static final int[] WAIT = {0, 11};
    public static final int[] SLOT_ACTIVE = {0, 1, 2, 3};
    public static final int[] SEQUENCE_OPEN = {0, 1, 2, 3};
    public static final int[] SEQUENCE_CLOSE = {3, 2, 1, 0, -1};

    private static final int STEP_MS = 100;
    private static Vector running = new Vector(32, 16);
    private static int lastStep;

    public int frame;
    private int[] sequence;
    private int index;
    private boolean active;

    public Animation() {
    }

    public Animation(int[] seq) {
        play(seq);
    }

    public void play(int[] seq) {
        // Calling play again with the sequence already running does not restart it, so it may be
        // called every frame.
        if (seq == sequence && active) {
            return;
        }
        sequence = seq;
        index = 0;
        // A null sequence shows frame 0 and unregisters the instance.
        if (seq == null) {
            frame = 0;
            stop();
            return;
        }
        frame = seq[0];
        if (!active) {
            active = true;
            running.addElement(this);
        }
    }

    public void stop() {
        if (active) {
            active = false;
            running.removeElement(this);
        }
    }

    public static void clearAll() {
        for (int i = 0; i < running.size(); i++) {
            ((Animation) running.elementAt(i)).active = false;
        }
        running.removeAllElements();
    }

    /** Steps every running animation once per STEP_MS of HG.elapsedTime. */
    static void advanceAll() {
        int now = HG.elapsedTime;
        // Returns until STEP_MS has passed since the last step. A clock that went back below
        // lastStep also steps. Example: with lastStep 1000, now 1099 returns and now 1100 steps.
        if (now >= lastStep && now < lastStep + STEP_MS) {
            return;
        }
        lastStep = now;
        // Walks backwards because step may call stop, which removes that element; only later
        // indices shift.
        for (int i = running.size() - 1; i >= 0; i--) {
            ((Animation) running.elementAt(i)).step();
        }
    }

    private void step() {
        if (++index >= sequence.length) {
            index = 0;
        }
        frame = sequence[index];
        // For SEQUENCE_CLOSE, play shows 3 and the fourth step reaches -1, which stays as the
        // frame once stopped.
        if (frame == -1) {
            stop();
        }
    }
}

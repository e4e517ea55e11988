/*
 * Tracks the units sent to one building in two lists: waiting while walking and boarded once
 * onArrive sees them reach it. Each send takes the first unit with no target from a shared Unit
 * pool, aims it at the building and adds it to waiting. A withdraw frees the newest unit of a
 * kind, checking boarded before waiting. When both lists are empty the contest releases itself.
 * Every change recomputes CommandCodec.alertActive over all contests, and load replays the saved
 * per-kind counts rather than the exact units.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A contest at one building: the units of both sides sent there, on the way (waiting) or arrived (boarded). */
public final class Counter {

    /**
     * Caps guards and soldiers only; add sends neighbours without any limit.
     */
    private static final int MAX_SENT = 5;

    /** Every open contest. */
    public static Vector counters = new Vector();

    public Building building;
    /** Neighbours (kind 4) ever sent here. */
    public int used;
    public Vector waiting = new Vector();
    public Vector boarded = new Vector();

    public Counter(Building b) {
        building = b;
        // The constructor only joins the shared list; callers also set building.counter, as load
        // does, and release undoes both.
        counters.addElement(this);
    }

    /** A sent unit reached the building. */
    public void onArrive(Unit u) {
        // removeElement returns false for a unit not waiting here, so a repeated or stray arrival
        // is never boarded twice.
        if (waiting.removeElement(u)) {
            boarded.addElement(u);
        }
    }

    /** Sends one free neighbour. */
    public void add() {
        // used grows only on a successful send, and remove never lowers it.
        if (send(Unit.kind4ActiveUnits)) {
            used++;
        }
    }

    /** Withdraws the last neighbour sent. */
    public void remove() {
        // Removing the last unit of any kind ends the whole contest.
        withdraw(4);
    }

    /** Neighbours sent here. */
    public int count() {
        return count(waiting, 4) + count(boarded, 4);
    }

    /** Neighbours free to be sent. */
    public int available() {
        int n = 0;
        for (int i = 0; i < Unit.kind4ActiveUnits.size(); i++) {
            // A null target is the same test send uses, so this counts exactly the units add could
            // still pick.
            if (((Unit) Unit.kind4ActiveUnits.elementAt(i)).target == null) {
                n++;
            }
        }
        return n;
    }

    /** Neighbours arrived here. */
    public int reserved() {
        return count(boarded, 4);
    }

    public int guardCount() {
        return count(waiting, 3) + count(boarded, 3);
    }

    public int soldierCount() {
        return count(waiting, 2) + count(boarded, 2);
    }

    public int neighbourCount() {
        return count();
    }

    /** Sends one guard (kind 3), at most five. */
    public void sendGuard() {
        if (guardCount() < MAX_SENT) {
            send(Unit.kind3AllUnits);
        }
    }

    /** Sends one soldier (kind 2), at most five. */
    public void sendSoldier() {
        if (soldierCount() < MAX_SENT) {
            send(Unit.kind2AllUnits);
        }
    }

    public void setPrimary(boolean on) {
        if (on) {
            sendGuard();
        } else {
            withdraw(3);
        }
    }

    public void setSecondary(boolean on) {
        if (on) {
            sendSoldier();
        } else {
            withdraw(2);
        }
    }

    /** Ends the contest: every sent unit goes home. */
    void release() {
        // The link is cleared only if it still points here, so a newer contest on the same
        // building keeps its link.
        if (building.counter == this) {
            building.counter = null;
        }
        counters.removeElement(this);
        free(waiting);
        free(boarded);
        // The alert is recomputed after removal, so this contest no longer counts.
        updateAlert();
    }

    public static void clearAll() {
        counters.removeAllElements();
        CommandCodec.alertActive = false;
    }

    public static void save(DataOutputStream out) throws IOException {
        out.writeShort(counters.size());
        for (int i = 0; i < counters.size(); i++) {
            Counter c = (Counter) counters.elementAt(i);
            // The building is stored as its position in allBuildings, so load needs the buildings
            // restored first and in the same order.
            out.writeShort(Building.allBuildings.indexOf(c.building));
            out.writeShort(c.used);
            out.writeByte(c.guardCount());
            out.writeByte(c.soldierCount());
            out.writeByte(c.count());
        }
    }

    /** Re-opens the saved contests and sends their units out again. */
    public static void load(DataInputStream in) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            Building b = (Building) Building.allBuildings.elementAt(in.readShort());
            int used = in.readShort();
            Counter c = new Counter(b);
            b.counter = c;
            // Replayed sends pick any free unit and may send fewer than saved when too few are
            // free.
            for (int k = in.readByte(); k > 0; k--) {
                c.sendGuard();
            }
            for (int k = in.readByte(); k > 0; k--) {
                c.sendSoldier();
            }
            for (int k = in.readByte(); k > 0; k--) {
                c.add();
            }
            // Restored after the loop because add raises used per neighbour sent; a saved 7 with 2
            // neighbours would otherwise become 9.
            c.used = used;
        }
        updateAlert();
    }

    private boolean send(Vector pool) {
        for (int i = 0; i < pool.size(); i++) {
            Unit u = (Unit) pool.elementAt(i);
            if (u.target == null) {
                u.setTarget(building);
                u.moveTo(building);
                waiting.addElement(u);
                updateAlert();
                return true;
            }
        }
        return false;
    }

    private void withdraw(int kind) {
        // Within a list the search runs from the end, so the most recently sent unit of that kind
        // goes first.
        Unit u = last(boarded, kind);
        if (u == null) {
            u = last(waiting, kind);
        }
        if (u != null) {
            boarded.removeElement(u);
            waiting.removeElement(u);
            u.setTarget(null);
            u.setState(0);
        }
        // Checked even when no unit of the kind was found, so withdrawing from an empty contest
        // still releases it.
        if (waiting.isEmpty() && boarded.isEmpty()) {
            release();
        } else {
            updateAlert();
        }
    }

    private static void free(Vector units) {
        for (int i = units.size() - 1; i >= 0; i--) {
            Unit u = (Unit) units.elementAt(i);
            u.setTarget(null);
            u.setState(0);
        }
        units.removeAllElements();
    }

    private static Unit last(Vector units, int kind) {
        for (int i = units.size() - 1; i >= 0; i--) {
            Unit u = (Unit) units.elementAt(i);
            if (u.kind == kind) {
                return u;
            }
        }
        return null;
    }

    private static int count(Vector units, int kind) {
        int n = 0;
        for (int i = 0; i < units.size(); i++) {
            if (((Unit) units.elementAt(i)).kind == kind) {
                n++;
            }
        }
        return n;
    }

    /** The alert is on while neighbours are sent against a player building. */
    private static void updateAlert() {
        boolean on = false;
        // Stops at the first match; guards and soldiers never raise the alert, and neither do
        // neighbours sent to a building whose side is not 0.
        for (int i = 0; i < counters.size() && !on; i++) {
            Counter c = (Counter) counters.elementAt(i);
            on = c.building.side == 0 && c.count() > 0;
        }
        CommandCodec.alertActive = on;
    }
}

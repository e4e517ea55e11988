/*
 * Builds walking routes on GameState.level as parallel lists of cell coordinates. find first looks
 * in a cache of up to MAX_CACHED routes, which is emptied whenever the level object changes. It
 * then runs a breadth-first search over passable cells and, if that fails, falls back to a
 * straight L-shaped line. The search reuses static next and queue arrays sized to the map. The
 * other static methods answer cell questions on the same map: walkability, Manhattan distance, the
 * nearest forest with wood, and a free cell beside a building.
 */
package unnamed;

import java.util.Vector;

/** A walking route (cells from one end to the other) and the static map queries behind it. */
public final class Pathfinder {

    public IntList xs = new IntList();
    public IntList ys = new IntList();
    /**
     * Number of cells in the route, set by find; the two ends are entries 0 and length - 1.
     */
    public int length;

    private static final int MAX_CACHED = 16;
    private static final int[] DX = {1, -1, 0, 0};
    private static final int[] DY = {0, 0, 1, -1};

    private static Vector cache = new Vector(MAX_CACHED);
    private static WorldMap cacheMap;
    /** Per cell: index of the next cell toward the goal + 1; 0 = not reached. */
    private static int[] next;
    private static int[] queue;

    /** Route between the two cells, or null if an end is off the map. */
    public static Pathfinder find(int x0, int y0, int x1, int y1) {
        WorldMap m = GameState.level;
        if (!onMap(m, x0, y0) || !onMap(m, x1, y1)) {
            return null;
        }
        // Cached routes belong to one map, so a different level object invalidates them all.
        if (m != cacheMap) {
            cache.removeAllElements();
            cacheMap = m;
        }
        for (int i = cache.size() - 1; i >= 0; i--) {
            Pathfinder p = (Pathfinder) cache.elementAt(i);
            int ax = p.xs.get(0);
            int ay = p.ys.get(0);
            int bx = p.xs.get(p.length - 1);
            int by = p.ys.get(p.length - 1);
            // A route matches in either direction and is returned as stored, so its entry 0 may be
            // the requested end rather than the start.
            if ((ax == x0 && ay == y0 && bx == x1 && by == y1) || (ax == x1 && ay == y1 && bx == x0 && by == y0)) {
                return p;
            }
        }
        Pathfinder p = new Pathfinder();
        if (!search(m, x0, y0, x1, y1, p)) {
            // Without a search route, it steps along x to x1 first, then along y to y1, ignoring
            // obstacles. Example: (2,5) to (4,3) gives (2,5), (3,5), (4,5), (4,4), (4,3).
            int x = x0;
            int y = y0;
            p.add(x, y);
            while (x != x1) {
                x += (x1 > x) ? 1 : -1;
                p.add(x, y);
            }
            while (y != y1) {
                y += (y1 > y) ? 1 : -1;
                p.add(x, y);
            }
        }
        p.length = p.xs.count;
        // Once MAX_CACHED routes are held, the oldest one at index 0 is dropped.
        if (cache.size() >= MAX_CACHED) {
            cache.removeElementAt(0);
        }
        cache.addElement(p);
        return p;
    }

    /** Breadth-first search from the goal, so that following next[] from the start gives the route in order. */
    private static boolean search(WorldMap m, int x0, int y0, int x1, int y1, Pathfinder p) {
        int w = m.width;
        int cells = w * m.height;
        if (next == null || next.length != cells) {
            next = new int[cells];
            queue = new int[cells];
        }
        for (int i = 0; i < cells; i++) {
            next[i] = 0;
        }
        // Cells are numbered column by column as x * height + y, and / and % height decode them.
        int start = x0 * m.height + y0;
        int goal = x1 * m.height + y1;
        int head = 0;
        int tail = 0;
        queue[tail++] = goal;
        // Entries are stored plus one, so that 0 can mean unvisited; the goal points at itself.
        next[goal] = goal + 1;
        // Stops as soon as the start is reached, so only part of the map may be explored.
        while (head < tail && next[start] == 0) {
            int c = queue[head++];
            int cx = c / m.height;
            int cy = c % m.height;
            for (int d = 0; d < 4; d++) {
                int nx = cx + DX[d];
                int ny = cy + DY[d];
                if (!onMap(m, nx, ny)) {
                    continue;
                }
                int n = nx * m.height + ny;
                // The start cell is accepted even when isPassable would reject it; every other
                // cell must pass isPassable.
                if (next[n] == 0 && (n == start || isPassable(m, nx, ny))) {
                    next[n] = c + 1;
                    queue[tail++] = n;
                }
            }
        }
        if (next[start] == 0) {
            return false;
        }
        // Following next from the start ends at the goal, so the cells come in walking order from
        // x0,y0 to x1,y1.
        int c = start;
        p.add(x0, y0);
        while (c != goal) {
            c = next[c] - 1;
            p.add(c / m.height, c % m.height);
        }
        return true;
    }

    private void add(int x, int y) {
        xs.add(x);
        ys.add(y);
    }

    private static boolean onMap(WorldMap m, int x, int y) {
        return x >= 0 && y >= 0 && x < m.width && y < m.height;
    }

    private static boolean hasBuilding(WorldMap m, int x, int y) {
        return m.objects[x][y] != null && m.objects[x][y].building != null;
    }

    /** Route cells: not border, not the blocked row, no building object. */
    private static boolean isPassable(WorldMap m, int x, int y) {
        // The mask 0x1F covers the Tile bits 0x0F and 0x10.
        return (m.tiles[x][y].flags & 0x1F) == 0 && !hasBuilding(m, x, y);
    }

    public static boolean isWalkable(int x, int y) {
        WorldMap m = GameState.level;
        // Checks only the 0x40 bit through isBlocked, unlike the route search, which applies mask
        // 0x1F.
        return onMap(m, x, y) && !m.tiles[x][y].isBlocked() && !hasBuilding(m, x, y);
    }

    public static int distance(Cell a, Cell b) {
        return Math.abs(a.getGridX() - b.getGridX()) + Math.abs(a.getGridY() - b.getGridY());
    }

    /** Nearest type-16 object (forest) that still has wood, or null. */
    public static MapObject findObject(Building b) {
        WorldMap m = GameState.level;
        MapObject best = null;
        // On equal distances the first object met is kept, scanning by x, then by y.
        int bestDistance = Integer.MAX_VALUE;
        for (int x = 0; x < m.width; x++) {
            for (int y = 0; y < m.height; y++) {
                MapObject o = m.objects[x][y];
                // timer > 0 is the test for wood left.
                if (o != null && o.type == 16 && o.timer > 0) {
                    int d = Math.abs(x - b.getGridX()) + Math.abs(y - b.getGridY());
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = o;
                    }
                }
            }
        }
        return best;
    }

    /** Reserves for b's worker the first free cell around b's main cell, or -1/-1 if there is none. */
    public static void reserveSlot(Building b) {
        WorldMap m = GameState.level;
        // Only slot 0 is filled. It stays -1/-1 when no neighbour qualifies.
        Slot s = b.slots[0];
        s.gridX = -1;
        s.gridY = -1;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                int x = b.getGridX() + dx;
                int y = b.getGridY() + dy;
                // The centre cell is skipped. A neighbour qualifies when none of the bits in 0x5F
                // are set and it holds no object and no effect. Cells are tried from dx = -1, dy =
                // -1, with dy changing fastest.
                if ((dx != 0 || dy != 0) && onMap(m, x, y) && (m.tiles[x][y].flags & 0x5F) == 0
                        && m.objects[x][y] == null && m.effects[x][y] == null) {
                    s.gridX = x;
                    s.gridY = y;
                    return;
                }
            }
        }
    }

    public static void clearPaths() {
        cache.removeAllElements();
    }
}

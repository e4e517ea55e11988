/*
 * Keeps ints in an array that grows by a fixed increment when full. count is the number of used
 * entries, and get, set and removeAt reject indices at or past it.
 */
package unnamed;

/** Growable list of ints. */
public final class IntList {

    public int count;
    private int[] data;
    private final int increment;

    public IntList() {
        this(10, 10);
    }

    public IntList(int capacity) {
        this(capacity, 10);
    }

    public IntList(int capacity, int increment) {
        // Both sizes are forced to at least 1, so grow always adds room.
        data = new int[Math.max(1, capacity)];
        this.increment = Math.max(1, increment);
    }

    public void add(int v) {
        grow();
        data[count++] = v;
    }

    public int get(int i) {
        if (i >= count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return data[i];
    }

    public int first() {
        return get(0);
    }

    public void insert(int value, int index) {
        grow();
        // Moves entries index to count - 1 up one place; grow has already made room for one more
        // at the end.
        System.arraycopy(data, index, data, index + 1, count - index);
        data[index] = value;
        count++;
    }

    public void set(int value, int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        data[index] = value;
    }

    public void removeAt(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        count--;
        // count is lowered first, so count - index is the number of entries after the removed one.
        // Example: count 5, index 1 moves 3 entries.
        System.arraycopy(data, index + 1, data, index, count - index);
    }

    public void clear() {
        // Old values stay in the array; only count hides them.
        count = 0;
    }

    public int size() {
        return count;
    }

    private void grow() {
        if (count == data.length) {
            int[] bigger = new int[data.length + increment];
            System.arraycopy(data, 0, bigger, 0, count);
            data = bigger;
        }
    }
}

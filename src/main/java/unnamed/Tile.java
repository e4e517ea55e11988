package unnamed;

/** Terrain description shared by many map cells. */
public final class Tile {

    /** 0x0F blocked row, 0x10 no building, 0x20 border, 0x40 rock. */
    public int flags;
    public int baseSprite;
    public int variantSprite;

    public Tile() {
    }

    public boolean isBlocked() {
        return (flags & 0x40) != 0;
    }

    public boolean isBlocking() {
        return (flags & 0x01) != 0;
    }

    public boolean isPassable() {
        return (flags & 0x02) != 0;
    }
}

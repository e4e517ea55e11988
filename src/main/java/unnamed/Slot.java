package unnamed;

/** Work place of a building: its animation and the cell reserved for its worker. */
public final class Slot {

    public int gridX = -1;
    public int gridY = -1;
    public Animation animator = new Animation();
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something that stands on one grid cell of the map and can be placed there. */
public interface Cell {

    /** Stores x,y as the cell; true when it may stand there. */
    boolean canPlaceAt(int x, int y);

    /** Puts it on the map at the stored cell; true when its building wants more sub-objects. */
    boolean place();

    int getGridX();

    int getGridY();

    void drawPlacementMarker(Graphics g);
}

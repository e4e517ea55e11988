package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

/**
 * An informational panel shown over the game view to give the player feedback.
 *
 * Shows scrollable lists of text items and pans the camera between two
 * positions while it is open.
 */
public final class InfoPanel
{
    public TextBox textBox;
    private int mode = -1;

    public int result;
    private int startX = -1;
    private int startY = -1;
    private int endX = -1;
    private int endY = -1;
    private int startTime;
    private int duration = 0;
    private static int defaultHeight = 64;
    private static int defaultDuration = 1500;

    /** Updates the info panel for the current animation frame. */
    public final void tick()
    {
        // Elapsed time counts from start(); interpolate returns the start value before that point
        // and the end value once elapsed reaches duration.
        int elapsed = HG.elapsedTime - startTime;
        GameController.cameraX = Utils.interpolate(1, startX, endX, elapsed, duration);
        GameController.cameraY = Utils.interpolate(1, startY, endY, elapsed, duration);

        // A panel with text waits for a confirm key in handleKey to advance the queue; a panel
        // without text advances on its own once the pan is over.
        if (elapsed > duration && textBox == null) 
        {
            GameController.advanceActionQueue();
        }
    }

    /** Starts the panel animation sequence. */
    public final void start()
    {
        // All four positions still at -1 sum to -4; then a zero duration is kept and the panel
        // does not pan. Otherwise a zero duration becomes the default of 1500.
        if (duration == 0 && startX + startY + endX + endY != -4) 
        {
            duration = defaultDuration;
        }

        // Any position left at -1 falls back to the current camera, so that axis does not move.
        if (startX == -1) 
        {
            startX = GameController.cameraX;
        }

        if (startY == -1) 
        {
            startY = GameController.cameraY;
        }

        if (endX == -1) 
        {
            endX = GameController.cameraX;
        }

        if (endY == -1) 
        {
            endY = GameController.cameraY;
        }
        startTime = HG.elapsedTime;
    }

    /**
     * Adds a text item to the panel.
     *
     * @param text  The contents of the text item.
     * @param font  The font of the item.
     * @param icon2 Not used.
     * @param align Alignment of the item.
     * @param color Colour of the text.
     * @param shadowColor Shadow colour of the text.
     */
    public final void showText(String text, int font, int icon2, int align, int color, int shadowColor)
    {
        if (textBox == null) 
        {
            // Created on the first item and shared by later ones. The width leaves room for the 26
            // pixels of padding that draw adds around the box, 2 more pixels, and two widths of
            // image 151.
            this.textBox = new TextBox(Draw.screenWidth - 26 - 2 - (Draw.getImageWidth(151) * 2),
                    defaultHeight, 0);
        }

        // Only align, font, color and shadowColor are passed on; icon2 is ignored.
        this.textBox.addItem(text, new int[] {align, -1, -1, font, 0, color, shadowColor});
    }

    /**
     * Adds a described item for each board cell that holds Economy.index.
     */
    public final void highlightTiles()
    {
        if (textBox == null) 
        {
            textBox = new TextBox(Draw.screenWidth - 26 - 2 - (Draw.getImageWidth(151) * 2),
                    defaultHeight, 0);
        }

        for (int row = 0; row < Board.requiredRank.length; row++) 
        {
            for (int col = 0; col < Board.requiredRank[row].length; col++) 
            {
                if (Board.requiredRank[row][col] == Economy.index) 
                {
                    String desc = Building.ofType(row, col);
                    textBox.addItem(desc,
                            new int[] {1, -1, -1, 2, 0, Draw.getColor(28), Draw.getColor(28)});
                }
            }
        }
    }

    /**
     * Sets the end scroll position so that the given cell is centered.
     *
     * @param focus The target cell to track.
     */
    public final void follow(Cell focus)
    {
        if (focus == null) 
        {
            return;
        }

        // Grid to screen mapping: each grid step moves 32 pixels across and 16 down or up. Half
        // the screen is then subtracted to centre the cell. With gridX 2, gridY 3 and a 240x320
        // screen: endX = 64 + 96 - 120 = 40, endY = 48 - 32 - 160 = -144. Only the end position is
        // set here.
        endX = (focus.getGridX() << 5) + (focus.getGridY() << 5) - Draw.screenWidth / 2;
        endY = (focus.getGridY() << 4) - (focus.getGridX() << 4) - Draw.screenHeight / 2;
    }

    /**
     * Sets the time between the start and end frames of the animation sequence.
     *
     * @param time Duration of the animation.
     */
    public final void setDuration(int time)
    {
        this.duration = time;
    }

    /**
     * Sets the mode, which selects the icon drawn above the panel.
     *
     * @param val Mode to use.
     */
    public final void setMode(int val)
    {
        this.mode = val;
    }

    /**
     * Renders the current info panel to the graphics object.
     *
     * @param g The graphics object to use.
     */
    public final void draw(Graphics g)
    {
        if (textBox != null) 
        {
            int textBoxWidth = textBox.width;
            int textBoxHeight = textBox.height;
            int width = Draw.screenWidth;
            int height = Draw.screenHeight;
            // The frame is 26 pixels wider and 20 taller than the text box. It is centred
            // horizontally and touches the bottom of the screen.
            int boxX = width / 2 - textBoxWidth / 2 - 13;
            int boxY = height - textBoxHeight - 20;
            Draw.drawBox(g, boxX, boxY, textBoxWidth + 26, textBoxHeight + 20, 115);
            int scrollbarX = width / 2 + textBoxWidth / 2 + 10;
            int scrollbarY = height - 10 - textBoxHeight;

            // The track is drawn only when the content overflows. The last argument is the largest
            // scroll offset.
            if (textBox.contentHeight > textBox.height) 
            {
                PanelPainter.drawScrollTrack(g, scrollbarX, scrollbarY, textBox.height,
                        textBox.scrollY, textBox.contentHeight - textBox.height);
            }

            // Modes 16497 and 16498 put the icon left of centre, 16499 and 16500 right of it; any
            // other mode, including the default -1, draws none.
            switch (mode) {

                case 16497:
                case 16498: 
                    Draw.drawSprite(g, width / 2 - textBoxWidth / 3, boxY, 148, mode);
                    break;

                case 16499:
                case 16500: 
                    Draw.drawSprite(g, width / 2 + textBoxWidth / 3, boxY, 148, mode);
                    break;
            }
            // 17 equals Graphics.TOP | Graphics.HCENTER.
            textBox.draw(g, width / 2, scrollbarY, 17);
        }
    }

    /**
     * Processes key input while the panel is open. Returns true for keys 6, 7
     * and 8, false otherwise.
     *
     * @param inKey The code of the pressed key.
     */
    public final boolean handleKey(int inKey)
    {
        // Keys 2 and 5 scroll by GameController.scrollStep and are not consumed.
        switch (inKey) {

            case 2: 
                if (this.textBox != null) 
                {
                    this.textBox.scrollBy(0, -GameController.scrollStep);
                }

                return false;

            case 5: 
                if (this.textBox != null) 
                {
                    this.textBox.scrollBy(0, GameController.scrollStep);
                }

                return false;

            case 6:
            case 7:
            case 8: 
                int elapsed = HG.elapsedTime - this.startTime;

                // A confirm key pressed during the pan is consumed but does nothing, so the panel
                // cannot be closed mid-pan.
                if (elapsed > this.duration) 
                {
                    // Animation finished, so advance the action queue
                    GameController.advanceActionQueue();
                }
                return true;

            default: 
                return false;
        }
    }

    /**
     * Calls scrollBy(0, 0) on the text box, if any, and returns true.
     */
    public final boolean dismiss()
    {
        if (this.textBox != null) 
        {
            this.textBox.scrollBy(0, 0);
        }
        return true;
    }
}

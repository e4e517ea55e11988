/*
 * Loads three binary resource tables into static arrays and paints from them with MIDP Graphics.
 * The tables are an image/cell table with a global frame table, a colour list and a font list.
 * Sprites and icons are not bitmaps: each is a rectangle filled with one colour. The draw and
 * hit-test methods share two lookups, recordOf for size and offset and colorOf for the colour. A
 * frame number with bit 0x4000 set picks an entry of the global frame table by its low 14 bits;
 * without it the number is a cell of the image itself. Every image query gives 0, false or nothing
 * until loadImage("/gt") has succeeded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Static drawing layer: screen size, the /gt image and frame tables, /c colours, /f fonts, text, clip, placeholder art.
public final class Draw {

    /**
     * Full-screen extent used by resetClip and fillScreen.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static boolean dirty;

    // image record: width, height, offsetX, variants, colour, offsetY, top, n, then n pairs (cell, colour)
    private static int[][] images;
    // frame record: width, height, offsetX, 0, colour, offsetY, 0
    private static int[][] frames;
    /**
     * Read through getColor, which gives 0 when nothing is loaded or the index is out of range.
     */
    private static int[] colors;
    private static Font[] fonts;
    /**
     * One shared clip slot written by saveClip and read by restoreClip, so a nested save
     * overwrites the outer one.
     */
    private static int savedX;
    private static int savedY;
    private static int savedWidth;
    private static int savedHeight;

    private Draw() {}

    /**
     * Dispatches on the exact resource name; any other name opens the stream and reads nothing.
     * Each table is built in a local array and stored in the static field only once it is fully
     * read, so a read failure part way keeps the previous table. Errors are printed, not thrown.
     */
    public static void loadImage(String name) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(Utils.getResource(name));
            if (name.equals("/gt")) {
                int[][] imageTable = new int[in.readInt()][];
                for (int i = 0; i < imageTable.length; i++) {
                    // Eight header ints, where head[7] is n, the count of (cell, colour) pairs
                    // that follow; with n = 2 the record holds 12 ints.
                    int[] head = readInts(in, 8);
                    int[] record = new int[8 + 2 * head[7]];
                    System.arraycopy(head, 0, record, 0, 8);
                    for (int j = 8; j < record.length; j++)
                        record[j] = in.readInt();
                    imageTable[i] = record;
                }
                // The frame table follows the image table in the same stream, with 7 ints per
                // entry.
                int[][] frameTable = new int[in.readInt()][];
                for (int i = 0; i < frameTable.length; i++)
                    frameTable[i] = readInts(in, 7);
                // frames is stored before images because isImage checks only images; once images
                // is non-null, frames is set too and colorOf can read frames.length.
                frames = frameTable;
                images = imageTable;
            } else if (name.equals("/c")) {
                // A count, then that many RGB ints.
                colors = readInts(in, in.readInt());
            } else if (name.equals("/f")) {
                Font[] fontTable = new Font[in.readInt()];
                for (int i = 0; i < fontTable.length; i++) {
                    // Each font entry is face, style and size, passed straight to Font.getFont.
                    int[] spec = readInts(in, 3);
                    fontTable[i] = Font.getFont(spec[0], spec[1], spec[2]);
                }
                fonts = fontTable;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Reads count big-endian ints. A negative count throws NegativeArraySizeException, which
     * loadImage's Throwable handler catches.
     */
    private static int[] readInts(DataInputStream in, int count) throws IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = in.readInt();
        return values;
    }

    public static void setDirty(boolean flag) {
        dirty = flag;
    }

    public static boolean isOptionOn(int option) {
        return false;
    }

    /**
     * Guards every public image query; while no /gt is loaded, every id counts as out of range.
     */
    private static boolean isImage(int image) {
        return images != null && image >= 0 && image < images.length;
    }

    // The record that gives size and offset: the global frame when flagged and in the table, else the image's cell.
    private static int[] recordOf(int image, int frame) {
        if (!isImage(image))
            return null;
        // With 5 frames, 0x4003 selects frames[3], while 0x4009 falls through to the image record;
        // an unflagged frame such as 17 always sizes from the image record.
        if ((frame & 0x4000) != 0 && (frame & 0x3FFF) < frames.length)
            return frames[frame & 0x3FFF];
        return images[image];
    }

    // Placeholder colour of a frame or cell, -1 = transparent.
    private static int colorOf(int image, int frame) {
        // Callers reach this only after recordOf returned non-null, so image is a valid index
        // here.
        int[] record = images[image];
        // A flagged frame uses its own colour, or the image colour when its own is -1; a flagged
        // frame past the table is treated as cell 0.
        if ((frame & 0x4000) != 0) {
            int n = frame & 0x3FFF;
            if (n < frames.length && frames[n][4] != -1)
                return frames[n][4];
            if (n < frames.length)
                return record[4];
            frame = 0;
        }
        // Pairs start at index 8; the first pair whose cell equals frame decides the colour.
        for (int i = 8; i < record.length; i += 2) {
            if (record[i] == frame)
                return record[i + 1];
        }
        int c = record[4];
        if (c == -1)
            return -1;
        // Unlisted cells get the image colour shaded by ((frame >> 4) + (frame & 15)) % 3. The
        // 0x3F3F3F mask drops the bits that the shift moves from one byte into the next, so each
        // channel changes alone. For c = 0x808080, case 1 adds (0x7F7F7F >> 2) & 0x3F3F3F =
        // 0x1F1F1F, giving 0x9F9F9F, and case 2 subtracts 0x202020, giving 0x606060.
        switch (((frame >> 4) + (frame & 15)) % 3) {
        case 1:
            return c + (((0xFFFFFF - c) >> 2) & 0x3F3F3F);
        case 2:
            return c - ((c >> 2) & 0x3F3F3F);
        default:
            return c;
        }
    }

    /**
     * A colour of -1 paints nothing.
     */
    private static void fill(Graphics g, int x, int y, int w, int h, int color) {
        if (color == -1)
            return;
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static int getImageWidth(int image) {
        return isImage(image) ? images[image][0] : 0;
    }

    public static int getImageHeight(int image) {
        return isImage(image) ? images[image][1] : 0;
    }

    public static int frameWidth(int image, int frame) {
        int[] record = recordOf(image, frame);
        return record == null ? 0 : record[0];
    }

    public static int frameHeight(int image, int frame) {
        int[] record = recordOf(image, frame);
        return record == null ? 0 : record[1];
    }

    /**
     * Returns header int column (0 to 6) of the image record; by the record layout, column 3 is
     * the variant count.
     */
    public static int tileVariants(int image, int column) {
        return isImage(image) && column >= 0 && column < 7 ? images[image][column] : 0;
    }

    public static int getBonus(int image, int column) {
        return isImage(image) && column >= 0 && column < 7 ? images[image][column] : 0;
    }

    /**
     * Reads one column of a flagged global frame; unflagged or out-of-range frames and bad columns
     * give 0.
     */
    public static int getSlotOffset(int frame, int column) {
        if (frames == null || (frame & 0x4000) == 0 || (frame & 0x3FFF) >= frames.length || column < 0 || column >= 7)
            return 0;
        return frames[frame & 0x3FFF][column];
    }

    /**
     * Puts the variant above the low nibble, so variant 2 gives frame 32, which colorOf shades as
     * case (2 + 0) % 3 = 2 when the cell is unlisted.
     */
    public static int spriteFor(int variant) {
        return variant << 4;
    }

    /**
     * True when the probe point (0, 0) lies inside the rectangle drawn at (x, y). With offset -4,
     * width 8 and x = 2, the box spans -2 to 5 and holds 0.
     */
    public static boolean hitTest(int image, int frame, int x, int y) {
        int[] record = recordOf(image, frame);
        if (record == null)
            return false;
        int left = x + record[2];
        int top = y + record[5];
        return left <= 0 && 0 < left + record[0] && top <= 0 && 0 < top + record[1];
    }

    public static int getColor(int index) {
        return colors != null && index >= 0 && index < colors.length ? colors[index] : 0;
    }

    /**
     * Unloaded, out-of-range or null entries fall back to the default font, so callers never get
     * null.
     */
    public static Font getFont(int id) {
        if (fonts != null && id >= 0 && id < fonts.length && fonts[id] != null)
            return fonts[id];
        return Font.getDefaultFont();
    }

    public static int getFontHeight(int id) {
        return getFont(id).getHeight();
    }

    /**
     * A non-zero shadow draws the text once at (x + 1, y + 1) in shadowColor, then again on top in
     * color.
     */
    public static void drawString(Graphics g, int x, int y, String text, int font, int anchor, int shadow, int color,
                                  int shadowColor) {
        if (text == null)
            return;
        Font f = getFont(font);
        g.setFont(f);
        // MIDP text drawing does not accept VCENTER, so vertical centring is done by moving y up
        // half the font height and anchoring at TOP.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        // A missing vertical or horizontal anchor bit defaults to TOP or LEFT, so HCENTER alone
        // becomes HCENTER | TOP.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
            anchor |= Graphics.TOP;
        if ((anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) == 0)
            anchor |= Graphics.LEFT;
        if (shadow != 0) {
            g.setColor(shadowColor);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Fills the 7-int layout {x, y, w, h, anchor, colour, shadowColour} that drawWrapped reads,
     * reusing the given array and allocating one only when it is null.
     */
    public static int[] layoutText(int[] layout, String text, int x, int y, int w, int h, int anchor, int color,
                                 int shadowColor) {
        if (layout == null)
            layout = new int[7];
        layout[0] = x;
        layout[1] = y;
        layout[2] = w;
        layout[3] = h;
        layout[4] = anchor;
        layout[5] = color;
        layout[6] = shadowColor;
        return layout;
    }

    // Draws the selected menu label inside its item (layout from layoutText; y is the item's centre line).
    public static void drawWrapped(Graphics g, int[] layout, String text, int font) {
        int x = layout[0];
        int w = layout[2];
        int anchor = layout[4];
        // clipRect intersects the current clip, and the narrowing lasts after return until the
        // caller resets or restores the clip.
        g.clipRect(x, layout[1] - layout[3] / 2, w, layout[3]);
        if (text == null)
            return;
        // Text narrower than the box is drawn at x + w/2 when the anchor has HCENTER, else at x.
        // Wider text is forced to LEFT at x, so its start stays visible and the clip cuts off the
        // end: a 60-pixel box with 80-pixel text shows the first 60 pixels.
        if (getFont(font).stringWidth(text) < w)
            drawString(g, x + ((anchor & Graphics.HCENTER) != 0 ? w / 2 : 0), layout[1], text, font, anchor, 1, layout[5], layout[6]);
        else
            drawString(g, x, layout[1], text, font, (anchor & ~(Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) | Graphics.LEFT, 1, layout[5], layout[6]);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void saveClip(Graphics g) {
        savedX = g.getClipX();
        savedY = g.getClipY();
        savedWidth = g.getClipWidth();
        savedHeight = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(savedX, savedY, savedWidth, savedHeight);
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * A negative frame or an unknown image draws nothing; otherwise the record's offsets
     * (record[2], record[5]) move the position before the fill.
     */
    public static void drawSprite(Graphics g, int x, int y, int image, int frame) {
        int[] record = frame < 0 ? null : recordOf(image, frame);
        if (record == null)
            return;
        x += record[2];
        y += record[5];
        fill(g, x, y, record[0], record[1], colorOf(image, frame));
        if (image == 151) // soft keys: the label art is missing, so its text (id = frame number) goes on the box
            drawString(g, x + record[0] / 2, y + record[1] / 2, Strings.get(frame & 0x3FFF), 1,
                       Graphics.HCENTER | Graphics.VCENTER, 0, images[116][4], 0);
    }

    /**
     * Frame 0 is the image's own cell 0.
     */
    public static void drawSprite(Graphics g, int x, int y, int image) {
        drawSprite(g, x, y, image, 0);
    }

    /**
     * Unlike drawSprite, this ignores the record offsets and places the box by anchor: with
     * HCENTER | VCENTER, w = 10 and h = 6, a call at (50, 20) fills from (45, 17).
     */
    public static void drawIcon(Graphics g, int x, int y, int image, int frame, int anchor) {
        int[] record = frame < 0 ? null : recordOf(image, frame);
        if (record == null)
            return;
        int w = record[0];
        int h = record[1];
        if ((anchor & Graphics.HCENTER) != 0)
            x -= w / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= w;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= h / 2;
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
            y -= h;
        fill(g, x, y, w, h, colorOf(image, frame));
    }

    /**
     * The image supplies only the fill colour; the size comes from the caller.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int image) {
        if (isImage(image))
            fill(g, x, y, w, h, images[image][4]);
    }

    /**
     * The height comes from the image header and the width from the caller.
     */
    public static void drawBarFrame(Graphics g, int x, int y, int w, int image) {
        if (isImage(image))
            fill(g, x, y, w, images[image][1], images[image][4]);
    }

    /**
     * Uses font 1 with no shadow, coloured by the image's colour field, or 0 for an unknown image.
     */
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int image) {
        drawString(g, x, y, String.valueOf(value), 1, anchor, 0, isImage(image) ? images[image][4] : 0, 0);
    }
}

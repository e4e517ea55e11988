/*
 * Draws HUD pieces on a MIDP Graphics: item slots, segmented count bars, progress and range bars,
 * a scroll track, animated arrows, star rows and a framed panel. Most item methods decode a packed
 * int through CommandCodec into a count and a state index (goods shifted right by 16), and that
 * index picks icon, fill and bar sprite ids from CommandCodec's tables. Where a method falls back
 * on count, a zero count swaps the fill for sprite 108. Every strip is built as a left piece,
 * repeated middle tiles and a right piece, through drawHeaderBar, drawFillBar or inline loops.
 * drawPanel also writes its computed rectangle into GameController's panel fields, so code reading
 * them sees the last panel drawn.
 */
package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

// Panel drawing helpers.
public final class PanelPainter {

    /**
     * Only static helpers; no instances are made.
     */
    private PanelPainter() {}

    /**
     * Stacks frames 16465, 16466, 16466 and 16467 of the fill sprite downward from y, then prints
     * the count and draws the state icon last so it sits above both.
     */
    private static void drawBoxedValue(Graphics g, int x, int y, int packed, boolean active) {
        int count = CommandCodec.countOf(packed);
        // The state index must fit CommandCodec's tables, or the array read throws
        // ArrayIndexOutOfBoundsException; the same holds in every method that reads it.
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[state];
        int fill = count > 0 ? CommandCodec.fillIds[state]
                             : 108;
        int cur = y;
        Draw.drawSprite(g, x, y, 106);
        // A second copy of background 106 is placed one 16466 frame lower to cover the taller
        // stack.
        Draw.drawSprite(g, x, y + Draw.frameHeight(fill, 16466), 106);
        Draw.drawSprite(g, x, cur, fill, 16465);
        cur += Draw.frameHeight(fill, 16465);
        Draw.drawSprite(g, x, cur, fill, 16466);
        cur += Draw.frameHeight(fill, 16466);
        Draw.drawSprite(g, x, cur, fill, 16466);
        cur += Draw.frameHeight(fill, 16466);
        Draw.drawSprite(g, x, cur, fill, 16467);
        // The number is centred on half a 16466 frame's width, and its bottom edge sits one pixel
        // below the top of the 16467 frame.
        Draw.drawNumber(g, x + Draw.frameWidth(fill, 16466) / 2, 1 + cur, count,
                Graphics.HCENTER | Graphics.BOTTOM, 116);
        Draw.drawSprite(g, x, y, icon);
    }

    /**
     * Three layers in order: background (107 when active, else 106), fill, icon; later layers
     * paint over earlier ones.
     */
    public static void drawStateIcon(Graphics g, int x, int y, int packed, boolean active) {
        int count = CommandCodec.countOf(packed);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[state];
        int fill = count > 0 ? CommandCodec.fillIds[state]
                             : 108;
        int background = active ? 107
                                : 106;
        Draw.drawSprite(g, x, y, background);
        Draw.drawSprite(g, x, y, fill);
        Draw.drawSprite(g, x, y, icon);
    }

    /**
     * Unlike the other slots, the fill here depends on `ready`, not on the count, and sprite 113
     * is overlaid using `frame` as its frame index.
     */
    public static void drawIconWithLevel(Graphics g, int x, int y, int packed, boolean active, int frame, boolean ready) {
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[state];
        int fill = ready ? CommandCodec.fillIds[state]
                         : 108;
        Draw.drawSprite(g, x, y, 106);
        Draw.drawSprite(g, x, y, fill);
        Draw.drawSprite(g, x, y, icon);
        // The overlay sits at x + iconWidth - w113/2 and y + 2*iconWidth/3 + 1; with an 18-wide
        // icon and a 10-wide sprite 113 that is (x+13, y+13).
        Draw.drawSprite(g, x + Draw.getImageWidth(icon)
                - Draw.getImageWidth(113) / 2, y + (Draw.getImageWidth(icon) << 1)
                / 3 + 1, 113, frame);
    }

    /**
     * Lays out segments+1 middle tiles between a 16462 left piece and a 16464 right piece, with
     * the icon over the left end and the count printed over the tiles.
     */
    public static void drawSegmentedBar(Graphics g, int x, int y, int packed, boolean active, int segments) {
        int count = CommandCodec.countOf(packed);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[state];
        int fill = count > 0 ? CommandCodec.fillIds[state]
                             : 108;
        int background = active ? 107
                                : 106;
        int cur = x;
        int segment = Draw.frameWidth(fill, 16463);
        // The background copies step by the middle-tile width from x itself, not from the end of
        // the left piece.
        for (int i = 0; i < segments + 1; i++)
            Draw.drawSprite(g, x + segment * i, y, background);

        Draw.drawSprite(g, x, y, fill, 16462);
        cur += Draw.frameWidth(fill, 16462);
        for (int i = 0; i < segments + 1; i++) {
            Draw.drawSprite(g, cur, y, fill, 16463);
            cur += segment;
        }

        Draw.drawSprite(g, cur, y, fill, 16464);
        Draw.drawSprite(g, x, y, icon);
        // Example: segments 2, middle width 10, left width 8 gives a number centre at x + (10 +
        // 10) + 8 = x+28, while the middle tiles run from x+8 to x+38.
        Draw.drawNumber(g, x + (segments * segment / 2 + segment) + Draw.frameWidth(fill, 16462), y
                + Draw.frameHeight(fill, 16463) / 2, count, Graphics.HCENTER | Graphics.VCENTER, 116);
    }

    /**
     * Same geometry as drawSegmentedBar but always with fill 108 and background 106, and with no
     * icon or number.
     */
    public static void drawEmptyBar(Graphics g, int x, int y, boolean active, int cols) {
        int cur = x;
        int cell = Draw.frameWidth(108, 16463);
        for (int i = 0; i < cols + 1; i++)
            Draw.drawSprite(g, x + cell * i, y, 106);

        Draw.drawSprite(g, x, y, 108, 16462);
        cur += Draw.frameWidth(108, 16462);
        for (int i = 0; i < cols + 1; i++) {
            Draw.drawSprite(g, cur, y, 108, 16463);
            cur += cell;
        }

        Draw.drawSprite(g, cur, y, 108, 16464);
    }

    /**
     * The bar itself always uses fill 108 whatever the count; only the icon and the number come
     * from the packed value.
     */
    public static void drawSegmentedBarWithMark(Graphics g, int x, int y, int packed, boolean active, int segments,
                                         int badge, boolean visible) {
        int count = CommandCodec.countOf(packed);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[state];
        int cur = x;
        int segment = Draw.frameWidth(108, 16463);
        for (int i = 0; i < segments + 1; i++)
            Draw.drawSprite(g, x + segment * i, y, 106);

        Draw.drawSprite(g, x, y, 108, 16462);
        cur += Draw.frameWidth(108, 16462);
        for (int i = 0; i < segments + 1; i++) {
            Draw.drawSprite(g, cur, y, 108, 16463);
            cur += segment;
        }

        Draw.drawSprite(g, cur, y, 108, 16464);
        Draw.drawSprite(g, x, y, icon);
        // A badge of -1 skips the overlay; any other value is the frame of sprite 113, placed as
        // in drawIconWithLevel.
        if (badge != -1)
            Draw.drawSprite(g, x + Draw.getImageWidth(icon)
                    - Draw.getImageWidth(113)
                    / 2, y + (Draw.getImageWidth(icon) << 1)
                    / 3 + 1, 113, badge);
        Draw.drawNumber(g, x + (segments * segment / 2 + segment) + Draw.frameWidth(108, 16462), y
                + Draw.frameHeight(108, 16463) / 2, count, Graphics.HCENTER | Graphics.VCENTER, 116);
    }

    /**
     * A fixed three-tile version: the count is printed over the tiles and the icon is drawn at x +
     * 2*segment, after the number so it covers it where they overlap.
     */
    public static void drawTripleBar(Graphics g, int x, int y, int packed, boolean active, int mode) {
        int count = CommandCodec.countOf(packed);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[state];
        int fill = count > 0 ? CommandCodec.fillIds[state]
                             : 108;
        int cur = x;
        int segment = Draw.frameWidth(fill, 16463);
        for (int i = 0; i < 3; i++)
            Draw.drawSprite(g, x + segment * i, y, 106);

        Draw.drawSprite(g, x, y, fill, 16462);
        cur += Draw.frameWidth(fill, 16462);
        for (int i = 0; i < 3; i++) {
            Draw.drawSprite(g, cur, y, fill, 16463);
            cur += segment;
        }

        Draw.drawSprite(g, cur, y, fill, 16464);
        // (segment << 1) / 2 is just segment, so with segment 10 and left width 8 the number
        // centres at x+18 and the icon starts at x+20.
        Draw.drawNumber(g, x + (segment << 1) / 2 + Draw.frameWidth(fill, 16462), y
                + Draw.frameHeight(fill, 16463)
                / 2, count, Graphics.HCENTER | Graphics.VCENTER, 116);
        Draw.drawSprite(g, x + (segment << 1), y, icon);
    }

    /**
     * Same layout as drawTripleBar, but the icon is always iconIds[17]; the state still chooses
     * the fill.
     */
    public static void drawTripleBarAlt(Graphics g, int x, int y, int packed, boolean active, int mode) {
        int count = CommandCodec.countOf(packed);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int icon = CommandCodec.iconIds[17];
        int fill = count > 0 ? CommandCodec.fillIds[state]
                             : 108;
        int cur = x;
        int segment = Draw.frameWidth(fill, 16463);
        for (int i = 0; i < 3; i++)
            Draw.drawSprite(g, x + segment * i, y, 106);

        Draw.drawSprite(g, x, y, fill, 16462);
        cur += Draw.frameWidth(fill, 16462);
        for (int i = 0; i < 3; i++) {
            Draw.drawSprite(g, cur, y, fill, 16463);
            cur += segment;
        }

        Draw.drawSprite(g, cur, y, fill, 16464);
        Draw.drawNumber(g, x + (segment << 1) / 2 + Draw.frameWidth(fill, 16462), y
                + Draw.frameHeight(fill, 16463)
                / 2, count, Graphics.HCENTER | Graphics.VCENTER, 116);
        Draw.drawSprite(g, x + (segment << 1), y, icon);
    }

    /**
     * Returning on max 0 keeps value * width / max from dividing by zero.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int packed, int max, boolean focused, int width) {
        if (max == 0)
            return;
        // Shifting x and y by one moves both the frame and its contents; the frame is 95 when
        // focused, else 94.
        x++;
        y++;
        int value = Math.min(CommandCodec.countOf(packed), max);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int fillId = CommandCodec.barFillIds[state];
        Draw.drawBarFrame(g, x, y, width, focused ? 95
                                                   : 94);
        // Four pixels of the width belong to the frame; the rest is the fill area.
        width -= 4;
        int filled;
        // value is capped at max, so filled never passes width. Example: width 54 leaves 50; value
        // 3 of max 10 gives 15 filled pixels, then a 2-pixel gap and 33 pixels of sprite 96 from
        // x+17.
        if ((filled = value * width / max) == width) {
            drawFillBar(g, x, y, width, fillId);
            return;
        }
        if (filled > 0) {
            drawFillBar(g, x, y, filled, fillId);
            if (width - filled - 2 > 0)
                drawFillBar(g, x + filled + 2, y, width - filled - 2, 96);
        } else {
            drawFillBar(g, x, y, width, 96);
        }
    }

    /**
     * The same bar as drawProgressBar, with frame 16461 divider ticks splitting it into one cell
     * per unit.
     */
    public static void drawProgressBarTicks(Graphics g, int x, int y, int packed, int max, boolean focused, int width) {
        x++;
        y++;
        int value = Math.min(CommandCodec.countOf(packed), max);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int fillId = CommandCodec.barFillIds[state];
        Draw.drawBarFrame(g, x, y, width, focused ? 95
                                                   : 94);
        width -= 4;
        if (value == max) {
            drawFillBar(g, x, y, width, fillId);
            // With a full bar, ticks fall at multiples of width / value across the whole fill.
            for (int i = 1; i < value; i++)
                Draw.drawSprite(g, x + i * (width / value), y, fillId, 16461);

            return;
        }
        if (value > 0) {
            // Rounds the filled length down to a multiple of value so the ticks divide it evenly.
            // Example: value 3, max 5, width 50 gives 30; ticks at x+10 and x+20, sprite 96 from
            // x+32 for 18 pixels, and one empty tick at x+30+10 = x+40.
            int filled = value * width / max / value * value;
            drawFillBar(g, x, y, filled, fillId);
            for (int i = 1; i < value; i++)
                Draw.drawSprite(g, x + i * (filled / value), y, fillId, 16461);

            if (width - filled - 2 > 0)
                drawFillBar(g, x + filled + 2, y, width - filled - 2, 96);
            // Empty ticks use the full-bar spacing width / max, counted from the end of the filled
            // part.
            for (int i = 1; i < max - value; i++)
                Draw.drawSprite(g, x + filled + i * (width / max), y, 96, 16461);

        } else {
            drawFillBar(g, x, y, width, 96);
            for (int i = 1; i < max; i++)
                Draw.drawSprite(g, x + i * (width / max), y, 96, 16461);
        }
    }

    /**
     * Fills like drawProgressBar and marks the [start, end] range with 16461 ticks clamped to
     * 0..max.
     */
    public static void drawRangeBar(Graphics g, int x, int y, int packed, int start, int end, int max,
                             boolean focused, int width) {
        x++;
        y++;
        int value = Math.min(CommandCodec.countOf(packed), max);
        int state = CommandCodec.goodsOf(packed) >> 16;
        int fillId = CommandCodec.barFillIds[state];
        Draw.drawBarFrame(g, x, y, width, focused ? 95
                                                   : 94);
        width -= 4;
        int filled = value * width / max;
        int left = Math.max(0, start);
        int right = Math.min(max, end);
        // Example: inner width 50, max 10, start 2, end 8, value 5 gives filled 25, leftX 10 and
        // rightX 40.
        int leftX = left * width / max;
        int rightX = right * width / max;
        if (filled == width) {
            drawFillBar(g, x, y, width, fillId);
            // The left mark is drawn in the fill colour only inside the filled part and never at
            // the bar's left edge.
            if (leftX < filled && leftX != 0)
                Draw.drawSprite(g, x + leftX, y, fillId, 16461);
            return;
        }
        if (filled > 0) {
            drawFillBar(g, x, y, filled, fillId);
            if (width - filled - 2 > 0)
                drawFillBar(g, x + filled + 2, y, width - filled - 2, 96);
            if (leftX < filled && leftX != 0)
                Draw.drawSprite(g, x + leftX, y, fillId, 16461);
            // The right mark is drawn in colour 96 only past the filled part and never at the
            // bar's right edge; a full bar shows no right mark.
            if (rightX > filled && rightX != width)
                Draw.drawSprite(g, x + rightX, y, 96, 16461);
        } else {
            drawFillBar(g, x, y, width, 96);
            if (rightX > filled && rightX != width)
                Draw.drawSprite(g, x + rightX, y, 96, 16461);
        }
    }

    /**
     * A zero maxOffset draws nothing and avoids dividing by zero in the thumb position.
     */
    public static void drawScrollTrack(Graphics g, int x, int y, int height, int offset, int maxOffset) {
        if (maxOffset == 0)
            return;
        // Frames 0, 16, 32 and 48 of sprite 163 give the top piece, repeating tile, bottom piece
        // and thumb; their heights drive the layout.
        int start = Draw.frameHeight(163, 0);
        int repeat = Draw.frameHeight(163, 16);
        int end = Draw.frameHeight(163, 32);
        int thumb = Draw.frameHeight(163, 48);
        int bottom = y + height - repeat - end;
        int top = y + start;
        Draw.drawSprite(g, x, y, 163, 0);
        // do-while draws at least one repeat tile even when the track is shorter than one tile.
        do
            Draw.drawSprite(g, x, top, 163, 16);
        while ((top += repeat) < bottom);
        // The last repeat tile is placed flush above the bottom piece, overlapping the previous
        // one, so no gap is left.
        Draw.drawSprite(g, x, bottom, 163, 16);
        Draw.drawSprite(g, x, y + height - end, 163, 32);
        // Example: height 100, thumb height 10, offset 3 of 9 gives y+30; offset equal to
        // maxOffset puts the thumb at the bottom.
        Draw.drawSprite(g, x, y + (height - thumb) * offset / maxOffset, 163, 48);
    }

    public static void drawArrows(Graphics g, int x, int y, int width) {
        // Cycles 0..4, one step per 100 units of HG.elapsedTime, pushing both arrows outward by
        // the same amount.
        int offset = HG.elapsedTime / 100 % 5;
        Draw.drawSprite(g, x - offset, y, 165, 16519);
        Draw.drawSprite(g, x + offset + width, y, 165, 16520);
    }

    /**
     * Draws maxLevel+1 stars 11 pixels apart, ending at x; stars 0..level get the frame 1 overlay.
     * Example: maxLevel 2, x 100 gives stars at 78, 89 and 100, and level 0 fills only the first.
     */
    public static void drawStars(Graphics g, int x, int y, int level, int maxLevel) {
        for (int i = 0; i <= maxLevel; i++) {
            Draw.drawSprite(g, x - maxLevel * 11 + i * 11, y - 4, 164, 0);
            if (level >= i)
                Draw.drawSprite(g, x - maxLevel * 11 + i * 11, y - 4, 164, 1);
        }
    }

    /**
     * With a null Graphics it only measures, returning the height so callers can lay out without
     * drawing.
     */
    public static int drawHeader(Graphics g, int x, int y, int width) {
        if (g != null)
            drawHeaderBar(g, x, y, width, 117, 16474, 16475, 16476);
        return Draw.frameHeight(117, 16475);
    }

    /**
     * Like drawHeader, measures only when g is null.
     */
    public static int drawFooter(Graphics g, int x, int y, int width) {
        if (g != null)
            drawHeaderBar(g, x, y, width, 117, 16477, 16478, 16479);
        return Draw.frameHeight(117, 16478);
    }

    /**
     * Draws the 16488..16490 strip twice, one below the other, and returns twice the strip height;
     * g must not be null.
     */
    public static int drawTextRow(Graphics g, int x, int y, int width) {
        int h = Draw.frameHeight(117, 16489);
        drawHeaderBar(g, x, y, width, 117, 16488, 16489, 16490);
        drawHeaderBar(g, x, y + h, width, 117, 16488, 16489, 16490);
        return h << 1;
    }

    /**
     * g must not be null here, unlike drawHeader and drawRow.
     */
    public static int drawDivider(Graphics g, int x, int y, int width) {
        drawHeaderBar(g, x, y, width, 117, 16480, 16481, 16482);
        return Draw.frameHeight(117, 16481);
    }

    /**
     * Like drawHeader, measures only when g is null.
     */
    public static int drawRow(Graphics g, int x, int y, int width) {
        if (g != null)
            drawHeaderBar(g, x, y, width, 117, 16483, 16484, 16485);
        return Draw.frameHeight(117, 16484);
    }

    public static void drawCenteredSlot(Graphics g, int x, int y, int packed, int segments) {
        // Shifts left by half of 18 + 10 per segment and up by 18; segments 2 gives 38, so x-19.
        int width = 18 + segments * 10;
        x -= width / 2;
        y -= 18;
        drawSegmentedBar(g, x, y, packed, false, segments);
    }

    public static void drawSmallSlot(Graphics g, int x, int y, int packed) {
        x -= 9;
        y -= 18;
        drawStateIcon(g, x, y, packed, false);
    }

    /**
     * One single-segment bar at (x-14, y-36) and, 18 pixels lower, two state icons at x-18 and x.
     */
    public static void drawThreeSlots(Graphics g, int x, int y, int p0, int p1, int p2) {
        x -= 14;
        y -= 36;
        drawSegmentedBar(g, x, y, p0, false, 1);
        x -= 4;
        y += 18;
        drawStateIcon(g, x, y, p1, false);
        x += 18;
        drawStateIcon(g, x, y, p2, false);
    }

    /**
     * One single-segment bar at (x-14, y-36) and one state icon below it at (x-9, y-18).
     */
    public static void drawTwoSlots(Graphics g, int x, int y, int p0, int p1) {
        x -= 14;
        y -= 36;
        drawSegmentedBar(g, x, y, p0, false, 1);
        x += 5;
        y += 18;
        drawStateIcon(g, x, y, p1, false);
    }

    /**
     * Stops at the first entry whose opcode is non-zero; each shown item takes 18 pixels plus a
     * separator before it.
     */
    public static void drawItemRow(Graphics g, int x, int y, int[] packed) {
        if (packed == null)
            return;
        boolean pad = true;
        // A negative x turns off the one-pixel padding around separators and moves the row right
        // by 5.
        if (x < 0) {
            pad = false;
            x += 5;
        }
        for (int i = 0; i < packed.length; i++) {
            if (CommandCodec.getOpcode(packed[i]) != 0)
                break;
            if (i > 0) {
                if (pad)
                    x++;
                // Separator frame 16509 goes before the second item and 16510 before every later
                // one.
                Draw.drawSprite(g, x, y, 152, i == 1 ? 16509
                                                    : 16510);
                x += Draw.getImageWidth(152);
                if (pad)
                    x++;
            }
            drawBoxedValue(g, x, y, packed[i], false);
            x += 18;
        }
    }

    /**
     * Unlike drawItemRow, entries equal to -1 are skipped without ending the row, no opcode is
     * checked, and x of 0 also turns off padding.
     */
    public static void drawItemRowSkipEmpty(Graphics g, int x, int y, int[] packed) {
        if (packed == null)
            return;
        int shown = 0;
        boolean pad = true;
        if (x <= 0) {
            pad = false;
            x += 5;
        }
        for (int i = 0; i < packed.length; i++) {
            if (packed[i] == -1)
                continue;
            if (shown > 0) {
                if (pad)
                    x++;
                Draw.drawSprite(g, x, y, 152, 16510);
                x += Draw.getImageWidth(152);
                if (pad)
                    x++;
            }
            drawBoxedValue(g, x, y, packed[i], false);
            x += 18;
            shown++;
        }
    }

    /**
     * Measures the padded row: 18 per shown entry plus 2 + separator width between entries.
     * Example: three entries with a 6-wide separator give 54 + 16 = 70.
     */
    public static int measureItemRow(int[] packed) {
        int width = 0;
        int shown = 0;
        for (int i = 0; i < packed.length; i++) {
            // -1 entries are tested first so they are skipped rather than ending the measurement;
            // any other entry with a non-zero opcode ends it.
            if (packed[i] != -1 && CommandCodec.getOpcode(packed[i]) != 0)
                break;
            if (packed[i] == -1)
                continue;
            if (shown > 0)
                width += 2 + Draw.getImageWidth(152);
            width += 18;
            shown++;
        }
        return width;
    }

    /**
     * Sizes a framed panel by kind, draws header, body rows and divider above (x, y), then
     * kind-specific sprites centred on (x, y), stars, optional arrows, and finally stores the body
     * rectangle in GameController.
     */
    public static void drawPanel(Graphics g, int x, int y, int kind, int frame, boolean horizontalArrows, boolean verticalArrows) {
        int width = 78;
        int rows = 2;
        if (kind == 0 || kind == 1) {
            width += 32;
            rows++;
        }
        // screenWidth * 10 / 64 exceeds 25 only from a width of 167 up; such screens give kind 11
        // a 142-wide, four-row panel.
        if (kind == 11 && Draw.screenWidth * 10 / 64 > 25) {
            width += 64;
            rows += 2;
        }
        int px = x - width / 2;
        // Rows are 16 pixels and 10 more are left for the header. Example: kind 2 at (120, 150)
        // gives width 78, rows 2 and a top of 150 - 32 - 10 = 108.
        int py = y - (rows << 4) - 10;
        int cur = py;
        cur += drawHeader(g, px, cur, width);
        for (int i = 0; i < rows; i++) {
            drawHeaderBar(g, px, cur, width, 117, 16494, 16495, 16496);
            cur += Draw.frameHeight(117, 16495);
        }

        drawDivider(g, px, cur, width);
        switch (kind) {
        case 10:
            Draw.drawSprite(g, x, y, 25);
            Draw.drawSprite(g, x, y, 41, frame + 16420);
            // Stars sit 6 pixels in from the panel's right edge at its top, with frame as the
            // filled level; kinds 96 and 112 get none.
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 12:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 49, 16445);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 0:
            Draw.drawSprite(g, x - 16, y - 16, 16, 0);
            Draw.drawSprite(g, x - 16 + 32, y, 16, 0);
            Draw.drawSprite(g, x - 16, y - 16, 45, 16430);
            Draw.drawSprite(g, x - 16 + 32, y, 45, 16433);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 1:
            Draw.drawSprite(g, x + 16, y - 16, 16, 0);
            Draw.drawSprite(g, x + 16 - 32, y, 16, 0);
            Draw.drawSprite(g, x + 16, y - 16, 47, frame + 16436);
            Draw.drawSprite(g, x + 16 - 32, y, 47, frame + 16439);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 2:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 48, frame + 16442);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 3:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 40, frame + 16417);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 4:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 30, 0);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 5:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 31, frame + 16393);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 6:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 35, frame + 16402);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 7:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 42, frame + 16423);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 8:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 36, frame + 16405);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 9:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 37, frame + 16408);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 96:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 34, 0);
            break;

        case 112:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 32, 16399);
            break;

        case 14:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 39, frame + 16414);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        case 13:
            Draw.drawSprite(g, x, y, 16, 0);
            Draw.drawSprite(g, x, y, 38, frame + 16411);
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;

        // The wide layout places four tiles in a diamond around (x, y); narrow screens draw only
        // the centre tile.
        case 11:
            if (Draw.screenWidth * 10 / 64 > 25) {
                Draw.drawSprite(g, x, y - 32, 43, 0);
                Draw.drawSprite(g, x - 32, y - 16, 43, 0);
                Draw.drawSprite(g, x + 32, y - 16, 43, 0);
                Draw.drawSprite(g, x, y, 43, 0);
                Draw.drawSprite(g, x, y - 32, 44, 16426);
                Draw.drawSprite(g, x - 32, y - 16, 44, 16427);
                Draw.drawSprite(g, x + 32, y - 16, 44, 16428);
                Draw.drawSprite(g, x, y, 44, 16429);
            } else {
                Draw.drawSprite(g, x, y, 43, 0);
            }
            drawStars(g, x + width / 2 - 6, y - (rows << 4) - 10, frame, Board.maxLevel(kind));
            break;
        }
        // The same 0..4 wobble as drawArrows moves the side arrows outward from the panel edges.
        if (horizontalArrows) {
            int wobble = HG.elapsedTime / 100 % 5;
            Draw.drawSprite(g, (x - width / 2) - wobble, y - (rows << 4) / 2, 165, 16523);
            Draw.drawSprite(g, (x + width / 2) + wobble, y - (rows << 4) / 2, 165, 16524);
        }
        if (verticalArrows) {
            int wobble = HG.elapsedTime / 100 % 5;
            Draw.drawSprite(g, x, (y - (rows << 4)) - wobble, 165, 16525);
            Draw.drawSprite(g, x, y + wobble, 165, 16512);
        }
        // panelY and panelHeight cover only the body rows, not the 10-pixel header margin; for the
        // kind 2 example these are 81, 118, 78 and 32.
        GameController.panelX = x - width / 2;
        GameController.panelY = y - (rows << 4);
        GameController.panelWidth = width;
        GameController.panelHeight = rows << 4;
    }

    // Always draws from sprite 117; the image argument is ignored.
    private static void drawHeaderBar(Graphics g, int x, int y, int width, int image, int left,
                               int middle, int right) {
        // Tiles middle frames from x + lw while below end = x + width - mw - rw, then puts one
        // last middle flush against the right piece. Example: width 40 with widths 6, 8, 6 draws
        // middles at x+6, 14, 22 and 26, and the right piece at x+34.
        int lw = Draw.frameWidth(117, left);
        int mw = Draw.frameWidth(117, middle);
        int rw = Draw.frameWidth(117, right);
        int end = x + width - mw - rw;
        int cur = x + lw;
        Draw.drawSprite(g, x, y, 117, left);
        do
            Draw.drawSprite(g, cur, y, 117, middle);
        while ((cur += mw) < end);
        Draw.drawSprite(g, end, y, 117, middle);
        Draw.drawSprite(g, x + width - rw, y, 117, right);
    }

    /**
     * Picks one of three tilings by width: frame 16457 when the width reaches its width, frame
     * 16459 alone when narrower than frame 16458, otherwise frame 16458.
     */
    static void drawFillBar(Graphics g, int x, int y, int width, int image) {
        int tile = Draw.frameWidth(image, 16457);
        int corner = Draw.frameWidth(image, 16458);
        // The right end frame 16460 is placed using frame 16458's width, whichever tile is used.
        int tx = x + width - corner;
        int cur = x;
        if (width >= tile) {
            int end = x + width - tile;
            do
                Draw.drawSprite(g, cur, y, image, 16457);
            while ((cur += tile) < end);
            Draw.drawSprite(g, end, y, image, 16457);
        } else if (width < corner) {
            int small = Draw.frameWidth(image, 16459);
            int end = x + width - small;
            do
                Draw.drawSprite(g, cur, y, image, 16459);
            while ((cur += small) < end);
            Draw.drawSprite(g, end, y, image, 16459);
            return;
        } else {
            int end = x + width - corner;
            do
                Draw.drawSprite(g, cur, y, image, 16458);
            while ((cur += corner) < end);
            Draw.drawSprite(g, end, y, image, 16458);
        }
        // End frames are drawn after the body so they cover the first and last tiles.
        Draw.drawSprite(g, x, y, image, 16456);
        Draw.drawSprite(g, tx, y, image, 16460);
    }

}

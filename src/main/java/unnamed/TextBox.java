/*
 * Stacks text items vertically in a content area contentHeight pixels tall and draws only the
 * lines that overlap the viewport, under a clip. Each item is an int[7] style record paired with
 * its lines. Mode 0 wraps each item to the inner width; any other mode keeps it as one line and
 * scrolls over-wide lines left during draw, using offsetX. addItem writes the item's top and
 * height back into the caller's array, so that array must not be shared between items. scrollBy
 * keeps scrollY between 0 and contentHeight + 2 * padY - height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Text items in a viewport: wrapped and scrolled (mode 0), or one line scrolled sideways when too long (mode 5).
public final class TextBox {

    public int width;
    public int height;
    public int contentHeight;
    public int scrollY;
    public int offsetX;
    public int offsetY;
    private int mode;
    private int padX;
    private int padY;
    // item = {anchor, top, height, font, shadow, colour, shadowColour}; lines[k] = String[] of items[k]
    private Vector items = new Vector();
    private Vector lines = new Vector();

    public TextBox(int width, int height, int mode) {
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    public void setPadding(int padX, int padY) {
        this.padX = padX;
        this.padY = padY;
    }

    public void addItem(String text, int[] item) {
        if (text == null)
            text = "";
        // The wrap width leaves padding on both sides: width 100 with padX 4 wraps at 92 pixels.
        String[] split = mode == 0 ? Strings.splitLines(text, Draw.getFont(item[3]), width - 2 * padX)
                                   : new String[] {text};
        item[1] = contentHeight;
        item[2] = split.length * Draw.getFontHeight(item[3]);
        contentHeight += item[2];
        items.addElement(item);
        lines.addElement(split);
    }

    public void setText(String text, int[] item) {
        items.removeAllElements();
        lines.removeAllElements();
        contentHeight = 0;
        scrollY = 0;
        addItem(text, item);
    }

    public int getHeight() {
        return contentHeight;
    }

    public void setHeight(int h) {
        height = h;
        scrollBy(0, 0);
    }

    public void scrollBy(int dx, int dy) {
        // With content 200, padY 5 and height 100, scrollY stays within 0 to 110; when the content
        // is shorter than the viewport, the upper bound is negative and max gives 0.
        scrollY = Math.max(0, Math.min(scrollY + dy, contentHeight + 2 * padY - height));
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0)
            left -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            left -= width;
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0)
            top -= height / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            top -= height;
        Draw.saveClip(g);
        g.setClip(left, top, width, height);
        for (int k = 0; k < items.size(); k++) {
            int[] item = (int[]) items.elementAt(k);
            String[] split = (String[]) lines.elementAt(k);
            int fh = Draw.getFontHeight(item[3]);
            int ly = top + padY + item[1] - scrollY + offsetY;
            for (int i = 0; i < split.length; i++, ly += fh) {
                if (ly + fh <= top || ly >= top + height)
                    continue;
                // Mask 13 keeps only the LEFT, RIGHT and HCENTER bits, and TOP is forced because
                // ly is each line's top.
                int lineAnchor = (item[0] & 13) | Graphics.TOP;
                int lx = left + padX;
                if ((lineAnchor & Graphics.HCENTER) != 0)
                    lx = left + width / 2;
                else if ((lineAnchor & Graphics.RIGHT) != 0)
                    lx = left + width - padX;
                if (mode != 0) {
                    int lineWidth = Draw.getFont(item[3]).stringWidth(split[i]);
                    if (lineWidth > width - 2 * padX) {
                        lx = left + padX + offsetX;
                        lineAnchor = Graphics.TOP | Graphics.LEFT;
                        // offsetX is shared by every over-wide line and drops by one for each such
                        // line drawn. Once the text has moved fully off the left edge, it restarts
                        // at width and enters again from the right.
                        if (--offsetX < -lineWidth)
                            offsetX = width;
                    }
                }
                Draw.drawString(g, lx, ly, split[i], item[3], lineAnchor, item[4], item[5], item[6]);
            }
        }
        Draw.restoreClip(g);
    }
}

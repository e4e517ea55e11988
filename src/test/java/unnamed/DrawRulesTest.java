/*
 * Tests drawing by painting into a 120-pixel square image filled with a background colour and
 * reading back which pixels changed. drawn() returns the bounding box of the changed pixels and
 * one colour; sprite() clears, then draws a frame at (60,60), so a frame's offset shows as its box
 * relative to 60. The tests cover sprite frames and colours, icon anchors, hit testing against the
 * drawn pixels and the map tile picker, and TextBox wrapping, clipping, scrolling, padding and
 * sideways ticking.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import hg.HG;
import hg.Harness;

/** Rules of Draw and TextBox on the shipped /gt table, drawn into an image. */
public class DrawRulesTest {

    /**
     * Any pixel not equal to BG counts as drawn, so BG must differ from every colour drawn.
     */
    static final int BG = 0x123456, S = 120;
    Image img;
    Graphics g;

    @BeforeClass
    public static void start() {
        Harness.boot();
    }

    @Before
    public void clear() {
        img = Image.createImage(S, S);
        g = img.getGraphics();
        g.setColor(BG);
        g.fillRect(0, 0, S, S);
    }

    int px(int x, int y) {
        int[] p = new int[1];
        // The mask drops alpha so comparisons use RGB only.
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /** {left, top, right, bottom, colour at the top-left} of what was drawn since clear(); null when nothing was. */
    int[] drawn() {
        // Rows are scanned top-down, so the first hit sets top and the colour (topmost row,
        // leftmost pixel), and each later hit can only move bottom down; left and right widen
        // freely.
        int[] r = null;
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) {
                if (px(x, y) != BG) {
                    if (r == null) r = new int[] {x, y, x + 1, y + 1, px(x, y)};
                    r[0] = Math.min(r[0], x);
                    r[2] = Math.max(r[2], x + 1);
                    r[3] = y + 1;
                }
            }
        }
        return r;
    }

    int[] sprite(int image, int frame) {
        // Clearing first makes each call measure only its own frame.
        clear();
        Draw.drawSprite(g, 60, 60, image, frame);
        return drawn();
    }

    @Test
    public void spriteDrawsGlobalFramesWithTheirOffsetAndCellsWithTheImages() {
        // flagged frame: its own size, offset and colour; colour -1 takes the image's; no image makes it another size
        assertArrayEquals(new int[] {53, 36, 67, 56, 0x3C9A3C}, sprite(24, 0x4005));
        assertArrayEquals(new int[] {51, 26, 69, 56, 0x1E6B1E}, sprite(24, 0x4003));
        assertArrayEquals(new int[] {51, 26, 69, 56, 0x707070}, sprite(164, 0x4003));
        // a flagged frame beyond the table is cell 0; cells take the image's size and offset, their own colours
        assertArrayEquals(new int[] {55, 55, 65, 65, 0x707070}, sprite(164, 0x4000 | 1000));
        assertArrayEquals(new int[] {55, 55, 65, 65, 0xFFD020}, sprite(164, 1));
        // cells without a colour of their own: the image colour shaded by (row + column) % 3
        int c0 = sprite(117, 0)[4], c1 = sprite(117, 1)[4], c2 = sprite(117, 2)[4];
        assertArrayEquals(new int[] {60, 60, 96, 96, 0xC8A878}, sprite(117, 0));
        assertEquals(c1, sprite(117, 0x10)[4]);
        assertEquals(c0, sprite(117, 0x12)[4]);
        // Shade 1 has a larger blue byte than shade 0, and shade 2 a smaller one.
        assertTrue(c1 != c0 && c2 != c0 && c1 != c2 && (c1 & 0xFF) > (c0 & 0xFF) && (c2 & 0xFF) < (c0 & 0xFF));
        // nothing: negative frame, ids outside the table, the transparent weather image
        assertNull(sprite(24, -1));
        assertNull(sprite(209, 0));
        assertNull(sprite(-1, 0));
        assertNull(sprite(14, 0));
    }

    @Test
    public void iconIgnoresTheOffsetAndPlacesByItsAnchor() {
        // The same 14 by 20 frame as the sprite test. Here only the anchor places it: centred
        // gives 60 - 7 and 60 - 10, and BASELINE places it like BOTTOM.
        int[][] cases = {
            {24, 0x4005, Graphics.TOP | Graphics.LEFT, 60, 60, 74, 80},
            {24, 0x4005, Graphics.HCENTER | Graphics.VCENTER, 53, 50, 67, 70},
            {24, 0x4005, Graphics.RIGHT | Graphics.BOTTOM, 46, 40, 60, 60},
            {24, 0x4005, Graphics.HCENTER | Graphics.BASELINE, 53, 40, 67, 60},
            {165, 3, Graphics.TOP | Graphics.RIGHT, 52, 60, 60, 68},
        };
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            clear();
            Draw.drawIcon(g, 60, 60, c[0], c[1], c[2]);
            int[] r = drawn();
            assertArrayEquals("case " + i, new int[] {c[3], c[4], c[5], c[6]}, new int[] {r[0], r[1], r[2], r[3]});
            // The drawn size must equal the frame size Draw reports.
            assertEquals(Draw.frameWidth(c[0], c[1]), r[2] - r[0]);
            assertEquals(Draw.frameHeight(c[0], c[1]), r[3] - r[1]);
        }
    }

    @Test
    public void hitTestPicksWhatIsDrawnAndTheTileCoversItsCursorDiamond() throws Exception {
        int[][] sprites = {{16, 0}, {25, 16}, {24, 0x4003}, {47, 0x4000 | 55}, {168, 0x4000 | 147}};
        // For every pixel, hitTest at the offset (60 - x, 60 - y) from the draw point must be true
        // exactly where the frame changed the pixel.
        for (int k = 0; k < sprites.length; k++) {
            sprite(sprites[k][0], sprites[k][1]);
            for (int y = 0; y < S; y++) {
                for (int x = 0; x < S; x++) {
                    assertEquals("sprite " + k + " at " + x + "," + y, px(x, y) != BG,
                            Draw.hitTest(sprites[k][0], sprites[k][1], 60 - x, 60 - y));
                }
            }
        }
        Method tile = GameController.class.getDeclaredMethod("updateTileFromScreen", int.class, int.class);
        tile.setAccessible(true);
        Field tx = GameController.class.getDeclaredField("tileX"), ty = GameController.class.getDeclaredField("tileY");
        tx.setAccessible(true);
        ty.setAccessible(true);
        int in = 0;
        synchronized (HG.class) {
            int cx = GameController.cameraX, cy = GameController.cameraY;
            // Camera at 0 so screen points equal map points; the old camera is restored at the end
            // of the block.
            GameController.cameraX = GameController.cameraY = 0;
            // The window spans 40 pixels each side of the origin horizontally and from 40 above to
            // 8 below it. Every point the picker assigns to (3,5) must lie in the hit area of
            // image 16 frame 0 drawn at that origin.
            int ox = 32 * (3 + 5), oy = 16 * (5 - 3); // origin of cell (3,5)
            for (int y = oy - 40; y < oy + 8; y++) {
                for (int x = ox - 40; x < ox + 40; x++) {
                    tile.invoke(null, x, y);
                    if (tx.getInt(null) == 3 && ty.getInt(null) == 5) {
                        in++;
                        assertTrue(x + "," + y, Draw.hitTest(16, 0, ox - x, oy - y));
                    }
                }
            }
            GameController.cameraX = cx;
            GameController.cameraY = cy;
        }
        // At 32 horizontal and 16 vertical pixels per step, a cell covers a 64 by 32 diamond of
        // 1024 points, so more than 900 picked allows for edge pixels.
        assertTrue("diamond of " + in + " px", in > 900);
    }

    @Test
    public void textBoxWrapsInsideItsPaddingAndScrollsWithClamps() {
        String text = "one two three four five six seven eight nine ten eleven twelve";
        int fh = Draw.getFontHeight(1);
        TextBox box = new TextBox(80, 30, 0);
        // addItem fills slot 1 with the item's top and slot 2 with its height. The text wraps to
        // at least three whole lines, the title follows it, and contentHeight is their sum.
        int[] a = {17, -1, -1, 1, 0, 0, 0}, b = {17, -1, -1, 2, 0, 0, 0};
        box.addItem(text, a);
        box.addItem("Title", b);
        assertEquals(0, a[1]);
        assertTrue(a[2] >= 3 * fh && a[2] % fh == 0);
        assertEquals(a[2], b[1]);
        assertEquals(Draw.getFontHeight(2), b[2]);
        assertEquals(a[2] + b[2], box.contentHeight);
        // drawn inside the viewport (TOP|HCENTER at 60,20: 20..100 x 20..50), the caller's clip restored
        g.setClip(5, 6, 107, 108);
        box.draw(g, 60, 20, 17);
        int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        assertArrayEquals(new int[] {5, 6, 107, 108}, clip);
        int[] r = drawn();
        assertTrue(r[0] >= 20 && r[1] >= 20 && r[2] <= 100 && r[3] <= 50);
        // one scroll step of a line moves the text up by a line
        int[] before = new int[80 * 30], after = new int[80 * 30];
        img.getRGB(before, 0, 80, 20, 20, 80, 30);
        box.scrollBy(0, fh);
        assertEquals(fh, box.scrollY);
        clear();
        box.draw(g, 60, 20, 17);
        img.getRGB(after, 0, 80, 20, 20, 80, 30);
        // Row r after the scroll must equal row r + fh before it, for every row still inside the
        // box.
        for (int i = 0; i < 80 * (30 - fh); i++) assertEquals("pixel " + i, before[i + 80 * fh], after[i]);
        // clamps: 0 .. contentHeight - height; setHeight re-clamps
        box.scrollBy(0, -1000);
        assertEquals(0, box.scrollY);
        box.scrollBy(0, 1000);
        assertEquals(box.contentHeight - 30, box.scrollY);
        // The largest scroll is contentHeight - height. Setting the height to contentHeight - 10
        // caps it at 10, and a height above contentHeight caps it at 0.
        box.setHeight(box.contentHeight - 10);
        assertEquals(10, box.scrollY);
        box.setHeight(box.contentHeight + 10);
        assertEquals(0, box.scrollY);
        // padding: lines wrap at width - 2 padX and stay between the margins
        TextBox padded = new TextBox(80, 200, 0);
        // 12 pixels of padding on each side wrap the text into 56 pixels. That needs more lines
        // than before, and with the box centred at 60 it keeps the text within x 32..88.
        padded.setPadding(12, 0);
        padded.addItem(text, new int[] {17, -1, -1, 1, 0, 0, 0});
        assertTrue(padded.contentHeight > a[2]);
        clear();
        padded.draw(g, 60, 0, 17);
        r = drawn();
        assertTrue(r[0] >= 32 && r[2] <= 88);
    }

    @Test
    public void oneLineBoxTicksTooLongTextSideways() {
        String text = "a line much wider than the sixty pixels of the box";
        int lw = Draw.getFont(1).stringWidth(text);
        // A box exactly one line tall; contentHeight stays one line even for text far wider than
        // the box.
        TextBox t = new TextBox(60, Draw.getFontHeight(1), 5);
        t.setText(text, new int[] {17, -1, -1, 1, 0, 0, 0});
        assertEquals(Draw.getFontHeight(1), t.contentHeight);
        t.offsetX = 30;
        // Anchor 3 is HCENTER | VCENTER. Each draw of a line wider than the box lowers offsetX by
        // 1 (30 to 29) and moves the text one pixel left.
        t.draw(g, 60, 60, 3);
        int left = drawn()[0];
        assertEquals(29, t.offsetX);
        clear();
        t.draw(g, 60, 60, 3);
        assertEquals(left - 1, drawn()[0]);
        // Once offsetX reaches minus the text width, the next draw restarts it at 60, the box
        // width.
        t.offsetX = -lw;
        t.draw(g, 60, 60, 3);
        assertEquals(60, t.offsetX);
        // a line that fits stands still, placed by its anchor
        t.setText("Hi", new int[] {17, -1, -1, 1, 0, 0, 0});
        clear();
        t.draw(g, 60, 60, 3);
        int[] r = drawn();
        assertEquals(60, t.offsetX);
        // A fitting line keeps offsetX at 60 and is centred on x = 60 within two pixels, so left
        // plus right is about 120.
        assertTrue(Math.abs(r[0] + r[2] - 120) <= 2);
    }
}

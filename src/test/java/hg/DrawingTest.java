/*
 * Checks painted frames by counting pixel colours in screen regions rather than comparing whole
 * images. pixels strips alpha so counts compare plain RGB, and text counts pixels that differ from
 * a box colour, which catches any label drawn on a solid box. One test paints the main menu. The
 * other starts a game, checks the opening panel, moves on to the map and HUD, and then opens the
 * command ring. Both soft-key boxes are checked in every painted state.
 */
package hg;

import static hg.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Draw;
import unnamed.GameController;
import unnamed.GameState;

/** Drawing: the main menu and a running game painted through HG.paint. */
public class DrawingTest {

    static int[] pixels(Image img, int x, int y, int w, int h) {
        int[] p = new int[w * h];
        img.getRGB(p, 0, w, x, y, w, h);
        // getRGB returns ARGB, so alpha is masked off before comparing with 0xRRGGBB constants.
        for (int i = 0; i < p.length; i++) p[i] &= 0xFFFFFF;
        return p;
    }

    static int count(Image img, int x, int y, int w, int h, int rgb) {
        int[] p = pixels(img, x, y, w, h);
        int n = 0;
        for (int i = 0; i < p.length; i++) if (p[i] == rgb) n++;
        return n;
    }

    /** Pixels of another colour than rgb: the (anti-aliased) text on a box of colour rgb. */
    static int text(Image img, int x, int y, int w, int h, int rgb) {
        return w * h - count(img, x, y, w, h, rgb);
    }

    static int count(Image img, int rgb) {
        return count(img, 0, 0, img.getWidth(), img.getHeight(), rgb);
    }

    /** Both bottom corners hold a soft-key box (W151 x H151, one colour along its bottom edge: nothing drawn over it)
     *  with a label on it. */
    static void assertSoftKeys(Image img) {
        int kw = Draw.getImageWidth(151), kh = Draw.getImageHeight(151), h = img.getHeight();
        // The step equals the start of the right box, so x takes two values: 0 and width - kw.
        for (int x = 0; x <= img.getWidth() - kw; x += img.getWidth() - kw) {
            int[] p = pixels(img, x, h - kh, kw, kh);
            // The last pixel of the area and the first pixel of its bottom row must share one
            // non-zero colour, so the box spans the whole bottom edge.
            int box = p[p.length - 1];
            assertEquals("soft-key box at x " + x, box, p[p.length - kw]);
            assertTrue("soft-key box at x " + x, box != 0);
            assertTrue("soft-key label at x " + x, text(img, x, h - kh, kw, kh, box) > 4);
        }
    }

    @Test
    public void mainMenuPaintsEntriesAndSoftKeys() {
        mainMenu();
        Image img = paint();
        int w = img.getWidth(), h = img.getHeight();
        assertEquals(Draw.screenWidth, w);
        assertTrue("content column", count(img, Draw.getColor(10)) > w * h / 3);
        assertTrue("selected entry", count(img, 0, 0, w, h / 2, Draw.getColor(16)) > 20);
        assertTrue("other entries", count(img, 0, 0, w, h / 2, Draw.getColor(12)) > 60);
        assertSoftKeys(img);
    }

    @Test
    public void runningGamePaintsMapHudPanelsAndSoftKeys() {
        newGame(1, 1, 1);
        assertNotNull(GameState.level);
        assertEquals(-2, GameController.stateId);
        Image img = paint();
        int w = img.getWidth(), h = img.getHeight(), kw = Draw.getImageWidth(151);
        // The area checked is the lower half between the two soft keys, one pixel clear of each.
        assertTrue("info box", count(img, kw + 1, h / 2, w - 2 * kw - 2, h / 2, 0xF0E0B8) > 2000);
        assertTrue("info text", count(img, kw + 1, h / 2, w - 2 * kw - 2, h / 2, 0) > 30);
        assertSoftKeys(img);

        // FIRE is pressed up to 40 times while a story panel (state -2) shows; states 22 and 25
        // are then closed with the right soft key.
        for (int i = 0; i < 40 && GameController.stateId == -2; i++) press(FIRE);
        if (GameController.stateId == 22 || GameController.stateId == 25) press(SOFT_RIGHT);
        assertTrue("state " + GameController.stateId, GameController.stateId == 0 || GameController.stateId == 1);
        img = paint();
        assertEquals("HUD day box", 0xC8A060, pixels(img, 1, 1, 1, 1)[0]);
        assertTrue("day number", text(img, 0, 0, 26, 26, 0xC8A060) > 4);
        assertTrue("people number", text(img, w - 20, 0, 20, 22, 0xC8A060) > 4);
        int weather = pixels(img, 26 + 8, 8, 1, 1)[0]; // HUD icon 114 right of 109: sun, rain or storm row
        assertTrue("weather icon", weather == 0xF8E030 || weather == 0x4080E0 || weather == 0x505078);
        assertTrue("terrain", count(img, 0x6AAA48) + count(img, 0x62A242) > w * h / 4);
        assertTrue("cursor", count(img, 0xFF20FF) > 0);
        assertSoftKeys(img);

        press(FIRE);
        assertEquals(2, GameController.stateId);
        img = paint();
        assertTrue("command ring", count(img, 0xD8C8A0) > 1000);
        assertTrue("message bar", count(img, kw + 1, h - 12, w - 2 * kw - 2, 12, 0xF0E0B8) > 100);
        assertSoftKeys(img);
        press(SOFT_RIGHT);
    }
}

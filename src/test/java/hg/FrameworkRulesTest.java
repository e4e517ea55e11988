/*
 * Checks the rules the menu tests rest on: how HG.sendCommand opens, backs out of and ignores
 * commands, how a language change reloads texts through the loader, that keys wait while the
 * loader runs, the two-way mapping between gameKey and Resources.mapKey, and how Strings looks up
 * and wraps text. Each test works under the HG.class lock so that frames are held off between its
 * calls.
 */
package hg;

import static hg.Harness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import unnamed.*;

/** Rules the menu jobs rest on: command dispatch, key mapping, loader key guard, Strings. */
public class FrameworkRulesTest {

    @Test
    public void sendCommandOpensGoesBackAndIgnoresUnknown() {
        mainMenu();
        synchronized (HG.class) {
            MenuList m = menu();
            // 0x4000 | id opens screen id, and 0x1005 returns one screen at a time, from 55 to 50
            // to 39, ending on the same main menu object.
            HG.sendCommand(0x4000 | 50, -1);
            HG.sendCommand(0x4000 | 55, -1);
            assertEquals(55, screen());
            HG.sendCommand(0x1005, -1);
            assertEquals(50, screen());
            HG.sendCommand(0x1005, -1);
            assertEquals(39, screen());
            assertSame(m, menu());
            HG.sendCommand(0x4000 | 49, -1);
            // 0x3000 goes back to the main menu from the settings screen and builds a new
            // MenuList.
            HG.sendCommand(0x3000, -1);
            assertEquals(39, screen());
            assertNotSame(m, menu());
            m = menu();
            // None of these codes may change the menu, the screen, the loader or the level.
            int[] ignored = {-1, 0, 2, 7, 0x1006, 0x2000, 0x5000 + 56, 0x6001, 0x7000};
            for (int i = 0; i < ignored.length; i++) {
                HG.sendCommand(ignored[i], 0);
                assertSame(m, menu());
                assertEquals(39, screen());
                assertNull(field(HG.class, null, "loader"));
                assertNull(GameState.level);
            }
        }
    }

    @Test
    public void languageCommandReloadsTextsAndRestartsMenuMusic() {
        mainMenu();
        synchronized (HG.class) {
            HG.sendCommand(0x4000 | 49, -1);
            // Command 15 from settings drops the menu and starts the loader; once idle, the main
            // menu returns with its texts reloaded.
            HG.sendCommand(15, 0);
            assertNull(menu());
            assertNotNull(field(HG.class, null, "loader"));
            assertEquals(0, HG.getSetting(0));
        }
        idle();
        synchronized (HG.class) {
            assertEquals(39, screen());
            assertEquals("Play", Strings.get(0x20001));
            // the loader's halt() must forget the group, else setSound(0) returns early and the menu stays silent
            Object[] players = (Object[]) field(ag.class, null, "players");
            assertNotNull(players[0]);
        }
    }

    @Test
    public void keysAreIgnoredWhileTheLoaderRunsAndCommand3LeavesTheGame() {
        mainMenu();
        synchronized (HG.class) {
            HG.sendCommand(0x4000 | 47, -1);
            // From screen 47, command 14 creates the level and starts the loader; the '*' and soft
            // key tapped meanwhile must neither end the level nor leave the game view.
            HG.sendCommand(14, -1);
            assertNotNull(GameState.level);
            assertNotNull(field(HG.class, null, "loader"));
        }
        tap('*');
        tap(SOFT_RIGHT);
        idle();
        synchronized (HG.class) {
            assertEquals(-1, screen());
            assertFalse(Backdrop.levelEnded);
            assertTrue(GameController.stateId != -1);
            // Record 3 is deleted first, and it is still absent after command 3 clears the level
            // and the main menu returns.
            Utils.deleteRecord(3);
            HG.sendCommand(3, 0);
            assertNull(GameState.level);
        }
        idle();
        assertEquals(39, screen());
        assertFalse(Utils.hasRecord(3));
    }

    @Test
    public void keyCodesMapToGameKeysAndBack() throws Exception {
        boot();
        Method gameKey = HG.class.getDeclaredMethod("gameKey", int.class);
        gameKey.setAccessible(true);
        // Keys 2, 4, 6, 8 and 5 map to game keys 2 to 6; other digits, unknown codes and 0 give 0.
        int[][] alt = {{'2', 2}, {'4', 3}, {'6', 4}, {'8', 5}, {'5', 6}, {'1', 0}, {'0', 0}, {'9', 0}, {-8, 0}, {0, 0}};
        for (int i = 0; i < alt.length; i++) {
            assertEquals("code " + alt[i][0], alt[i][1], gameKey.invoke(null, alt[i][0]));
        }
        int[] keys = {2, 3, 4, 5, 6, 7, 8, 19, 20};
        int[] codes = {-1, -3, -4, -2, -5, -6, -7, '*', '#'};
        // Each game key maps to one MIDP code and gameKey maps it back; keys outside the table,
        // such as 0, 21 and -1, give 0.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(codes[i], Resources.mapKey(keys[i]));
            assertEquals(keys[i], gameKey.invoke(null, codes[i]));
            assertTrue(codes[i] % 100 != 0);
        }
        assertEquals(0, Resources.mapKey(0));
        assertEquals(0, Resources.mapKey(21));
        assertEquals(0, Resources.mapKey(-1));
    }

    @Test
    public void stringsGetAddFlushAndSplitLines() {
        mainMenu();
        synchronized (HG.class) {
            // Unknown ids, including an id past the added strings, give "".
            assertEquals("", Strings.get(0x12345));
            assertEquals("", Strings.get(0x7F0000 + 4000));
            assertEquals("Up: build  Left: town  Right: goods  Down: status", Strings.get(53));
            // Added strings get 0x7F above bit 16 and are gone after flush.
            int id = Strings.addString("hello", false);
            assertEquals(0x7F, id >>> 16);
            assertEquals("hello", Strings.get(id));
            Strings.flush();
            assertEquals("", Strings.get(id));

            Font f = Font.getDefaultFont();
            // Empty text gives no lines, and "\n" forces a break even when the width is ample.
            assertEquals(0, Strings.splitLines("", f, 100).length);
            assertArrayEquals(new String[] {"a", "b c"}, Strings.splitLines("a\nb c", f, 1000));
            String s = "one two three four five six seven eight nine ten";
            int w = f.stringWidth("one two three");
            // At the width of "one two three", every line must fit, there must be at least 4
            // lines, and joining them with single spaces must give back the text, so no word is
            // lost or split.
            String[] lines = Strings.splitLines(s, f, w);
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                assertTrue(lines[i], f.stringWidth(lines[i]) <= w);
                joined.append(i > 0 ? " " : "").append(lines[i]);
            }
            assertTrue(lines.length >= 4);
            assertEquals(s, joined.toString());
            // A word wider than the limit is kept whole on a line of its own.
            assertArrayEquals(new String[] {"x", "unbreakable", "y"}, Strings.splitLines("x unbreakable y", f,
                f.stringWidth("x y")));
        }
    }
}

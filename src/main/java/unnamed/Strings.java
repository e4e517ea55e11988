/*
 * Looks up display texts by int id. reset loads the table for the language chosen in setting 0
 * from /t followed by the language number, falling back to language 0, and open reads the language
 * names once from /l. Both go through readLines. Ids in bank 0x7F come instead from addString,
 * which hands out ids in order until flush empties that list. splitLines breaks a text at '\n' and
 * then word-wraps each paragraph to a pixel width measured with a Font.
 */
package unnamed;

import hg.HG;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Texts by id (bank << 16 | index) from /t<language>, the language list /l and strings registered at run time. */
public final class Strings {

    /**
     * reset replaces this table as a whole, so get never sees a half-filled one.
     */
    private static Hashtable texts = new Hashtable();

    private static Vector extra = new Vector();

    private static Vector names;

    public static String get(int id) {
        // In bank 0x7F the low 16 bits index the run-time list. An index past its end gives an
        // empty string, as does an unknown id.
        if ((id >>> 16) == 0x7F) {
            int index = id & 0xFFFF;
            return index < extra.size() ? (String) extra.elementAt(index) : "";
        }
        String s = (String) texts.get(new Integer(id));
        return s != null ? s : "";
    }

    public static void open() {
        if (names == null) {
            names = readLines("/l");
        }
    }

    public static Vector getNames() {
        return names;
    }

    public static void reset() {
        int language = HG.getSetting(0);
        // A language index outside the list falls back to 0. So does a missing list when open has
        // not run or /l could not be read.
        if (names == null || language < 0 || language >= names.size()) {
            language = 0;
        }
        Hashtable table = new Hashtable();
        Vector lines = readLines("/t" + language);
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int eq = line.indexOf('=');
                // Lines without '=', or starting with it, are skipped. A key that is not a number
                // is skipped by the catch.
                if (eq <= 0) {
                    continue;
                }
                try {
                    // Only the key is trimmed, so the value keeps its leading and trailing spaces.
                    table.put(new Integer(Integer.parseInt(line.substring(0, eq).trim())), unescape(line.substring(eq + 1)));
                } catch (NumberFormatException e) {
                }
            }
        }
        texts = table;
    }

    public static void flush() {
        extra.removeAllElements();
    }

    public static int addString(String s, boolean keep) {
        extra.addElement(s);
        // Example: with two strings already added, the third gets 0x7F0002.
        return 0x7F0000 + extra.size() - 1;
    }

    public static String[] splitLines(String s, Font font, int width) {
        if (s == null || s.length() == 0) {
            return new String[0];
        }
        if (font == null) {
            font = Font.getDefaultFont();
        }
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int nl = s.indexOf('\n', start);
            // Each '\n' starts a new paragraph, and an empty paragraph still yields one empty
            // line.
            wrap(nl < 0 ? s.substring(start) : s.substring(start, nl), font, width, lines);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Greedy word wrap of one paragraph at spaces; a word wider than the width keeps a line of its own. */
    private static void wrap(String p, Font font, int width, Vector out) {
        StringBuffer line = new StringBuffer();
        int i = 0;
        // The loop runs once more with i at the length so that the last word is handled.
        // Consecutive spaces give empty words, which add a space to a non-empty line.
        while (i <= p.length()) {
            int sp = p.indexOf(' ', i);
            if (sp < 0) {
                sp = p.length();
            }
            String word = p.substring(i, sp);
            if (line.length() == 0) {
                line.append(word);
            } else if (font.stringWidth(line.toString() + ' ' + word) <= width) {
                line.append(' ').append(word);
            } else {
                out.addElement(line.toString());
                line.setLength(0);
                line.append(word);
            }
            i = sp + 1;
        }
        // The last line is added even when it is empty.
        out.addElement(line.toString());
    }

    /** Lines of a UTF-8 text resource without '\r', empty lines and '#' comments; null if it is missing. */
    private static Vector readLines(String path) {
        InputStream in = null;
        try {
            in = Utils.getResource(path);
            if (in == null) {
                return null;
            }
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer text = new StringBuffer();
            char[] buffer = new char[512];
            int n;
            while ((n = reader.read(buffer, 0, buffer.length)) > 0) {
                text.append(buffer, 0, n);
            }
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            for (int i = 0; i <= text.length(); i++) {
                // An extra '\n' after the end makes the loop emit the last line.
                char c = i < text.length() ? text.charAt(i) : '\n';
                if (c == '\n') {
                    // Empty lines are dropped, and so are lines beginning with '#'. Lines holding
                    // only spaces are kept.
                    if (line.length() > 0 && line.charAt(0) != '#') {
                        lines.addElement(line.toString());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append(c);
                }
            }
            return lines;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Turns the two characters '\' 'n' into a line break. */
    private static String unescape(String s) {
        int i = s.indexOf("\\n");
        if (i < 0) {
            return s;
        }
        StringBuffer b = new StringBuffer();
        int start = 0;
        while (i >= 0) {
            b.append(s.substring(start, i)).append('\n');
            // Skips the two characters of the escape before searching again.
            start = i + 2;
            i = s.indexOf("\\n", start);
        }
        return b.append(s.substring(start)).toString();
    }

    private Strings() {
    }
}

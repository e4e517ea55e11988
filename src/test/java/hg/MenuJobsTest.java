/*
 * Drives the MIDlet with key taps as a player would, from boot through the main menu, Play,
 * settings, deleting saved data, help, about and sound effects, checking screen ids, labels,
 * records and SoundPlayer fields. The steps run in name order, so step3 runs before step4 even
 * though it is written after it, and most steps begin from the main menu reached through Harness.
 */
package hg;

import static hg.Harness.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/** Start, menus, settings, help/about, sound; driven by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    /**
     * Reads a static int field of SoundPlayer by name, such as currentSound or playingGroup.
     */
    static int sound(String name) {
        return ((Integer) field(SoundPlayer.class, null, name)).intValue();
    }

    /**
     * Item slot 3 holds the label's string id.
     */
    static String label(int i) {
        return Strings.get(menu().getItem(i)[3]);
    }

    /**
     * Joins every label, each followed by '|', so that a whole menu is compared as one string.
     */
    static String labels() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < menu().getItemCount(); i++) sb.append(label(i)).append('|');
        return sb.toString();
    }

    /**
     * Writes the id as the record's content and requires the commit to succeed, so hasRecord(id)
     * then holds.
     */
    static void writeRecord(int id) throws Exception {
        Utils.beginRecord(id).writeInt(id);
        assertTrue(Utils.commitRecord());
    }

    @Test
    public void step1StartLoadsAndShowsMainMenuWithMusic() {
        boot();
        synchronized (HG.class) {
            assertNotNull(HG.midlet);
            assertEquals(39, screen());
            assertEquals("Play", Strings.get(0x20001));
            // After boot the menu has 38 sounds loaded and music group 0 playing as sound 0.
            assertEquals(38, sound("soundCount"));
            assertTrue(field(SoundPlayer.class, null, "player") instanceof ag);
            assertEquals(-5, Resources.mapKey(6));
            assertEquals(0, sound("currentSound"));
            assertEquals(0, sound("playingGroup"));
        }
    }

    @Test
    public void step2MainMenuPlayAndBack() throws Exception {
        mainMenu();
        assertEquals("Play|Settings|Help|About|Exit|", labels());
        // Exit's command 8 is also the right soft key's command.
        assertEquals(8, menu().getItem(4)[4]);
        assertEquals(8, menu().rightCommand);
        synchronized (HG.class) {
            Utils.deleteRecord(3);
        }
        // With record 3 absent, Play offers only "Free game", and backing out returns to 39 with
        // the first item selected.
        tap(SOFT_LEFT);
        assertEquals(40, screen());
        assertEquals("Free game|", labels());
        tap(FIRE);
        assertEquals(47, screen());
        tap(SOFT_RIGHT);
        assertEquals(40, screen());
        tap(SOFT_RIGHT);
        assertEquals(39, screen());
        assertEquals(0, menu().getSelectedIndex());
        synchronized (HG.class) {
            writeRecord(3);
        }
        // With record 3 present, Play asks Continue or New game, and New game deletes record 3
        // before opening screen 47.
        tap(FIRE);
        tap(FIRE);
        assertEquals(43, screen());
        assertEquals("Continue|New game|", labels());
        tap(DOWN);
        tap(FIRE);
        assertEquals(47, screen());
        assertFalse(Utils.hasRecord(3));
        tap(SOFT_RIGHT);
        assertEquals(39, screen());
        synchronized (HG.class) { // a menu with no items takes keys
            // An empty MenuList that has been laid out must answer a key with false.
            MenuList empty = new MenuList();
            empty.layout(false);
            assertFalse(empty.handleKey(5, false, false));
        }
    }

    @Test
    public void step4SoundCheckboxAppliesAtOnceAndPersists() throws Exception {
        synchronized (HG.class) {
            // Sound is turned on first, so the checkbox starts checked (box[6] is 1) and sound 0
            // plays.
            HG.applySetting(1, 1);
        }
        mainMenu();
        tap(DOWN);
        tap(FIRE);
        assertEquals(49, screen());
        int[] box = menu().getItem(0);
        assertEquals("Sound", label(0));
        assertEquals(1, box[6]);
        synchronized (HG.class) {
            assertEquals(0, sound("currentSound"));
        }
        // Firing the checkbox clears setting 1 at once, stops the current sound and stores 0 in
        // byte 1 of record 0, and reloading the settings from that record reads 0 again.
        tap(FIRE);
        synchronized (HG.class) {
            assertEquals(0, HG.getSetting(1));
            assertEquals(-1, sound("currentSound"));
            DataInputStream in = Utils.readRecord(0);
            byte[] stored = new byte[8];
            in.readFully(stored);
            assertEquals(0, stored[1]);
            setField(HG.class, null, "settings", null);
            Method load = HG.class.getDeclaredMethod("loadSettings");
            load.setAccessible(true);
            load.invoke(null);
            assertEquals(0, HG.getSetting(1));
        }
        tap(SOFT_RIGHT);
        assertEquals(39, screen());
        synchronized (HG.class) {
            // On the main menu no group plays while sound is off, and group 0 restarts once it is
            // turned on again.
            assertEquals(-1, sound("playingGroup"));
        }
        tap(FIRE);
        tap(FIRE);
        assertEquals(1, HG.getSetting(1));
        tap(SOFT_RIGHT);
        synchronized (HG.class) {
            assertEquals(0, sound("playingGroup"));
        }
    }

    @Test
    public void step3DeleteAllSavedDataAsksThenResets() throws Exception {
        mainMenu();
        synchronized (HG.class) {
            HG.applySetting(1, 0);
            for (int i = 1; i < 4; i++) writeRecord(i);
        }
        tap(DOWN);
        tap(FIRE);
        tap(DOWN);
        tap(FIRE);
        // Delete all opens confirmation screen 52 with Yes selected, and the right soft key
        // cancels back to settings with records 0 to 3 kept.
        assertEquals(52, screen());
        assertEquals("Yes", label(menu().getSelectedIndex()));
        tap(SOFT_RIGHT);
        assertEquals(49, screen());
        for (int i = 0; i < 4; i++) assertTrue(Utils.hasRecord(i));
        // Confirming removes records 0 to 3, the settings record included, and sound reads 1
        // again.
        tap(FIRE);
        tap(FIRE);
        assertEquals(54, screen());
        synchronized (HG.class) {
            for (int i = 0; i < 4; i++) assertFalse("record " + i, Utils.hasRecord(i));
            assertEquals(1, HG.getSetting(1));
        }
        press(FIRE);
        assertEquals(39, screen());
    }

    @Test
    public void step5HelpAndAbout() {
        mainMenu();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(50, screen());
        // Help shows one long text item with string id 0x30000 + 50, and paint must draw it
        // without throwing.
        assertEquals(0x30000 + 50, menu().getItem(0)[3]);
        assertTrue(label(0).length() > 20);
        paint();
        tap(SOFT_RIGHT);
        assertEquals(39, screen());
        tap(DOWN);
        tap(FIRE);
        assertEquals(55, screen());
        String about = labels();
        assertTrue(about, about.startsWith("(c) 2009|"));
        // About must show the version read from the MIDlet-Version property.
        assertTrue(about, about.indexOf("|Version " + HG.midlet.getAppProperty("MIDlet-Version") + "|") > 0);
        assertTrue(about, about.indexOf("|Townsmen|") > 0);
        paint();
        tap(SOFT_RIGHT);
        assertEquals(39, screen());
    }

    @Test
    public void step6EffectsPlayOnlyWithSoundOn() {
        mainMenu();
        synchronized (HG.class) {
            // soundTable keeps 11 ints per sound, and the first of them reads -1 for a sound that
            // is not playing.
            int[] t = (int[]) field(SoundPlayer.class, null, "soundTable");
            SoundPlayer.stopAll();
            HG.applySetting(1, 0);
            t[2 * 11] = 0; // the ambient sound (priority 1) counts as playing: an effect (3) cuts it when it plays
            // With sound off, play(30) leaves both entries as they were; with sound on, the effect
            // cuts the ambient sound.
            SoundPlayer.play(30);
            assertEquals(0, t[2 * 11]);
            assertEquals(-1, t[30 * 11]);
            HG.applySetting(1, 1);
            SoundPlayer.play(30);
            assertEquals(-1, t[2 * 11]);
            SoundPlayer.stopAll();
        }
    }
}

/*
 * Plays the sounds described by SoundPlayer.soundTable, 11 ints per sound, where int 2 is a format
 * code looked up in MIME. Each play first stops the id, which also lets ensure size the static
 * player and paused arrays from SoundPlayer.soundCount. It then builds a fresh Player from
 * SoundPlayer.openSoundStream. soundTable[idx * 11] records the state: 0 while a player is live,
 * and -1 after a stop, a failure or the end of the media. pauseAll and resumeAll stop and restart
 * only the players that were running, and playerUpdate frees a slot when its player ends or
 * closes.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** The MMAPI sound driver, created by SoundPlayer through reflection: one Player per sound id. */
public final class ag implements PlayerListener {

    /**
     * Format codes whose entry is null, or that lie outside the array, are not played.
     */
    private static final String[] MIME = {null, "audio/midi", "audio/amr", null, "application/vnd.smaf", null,
            "audio/x-wav", "audio/mpeg"};

    private static Player[] players;

    /**
     * Marks the players that pauseAll stopped, so resumeAll restarts only those.
     */
    private static boolean[] paused;

    public ag() {
    }

    public void play(int idx) {
        stop(idx);
        if (players == null || idx < 0 || idx >= players.length) {
            return;
        }
        Player p = null;
        InputStream in = null;
        try {
            int format = SoundPlayer.soundTable[idx * 11 + 2];
            if (format < 0 || format >= MIME.length || MIME[format] == null) {
                return;
            }
            in = SoundPlayer.openSoundStream(idx);
            if (in == null) {
                return;
            }
            p = Manager.createPlayer(in, MIME[format]);
            if (p == null) {
                in.close();
                return;
            }
            p.addPlayerListener(this);
            p.realize();
            p.prefetch();
            players[idx] = p;
            // The id is marked live before start; if start throws, the catch block sets it back to
            // -1.
            SoundPlayer.soundTable[idx * 11] = 0;
            p.start();
        } catch (Throwable t) {
            // Any failure clears the slot and closes whatever was opened: the player if one was
            // made, otherwise the stream.
            players[idx] = null;
            SoundPlayer.soundTable[idx * 11] = -1;
            if (p != null) {
                p.close();
            } else if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    public void stop(int idx) {
        if (!ensure() || idx < 0 || idx >= players.length) {
            return;
        }
        Player p = players[idx];
        players[idx] = null;
        paused[idx] = false;
        SoundPlayer.soundTable[idx * 11] = -1;
        if (p != null) {
            try {
                p.close();
            } catch (Throwable t) {
            }
        }
    }

    public void halt() {
        if (!ensure()) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    /** Nothing to prepare on MMAPI: play() has realized and prefetched the player already. */
    public static void prepare(int idx) {
    }

    public static void pauseAll() {
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            Player p = players[i];
            try {
                if (p != null && p.getState() == Player.STARTED) {
                    p.stop();
                    paused[i] = true;
                }
            } catch (Throwable t) {
            }
        }
    }

    public static void resumeAll() {
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            Player p = players[i];
            try {
                if (paused[i] && p != null) {
                    p.start();
                }
            } catch (Throwable t) {
            }
            // Cleared for every slot, so a later resumeAll does nothing unless pauseAll runs
            // again.
            paused[i] = false;
        }
    }

    public void playerUpdate(Player player, String event, Object data) {
        boolean ended = PlayerListener.END_OF_MEDIA.equals(event);
        // Only END_OF_MEDIA and CLOSED matter. The CLOSED event that stop's close() produces finds
        // no match, because stop has already nulled the slot.
        if (players == null || (!ended && !PlayerListener.CLOSED.equals(event))) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player) {
                players[i] = null;
                paused[i] = false;
                SoundPlayer.soundTable[i * 11] = -1;
                if (ended) {
                    player.close();
                }
            }
        }
    }

    /** Makes the player arrays once the sound table is loaded; false while there is none. */
    private static boolean ensure() {
        if (players == null && SoundPlayer.soundTable != null) {
            players = new Player[SoundPlayer.soundCount];
            paused = new boolean[SoundPlayer.soundCount];
        }
        return players != null;
    }
}

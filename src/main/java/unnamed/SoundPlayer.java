package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Each sound occupies 11 consecutive ints in soundTable, so sound n starts at n*11. A play state
 * of 0 marks a playing sound.
 */
public final class SoundPlayer
{

    // FIELDS
    protected static int   soundCount  = 0;     // number of sounds in soundTable
    // props of all the sounds available, 11 ints per sound:
    // [0] play state, [1] flags, [2] format, [3] priority, [4] group,
    // [9] played-once mark, [10] merged sound
    protected static int[] soundTable   = null;
    /**
     * This stays null until loadPlayer succeeds. Play, stop, stopAll, pause and resume then do
     * nothing.
     */
    private static ag        player      = null;     // sound driver instance
    private static int     currentSound = -1;       // currently selected sound group
    private static int     playingGroup = -1;       // group of the sound currently being played

    // METHODS

    //-----------------------------------------------------------------------------
    // Loads the "/st" resource and parses its contents into our soundTable.
    //-----------------------------------------------------------------------------
    public static final void loadTable()
    {
        // Read errors are swallowed. Slots after the failure stay all zero, and soundTable stays
        // null if the error comes before allocation.
        try
        {
            // The resource holds a short count, then one flags byte per sound. A flags value of -1
            // marks an empty slot with no more bytes; otherwise four bytes, an int and two more
            // bytes follow.
            DataInputStream in = new DataInputStream( Utils.getResource( "/st" ) );
            soundCount = in.readShort();
            SoundPlayer.soundTable = new int[soundCount*11];
               
            for (int i=0; i<soundCount; ++i)
            {
                int j = (i * 11);

                // Get the sound properties of each sound and put it in its
                // corresponding slot of our table
                int flags = (SoundPlayer.soundTable[j+1] = in.readByte());

                // Slot 8 is never written and stays 0.
                if (flags != -1)
                {
                    SoundPlayer.soundTable[j+2] = in.readByte();
                    SoundPlayer.soundTable[j+3] = in.readByte();
                    SoundPlayer.soundTable[j+4] = in.readByte();
                    SoundPlayer.soundTable[j+5] = in.readByte();
                    SoundPlayer.soundTable[j+6] = in.readInt();
                    SoundPlayer.soundTable[j+7] = in.readByte();
                    SoundPlayer.soundTable[j+9] = 0;
                    // A loaded sound starts as not playing.
                    SoundPlayer.soundTable[j] = -1;
                    SoundPlayer.soundTable[j+10] = in.readByte();
                }
                else
                {
                    // Format -1 makes play return early, and merge and group -1 keep the slot out
                    // of merging and of group selection.
                    SoundPlayer.soundTable[j+1] = 0;
                    SoundPlayer.soundTable[j+2] = -1;
                    SoundPlayer.soundTable[j+3] = 0;
                    SoundPlayer.soundTable[j+4] = -1;
                    SoundPlayer.soundTable[j+5] = -1;
                    SoundPlayer.soundTable[j+6] = -1;
                    SoundPlayer.soundTable[j+7] = -1;
                    SoundPlayer.soundTable[j+9] = 0;
                    SoundPlayer.soundTable[j] = -1;
                    SoundPlayer.soundTable[j+10] = -1;
                }
            }

            in.close();
        }
        catch (Throwable t)
        {
        }
    }

    //-----------------------------------------------------------------------------
    // Prepares the sound player for use.
    //-----------------------------------------------------------------------------
    public static void loadPlayer()
    {
        try
        {
            // The driver is loaded by name. On any failure player stays null and sound is silently
            // disabled.
            player = (ag) Class.forName("unnamed.ag").newInstance();
        }
        catch (Throwable t)
        {
        }
    }

    //-----------------------------------------------------------------------------
    // Opens (and returns) a binary stream (or NULL) with the file containing the
    // requested sound.
    //-----------------------------------------------------------------------------
    protected static InputStream openSoundStream(int idx)
    {       
        int i = idx * 11;
        InputStream inputStream = null;

        try
        {
            String extension = null;
				
    	    // Create the file name for the requested sound and return an
    	    // input stream for its data.
            switch (SoundPlayer.soundTable[i+2])
            {
                case 1:
                    extension = ".mid";
                    break;
                case 2:
                    extension = ".amr";
                    break;
                case 4:
                    extension = ".mmf";
                    break;
                case 6:
                    extension = ".wav";
                    break;
    			case 7:
    				extension = ".mp3";
    				break;
            }

            // Only indices below 10 get a leading zero. Index 7 with format 1 opens "/07.mid", and
            // index 12 with format 6 opens "/12.wav".
            inputStream = Utils.getResource(((idx < 10 ) ? "/0" : "/" ) + idx + extension);
        }
        catch (Throwable t) {}

        return inputStream;
	}

	//-----------------------------------------------------------------------------
	// Gets the priority of a sound effect
	//-----------------------------------------------------------------------------
	public static int getPriority(int idx)
	{       
        // A negative index returns priority 1 without reading the table.
        if (idx < 0) return 1;
        else return SoundPlayer.soundTable[(idx * 11) + 3];
	}

    //-----------------------------------------------------------------------------
    // Selects the background sound group for the current game state; this may
    // be called every time the game state changes.
    //-----------------------------------------------------------------------------
    public static void setSound(int sound)
    {
        // If we asked for the already playing sound, we return immediately.
        if (playingGroup == sound)
        {
            // Asking for the group that is already playing only reselects it and does not restart
            // it.
            currentSound = sound;
            return;
        }
        else if (currentSound == sound) return;
        // When a player exists, stopAll also resets currentSound to -1, just before it is set
        // again below.
        stopAll();

        // Select the requested sound
        currentSound = sound;
        // A value of -1 means silence: everything has stopped and nothing new starts.
        if (sound == -1) return;

        // Start playing the requested sound
        HG.getSetting(4);
        if ((HG.getSetting(1) != 0) ||
            (HG.getSetting(3) != 0))
        {
            playGroup(currentSound);
        }
    }

    //-----------------------------------------------------------------------------
    // Determines whether to play or not a sound effect. It also takes care
    // of the merged sounds.
    //-----------------------------------------------------------------------------
    public static final void play(int idx)
    {
      try
      {
        if (player != null)
        {
            int i = idx * 11;
    
            // If this sound should be merged into another sound, we do the appropriate stuff here:
    		if (SoundPlayer.soundTable[i + 10] != -1)
    			idx = SoundPlayer.soundTable[i + 10];
    			
            // If the sound has no data file, we return immediately.
    		if (SoundPlayer.soundTable[idx*11+2] == -1) 
    			return;
    
            // If the sound is supposed to be either VIBRATION_SOUND/SOUND_SOUND and the current
            // settings do not allow for that sound to be played, we return immediately.
            boolean vibrationFlag = ((SoundPlayer.soundTable[i+1] & 0x20) != 0);
            boolean soundFlag = ((SoundPlayer.soundTable[i+1] & 0x10) != 0);
            boolean vibrationOn = (HG.getSetting(2) != 0);
            boolean soundOn = (HG.getSetting(1) != 0);
    		
    		if ((vibrationFlag && !vibrationOn) || (soundFlag && !soundOn)) return;
    
            // If this sound is already playing, we return immediately.
            if (SoundPlayer.soundTable[i] == 0) return;
            int priority = SoundPlayer.soundTable[i + 3];
        
            // Check with the other playing sounds.  Less important ones are
            // stopped; as soon as one is at least as important as this sound,
            // do nothing more.
            for (int j=0; j<SoundPlayer.soundCount; ++j)
            {
                if (SoundPlayer.soundTable[j*11] == 0)
                {
                    if (SoundPlayer.soundTable[j*11+3] >= priority)
                    {
    					return;
                    }
                    else if (SoundPlayer.soundTable[j*11+3] < priority)
                    {
                        SoundPlayer.stop(j);
                    }
                }
            }

            // Play the sound.
            player.play(idx);
            ag.prepare(idx);
            // The group comes from the original slot, not the merged one.
            playingGroup = soundTable[i + 4];
        }
      }
      catch (Throwable t) { }
    }

    //-----------------------------------------------------------------------------
    // Plays a random sound in the corresponding sound group passed as a
    // parameter.
    //-----------------------------------------------------------------------------
    public static final void playGroup(int group)
    {
        int count = 0;
        // Count the number of sounds in this group.
        for (int i=0; i<SoundPlayer.soundCount; ++i)
        {
            if (SoundPlayer.soundTable[ (i*11) + 4] == group) count++;                
        }

        // If there actually are some sounds in this group, select a
        // random one and play it.
        if (count > 0)
        {
            // The selected-th matching sound in table order is played. If selected is not below
            // count, nothing matches and nothing plays.
            int selected = Utils.randomInt(count);

            for (int i=0, k=0; i<SoundPlayer.soundCount; ++i)
            {
                if (SoundPlayer.soundTable[i*11 + 4] == group)
                {
                    if (k == selected)
                    {
                        SoundPlayer.play(i);
                        break;
                    }
                    else ++k;
                }
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Stops a currently playing sound.
    //-----------------------------------------------------------------------------
    public static final void stop(int idx)
    {
        if (player != null)
        {
            // If this sound was merged with another, stop the respective merged sound
            if( SoundPlayer.soundTable[idx*11+10] != -1 )
                idx = SoundPlayer.soundTable[idx*11+10];
                
            player.stop( idx );
            // This clears playingGroup whichever sound is stopped, so the next setSound for that
            // group restarts it.
            playingGroup = -1;
        }
    }

    //-----------------------------------------------------------------------------
    // Stops all the currently playing sounds.
    //-----------------------------------------------------------------------------
    public static final void stopAll()
    {
        if (player != null)
        {
            for (int i=0; i<SoundPlayer.soundCount; ++i)
            {
                // Only sounds whose play state is 0 are stopped.
                if (SoundPlayer.soundTable[i*11] == 0) player.stop(i);
            }

            playingGroup = -1;
            currentSound = -1;
        }
    }

    //-----------------------------------------------------------------------------
    // Pauses all the sound players.
    //-----------------------------------------------------------------------------
    public static final void pause()
    {
        try
        {
            if (player != null)
            {
                ag.pauseAll();
            }
        }
        catch (Throwable t) { }
    }

    //-----------------------------------------------------------------------------
    // Resumes playing all sounds
    //-----------------------------------------------------------------------------
    public static final void resume()
    {
        try
        {
            if (player != null)
            {
                ag.resumeAll();
            }
        }
        catch (Throwable t) { }
    }

    //-----------------------------------------------------------------------------
    // Sets the flag "already played" for every sound in the group
    //-----------------------------------------------------------------------------
    public static void flagGroup(int group)
    {
        // Negative groups are ignored, so sounds with group -1 are never flagged here.
        if (group < 0) return;
    
        for (int i=0; i<soundCount; ++i)
        {
            if (soundTable[i*11+4] == group)
            {
                flagSound(i);
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Marks a single sound as already played.
    //-----------------------------------------------------------------------------
    public static void flagSound(int idx)
    {
        if ((idx >= 0) && (idx < soundCount))
        {
            int i = idx * 11;

            // Only a sound without a merge sound gets marked
            if ((soundTable[i + 10] == -1) &&
                    ((soundTable[i + 1] & 1) != 0))
                {
                    // If the sound is flagged to be played once, signal it.
                    soundTable[i + 9] = 1;
                }
            }
        }

        //-----------------------------------------------------------------------------
        // Halts the sound driver.
        //-----------------------------------------------------------------------------
        public static void halt()
        {
            // The state is reset before the driver call, so it is cleared even when the call
            // throws. That includes a null player, which only the catch handles.
            playingGroup = -1;
            currentSound = -1;
            try
            {
                player.halt();
            }
            catch (Throwable t) { }
        }
}

package hg;

import javax.microedition.midlet.MIDlet;

import unnamed.SoundPlayer;

/** The MIDlet: starts the HG canvas once and forwards pause and destroy to the sound driver. */
public final class Main extends MIDlet {

    protected void startApp() {
        if (HG.midlet == null) {
            HG.start(this);
        }
    }

    protected void pauseApp() {
        SoundPlayer.pause();
    }

    protected void destroyApp(boolean unconditional) {
        SoundPlayer.halt();
    }
}

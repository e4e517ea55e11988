/*
 * Runs one loading action on a background thread. Action 1 only resets the strings. Action 2
 * initializes resources, opens the strings, loads three images, loads the sound table and player,
 * and loads the extension. Every action then goes through the dispatcher, redraws, stops sound and
 * loads the screen table. A caller polls progress, which reaches 100 only on success, and
 * nextCommand, which becomes -1 if anything throws.
 */
package unnamed;

import hg.HG;

public final class GameThread extends Thread {

    public int action;

    public int levelIndex;

    public int nextCommand;

    public int progress;

    public GameThread(int action, int levelIndex, int nextCommand) {
        progress = 0;
        this.action = action;
        this.levelIndex = levelIndex;
        this.nextCommand = nextCommand;
    }

    @Override
    public final void run() {
        try {
            switch (action) {
                case 1:
                    Strings.reset();
                    HG.textsLoaded = true;
                    break;

                case 2:
                  Resources.init();

                  Strings.open();
                  // Falls back to reset strings when the opened name list is missing or has at
                  // most one entry.
                  if(Strings.getNames() == null || Strings.getNames().size() <= 1) {
                    Strings.reset();
                  }
                  Draw.loadImage("/gt");

                  Draw.loadImage("/c");

                  Draw.loadImage("/f");

                  SoundPlayer.loadTable();
                  SoundPlayer.loadPlayer();
                  ExtensionLoader.loadExtension();
                  break;

                default:
                  break;
            }

            ActionDispatcher.dispatch(action);

            Draw.setDirty(true);
            SoundPlayer.halt();

            MenuList.loadScreenTable();

            Strings.flush();
            // The same check marks the texts as loaded when no usable name list is present after
            // the flush.
            if(Strings.getNames() == null || Strings.getNames().size() <= 1) {
              HG.textsLoaded = true;
            }

            progress = 100;
            HG.sleep(200L);
            System.gc();
        } catch (Throwable ex) {
            // progress stays at 0 here, so -1 is the only failure signal a caller sees.
            nextCommand = -1;
            ex.getMessage();
        }
    }
}

package unnamed;

import hg.HG;

public final class GameThread extends Thread {

    public int action;

    public int levelIndex;

    public int errorCode;

    public int progress;

    public GameThread(int action, int levelIndex, int errorCode) {
        progress = 0;
        this.action = action;
        this.levelIndex = levelIndex;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        try {
            switch (action) {
                case 1:
                    Strings.reset();
                    HG.redraw = true;
                    break;

                case 2:
                  Resources.init();

                  Strings.open();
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
            if(Strings.getNames() == null || Strings.getNames().size() <= 1) {
              HG.redraw = true;
            }

            progress = 100;
            HG.sleep(200L);
            System.gc();
        } catch (Throwable ex) {
            errorCode = -1;
            ex.getMessage();
        }
    }
}

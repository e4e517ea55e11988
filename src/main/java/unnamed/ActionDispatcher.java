package unnamed;

/** The game-specific work of a loader action, run in the loader thread. */
public final class ActionDispatcher {

    public static void dispatch(int action) {
        switch (action) {
            case 3:
                Scenario.setupFirstLevel();
                Scenario.spawnWaves(false);
                Scenario.startLevelOne();
                Scenario.showStartMessages();
                Scenario.showWelcome();
                break;

            default:
                break;
        }
    }

    private ActionDispatcher() {
    }
}

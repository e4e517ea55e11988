package unnamed;

/**
 * Scenario messages, events and level setup.
 * <p>
 * Most setup functions only have an effect when the current level kind is
 * -1.
 */
public final class Scenario {


    // Variables
    //--------------------------------------------------------------------------

    /**
     * Array of triggered events.
     * <p>
     * Events that have already been triggered are marked as <i>true</i> in this
     * array so that they aren't triggered again.
     */
    private static boolean[] triggered = new boolean[12];


    // Methods
    //--------------------------------------------------------------------------

    /**
     * Displays the start messages.
     * <p>
     * A second message is queued when research has reached its allowed
     * number of steps and there are still further ranks.
     */
    public static void showStartMessages()
    {
        // Points the panel at the first building of kind 12.
        InfoPanel panel;
        (panel = new InfoPanel()).follow(WorldMap.findBuilding(12, 0));
        panel.showText(Strings.get(262160), 1, 0, 1, Draw.getColor(25), Draw.getColor(25));
        panel.setMode(16499);
        panel.highlightTiles();
        GameController.enqueueAction(panel);

        // The second message appears only when index equals total and is still below the number of
        // rank thresholds.
        if (Economy.index == Economy.total &&
            Economy.index < Board.rankThresholds.length)
        {
            InfoPanel panel2 = new InfoPanel();
            panel2.showText(Strings.get(65690), 1, 0, 1, Draw.getColor(25),
                Draw.getColor(25));
            panel2.setMode(16499);
            GameController.enqueueAction(panel2);
        }
    }

    /**
     * Shows the welcome messages (event 0).
     */
    public static void showWelcome()
    {
        triggerEvent(0);
    }

    /**
     * Sets up the first level.
     * <p>
     * Sets the mode and level offsets, queues the intro message and presets
     * the codec tables.
     */
    public static void setupFirstLevel()
    {
        // Cleared before the kind check, so each level starts with no events triggered, whatever
        // its kind.
        triggered = new boolean[12];
        if (GameState.level.kind != -1)
            return;

        GameState.setWeather(0);
        GameState.level.offsetX = 15;
        GameState.level.offsetY = 5;

        InfoPanel panel;
        (panel = new InfoPanel()).showText(Strings.get(262161), 1, 0, 1, 0, 0);
        panel.setMode(16499);
        // applyResult turns result 50 into controller state 3 when the panel closes.
        panel.result = 50;
        GameController.enqueueAction(panel);

        // Preset mission data values.
        CommandCodec.configure(2, 3, 5, 1, 1);
        // Same price table as buildMarketList, which resets prices to it. Change both together.
        CommandCodec.setPrices(new int[]{
            1, 65539, 655368, 131073, 262146, 458760, 393220, 196610, 720906,
            524292, 589834
        });
        CommandCodec.setBuyCaps(new int[]{
            20, 65556, 655370, 131092, 262164, 458762, 393226, 196628, 720901,
            524298, 589834
        });
        CommandCodec.setSellCaps(new int[]{
            10, 65546, 655365, 131082, 262154, 458757, 393226, 196618, 720906,
            524293, 589829
        });
    }

    /**
     * Saves the game.
     * <p>
     * Only has an effect when the level kind is -1.
     */
    public static void saveGame()
    {
        if (GameState.level.kind != -1)
            return;
        // true takes the autosave path in exit, which may delete record 1 when the board has
        // progress.
        GameState.exit(true);
    }

    /**
     * Exits the game without saving.
     * <p>
     * Only has an effect when the level kind is -1.
     */
    public static void quitGame()
    {
        if (GameState.level.kind != -1)
            return;
        GameState.exit(false);
    }

    /**
     * Starts a new match.
     * <p>
     * When the level kind is -1, presets the codec, research and morale and
     * creates the initial units. The call for kind 2 creates no unit (count 0).
     */
    public static void startLevelOne()
    {
        if (GameState.level.kind == -1)
        {
            CommandCodec.marketDays = 10;
            Economy.index = 0;
            Economy.total = Board.rankThresholds.length;
            CommandCodec.setOrder(new int[]
            {
                5, 65540, 262148, 131077, 524291, 655362, 1114117
            });
            CommandCodec.shuffle();
            CommandCodec.morale = 80;

            // Creates three kind-0 units, only for kind -1.
            Unit.createMany(0, 3);
        }

        // Runs for every level kind.
        Unit.createMany(2, 0);
    }

    /**
     * Shows day messages.
     * <p>
     * Triggers the events for the current weather and morale, and, when the level
     * kind is -1, queues the message for the current day.
     */
    public static void showDayMessages()
    {
        // Checks run for every kind, but each event shows at most once per level. The morale
        // bounds are strict, so exactly 30 or 90 triggers nothing.
        if (GameState.weather == 1)
            triggerEvent(10);
        if (GameState.weather == 2)
            triggerEvent(11);

        if (CommandCodec.morale < 30)
            triggerEvent(5);
        if (CommandCodec.morale > 90)
            triggerEvent(6);

        if (GameState.level.kind != -1)
            return;

        // Only days 1, 2, 3 and 5 have a message.
        if (GameState.day == 1)
        {
            InfoPanel panel = new InfoPanel();
            panel.showText(Strings.get(262144), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }

        if (GameState.day == 2)
        {
            InfoPanel panel = new InfoPanel();
            panel.showText(Strings.get(262147), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }

        if (GameState.day == 3)
        {
            InfoPanel panel = new InfoPanel();
            panel.showText(Strings.get(262145), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }

        if (GameState.day == 5)
        {
            InfoPanel panel = new InfoPanel();
            panel.showText(Strings.get(262146), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }
    }

    /**
     * Displays a hint.
     *
     * @param building Building to point at.
     */
    public static void showHint(Building building)
    {
        InfoPanel panel = new InfoPanel();
        panel.follow(building);
        panel.showText(Strings.get(59), 1, 0, 1, 0, 0);
        panel.setMode(16497);
        GameController.enqueueAction(panel);
    }

    /**
     * Displays one of two hints.
     *
     * @param building Building to point at.
     * @param hint Selects which of the two messages is shown.
     */
    public static void showHint(Building building, boolean hint)
    {
        if (hint)
        {
            InfoPanel panel = new InfoPanel();
            panel.follow(building);
            panel.showText(Strings.get(62), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }
        else
        {
            InfoPanel panel = new InfoPanel();
            panel.follow(building);
            panel.showText(Strings.get(65), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }
    }

    /**
     * Displays one of two prompts.
     *
     * @param info Building to point at.
     * @param hint Selects which of the two messages is shown.
     */
    public static void showPrompt(Building info, boolean hint)
    {
        if (hint)
        {
            InfoPanel panel = new InfoPanel();
            panel.follow(info);
            panel.showText(Strings.get(58), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }
        else
        {
            InfoPanel panel = new InfoPanel();
            panel.follow(info);
            panel.showText(Strings.get(64), 1, 0, 1, 0, 0);
            panel.setMode(16497);
            GameController.enqueueAction(panel);
        }
    }

    /**
     * Callback, switches the controller state according to the panel's
     * result value.
     *
     * @param panel Panel that was closed.
     */
    public static void applyResult(InfoPanel panel)
    {
        // Result 50 gives state 3 and 100 gives state 25. Anything else, including 11 from event
        // 7, falls back to state 0.
        switch (panel.result)
        {
        case 50:
            GameController.setState(3);
            break;
        case 100:
            GameController.setState(25);
            break;
        default:
            GameController.setState(0);
        }
    }

    /**
     * Obtains the goods list of the stock panel.
     *
     * @return Goods list.
     */
    public static IntList buildStockList()
    {
        // Eleven goods in a list sized 21. The order here is the display order.
        IntList list;
        (list = new IntList(21)).add(131072);
        list.add(262144);
        list.add(0);
        list.add(65536);
        list.add(524288);
        list.add(196608);
        list.add(393216);
        list.add(458752);
        list.add(655360);
        list.add(589824);
        list.add(720896);
        return list;
    }

    /**
     * Obtains the goods list of the market panel.
     * <p>
     * Also resets the codec offsets.
     *
     * @return Goods list.
     */
    public static IntList buildMarketList()
    {
        // Same goods and order as buildStockList.
        IntList list = new IntList(21);

        // Prices are reset every time the market list is built, which undoes any change since.
        CommandCodec.setPrices(new int[] {
            1, 65539, 655368, 131073, 262146, 458760, 393220, 196610, 720906,
            524292, 589834
        });
        list.add(131072);
        list.add(262144);
        list.add(0);
        list.add(65536);
        list.add(524288);
        list.add(196608);
        list.add(393216);
        list.add(458752);
        list.add(655360);
        list.add(589824);
        list.add(720896);
        return list;
    }

    /**
     * Triggers an event.
     * <p>
     * If the event about to be triggered has already been triggered during the
     * current game, this function won't do anything (events are shown only
     * once).
     *
     * @param eventId Event to trigger.
     */
    public static void triggerEvent(int eventId)
    {
        // Returns before marking, so an event suppressed here can still show later in the same
        // level.
        if (GameState.level.isLoaded || !GameState.level.freeBuild)
            return;

        // Don't run events twice.
        if (triggered[eventId])
            return;
        triggered[eventId] = true;

        InfoPanel p;
        switch (eventId)
        {
        case 0:
            (p = new InfoPanel()).showText(Strings.get(262162), 1, 0, 1, 0, 0);
            p.setMode(16499);
            GameController.enqueueAction(p);
            (p = new InfoPanel()).showText(Strings.get(262152), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            (p = new InfoPanel()).showText(Strings.get(262159), 1, 0, 1, 0, 0);
            p.setMode(16497);
            // Closing this last welcome panel sets controller state 25 through applyResult.
            p.result = 100;
            GameController.enqueueAction(p);
            break;
        case 1:
            (p = new InfoPanel()).follow(WorldMap.findBuilding(1, 0));
            p.showText(Strings.get(262153), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 2:
            (p = new InfoPanel()).follow(WorldMap.findBuilding(11, 0));
            p.showText(Strings.get(262154), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 3:
            (p = new InfoPanel()).follow(Building.mainBuilding);
            p.showText(Strings.get(262155), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 4:
            (p = new InfoPanel()).follow(WorldMap.findBuilding(2, 1));
            p.showText(Strings.get(262156), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 5:
            (p = new InfoPanel()).showText(Strings.get(262149), 1, 0, 1, 0, 0);
            p.setMode(16499);
            // Morale messages close on their own after a duration of 200.
            p.setDuration(200);
            GameController.enqueueAction(p);
            break;
        case 6:
            (p = new InfoPanel()).showText(Strings.get(262148), 1, 0, 1, 0, 0);
            p.setMode(16499);
            p.setDuration(200);
            GameController.enqueueAction(p);
            break;
        case 7:
            (p = new InfoPanel()).follow(WorldMap.findBuilding(12, 0));
            p.showText(Strings.get(65605), 1, 0, 1, 0, 0);
            p.setMode(16497);
            p.result = 11;
            GameController.enqueueAction(p);
            break;
        case 8:
            (p = new InfoPanel()).follow(WorldMap.findBuilding(14, 0));
            p.showText(Strings.get(262150), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 9:
            (p = new InfoPanel()).follow(WorldMap.findBuilding(13, 0));
            p.showText(Strings.get(262151), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 10:
            (p = new InfoPanel()).showText(Strings.get(262157), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        case 11:
            (p = new InfoPanel()).showText(Strings.get(262158), 1, 0, 1, 0, 0);
            p.setMode(16497);
            GameController.enqueueAction(p);
            break;
        default:
            break;
        }
    }

    /**
     * Adds the board's initial buildings to the level.
     * <p>
     * Kind 0 is skipped when a main building exists.
     *
     * @param randomLevels Set to true to pick each level at random up to the
     *                     board's start level.
     */
    public static void spawnWaves(boolean randomLevels)
    {
        // Kinds 0 to 14. Kind 0 is skipped when a main building already exists.
        for (int j = Building.mainBuilding == null ? 0 : 1; j < 15; j++)
        {
            // Column 2 of spawnCounts gives the number of buildings of each kind.
            for (int i = 0; i < Board.spawnCounts[j][2]; i++)
            {
                // When random, the level is drawn between 0 and the board's start level for the
                // kind.
                int level = randomLevels ?
                    Utils.randomRange(0, Board.startLevelOf(j)) :
                    Board.startLevelOf(j);

                // Kind 5 is created on side 1 and moved to side 0 once built.
                if (j == 5)
                {
                    Building spawned = Building.create(j, level, 1, false);
                    GameState.level.walk(spawned);
                    // A kind-5 building that is not built stays on side 1.
                    if (spawned.isBuilt())
                        spawned.setSide(0);
                }
                else
                {
                    GameState.level.walk(Building.create(j,
                        level, 0, false));
                }
            }
        }
    }


    /**
     * Configures the simulation according to the map's open-end setting.
     */
    public static void runOpenEndAI()
    {
        if (GameState.level.kind != -1)
            return;

        // Setting 0 keeps the configuration made in GameState.start. Values other than 0 to 3
        // throw.
        switch (WorldMap.neighbourSetting)
        {
        case 0:
            return;

        case 1:
            SimulationState.configure(-1, 0, 40, 1, 4, 0, 1, 4);
            // refill must follow configure to apply the new limits.
            SimulationState.refill();
            break;

        case 2:
            SimulationState.configure(15, 5, 100, 2, 5, 50, 2, 8);
            SimulationState.refill();
            break;

        case 3:
            SimulationState.configure(15, 3, 200, 3, 7, 75, 5, 15);
            SimulationState.refill();
            break;

        default:
            throw new IllegalArgumentException("Level.openEndAI is invalid.");
        }
    }


    /**
     * This class is not meant to be instantiated.
     */
    private Scenario()
    {
    }

}

package unnamed;

/**
 * Builds menu entries into GameController.actionQueue and decides whether a menu option can be
 * chosen.
 */
public final class MenuBuilder
{
    /**
     * Holds the most recently created entry. Each new entry overwrites it before being queued.
     */
    private static InfoPanel current = null;
    
    /**
     * Builds the main menu for the current game, adding the entries
     */
    public static void buildMenu()
    {
        // Clearing first leaves the queue with only the entries added below, so in the locked
        // branch index 0 is the unlock text.
        GameController.actionQueue.removeAllElements();
    
        if (Costs.isUnlocked())
        {
            SoundPlayer.setSound(1);
            // Menu entries, each with the mode it selects
            (current = new InfoPanel()).showText(Strings.get(65691), 1,0,1, 0, 0);
            current.setMode(16499);
            GameController.enqueueAction(current);

            (current = new InfoPanel()).showText(Strings.get(65692), 1,0,1, 0, 0);
            current.setMode(16500);
            GameController.enqueueAction(current);

            (current = new InfoPanel()).showText(Strings.get(65693), 1,0,1, 0, 0);
            current.setMode(16498);
            GameController.enqueueAction(current);            

            (current = new InfoPanel()).showText(Strings.get(65694), 1,0,1, 0, 0);
            current.setMode(16499);
            GameController.enqueueAction(current);

            (current = new InfoPanel()).showText(Strings.get(65695), 1,0,1, 0, 0);
            current.setMode(16498);
            GameController.enqueueAction(current);

            (current = new InfoPanel()).showText(Strings.get(65696), 1,0,1, 0, 0);
            current.setMode(16499);
            GameController.enqueueAction(current);

            (current = new InfoPanel()).showText(Strings.get(65697), 1,0,1, 0, 0);
            current.setMode(16498);
            GameController.enqueueAction(current);

            // Switch to the menu state
            GameController.setState( 36 );
        }
        else
        {
            // Unlock text
            (current = new InfoPanel()).showText(Strings.get(65544), 1, 0, 17,
                                                   Draw.getColor(25), Draw.getColor(25));
            current.setDuration(0);
            GameController.enqueueAction(current);

            GameController.setState(36);

            // Limit the text box of the first queued entry to a quarter of the screen
            // height when its text is more than 40 taller than that.
            if (GameController.actionQueue.size() == 0) return;

            InfoPanel menuEntry = (InfoPanel) GameController.actionQueue.elementAt(0);
            // With a screen height of 320 the cap is 80. A box of 130 becomes 80, but a box of 120
            // stays 120 because 120 - 80 is not more than 40.
            int height = (menuEntry.textBox.getHeight() - Draw.screenHeight / 4 > 40) ? Draw.screenHeight / 4 : menuEntry.textBox.getHeight();
            menuEntry.textBox.setHeight(height);
            GameController.actionQueue.setElementAt(menuEntry, 0);
        }
    }
    
    /**
     * Checks the reason for disabling an option in the menu and returns the
     * correspondent message. 
     * @param option the case in which an entry is not player selectable
     * @return the status type
     */
    public static int canSelect(int option)
    {
        // Not selectable
        
        // Don't do anything as this is just a title's text
        if (option == -1)
        {
            // This check must stay before any array lookup, because an index of -1 would throw.
            return -1;
        }
        
        // If an option has been purchased already,
        // there's no reason to allow you being able to buy it again
        if (Economy.purchased[option])
        {
            // The checks run in this order, so an already purchased option returns -2 even if it
            // would also fail the unlock count.
            return -2;
        }
        
        // Requires the player to have more options unlocked in order to
        // uses this one
        int unlockCount = 0;
        // Only purchased options with more than one price count toward the minUnlocked
        // requirement.
        for (int i = 0; i < Economy.purchased.length; i++)
        {
            if (Economy.purchased[i] && Costs.prices[i].length > 1)
            {
                unlockCount++;
            }
        }
        
        if (unlockCount < Costs.minUnlocked[option])
        {
            return -3;
        }
        
        // Buyability
        
        // Allow to buy only if one of the items related to this option
        // (Costs.requires[i][option]) has already been purchased
        for (int i = 0; i < Costs.requires[option].length; i++)
        {
            if (Costs.requires[i][option] && Economy.purchased[i])
            {
                return 0;
            }
        }
        
        // If this is the first option, it's always available
        if (option == 0)
        {
            // Option 0 is reached only after the prerequisite loop finds no match, so it needs no
            // prerequisite.
            return 0;
        }
        
        // Not selectable
        return -4;
    }
}

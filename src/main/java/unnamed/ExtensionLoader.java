package unnamed;

/**
 * Holds an optional extension loaded by reflection and a pending request flag.
 */
public final class ExtensionLoader
{
    /**
     * The loaded extension, or null if it could not be loaded
     * 
     * @see r
     */
    private static r extension = null;

    /** Whether a request is pending */
    private static boolean requested = false;

    /**
     * Returns whether a request is pending; always false without the extension
     */
    public static boolean isRequested()
    {
        if (extension != null) 
        {
            return requested;
        }
        return false;
    }

    /** Marks a request as pending */
    public static void request()
    {
        requested = true;
    }

    /**
     * Loads the extension by reflection
     * 
     * @see r
     */
    public static void loadExtension()
    {
        try {
            Class pluginClass = Class.forName("r");
            extension = (r) pluginClass.newInstance();
        } catch (Throwable ex) 
        {
            // Extension stays null
        }
    }

    /**
     * Returns true, clearing the pending request, if the extension is loaded,
     * the key is 8 and a request is pending; false otherwise
     */
    public static boolean consume(int key, boolean menuMode)
    {
        if (extension == null) 
        {
            return false;
        }
        boolean flag = false;

        if (extension != null && key == 8 && requested) 
        {
            requested = false;
            flag = true;
        }

        return flag;
    }
    private ExtensionLoader()
    {
    }
}

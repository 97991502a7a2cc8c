package scanclient.admintool;

/**
 * Running modes of the Admin Tool: which part of an installation it administers.
 */
public enum Mode
{
    Full, ImportD, ReleaseD, IttcLs, Standalone, Html, TrxHtml;

    /**
     * @param name a mode name in any letter case
     * @return the mode of that name, or <code>null</code> if there is none
     */
    public static Mode valueOfIgnoreCase(String name)
    {
        for (Mode mode : values())
        {
            if (mode.name().equalsIgnoreCase(name))
                return mode;
        }
        return null;
    }
}

package scanclient.util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TWAIN device layer (the native EZTwain library, Windows only): it knows the
 * TWAIN compression codes the scanned images carry, finds no TWAIN source on this machine and
 * has no source settings dialog to show.
 */
public class TwainUtils_EZTwain
{
    public static final int TWCP_NONE = 0;
    public static final int TWCP_GROUP4 = 5;
    public static final int TWCP_JPEG = 6;

    /** The names of the TWAIN sources: none here. */
    public static List<String> getAvailableScanners(Component parent)
    {
        return new ArrayList<String>();
    }

    /** The settings the source's own dialog returns for the scanner: null, as no source can be asked. */
    public static byte[] getCustomData(String scanner, byte[] customData, Component parent)
    {
        return null;
    }
}

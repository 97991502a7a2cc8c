/*
 * Small static helpers: the Java major version, parsed once when the class loads, and a URL
 * normaliser that adds a missing scheme.
 */
package com.miriria.launch.util;

public final class Utils
{
    private static int _javaVersion = 0;

    static
    {
        // '1.8.0_292' splits into 1, 8, 0 and 292 and yields 8, while '17.0.2' yields 17.
        String[] parts = System.getProperty ("java.version").split ("[\\.\\-\\_]");
        if(parts.length > 0)
        {
            int val = Integer.parseInt (parts[0]);
            if (val == 1 && parts.length > 1)
            {
                _javaVersion = Integer.parseInt (parts[1]);
            }
            else
            {
                _javaVersion = val;
            }
        }
    }

    public static int getJavaMajorVer ()
    {
        return _javaVersion;
    }

    public static String getURL (String url)
    {
        String ret;

        if (url.contains ("://"))
            ret = url;
        else
            ret = "http://" + url;

        return ret;
    }
}

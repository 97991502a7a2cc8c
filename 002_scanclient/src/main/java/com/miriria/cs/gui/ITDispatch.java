/*
 * Answers whether the scan client application may exit and logs that answer at debug level, using
 * a prefix that decode rebuilds from an encoded literal when the class loads.
 */
package com.miriria.cs.gui;

import org.apache.log4j.Logger;

import scanclient.ScanClientApp;

public class ITDispatch {

    private static Logger logger = Logger.getLogger(ITDispatch.class);

    public boolean canExit() {
        boolean result = ScanClientApp.getApplication().canExit();
        logger.debug(canExitPrefix + result);
        return result;
    }

    // XOR masks cycled over the characters of an encoded string
    private static final int[] MASKS = {126, 83, 154, 54, 197, 65, 129};

    final private static String canExitPrefix = decode("", 140);

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with the key and a mask picked by position, so the seven
            // masks repeat along the string.
            chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % MASKS.length]));
        }
        return new String(chars).intern();
    }
}

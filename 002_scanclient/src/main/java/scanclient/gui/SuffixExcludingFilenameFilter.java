/*
 * Filename filter that rejects names ending in one fixed suffix. The suffix is decoded from a
 * masked string when the class loads.
 */
package scanclient.gui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class represents a file filter that accepts files
 * that don't end with the given suffix.
 */
class SuffixExcludingFilenameFilter implements FilenameFilter {
	
	SuffixExcludingFilenameFilter(BatchUploadDialog dialog) {
		owner = dialog;
	}
	
	private final BatchUploadDialog owner;
	
	/**
	 * Decoded once per class load; every accept call compares against this same string.
	 */
	private static final String fileSuffix = decode("");

    public boolean accept( File dir, String sname ) {
        // The check is case-sensitive and ignores the directory.
        return (!sname.endsWith(fileSuffix));
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 198;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 108;
                    break;
                case 4:
                    mask = 246;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 149;
                    break;
            }
            // Each char is XORed with 120 and with a mask chosen by its position modulo 7, so the
            // eighth char reuses the first mask. Running the routine twice restores the input.
            chars[i] = (char) (chars[i] ^ (120 ^ mask));
        }
        return new String(chars).intern();
    }

}

package scanclient.model.release;

import java.io.File;
import java.io.FilenameFilter;

import scanclient.comm.ConfigConst;

class ClosedBatchFolderFilter implements FilenameFilter {
    final RemoteReleaseManager manager;
    private static final String[] FILE_NAMES;

    // decodes the obfuscated file name table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 224;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 133;
                        break;
                    default:
                        mask = 192;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (155 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        FILE_NAMES = decoded;
    }

    ClosedBatchFolderFilter(RemoteReleaseManager outer) {
        this.manager = outer;
    }

    @Override
    public boolean accept(File dir, String file) {
        File dirSN = new File(dir + ConfigConst.SEP + file);
        // must exist inside the directory
        File requiredMarker = new File(dir + ConfigConst.SEP + file + ConfigConst.SEP
        + FILE_NAMES[1]);
        // must not exist inside the directory
        File blockingMarker = new File(dir + ConfigConst.SEP + file + ConfigConst.SEP + FILE_NAMES[0]);

        // directories only
        if (!dirSN.isDirectory())
            return false;

        if (!requiredMarker.exists())
            return false;

        if (blockingMarker.exists())
            return false;

        return true;
    }
}

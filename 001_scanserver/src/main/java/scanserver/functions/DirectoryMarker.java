package scanserver.functions;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.Obf;

/**
 * A module to create a marker file in a directory.
 */
@Obf
public class DirectoryMarker implements Function<File, Boolean> {

    private static Logger logger;
    public static final String markerFileName;

    /** Decoded string table. */
    private static final String[] strings;

    // Decodes the string table from the encoded chunks.
    static {
        final String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0007';
        int position = -1;
        outer:
        while (true) {
            int key = 16;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    final int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 8;
                            break;
                        case 1:
                            mask = 20;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 72;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 51;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0) {
                    if (position >= encodedLength) {
                        break outer;
                    }
                    chunkLength = encoded.charAt(position);
                } else {
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = '5';
                    position = -1;
                }
                key = 52;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
        markerFileName = strings[0];
        logger = LogManager.getLogger(DirectoryMarker.class);
    }

	/** Creates a marker file in the directory as specified by the file instance {@code directory}, unless it already exists.
	 *  Returns {@code true}, if the marker file exists afterwards, else returns {@code false}.
	 *  @param directory the directory object to create the marker file in */
	@Override
	public Boolean apply(File directory) {
		logger.debug(String.format(strings[2],
                markerFileName, directory.getName()));

		final File markerFile = new File(directory, markerFileName);
		try {
			if (!markerFile.exists()) {
				if (!markerFile.createNewFile())
					throw new IOException(strings[1]);
			}
		} catch (final IOException e) {
			logger.error(String.format(strings[3],
					directory.getName()), e);
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/** Determines, if file is a directory and has a marker file inside it.
     * @param directory  the directory to check, if a marker file exists in it
     * @return an boolean indicating weather the directory has a marker file or not */
	public static boolean hasMarkerFile(final File directory) {
		if (directory.isDirectory())
		{
			final File markerFile = new File(directory, strings[4]);
			if (! markerFile.exists()) {
				return false;
			}
			if (! markerFile.isFile()) {
				return false;
			}
			return true;
		} else
			return false;
	}

}

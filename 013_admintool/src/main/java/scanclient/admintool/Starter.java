/*
 * Picks the run mode, builds a ToolClassLoader for it and starts the tool's main class through
 * that loader by reflection. The mode comes from a command-line option if given, otherwise from a
 * properties file whose path depends on a system property. Option text, paths, names and messages
 * come from a string table decoded in the static block.
 */
package scanclient.admintool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Starter
{
    public static void main(String[] args) throws Exception {
        Mode mode = null;
        // Arguments are lowercased and trimmed only for finding the option; the mode value is
        // taken from the raw args.
        List<String> argl = new ArrayList<String>(args.length);
        for (String arg : args) {
            argl.add(arg.toLowerCase().trim());
        }
        if (argl.contains(STRINGS[12])) {
            int pos = argl.indexOf(STRINGS[12]);
            // An option with no value after it prints usage and exits with status 2; an unknown
            // mode exits with 3.
            if (pos + 1 >= args.length) {
                Main.printUsage(STRINGS[5]);
                System.exit(2);
            }
            String modeName = args[pos + 1];
            mode = Mode.valueOfIgnoreCase(modeName);
            if (mode == null) {
                Main.printUsage(STRINGS[4] + modeName);
                System.exit(3);
            }
        }
        if (mode == null) {
            File sysPropsFile;
            String propertiesPath = System.getProperty(STRINGS[11]);
            // A system property equal to a specific decoded value selects the alternate properties
            // file; otherwise the default one is used.
            if (propertiesPath != null && propertiesPath.equals(STRINGS[0])) {
                sysPropsFile = new File(STRINGS[6]);
            } else {
                sysPropsFile = new File(STRINGS[7]);
            }
            if (!sysPropsFile.exists()) {
                // A missing file, an empty or absent mode entry and an unknown mode name each stop
                // startup with an exception.
                throw new RuntimeException(STRINGS[9]);
            }
            Properties sysProps = new Properties();
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(sysPropsFile);
                sysProps.load(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            String modeName = sysProps.getProperty(STRINGS[8]);
            if (modeName == null || modeName.isEmpty()) {
                throw new Exception(STRINGS[1]);
            }
            mode = Mode.valueOfIgnoreCase(modeName);
            if (mode == null) {
                throw new Exception(STRINGS[10] + modeName);
            }
        }
        // The loader takes Starter's own loader as parent, along with the chosen mode.
        ToolClassLoader toolClassLoader = new ToolClassLoader(Starter.class.getClassLoader(), mode);
        final Thread currThread = Thread.currentThread();
        // Set as context loader too, so code that looks up classes through the thread also goes
        // through the tool loader.
        currThread.setContextClassLoader(toolClassLoader);
        Class<?> mainClass = Class.forName(STRINGS[3], true, toolClassLoader);
        Method m = mainClass.getMethod(STRINGS[2], String.class, String[].class);
        // Invokes a static method with the mode's name and the original, unmodified arguments,
        // hence the null target.
        m.invoke(null, mode.name(), args);
    }

    private static final String[] STRINGS;

    static {
        // decode the string table from two encoded blocks of length-prefixed chunks
        String[] strings = new String[13];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 4;
        int pos = -1;
        boolean lastBlock = false;
        // Decodes chunks from a first block starting at length 4, then a second block starting at
        // length 8, each later chunk's length read from the char before it; 13 strings fill the
        // table.
        while (true) {
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            strings[count++] = decodeString(toCharsForDecoding(chunk));
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = 8;
            pos = -1;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    private static char[] toCharsForDecoding(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0xcb);
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by index mod 7, e.g. index 12 gives 5 and XOR with 0x82.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        int i = 0;
        while (i < length) {
            int pos = i;
            switch (i % 7) {
                case 0:
                    decoded[pos] ^= 0x7;
                    break;

                case 1:
                    decoded[pos] ^= 0x6f;
                    break;

                case 2:
                    decoded[pos] ^= 0xa2;
                    break;

                case 3:
                    decoded[pos] ^= 0x73;
                    break;

                case 4:
                    decoded[pos] ^= 0x16;
                    break;

                case 5:
                    decoded[pos] ^= 0x82;
                    break;

                case 6:
                    decoded[pos] ^= 0xcb;
                    break;
            }
            i++;
        }
        return new String(decoded).intern();
    }
}

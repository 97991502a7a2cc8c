package scanserver.dispatcher.core;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.StringUtils;

import scanserver.dispatcher.WorkerHelper;

public class DispatcherHelper implements WorkerHelper {

    private static Logger logger = LogManager.getLogger(DispatcherHelper.class);

    // encoded string table, decoded once at class load
    private static final String[] STRINGS = unpackStrings();

    public static final String PROP_WORKER_TESSERACT_DIR_PATH = STRINGS[14];
    public static final String PROP_SKILJA_BIN_PATH = STRINGS[2];
    public static final String PROP_NUANCE_BIN_PATH = STRINGS[19];
    public static final String PROP_CLASSIFICATION_PROJECT_CACHE_EXPIRY_MINS = STRINGS[22];
    public static final String PROP_REGISTRATION_TRAIN_DATA_CACHE_EXPIRY_MINS = STRINGS[18];

    private final Set<String> classpath;
    private final Set<String> jnaDirs;
    private final Set<String> jvmOptions;

    @Override
    public Set<String> getClasspath() {
        return classpath;
    }

    @Override
    public Set<String> getJvmOptions() {
        return jvmOptions;
    }

    @Override
    public Set<String> getJnaLibraryPath() {
        return jnaDirs;
    }

    public DispatcherHelper() {

        Path jbossHome;

        try {
            // we expect the prop to be a file path
            jbossHome = Paths.get((String) InitialContext.doLookup(STRINGS[10])).toAbsolutePath().resolve(STRINGS[23]);
        } catch (final NamingException e) {
            // without the lookup, only fall back to a fixed path when the system property allows it
            if (!Boolean.getBoolean(STRINGS[4])) {
                throw new RuntimeException(String.format(STRINGS[16], STRINGS[1]), e);
            }
            jbossHome = Paths.get(STRINGS[6]);
        }

        classpath = new HashSet<>(3);
        classpath.add(jbossHome.resolve(STRINGS[20]).toString());
        classpath.add(new File(jbossHome.resolve(STRINGS[11]).toFile(),"").getAbsolutePath());
        logger.info(STRINGS[21] , classpath);

        jvmOptions = new HashSet<>();
        try {
            String opts = (String) InitialContext.doLookup(STRINGS[15]);
            if (opts != null && !opts.isEmpty()) {
                String[] sopts = opts.split(STRINGS[5]);
                for (String sopt : sopts) {
                    jvmOptions.add(sopt.trim());
                }
            }
        } catch (final NamingException e) {
            if (!Boolean.getBoolean(STRINGS[4])) {
                logger.warn(STRINGS[13], e);
                throw new RuntimeException(e);
            }
        }
        Context jndiContext = null;
        try {
            jndiContext = (Context) InitialContext.doLookup(STRINGS[0]);
        } catch (NamingException e) {
            logger.warn(e.getMessage());
        }
        if (null != jndiContext) {
            try {
                String opts = (String) jndiContext.lookup(STRINGS[7]);
                if (opts != null) {
                    jvmOptions.add(String.format(STRINGS[9], PROP_WORKER_TESSERACT_DIR_PATH, opts));
                }
            } catch (final NamingException e) {
                logger.warn(e.getMessage());
            }
            try {
                String opts = (String) jndiContext.lookup(STRINGS[17]);
                if (opts != null) {
                    jvmOptions.add(String.format(STRINGS[9], PROP_NUANCE_BIN_PATH, opts));
                }
            } catch (final NamingException e) {
                logger.warn(e.getMessage());
            }
            try {
                String opts = (String) jndiContext.lookup(STRINGS[12]);
                if (!StringUtils.nullOrEmpty(opts)) {
                    jvmOptions.add(String.format(STRINGS[9], PROP_CLASSIFICATION_PROJECT_CACHE_EXPIRY_MINS, opts));
                }
            } catch (final NamingException e) {
                logger.warn(e.getMessage());
            }
            try {
                String opts = (String) jndiContext.lookup(STRINGS[24]);
                if (!StringUtils.nullOrEmpty(opts)) {
                    jvmOptions.add(String.format(STRINGS[9], PROP_REGISTRATION_TRAIN_DATA_CACHE_EXPIRY_MINS, opts));
                }
            } catch (final NamingException e) {
                logger.warn(e.getMessage());
            }
        } else {
            logger.warn(String.format(STRINGS[8], STRINGS[0]));
        }
        logger.info(STRINGS[3] , jvmOptions);
        jnaDirs = new HashSet<>();
    }

    @Override
    public String getHandlerClassName() {
        return DispatcherWorker.class.getName();
    }

    private static String[] unpackStrings() {
        String[] strings = new String[25];
        int count = unpack("", '\u0011', 210, strings, 0);
        unpack("", '\u0007', 187, strings, count);
        return strings;
    }

    // each chunk is preceded by a char holding its length; the first length is given
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            out[count++] = decode(key, prepareChars(chunk));
            if ((pos += chunkLength) >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 237;
                    break;
                case 1:
                    mask = 182;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}

package scanclient.util;

import java.io.File;
import java.net.URL;

import javax.swing.JApplet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.comm.ObfNoFlow;

public class CommonInitUtils {

    private static String itVersion;
    private static boolean minimalConfig = false;
    private static Logger log;

    private static Logger logger() {
        if (log == null) {
            log = LogManager.getLogger(CommonInitUtils.class);
        }

        if (minimalConfig) {
            log.info(strings[8]);
        }

        return log;
    }

    @ObfNoFlow
    public static void initLog4J(String baseDir, JApplet applet) {
        if (baseDir == null) {
            baseDir = ConfigConst.getAppDir().getAbsolutePath();
        }
        boolean found = baseDir != null;

        System.out.println(strings[0]);
        System.setProperty(strings[3], baseDir);

        String log4jFile = baseDir + System.getProperty(strings[6]) + strings[2];
        File file = new File(log4jFile);

        String log4jUrlName = ConfigConst.getProperty(strings[5]);

        if (file.exists() && file.canRead()) {
            System.setProperty(strings[9], file.getAbsolutePath());
            logger().info(strings[10] + log4jFile);
        } else if (log4jUrlName != null) {

            try {
                URL log4jUrl;
                if (applet != null) {
                    log4jUrl = new URL(applet.getCodeBase(), log4jUrlName);
                } else {
                    log4jUrl = new URL(log4jUrlName);
                }
                System.out.println(strings[1] + log4jUrl);
                System.setProperty(strings[9], log4jUrl.toString());
            } catch (Exception e) {
                System.err.println(strings[12] + log4jUrlName + strings[11] + e);
                e.printStackTrace();

            }

            logger();

        } else {
            logger();
        }

    }

    public static void log4jSetUser(long userId) {
        System.setProperty(strings[4], String.format(strings[7], userId));
    }


    private static final String[] strings;

    // decodes the packed string table, stored in two parts with different keys
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0012';
        int pos = -1;
        int key = 61;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 149;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 248;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 131;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0002';
            pos = -1;
            key = 231;
            secondPart = true;
        }
        strings = decoded;
    }
}

package scanserver.util;

import java.sql.Driver;
import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Это слушатель событий жизненного цикла веб приложения. Предназначен для
 * загрузки переданных драйверов в контекст класслоадера веб-приложения.
 */
public class JdbcDriverExplicitLoader implements ServletContextListener {

    private final static Logger LOG = Logger.getLogger(JdbcDriverExplicitLoader.class);
    private static final String[] strings;
    static {
        // decodes the string table: two packed blocks of length-prefixed chunks, each with its own key
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 91;
        boolean lastPart = false;
        while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            decoded[count++] = decode(key, toChars(chunk));
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001d';
            offset = -1;
            key = 28;
            lastPart = true;
        }
        strings = decoded;
    }


    public void contextInitialized(ServletContextEvent evt) {
        // Находим драйвера, доступные класслоадеру веб-приложения
        Set<String> cls_web_app = new HashSet<String>();
        ServiceLoader<Driver> services =
          ServiceLoader.load(Driver.class, JdbcDriverExplicitLoader.class.getClassLoader());
        if (services != null) {
            for (Driver sqlDriver : services) {
              cls_web_app.add(sqlDriver.getClass().getName());
            }
        }

        ServletContext servletContext = evt.getServletContext();
        String jdbcDriversClassNames = servletContext.getInitParameter(strings[1]);
        if ((jdbcDriversClassNames != null)&&(!jdbcDriversClassNames.isEmpty())) {
            String[] classNamesWord = jdbcDriversClassNames.split(strings[0]);
            for (String className : classNamesWord) {
              if (cls_web_app.contains(className)) LOG.info(strings[5]+className+strings[4]);
              else {
                try {
                  LOG.info(strings[3]+className);
                  Class.forName(className);
                } catch (Throwable ex) {
                  LOG.warn(strings[2]+className, ex);
                }
              }
            }
        }
    }

    public void contextDestroyed(ServletContextEvent evt) {
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}

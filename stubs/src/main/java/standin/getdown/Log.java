// Stand-in for the customised getdown build's Log: its logger names the levels debug a, info b and
// warning c; each hands on to the served getdown's logger (info a, warning b). The served info
// method is reached by reflection: its obfuscated overloads can't be resolved from source. The
// records go to System.err as it stands when each is written, so that a launcher that redirects
// its output after its first lines gets the rest in its log file.
package standin.getdown;

import java.lang.reflect.Method;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class Log {
    public static final Logger log = new Logger();

    public static class Logger {
        private final Method info;

        Logger() {
            try {
                info = com.threerings.getdown.Log.log.getClass().getMethod("a", Object.class, Object[].class);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
            // the served logger writes through the root's console handler, which keeps the first System.err
            java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
            for (Handler console : root.getHandlers()) {
                if (console instanceof ConsoleHandler) {
                    Handler current = new Handler() {
                        public void publish(LogRecord record) {
                            if (isLoggable(record)) {
                                System.err.print(getFormatter().format(record));
                            }
                        }

                        public void flush() {
                            System.err.flush();
                        }

                        public void close() {
                            flush();
                        }
                    };
                    current.setFormatter(console.getFormatter());
                    current.setLevel(console.getLevel());
                    root.removeHandler(console);
                    root.addHandler(current);
                }
            }
        }

        /** Debug message, with key/value pairs after it. */
        public void a(Object message, Object... args) {
            b(message, args);
        }

        /** Info message, with key/value pairs after it. */
        public void b(Object message, Object... args) {
            try {
                info.invoke(com.threerings.getdown.Log.log, message, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Warning, with key/value pairs and an optional exception after it. */
        public void c(Object message, Object... args) {
            com.threerings.getdown.Log.log.b(message, args);
        }
    }
}

// Stand-in for the customised getdown build's Log, whose logger is samskivert's Logger (the served
// getdown keeps its own copy under scrambled names); it logs under the served getdown's name. The
// records go to System.err as it stands when each is written, so that a launcher that redirects its
// output after its first lines gets the rest in its log file.
package standin.getdown;

import com.samskivert.util.Logger;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class Log {
    public static final Logger log = Logger.getLogger("com.threerings.getdown");

    static {
        // the logger writes through the root's console handler, which keeps the first System.err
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
}

// Stand-in for the customised getdown build's Log: its logger names the levels debug a, info b and
// warning c; each hands on to the served getdown's logger (info a, warning b). The served info
// method is reached by reflection: its obfuscated overloads can't be resolved from source.
package standin.getdown;

import java.lang.reflect.Method;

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

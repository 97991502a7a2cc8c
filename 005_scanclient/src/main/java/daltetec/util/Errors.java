/*
 * Adapts lambdas of the Throwing shapes, which may throw checked exceptions, to the
 * java.util.function types. The two shared instances differ only in the rethrow flag: every
 * wrapper catches any Throwable and passes it to handle(), which either throws it on unchecked or
 * logs it and lets the wrapper return its fallback. run() and get() wrap and call in one step.
 */
package daltetec.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

/**
 * Turns the Throwing shapes into the java.util.function ones. rethrow() passes any failure on
 * unchecked; suppress() logs it and goes on (a supplier then gives null or its default).
 */
public class Errors {
    private static final Logger logger = Logger.getLogger(Errors.class);

    private static final Errors RETHROW = new Errors(true);
    private static final Errors SUPPRESS = new Errors(false);

    private final boolean rethrow;

    private Errors(boolean rethrow) {
        this.rethrow = rethrow;
    }

    public static Errors rethrow() {
        return RETHROW;
    }

    public static Errors suppress() {
        return SUPPRESS;
    }

    /**
     * In suppress mode the failure is logged at debug level only.
     */
    private void handle(Throwable e) {
        if (rethrow) {
            throw asUnchecked(e);
        }
        logger.debug("suppressed", e);
    }

    /**
     * A RuntimeException passes unchanged, an Error is thrown here rather than returned, and a
     * checked exception is wrapped with itself as the cause; handle writes throw asUnchecked(e) so
     * every branch ends in a throw for the compiler.
     */
    public static RuntimeException asUnchecked(Throwable e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        if (e instanceof Error) {
            throw (Error) e;
        }
        return new RuntimeException(e);
    }

    public Runnable wrap(Throwing.Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable e) {
                handle(e);
            }
        };
    }

    public <T> Supplier<T> wrap(Throwing.Supplier<T> s) {
        return wrapWithDefault(s, null);
    }

    public <T> Supplier<T> wrapWithDefault(Throwing.Supplier<T> s, T defaultValue) {
        return () -> {
            try {
                return s.get();
            } catch (Throwable e) {
                handle(e);
                // Reached only in suppress mode, since in rethrow mode handle throws.
                return defaultValue;
            }
        };
    }

    public <T> Consumer<T> wrap(Throwing.Consumer<T> c) {
        return t -> {
            try {
                c.accept(t);
            } catch (Throwable e) {
                handle(e);
            }
        };
    }

    public <T, R> Function<T, R> wrap(Throwing.Function<T, R> f) {
        return t -> {
            try {
                return f.apply(t);
            } catch (Throwable e) {
                handle(e);
                // A function has no default, so a suppressed failure yields null.
                return null;
            }
        };
    }

    public void run(Throwing.Runnable r) {
        wrap(r).run();
    }

    public <T> T get(Throwing.Supplier<T> s) {
        return wrap(s).get();
    }
}

/*
 * Runs units of work against Hibernate sessions under three transaction policies. doWork and
 * doWorkTransient use the thread-bound session from PersistenceFacade, opening it if absent. When
 * no transaction is active they begin one and then commit it, or for the transient form always
 * roll it back. When a transaction is already active, they run inside it and leave its outcome to
 * whoever began it. doWorkOffTransaction uses a fresh session that it commits and closes. Consumer
 * overloads delegate to the Function forms, and the Exc overloads let checked exceptions through.
 */
package persistence;

import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import daltetec.util.SafeMethods;
import daltetec.util.Throwing;

public final class HbUtil {
	private static Logger logger;
	/**
	 * Filled by the static initializer; indices 0 to 4 are the texts and prefixes used by the log
	 * calls in the methods below.
	 */
	private static final String[] logMessages;

	/**
	 * Returns the session bound to the current thread, opening one on first use; doWork and
	 * doWorkTransient share this same session on the thread.
	 */
	public static Session getSession() {
		Session s = PersistenceFacade.getThreadSession();
		if (s == null) {
			s = PersistenceFacade.openThreadSession();
		}
		return s;
	}

	public static Session getNewSession() {
		return PersistenceFacade.getSession();
	}

	public static <R> R doWork(Function<Session, R> supplier) {
		R res = null;
		Session s = PersistenceFacade.getThreadSession();
		if (s == null) {
			s = PersistenceFacade.openThreadSession();
		}
		// Only the call that finds no active transaction begins and ends it. Nested doWork calls
		// therefore join the outer transaction, and a failure inside them propagates to the outer
		// catch.
		if (!s.getTransaction().isActive()) {
			try {
				s.beginTransaction();
				res = supplier.apply(s);
				s.getTransaction().commit();
			} catch (Throwable t) {
				logger.error(logMessages[0] + t.getMessage());
				// A failing rollback is logged on its own, so the throwable from the work or the
				// commit is still the one rethrown.
				try {
					s.getTransaction().rollback();
				} catch (Exception ex) {
					logger.error(logMessages[3],ex);
				}
				throw t;
			}
		} else {
			res = supplier.apply(s);
		}
		return res;
	}

	public static void doWork(Consumer<Session> consumer) {
		doWork((Session s) -> {
			consumer.accept(s);
			return null;
		});
	}

	public static <E extends Throwable, R> R doWorkExc(Throwing.Specific.Function<Session, R, E> f) throws E {
		R t;
		try {
			// The work's throwable is wrapped in a RuntimeException to pass through the Function
			// lambda; the catch below takes getCause and rethrows it as E.
			t = doWork((Session s) -> {
				try {
					return f.apply(s);
				} catch (Throwable th) {
					throw new RuntimeException(th);
				}
			});
		} catch (RuntimeException ex) {
			throw (E) ex.getCause();
		}
		return t;
	}

	public static <E extends Throwable> void doWorkExc(Throwing.Specific.Consumer<Session, E> c) throws E {
		try {
			doWork((Session s) -> {
				try {
					c.accept(s);
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			});
		} catch (RuntimeException ex) {
			throw (E) ex.getCause();
		}
	}

	public static <R> R doWorkOffTransaction(Function<Session, R> supplier) {
		R res = null;
		logger.debug(logMessages[1]);
		Session s = null;
		try {
			// A separate session keeps this commit independent of any transaction open on the
			// thread session, and the finally closes it even when the work fails.
			s = HbUtil.getNewSession();
			try {
				s.beginTransaction();
				res = supplier.apply(s);
				s.getTransaction().commit();
			} catch (Throwable t) {
				logger.error(logMessages[2] + t.getMessage());
				s.getTransaction().rollback();
				throw t;
			}
		} finally {
			if (s != null) {
				SafeMethods.close(s);
			}
		}
		return res;
	}

	public static void doWorkOffTransaction(Consumer<Session> consumer) {
		doWorkOffTransaction((Session s) -> {
			consumer.accept(s);
			return null;
		});
	}

	public static <R> R doWorkTransient(Function<Session, R> supplier) {
		R res = null;
		Session s = PersistenceFacade.getThreadSession();
		if (s == null) {
			s = PersistenceFacade.openThreadSession();
		}
		if (!s.getTransaction().isActive()) {
			s.beginTransaction();
			try {
				res = supplier.apply(s);
			} catch (Throwable t) {
				logger.error(logMessages[4] + t.getMessage());
				throw t;
			} finally {
				// Rolling back in finally discards changes on success too, so nothing done here is
				// committed when this call began the transaction.
				s.getTransaction().rollback();
			}
		} else {
			res = supplier.apply(s);
		}
		return res;
	}

	public static void doWorkTransient(Consumer<Session> consumer) {
		doWorkTransient((Session s) -> {
			consumer.accept(s);
			return null;
		});
	}

	public static <E extends Throwable, R> R doWorkTransientExc(Throwing.Specific.Function<Session, R, E> f) throws E {
		R t;
		try {
			t = doWorkTransient((Session s) -> {
				try {
					return f.apply(s);
				} catch (Throwable th) {
					throw new RuntimeException(th);
				}
			});
		} catch (RuntimeException ex) {
			throw (E) ex.getCause();
		}
		return t;
	}

	public static <E extends Throwable> void doWorkTransientExc(Throwing.Specific.Consumer<Session, E> c) throws E {
		try {
			doWorkTransient((Session s) -> {
				try {
					c.accept(s);
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			});
		} catch (RuntimeException ex) {
			throw (E) ex.getCause();
		}
	}

	/**
	 * Decodes one segment: each char is XORed with the key and a 7-entry mask cycle.
	 */
	private static String decodeMessage(String segment, int key) {
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 41;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	static {
		// Two packed strings; each holds length-prefixed segments, decoded with its own key.
		String[] messages = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\u0019';
		int key = 104;
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			pos++;
			messages[count++] = decodeMessage(packed.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '/';
			key = 31;
			pos = -1;
		}
		logMessages = messages;
		logger = LogManager.getLogger(HbUtil.class);
	}

}

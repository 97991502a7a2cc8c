/*
 * Functional counterparts of Predicate, Function, Consumer, Supplier and Runnable whose single
 * method may throw a checked exception. The nested Specific variants take the exception type as
 * parameter E. The top-level interfaces fix E to Throwable, so a lambda assigned to them may throw
 * anything.
 */
package daltetec.util;

public interface Throwing {

	interface Specific {
		@FunctionalInterface
		interface Predicate<T, E extends Throwable> {
			boolean test(T t) throws E;
		}

		@FunctionalInterface
		interface Function<T, R, E extends Throwable> {
			R apply(T t) throws E;
		}

		@FunctionalInterface
		interface Consumer<T, E extends Throwable> {
			void accept(T t) throws E;
		}

		@FunctionalInterface
		interface Supplier<T, E extends Throwable> {
			T get() throws E;
		}

		@FunctionalInterface
		interface Runnable<E extends Throwable> {
			void run() throws E;
		}
	}

	@FunctionalInterface
	public interface Predicate<T> extends Specific.Predicate<T, Throwable> {}

	@FunctionalInterface
	public interface Function<T, R> extends Specific.Function<T, R, Throwable> {}

	@FunctionalInterface
	public interface Consumer<T> extends Specific.Consumer<T, Throwable> {}

	@FunctionalInterface
	public interface Supplier<T> extends Specific.Supplier<T, Throwable> {}

	@FunctionalInterface
	public interface Runnable extends Specific.Runnable<Throwable> {}
}

package daltetec.cognition.util;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Represents a value of one of two possible types (a disjoint union).
 * An instance of Either<L, R> is an instance of either {@link #left(Object) left-type} value
 * or of {@link #right(Object) right-type} value.
 * 
 *
 * @param <L> left-value type; the first type of the disjoint union
 * @param <R> right-value type; the second type of the disjoint union
 */
public class Either<L, R> {

    /**
     * Both fields may be null, for example after left(null). Such an instance is neither left nor
     * right.
     */
    private final L leftValue;
    private final R rightValue;

    private Either(L left, R right) {
        this.leftValue = left;
        this.rightValue = right;
    }

    /**
     * Factory method to instantiate a new {@link Either} with non-null left value and null
     * right value.
     * 
     * @param <L> the type of the left value;
     * @param <R> the type of the right value;
     * @param left a non-null left value;
     * @return a new {@link Either} instance having a non-null left value and a null
     * right value;
     */
    public static <L, R> Either<L, R> left(L left) {
        return new Either<>(left, null);
    }

    /**
     * Factory method to instantiate a new {@link Either} with null left value and non-null
     * right value.
     * 
     * @param <L> the type of the left value;
     * @param <R> the type of the right value;
     * @param right a non-null right value;
     * @return a new {@link Either} instance having a null left value and a non-null
     * right value;
     */
    public static <L, R> Either<L, R> right(R right) {
        return new Either<>(null, right);
    }

    /**
     * Executes the provided {@link Function} on the left value if the contained value
     * is of such type; will not execute the function if value is of the right-value type.
     * 
     * @param <T> the type that the left-value operation will produce.
     * @param op the function to be applied to the left value;
     * @return an {@link Optional} containing the output of the operation if the left-value
     * was present or an empty optional if the right value was currently set instead;
     */
    public <T> Optional<T> ifLeft(Function<L, T> op) {
        // A null op gives an empty Optional rather than an exception. If op returns null,
        // Optional.of throws NullPointerException.
        return isLeft() && op != null
                ? Optional.of(op.apply(leftValue))
                : Optional.empty();
    }

    /**
     * Executes the provided {@link Function} on the right value if the contained value
     * is of such type; will not execute the function if value is of the left-value type.
     * 
     * @param <T> the type that the right-value operation will produce.
     * @param op the function to be applied to the right value;
     * @return an {@link Optional} containing the output of the operation if the right-value
     * was present or an empty optional if the left value was currently set instead;
     */
    public <T> Optional<T> ifRight(Function<R, T> op) {
        return isRight() && op != null
                ? Optional.of(op.apply(rightValue))
                : Optional.empty();
    }

    /**
     * Executes the provided {@link Consumer} on the left value only if the contained value
     * is of such type; will not execute the function if value is of the right-value type.
     
     * @param op the function to be applied to the left value;
     * @return a reference to this {@link Either};
     */
    public Either<L, R> onLeft(Consumer<L> op) {
        // Returns this, so onLeft and onRight calls can be chained and at most one of them fires.
        if (isLeft() && op != null) {
            op.accept(leftValue);
        }
        return this;
    }
    
    /**
     * Executes the provided {@link Consumer} on the right value only if the contained value
     * is of such type; will not execute the function if value is of the left-value type.
     * 
     * @param op the function to be applied to the right value;
     * @return a reference to this {@link Either};
     */
    public Either<L, R> onRight(Consumer<R> op) {
        if (isRight() && op != null) {
            op.accept(rightValue);
        }
        return this;
    }

    /**
     * Map given left value to a new object.
     * 
     * @param <T> new left value type;
     * @param f mapping function;
     * @return new left-typed {@link Either} holding the result of applying the map to the left value,
     * or an {@link Either} holding the unchanged right value if no left value is held;
     */
    public <T> Either<T, R> mapLeft(Function<L, T> f) {
        return isLeft() ? Either.left(f.apply(leftValue)) : Either.right(rightValue);
    }

    /**
     * Map given right value to a new object.
     * 
     * @param <T> new right value type;
     * @param f mapping function;
     * @return new right-typed {@link Either} holding the result of applying the map to the right value,
     * or an {@link Either} holding the unchanged left value if no right value is held;
     */
    public <T> Either<L, T> mapRight(Function<R, T> f) {
        return isRight() ? Either.right(f.apply(rightValue)) : Either.left(leftValue);
    }

    /**
     * Gets underlying left value if present;
     * 
     * @return an optional containing a left value if present or an empty optional otherwise;
     */
    public Optional<L> left() {
        return isLeft() ? Optional.of(leftValue) : Optional.empty();
    }

    /**
     * Gets underlying right value if present;
     * 
     * @return an optional containing a right value if present or an empty optional otherwise;
     */
    public Optional<R> right() {
        return isRight() ? Optional.of(rightValue) : Optional.empty();
    }

    /**
     * Checks if underlying is left-typed object.
     * 
     * @return true if underlying is left-typed, false otherwise;
     */
    public boolean isLeft() {
        // True only when exactly one side is non-null.
        return leftValue != null && rightValue == null;
    }

    /**
     * Checks if underlying is right-typed object.
     * @return true if underlying is right-typed, false otherwise;
     */
    public boolean isRight() {
        return rightValue != null && leftValue == null;
    }

    /**
     * Converts a stream of {@link Optional}s in to a list of values unwrapped from those
     * optionals that are present.
     * 
     * @param <T> the type of the optionals wrapped value;
     * @param input a stream of {@link Optional}s;
     * @return a list containing values from exclusively those optionals that were present;
     */
    private static <T> List<T> collectPresent(Stream<Optional<T>> input){
        // Drops absent Optionals and keeps the input order.
        return input.filter(Optional::isPresent)
                            .map(Optional::get)
                            .collect(Collectors.toList());
    }
    
    /**
     * Gets all left-values from a list of {@link Either}s.
     * 
     * @param <L> left type;
     * @param input input list of {@link Either}s;
     * @return a list containing the left values of those {@link Either}s that hold one;
     */
    public static <L> List<L> getAllLeft(List<Either<L, ?>> input){
        // Elements holding neither side add nothing to the result.
        return collectPresent(input.stream().map(either -> either.left()));
    }

    /**
     * Gets all right-values from a list of {@link Either}s.
     * 
     * @param <R> right type;
     * @param input input list of {@link Either}s;
     * @return a list containing the right values of those {@link Either}s that hold one;
     */
    public static <R> List<R> getAllRight(List<Either<?, R>> input){
        return collectPresent(input.stream().map(either -> either.right()));
    }

}

/*
 * Checks that Either.mapLeft and mapRight transform only their own side and leave a value on the
 * other side untouched.
 */
package daltetec.cognition.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class EitherTest {

    @Test
    void mappingOneSideKeepsTheOtherSidesValue() {
        // mapLeft on a right value changes only the left type parameter to Integer; the right
        // value stays 7.
        Either<Integer, Integer> right = Either.<String, Integer>right(7).mapLeft(String::length);
        assertTrue(right.isRight());
        assertEquals(Optional.of(7), right.right());

        Either<String, Integer> left = Either.<String, Integer>left("text").mapRight(i -> i + 1);
        assertTrue(left.isLeft());
        assertEquals(Optional.of("text"), left.left());

        // On a left value, mapLeft applies String::length: "text" becomes 4.
        assertEquals(Optional.of(4), Either.<String, Integer>left("text").mapLeft(String::length).left());
    }
}

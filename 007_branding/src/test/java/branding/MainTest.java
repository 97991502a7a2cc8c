/*
 * Runs Main.main with no arguments while System.out writes into a byte buffer, and checks that
 * exactly one line of branding text was printed.
 */
package branding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {
    @Test
    void printsItsLine() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Main.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main cannot leave later tests writing into buf.
            System.setOut(old);
        }
        assertEquals("Branding jar file for Acme Capture Suite" + System.lineSeparator(), buf.toString());
    }
}

/*
 * Checks that User.md5 writes a 16-byte digest as 32 hex digits, keeping the leading zeros.
 */
package scanclient.model.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UserTest {

    @Test
    void md5GivesTwoHexDigitsPerByte() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", User.md5(""));
    }
}

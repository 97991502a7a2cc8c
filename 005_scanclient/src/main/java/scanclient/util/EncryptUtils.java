/*
 * Encrypts and decrypts bytes and Base64 text with a password-based cipher whose key comes from
 * MasterPassword.get() and whose algorithm names are read from the strings table. The key factory
 * and cipher are rebuilt on every call, and no state is kept between calls. The string methods
 * wrap the byte methods with Base64 and the platform default charset. main encrypts one
 * command-line argument and prints the result.
 */
package scanclient.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

import daltetec.security.MasterPassword;

public class EncryptUtils {

    public static byte[] encryptBytes(byte[] data) {
        try {
            // The encrypt path reads entry 1 of the strings table for both the key factory and the
            // cipher, while decryptBytes reads entry 0.
            final SecretKeyFactory skf = SecretKeyFactory.getInstance(strings[1]);
            final SecretKey secretKey = skf.generateSecret(new PBEKeySpec(MasterPassword.get()));

            // In PBE the salt and iteration count feed the key derivation, so these two values
            // must match those in decryptBytes or decryption fails.
            byte[] salt = {};
            int count = 50;
            final Cipher cipher = Cipher.getInstance(strings[1]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(salt, count));
            return cipher.doFinal(data);
        } catch (Exception ex) {
            // Unchecked exceptions pass through unchanged and checked ones are wrapped, so callers
            // only ever see a RuntimeException.
            throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
        }
    }

    public static String encryptString(String string) {
        // getBytes() uses the platform default charset, so a round trip through decryptString
        // keeps non-ASCII text only when both sides share that charset.
        return Base64.encodeBase64String(encryptBytes(string.getBytes()));
    }

    public static byte[] decryptBytes(byte[] data) {
        try {
            final SecretKeyFactory skf = SecretKeyFactory.getInstance(strings[0]);
            final SecretKey secretKey = skf.generateSecret(new PBEKeySpec(MasterPassword.get()));
            byte[] salt = {};
            int count = 50;
            final Cipher cipher = Cipher.getInstance(strings[0]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(salt, count));
            return cipher.doFinal(data);
        } catch (Exception ex) {
            throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
        }
    }

    public static String decryptString(String string) {
        return new String(decryptBytes(Base64.decodeBase64(string)));
    }

    public static void main(String[] args) {

        if (args.length == 0) {
            // With no argument it prints entry 2 of the strings table and exits with status 1.
            System.out.println(strings[2]);
            System.exit(1);
        }

        String encrypt = encryptString(args[0]);
        System.out.println(encrypt);
        System.exit(0);
    }
    /**
     * Three entries: 0 and 1 are algorithm names for decryption and encryption, and 2 is the usage
     * text printed by main.
     */
    private static final String[] strings = {
            ""  +
                    ""  +
                    ""      .intern(),
            ""  +
                    ""  +
                    ""      .intern(),
            ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""  +
                    ""
                    .intern(),
    };
}

/*
 * Provides static hashing, password, key-exchange and signing helpers, all drawing their constants
 * from a string table built once when the class loads. Each hash helper gets a fresh
 * MessageDigest, feeds it the input and a table constant in a fixed order, then compares the
 * digest as hex or returns it. Key exchange is staged: createBoxKeyPair stores a shared key under
 * a caller-chosen map key, seal and open2 look that key up, and discardBoxKey zeroes and removes
 * it, so those calls belong between creation and discard. A static check at the end makes class
 * initialisation fail if either required digest algorithm is missing.
 */
package scanserver.functions;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.crypto.bcrypt.BCrypt;

import scanclient.comm.Obf;
import scanclient.util.EncryptUtils;
import scanclient.util.MD5Checksum;

import daltetec.util.Errors;

import scanserver.ittc.licserver.HexUtil;
import scanserver.ittc.licserver.HttpPayload;
import scanserver.util.TweetNaclFast;

@Obf
public final class CryptoUtils {
    /**
     * Must stay the first static field, because Java runs static initialisers in textual order and
     * every later field and method indexes into this table.
     */
    private static final String[] strings = decodeStrings();

    private static final String tag = strings[17];

    private CryptoUtils() {}

    // Decodes the packed string table: two blocks, each a run of length-prefixed, xor-masked entries.
    private static String[] decodeStrings() {
        String[] table = new String[23];
        int count = decodeBlock("", 12, 2, table, 0);
        decodeBlock("", 5, 56, table, count);
        return table;
    }

    /**
     * Entries are laid out as entry, length char, entry, length char and so on. The first entry's
     * length comes from firstLength; after each entry the char at index gives the next length, and
     * the index++ at the loop top skips that char. The returned count lets the second block append
     * right after the first. Each char is xored with key ^ mask[i % 7], where i is its position
     * within its entry; with key 2 and i 0 that is 2 ^ 95 = 93.
     */
    private static int decodeBlock(String packed, int firstLength, int key, String[] table, int count) {
        final int[] mask = {95, 12, 56, 13, 75, 20, 74};
        int length = packed.length();
        int chunkLength = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            // Interning makes equal entries share one instance.
            table[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = packed.charAt(index);
            } else {
                return count;
            }
        }
    }

    // Secure random utilities.
    //=================================================================================================================

    private static final char[] alphabet = strings[4].toCharArray();
    private static final SecureRandom random = new SecureRandom();



    /**
     * Each char is drawn independently and uniformly from alphabet through nextInt(bound); length
     * 0 gives an empty string, and a negative length throws NegativeArraySizeException.
     */
    public static String randomString(final int length) {
        final char[] buffer = new char[length];

        for (int i = 0; i < buffer.length; i += 1) {
            buffer[i] = alphabet[random.nextInt(alphabet.length)];
        }

        return new String(buffer);
    }

    private static Logger logger = LogManager.getLogger(CryptoUtils.class);

    /**
     * Returns a new instance on each call, so no digest state is shared between callers or
     * threads.
     */
    public static MessageDigest newDigest() {
        return Errors.suppress().wrapWithDefault(() -> MessageDigest.getInstance(strings[20]), null).get();
    }

    public static MessageDigest newChecksumDigest() {
        return Errors.suppress().wrapWithDefault(() -> MessageDigest.getInstance(strings[9]), null).get();
    }

    /**
     * Input bytes go in first and the constant is appended after them, so swapping the two update
     * calls would change every result.
     */
    public static String saltedHash(String src) {
        final MessageDigest digest = newChecksumDigest();
        return Errors.rethrow().wrap(() -> {
            byte[] utf8Text = src.getBytes(Charset.forName(strings[6]));
            digest.update(utf8Text);
            digest.update(strings[12].getBytes(Charset.forName(strings[6])));
            byte[] result = digest.digest();

            return MD5Checksum.getHexString(result);
        }).get();
    }

    /**
     * Same shape as saltedHash but with the other digest and constant; equalsIgnoreCase accepts
     * upper- or lower-case hex.
     */
    public static boolean verifyHash(String hash, String src) {
        MessageDigest digest = newDigest();
        byte[] utf8Text = src.getBytes(Charset.forName(strings[6]));
        digest.update(utf8Text);
        digest.update(strings[19].getBytes(Charset.forName(strings[6])));
        byte[] result = digest.digest();
        return hash.equalsIgnoreCase(MD5Checksum.getHexString(result));
    }

    /**
     * The digest covers each element's bytes in order, then the decimal char codes of the joined
     * text: for "A" and "b" it receives "A", "b" and then "6598". With no arguments only the empty
     * code string is digested; a null element throws NullPointerException.
     */
    public static boolean verifyConcatenatedHash(String hash, String ... src) {
        MessageDigest digest = newDigest();
        return Errors.rethrow().wrap(() -> {
            String appData = "";
            for (String el : src) {
                byte[] utf8Text = el.getBytes(Charset.forName(strings[6]));
                digest.update(utf8Text);
                appData = appData.concat(el);
            }
            String appDataIntString = "";
            for (int i = 0; i < appData.length(); i += 1) {
                appDataIntString += (int) appData.charAt(i);
            }
            digest.update(appDataIntString.getBytes(Charset.forName(strings[6])));
            byte[] result = digest.digest();

            return hash.equalsIgnoreCase(MD5Checksum.getHexString(result));
        }).get();
    }

    /**
     * Unlike saltedHash, the constant goes in before the input; digest(bytes) adds the input and
     * finishes in one call.
     */
    public static String hashWithPrefix(String src) {
        MessageDigest digest = newChecksumDigest();
        return Errors.rethrow().wrap(() -> {
            digest.update(strings[13].getBytes(Charset.forName(strings[6])));
            byte[] utf8Text = digest.digest(src.getBytes(Charset.forName(strings[6])));

            return MD5Checksum.getHexString(utf8Text);
        }).get();
    }

	/**
	 * The parameter shadows the table, which is why the prefix at index 0 is reached as
	 * CryptoUtils.strings.
	 */
	public static String concatMd5(String ... strings) {
        StringBuilder buffer = new StringBuilder(CryptoUtils.strings[0]);
        for (String s : strings)
            buffer.append(s);
        String value = buffer.toString();
        return MD5Checksum.getMD5ChecksumStringUTF8(value);
    }

    public static void applySalt(HttpPayload payload) {
        payload.setSalt(strings[3]);
    }

    /**
     * Runs through keyedHashOfUtf8, applyKey, keyedHashWith and digestWith, so the hex is the
     * checksum digest of the key bytes followed by the message bytes.
     */
    public static String hashToHex(String src) {
        final byte[] hash = keyedHashOfUtf8(src);
        return HexUtil.bytesToHexString(hash);
    }

    private static byte[] applyKey(byte[] src) {
        return keyedHashWith(src, strings[10]);
    }

    private static byte[] keyedHashOfUtf8(String src) {
        return Errors.rethrow().wrap(() -> {
            return applyKey(src.getBytes(Charset.forName(strings[6])));
        }).get();
    }

    private static byte[] keyedHashOfText(String src, String key) {
        return Errors.rethrow().wrap(() -> {
            // The text is encoded with table charset 21, while keyedHashWith encodes the key with
            // charset 6.
            return keyedHashWith(src.getBytes(Charset.forName(strings[21])), key);
        }).get();
    }

    private static byte[] keyedHashWith(byte[] src, String key) {
        final byte[] keyBytes = key.getBytes(Charset.forName(strings[6]));
        return digestWith(src, keyBytes);
    }

    private static byte[] digestWith(byte[] src, byte[] roundKey) {
        MessageDigest digest = newChecksumDigest();
        return Errors.rethrow().wrap(() -> {
            digest.update(roundKey);
            return digest.digest(src);
        }).get();
    }

    public static String hashPassword(String password) {
        // Math.random() * 2.0 lies in [0, 2), so the rounded cost is 8, 9 or 10; BCrypt stores the
        // cost inside each hash, so checkPassword handles all three.
        return BCrypt.hashpw(password, BCrypt.gensalt(Math.toIntExact(Math.round(8.0 + Math.random() * 2.0))));
    }

    public static boolean checkPassword(String candidate, String stored) {
        return BCrypt.checkpw(candidate, stored);
    }

    public static String invokeLookup() {
        try {
            Class<?> cls = Class.forName(strings[16]);
            // Calls a static method taking one String on a class named in the table; any
            // reflective failure is rethrown as RuntimeException.
            return (String) cls.getMethod(strings[1], String.class).invoke(null, strings[18]);
        }
        catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * A concurrent map because different sessions may add, read and discard keys at the same time.
     */
    private static final Map<String, byte[]> boxKeys = new ConcurrentHashMap<>();

    /**
     * Each call makes a fresh key pair and precomputes the shared key from clientKey and the new
     * secret key. Only the public half is returned, and an existing entry for the same mapKey is
     * replaced without being zeroed.
     */
    public static byte[] createBoxKeyPair(byte[] clientKey, String mapKey) {
        TweetNaclFast.Box.KeyPair keyPair = TweetNaclFast.Box.keyPair();
        TweetNaclFast.Box pair = new TweetNaclFast.Box(clientKey, keyPair.getSecretKey());
        byte[] sharedKey = pair.before();
        boxKeys.put(mapKey, sharedKey);
        return keyPair.getPublicKey();
    }

    public static void discardBoxKey(String mapKey) {
        // Zeroing before removal clears the shared array itself; an unknown mapKey makes get
        // return null, so Arrays.fill throws NullPointerException.
        Arrays.fill(boxKeys.get(mapKey), (byte) 0);
        boxKeys.remove(mapKey);
    }

    public static Optional<byte[]> seal(byte[] message, String mapKey) {
        // Keyed hash of the message, keyed with the Base64 form of the shared key.
        return findBoxKey(mapKey).map(key -> keyedHashWith(message, Base64.encodeBase64String(key)));
    }

    public static byte[] sign(byte[] data) {
        // Table entry 14 is Base64-decoded and decrypted, and the result is Base64-decoded again
        // to form the signing secret key; the decrypted buffer is zeroed once the signature
        // exists.
        byte[] key = EncryptUtils.decryptBytes(Base64.decodeBase64(strings[14]));
        TweetNaclFast.Signature sign = new TweetNaclFast.Signature(Base64.decodeBase64(strings[15]), Base64.decodeBase64(key));
        byte[] sig = sign.detached(data);
        sign.cleanup();
        Arrays.fill(key, (byte) 0);
        return sig;
    }

    public static Optional<byte[]> open2(byte[] cipher, byte[] nonce, String mapKey) {
        Optional<byte[]> sharedKey = findBoxKey(mapKey);
        if (sharedKey.isPresent()) {
            TweetNaclFast.SecretBox pair = new TweetNaclFast.SecretBox(sharedKey.get());
            byte[] chars = pair.open(cipher, nonce);
            // ofNullable maps a null result from open to an empty Optional.
            return Optional.ofNullable(chars);
        }
        return Optional.empty();
    }

    private static Optional<byte[]> findBoxKey(String mapKey) {
        // The check and the get are separate map calls, so a discard between them also yields an
        // empty result.
        if (!boxKeys.containsKey(mapKey)) {
            logger.warn(strings[7], mapKey);
        }
        return Optional.ofNullable(boxKeys.get(mapKey));
    }

    private static final String prefix = strings[2];
    private static final String suffix = strings[5];

    // Fail class initialisation early if the required digest algorithms are unavailable.
    static {
        try {
            MessageDigest.getInstance(strings[8]);
            MessageDigest.getInstance(strings[11]);
        }
        catch (NoSuchAlgorithmException x) {
            // Logging before rethrowing keeps the cause visible, since a failed static initialiser
            // surfaces as ExceptionInInitializerError and later uses of the class as
            // NoClassDefFoundError.
            logger.error(strings[22], x.getMessage());
            throw new RuntimeException(x);
        }
    }
}

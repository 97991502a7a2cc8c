package scanserver.functions;

import java.lang.reflect.Method;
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

/**
 * A crypto helper class.
 */
@Obf
public final class CryptoHelper
{
    private static final String defaultKeyId;

    /**
     * The character alphabet to be used in the generated string.
     */
    private static final char[] alphabet;

    /**
     * The random generator.
     */
    private static final SecureRandom random;

    /**
     * The logger instance.
     */
    private static Logger logger;

    /**
     * A map containing the session keys per key id.
     */
    private static final Map<String, byte[]> sessionKeys;

    private static final String sentinel;

    private static final String secretPrefix;

    /**
     * Decoded string table.
     */
    private static final String[] strings;

    // Decodes the string table and checks that the required digest algorithms are available.
    static
    {
        final String[] decoded = new String[23];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (true)
        {
            int key = 46;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                final char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++)
                {
                    final int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 90;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 61;
                            break;
                        case 5:
                            mask = 123;
                            break;
                        default:
                            mask = 96;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0)
                {
                    if (position >= encodedLength)
                    {
                        break outer;
                    }
                    chunkLength = encoded.charAt(position);
                }
                else
                {
                    if (position < encodedLength)
                    {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = '6';
                    position = -1;
                }
                key = 47;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
        sentinel = strings[17];
        secretPrefix = strings[13];
        defaultKeyId = strings[6];
        alphabet = strings[10].toCharArray();
        random = new SecureRandom();
        logger = LogManager.getLogger(CryptoHelper.class);
        sessionKeys = new ConcurrentHashMap<>();
        try
        {
            MessageDigest.getInstance(strings[9]);
            MessageDigest.getInstance(strings[1]);
        }
        catch (final NoSuchAlgorithmException e)
        {
            logger.error(strings[12], e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates an instance of {@code CryptoHelper}.
     */
    private CryptoHelper ()
    {
    }

    /**
     * Generates a random string of specified length.
     *
     * @param length the length of the string
     *
     * @return a random string
     */
    public static String randomString (final int length)
    {
        final char[] pwd = new char[length];
        for (int i = 0; i < pwd.length; i++)
        {
            final int idx = random.nextInt(alphabet.length);
            pwd[i] = alphabet[idx];
        }

        return new String(pwd);
    }

    /**
     * Creates a digest instance.
     *
     * @return a digest instance, or {@code null} if it cannot be created
     */
    public static MessageDigest createDigest ()
    {
        return Errors.suppress().wrapWithDefault(() -> MessageDigest.getInstance(strings[11]), null).get();
    }

    /**
     * Creates a digest instance.
     *
     * @return a digest instance, or {@code null} if it cannot be created
     */
    public static MessageDigest createFallbackDigest ()
    {
        return Errors.suppress().wrapWithDefault(() -> MessageDigest.getInstance(strings[8]), null).get();
    }

    /**
     * Hash a particular value, some salt is applied.
     *
     * @param value a value that should be hashed.
     *
     * @return the hashed value
     */
    public static String hashValue (final String value)
    {
        final MessageDigest digest = CryptoHelper.createFallbackDigest();

        return Errors.rethrow().wrap(() ->
                              {
                                  digest.update(value.getBytes(Charset.forName(strings[0])));
                                  digest.update(strings[19].getBytes(Charset.forName(strings[0])));

                                  return MD5Checksum.getHexString(digest.digest());
                              }).get();
    }

    /**
     * Checks a particular value against the original hash.
     *
     * @param value         a value that should be hashed.
     * @param originalValue the original hash
     *
     * @return a boolean indicating weather the values match or not.
     */
    public static boolean verifyHash (final String originalValue, final String value)
    {
        final MessageDigest digest = CryptoHelper.createDigest();

        digest.update(value.getBytes(Charset.forName(strings[0])));
        digest.update(strings[15].getBytes(Charset.forName(strings[0])));

        return originalValue.equalsIgnoreCase(MD5Checksum.getHexString(digest.digest()));
    }

    /**
     * Checks a particular value against the original hash.
     *
     * @param values the values to hash and check against the hash.
     *               the values should be provided in the same order in which they were hashed.
     * @param hash   the original hash
     *
     * @return a boolean indicating weather the values match or not.
     */
    public static boolean verifyHashOfParts (final String hash, final String... values)
    {
        final MessageDigest digest = CryptoHelper.createDigest();

        return Errors.rethrow().wrap(() ->
                              {
                                  String combinedValue = "";
                                  for (final String value : values)
                                  {
                                      digest.update(value.getBytes(Charset.forName(strings[0])));
                                      combinedValue = combinedValue.concat(value);
                                  }

                                  String numbers = "";
                                  for (int i = 0; i < combinedValue.length(); i++)
                                  {
                                      final char c = combinedValue.charAt(i);
                                      numbers = numbers + (int)c;
                                  }

                                  digest.update(numbers.getBytes(Charset.forName(strings[0])));

                                  return hash.equalsIgnoreCase(MD5Checksum.getHexString(digest.digest()));
                              }).get();
    }

    /** Apply further hash to the string.
     * @param value the value to hash
     * @return hash of <code>value</code>, encoded as hex string */
    public static String hashData (final String value)
    {
        final MessageDigest digest = CryptoHelper.createFallbackDigest();

        return Errors.rethrow().wrap(() ->
                              {
                                  digest.update(strings[5].getBytes(Charset.forName(strings[0])));

                                  return MD5Checksum.getHexString(digest.digest(value.getBytes(Charset.forName(strings[0]))));
                              }).get();
    }

    /** Create a MD5 checksum of the merged parts.
     * @param values the values to add in the hash
     * @return MD5 checksum of the merged parts */
    public static String md5OfParts(final String... values) {
       final StringBuilder combinedValue = new StringBuilder(strings[20]);
       for (final String value : values) {
          combinedValue.append(value);
       }
       return MD5Checksum.getMD5ChecksumStringUTF8(combinedValue.toString());
    }

    public static void applySalt(final HttpPayload payload) {
       payload.setSalt(strings[21]);
    }

    /**
     * Hashes the bytes of the specified string.
     *
     * @param stringValue the string value to hash.
     *
     * @return the hash as hex representation.
     */
    public static String encodeToHex (final String stringValue)
    {
        return HexUtil.bytesToHexString(CryptoHelper.hashStringBytes(stringValue));
    }

    /**
     * Hashes the bytes with a fixed key id.
     *
     * @param stringBytes the string bytes to hash.
     *
     * @return the hashed bytes.
     */
    private static byte[] hashBytes (final byte[] stringBytes)
    {
        return hashBytesWith(stringBytes, strings[4]);
    }

    /**
     * Hashes the bytes of the specified string.
     *
     * @param stringValue the string value to hash.
     *
     * @return the hashed string bytes.
     */
    private static byte[] hashStringBytes (final String stringValue)
    {
        return Errors.rethrow().wrap(() -> CryptoHelper.hashBytes(stringValue.getBytes(Charset.forName(strings[0])))).get();
    }

    /**
     * Hashes the bytes of the string with the specified key id.
     *
     * @param stringValue the string value to hash.
     * @param keyId       the key id to use when hashing the bytes.
     *
     * @return the hashed bytes.
     */
    private static byte[] encryptForKey (final String stringValue, final String keyId)
    {
        return Errors.rethrow().wrap(() -> CryptoHelper.hashBytesWith(stringValue.getBytes(Charset.forName(strings[2])), keyId)).get();
    }

    /**
     * Hashes the bytes with the specified key id.
     *
     * @param bytes the byte array to hash.
     * @param keyId       the key id to use when hashing the bytes.
     *
     * @return the hashed bytes.
     */
    private static byte[] hashBytesWith (final byte[] bytes, final String keyId)
    {
        final byte[] salt = keyId.getBytes(Charset.forName(strings[0]));
        return digestWithSalt(bytes, salt);
    }

    /**
     * Hashes the string bytes with the specified salt.
     *
     * @param byteValue the byte array to hash.
     * @param salt      the salt to use
     *
     * @return the digest of the byte array
     */
    private static byte[] digestWithSalt (final byte[] byteValue, final byte[] salt)
    {
        final MessageDigest digest = CryptoHelper.createFallbackDigest();
        return Errors.rethrow().wrap(() ->
                              {
                                  digest.update(salt);
                                  return digest.digest(byteValue);
                              }).get();
    }

    /**
     * Hash a specified password value.
     *
     * @param originalPassword the password to hash and store.
     *
     * @return the hashed password
     */
    public static String hashPassword (final String originalPassword)
    {
        final int complexity = Math.toIntExact(Math.round(8d + Math.random() * 2.0));

        final String hashed = BCrypt.hashpw(originalPassword, BCrypt.gensalt(complexity));

        return hashed;
    }

    /**
     * Checks a particular password against a hashed password.
     *
     * @param password a value that should be hashed.
     * @param hashedPassword the original hashed password
     *
     * @return a boolean indicating weather the values match or not.
     */
    public static boolean checkPassword (final String password, final String hashedPassword)
    {
        return BCrypt.checkpw(password, hashedPassword);
    }

    /** Reads a setting through a static method that is looked up by reflection.
     * @return the setting value */
    public static String resolveSetting() {
       try {
          final Class<?> clazz = Class.forName(strings[16]);
          final Method method = clazz.getMethod(strings[18], String.class);
          return (String)method.invoke(null, strings[3]);
       }
       catch (Exception e) {
          throw new RuntimeException(e);
       }
    }

    /** Derive a session key
     * @param publicKey the public key to derive the session key for
     * @param secretInstance the id to store the session key under
     * @return the public key of the generated key pair */
    public static byte[] createSessionKey(final byte[] publicKey, final String secretInstance) {
        final TweetNaclFast.Box.KeyPair keyPair = TweetNaclFast.Box.keyPair();
        final TweetNaclFast.Box serverBox = new TweetNaclFast.Box(publicKey, keyPair.getSecretKey());
        sessionKeys.put(secretInstance, serverBox.before());
        return keyPair.getPublicKey();
    }

    /** Remove the session key from the buffer
     * @param secretInstance the id of the session key to remove */
    public static void discardSessionKey(final String secretInstance) {
        Arrays.fill(sessionKeys.get(secretInstance), (byte)0);
        sessionKeys.remove(secretInstance);
    }

    /** Hashes a message with the session key as salt
     * @param message the message to hash
     * @return the hashed message, if the session key exists */
    public static Optional<byte[]> encryptForSession(final byte[] message, final String secretInstance) {
        return findSessionKey(secretInstance).map(key -> hashBytesWith(message, Base64.encodeBase64String(key)));
    }

    /** Signs a specified message with the private key instead of a session key
     * @param message the message to send
     * @return the signature of the message */
    public static byte[] signMessage(final byte[] message) {
        final byte[] privateKey = EncryptUtils.decryptBytes(Base64.decodeBase64(strings[22]));
        final TweetNaclFast.Signature signer = new TweetNaclFast.Signature(Base64.decodeBase64(strings[7]), Base64.decodeBase64(privateKey));
        final byte[] signature = signer.detached(message);
        signer.cleanup();
        Arrays.fill(privateKey, (byte)0);
        return signature;
    }

    /** Decrypt a message with the session key
     * @param message the message to decrypt
     * @param nonce the nonce that we need for decryption */
    public static Optional<byte[]> openForSession(final byte[] message, final byte[] nonce, final String secretInstance) {
        final Optional<byte[]> sessionKey = findSessionKey(secretInstance);
        if (sessionKey.isPresent()) {
            final TweetNaclFast.SecretBox serverBox = new TweetNaclFast.SecretBox(sessionKey.get());
            return Optional.ofNullable(serverBox.open(message, nonce));
        } else {
            return Optional.empty();
        }
    }

    private static Optional<byte[]> findSessionKey(final String secretInstance) {
        if (! sessionKeys.containsKey(secretInstance)) {
            logger.warn(strings[14], secretInstance);
        }
        return Optional.ofNullable(sessionKeys.get(secretInstance));
    }
}

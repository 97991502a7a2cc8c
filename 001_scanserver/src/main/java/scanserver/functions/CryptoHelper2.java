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
import java.util.function.Function;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.crypto.bcrypt.BCrypt;

import scanclient.comm.Obf;
import scanclient.util.EncryptUtils;
import scanclient.util.MD5Checksum;

import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.ittc.licserver.HexUtil;
import scanserver.ittc.licserver.HttpPayload;
import scanserver.util.TweetNaclFast;

@Obf
public final class CryptoHelper2 {
  private static final String[] stringTable;
  private static final Map<String, byte[]> sessionKeys;
  private static final SecureRandom random;
  private static final String lookupE;
  private static final String saltPrefix;
  private static final String saltSuffix;
  private static final char[] alphabet;
  private static Logger logger;

  static {
    // Decodes the string table from two encoded blocks of length-prefixed segments
    String[] table = new String[23];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char segmentLength = ',';
    int position = -1;
    int key = 75;
    boolean lastBlock = false;

    while ( true ) {
      position++;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();

      for ( int index = 0; index < chars.length; ++index ) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 41;
            break;
          case 1:
            mask = 68;
            break;
          case 2:
            mask = 74;
            break;
          case 3:
            mask = 18;
            break;
          case 4:
            mask = 91;
            break;
          case 5:
            mask = 40;
            break;
          default:
            mask = 73;
            break;
        }

        chars[index] = ( (char) ( chars[index] ^ ( key ^ mask ) ) );
      }

      table[count++] = new String(chars).intern();
      position += segmentLength;
      if ( position < encodedLength ) {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if ( lastBlock ) {
        break;
      }

      encoded = "";
      encodedLength = "".length();
      segmentLength = '\u0007';
      position = -1;
      key = 122;
      lastBlock = true;
    }

    stringTable = table;
    saltSuffix = stringTable[14];
    lookupE = stringTable[20];
    saltPrefix = stringTable[12];
    alphabet = stringTable[10].toCharArray();
    random = new SecureRandom();
    logger = LogManager.getLogger(CryptoHelper2.class);
    sessionKeys = new ConcurrentHashMap<>();
    try {
      MessageDigest.getInstance(stringTable[1]);
      MessageDigest.getInstance(stringTable[21]);
    } catch (NoSuchAlgorithmException ex) {
      logger.error(stringTable[6], ex.getMessage());
      throw new RuntimeException(ex);
    }
  }

  private CryptoHelper2() {
  }

  public static String randomString(int length) {
    char[] chars = new char[length];

    try {
      for ( int index = 0; chars.length > index;
            chars[index] = alphabet[random.nextInt(alphabet.length)], ++index  ) {
      }
    } catch (RuntimeException runtimeException) {
      throw wrapCryptoException(runtimeException);
    }

    return new String(chars);
  }

  public static MessageDigest createDigest() {
    return Errors.suppress().wrapWithDefault(
            () -> MessageDigest.getInstance(stringTable[15]), null).get();
  }

  public static MessageDigest createAltDigest() {
    return Errors.suppress().wrapWithDefault(
            () -> MessageDigest.getInstance(stringTable[22]), null).get();
  }

  public static String hashWithSalt(String valueToHash) {
    MessageDigest digest = createAltDigest();
    return Errors.rethrow().wrap(
            (Throwing.Supplier<String>) () -> {
              byte[] hashedBytes = valueToHash.getBytes(Charset.forName(stringTable[5]));
              byte[] saltBytes = stringTable[17].getBytes(Charset.forName(stringTable[5]));
              digest.update(hashedBytes);
              digest.update(saltBytes);
              return MD5Checksum.getHexString(digest.digest());
            }
    ).get();
  }

  public static boolean verifyHash(String hash, String key) {
    MessageDigest digest = createDigest();
    byte[] hashedBytes = key.getBytes(Charset.forName(stringTable[5]));
    byte[] saltBytes = stringTable[13].getBytes(Charset.forName(stringTable[5]));
    digest.update(hashedBytes);
    digest.update(saltBytes);
    String hexHash = MD5Checksum.getHexString(digest.digest());
    return hash.equalsIgnoreCase(hexHash);
  }

  public static boolean verifyHashParts(String hash, String... parts) {
    MessageDigest digest = createDigest();
    return Errors.rethrow().wrap(
            (Throwing.Supplier<Boolean>) () -> {
              String combined = "";

              for (String part : parts) {
                digest.update(part.getBytes(Charset.forName(stringTable[5])));
                combined = combined + part;
              }

              String charCodes = "";

              for ( int index = 0; index < combined.length(); ++index ) {
                charCodes = charCodes + (int) combined.charAt(index);
              }

              digest.update(charCodes.getBytes(Charset.forName(stringTable[5])));
              return hash.equalsIgnoreCase(MD5Checksum.getHexString(digest.digest()));
            }
    ).get();
  }

  public static String hashWithPrefix(String valueToHash) {
    MessageDigest digest = createAltDigest();
    return Errors.rethrow().wrap(
            (Throwing.Supplier<String>) () -> {
              byte[] prefixBytes = stringTable[18].getBytes(Charset.forName(stringTable[5]));
              digest.update(prefixBytes);
              return MD5Checksum.getHexString(
                      digest.digest(valueToHash.getBytes(Charset.forName(stringTable[5])))
              );
            }
    ).get();
  }

  public static String md5OfParts(String... parts) {
    StringBuilder combined = new StringBuilder(stringTable[7]);

    for (String part : parts) {
      combined.append(part);
    }

    return MD5Checksum.getMD5ChecksumStringUTF8(combined.toString());
  }

  public static void applySalt(HttpPayload payload) {
    payload.setSalt(stringTable[8]);
  }

  public static String hashToHex(String originalValue) {
    return HexUtil.bytesToHexString(digestBytes(originalValue));
  }

  private static byte[] deriveKeyBytes(byte[] data) {
    byte[] result = saltedDigest(data, stringTable[19]);
    return result;
  }

  private static byte[] digestBytes(String input) {
    return Errors.rethrow().wrap(
            (Throwing.Supplier<byte[]>) () -> {
              byte[] dataBytes = input.getBytes(Charset.forName(stringTable[5]));
              return deriveKeyBytes(dataBytes);
            }
    ).get();
  }

  private static byte[] keyedDigestBytes(String input, String key) {
    return Errors.rethrow().wrap(
            (Throwing.Supplier<byte[]>) () -> {
              byte[] dataBytes = input.getBytes(Charset.forName(stringTable[5]));
              return saltedDigest(dataBytes, key);
            }
    ).get();
  }

  private static byte[] saltedDigest(byte[] data, String saltHex) {
    byte[] saltBytes = saltHex.getBytes(Charset.forName(stringTable[16]));
    return digestWithSalt(data, saltBytes);
  }

  private static byte[] digestWithSalt(byte[] data, byte[] saltBytes) {
    MessageDigest digest = createAltDigest();
    return Errors.rethrow().wrap(
            (Throwing.Supplier<byte[]>) () -> {
              digest.update(saltBytes);
              return digest.digest(data);
            }
    ).get();
  }

  public static String bcryptHash(String rawValue) {
    return BCrypt.hashpw(
            rawValue,
            BCrypt.gensalt(
                    Math.toIntExact(
                            Math.round(8.0 + Math.random() * 2.0)
                    )
            )
    );
  }

  public static boolean bcryptMatches(String rawValue, String storedValue) {
    return BCrypt.checkpw(rawValue, storedValue);
  }

  public static String loadSecret() {
    try {
      Class clazz = Class.forName(stringTable[4]);
      Method method = clazz.getMethod(stringTable[2], String.class);
      return (String) method.invoke(null, stringTable[3]);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public static byte[] createSessionKeyPair(byte[] peerPublicKey, String resourceId) {
    TweetNaclFast.Box.KeyPair keyPair = TweetNaclFast.Box.keyPair();
    TweetNaclFast.Box box = new TweetNaclFast.Box(peerPublicKey, keyPair.getSecretKey());
    byte[] sessionKey = box.before();
    sessionKeys.put(resourceId, sessionKey);
    return keyPair.getPublicKey();
  }

  public static void discardSessionKey(String resourceId) {
    byte[] secretKey = sessionKeys.get(resourceId);
    Arrays.fill(secretKey, (byte) 0);
    sessionKeys.remove(resourceId);
  }

  public static Optional<byte[]> saltedDigestForSession(byte[] payload, String resourceId) {
    return findSessionKey(resourceId)
            .map(
                    new Function<byte[], byte[]>() {
                      public byte[] apply(byte[] sessionKey) {
                        return saltedDigest(
                                payload, org.apache.commons.codec.binary.Base64.encodeBase64String(sessionKey)
                        );
                      }
                    }
            );
  }

  public static byte[] signDetached(byte[] dataToSign) {
    byte[] decodedSecret = EncryptUtils.decryptBytes(
            org.apache.commons.codec.binary.Base64.decodeBase64(stringTable[11])
    );
    byte[] publicKey = org.apache.commons.codec.binary.Base64.decodeBase64(stringTable[0]);
    byte[] privateKey = org.apache.commons.codec.binary.Base64.decodeBase64(decodedSecret);
    TweetNaclFast.Signature signature = new TweetNaclFast.Signature(publicKey, privateKey);
    byte[] signed = signature.detached(dataToSign);
    signature.cleanup();
    Arrays.fill(decodedSecret, (byte) 0);
    return signed;
  }

  public static Optional<byte[]> openSecretBox(byte[] boxBytes, byte[] nonce, String resourceId) {
    Optional optional = findSessionKey(resourceId);
    return optional.isPresent()
            ? Optional.ofNullable(
            new TweetNaclFast.SecretBox((byte[]) optional.get())
                    .open(boxBytes, nonce)) : Optional.empty();
  }

  private static Optional<byte[]> findSessionKey(String resourceId) {
    try {
      if (!sessionKeys.containsKey(resourceId)) {
        logger.warn(stringTable[9], resourceId);
      }
    } catch (RuntimeException runtimeException) {
      throw wrapCryptoException(runtimeException);
    }

    return Optional.ofNullable(sessionKeys.get(resourceId));
  }

  // Hands the exception back unchanged
  private static RuntimeException wrapCryptoException(RuntimeException e) {
    return e;
  }
}

/*
 * Stand-in for TweetNaCl-java's TweetNaclFast (NaCl box, secret box and signatures), which no registry serves:
 * the members the scan server calls, handing the work on to Bouncy Castle (X25519, XSalsa20, Poly1305, Ed25519).
 */
package scanserver.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.bouncycastle.util.Pack;

public final class TweetNaclFast {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] SIGMA = "expand 32-byte k".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    private TweetNaclFast() {
    }

    /** Public-key authenticated encryption: Curve25519 key agreement. */
    public static final class Box {
        private final byte[] theirPublicKey;
        private final byte[] mySecretKey;

        public Box(byte[] theirPublicKey, byte[] mySecretKey) {
            this.theirPublicKey = theirPublicKey.clone();
            this.mySecretKey = mySecretKey.clone();
        }

        /** The shared key of the two keys (NaCl's crypto_box_beforenm). */
        public byte[] before() {
            byte[] shared = new byte[32];
            if (!X25519.calculateAgreement(mySecretKey, 0, theirPublicKey, 0, shared, 0)) {
                throw new IllegalArgumentException("Invalid public key");
            }
            return hsalsa20(shared, new byte[16]);
        }

        public static KeyPair keyPair() {
            byte[] secretKey = new byte[32];
            X25519.generatePrivateKey(RANDOM, secretKey);
            byte[] publicKey = new byte[32];
            X25519.generatePublicKey(secretKey, 0, publicKey, 0);
            return new KeyPair(publicKey, secretKey);
        }

        public static final class KeyPair {
            private final byte[] publicKey;
            private final byte[] secretKey;

            KeyPair(byte[] publicKey, byte[] secretKey) {
                this.publicKey = publicKey;
                this.secretKey = secretKey;
            }

            public byte[] getPublicKey() {
                return publicKey;
            }

            public byte[] getSecretKey() {
                return secretKey;
            }
        }
    }

    /** Secret-key authenticated encryption: XSalsa20 and Poly1305. */
    public static final class SecretBox {
        private final byte[] key;

        public SecretBox(byte[] key) {
            this.key = key.clone();
        }

        /** The message of a box (its 16-byte authenticator, then the cipher text), or null where it doesn't verify. */
        public byte[] open(byte[] box, byte[] nonce) {
            if (box == null || box.length < 16 || nonce == null || nonce.length != 24) {
                return null;
            }
            XSalsa20Engine cipher = new XSalsa20Engine();
            cipher.init(false, new ParametersWithIV(new KeyParameter(key), nonce));
            byte[] macKey = new byte[32];
            cipher.processBytes(new byte[32], 0, 32, macKey, 0);

            Poly1305 mac = new Poly1305();
            mac.init(new KeyParameter(macKey));
            mac.update(box, 16, box.length - 16);
            byte[] tag = new byte[16];
            mac.doFinal(tag, 0);
            if (!MessageDigest.isEqual(tag, Arrays.copyOf(box, 16))) {
                return null;
            }
            byte[] message = new byte[box.length - 16];
            cipher.processBytes(box, 16, message.length, message, 0);
            return message;
        }
    }

    /** Ed25519 signatures; the secret key is NaCl's 64 bytes (seed, then public key). */
    public static final class Signature {
        private final byte[] secretKey;

        public Signature(byte[] theirPublicKey, byte[] mySecretKey) {
            this.secretKey = mySecretKey.clone();
        }

        public byte[] detached(byte[] message) {
            byte[] signature = new byte[Ed25519.SIGNATURE_SIZE];
            Ed25519.sign(secretKey, 0, message, 0, message.length, signature, 0);
            return signature;
        }

        public void cleanup() {
            Arrays.fill(secretKey, (byte) 0);
        }
    }

    /** HSalsa20: the key derived from a 32-byte key and a 16-byte input. */
    private static byte[] hsalsa20(byte[] key, byte[] in) {
        int[] state = new int[16];
        state[0] = Pack.littleEndianToInt(SIGMA, 0);
        state[5] = Pack.littleEndianToInt(SIGMA, 4);
        state[10] = Pack.littleEndianToInt(SIGMA, 8);
        state[15] = Pack.littleEndianToInt(SIGMA, 12);
        for (int i = 0; i < 4; i++) {
            state[1 + i] = Pack.littleEndianToInt(key, 4 * i);
            state[11 + i] = Pack.littleEndianToInt(key, 16 + 4 * i);
            state[6 + i] = Pack.littleEndianToInt(in, 4 * i);
        }
        int[] x = new int[16];
        Salsa20Engine.salsaCore(20, state, x);
        // salsaCore adds the input words back; HSalsa20 takes the words before that addition
        int[] words = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            Pack.intToLittleEndian(x[words[i]] - state[words[i]], out, 4 * i);
        }
        return out;
    }
}

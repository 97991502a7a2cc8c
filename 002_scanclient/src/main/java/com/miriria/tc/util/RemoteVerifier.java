/*
 * Runs an HTTP check against a remote URL and reports whether the server's reply matches a hash
 * computed locally. requestAsync starts a daemon VerifyTask thread. That thread calls verifyRemote
 * until a call returns or cancel sets the shared cancelled flag, then hands the boolean to the
 * ResultListener. verifyRemote posts a fresh id, the local host address and the encoded params. It
 * then compares the first response line with an uppercase hex digest of the salt, that id, the
 * start of the current day in a configured time zone, and digestKey. The text constants used
 * throughout come from STRINGS, which the static initializer fills once.
 */
package com.miriria.tc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import scanclient.model.UuidUtil;

import daltetec.util.SafeMethods;

public class RemoteVerifier {

    /**
     * Called on the background thread, once per verifyRemote call that returns without throwing.
     */
    public interface ResultListener {
        void onResult(boolean result);
    }

    private String salt = "";
    /**
     * Package-visible so VerifyTask's loop can poll it; nothing resets it, so once set the
     * verifier stays stopped.
     */
    boolean cancelled = false;
    private final String url;
    private final String sessionId;
    /**
     * May be null, in which case verifyRemote writes an empty query field.
     */
    private final List<Map.Entry<String, String>> params;
    /**
     * Shared with VerifyTask, which logs failed attempts through it.
     */
    static Logger log;
    private static final String digestKey;
    private static final String[] STRINGS;

    static {
        // The two chunks together must yield at most ten entries, or the store in decodeChunk goes
        // out of bounds.
        String[] strings = new String[10];
        int count = decodeChunk("", (char) 18, 146, strings, 0);
        // Starts at the index the first chunk returned, so both chunks fill one contiguous array.
        decodeChunk("", (char) 4, 62, strings, count);
        STRINGS = strings;
        // Reads entry 0, so it must run after STRINGS is filled.
        digestKey = STRINGS[0];
        log = Logger.getLogger(RemoteVerifier.class);
    }

    /**
     * Decodes a chunk of length-prefixed encoded strings into the target array,
     * starting at the given index. Returns the next free index.
     */
    private static int decodeChunk(String chunk, char firstLength, int key, String[] target, int index) {
        char length = firstLength;
        // Starts at -1 because the increment at the top of the loop skips the length character
        // before each entry. For the first entry, whose length is passed in, it lands on 0. For
        // example, with firstLength 3, chars 0-2 form entry one, char 3 holds the next length, and
        // entry two starts at 4.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = chunk.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each char is XORed with key combined with a mask that repeats every seven
                // positions, so i = 8 uses mask(1).
                chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= chunk.length()) {
                return index;
            }
            length = chunk.charAt(pos);
        }
    }

    /**
     * Gives a distinct value for positions 0-5; position 6, and any other input, falls to the
     * default.
     */
    private static int mask(int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 78;
            case 2:
                return 141;
            case 3:
                return 254;
            case 4:
                return 32;
            case 5:
                return 235;
            default:
                return 22;
        }
    }

    /**
     * Keeps the caller's params list itself, so later changes to that list show up in later
     * requests.
     */
    public RemoteVerifier(String url, String salt, String sessionId, List<Map.Entry<String, String>> params) {

        this.url = url;
        this.salt = salt;
        this.sessionId = sessionId;
        this.params = params;
    }

    public void requestAsync(ResultListener listener) {
        if (cancelled) return;
        final VerifyTask task = new VerifyTask(this, listener);
        Thread thread = new Thread(task);
        // Lowers the priority by two only when that keeps it at 1 or above; for example, 5 becomes
        // 3.
        if (thread.getPriority() > 2) {
            thread.setPriority(thread.getPriority() - 2);
        }

        thread.setName(STRINGS[7] + url);
        // A daemon thread does not keep the JVM alive while requests are still retrying.
        thread.setDaemon(true);

        thread.start();
    }

    /**
     * Does not interrupt a request in flight: if that attempt returns, the listener is still
     * called, and a pending retry stops only after its sleep.
     */
    public void cancel() {
        cancelled = true;
    }

    private String getLocalHostAddress() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * Form-encodes each key and value and joins them as key=value pairs with '&'. For example,
     * [(a,1),(b,x y)] gives "a=1&b=x+y", and an empty list gives "".
     */
    public static String buildQuery(List<Map.Entry<String, String>> params) throws UnsupportedEncodingException {

        final StringBuilder query = new StringBuilder();
        final String enc = STRINGS[2];
        for (Map.Entry<String, String> param : params) {

            query.append(URLEncoder.encode(param.getKey(), enc));
            query.append('=');
            query.append(URLEncoder.encode(param.getValue(), enc));
            query.append('&');
        }

        // drop the trailing separator
        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
        }

        return query.toString();
    }
    
    public boolean verifyRemote() throws Exception {

        HttpURLConnection connecton = (HttpURLConnection) new URL(this.url).openConnection();
        connecton.setDoInput(true);
        connecton.setDoOutput(true);
        connecton.setRequestMethod(STRINGS[8]);
        // Connects before the body is written and before the response code is read.
        connecton.connect();

        // An UnknownHostException propagates to VerifyTask, which counts it as a failed attempt
        // and retries.
        String addr = getLocalHostAddress();

        // A new id is made on every call, and the same id is both sent and hashed, which ties the
        // expected reply to this request.
        String guid = UuidUtil.generateUuid();

        OutputStreamWriter writer = new OutputStreamWriter(connecton.getOutputStream(), STRINGS[2]);
        // The body has three fields, each followed by the same separator.
        try {
            writer.write(guid);
            writer.write(STRINGS[1]);
            writer.write(addr);
            writer.write(STRINGS[1]);
            writer.write(params == null ? "" : buildQuery(params));
            writer.write(STRINGS[1]);
            writer.flush();
        } finally {
            try {
                writer.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Any non-200 status throws, so VerifyTask waits ten seconds and tries again.
        if (connecton.getResponseCode() != 200) {
            throw new RuntimeException(STRINGS[9] + connecton.getResponseCode());
        }

        String response = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connecton.getInputStream(), STRINGS[2]));
            // Only the first line of the reply is compared; anything after it is ignored.
            response = reader.readLine();
        } finally {
            SafeMethods.close(reader);
        }

        if (response == null) {
            throw new RuntimeException(STRINGS[5]);
        }

        Calendar calendar = new GregorianCalendar();

        calendar.setTimeZone(TimeZone.getTimeZone(STRINGS[3]));

        // Truncating to midnight makes the value change once per day in that zone, so both sides
        // agree on it throughout the same day.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        final long dateTime = calendar.getTimeInMillis();


        byte[] bytes = new byte[8];
        // Writes big-endian: i = 0 shifts by 56 and takes the most significant byte.
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte)(dateTime >> ((7 - i) * 8));
        }
        
        MessageDigest digest = MessageDigest.getInstance(STRINGS[6]);
        // The order matters: salt, id, day bytes, and finally digestKey through digest(byte[]).
        // Strings use the platform default charset.
        digest.update(salt.getBytes());
        digest.update(guid.getBytes());
        digest.update(bytes);
        bytes = digest.digest(digestKey.getBytes());

        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as unsigned, so byte -1 becomes "FF" rather than a
            // negative value.
            String hex = Integer.toHexString(0xFF & bytes[i]).toUpperCase();
            if (hex.length() == 1) {
                hash.append("");
            }

            hash.append(hex);
        }

        // Exact, case-sensitive match against the uppercase hex string.
        return response.equals(hash.toString());
    }

    /**
     * Pairs consecutive arguments, so ("a","1","b","2") gives [a=1, b=2], and an odd count throws.
     * The entries cannot be changed through setValue.
     */
    public static List<Map.Entry<String, String>> toEntries(String... params) {
        if (params.length % 2 == 1) {
            throw new RuntimeException(STRINGS[4]);
        }

        List<Map.Entry<String, String>> result = new ArrayList<Map.Entry<String ,String>>();
        for (int i = 0; i < params.length; i += 2) {
            result.add(new AbstractMap.SimpleImmutableEntry<String, String>(params[i], params[i + 1]));
        }
        return result;
    }
}

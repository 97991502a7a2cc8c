/*
 * Loads properties and replaces references inside values with the values of the referenced
 * properties, recording which names could not be completed. resolve walks every property name, and
 * resolveProperty expands references recursively, so a chain of references is followed to its end.
 * A reference to an absent property leaves the whole value unchanged and its name listed as
 * unresolved. The Properties object is shared with the caller and changed in place.
 */
package scanclient.admintool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves properties whose values reference other properties.
 * Determines the set of unresolved properties so it's clear which dependencies were missing
 * in order to resolve the map.
 */
public class PropertiesResolver
{
    /**
     * Compiled from a decoded string; its first group must capture the referenced property name.
     */
    private static final Pattern PROPERTY_REF_REGEX;

    private static final String[] STRINGS;

    static {
        // decode the string table from an encoded block of length-prefixed chunks
        String encoded = "";
        int length = encoded.length();
        String[] strings = new String[2];
        int count = 0;
        int chunkLength = 16;
        int pos = -1;
        // Reads chunks whose length is given by the char before each one, starting with 16, until
        // the block is used up; the table holds two strings.
        while (true) {
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            strings[count++] = decodeString(toCharsForDecoding(chunk));
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        STRINGS = strings;
        PROPERTY_REF_REGEX = Pattern.compile(STRINGS[0]);
    }

    /**
     * Shared with the caller when passed in; loading and resolving write into it directly.
     */
    private final Properties properties;
    /**
     * Names left unresolved by the last resolve call; getUnresolved hands out this same list.
     */
    private final List<String> unresolved = new ArrayList<String>();

    public PropertiesResolver() {
        this(new Properties());
    }

    public PropertiesResolver(Properties properties) {
        this.properties = properties;
    }

    public void loadFromUrl(URL propertiesUrl) throws IOException {
        URLConnection urlConnection = propertiesUrl.openConnection();
        // Caching is off so a changed file is read again rather than served from a cache.
        urlConnection.setUseCaches(false);
        urlConnection.connect();
        InputStream inputStream = urlConnection.getInputStream();
        try {
            properties.load(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public void loadFromFile(File propertiesFile) throws IOException {
        // The URL is built by prefixing the absolute path with a decoded string from the table.
        loadFromUrl(new URL(STRINGS[1] + propertiesFile.getAbsolutePath()));
    }

    public boolean resolve() {
        unresolved.clear();
        // Starts with every name marked unresolved and strikes off each one whose value expands
        // fully.
        unresolved.addAll(properties.stringPropertyNames());
        ListIterator<String> iterator = unresolved.listIterator();
        while (iterator.hasNext()) {
            String propertyName = iterator.next();
            String oldValue = properties.getProperty(propertyName);
            String newValue = resolveProperty(propertyName);
            if (newValue != null) {
                // Writing back stores the expanded text, so a second resolve call finds nothing
                // left to expand in it.
                if (!newValue.equals(oldValue)) {
                    properties.setProperty(propertyName, newValue);
                }
                iterator.remove();
            }
        }
        // True when every property expanded; otherwise getUnresolved names the failures.
        return unresolved.isEmpty();
    }

    private String resolveProperty(String propertyName) {
        String value = properties.getProperty(propertyName);
        // An absent referenced name yields null, which passes up and fails the outer value.
        if (value == null) {
            return null;
        }
        Matcher matcher = PROPERTY_REF_REGEX.matcher(value);
        if (matcher.find()) {
            StringBuffer buffer = new StringBuffer();
            do {
                String referencedName = matcher.group(1);
                // Recurses into the referenced value first, so nested references are expanded
                // before substitution.
                String referencedValue = resolveProperty(referencedName);
                if (referencedValue == null) {
                    return null;
                }
                // quoteReplacement keeps $ and backslash in the value from being read as group
                // references.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(referencedValue));
            } while (matcher.find());
            matcher.appendTail(buffer);
            return buffer.toString();
        } else {
            return value;
        }
    }

    public List<String> getUnresolved() {
        return unresolved;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    private static char[] toCharsForDecoding(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0xec);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        int i = 0;
        // Same XOR scheme with other keys: index mod 7 picks the key, e.g. index 3 gives XOR with
        // 0xea.
        while (i < length) {
            int pos = i;
            switch (i % 7) {
                case 0:
                    decoded[pos] ^= 0x2e;
                    break;

                case 1:
                    decoded[pos] ^= 0xc0;
                    break;

                case 2:
                    decoded[pos] ^= 0xb6;
                    break;

                case 3:
                    decoded[pos] ^= 0xea;
                    break;

                case 4:
                    decoded[pos] ^= 0x21;
                    break;

                case 5:
                    decoded[pos] ^= 0x73;
                    break;

                case 6:
                    decoded[pos] ^= 0xec;
                    break;
            }
            i++;
        }
        return new String(decoded).intern();
    }
}

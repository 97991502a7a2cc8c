/*
 * Converts a `javax.security.auth.Subject` to and from a JSON object that holds one named array of
 * principals, each written as its class name and its name. On reading, each principal's class is
 * loaded through this converter's own class loader and built through its public single-String
 * constructor. The resulting principal is added to a new Subject. Field names and error messages
 * come from the `names` table, which the static block fills once when the class loads, before
 * either method can run.
 */
package scanserver.util;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.lang.reflect.Constructor;
import java.security.Principal;

import javax.security.auth.Subject;

import scanclient.util.StringUtils;

import scanserver.ExceptionBuilder;
import scanserver.ScanAppErrorCode;

public class GensonSubjectConverter implements Converter<Subject>
{
    /**
     * Table of JSON keys and messages; `serialize` and `deserialize` read it only by fixed index,
     * so the order it is filled in must not change.
     */
    private static final String[] names;

    static {
        String[] decoded = new String[11];
        // The first call returns the next free slot, so the second call continues filling from
        // there; together they must fit the 11 slots.
        int count = unpack(decoded, 0, "", '\n', 75);
        unpack(decoded, count, "", '\n', 83);
        names = decoded;
    }

    // after each packed string comes a char giving the length of the next one
    private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
        // `pos` starts at -1 so that the increment at the top of the loop lands on 0 for the first
        // chunk. On later passes the same increment steps past the length char. For example, with
        // length 3 the chunk is chars 0..2, `pos` becomes 3, and if chars remain, `charAt(3)`
        // gives the next length.
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[index++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return index;
            length = packed.charAt(pos);
        }
    }

    /**
     * Each char is XORed with the key combined with a mask that cycles every seven positions. For
     * example, with key 75 the char at position 0 is XORed with 75^57=114, and position 8 uses
     * mask 63 because 8%7=1. Interning makes equal results share one instance.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    @Override
    public void serialize(Subject subject, ObjectWriter writer, Context ctx) throws Exception {
        // Each principal becomes a small object holding its runtime class name and its `getName()`
        // value.
        writer.beginObject().writeName(names[9]).beginArray();
        for (Principal principal : subject.getPrincipals())
            writer.beginObject()
                    .writeString(names[5], principal.getClass().getName())
                    .writeString(names[1], principal.getName())
                    .endObject();
        writer.endArray().endObject();
    }

    @Override
    public Subject deserialize(ObjectReader reader, Context ctx) throws Exception {
        // Starts empty; principals are added only as complete array entries are read.
        final Subject s = new Subject();

        reader.beginObject();

        while (reader.hasNext()) {
            reader.next();
            if (names[0].equals(reader.name())) {
                // build principals
                reader.beginArray();

                // Each array element describes one principal object.
                while (reader.hasNext()) {
                    reader.next();
                    Principal principal = null;
                    reader.beginObject();

                    String name = null;
                    String classname = null;

                    // Keys other than the two recognised ones are read past without being stored.
                    while (reader.hasNext()) {
                        reader.next();
                        if (names[6].equals(reader.name())) {
                            name = reader.valueAsString();
                        } else if (names[4].equals(reader.name())) {
                            classname = reader.valueAsString();
                        }
                    }

                    // A missing or empty name or class name fails here, before any class is
                    // loaded.
                    if (StringUtils.nullOrEmpty(name))
                        throw new RuntimeException(names[8]);

                    if (StringUtils.nullOrEmpty(classname))
                        throw new RuntimeException(names[7]);

                    try {

                        // `asSubclass` throws `ClassCastException` for a non-Principal class.
                        // Neither catch below handles that, nor failures from `newInstance`, so
                        // those propagate as thrown.
                        Class<? extends Principal> clazz =
                                getClass().getClassLoader().loadClass(classname).asSubclass(Principal.class);
                        Constructor<? extends Principal> ctor = clazz.getConstructor(String.class);
                        principal = ctor.newInstance(name);

                    } catch (ClassNotFoundException e) {
                        // A class that cannot be found and a class without a String constructor
                        // are reported under different error codes.
                        throw new ExceptionBuilder().errorCode(ScanAppErrorCode.HTTP_ERROR)
                                .message(names[10] + classname).buildChecked();
                    } catch (NoSuchMethodException e) {
                        throw new ExceptionBuilder().errorCode(ScanAppErrorCode.OTHER_ERROR)
                                .message(String.format(names[2], classname)).buildChecked();
                    }

                    s.getPrincipals().add(principal);
                    reader.endObject();
                }

                reader.endArray();
            }
        }

        reader.endObject();
        return s;
    }

}

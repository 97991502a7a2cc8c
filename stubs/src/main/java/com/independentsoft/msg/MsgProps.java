/*
 * Finds a MAPI property by numeric id in Apache POI's parsed maps and takes its first entry. A
 * null map or a missing id gives null, or the given default.
 */
package com.independentsoft.msg;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.MAPIProperty;
import org.apache.poi.hsmf.datatypes.PropertyValue;

/**
 * Stand-in helper: reads MAPI properties by their ids from the chunks Apache POI parsed.
 */
final class MsgProps {
    private MsgProps() {
    }

    static String string(Map<MAPIProperty, List<Chunk>> chunks, int id) {
        if (chunks != null) {
            for (Map.Entry<MAPIProperty, List<Chunk>> e : chunks.entrySet()) {
                if (e.getKey().id == id && !e.getValue().isEmpty()) {
                    return e.getValue().get(0).toString();
                }
            }
        }
        return null;
    }

    static Object value(Map<MAPIProperty, List<PropertyValue>> props, int id) {
        if (props != null) {
            for (Map.Entry<MAPIProperty, List<PropertyValue>> e : props.entrySet()) {
                if (e.getKey().id == id && !e.getValue().isEmpty()) {
                    return e.getValue().get(0).getValue();
                }
            }
        }
        return null;
    }

    static int integer(Map<MAPIProperty, List<PropertyValue>> props, int id, int dflt) {
        Object v = value(props, id);
        return v instanceof Number ? ((Number) v).intValue() : dflt;
    }

    static boolean bool(Map<MAPIProperty, List<PropertyValue>> props, int id) {
        Object v = value(props, id);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).intValue() != 0;
    }

    static Date date(Map<MAPIProperty, List<PropertyValue>> props, int id) {
        Object v = value(props, id);
        return v instanceof Calendar ? ((Calendar) v).getTime() : v instanceof Date ? (Date) v : null;
    }
}

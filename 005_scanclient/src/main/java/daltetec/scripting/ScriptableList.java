/*
 * Exposes a Java list to Rhino scripts as an array-like object that reads and writes that same
 * list, so changes made from either side show on the other. Items go out through Context.javaToJS
 * and come in through ScriptUtils.jsToJava, and the array prototype gives scripts the usual array
 * methods.
 */
package daltetec.scripting;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A Java list seen by scripts as an array: items by index, and its length.
 */
public class ScriptableList extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    private final List<Object> list;

    @SuppressWarnings("unchecked")
    public ScriptableList(Scriptable scope, List<?> list) {
        this.list = (List<Object>) list;
        setParentScope(scope);
        setPrototype(ScriptableObject.getArrayPrototype(scope));
    }

    @Override
    public String getClassName() {
        return "JavaList";
    }

    @Override
    public Object get(int index, Scriptable start) {
        // An index outside the list gives NOT_FOUND, which scripts see as undefined rather than an
        // error.
        if (index < 0 || index >= list.size()) {
            return NOT_FOUND;
        }
        Object v = list.get(index);
        // Null items are returned as null as they are, without going through javaToJS.
        return v == null ? null : Context.javaToJS(v, getParentScope());
    }

    @Override
    public boolean has(int index, Scriptable start) {
        return index >= 0 && index < list.size();
    }

    @Override
    public void put(int index, Scriptable start, Object value) {
        Object v = ScriptUtils.jsToJava(value);
        // Writing past the end pads with nulls: on a list of size 2, put at index 4 adds nulls at
        // 2 and 3 and then sets 4, leaving size 5.
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, v);
    }

    @Override
    public Object get(String name, Scriptable start) {
        // The length is read from the list on each access, so it follows additions made from Java.
        if ("length".equals(name)) {
            return list.size();
        }
        return super.get(name, start);
    }

    @Override
    public Object[] getIds() {
        // Only the indices 0 to size-1 are listed, so a for-in loop sees the items but not length.
        Object[] ids = new Object[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }
}

/*
 * Immutable pair of reflective getter and setter Method objects; NULL_INSTANCE holds both as null.
 */
package scanserver.util;

import java.lang.reflect.Method;

class ImportJobUtil$GetterSetterRec {

    private static final ImportJobUtil$GetterSetterRec NULL_INSTANCE = new ImportJobUtil$GetterSetterRec(null, null);
    private final Method getter;
    private final Method setter;

    public ImportJobUtil$GetterSetterRec(final Method getter, final Method setter)
    {
        this.getter = getter;
        this.setter = setter;
    }
}

package daltetec.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JavaScript runtime environment.
 *
 */
public class ScriptEnvironment {
    private final Scriptable scope;

    /**
     * Create a new script environment with the given scope.
     *
     * @param scope Scope of the new script environment.
     */
    ScriptEnvironment(final Scriptable scope) {
        this.scope = scope;
    }

    Scriptable getScope() {
        return scope;
    }

    /**
     * Get access to the object names in this script environment.
     *
     * @return Array of the object names.
     */
    public Object[] getObjectNames() {
        return scope.getIds();
    }

    /**
     * Check whether the specified object is defined.
     *
     * @param name Object name to check.
     * @return <code>true</code> if the specified object is defined; <code>false</code> otherwise.
     */
    public boolean hasObject(final String name) {
        // Only the property named directly is checked; a name present with a JS null value still
        // counts as defined.
        return scope.has(name, scope);
    }

    /**
     * Get the specified Script Object.
     *
     * @param name A script object name.
     * @return A valid Script Object or {@link ScriptObject#NullScriptObject} if the specified object is not defined.
     */
    public ScriptObject getObject(final String name) {
        // Absence is signalled by returning the shared NullScriptObject. A defined name holding
        // null gets its own new wrapper, so compare with NullScriptObject to tell the two apart.
        return scope.has(name, scope) ? new ScriptObject(scope.get(name, scope)) : ScriptObject.NullScriptObject;
    }

    /**
     * Set the value for an object in this script environment.
     *
     * @param name Name of the object to set.
     * @param obj  The object value.
     */
    public void setObject(final String name, final Object obj) {
        // Enter and exit are paired in finally, so the thread's context nesting is restored even
        // when the put throws.
        Context.enter();
        try {
            ScriptableObject.putProperty(scope, name, obj);
        } finally {
            Context.exit();
        }
    }
}

package scanclient.script.run;

import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

import scanclient.tc.model.objectimpl.TCContext;

import daltetec.scripting.ScriptUtils;
import daltetec.scripting.ScriptingException;

/**
 * The base of the client's script runtimes: a scope of its own over the parent scope, the script
 * sources evaluated in it, objects put into it and script functions called by name.
 */
public abstract class ScriptingRuntime {
    protected static final Logger logger = Logger.getLogger(ScriptingRuntime.class);
    /** The log that the script debug window shows. */
    protected static final Logger debugWindowLogger = Logger.getLogger("ScriptDebugWindow");

    protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    protected String[] scripts;
    protected final Scriptable scope;

    protected ScriptingRuntime(Scriptable parent, String... scripts) {
        this.scripts = scripts;
        Context cx = enterContext();
        try {
            Scriptable top = parent != null ? parent : new ImporterTopLevel(cx);
            scope = cx.newObject(top);
            scope.setPrototype(top);
            scope.setParentScope(null);
        } finally {
            Context.exit();
        }
    }

    /** The wrappers of the nodes the scripts see. */
    public abstract TCContext getContext();

    /** Enters a script context on this thread; the caller leaves it with Context.exit(). */
    protected Context enterContext() {
        return Context.enter();
    }

    /** Evaluates the scripts in the scope, in their order; empty ones are passed over. */
    public void eval() {
        Context cx = enterContext();
        try {
            for (int i = 0; scripts != null && i < scripts.length; i++) {
                if (scripts[i] != null && !scripts[i].trim().isEmpty()) {
                    cx.evaluateString(scope, scripts[i], "script" + i, 1, null);
                }
            }
        } catch (RhinoException ex) {
            debugWindowLogger.error(ex.getMessage(), ex);
            throw ex;
        } finally {
            Context.exit();
        }
    }

    /** Puts the object into the scope under the name. */
    public void put(String name, Object value) {
        enterContext();
        try {
            ScriptableObject.putProperty(scope, name, ScriptUtils.javaToJS(value, scope));
        } finally {
            Context.exit();
        }
    }

    private boolean isFunctionDefined(String fName) {
        return ScriptableObject.getProperty(scope, fName) instanceof Function;
    }

    /** Calls the script function with the arguments; null when the scripts don't define it. */
    public Object call(String fName, Object... params) throws ScriptingException {
        Context cx = enterContext();
        try {
            Object f = ScriptableObject.getProperty(scope, fName);
            if (!(f instanceof Function)) {
                return null;
            }
            Object[] args = new Object[params == null ? 0 : params.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = ScriptUtils.javaToJS(params[i], scope);
            }
            return ((Function) f).call(cx, scope, scope, args);
        } catch (RhinoException ex) {
            debugWindowLogger.error(fName + ": " + ex.getMessage(), ex);
            throw new ScriptingException(ex.getMessage(), ex);
        } finally {
            Context.exit();
        }
    }

    /** Calls the first function, or the alternative one when the scripts don't define the first. */
    public Object callAlt(String fName, String altName, Object... params) throws ScriptingException {
        return call(isFunctionDefined(fName) ? fName : altName, params);
    }

    /** The Java object behind a script value. */
    public Object unwrap(Object value) {
        return value instanceof Wrapper ? ((Wrapper) value).unwrap() : value;
    }

    /** Forgets the node wrappers and the objects tied to them. */
    public void clearContextCache() {
    }
}

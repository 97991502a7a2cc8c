package daltetec.scripting;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Runs scripts in a script environment: the scripts are evaluated in its scope, in their order,
 * then their functions can be called.
 */
public class ScriptExecutor {
    private Scriptable scope;

    /**
     * Evaluates the scripts; a script that fails makes an unchecked ScriptingException's cause.
     */
    public ScriptExecutor(ScriptEnvironment env, List<String> scripts) {
        this.scope = env.getScope();
        Context cx = Context.enter();
        try {
            int i = 0;
            for (String script : scripts) {
                cx.evaluateString(scope, script == null ? "" : script, "script" + (i++), 1, null);
            }
        } catch (RhinoException e) {
            throw new RuntimeException(new ScriptingException(e.getMessage(), e));
        } finally {
            Context.exit();
        }
    }

    /**
     * Calls the function of that name with the arguments (Java values are wrapped); its result as
     * a ScriptObject.
     */
    public ScriptObject callFunction(String name, Object... args) throws ScriptingException {
        if (scope == null) {
            throw new ScriptingException("The script executor is disposed");
        }
        Object f = scope.get(name, scope);
        if (!(f instanceof Function)) {
            throw new FunctionNotDefinedException("Function " + name + " is not defined");
        }
        return callFunction(new ScriptObject(f), args);
    }

    /**
     * The script's function of that name, or null when the scripts define none.
     */
    public ScriptObject getScriptObject(String name) {
        Object f = scope == null ? null : scope.get(name, scope);
        return f instanceof Function ? new ScriptObject(f) : null;
    }

    /**
     * Calls the function (as got from getScriptObject) with the arguments; its result.
     */
    public ScriptObject callFunction(ScriptObject function, Object[] args) throws ScriptingException {
        if (scope == null) {
            throw new ScriptingException("The script executor is disposed");
        }
        Context cx = Context.enter();
        try {
            Function f = (Function) function.getJsObject();
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            return new ScriptObject(f.call(cx, scope, scope, jsArgs));
        } catch (RhinoException e) {
            throw new ScriptingException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    public void dispose() {
        scope = null;
    }
}

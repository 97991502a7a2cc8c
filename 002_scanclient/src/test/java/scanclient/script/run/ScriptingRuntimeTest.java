/*
 * Creates a workflow scripting runtime from four script sources, evaluated in order so that later
 * functions see earlier variables. It then checks plain calls, calls with a fallback, errors, and
 * how an object put into the scope comes back.
 */
package scanclient.script.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import daltetec.scripting.ScriptUtils;
import daltetec.scripting.ScriptingException;

class ScriptingRuntimeTest
{
    @Test
    void scriptsAreEvaluatedInOrderAndFunctionsCalledWithPutObjects() throws Exception
    {
        WorkflowScriptingRuntime rt = new WorkflowScriptingRuntime(null,
                "var base = 40;", "function add(a) { return base + a + list.size(); }",
                "function fallback(a) { return 'alt ' + a; }", "function broken() { return undefinedName.x; }");
        List<String> list = new ArrayList<>();
        list.add("x");
        rt.put("list", list);
        // 40 from the first script, plus the argument 2, plus the list's one element gives 43,
        // returned as a script number and converted to a Java double.
        assertEquals(43.0, ScriptUtils.jsToJava(rt.call("add", 2)));
        assertNull(rt.call("notDefined"));
        // callAlt calls the fallback with the same argument when the first function is undefined,
        // and calls the first function when it exists.
        assertEquals("alt 1", ScriptUtils.jsToJavaString(rt.callAlt("notDefined", "fallback", 1), null));
        assertEquals(43.0, ScriptUtils.jsToJava(rt.callAlt("add", "fallback", 2)));
        assertThrows(ScriptingException.class, () -> rt.call("broken"));
        // Unwrapping the scope entry gives back the very list that was put.
        assertSame(list, rt.unwrap(rt.scope.get("list", rt.scope)));
    }
}

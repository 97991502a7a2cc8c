/*
 * Tests ScriptExecutor in a script environment built for the server runtime with one binding,
 * factor = 3. It covers calling script functions with Java arguments, missing functions, errors
 * thrown by scripts, calls after dispose and sources that do not compile.
 */
package daltetec.scripting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import daltetec.model.RuntimeEnv;

class ScriptExecutorTest {

    private static ScriptEnvironment env() {
        return new ScriptEnvironmentFactory(RuntimeEnv.server, Collections.singletonMap("factor", 3), null)
                .newScriptEnvironment();
    }

    @Test
    void scriptFunctionIsCalledWithJavaArguments() throws Exception {
        // The sources are given as separate strings, and base from the first one is visible inside
        // the second. scale(3) gives (3 + 1) * 3 = 12, and where() returns the runtime variable,
        // which reads as "server".
        ScriptExecutor se = new ScriptExecutor(env(), Arrays.asList("var base = 1;",
                "function scale(x) { return (x + base) * factor; }", "function where() { return runtime; }"));
        assertEquals(12, se.callFunction("scale", 3).asInt());
        assertEquals("server", se.callFunction("where").asString());
    }

    @Test
    void missingFunctionAndScriptErrorsAreReported() throws Exception {
        ScriptExecutor se = new ScriptExecutor(env(), Arrays.asList("function fail() { throw 'bad'; }"));
        assertThrows(FunctionNotDefinedException.class, () -> se.callFunction("absent"));
        // A value thrown inside the script surfaces as ScriptingException. After dispose, calls
        // fail the same way, and a syntax error makes the constructor throw.
        assertThrows(ScriptingException.class, () -> se.callFunction("fail"));
        se.dispose();
        assertThrows(ScriptingException.class, () -> se.callFunction("fail"));
        assertThrows(RuntimeException.class, () -> new ScriptExecutor(env(), Arrays.asList("function (")));
    }
}

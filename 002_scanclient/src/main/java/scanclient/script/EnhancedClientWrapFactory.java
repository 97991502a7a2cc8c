/*
 * Extends the shared wrap factory so that Rhino wraps TCFieldRT instances in a ScriptableTCFieldRT
 * bound to the given scope. Every other Java object, including null, goes through the inherited
 * wrapping.
 */
package scanclient.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import scanclient.script.run.ScriptableTCFieldRT;
import scanclient.script.run.TCFieldRT;

import daltetec.scripting.EnhancedWrapFactory;

public class EnhancedClientWrapFactory extends EnhancedWrapFactory {
	@Override
	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
            Object javaObject, Class staticType) {
		
		if(javaObject != null && javaObject instanceof TCFieldRT){
			return new ScriptableTCFieldRT(scope, (TCFieldRT)javaObject);
		}
		
		return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
	}
}

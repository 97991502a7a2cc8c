/*
 * Installs a global Rhino context factory whose new Contexts all use a caller-supplied
 * WrapFactory.
 */
package daltetec.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.WrapFactory;

public class EnhancedContextFactory extends ContextFactory {

	private static boolean initialized = false;

	WrapFactory wrapFactory;

	public static synchronized void installGlobal(WrapFactory wrapFactory) {
		if (initialized) {
			return;
		}
		// The flag makes later calls no-ops, so the first wrap factory passed in stays in effect.
		initialized = true;
		EnhancedContextFactory f = new EnhancedContextFactory();
		f.wrapFactory = wrapFactory;
		initGlobal(f);
	}

	protected WrapFactory getWrapFactory() {
		return wrapFactory;
	}

	@Override
	protected Context makeContext() {
		Context cx = super.makeContext();
		cx.setWrapFactory(getWrapFactory());
		return cx;
	}
}

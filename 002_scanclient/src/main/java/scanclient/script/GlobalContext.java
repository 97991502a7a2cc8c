/*
 * Carries one window reference, set at construction and never changed, for code that needs the
 * current window.
 */
package scanclient.script;

import java.awt.Window;

public class GlobalContext {

	private Window currentWindow;

	public GlobalContext(Window currentWindow) {
		this.currentWindow = currentWindow;
	}

	public Window getCurrentWindow() {
		return currentWindow;
	}
}

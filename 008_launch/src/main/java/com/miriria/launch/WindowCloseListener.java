/*
 * Forwards a window's closing event to its AppWindow owner's handleWindowClose method.
 */
package com.miriria.launch;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private AppWindow owner;

	WindowCloseListener(AppWindow o) {
		owner = o;
	}

	@Override
	public final void windowClosing(WindowEvent ev) {
		owner.handleWindowClose();
	}
}

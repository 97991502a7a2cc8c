package com.miriria.launch;

/**
 * A window whose close requests WindowCloseListener hands on.
 */
interface AppWindow {
	void handleWindowClose();
}

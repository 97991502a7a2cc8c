/*
 * Timer callback that stops and drops the owner's timer, then calls timerFired on the owner.
 */
package scanclient.gui.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimerResetListener implements ActionListener {
	final UserPermissions owner;

	TimerResetListener(UserPermissions owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.timer.stop();
		// Cleared before timerFired, so that method sees no running timer and can set a new one.
		owner.timer = null;
		owner.timerFired();
	}
}

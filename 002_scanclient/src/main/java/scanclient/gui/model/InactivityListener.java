package scanclient.gui.model;

/** Listener notified when a period of inactivity has elapsed. */
public interface InactivityListener {

	/**
	 * Called when the inactivity period has elapsed.
	 */
	public void inactivityPeriodElapsed();
}

package scanclient.gui.release;

import scanclient.model.ObservableJobSetupData;

/**
 * Interface for setting the job setup data model.
 */
public interface IReleaseConfigurationIntern {

	/**
	 * Sets the job setup data model.
	 * @param source the job setup data
	 */
	public void set(ObservableJobSetupData source);
}

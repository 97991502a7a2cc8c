/*
 * Task whose background work does nothing and returns null.
 */
package scanclient.gui.tasks;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class EmptyTask
		extends
			Task<Object, Void>
{
	public EmptyTask(final Application app)
	{
		super(app);
	}

	@Override
	protected Object doInBackground()
			throws Exception
	{
		return null;
	}

}

/*
 * Lets a caller ask a task to cancel its work.
 */
package scanclient.gui.tasks;

public interface ITaskCancelCallback
{
	public void doCancel();
}

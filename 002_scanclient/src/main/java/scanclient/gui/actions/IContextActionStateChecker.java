/*
 * Lets an outside object decide whether a given context action is enabled.
 */
package scanclient.gui.actions;

public interface IContextActionStateChecker
{
	boolean isContextActionEnabled(AbstractContextAction action);
}

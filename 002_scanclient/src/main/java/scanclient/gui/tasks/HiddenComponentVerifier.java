package scanclient.gui.tasks;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/** 
 * Accepts the input of a component only while that component is not visible.
 */
class HiddenComponentVerifier
		extends
			InputVerifier
{
	HiddenComponentVerifier(final DefaultInputBlocker defaultInputBlocker)
	{
		super();
		this.blocker = defaultInputBlocker;
	}

	public boolean verify(final JComponent input)
	{
		return !input.isVisible();
	}

	final DefaultInputBlocker blocker;
}

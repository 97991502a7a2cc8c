package scanclient.gui.admin.model;

import javax.swing.ButtonGroup;

/** Holds a group of radio buttons of a configuration panel. */
class ButtonGroupHolder
{
	final ButtonGroup group = new ButtonGroup();
}

/*
 * Stand-in for the commercial JIDE Action Framework class of this name: a separator on a CommandBar.
 */
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBarSeparator extends JToolBar.Separator {

    public CommandBarSeparator() {
        super();
    }
}

/*
 * Empty subclass of JideResourceBundleDelegate; it adds nothing, so all behavior is inherited.
 */
package com.jidesoft.filter;

import daltetec.gui.utils.JideResourceBundleDelegate;

public class filterEditor extends JideResourceBundleDelegate
{

    public filterEditor()
    {
    }
}

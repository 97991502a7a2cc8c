/*
 * Empty subclass of JideResourceBundleDelegate; it adds nothing, so all behavior is inherited.
 */
package com.jidesoft.combobox;

import daltetec.gui.utils.JideResourceBundleDelegate;

public class date extends JideResourceBundleDelegate
{

    public date()
    {
    }
}

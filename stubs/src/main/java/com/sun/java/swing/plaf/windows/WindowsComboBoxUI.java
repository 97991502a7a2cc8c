/*
 * Stand-in for the JDK's Windows look-and-feel combo box UI, which only the Windows JDK holds:
 * elsewhere it is the basic combo box UI. The project installs it on Windows only.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI {
}

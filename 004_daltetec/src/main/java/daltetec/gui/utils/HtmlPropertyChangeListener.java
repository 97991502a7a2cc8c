/*
 * Repacks the enclosing window whenever the component's text is set to a value that starts with
 * <html after trimming.
 */
package daltetec.gui.utils;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class HtmlPropertyChangeListener implements PropertyChangeListener {
    private final JComponent jC;

    HtmlPropertyChangeListener(JComponent jC) {
        this.jC = jC;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // if changed to HTML property.
        String s = (String) evt.getNewValue();

        // A null value, plain text, or a component outside any window leaves the layout untouched.
        if ((s != null) && s.trim().startsWith("<html")) {
            Window w = SwingUtilities.getWindowAncestor(jC);

            if (w != null) {
                w.pack();
            }
        }
    }
}

/*
 * One check box and one panel are reused for every cell. Each call sets the check box from a
 * TriStateObject value, asks the wrapped renderer for the item's component, and rebuilds the panel
 * with the box at the left. setActualListRenderer must be called before the first render.
 */
package scanclient.gui.utils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import com.jidesoft.swing.TristateCheckBox;

/**
 * Renders an item of a {@link TriStateCheckBoxList}: a tri-state check box showing the item's state,
 * followed by the item as the list's own renderer shows it.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class TriStateListCellRenderer extends JPanel implements ListCellRenderer
{
    private final TristateCheckBox checkBox = new TristateCheckBox();

    private ListCellRenderer actualListRenderer;

    public TriStateListCellRenderer()
    {
        super(new BorderLayout());
        checkBox.setOpaque(false);
        setOpaque(false);
    }

    public void setActualListRenderer(ListCellRenderer renderer)
    {
        actualListRenderer = renderer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Object shown = value;
        // Values that are not TriStateObjects leave the check box as the previous cell set it.
        if (value instanceof TriStateObject) {
            TriStateObject t = (TriStateObject) value;
            checkBox.setState(t.getState());
            checkBox.setEnabled(list.isEnabled() && t.isEnabled());
            // The wrapped renderer gets the inner object, not the wrapper.
            if (value instanceof TriStateObject.DefaultTriStateObject)
                shown = ((TriStateObject.DefaultTriStateObject) value).getObject();
        }
        Component c = actualListRenderer.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        removeAll();
        add(checkBox, BorderLayout.WEST);
        add(c, BorderLayout.CENTER);
        return this;
    }
}

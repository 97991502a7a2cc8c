/*
 * Fills the combo box with the font names from the font loader and renders each entry in its own
 * font at 12 points. Listeners get three signals: hover while an entry is drawn highlighted in the
 * list, the selected font on each action event, and a cancel when the popup is cancelled with no
 * action since it opened. selectedInPopup ties the last two together: opening the popup resets it
 * and every action event sets it.
 */
package scanclient.gui.annotations;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import scanclient.gui.utils.FontInfo;
import scanclient.gui.utils.FontLoader;

/**
 * A combobox component that allows selection of a font family among the fonts the machine can
 * show; each name is drawn in its own font. Listeners hear of the selected font, and of the
 * selection being cancelled when the list closes without one.
 */
public class FontChooserComboBox extends JComboBox<String> {
    private static final int FONT_SIZE = 12;
    private final ArrayList<FontSelectionListener> listeners = new ArrayList<FontSelectionListener>();
    private boolean selectedInPopup;

    public FontChooserComboBox() {
        for (FontInfo f : FontLoader.instance().getFontNames()) {
            addItem(f.toString());
        }
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    c.setFont(new Font(value.toString(), Font.PLAIN, FONT_SIZE));
                }
                // Fires whenever the highlighted list row is painted, so listeners may hear the
                // same font many times. Index -1 is the closed combo's own display and fires
                // nothing.
                if (isSelected && index >= 0) {
                    fireHover(value);
                }
                return c;
            }
        });
        addActionListener(e -> {
            // Records that a choice happened, so a later cancel of this popup is not reported.
            selectedInPopup = true;
            Font f = getSelectedFont();
            for (FontSelectionListener l : new ArrayList<FontSelectionListener>(listeners)) {
                l.selectedFontChanged(f);
            }
        });
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                selectedInPopup = false;
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                if (!selectedInPopup) {
                    for (FontSelectionListener l : new ArrayList<FontSelectionListener>(listeners)) {
                        l.fontSelectionCancelled();
                    }
                }
            }
        });
    }

    private void fireHover(Object name) {
        // A Font built from a family name the system lacks falls back to a default family; the
        // name is not checked here.
        Font f = new Font(name.toString(), Font.PLAIN, FONT_SIZE);
        for (FontSelectionListener l : new ArrayList<FontSelectionListener>(listeners)) {
            l.hoverFontChanged(f);
        }
    }

    /** The selected font family in the plain style, or null. */
    public Font getSelectedFont() {
        Object name = getSelectedItem();
        return name == null ? null : new Font(name.toString(), Font.PLAIN, FONT_SIZE);
    }

    public void addFontSelectionListener(FontSelectionListener l) {
        listeners.add(l);
    }

    public boolean removeFontSelectionListener(FontSelectionListener l) {
        return listeners.remove(l);
    }
}

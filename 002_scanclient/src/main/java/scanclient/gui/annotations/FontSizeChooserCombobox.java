/*
 * Provides an editable font size combobox whose text field completes typed digits to the first
 * matching size. Its popup reports hovering, selecting and cancelling to registered
 * FontSizeSelectionListener objects. Typing goes through AutoCompletionDocument, which rewrites
 * the field to the completed size and calls setSelectedItem(String). That selection raises item
 * and action events, and both handlers pass the chosen Integer to fireSelectedSizeChanged. The
 * renderer captures the popup's JList while it draws cells so mouseHandler can turn pointer
 * movement into hover events, and popupMenuWillBecomeVisible clears that list so each opening
 * captures it again.
 */
package scanclient.gui.annotations;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.PlainDocument;

/**
 * A combobox component that allows selection of font sizes
 */
public class FontSizeChooserCombobox extends JComboBox implements
        ItemListener, PopupMenuListener, ActionListener {
    /**
     * Size text that the constructor applies through updateList; it is built once in the static
     * block below.
     */
    private static final String INITIAL_SELECTION;

    static {
        // decode the obfuscated initial selection
        char[] chars = "".toCharArray();
        // Each character is XORed with 194 combined with a key that cycles through seven values by
        // position.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 255;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 179;
                    break;
                case 4:
                    key = 43;
                    break;
                case 5:
                    key = 193;
                    break;
                default:
                    key = 249;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (194 ^ key));
        }
        INITIAL_SELECTION = new String(chars).intern();
    }

    /**
     * Available sizes in ascending order; getMatch relies on this order because it returns the
     * first size whose text starts with the typed prefix.
     */
    private List<Integer> fontSizes;
    /**
     * Popup list captured by the renderer while the popup is open, or null until a popup cell is
     * drawn; mouseHandler reads it.
     */
    private JList popupList;
    /**
     * Created on the first addFontSizeSelectionListener call, so every fire method and the removal
     * method check for null first.
     */
    private ArrayList<FontSizeSelectionListener> listeners;

    public FontSizeChooserCombobox() {
        Integer[] sizes = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };
        // Sorting keeps the order ascending for prefix completion: typing 1 completes to 10 rather
        // than 14, and typing 3 completes to 36.
        Arrays.sort(sizes);
        fontSizes = Arrays.asList(sizes);
        // Runs before the item and action listeners are added, so filling the list and applying
        // the initial size notify nobody.
        updateList(INITIAL_SELECTION);
        setEditable(true);
        setEditor(new FontSizeChooserComboBoxEditor());
        setRenderer(new FontSizeChooserComboBoxRenderer());
        addItemListener(this);

        // handle ENTER key to select an item
        addActionListener(this);

        addPopupMenuListener(this);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are forwarded; the DESELECTED event that comes with each change is
        // ignored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            Integer selected = (Integer) getSelectedItem();

            if (selected == null)
                return;

            fireSelectedSizeChanged(selected);
        }
    }

    /**
     * Runs on ENTER in the editor as well as on selection changes, so listeners can receive
     * selectedFontSizeChanged for the same size from both this method and itemStateChanged.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Integer selected = (Integer) getSelectedItem();

        if (selected == null)
            return;

        fireSelectedSizeChanged(selected);
    }

    /**
     * Draws each size as text in one reused opaque JLabel, copying the list's selection or normal
     * colours.
     */
    class FontSizeChooserComboBoxRenderer implements ListCellRenderer {
        private JLabel renderer;

        public FontSizeChooserComboBoxRenderer() {
            this.renderer = new JLabel();
            this.renderer.setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // The index is -1 when the closed combobox paints its current value, so only popup
            // cells capture the list; removing before adding keeps mouseHandler registered once
            // even when the same list is captured on each opening.
            if (index >= 0 && popupList == null) {
                popupList = list;
                popupList.removeMouseMotionListener(mouseHandler);
                popupList.addMouseMotionListener(mouseHandler);
            }

            Integer size = (Integer) value;
            renderer.setText(size.toString());
            renderer.setBackground(isSelected ? list.getSelectionBackground()
                    : list.getBackground());
            renderer
                    .setForeground(isSelected ? list.getSelectionForeground()
                            : list.getForeground());

            return renderer;
        }

    }

    /**
     * Turns pointer movement over the popup into hover events; dragging reports nothing.
     */
    private MouseMotionListener mouseHandler = new MouseMotionListener() {
        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (popupList == null)
                return;

            int index = popupList.locationToIndex(e.getPoint());
            // locationToIndex gives -1 when the list has no entries, and then no hover is
            // reported.
            if (index == -1)
                return;

            Integer size = (Integer) popupList.getModel().getElementAt(index);
            fireHoverSizeChanged(size);
        }

    };

    public void addFontSizeSelectionListener(FontSizeSelectionListener l) {
        if (listeners == null) {
            listeners = new ArrayList<FontSizeSelectionListener>();
        }
        listeners.add(l);
    }

    /**
     * Returns false when no listener was ever added, otherwise whether l was found and removed.
     */
    public boolean removeFontSizeSelectionListener(FontSizeSelectionListener l) {
        if (listeners == null) {
            return false;
        }
        return listeners.remove(l);
    }

    private void fireHoverSizeChanged(Integer size) {
        if (listeners != null) {
            for (FontSizeSelectionListener l : listeners) {
                l.hoverFontSizeChanged(size);
            }
        }
    }

    private void fireSelectedSizeChanged(Integer size) {
        if (listeners != null) {
            for (FontSizeSelectionListener l : listeners) {
                l.selectedFontSizeChanged(size);
            }
        }
    }

    private void fireSizeSelectionCancelled() {
        if (listeners != null) {
            for (FontSizeSelectionListener l : listeners) {
                l.fontSizeSelectionCancelled();
            }
        }
    }

    /**
     * List the available font sizes and reapply the initial selection if it
     * was given
     */
    private void updateList(String initialSelection) {
        // Clearing first means repeated calls do not duplicate entries; sizes are added in
        // fontSizes order.
        removeAllItems();

        for (Integer size : fontSizes) {
            addItem(size);
        }

        if (initialSelection != null) {
            setSelectedItem(initialSelection);
        }
    }

    /**
     * Parses the text and selects the matching Integer item; text that is not a number is ignored
     * and leaves the selection unchanged.
     */
    public void setSelectedItem(String sizeStr) {
        try {
            setSelectedItem(Integer.parseInt(sizeStr));
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Editor for the autocompletion. The underlying document intercepts
     * key-inputs and changes the selection accordingly.
     */
    class FontSizeChooserComboBoxEditor extends BasicComboBoxEditor {

        /**
         * Every edit of the text field ends up here: replace and insertString complete the text,
         * remove shortens it and completes again, and each completion also selects that size in
         * the combobox.
         */
        class AutoCompletionDocument extends PlainDocument {
            private JTextField textField;

            public AutoCompletionDocument() {
                // editor is the text field created by BasicComboBoxEditor; the document keeps it
                // to move the highlight after each rewrite.
                this.textField = editor;
            }

            @Override
            public void replace(int offset, int length, String text,
                    AttributeSet attrs) throws BadLocationException {
                // The superclass remove is used so the overridden remove, which recompletes from
                // the selection, does not run; the new text then goes through completion.
                super.remove(offset, length);
                insertString(offset, text, attrs);
            }

            @Override
            public void insertString(int offset, String str, AttributeSet a)
                    throws BadLocationException {
                if (str == null || "".equals(str)) {
                    return;
                }

                // Only text before the insertion point is kept. Example: the field holds 10 with 0
                // highlighted and 4 is typed, so replace(1, 1, "4") arrives with offset 1; newVal
                // 14 matches 14 and startPos is 1.
                String oldVal = getText(0, offset);

                String newVal = oldVal + str;
                String completedVal = getMatch(newVal);
                int startPos = offset + str.length() - 1;

                // No size starts with newVal, so the typed character is dropped: after 1, typing 7
                // gives 17, which matches nothing; completion falls back to 10 and startPos drops
                // to 0, leaving 0 highlighted.
                if (completedVal == null) {
                    completedVal = getMatch(oldVal);
                    startPos--;
                }
                if (completedVal != null) {
                    setSelectedItem(completedVal);
                }

                // Superclass calls replace the whole text without re-entering the overridden
                // methods.
                super.remove(0, getLength());
                super.insertString(0, completedVal, a);

                // Everything after the accepted prefix is highlighted, so the next keystroke
                // overwrites the suggested rest.
                textField.setSelectionStart(startPos + 1);
                textField.setSelectionEnd(getLength());
            }

            @Override
            public void remove(int offs, int len) throws BadLocationException {
                // offs and len are ignored; the result depends only on where the selection starts.
                // Example: 14 with the caret at the end gives start 2, the prefix 1 completes to
                // 10, and 0 is highlighted.
                int startPos = textField.getSelectionStart();
                if (startPos > 0) {
                    startPos--;
                }

                String newVal = getText(0, startPos);
                String completedVal = getMatch(newVal);

                // Update textfield
                super.remove(0, getLength());
                super.insertString(0, completedVal, null);
                if (completedVal != null) {
                    setSelectedItem(completedVal);
                }

                try {
                    textField.setSelectionStart(startPos);
                    textField.setSelectionEnd(getLength());
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        /**
         * The first and smallest size is written into the field; setText reaches insertString,
         * which also selects that size in the combobox before the constructor attaches any
         * listener.
         */
        private FontSizeChooserComboBoxEditor() {
            editor.setDocument(new AutoCompletionDocument());
            if (fontSizes.size() > 0) {
                editor.setText(Integer.valueOf(fontSizes.get(0)).toString());
            }
        }

        /**
         * Returns the first size in ascending order whose decimal text starts with match, or null
         * when none does.
         */
        private String getMatch(String match) {
            for (Integer name : fontSizes) {
                String fontName = name.toString();
                if (fontName.toLowerCase().startsWith(match.toLowerCase())) {
                    return fontName;
                }
            }
            return null;
        }

        public void replaceSelection(String str) {
            AutoCompletionDocument doc = (AutoCompletionDocument) editor
                    .getDocument();

            try {
                Caret caret = editor.getCaret();
                // Dot and mark can lie in either order depending on the selection direction, so
                // min and max give the span that doc.replace overwrites; with no selection the
                // span is empty and str is inserted at the caret.
                int p0 = Math.min(caret.getDot(), caret.getMark());
                int p1 = Math.max(caret.getDot(), caret.getMark());
                doc.replace(p0, p1 - p0, str, null);
            } catch (BadLocationException ex) {
                /* Do nothing */
            }
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // Reports a cancellation when the popup closes without a choice being made.
        fireSizeSelectionCancelled();
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
        // Drops the list from the previous opening so the renderer captures the popup list again
        // for hover tracking.
        popupList = null;
    }
}

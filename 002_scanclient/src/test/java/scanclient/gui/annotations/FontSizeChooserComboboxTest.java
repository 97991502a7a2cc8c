/*
 * Checks that text typed straight into the font size combo box's editor becomes its selected item,
 * as an Integer rather than the typed string.
 */
package scanclient.gui.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class FontSizeChooserComboboxTest
{
    @Test
    void aTypedSizeIsSelected()
    {
        FontSizeChooserCombobox box = new FontSizeChooserCombobox();
        ((JTextField) box.getEditor().getEditorComponent()).setText("24");
        assertEquals(Integer.valueOf(24), box.getSelectedItem());
    }
}

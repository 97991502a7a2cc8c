/*
 * Font combo box whose popup is an ITFontChooserPanel; the OK and cancel actions given to it both
 * only hide the popup.
 */
package scanclient.gui.utils;

import com.jidesoft.combobox.FontExComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ITFontExComboBox extends FontExComboBox {

    public ITFontExComboBox() {
        super();
    }
    
    public ITFontExComboBox(Font font) {
        super(font);
    }

    @Override
    public PopupPanel createPopupComponent() {
        return new ITFontChooserPanel(new AbstractAction() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    hidePopup();
                }
            }, new AbstractAction() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    hidePopup();
                }
            });
    }
    
}

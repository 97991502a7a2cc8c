/*
 * JIDE check-box list combo whose popup chooser has no button row and passes its list to the
 * combo's own setupList hook. A renderer may be supplied before or after the chooser exists: it is
 * stored and applied when the chooser is created, or pushed straight to the live chooser.
 */
package scanclient.gui.utils;

import com.jidesoft.combobox.CheckBoxListChooserPanel;
import com.jidesoft.combobox.CheckBoxListComboBox;
import com.jidesoft.combobox.MultiSelectListChooserPanel;
import com.jidesoft.converter.ConverterContext;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CustomizedCheckBoxListComboBox extends CheckBoxListComboBox {

	private MultiSelectListChooserPanel listChooserPanel = null;
	private ListCellRenderer renderer = null;

	public CustomizedCheckBoxListComboBox() {
		setPopupCancelBehavior(3);
		setFocusLostBehavior(0);
	}

	protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel combobox, Class<?> elementType,
			ConverterContext context) {
		listChooserPanel = new CheckBoxListChooserPanel(combobox, elementType, context, getDialogOKAction(),
				getDialogCancelAction()) {
			// Returning null drops the chooser's button panel.
			public Component createButtonPanel(int orientation) {
				return null;
			}

			@Override
			protected void setupList(JList list) {
				super.setupList(list);
				// Lets the combo customise the list after the JIDE default setup has run.
				CustomizedCheckBoxListComboBox.this.setupList(list);
			}
		};
		if (renderer != null) {
			listChooserPanel.setRenderer(renderer);
		}

		return listChooserPanel;
	}

	/**
	 * Stored so that a chooser created later also receives it.
	 */
	protected void setListCellRenderer(ListCellRenderer listCellRenderer) {
		renderer = listCellRenderer;
		if (listChooserPanel != null) {
			listChooserPanel.setRenderer(renderer);
		}
	}

}

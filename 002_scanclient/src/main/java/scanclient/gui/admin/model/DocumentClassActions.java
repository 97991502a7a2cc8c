/*
 * Opens the form types of exactly one selected document class in a modal IndexClassEditDialog.
 * When the dialog is confirmed, observers of the class list are notified that the entry changed.
 */
package scanclient.gui.admin.model;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;

import daltetec.util.ObservableList;

/**
 * Custom activities to perform on document class objects
 *
 */
public class DocumentClassActions {
	private static Logger logger = Logger.getLogger(DocumentClassActions.class);
	
	public static void formTypes(Collection<DocumentClass> selectedClasses, Collection<FormType> selectedTypes, final Component relativeTo, ObservableJobSetupData allData) {
		// Null, empty or multiple selections return silently without opening anything.
		if (selectedClasses == null || selectedClasses.size() != 1) {
			return;
		}
		
		DocumentClass editedClass = selectedClasses.iterator().next();
		// Captured before editing so the change event targets the edited class's row; indexOf
		// gives -1 if the class is not in the list.
		int index = allData.documentClasses.indexOf(editedClass);
		final IndexClassEditDialog dlg = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(relativeTo), true, allData, true, true, null);
		dlg.setIndexClass(editedClass, false);
		// Deferred onto the event thread, so the form types panel is selected while the modal
		// dialog is showing and after setIndexClass has set it up.
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
		    dlg.selectFormTypesPanel();
		  }
		});
		dlg.setSelectedFormTypes(selectedTypes);
		dlg.setLocationRelativeTo(relativeTo);
		dlg.setVisible(true);
		
		// notify changes
		if (dlg.OK) {
			((ObservableList) allData.documentClasses).fireContentsChanged(relativeTo, index, index);
			// A broader entity change event follows the list event, carrying only the edited
			// class.
			allData.entitiesChanged(relativeTo, Arrays.asList(editedClass));
		}
	}
}

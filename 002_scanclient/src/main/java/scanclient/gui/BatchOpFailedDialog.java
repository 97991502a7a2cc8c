package scanclient.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

import scanclient.comm.BatchInfo;

/**
 * Tells the user which batches a batch operation left unchanged. The server answers such an operation
 * with the ids of the batches it did change; the others failed.
 */
public class BatchOpFailedDialog {

	public static void displayIfNeeded(Component parent, String title, Collection<BatchInfo> batches,
			List<Long> changedIds) {
		List<String> failed = new ArrayList<String>();
		for (BatchInfo bi : batches)
			if (changedIds == null || !changedIds.contains(bi.getId()))
				failed.add(bi.getBatchName() + " (" + bi.getId() + ")");
		if (!failed.isEmpty())
			JOptionPane.showMessageDialog(parent, String.join("\n", failed), title, JOptionPane.WARNING_MESSAGE);
	}
}

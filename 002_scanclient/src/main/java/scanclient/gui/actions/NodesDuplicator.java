/*
 * Makes a copy of each node in a selection and inserts the copies one after another into a
 * receiving node, as a task run under a wait dialog. The caller supplies the starting index and a
 * list that collects the copies, so it can read them after the run. The page statistics of the
 * batch's session grow by each copy's page count.
 */
package scanclient.gui.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.WNode;

import daltetec.gui.WaitDialog;

/**
 * Duplicates the selected nodes into the receiving node, starting at the insert index.
 */
final class NodesDuplicator implements WaitDialog.Runnable {
	/**
	 * Position in receivingNode for the first copy. Each later copy goes one place further, so the
	 * order of the selection is kept: with insertIdx 3 and two selected nodes, the copies land at
	 * 3 and 4.
	 */
	final int insertIdx;
	final List selection;
	final boolean keepIndexDataF;
	final Batch batch;
	final WNode receivingNode;
	final ArrayList duplicated;

	NodesDuplicator(int insertIdx, List selection, boolean keepIndexDataF, Batch batch, WNode receivingNode, ArrayList duplicated) {
        this.insertIdx = insertIdx;
        this.selection = selection;
        this.keepIndexDataF = keepIndexDataF;
        this.batch = batch;
        this.receivingNode = receivingNode;
        this.duplicated = duplicated;
    }

    @Override
	public void run(WaitDialog dialog) {
        WNode firstDuplicatedNode = null;
        int nextIdx = insertIdx;
        for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            WNode node = (WNode) iterator.next();
            WNode duplicateNode = node.duplicate(keepIndexDataF);
            if (firstDuplicatedNode == null)
                firstDuplicatedNode = duplicateNode;
            // The insert, the recording of the copy and the statistics update happen together
            // under the batch's lock, so other code that synchronizes on the batch sees all three
            // in step.
            synchronized (batch) {
                receivingNode.insert(duplicateNode, nextIdx++);
                duplicated.add(duplicateNode);
                batch.getStatsBatchSession().incrementPagesAdded(duplicateNode.getPageCount());
            }
        }
    }
}

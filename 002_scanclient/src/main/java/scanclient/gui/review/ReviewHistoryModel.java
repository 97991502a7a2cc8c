package scanclient.gui.review;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import scanclient.model.NodeReviewComment;

/**
 * 
 * List model of node review comments, in reverse order of the given history
 * 
 */
public class ReviewHistoryModel extends AbstractListModel {

	private ArrayList<NodeReviewComment> comments = new ArrayList<>();

	public ReviewHistoryModel() {
		// nothing to do special here
	}

	/**
	 * Set the given comments as data for this model.
	 * 
	 * @param nrComments The comments replacing the current data
	 */
	public void setHistory(List<NodeReviewComment> nrComments) {
		comments.clear();
		comments.addAll(nrComments);

		fireContentsChanged(this, 0, comments.size());
	}

	@Override
	public int getSize() {
		return comments.size();
	}

	@Override
	public Object getElementAt(int index) {
		return comments.get(getSize() - 1 - index);
	}
}

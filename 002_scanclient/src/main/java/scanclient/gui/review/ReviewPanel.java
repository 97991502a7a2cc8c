package scanclient.gui.review;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import scanclient.model.NodeReviewComment;
import scanclient.model.WNode;

/**
 * The review conversation of the node selected in the batch tree, newest comment first. Hidden
 * while the selection is not one node with comments.
 */
public class ReviewPanel extends JPanel {
	private final ReviewHistoryModel historyModel = new ReviewHistoryModel();

	public ReviewPanel() {
		super(new BorderLayout());
		JList history = new JList(historyModel);
		history.setCellRenderer(new NodeReviewCommentRenderer());
		add(new JScrollPane(history), BorderLayout.CENTER);
		setVisible(false);
	}

	public void setCurrentSelection(List<WNode> selection) {
		List<NodeReviewComment> comments = selection.size() == 1 ? selection.get(0).getReviewConversation()
				: Collections.<NodeReviewComment>emptyList();
		historyModel.setHistory(comments);
		setVisible(!comments.isEmpty());
		revalidate();
	}
}

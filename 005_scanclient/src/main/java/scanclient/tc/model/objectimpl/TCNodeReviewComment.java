/*
 * Adds a review status to the comment wrapper. Its constructor takes only a NodeReviewComment,
 * which is what makes the cast in getStatus hold.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.INodeReviewComment;
import com.miriria.tc.model.object.NodeReviewStatus;

import scanclient.model.NodeReviewComment;

public class TCNodeReviewComment extends TCNodeComment implements INodeReviewComment {

	TCNodeReviewComment(NodeReviewComment nodeReviewComment, TCContext ctx) {
		super(nodeReviewComment, ctx);
	}

	@Override
	public NodeReviewStatus getStatus() {
		return ((NodeReviewComment)nodeComment).getStatus();
	}
}

/*
 * Presents a NodeComment through INodeComment. Text fields come straight from the model, and the
 * comment's user is turned into a wrapper through ctx.newTCUser.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.INodeComment;
import com.miriria.tc.model.object.IUser;

import scanclient.model.NodeComment;

public class TCNodeComment extends TCObject<NodeComment> implements INodeComment {

	/**
	 * Protected and not final, so the review subclass can read it and cast it to
	 * NodeReviewComment.
	 */
	protected NodeComment nodeComment = null;
	
	/**
	 * Package-private, so only classes in this package can create these wrappers.
	 */
	TCNodeComment(NodeComment nodeComment, TCContext ctx) {
		super(ctx);
		this.nodeComment = nodeComment;
	}

	@Override
	public IUser getUser() {
		return ctx.newTCUser(nodeComment.getUser());
	}

	@Override
	public String getUserInfo() {
		return nodeComment.getUserInfo();
	}

	@Override
	public String getSubject() {
		return nodeComment.getSubject();
	}

	@Override
	public String getContent() {
		return nodeComment.getContent();
	}

	@Override
	public NodeComment getWrappedObject() {
		return nodeComment;
	}
}

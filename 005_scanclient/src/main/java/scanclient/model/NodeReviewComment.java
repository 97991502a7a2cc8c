/*
 * A node comment that also carries a review status, given through the public constructor or the
 * setter and CLEAR by default.
 */
package scanclient.model;

import com.miriria.tc.model.object.NodeReviewStatus;

import scanclient.model.auth.User;

public class NodeReviewComment extends NodeComment
{
	protected NodeReviewStatus status = NodeReviewStatus.CLEAR;
	
	/**
	 * Leaves the status at CLEAR; it can be called only from within this class or by reflection.
	 */
	@SuppressWarnings("unused")
	private NodeReviewComment()
	{
		// hidden constructor
	}
	
	public NodeReviewComment(User commentAuthor, String shortText, String text, NodeReviewStatus status)
	{
		super(commentAuthor, shortText, text);
		this.status = status;
	}
	
	public NodeReviewStatus getStatus()
	{
		return status;
	}

	public void setStatus(NodeReviewStatus status)
	{
		this.status = status;
	}
}

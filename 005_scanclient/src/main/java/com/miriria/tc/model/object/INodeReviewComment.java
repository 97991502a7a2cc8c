/*
 * Adds a NodeReviewStatus to a node comment for review use.
 */
package com.miriria.tc.model.object;

public interface INodeReviewComment extends INodeComment {

    NodeReviewStatus getStatus();
}

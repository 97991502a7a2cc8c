/*
 * Gives a comment's author, author info text, subject and content.
 */
package com.miriria.tc.model.object;

public interface INodeComment {

    IUser getUser();

    String getUserInfo();

    String getSubject();

    String getContent();
}

/*
 * Folder node that exposes the name of its folder class.
 */
package com.miriria.tc.model.object;

public interface IFolder extends INode {

	String getFolderClassName();
	
}

/*
 * Presents a Folder node through IFolder on top of TCNode; getFolderClassName gives the name of
 * the folder's index class, or null when it has none.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IFolder;

import scanclient.model.Folder;

public class TCFolder extends TCNode<Folder> implements IFolder {

	private final Folder folder;
	
	TCFolder(Folder node, TCContext ctx) {
		super(node, ctx);
		this.folder = node;
	}

	@Override
	public String getTypeName() {
		return "Folder";
	}

	@Override
	public String getFolderClassName(){
		if (folder.getIndexClass() == null)
			return null;
		return folder.getIndexClass().getName();
	}
	
}

/*
 * Presents a FolderClass through IFolderClass using TCIndexClass behaviour, with getWrappedObject
 * narrowed to the FolderClass given to the constructor.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IFolderClass;

import scanclient.model.index.FolderClass;

public class TCFolderClass extends TCIndexClass implements IFolderClass {

	public TCFolderClass(FolderClass object, TCContext ctx) {
		super(object, ctx);
	}

	@Override
	public FolderClass getWrappedObject() {
		return (FolderClass) super.getWrappedObject();
	}
	
}

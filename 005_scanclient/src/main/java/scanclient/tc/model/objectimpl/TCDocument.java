/*
 * Presents a Document node through IDocument on top of TCNode, passing most calls to the wrapped
 * Document and making form type wrappers through the shared TCContext. Documents get their index
 * class through their form type, so setIndexClass always throws and setFormType is the way to
 * assign one. getFormTypes gathers the form types of every document class in the job. splitFolder
 * checks the runtime environment, the job's folder use, the parent, read-only state and the
 * position, in that order, before it splits and returns the wrapper of the new folder.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.IFormType;
import com.miriria.tc.model.object.IIndexClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scanclient.model.Document;
import scanclient.model.Folder;

import daltetec.model.RuntimeEnv;

public class TCDocument extends TCNode<Document> implements IDocument {

	private final Document doc;
	
	TCDocument(Document node, TCContext ctx) {
		super(node, ctx);
		this.doc = node;
	}

	@Override
	public String getTypeName() {
		return "Document";
	}

	@Override
	public IFormType getFormType(){
		if (doc.getFormType() == null)
			return null;
		return ctx.newTCFormType(doc.getFormType());
	}

	@Override
	public void setFormType(IFormType formType ){
		// The read-only check on the document runs before the form type is changed; a null
		// argument clears the form type, and any other value must be a TCFormType or the cast
		// fails.
		ctx.modifyCheck(doc, "Cannot set form type, object is read-only");
		doc.setFormType(formType != null ? ((TCFormType) formType).getWrappedObject() : null);
	}
	
	@Override
	public String getFormTypeName(){
		if (doc.getFormType() == null)
			return null;
		return doc.getFormType().getName();
	}

	@Override
	public boolean treatedAsReadOnly(){
		return doc.treatedAsReadOnly();
	}
	
	@Override
	public List<IDocument> getDocuments() {
		// A document has no child documents, so this returns the shared immutable empty list,
		// which callers cannot add to.
		return Collections.emptyList();
	}
	
	@Override
	public List<IFormType> getFormTypes(){
		List<IFormType> formTypes = new ArrayList<>();
		// The job wrapper is cast to TCJob to reach its document classes; the form types of each
		// class are appended in class order.
		for (IDocumentClass idc : ((TCJob) getJob()).getDocumentClasses()){
			formTypes.addAll(idc.getFormTypes());
		}
		return formTypes;
	}

	@Override
	public void setIndexClass(IIndexClass value) {
		throw new RuntimeException("Use the setFormType() method for Documents to assign the IndexClass");
	}
	
	@Override
	public IFolder splitFolder() {
		// Only the server and importd environments may split; the environment check comes before
		// any state is read.
		ctx.environmentCheck("splitFolder not allowed in this context", RuntimeEnv.server, RuntimeEnv.importd);
		Document this_doc = getWrappedObject();
		Folder newFolder = null;
		if (!this_doc.getJob().isUseFolderLevel()) {
			throw new IllegalArgumentException("Job uses no folders");
		}
		// The parent is cast to Folder, so a parent of any other node type fails here with a
		// ClassCastException.
		Folder parent = (Folder) this_doc.getParent();
		
		if (parent == null) {
			throw new IllegalArgumentException("Document has no parent");
		}
		ctx.modifyCheck(parent, "Cannot split a folder in read-only context");
		int index = this_doc.getNodeIndex();
		// A document at index 0 of its folder cannot start a new folder; any later document can,
		// for example index 2 of a folder with five documents.
		if (index == 0) {
			throw new IllegalArgumentException("Cannot split a folder on its first document");
		}
		newFolder = this_doc.splitFolder();
		// The new Folder is handed back as its TCNode wrapper from the context, cast to IFolder.
		return (IFolder) ctx.getTCNode(newFolder);
	}
}

/*
 * Presents a DocumentClass through IDocumentClass on top of TCIndexClass, and also lists its form
 * types as wrappers made through the shared TCContext.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFormType;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;

public class TCDocumentClass extends TCIndexClass implements IDocumentClass {

	public TCDocumentClass(DocumentClass object, TCContext ctx) {
		super(object, ctx);
	}

	@Override
	public DocumentClass getWrappedObject() {
		return (DocumentClass) indexClass;
	}
	
	@Override
	public List<IFormType> getFormTypes(){
		List<IFormType> iFormTypes = new ArrayList<IFormType>();
		// Form types marked deleted are skipped; a new list of new wrappers is built on each call.
		for(FormType formType: getWrappedObject().getNonDeletedFormTypes()){
			iFormTypes.add(ctx.newTCFormType(formType));
		}
		return iFormTypes;
	}

}

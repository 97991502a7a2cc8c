/*
 * Presents a FormType through IFormType: names, description and type UUID come straight from the
 * form type. Its recognition profile and document class are returned as new wrappers made by the
 * shared TCContext on each call.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFormType;
import com.miriria.tc.model.object.IRecognitionProfile;

import scanclient.model.index.FormType;

public class TCFormType extends TCObject<FormType> implements IFormType {

	private final FormType formType;

	public TCFormType(FormType ft, TCContext ctx) {
		super(ctx);
		this.formType = ft;
	}

	@Override
	public FormType getWrappedObject() {
		return formType;
	}

	@Override
	public String getName() {
		return formType.getName();
	}

	@Override
	public String getDescription() {
		return formType.getDescription();
	}

	@Override
	public String getTypeUuid() {
		return formType.getTypeUuid();
	}

	@Override
	public IRecognitionProfile getRecognitionProfile() {
		return ctx.newTCRecognitionProfile(formType.getRecognitionProfile());
	}

	@Override
	public IDocumentClass getDocumentClass() {
		// The document class is wrapped by the generic index class factory, and the result is cast
		// to IDocumentClass.
		return (IDocumentClass) ctx.newTCIndexClass(formType.getDocClass());
	}
}

/*
 * Genson converter for List values. Deserialization reads a JSON list of Annotation objects and
 * passes it to JaxbUtil with one shared context to build the page-annotation list it returns.
 */
package scanserver.graphics.processing;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.GenericType;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.util.List;

import scanclient.model.annotations.Annotation;
import scanclient.tc.model.JaxbUtil;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;

public class GensonIPageAnnotationsFromAnnotationsConverter implements Converter<List> {

	/**
	 * The anonymous subclass keeps the full List<Annotation> type, which a plain class literal
	 * would lose to erasure.
	 */
	private static GenericType<List<Annotation>> annotationType = new GenericType<List<Annotation>>() {};
	/**
	 * Built once at class load from RuntimeEnv.htmlservice and shared by every deserialize call.
	 */
	private static TCContext tcContext = new TCContext.TCROContext(RuntimeEnv.htmlservice);

	@Override
	public void serialize(List obj, ObjectWriter writer, Context ctx) throws Exception {

	}

	@Override
	public List deserialize(ObjectReader reader, Context ctx) throws Exception {
		List<Annotation> annotations = ctx.genson.deserialize(annotationType, reader, ctx);
		return JaxbUtil.annotationsToIPageAnnotations(tcContext, annotations, null);
	}
}

package scanserver.util;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

/**
 * A Genson converter that writes a Locale as its toString form, for example en_US, and reads it
 * back with LocaleUtils.toLocale.
 */
public class GensonLocaleConverter implements Converter<Locale> {
	@Override
	public void serialize(Locale o, ObjectWriter objectWriter, Context context) throws Exception {
		objectWriter.writeValue(o.toString());
	}

	@Override
	public Locale deserialize(ObjectReader objectReader, Context context) throws Exception {
		// LocaleUtils.toLocale throws IllegalArgumentException for a malformed string.
		return LocaleUtils.toLocale(objectReader.valueAsString());
	}
}

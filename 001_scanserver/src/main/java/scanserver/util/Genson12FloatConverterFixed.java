/*
 * A Genson Converter for Float, used through one shared instance, that writes NaN and infinities
 * as raw unquoted tokens and all other values through the writer's normal float output. On
 * reading, a value the JsonReader reports as DOUBLE is narrowed to float, and any other value type
 * is read through valueAsFloat.
 */
package scanserver.util;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.JsonReader;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;
import com.owlike.genson.stream.ValueType;

/**
 * Float converter, which writes NaN and infinite values unquoted in their string form
 * and reads double values as floats.
 */
public class Genson12FloatConverterFixed implements Converter<Float> {
// -------------------------------------------------------------------------------------------------------------------
	public static final Genson12FloatConverterFixed instance = new Genson12FloatConverterFixed();
//===================================================================================================================
	private Genson12FloatConverterFixed() {}
//===================================================================================================================
	@Override
	public void serialize(Float f, ObjectWriter writer, Context ctx) {
		try {
			// writeUnsafeValue emits the text as is, so the output holds NaN, Infinity or
			// -Infinity, which standard JSON has no literal for.
			if (f.isNaN() || f.isInfinite())
				writer.writeUnsafeValue(f.toString());
			else
				writer.writeValue(f);
		} catch (RuntimeException _x) {
			// The exception is rethrown unchanged.
			throw unwrapRuntime(_x);
		}
	}
//===================================================================================================================
	@Override
	public Float deserialize(ObjectReader reader, Context ctx) {
		// The cast is outside the try, so an ObjectReader that is not a JsonReader fails here with
		// ClassCastException.
		JsonReader _reader = (JsonReader)reader;
		try {
			// Narrowing rounds off extra precision, and doubles beyond float range become
			// infinity.
			if (_reader.getValueType() == ValueType.DOUBLE)
				return (float)_reader.valueAsDouble();
		} catch (RuntimeException _x) {
			throw unwrapRuntime(_x);
		}
		// This is reached for non-DOUBLE value types such as integers and is not covered by the
		// try block.
		return reader.valueAsFloat();
	}

// ===================================================================================================================

	/**
	 * Passes the exception through unchanged.
	 *
	 * @param _x the exception
	 * @return the same exception
	 */
	private static RuntimeException unwrapRuntime(RuntimeException _x) {
		return _x;
	}
}

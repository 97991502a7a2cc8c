/*
 * Builds a Genson instance that serialises objects through their fields, private ones included,
 * rather than getters and setters, and writes indented output. `XMLGregorianCalendar` values
 * travel as their XML lexical string and are parsed back through a `DatatypeFactory`.
 */
package scanserver.util;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class GensonUtil
{
    /**
     * Each call creates a new Genson and a new `DatatypeFactory`; a failure to create the factory
     * surfaces as the declared exception.
     */
    public static Genson getGenson() throws DatatypeConfigurationException {
        return new GensonBuilder().
                withConverter(new Converter<XMLGregorianCalendar>() {
                    private final DatatypeFactory dtf = DatatypeFactory.newInstance();

                    @Override
                    public void serialize(XMLGregorianCalendar cal, ObjectWriter writer, Context ctx) throws Exception {
                        writer.writeString(cal.toXMLFormat());
                    }

                    @Override
                    public XMLGregorianCalendar deserialize(ObjectReader reader, Context context) throws Exception {
                        return dtf.newXMLGregorianCalendar(reader.valueAsString());
                    }
                }, XMLGregorianCalendar.class).
                useMethods(false).useFields(true, VisibilityFilter.PRIVATE).
                useIndentation(true).create();
    }
}

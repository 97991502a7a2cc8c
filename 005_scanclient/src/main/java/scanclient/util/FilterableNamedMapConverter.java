/*
 * Converts a Map to XStream output like NamedMapConverter but skips the entries that a predicate
 * rejects. The constructor stores the layout options itself and checks that they can be combined.
 * marshal picks single-value converters once per call, then writes each accepted entry as an
 * element, as attributes or as text. getSingleValueConverter looks in the mapper first and then in
 * the converter lookup.
 */
package scanclient.util;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.thoughtworks.xstream.io.ExtendedHierarchicalStreamWriterHelper;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class FilterableNamedMapConverter extends NamedMapConverter {
    /**
     * Copies of the constructor arguments in which empty names become null, and marshal reads
     * these copies.
     */
    protected final String entryName;
    protected final String keyName;
    protected final Class keyType;
    protected final String valueName;
    protected final Class valueType;
    protected final boolean keyAsAttribute;
    protected final boolean valueAsAttribute;
    protected final ConverterLookup lookup;
    /**
     * When null, every entry is written. Otherwise an entry is written only when test returns
     * true.
     */
    protected final Predicate<Map.Entry> mapEntryfilter;

    public FilterableNamedMapConverter(Mapper mapper, String entryName, String keyName, Class keyType,
                                       String valueName, Class valueType, boolean keyAsAttribute, boolean valueAsAttribute,
                                       ConverterLookup lookup,
                                       Predicate<Map.Entry> mapEntryFilter) {
        super(mapper, entryName, keyName, keyType, valueName, valueType, keyAsAttribute, valueAsAttribute, lookup);
        this.entryName = entryName != null && entryName.length() == 0 ? null : entryName;
        this.keyName = keyName != null && keyName.length() == 0 ? null : keyName;
        this.keyType = keyType;
        this.valueName = valueName != null && valueName.length() == 0 ? null : valueName;
        this.valueType = valueType;
        this.keyAsAttribute = keyAsAttribute;
        this.valueAsAttribute = valueAsAttribute;
        this.lookup = lookup;
        this.mapEntryfilter = mapEntryFilter;

        // Layout rules: both types are required. Omitting the entry element rules out attributes
        // and needs a value name. A key name is always required. A value without a name becomes
        // entry text, which is allowed only when the key is an attribute and the value is not. Key
        // and value attributes need distinct names.
        if (keyType == null || valueType == null) {
            throw new IllegalArgumentException("Class types of key and value are mandatory");
        }
        if (entryName == null) {
            if (keyAsAttribute || valueAsAttribute) {
                throw new IllegalArgumentException("Cannot write attributes to map entry, if map entry must be omitted");
            }
            if (valueName == null) {
                throw new IllegalArgumentException("Cannot write value as text of entry, if entry must be omitted");
            }
        }
        if (keyName == null) {
            throw new IllegalArgumentException("Cannot write key without name");
        }
        if (valueName == null) {
            if (valueAsAttribute) {
                throw new IllegalArgumentException("Cannot write value as attribute without name");
            } else if (!keyAsAttribute) {
                throw new IllegalArgumentException("Cannot write value as text of entry, if key is also child element");
            }
        }
        if (keyAsAttribute && valueAsAttribute && keyName.equals(valueName)) {
            throw new IllegalArgumentException("Cannot write key and value with same attribute name");
        }
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Map map = (Map) source;
        SingleValueConverter keyConverter = null;
        SingleValueConverter valueConverter = null;

        if (keyAsAttribute) {
            keyConverter = getSingleValueConverter(keyType);
        }

        // A null valueName means the value is written as the entry's text, so it needs a
        // single-value converter just like an attribute.
        if (valueAsAttribute || valueName == null) {
            valueConverter = getSingleValueConverter(valueType);
        }

        // The converters are fetched before this loop, so an empty map still throws when no
        // suitable converter exists.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {

            if(mapEntryfilter != null && !mapEntryfilter.test(entry))
                continue;

            Object key = entry.getKey();
            Object value = entry.getValue();
            if (entryName != null) {
                ExtendedHierarchicalStreamWriterHelper.startNode(writer, entryName, entry.getClass());
                // A null key or value is left out of the attributes instead of being written.
                if (keyConverter != null && key != null) {
                    writer.addAttribute(keyName, keyConverter.toString(key));
                }
                if (valueName != null && valueConverter != null && value != null) {
                    writer.addAttribute(valueName, valueConverter.toString(value));
                }
            }
            // Example: keyAsAttribute true, valueName null, entryName "entry" and keyName "key"
            // turn a=1 into <entry key="a">1</entry>.
            if (keyConverter == null) {
                writeItem(keyName, keyType, key, context, writer);
            }
            if (valueConverter == null) {
                writeItem(valueName, valueType, value, context, writer);
            } else if (valueName == null) {
                writer.setValue(valueConverter.toString(value));
            }
            if (entryName != null) {
                writer.endNode();
            }
        }
    }

    protected SingleValueConverter getSingleValueConverter(Class type) {
        // The mapper's item-type converter wins. Otherwise the lookup's converter is used only if
        // it can turn one value into one string, and any other kind throws ConversionException.
        SingleValueConverter svc = mapper().getConverterFromItemType(null, type, null);
        if (svc == null) {
            Converter converter = lookup.lookupConverterForType(type);
            if (converter instanceof SingleValueConverter) {
                svc = (SingleValueConverter) converter;
            } else {
                throw new ConversionException("No SingleValueConverter for " + type + " available");
            }
        }
        return svc;
    }
}

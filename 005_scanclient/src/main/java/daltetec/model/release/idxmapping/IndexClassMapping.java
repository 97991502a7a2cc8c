package daltetec.model.release.idxmapping;

import java.util.Map;

import scanclient.util.ObjUtils;

/**
 * Per-type mapping information: the type, its index class and the value options
 * for its properties. Arrays of mappings are encoded to and decoded from XML.
 */
public class IndexClassMapping {
    private final String typeId;
    private final String typeName;
    private final String idxClassName;
    private final Map<String, ValueOption> propValues;

    public IndexClassMapping(String typeId, String typeName, String idxClassName,
            Map<String, ValueOption> propValues) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.idxClassName = idxClassName;
        // The map is stored as passed, not copied, so changes through either reference are shared.
        this.propValues = propValues;
    }

    public String getTypeId() { return typeId; }
    public String getTypeName() { return typeName; }
    public String getIndexClassName() { return idxClassName; }
    public Map<String, ValueOption> getPropertyValues() { return propValues; }

    public static IndexClassMapping[] decodeTypeMappings(String str) {
        // This throws ClassCastException if the XML decodes to anything but an IndexClassMapping
        // array.
        return (IndexClassMapping[])ObjUtils.objFromXml(str);
    }

    public static String encodeTypeMappings(IndexClassMapping... objs) {
        // Varargs always hands objToXml an array, which matches the cast in decodeTypeMappings.
        return ObjUtils.objToXml(objs);
    }
}

package scanclient.model.index;

import java.util.EnumSet;

import scanclient.model.WNode;

/**
 * Where the index data of a node is kept: in the node's properties, under the field's namespace
 * followed by the attribute ("idx.amount.value"). The namespace is the field's default expression
 * (IndexClassConf.getDefExpr) unless a resolver gives another one.
 */
public class DefaultNodeStorage {

    public enum FieldAttr {
        value, markedInvalid, review, reviewDetails, listValue, listDescr, hidden, required, readOnly, sticky;

        /** The attributes that hold one entry per row of the field. */
        public static final EnumSet<FieldAttr> ROW_ATTRS = EnumSet.of(value, markedInvalid, review, reviewDetails,
                listValue, listDescr);

        @Override
        public String toString() {
            return "." + name();
        }
    }

    /** Gives the namespace of a field's properties on a node. */
    public interface FieldNamespaceResolver {
        String getFieldNamespace(WNode node, Field field, FieldAttr fieldAttr);
    }

    private final FieldNamespaceResolver resolver;

    public DefaultNodeStorage() {
        this(null);
    }

    public DefaultNodeStorage(FieldNamespaceResolver resolver) {
        this.resolver = resolver;
    }

    public String getPropertyName(WNode node, Field field, FieldAttr attr) {
        String ns = resolver == null ? null : resolver.getFieldNamespace(node, field, attr);
        if (ns == null || ns.isEmpty()) {
            ns = IndexClassConf.getDefExpr(field);
        }
        return ns + attr;
    }

    /**
     * The stored text, "" when there is none.
     */
    public String get(WNode node, Field field, FieldAttr attr) {
        String v = node.getProperty(getPropertyName(node, field, attr));
        return v == null ? "" : v;
    }

    public void set(WNode node, Field field, FieldAttr attr, String value) {
        node.setProperty(getPropertyName(node, field, attr), value);
    }

    /**
     * True for the name of a property that holds index data.
     */
    public static boolean isFieldProperty(String propertyName) {
        for (FieldAttr a : FieldAttr.values()) {
            if (propertyName.endsWith(a.toString())) {
                return true;
            }
        }
        return false;
    }
}

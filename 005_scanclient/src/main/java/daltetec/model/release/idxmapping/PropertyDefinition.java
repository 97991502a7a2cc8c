/*
 * Describes one property of a type by its id, display name and flags for required, updateable,
 * multi-valued and enum, all fixed at construction. Subclasses supply the data type string and the
 * set of FieldType.FieldDataType values returned by getMappedDataTypes. They also fill a given
 * OptionsTreeNode, which can create child nodes, with named options for this property.
 */
package daltetec.model.release.idxmapping;

import java.util.Set;

import scanclient.model.index.FieldType;

public abstract class PropertyDefinition {
    private final String propertyId;
    private final String displayName;
    private final boolean required;
    private final boolean updateable;
    private final boolean multiValued;
    private final boolean isEnum;

    protected PropertyDefinition(String propertyId, String displayName, boolean required,
            boolean updateable, boolean multiValued, boolean isEnum){
        this.propertyId = propertyId;
        this.displayName = displayName;
        this.required = required;
        this.updateable = updateable;
        this.multiValued = multiValued;
        this.isEnum = isEnum;
    }

    public String getPropertyId(){
        return this.propertyId;
    }

    public String getDisplayName(){
        return this.displayName;
    }

    public boolean isRequired(){
        return this.required;
    }

    public boolean isUpdateable(){
        return this.updateable;
    }

    public boolean isMultiValued(){
        return this.multiValued;
    }

    public abstract String getDataType();

    public boolean isEnum(){
        return this.isEnum;
    }

    public abstract Set<FieldType.FieldDataType> getMappedDataTypes();

    public abstract void populateOptionsTree(OptionsTreeNode node);
}

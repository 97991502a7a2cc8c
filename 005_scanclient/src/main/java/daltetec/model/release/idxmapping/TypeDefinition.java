/*
 * Describes a type by its id and display name, with a flag that tells whether it is a full
 * definition. Subclasses supply its list of property definitions.
 * MappingInfoProvider.getFullTypeDefinition returns this type.
 */
package daltetec.model.release.idxmapping;

import java.util.List;

public abstract class TypeDefinition {
    private final String typeId;
    private final String displayName;
    private final boolean fullDefinition;

    protected TypeDefinition(String typeId, String displayName, boolean fullDefinition){
        this.typeId = typeId;
        this.displayName = displayName;
        this.fullDefinition = fullDefinition;
    }

    public String getTypeId(){
        return this.typeId;
    }

    public String getDisplayName(){
        return this.displayName;
    }

    public boolean isFullDefinition(){
        return this.fullDefinition;
    }

    public abstract List<PropertyDefinition> getProperties();
}

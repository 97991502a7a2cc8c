package daltetec.model.release.idxmapping;

/**
 * Supplies full type definitions and data type translations for property mapping.
 */
public interface MappingInfoProvider {
    /**
     * Implementations may throw any exception, so callers must handle Exception.
     */
    TypeDefinition getFullTypeDefinition(String typeId) throws Exception;
    String translateDataType(String idxFDDataType);
}

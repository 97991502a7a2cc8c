package scanclient.model;

/**
 * Basic options for importing files
 * 
 */
public abstract class ImportOptions extends AbstractUuidEntity {

}

package scanclient.model.meta;

/**
 * Used while scanning entity bean object graphs to decide
 * which of the reached objects get picked.
 */
public interface ObjectPicker
{
    boolean pickObject( Object object );
}

/*
 * Writes previously captured state back onto a given object.
 */
package scanclient.model.meta;

public interface ObjectStateSetter
{
    void setObjectState( Object object );
}

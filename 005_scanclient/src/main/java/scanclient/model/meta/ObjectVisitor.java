package scanclient.model.meta;

import java.util.Set;

/**
 * visits objects during a scan, given the reflected fields of each object
 */
public interface ObjectVisitor
{
    void visitObject( Object object, Set< java.lang.reflect.Field > fields );
}

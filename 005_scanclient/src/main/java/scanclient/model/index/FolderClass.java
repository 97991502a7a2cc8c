/*
 * A subtype of IndexClass with no fields of its own: clone narrows the inherited copy, and
 * equality defers to equalsWithIndexClass.
 */
package scanclient.model.index;

public class FolderClass extends IndexClass {

    @Override
    public FolderClass clone() {
        return (FolderClass) super.clone();
    }

    public boolean equalsWithFolderClass(FolderClass folderClass) {
        return equalsWithIndexClass(folderClass);
    }
}

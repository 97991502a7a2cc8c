package scanclient.model;

import java.util.List;
import java.util.Set;

import scanclient.model.index.IndexClass;

/**
 * Folders are a logical grouping of documents.
 * 
 */
public class Folder extends WNode implements Cloneable {

    /**
     * With an index class, indexing is needed only if that class has visible fields. Without one,
     * it is needed only if the job offers more than one folder class. With exactly one,
     * assignUniqueIndexClassOfFormTypeIfOne assigns it; with none, there is nothing to choose.
     */
    @Override
    public boolean indexingRequired() {
        // folder class
        if (getIndexClass() != null) {
            return isVisibleFieldsExist();
        }

        // objects with 1 folder class are auto-assigned by assignUniqueIndexClassOfFormTypeIfOne
        Set folderClasses = getJob() != null ? getJob().getFolderClasses() : null;
        if (folderClasses != null && folderClasses.size() > 1) {
            return true;
        }

        return false;
    }

    /**
     * If there is exactly one index class of type folder then go ahead and assign this to the folder if it does not
     * already have one assigned
     * 
     * @return The assigned form type
     */
    @Override
    public IndexClass assignUniqueIndexClassOfFormTypeIfOne() {
        // Keeps an index class that is already set, and does nothing when there is no job. The
        // return value can still be null.
        if (getIndexClass() == null && getJob() != null) {
            Set<? extends IndexClass> folderClasses = getJob().getFolderClasses();
            // assign folder class if unique
            if (folderClasses != null && folderClasses.size() == 1) {
                setIndexClass(folderClasses.iterator().next());
            }
        }
        return getIndexClass();
    }

    @Override
    protected void assertCanMerge() {
    }

    public Document createDocument() {
        // The parent must be a Batch; any other parent fails this cast.
        Batch batch = (Batch) getParent();
        return batch.createDocument();
    }

    @Override
    public WNode clone() {
        return (Folder) super.clone();
    }

    @Override
    public Folder duplicate(boolean includeIndexData) {
        Folder clone = (Folder) clone();
        if (!includeIndexData) {
            clone.clearIndexData();
        }

        if (children != null) {
            // Each child document is duplicated with the same includeIndexData flag and added to
            // the clone.
            for (Document d : (List<Document>) children) {
                clone.add(d.duplicate(includeIndexData));
            }
        }

        return clone;
    }

    public void clearRegistrationData() {
        if (children != null) {
            for (Document d : (List<Document>) children) {
                d.clearRegistrationData();
            }
        }
    }
}

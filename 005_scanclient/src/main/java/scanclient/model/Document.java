package scanclient.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;

public class Document extends WNode implements Cloneable {
    @SuppressWarnings("hiding")
    private static final Logger logger = Logger.getLogger(Document.class.getSimpleName());

    /**
     * The FormType assigned to this Document; its document class is the index class of the Document.
     */
    protected FormType formType;

    private boolean treatedAsReadOnly;

    /**
     * Assigns the only form type of the job's only document class, if there is exactly one of each.
     *
     * @return the DocumentClass assigned to this document (if any)
     */
    @Override
    public DocumentClass assignUniqueIndexClassOfFormTypeIfOne() {
        // Acts only when no form type is set and a job exists. Otherwise it just reports the
        // current index class. Setting the type fires property changes.
        if (this.getFormType() == null && this.getJob() != null) {
            final Set<DocumentClass> documentClasses = this.getJob().getDocumentClasses();
            if (documentClasses != null && documentClasses.size() == 1) {
                // only if the single document class has a single FormType can it be set here.
                final DocumentClass docClass = documentClasses.iterator().next();
                if (docClass.getNonDeletedFormTypes().size() == 1) {
                    setFormType(docClass.getNonDeletedFormTypes().get(0));
                }
            }
        }
        return getIndexClass();
    }

    /*
     * A document requires indexing if at least one of its index class's fields is visible to the user
     * @returns true or false.
     */
    @Override
    public boolean indexingRequired() {
        // May assign a form type, and fire its events, as a side effect.
        assignUniqueIndexClassOfFormTypeIfOne();

        if (getFormType() != null) {
           return isVisibleFieldsExist();
        }
        else {
            final Set<DocumentClass> documentClasses = this.getJob() != null ? this.getJob().getDocumentClasses() : null;
            if (documentClasses == null || documentClasses.isEmpty()) {
                return false;
            }
            // More than one class, or a class without exactly one form type, means no form type
            // could be assigned automatically, so indexing is required.
            if (documentClasses.size() > 1) {
                return true;
            }
            final DocumentClass documentClass = documentClasses.iterator().next();
            if (documentClass.getNonDeletedFormTypes().size() != 1) {
                return true;
            }
            // check hidden fields
            for (final Field field : documentClass.getNonDeletedFields()) {
                if (!isFieldHidden(field)) {
                    return true;
                }
            }
            return false;
        }
    }

    public FormType getFormType() {
        return formType;
    }

    /**
     * special method : setting the formType will NULL the content of the indexData
     * if the new form class is different from the current one.
     *
     * @param formType
     */
    public void setFormType(FormType formType) {
        // if changing document class, remove ALL indexData.
        if (formType != null && this.formType != null && this.formType.getDocClass() != formType.getDocClass()) {
            // This also sets this.formType to null. On a class change, old and oldDc below are
            // therefore null, and both events report null as the previous value.
            clearIndexData();
        }
        final FormType old = this.formType;
        // invoking these getters for event firing must be done before the set of the class
        final DocumentClass oldDc = this.formType != null ? this.formType.getDocClass() : null;
        final DocumentClass dc = formType != null ? formType.getDocClass() : null;
        this.formType = formType;
        if (!Objects.equals(old, formType)) {
            firePropertyChange("formtype", old, formType);
        }
        if (!Objects.equals(oldDc, dc)) {
            firePropertyChange("indexclass", oldDc, dc);
        }
    }


    public boolean treatedAsReadOnly() {
        return treatedAsReadOnly;
    }

    /**
     * @param treatedAsReadOnly
     */
    public void setTreatedAsReadOnly(boolean treatedAsReadOnly) {
        this.treatedAsReadOnly = treatedAsReadOnly;
    }

    /*
     * Special to Document. The document class of the assigned form type, or null if none.
     */
    @Override
    public DocumentClass getIndexClass() {
        return formType == null ? null : formType.getDocClass();
    }

    @Override
    public WNode clone() {
        Document that = null;
        that = (Document)super.clone();
        return that;
    }

    /**
     * returns a clone of the Document and its descendants.
     *
     * @param keepIndexData  if true, the duplicate keeps the fields' values - if not, the new
     *                       document will have no indexed field values at all.
     *
     * @return a duplicate Document
     */
    @Override
    public Document duplicate(boolean keepIndexData) {
        Document that = (Document)clone();
        if (!keepIndexData) {
            that.clearIndexData();
        }

        // Each page is duplicated with the same keepIndexData flag and added to the copy.
        if (children != null) {
            // deep copy all kids as well
            for (Page page : (List<Page>)children) {
                final Page dupPage = (Page)page.duplicate(keepIndexData);
                that.add(dupPage);
            }
        }

        return that;
    }

    @Override
    public void clearIndexData() {
        super.clearIndexData();
        // Also drops the form type, so getIndexClass returns null afterwards.
        formType = null;
    }

    /** The extraction that gave each index field its value, while the client runs. */
    private transient Map<Field, ExtractionData> fieldExtractionData;

    /** Keeps the extraction that gave the field its value (forgets it when null). */
    public void setFieldExtractionData(Field field, ExtractionData data) {
        if (fieldExtractionData == null) {
            fieldExtractionData = new HashMap<>();
        }
        if (data == null) {
            fieldExtractionData.remove(field);
        } else {
            fieldExtractionData.put(field, data);
        }
    }

    /** Drops the rows of the field (values and their states) and the extraction that gave its value. */
    public void clearIndexDataForField(Field field) {
        for (DefaultNodeStorage.FieldAttr attr : DefaultNodeStorage.FieldAttr.ROW_ATTRS) {
            getCtxNodeStorage().set(this, field, attr, null);
        }
        setFieldExtractionData(field, null);
    }

    public void clearRegistrationData() {
        if (children != null) {
            for (Page page : (List<Page>)children) {
                page.clearRegistrationData();
            }
        }
    }

    @Override
    public void persist() {
        // Failures are logged and swallowed. Callers are not told.
        try {
            super.persist();
            getBatch().persistProperty(this, BatchPersistHelper.Property.Document_formType, this.formType);
        } catch (Exception e) {
            logger.error("persist failed", e);
        }
    }

    /**
     * Creates a new folder right after the current one and moves this document
     * and all documents following it into the new folder.
     *
     * @return the new folder
     */
    public Folder splitFolder() {
        // Requires this document's parent to be a Folder that has a WNode parent. Example: a
        // folder of five documents with this one at index 2 keeps documents 0 and 1, and documents
        // 2 to 4 move, in order, to the new folder.
        final Folder newChild = getBatch().createFolder();
        final int splitLocation = getNodeIndex();
        final Folder folder = (Folder)getParent();
        final WNode parent = (WNode)folder.getParent();

        // insert right after the current folder
        parent.insert(newChild, folder.getNodeIndex()+1);

        // move all after split down
        while (folder.getChildCount() > splitLocation) {
            final Document toBeRelocated = (Document)folder.getChildAt(splitLocation);
            newChild.add(toBeRelocated);
        }
        return newChild;
    }

    @Override
    protected void assertCanMerge() {
        // documents can always be merged
    }

    // has stats
    @Override
    public boolean supportsStats() {
        return true;
    }

    /** Records the imported file that a page of the document came from in the document's statistics. */
    public void auditImportedItem(scanserver.model.StatsImportedItem item) {
        if (getStatsNodeSession() != null)
            getStatsNodeSession().addImportedItem(item);
    }
}

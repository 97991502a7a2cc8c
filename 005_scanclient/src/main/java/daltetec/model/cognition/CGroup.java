/*
 * A named group holding a list of documents. clone and backup copy the list through GUtil, and
 * equality adds to CObjBase.equalsWith a GUtil.listEquals comparison using CDocument.areEqual.
 */
package daltetec.model.cognition;

import java.util.ArrayList;
import java.util.List;

import scanclient.util.GUtil;

public class CGroup extends CObjBase {
    List<CDocument> documents = new ArrayList<>();

    public CGroup() {
        // The default name is "CGroup", and the fresh ArrayList lets addDocument work.
        this("CGroup", new ArrayList<>());
    }

    public CGroup(String name, List<CDocument> documents) {
        this.name = name;
        // Stores the caller's list without copying it.
        this.documents = documents;
    }

    public List<CDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<CDocument> documents) {
        this.documents = documents;
    }

    public void addDocument(CDocument document) {
        documents.add(document);
    }

    @Override
    public CGroup clone() {
        var clone = (CGroup) super.clone();
        clone.documents = GUtil.clone(documents);
        return clone;
    }

    @Override
    public CGroup backup() {
        var clone = (CGroup) super.backup();
        clone.documents = GUtil.backup(documents);
        return clone;
    }

    @Override
    public boolean equalsWith(CObjBase o) {
        if (this == o) {
            return true;
        }
        if (!super.equalsWith(o)) {
            return false;
        }

        var that = (CGroup) o;
        return GUtil.listEquals(documents, that.documents, CDocument::areEqual);
    }

    public static boolean areEqual(CGroup o1, CGroup o2) {
        return o1 == o2 || o1 != null && o1.equalsWith(o2);
    }
}

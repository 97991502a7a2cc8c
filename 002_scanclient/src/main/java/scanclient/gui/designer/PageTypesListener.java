/*
 * Callbacks for page-type edits: pages added, deleted or selected, a page class id renamed, and a
 * page class enabled or disabled per classifier index.
 */
package scanclient.gui.designer;

import daltetec.model.cognition.CPage;

public interface PageTypesListener {
    public void pageAdded(CPage page);

    public void pageDeleted(CPage page);

    public void pageClsIdUpdated(String oldPageClsId, String newPageClsId, boolean page);

    public void pageSelected(CPage page);

    public void pageClsEnabledForClassifier(int index, CPage page, boolean value);
}

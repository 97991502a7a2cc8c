/*
 * Configurable page-separation rule: subclasses decide through newPage and doDeleteLastPage when a
 * scanned page triggers a split, and fireSeparationEvent wraps the batch, page and chosen
 * SeparationAction in a SeparationEvent. That event goes to the built-in separate handler and to
 * every registered SeparationListener. Two flags decide whether the built-in handler runs at all
 * and whether it runs before or after the listeners. The built-in handler reshapes the batch tree
 * by appending a new Folder or Document, while isSeparationAllowed reports whether the current
 * work node permits the configured action.
 */
package scanclient.model;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import scanclient.util.translate.Translator;

public abstract class Separation extends AbstractUuidEntity {

    private static Logger logger = Logger.getLogger(Separation.class);

    public enum SeparationAction {

        NEW_DOCUMENT, NEW_FOLDER, NEW_BATCH;

        /**
         * Shared by all constants; while it is null, toString falls back to the constant name,
         * e.g. "NEW_FOLDER".
         */
        public static Translator translator;

        public String toString() {
            if (translator == null) {
                return super.toString();
            }
            return translator.enumToString(this);
        }
    }

    /**
     * When false, fireSeparationEvent only notifies listeners and never calls separate itself.
     */
    protected boolean useDefaultSeparationAction = true;

    /**
     * Chooses whether the built-in separate call runs before the listeners (true) or after them
     * (false); it has no effect when useDefaultSeparationAction is false.
     */
    protected boolean defatultSeparationActionFirst = true;

    /**
     * Transient, so it is null after deserialization; add and remove go through getListenerList,
     * which rebuilds it.
     */
    private transient EventListenerList listenerList = new EventListenerList();

    protected SeparationAction separationAction = SeparationAction.NEW_DOCUMENT;

    /**
     * delete the page (e.g. blank page)
     */
    protected boolean deletePage = false;

    protected boolean propagateEvent = false;

    public void setSeparationAction(SeparationAction separationAction) {
        this.separationAction = separationAction;
    }

    public SeparationAction getSeparationAction() {
        return this.separationAction;
    }

    public boolean isDeletePage() {
        return deletePage;
    }

    public void setDeletePage(boolean deletePage) {
        this.deletePage = deletePage;
    }

    public boolean isPropagateEvent() {
        return propagateEvent;
    }

    public void setPropagateEvent(boolean propagateEvent) {
        this.propagateEvent = propagateEvent;
    }

    public void addSeparationListener(SeparationListener l) {
        getListenerList().add(SeparationListener.class, l);
    }

    public void removeSeparationListener(SeparationListener l) {
        getListenerList().remove(SeparationListener.class, l);
    }

    private EventListenerList getListenerList() {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        return listenerList;
    }

    public boolean isUseDefaultSeparationAction() {
        return useDefaultSeparationAction;
    }

    public void setUseDefaultSeparationAction(boolean useDefaultSeparationAction) {
        this.useDefaultSeparationAction = useDefaultSeparationAction;
    }

    public boolean isDefatultSeparationActionFirst() {
        return defatultSeparationActionFirst;
    }

    public void setDefatultSeparationActionFirst(boolean defatultSeparationActionFirst) {
        this.defatultSeparationActionFirst = defatultSeparationActionFirst;
    }

    protected void fireSeparationEvent(Batch batch, Page page, SeparationAction action) {
        // EventListenerList stores alternating class and listener entries, so listeners sit at the
        // odd indexes.
        Object[] listeners = getListenerList().getListenerList();
        SeparationEvent event = new SeparationEvent(this, batch, page, action);
        if (isUseDefaultSeparationAction() && isDefatultSeparationActionFirst()) {
            separate(event);
        }
        // Walks the pairs from the end, so the most recently added listener is notified first:
        // with listeners A then B added, B.separate runs before A.separate.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SeparationListener.class) {
                ((SeparationListener) listeners[i + 1]).separate(event);
            }
        }
        if (isUseDefaultSeparationAction() && !isDefatultSeparationActionFirst()) {
            separate(event);
        }
    }

    /**
     * Default handler; the last folder and document are read before the switch, so both reflect
     * the tree as it stood when the event arrived. NEW_BATCH falls to the default branch and
     * changes nothing.
     */
    public void separate(SeparationEvent e) {

        Batch batch = e.getBatch();
        WNode workNode = batch.getWorkNode();

        Folder lastFolder = batch.getLastFolder();
        Document lastDocument = batch.getLastDocument();

        switch (e.getSeparationAction()) {

            case NEW_FOLDER: {

                // A new folder is only created when the work node is a Batch; otherwise the event
                // is dropped with a debug message.
                if (!(workNode instanceof Batch)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(
                                "Separation event dictates NEW_Folder but work node is %s: cannot create new folder",
                                workNode.getClass().getSimpleName()));
                    }
                    return;
                }

                // check if we have anything in the last Folder/document
                if (lastFolder == null || lastFolder.getPageCount() <= 0) {
                    // Reached when there is no last folder or it holds no pages, so no folder is
                    // appended after an empty one.
                    return;
                }

                // OK: create new Folder
                Folder newFolder = new Folder();
                batch.add(newFolder);
                // The new folder joins the batch first; the last document, if any, is then added
                // to it, and with no document an empty folder is appended.
                if (lastDocument != null) {
                    newFolder.add(lastDocument);
                }
            }
                break;

            case NEW_DOCUMENT: {

                // A Document work node rejects the event, as the debug message states.
                if (workNode instanceof Document) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "Separation event dictates NEW_DOCUMENT but work node is Document: cannot create new document");
                    }
                    return;
                }

                // check if we have anything in the last document
                if ((lastDocument == null) || (lastDocument.getChildCount() <= 0)) {
                    // Reached for a missing or childless last document; otherwise the new document
                    // is added to the last document's parent, making it a sibling.
                    return;
                }

                // OK: create new doc
                Document newDoc = new Document();

                ((WNode) lastDocument.getParent()).add(newDoc);

            }
                break;

            default:
                break;

        }
    }

    /**
     * check if the current event type allows a new separation
     */
    protected boolean isSeparationAllowed(Batch batch) {

        // Mirrors separate: NEW_DOCUMENT is allowed unless the work node is a Document.
        if (getSeparationAction() == SeparationAction.NEW_DOCUMENT) {
            return !(batch.getWorkNode() instanceof Document);
        }

        if (getSeparationAction() == SeparationAction.NEW_FOLDER) {
            // Unlike the instanceof test in separate, this requires the work node to be this very
            // batch object.
            return batch.getWorkNode() == batch;
        }

        // NEW_BATCH is always allowed.
        return true;
    }

    /**
     * Empty hook that subclasses keeping per-run state can override.
     */
    public void reset() {

    }

    public abstract boolean doDeleteLastPage();

    public abstract boolean newPage(Batch batch, Page page);

    public Separation clone() {
        return (Separation) super.clone();
    }

    public Separation backup() {
        return (Separation) super.backup();
    }

    /**
     * Requires the exact same runtime class, so subclass overrides can cast other once this
     * returns true.
     */
    public boolean equalsWithSeparation(Separation other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        if (useDefaultSeparationAction != other.useDefaultSeparationAction) {
            return false;
        }
        if (defatultSeparationActionFirst != other.defatultSeparationActionFirst) {
            return false;
        }
        // Null only on a deserialized instance whose listener list has not been touched yet.
        if (listenerList == null) {
            if (other.listenerList != null) {
                return false;
            }
        } else if (!listenerList.equals(other.listenerList)) {
            return false;
        }
        if (separationAction != other.separationAction) {
            return false;
        }
        if (deletePage != other.deletePage) {
            return false;
        }
        if (propagateEvent != other.propagateEvent) {
            return false;
        }
        return true;
    }

}

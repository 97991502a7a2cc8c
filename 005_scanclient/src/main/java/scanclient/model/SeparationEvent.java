/*
 * Event object carrying the batch, page and separation action a rule raised, alongside the
 * EventObject source; it has no setters.
 */
package scanclient.model;

import java.util.EventObject;

public class SeparationEvent extends EventObject {

    private Batch batch;

    private Page page;

    private Separation.SeparationAction separationAction;

    public SeparationEvent(Object source, Batch batch, Page page, Separation.SeparationAction action) {
        super(source);
        this.batch = batch;
        this.page = page;
        this.separationAction = action;
    }

    public Batch getBatch() {
        return batch;
    }

    public Page getPage() {
        return page;
    }

    public Separation.SeparationAction getSeparationAction() {
        return separationAction;
    }
}

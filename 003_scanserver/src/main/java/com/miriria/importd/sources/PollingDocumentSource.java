package com.miriria.importd.sources;

/**
 * Base class for a polling {@link DocumentSource}, i.e. a source that needs to be polled for items
 * to import and does not operate in an event driven manner.
 */
public abstract class PollingDocumentSource<C extends PollingDocumentSourceConfiguration>
                                                    extends DocumentSource<C>
{
    public PollingDocumentSource(ImportEngine engine) {
        super(engine);
    }    
    
    /**
     * Performs one poll of the source for items to import.
     */
    public abstract void poll() throws DocumentSourceException;    
}

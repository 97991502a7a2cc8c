/*
 * Shared base for actions that close a batch. It is shown only when the configuration allows
 * closing batches. It is enabled only when there is a target batch that is not a test batch.
 */
package scanclient.gui.actions;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.model.Batch;

public abstract class BaseCloseBatchAction extends AbstractContextAction {
    
    protected ScanClientView view;

    public BaseCloseBatchAction(ContextProvider parentContext, ScanClientView view) {
        super(parentContext);
        this.view = view;
    }

    @Override
    protected String getI18NKey() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return AppConfig.isBatchCloseAvailable();
    }

    @Override
    public boolean isContextActionEnabled() {
        Batch batch = getBatch();
        return (batch != null && !batch.isTest());
    }
    
    protected Batch getBatch() {
        // The single empty batch from the context comes first; the view's current batch is used
        // only when there is none.
        Batch batch = getSingleEmptyBatch();
        if (batch == null)
            batch = view.getCurrentBatch();
        return batch;
    }
}

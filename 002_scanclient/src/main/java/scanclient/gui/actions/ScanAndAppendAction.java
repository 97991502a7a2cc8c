package scanclient.gui.actions;

import java.util.List;

import scanclient.ScanClientView;
import scanclient.model.Batch;
import scanclient.model.WNode;

/** Scans pages onto the end of a batch. */
public abstract class ScanAndAppendAction extends BaseScanAction {

    public ScanAndAppendAction(ContextProvider provider, ScanClientView view) {
        super(provider, view);
    }

    /** The batch of the selected nodes, else the batch the window shows. */
    protected Batch getBatchForScanning() {
        List<WNode> selection = getSelection();
        if (selection != null && !selection.isEmpty())
            return selection.get(0).getBatch();
        return view.getCurrentBatch();
    }

    @Override
    public boolean isContextActionEnabled() {
        return getBatchForScanning() != null;
    }
}

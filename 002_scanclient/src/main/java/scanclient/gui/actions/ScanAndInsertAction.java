package scanclient.gui.actions;

import java.util.List;

import scanclient.ScanClientView;
import scanclient.model.WNode;

/** Scans pages into a batch before the one selected node. */
public abstract class ScanAndInsertAction extends BaseScanAction {

    public ScanAndInsertAction(ContextProvider provider, ScanClientView view) {
        super(provider, view);
    }

    @Override
    public boolean isContextActionEnabled() {
        List<WNode> selection = getSelection();
        return selection != null && selection.size() == 1;
    }
}

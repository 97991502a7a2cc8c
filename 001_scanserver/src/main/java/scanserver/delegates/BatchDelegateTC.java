package scanserver.delegates;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.itw.model.WSession;

public class BatchDelegateTC extends BatchDelegate {

    private static final Logger logger = LogManager.getLogger(BatchDelegateTC.class);

    /** {@inheritDoc}
     * Get the BatchState of given batch.
     * @param batchUuid The uuid of given batch
     * @param batchId The ID of given batch
     */
    @Override
    public BatchState getNodeState(WSession wSession, String batchUuid, String workNodeUuid, long batchId) {
        if(get().getActiveBatchDir(wSession, batchUuid).isPresent()) {
            return BatchState.AVAILABLE;
        } else {
            return BatchState.UNAVAILABLE;
        }
    }
}

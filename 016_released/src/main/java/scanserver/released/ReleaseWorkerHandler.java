/*
 * Prepares the PDF environment once at worker start-up, then runs operations by their id. Only the
 * id "NuancePdfOperation" is handled, by casting the operation and returning the result of
 * createPdfNuance; shutdown does nothing.
 */
package scanserver.released;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.release.ImageOutputUtilsPdf;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationException;
import scanserver.dispatcher.WorkerHandler;
import scanserver.dispatcher.WorkerInitException;
import scanserver.released.operation.NuancePdfOperation;

/**
 * WorkerHandler implementation executing Nuance PDF operations for the release process.
 */
public class ReleaseWorkerHandler implements WorkerHandler {
    private static Logger logger = LogManager.getLogger(ReleaseWorkerHandler.class);

    @Override
    public void initialize() throws WorkerInitException {
        ImageOutputUtilsPdf.initializeNuance(ImageOutputUtilsPdf.NuanceEnvironment.ExportDispatcher, null);        
    }

    @Override
    public void shutdown() {
    }

    @Override
    public Object executeOperation(Operation oprtn) throws OperationException {
        String opId = oprtn.getId();        
        try {
            // A null id makes equals throw a NullPointerException, which the catch below wraps as
            // "Unhandled exception".
            if (opId.equals("NuancePdfOperation")) {
                return ((NuancePdfOperation)oprtn).createPdfNuance();
            } else {
                // Thrown inside the try, so the catch rethrows it unchanged.
                throw new OperationException("Unknown operation: " + opId, false);
            }
        } catch(Throwable t) {
            // Checked and runtime exceptions are wrapped with the flag false, while Errors are
            // wrapped with true; an OperationException passes through untouched.
            if(t instanceof OperationException) {
                throw (OperationException)t;
            } else if(t instanceof Exception) {
                throw new OperationException("Unhandled exception", t, false);
            } else {
                throw new OperationException("Unhandled error", t, true);
            }
        }
    }
    
}

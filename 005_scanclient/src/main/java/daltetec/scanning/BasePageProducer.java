package daltetec.scanning;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.PatchCodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.ImageUtils;
import scanclient.util.StringUtils;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;

import scanserver.model.StatsImportedItem;

/**
 * Base for page sources such as scanners and importers. It holds the batch, the license state, the
 * scan-time recognition profiles, the page listeners and the first error reported during
 * acquisition.
 */
public abstract class BasePageProducer {

	private static Logger logger = Logger.getLogger(BasePageProducer.class);

	protected Batch batch;
	private final License license;
	private boolean applyWatermark = false;
	protected ScanProfile scanProfile = null;

	protected Set<RecognitionProfile> scanTimeProfiles = null;
	private boolean applyBatchSeparations = true;

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Keeps only the first error: setError changes it only while it is NONE, and clearError resets
	 * it.
	 */
	private AtomicReference<ScanError> error = new AtomicReference<ScanError>(ScanError.NONE);
	private AtomicReference<Throwable> errorException = new AtomicReference<Throwable>(null);


	/**
	 * batch and batch.getJob() must be non-null, because the constructor builds the recognition
	 * profiles from the job.
	 */
	public BasePageProducer(Batch batch, License license) {
		this.batch = batch;
		this.license = license;

		// unlicensed or demo-licensed producers watermark their output
		if (null == this.license || this.license.getAttribute(LicenseAttribute.DEMO_LICENSE, false)) {
			applyWatermark = true;
		}

		// This runs before any subclass field is set, so it must rely only on batch.
		updateScanTimeRecognitionProfiles();
	}

	protected final boolean isLicensed() {
		return null != this.license;
	}

	protected boolean isWatermark() {
		return applyWatermark;
	}

	protected abstract String[] getWatermarkStrings();

	/**
	 * Watermark file
	 *
	 * @param path file to watermark
	 */
	protected final void watermark(File path) {
		try {
			ImageUtils.watermark(path, getWatermarkStrings());
		}
		catch (IOException e) {
			// Failure is logged, not thrown; the page goes on without a watermark.
			logger.error("Failed to watermark file " + path.getAbsolutePath() + ": " + e.toString());
		}
	}

	/**
	 * Watermark the image
	 *
	 * @param pageImage image to watermark
	 */
	protected final void watermark(BufferedImage pageImage) {
		ImageUtils.watermark(pageImage, getWatermarkStrings());
	}

	protected abstract boolean isObfuscateImages();

	protected abstract void obfuscateFileIfNeeded(File f);
	
	public void setApplyBatchSeparations(boolean applyBatchSeparations) {
		this.applyBatchSeparations = applyBatchSeparations;
	}

	public boolean shouldApplyBatchSeparations() {
		return this.applyBatchSeparations;
	}

	protected final Set<RecognitionProfile> getScanTimeRecognitionProfiles() {
		return scanTimeProfiles;
	}

	/**
	 * Rebuilds the set from the job alone. Any profiles added by addScanTimeBarcodeDetection are
	 * dropped.
	 */
	protected final void updateScanTimeRecognitionProfiles() {
		scanTimeProfiles = new HashSet<RecognitionProfile>();
		if (batch.getJob().getRecognitionProfile() != null) {
			scanTimeProfiles.add(batch.getJob().getRecognitionProfile());
		}
		scanTimeProfiles.addAll(batch.getJob().getAllSeparationProfiles());
	}

	/**
	 * Add/Update a barcode detection scan-time profile.
	 */
	public final void addScanTimeBarcodeDetection(Set<BarcodeType> types) {
		if (types != null) {
			Set<BarcodeType> scanTimeTypes = new HashSet<BarcodeType>();
			Set<BarcodeType> scanTimePatchTypes = new HashSet<BarcodeType>();

			for (BarcodeType type : types) {
				if (type.isPatch()) {
					scanTimePatchTypes.add(type);
				}
				else {
					scanTimeTypes.add(type);
				}
			}

			// handle regular barcodes first
			if (!scanTimeTypes.isEmpty()) {
				BarcodeRecognitionProfile scanTimeBarcodeProfile = new BarcodeRecognitionProfile();
				scanTimeBarcodeProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
				scanTimeBarcodeProfile.setTypes(scanTimeTypes);
				scanTimeBarcodeProfile.setName(String.format("__barcode_profile__[%s]", StringUtils.listToString("-", scanTimeTypes)));
				scanTimeProfiles.add(scanTimeBarcodeProfile);
			}

			// handle patch codes second
			if (!scanTimePatchTypes.isEmpty()) {
				PatchCodeRecognitionProfile scanTimePatchCodeProfile = new PatchCodeRecognitionProfile();
				scanTimePatchCodeProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
				scanTimePatchCodeProfile.setTypes(scanTimePatchTypes);
				scanTimePatchCodeProfile.setName(String.format("__patchcode_profile__[%s]", StringUtils.listToString("-", scanTimePatchTypes)));
				scanTimeProfiles.add(scanTimePatchCodeProfile);
			}
		}
	}

	/**
	 * Execute a quick recognition on the image itself
	 */
	protected final void executeRecognitionOnPage(Page page) {
		// Never null after construction; with no profiles, the page is left untouched.
		if (!getScanTimeRecognitionProfiles().isEmpty()) {
			long endTime=0;
			long startTime = System.currentTimeMillis();

			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Starting recognition with %d profiles", getScanTimeRecognitionProfiles().size()));
			}
			page.executeRecognition(getScanTimeRecognitionProfiles(), batch.getBarcodeReaderSettings(), batch.getBarcodeDetectionSides());
			endTime = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Recognition with %d profiles is complete after %d ms", getScanTimeRecognitionProfiles().size(), (endTime - startTime)));
			}
		}
	}

	/**
	 * Starts acquiring the pages.
	 *
	 * @param pageLimit number of pages to acquire
	 * @return the error that ended the acquisition, or NONE
	 */
	public abstract ScanError acquire(int pageLimit) throws Exception;

	/**
	 * Adds a listener to the list that's notified each time a page of an image is added to the page producer. The page producer listener receives a PageProducerEvent when the item is added.
	 * 
	 * <p>The event contains:
	 * <ul>
	 * <li>The <code>Page</code> which was added</li>
	 * <li>Flag indicating whether to split the document (<code>splitDoc</code>)</li>
	 * <li>Flag indicating whether to split the folder (<code>splitFolder</code>)</li>
	 * <li>Property <code>Map</code></li>
	 * <li><code>boolean</code> flag <code>setPropertiesOnParent</code></li>
	 * <li><code>StatsImportedItem</code> for the added page</li>
	 * </ul>
	 * </p>
	 * 
	 * @param listener The <code>PageProducerListener</code> being added
	 */
	public final void addPageProducerListener(PageProducerListener listener) {
		listenerList.add(PageProducerListener.class, listener);
	}

	/**
	 * Removes a listener that was notified each time a page of an image was added to the page producer.
	 * 
	 * @param listener The <code>PageProducerListener</code> being removed
	 */
	public final void removePageProducerListener(PageProducerListener listener) {
		listenerList.remove(PageProducerListener.class, listener);
	}

	/**
	 * Returns the first listener-reported error. If any listener threw, that exception is thrown
	 * instead, but only after all listeners have run.
	 */
	public final ScanError fireImageAppended(Page page, boolean splitDoc, boolean splitFolder, Map<String, String> properties, boolean setPropertiesOnParent, StatsImportedItem statsItem)
			throws Exception {
		// The array holds pairs (class, listener); going backwards from length - 2 notifies the
		// last-added listener first.
		Object[] listeners = listenerList.getListenerList();
		PageProducerEvent e = null;
		Exception error = null;
		ScanError result = ScanError.NONE;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PageProducerListener.class) {
				// One event is built lazily and shared by every listener. Flags or errors set by
				// one listener are seen by the listeners after it.
				if (e == null) {
					e = new PageProducerEvent(this, page, splitDoc, splitFolder, properties, setPropertiesOnParent, statsItem);
				}
				try {
					((PageProducerListener) listeners[i + 1]).imageAppended(e);

					// The first non-NONE error is kept. The shared event still carries it, so
					// later listeners see that error too.
					if (result == ScanError.NONE && e.getError() != ScanError.NONE) {
						logger.debug(String.format("image appended returned error=%s", e.getError()));
						result = e.getError();
					}
				}
				catch (Exception ex) {
					logger.error("Error in fireImageAppended: ", ex);
					// Overwritten on each failure, so the exception rethrown comes from the last
					// listener to fail.
					error = ex;
				}
			}
		}

		if (error != null) {
			throw error;
		}

		return result;
	}

	/**
	 * Exceptions from listeners are not caught here. One throwing stops the remaining listeners
	 * and propagates.
	 */
	public final ScanError fireCloseAndSwitchBatch(Page page, Batch nextBatch, boolean suspendCurrentBatch) {
		Object[] listeners = listenerList.getListenerList();
		PageProducerEvent e = new PageProducerEvent(this, page, nextBatch, suspendCurrentBatch);
		boolean ranOutOfBatches = false;
		boolean batchCouldNotClose = false;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PageProducerListener.class) {
				((PageProducerListener) listeners[i + 1]).closeAndSwitchBatch(e);
				if (!batchCouldNotClose && e.didCloseBatchFailed()) {
					batchCouldNotClose = true;
				}
				// Listeners signal that no next batch is available by setting the producer's error
				// to USER_CANCELLATION, not through the event.
				if (!ranOutOfBatches && getError() == ScanError.USER_CANCELLATION) {
					ranOutOfBatches = true;
				}
			}
		}

		// A close failure takes precedence over an abort.
		if (batchCouldNotClose) {
			return ScanError.BATCH_COULD_NOT_CLOSE;
		}

		if (ranOutOfBatches) {
			return ScanError.SCAN_ABORTED;
		}
		else {
			return ScanError.NONE;
		}
	}
    /**
     * Same listener order and exception handling as fireImageAppended. The result is always NONE
     * unless an exception is thrown.
     */
    protected final ScanError fireNodesDeleted (WNode parent, List<WNode> deleted) throws Exception {
        Object[] listeners = listenerList.getListenerList();
        PageProducerEvent e = new PageProducerEvent(this, parent, deleted);
        Exception error = null;
        ScanError result = ScanError.NONE;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==PageProducerListener.class) {
                try {
                    ((PageProducerListener)listeners[i+1]).nodesDeleted(e);
                } catch (Exception ex) {
                    logger.error("Error in fireNodesDeleted: ", ex);
                    error = ex;
                }
            }
        }

        if (error != null) {
            throw error;
        }

        return result;
    }

	public final ScanProfile getScanProfile() {
		return scanProfile;
	}

	public final void setScanProfile(ScanProfile scanProfile) {
		this.scanProfile = scanProfile;
	}

	public Batch getBatch() {
		return batch;
	}

	public abstract String getOutputPath();

	/**
	 * Used when consumer is creating files, to have the producer generate the next file
	 *
	 * @return File name
	 */
	public String getNextPageFileName() {
		return batch.getNextPageFileName();
	}

	/**
	 * Only the error code is reset. An exception already recorded stays, and later exceptions are
	 * then ignored.
	 */
	protected final void clearError() {
		error.set(ScanError.NONE);
	}

	public final void setError(ScanError scanError) {
		setError(scanError, null);
	}

	/**
	 * The code and the exception are each kept first-come, separately. A call with a null
	 * exception leaves room for a later one to be recorded.
	 */
	public final void setError(ScanError scanError, Throwable e) {
		error.compareAndSet(ScanError.NONE, scanError);
		errorException.compareAndSet(null, e);
	}

	public final ScanError getError() {
		return error.get();
	}

	public final Throwable getErrorException() {
		return errorException.get();
	}

	/**
	 * Without a scan profile, the image is returned unchanged.
	 */
	protected final BufferedImage applyImageOperations(BufferedImage image, BufferedImage blankPage, String path) {
		if (scanProfile != null) {
			return scanProfile.applyImageOperations(image, blankPage, path);
		}
		return image;
	}

	protected final boolean hasImageOperations() {
		if (scanProfile != null && scanProfile.hasImageOperations()) {
			return true;
		}
		return false;
	}
}

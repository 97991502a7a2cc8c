package scanclient.gui.model;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.util.Watermarks;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.util.ObfuscatingStream;

import daltetec.gui.GuiConfig;
import daltetec.licensing.License;
import daltetec.scanning.BasePageProducer;

/**
 * The base of the client's page producers (scanners, clipboard). A threaded producer processes
 * its pages on worker threads and queues the results in scan order; a consumer thread hands them
 * to the listeners on the event thread, a page as appended and a separation as a batch switch.
 * It also says what the scan settings come to, and holds the parent of its dialogs.
 */
public abstract class AppLog extends BasePageProducer {
	static Logger logger = Logger.getLogger(AppLog.class);

	/** Told by the user that a producer waiting for it may end its acquisition. */
	public interface CompletionListener {
		void signalDone();
	}

	/** Gives the parent of the producer's dialogs. */
	public interface ParentProvider {
		Component getParent();
	}

	/** Gives the component (such as the live preview) that the producer's dialogs stand over. */
	public interface ParentComponentProvider {
		Component getParentComponent();
	}

	/** The device job going on, which the user may cancel. */
	public interface RunningJob {
		void cancel();
	}

	/** Queued after the last result: the consumer ends on it. */
	static class ControlTask extends FutureTask<Object> {
		ControlTask() {
			super(() -> null);
		}
	}

	/** A processed page, handed to the listeners by an ImageAppendTask. */
	static class ScanPageResult {
		final Page image;
		volatile ImageAppendTask appendTask;
		volatile Object clearTask;

		ScanPageResult(Page image) {
			this.image = image;
		}

		/** A page with its colour and bitonal images; a skipped one (of a cancelled scan) isn't handed on. */
		ScanPageResult(Page image, BufferedImage colorImage, BufferedImage bitonalImage, boolean skipped) {
			this(image);
			this.skipped = skipped;
		}

		boolean skipped;
	}

	/** A separation at the page: the current batch is closed (or suspended) and the next one taken. */
	static class BatchSwitchResult {
		private final Page page;
		private final Batch nextBatch;
		private final boolean suspendCurrentBatch;

		BatchSwitchResult(Page page, Batch nextBatch, boolean suspendCurrentBatch) {
			this.page = page;
			this.nextBatch = nextBatch;
			this.suspendCurrentBatch = suspendCurrentBatch;
		}

		Page getCurrentBatch() {
			return page;
		}

		boolean getSwitchOptions() {
			return suspendCurrentBatch;
		}
	}

	final BlockingQueue<Future> resultQueue = new LinkedBlockingQueue<>();
	final Timer timer = new Timer(true);
	volatile boolean batchSwitched = false;

	private final boolean threaded;
	private ExecutorService workers;
	private Thread consumer;
	private ParentProvider parentProvider;
	private ParentComponentProvider parentComponentProvider;
	/** Shown to the user when the acquisition has ended, null for none. */
	protected String message;

	/** A threaded producer processes its pages on worker threads, the others on their own. */
	public AppLog(Batch batch, License license, boolean threaded) {
		super(batch, license);
		this.threaded = threaded;
	}

	/** The scan profile's image mode, null without a profile. */
	public ImageColorMode getEffectiveImageMode() {
		return scanProfile != null ? scanProfile.getImageMode() : null;
	}

	/** The scan profile's resolution, -1 without a profile. */
	public int getEffectiveResolution() {
		return scanProfile != null ? scanProfile.getResolution() : -1;
	}

	/** The scan profile's page-side mode, null without a profile. */
	public PageSideMode getEffectPageSideMode() {
		return scanProfile != null ? scanProfile.getPageMode() : null;
	}

	public abstract String getDescription();

	/** The listener of a producer that waits for the user to end it, null for the others. */
	public CompletionListener asListener() {
		return null;
	}

	public boolean waitsForDoneSignal() {
		return false;
	}

	/** True when the device shows its own modal window while acquiring. */
	public boolean hasOwnModalGUI() {
		return false;
	}

	public boolean isEmbeddedLivePreview() {
		return false;
	}

	/** The text of the cancel button of the scan progress, null for the usual one. */
	public String getCancelButtonText() {
		return null;
	}

	public RunningJob getRunningJob() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	public void setParentProvider(ParentProvider parentProvider) {
		this.parentProvider = parentProvider;
	}

	public void setParentComponentProvider(ParentComponentProvider parentComponentProvider) {
		this.parentComponentProvider = parentComponentProvider;
	}

	/** The parent of the producer's dialogs: the component given, else the parent given, else the main window. */
	protected Component getParentComponent() {
		Component c = parentComponentProvider != null ? parentComponentProvider.getParentComponent() : null;
		if (c == null && parentProvider != null) {
			c = parentProvider.getParent();
		}
		return c != null ? c : AppConfig.getMainFrame();
	}

	protected String localize(String key, Object... args) {
		return GuiConfig.getTransMsg(key, getClass().getSimpleName(), args);
	}

	// ------------------------------------------------------------------ the result pipeline

	/** Starts the worker threads and the consumer of their results (threaded producers only). */
	protected void startProcessing() {
		if (!threaded) {
			return;
		}
		batchSwitched = false;
		NamedThreadFactory threads = new NamedThreadFactory(this);
		workers = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1), threads);
		consumer = threads.newThread(new ResultConsumer(this));
		consumer.start();
	}

	/** Queues the processing of a page (giving a ScanPageResult) or a switch (a BatchSwitchResult). */
	protected void submit(Callable<?> processing) {
		resultQueue.add(workers.submit(processing));
	}

	/** Waits until every queued result has been handed on, then stops the threads. */
	protected void finishProcessing() throws InterruptedException {
		if (consumer == null) {
			return;
		}
		resultQueue.add(new ControlTask());
		try {
			consumer.join();
		} finally {
			workers.shutdown();
		}
		consumer = null;
	}

	void handlePageResult(ScanPageResult res) throws Exception {
		if (res.skipped) {
			return;
		}
		res.appendTask = new ImageAppendTask(this, res);
		res.clearTask = res.appendTask;
		SwingUtilities.invokeAndWait(res.appendTask);
	}

	void handleBatchSwitch(BatchSwitchResult br) throws Exception {
		SwingUtilities.invokeAndWait(new CloseBatchTask(this, br, br.nextBatch));
	}

	// ------------------------------------------------------------------ output

	/** The pages are written into the batch's folder. */
	@Override
	public String getOutputPath() {
		return batch.getBatchFolder();
	}

	@Override
	protected String[] getWatermarkStrings() {
		return Watermarks.LINES;
	}

	@Override
	protected boolean isObfuscateImages() {
		return AppConfig.isObfuscateImages();
	}

	@Override
	protected void obfuscateFileIfNeeded(File f) {
		if (isObfuscateImages()) {
			obfuscateFile(f);
		}
	}

	/** Replaces the file by its obfuscated form; a failure is logged. */
	static void obfuscateFile(File f) {
		File tmp = new File(f.getPath() + ".tmp");
		try {
			ObfuscatingStream.obfuscateFile(f.getPath(), tmp.getPath());
			if (!f.delete() || !tmp.renameTo(f)) {
				throw new IOException("Cannot replace " + f);
			}
		} catch (IOException e) {
			logger.error("Obfuscating " + f + " failed", e);
		}
	}
}

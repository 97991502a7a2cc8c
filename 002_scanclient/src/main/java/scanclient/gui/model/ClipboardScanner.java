package scanclient.gui.model;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.util.Watermarks;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.NativeUtils;

import daltetec.licensing.License;
import daltetec.scanning.ScanError;

public class ClipboardScanner extends AppLog implements NativeUtils.IClipboardWatch, AppLog.CompletionListener
{
	private static Logger log = Logger.getLogger(ClipboardScanner.class);

	// Messages are stored encoded; the first chunk length is given separately,
	// every following chunk is prefixed by its length character
	private static final String[] MESSAGES = decodeMessages();

	private Object lock = new Object();
	private boolean done = false;
	private double pollIntervalSeconds = 12.2;
	private Holder<Integer> watchId;
	private int state;

	public ClipboardScanner(Batch batch, License license)
	{
		super(batch, license, false);
	}

	private static String[] decodeMessages()
	{
		String[] messages = new String[13];
		int count = decodeChunks(messages, 0, "", '\u0004', 19);
		decodeChunks(messages, count, "", '\u0019', 20);
		return messages;
	}

	private static int decodeChunks(String[] target, int index, String encoded, int firstLength, int key)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			target[index++] = decodeChunk(encoded.substring(pos, pos + length), key);
			pos += length;
			if (pos >= encoded.length())
			{
				return index;
			}
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ (key ^ positionMask(i % 7)));
		}
		return new String(chars).intern();
	}

	private static int positionMask(int position)
	{
		switch (position)
		{
			case 0:
				return 251;
			case 1:
				return 5;
			case 2:
				return 190;
			case 3:
				return 72;
			case 4:
				return 16;
			case 5:
				return 48;
			default:
				return 146;
		}
	}

	@Override
	public ScanError acquire(int requestedPages) throws Exception
	{
		log.debug(MESSAGES[10] + SwingUtilities.isEventDispatchThread());

		this.state = 0;

		this.registerWatch();

		// block until signalDone() is called
		synchronized (this.lock)
		{
			while (!this.done)
			{
				this.lock.wait();
			}
		}

		unregisterWatch();

		return getError();
	}

	@Override
	public ImageColorMode getEffectiveImageMode()
	{
		return null;
	}

	@Override
	public int getEffectiveResolution()
	{
		return -1;
	}

	@Override
	public PageSideMode getEffectPageSideMode()
	{
		return null;
	}

	@Override
	public String getDescription()
	{
		return localize(MESSAGES[11], new Object[0]);
	}

	private void registerWatch()
	{
		if (this.watchId != null) return;
		this.watchId = new Holder<Integer>(0);
		Integer cwId = null;
		cwId = NativeUtils.registerClipboardWatch(this);
		this.watchId.set(cwId);
	}

	private void unregisterWatch()
	{
		if (this.watchId == null) return;

		NativeUtils.unregisterClipboardWatch(this.watchId.get());
	}

	@Override
	public void changed()
	{
		if (this.done) return;

		Transferable contents = getClipboardContents();

		boolean hasImage = contents.isDataFlavorSupported(DataFlavor.imageFlavor);

		if (!hasImage)
		{
			log.debug(MESSAGES[2]);
			return;
		}

		BufferedImage image;
		try
		{
			Image img = (Image) contents.getTransferData(DataFlavor.imageFlavor);
			image = ImageUtils.toBufferedImage(img);
			savePage(image);
		}
		catch (UnsupportedFlavorException ex)
		{
			java.util.logging.Logger.getLogger(ClipboardScanner.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IOException ex)
		{
			java.util.logging.Logger.getLogger(ClipboardScanner.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void savePage(BufferedImage img) throws IOException
	{
		String pagePath = getOutputPath();
		String pageFile = getNextPageFileName() + MESSAGES[0];

		log.debug(String.format(MESSAGES[4], pageFile));

		Page page = new Page();
		page.setObfuscateImages(AppConfig.isObfuscateImages());
		boolean cOutFile = false;
		page.setBaseFolderEarly(pagePath, cOutFile);

		page.setFileName(pageFile);

		page.setFullImageExists();

		page.setImageScanMode(ImageColorMode.COLOR);

		BufferedImage img2;
		try
		{
			img2 = applyImageOperations(img, null, page.getFileName());
		}
		catch (Exception err)
		{
			throw err;
		}

		if (img2 == null)
		{
			if (log.isDebugEnabled())
			{
				log.debug(String.format(MESSAGES[12], this.scanProfile.getName(), page.getFileName()));
			}
			return;
		}

		if (img2 != img) img = img2;

		try
		{
			page.setImageWidth(img.getWidth());
			page.setImageHeight(img.getHeight());
			page.setDpiX((double)96);
			page.setDpiY((double)96);

			// watermark
			if (this.isWatermark())
			{
				Watermarks.watermarkImage(img);
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		log.debug(MESSAGES[7]);

		long beginMS = System.currentTimeMillis();

		TIFFImageMetadata metaData = ImageUtils.createDefaultTifImageMetadata(img);
		ImageUtils.setDpiToTIFFImageMetadata(metaData, page.getDpiX(), page.getDpiY());
		File file = new File(page.getFullPath());
		ImageUtils.saveTiff(file, img, null, 1.0f, metaData);

		long diffMS;
		long nowMS = System.currentTimeMillis();
		diffMS = nowMS - beginMS;

		log.debug(MESSAGES[8] + diffMS + MESSAGES[5] + pagePath + pageFile);

		beginMS = System.currentTimeMillis();
		page.getThumbnail(page.MAX_THUMB_SIZE);

		nowMS = System.currentTimeMillis();
		diffMS = nowMS - beginMS;
		log.debug(MESSAGES[9] + diffMS + MESSAGES[3]);

		executeRecognitionOnPage(page);

		File auxFile = new File(pagePath + pageFile);
		obfuscateFileIfNeeded(auxFile);

		PageAppendTask worker = new PageAppendTask(this, page);

		if (SwingUtilities.isEventDispatchThread())
		{
			worker.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(worker);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// retries until the system clipboard becomes available
	private Transferable getClipboardContents()
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Clipboard mb = tk.getSystemClipboard();
		Transferable contents = null;
		while (contents == null)
		{
			try
			{
				contents = mb.getContents(null);
			}
			catch (IllegalStateException ex)
			{
				log.debug(MESSAGES[6]);
				try
				{
					Thread.sleep(50L);
				}
				catch (InterruptedException ex1)
				{
					log.error(MESSAGES[1]);
				}
			}
		}
		return contents;
	}

	@Override
	public AppLog.CompletionListener asListener()
	{
		return this;
	}

	@Override
	public void signalDone()
	{
		synchronized (this.lock)
		{
			this.done = true;
			this.lock.notify();
		}
	}

	@Override
	public boolean waitsForDoneSignal()
	{
		return true;
	}
}

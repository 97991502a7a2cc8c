/*
 * Sends one batch of scanned pages to a Cyvaren service through CyvarenProxy. release reads the
 * connection parameters and, if the override is set, replaces them with those stored on the
 * batch's job. It then authenticates, obtains a new remote batch ID, streams every page image in
 * chunks and finishes with an XML description of the batch. Before a page is sent,
 * makeStreamCompatibleWithCyvaren inspects the image; if it has more than three bands or any band
 * deeper than 8 bits, it is re-encoded as an RGB TIFF through makeCompatibleWithCyvaren. The proxy
 * is logged out when release ends, whether it succeeded or threw.
 */
package scanserver.released.dests;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IPage;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import scanclient.interop.cyvaren.CyvarenBatch;
import scanclient.interop.cyvaren.CyvarenProxy;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.tc.model.objectimpl.TCBatch;
import scanclient.util.ImageUtils;

import daltetec.util.SafeMethods;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

public class CyvarenBatchRelease extends AbstractReleaseDestination {
	
	/**
	 * Log handed over by configure and used by release and makeStreamCompatibleWithCyvaren, so
	 * configure must run before either of them.
	 */
	private ReleaseLog LOG;

	@Override
	public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog log) throws ConfigurationException {
		this.LOG = log;
	}

	@Override
	public int getMaxConcurrentThreads() {
		// Reports a limit of one concurrent release thread for this destination.
		return 1;
	}

	@Override
	public void start() throws LifecycleException {
	}

	@Override
	public void release(ReleaseContext context) throws ReleaseException {
		
		// Only IBatch items are accepted, because the code below casts to IBatch and then to
		// TCBatch to reach the wrapped Batch and its Job.
		if (!(context.getReleaseItem() instanceof IBatch)) {
			throw new ReleaseException("Unsupported ReleaseItem class: " + context.getReleaseItem().getClass().getSimpleName() + "; This ReleaseDestination only supports instances of Batch");
		}
		String value;
				
		// "CyvarenUrl" parameter
		value = context.getReleaseParameter("CyvarenUrl");
		if (value == null || value.equals("")) {
			throw new ReleaseException("null or empty string for property CyvarenUrl");
		}
		String cyvarenUrlUsed = value;
		
		// "CyvarenUsername" parameter
		value = context.getReleaseParameter("CyvarenUsername");
		if (value == null || value.equals("")) {
			throw new ReleaseException("null or empty string for property CyvarenUsername");
		}
		String cyvarenUserUsed = value;
		
		// "CyvarenPassword" parameter
		value = context.getReleaseParameter("CyvarenPassword");
		// The password may be absent and a null becomes an empty string, whereas a missing URL or
		// username ends the release.
		if (value == null) { value = ""; }
		String cyvarenPwdUsed = value;
		
		// "CyvarenInteropOverride" parameter
		value = context.getReleaseParameter("CyvarenInteropOverride");
		boolean interopOverride = getBooleanFromString(value);
		
		
		IBatch batch = (IBatch) context.getReleaseItem();
		
		if (LOG.isDebugEnabled()) LOG.debug("Starting release of Batch #" + batch.getId());
		
		
		// The vendor ID stays empty unless the job's interop settings are used.
		String vendorIdUsed = "";
		Batch b = ((TCBatch) batch).getWrappedObject();
		Job job = b.getJob();
		// Only when the override parameter is set and the job carries interop data do the job's
		// URL, user, password and vendor ID replace the release parameters; the interop object is
		// cast to CyvarenBatch.
		if (job.getJobInterop() != null && interopOverride) {
			CyvarenBatch kb = (CyvarenBatch) job.getJobInterop();
			cyvarenUrlUsed = kb.getServiceURL();
			cyvarenUserUsed = kb.getServiceUser();
			cyvarenPwdUsed = kb.getServicePass();
			vendorIdUsed = kb.getServiceVendorId();
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Using parameters: URL=%s, User=%s, VendorId=%s", cyvarenUrlUsed, cyvarenUserUsed, vendorIdUsed));
		}
		
		// Calls follow a fixed order: Init with the URL, then Authenticate, then GetNewBatchID,
		// whose ID ties every PutFilePart and the final CompleteBatch to the same remote batch.
		CyvarenProxy proxy = new CyvarenProxy();
		try {
			LOG.debug("Initializing...");
			proxy.Init(cyvarenUrlUsed);
			LOG.debug("Authenticating...");
			proxy.Authenticate("", cyvarenUserUsed, cyvarenPwdUsed, vendorIdUsed);
			
			String cyvarenBatchId = proxy.GetNewBatchID();
			if (LOG.isDebugEnabled()) LOG.debug("Cyvaren Batch ID: " + cyvarenBatchId);
			
			// A 200 KB read buffer is reused for all pages, so each page goes out as a series of
			// parts of at most 204,800 bytes.
			byte buf[] = new byte[200 * 1024];
			InputStream is;
			int bCnt;
			
			for (IPage ipage : batch.getPages()) {
				if (LOG.isDebugEnabled()) LOG.debug("Sending Page #" + ipage.getId());
				
				is = context.getPageImageStream(ipage);
				is = makeStreamCompatibleWithCyvaren(is);
				
				while ((bCnt = is.read(buf)) != -1) {
					// A full read sends the shared buffer itself. A short read, for example 1,000
					// bytes at the end of a page, is copied into an exact-size array so that bytes
					// left over from the previous read are not sent.
					byte bufToCopy[] = buf;
					if (bCnt < buf.length) {
						byte dst[] = new byte[bCnt];
						System.arraycopy(buf, 0, dst, 0, bCnt);
						bufToCopy = dst;
					}
					proxy.PutFilePart(cyvarenBatchId, ipage.getFileName(), bufToCopy);
				}
			}
			
			if (LOG.isDebugEnabled()) LOG.debug("Completing Batch #" + batch.getId());
			
			// The batch XML is built only after all pages were uploaded and is passed to
			// CompleteBatch to close the remote batch.
			String cyvarenXml = CyvarenReleaseUtil.toXml(b);
			if (LOG.isDebugEnabled()) LOG.debug("Cyvaren XML:\n" + cyvarenXml);
			
			proxy.CompleteBatch(cyvarenBatchId, cyvarenXml);
			
		} catch (Throwable ex) {
			// Every failure in the try block, including runtime errors, is wrapped in a
			// ReleaseException that names the batch ID.
			throw new ReleaseException("Error releasing Batch#" + batch.getId() + " to Cyvaren", ex);
		} finally {
			// Logout also runs when Init, Authenticate or an upload threw.
			proxy.Logout();
		}
	}

	@Override
	public void stop() throws LifecycleException {
	}
	
	/**
	 * Returns the original page bytes when the first image type of image 0 is acceptable,
	 * otherwise a new in-memory TIFF of the converted image.
	 */
	private InputStream makeStreamCompatibleWithCyvaren(InputStream kis) throws IOException {
		BufferedInputStream is = null;
		ImageInputStream stream = null;
		ImageReader imgReader = null;
		boolean compatible = true;
		try {
			is = new BufferedInputStream(kis);
			int inputSize = is.available();
			// Marks the start, with available() as the read limit, so the compatible case can
			// reset and hand back the bytes the image reader already consumed.
			is.mark(inputSize);
			
			stream = ImageIO.createImageInputStream(is);
			Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
			imgReader = iter.next();
			imgReader.setInput(stream, false, true); // false=seekForwardOnly, true=ignoreMetadata
			
			// Only the first reported type is checked. For example, a 4-band image or a
			// single-band 16-bit image counts as incompatible, while 8-bit RGB passes.
			Iterator<ImageTypeSpecifier> iterITS = imgReader.getImageTypes(0/*ImageIndex*/);
			if (iterITS.hasNext()) {
				ImageTypeSpecifier its = iterITS.next();
				if (its.getNumBands() > 3) { // More than three bands is not accepted
					compatible = false;
				}
				if (compatible) {
					for (int i = 0; i < its.getNumBands(); i++) {
						if (its.getBitsPerBand(i) > 8) {
							compatible = false;
						}
					}
				}
			}
			
			if (!compatible) {
				LOG.debug("Image is not compatible with Cyvaren system, need to convert it");
				
				// Image 0 is decoded and its metadata read so that both can be passed to saveTiff
				// with the converted pixels.
				BufferedImage bi = imgReader.read(0);
				IIOMetadata meta = ImageUtils.getImageMetadataSafe(null, imgReader, 0);
				bi = makeCompatibleWithCyvaren(bi);
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream();
					ImageUtils.saveTiff(bos, bi, null, 1, meta);
					byte[] buf = bos.toByteArray();
					return new ByteArrayInputStream(buf);
					
				} finally {
					SafeMethods.close(bos);
				}
			} else {
				LOG.debug("Image is compatible with Cyvaren system, returning as is");
				// Rewinds to the mark so the caller reads the page from its first byte.
				is.reset();
			}
			return is;
		} finally {
			// On both return paths the image stream is closed and the reader is reset and
			// disposed.
			SafeMethods.close(stream);
			SafeMethods.invoke(imgReader, "reset");
			SafeMethods.invoke(imgReader, "dispose");
			imgReader = null;
			stream = null;
		}
	}
	
	/**
	 * Requests a same-size TYPE_INT_RGB image and fills it with ColorConvertOp from the source
	 * color space, which leaves three 8-bit bands.
	 */
	private static BufferedImage makeCompatibleWithCyvaren(BufferedImage bi) throws IOException {
		BufferedImage compatible = ImageUtils.createCompatibleImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
		ColorConvertOp op = new ColorConvertOp(bi.getColorModel().getColorSpace(), compatible.getColorModel().getColorSpace(), null);
		op.filter(bi, compatible);
		return compatible;
	}
}

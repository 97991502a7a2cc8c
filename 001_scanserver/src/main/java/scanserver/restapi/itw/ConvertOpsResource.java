/*
 * Exposes POST endpoints that apply page operations (rotate, invert, flip, brightness/contrast,
 * black-border removal, rasterize, deskew, despeckle, punch-hole fill, crop) to pages of a batch's
 * renditions, each producing a child page blob. Most endpoints pass a lambda to applyOperation,
 * which runs one Hibernate transaction over a JSON list of ConvertOpEntry. For each entry it loads
 * the source rendition, lets the lambda build the child blob, saves it and maps the child resId to
 * its RenditionInfo. removeBlackBorder and deskew also collect per-child values in local maps that
 * their lambdas fill, then merge them into the response. brightnessContrastThumb renders a cached
 * JPEG preview under a per-page lock, and duplicate only loads or fetches the listed blobs.
 */
package scanserver.restapi.itw;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;
import com.miriria.tc.model.object.TextPdfOcrConfig;
import com.owlike.genson.GenericType;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.servlet.ServletInputStream;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import persistence.HbModelUtil;
import persistence.PersistenceFacade;

import scanclient.model.BlobRes;
import scanclient.util.FileType;

import daltetec.util.SafeMethods;
import daltetec.util.Throwing;

import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.delegates.BatchDelegate;
import scanserver.dispatcher.OperationPriority;
import scanserver.graphics.GraphicsProcessor;
import scanserver.itw.model.BPageOpBrightnessContrast;
import scanserver.itw.model.BPageOpCrop;
import scanserver.itw.model.BPageOpDeskew;
import scanserver.itw.model.BPageOpDespeckle;
import scanserver.itw.model.BPageOpFillPunchHoles;
import scanserver.itw.model.BPageOpFlip;
import scanserver.itw.model.BPageOpInvertColor;
import scanserver.itw.model.BPageOpRasterize;
import scanserver.itw.model.BPageOpRasterizeMSOPage;
import scanserver.itw.model.BPageOpRasterizePdfPage;
import scanserver.itw.model.BPageOpRemoveBlackBorder;
import scanserver.itw.model.BPageOpRotate;
import scanserver.itw.model.OCRData;
import scanserver.itw.model.WPageBlob;
import scanserver.itw.model.WRendBlob;
import scanserver.itw.model.WSession;
import scanserver.model.ScanServerException;
import scanserver.restapi.itw.datasources.JpegFileDataSource;
import scanserver.util.Locks;
import scanserver.util.WBlobUtils;

/**
 * Page operations that derive child page blobs from the renditions of a batch.
 */
public class ConvertOpsResource extends WebClientResource {
	private static Logger logger = LogManager.getLogger(ConvertOpsResource.class);

	/**
	 * Table of 22 texts looked up by index: log messages, request parameter names, file name
	 * format patterns and error messages.
	 */
	private static final String[] STRINGS;

	static {
		// decode the encrypted string table
		String[] strings = new String[22];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '&';
		// pos starts at -1 because each loop pass increments it before reading, so the first run
		// starts at index 0.
		int pos = -1;
		int key = 31;
		boolean secondPart = false;
		while (true) {
			pos++;
			// Takes the next run of chunkLength chars; each run becomes one table entry.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask cycles with the char's position in the run, repeating every 7 chars.
				switch (i % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 52;
					break;
				}
				// Each char is XORed with key combined with the positional mask; key differs
				// between the two parts.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			// After a run, the char that follows it gives the length of the next run, and pos then
			// points at that length char.
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
			} else if (!secondPart) {
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = '#';
				pos = -1;
				key = 6;
				secondPart = true;
			} else {
				break;
			}
		}
		STRINGS = strings;
	}

	@Path("rotate")
	@POST
	public void rotate(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[15]);
		// The lambda creates the child blob from the page at blobRes.resPgNum; the returned map is
		// keyed by the child's resId.
		Map<String, RenditionInfo> blobResMap = this.applyOperation(c, (in, targetBlob) -> {
			BPageOpRotate op = new BPageOpRotate(in.angle);
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("invert")
	@POST
	public void invert(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[2]);
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpInvertColor op = new BPageOpInvertColor();
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("flip")
	@POST
	public void flip(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[5]);
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpFlip op = new BPageOpFlip(in.vertical);
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("brightnesscontrast")
	@POST
	public void brightnessContrast(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[0]);
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpBrightnessContrast op = new BPageOpBrightnessContrast(in.brightness, in.contrast);
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("brightnesscontrastthumb")
	@POST
	public void brightnessContrastThumb(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[17]);
		final String batchUuid = WebApi.Params.batchUuid.readNotNull(c);
		WebApi.Params.batchId.readNotNull(c);
		int brightness = c.getParameterAsInt(STRINGS[19]);
		// The adjusted values go both to the image operation and, truncated to int, into the cache
		// file names. So, for example, adjusted brightness 12.7 and 12.3 both yield 12 in the name
		// and share one cached file.
		double brightnessAdj = BPageOpBrightnessContrast.getAdjustedBrightness(brightness);
		int contrast = c.getParameterAsInt(STRINGS[16]);
		double contrastAdj = BPageOpBrightnessContrast.getAdjustedContrast(contrast);
		int sz = WebApi.Params.sz.readIntNotNull(c);

		try {
			BlobRes blobRes = c.getGenson().deserialize(c.getRequest().getInputStream(), BlobRes.class);
			final File batchDir = BatchDelegate.get().getActiveBatchDirOrThrow(c.getSession(), batchUuid);

			final WRendBlob rendBlob = WBlobUtils.loadOrCreateAndFetchIfRequired(blobRes, batchDir, batchUuid, c,
					HbModelUtil.DTOOp.NONE);

			// Full-size adjusted image, written next to the source blob file; the thumbnail step
			// below reads it.
			File targetFile = new File(rendBlob.getBlobFile().getParent(),
					String.format(STRINGS[13], rendBlob.getBlobFilename(),
							(int) brightnessAdj, (int) contrastAdj));

			// The thumbnail name also carries sz, so each requested size gets its own cached file.
			File targetThumbFile = new File(rendBlob.getBlobFile().getParent(),
					String.format(STRINGS[9], rendBlob.getBlobFilename(),
							(int) brightnessAdj, (int) contrastAdj, sz));

			// An existing thumbnail is returned as is, without rendering again.
			if (!targetThumbFile.exists()) {
				// The lock key combines resId and page number, so work on the same page runs one
				// at a time. Inside, adjusting must finish first because thumbnail reads
				// targetFile.
				Locks.doAtomicallyExc(new Locks.LockKeyBuilder()
						.combineResId(blobRes.resId)
						.combinePageNum(blobRes.resPgNum)
						.buildKey(), (Throwing.Specific.Runnable) () -> {
							GraphicsProcessor.adjustBrightnessContrast(rendBlob.getBlobFile(), targetFile, 0,
									brightnessAdj, contrastAdj, OperationPriority.High);
							GraphicsProcessor.thumbnail(targetFile, targetThumbFile, FileType.JPEG, 0, sz,
									rendBlob.getRasterizationSize(), rendBlob.getRasterizationOrientation(),
									OperationPriority.High, null);
						});
			}

			c.setReturnObject(new JpegFileDataSource(targetThumbFile));
		} catch (Exception e) {
			// Any failure, including lock or rendering errors, is wrapped in a ScanServerException
			// with a fixed message.
			throw new ExceptionBuilder().cause(e).message(STRINGS[14]).buildChecked();
		}

	}

	@Path("removeBlackBorder")
	@POST
	public void removeBlackBorder(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[7]);
		// Filled from inside the lambda, and only for entries with blackBorderCrop set where
		// cropChanges yields a rectangle.
		final Map<String, Rectangle> rectVResIdMap = new HashMap<>();
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpRemoveBlackBorder op = new BPageOpRemoveBlackBorder(in.blackBorderCrop);
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			if (in.blackBorderCrop) {
				BPageOpRemoveBlackBorder.cropChanges(targetBlob, in.blobRes.resPgNum, childBlob.getPage())
						.ifPresent(rect -> {
							rectVResIdMap.put(in.childBlobRes.resId, rect);
						});
			}
			return childBlob;
		});
		c.setReturnObject(blobResMap);
		final Map<String, Object> resp = new HashMap<>();
		// Builds one map per child holding its RenditionInfo under the class's simple name plus
		// the crop rectangle.
		for (String childBlobResId : blobResMap.keySet()) {
			final Map<String, Object> childResp = new HashMap<>(2);
			resp.put(childBlobResId, childResp);
			childResp.put(RenditionInfo.class.getSimpleName(), blobResMap.get(childBlobResId));
			childResp.put(STRINGS[10], rectVResIdMap.get(childBlobResId)); // might be null
		}
		c.setReturnObject(resp);
	}

	@Path("rasterize")
	@POST
	public void rasterize(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[18]);

		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			RasterizationImportOptions rasterizationImportoptions = new RasterizationImportOptions();
			rasterizationImportoptions.setDpi(in.dpi);
			rasterizationImportoptions.setMaxEdgeSize(in.maxEdgeSize);
			rasterizationImportoptions.setBinaryDithering(in.binaryDithering);
			rasterizationImportoptions.setImageColorMode(in.colorMode);
			rasterizationImportoptions.setPageSize(in.pageSize);
			rasterizationImportoptions.setOrientation(in.pageOrientation);

			BPageOpRasterize op;
			// Chooses the rasterizer by the rendition's file type. PDF uses the PDF page op, other
			// supported document types use the MSO page op, and anything else throws.
			// applyOperation rolls back that throw and wraps it.
			final FileType rendType = targetBlob.getFileType();
			if (rendType == FileType.PDF) {
				op = new BPageOpRasterizePdfPage(rasterizationImportoptions);
			} else if (FileType.isSupportedDocument(rendType)) {
				op = new BPageOpRasterizeMSOPage(rasterizationImportoptions);
			} else {
				throw new UnsupportedOperationException(STRINGS[1]
						+ rendType.name());

			}
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("deskew")
	@POST
	public void deskew(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[4]);
		final Map<String, Double> skewAngleMap = new HashMap<>();
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpDeskew op = new BPageOpDeskew();
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			double skewAngle = 0;
			// reuse the slope found by an earlier OCR run if there is one
			Map<String, OCRData> odmap = targetBlob.getPage(in.blobRes.resPgNum).getOcrData();
			// Key that a default TextPdfOcrConfig produces as a string; OCR data stored under it
			// is not used for the slope.
			String pdfOptskey = new TextPdfOcrConfig() + "";
			// The stored slope is used only when the page has at most one OCR entry and none is
			// under the text-PDF key. The slope is converted from radians to degrees and negated;
			// e.g. slope 0.01 gives about -0.573 degrees.
			if (odmap.size() <= 1) {
				if (!odmap.containsKey(pdfOptskey)) {
					for (OCRData ocd : odmap.values()) {
						if (pdfOptskey.equals(ocd.getOptionsKey())) {
							continue;
						}
						if (ocd.loadMetadata() != null)
							skewAngle = -Math.toDegrees(ocd.loadMetadata().getSlope());
					}
				}
			}
			// Zero means no usable OCR slope was found (or it was exactly 0), so the skew is
			// measured from the page image instead.
			if (skewAngle == 0) {
				// otherwise detect the skew from the page itself
				skewAngle = GraphicsProcessor.findSkew(targetBlob, in.blobRes.resPgNum, true, childBlob);
			}
			op.setSkewDegrees(skewAngle);
			skewAngleMap.put(in.childBlobRes.resId, skewAngle);

			// Page data is corrected only for a non-zero angle; at zero the child keeps the data
			// it was created with.
			if (skewAngle != 0) {
				op.fixPageData(childBlob.getPage(), skewAngle);
			}

			return childBlob;
		});
		// Same response shape as removeBlackBorder, with the skew angle in place of the crop
		// rectangle.
		final Map<String, Object> resp = new HashMap<>();
		for (String childBlobResId : blobResMap.keySet()) {
			final Map<String, Object> childResp = new HashMap<>(2);
			resp.put(childBlobResId, childResp);
			childResp.put(RenditionInfo.class.getSimpleName(), blobResMap.get(childBlobResId));
			childResp.put(STRINGS[11], skewAngleMap.get(childBlobResId)); // might be null
		}
		c.setReturnObject(resp);
	}

	@Path("despeckle")
	@POST
	public void despeckle(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[21]);
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpDespeckle op = new BPageOpDespeckle();
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("fillPunchHoles")
	@POST
	public void fillPunchHoles(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[6]);
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			// Options map passed as deserialized; it defaults to an empty map when the request
			// omits it.
			BPageOpFillPunchHoles op = new BPageOpFillPunchHoles(in.fillPunchHolesOptions);
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("crop")
	@POST
	public void crop(ItwRestCallContext c) throws ScanServerException {
		logger.debug(STRINGS[8]);
		Map<String, RenditionInfo> blobResMap = applyOperation(c, (in, targetBlob) -> {
			BPageOpCrop op = new BPageOpCrop(in.cropArea);
			WPageBlob childBlob = targetBlob.createChildPageBlob(in.childBlobRes.resId,
					targetBlob.getPage(in.blobRes.resPgNum), op);
			// save the OCR data of the cropped page
			childBlob.getPage().getOcrData().values().forEach(OCRData::save);
			return childBlob;
		});
		c.setReturnObject(blobResMap);
	}

	@Path("srv/duplicate")
	@POST
	public void duplicate(ItwRestCallContext c) throws ScanServerException {
		final String batchUuid = WebApi.Params.batchUuid.readNotNull(c);
		final long batchId = WebApi.Params.batchId.readLong(c, 0L);

		final WSession session = c.getSession();
		final File batchDir = BatchDelegate.get().getActiveBatchDirOrThrow(session, batchUuid);
		ServletInputStream in = null;
		try {
			in = c.getRequest().getInputStream();
			List<BlobRes> blobResList;

			// The body is a JSON list of BlobRes, read with the type token that DownloadResource
			// defines.
			blobResList = c.getGenson().deserialize(in, DownloadResource.GENSON_BLOBRES_TYPE);
			logger.debug(STRINGS[3], blobResList.size());

			// Each blob is loaded, created or fetched into the batch directory; nothing is
			// returned to the caller.
			for (int i = 0; i < blobResList.size(); i++) {
				WBlobUtils.loadOrCreateAndFetchIfRequired(blobResList.get(i), batchDir, batchUuid, c,
						HbModelUtil.DTOOp.NONE);
			}
		} catch (Exception e) {
			// ScanServerExceptions pass through unchanged; any other exception is wrapped.
			if (e instanceof ScanServerException) {
				throw (ScanServerException) e;
			} else {
				throw new ScanServerException(e);
			}
		} finally {
			if (in != null) {
				// The stream is closed through SafeMethods.invoke, so a failing close does not
				// replace the result or the original exception.
				SafeMethods.invoke(in::close);
			}
		}
	}

	/**
	 * Runs operation on every entry of the request body inside one Hibernate transaction and
	 * returns child resId mapped to RenditionInfo. A failure on any entry rolls back the whole
	 * list.
	 */
	private Map<String, RenditionInfo> applyOperation(ItwRestCallContext c,
			BiFunction<ConvertOpEntry, WRendBlob, WPageBlob> operation) throws ScanServerException {

		final String batchUuid = WebApi.Params.batchUuid.readNotNull(c);
		final long batchId = WebApi.Params.batchId.readLong(c, 0L);
		final WSession session = c.getSession();

		final File batchDir = BatchDelegate.get().getActiveBatchDirOrThrow(session, batchUuid);

		ServletInputStream in = null;
		// The thread-bound session is shared with the loading done by WBlobUtils, so child saves
		// and blob loads happen in the same transaction.
		Session hbSession = PersistenceFacade.getThreadSession();
		try {
			hbSession.beginTransaction();

			in = c.getRequest().getInputStream();
			List<ConvertOpEntry> inList = (List<ConvertOpEntry>) c.getGenson().deserialize(in,
					ConvertOpEntry_GENSON_TYPE);
			Map<String, RenditionInfo> resultMap = new HashMap<>(inList.size());
			logger.debug(STRINGS[12], inList.size());

			for (int i = 0; i < inList.size(); i++) {
				ConvertOpEntry in1 = inList.get(i);

				// Rejected before any loading, because the child's resId keys both the new blob
				// and the result map.
				if (in1.childBlobRes == null) {
					throw new ScanServerException(STRINGS[20]);
				}

				final WRendBlob targetBlob = WBlobUtils.loadOrCreateAndFetchIfRequired(hbSession, in1.blobRes, batchDir,
						batchUuid, c);

				// A null result falls back to the source page's RenditionInfo under the child's
				// resId. A repeated child resId overwrites the earlier map entry.
				WPageBlob childBlob = operation.apply(in1, targetBlob);
				if (childBlob != null) {
					hbSession.save(childBlob);
					resultMap.put(in1.childBlobRes.resId, childBlob.getPage().getRenditionInfo());
				} else {
					RenditionInfo ri = targetBlob.getPage(in1.blobRes.resPgNum).getRenditionInfo();
					resultMap.put(in1.childBlobRes.resId, ri);
				}
			}
			hbSession.getTransaction().commit();
			return resultMap;
		} catch (Exception e) {
			// Rolled back before rethrowing, so no child blob of this request stays saved.
			SafeMethods.rollback(hbSession.getTransaction());
			if (e instanceof ScanServerException) {
				throw (ScanServerException) e;
			} else {
				throw new ScanServerException(e);
			}
		} finally {
			if (in != null) {
				SafeMethods.invoke(in::close);
			}
		}
	}

	/**
	 * One element of the JSON request body. Each operation reads only the fields it needs; the
	 * others keep their Java defaults.
	 */
	private static class ConvertOpEntry {
		public BlobRes blobRes;
		public BlobRes childBlobRes;
		Integer angle;
		boolean vertical;

		double brightness;
		double contrast;
		boolean blackBorderCrop;

		Map<String, Object> fillPunchHolesOptions = new HashMap<>();
		Rectangle2D.Double cropArea;

		short dpi;
		int maxEdgeSize;
		boolean binaryDithering;
		ImageColorMode colorMode;
		PageSize pageSize;
		PageOrientation pageOrientation;

		public ConvertOpEntry() {
		}

	}

	/**
	 * An anonymous GenericType subclass keeps the List<ConvertOpEntry> element type, which erasure
	 * would otherwise lose, so Genson can build ConvertOpEntry objects.
	 */
	public static GenericType ConvertOpEntry_GENSON_TYPE = new GenericType<List<ConvertOpEntry>>() {
	};

}

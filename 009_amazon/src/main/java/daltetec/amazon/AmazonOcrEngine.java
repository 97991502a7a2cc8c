/*
 * Runs text recognition on in-memory images through the AWS Rekognition DetectText service. Both
 * recognition methods convert an NImage to a FreeImage bitmap, encode it as PNG into a buffer, and
 * send it in one DetectText call. doOCR folds the detections into a single ExtractionData holding
 * the joined top-level lines, their average confidence and the union of their boxes, while
 * doMultiOCR returns one OcrWord per word with its own box. The client and the initialized flag
 * are static, so every instance shares whichever client the last successful initialize built,
 * whether from authenticate or from a recognition call. Native image buffers are registered with a
 * Freeable.Guard and released in finally blocks.
 */
package daltetec.amazon;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.ClientConfigurationFactory;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.AmazonRekognitionClientBuilder;
import com.amazonaws.services.rekognition.model.AmazonRekognitionException;
import com.amazonaws.services.rekognition.model.BoundingBox;
import com.amazonaws.services.rekognition.model.DetectTextRequest;
import com.amazonaws.services.rekognition.model.DetectTextResult;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.TextDetection;
import com.amazonaws.services.rekognition.model.TextTypes;
import com.miriria.tc.model.object.AmazonOcrConfig;
import com.sun.jna.Pointer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.ExtractionData;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import daltetec.util.SafeMethods;
import daltetec.util.SensitiveLogger;

public class AmazonOcrEngine {
	/**
	 * generic regular logger
	 */
	private static final Logger logger = LogManager.getLogger(AmazonOcrEngine.class);

	/**
	 * logger used for log of potentially sensitive information
	 */
	private static final Logger sensitiveLogger = LogManager.getLogger(SensitiveLogger.class);

	/**
	 * global Amazon client configuration
	 */
	private final static ClientConfiguration clientConfiguration = new ClientConfigurationFactory().getConfig()
			.withConnectionTimeout(10000)
			.withRequestTimeout(60000)
			.withSocketTimeout(120000);

	/**
	 * instance of Amazon OCR client
	 */
	private static AmazonRekognition rekognitionClient;

	/**
	 * flag indicating whether Amazon client has been initialized
	 */
	private static boolean initialized = false;
	
	/**
	 * Builds the shared client only when none exists yet or alwaysUpdateCredentials forces a
	 * rebuild, and only when settings is non-null with non-empty access key id, secret key and
	 * region; otherwise it returns without changing the client or the flag.
	 */
	private void initialize(AmazonOcrConfig settings, boolean alwaysUpdateCredentials) throws Exception {

		if ((rekognitionClient == null || alwaysUpdateCredentials) && settings != null && !settings.getAccessKeyId().isEmpty() && !settings.getSecretKey().isEmpty() && !settings.getRegion().isEmpty())
		{
			BasicAWSCredentials creds = new BasicAWSCredentials(settings.getAccessKeyId(), settings.getSecretKey());
			// Uses the static clientConfiguration timeouts (10 s connect, 60 s request, 120 s
			// socket, since the SDK takes milliseconds) and static credentials; because the field
			// is static, a rebuild replaces the client for all instances.
			rekognitionClient = AmazonRekognitionClientBuilder.standard()
					.withClientConfiguration(clientConfiguration)
					.withCredentials(new AWSStaticCredentialsProvider(creds))
					.withRegion(settings.getRegion())
					.build();

			// Set only after build succeeds, so a skipped or failed build leaves the previous flag
			// value.
			initialized = true;
			logger.info("Amazon OCR Engine initialized success");
		}
	}

	/**
	 * Reports the static flag, so it turns true once any instance has built the client, and
	 * nothing in this class resets it.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Use this method for credentials verification
	 */
	public void authenticate(AmazonOcrConfig settings) throws Exception
	{
		logger.trace(String.format("Amazon OCR authenticate with accessKeyId=%s, region=%s",
				settings.getAccessKeyId(), settings.getRegion()));
		sensitiveLogger.trace("with secret key ***");
		try
		{
			// Checked here because initialize silently skips incomplete settings, which would
			// otherwise let the verification call below run without a client built from these
			// credentials.
			if(settings.getAccessKeyId().isEmpty() || settings.getSecretKey().isEmpty() || settings.getRegion().isEmpty())
				throw new OcrException("Amazon OCR Engine authentication requires access key id, secret key and region");
			// Passing true forces a new client with the supplied credentials even when one already
			// exists.
			initialize(settings, true);
		}
		catch(Exception e){
			// Every failure, including the OcrException thrown above, is rewrapped so callers see
			// one consistent message prefix.
			String msg = String.format("Amazon OCR Engine could not be initialized with error -> %s", e.getMessage());
			logger.error(msg, e);
			throw new OcrException(msg, e);
		}

		// just use empty request to verify credentials
		DetectTextRequest request = new DetectTextRequest();

		try
		{
			// The request carries no image, so the code counts a ValidationException as proof that
			// the credentials were accepted and only the request content was refused; any other
			// error code is treated as an authentication failure, and a call that returns normally
			// also counts as success.
			rekognitionClient.detectText(request);
		}
		catch(AmazonRekognitionException e)
		{
			if(!e.getErrorCode().equals("ValidationException"))
			{
				logger.debug(String.format("Amazon OCR authenticate error code is %s for accessKeyId=%s, region=%s",
						e.getErrorCode(), settings.getAccessKeyId(), settings.getRegion()));
				sensitiveLogger.trace("with secret key ***");
				throw new OcrException(String.format("Amazon OCR Engine authentication failed with error -> %s",
						e.getErrorCode()), e);
			}

			logger.debug(String.format("Amazon OCR authenticate code is %s (considered valid authentication code) for accessKeyId=%s, region=%s",
					e.getErrorCode(), settings.getAccessKeyId(), settings.getRegion()));

			logger.info(String.format("Amazon OCR Engine successfully authenticated with accessKeyId=%s, region=%s",
					settings.getAccessKeyId(), settings.getRegion()));
			sensitiveLogger.trace("with secret key ***");
		}
	}

	/**
	 * options must be an AmazonOcrConfig; a failed cast is caught below and rethrown as an
	 * OcrException like every other error.
	 */
	public ExtractionData doOCR(NImage nImg, Object options) throws Exception {
		logger.debug("Amazon OCR doOCR starting");
		ExtractionData eData = null;
		Freeable.Guard cleanup = Freeable.Guard.get();
		try
		{
			AmazonOcrConfig settings = (AmazonOcrConfig)options;

			if(!initialized)
			{
				try
				{
					// Lazy initialization with false, so an existing client is kept and the
					// settings only matter for the first build.
					initialize(settings, false);

				}
				catch(Exception e){
					String msg = String.format("Amazon OCR Engine could not be initialized with error -> %s", e.getMessage());
					logger.error(msg, e);
					throw new OcrException(msg, e);
				}
			}

			// The null check runs after initialize, which itself tolerates null settings by
			// skipping the build.
			if(settings == null || nImg == null || settings == null)
				throw new OcrException("Amazon OCR Engine called with null required params. Abort!");

			logger.debug(String.format("Amazon OCR Engine doOCR called with image=%s, region=%s", 
					nImg.toString(), settings.getRegion()));

			// Registering the bitmap with the guard ensures it is freed in finally even when
			// encoding or the service call throws.
			Freeable<Pointer> pointer = cleanup.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg)));

			// The PNG is written with the image's dpi for both horizontal and vertical resolution.
			Freeable<ByteBuffer> freeable = cleanup.add(FreeImageHelper.saveToByteBufferAsPng(pointer.getValue(), nImg.dpi, nImg.dpi));
			DetectTextRequest request = new DetectTextRequest()
					.withImage(new Image()
							.withBytes(freeable.getValue()));

			DetectTextResult result = rekognitionClient.detectText(request);
			List<TextDetection> textDetections = result.getTextDetections();
			StringBuilder ocrStrBuilder = new StringBuilder();
			float ocrTotalConfidence = 0;
			int lines = 0;
			Rectangle2D.Double rect = null;

			if(textDetections != null && textDetections.size() > 0)
			{
				Area area = new Area();
				for (TextDetection textDetection: textDetections)
				{
					if(sensitiveLogger.isTraceEnabled())
					{
						sensitiveLogger.trace(textDetection.getType() + "-> " +
								textDetection.getDetectedText() + "-> " +
								textDetection.getConfidence().toString()  + "-> " +
								textDetection.getId()  + "-> " +
								textDetection.getParentId()
								);
					}
					// Only LINE detections without a parent are used, so their words are not
					// counted a second time in the text or the confidence.
					if(textDetection.getType().equals(TextTypes.LINE.name()) && textDetection.getParentId() == null)
					{
						// Each line is followed by a space; the trailing one is removed by trim
						// when the value is stored.
						ocrStrBuilder.append(textDetection.getDetectedText()).append(" ");
						ocrTotalConfidence += textDetection.getConfidence();

						if(textDetection.getGeometry() != null && textDetection.getGeometry().getBoundingBox() != null)
						{
							BoundingBox bb = textDetection.getGeometry().getBoundingBox();
							// Rekognition boxes are ratios of the image size; each value is
							// clamped on its own, e.g. left -0.02 with width 1.05 becomes left 0
							// with width 1, while left 0.5 with width 0.8 stays unchanged.
							double top = bb.getTop() >= 0 ? bb.getTop(): 0;
							double left = bb.getLeft() >= 0 ? bb.getLeft(): 0;
							double width = bb.getWidth() <= 1 ? bb.getWidth() : 1;
							double height = bb.getHeight() <= 1 ? bb.getHeight(): 1;
	
							Shape shape = new Rectangle2D.Double(left, top, width, height);
							// The running union lets the bounds below cover every line; boxes
							// (0.1,0.1,0.3,0.05) and (0.2,0.3,0.5,0.05) yield x 0.1, y 0.1, width
							// 0.6, height 0.25.
							area.add(new Area(shape));
						}

						lines++;
					}
				}

				if(!area.isEmpty()){
					rect = new Rectangle2D.Double(area.getBounds2D().getX(), area.getBounds2D().getY(), 
							area.getBounds2D().getWidth(), area.getBounds2D().getHeight());
				}
			}

			eData = new ExtractionData();

			// The sum of percentages is averaged and scaled to 0..1, e.g. lines at 90 and 80 give
			// 170/2/100 = 0.85; with no lines, float 0/0 yields NaN instead of throwing.
			float ocrAvgConfidence = ocrTotalConfidence / (float)lines / 100f;

			sensitiveLogger.debug(String.format("Amazon OCR rekognize returning OCR result=%s, confidence=%s, rectangle=%s",
					ocrStrBuilder.toString().trim(), ocrAvgConfidence, rect));

			eData.setValue(ocrStrBuilder.toString().trim());
			eData.setConfidence(ocrAvgConfidence);
			// rect stays null when no top-level line carried a bounding box.
			eData.setRect(rect);
		}
		catch(Exception e)
		{
			// Exceptions that are already OcrExceptions are wrapped again here, so messages can
			// nest.
			String msg = String.format("Amazon OCR doOCR error -> %s", e.getMessage());
			logger.error(msg, e);
			throw new OcrException(msg, e);

		}
		finally
		{
			cleanup.free();
		}

		return eData;
	}
	
	/**
	 * No throws clause is needed because the only exception rethrown is OcrException, which must
	 * therefore be unchecked.
	 */
	public List<OcrWord> doMultiOCR(NImage nImg, Object options) {
		logger.debug("Amazon multi-OCR starting");

		InputStream bi = null;
		Freeable.Guard cleanup = Freeable.Guard.get();
		try
		{
			AmazonOcrConfig settings = (AmazonOcrConfig)options;
			
			// Unlike doOCR, the null check comes before initialization, so null settings never
			// reach initialize here.
			if(settings == null || nImg == null)
				throw new OcrException("Amazon OCR Engine called with null required params. Abort!");

			logger.debug(String.format("Amazon OCR Engine doOCR called with image=%s, region=%s", 
					nImg.toString(), settings.getRegion()));

			if(!initialized)
			{
				try
				{
					initialize(settings, false);

				}
				catch(Exception e){
					String msg = String.format("Amazon OCR Engine could not be initialized with error -> %s", e.getMessage());
					logger.error(msg, e);
					throw new OcrException(msg, e);
				}
			}

			Freeable<Pointer> pointer = cleanup.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg)));
			// Encoded with 0.0 resolution on both axes instead of the image dpi.
			Freeable<ByteBuffer> freeable = cleanup.add(FreeImageHelper.saveToByteBufferAsPng(pointer.getValue(), 0.0, 0.0));
			
			DetectTextRequest request = new DetectTextRequest()
					.withImage(new Image()
							.withBytes(freeable.getValue()));

			DetectTextResult result = rekognitionClient.detectText(request);
			List<TextDetection> textDetections = result.getTextDetections();
			List<OcrWord> recognizedWords = new ArrayList<>();

			if(textDetections != null && textDetections.size() > 0)
			{
				for (TextDetection textDetection: textDetections)
				{
					if(sensitiveLogger.isTraceEnabled())
					{
						sensitiveLogger.trace(textDetection.getType() + "-> " +
								textDetection.getDetectedText() + "-> " +
								textDetection.getConfidence().toString()  + "-> " +
								textDetection.getId()  + "-> " +
								textDetection.getParentId()
								);
					}
					// Only WORD detections with a bounding box become results; words without
					// geometry are dropped.
					if(textDetection.getType().equals(TextTypes.WORD.name()) && textDetection.getGeometry() != null 
							&& textDetection.getGeometry().getBoundingBox() != null)
					{
						OcrWord word = OcrWord.createOcrWordFromText(textDetection.getDetectedText());
						// Rekognition confidence is a percentage, so 87.5 becomes 0.875.
						word.setConfidence(textDetection.getConfidence() / 100f);

						BoundingBox bb = textDetection.getGeometry().getBoundingBox();
						// Same independent clamping as in doOCR, leaving the box in relative 0..1
						// coordinates rather than pixels.
						double top = bb.getTop() >= 0 ? bb.getTop(): 0;
						double left = bb.getLeft() >= 0 ? bb.getLeft(): 0;
						double width = bb.getWidth() <= 1 ? bb.getWidth() : 1;
						double height = bb.getHeight() <= 1 ? bb.getHeight(): 1;
						
						Rectangle2D.Double wordRect = new Rectangle2D.Double(left, top, width, height);
						word.setbBox(wordRect);
						recognizedWords.add(word);
					}
				}
			}
			
			return recognizedWords;
		}
		catch(Exception e)
		{
			String msg = String.format("Amazon OCR error -> %s", e.getMessage());
			logger.error(msg, e);
			// OcrExceptions pass through unchanged so their own message is kept, while everything
			// else is wrapped with this message.
			throw e instanceof OcrException ? (OcrException)e : new OcrException(msg, e);
		}
		finally
		{
			// Frees the bitmap and PNG buffer on every path.
			cleanup.free();
			SafeMethods.close(bi);
		}
	}

	/**
	 * Scales a relative zone to pixel coordinates by multiplying by the image size and truncating,
	 * e.g. zone (0.1,0.2,0.5,0.25) on 800x600 gives (80,120,400,150).
	 */
	private static Rectangle getAbsoluteRectangle(Rectangle2D.Double zone, int width, int height)
	{
		return new Rectangle(
				(int)(zone.getX() * width), 
				(int)(zone.getY() * height), 
				(int)(zone.getWidth() * width), 
				(int)(zone.getHeight() * height));
	}
}

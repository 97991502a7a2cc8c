package daltetec.model.release;

import com.sun.media.imageio.plugins.jpeg2000.J2KImageWriteParam;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import daltetec.pdf.pdfbox.PdfBoxUtils;

/**
 * Builds PDF image objects whose colour data is JPEG 2000 (JPXDecode); an alpha channel becomes a
 * separate baseline-JPEG soft mask.
 */
public class Jpeg2000Factory_PDFBox {
	private Jpeg2000Factory_PDFBox() {
		// private to hide implicit public one
	}

	/**
	 * Creates a JPEG 2000 image XObject from the given image for the given document.
	 *
	 * @param document   The PDDocument the image will later be added to
	 * @param awtImage   The image to write as JPEG 2000.
	 * @param quality  Compression quality between 0 and 1, 1 meaning lossless.
	 * @return a PDImageXObject containing the JPEG 2000 data.
	 * @throws IOException if something goes wrong.
	 */
	public static PDImageXObject createFromImage(PDDocument document, BufferedImage awtImage, float quality) throws IOException {
		return createJPEG(document, awtImage, quality);
	}
	
	  /**
     * Returns the alpha channel of the image as a grayscale image.
     * @param image the image
     * @return the alpha image, or null if the image has no alpha channel
     * @throws IOException if some error occurs
     */
    private static BufferedImage getAlphaImage(BufferedImage image) throws IOException
    {
        if (!image.getColorModel().hasAlpha())
        {
            return null;
        }

        // Only translucent alpha is handled; bitmask transparency is rejected.
        if (image.getTransparency() == Transparency.BITMASK)
        {
            throw new UnsupportedOperationException(
                "BITMASK Transparency JPEG compression is not useful, use LosslessImageFactory instead");
        }

        // get the transparency information of the image
        WritableRaster alphaRaster = image.getAlphaRaster();
        if (alphaRaster == null)
        {
            return null;
        }

        // copy the alpha channel into a grayscale image
        BufferedImage alphaImage = new BufferedImage(image.getWidth(), image.getHeight(),
            BufferedImage.TYPE_BYTE_GRAY);
        // The alpha raster's single band fills the grey image, so alpha values become grey levels.
        alphaImage.setData(alphaRaster);
        return alphaImage;
    }

	/**
	 * Create a new Jpeg2000 image with the given awtColor image and the given quality.
	 * @param document   The PDDocument the image will later be added to
	 * @param awtImage   The awtColor to create the image from.
	 * @param quality The JPEG compression quality to use, with 1 being best quality/biggest size, and 0 being worst quality/smallest size.
	 * @return The created Jpeg2000 image stream.
	 * @throws IOException When something bad occurs while creating the PDImageXObject
	 */
	private static PDImageXObject createJPEG(PDDocument document, BufferedImage awtImage, float quality) throws IOException {
		// get the color part of the awtImage
		BufferedImage awtColorImage = getColorImage(awtImage);

		// extract alpha channel (if any)
		BufferedImage awtAlpha = getAlphaImage(awtImage);

		// create PDImageXObject from awtColor
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream is closed inside the encoder; toByteArray still works because closing a
		// ByteArrayOutputStream has no effect.
		encodeImageToJPEGStream(awtColorImage, quality, baos);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(baos.toByteArray());

		// Bits per component come from component 0 of the colour image's model. Colour space
		// mapping is left to PdfBoxUtils.
		PDImageXObject image =  new PDImageXObject(document, byteArrayInputStream, COSName.JPX_DECODE, awtColorImage.getWidth(), awtColorImage.getHeight(), awtColorImage.getColorModel().getComponentSize(0), PdfBoxUtils.getColorSpaceFromAWT(awtColorImage));

		// alpha -> soft mask
		if (awtAlpha != null)
		{
			// awtAlpha is in TYPE_BYTE_GRAY color space, so it is written as a grayscale JPEG
			PDImageXObject xAlpha = JPEGFactory.createFromImage(document, awtAlpha, quality);
			// SMask links the alpha image so PDF viewers apply it as transparency over the colour
			// image.
			image.getCOSObject().setItem(COSName.SMASK, xAlpha);
		}
		return image;
	}

	/**
	 * Encode an image into a stream as a JPeg2000 image, using the given quality level.
	 * @param image The image to encode.
	 * @param quality The quality between 0 and 1 to use, 1 meaning lossless.
	 * @param os the stream to write to.
	 * @throws IOException When an error occurs while writing the image to the stream.
	 */
	private static void encodeImageToJPEGStream(BufferedImage image, float quality, OutputStream os) throws IOException {
		ImageOutputStream ios = null;
		ImageWriter imageWriter = null;


		try {
			// Needs a registered writer for the "jp2" suffix; without one next() throws
			// NoSuchElementException. The cast below also requires a J2KImageWriteParam.
			imageWriter = ImageIO.getImageWritersBySuffix("jp2").next();
			ios = ImageIO.createImageOutputStream(os);
			imageWriter.setOutput(ios);

			J2KImageWriteParam param = (J2KImageWriteParam) imageWriter.getDefaultWriteParam();
			param.setSOP(true);
			param.setEPH(true);
			// Writes the bare codestream without JP2 file boxes, matching what JPXDecode reads.
			param.setWriteCodeStreamOnly(true);
			// quality 1 means lossless encoding
			if (quality == 1f) {
				param.setLossless(true);
			} else {
				param.setProgressionType("res");
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("JPEG2000");
				param.setLossless(false);
				param.setCompressionQuality(quality);
				param.setEncodingRate(1.01);
				param.setFilter("w9x7");
			}
			imageWriter.write(imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(image), param), new IIOImage(image, null, null), param);
		} finally {
			// The caller's stream is closed here too, so callers must not write to it afterwards.
			IOUtils.closeQuietly(os);
			if (ios != null) {
				ios.close();
			}
			if (imageWriter != null) {
				imageWriter.dispose();
			}
		}
	}

	/**
	 * Gets an RGB image from the awtColor image.
	 * @param image The awtColor image of which create the RGB image.
	 * @return The RGB image.
	 */
	private static BufferedImage getColorImage(BufferedImage image) {
		// Images without alpha are returned unchanged, whatever their colour space.
		if (!image.getColorModel().hasAlpha()) {
			return image;
		}

		// get image as RGB
		if (image.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_RGB) {
			throw new UnsupportedOperationException("only RGB color spaces are implemented");
		}

		// Converting into a 3-byte BGR image drops the alpha channel, which is handled separately
		// as the soft mask.
		BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		ColorConvertOp colorConvert = new ColorConvertOp(null);
		colorConvert.filter(image, rgbImage);
		return rgbImage;
	}

	/**
	 * Prints the JPEG 2000 writer that encodeImageToJPEGStream would pick up.
	 */
	public static void main(String[] args) {
		ImageWriter imageWriter = ImageIO.getImageWritersBySuffix("jp2").next();
		System.out.println(imageWriter);
	}
}

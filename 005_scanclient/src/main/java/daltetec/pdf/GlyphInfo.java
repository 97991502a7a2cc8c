/*
 * Captures one shown glyph's position, font size, encoded bytes and bounding box from the text
 * rendering matrix and the font. The constructor stores the CID and Unicode, reads the font name,
 * size and start point, copies the displacement, and then derives the box and the bytes.
 * setFontInfo must run first, because getBBox reads _ptFontSize and _startPoint.
 */
package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;
import org.bouncycastle.util.Arrays;

import daltetec.util.G2DUtils;

//POJO to hold extracted glyph data
//

class GlyphInfo {

	private static final Logger LOG = LogManager.getLogger(GlyphInfo.class);

	private int _cid;
	private String _unicode;
	private byte[] _encoded;
	private Rectangle2D _bbox;
	private Point2D.Float _startPoint;
	private Vector _displacement;
	private String _fontName;
	private float _ptFontSize;
	private boolean _shearTransform;

	public GlyphInfo(
	  Matrix textRenderingMatrix,
	  PDFont font,
	  int cid,
	  String unicode,
	  Vector vtDisplacement
	) throws IOException {

		_cid = cid;
		_unicode = unicode;

		setFontInfo(font, textRenderingMatrix);

		_displacement = new Vector(vtDisplacement.getX(),
                                     vtDisplacement.getY());

		_bbox = getBBox(font, cid, textRenderingMatrix);
		_encoded = encodeToBytes(_unicode, _cid, font);
	}

	private void setFontInfo(PDFont font, Matrix textRenderingMatrix) {
		_fontName = font.getName();
		// The matrix's vertical scaling factor serves as the font size for all box math.
		_ptFontSize = textRenderingMatrix.getScalingFactorY();

		_startPoint = new Point2D.Float(
				textRenderingMatrix.getTranslateX(),
				textRenderingMatrix.getTranslateY());

	}

	private Rectangle2D getBBox(PDFont font, int cid, Matrix textRenderingMatrix)
	throws IOException {

		// font scaling values
		final PDFontDescriptor fd   = font.getFontDescriptor();
		final AffineTransform at 	= textRenderingMatrix.createAffineTransform();
		boolean flip 			 	= (at.getType() & AffineTransform.TYPE_FLIP) != 0;

		final double verticalScaling   = textRenderingMatrix.getScaleY();
		final double horizontalScaling = textRenderingMatrix.getScaleX();


		// font parameters
		double ascent         = fd != null ? (fd.getAscent()  / 1000f)
				: (font.getBoundingBox().getUpperRightY() / 1000f);
		double descent        = fd != null ? (fd.getDescent() / 1000f)
				: (font.getBoundingBox().getLowerLeftY() / 1000f);

		// Ascent and descent are in thousandths of an em; at size 10, ascent 800 and descent -200
		// give 8 above and 2 below the baseline, a height of 10, and a width of 500 gives 5.
		double ptAbvBaseline = ascent * _ptFontSize;
		double ptBelowBaseline = -(descent * _ptFontSize);

		double glyphWidth = ((font.getWidth(cid) / 1000f) * _ptFontSize);

		double x = _startPoint.getX();
		double y = _startPoint.getY();

		double width = glyphWidth;
		double height = ptAbvBaseline + ptBelowBaseline;

		_shearTransform = false;

		if (flip && (horizontalScaling == 0 || verticalScaling == 0)) {
    		_shearTransform = true;
    	}

    	// A flip with zero vertical scale means the glyph runs sideways, and its angle decides
    	// where the box is placed.
    	if (flip && verticalScaling == 0) {

    		double angle = G2DUtils.extractAngleDeg(at);

    		if (angle < 0)
    			angle += 360;

    		// For example, -90 becomes 270.
    		angle = angle % 360;

    		// At 90 or 270 degrees the advance runs vertically, so a box of 5 by 10 becomes 10 by
    		// 5.
    		if (angle % 180 != 0) {

    			width = height;
    			height = glyphWidth;
    		}

    		// At 270 with 2 below the baseline and a height of 5, x moves back by 2 and y by 5.
    		if (angle == 270) {

    			x -= ptBelowBaseline;
    			y -= height;
    		}
    		else if (angle == 90) {

    			// At 90 with a width of 10 and 2 below the baseline, x moves left by 8.
    			x -= (width - ptBelowBaseline);
    		}
    	}
    	else {

    		// Upright text: the box starts at the descender, 2 units under the baseline in the
    		// example.
    		y -= ptBelowBaseline;
    	}

    	return new Rectangle2D.Double(x, y, width, height);
	}

	byte[] encodeToBytes(PDFont font) {
		return encodeToBytes(_unicode, _cid, font);
	}

	/**
	 * Type0 fonts use the CID as a two-byte big-endian code, so 258 becomes 0x01 0x02; other fonts
	 * encode the Unicode text. If encoding fails or there is no Unicode, the CID is used instead:
	 * one byte below 256, two bytes otherwise.
	 */
	static byte[] encodeToBytes(String unicode, int cid, PDFont font) {

		byte[] encoded = null;

		try {

			if (font instanceof PDType0Font) {
				encoded = new byte[] { (byte)((cid >> 8) & 0xFF), (byte)(cid & 0xFF) };
			}
			else if (unicode != null) {
				encoded = font.encode(unicode);
			}
		}
		catch (IllegalArgumentException e) {

			if (LOG.isDebugEnabled())
				LOG.debug(String.format("unable to encode (IllegalArgumentException) '%s' (%d)",
						unicode, cid));
		}
		catch (IOException e) {

			if (LOG.isDebugEnabled())
				LOG.debug(String.format("unable to encode '%s' (%d)\n",
						unicode, cid));
		}

		if (encoded != null)
			return encoded;

		if (cid < 256)
			return new byte[] { (byte)(cid & 0xFF) };

		return new byte[] { (byte)((cid >> 8) & 0xFF), (byte)(cid & 0xFF) };
	}

	public Rectangle2D getBBox() {
		return _bbox;
	}

	public String getUnicode() {
		return _unicode;
	}

	public int getCid() {
		return _cid;
	}

	public byte[] getEncoded() {
		// A copy keeps callers from changing the stored bytes.
		return Arrays.copyOf(_encoded, _encoded.length);
	}

	public Point2D.Float getStartPoint() {
		return _startPoint;
	}

	public Vector getDisplacement() {
		return _displacement;
	}

	public String getFontName() {
		return _fontName;
	}

	public float getPtFontSize() {
		return _ptFontSize;
	}

	public boolean isShearTransform() {
		return _shearTransform;
	}
}

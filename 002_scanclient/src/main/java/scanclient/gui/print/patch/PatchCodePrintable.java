package scanclient.gui.print.patch;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import com.google.zxing.oned.Code128Writer;

/**
 * The batch separator sheet: a patch code along the leading edge, its caption, and optionally a barcode
 * naming the job of the next batch. Page units are 1/72 inch.
 */
public class PatchCodePrintable implements Printable {

	/** The six patch codes: 1 = wide bar, 0 = narrow bar. */
	public enum PatchPattern {
		Patch1("1100"), Patch2("1001"), Patch3("1010"), Patch4("0110"), Patch6("0011"), PatchT("0101");

		final String bars;

		PatchPattern(String bars) {
			this.bars = bars;
		}
	}

	static final float WIDE_BAR_INCHES = 0.2f;
	static final float NARROW_BAR_INCHES = 0.08f;

	private PatchPattern patchPattern = PatchPattern.PatchT;
	private boolean r2l;
	private int barcodePadding = 10;
	private float barcodeYHeight = 1.0f;
	private float barcodeScale = 1.0f;
	private String barcodeText;
	private String nextJobName;
	private String patchCodeCaption;
	private String nextJobCaption;

	public static float cmToInches(float cm) {
		return cm / 2.54f;
	}

	/** A pixel at 72 dpi is one page unit (1/72 inch). */
	public static float pixelsToInches72dpi(int px) {
		return px;
	}

	@Override
	public int print(Graphics graphics, PageFormat pf, int pageIndex) {
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D) graphics;
		float x0 = (float) pf.getImageableX(), y0 = (float) pf.getImageableY();
		float w = (float) pf.getImageableWidth(), h = (float) pf.getImageableHeight();

		// patch bars across the whole sheet, at its left (right for right-to-left) edge
		g.setColor(Color.black);
		float patchWidth = 0;
		for (char c : patchPattern.bars.toCharArray())
			patchWidth += (c == '1' ? WIDE_BAR_INCHES : NARROW_BAR_INCHES) * 72 + NARROW_BAR_INCHES * 72;
		float x = r2l ? x0 + w - patchWidth : x0;
		for (char c : patchPattern.bars.toCharArray()) {
			float barWidth = (c == '1' ? WIDE_BAR_INCHES : NARROW_BAR_INCHES) * 72;
			g.fill(new Rectangle2D.Float(x, y0, barWidth, h));
			x += barWidth + NARROW_BAR_INCHES * 72;
		}

		float textX = r2l ? x0 : x0 + patchWidth + barcodePadding;
		float textWidth = w - patchWidth - barcodePadding;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
		FontMetrics fm = g.getFontMetrics();
		float y = y0 + fm.getAscent();
		if (patchCodeCaption != null) {
			g.drawString(patchCodeCaption, textX, y);
			y += fm.getHeight();
		}
		if (nextJobName != null) {
			g.drawString(nextJobCaption != null ? nextJobCaption + " " + nextJobName : nextJobName, textX, y);
			y += fm.getHeight();
		}
		if (barcodeText != null) {
			boolean[] modules = new Code128Writer().encode(barcodeText);
			float moduleWidth = Math.min(barcodeScale, (textWidth - 2 * barcodePadding) / modules.length);
			float bx = textX + barcodePadding, by = y + barcodePadding;
			for (int i = 0; i < modules.length; i++)
				if (modules[i])
					g.fill(new Rectangle2D.Float(bx + i * moduleWidth, by, moduleWidth, barcodeYHeight * 72));
			g.drawString(barcodeText, bx, by + barcodeYHeight * 72 + fm.getAscent());
		}
		return PAGE_EXISTS;
	}

	public void setR2L(boolean r2l) {
		this.r2l = r2l;
	}

	/** Quiet zone around the barcode, in page units. */
	public void setBarcodePadding(int barcodePadding) {
		this.barcodePadding = barcodePadding;
	}

	/** Height of the barcode bars, in inches. */
	public void setBarcodeYHeight(float barcodeYHeight) {
		this.barcodeYHeight = barcodeYHeight;
	}

	/** Width of one barcode module, in page units. */
	public void setBarcodeScale(float barcodeScale) {
		this.barcodeScale = barcodeScale;
	}

	public void setBarcodeText(String barcodeText) {
		this.barcodeText = barcodeText;
	}

	public void setNextJobName(String nextJobName) {
		this.nextJobName = nextJobName;
	}

	public void setPatchPattern(PatchPattern patchPattern) {
		this.patchPattern = patchPattern;
	}

	public void setPatchCodeCaption(String patchCodeCaption) {
		this.patchCodeCaption = patchCodeCaption;
	}

	public void setNextJobCaption(String nextJobCaption) {
		this.nextJobCaption = nextJobCaption;
	}
}

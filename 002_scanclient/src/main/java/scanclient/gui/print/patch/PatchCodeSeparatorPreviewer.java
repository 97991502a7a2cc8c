/*
 * A Swing component that paints a scaled, centred on-screen preview of a PatchCodePrintable page.
 * The page size in centimetres becomes 72-per-inch units. recalculatePreviewerSize fits that page
 * into the component, less insets and a margin, using whichever dimension is tighter. The
 * anonymous PageFormat recomputes these fields on each size query, so the printable always lays
 * out against the current page size. Each setter forwards to the printable and repaints, and
 * getPrintable hands out the same printable for real printing.
 */
package scanclient.gui.print.patch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class PatchCodeSeparatorPreviewer extends JComponent
{

	private static Logger logger;
	
	private static final long serialVersionUID = 6854765397704674353L;

	PatchCodePrintable printable;
	PageFormat pageFormat;

	/**
	 * Margins in inches; they become the imageable origin at 72 units per inch.
	 */
	float leftMarginInches = 1.0f;
	float topMarginInches = 1.0f;

	/**
	 * Page size in 72-per-inch units and its fit scale, recomputed on resize, on paint and on each
	 * size query.
	 */
	float previewWidth = 0;
	float previewHeight = 0;
	float previewScale = 0;
	/**
	 * Gap in component pixels kept on every side of the page.
	 */
	float previewMargin = 10;

	/**
	 * Default page size is A4 in centimetres; setPageSizeInCm replaces it.
	 */
	float widthInCm = 21.0f;
	float heightInCm = 29.7f;

	/**
	 * Entry 0 is the UIManager key for the background colour, and entry 1 is the message logged
	 * when painting fails.
	 */
	private static final String[] labels;
	static
	{
		// decodes the obfuscated string table; each chunk after the first is prefixed by its length
		String[] labelStrs = new String[2];
		int n = 0;
		String str = "";
		int sz = str.length();
		int m = 13, p = -1;
		while (true)
		{
			char[] chars = str.substring(++p, p + m).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 7)
				{
					case 0:
						key = 124;
						break;
					case 1:
						key = 176;
						break;
					case 2:
						key = 221;
						break;
					case 3:
						key = 207;
						break;
					case 4:
						key = 135;
						break;
					case 5:
						key = 40;
						break;
					default:
						key = 166;
						break;
				}
				chars[i] ^= (23 ^ key);
			}
			labelStrs[n++] = new String(chars).intern();
			if ((p += m) >= sz)
				break;
			m = str.charAt(p);
		}
		labels = labelStrs;
		logger = Logger.getLogger(PatchCodeSeparatorPreviewer.class);
	}

	public PatchCodeSeparatorPreviewer()
	{
		setLayout(null);
		setFocusable(false);
		printable = new PatchCodePrintable();
		// Keeps the scale in step with the component size.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent event)
			{
				recalculatePreviewerSize();
			}
		});

		pageFormat = new PageFormat()
		{
			@Override
			public double getWidth()
			{
				recalculatePreviewerSize();
				return pxTo72inches(previewWidth);
			}

			@Override
			public double getHeight()
			{
				recalculatePreviewerSize();
				return pxTo72inches(previewHeight);
			}

			@Override
			public double getImageableWidth()
			{
				recalculatePreviewerSize();
				// Takes the margin off both sides, so 1-inch margins remove 144 units before the
				// conversion.
				return pxTo72inches(previewWidth - 2 * leftMarginInches * 72.0f);
			}

			@Override
			public double getImageableHeight()
			{
				recalculatePreviewerSize();
				return pxTo72inches(previewHeight - 2 * topMarginInches * 72.0f);
			}

			@Override
			public double getImageableX()
			{
				return leftMarginInches * 72.0f;
			}

			@Override
			public double getImageableY()
			{
				return topMarginInches * 72.0f;
			}
		};
	}

	@Override
	public void applyComponentOrientation(ComponentOrientation orientation)
	{
		// Sets the printable's right-to-left flag before the standard orientation handling runs.
		printable.setR2L(orientation == ComponentOrientation.RIGHT_TO_LEFT);
		super.applyComponentOrientation(orientation);
	}

	public void setPageSizeInCm(float wCm, float hCm)
	{
		widthInCm = wCm;
		heightInCm = hCm;
		repaint();
	}

	void recalculatePreviewerSize()
	{
		float wInches = PatchCodePrintable.cmToInches(widthInCm);
		float hInches = PatchCodePrintable.cmToInches(heightInCm);

		previewWidth = wInches * 72.0f;
		previewHeight = hInches * 72.0f;

		Insets i = getInsets();
		float w = (float)getWidth() - i.left - i.right - 2 * previewMargin;
		float h = (float)getHeight() - i.top - i.bottom - 2 * previewMargin;

		// If the free area is narrower in ratio than the page, width limits the scale. For
		// example, free 400×600 (0.667) against a page of 600×800 (0.75) gives scale 400/600 ≈
		// 0.667, so the height becomes 533 and fits in 600.
		if (w / h <= previewWidth / previewHeight)
			previewScale = w / previewWidth;
		else
			previewScale = h / previewHeight;
	}

	private float pxTo72inches(float px)
	{
		// Truncates to int before converting, so fractional units are dropped.
		return PatchCodePrintable.pixelsToInches72dpi((int)px);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			recalculatePreviewerSize();

			Graphics2D g2d = (Graphics2D)g;

			// Fills only the clip area with the look-and-feel background.
			Rectangle clipBounds = g2d.getClipBounds();
			g2d.setColor(UIManager.getColor(labels[0]));
			g2d.fill(clipBounds);

			g2d.scale(previewScale, previewScale);

			// Dividing the component size by the scale works in scaled units. For example, width
			// 500, scale 0.5 and page 600 give (1000-600)/2 = 200, which centres the page.
			float delta_x = ((float)getWidth() / previewScale - previewWidth) / 2;
			float delta_y = ((float)getHeight() / previewScale - previewHeight) / 2;
			g2d.translate(delta_x, delta_y);

			// g and g2d are the same object, so the printable draws under this scale and
			// translation.
			printable.print(g, pageFormat, 0);

			g2d.setColor(Color.gray);
			g2d.setStroke(new BasicStroke(1));
			g2d.drawRect(0, 0, (int)previewWidth - 1, (int)previewHeight - 1);

			// Undoes the translation and then the scale, the reverse of their order, to restore
			// the transform for later painting.
			g2d.translate(-delta_x, -delta_y);
			g2d.scale(1 / previewScale, 1 / previewScale);
		}
		catch (Exception e)
		{
			// A failure is logged and not rethrown, so a bad setting leaves a partial preview
			// instead of breaking the paint cycle.
			logger.error(labels[1], e);
		}
	}

	public void setBarcodePadding(int barcodePadding)
	{
		printable.setBarcodePadding(barcodePadding);
		repaint();
	}

	public void setBarcodeYHeight(float barcodeYHeight)
	{
		printable.setBarcodeYHeight(barcodeYHeight);
		repaint();
	}

	public void setBarcodeText(String barcodeText)
	{
		printable.setBarcodeText(barcodeText);
		repaint();
	}

	public void setBarcodeScale(float scale)
	{
		printable.setBarcodeScale(scale);
		repaint();
	}

	public void setNextJobName(String nextJobPatchCodeText)
	{
		printable.setNextJobName(nextJobPatchCodeText);
		repaint();
	}

	public void setPatchPattern(PatchCodePrintable.PatchPattern pattern)
	{
		printable.setPatchPattern(pattern);
		repaint();
	}

	/**
	 * This is the same instance the preview draws, so settings made through this component also
	 * apply when printing.
	 */
	public Printable getPrintable()
	{
		return printable;
	}

	/**
	 * Both captions are set before a single repaint.
	 */
	public void setCaptions(String caption, String nextBatchCaption)
	{
		printable.setPatchCodeCaption(caption);
		printable.setNextJobCaption(nextBatchCaption);
		repaint();
	}
}

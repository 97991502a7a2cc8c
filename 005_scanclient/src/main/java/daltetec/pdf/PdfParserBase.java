/*
 * Turns PDFBox's path callbacks into whole Path2D shapes handed to the five abstract hooks a
 * subclass implements. moveTo or appendRectangle switches the engine into path mode, and later
 * segments collect in _currPath. A painting operator passes a copy of that path to its matching
 * hook, then starts an empty path and leaves path mode. While a form XObject is drawn, its
 * resources sit on a stack, so getCurResources and getXOResource look names up in the innermost
 * form first.
 */
package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;

/**
 * You should extend this class to create a PDF parser/converter.
 */
abstract class PdfParserBase extends PDFGraphicsStreamEngine
{
	/**
	 * The shown code only moves between None and Path: Path from the first moveTo or rectangle
	 * until a painting or end-path operator resets it.
	 */
	enum FilterMode { None, Draw, TJ, Tj, NLText, NLSPText, Path }
	private FilterMode _filterMode = FilterMode.None;
	private PdfPath2D _currPath = new PdfPath2D();

	/**
	 * The top holds the resources of the innermost form being drawn; the stack is empty while the
	 * page's own content runs.
	 */
	private final Deque<PDResources> _resourceStack = new ArrayDeque<PDResources>();
	private static final Logger LOG = LogManager.getLogger(PdfParserBase.class);

    public PdfParserBase(PDPage page)
    {
        super(page);
    }

    /**
     * Each hook gets a copy of the collected path, so a subclass may keep or change it without
     * touching the path still being built.
     */
    protected abstract void clip(Path2D p, int windingRule) throws IOException;
    protected abstract void strokePath(Path2D p) throws IOException;
    protected abstract void fillPath(Path2D p, int windingRule) throws IOException;
    protected abstract void fillAndStrokePath(Path2D p, int windingRule) throws IOException;
    protected abstract void shadingFill(Path2D p, COSName shading) throws IOException;

	@Override
	public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) throws IOException 
	{
		_filterMode = FilterMode.Path;
		_currPath.appendRectangle(p0, p1, p2, p3);
	}

	@Override
	public void clip(int windingRule) throws IOException
	{
		// Clipping leaves the path and mode as they are, so the painting or end-path operator that
		// follows still sees the same path.
		if (_filterMode != FilterMode.Path) return;
		clip(_currPath.getPathCopy(), windingRule);
	}

	@Override
	public void moveTo(float x, float y) throws IOException
	{
		_filterMode = FilterMode.Path;
		_currPath.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) throws IOException
	{
		// A lineto with no moveto or rectangle before it throws, which stops parsing of the
		// content stream.
		if (_filterMode != FilterMode.Path) throw new IOException("'lineto' outside path sequence");
		_currPath.lineTo(x, y);
	}

	@Override
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) throws IOException
	{
		if (_filterMode != FilterMode.Path) throw new IOException("'curveto' outside path sequence");
		_currPath.curveTo(x1, y1, x2, y2, x3, y3);
	}

	@Override
	public Point2D getCurrentPoint() throws IOException 
	{
		return _currPath.getCurrentPoint();
	}

	@Override
	public void closePath() throws IOException
	{
		if (_filterMode != FilterMode.Path) return;
		_currPath.closePath();
	}

	@Override
	public void endPath() throws IOException 
	{
		if (_filterMode != FilterMode.Path) return;
		// Drops the path without painting it.
		_currPath = new PdfPath2D();
		_filterMode = FilterMode.None;
	}

	@Override
	public void strokePath() throws IOException 
	{
		if (_filterMode != FilterMode.Path) return;
		strokePath(_currPath.getPathCopy());
		_currPath = new PdfPath2D();
		_filterMode = FilterMode.None;
	}

	@Override
	public void fillPath(int windingRule) throws IOException 
	{
		if (_filterMode != FilterMode.Path) return;
		fillPath(_currPath.getPathCopy(), windingRule);
		_currPath = new PdfPath2D();
		_filterMode = FilterMode.None;
	}

	@Override
	public void fillAndStrokePath(int windingRule) throws IOException 
	{
		if (_filterMode != FilterMode.Path) return;
		fillAndStrokePath(_currPath.getPathCopy(), windingRule);
		_currPath = new PdfPath2D();
		_filterMode = FilterMode.None;
	}

	@Override
	public void shadingFill(COSName shading) throws IOException
	{
		// With a path pending, the shading goes to the subclass together with a copy of that path.
		if (_filterMode == FilterMode.Path) {
			shadingFill(_currPath.getPathCopy(), shading);
			_currPath = new PdfPath2D();
		}
		else {
			// With no path pending, null tells the subclass there is no path to fill.
			shadingFill(null, shading);
		}
		_filterMode = FilterMode.None;
	}
    
	@Override
	public void beginText() throws IOException
	{
		super.beginText();
		LOG.trace("Entered Text Block (BT)");
	}

	@Override
	public void endText() throws IOException
	{
		super.endText();
		LOG.trace("Exited Text Block (ET)");
	}

	@Override
	public void showForm(PDFormXObject form) throws IOException
	{
		// a form without own resources gets an empty resource set
		PDResources res = form.getResources(); if (res == null) res = new PDResources();
		// The push comes before super.showForm so that lookups made while the form draws see its
		// resources; the pop in finally keeps the stack balanced when drawing throws.
		_resourceStack.push(res);

		try {
			super.showForm(form);
		}
		finally {
			_resourceStack.pop();
		}
	}

    //добавляем методы для доступа из наследника
    
    protected AffineTransform getCurrentTransform() {
    	return getGraphicsState().getCurrentTransformationMatrix().createAffineTransform();
    }
    protected Area getCurrentClippingPath() {
    	return getGraphicsState().getCurrentClippingPath(); 
    }
	protected PDShading getShadingResource(COSName name) throws IOException {
		return getResources().getShading(name);
    }

    
    protected PDXObject getXOResource(COSName name) throws IOException {
    	return getCurResources().getXObject(name);
    }
    
    protected PDResources getCurResources() {
    	// Prefers the innermost form's resources and falls back to the engine's own resources when
    	// no form is open.
    	return _resourceStack.isEmpty()? this.getResources() : _resourceStack.peek();
    }
}

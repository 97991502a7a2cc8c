/*
 * Maps an annotation model, whose position and size are page fractions with x and y at the center,
 * to pixel geometry, and lays out and paints the model's display text inside a text rectangle that
 * a subclass supplies. render hands off to the subclass's renderAnnotation, which may call
 * drawText. drawText fills cachedLayout with one LineInfo per visual line. ensureVerticalAlignment
 * then shifts every entry vertically before each is painted. The font comes from the model's
 * "name:style:size" string, parsed once in the constructor.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import scanclient.model.annotations.Annotation;

public abstract class AnnotationView {

	protected Logger logger = Logger.getLogger(AnnotationView.class);
	private final Annotation model;	
	private Font textFont = new Font("Tahoma", Font.PLAIN, 24); 
	
	/**
	 * Rebuilt from scratch on every drawText call; ensureVerticalAlignment reads its first and
	 * last entries, so it must hold at least one line before that call.
	 */
	private ArrayList<LineInfo> cachedLayout = null;
	
	protected abstract void renderAnnotation(
		Graphics2D g, 
		AnnotationRenderingContext context, 
		boolean local);
	
	/**
	 * Paints the annotation
	 * 
	 * @param g The graphics to paint with
	 * @param context The context in which to draw the annotation
	 * @param local If true, translate and scale the coordinate system so that the annotation will be drawn at the origin.
	 */
	public void render(Graphics2D g, AnnotationRenderingContext context, boolean local) {
		renderAnnotation(g, context, local);		
	}
	
	/**
	 * Model x and y are the center as page fractions; e.g. x 0.5 and width 0.2 on a 1000-px page
	 * give left 400 and width 200.
	 */
	public Rectangle2D getBounds(AnnotationRenderingContext context) {
		final double x = (getModel().getX() - getModel().getWidth()/2.0) * context.getPageWidth();
		final double y = (getModel().getY() - getModel().getHeight()/2.0) * context.getPageHeight();
		final double w = getModel().getWidth()*context.getPageWidth();
		final double h = getModel().getHeight()*context.getPageHeight();
		
		return new Rectangle2D.Double(x, y, w, h);
	}
	
	/**
	 * Parsing the font here means a malformed font string makes construction fail rather than the
	 * first paint.
	 */
	protected AnnotationView(Annotation model) {
		this.model = model;
		installStringifiedFont(this.model.getFont());
	}

	protected final Annotation getModel() {
		return model;
	}
	
	/**
	 * Color(int) takes only the low 24 RGB bits, so text is drawn opaque.
	 */
	protected final Color getTextColor() {
		return new Color(getModel().getTextColor());
	}

	/**
	 * A null result makes FilledShapeView skip drawText; subclasses that hold text override this
	 * with a rectangle in the annotation's local pixel space.
	 */
	protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
		return null;
	}
	
	/**
	 * Lays text out in a space divided by the zoom: the bounds are divided by zoomScale and the
	 * font gets a 1/zoomScale transform, then the graphics is scaled back by zoomScale, so glyph
	 * size follows textFont's point size rather than the zoom. It leaves the graphics translated
	 * and scaled and its clip cleared, so the caller must restore the transform.
	 */
	protected void drawText(Graphics2D g, AnnotationRenderingContext context) {
		LineBreakMeasurer measurer;
		TextLayout currentLayout;

		cachedLayout = new ArrayList<LineInfo>();
		
		// get text bounds in pixels
		Rectangle2D textBounds = getTextBounds(context);
		
		// store the zoom scale factor
		final double zoomScale = context.getScale();
		
		// scale the text bounds according to the zoom
		Rectangle2D scaledTextBounds = new Rectangle2D.Double(
			0, 0, // scaled text bounds is related to itself
			textBounds.getWidth()/zoomScale, 
			textBounds.getHeight()/zoomScale);
		
		// got no bounds to draw text within
		if(scaledTextBounds.getWidth() < 0) {
			// Insets larger than the shape give a negative width and stop here; a width of exactly
			// zero still goes on to layout.
			return;
		}
		
		String displayText = getModel().getDisplayText();	
		
		int halignment = getModel().getHorizontalTextAlignment();
		// nextPos is the offset just past the next newline and serves as the layout limit, so a
		// line ends there; e.g. in "ab\ncd" it is 3, so the first layout covers "ab\n". With no
		// newline it is Integer.MAX_VALUE and only the width breaks lines.
		int nextPos = displayText.indexOf('\n');
		
		if (nextPos == -1) {
			nextPos = Integer.MAX_VALUE;
		} else {
			nextPos += 1; 
		}
		
        // text starting point
        Point startingPoint = new Point((int) scaledTextBounds.getX(), (int) scaledTextBounds.getY());
		
        // scale the current text font according to scale
		Font foundFont = textFont.deriveFont(
			AffineTransform.getScaleInstance(1.0/zoomScale, 1.0/zoomScale));
        
		// Empty text still yields one line without a layout, placed by horizontal alignment, so
		// ensureVerticalAlignment has an entry to measure.
		if (displayText.length() == 0) {
			LineInfo info = null;
			switch(halignment) {
			case SwingConstants.CENTER:
				info = new LineInfo(0, 0, (int) Math.floor(scaledTextBounds.getCenterX()), startingPoint.y, null);
				break;
			case SwingConstants.LEFT:
				info = new LineInfo(0, 0, startingPoint.x, startingPoint.y, null);
				break;
			case SwingConstants.RIGHT:
				info = new LineInfo(0, 0, (int) Math.floor(scaledTextBounds.getMaxX()-1), startingPoint.y, null);
				break;
			}
			
			cachedLayout.add(info);
			
			ensureVerticalAlignment(scaledTextBounds, foundFont);
			return;
		}
		
		// Copying the derived font's attributes onto the whole string carries the 1/zoom transform
		// into the measurer.
		AttributedString as = new AttributedString(displayText);
		for (Map.Entry<TextAttribute, ?> entry : foundFont.getAttributes().entrySet()) {
			as.addAttribute(entry.getKey(), entry.getValue());						
		}
		
		
		AttributedCharacterIterator chars = as.getIterator();
		
		// A null transform with antialiasing and fractional metrics on measures widths in the
		// unscaled layout space.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		measurer = new LineBreakMeasurer(chars, frc);
		
		float breakWidth = (float) scaledTextBounds.getWidth();
		
		// Each pass takes one line, ending at the wrap width or at nextPos, whichever comes first.
		while(measurer.getPosition() < displayText.length()) {
			boolean manualBreak = false;
			int start = measurer.getPosition();
			
			// Reaching nextPos means the previous line ended on a newline, so the search restarts
			// from here; in "ab\ncd" no newline follows offset 3, so nextPos becomes MAX_VALUE.
			if(nextPos == measurer.getPosition()) {
				manualBreak = true;									
				
				// recalculate the position of the next \n char
				nextPos = displayText.indexOf('\n', measurer.getPosition());
				
				// if no more \n were found, set nextPos to maximum
				// so we only break on line width instead
				if(nextPos == -1) {
					nextPos = Integer.MAX_VALUE;
				} else {
					// we want to break after the \n so offset with one char
					nextPos += 1;
				}
			} 
			
			// With requireNextWord false the measurer returns a layout holding at least one
			// character even when the next word does not fit.
			currentLayout = measurer.nextLayout(breakWidth, nextPos, false);

			
			// compute alignment
			float dx = 0;
			// dx places the line inside breakWidth by its advance; e.g. width 100 and advance 40
			// give 30 when centered and 60 when right-aligned. Other alignment values leave it at
			// 0.
			switch(halignment) {
				case SwingConstants.CENTER:
					dx = (float) (breakWidth / 2.0 - currentLayout.getAdvance() / 2.0);
					break;				
				case SwingConstants.LEFT:
					dx = 0;
					break;
				case SwingConstants.RIGHT:
					dx = breakWidth - currentLayout.getAdvance();
					break;
			}
			
			
			cachedLayout.add(new LineInfo(start, measurer.getPosition() - (manualBreak ? 1 : 0), (float)startingPoint.x + dx, startingPoint.y, currentLayout));
			// y holds the top of each line; the next line starts one full line height lower, and
			// paint adds the ascent back to reach the baseline.
			startingPoint.y += (currentLayout.getAscent() + currentLayout.getDescent() + currentLayout.getLeading());
		}
		
		// add the last node
		if(displayText.charAt(displayText.length() - 1) == '\n') {
			// A trailing newline leaves nothing for the loop to lay out, so an empty line is added
			// to give the final blank line a position and a height in vertical alignment.
			LineInfo info = null;
			switch(halignment) {
			case SwingConstants.CENTER:
				info = new LineInfo(0, 0, (int) Math.floor(scaledTextBounds.getCenterX()), startingPoint.y, null);
				break;
			case SwingConstants.LEFT:
				info = new LineInfo(0, 0, startingPoint.x, startingPoint.y, null);
				break;
			case SwingConstants.RIGHT:
				info = new LineInfo(0, 0, (int) Math.floor(scaledTextBounds.getMaxX()-1), startingPoint.y, null);
				break;
			}
			
			cachedLayout.add(info);
		}
		
		// Runs before painting so every LineInfo y already carries the vertical offset.
		ensureVerticalAlignment(scaledTextBounds, foundFont);
		
		// draw the text lines according to line info
		g.setClip(textBounds);
		g.setPaint(getTextColor());
		// The clip is set in the incoming space; translating to the text box and scaling by the
		// zoom then maps the layout space's origin and units back to pixels.
		g.translate(textBounds.getX(), textBounds.getY());
		g.scale(zoomScale, zoomScale);
		
		for(LineInfo info : cachedLayout) {
			info.paint(g);
		}
		
		// This removes any clip the caller had, not only the text clip.
		g.setClip(null);
		
	}

	// {fontName}:{fontStyle}:{fontSize}
	private void installStringifiedFont(String fontStr) {
		// Expects "name:style:size"; e.g. "Tahoma:bold:12" gives 12-point bold Tahoma, and an
		// unrecognized style falls back to plain. A missing token throws NoSuchElementException, a
		// non-numeric size throws NumberFormatException, and a colon cannot appear in the name.
		StringTokenizer tokenizer = new StringTokenizer(fontStr, ":");
		
		String name = tokenizer.nextToken();
		String style = tokenizer.nextToken();
		int fontStyle = Font.PLAIN;
		
		if(style.equalsIgnoreCase("plain")) fontStyle = Font.PLAIN;
		else if(style.equalsIgnoreCase("bold")) fontStyle = Font.BOLD;
		else if(style.equalsIgnoreCase("italic")) fontStyle = Font.ITALIC;
		else if(style.equalsIgnoreCase("bolditalic")) fontStyle = Font.BOLD | Font.ITALIC;
		
		int size = Integer.parseInt(tokenizer.nextToken());
		
		textFont = new Font(name, fontStyle, size);
	}
	
	/**
	 * Shifts the whole block inside textBounds, which here is the zoom-scaled box with origin 0,0.
	 */
	private void ensureVerticalAlignment(Rectangle2D textBounds, Font font) {
		final int valignment = getModel().getVerticalTextAlignment();
		
		// top alignment needs no offset
		if(valignment == SwingConstants.TOP) {
			return;
		}
		
		// Block height runs from the first line's top to the bottom of the last line.
		float from = cachedLayout.get(0).getY();
		LineInfo lastLine = cachedLayout.get(cachedLayout.size()-1);
		float to = lastLine.getY();
		TextLayout layout = lastLine.getLine();
		
		// A last line without a layout (empty text or a trailing newline) takes its height from
		// the font's metrics, read through a throwaway Canvas.
		if(layout == null) {
			// no last line to get layout info from
			// compute line height by setting up a dummy canvas
			Canvas c = new Canvas();
			FontMetrics fontmetric = c.getFontMetrics(font); 
			to += fontmetric.getHeight();
		} else {
			to += layout.getAscent() + layout.getDescent() + layout.getLeading();
		}
		
		float delta = 0;
		
		switch(valignment) {
			case SwingConstants.BOTTOM:
				// E.g. box height 100, first line at 0 and a block 40 tall: BOTTOM gives delta 60
				// and CENTER gives 30; other values leave delta 0.
				delta = (float) (textBounds.getMaxY() - (to - from) - from);
				break;
			case SwingConstants.CENTER:
				delta = (float) (textBounds.getCenterY() - (to - from)/2 - from);
				break;
		}

		// fixup all positions by delta
		for(LineInfo info : cachedLayout) {
			info.offsetY(delta);
		}				
	}
	
	// contains line and its start offset + width
	private static class LineInfo {
		/**
		 * One laid-out line: a text offset range, the x and top y at which to draw it, and its
		 * TextLayout. The layout is null for placeholder lines, which paint nothing but still take
		 * vertical space.
		 */
		private final TextLayout layout;
		private final int startOffset;
		private final int endOffset;
		private final float xpos;
		private float ypos;
			
		public LineInfo(int start, int end, float x, float y, TextLayout layout) {
			this.startOffset = start;
			this.endOffset = end;
			this.layout = layout;
			this.xpos = x;
			this.ypos = y;
		}
		
		public int getStartOffset() {
			return startOffset;
		}
	
		public int getEndOffset() {
			return endOffset;
		}
	
		public TextLayout getLine() {
			return layout;
		}
			
		public void paint(Graphics2D g) {
			if(layout != null) {
				layout.draw(g,  xpos, ypos+layout.getAscent());
			}
		}
		
		/**
		 * Both offsets are inclusive.
		 */
		public boolean containtsOffset(int offset) {
			if(offset < startOffset) return false;
			if(offset > endOffset) return false;
			return true;
		}
	
		public float getX() {
			return xpos;
		}
		public float getY() {
			return ypos;
		}
	
		// ensures vertical text allignment
		public void offsetY(float delta) {
			ypos += delta;
		}
		
		@Override
		public String toString() {
			return "startOffset=" + startOffset + ", endOffset=" + endOffset;
		}
	}
}

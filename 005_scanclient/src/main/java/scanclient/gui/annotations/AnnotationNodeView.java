/*
 * Lays out an annotation node's document text as wrapped lines inside the node's text box, paints
 * those lines, and converts between document offsets and screen points for caret placement and hit
 * testing. ensureLayout builds a cached list of LineInfo rows, each holding an offset range, a
 * top-left position and a TextLayout. Every painting and mapping method calls it first, and
 * invalidate clears the cache so the next call rebuilds it. Horizontal alignment is applied to
 * each row as it is laid out, and vertical alignment then shifts all rows as one block.
 * modelToView turns an offset into a one-pixel-wide caret rectangle, and getRowStart and getRowEnd
 * step offsets outward until that rectangle's y changes.
 */
package scanclient.gui.annotations;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

public class AnnotationNodeView {

    /**
     * Shared by all instances and used only to get FontMetrics. Its font height sizes caret
     * rectangles and rows that have no TextLayout.
     */
    private static JLabel metricsLabel = new JLabel();
    private AnnotationNode node;
    /**
     * Null means the layout must be rebuilt. Rows are added from top to bottom, and viewToModel's
     * row search relies on that order.
     */
    private ArrayList<LineInfo> cachedLayout;

    public AnnotationNodeView(AnnotationNode node) {
        this.node = node;
    }

    public void paint(Graphics2D grphcs) {
        ensureLayout();
        grphcs.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Rectangle2D textBoxBounds = node.getTextBoxBounds();
        // ensureLayout leaves the list empty for a null or negative-width box, so nothing would be
        // painted anyway.
        if (textBoxBounds == null || textBoxBounds.getWidth() < 0) {
            return;
        }
        Shape oldClip = grphcs.getClip();
        // Clipping to the box keeps rows that run below it from being drawn outside. The old clip
        // and paint are put back afterwards so the caller's Graphics2D is left unchanged.
        grphcs.setClip(textBoxBounds);
        Paint oldPaint = grphcs.getPaint();
        Paint textPaint = node.getTextColor();
        grphcs.setPaint(textPaint);
        for (LineInfo inf : cachedLayout) {
            inf.paint(grphcs);
        }
        grphcs.setPaint(oldPaint);
        grphcs.setClip(oldClip);
    }

    private Font getFont() {
        return node.getDisplayFont();
    }

    public void ensureLayout() {
        if (cachedLayout != null) {
            return;
        }
        // The list is created before the early returns. A missing or negative-width box therefore
        // still leaves an empty, non-null cache, and no new layout is attempted until invalidate.
        cachedLayout = new ArrayList<LineInfo>();
        Rectangle2D textBoxBounds = node.getTextBoxBounds();
        if (textBoxBounds == null) {
            return;
        }
        if (textBoxBounds.getWidth() < 0) {
            return;
        }
        Point startPoint = new Point((int) textBoxBounds.getX(), (int) textBoxBounds.getY());
        Font f = getFont();

        String text = node.getDisplayText();
        // When the document can be read, its text replaces the display text. On
        // BadLocationException the display text is kept.
        try {
            text = node.getDocument().getText(0, node.getDocument().getLength());
        } catch (BadLocationException ex) {
        }
        AttributedString str = new AttributedString(text);
        //Handle empty string, all goes like if there were "\n"
        if (text.length() == 0) {
            LineInfo emptyline = null;
            switch (node.getHorizontalTextAlignment()) {
                case SwingConstants.LEFT:
                    emptyline = new LineInfo(0, 0, startPoint.x, startPoint.y, null);
                    break;
                case SwingConstants.CENTER:
                    emptyline = new LineInfo(0, 0, (int) Math.floor(textBoxBounds.getCenterX()), startPoint.y, null);
                    break;
                case SwingConstants.RIGHT:
                    emptyline = new LineInfo(0, 0, (int) Math.floor(textBoxBounds.getMaxX() - 1), startPoint.y, null);
                    break;
            }
            cachedLayout.add(emptyline);
            ensureVerticalAlignment();
            return;
        }
        // The font's attributes are copied onto the whole string so that LineBreakMeasurer
        // measures with the display font.
        for (Map.Entry<TextAttribute, ?> attr : f.getAttributes().entrySet()) {
            str.addAttribute(attr.getKey(), attr.getValue());
        }
        AttributedCharacterIterator ci = str.getIterator();
        FontRenderContext frc = new FontRenderContext(null, true, true);
        LineBreakMeasurer lbm = new LineBreakMeasurer(ci, frc);
        float wrappingWidth = (float) textBoxBounds.getWidth();
        int totalHeight = 0;
        // nextEOLIndex is the offset just after the next newline, and it is used as the limit for
        // nextLayout so that no row crosses a hard break. For "ab\ncd" the newline is at 2, giving
        // a limit of 3. MAX_VALUE means no newline is left.
        int nextEOLIndex = text.indexOf("\n");
        if (nextEOLIndex == -1) {
            nextEOLIndex = Integer.MAX_VALUE;
        } else {
            nextEOLIndex++;
        }
        while (lbm.getPosition() < text.length()) {
            int startOffset = lbm.getPosition();
            // requireNextWord is false, so a word wider than the box is broken inside the word
            // instead of producing no layout.
            TextLayout layout = lbm.nextLayout(wrappingWidth,
                    nextEOLIndex,
                    false);
            boolean onEOL = false;
            // If the measurer stops exactly on the limit, this row ended with the newline. The
            // next limit is then searched from the current position.
            if (nextEOLIndex == lbm.getPosition()) {
                onEOL = true;
                nextEOLIndex = text.indexOf("\n", lbm.getPosition());
                if (nextEOLIndex == -1) {
                    nextEOLIndex = Integer.MAX_VALUE;
                } else {
                    nextEOLIndex++;
                }
            }
            float xDrawPosition = 0;
            switch (node.getHorizontalTextAlignment()) {
                case SwingConstants.LEFT:
                    xDrawPosition = 0;
                    break;
                case SwingConstants.CENTER:
                    // Centring splits the spare width evenly. A box width of 100 and an advance of
                    // 40 give x = 30.
                    xDrawPosition = (wrappingWidth / 2) - (layout.getAdvance() / 2);
                    break;
                case SwingConstants.RIGHT:
                    xDrawPosition = wrappingWidth - layout.getAdvance();
                    break;
            }
            // When a row ended on a newline, its end offset drops that newline. For "ab\ncd" the
            // rows are 0..2 and 3..5, so a caret at the end of a row sits before the break.
            cachedLayout.add(new LineInfo(startOffset,
                    lbm.getPosition() - (onEOL ? 1 : 0),
                    startPoint.x + xDrawPosition,
                    startPoint.y,
                    layout));
            // Each row's top is the previous top plus ascent, descent and leading, so rows stack
            // down from the box top.
            startPoint.y += layout.getAscent() + layout.getDescent() + layout.getLeading();
        }
        try {
            // When the text ends with a newline, an extra empty row is added below the last one so
            // a caret after the newline has a row to sit on.
            if (node.getDocument().getText(node.getDocument().getLength() - 1, 1).charAt(0) == '\n') {
                LineInfo lastEmpty = null;
                switch (node.getHorizontalTextAlignment()) {
                    case SwingConstants.LEFT:
                        lastEmpty = new LineInfo(0, 0, startPoint.x, startPoint.y, null);
                        break;
                    case SwingConstants.CENTER:
                        lastEmpty = new LineInfo(0, 0, (int) Math.floor(textBoxBounds.getCenterX()), startPoint.y, null);
                        break;
                    case SwingConstants.RIGHT:
                        lastEmpty = new LineInfo(0, 0, (int) Math.floor(textBoxBounds.getMaxX() - 1), startPoint.y, null);
                        break;
                }
                cachedLayout.add(lastEmpty);
                ensureVerticalAlignment();
                return;
            }
        } catch (BadLocationException ex) {
            Logger.getLogger(AnnotationNodeView.class.getName()).log(Level.SEVERE, null, ex);
        }
        ensureVerticalAlignment();
    }

    /**
     * For TOP the rows stay where they are. Otherwise the block runs from the first row's top to
     * the bottom of the last row, and every row is shifted by one offset. For BOTTOM, a box maxY
     * of 200 with a block top of 10 and a height of 50 gives 200 - 50 - 10 = 140.
     */
    private void ensureVerticalAlignment() {
        if (node.getVerticalTextAlignment() == SwingConstants.TOP) {
            return;
        }
        // The list must not be empty. Both callers invoke this only after adding at least one row.
        float tbTop = cachedLayout.get(0).getY();
        LineInfo lTail = cachedLayout.get(cachedLayout.size() - 1);
        float tbBottom = lTail.getY();
        TextLayout tLayoutTail = lTail.getLine();
        if (tLayoutTail == null) {
            Font f = getFont();
            // A row without a TextLayout gets its height from the font metrics.
            tbBottom += metricsLabel.getFontMetrics(f).getHeight();
        } else {
            tbBottom += tLayoutTail.getAscent() + tLayoutTail.getDescent() + tLayoutTail.getLeading();
        }


        float verticalOffset = 0;
        switch (node.getVerticalTextAlignment()) {
            case SwingConstants.BOTTOM:
                verticalOffset = (float) (node.getTextBoxBounds().getMaxY() - (tbBottom - tbTop) - tbTop);
                break;
            case SwingConstants.CENTER:
                verticalOffset = (float) (node.getTextBoxBounds().getCenterY() - ((tbBottom - tbTop) / 2) - tbTop);
                break;
        }

        for (LineInfo l : cachedLayout) {
            l.offsetY(verticalOffset);
        }
    }

    public int viewToModel(final Point p, final Position.Bias[] bias) {
        return viewToModel(p.x, p.y, bias);
    }

    /**
     * Writes the bias into bias[0], so the array needs at least one element. Points above the box
     * or above the first line map to 0, and points below all lines map to the document length.
     */
    public int viewToModel(int x, int y, final Position.Bias[] bias) {
        LineInfo line = null;
        ensureLayout();
        // Points above the box, or above the first row, map to the document start.
        if (y < node.getTextBoxBounds().getY()
                || (!cachedLayout.isEmpty() && y < cachedLayout.get(0).getY())) {
            bias[0] = Position.Bias.Forward;
            return 0;
        }
        //assume line layouts are sorted from top to bottom
        int lineIndex = 0;
        // This finds the row whose band [top, next top) contains y. The last row has no next top,
        // so it is checked separately below.
        for (; lineIndex < cachedLayout.size() - 1; lineIndex++) {
            LineInfo li = cachedLayout.get(lineIndex);
            if (y >= li.getY() && y < cachedLayout.get(lineIndex + 1).getY()) {
                line = li;
                break;
            }
        }
        // The remaining row matches only if y falls within its own height. A row without a
        // TextLayout never matches here, so y falls through to the document length.
        if (line == null && lineIndex < cachedLayout.size()) {
            LineInfo li = cachedLayout.get(lineIndex);
            if ((li.getLine() != null) && ((li.getLine().getAscent()
                    + li.getLine().getDescent()
                    + li.getLine().getLeading()
                    + li.getY()) > y)) {
                line = li;
            }
        }

        if (line == null) {
            bias[0] = Position.Bias.Forward;
            return node.getDocument().getLength();
        }

        // x is made relative to the row's left edge before hit testing. The row-relative insertion
        // index is then moved to a document offset by adding the row's start offset.
        x = (int) Math.rint(x - line.getX());
        TextHitInfo info = line.getLine().hitTestChar(x, 0);
        int index = info.getInsertionIndex();
        if (info.isLeadingEdge()) {
            bias[0] = Position.Bias.Forward;
        } else {
            bias[0] = Position.Bias.Backward;
        }
        return (index + line.getStartOffset());
    }

    public Rectangle modelToView(int offset) throws BadLocationException {
        return modelToView(offset, Position.Bias.Forward);
    }

    public Rectangle modelToView(int offset, Position.Bias bias) throws BadLocationException {
        ensureLayout();
        int index = 0;
        // This picks the first row whose inclusive range contains the offset.
        for (index = 0; index < cachedLayout.size(); index++) {
            LineInfo line = cachedLayout.get(index);
            if (line.containtsOffset(offset)) {
                break;
            }
        }
        // When no row contains the offset and the document ends with a newline, the caret goes on
        // the last row at the aligned edge. Otherwise the result is null.
        if (index == cachedLayout.size()) {
            if (node.getDocument().getText(node.getDocument().getLength() - 1, 1).charAt(0) == '\n') {
                Font f = getFont();
                FontMetrics m = metricsLabel.getFontMetrics(f);
                LineInfo last = cachedLayout.get(index - 1);
                switch (node.getHorizontalTextAlignment()) {
                    case SwingConstants.LEFT:
                        return new Rectangle((int) node.getTextBoxBounds().getX(),
                                (int) last.getY(), 1, m.getHeight());
                    case SwingConstants.CENTER:
                        return new Rectangle((int) node.getTextBoxBounds().getCenterX(),
                                (int) last.getY(), 1, m.getHeight());
                    case SwingConstants.RIGHT:
                        return new Rectangle((int) node.getTextBoxBounds().getMaxX(),
                                (int) last.getY(), 1, m.getHeight());
                }
            }
            return null;
        }
        LineInfo line = cachedLayout.get(index);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        Font f = getFont();
        FontMetrics m = metricsLabel.getFontMetrics(f);
        // At a row's start offset the caret sits at the row's left x.
        if (offset == line.getStartOffset()) {
            return new Rectangle((int) line.getX(), (int) line.getY(), 1, m.getHeight());
        } else if (offset == line.getEndOffset()) {
            // At a row's end offset, Backward bias keeps the caret after this row's text. Forward
            // bias moves it to the start of the next row at a soft wrap. A newline at the offset
            // keeps it on this row, since that next row begins after the break.
            if (bias == Position.Bias.Backward) {
                return new Rectangle((int) (line.getX() + line.getLine().getAdvance()), (int) line.getY(), 1, m.getHeight());
            } else {
                index++;
                if (index != cachedLayout.size()) {
                    if (node.getDocument().getText(offset, 1).charAt(0) != '\n') {
                        LineInfo nextLine = cachedLayout.get(index);
                        return new Rectangle((int) nextLine.getX(), (int) nextLine.getY(), 1, m.getHeight());
                    }
                }
                return new Rectangle((int) (line.getX() + line.getLine().getAdvance()), (int) line.getY(), 1, m.getHeight());
            }
        }
        // For an offset inside a row, the caret x is the advance of the substring from the row
        // start up to the offset, measured with the display font.
        TextLayout layout = new TextLayout(node.getDocument().getText(line.getStartOffset(),
                offset - line.getStartOffset()),
                f, frc);
        return new Rectangle((int) (line.getX() + layout.getAdvance()),
                (int) line.getY(), 1, m.getHeight());
    }

    /**
     * Steps back one offset at a time while the caret stays on the same y, and returns the
     * smallest offset on that row. It returns -1 if the given offset has no caret rectangle.
     */
    public final int getRowStart(int offset) throws BadLocationException {
        ensureLayout();
        Rectangle loc = modelToView(offset);
        if (loc == null) {
            return -1;
        }
        int oldOffset = offset;
        int y = loc.y;
        while ((loc != null) && y == loc.y) {
            // skip invisible positions
            if (loc.height != 0) {
                offset = oldOffset;
            }
            oldOffset -= 1;
            loc = (oldOffset >= 0) ? modelToView(oldOffset, Position.Bias.Forward)
                    : null;
        }
        return offset;
    }

    /**
     * This is the forward counterpart of getRowStart, stepping up to the document length and
     * returning the largest offset whose caret is on the same row.
     */
    public final int getRowEnd(int offset) throws BadLocationException {
        ensureLayout();
        Rectangle loc = modelToView(offset);
        if (loc == null) {
            return -1;
        }
        int n = node.getDocument().getLength();
        int oldOffset = offset;
        int y = loc.y;
        while ((loc != null) && y == loc.y) {
            // skip invisible positions
            if (loc.height != 0) {
                offset = oldOffset;
            }
            oldOffset += 1;
            loc = (oldOffset <= n) ? modelToView(oldOffset)
                    : null;
        }
        return offset;
    }

    /**
     * ensureLayout rebuilds only when the cache is null. Changes to text, font, alignment or box
     * size appear only after this is called.
     */
    public void invalidate() {
        cachedLayout = null;
    }

    /**
     * One laid-out row holds an inclusive offset range, the top-left draw position, and a
     * TextLayout, which is null for empty rows.
     */
    private static class LineInfo {

        private TextLayout layout;
        private int startOffset;
        private int endOffset;
        private float xpos;
        private float ypos;

        public LineInfo(int startOffset, int endOffset, float xpos, float ypos, TextLayout layout) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.layout = layout;
            this.xpos = xpos;
            this.ypos = ypos;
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
            if (layout != null) {
                // ypos is the row's top, while TextLayout.draw takes a baseline, so the ascent is
                // added.
                layout.draw(g, xpos, ypos + layout.getAscent());
            }
        }

        /**
         * Both ends are inclusive. At a soft wrap, the shared boundary offset lies in both
         * adjacent rows, and modelToView takes the earlier one.
         */
        public boolean containtsOffset(int offset) {
            if (offset < startOffset) {
                return false;
            }
            if (offset > endOffset) {
                return false;
            }
            return true;
        }

        public float getX() {
            return xpos;
        }

        public float getY() {
            return ypos;
        }

        /**
         * Used only by vertical alignment to move rows after layout.
         */
        public void offsetY(float off) {
            ypos += off;
        }

        @Override
        public String toString() {
            return "startOffset=" + startOffset + ", endOffset=" + endOffset;
        }
    }
}

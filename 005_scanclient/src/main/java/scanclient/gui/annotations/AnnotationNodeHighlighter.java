/*
 * Keeps the highlight ranges of an annotation node's text in a list and paints them itself in the
 * node's selection color, ignoring each highlight's painter. Nothing is drawn until
 * install(AnnotationNode) has given a node, and deinstall drops that node again. The tag that
 * addHighlight returns is the Range itself, which removeHighlight and changeHighlight take back.
 */
package scanclient.gui.annotations;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * The highlights (selections) of the text of an annotation node, painted over its text view.
 */
public class AnnotationNodeHighlighter implements Highlighter {

    /**
     * Start and end are mutable so that changeHighlight can move a highlight in place; start is
     * kept no greater than end.
     */
    private static class Range implements Highlight {
        int start, end;
        final HighlightPainter painter;

        Range(int start, int end, HighlightPainter painter) {
            this.start = start;
            this.end = end;
            this.painter = painter;
        }

        @Override
        public int getStartOffset() { return start; }
        @Override
        public int getEndOffset() { return end; }
        @Override
        public HighlightPainter getPainter() { return painter; }
    }

    private final List<Range> ranges = new ArrayList<Range>();
    private AnnotationNode node;

    public void install(AnnotationNode node) {
        this.node = node;
    }

    /**
     * Does nothing: the node to paint comes from install(AnnotationNode).
     */
    @Override
    public void install(JTextComponent c) {
    }

    @Override
    public void deinstall(JTextComponent c) {
        node = null;
    }

    /** Fills the text of each highlight with the node's selection color. */
    @Override
    public void paint(Graphics g) {
        if (node == null) {
            return;
        }
        g.setColor(node.getSelectionColor());
        for (Range r : ranges) {
            // Each character is filled from its own x to the next offset's x, for example 10 to 17
            // gives 7 pixels, at least 1; when the next offset is on another line the y values
            // differ and the character is skipped.
            for (int i = r.start; i < r.end; i++) {
                try {
                    Rectangle a = node.getTextView().modelToView(i);
                    Rectangle b = node.getTextView().modelToView(i + 1);
                    if (a != null && b != null && a.y == b.y) {
                        g.fillRect(a.x, a.y, Math.max(1, b.x - a.x), a.height);
                    }
                } catch (BadLocationException e) {
                    // Ends only the current range; the later ranges are still painted.
                    break;
                }
            }
        }
    }

    @Override
    public Object addHighlight(int p0, int p1, HighlightPainter p) {
        // Puts the ends in order, so (8, 3) is stored as 3 to 8.
        Range r = new Range(Math.min(p0, p1), Math.max(p0, p1), p);
        ranges.add(r);
        return r;
    }

    @Override
    public void removeHighlight(Object tag) {
        // Range does not override equals, so only the tag object itself is removed; an unknown tag
        // changes nothing.
        ranges.remove(tag);
    }

    @Override
    public void removeAllHighlights() {
        ranges.clear();
    }

    @Override
    public void changeHighlight(Object tag, int p0, int p1) {
        // The tag must come from addHighlight, or the cast fails.
        Range r = (Range) tag;
        r.start = Math.min(p0, p1);
        r.end = Math.max(p0, p1);
    }

    @Override
    public Highlight[] getHighlights() {
        return ranges.toArray(new Highlight[0]);
    }
}

package scanclient.gui.annotations;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;

/**
 * Edits the text of an annotation node in place: it takes the keyboard focus, keeps a caret in
 * the node's text and paints the text with the caret while editing lasts.
 */
public class AnnotationTextEditor extends PBasicInputEventHandler {
    private final AnnotationNode node;
    private final IAnnotationEditor editor;
    private int caret;

    public AnnotationTextEditor(AnnotationNode node, IAnnotationEditor editor) {
        this.node = node;
        this.editor = editor;
        node.setTextEditor(this);
        node.invalidatePaint();
        node.repaint();
    }

    public AnnotationNode getNode() {
        return node;
    }

    private Document doc() {
        return node.getDocument();
    }

    /** Puts the caret after the last character (the selection argument is not used). */
    public void moveToEnd(boolean select) {
        caret = doc().getLength();
        node.repaint();
    }

    @Override
    public void keyTyped(PInputEvent e) {
        char c = e.getKeyChar();
        try {
            if (c == KeyEvent.VK_BACK_SPACE) {
                if (caret > 0) {
                    doc().remove(--caret, 1);
                }
            } else if (c == KeyEvent.VK_DELETE) {
                if (caret < doc().getLength()) {
                    doc().remove(caret, 1);
                }
            } else if (c == KeyEvent.VK_ESCAPE) {
                editor.stopTextEditing();
                return;
            } else if (c == '\n' || c == '\r' || c == '\t' || !Character.isISOControl(c)) {
                doc().insertString(caret, c == '\r' ? "\n" : String.valueOf(c), null);
                caret++;
            } else {
                return;
            }
        } catch (BadLocationException ex) {
            caret = doc().getLength();
        }
        editor.nodeModified(node);
        node.repaint();
    }

    @Override
    public void keyPressed(PInputEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT: caret = Math.max(0, caret - 1); break;
            case KeyEvent.VK_RIGHT: caret = Math.min(doc().getLength(), caret + 1); break;
            case KeyEvent.VK_HOME: caret = 0; break;
            case KeyEvent.VK_END: caret = doc().getLength(); break;
            default: return;
        }
        node.repaint();
    }

    /** Puts the caret at the character under the mouse. */
    @Override
    public void mousePressed(PInputEvent e) {
        Point2D p = e.getPositionRelativeTo(node);
        int offset = node.getTextView().viewToModel((int) p.getX(), (int) p.getY(), null);
        caret = Math.max(0, Math.min(doc().getLength(), offset));
        node.repaint();
    }

    /** Paints the text and the caret. */
    public void paint(Graphics2D g) {
        node.getTextView().paint(g);
        try {
            Rectangle r = node.getTextView().modelToView(caret);
            if (r != null) {
                g.setColor(node.getCaretColor());
                g.fillRect(r.x, r.y, 1, Math.max(1, r.height));
            }
        } catch (BadLocationException e) {
            // no caret to show
        }
    }

    /** Ends editing; the node takes the edited text. */
    public void stopEditing() {
        node.stopTextEditing();
    }
}
